/*
 * Wraps an Axis ServiceDesc, changes what it reports about operations, and passes every other call
 * straight to the wrapped description. getOperations filters the wrapped list (static main methods
 * and the descriptor's filtered methods) and strips characters that are not valid in Java
 * identifiers from element names. It may rename operations, fills in parameter names, then
 * registers this wrapper with the descriptor's emitter context. Renames are recorded in
 * operationMap, and the lookup methods use it to turn an exposed name back into the Java method
 * name before querying the wrapped description, so lookups see renames only after getOperations
 * has run.
 */
package mellano.awsi.generator;

import mellano.awsi.common.InterfaceTargetIntrospector;
import mellano.awsi.generator.annotations.WSOperation;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ServiceDesc;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.encoding.TypeMappingRegistry;
import org.apache.axis.utils.bytecode.ParamNameExtractor;

public class AWSIServiceDesc implements ServiceDesc
{
	private ServiceDesc delegate;
	private WSDescriptor descriptor;
	/**
	 * Maps each exposed operation name to the Method that owns it; filled only by getOperationName
	 * and read to reject duplicate forced names and to translate names in lookups.
	 */
	private Map operationMap = new HashMap();
	
	
	public AWSIServiceDesc(ServiceDesc delegate,WSDescriptor descriptor)
	{
		this.delegate = delegate;
		this.descriptor = descriptor;
	}
	
	public ArrayList getOperations()
	{
		ArrayList al = delegate.getOperations();
		int sz = al.size();
		ArrayList al1 = new ArrayList();
		// With no descriptor nothing is copied, so the returned list is empty.
		if (descriptor != null)
		{
			Method[] filteredMethods = descriptor.getFilteredMethods();
			for (int i=0;i<sz;i++)
			{
			  OperationDesc operationDesc = (OperationDesc)al.get(i);
			  Method m = operationDesc.getMethod();
			  // Static methods named main are left out of the description whatever their
			  // parameters.
			  if (m != null && Modifier.isStatic(m.getModifiers()) 
			      && "main".equals(m.getName()))
			  {
			      continue; //don't add main method to the description	
			  }
			  boolean filtered = false;
			  // Stops at the first match; a matching operation is dropped with a warning on
			  // standard error.
			  for (int j=0;j<filteredMethods.length && !filtered;j++)
			  {
				 if (m.equals(filteredMethods[j])) 
				 {
					 filtered = true;
					 System.err.println("Warning: method mismatch - [" + m + "] will be filtered.");
				 }
			  }
			  if (!filtered)
			  {
				  
				  QName opQname = operationDesc.getElementQName();
				  // Element names containing characters invalid in a Java identifier are rewritten
				  // on the OperationDesc itself, e.g. "get-Item" becomes "getItem";
				  // getOperationsByQName strips incoming names the same way so they still match.
				  String javifiedLocalName = javifiedLocalQName(opQname);
				  if (!opQname.getLocalPart().equals(javifiedLocalName))
				  {
				       opQname = new QName(opQname.getNamespaceURI(),javifiedLocalName);
				       operationDesc.setElementQName(opQname);
				  }
				  // Renaming applies to every operation when the descriptor asks for overload
				  // renaming, otherwise only to methods carrying WSOperation; the chosen name
				  // replaces both the operation name and the element local part, keeping the
				  // namespace.
				  if (descriptor.isRenameOverloaded() || (m != null && m.isAnnotationPresent(WSOperation.class)))
				  {
					   String opname = getOperationName(m);
					   if (opname != null)
					   {
				           operationDesc.setName(opname);
				           opQname = new QName(opQname.getNamespaceURI(),opname);
				           operationDesc.setElementQName(opQname);
					   }  
				  }
				  
				  // Runs for every kept operation, after any renaming, whether or not a rename
				  // applied.
				  updateParamNames(operationDesc);
				  al1.add(operationDesc);                             	
			  }	
			}	 
		    descriptor.getEmitterContext().setServiceDesc(this);
		}  
		return al1;
	}
	  /**
	   * Chooses the exposed name for m. A valid WSOperation annotation forces its name and fails
	   * if another method already owns it; otherwise the Java name gets a numeric suffix until
	   * unused. For two overloads of get, the first call yields get; the second finds get in
	   * operationMap, tries get1, and keeps it if neither the map nor the wrapped description
	   * knows that name.
	   */
	  private String getOperationName(Method m)
	  {
		    String originalName = m.getName();
		    String opname = originalName;
			boolean nameForced = false;
			WSOperation elementAnnotation = (WSOperation)m.getAnnotation(WSOperation.class);
			if (WSDescriptor.isRenameValid(elementAnnotation))
			{
				opname = ((WSOperation)elementAnnotation).name();
				if (isMappedName(opname) && !m.equals(operationMap.get(opname)))
				    throw new RuntimeException("Error in WS generation: duplicate operation names are specified with operation name: \""
				    		+ opname + "\". Please verify the name attribute for each " + WSOperation.class.getName() + " added on your WS interface." +
				    		" The same name was found on the follwoing methods: " + m.toString() + "," + operationMap.get(opname).toString());
				nameForced = true;
				System.out.println("INFO: Forcing WS operation name <" + opname + "> according to " + WSOperation.class.getName() + "annotation for method: " + m.toString());
			}	
			if (!nameForced)
			{
			    int x = 0;
			    while (operationMap.get(opname) != null || (x > 0 && delegate.getOperationByName(opname)!= null)) opname = originalName + (++x);
			}	
			operationMap.put(opname,m);
			return opname;
		    
	  }
	  
