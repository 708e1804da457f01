package mellano.awsi.security;

import mellano.awsi.common.AWSIProperties;

public abstract class CryptoHelper
{
	public static final String AWSI_CRYPTOCLASS_PN 	= "awsi.crypto.class";
	
	/**
	 * create new crypto key
	 * @return - new key
	 */
	protected abstract String _createCryptoKey()
		throws Exception;
	
	/**
	 * encrypt some String
	 * @param val - String to encrypt
	 * @param key - which key to encrypt
	 * @return - encrypted String
	 */
	protected abstract String _encrypt(String val, String key)
		throws Exception;
	
	/**
	 * decrypt some String
	 * @param val - String to decrypt
	 * @param key - which key to decrypt
	 * @return - decrypted String
	 */
	protected abstract String _decrypt(String val, String key)
		throws Exception;
	
	
    /**
     * create new crypto key
     * @return new key
     */
	public static String createCryptoKey()
		throws Exception
	{
		CryptoHelper crypt = CryptoHelper.getInstance();
		String key = crypt._createCryptoKey();
		return key;
	}

    /**
     * encrypt some String
     * @param value - String to encrypt
     * @param key - which key to encrypt
     * @return encrypted String
     */
	public static String encrypt(String value, String key)
		throws Exception
	{
		CryptoHelper syst = CryptoHelper.getInstance();
		String result = syst._encrypt(value, key);
		return result;
	}

    /**
     * decrypt some String
     * @param value - String to decrypt
     * @param key - which key to decrypt
     * @return decrypted String
     */
	public static  String decrypt(String value, String key)
		throws Exception
	{
		CryptoHelper syst = CryptoHelper.getInstance();
		String result = syst._decrypt(value, key);
		return result;
	}
	
	
    /**
     * get instance of CryptoHelper
     * @return CryptoHelper instance
     */
	protected static CryptoHelper getInstance()
		throws Exception
    {
        String cryptoClazzName = AWSIProperties.getProperty(AWSI_CRYPTOCLASS_PN);
        if(cryptoClazzName == null)
            cryptoClazzName = Crypt.class.getName();
        Class secInitClazz = Class.forName(cryptoClazzName);
        CryptoHelper crypt = (CryptoHelper)secInitClazz.newInstance();
        return crypt;
    }
    

    protected static class DummyCrypto extends CryptoHelper {

        @Override
        protected String _createCryptoKey()
            { return "cryptokey"; }

        @Override
        protected String _encrypt(String val, String key)
            throws Exception
            { return "CRY{" + val + "}"; }

        @Override
        protected String _decrypt(String val, String key)
            throws Exception
            { return val.substring(4, val.length()-1); }

        }


	}
