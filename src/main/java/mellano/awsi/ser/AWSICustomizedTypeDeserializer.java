/*
 * Deserializes beans whose construction and property handling come from a
 * CustomizedTypeRuntimeDescriptor. startElement parks the DeserializationContext in a thread-local
 * and endElement clears it, so instantiate, which gets no context, can find the encloser of an
 * inner class. lazify wraps each property in a CascadingLazyBeanPD that commits the properties it
 * references before itself, and postLoad may replace the finished object.
 */
package mellano.awsi.ser;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AWSICustomizedTypeDeserializer extends AwsiLazyBeanDeserializer {
	protected CustomizedTypeRuntimeDescriptor runtimeCustomizationDescriptor = null;
	/**
	 * Valid only between startElement and the matching endElement; it is cleared in a finally
	 * block, so a failed element leaves no stale context on the thread.
	 */
	protected ThreadLocal<DeserializationContext> contextThreadLocal = new ThreadLocal<DeserializationContext>();

	public AWSICustomizedTypeDeserializer(Class javaType, QName xmlType, TypeDesc typeDesc, 
			CustomizedTypeRuntimeDescriptor runtimeCusmotizationDescriptor) {
		super(javaType, xmlType, typeDesc,runtimeCusmotizationDescriptor.getBeanPropertyDescriptors());
		this.runtimeCustomizationDescriptor = runtimeCusmotizationDescriptor;
	}

	public void startElement(String namespace, String localName,
            String prefix, Attributes attributes,
            DeserializationContext context)
				throws SAXException {
		contextThreadLocal.set(context);
		super.startElement(namespace, localName, prefix, attributes, context);
	}
	
	public void endElement(String uri, String localName, String qName)
    throws SAXException {
		try{
			super.endElement(uri, localName, qName);
		}
		finally{
			contextThreadLocal.set(null);
		}
	}

	protected Object instantiate() throws Exception {
		Object val = null;
		// An alias of the shared property map, not a copy, so the entry added below is also seen
		// by later commits and by postLoad.
		final Map<String, BeanPropertyDescriptor> propPDs = this.propertyMap;   
		if(!runtimeCustomizationDescriptor.isConstructionCustomized()){
            // An existing value is reused; with customized construction this branch is skipped and
            // newInstance always builds the object.
            if(value != null)
			  {
			      val = value;
			  }
			  else if(this.javaType.getEnclosingClass()!=null){
				  // Expose the enclosing instance of an inner class as a read-only pseudo property
				  Object encloser = findCurrentInnerEncloser(contextThreadLocal.get());
				  LazyBeanPD encloserPD = new LazyBeanPD(null){
					  public boolean isProxifiedDescriptorWriteable() {
							return false;
							}
				  };
				  encloserPD.set(null, encloser);
				  // Stored under the key "ref:encloser", and newInstance receives it in the same
				  // map.
				  propPDs.put("ref:encloser", encloserPD);
			  }
		}
		
		if(val == null)
			val = runtimeCustomizationDescriptor.newInstance(propPDs);

		return val;
	}

	protected void _valueComplete() throws Exception {
		super._valueComplete();
		// postLoad sees the fully populated property map, and its result, which may be a different
		// object, becomes the deserialized value.
		Object obj = runtimeCustomizationDescriptor.postLoad(value, this.propertyMap);
		value = obj;
	}

	protected BeanPropertyDescriptor lazify(BeanPropertyDescriptor descr){
		return new CascadingLazyBeanPD(descr);
	}

	protected class CascadingLazyBeanPD extends LazyBeanPD{
		protected boolean commited = false;
		/**
		 *  Creates a new CascadingLazyBeanPD wrapping the pd BeanPropertyDescriptor
		 * @param pd BeanPropertyDescriptor instance
		 */
		public CascadingLazyBeanPD(BeanPropertyDescriptor pd){
			super(pd);
		}

		public void set(Object obj, Object newValue) throws InvocationTargetException, IllegalAccessException{
			// A new value clears the committed flag, so the next commit writes it instead of being
			// skipped.
			commited = false;
			super.set(obj, newValue);
		}

		public void set(Object obj, int i, Object newValue) throws InvocationTargetException, IllegalAccessException{
			commited = false;
			super.set(obj, i, newValue);
		}

		public void commit(Object obj) throws InvocationTargetException, IllegalAccessException {
			// Stops a property from being committed twice when it is reached both directly and as
			// another property's dependency.
			if(commited)
				return;
			// Commit the referenced properties first
			if(pd instanceof PropertiesContextAware){
				String[] deps = ((PropertiesContextAware)pd).getReferencedProps();
				// A null array means no dependencies; names missing from the map, or mapped to
				// non-lazy descriptors, are skipped.
				int depsLen = (deps == null ? 0 : deps.length);
				for(int i = 0; i < depsLen; i++){
					String dep = deps[i];
					BeanPropertyDescriptor prop = (BeanPropertyDescriptor) AWSICustomizedTypeDeserializer.this.propertyMap.get(dep);
					if(prop instanceof LazyBeanPD){
						((LazyBeanPD)prop).commit(obj);
					}
				}
			}
			super.commit(obj);
			commited = true;
		}
	}
}
