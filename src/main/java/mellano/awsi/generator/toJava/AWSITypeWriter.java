/*
 * Chooses and configures the Axis writers that generate Java source for schema types, and
 * suppresses output for types whose class can already be loaded. For such types, the bean, fault
 * and enum writers write into a NullPrintWriter and log skipMsg instead of writing a file. Each
 * bean gets a helper writer picked in a fixed order: array-holder, customized type,
 * field-descriptor based, or plain AWSI bean helper. For an AWSIEmitter without a descriptor,
 * processCyclerefFields first rewrites IDREF elements and ID attributes and registers field
 * descriptors in the emitter's descriptor context. This runs before the attribute list is read
 * again, so the writers see the rewritten attributes.
 */
package mellano.awsi.generator.toJava;

import mellano.awsi.generator.AWSITypeMapping;
import mellano.awsi.generator.BaseFieldDescriptor;
import mellano.awsi.generator.CustomizedTypeUtil;
import mellano.awsi.generator.IdFieldDescriptor;
import mellano.awsi.generator.IdRefFieldDescriptor;
import mellano.awsi.generator.WSDescriptor;
import mellano.awsi.generator.WSDescriptorContext;
import mellano.awsi.ser.AWSIArrayOfsDeserializerFactory;
import mellano.awsi.ser.AWSIArrayOfsSerializerFactory;
import mellano.awsi.util.NullPrintWriter;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.axis.Constants;
import org.apache.axis.utils.ClassUtils;
import org.apache.axis.wsdl.gen.Generator;
import org.apache.axis.wsdl.symbolTable.ContainedAttribute;
import org.apache.axis.wsdl.symbolTable.ElementDecl;
import org.apache.axis.wsdl.symbolTable.SchemaUtils;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.symbolTable.Type;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaBeanFaultWriter;
import org.apache.axis.wsdl.toJava.JavaBeanHelperWriter;
import org.apache.axis.wsdl.toJava.JavaBeanWriter;
import org.apache.axis.wsdl.toJava.JavaEnumTypeWriter;
import org.apache.axis.wsdl.toJava.JavaGeneratorFactory;
import org.apache.axis.wsdl.toJava.JavaTypeWriter;
import org.apache.axis.wsdl.toJava.JavaWriter;
import org.apache.axis.wsdl.toJava.Utils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class that writes one JAVA type class.
 * The superclass creates 2 types of the files:
 *   1) Enum      - JavaTypeWriter.getEnumTypeWriter(...)
 *   2) JavaBean  - JavaTypeWriter.getBeanWriter(...)
 * For each JavaBean the corresponding helper class file is also created -
 * JavaTypeWriter.getBeanHelperWriter(...)
 * If the class of a type is already available, no file is written for it
 * and skipMsg is logged indicating that the code generation skipped for the class.
 * The superclass also creates <code>Holder</code> classes for JAVA Beans -
 * JavaTypeWriter.getHolderWriter(...)
 *
 */
public class AWSITypeWriter extends JavaTypeWriter
{
	/**
	 * Set only when the type carries a true "Holder is needed" dynamic variable; otherwise it
	 * stays null.
	 */
	private Generator holderWriter;
	/**
	 * MessageFormat pattern used by the no-output writers' verboseMessage, where {0} is replaced
	 * by the file name that would have been written.
	 */
	private String skipMsg = "Skipping {0} (class exists in CLASSPATH)";

	/**
	 * Creates object to generate JAVA classes. In AWSI code mostly for
	 * Complex Types
	 * @param emitter
	 * @param type
	 * @param symbolTable
	 */
	public AWSITypeWriter(Emitter emitter, TypeEntry type, SymbolTable symbolTable) {
		super(emitter, type, symbolTable);

		// The dynamic variable may be absent, so the null check on the next line must come before
		// unboxing; a missing value counts as false.
		Boolean holderIsNeeded = (Boolean)type.getDynamicVar("Holder is needed");
		if ( holderIsNeeded != null && holderIsNeeded ) {
			holderWriter = getHolderWriter( emitter, type );
		}

		// added for mapping:
		//      <xsd:complextype  name="complexAAArr52s">
		//          <xsd:unbounded>
		//              <xsd:element name="item" type="soap:ComplexAAA"/>
		//          </xsd:unbounded>
		//      </xsd:complextype>
		//      JavaClass for the CacheType does not exist, so we have to create it using AWSI proxy classes.
		if (isCustomizedArrayHolder(emitter, type, new HashSet<TypeEntry>())) {
			// For a customized array holder, the type's generated class name and QName are
			// registered with the AWSIArrayOfs serializer and deserializer factories in the type
			// mapping of the emitter's descriptor.
			WSDescriptor descriptor = getDescriptor(emitter);
			AWSITypeMapping atm = AWSITypeMapping.getInstance(descriptor);
			atm.registerGeneratedClassTypeMapping( type.getName()
					, type.getQName()
					, AWSIArrayOfsSerializerFactory.class
					, AWSIArrayOfsDeserializerFactory.class
			);
		}
	}
	
