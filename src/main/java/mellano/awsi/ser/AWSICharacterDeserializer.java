/*
 * Turns XML text into a Character. Null or empty text gives null. Text longer than one character
 * is trimmed and must then be at most one character long, or an IllegalArgumentException is
 * thrown.
 */
package mellano.awsi.ser;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.SimpleDeserializer;

/**
 * Deserializer for Character
 */
public class AWSICharacterDeserializer extends SimpleDeserializer {
  public AWSICharacterDeserializer(Class javaType, QName xmlType) {
    super(javaType, xmlType);
  }

  public Object makeValue(String source) throws Exception {
    if(source == null) {
      return null;
    }
    int len = source.length();
    // Only longer text is trimmed, so " x " becomes 'x' and "   " becomes null, while a single
    // space stays ' '.
    if (len > 1) {
      source = source.trim();
      len = source.length();
      if (len > 1) {
        throw new IllegalArgumentException( "Character field value [" + source + "] is invalid (cannot be longer then 1)");
      }
    }
    if (len == 0) {
      return null;
    }
    return new Character(source.charAt(0));
  }
}
