/*
 * Base for Axis handlers that rewrite chosen text fields of a SOAP message with a symmetric
 * cipher. Initialisation reads the algorithm, the field paths and the key bytes from the handler
 * options, and builds one key spec from them. invoke turns the envelope into a DOM, passes each
 * selected element's text through the subclass's applyOn, and stores the result back as the
 * current message. Subclasses choose the cipher mode and the text transformation. They borrow
 * ciphers from a pool that getCipher and releaseCipher guard with the handler's own lock.
 */
package mellano.awsi.tools.handlers;

import mellano.awsi.util.XMLHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.axis.AxisFault;
import org.apache.axis.ConfigurationException;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.SOAPPart;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.utils.JavaUtils;
import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class CryptHandler extends BasicHandler {
	
	/** The seperators of the configuration parts */
	public final static String CONF_DELIMITERS = " ,\t\r\n";

	/** Parameter holding the paths of the crypted parts */
	public static final String PARTS_PN = "crypted.fields";
	
	/** Parameter holding the key used for crypting */
	public static final String KEY_PN = "key";

	/** Parameter for the crypting algorithm */
	public static final String ALG_PN = "algorithm";

	
	/** Stores encoded key data */
	protected SecretKeySpec keyspec = null;
	
	/** Default crypting algorithim */
	protected String DEFAULT_ALG = "TripleDES";

	/** Crypting algorithim */
	protected String alg = null;

	/** Stores all the paths from the crypted fields */
	protected ArrayList cryptedFields = null;

	/** Stores the pre-allocated ciphers for reuse */
	protected ArrayList ciphers = null; // of javax.crypto.Cipher;

	public CryptHandler(){
	}

	/**
	 * Any configuration error becomes a RuntimeException whose message is the full stack trace, so
	 * handler set-up fails at once.
	 */
	public void init(){
		try{
			initHandler();
		}
		catch(Exception ex){
			throw new RuntimeException(JavaUtils.stackToString(ex));
		}
	}

	protected void initHandler() throws Exception {
		// Without the algorithm option, DEFAULT_ALG is used both for key generation and for
		// Cipher.getInstance.
		alg = (String)getOption(ALG_PN);
		if (alg == null)
			alg = DEFAULT_ALG;
		cryptedFields = new ArrayList();
		String fStr = (String)getOption(PARTS_PN);
		if (fStr == null)
			fStr = "";
		// Each token is one field path split on '/', so "Body/order/card" becomes
		// {"Body","order","card"}; StringTokenizer skips empty tokens, so a leading slash adds no
		// empty segment.
		StringTokenizer partsSt = new StringTokenizer(fStr, CONF_DELIMITERS);
		while (partsSt.hasMoreTokens()){
			String field = partsSt.nextToken();
			StringTokenizer pathST = new StringTokenizer(field, "/");
			String[] path = new String[pathST.countTokens()];
			int k = 0;
			while (pathST.hasMoreTokens()){
				path[k] = pathST.nextToken();
				k++;
			}
			cryptedFields.add(path);
		}
		
		String kStr = (String)getOption(KEY_PN);
		// The key option is required, while a missing field list only means no field is processed.
		if (kStr == null){
			throw new ConfigurationException("key is not defined");
		}
		StringTokenizer st = new StringTokenizer(kStr, CONF_DELIMITERS);
		
		byte[] keydata = new byte[st.countTokens()];
		int i=0;
		for (i=0; st.hasMoreTokens(); ){
			String nxt = st.nextToken();
			// Integer.decode accepts decimal, 0x or # hex and leading-zero octal, and byteValue
			// keeps the low 8 bits, so "255" and "0xFF" both give byte -1; a token that is not a
			// number throws and fails init.
			keydata[i] = (byte)Integer.decode(nxt).byteValue();
			i++;
		}
		// a generated key tells the key size the algorithm expects
		KeyGenerator keygen = KeyGenerator.getInstance(alg);
		SecretKey genkey = keygen.generateKey();
		byte[] encoded = genkey.getEncoded();
		int keysize = encoded.length;
		// Too few key bytes is an error, while extra bytes are dropped: with 30 tokens and a
		// 24-byte generated key, only the first 24 are used.
		if (keydata.length < keysize){
			throw new InvalidParameterException("key data size(" + keydata.length + ") is less than expected by alg(" + keysize + ")");
		}
		byte[] rawkey;
		if (keydata.length == keysize){
			rawkey = keydata;
		}
		else{
			rawkey = new byte[keysize];
			System.arraycopy(keydata, 0, rawkey, 0, keysize);
		}
		keyspec = new SecretKeySpec(rawkey, alg);
		// The pool starts empty and grows only as ciphers are released after use.
		ciphers = new ArrayList();
	}
	
	/**
	 * Takes a pooled cipher under the lock if there is one; otherwise it builds a new one outside
	 * the lock, using the subclass's mode. A cipher got by algorithm name alone uses the
	 * provider's default mode and padding. Callers hand the cipher back through releaseCipher.
	 */
	protected Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException{
		Cipher c = null;
		synchronized(this){
			if (!ciphers.isEmpty()){
				c = (Cipher)ciphers.remove(0);
			}
		}
		if (c == null){
			c = Cipher.getInstance(alg);
			c.init(getCipherMode(), keyspec);
		}
		return c;
	}
	
	/**
	 * Reuse works because doFinal returns a cipher to the state it had right after init.
	 */
	protected void releaseCipher(Cipher c){
		synchronized(this){
			ciphers.add(c);
		}
	}
	
	public void invoke(MessageContext msgContext) throws AxisFault
	{
		try {
			Message message = msgContext.getCurrentMessage();
			SOAPPart soapPart = (SOAPPart)message.getSOAPPart();
			SOAPEnvelope soapEnv = (SOAPEnvelope)soapPart.getEnvelope();
			Document doc = soapEnv.getAsDocument();
			// Fields are handled in their configured order, and every node matching a path is
			// rewritten in place in the DOM.
			for (int j=0; j < cryptedFields.size(); j++){
				String[] fieldPath = (String[])cryptedFields.get(j);
				List elements = XMLHelper.getNodes(doc.getDocumentElement(), fieldPath);
				for (int i=0; i < elements.size(); i++){
					Element element = (Element)elements.get(i);
					// Each matched element must hold its text as its first child, because only
					// that node's value is read and replaced.
					String inval = element.getFirstChild().getNodeValue();
					String outval = applyOn(inval);
					element.getFirstChild().setNodeValue(outval);
				}
			}
			// The edited DOM is serialised and set back on the SOAP part, so later handlers see
			// the transformed message.
			String osStr = XMLUtils.DocumentToString(doc);
			// 1 = message held as a string
			soapPart.setCurrentMessage(osStr, 1);
		}
		catch(Exception e){
			// Any failure, including one raised by applyOn, is reported as an AxisFault whose
			// message is the whole stack trace.
			StringWriter sw=new StringWriter();
	        PrintWriter pw=new PrintWriter(sw);
	        e.printStackTrace(pw);
	        String s=sw.toString();
			throw new AxisFault(s);
		}
	}
	
	/**
	 * The mode passed to Cipher.init for each new cipher, so every cipher in one handler's pool
	 * works in the same direction.
	 */
	protected abstract int getCipherMode();
	
	/**
	 * Transforms one field's text; the returned string replaces the text node's value.
	 */
	protected abstract String applyOn(String input) throws Exception;
}
