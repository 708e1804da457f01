package mellano.awsi.tools.edialog;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Draws errors with the exception icons (open when expanded) and stack frames with the line icon.
 * The label is the node's own text.
 */
public class TraceTreeRenderer extends DefaultTreeCellRenderer {

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if(value instanceof TraceableError) {
			setIcon(expanded ? ExceptionDialog.exceptionOpenIcon : ExceptionDialog.exceptionIcon);
		}
		else {
			setIcon(ExceptionDialog.lineIcon);
		}
		return this;
	}
}