	  private boolean isMappedName(String opname)
	  {
		 return operationMap.get(opname) != null;
	  }
	  
	  /**
	   * Returns the Java method name behind an exposed operation name, or null when that name was
	   * never assigned.
	   */
	  private String getMappedOperationName(String methodName)
	  {
		 Method m = (Method)operationMap.get(methodName);
		 if (m != null) return m.getName();
		 return null;
	  }
	  
	  /**
	   * Copies parameter names by position from the implementation-class method with the same name
	   * and parameter types, taken from the impl factory when it is an
	   * InterfaceTargetIntrospector, otherwise from class debug information. Null entries keep the
	   * existing name. Any Throwable, including a missing implementation method, is printed and
	   * ignored, so the operation keeps its previous names.
	   */
	  private void updateParamNames(OperationDesc operationDesc)
	  {
		  try
		  {
		      Method m = operationDesc.getMethod();
		      String mname = m.getName();
		      Class[] paramTypes = m.getParameterTypes();
		      Class implClass = descriptor.getImpl();
		      Method im = implClass != null ? implClass.getMethod(mname, paramTypes):null;
		      if (im != null)
		      {
		          InterfaceTargetIntrospector introspector = (descriptor.getImplFactory() instanceof InterfaceTargetIntrospector)?
		        		  (InterfaceTargetIntrospector)descriptor.getImplFactory():null;  
		          String[] params = introspector == null ? ParamNameExtractor.getParameterNamesFromDebugInfo(im):introspector.getParameterNames(implClass, im);
		          int len = params != null ? params.length:0;
		          for (int j=0;j<len;j++)
		          {
		        	  if (params[j] != null)
		        	  {
		                   operationDesc.getParameter(j).setName(params[j]);
		        	  }
		          }		   
		      }	  
		  }
		  catch (Throwable ex)
		  {
			  System.out.println("-----------------------------------------------");
			  System.out.println("Warning: ignorring param names update failure:");
			  ex.printStackTrace();
			  System.out.println("-----------------------------------------------");
		  }
	  }
	  

	public Style getStyle() 
	{
		return delegate.getStyle();
	}

	public void setStyle(Style style) 
	{
		delegate.setStyle(style);
	}

	public Use getUse() 
	{
		return delegate.getUse();
	}

	public void setUse(Use use) 
	{
		delegate.setUse(use);
	}

	public String getWSDLFile() 
	{
		return delegate.getWSDLFile();
	}

	public void setWSDLFile(String wsdlFileName) 
	{
		delegate.setWSDLFile(wsdlFileName);
	}

	public List getAllowedMethods() 
	{
		return delegate.getAllowedMethods();
	}

	public void setAllowedMethods(List allowedMethods) 
	{
		delegate.setAllowedMethods(allowedMethods);
	}

	public TypeMapping getTypeMapping() 
	{
		return delegate.getTypeMapping();
	}

	public void setTypeMapping(TypeMapping tm) 
	{
		delegate.setTypeMapping(tm);
	}

	public String getName() 
	{
		return delegate.getName();
	}

	public void setName(String name) 
	{
		delegate.setName(name);
	}