	/**
	 * creates a Java class for a bean, be it a Complex Type or an Complex
	 * Fault element, this override differs from supers implementation on the
	 * content of BeanHelperWriter and whether the content of the file is
	 * written.
	 * @param emitter
	 * @param type
	 * @param base
	 * @return associated JavaWriter (may not actually write to a file)
	 */
	protected JavaWriter getBeanWriter(Emitter emitter, TypeEntry type, TypeEntry base) {
		// Both vectors are read before processCyclerefFields runs, so helperAtributes keeps the
		// type's original attribute vector even if that call installs a new one.
		Vector        elements        = type.getContainedElements(); 
		Vector        helperAtributes = type.getContainedAttributes();

		// ID/IDREF rewriting happens only for an AWSIEmitter that has no descriptor yet; other
		// emitters use the schema as it is.
		if(emitter instanceof AWSIEmitter) {
			AWSIEmitter awsiEmitter = (AWSIEmitter)emitter;
			if (awsiEmitter.getDescriptor() == null) {
				processCyclerefFields(awsiEmitter, type, base);
			}
		}
		// Read again after processCyclerefFields, which replaces the vector only when an "_oid" ID
		// attribute was dropped; the identity test at the last else-if relies on this.
		Vector        typeAttributes  = type.getContainedAttributes();
		// Source is generated only when the class is neither loadable by name nor resolvable as an
		// inner class; otherwise the else branch returns writers that discard their output.
		if(!exists(type.getName()) && InnerClassNamesUtil.findAsInnerClass(type) == null) {
			JavaWriter jw = super.getBeanWriter(emitter, type, base);
			// If super already returned a fault writer, the inheritance walk below is skipped.
			boolean isExceptionType = jw instanceof JavaBeanFaultWriter;
	
			// Since we now have exception on exception inheritance, we
			// have to walk up the inheritance chain recognizing which
			// types are fault types.
			for(TypeEntry checkedType = type; checkedType != null && !isExceptionType;) {
				Boolean isComplexFault = (Boolean)checkedType.getDynamicVar(JavaGeneratorFactory.COMPLEX_TYPE_FAULT);
				isExceptionType = isComplexFault != null && isComplexFault.booleanValue();
	
				if(!isExceptionType) {
					// Not declared as an exception, does its extended type?
					Node node = checkedType.getNode();
					SymbolTable symbolTable = emitter.getSymbolTable();
					checkedType  = SchemaUtils.getComplexElementExtensionBase(node, symbolTable);
				}
			}
			
			if(isExceptionType) {
				// Fault beans get a helper built with forException=true, so reserved exception
				// property names are excluded, and the generated class gets no constructors.
				jw = new JavaBeanFaultWriter( emitter, type, elements, base, typeAttributes
											, getBeanHelperWriter( emitter, type, elements, base, helperAtributes, true ) 
										) {
					/**
					 * no constructor is written
					 */
					protected void writeMinimalConstructor() {}
			
					/**
					 * no constructor is written
					 */
					protected void writeFullConstructor() {}
				};
			}
			else if(typeAttributes != null && typeAttributes.size() > 0 && jw instanceof JavaBeanWriter) {
				// Final copy so the anonymous writer below can read the attribute count when its
				// constructor is written.
				final Vector attr = typeAttributes;

				jw = new JavaBeanWriter( emitter, type, elements, base, typeAttributes 
									   , getBeanHelperWriter( emitter, type, elements, base, helperAtributes, false ) ) {
					// The minimal constructor is written with the attribute type/name pairs moved
					// to the front of names, then names is restored to its original order.
					protected void writeMinimalConstructor() {
						Vector old_names = new Vector();

						old_names.addAll(names);
						
						try {
							// move the attribute type/name pairs from the end to the front
							int     attr_sz     = attr.size() << 1;
							int     names_sz    = names.size();

							// Each step removes the last entry and inserts it at index 0, so the
							// size and last index stay constant. For example, [T1,e1,T2,e2,A,a]
							// with one attribute becomes [a,T1,e1,T2,e2,A] and then
							// [A,a,T1,e1,T2,e2].
							for(int i = 0; i < attr_sz;i++) {
								names.insertElementAt(names.remove(names_sz - 1), 0);
							}

							super.writeMinimalConstructor();
						}
						finally {
							// Runs even if writing fails, so later writer steps that read names
							// see the original order again.
							names.clear();
							names.addAll(old_names);
						}
					}
				};
			}
			else if(typeAttributes != helperAtributes) { // attributes were changed by processCyclerefFields
				jw = new JavaBeanWriter(emitter, type, elements, base, typeAttributes
						, getBeanHelperWriter( emitter, type, elements, base, helperAtributes, false ) 
						) {
				} ;
			}
			
			// In every other case the writer chosen by super is returned unchanged.
			return jw;
		} // class already exists: nothing is written
		else {
            // The class already exists, so each writer below still runs its helper but sends the
            // bean output to a NullPrintWriter.
            Boolean isComplexFault = (Boolean)type.getDynamicVar(JavaGeneratorFactory.COMPLEX_TYPE_FAULT);
            if(isComplexFault != null && isComplexFault.booleanValue()) {
                JavaWriter helperWriter = getBeanHelperWriter( emitter, type, elements, base, helperAtributes, true);

                return new JavaBeanFaultWriter( emitter, type, elements, base, typeAttributes, helperWriter) {
                	// Output for the existing class is discarded instead of overwriting or
                	// duplicating it.
                	protected PrintWriter getPrintWriter(String filename) throws IOException {
                		// return stub for print writer since no file to write into
                		return new NullPrintWriter();
                	}
                	
                	// Replaces the normal generation message with skipMsg filled in with the file
                	// name.
                	protected String verboseMessage(String file) {
                		return MessageFormat.format(skipMsg, file);
                	}
                };
            }
			else {
				// no helper is generated for non-customized java.* and javax.* types
				JavaWriter helperWriter;
				
				// Existing java.* and javax.* types that are not customized get a helper whose
				// generate does nothing, so no helper class is produced under those packages.
				if((type.getName().startsWith("java.") || type.getName().startsWith("javax."))
						&& !isCustomizedType(emitter, type, new HashSet())) {
        			helperWriter = new JavaBeanHelperWriter( emitter, type, elements, base, helperAtributes
                    		, Collections.EMPTY_SET ) {
						public void generate() throws IOException {}
					};
					// Here this is the AWSITypeWriter instance, not the anonymous helper, so the
					// warning is prefixed with this writer's local class name.
					System.err.println(Utils.getJavaLocalName(this.getClass().getName())
	                        +": >>> Warning: No Helper Writer created for type: " + type.getName());
				}
				else {
					// Existing classes under other packages still get their AWSI helper generated.
					helperWriter = getBeanHelperWriter( emitter, type, elements, base, helperAtributes, false );
				}
				return new JavaBeanWriter( emitter, type, elements, base, typeAttributes, helperWriter) {
                	protected PrintWriter getPrintWriter(String filename) throws IOException {
                		// return stub for print writer since no file to write into
                		return new NullPrintWriter();
                	}
                	
                	protected String verboseMessage(String file) {
                		return MessageFormat.format(skipMsg, file);
                	}
				};
			}
		}
	}
	
