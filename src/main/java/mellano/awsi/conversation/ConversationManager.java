package mellano.awsi.conversation;

import mellano.awsi.common.AWSIProperties;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.axis.utils.JavaUtils;

/**
 * The Manager to create, retrieve and destroy the conversation.
 * 
 */
public class ConversationManager {

	public static final String CONVERSATION_MANAGER_PN = "awsi.conversation.manager";
	public final static String DEFAULT_CONVERSATION_MANAGER = 
			ConversationManager.class.getName();
	private static volatile ConversationManager instance = null;
	
	/**
	 * The property name for idle timeout definition
	 */
	public static final String IDLE_TIMEOUT_DELAY_PN = "awsi.conversation.idle.timeout";
	public static final String IDLED_CLEANER_SLEEP_PN = "idle.cleaner.sleep";
	/**
	 * In seconds, like the property; the constructor multiplies by 1000, so 300 becomes 300000 ms.
	 */
	protected long DEFAULT_IDLED_CLEANER_SLEEP = 5*60L;
	/**
	 * The map of the conversation contexts. The key=contextId, value=ConversationContext
	 */
	protected Hashtable conversationContexts = 
			new Hashtable();
	/**
	 * The idle time out in milliseconds, after which contexts become idled.
	 */
	protected long idleTimeOut=-1;
	/**
	 * The cleaner's sleep time in milliseconds, which controls the autocleaner
	 */
	protected long cleanerSleep=-1;
	
	
	/**
	 * Constructor of {@link ConversationManager}.
	 */
	protected ConversationManager(){
		// Both properties are given in seconds; a value of 600 gives 600000 ms. A non-numeric
		// value throws NumberFormatException, which getInstance wraps in a RuntimeException.
		idleTimeOut = AWSIProperties.getProperty(IDLE_TIMEOUT_DELAY_PN)==null ? DEFAULT_IDLE_TIMEOUT()
				: Long.parseLong(AWSIProperties.getProperty(IDLE_TIMEOUT_DELAY_PN));
		idleTimeOut *= 1000;//recalculate in milliseconds
		
		cleanerSleep = AWSIProperties.getProperty(IDLED_CLEANER_SLEEP_PN)==null ? DEFAULT_IDLED_CLEANER_SLEEP
				: Long.parseLong(AWSIProperties.getProperty(IDLED_CLEANER_SLEEP_PN));
		cleanerSleep *= 1000;//recalculate in milliseconds
		
		//background cleaner of idle contexts
		Thread th = new Thread(createCleaner(), "ConversationManager-AutoCleaner");
		th.setPriority(Thread.MIN_PRIORITY);
		th.setDaemon(true);
		th.start();	
	}
	
	/**
	 * Returns the default idle timeout in seconds
	 * @return long
	 */
	protected long DEFAULT_IDLE_TIMEOUT(){
		return 600L;
	}
	
	/**
	 * Returns the manager instance
	 * @return {@link ConversationManager}
	 */
	public static ConversationManager getInstance(){
		if(instance==null){
			synchronized(ConversationManager.class){
				if(instance==null){
					// The property names the class to instantiate; null or empty falls back to
					// this class. The class must extend ConversationManager and declare a
					// no-argument constructor.
					String cnvMngCLname = AWSIProperties
						.getProperty(CONVERSATION_MANAGER_PN);
					if(cnvMngCLname==null)
						cnvMngCLname = "";
		        	if("".equals(cnvMngCLname))
		        		cnvMngCLname = DEFAULT_CONVERSATION_MANAGER;
		        	//throws exception
		        	try{
		        		Class clazz = Class.forName(cnvMngCLname);
		        		Constructor ctor = clazz.getDeclaredConstructor();
		        		// The constructor is protected, so it must be made accessible before
		        		// newInstance.
		        		ctor.setAccessible(true);
		        		instance = (ConversationManager)ctor.newInstance();
		        	}catch(Throwable th){
		        		// Any failure leaves instance null, so the next call tries again.
		        		throw new RuntimeException(JavaUtils.stackToString(th));
		        	}
				}
			}
		}
		return instance;
	}

	/**
	 * Creates a new conversation context for request, replacing any
	 * existing context with the same ID.
	 * 
	 * @param conversationID the ID of conversation to be created.
	 * @return ConversationContext
	 * @throws Exception
	 */
	public ConversationContext createConversationContext(String conversationID) throws Exception{
		// The new context has lastUsage -1, so it reads as idle until a target is read or put on
		// it. An existing entry with the same ID is replaced. A null ID throws, because Hashtable
		// rejects null keys.
		ConversationContext conversationContext = new ConversationContext(
			conversationID);
		conversationContexts.put(conversationID, conversationContext);
		return conversationContext;
	}

	/**
	 * Returns the conversation context for request.
	 * 
	 * <p>The returned context is cloned instance not a real instance, which
	 * is stored in manager</p>
	 * 
	 * @param conversationID the ID of conversation to retrieve.
	 * @return ConversationContext or <code>null</code> if not found or already idle.
	 * @throws Exception
	 */
	public ConversationContext getConversationContext(String conversationID)
		throws Exception {
		// An idle context stays in the map until the cleaner removes it or a new context takes its
		// ID.
		ConversationContext ctx = 
				(ConversationContext)conversationContexts.get(conversationID);
		//an idle context is treated as missing
		if(ctx!=null && 
				(System.currentTimeMillis()-ctx.getLastUsage() > idleTimeOut) )
			return null;
		// Changes to the clone, including its lastUsage, reach the stored context only through
		// setConversationContext.
		ConversationContext copy = 
				ctx==null ? null : (ConversationContext)ctx.clone();
		return copy;
	}
	
	
	/**
	 * Replaces the context 
	 * @param context the context to set.
	 * @throws Exception 
	 */
	public void setConversationContext(ConversationContext context)
			throws Exception{
		// Stores the given instance itself under its ID. A null ID throws, because Hashtable
		// rejects null keys.
		conversationContexts.put(context.getId(), context);
	}

	/**
	 * Destroys the conversation context.
	 * 
	 * @param conversationID the id of conversation to destroy,
	 */
	public void destroyConversationContext(String conversationID){
		conversationContexts.remove(conversationID);
	}

	/**
	 * Creates cleaner.
	 */
	protected Runnable createCleaner(){
		return new Runnable(){
			public void run() {
				// Private monitor that is never notified, so wait acts as a timed sleep that only
				// an interrupt can cut short. A cleanerSleep of 0 waits with no timeout. A
				// negative value makes wait throw IllegalArgumentException, which is not caught
				// here.
				final Object mon = new Object();
				for(;;){
					//sleep
					try{synchronized(mon){mon.wait(cleanerSleep);}}
					catch(InterruptedException inex){}
					//expire...
					try{
						// Iterates a snapshot so concurrent puts and removes cannot cause
						// ConcurrentModificationException during the sweep.
						HashMap m = new HashMap(conversationContexts);
						for(Iterator iterator = m.entrySet().iterator();iterator
								.hasNext();){
							Map.Entry entry = (Map.Entry)iterator.next();
							String convID = (String)entry.getKey();
							ConversationContext ctx = 
								(ConversationContext)entry.getValue();
							if(ctx!=null && 
									(System.currentTimeMillis()-ctx.getLastUsage() > idleTimeOut) ){
								synchronized(conversationContexts){
									if(conversationContexts.get(convID)==ctx)
										destroyConversationContext(convID);
								}
							}
						}
					}catch(Throwable th){
						System.out.println("Ignoring unexpected failure:");
						th.printStackTrace();
					}
				}
			}
		};
	}

}
