package mellano.awsi.ser;

import java.lang.reflect.Field;
import java.util.Date;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.ser.ArrayDeserializer;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/*
 * An extension of the ArrayDeserializer class that makes
 * arrays of Date destinations deserialize as Date[].
 */
public class AWSIDateArrayDeserializer extends ArrayDeserializer {

	/** Are we deserializing a Date[]? */
	protected boolean destinationIsDateArray;
	/**
	 * Arrays whose component type is Date or any subclass of Date are flagged. xmlType is ignored.
	 */
	public AWSIDateArrayDeserializer(Class javaType, QName xmlType){
		super();
		if(javaType != null && javaType.isArray()){
			Class componentType = javaType.getComponentType();
			if(componentType != null &&  (java.util.Date.class.isAssignableFrom(componentType))){
				destinationIsDateArray = true;
			}
		}
	}

	/**
	 * Force the array class to Date[] when the destination is a Date array.
	 */
	public void onStartElement(String namespace, String localName,
	                           String prefix, Attributes attributes,
	                           DeserializationContext context)
	throws SAXException
	{
		// The superclass picks the array class first. This override then replaces it.
		super.onStartElement(namespace, localName, prefix, attributes, context);
		
		try {
			if(this.destinationIsDateArray) {
				// Writes the private arrayClass field of ArrayDeserializer through reflection. If
				// that fails, the superclass's choice stays.
				Field f = ArrayDeserializer.class.getDeclaredField("arrayClass");
				f.setAccessible(true);
				f.set(this, Date[].class);
			}
		  } catch(Throwable t){
		  	t.printStackTrace();
		  }

	}
}