	/**
	 * Returns the first element with that tag name anywhere below parent in document order, not
	 * only among direct children, or null when there is none.
	 */
	private static Element getElement(Element parent, String name) 
	{
		Element res = null;
		// DOM matching is on the literal tag name, so a prefix in name must match the prefix used
		// in the schema text.
		NodeList list = parent.getElementsByTagName(name);
		if (list != null && list.getLength() > 0) {
			res = (Element)list.item(0);
		}
		return res;
	}

	/**
	 * For an enum whose class already exists, the writer's output goes to a NullPrintWriter and
	 * skipMsg is reported; otherwise super's enum writer is used.
	 */
	protected JavaWriter getEnumTypeWriter(Emitter emitter, TypeEntry type, Vector v) {
		if (exists(type.getName())) {
			return new JavaEnumTypeWriter( emitter, type, v ) {
	        	protected PrintWriter getPrintWriter(String filename) throws IOException {
	        		// return stub for print writer since no file to write into
	        		return new NullPrintWriter();
	        	}

	    		protected String verboseMessage(String file) {
	    			return MessageFormat.format(skipMsg, file);
	    		}
	    	};
		}
		return super.getEnumTypeWriter(emitter, type, v);
	}
	
    /**
     * Get the writer for the bean's helper.
     *
     * @param emitter       PARAM
     * @param type          PARAM
     * @param elements      may be null
     * @param base          PARAM
     * @param attributes    may be null
     * @param           forException is this helper for exception or ordinary class
     * @return  ditto
     */
    protected JavaWriter getBeanHelperWriter(Emitter emitter, TypeEntry type
                                           , Vector elements, TypeEntry base
                                           , Vector attributes, boolean forException) {
    	// Checked first; when it holds, the customized-type check is not evaluated at all.
    	boolean iscustomizedArrayOf = isCustomizedArrayHolder(emitter, type, new HashSet<TypeEntry>());
    	boolean iscustomized = !iscustomizedArrayOf && isCustomizedType(emitter, type, new HashSet());

    	Class clazz = findClass(type);

    	WSDescriptor descriptor = getDescriptor(emitter);
    	// The field-based helper requires a loadable class, a descriptor and a field serialization
    	// descriptor for that class, and it is only considered when the type is not customized.
    	boolean isfields = !iscustomized && clazz != null && descriptor != null
    					 && descriptor.getFieldSerDescriptor(clazz) != null;
    	
        JavaWriter helperWriter = null;

        // Precedence is array holder, then customized type, then field descriptor, then the
        // default AWSI bean helper.
        if(iscustomizedArrayOf) {
        	helperWriter = new AWSIArrayOfsHelperWriter( emitter, type, elements, base, attributes
        											   , Collections.EMPTY_SET );
        }
    	else if(iscustomized) {
            helperWriter = new AWSICustomizedTypeHelperWriter( emitter, type, elements, base, attributes
                                                      , forException ? JavaBeanFaultWriter.RESERVED_PROPERTY_NAMES 
                                                      		         : Collections.EMPTY_SET );
        }
        else if(isfields) {
            helperWriter = new AWSIFieldHelperWriter( emitter, type, elements, base, attributes
                                                      , forException ? JavaBeanFaultWriter.RESERVED_PROPERTY_NAMES 
                                                      		         : Collections.EMPTY_SET );
        }
        else {
            helperWriter = new AWSIBeanHelperWriter( emitter, type, elements, base, attributes
                                                   , forException ? JavaBeanFaultWriter.RESERVED_PROPERTY_NAMES 
                                                   		          : Collections.EMPTY_SET );
        }

        return helperWriter;
    } // getBeanHelperWriter(..)

