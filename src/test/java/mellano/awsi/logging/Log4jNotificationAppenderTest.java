/*
 * Checks that Log4jNotificationAppender passes each warning logged through a log4j logger to its
 * listeners. A notification message arrives as the same object, and a plain string arrives wrapped
 * in a message whose cause is that string.
 */
package mellano.awsi.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.junit.Test;

public class Log4jNotificationAppenderTest {

  @Test
  public void logEventsReachTheListeners() {
    final List got = new ArrayList();
    Log4jNotificationAppender appender = new Log4jNotificationAppender();
    appender.addListener(new AWSINotificationListener() {
      public void handleNotification(AWSINotificationMessage message) {
        got.add(message);
      }
    });
    Logger log = Logger.getLogger(Log4jNotificationAppenderTest.class);
    // Additivity off keeps these events away from parent appenders, and removeAppender at the end
    // detaches this one again for later tests.
    log.setAdditivity(false);
    log.addAppender(appender);

    AWSINotificationMessage msg =
        new AWSINotificationMessage("a helper is missing for type: {0}", new Object[] {"a.B"}, "a.B");
    log.warn(msg);
    log.warn("plain text");

    assertEquals(2, got.size());
    assertSame(msg, got.get(0));
    assertEquals("a helper is missing for type: a.B", got.get(0).toString());
    assertEquals("plain text", ((AWSINotificationMessage) got.get(1)).getCause());
    log.removeAppender(appender);
  }
}
