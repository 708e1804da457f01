/*
 * Opens the exception dialog the way TestExceptionDialog's own main does, then checks it from the
 * test thread. The test polls with SwingProbe until the test window exists, clicks its button on
 * the event thread, and waits for the dialog. It then checks the message, the details panel, the
 * tree of causes and frames, and the tree's icons, and finally closes both windows. A second test
 * builds a dialog directly and checks only its message.
 */
package mellano.awsi.tools.edialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import mellano.awsi.tools.SwingProbe;

import org.junit.Test;

/**
 * The exception dialog as its own start (TestExceptionDialog) opens it. Needs a display.
 */
public class ExceptionDialogTest {

  /**
   * The tests treat null as a dialog not open yet.
   */
  static ExceptionDialog dialog() {
    return (ExceptionDialog) SwingProbe.window(ExceptionDialog.class);
  }

  /**
   * Writes each node's text, one per line, parent before children, so the whole tree becomes one
   * searchable string.
   */
  static void walk(TreeModel m, Object node, StringBuffer sb) {
    sb.append(node).append('\n');
    for (int i = 0; i < m.getChildCount(node); i++) {
      walk(m, m.getChild(node, i), sb);
    }
  }

  @Test
  public void dialogShowsTheMessageAndATreeOfCausesAndFrames() throws Exception {
    TestExceptionDialog.main(new String[0]);
    SwingProbe.waitFor("the test window", 10000, new SwingProbe.Check() {
      public boolean ok() {
        return SwingProbe.window(TestExceptionDialog.class) != null;
      }
    });
    final TestExceptionDialog test = (TestExceptionDialog) SwingProbe.window(TestExceptionDialog.class);
    // invokeLater returns at once, so this thread goes on to poll for the dialog while the click
    // runs on the event thread.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        test.btnTest.doClick();
      }
    });
    SwingProbe.waitFor("the dialog", 10000, new SwingProbe.Check() {
      public boolean ok() {
        return dialog() != null;
      }
    });
    final ExceptionDialog d = dialog();
    try {
      assertTrue(d.getMessage(), d.getMessage().indexOf("Test exception (0)") >= 0);
      assertEquals("Show Details", d.btnDetails.getText());
      // invokeAndWait lets the click's effects finish before isShowing is checked.
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          d.btnDetails.doClick();
        }
      });
      assertTrue(d.tracePanelContainer.isShowing());
      JTree tree = d.tracePanel.traceTree;
      StringBuffer sb = new StringBuffer();
      walk(tree.getModel(), tree.getModel().getRoot(), sb);
      String s = sb.toString();
      assertTrue(s, s.indexOf("Test exception (0)") >= 0 && s.indexOf("Cause exception") >= 0);
      assertTrue(s, s.indexOf("TestExceptionDialog.showException(TestExceptionDialog.java:") >= 0);
      // errors are drawn with the exception icon, frames with the line icon
      Object first = tree.getModel().getChild(tree.getModel().getRoot(), 0);
      // Renders the root's first child as row 0, unselected and collapsed, to read the icon the
      // renderer picks for it.
      JLabel l = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, first, false, false, false, 0, false);
      // Compared by identity: the label must hold the very icon object the dialog class keeps.
      assertTrue(l.getIcon() == ExceptionDialog.exceptionIcon);
    } finally {
      // Runs even when an assertion fails, so neither window is left open for later tests.
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          d.btnClose.doClick();
          test.dispose();
        }
      });
    }
  }

  /** A dialog made with its constructor shows the message given there. */
  @Test
  public void constructorKeepsTheMessage() throws Exception {
    ExceptionDialog d = new ExceptionDialog(null, new Exception("cause"), "Title", "Given message", false);
    try {
      assertEquals("Given message", d.getMessage());
    } finally {
      d.dispose();
    }
  }
}