    /**
     * Get the writer for the TypeHolder.java file for this type.
     *
     * @param   emitter PARAM
     * @param   type    PARAM
     * @return  ditto
     */
    protected Generator getHolderWriter(Emitter emitter, TypeEntry type) {
        // Every holder is produced by AWSIHolderWriter instead of Axis's default holder writer.
        return new AWSIHolderWriter( emitter, type );
    }

    /**
     * Only ClassNotFoundException means the class is missing; any other Throwable thrown while
     * loading (for example a linkage error) still counts as existing.
     */
    static boolean exists(String clsName) {
        try {
           ClassUtils.forName(clsName);
    	}
    	catch(ClassNotFoundException ex) {
    	   return false; 
    	}
    	catch(Throwable t) {
    		// ignore
    	}     	

    	return true;
    }

    /**
     * Returns null for emitters that are not AWSIEmitter, and also when an AWSIEmitter has no
     * descriptor.
     */
    protected WSDescriptor getDescriptor(Emitter emitter) {
        WSDescriptor descriptor = null;
        descriptor = emitter instanceof AWSIEmitter ? ((AWSIEmitter)emitter).getDescriptor() : null;
        return descriptor;
    }
    
    /**
     * A loadable type is customized when its class has a customized descriptor; a type with no
     * class is customized only when it qualifies as a customized array holder.
     */
    protected boolean isCustomizedType(Emitter emitter, TypeEntry type
    								 , Set<TypeEntry> alreadyCheckedType) 
    {
    	Class clazz = findClass(type);

        boolean iscustomized 
        	= clazz != null ? isCustomizedType(emitter, clazz)
        					: isCustomizedArrayHolder(emitter, type, alreadyCheckedType);
        
        return iscustomized;
    }

