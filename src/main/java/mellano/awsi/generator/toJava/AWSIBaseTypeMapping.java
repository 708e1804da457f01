package mellano.awsi.generator.toJava;

import mellano.awsi.ser.AWSICharacterSerializer;
import mellano.awsi.ser.AWSILocaleSerializer;
import mellano.awsi.ser.AWSIStringBufferSerializer;
import mellano.awsi.ser.AWSITimeZoneSerializer;
import mellano.awsi.ser.AWSITimestampSerializer;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.namespace.QName;

import org.apache.axis.Constants;
import org.apache.axis.wsdl.symbolTable.BaseTypeMapping;

/**
 * AWSIBaseTypeMapping provides mapping from some additional XSD types to Java types
 * 
 */
public class AWSIBaseTypeMapping extends BaseTypeMapping {
    
    
    /** map registered XSD types to Java type names */
	private static HashMap baseMappings = new HashMap();
    
	/** base type mapping */
    private BaseTypeMapping delegate;
    
    /**
     * Register a Java type name for the given XSD type
     * 
     * @param javaType Java type name
     * @param xmlType XSD type
     */
    public static void registerBaseMapping(String javaType, QName xmlType) {
        // The map is static, so a registration is seen by every instance. Registering the same
        // QName again replaces the earlier Java type name.
        baseMappings.put(xmlType, javaType);
    }
    
    public AWSIBaseTypeMapping(BaseTypeMapping delegate) {
        this.delegate = delegate;
    }
    
    /**
     * Return the Java type name for a base XSD type, or null
     */
    public String getBaseName(QName qName) {
        // A type outside the base set gives null without asking the delegate.
        if (!isBaseType(qName)) return null;
        
        // Registered mappings are checked before the built-in cases below, so they can override
        // them, including xsd:dateTime.
        String javaType = (String) baseMappings.get(qName);
        if (javaType != null) return javaType;
        if (AWSICharacterSerializer.CHAR_QNAME.equals(qName)) 
            return char.class.getName();
        if (AWSITimestampSerializer.TIMESTAMP_QNAME.equals(qName))
            return Timestamp.class.getName();
        if (Constants.XSD_DATETIME.equals(qName))
            return Date.class.getName();
        if (AWSITimeZoneSerializer.TIMEZONE_QNAME.equals(qName))
            return TimeZone.class.getName();
        if (AWSILocaleSerializer.LOCALE_QNAME.equals(qName))
            return Locale.class.getName();
        if (AWSIStringBufferSerializer.SB_QNAME.equals(qName))
            return StringBuffer.class.getName();
        // Reached only for schema, SOAP-encoding or xml-soap namespace types that none of the
        // cases above matched.
        if (delegate != null)
            return delegate.getBaseName(qName);
        return null;
    }
    
    /**
     * Check whether the given XSD type is handled as a base type
     * 
     * @param qName XSD type
     * @return true for base types
     */
    private boolean isBaseType(QName qName) {
        if (baseMappings.containsKey(qName)) return true;
        if (AWSICharacterSerializer.CHAR_QNAME.equals(qName))
            return true;
        
        if (AWSITimestampSerializer.TIMESTAMP_QNAME.equals(qName))
            return true;
        if (AWSITimeZoneSerializer.TIMEZONE_QNAME.equals(qName))
            return true;
        if (AWSILocaleSerializer.LOCALE_QNAME.equals(qName))
            return true;
        if (AWSIStringBufferSerializer.SB_QNAME.equals(qName))
            return true;
        // A null qName gets this far and throws NullPointerException here.
        String namespace = qName.getNamespaceURI();
         // Every type in these namespaces counts as a base type, even one with no mapping here or
         // in the delegate.
         return Constants.isSchemaXSD(namespace) ||
             Constants.isSOAP_ENC(namespace) ||
             "http://xml.apache.org/xml-soap".equals(namespace);
    }
}
