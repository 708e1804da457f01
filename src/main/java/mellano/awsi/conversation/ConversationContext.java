package mellano.awsi.conversation;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.EJBObject;
import javax.ejb.Handle;

/**
 * The context which identifies the conversation
 *
 */
public class ConversationContext implements Serializable, Cloneable{

	protected String id = null;
	/**
	 * Maps target id to target. Values that are EJB objects are swapped for their handles when
	 * serialized and restored on read.
	 */
	protected Hashtable targets = new Hashtable();
	/**
	 * Stays -1 until the first getTarget or putTarget. A context that was never touched therefore
	 * counts as idle to the manager's idle checks.
	 */
	protected long lastUsage=-1;


	/**
	 * Constructor for {@link ConversationContext} class.
	 */
	public ConversationContext(){
	}

	/**
	 * Constructor for {@link ConversationContext} class.
	 * @param id the ID of context to create
	 */
	public ConversationContext(String id) {
		this.id = id;
	}
	
	/**
	 * Clones the object.
	 */
	public Object clone() throws CloneNotSupportedException {
		// The table is copied so puts on the clone do not reach the original. The target objects
		// themselves are shared.
		ConversationContext that = (ConversationContext)super.clone();
		that.targets = (Hashtable)targets.clone();
		return that; 
	}

	/**
	 * Returns the target for specific id.
	 * 
	 * @param targetId the target id by which the target may be retrieved.
	 *
	 * <p>The target Id should be different for different instances
	 * within the same conversation context.</p>
	 * 
	 * @return the target or <code>null</code> if not found.
	 */
	public Object getTarget(Object targetId) {
		// Reads refresh lastUsage too, so lookups alone keep a context from going idle.
		updateLastUsage();
		return targets.get(targetId);
	}

	/**
	 * Puts the target for specific id.
	 * 
	 * @param targetId the targetId to put.
	 * @param target the target to put.
	 */
	public void putTarget(Object targetId, Object target) {
		targets.put(targetId, target);
		updateLastUsage();
	}


	/** 
	 * ID
	 * @return String
	 */    
	public String getId() {
		return this.id;
	}

	/** 
	 * Returns the last usage.
	 * 
	 * @return long 
	 */    
	public long getLastUsage() {
		return this.lastUsage;
	}


	/** 
	 * Updates the last usage
	 */    
	protected void updateLastUsage() {
		this.lastUsage = System.currentTimeMillis();
	}

    /**
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
    	StringBuffer sb = new StringBuffer();
    	sb.append("CONV-CTX:")
    	.append("\tID: ").append(id).append("\n")
    	.append("\tUSAGE: ").append(new Date(lastUsage)).append("\n")
    	.append("\tTGTS: ").append("\n");
    	for(Iterator iterator = targets.entrySet().iterator();iterator
				.hasNext();){
    		Map.Entry entry = (Map.Entry)iterator.next();
			Object key = entry.getKey();
			Object val = entry.getValue();
			sb.append("\t\t\t")
			.append(key)
			.append("\t\t:: ")
			.append(val)
			.append("\n");
    	}
    	return sb.toString();
    }    

	/**
	 * Writes id, lastUsage, then the entry array; readObject must read them back in exactly this
	 * order. The id must be non-null, since writeUTF cannot write null.
	 */
	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.writeUTF(id);
        stream.writeLong(lastUsage);
		//map fill up, EJB objects are stored as their handles
		Map_Entry[] ents = new Map_Entry[targets.size()];
		int i=0;
		for(Iterator iterator = targets.entrySet().iterator();iterator
				.hasNext();){
			Map.Entry entry = (Map.Entry)iterator.next();
			Object key = entry.getKey();
			Object val = entry.getValue();
			Map_Entry m_entry = new Map_Entry();
			m_entry.key = key;
			// A Handle is the serializable reference to an EJB object, so it is written in place
			// of the object.
			m_entry.value = val instanceof EJBObject ? ((EJBObject)val)
					.getHandle() : val;
			ents[i++] = m_entry;
		}
        stream.writeObject(ents);
    }

	private void readObject(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		this.id = stream.readUTF();
        this.lastUsage = stream.readLong();
		Map_Entry[] ents = 
				(Map_Entry[])(Map_Entry[])stream.readObject();
		// Field initializers do not run during deserialization, so the table must be created here
		// before it is filled.
		targets = new Hashtable();
		
		//now construct the map from the Map_Entry[]
		for(int i=0,entslen = ents==null?0:ents.length;i<entslen;i++){
			Map_Entry ent = ents[i];
			// Turning a handle back into an EJB object can fail with RemoteException, which is an
			// IOException and propagates from here.
			Object val = (ent.value instanceof Handle ? ((Handle)ent.value)
					.getEJBObject() : ent.value);
			targets.put( ent.key, val);
		}
		
    }
	
	/**
	 * Serializable key/value pair used only as the stream form of one targets entry.
	 */
	protected static class Map_Entry implements Serializable{
		protected Object key = null;
		protected Object value = null;
	}
	
}
