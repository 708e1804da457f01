/*
 * Reuses the deploy-descriptor writer's generate pass to write, for each port, the Java source of
 * a ServiceInfo subclass that holds the service style and QName. The inherited deploy text goes to
 * a writer that discards every byte, and file registration does nothing. writeDeployTypes stores
 * the use and writeDeployBinding stores the style, and writeServiceInfo reads both fields. Those
 * two hooks must run before writeDeployPort, or the descriptor gets nulls. generate forces
 * server-side mode for the pass and restores it afterwards.
 */
package mellano.awsi.generator.toJava;

import mellano.awsi.common.ServiceInfo;
import mellano.awsi.generator.WSDescriptor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.wsdl.Binding;
import javax.wsdl.Port;
import javax.wsdl.Service;

import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.Utils;

public class ServiceInfoGenerator extends AWSIDeployWriter
{

    /**
     * Set only by writeDeployTypes and read by writeServiceInfo.
     */
    protected Use use = null;

    protected Style style = null;

    public ServiceInfoGenerator(Emitter emitter, BindingEntry bEntry, SymbolTable symbolTable)
    {
        super(emitter, symbolTable.getDefinition(), symbolTable);

    }

    protected PrintWriter getPrintWriter(@SuppressWarnings("unused") String filename) throws IOException
    {
        // Every byte written here is dropped, so only the files from getRealPW reach disk.
        PrintWriter nullpw = new PrintWriter(new OutputStream()
        {
            public void write(int b) throws IOException
            {
            }
        });
        return nullpw;
    }

    public void generate() throws IOException
    {
        boolean origIsServer = emitter.isServerSide();
        // Restored in the finally block even when generation throws, so the emitter's mode is
        // never left changed.
        emitter.setServerSide(true);
        try
        {
            super.generate();
        }
        finally
        {
            emitter.setServerSide(origIsServer);
        }
    }

    protected String getFileName()
    {
        return "Dummy";
    }

    protected void registerFile(@SuppressWarnings("unused") String file)
    {
        // do nothing
    }

    protected void writeDeployPort(PrintWriter pw, Port port, Service service, BindingEntry bEntry) throws IOException
    {
        // The inherited port output goes to the discarding writer first; then a separate source
        // file is opened, written and closed for each port.
        super.writeDeployPort( pw, port, service, bEntry);
        PrintWriter real_pw = getRealPW(bEntry);
        writeServiceInfo(real_pw, port, service, bEntry);
        real_pw.flush();
        real_pw.close();
    }

    protected void writeDeployTypes(@SuppressWarnings("unused") PrintWriter pw, @SuppressWarnings("unused") Binding binding,
            @SuppressWarnings("unused") boolean hasLiteral, @SuppressWarnings("unused") boolean hasMIME, Use use)
                    throws IOException
    {
        // Only the use is kept; the other arguments are ignored and nothing is written.
        this.use = use;
    }

    protected void writeDeployBinding(@SuppressWarnings("unused") PrintWriter pw, BindingEntry bEntry) throws IOException
    {
        // A wrapped symbol table overrides the binding's own style with WRAPPED.
        if (symbolTable.isWrapped()) style = Style.WRAPPED;
        else style = bEntry.getBindingStyle();
    }

    protected String getInfoClassName(BindingEntry bEntry)
    {
        // The info class name comes from the stub writer's qualified class name, so it follows the
        // stub naming for the same binding.
        AWSIStubWriter stubWR = new AWSIStubWriter(emitter, bEntry, symbolTable);
        String res = ServiceInfo.serviceInfoClassname(stubWR.getQualifiedClassName() );
        return res;
    }

    /**
     * @return writer for the service info class source file
     */
    protected PrintWriter getRealPW(BindingEntry bEntry) throws IOException
    {
        // Example: "a.b.C" becomes "a/b/C.java" under the output directory. FileWriter creates no
        // directories, so the package folder must already exist.
        String clazzFileName = getInfoClassName(bEntry).replace('.', File.separatorChar) + ".java";
        File clazzFile = new File(emitter.getOutputDir(), clazzFileName);
        PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(clazzFile)));
        return pw;
    }

    protected void writeServiceInfo(PrintWriter pw, Port port, Service service, BindingEntry bEntry) throws IOException
    {
        // WSDescriptor combines the captured use and style into one WSstyle, and its string form
        // is written into the class.
        WSDescriptor desc = new WSDescriptor();
        desc.setUse(use);
        desc.setStyle(style);
        WSDescriptor.WSstyle wsstyle = desc.getWSstyle();
        String wsstyleStr = wsstyle.getStyle();

        // class : pkg and class name
        String clazzname = getInfoClassName(bEntry);
        String pkg = Utils.getJavaPackageName(clazzname);
        String name = Utils.getJavaLocalName(clazzname);

        // The generated class stores the style string and the service QName as constants under
        // names given by ServiceInfo, and exposes them through two getters.
        pw.println("package  " + pkg + ";");
        pw.println();
        pw.println();
        pw.println("import javax.xml.namespace.QName;");
        pw.println("import org.apache.axis.constants.*;");
        pw.println("import " + mellano.awsi.generator.WSDescriptor.class.getName() + ";");
        pw.println();
        pw.println();
        pw.println();
        pw.println();
        pw.println("public class " + name + " extends " + mellano.awsi.common.ServiceInfo.class.getName());
        {// class
            pw.println("{");
            // data
            String svcStyleConstName = mellano.awsi.common.ServiceInfo.serviceStyleConstantName();
            String svcQNameConstName = mellano.awsi.common.ServiceInfo.serviceQNameConstantName();

            // The namespace URI and local part are copied into the source as string literals taken
            // from the service at generation time.
            pw.println("    protected final String " + svcStyleConstName + " = \"" + wsstyleStr + "\";");
            pw.println("    protected final QName " + svcQNameConstName + " = new QName(\""
                    + service.getQName().getNamespaceURI() + "\",\"" + service.getQName().getLocalPart()
                    + "\");");

            pw.println();
            pw.println();
            // method
            pw.println("    public WSDescriptor.WSstyle getServiceStyle()");
            pw.println("    {");
            // The generated getter turns the stored string back into a WSstyle through
            // WSDescriptor.WSstyle.getValue.
            pw.println("        return WSDescriptor.WSstyle.getValue("
                    + svcStyleConstName + ");");
            pw.println("    }");

            pw.println();
            pw.println();

            pw.println("    public QName getServiceQName()");
            pw.println("    {");
            pw.println("          return " + svcQNameConstName + ";");
            pw.println("    }");

            pw.println("}");
            pw.flush();
            pw.close();
        }
    }

}
