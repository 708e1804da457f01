package mellano.awsi.ser.performance;

import mellano.awsi.common.AWSIProperties;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import javax.xml.namespace.QName;

import org.apache.axis.MessageContext;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.utils.Mapping;
import org.apache.axis.utils.Messages;
import org.apache.axis.utils.NSStack;
import org.xml.sax.Attributes;

/**
 * Serialization context that collects the namespace prefixes used during
 * the serialization below the root element, and when the root element is finished
 * writes all the resulting declarations on the root element.
 * Each namespace prefix is thereby declared only once.
 * Already serialized non-primitive values are cached (by identity) and their
 * content is copied instead of serializing them again.
 *
 * Usage:
 * 1.  Given QName myMessageRootElt for your message like  <s:Envelope..>
 * 2.  Given context  SerializationContext (org.apache.axis)
 * 3.  Construct this optimizer from the context and the root element:
 *      SerializationContext optimizer = new  AwsiNsPrefixOptimizedSerializationContext(context, myMessageRootElt)
 * 4.  Use the optimized serializer:
 *      optimizer.serialize(myMessageRootElt, null, message, null, null, true, null);
 */
public class AwsiNsPrefixOptimizedSerializationContext extends SerializationContext {

	
	/**
	 * Name of the property (read by AWSIProperties) which, when true, makes the copying of
	 * buffer content (in endElement and serialize methods) go character by character
	 * instead of using substring()/toString() of the StringBuffer.
	 */
	public static final String PREFER_CHAR_BY_CHAR = "awsi.serialization.char.by.char";
	/**
	 * Read once when the class loads, so changing the property later has no effect on running
	 * contexts.
	 */
	protected static boolean prefer_char_by_char = AWSIProperties.getBoolean(PREFER_CHAR_BY_CHAR);
	
	/** Private fields of SerializationContext which are accessed by reflection */
	protected static enum AccessedParentPrivates {
		/**
		 * Each constant name must equal a private field name in SerializationContext exactly,
		 * because the field is looked up by name().
		 */
		preferredPrefixes, elementStack, nsStack, writer
	};
	/** Map of reflected private instance fields of the ancestor */ 
	protected static Map<AccessedParentPrivates, Field> privatesMap = 
		new EnumMap<AccessedParentPrivates, Field>(AccessedParentPrivates.class);
	 
	/**
	 * Static, so the in-use registration is shared by every instance and happens on the first
	 * serialize call in the JVM.
	 */
	protected static boolean patchMessageShown = false;
	
	/** Current namespace URI to prefix map */
	protected Map<String, String> flattenPrefixesMap = 
		new HashMap<String, String>();
	/** Content boundaries of already serialized values, keyed by value identity */
	protected Map<Object, SerializationCacheEntry> serializedCache = new IdentityHashMap<Object, SerializationCacheEntry>();
	/** Local name of the root level element */ 
	protected String rootEltName = null;
	/** URI that defines the root level element namespace (by default the SOAP envelope) */
	protected String rootEltURI = null;
	/** Value of expected root element: typically 's:Envelope' */
	protected String EXPECTED_ROOTELT_NAME = null;
	/** SerializationContext's writer provided in constructor */
	protected Writer originalWriter = null;
	/** SerializationContext's NSStack 
	 *  It is replaced in startElement of the root element and 
	 *  restored in endElement of the root element  
	 */
	protected NSStack originalNsStack = null;
	/** SerializationContext's Element stack provided in constructor  */
	protected Stack originalElemenStack = null;
	/** Generated prefix counter */
	protected int nsPrefixCounter = 0;
	/** Based on existing serialization context */
	protected boolean basedOnExisting = false;

	/** Is this logger enabled */
	protected final boolean debugEnabled = log.isDebugEnabled();
	
	/**
	 * @param writer
	 */
	public AwsiNsPrefixOptimizedSerializationContext(Writer writer)
			throws Exception {
		super(writer);
		init(null);
	}
	
	/**
	 * @param writer
	 * @param msgContext
	 */
	public AwsiNsPrefixOptimizedSerializationContext(Writer writer,
			MessageContext msgContext) throws Exception {
		super(writer, msgContext);
		init(null);
	}
	
