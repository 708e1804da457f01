package mellano.awsi.generator.toJava;

import mellano.awsi.ser.AWSIArrayOfsDeserializerFactory;
import mellano.awsi.ser.AWSIArrayOfsSerializerFactory;

import java.util.Set;
import java.util.Vector;

import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.toJava.Emitter;

/**
 * Helper writer for the "array of" types, i.e. a complex type that wraps a single unbounded
 * element of a class that has no Java class of its own. The generated helper is the one of
 * AWSIBeanHelperWriter, but it hands out the "array of" serializer and deserializer factories,
 * so a raw array value is wrapped into the generated bean before it is serialized.
 */
public class AWSIArrayOfsHelperWriter extends AWSIBeanHelperWriter {

    protected AWSIArrayOfsHelperWriter(Emitter emitter, TypeEntry type, Vector elements,
            TypeEntry extendType, Vector attributes, Set reservedPropNames) {
        super(emitter, type, elements, extendType, attributes, reservedPropNames);
    }

    /**
     * Return the name of the serializer factory class.
     */
    protected String getSerializerFactoryClass() {
        return AWSIArrayOfsSerializerFactory.class.getName();
    }

    /**
     * Return the name of the deserializer factory class.
     */
    protected String getDeserializerFactroryClass() {
        return AWSIArrayOfsDeserializerFactory.class.getName();
    }
}
