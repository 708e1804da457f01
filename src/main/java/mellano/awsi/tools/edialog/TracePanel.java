/*
 * Displays an exception's trace as a scrollable JTree with a hidden root. The tree is backed by a
 * TraceTreeModel and drawn by a TraceTreeRenderer. setException loads the model and then expands
 * every branch row so all nested causes are open.
 */
package mellano.awsi.tools.edialog;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;

public class TracePanel extends JPanel {
	BorderLayout borderLayout1 = new BorderLayout();
	JScrollPane scrollPane = new JScrollPane();
	TraceTreeModel traceTreeModel = new TraceTreeModel();
	TraceTreeRenderer traceTreeRenderer = new TraceTreeRenderer();
	JTree traceTree = new JTree(traceTreeModel);
	
	public TracePanel() {
		try {
			jbInit();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		scrollPane.setBorder(null);
		traceTree.setBorder(null);
		traceTree.setRootVisible(false);
		traceTree.setCellRenderer(traceTreeRenderer);
		this.add(scrollPane, BorderLayout.CENTER);
		scrollPane.getViewport().add(traceTree);
	}

	/**
	 * updateUI refreshes the tree after the model changes. The loop then re-reads the row count
	 * after each expansion, so rows added by expanding a cause are reached too. Example: an error
	 * with a cause and 3 frames gives 5 rows after row 0 expands, and row 1, the cause, then
	 * expands its own frames.
	 */
	public void setException(Throwable t) {
		traceTreeModel.setException(t);
		traceTree.updateUI();
		int p = 0;
		traceTree.expandRow(p ++);
		for(int rc = traceTree.getRowCount(); p < rc; rc = traceTree.getRowCount()) traceTree.expandRow(p ++);
	}
}
