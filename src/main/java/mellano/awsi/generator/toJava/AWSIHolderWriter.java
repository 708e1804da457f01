package mellano.awsi.generator.toJava;

import java.io.IOException;
import java.text.MessageFormat;

import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaHolderWriter;

/**
 * Writer of the <code>Holder</code> class of a type. Like the AWSI type writer, it writes no file
 * when the holder class already exists in the CLASSPATH.
 */
public class AWSIHolderWriter extends JavaHolderWriter {

    private String skipMsg = "Skipping {0} (class exists in CLASSPATH)";

    protected AWSIHolderWriter(Emitter emitter, TypeEntry type) {
        super(emitter, type);
    }

    public void generate() throws IOException {
        String fqcn = getPackage() + "." + getClassName();
        if (AWSITypeWriter.exists(fqcn)) {
            if (emitter.isVerbose()) {
                System.out.println(MessageFormat.format(skipMsg, new Object[] {fqcn}));
            }
            return;
        }
        super.generate();
    }
}
