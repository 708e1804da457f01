package mellano.awsi.generator.toJava;

import mellano.awsi.generator.WSDescriptor;

import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.PortTypeEntry;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaInterfaceWriter;

/**
 * A wrapper class for the Apache Axis JavaInterfaceWriter.
 * The writer was wrapped to allow for future enhancements related to the interface generation
 */
public class AWSIInterfaceWriter extends JavaInterfaceWriter {
    /**
     * Constructs an instance of the class
     *
     * @param emitter An instance of the AWSIEmitter class that contains general service definitions
     * @param ptEntry The Ax port type entry
     * @param bEntry The Ax binding entry
     * @param symbolTable The Ax symbol table
     */
    protected AWSIInterfaceWriter(Emitter emitter, PortTypeEntry ptEntry, BindingEntry bEntry, SymbolTable symbolTable) {
        super(emitter, ptEntry, bEntry, symbolTable);
        // The cast requires an AWSIEmitter. The fully qualified interface name is stored in the
        // emitter context for later writers.
        AWSIEmitter awsiEmitter = (AWSIEmitter)emitter;
        WSDescriptor descriptor = awsiEmitter.getDescriptor();
        if ( descriptor != null ) {
            descriptor.getEmitterContext().setInterfaceName( packageName+'.'+className);
        }
    }

}