	public String getDocumentation() 
	{
		return delegate.getDocumentation();
	}

	public void setDocumentation(String documentation) 
	{
		delegate.setDocumentation(documentation);
	}

	public void removeOperationDesc(OperationDesc operation) 
	{
		delegate.removeOperationDesc(operation);
	}

	public void addOperationDesc(OperationDesc operation) 
	{
		delegate.addOperationDesc(operation);
	}

	public OperationDesc[] getOperationsByName(String methodName) 
	{
		OperationDesc[] desc = delegate.getOperationsByName(methodName);
		// A null result from the wrapped description becomes an empty array.
		return desc != null ? desc:new OperationDesc[0];
	}

	public OperationDesc getOperationByName(String methodName) 
	{
		// An exposed (renamed or suffixed) name is translated back to its Java method name before
		// lookup; unknown names pass through unchanged.
		String mappedOperationName = getMappedOperationName(methodName);
		if (mappedOperationName != null) methodName = mappedOperationName;
		return delegate.getOperationByName(methodName);
	}

	public OperationDesc getOperationByElementQName(QName qname) 
	{
		// Same translation as getOperationByName, applied to the local part with the namespace
		// kept.
		String mappedOperationName = getMappedOperationName(qname.getLocalPart());
		if (mappedOperationName != null) qname = new QName(qname.getNamespaceURI(),mappedOperationName); 
		return delegate.getOperationByElementQName(qname);
	}

	public OperationDesc[] getOperationsByQName(QName qname) 
	{
		String mappedOperationName = getMappedOperationName(qname.getLocalPart());
		if (mappedOperationName != null) qname = new QName(qname.getNamespaceURI(),mappedOperationName);
		// After translation the local part is stripped the way getOperations rewrote element
		// names, keeping namespace and prefix.
		String javifiedName = javifiedLocalQName(qname);
		if (!qname.getLocalPart().equals(javifiedName)) qname = new QName(qname.getNamespaceURI(),javifiedName,qname.getPrefix());
		OperationDesc[] desc = delegate.getOperationsByQName(qname);
		return desc != null ? desc:new OperationDesc[0];
	}

	public void setNamespaceMappings(List namespaces) 
	{
		delegate.setNamespaceMappings(namespaces);
	}

	public String getDefaultNamespace() 
	{
		return delegate.getDefaultNamespace();
	}

	public void setDefaultNamespace(String namespace) 
	{
		delegate.setDefaultNamespace(namespace);
	}

	public void setProperty(String name, Object value) 
	{
		delegate.setProperty(name, value);
	}

	public Object getProperty(String name) 
	{
		return delegate.getProperty(name);
	}

	public String getEndpointURL() 
	{
		return delegate.getEndpointURL();
	}

	public void setEndpointURL(String endpointURL) 
	{
		delegate.setEndpointURL(endpointURL);
	}

	public TypeMappingRegistry getTypeMappingRegistry() 
	{
		return delegate.getTypeMappingRegistry();
	}

	public void setTypeMappingRegistry(TypeMappingRegistry tmr)
	{
		delegate.setTypeMappingRegistry(tmr);
	}

	public boolean isInitialized() 
	{
		return delegate.isInitialized();
	}

	public boolean isWrapped() 
	{
		return delegate.isWrapped();
	}
	
    public List getDisallowedMethods() 
    {
    	return delegate.getDisallowedMethods();
    }
    
    public void setDisallowedMethods(List disallowedMethods) 
    {
    	delegate.setDisallowedMethods(disallowedMethods);	
    }
	
	  /**
	   * Keeps only characters valid at their original position: the first must be able to start a
	   * Java identifier, later ones must be identifier parts. For example "get-Item" gives
	   * "getItem".
	   */
	  protected String javifiedLocalQName(QName qname)
	  {
	      String localName = qname.getLocalPart();
		  StringBuffer alteredName = new StringBuffer();
		  char[] characters = localName.toCharArray();
		  int characters_len = characters == null ? 0:characters.length;
		  for (int j=0;j<characters_len;j++)
		  {
		     char character = characters[j];	  
		  	 if ((j == 0 && !Character.isJavaIdentifierStart(character)) || (j > 0 && !Character.isJavaIdentifierPart(character)))
		  		 continue;
		  	 alteredName.append(character); 
		  }  	
		  String res = alteredName.toString();
		  return res;
	  }
	
}
