package mellano.awsi.generator.toJava;

import mellano.awsi.AWSIVersion;
import mellano.awsi.generator.ExceptionDescriptor;
import mellano.awsi.generator.OperationDescriptor;
import mellano.awsi.generator.WSDescriptor;
import mellano.awsi.ser.RootExceptionDescriptor;
import mellano.awsi.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ServiceDesc;
import org.apache.axis.utils.ClassUtils;
import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.Parameter;
import org.apache.axis.wsdl.symbolTable.Parameters;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaBindingWriter;
import org.apache.axis.wsdl.toJava.JavaImplWriter;

/**
 * A wrapper class for the Apache Axis JavaImplWriter to change the implementation
 * to be based on the surrogate interface. The service stub implementation class will delegate
 * the call to a user-defined operations. The new operations will actually implement the <BR>
 * target of the service and are user-defined classes that conforms to a fixed API defined
 * by the AWSI <BR>
 * Core sdk.
 */
public class AWSIImplWriter extends JavaImplWriter {

    //The name of the field that will hold the target implementation
    private static final String FIELD_TARGET = "_target";
    //The name of the field that will hold a reference to a defined operation
    private static final String FIELD_OPERATION = "operation";
    //The name of the RootExceptionDescriptor variable
    private static final String ROOT_EX_DESCR = "rootExcDescriptor";
    
    
    /**
     * Used as a set of operation class names already handed out in the file being written;
     * writeFileBody clears it, so the numeric suffixes restart at each file.
     */
    private HashMap opnames = new HashMap();

    /**
     * Constructs an instance of the class.
     *
     * @param emitter An instance of the AWSIEmitter class that contains the service definitions
     * @param bEntry The Ax binding entry
     * @param symbolTable The Ax symbol table
     */
    public AWSIImplWriter(Emitter emitter, BindingEntry bEntry, SymbolTable symbolTable) {
        super(emitter, bEntry, symbolTable);
        // The cast makes an AWSIEmitter a precondition: any other Emitter fails here with a
        // ClassCastException.
        AWSIEmitter awsiEmitter = (AWSIEmitter)emitter;
        WSDescriptor descriptor = awsiEmitter.getDescriptor();
        if ( descriptor != null ) {
            String s = descriptor.getPortType();
            if ( s != null && s.length() > 0) {
            	// For example, port type "Acct" gives the class name "AcctSoapBindingImpl". With
            	// an empty or null port type the inherited class name is kept.
            	className =  s + "SoapBindingImpl";
            }
            // Records the full name, package plus '.' plus class name, in the emitter context even
            // when the class name was not overridden.
            descriptor.getEmitterContext().setBindingImplName(packageName +'.'+ className);
        }
    }

    protected void writeFileBody(PrintWriter pw) throws IOException {
        try {
    	    AWSIEmitter awsiEmitter = (AWSIEmitter)emitter;
            WSDescriptor descriptor = awsiEmitter.getDescriptor();        
    	    if ( descriptor != null ) {
    	        String targetName = descriptor.getTarget().getName();
    		    // The target field is emitted before the inherited body, so it sits at the top of
    		    // the class. Generated operations that are TargetReceivers receive it in
    		    // writeOperation.
    		    pw.println("\n    private " + targetName + ' '+FIELD_TARGET+" = null;\n");
                if(descriptor.getException() != null 
                   && descriptor.getException().getRootExceptionCls() != null) {
                    // This condition must stay the same as the one in writeOperation. That method
                    // emits code that lazily fills this static field, and the code would not
                    // compile without the declaration.
                    pw.println("    private static "+RootExceptionDescriptor.class.getName()+' '
                            + ROOT_EX_DESCR + " = null;\n");
                }
    	    }
        	super.writeFileBody(pw);
    	} finally {
    	    // Cleared in finally so that reserved operation class names do not carry over to the
    	    // next file, even when writing fails.
    	    this.opnames.clear();
    	}
    }
    
