package mellano.awsi.tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;

/**
 * Finds components in the open windows and waits, as the tests of the Swing tools need.
 */
public class SwingProbe {

  public interface Check {
    boolean ok() throws Exception;
  }

  /** Waits up to ms for the check; fails with what. */
  public static void waitFor(String what, long ms, Check c) throws Exception {
    long end = System.currentTimeMillis() + ms;
    while (true) {
      try {
        if (c.ok()) {
          return;
        }
      } catch (RuntimeException e) {
        // not there yet
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      Thread.sleep(100);
    }
  }

  /** Every component of type in c, depth first. */
  public static List all(Container c, Class type) {
    List res = new ArrayList();
    collect(c, type, res);
    return res;
  }

  private static void collect(Container c, Class type, List res) {
    for (int i = 0; i < c.getComponentCount(); i++) {
      Component k = c.getComponent(i);
      if (type.isInstance(k)) {
        res.add(k);
      }
      if (k instanceof Container) {
        collect((Container) k, type, res);
      }
    }
  }

  /** The first button with this text in c. */
  public static AbstractButton button(Container c, String text) {
    List l = all(c, AbstractButton.class);
    for (int i = 0; i < l.size(); i++) {
      AbstractButton b = (AbstractButton) l.get(i);
      if (text.equals(b.getText())) {
        return b;
      }
    }
    throw new AssertionError("no button " + text);
  }

  /** The first showing window of type. */
  public static Window window(Class type) {
    Window[] ws = Window.getWindows();
    for (int i = 0; i < ws.length; i++) {
      if (type.isInstance(ws[i]) && ws[i].isShowing()) {
        return ws[i];
      }
    }
    return null;
  }

  /** The first showing window holding a component of type. */
  public static Component inWindows(Class type) {
    Window[] ws = Window.getWindows();
    for (int i = 0; i < ws.length; i++) {
      if (ws[i].isShowing()) {
        List l = all(ws[i], type);
        if (!l.isEmpty()) {
          return (Component) l.get(0);
        }
      }
    }
    return null;
  }

  /** Answers the next file chooser that opens with file, from another thread. */
  public static void answerChooser(final File file) {
    new Thread() {
      public void run() {
        try {
          waitFor("file chooser", 10000, new Check() {
            public boolean ok() {
              return inWindows(JFileChooser.class) != null;
            }
          });
          final JFileChooser fc = (JFileChooser) inWindows(JFileChooser.class);
          javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              fc.setSelectedFile(file);
              if (fc.isMultiSelectionEnabled()) {
                fc.setSelectedFiles(new File[] {file});
              }
              fc.approveSelection();
            }
          });
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }.start();
  }
}
