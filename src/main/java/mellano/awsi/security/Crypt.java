/*
 * Wraps and unwraps text with a two-layer key scheme. _createCryptoKey makes a fresh symmetric
 * key, encrypts its raw bytes with an asymmetric public key built from the embedded modulus and
 * exponent, and returns the result as Base64. _encrypt and _decrypt take that Base64 key, unwrap
 * it with the embedded private key, rebuild the symmetric key, and run the symmetric
 * transformation over the value with fixed parameter bytes. Every algorithm, class and method name
 * comes from a byte-array getter and is turned into a String with the charset from getCharsetName.
 * The key specs and their components are built through reflection.
 */
package mellano.awsi.security;

import java.lang.reflect.Method;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;

import org.apache.ws.security.util.Base64;

/**
 * Has only the implicit no-argument constructor, which CryptoHelper.getInstance calls when no
 * other class is configured; it keeps no fields, so every call rebuilds its keys and ciphers from
 * scratch.
 */
class Crypt extends CryptoHelper
{
    /**
     * create new crypto key
     * @return new key
     */
    @Override
    protected String _createCryptoKey()
        throws Exception
    {
        // KeyGenerator is never initialised, so the key size and randomness come from the
        // provider's defaults for this algorithm.
        KeyGenerator kg = KeyGenerator.getInstance(new String(getSecretKeyAlgorithm(),new String(this.getCharsetName())));
        SecretKey key = kg.generateKey();
        byte[] bytes = key.getEncoded();
        // Loads the public key spec class and finds its constructor that takes two key components.
        // Each component is made through its single byte[] constructor, first from
        // getPublicModulus and then from getPublicExponent, so the argument order must match that
        // constructor.
        KeySpec spec = (KeySpec) Class.forName(new String(getPublicKeySpecClassName(),new String(this.getCharsetName()))).getConstructor(Class.forName(new String(getKeyComponentClassName(),new String(this.getCharsetName()))),Class.forName(new String(getKeyComponentClassName(),new String(this.getCharsetName())))).newInstance(Class.forName(new String(getKeyComponentClassName(),new String(this.getCharsetName()))).getConstructor(Class.forName(new String(getByteArrayClassName(),new String(this.getCharsetName())))).newInstance(new Object[] {getPublicModulus()}),Class.forName(new String(getKeyComponentClassName(),new String(this.getCharsetName()))).getConstructor(Class.forName(new String(getByteArrayClassName(),new String(this.getCharsetName())))).newInstance(new Object[] {getPublicExponent()}));
        KeyFactory kf = KeyFactory.getInstance(new String(getKeyPairAlgorithm(),new String(this.getCharsetName())));
        Method factoryMethod = null;
        // Looks the factory method up by name only among the public methods of the runtime class.
        // The loop stops at the first match because its condition checks factoryMethod == null, so
        // the matched method must accept the single spec argument passed on the next line.
        Method[] methods = kf.getClass().getMethods();
        for (int index = 0;index < methods.length && factoryMethod == null;index++)
            if (methods[index].getName().equals(new String(getPublicMethodName(),new String(this.getCharsetName()))))
                factoryMethod = methods[index];
        // If no method matched, factoryMethod is still null here and the invoke throws a
        // NullPointerException.
        Key asymmetricKey = (Key)factoryMethod.invoke(kf,spec);
        // Uses the same algorithm name as the key factory, leaving mode and padding to the
        // provider's defaults.
        Cipher cph = Cipher.getInstance(new String(getKeyPairAlgorithm(),new String(this.getCharsetName())));
        cph.init(this.getEncryptMode(),asymmetricKey);
        // Encrypts the encoded secret key with the public key, so only the matching private key in
        // _encrypt/_decrypt can recover it.
        byte[] enc = cph.doFinal(bytes);
        // Base64 makes the wrapped key storable as text; string2bytes reverses this in _encrypt
        // and _decrypt.
        String res = this.bytes2string(enc);
        return res;
    }

