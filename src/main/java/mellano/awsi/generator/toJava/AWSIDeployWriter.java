package mellano.awsi.generator.toJava;

import mellano.awsi.generator.AWSITypeMapping;
import mellano.awsi.generator.WSDescriptor;

import java.io.File;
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
        String name = emitter.getWSDLURI();

        if(name == null) {
            return super.getFileName();
        }

        // try to cut out '?WSDL'
        String extension = name.substring(name.length() - 5);

        // Either suffix is matched case-insensitively; "svc/Foo?wsdl" becomes
        // "svc/Foo_deploy.wsdd". Other names are used unchanged.
        if(extension.equalsIgnoreCase(".wsdl") || extension.equalsIgnoreCase("?wsdl")) {
            name = name.substring(0, name.length() - 5) + "_deploy.wsdd";
        }

        File outF = new File(name);

        if(emitter.getOutputDir() != null) {
            // With an output directory set, only the last path component of the name is kept.
            outF = new File(emitter.getOutputDir(), outF.getName());
        }

        return outF.getPath();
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