    /**
     * returns true if a customized type descriptor exists for the clazz
     * @param clazz
     * @return
     */
    protected boolean isCustomizedType(Emitter emitter, Class clazz) {
        // Without a descriptor or a class, the result is always false.
        boolean        iscustomized = false;
        WSDescriptor       descriptor = getDescriptor(emitter);

        if((descriptor != null) && (clazz != null)) {
            iscustomized = CustomizedTypeUtil.findDescriptor(clazz, descriptor) != null;
        }

        return iscustomized;
    }
    
    /**
     * added for mapping:
     *      <xsd:complextype  name="complexAAArr52s">
     *          <xsd:unbounded>
     *              <xsd:element name="item" type="soap:ComplexAAA"/>
     *          </xsd:unbounded>
     *      </xsd:complextype>
     *      JavaClass for the CacheType does not exist, so we have to create it using AWSI proxy classes.
     */
    protected boolean isCustomizedArrayHolder(Emitter emitter, TypeEntry type
    										, Set<TypeEntry> alreadyCheckedType)
   	{
        // True only when the type has no loadable class and is not a ref type, and it holds
        // exactly one element typed "[]". That element's component must be a non-array, loadable
        // member class that is either non-static or a customized type itself.
        boolean iscustomized = false;
    	// The type is recorded before any early return, so the visited check before the recursive
    	// call stops cycles between mutually referring types.
    	alreadyCheckedType.add(type);
    	Class clazz = findClass(type);

    	// A type with its own loadable class, or one that is a reference type, is never treated as
    	// an array holder.
    	if(clazz != null || type.getRefType() != null) {
    		return iscustomized;
    	}
    	Vector elements = type.getContainedElements();
    	// Exactly one contained element is required; null or multiple elements give false.
    	if(elements == null || elements.size() != 1) {
    		return iscustomized;
    	}
    	ElementDecl elem = (ElementDecl)elements.get(0);
    	TypeEntry itemtype = elem.getType();
    	// The single element must be a one-dimensional array, with dimensions equal to "[]".
    	if(!"[]".equals(itemtype.getDimensions())) {
    		return iscustomized;
    	}

    	TypeEntry compType = itemtype.getRefType();
    	// The array's component must itself not be an array, i.e. its dimensions must be empty.
    	if(compType == null || !"".equals(compType.getDimensions())) {
    		return iscustomized;
    	}
    	Class compClass = findClass(compType);
    	if(compClass == null) {
    		return iscustomized;
    	}
    	
    	// Only nested classes qualify; a top-level component class gives false.
    	Class encloser = compClass.getEnclosingClass();
    	if(encloser == null) {
    		return iscustomized;
    	}
    	
    	// A non-static inner class of the component is enough to make the holder customized.
    	iscustomized = !Modifier.isStatic(compClass.getModifiers());

    	// A static nested component that was already visited ends the check with false instead of
    	// recursing again.
    	if(iscustomized || alreadyCheckedType.contains(compType)) {
    		return iscustomized;
    	}

    	// Because compClass was found, this call reduces to the descriptor lookup for that class,
    	// so a static nested component counts only when it has a customized descriptor.
    	iscustomized = isCustomizedType(emitter, compType, alreadyCheckedType);
    	
        return iscustomized;
    }
    
    /**
     * Tries Class.forName on the type name and ignores any failure, then falls back to
     * InnerClassNamesUtil; returns null when both fail.
     */
    protected Class findClass(TypeEntry type) {
    	Class clazz = null;

    	try {
	        clazz = Class.forName(type.getName());
    	}
    	catch(Throwable th) {
    		// ignore
    	}

    	if(clazz == null) {
	        clazz = InnerClassNamesUtil.findAsInnerClass(type);
    	}
    	
    	return clazz;
    }

