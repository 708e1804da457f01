package mellano.awsi.generator.toJava;

import javax.wsdl.Service;

import org.apache.axis.wsdl.symbolTable.ServiceEntry;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaServiceWriter;

/**
 * A wrapper class for the  Apache Axis JavaServiceWriter.
 * The wrapper was created for future enhancements
 */

public class AWSIServiceWriter extends JavaServiceWriter {

    /**
     * Constructor 
     * @param emitter The WSDL emitter that aggragted the service
     * @param service The WSDL service
     * @param symbolTable The symbol table
     */
	public AWSIServiceWriter(Emitter emitter, Service service,   SymbolTable symbolTable) {
		super(emitter, service, symbolTable);
	}

	/**
	 * Overriden for interception when the serviceImplWriter is needed
	 */
	protected void setGenerators() {
		// The default generators are created first. Only a referenced service entry gets its
		// service implementation writer replaced; unreferenced services keep the inherited writer.
		super.setGenerators();
		
 		//Now we inherit from the default so all we need to care about is that if the 
		//stub implemenation class - AWSIServiceImplWriter requires a special implementation
		ServiceEntry sEntry = symbolTable.getServiceEntry(this.service.getQName());
		if (sEntry.isReferenced()) {
			serviceImplWriter = new AWSIServiceImplWriter(emitter, sEntry, symbolTable);
		}

	}
}
