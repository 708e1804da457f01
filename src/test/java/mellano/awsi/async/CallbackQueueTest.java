package mellano.awsi.async;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The queues and beans the web application starts: an operation sent to the request queue runs
 * in CallbackRequestMDB, and its result comes back through the response queue in chunks.
 */
public class CallbackQueueTest {

  static final BlockingQueue<Object> CALLED_BACK = new LinkedBlockingQueue<Object>();

  /** What a generated callback operation holds: its input, its result and its chunk size. */
  public static class Split implements CallbackOperation {
    String text;
    String[] result;

    public void execute() {
      result = text.split(" ");
    }

    public void callback(URL url, int timeout, Object param) {
      CALLED_BACK.add(param);
    }

    public Object getResult() {
      return result;
    }

    public int getChunkSize() {
      return 2;
    }

    public Object getCommonHeader() {
      return null;
    }

    public Object get_target() {
      return null;
    }

    public Class get_resultType() {
      return String[].class;
    }

    public Object get_result() {
      return result;
    }

    public void set_result(Object result) {
      this.result = (String[]) result;
    }
  }

  @Test
  public void queuedOperationRunsAndItsResultComesBackInChunks() throws Exception {
    CallbackMDBContainer container = new CallbackMDBContainer();
    container.init();
    try {
      Split op = new Split();
      op.text = "a b c";
      CallbackRequestQueue.send(op);
      assertArrayEquals(new String[] {"a", "b"}, (Object[]) CALLED_BACK.poll(20, TimeUnit.SECONDS));
      assertArrayEquals(new String[] {"c"}, (Object[]) CALLED_BACK.poll(20, TimeUnit.SECONDS));
      assertNull(CALLED_BACK.poll(500, TimeUnit.MILLISECONDS));
    } finally {
      container.destroy();
    }
  }
}