    /**
     * Rewrites the IDREF elements of the type and of every complex ancestor, and handles the first
     * xsd:ID attribute found, first on the type and then up the base chain.
     */
    protected void processCyclerefFields(AWSIEmitter awsiEmitter, TypeEntry type, TypeEntry base) {

        // Holds the types already processed, lowest first. An IDREF descriptor found on an
        // ancestor is also registered under every type below it: for C extends B extends A, a
        // field of A is registered under A, C and B.
        List<TypeEntry> hierarchy = new ArrayList<TypeEntry>();

    	Vector   elements        = type.getContainedElements();

        if(elements != null) {
            	int sz = elements.size();
	        	for(int i = 0;i < sz; i++) {
	            	ElementDecl  elem            = (ElementDecl)elements.get(i);
	
	            	updateIdRefFieldType(awsiEmitter, type, elem, hierarchy);
	        }
        }

        // Added only after the type's own elements, so its fields are registered just under its
        // own name inside updateIdRefFieldType.
        hierarchy.add(type);

        // Follows complexContent extension bases until none is found or a simple type is reached.
        for(TypeEntry parent = base
           ;parent != null && !parent.isSimpleType()
           ;parent = SchemaUtils.getComplexElementExtensionBase(parent.getNode(), awsiEmitter.getSymbolTable())) {
        	
            elements = parent.getContainedElements();

            if(elements != null) {
            	int sz = elements.size();
	        	for(int i = 0;i < sz; i++) {
	        		ElementDecl  elem            = (ElementDecl)elements.get(i);
	
	        		updateIdRefFieldType(awsiEmitter, parent, elem, hierarchy);
	        	}
            }

            hierarchy.add(parent);
        }

        Vector   attributes      = type.getContainedAttributes();

        // By default the type keeps its original attribute vector; the copy built below is
        // installed only if an attribute was dropped.
        Vector   typeAttributes  = attributes;
        
        boolean  updateAttrs     = false;
        
        boolean  idFound         = false;

        if(attributes != null) {
            // Need to add the attributes
        	typeAttributes = new Vector();
        	
        	int asz = attributes.size();

        	for(int ai = 0; ai < asz; ai++) {
	            ContainedAttribute attr     = (ContainedAttribute)attributes.get(ai);
	            boolean            addAttr  = true;
            	if(registerIdField(awsiEmitter, type, attr)) {
                    // Unless the emitter is configured to keep ID fields, an ID attribute named
                    // "_oid" is dropped from the attributes and any other ID attribute is retyped
                    // to string.
                    if(!AWSIEmitter.DONT_REMOVE_ID_FIELDS) {
	            		QName    fieldQName  = attr.getQName();
                        String   fieldName   = Utils.getLastLocalPart(fieldQName.getLocalPart());
		        		if("_oid".equals(fieldName)) {
		        			addAttr = false;
		        		}
		        		else {
		        			replaceIdAttrType(awsiEmitter, attr);
		        		}
                    }
            		
            		idFound = true;
            	}

                if(addAttr) {
                	typeAttributes.add(attr);
                }
                else {
                	updateAttrs = true;
                }

            	// Only the first ID attribute is handled; the remaining attributes are copied
            	// unchanged. For example, [x, _oid, y] with _oid of type xsd:ID yields [x, y] and
            	// sets updateAttrs.
            	if(idFound) {
            		typeAttributes.addAll(attributes.subList(ai + 1, asz));
            		break;
            	}
        	}
        }

        // When the type declares no ID attribute, the first one found on an ancestor is registered
        // under this type's name and retyped in place, but it stays in the ancestor's attribute
        // list.
        if(!idFound) {
	        for(TypeEntry parent = base
	        	;parent != null   && !parent.isSimpleType()
	        	;parent = SchemaUtils.getComplexElementExtensionBase(parent.getNode(), awsiEmitter.getSymbolTable())) {
	        	
	        	Vector pattributes = parent.getContainedAttributes();
	
	        	if(pattributes != null) {
	        		int sz = pattributes.size();
		        	for(int i = 0; i < sz; i++) {
			            ContainedAttribute attr     = (ContainedAttribute)pattributes.get(i);

			            if(registerIdField(awsiEmitter, type, attr)) {
	            			idFound = true;
	            			if(!AWSIEmitter.DONT_REMOVE_ID_FIELDS) {
	            				replaceIdAttrType(awsiEmitter, attr);
	            			}
	            			break;
		                }
		        	}
	        	}
	        	
	        	if(idFound) {
	        		break;
	        	}
	        }
        }

        // The attribute vector is replaced only when an "_oid" attribute was removed, which is the
        // change getBeanWriter detects by identity.
        if(updateAttrs) {
        	type.setContainedAttributes(typeAttributes);
        }
    }

