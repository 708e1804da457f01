/*
 * Sends Serializable objects as JMS object messages to one queue named at construction. The
 * connection factory is looked up once for all instances, through an InitialContext built from the
 * /jndi.properties resource. On its first send, each instance opens its own connection, finds or
 * creates its queue, and starts the connection. Each sending thread then gets its own session and
 * sender from a ThreadLocal.
 */
package mellano.awsi.util;

import java.io.InputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class QueueHelper {
  static final String JMS_FACTORY = "javax.jms.QueueConnectionFactory";
  /**
   * Shared by every instance and assigned, under the class lock, by the first send that finds it
   * null.
   */
  private static QueueConnectionFactory qconFactory;

  private QueueConnection qcon;
  private ThreadLocal qlocal;  // contains a SessionSenderPair
  private String name;
  private Queue queue;

  public QueueHelper(String name) {
    this.name = name;
  }

  /**
   * The JNDI context of the jndi.properties in awsi.jar, passed as the environment: a server's own
   * jndi.properties (Jetty's jetty-jndi under jetty:run-war) may otherwise win.
   */
  public static InitialContext initialContext() throws Exception {
    Properties env = new Properties();
    InputStream in = QueueHelper.class.getResourceAsStream("/jndi.properties");
    try {
      env.load(in);
    }
    finally {
      in.close();
    }
    return new InitialContext(env);
  }

  public void send(Serializable message) throws RemoteException {
    try {
      // On the first call this also runs the whole setup, so naming and JMS failures during setup
      // surface as RemoteException too.
      SessionSenderPair pair = getSessionSenderPair();
      ObjectMessage msg = pair.qsession.createObjectMessage();
      msg.setObject(message);
      pair.qsender.send(msg);
    }
    catch (RemoteException ex) {
      throw ex;
    }
    catch (Exception ex) {
      throw new RemoteException(
          "Error sending JMS message to queue " + name + ": " + ex.getMessage(),
          ex);
    }
  }

  private SessionSenderPair getSessionSenderPair() throws Exception {
    InitialContext ctx = null;
    // A context made here is kept in ctx, so the queue lookup below reuses it instead of loading
    // the properties again.
    synchronized (QueueHelper.class) {
      if (qconFactory == null) {
        ctx = initialContext();
        qconFactory = (QueueConnectionFactory) ctx.lookup(JMS_FACTORY);
      }
    }

    // Under this lock only one thread per instance builds the connection; once qcon is set, later
    // sends skip straight to the ThreadLocal.
    synchronized (this) {
      if (qcon == null) {
        qcon = qconFactory.createQueueConnection();
        qlocal = new ThreadLocal() {
          // Runs on a thread's first get(), which comes after queue is set below. If it fails
          // nothing is cached for the thread, and send then fails with a wrapped RemoteException.
          protected synchronized Object initialValue() {
            SessionSenderPair pair = null;
            try {
              QueueSession qsession = qcon.createQueueSession(false,
                  QueueSession.AUTO_ACKNOWLEDGE);
              QueueSender qsender = qsession.createSender(queue);
              pair = new SessionSenderPair(qsession, qsender);
            }
            catch (Exception ex) {
              throw new RuntimeException(ex);
            }
            return pair;
          }
        };

        try {
          try {
            if (ctx == null) {
              ctx = initialContext();
            }
            queue = (Queue) ctx.lookup(name);
          }
          catch (NamingException ne) {
            // The name is unbound: a temporary session creates the queue, which is then bound
            // under that name so later lookups find it. The session is closed whether or not the
            // bind succeeds.
            QueueSession qsession = qcon.createQueueSession(false, QueueSession.
                AUTO_ACKNOWLEDGE);

            try {
              queue = qsession.createQueue(name);
              ctx.bind(name, queue);
            }
            finally {
              qsession.close();
            }
          }

          qcon.start();
        }
        catch (Exception ex) {
          // The connection is closed and cleared, so the next send sets everything up again.
          try {
            qcon.close();
          }
          catch (JMSException ce) {}
          qcon = null;
          throw ex;
        }
      }
    }
    // Each thread's first get here builds that thread's own session and sender.
    return (SessionSenderPair) qlocal.get();
  }

  /**
   * Holds one thread's session and sender; finalize closes the sender before the session and only
   * prints any close failure.
   */
  private class SessionSenderPair {
    QueueSession qsession;
    QueueSender qsender;
    SessionSenderPair(QueueSession qsession, QueueSender qsender) {
      this.qsession = qsession;
      this.qsender = qsender;
    }
    public void finalize() {
      try {
        qsender.close();
      }
      catch (JMSException e) { e.printStackTrace(); }
      try {
        qsession.close();
      }
      catch (JMSException e) { e.printStackTrace(); }
    }
  }
}