	/**
	 * Alternative constructor based on an existing serialization context. 
	 * The writer and the message context of the existing context are used.
	 * 
	 * @param serContext the existing serialization context
	 * @param root the root element of the optimization
	 */
	public AwsiNsPrefixOptimizedSerializationContext(SerializationContext serContext, QName root) throws Exception {
		// A static helper is used because instance methods cannot run before super(); the new
		// context writes to the existing context's writer.
		super((Writer)getParentsPrivate(AccessedParentPrivates.writer, serContext), serContext.getMessageContext());
		init(root);
		basedOnExisting = true;
	}

	/**
	 * @see org.apache.axis.encoding.SerializationContext#writeXMLDeclaration()
	 */
	public void writeXMLDeclaration() throws IOException {
		// Only clears the start-of-document flag, so this context writes no XML declaration of its
		// own onto the reused writer.
		if (basedOnExisting) startOfDocument = false;
		else super.writeXMLDeclaration();
	}
	
	/**
	 * Initialize all collection of information about the current namespaces,
	 * which is necessary for the optimization.
	 */
	protected void init(QName root) throws Exception {
		
		// remember original context writer
		originalWriter = (Writer)getParentsPrivate(AccessedParentPrivates.writer, this);
		// remember original context element stack
		originalElemenStack = (Stack)getParentsPrivate(AccessedParentPrivates.elementStack, this);
		// remember original context namespace prefixes
		Map origPref = (Map)getParentsPrivate(AccessedParentPrivates.preferredPrefixes, this);
		// Seeds the collected map with the parent's preferred prefixes, keyed by URI. Every entry
		// is later declared on the root, whether used or not.
		flattenPrefixesMap.putAll(origPref);

		// Without an explicit root, the SOAP 1.1 envelope namespace and local name "Envelope" are
		// assumed.
		rootEltURI = root != null ? root.getNamespaceURI() : "http://schemas.xmlsoap.org/soap/envelope/";
		String bodyPrefix = getPrefixForURI(rootEltURI);
		rootEltName = root != null ? root.getLocalPart() : "Envelope";
		// For example, prefix "soapenv" and name "Envelope" give "soapenv:Envelope".
		EXPECTED_ROOTELT_NAME = bodyPrefix + ":" + rootEltName;
	}