    /**
     * Replaces the type of the ID attribute with xsd:string.
     * @param attr
     */
    private void replaceIdAttrType(AWSIEmitter awsiEmitter, ContainedAttribute attr) {
        // Prefers the symbol table's xsd:string type. Without an emitter, a symbol table or that
        // type, it renames the attribute's existing type entry itself to java.lang.String.
        Type newType = null;

        if(awsiEmitter != null) {
        	SymbolTable symbolTable = awsiEmitter.getSymbolTable();
        	
        	if(symbolTable != null) {
        		newType = awsiEmitter.getSymbolTable().getType(Constants.XSD_STRING);
        	}
        }

        if(newType != null) {
            attr.setType(newType);
        }
        else {
        	attr.getType().setName(String.class.getName());
        }
    }

	/**
     * Registers an ID field descriptor if the attribute is of type xsd:ID.
     * @param attr
     * @return true if the attribute is an ID attribute
     */
    private boolean registerIdField(AWSIEmitter awsiEmitter, TypeEntry type, ContainedAttribute attr) {
		// The field name is the last local part of the attribute's QName. The descriptor is
		// registered under the containing type's name only when a descriptor context exists, but
		// true is returned for any xsd:ID attribute.
		boolean    res        = false;
        QName      xmlType    = attr.getType().getQName();
		QName fieldQName = attr.getQName();
		String   fieldName  = Utils.getLastLocalPart(fieldQName.getLocalPart());
		if (Constants.XSD_ID.equals(xmlType)) {
            res = true;
			WSDescriptorContext ctx = awsiEmitter.getDescriptorContext();
			if (ctx != null) {
			    String  containerClassName = type.getName();
			
			    ctx.registerFieldDescriptor(containerClassName, new IdFieldDescriptor(fieldName));
			}
		}
		return res;
	}

    /**
     * Turns an IDREF element into an IdRefTypeEntry that points at the referenced Java type and
     * registers an IdRefFieldDescriptor. For an element already converted, it reuses the
     * descriptor registered for this container and field. Either way, the descriptor is then
     * registered under every type in hierarchy.
     */
    protected void updateIdRefFieldType(AWSIEmitter awsiEmitter, TypeEntry type, ElementDecl elem, List<TypeEntry> hierarchy) {
    	WSDescriptorContext ctx = awsiEmitter.getDescriptorContext();

        TypeEntry      oldType      = elem.getType();
        QName     fieldQName   = elem.getQName();
        String    fieldName    = Utils.getLastLocalPart(fieldQName.getLocalPart());
        String    containerClassName = type.getName();

        IdRefFieldDescriptor fd       = null;

        // An element that is already an IdRefTypeEntry was converted earlier, for example through
        // a shared base type, so its descriptor is looked up instead of being created again.
        if(!(oldType instanceof IdRefTypeEntry)) {
        	QName  xmlType = elem.getType().getQName();
        	
        	if(isIDREF(xmlType)) {
	            Element   fieldElem    = findFieldElement(type, elem);
	            
	            // If the field's schema element cannot be found, the element keeps its IDREF type
	            // and nothing is registered.
	            if(fieldElem != null) {
	        		String  referencedJavaType   = getReferencedTypeName(fieldElem);
	        		
	        		if (referencedJavaType == null) {
	        			// Without a jaxb:baseType annotation the field falls back to
	        			// java.lang.Object, and a message on stderr explains how to declare the
	        			// type.
	        			referencedJavaType = Object.class.getName();
	        			System.err.println("No referenced type found for IDREF field " + fieldQName +
	        					" - using Object type for the field." +
 	        					" To specify more precise type - please use <jaxb:baseType> annotation on the element." +
	        					"\nThe annotation format is:" +
	        					"\n<xsd:annotation>" +
	        					"\n  <xsd:appinfo>" +
	        					"\n    <jaxb:property xmlns:jaxb=\"http://java.sun.com/xml/ns/jaxb\">" +
	        					"\n      <jaxb:baseType name=<i>{the referenced Java type name}</i>/>" +
	        					"\n    </jaxb:property>" +
	        					"\n  </xsd:appinfo>" +
	        					"\n</xsd:annotation>");
	        		}
	
	        		int       dims         = 0;	
	        		String    referencedTypeEntryName = referencedJavaType;  
	
	        		// An unbounded element becomes a one-dimensional reference; e.g. a base type
	        		// of com.x.Node gives the type entry name "com.x.Node[]" and dims 1.
	        		if (elem.getMaxOccursIsUnbounded()) {
	        			dims += 1;
	        			referencedTypeEntryName += "[]";
	        		}
	
	        		TypeEntry newType =  new IdRefTypeEntry(elem.getType(), referencedTypeEntryName);
	
	        		elem.setType(newType);
	        		if (ctx != null) {
	        			fd =  new IdRefFieldDescriptor(fieldName, referencedJavaType, dims);
	
	        			ctx.registerFieldDescriptor(containerClassName, fd);
	        		}
	            }
        	}
        }
        else {
        	if(ctx != null) {
	            BaseFieldDescriptor bfd = ctx.getFieldDescriptor(containerClassName, fieldName);
	        
	            if(bfd instanceof IdRefFieldDescriptor) {
	                fd = (IdRefFieldDescriptor)bfd;
	            }
        	}
        }

        // fd is only set when ctx is non-null, so ctx can be used in the loop without a check.
        if(fd != null) {
	        for(TypeEntry te : hierarchy) {
		        ctx.registerFieldDescriptor(te.getName(), fd);
	        }
        }
    }

