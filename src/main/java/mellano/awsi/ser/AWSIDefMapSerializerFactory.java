package mellano.awsi.ser;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.Serializer;
import org.apache.axis.encoding.SerializerFactory;
import org.apache.axis.encoding.ser.BaseSerializerFactory;

/**
 * Serializer factory that creates an AWSIDefMapSerializer for a given XML
 * type and key/value classes.
 * 
 * @see AWSIDefMapSerializer
 */
public class AWSIDefMapSerializerFactory extends BaseSerializerFactory {

  /**
   * <code>xmlType</code>
   */
  protected QName xmlType;
  
  /**
   * <code>keyType</code>
   */
  protected Class keyType;
  
  /**
   * <code>valueType</code>
   */
  protected Class valueType;

  public static SerializerFactory create(QName xmlType, Class keyType, Class valueType) {
    return (SerializerFactory) (new AWSIDefMapSerializerFactory(xmlType, keyType, valueType));
  }

  /**
   * Constructor for AWSIDefMapSerializerFactory.
   * @param xmlType 
   * @param keyType 
   * @param valueType 
   */
  public AWSIDefMapSerializerFactory(QName xmlType, Class keyType, Class valueType) {
    // Only the serializer class goes to the base factory; the XML type and the key and value
    // classes are kept here.
    super(AWSIDefMapSerializer.class);
    this.xmlType = xmlType;
    this.keyType = keyType;
    this.valueType = valueType;
  }

  /**
   * mechanismType is ignored. Every call builds a new serializer that carries this factory's XML
   * type and its key and value classes.
   */
  protected Serializer getSpecialized(String mechanismType) {
    return getDefMapSerializer();
  }

  public AWSIDefMapSerializer getDefMapSerializer() {
    return new AWSIDefMapSerializer(xmlType, keyType, valueType);
  }

  /**
   * Returns the xmlType.
   * @return QName
   */
  public QName getXmlType() {
    return xmlType;
  }

  /**
   * Returns the keyType.
   * @return Class
   */
  public Class getKeyType() {
    return keyType;
  }

  /**
   * Returns the valueType.
   * @return Class
   */
  public Class getValueType() {
    return valueType;
  }

}
