/*
 * Random values from one shared SecureRandom, given extra seed bytes from itself at class load.
 */
package mellano.awsi.util;

import java.math.BigInteger;
import java.security.SecureRandom;

public class IdHelper {
	
	private static SecureRandom secureRandom = new SecureRandom();
	
	static{
		secureRandom.setSeed(secureRandom.generateSeed(8));
	}
	
	public static long getLong() {
		return secureRandom.nextLong();
	}
	
	public static long getInt() {
		return secureRandom.nextInt();
	}
	
	public static void nextBytes(byte[] bytes) {
		secureRandom.nextBytes(bytes);
	}
	
	public static String nextString(int len){
		// For len 4, six random bytes give up to twelve hex digits of the absolute value, and the
		// first four are returned.
		byte[] rawdata = new byte[len+2];
		nextBytes(rawdata);
		BigInteger bint = new BigInteger(rawdata);
		String s = bint.abs().toString(16);
		return s.substring(0, len);
	}
}