	/**
	 * @see org.apache.axis.encoding.SerializationContext#serialize(javax.xml.namespace.QName, org.xml.sax.Attributes, java.lang.Object, javax.xml.namespace.QName, java.lang.Class, java.lang.Boolean, java.lang.Boolean)
	 */
	public void serialize(QName elemQName, Attributes attributes,
			Object value, QName xmlType, Class javaClass,
			Boolean sendNull, Boolean sendType) throws IOException {
		if (!patchMessageShown) {
			patchMessageShown = true;
			Util.registerInUse(this.getClass());
		}
		// is cache of serializations applicable
		boolean isSubjectToCache = value != null && !isPrimitive(value);
		if (isSubjectToCache) {
			// Caching is turned off under SOAP encoding and when there is no message context.
			boolean notSoapEncoded = getMessageContext() != null  && !"http://schemas.xmlsoap.org/soap/encoding/".equals(getMessageContext().getEncodingStyle());
			isSubjectToCache &= notSoapEncoded; 
		}
		// try to find cache entry about this 
		SerializationCacheEntry cacheEntry = isSubjectToCache ? serializedCache.get(value) : null;

		// will be assigned if isSubjectToCache is true
		Writer writer = null;
		// A reflection failure leaves writer null, which disables caching but still lets the value
		// be serialized normally.
		try {
			// get current writer  (in order to understand, is caching possible)
			if (isSubjectToCache) writer = (Writer)getParentsPrivate(AccessedParentPrivates.writer, this);
		} catch(Throwable th) {
			System.err.println("Warning: unexpected fail to use caching: " + th.toString());
		}
		// will be assigned if isSubjectToCache is true
		StringWriter bufferWriter = writer instanceof StringWriter ? (StringWriter)writer : null;
		// will be assigned if isSubjectToCache is true
		StringBuffer buffer = bufferWriter != null ? bufferWriter.getBuffer() : null;

		// if possible, try to avoid normal serialization work  
		if (cacheEntry != null) {
			// Offsets point into the same buffer that is being appended to. The buffer only grows,
			// so start < end stays within content that is already written.
			int start = cacheEntry.getStartPoint();
			int end   = cacheEntry.getEndPoint();   
			// cached values must be valid boundaries  
			if (start != -1 && end != -1) {
				// The copied content excludes the start tag, so a type attribute must be rebuilt
				// here when it was requested or the runtime class differs from the declared one.
				if (Boolean.TRUE == sendType || (javaClass != null && value.getClass() != javaClass) ) {
					QName actualType = getTypeMapping().getTypeQName(value.getClass());
					attributes = setTypeAttribute(attributes, actualType);
				}
				startElement(elemQName, attributes);
				// Makes the open start tag get its closing '>' before raw characters are appended
				// to the buffer directly.
				writeString("");
				// copy the previously serialized content to the end of the same buffer
				if (prefer_char_by_char) {
					for(int j = start; j < end; j++) buffer.append(buffer.charAt(j));
				} else {
					String cachedContent = buffer.substring(start, end);
					buffer.append(cachedContent);
				}
				// Goes through endElement so the element stack and root-element handling stay
				// consistent with a normal serialization.
				endElement();
				return;
			}
		}
		// ok, we have to serialize the element content ourselves, 
		// so to remember the serialized element content
		// we'll find the boundaries inside the buffer by examining before-serialization snapshot and after-serialization snapshot 
		int currPos = buffer != null ? buffer.length() : -1;
		super.serialize(elemQName, attributes, value, xmlType, javaClass, sendNull, sendType);
		try {
			// get second snapshot and analyze the buffer content
			int endPos = buffer != null ? buffer.length() : -1;
			// Nothing written, or no buffer: nothing to cache.
			if(endPos == -1 || endPos == currPos) return;
			String uri = elemQName.getNamespaceURI();
			// A namespaced element is written as "prefix:local", so ":item" is searched for. An
			// unqualified one is searched for as "<item".
			String prefix = uri != null && !"".equals(uri) ? ":" : "<";
			String currName = prefix + elemQName.getLocalPart();
			// find current processed element (search from the pre-serialization position)
			currPos = buffer.indexOf(currName, currPos);
			// A start tag carrying attributes cannot be rebuilt from the copied content, so it is not cached.
			if (currPos != -1 && currPos + currName.length() < endPos && buffer.charAt(currPos + currName.length()) != '>') return;
			// scan to find content start of the processed element  
			while (currPos != -1 && currPos < endPos && buffer.charAt(currPos++) != '>');
			// scan back to find content end of the processed element   
			while (currPos != -1 && currPos < endPos && buffer.charAt(--endPos) != '<');
			// found content fragment of the processed element
			if (currPos > -1 && currPos != endPos) {
				// cache the boundaries for the next serialization of the same value
				cacheEntry = new SerializationCacheEntry(currPos, endPos);
				// Keyed by identity, so only the same instance is reused. Equal but distinct
				// objects are serialized again.
				serializedCache.put(value, cacheEntry);
			}
		} catch(Throwable th) {
			System.err.println("!!!!!!!!!!!!");
			System.err.println("!! Ignorring unexpected failure to cache serialization entry: ");
			th.printStackTrace();
			System.err.println("!!!!!!!!!!!!");
		}
	}
	/**
	 * @see org.apache.axis.encoding.SerializationContext#startElement(javax.xml.namespace.QName, org.xml.sax.Attributes)
	 */
	public void startElement(QName qName,
            Attributes attributes) throws IOException
    {
		// The root start tag is written to the original writer first and stays open, so the
		// declarations written in endElement land inside it.
		super.startElement(qName, attributes);
		// this is actually what we optimize
		if (isOptimizationRootElt(qName)) {
			//  the content of the root element is written to a temporary writer
			//  and the namespace declarations are collected instead of being written  
			try {
				// set replacing writer instead of the original writer 
				Writer tmpWriter = new StringWriter();
				// From here on, everything below the root, including the '>' that closes the root
				// start tag, goes to this temporary buffer.
				setParentsPrivate(AccessedParentPrivates.writer, this, tmpWriter);
				// set dummy namespace stack 
				NSStack dummy = new DummyNSStack();
				originalNsStack = (NSStack)getParentsPrivate(AccessedParentPrivates.nsStack, this);
				// The no-op stack stops per-element namespace tracking. Prefixes come only from
				// flattenPrefixesMap.
				setParentsPrivate(AccessedParentPrivates.nsStack, this, dummy);
			} catch(Throwable th) {
				// Only the text of the cause is kept in the IOException.
				throw new IOException(th.toString());
			}
		}
	}
	/**
	 * @see org.apache.axis.encoding.SerializationContext#endElement()
	 */
	public void endElement() throws IOException {
		// Peeked before super.endElement() pops it, so this is the qualified name of the element
		// being closed.
		String finishedElName = (String)originalElemenStack.peek(); 
		if (isOptimizationRootElt(finishedElName)) {
			try {
				// write the collected namespace declarations to the real writer output
				Iterator<Map.Entry<String, String>> itr = flattenPrefixesMap.entrySet().iterator();
				while (itr.hasNext()) {
					Map.Entry<String, String> entry = itr.next();
					originalWriter.write(" xmlns:");
					originalWriter.write(entry.getValue());
					originalWriter.write("=\"");
					getEncoder().writeEncoded(originalWriter, entry.getKey());
					originalWriter.write('"');
				}
	
				// the content of the root element written to the temporary writer
				StringWriter contentWriter = (StringWriter)getParentsPrivate(AccessedParentPrivates.writer, this);
				// copy the serialized content to the original writer 
				StringBuffer buff = contentWriter.getBuffer();
				// Copied after the declarations, because the buffered content starts by closing
				// the root start tag.
				if (prefer_char_by_char) {
					int len = buff.length();
					for(int jj = 0; jj < len; jj++) originalWriter.write(buff.charAt(jj));
				} else {
					String content = buff.toString();
					originalWriter.write(content);
				}
				// restore original writer
				setParentsPrivate(AccessedParentPrivates.writer, this, originalWriter);
				// restore original namespace stack
				setParentsPrivate(AccessedParentPrivates.nsStack, this, originalNsStack);
			} catch(Throwable th) {
				throw new IOException(th.toString());
			}
		}
		// Runs after the restore, so the root closing tag goes to the original writer.
		super.endElement();
	}
	/**
	 * @see org.apache.axis.encoding.SerializationContext#getPrefixForURI(java.lang.String, java.lang.String, boolean)
	 */
    public String getPrefixForURI(String uri, String defaultPrefix,
	     	boolean attribute) {
		// all prefixes come from the collected map; they are declared on the root element 
		String prefix = (String)flattenPrefixesMap.get(uri);
		if (prefix == null) {
			// generate and register a new prefix
			prefix = nextNsPrefix();
			// Registering stores the prefix, so later lookups for this URI reuse it.
			registerPrefixForURI(prefix, uri);
		}
		return prefix;
	}
    /**
     * @see org.apache.axis.encoding.SerializationContext#registerPrefixForURI(java.lang.String, java.lang.String)
     */
    public void registerPrefixForURI(String prefix, String uri)
    {
        if (debugEnabled) {
            log.debug(Messages.getMessage("register00", prefix, uri));
        }
		// An empty or null prefix never becomes a default namespace. An existing prefix is kept,
		// otherwise one is generated.
		if ((prefix == null) || "".equals(prefix)) {
			// keep an already registered prefix, otherwise generate one 
			prefix = (String)flattenPrefixesMap.get(uri);
			if (prefix != null) return;
			else if (prefix == null) prefix = nextNsPrefix();  
		}
		// The map keeps one prefix per URI. The last one registered is the one declared.
		flattenPrefixesMap.put(uri, prefix);
	}
	/**
	 * Own prefix generator
	 */
	protected String nextNsPrefix() {
		// Produces "s0", "s1", and so on. The counter belongs to this instance.
		String prefix = "s" + (nsPrefixCounter++);
		return prefix;
	}
	/**
	 * @param qName  qualified name of the processed element 
	 * @return  whether this element is the root element of the optimization
	 */
	protected boolean isOptimizationRootElt(String qName) {
		boolean res = false; 
		// fail fast on the cheap checks  
		if (qName != null && !(qName.length() == 0) && qName.endsWith(rootEltName)) {
			if(qName.equals(rootEltName)) res = true;
			else {
				String expectedPrefix = getPrefixForURI(rootEltURI); 
				String expectedName = expectedPrefix + ":" + rootEltName;
				res = qName.equals(expectedName);
			}
		}
		return res;
	}
	/**
	 * @param qName  QName of the processed element
	 * @return  whether this element is the root element of the optimization
	 */
	protected boolean isOptimizationRootElt(QName qName) {
		// Compares only the namespace URI and local part. The prefix is ignored.
		return qName != null && rootEltName.equals(qName.getLocalPart()) && rootEltURI.equals(qName.getNamespaceURI());
	}
	/**
	 * Returns the accessible reflected private field of SerializationContext, caching it
	 *  
	 * @param parentPrivate the parent's private field  
	 * @return the reflected field  
	 * @throws Exception reflection failure
	 */
	protected static Field getParentField(AccessedParentPrivates parentPrivate) throws Exception {
		Field privateField = privatesMap.get(parentPrivate);
		if (privateField == null) {
			synchronized (privatesMap) {
				// Made accessible once and cached. Later calls reuse the same Field.
				privateField = SerializationContext.class.getDeclaredField(parentPrivate.name());
				privateField.setAccessible(true);
				privatesMap.put(parentPrivate, privateField);
			}
		}
		return privateField;
	}
	/**
	 * Getter of a private field of the parent class
	 *  
	 * @param parentPrivate the parent's private field which value will be retrieved  
	 * @param serContext the serialization context which private value will be retrieved 
	 * @return the private value from the context  
	 * @throws Exception reflection failure
	 */
	protected static Object getParentsPrivate(AccessedParentPrivates parentPrivate, SerializationContext serContext) throws Exception {
		Field privateField = getParentField(parentPrivate);
		Object privateVal = privateField.get(serContext);
		return privateVal;
	}
	/**
	 * Setter of a private field of the parent class
	 *  
	 * @param parentPrivate the (parent's) private field which value will be set  
	 * @param context  the serialization context which private value will be set 
	 * @param value  value to be set   
	 * @throws Exception reflection failure
	 */
	protected static void setParentsPrivate(AccessedParentPrivates parentPrivate, AwsiNsPrefixOptimizedSerializationContext context, Object value) throws Exception {
		Field privateField = getParentField(parentPrivate);
		privateField.set(context, value);
	}	
	/**
	 * The boundaries of content inside current serialization buffer
	 */
	protected static class SerializationCacheEntry {
		/** Start-of-content offset in the current serialization buffer*/
		protected int startPoint = 0;
		/** End-of-content offset in the current serialization buffer*/
		protected int endPoint = 0;
		/**
		 * Parameterless constructor 
		 */
		public SerializationCacheEntry() {
			super();
		}
		/**
		 * 
		 * @param startPoint Start-of-content offset in the current serialization buffer
		 * @param endPoint End-of-content offset in the current serialization buffer
		 */
		public SerializationCacheEntry(int startPoint, int endPoint) {
			super();
			this.startPoint = startPoint;
			this.endPoint = endPoint;
		}
		/**
		 * @return the startPoint
		 */
		public int getStartPoint() {
			return startPoint;
		}
		/**
		 * @param startPoint the startPoint to set
		 */
		public void setStartPoint(int startPoint) {
			this.startPoint = startPoint;
		}
		/**
		 * @return the endPoint
		 */
		public int getEndPoint() {
			return endPoint;
		}
		/**
		 * @param endPoint the endPoint to set
		 */
		public void setEndPoint(int endPoint) {
			this.endPoint = endPoint;
		}
	}
	/** 
	 * NSStack implementation which does nothing.
	 */
	protected static class DummyNSStack extends NSStack {
		public DummyNSStack() {
		}
        public void push() {
		}
        public void pop() {
		}
        public ArrayList cloneFrame() { return null; }
        public Mapping topOfFrame() { return null; }
        public Mapping next() { return null; }
        public void add(String namespaceURI,
                        String prefix) {};
        public String getPrefix(String namespaceURI, boolean noDefault) { return null; };
        public String getPrefix(String namespaceURI) { return null; };
        public String getNamespaceURI(String prefix) { return null; };
	}
}