	/**
     * Checks whether the type is xsd:IDREF or an array of it.
     * @param xmlType
	 * @return
	 */
	private boolean isIDREF(QName xmlType) {
		// True for xsd:IDREF itself, or for a name in the same XSD namespace whose local part
		// starts with "IDREF[", which covers array forms of IDREF; false for a null QName.
		boolean res = false;
		
		if(xmlType != null) {
			res = Constants.XSD_IDREF.equals(xmlType);
			if(!res) {
				String  lp = xmlType.getLocalPart();
				
				if(lp != null) {
					String ns = xmlType.getNamespaceURI();
					res = Constants.XSD_IDREF.getNamespaceURI().equals(ns) && lp.startsWith(Constants.XSD_IDREF.getLocalPart() + '[');
				}
			}
		}
		
		return res;
	}

	/**
	 * Finds the schema element declaring the field, looking first for a sequence under the type
	 * node and otherwise under complexContent/extension/sequence. It matches the element's name
	 * attribute against the field's last local name and returns the first match, or null.
	 */
	protected Element findFieldElement(TypeEntry type, ElementDecl elem) {
    	Element res = null;
    	
		QName     fieldQName   = elem.getQName();
        String    fieldName    = Utils.getLastLocalPart(fieldQName.getLocalPart());
    	
        Element typeElem = (Element)type.getNode();

        Element sequenceElem = getElement(typeElem, "sequence");

        if(sequenceElem == null) {
        	Element complexContentElem = getElement(typeElem, "complexContent");

        	if(complexContentElem != null) {
        		Element extensionElem = getElement(complexContentElem, "extension");

        		if(extensionElem != null) {
        			sequenceElem = getElement(extensionElem, "sequence");
            	}
            }
        }
        
        if(sequenceElem != null) {
            // getElementsByTagName returns every descendant "element", so elements inside nested
            // groups of the sequence are searched as well.
            NodeList elementList = sequenceElem.getElementsByTagName("element");
  			
            if(elementList != null) {
          		int elementListSz = elementList.getLength();
          		
          		for(int i = 0;i < elementListSz;i++) {
          			Element elementElem = null;

		            elementElem = (Element)elementList.item(i);

		            if(elementElem != null) {
		            	String  elemName = elementElem.getAttribute("name");

		            	if(elemName != null && elemName.equals(fieldName)) {
			            	res = elementElem;
		            		return res;
		            	}
		            }
          		}
            }
        }

        return res;
    }

    /**
     * Reads the name attribute at xsd:annotation/xsd:appinfo/jaxb:property/jaxb:baseType below the
     * field element, and returns null when any step is missing or the name is empty.
     */
    protected String getReferencedTypeName(Element fieldElement) {
        String res = null;

        // Tag names are matched literally, so the annotation is found only when the schema writes
        // it with the "xsd" and "jaxb" prefixes.
        String xsdAlias = "xsd";

        Element xsd_annotation = getElement(fieldElement, xsdAlias + ":annotation");

        if (xsd_annotation != null){
            Element xsd_appinfo = getElement(xsd_annotation, xsdAlias + ":appinfo");
            if (xsd_appinfo != null){
                Element jaxb_property = getElement(xsd_appinfo, "jaxb:property");
                if (jaxb_property != null){
                    Element jaxb_baseType = getElement(jaxb_property, "jaxb:baseType");
                    if (jaxb_baseType != null){

                        String name = jaxb_baseType.getAttribute("name");

                        // An empty name attribute is treated like a missing one, so the caller
                        // falls back to Object.
                        if (name != null && name.length() > 0) {
                        	res = name;
                        }
                    }
                }

            }
        }

        return res;
    }
} // class AWSITypeWriter
