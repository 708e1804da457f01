package mellano.awsi.tools.handlers;

import javax.crypto.Cipher;

import java.util.Base64;

public class EncryptHandler extends CryptHandler
{
	
	public EncryptHandler(){
	}

	protected int getCipherMode(){
		return javax.crypto.Cipher.ENCRYPT_MODE;
	}

	protected String applyOn(String input) throws Exception {
		if (input == null)
			return null;

		// get the message as byte array
		byte[] val = input.getBytes("UTF-8");
		
		// Encrypt
		Cipher cipher = getCipher();
		byte[] encrypted = cipher.doFinal(val);
		releaseCipher(cipher);
		
		// Encode as BASE64, in lines of 76 characters as the old sun.misc encoder wrote them
		String s = Base64.getMimeEncoder(76, System.lineSeparator().getBytes()).encodeToString(encrypted);
		return s;
	}
}
