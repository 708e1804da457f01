package mellano.awsi.generator.fromJava.apidocs;

import mellano.awsi.generator.WSDescriptor;
import mellano.awsi.generator.fromJava.apidocs.jdoc.EclipseBasedJavadocsReaderFactory;

import java.lang.reflect.Method;

/**
 * Abstract factory for retrivers of Documentation information (that is usually extracted from Java Doc) of  
 * interface parts (operations, data types, etc.)
 */
public abstract class DocumentationProviderFactory {
	
	/**
	 * Returns instance of Retriver of Documentation information (that is usually extracted from Java Doc) of  
	 * interface parts (operations, data types, etc.)
	 * Repeated calls of method will not create new instance, but may return initially 
	 * created instance.
	 * 
	 * @param descriptor
	 * @return
	 * @exception Exception
	 */
	public static DocumentationProvider getInstance(WSDescriptor descriptor) throws Exception {
		//Descriptor may provide the factory instance itself.
		DocumentationProviderFactory factory = null; 
		// A factory supplied by the descriptor takes precedence. Otherwise the Eclipse-based
		// reader is used only when API docs are set in the generation parameters. In every other
		// case, including a null descriptor, the null factory is used.
		if((descriptor!=null) && (descriptor.getDocumentationProvider()!=null))
			factory = descriptor.getDocumentationProvider();
		else if((descriptor!=null) && (descriptor.getEmitterContext()!=null) && 
				(descriptor.getEmitterContext().getGenerationParamDescriptor()!=null) &&
				descriptor.getEmitterContext().getGenerationParamDescriptor().isApiDocsSet() )
			factory = new EclipseBasedJavadocsReaderFactory();
		else factory = new NullDocumentationProviderFactory();
		
		// Sources come from the generation parameters even when the descriptor supplied its own
		// factory. They are null when any link of the chain is missing.
		String[] sources = 
				(descriptor!=null) && (descriptor.getEmitterContext()!=null) && (descriptor.getEmitterContext().getGenerationParamDescriptor()!=null)?
						descriptor.getEmitterContext().getGenerationParamDescriptor().getApiDocsSources():null;
	
		DocumentationProvider docProvider = factory.getInstance(sources);
		return docProvider;
	}//getInstance()
	
	
	/**
	 * Returns instance of DocumentationProvider.
	 * Repeated calls of method will not create new instance, but may return initially 
	 * created instance.
	 * 
	 * @param sources - potentially unparsed - files/directories desribing sources of documentation
	 * @return DocumentationProvider instance
	 * @exception Exception
	 */
	protected abstract DocumentationProvider getInstance(String[] sources)throws Exception;
	
	
	/**
	 * Fallback factory. It ignores the sources it is given.
	 */
	protected static class NullDocumentationProviderFactory extends DocumentationProviderFactory{
		/**
		 * @see mellano.awsi.generator.fromJava.apidocs.DocumentationProviderFactory#getInstance(java.lang.String[])
		 */
		protected DocumentationProvider getInstance(String[] sources) throws Exception {
			return new NullDocumentationProvider();
		}
	}//NullDocumentationProviderFactory
	
	
	/**
	 * Returns null for every class and method, so callers must read null as "no documentation
	 * available".
	 */
	protected static class NullDocumentationProvider implements DocumentationProvider{
		/**
		 * @see mellano.awsi.generator.fromJava.apidocs.DocumentationProvider#getDocumentation(java.lang.Class)
		 */
		public String getDocumentation(Class clazz) throws Exception {
			return null;
		}//getDocumentation()

		/**
		 * @see mellano.awsi.generator.fromJava.apidocs.DocumentationProvider#getDocumentation(java.lang.reflect.Method,java.lang.Class)
		 */
		public String getDocumentation(Method method, Class clazz)throws Exception {
			return null;
		}//getDocumentation()
	}//NullDocumentationProvider
	
	

}//DocumentationProviderFactory
