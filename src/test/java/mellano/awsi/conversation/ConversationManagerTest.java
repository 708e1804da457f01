/*
 * Checks when ConversationManager treats a context as missing: before it is first used, after the
 * idle timeout has passed, and after it is destroyed. It also checks that a context read back is a
 * copy, so changes to it are not kept until it is set back.
 */
package mellano.awsi.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ConversationManagerTest {

  /** awsi.conversation.idle.timeout is in seconds; a context unused for longer reads as missing. */
  @Test
  public void contextGoesIdleAfterTheTimeoutAndWhenDestroyed() throws Exception {
    // The one-second timeout is read while the manager is built, so the property is cleared in
    // finally right after; other tests then keep the default.
    System.setProperty(ConversationManager.IDLE_TIMEOUT_DELAY_PN, "1");
    ConversationManager manager;
    try {
      manager = new ConversationManager() { };
    } finally {
      System.clearProperty(ConversationManager.IDLE_TIMEOUT_DELAY_PN);
    }
    Object target = new Object();
    ConversationContext ctx = manager.createConversationContext("c1");
    // never used yet: idle
    assertNull(manager.getConversationContext("c1"));
    // Putting a target and setting the context back is the first use that makes c1 readable.
    ctx.putTarget(Object.class, target);
    manager.setConversationContext(ctx);
    assertSame(target, manager.getConversationContext("c1").getTarget(Object.class));
    // a copy: what is put on it stays there until set back
    manager.getConversationContext("c1").putTarget(String.class, "x");
    assertNull(manager.getConversationContext("c1").getTarget(String.class));

    // The sleep of 1100 ms exceeds the 1 s timeout by a 100 ms margin, so c1 has gone idle.
    Thread.sleep(1100);
    assertNull(manager.getConversationContext("c1"));

    // Unlike c1, a target is put straight on the freshly created c2, and c2 is then found without
    // calling setConversationContext.
    manager.createConversationContext("c2").putTarget(Object.class, target);
    assertEquals("c2", manager.getConversationContext("c2").getId());
    // Destroying c2 makes it read as missing well before its timeout.
    manager.destroyConversationContext("c2");
    assertNull(manager.getConversationContext("c2"));
  }
}
