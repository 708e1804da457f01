package mellano.awsi.generator.toJava;

import java.io.IOException;

import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaBindingWriter;
import org.apache.axis.wsdl.toJava.JavaInterfaceWriter;
import org.apache.axis.wsdl.toJava.Utils;

/**
 * Binding writer registered when the simulation is enabled. It writes the surrogate interface:
 * the operations of the port type interface under another name, in the same package. With the
 * simulation enabled, the service implementation class implements it in place of the port type
 * interface (see AWSIImplWriter).
 */
public class AWSISurrogateInterfaceWriter extends JavaInterfaceWriter {

    /** Binding entry variable holding the fully qualified name of the surrogate interface */
    public static final String SURROGATE_INTERFACE_NAME = "awsi surrogate interface name";

    /** Appended to the port type interface name, e.g. "a.b.Acct" gives "a.b.Acct_Surrogate" */
    public static final String SURROGATE_SUFFIX = "_Surrogate";

    public AWSISurrogateInterfaceWriter(Emitter emitter, BindingEntry bEntry, SymbolTable symbolTable) {
        super(emitter, symbolTable.getPortTypeEntry(bEntry.getBinding().getPortType().getQName()),
                bEntry, symbolTable);
        String name = getInterfaceName(bEntry);
        className = Utils.getJavaLocalName(name);
        packageName = Utils.getJavaPackageName(name);
        bEntry.setDynamicVar(SURROGATE_INTERFACE_NAME, name);
    }

    /**
     * @return the fully qualified name of the surrogate interface of the binding
     */
    public static String getInterfaceName(BindingEntry bEntry) {
        String interfaceName = (String) bEntry.getDynamicVar(JavaBindingWriter.INTERFACE_NAME);
        return interfaceName + SURROGATE_SUFFIX;
    }

    /**
     * The surrogate is needed by the implementation class only, which is written on the server
     * side only.
     */
    public void generate() throws IOException {
        if (emitter.isServerSide()) {
            super.generate();
        }
    }
}
