package mellano.awsi.generator.toJava;

import mellano.awsi.generator.AWSITypeMapping;
import mellano.awsi.generator.WSDescriptor;

import java.io.IOException;
import java.io.PrintWriter;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaDeployWriter;

/**
 * The deploy wsdd writer.
 * Generated (deploy) wsdd file name depends on WSDL name or local or uri, like the one of the
 * undeploy writer: "svc/Foo.wsdl" gives "Foo_deploy.wsdd".
 * The type mappings name the serializer and deserializer factories the AWSI type mapping gives
 * for the type; the Axis choice is kept where it gives none.
 */
public class AWSIDeployWriter extends JavaDeployWriter {

    public AWSIDeployWriter(Emitter emitter
                            , Definition definition
                            , SymbolTable symbolTable)
    {
        super(emitter, definition, symbolTable);
    }

    protected String getFileName() {
        String name = AWSIUndeployWriter.getFileName(emitter, "_deploy.wsdd");
        return name == null ? super.getFileName() : name;
    }

    /**
     * Writes the type mapping with the factories of the AWSI type mapping of the emitter's
     * descriptor. Each factory the AWSI mapping does not know is left as Axis chose it.
     */
    protected void writeTypeMapping(PrintWriter pw, String namespaceURI, String localPart
                                    , String javaType, String serializerFactory
                                    , String deserializerFactory, String encodingStyle)
            throws IOException
    {
        QName xmlType = new QName(namespaceURI, localPart);
        AWSITypeMapping mapping = AWSITypeMapping.getInstance(getDescriptor());

        Class sf = null;
        Class df = null;
        try {
            sf = mapping.getSerializer(javaType, xmlType);
            df = mapping.getDeserializer(javaType, xmlType);
        }
        catch(Throwable th) {
            // no AWSI factory: the Axis ones are used
        }

        if(sf != null) {
            serializerFactory = sf.getName();
        }
        if(df != null) {
            deserializerFactory = df.getName();
        }
        super.writeTypeMapping(pw, namespaceURI, localPart, javaType, serializerFactory
                               , deserializerFactory, encodingStyle);
    }

    protected WSDescriptor getDescriptor() {
        return emitter instanceof AWSIEmitter ? ((AWSIEmitter)emitter).getDescriptor() : null;
    }
}
