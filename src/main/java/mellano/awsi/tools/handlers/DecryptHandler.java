/*
 * Reverses the encrypting handler: each selected field's text is MIME Base64-decoded, decrypted
 * with a pooled cipher in decrypt mode, and read as UTF-8 text.
 */
package mellano.awsi.tools.handlers;

import javax.crypto.Cipher;

import java.util.Base64;

public class DecryptHandler extends CryptHandler
{
	public DecryptHandler(){
	}

	protected int getCipherMode(){
		return javax.crypto.Cipher.DECRYPT_MODE;
	}
	
	protected String applyOn(String input) throws Exception {
		// Null text is passed through unchanged.
		if (input == null)
			return null;

		// decode the BASE64 coded message
		byte[] encdata = Base64.getMimeDecoder().decode(input);
		
		// decrypt the message
		Cipher cipher = getCipher();
		byte[] decrypted = cipher.doFinal(encdata);
		releaseCipher(cipher);
		
		String s = new String(decrypted, "UTF-8");
		return s;
	}
}
