package mellano.awsi.generator.toJava;

import mellano.awsi.common.AWSIProperties;
import mellano.awsi.generator.WSDescriptor;
import mellano.awsi.generator.WSDescriptorContext;

import org.apache.axis.constants.Style;
import org.apache.axis.wsdl.WSDL2Java;
import org.apache.axis.wsdl.gen.Parser;

/**
 * This class is a reimplementation of the standard WSDL2Java utility.
 * Differently from its original, it uses an AWSIEmitter as the emitter
 * generating Java code.
 *
 */
public class Wsdl2Java extends WSDL2Java {

	public static final String PROP_NOWRAPPED = "mellano.emitter.NoWrapped";
	

	public Wsdl2Java(WSDescriptor desc, String wsdlName, String dir, boolean awsiWriter) {
		// Server side required, no packages prefix and no default package.
		this(desc, wsdlName, dir, awsiWriter, true/*serverSideReqired*/, null/*packagesPrefixs*/, null/*default package*/);
	}

	
   public Wsdl2Java (WSDescriptor desc,
                      String               wsdlName,
                      String               dir,
                      boolean              awsiWriter,
					  boolean              serverSideRequired,
					  String			   packagesPrefix,
					  String			   defaultPackage) {

    	this.wsdlURI = wsdlName;

		// now set the emitter options
		AWSIEmitter awsiEmitter = (AWSIEmitter) parser;
		awsiEmitter.setDescriptor(desc);
		awsiEmitter.setOutputDir(dir);
		awsiEmitter.setPackagesPrefix(packagesPrefix);
		awsiEmitter.setDefaultPackage(defaultPackage);
		
		// Server-side code is generated only when the AWSI writer is used and server side is
		// required.
		if(awsiWriter && serverSideRequired)
			awsiEmitter.setServerSide(true);
		awsiEmitter.setAllWanted(true);
		awsiEmitter.setHelperWanted(true);
				
		awsiEmitter.setFactory(new AWSIGeneratorFactory(awsiEmitter, awsiWriter));

		// Arrays are wrapped when there is no descriptor, when the context runs server-side
		// simulation, or when the style is WRAPPED and array unwrapping is off.
		boolean setWrap = (desc != null && !desc.isUnwrapArrays() && Style.WRAPPED.equals(desc.getStyle())) ||
			(desc != null && desc.getEmitterContext() != null && desc.getEmitterContext().isServerSideSimulation()) ||
			(desc == null);

		if ( setWrap ) {
			awsiEmitter.setWrapArrays(true);
		}

		// Read from the mellano.emitter.NoWrapped property, independent of the wrap-arrays decision
		// above.
		awsiEmitter.setNowrap(AWSIProperties.getBoolean(PROP_NOWRAPPED));
		
		// Timeout value for client stubs to block on calls is zero.
		awsiEmitter.setTimeout(0L);
		
	}
	
	
	
	 /**
	  * Supplies the AWSIEmitter that the constructor casts parser to.
	  */
	 protected Parser createParser() {
	  	return new AWSIEmitter();
	  }

    
    /** 
     * Drives the whole WSDL2Java generation process, with the given
     * WS descriptor and wsdl source file name.
     */

	public static void run (WSDescriptor desc,  
	   			  String 			wsdlName,
				  String 			dir,
            	  String[]          args,
            	  boolean           awsiWriter) {

		run(desc, wsdlName, dir, args, awsiWriter, true/*serverSideReqired*/, null/*packagesPrefixs*/);
	   				  	
	}            	  


    /** 
     * Drives the whole WSDL2Java generation process, with the given
     * WS descriptor, wsdl source file name and service side flag.
     */
	public static void run (WSDescriptor desc,  
	   			  String 			wsdlName,
				  String 			dir,
            	  String[]          args,
            	  boolean           awsiWriter,
				  boolean  		    serverSideReqired,
				  String            packagesPrefixs) {

		run(desc, wsdlName, dir, args, awsiWriter, serverSideReqired, packagesPrefixs, null);
	   				  	
	}            	  

    /** 
     * Drives the whole WSDL2Java generation process, with the given
     * WS descriptor, wsdl source file name, service side flag, packages prefixes,
     * and default package.
     */
	public static void run (WSDescriptor desc,  
	   			  String 			wsdlName,
				  String 			dir,
            	  String[]          args,
            	  boolean           awsiWriter,
				  boolean  		    serverSideReqired,
				  String            packagesPrefixs,
				  String            defaultPackage) {

		Wsdl2Java wsdl2java = new Wsdl2Java(desc, wsdlName, dir, awsiWriter, serverSideReqired, packagesPrefixs, defaultPackage);
		
		// register the emitter with the descriptor context for the duration of the run
		WSDescriptorContext ctx = null;
		// The emitter is visible through the context only during the run. The finally block clears
		// it even when generation throws.
		try {
			if (desc != null) {
				ctx = desc.getEmitterContext();
				if (ctx != null)
					ctx.setCurrentJavaEmitter( (AWSIEmitter)wsdl2java.getParser() );			
			}
			wsdl2java.run(args);
		}
		finally {			
			if ( ctx != null )
				ctx.setCurrentJavaEmitter( null );			
		}		

	}



}
