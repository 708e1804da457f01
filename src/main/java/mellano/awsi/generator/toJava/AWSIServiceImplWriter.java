package mellano.awsi.generator.toJava;

import mellano.awsi.ber.BERStubFactory;
import mellano.awsi.generator.AWSITypeMapping;
import mellano.awsi.generator.WSDescriptor;
import mellano.awsi.generator.WSDescriptorContext;
import mellano.awsi.ser.AWSIDefMapSerializer;

import java.io.PrintWriter;

import javax.xml.namespace.QName;

import org.apache.axis.wsdl.symbolTable.ServiceEntry;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaServiceImplWriter;

/**
 * A wrapper class for the Apache Axis JavaServiceImplWriter.
 * The wrapper was made to allow for future enhancements
 */
public class AWSIServiceImplWriter extends JavaServiceImplWriter {
    /** The name of the variable that will hold a reference to a BER stub factory */
    private static final String FIELD_berStubFactory = "berStubFactory";
    
    /**
     * Constructs an instance of the class.
     * @param emitter The wsdl emitter
     * @param sEntry The symbol table entry
     * @param symbolTable The symbol table
     */
    protected AWSIServiceImplWriter(Emitter emitter, ServiceEntry sEntry, SymbolTable symbolTable) {
        super(emitter, sEntry, symbolTable);
    }
    
    /**
     * Output the method to get the port name
     *
     * @param stubClass The extended stub class
     * @param pw The output stream
     */
     protected void writeGetPortNameURL(PrintWriter pw, String bindingType, String portName, String stubClass, String wsddServiceName) {
        boolean simulationEnabled = SimulatorGenerator.isSimulationEnabled();
        // The inherited getter is written under the name "_Old_" plus the port name. For example,
        // port "AcctPort" gives get_Old_AcctPort. The new getter falls back to it last.
        String oldPortName = "_Old_" + portName;
        //Allow the super to create the old method before we create a new 
        //one with the simulator and BER enabler preprocessing.
        super.writeGetPortNameURL(pw, bindingType, oldPortName, stubClass, wsddServiceName);   
     	
        pw.println("    public " + bindingType + " get" + portName + "(java.net.URL portAddress) throws "+ javax.xml.rpc.ServiceException.class.getName()+" {");

        //Get the BER factory name
        boolean isBer = isBer();
        String berStubFactoryClsName = null;
        if(isBer) {
        	berStubFactoryClsName = BERStubFactory.class.getName(); 
            // The factory variable is declared only when BER is on, because only the BER branch
            // assigns and reads it.
            pw.println("        "+berStubFactoryClsName+' '+FIELD_berStubFactory+" = null;");
        }
        
        //First check if the simulator should be applied
        if(simulationEnabled) {
            pw.println("        if ( "+ SimulatorGenerator.simulatorClassName(bindingType) + "."+"isSimulated"+"())");
            pw.println("            return new " + SimulatorGenerator.simulatorClassName(bindingType) +"();");
        }
        
        //Then check if a BER stub should be used
        pw.print("        ");
        if(isBer) {
            if(simulationEnabled)
                pw.print("else ");
            String appBERStubFactoryClsName = "" + bindingType + "_BerStubFactory";
        	// The application factory name is the binding type plus "_BerStubFactory". When
        	// getBERStubFactory returns null, control falls through to the Axis stub.
        	pw.println("if(("+FIELD_berStubFactory+" = " + berStubFactoryClsName + ".getBERStubFactory(\""+appBERStubFactoryClsName+"\"" + ")) != null)");
        	pw.println("            return ("+bindingType+")"+FIELD_berStubFactory+".getBERStub(portAddress.toExternalForm());");
        }
        
        //Last but not least create the Axis-Stub
        pw.print("        ");
        if(simulationEnabled || isBer )
            pw.println("else");
        pw.println("            return this.get" + oldPortName + "(portAddress);");
        pw.println("    }");
        pw.println();
    }    

    /**
     * Override the base file footer to generate a static block in the service implementation class. 
     * The static block will allow registration of the AWSI custom type-mapping and 
     * definition-maps.
     */
    protected void writeFileFooter(PrintWriter pw) throws java.io.IOException {
        // Any Exception in the generated static block becomes a RuntimeException, so the service
        // class fails to initialize. The block is written before the inherited footer so it lands
        // inside the class.
        String offset = "    ";
        String doffset = offset + offset;
        String toffset = doffset+offset;
        pw.print(offset); pw.println("// Registration of AWSI-TM ");
        pw.print(offset); pw.println("static {");
        pw.print(doffset); pw.println("try {");
        // The default type mapping is installed before any definition maps are registered.
        pw.print(toffset); pw.println(AWSITypeMapping.class.getName()+".installAsDefaultTypeMapping();");
        if(emitter instanceof AWSIEmitter) {
            AWSIEmitter awsiEmitter = (AWSIEmitter)emitter;
            WSDescriptor desc = awsiEmitter.getDescriptor();
            if(desc != null) {
                WSDescriptorContext ctx = desc.getEmitterContext();
                QName[] defMapQNames = ctx.getDefMapQNames();
                if(defMapQNames != null) {
                    for(int i=0; i < defMapQNames.length; i++) {
                        pw.println(AWSIDefMapSerializer.class.getName()+".registerDefMap(new "+QName.class.getName()+"(\""+defMapQNames[i].getNamespaceURI()+"\", \""+defMapQNames[i].getLocalPart()+"\"));");
                    }
                }
            }
        }
        
        pw.print(doffset);  pw.println("} catch (Exception ex) {");
        pw.print(toffset);  pw.println("throw new RuntimeException(org.apache.axis.utils.JavaUtils.stackToString(ex));");
        pw.print(doffset);  pw.println("}");
        pw.println(offset+"}");
        pw.println();

        super.writeFileFooter(pw);
    }

	private boolean isBer() {
		// Without a descriptor, BER is treated as off.
		boolean isBer = false;
		AWSIEmitter awsiEmitter = (AWSIEmitter)emitter;
		WSDescriptor desc = awsiEmitter.getDescriptor();
		if ( desc != null ) {
		    isBer = desc.isBer();
		}
		return isBer;
	}
    
}