    /**
     * Adds a warning message to the beginning of the output
     */
    protected void writeHeaderComments(PrintWriter pw) throws IOException {
        String localFile = getFileName();
        // Keeps only the file name. For example, "out/pkg/AcctSoapBindingImpl.java" gives
        // "AcctSoapBindingImpl.java". When there is no separator, x is -1 and the whole name is
        // kept.
        int x = localFile.lastIndexOf(File.separatorChar);
        if ( x >= 0 ) {
            localFile = localFile.substring(x + 1);
        }
        pw.println("/**");
        pw.println(" * "+ localFile);
        pw.println(" *");
        pw.println(" * This file was auto-generated from WSDL");
        pw.println(" * by the " + AWSIVersion.getVersionString()+" WSBuilder & Apache Axis "
                + org.apache.axis.Version.getVersionText() + " WSDL2Java emitter.");
        // The timestamp makes every regenerated file differ from the one before, even when nothing
        // else changed.
        pw.println(" * " + new java.util.Date());
        pw.println(" */");
        pw.println();
    }

    /**
     * Fills in the body of a stub method.
     *
     * We write something like:
     *     <returnType> <operation-method-name>(<paramlist>)
     *     {
     *         <operation-class-name> operation = new <operation-class-name>();
     *         mellano.awsi.common.Controller controller = 
     *             mellano.awsi.common.Controller.getController(<application-id>);
     *         controller.startRequest(operation);
     *         try {
     *             controller.execute(operation);
     *         } finally {
     *             controller.endRequest(operation);
     *         }
     *         // propagate modified inout/out parameters
     *         // return a result
     *     }
     */
    protected void writeOperation(PrintWriter pw, Parameters parms)
            throws IOException {
        // Without an AWSIEmitter or a descriptor, the plain Axis method body is written instead.
        if ( !(this.emitter instanceof AWSIEmitter) ) {
            super.writeOperation(pw, parms);
            return;
        }
        AWSIEmitter awsiEmitter = (AWSIEmitter)this.emitter;
        WSDescriptor descriptor = awsiEmitter.getDescriptor();
        if ( descriptor == null ) {
            super.writeOperation(pw, parms);
            return;
        }

        String operationName = this.getOperationName(parms.signature);
        // Each call reserves a new name in opnames, so a second call for the same operation would
        // return a suffixed name. Call it only once per operation.
        String operationClassName = this.getOperationClassName(operationName);
        if(operationClassName == null) {
            super.writeOperation(pw, parms);
            return;
        }
        
        ServiceDesc serviceDesc = descriptor.getEmitterContext().getServiceDesc();
        if(serviceDesc != null) {
            // Maps the WSDL operation name to its Java method name, because the
            // OperationDescriptor lookup below is keyed by the Java name.
            OperationDesc opDesc = serviceDesc.getOperationByName(operationName);
            Method m = (opDesc == null) ? null : opDesc.getMethod();
            if (m != null) {
                operationName = m.getName();
            }
        }

        OperationDescriptor operation = descriptor.getOperationJava(operationName);
        if(operation == null) {
            super.writeOperation(pw, parms);
            return;
        }

        String fcn = NamesHelper.getFullClassName(packageName, operationClassName);
        AWSIOperationWriter operationWriter; 
        
        // Only the simulation-enabled writer needs the binding entry.
        if(SimulatorGenerator.isSimulationEnabled()) {
        	operationWriter = new AWSISimulationEnabledOperationWriter(emitter, bEntry, fcn, operation, parms);
        } else {
        	operationWriter = new AWSIOperationWriter(emitter, fcn, operation, parms);        	
        }
        
        // When several bindings share a port type, the simulation writer generates the operation
        // class once. The later bindings reuse the class named by fcn and print a warning.
        if(operationWriter instanceof AWSISimulationEnabledOperationWriter) {
        	if(!((AWSISimulationEnabledOperationWriter)operationWriter).isOperationClassNameGenerated()) {
        		operationWriter.generate();
        	} else {
        	    System.err.println("Warning (AWSIImplWriter): The operation "+operationName+" is refered by more than one binding with the same port type and therfore was generated only once. " +
        	    		           "As a result the implemenation class for each binding will use the same operation class: "+ fcn);
        	}
        } else {
        	operationWriter.generate();
        }
        pw.println(parms.signature + " {");
        pw.println("        /* The implementation was auto-generated by "+AWSIVersion.getVersionString()+" WSBuilder */");
        
        
        //Find the exceptions thrown by the method.
        Class[] exceptions = SignatureHelper.getExceptions(parms.signature);
        String controllerVarName = "operation";
        String indent = "        ";
        String nxtIndent = "    ";
        // The generated code builds the static root exception descriptor on its first call and
        // reuses it afterwards. The mapper class is null when none is configured, and any loading
        // failure becomes a RuntimeException.
        if(descriptor.getException() != null 
           && descriptor.getException().getRootExceptionCls() != null ) {
            String rootExcCl_VAR = "rootExcCl";
            String rootExcMapper_VAR = "rootExcMapper";
            String excDescr_VAR = "exDesc";
            pw.println(indent + "if (" + ROOT_EX_DESCR + " == null ) { ");
            pw.println(indent + nxtIndent +  "try  {"); 
            pw.println(indent +nxtIndent + nxtIndent + "Class "+rootExcCl_VAR + " = " + ClassUtils.class.getName()
                    + ".forName(\""+descriptor.getException().getRootExceptionCls().getCanonicalName() +"\");");
            pw.print(indent +nxtIndent + nxtIndent + "Class "+rootExcMapper_VAR + "  = ");
            if(descriptor.getException().getRootMapperCls() != null) {
                pw.print(ClassUtils.class.getName()+ ".forName(\"" + 
                        descriptor.getException().getRootMapperCls().getCanonicalName() 
                        + "\")");
            } else {
                pw.print("null");
            }
            pw.println(";");
            pw.println(indent + nxtIndent + nxtIndent + ExceptionDescriptor.class.getName() + ' ' + excDescr_VAR + " = new " 
                    + ExceptionDescriptor.class.getName() 
                    +"(null, null, " + rootExcCl_VAR + ", " + rootExcMapper_VAR + ");");
            pw.println(indent + nxtIndent+ nxtIndent + ROOT_EX_DESCR + " = new " + RootExceptionDescriptor.class.getName() + "("+ excDescr_VAR +");");
            pw.println(indent + nxtIndent+ "} catch (Throwable _intx) {");
            pw.println(indent + nxtIndent+ nxtIndent + "// shouldn't happen");
            pw.println(indent + nxtIndent+ nxtIndent+  "throw new RuntimeException(_intx);");
            pw.println(indent + nxtIndent+ "}");
            pw.println(indent +"} // eof IF " + ROOT_EX_DESCR + " is null");
            // setCurrent runs on every call, before the operation is created and executed.
            pw.println(indent + RootExceptionDescriptor.class.getName()+".setCurrent(" + ROOT_EX_DESCR + ");");
        }
        
        //Should we write a try-catch block in the operation?
        boolean catchExceptions =  (descriptor != null && descriptor.getException() != null) ? true : false;
        catchExceptions |= (exceptions == null || 
                       exceptions.length != 1 || 
                       (Exception.class != exceptions[0] && Throwable.class != exceptions[0]) );
        // Opens the try whose catch clauses are written after the return statement. Everything
        // between them is indented four more spaces.
        if(catchExceptions) {
       		pw.println("        try {");
       		indent += "    ";
        }
        
        //Create an instance of the business operation object
        pw.println(indent + operationClassName + ' ' + controllerVarName + " = new " + operationClassName + "();");

        //If the implementation class requires the target to be set then set it here       
        pw.println(indent + "if("+FIELD_OPERATION+" instanceof mellano.awsi.common.TargetReceiver) {");
        pw.println(indent + "    ((mellano.awsi.common.TargetReceiver)"+FIELD_OPERATION+").set_target("+FIELD_TARGET+");");
        pw.println(indent + "}");
        
        //Set the parameters in the operation
        for (Iterator iparam = parms.list.iterator(); iparam.hasNext();) {
            Parameter param = (Parameter) iparam.next();
            byte mode = param.getMode();
            switch (mode) {
            case Parameter.IN:
            case Parameter.INOUT:
                String name = NamesHelper.getParamName(param);
                String shortName = operationWriter.getFieldName(param);
                String uname = StringUtils.firstUpper(shortName);
                pw.print(indent+controllerVarName + ".set" + uname + '(' + name);
                if (mode == Parameter.INOUT)
                    pw.print(".value");
                pw.println(");");
                break;
            }
        } // for (iparam)

        String appId = descriptor.getApplicationId(); 
        // A null id yields getController() with no arguments. Otherwise the id becomes a string
        // literal, for example abc gives getController("abc").
        appId = (appId == null) ? "" : '"'+appId+'"';
        pw.println(indent + "mellano.awsi.common.Controller controller = mellano.awsi.common.Controller.getController("+ appId + ");");
        // endRequest is emitted in a finally so it runs even when execute or send throws.
        // CallbackOperation instances are queued instead of executed in place.
        pw.println(indent + "controller.startRequest(" + controllerVarName + ");");
        pw.println(indent + "try {");
        pw.println(indent + "    if(" + controllerVarName + " instanceof mellano.awsi.async.CallbackOperation) {");
        pw.println(indent + "       mellano.awsi.async.CallbackRequestQueue.send(" + controllerVarName + ");");
        pw.println(indent + "    } else {");
        pw.println(indent + "        controller.execute("+controllerVarName+");");
        pw.println(indent + "    }");
        pw.println(indent + "} finally {");
        pw.println(indent + "    controller.endRequest(" + controllerVarName + ");");
        pw.println(indent + "}");

        // If we have any INOUT or OUT parameters, copy them back.
        for (Iterator iparam = parms.list.iterator(); iparam.hasNext();) {
            Parameter param = (Parameter) iparam.next();
            switch (param.getMode()) {
            case Parameter.INOUT:
            case Parameter.OUT:
                type = param.getType().getName();
                String name = NamesHelper.getParamName(param);
                String shortName = operationWriter.getFieldName(param);
                String uname = StringUtils.firstUpper(shortName);
                pw.println(indent + name + ".value = " + controllerVarName + ".get" + uname + "();");
                break;
            }
        } // for (iparam)
        // A return statement is written only when the operation has a return parameter.
        if (parms.returnParam != null) {
            type = parms.returnParam.getType().getName();
            String name = NamesHelper.getParamName(parms.returnParam);
            String shortName = operationWriter.getFieldName(parms.returnParam);
            String uname = StringUtils.firstUpper(shortName);
            pw.println(indent+"return " + controllerVarName + ".get" + uname + "();");
        }
        
        boolean shouldCloseTryBlock = true;
        
        // The catch clauses close the try opened above. With a user exception class, every
        // Throwable is rethrown as that class. Otherwise the declared exceptions pass through
        // unchanged and everything else is wrapped in AWSIAxisFault.
        if(catchExceptions) {
            Constructor ctor;
            String ctorArgVal;
            String throwableArgName;

            // if the descriptor represents a user-defined exception, then write the following:
            // catch (Throwable e) {
            //    throw new <user exception>([e | e.getMessage()]);
            // }
            //
            //Note: The Throwable.class, if exists, takes precedence over the String message
            if(descriptor != null && descriptor.getException() != null 
               && descriptor.getException().getCls() != null) {
                    Class userException = descriptor.getException().getCls();
                    ctor = null;
                    Class ctorArg = null;
                    //First we try Throwable
                    try {
                        ctorArg = Throwable.class;
                        // getConstructor finds only public constructors and throws when none
                        // matches; the exception is swallowed so the String form is tried next.
                        ctor = userException.getConstructor(new Class[]{ctorArg});
                    } catch(Throwable th) { /*nop.*/ }
                        
                    //If no Throwable constructor, try String
                    if(ctor == null) {
                        try {
                            ctorArg = String.class;
                            ctor = userException.getConstructor(new Class[]{ctorArg});
                         } 
                        catch(Throwable th) { /*nop.*/ }
                    }
                    
                    //Make sure we output a valid value (function call) for the constructor
					if (ctor == null)
						ctorArg = null;

					// A Throwable constructor receives e, and a String constructor receives
					// e.getMessage(). With neither constructor, the generated call has an empty
					// argument list.
					ctorArgVal = ""; 
					throwableArgName = "e";
					if (ctorArg == Throwable.class)
						ctorArgVal = throwableArgName;
					else if (ctorArg == String.class)
						ctorArgVal = throwableArgName + ".getMessage()";

					pw.println("        } catch ("+Throwable.class.getName()+" "+throwableArgName +") {");
                    pw.println("          throw new " + userException.getCanonicalName() + '(' + ctorArgVal +");");
                    pw.println("        }");
                    // The user exception branch closes its own catch block, so the closing brace
                    // below is skipped.
                    shouldCloseTryBlock = false;
            }
            else { 
				//If a default exception exist (throws declaration), this means 
				//that the user implementation may throw a SOAP fault.
				//In this case the framework will recover this exception if it is of a type
				//that is recognized. Unrecognized exceptions will be wrapped by an AWSIAxisFault
                if (exceptions != null) {
    				// The declared exceptions are caught before the Throwable catch-all so that
    				// they are rethrown unchanged rather than wrapped.
    				for (int i = 0; i < exceptions.length; i++) {
    					pw.println("        } catch(" + exceptions[i].getName() + " e) {");
    				    pw.println("            throw e;");
    				 }
                }
                pw.println("        } catch(Throwable th) {");
                pw.println("            throw new mellano.awsi.common.AWSIAxisFault(null, th);");
			}
        }
        
        // Closes the Throwable catch block written in the else branch.
        if(shouldCloseTryBlock) {
        	pw.println("        }");
        }
        
        pw.println("    }");
        pw.println();
    
    }
    
