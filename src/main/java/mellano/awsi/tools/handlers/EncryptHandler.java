package mellano.awsi.tools.handlers;

import javax.crypto.Cipher;

import sun.misc.BASE64Encoder;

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
		
		// Encode as BASE64
		BASE64Encoder encoder = new BASE64Encoder();
		String s = encoder.encode(encrypted);
		return s;
	}
}