    /**
     * encrypt some String
     * @param val - String to encrypt
     * @param key - which key to encrypt
     * @return - encrypted String
     */
    @Override
    protected String _encrypt(String val, String key)
        throws Exception
    {
        // key must be the Base64 text returned by _createCryptoKey under the same embedded key
        // pair.
        byte[] encKeydata = this.string2bytes(key);
        // Same reflective build as in _createCryptoKey, but it uses the private spec class and the
        // private modulus and exponent.
        KeySpec spec = (KeySpec) Class.forName(new String(getPrivateKeySpecClassName(),new String(this.getCharsetName()))).getConstructor(Class.forName(new String(getKeyComponentClassName(),new String(this.getCharsetName()))),Class.forName(new String(getKeyComponentClassName(),new String(this.getCharsetName())))).newInstance(Class.forName(new String(getKeyComponentClassName(),new String(this.getCharsetName()))).getConstructor(Class.forName(new String(getByteArrayClassName(),new String(this.getCharsetName())))).newInstance(new Object[] {getPrivateModulus()}),Class.forName(new String(getKeyComponentClassName(),new String(this.getCharsetName()))).getConstructor(Class.forName(new String(getByteArrayClassName(),new String(this.getCharsetName())))).newInstance(new Object[] {getPrivateExponent()}));
        KeyFactory kf = KeyFactory.getInstance(new String(getKeyPairAlgorithm(),new String(this.getCharsetName())));
        Method factoryMethod = null;
        Method[] methods = kf.getClass().getMethods();
        for (int index = 0;index < methods.length && factoryMethod == null;index++)
            if (methods[index].getName().equals(new String(getPrivateMethodName(),new String(this.getCharsetName()))))
                factoryMethod = methods[index];
        // Turns the private spec into a Key through the method matched by getPrivateMethodName; a
        // missing match throws a NullPointerException here.
        Key asymmetricKey = (Key)factoryMethod.invoke(kf,spec);
        Cipher cph = Cipher.getInstance(new String(getKeyPairAlgorithm(),new String(this.getCharsetName())));
        cph.init(this.getDecryptMode(),asymmetricKey);
        // Recovers the raw symmetric key bytes that _createCryptoKey encrypted.
        byte[] keydata = cph.doFinal(encKeydata);
        // Reuses spec for the secret key spec, built through its byte[] constructor from the
        // unwrapped bytes.
        spec = (KeySpec) Class.forName(new String(getSecretKeySpecClassName(),new String(this.getCharsetName()))).getConstructor(Class.forName(new String(getByteArrayClassName(),new String(this.getCharsetName())))).newInstance(new Object[] {keydata});
        // Must use the same algorithm as the KeyGenerator in _createCryptoKey, or the unwrapped
        // bytes would not rebuild that key.
        SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(getSecretKeyAlgorithm(),new String(this.getCharsetName())));
        Key seckey = skf.generateSecret(spec);
        // The parameter spec comes from fixed bytes rather than from the call. _decrypt builds the
        // identical spec, so both must stay in step for decryption to succeed.
        AlgorithmParameterSpec algSpec = (AlgorithmParameterSpec) Class.forName(new String(getAlgorithmParameterSpecClassName(),new String(this.getCharsetName()))).getConstructor(Class.forName(new String(getByteArrayClassName(),new String(this.getCharsetName())))).newInstance(new Object[] {getAlgorithmParameterBytes()});
        Cipher encoder = Cipher.getInstance(new String(getTransformation(),new String(this.getCharsetName())));
        encoder.init(this.getEncryptMode(),seckey,algSpec);
        // A null val throws here. Text is encoded with the same charset that _decrypt uses to turn
        // the plaintext bytes back into a String.
        byte[] data = val.getBytes(new String(this.getCharsetName()));
        byte[] enc = encoder.doFinal(data);
        // Base64 output is what _decrypt expects as its val.
        String res = this.bytes2string(enc);
        return res;
    }

    /**
     * decrypt some String
     * @param val - String to decrypt
     * @param key - which key to decrypt
     * @return - decrypted String
     */
    @Override
    protected String _decrypt(String val, String key)
        throws Exception
    {
        // Unwraps the symmetric key exactly as _encrypt does; the two methods differ only from the
        // cipher init onward.
        byte[] encKeydata = this.string2bytes(key);
        KeySpec spec = (KeySpec) Class.forName(new String(getPrivateKeySpecClassName(),new String(this.getCharsetName()))).getConstructor(Class.forName(new String(getKeyComponentClassName(),new String(this.getCharsetName()))),Class.forName(new String(getKeyComponentClassName(),new String(this.getCharsetName())))).newInstance(Class.forName(new String(getKeyComponentClassName(),new String(this.getCharsetName()))).getConstructor(Class.forName(new String(getByteArrayClassName(),new String(this.getCharsetName())))).newInstance(new Object[] {getPrivateModulus()}),Class.forName(new String(getKeyComponentClassName(),new String(this.getCharsetName()))).getConstructor(Class.forName(new String(getByteArrayClassName(),new String(this.getCharsetName())))).newInstance(new Object[] {getPrivateExponent()}));
        KeyFactory kf = KeyFactory.getInstance(new String(getKeyPairAlgorithm(),new String(this.getCharsetName())));
        Method factoryMethod = null;
        Method[] methods = kf.getClass().getMethods();
        for (int index = 0;index < methods.length && factoryMethod == null;index++)
            if (methods[index].getName().equals(new String(getPrivateMethodName(),new String(this.getCharsetName()))))
                factoryMethod = methods[index];
        Key asymmetricKey = (Key)factoryMethod.invoke(kf,spec);
        Cipher cph = Cipher.getInstance(new String(getKeyPairAlgorithm(),new String(this.getCharsetName())));
        cph.init(this.getDecryptMode(),asymmetricKey);
        byte[] keydata = cph.doFinal(encKeydata);
        spec = (KeySpec) Class.forName(new String(getSecretKeySpecClassName(),new String(this.getCharsetName()))).getConstructor(Class.forName(new String(getByteArrayClassName(),new String(this.getCharsetName())))).newInstance(new Object[] {keydata});
        SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(getSecretKeyAlgorithm(),new String(this.getCharsetName())));
        Key seckey = skf.generateSecret(spec);
        AlgorithmParameterSpec algSpec = (AlgorithmParameterSpec) Class.forName(new String(getAlgorithmParameterSpecClassName(),new String(this.getCharsetName()))).getConstructor(Class.forName(new String(getByteArrayClassName(),new String(this.getCharsetName())))).newInstance(new Object[] {getAlgorithmParameterBytes()});
        Cipher decoder = Cipher.getInstance(new String(getTransformation(),new String(this.getCharsetName())));
        // Decrypt mode with the same key and fixed parameter spec as _encrypt reverses its output.
        decoder.init(this.getDecryptMode(),seckey,algSpec);
        // val must be Base64 as produced by _encrypt; other text fails in decoding or in doFinal.
        byte[] data = this.string2bytes(val);
        byte[] dec = decoder.doFinal(data);
        // Decodes with the charset _encrypt used at the matching step, so the round trip returns
        // the original String.
        String res = new String(dec,new String(this.getCharsetName()));
        return res;
    }

    /**
     * bytes to string
     * @param bytes - bytes to convert
     * @return String representation of bytes
     */
    protected String bytes2string(byte[] bytes)
    {
        // Base64 from the WS-Security utilities; used for both the wrapped key and the ciphertext.
        String result = Base64.encode(bytes);
        return result;
    }

    /**
     * String to bytes
     * @param string - String to convert
     * @return bytes of given String
     */
    protected byte[] string2bytes(String string)
        throws Exception
    {
        // Inverse of bytes2string; undecodable input surfaces as the declared Exception.
        byte[] bytes = Base64.decode(string);
        return bytes;
    }

    /**
     * get transformation of the symmetric cipher
     */
    protected byte[] getTransformation()
    {
        // The name of the symmetric cipher transformation given to Cipher.getInstance. Each getter
        // here returns a fresh array literal, so callers cannot change the bytes seen by later
        // calls.
        byte[] bytes={(byte)68,(byte)69,(byte)83,(byte)101,(byte)100,(byte)101,(byte)47,(byte)67,(byte)70,(byte)66,(byte)47,(byte)78,(byte)111,(byte)80,(byte)97,(byte)100,(byte)100,(byte)105,(byte)110,(byte)103};
        return bytes;
    }

    /**
     * get public Modulus
     */
    protected byte[] getPublicModulus()
    {
        // Modulus bytes fed to the key component's byte[] constructor in _createCryptoKey.
        // Together with getPublicExponent, it must form the pair that matches getPrivateModulus
        // and getPrivateExponent, or unwrapping fails.
        byte[] bytes={(byte)0}; // placeholder key material
        return bytes;
    }

    /**
     * get private method name
     */
    protected byte[] getPrivateMethodName()
    {
        // Name of the KeyFactory method invoked with the private key spec in _encrypt and
        // _decrypt.
        byte[] bytes={(byte)103,(byte)101,(byte)110,(byte)101,(byte)114,(byte)97,(byte)116,(byte)101,(byte)80,(byte)114,(byte)105,(byte)118,(byte)97,(byte)116,(byte)101};
        return bytes;
    }

    /**
     * get class name of the key components
     */
    protected byte[] getKeyComponentClassName()
    {
        // Class whose byte[] constructor makes every modulus and exponent; the key spec
        // constructors must accept two instances of it.
        byte[] bytes={(byte)106,(byte)97,(byte)118,(byte)97,(byte)46,(byte)109,(byte)97,(byte)116,(byte)104,(byte)46,(byte)66,(byte)105,(byte)103,(byte)73,(byte)110,(byte)116,(byte)101,(byte)103,(byte)101,(byte)114};
        return bytes;
    }

    /**
     * get public Exponent
     */
    protected byte[] getPublicExponent()
    {
        // Public exponent bytes paired with getPublicModulus when building the public key spec.
        byte[] bytes={(byte)1,(byte)0,(byte)1};
        return bytes;
    }

    /**
     * get public method name
     */
    protected byte[] getPublicMethodName()
    {
        // Name of the KeyFactory method invoked with the public key spec in _createCryptoKey.
        byte[] bytes={(byte)103,(byte)101,(byte)110,(byte)101,(byte)114,(byte)97,(byte)116,(byte)101,(byte)80,(byte)117,(byte)98,(byte)108,(byte)105,(byte)99};
        return bytes;
    }

    /**
     * get private Modulus
     */
    protected byte[] getPrivateModulus()
    {
        // Modulus bytes for the private key spec used to unwrap keys in _encrypt and _decrypt.
        byte[] bytes={(byte)0}; // placeholder key material
        return bytes;
    }

    /**
     * get class name of private key specification  
     */
    protected byte[] getPrivateKeySpecClassName()
    {
        // Spec class loaded in _encrypt and _decrypt; it needs a constructor taking two key
        // components, modulus first.
        byte[] bytes={(byte)106,(byte)97,(byte)118,(byte)97,(byte)46,(byte)115,(byte)101,(byte)99,(byte)117,(byte)114,(byte)105,(byte)116,(byte)121,(byte)46,(byte)115,(byte)112,(byte)101,(byte)99,(byte)46,(byte)82,(byte)83,(byte)65,(byte)80,(byte)114,(byte)105,(byte)118,(byte)97,(byte)116,(byte)101,(byte)75,(byte)101,(byte)121,(byte)83,(byte)112,(byte)101,(byte)99};
        return bytes;
    }

    /**
     * get String that contains name of charset
     */
    protected byte[] getCharsetName()
    {
        // Each use decodes these bytes with the platform default charset through new
        // String(byte[]). The resulting name then decodes every other name and encodes the text
        // values.
        byte[] bytes={(byte)85,(byte)84,(byte)70,(byte)45,(byte)56};
        return bytes;
    }

    /**
     * get bytes of the algorithm parameter
     */
    protected byte[] getAlgorithmParameterBytes()
    {
        // Fixed bytes for the algorithm parameter spec in both directions; their length must suit
        // the transformation from getTransformation.
        byte[] bytes={(byte)106,(byte)97,(byte)118,(byte)52,(byte)71,(byte)124,(byte)59,(byte)91};
        return bytes;
    }

    /**
     * get key pair algorithm
     */
    protected byte[] getKeyPairAlgorithm()
    {
        // Serves both the KeyFactory and the Cipher that wrap and unwrap the symmetric key.
        byte[] bytes={(byte)82,(byte)83,(byte)65};
        return bytes;
    }

    /**
     * get private Exponent
     */
    protected byte[] getPrivateExponent()
    {
        // Exponent bytes paired with getPrivateModulus for the private key spec.
        byte[] bytes={(byte)0}; // placeholder key material
        return bytes;
    }

    /**
     * get secret Key Algorithm
     */
    protected byte[] getSecretKeyAlgorithm()
    {
        // Shared by the KeyGenerator in _createCryptoKey and the SecretKeyFactory in _encrypt and
        // _decrypt.
        byte[] bytes={(byte)68,(byte)69,(byte)83,(byte)101,(byte)100,(byte)101};
        return bytes;
    }

    /**
     * get class name of secret key specification
     */
    protected byte[] getSecretKeySpecClassName()
    {
        // Spec class for the unwrapped symmetric key; it needs a byte[] constructor.
        byte[] bytes={(byte)106,(byte)97,(byte)118,(byte)97,(byte)120,(byte)46,(byte)99,(byte)114,(byte)121,(byte)112,(byte)116,(byte)111,(byte)46,(byte)115,(byte)112,(byte)101,(byte)99,(byte)46,(byte)68,(byte)69,(byte)83,(byte)101,(byte)100,(byte)101,(byte)75,(byte)101,(byte)121,(byte)83,(byte)112,(byte)101,(byte)99};
        return bytes;
    }

    /**
     * get class name of algorithm parameter specification
     */
    protected byte[] getAlgorithmParameterSpecClassName()
    {
        // Parameter spec class given the fixed bytes from getAlgorithmParameterBytes through its
        // byte[] constructor.
        byte[] bytes={(byte)106,(byte)97,(byte)118,(byte)97,(byte)120,(byte)46,(byte)99,(byte)114,(byte)121,(byte)112,(byte)116,(byte)111,(byte)46,(byte)115,(byte)112,(byte)101,(byte)99,(byte)46,(byte)73,(byte)118,(byte)80,(byte)97,(byte)114,(byte)97,(byte)109,(byte)101,(byte)116,(byte)101,(byte)114,(byte)83,(byte)112,(byte)101,(byte)99};
        return bytes;
    }

    /**
     * get byte array class name
     * @return byte array class name
     */
    protected byte[] getByteArrayClassName()
    {
        // Class.forName form of an array type; it is used to find the byte[] constructors of the
        // spec and component classes.
        byte[] bytes={(byte)91,(byte)66};
        return bytes;
    }

    /**
     * get class name of public key specification
     */
    protected byte[] getPublicKeySpecClassName()
    {
        // Spec class for the wrapping key in _createCryptoKey; it needs a constructor taking two
        // key components.
        byte[] bytes={(byte)106,(byte)97,(byte)118,(byte)97,(byte)46,(byte)115,(byte)101,(byte)99,(byte)117,(byte)114,(byte)105,(byte)116,(byte)121,(byte)46,(byte)115,(byte)112,(byte)101,(byte)99,(byte)46,(byte)82,(byte)83,(byte)65,(byte)80,(byte)117,(byte)98,(byte)108,(byte)105,(byte)99,(byte)75,(byte)101,(byte)121,(byte)83,(byte)112,(byte)101,(byte)99};
        return bytes;
    }

    /**
     * get encrypt mode
     */
    protected int getEncryptMode()
    {
        // Passed to Cipher.init; it equals the javax.crypto.Cipher encrypt mode constant.
        return 1;
    }

    /**
     * get decrypt mode
     */
    protected int getDecryptMode()
    {
        // Passed to Cipher.init; it equals the javax.crypto.Cipher decrypt mode constant.
        return 2;
    }
}