	protected String getOperationClassName(String operationName) {
		String className = this.binding.getPortType().getQName().getLocalPart();
		// For example, port type "Acct" and operation "get" give "AcctGetOperation". Repeats
		// within one file become "AcctGetOperation1", "AcctGetOperation2" and so on.
		String operationClassName = className  + StringUtils.firstUpper(operationName) + "Operation";
		int x = 0;
		String s1 = operationClassName;
		String s = (String)opnames.get(s1);
		while(s != null) {
			s1 = operationClassName + (++x);
			s = (String)opnames.get(s1);
		}
		operationClassName = s1;
		this.opnames.put(operationClassName, operationClassName);
		return(operationClassName);
	}
    
    /**
     * Extracts the method name from a Java method signature.
     *
     * @param signature The method signature
     * @return The method name, or null if the signature has no parameter list
     */
    private String getOperationName(String signature) {
        String operationName = null;
        // For example, "public int getBalance(java.lang.String id)" gives "getBalance". With no
        // space before the name, lastIndexOf returns -1 and the whole prefix is used.
        int x = signature.indexOf('(');
        if (x > 0) {
            String s = signature.substring(0, x);
            x = s.lastIndexOf(' ') + 1;
            operationName = s.substring(x);
        }
        return operationName;
    }

    /**
     * Retrieves the name of the interface this class implements.
     *
     * @return The implements clause as a string.
     */
    protected String getImplementsText() {
        String portTypeName = (String)bEntry.getDynamicVar(JavaBindingWriter.INTERFACE_NAME);
    	// With simulation on, the class implements the surrogate interface. Its name is taken from
    	// the binding entry when set there, or computed otherwise.
    	if(SimulatorGenerator.isSimulationEnabled()) {        
    	    portTypeName = (String)bEntry.getDynamicVar("awsi surrogate interface name");
    	    if(portTypeName == null) {
    	        portTypeName = AWSISurrogateInterfaceWriter.getInterfaceName(bEntry);    	        
    	    }
        } 
        String implementsText = "implements " + portTypeName;
        return implementsText;
    }

}
