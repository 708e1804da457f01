/*
 * Generates the source of an Axis bean helper class for one schema type, replacing the stock
 * serializer, deserializer and metadata sections. Each serializer or deserializer section declares
 * a nested factory subclass and a static getter, and writeTypeDefs adds generated code that
 * registers this project's field descriptors on the returned object. Those descriptors come from
 * findFieldDescriptors, which reads the WSDescriptorContext either from the descriptor set in the
 * constructor or straight from the emitter. writeMetaData can clear array dimensions on abstract
 * types before the superclass writes metadata, then adds a static block fixing XML types of map
 * fields. writeFileBody captures the whole superclass output and rewrites every TypeDesc
 * construction to AWSITypeDesc.
 */
package mellano.awsi.generator.toJava;

import mellano.awsi.generator.ArrayFieldDescriptor;
import mellano.awsi.generator.BaseFieldDescriptor;
import mellano.awsi.generator.CollectionFieldDescriptor;
import mellano.awsi.generator.FieldDescriptor;
import mellano.awsi.generator.IdFieldDescriptor;
import mellano.awsi.generator.IdRefFieldDescriptor;
import mellano.awsi.generator.MapFieldDescriptor;
import mellano.awsi.generator.WSDescriptor;
import mellano.awsi.generator.WSDescriptorContext;
import mellano.awsi.ser.AWSIBeanDeserializerFactory;
import mellano.awsi.ser.AWSIBeanSerializerFactory;
import mellano.awsi.ser.AWSIDefMapSerializerFactory;
import mellano.awsi.ser.AWSIExceptionSerializerFactory;
import mellano.awsi.ser.AWSITypeDesc;
import mellano.awsi.util.SpecialHelpersClassLoader;
import mellano.awsi.util.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.FieldDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.types.IDRef;
import org.apache.axis.utils.ClassUtils;
import org.apache.axis.wsdl.symbolTable.ElementDecl;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaBeanHelperWriter;
import org.apache.axis.wsdl.toJava.Utils;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AWSIBeanHelperWriter extends JavaBeanHelperWriter {

    /** WS descriptor */
    protected WSDescriptor descriptor;

    /**
     * Besides the superclass setup, may replace the inherited className and packageName so that
     * the helper is generated under a masked name.
     */
    protected AWSIBeanHelperWriter( Emitter emitter, TypeEntry type, 
        Vector elements, TypeEntry extendType, Vector attributes, Set reservedPropNames) {
        super(emitter, type, elements, extendType, attributes, reservedPropNames);
        // Loading may fail for any reason; the Throwable is swallowed and clazz stays null, which
        // leads to the inner-class lookup below.
        Class clazz = null;
        try {
            clazz = ClassUtils.forName(type.getName());
        }
        catch(Throwable th) {
           // do nothing 
        }
        if (clazz == null) clazz = InnerClassNamesUtil.findAsInnerClass(type);
        // For a resolved class such as a.b.Foo the helper name is a.b.Foo_Helper; it stays null
        // when no class was found.
        String name = clazz == null ? 
            null : (clazz.getName() + "_Helper");
        // Only a resolved class whose helper name SpecialHelpersClassLoader says to mask changes
        // the output name; otherwise the superclass defaults are kept.
        if(clazz != null && 
            SpecialHelpersClassLoader.shouldBeMasked(name)) {
            name = SpecialHelpersClassLoader.mask(name);
            // The masked full name is split into its local name and its package, which then set
            // where the helper is written.
            className = Utils.getJavaLocalName(name);
            packageName =  Utils.getJavaPackageName(name);
        }
        
        /** set descriptor */
        if (emitter instanceof AWSIEmitter){
            // descriptor stays null for any other emitter; findFieldDescriptors and getXmlType
            // handle that case separately.
            this.descriptor = ((AWSIEmitter)emitter).getDescriptor();
        }
    }
    
    /** 
     * Write the package statement followed by the imports.
     */
    protected void writePackage(PrintWriter pw) throws IOException {
        // The import of the bean's full type name must come right after the package line and
        // before any class text the superclass writes next.
        super.writePackage(pw);

        /**
         * Import full type name
         */
        writeImports(pw);
    }

    /**
     * Write import statements
     * 
     * @param pw PrintWriter
     * @throws IOException
     */
    protected void writeImports(PrintWriter pw) throws IOException {
        /**
         * Now write the import statement for the base type.
         */
        pw.println();
        pw.println("import " + type.getName() + ";");

        pw.println();
    }
    
    /** 
     * Write the serializer factory method and
     * set the custom serializer field descriptions.
     */
    protected void writeSerializer(PrintWriter pw) throws IOException {

        // Simple types always get the Axis SimpleSerializerFactory, whatever
        // getSerializerFactoryClass returns; the leading space in that string is harmless because
        // it is only printed or cut after its last dot.
        String ser = getSerializerFactoryClass();
        if (type.isSimpleType()) {
            ser = " org.apache.axis.encoding.ser.SimpleSerializerFactory";
        }        
        // Utils.getJavaLocalName keeps the part after the last dot, so AWSIBeanSerializerFactory
        // gives the nested class name _AWSIBeanSerializerFactory.
        String serCLN = "_" + Utils.getJavaLocalName(ser);
        // The nested subclass overrides the protected getGeneralPurpose only to call super, which
        // lets the static getter below, inside the same helper class, call it.
        pw.println("    static class " + serCLN + 
            " extends " + ser + "{");
        pw.println("        " + serCLN + 
            "(Class clazz, javax.xml.namespace.QName qname) ");
        pw.println("        {");
        pw.println("           super(clazz, qname);");
        pw.println("        }");
        pw.println("        protected org.apache.axis.encoding.Serializer " +
                   "getGeneralPurpose(java.lang.String mechanismType) {");
        pw.println("            return super.getGeneralPurpose(mechanismType);");
        pw.println("        }");
        pw.println("    }");
        // One static factory instance per helper, bound to the bean class and its QName;
        // QName.valueOf parses the {namespace}local form that QName.toString produced here.
        pw.println("    static " + serCLN + " serFactory = ");
        pw.println("        new " + serCLN + "(" + type.getName() + ".class, ");
        pw.println("                javax.xml.namespace.QName.valueOf(\"" + 
            type.getQName().toString() + "\"));");
        pw.println("    /**");
        pw.println("     * Get Custom Deserializer");
        pw.println("     */");
        pw.println(
                "    public static org.apache.axis.encoding.Serializer getSerializer(");
        pw.println("           java.lang.String mechType, ");
        pw.println("           java.lang.Class _javaType,  ");
        pw.println("           javax.xml.namespace.QName _xmlType) {");
        // The generated getter takes whatever serializer the factory returns, and the code from
        // writeTypeDefs configures it only when it is an AWSIBeanSerializer.
        pw.println("        org.apache.axis.encoding.Serializer res = " +
                 "serFactory.getGeneralPurpose(mechType);");
        writeTypeDefs(pw, true);
        pw.println("        return res;");
        pw.println("    }");
        pw.println();
    }

     /** 
     * Write the typeDef for custom serialization
     */
    protected void writeTypeDefs(PrintWriter pw, boolean serializer) {
         // With no context or no descriptors for this type nothing is emitted, so the generated
         // getter returns the factory's object unchanged.
         BaseFieldDescriptor[] fieldDescriptors = findFieldDescriptors();
         if(fieldDescriptors != null && fieldDescriptors.length > 0) {
             // The flag only selects which AWSI class the generated code tests for and casts to;
             // the setFieldDescriptor calls are the same for both.
             if(serializer) {
                pw.println("        if(res instanceof mellano.awsi.ser.AWSIBeanSerializer) {");
                pw.println("            mellano.awsi.ser.AWSIBeanSerializer awsires = " +
                        "(mellano.awsi.ser.AWSIBeanSerializer)res;");
             }
             else {
                pw.println("        if(res instanceof mellano.awsi.ser.AWSIBeanDeserializer) {");
                pw.println("            mellano.awsi.ser.AWSIBeanDeserializer awsires = " +
                        "(mellano.awsi.ser.AWSIBeanDeserializer)res;");
             }
                
             // Each descriptor becomes one generated setFieldDescriptor call; the instanceof tests
             // run in order and the first matching branch wins.
             for (int i = 0; i < fieldDescriptors.length; i++) {
                 if(fieldDescriptors[i] instanceof IdFieldDescriptor) {
                     IdFieldDescriptor fd = 
                         (IdFieldDescriptor)fieldDescriptors[i];
                     Class fieldType = fd.getFieldType();
                     // An Id descriptor with no resolved field type emits nothing; otherwise its
                     // name and the isFieldExists flag are passed as literals.
                     if(fieldType != null) {
                         pw.println("            awsires.setFieldDescriptor(new " +
                                 IdFieldDescriptor.class.getName() + 
                                 "(\"" +  fd.getFieldName() + "\", "+ 
                                        fd.isFieldExists()+ "));");
                    }
              }
               else if(fieldDescriptors[i] instanceof IdRefFieldDescriptor) {
                    IdRefFieldDescriptor fd = 
                        (IdRefFieldDescriptor)fieldDescriptors[i];
                    Class fieldType = fd.getFieldType();
                    if(fieldType != null) {
                        // The referenced type name is printed as a class literal followed by the
                        // dimension count, so it must be a name that compiles in the helper.
                        pw.println("            awsires.setFieldDescriptor(new " +
                                IdRefFieldDescriptor.class.getName() + 
                                 "(\"" +  fd.getFieldName() + "\", "+ 
                                 fd.getReferencedTypeName() +
                                 ".class, "+ 
                                 fd.getDimensions() +
                                 "));");
                   }
               }
               else {
                   // Plain field descriptors need a non-null field type, which is written as a
                   // class literal.
                   if(fieldDescriptors[i] instanceof FieldDescriptor) {
                       FieldDescriptor fd = 
                           (FieldDescriptor)fieldDescriptors[i];
                       Class fieldType = fd.getFieldType();
                       if(fieldType != null) {
                           pw.println("            awsires.setFieldDescriptor(new " + 
                                   FieldDescriptor.class.getName() + 
                                   "(\"" +  fd.getFieldName() + "\", "+ 
                                   fieldType.getName() + 
                                   ".class));");
                       }
                   }
                   else if(fieldDescriptors[i] instanceof CollectionFieldDescriptor) {
                       CollectionFieldDescriptor cfd = 
                           (CollectionFieldDescriptor)fieldDescriptors[i];
                       // Collection descriptors pass element type and collection type as class
                       // literals, with no null check on either.
                       pw.println("            awsires.setFieldDescriptor(new " + 
                               CollectionFieldDescriptor.class.getName() + 
                               "(\"" +  cfd.getFieldName() + "\", "+ 
                               cfd.getElementType().getName() + 
                               ".class, " +
                               cfd.getCollectionType().getName() +
                               ".class" +
                               "));");
                   }
                   else if(fieldDescriptors[i] instanceof ArrayFieldDescriptor) {
                       ArrayFieldDescriptor afd = 
                           (ArrayFieldDescriptor)fieldDescriptors[i];
                       // Array descriptors pass only the field name and the element type.
                       pw.println("            awsires.setFieldDescriptor(new " + 
                               ArrayFieldDescriptor.class.getName() + 
                               "(\"" +  afd.getFieldName() + "\", "+ 
                               afd.getElementType().getName() + 
                               ".class" +
                               "));");
                   }
                   else if(fieldDescriptors[i] instanceof MapFieldDescriptor) {
                       MapFieldDescriptor mfd = 
                           (MapFieldDescriptor)fieldDescriptors[i];
                       String fieldName = mfd.getFieldName();
                       Class keyType = mfd.getKeyType();
                       Class valueType = mfd.getValueType();
                       Class mapType = mfd.getMapType();
                       // When no XML type can be resolved both parts become the text null inside
                       // quotes, so the generated code builds new QName("null", "null").
                       QName xmlType = getXmlType(mfd);
                       String xmlTypeNs = xmlType == null ? "null" : xmlType.getNamespaceURI();
                       String xmlTypeLp = xmlType == null ? "null" : xmlType.getLocalPart();
                       
                       pw.println(
                           "            awsires.setFieldDescriptor(new " + 
                           MapFieldDescriptor.class.getName() + "(" +
                           "\"" +  fieldName + "\", "+ 
                           keyType.getName() + ".class, " + 
                           valueType.getName() + ".class, " +
                           mapType.getName() + ".class, " +
                           "" + "new " + QName.class.getName() + "(" +
                           "\"" + xmlTypeNs +"\""+
                           ", " + 
                           "\"" + xmlTypeLp + "\"" +
                           "))" +
                           ");");
                   }
                   else if(fieldDescriptors[i] instanceof IdRefFieldDescriptor) {
                       
                          IdRefFieldDescriptor fd = 
                              (IdRefFieldDescriptor)fieldDescriptors[i];
                          Class fieldType = IDRef.class;
                          if(fieldType != null) {
                       
                              pw.println("            awsires.setFieldDescriptor(new " + 
                                      IdRefFieldDescriptor.class.getName() + 
                                      "(\"" +  fd.getFieldName() + "\", "+ 
                                      fieldType.getName() + 
                                   ".class));");
                          }
                          
                   }
               }
            }
         // Closes the generated instanceof block, printed only when that block was opened above.
         pw.println("        }");
         }
    }

    /**
     * When descriptor is null the emitter must be an AWSIEmitter, since its context is read
     * through a cast.
     */
    protected BaseFieldDescriptor[] findFieldDescriptors() {
        WSDescriptorContext ctx = null;
        if (descriptor == null){
            ctx  = ((AWSIEmitter)emitter).getDescriptorContext();
        }
        else {
            ctx = descriptor.getEmitterContext();
        }
        
        // A missing context yields null, which every caller treats the same as an empty descriptor
        // list.
        if (ctx == null) return null;
        BaseFieldDescriptor[] fieldDescriptors = ctx.getFieldDescriptors(type.getName());
        return fieldDescriptors;
    }
    
    /**
     * Return the name of the serializer factory class.
     */
    protected String getSerializerFactoryClass() {
        /** check if exception */
        try {
            // Loading the bean class can throw; any Throwable here falls through to the bean
            // serializer factory.
            Class javaType = ClassUtils.forName(type.getName());
            // Exception types get the exception serializer factory only when a descriptor exists
            // and its context is absent or not simulating the server side; with descriptor null an
            // exception type still gets the bean factory.
            if (Throwable.class.isAssignableFrom(javaType) && 
                    descriptor != null &&
                    (descriptor.getEmitterContext() == null ||
                     !descriptor.getEmitterContext().isServerSideSimulation())){
                // in case of exception return exception serializer
                return AWSIExceptionSerializerFactory.class.getName();
            }
        }
        catch(Throwable th){
            // do nothing
        }
        return AWSIBeanSerializerFactory.class.getName();
    }

    /**
     * Return the name of the deserializer factory class.
     */
    protected String getDeserializerFactroryClass() {
        // Used for every non-simple type; writeDeserializer overrides it for simple types.
        return AWSIBeanDeserializerFactory.class.getName();
    }

    /**
     * Write out the TypeDesc metadata for this class.
     */
    protected void writeMetaData(PrintWriter pw) throws IOException {
        
        // Runs before super.writeMetaData so the element types it changes are already changed when
        // that metadata is written.
        handleUnwrapedArraysMetaData();
        super.writeMetaData(pw);
        
        BaseFieldDescriptor[] fieldDescrs = findFieldDescriptors();
        
        // Without descriptors only the superclass metadata is written and no static block is
        // added.
        if (fieldDescrs == null || fieldDescrs.length == 0) {
            return;
        }

        // have fields described in descriptors
        pw.println();
        pw.println("    /// Needed to fix XmlType/Item type for types handled by AWSIDefMapSerializer ");
        pw.println("    static {");
        // The generated static block walks the fields of the generated typeDesc, treating a null
        // array as zero fields.
        pw.println("        " + FieldDesc.class.getName() + "[] desc = typeDesc.getFields();");
        pw.println("        int desc_len = desc == null ? 0 : desc.length;");
        pw.println("        for (int i = 0; i < desc_len; i++) {");
        pw.println("            " + FieldDesc.class.getName() + " fieldDesc = desc[i];");
        int fieldDescrs_len = fieldDescrs == null ? 0 : fieldDescrs.length;
        for (int i = 0; i < fieldDescrs_len; i++) {
            BaseFieldDescriptor fieldDescr = fieldDescrs[i];
            // Only map descriptors produce code inside the loop; with none, the generated block is
            // a loop with an empty body.
            if (!(fieldDescr instanceof MapFieldDescriptor)) {
                continue;
            }
            
            MapFieldDescriptor mfd = (MapFieldDescriptor) fieldDescr;
            String fieldName = mfd.getFieldName(); 
            /** resolve the xml type of the map */
            QName xmlType = getXmlType(mfd);
            String xmlTypeNs = xmlType == null ? "null" : xmlType.getNamespaceURI();
            String xmlTypeLp = xmlType == null ? "null" : xmlType.getLocalPart();
            // The generated test matches by field name and acts only on element descriptions,
            // leaving attribute fields of that name untouched.
            pw.println("            if ( fieldDesc.getFieldName().equals(\"" + fieldName + "\") && ");
            pw.println("                    fieldDesc instanceof " + ElementDesc.class.getName() + ") {");
            pw.println("                " + ElementDesc.class.getName() + " eld = (" + ElementDesc.class.getName() + ") fieldDesc;");
            // The XML type comes from getXmlType, which may also cache it on the descriptor; an
            // unresolved type is written as the text null for both parts.
            pw.println("                eld.setXmlType(new " + QName.class.getName() + "(" +
            "\"" + xmlTypeNs +"\""+
            ", " + 
            "\"" + xmlTypeLp + "\"" +"));");
            // Clearing the item QName in the generated code follows the setXmlType call, so the
            // element carries only the map's XML type.
            pw.println("                eld.setItemQName(null);");
            pw.println("            } // eof if " + fieldName);
        }
        pw.println("        } // eof for desc");
        pw.println("    }");
        pw.println();

    }

    /**
     * Write the deserializer factory method
     */
    protected void writeDeserializer(PrintWriter pw)  throws IOException {

        // Mirrors writeSerializer: simple types use Axis SimpleDeserializerFactory, and the nested
        // class name is the local name prefixed by an underscore.
        String dser = getDeserializerFactroryClass();
        if(type.isSimpleType()) {
            dser = " org.apache.axis.encoding.ser.SimpleDeserializerFactory";
        }
        String dserCLN = "_" + Utils.getJavaLocalName(dser);

        pw.println("    static class " + dserCLN + 
            " extends " + dser + "{");
        pw.println("        " + dserCLN + 
            "(Class clazz, javax.xml.namespace.QName qname) ");
        pw.println("        {");
        pw.println("           super(clazz, qname);");
        pw.println("        }");
        pw.println("        protected org.apache.axis.encoding.Deserializer " +
                   "getGeneralPurpose(java.lang.String mechanismType) {");
        pw.println("            return super.getGeneralPurpose(mechanismType);");
        pw.println("        }");
        pw.println("    }");

        // One static deserializer factory per helper, bound to the bean class and its parsed
        // QName.
        pw.println("    static " + dserCLN + " deserFactory = ");
        pw.println("        new " + dserCLN + "(" + type.getName() + ".class, ");
        pw.println("               javax.xml.namespace.QName.valueOf(\"" + type.getQName().toString() + "\"));");
        pw.println("    /**");
        pw.println("     * Get Custom Deserializer");
        pw.println("     */");
        pw.println("    public static org.apache.axis.encoding.Deserializer getDeserializer(");
        pw.println("           java.lang.String mechType, ");
        pw.println("           java.lang.Class _javaType,  ");
        pw.println("           javax.xml.namespace.QName _xmlType) {");
        pw.println("        org.apache.axis.encoding.Deserializer res = " + 
                   "deserFactory.getGeneralPurpose(mechType);");
        // Passing false makes the generated code test for and cast to AWSIBeanDeserializer instead
        // of the serializer class.
        writeTypeDefs(pw, false);
        pw.println("        return res;");
        pw.println("    }");
        pw.println();
    }

    /**
     * Captures everything the superclass writes so the text can be rewritten before it reaches the
     * real writer.
     */
    protected void writeFileBody(PrintWriter pw) throws IOException {

        StringWriter sw = new StringWriter();
        // Autoflush is on, but the explicit flush below still makes sure the buffer holds all
        // output before it is read.
        PrintWriter pww = new PrintWriter(sw, true);

        super.writeFileBody(pww);

        pww.flush();
        String body = sw.toString();

        String newTypeDescClass = "new " + TypeDesc.class.getName();
        String newAwsiTypeDescClass = "new " + AWSITypeDesc.class.getName();

        // Every "new org.apache.axis.description.TypeDesc" in the body becomes "new
        // mellano.awsi.ser.AWSITypeDesc". The match is plain text, so any longer name starting with
        // it is rewritten too.
        body = StringUtils.replaceAll(body, newTypeDescClass, newAwsiTypeDescClass);

        // The rewritten body goes out in one print, then the real writer is flushed.
        pw.print(body);
        pw.flush();
    }

    /**
     * Return the xml type of the map field, resolving it from the
     * default map serializer when not yet set.
     */
    protected QName getXmlType(final MapFieldDescriptor mfd) {
        // A type already on the descriptor is returned as is; a resolved one is stored back, so
        // the later call from writeMetaData reuses what writeTypeDefs found.
        QName xmlType = mfd.getXmlType();
        if (xmlType == null && descriptor != null) {
            WSDescriptorContext ctx = descriptor.getEmitterContext();
            if (ctx != null) {
                Class keyType = mfd.getKeyType();
                Class valueType = mfd.getValueType();
                // The default map serializer for this key and value pair supplies the XML type;
                // with no descriptor or no context the result stays null.
                AWSIDefMapSerializerFactory dmSer = ctx.getDefMapSerializer(keyType, valueType, null);
                xmlType = dmSer.getXmlType(); 
                mfd.setXmlType(xmlType);
            }
        }
        return xmlType;
    }

    /**
     * For abstract types, clear the "dims" of non-base array element types
     * so that axis does not treat them as unwrapped arrays.
     */
    protected void handleUnwrapedArraysMetaData() throws IOException {
        // Only types whose schema node says abstract="true" are changed; all others return at
        // once.
        if (type == null || 
                isAbstractType(type) == false) {
            return;
        }
        Vector typeElements = type.getContainedElements();
        if (typeElements == null || typeElements.size() == 0) {
            return;
        }
        for (int i=0; i < typeElements.size(); i++) {
            ElementDecl decl = (ElementDecl)typeElements.get(i);
            // Null entries and any-elements have no element type to change.
            if (decl == null || decl.getAnyElement()) {
                continue;
            }
            TypeEntry innerType = decl.getType();
            // A dimension string longer than one character counts, so [] with length 2 qualifies
            // while an empty string does not.
            boolean hasDims = innerType.getDimensions() != null && 
                innerType.getDimensions().length() > 1;
            // Base types keep their dimensions; only non-base array element types are changed.
            if (hasDims == false || innerType.isBaseType()) {
                continue;
            }
            try {
                // TypeEntry has no setter for its dimensions, so reflection finds any declared
                // field named dims, ignoring case, and sets it to an empty string on that entry
                // object itself, which everything else reading the entry later also sees.
                Field[] allFields = TypeEntry.class.getDeclaredFields();
                int len =  allFields != null ? allFields.length : 0;
                for (int j = 0; j < len; j++) {
                    if (allFields[j].getName().equalsIgnoreCase("dims")) {
                        allFields[j].setAccessible(true);
                        allFields[j].set(innerType, "");
                    }
                }
            } catch( Exception e ) {
                // Any reflection failure aborts generation with a RuntimeException carrying only
                // this message, without the original exception as cause.
                String msg = "AWSIBeanHelperWriter#writeMetaData | has failed to chnage 'dlim' field value \n(trying to fix axis unwrap arrays helpers type bug)";
                throw new RuntimeException( msg);
            }
        }
    }

    /**
     * Check whether the type's node is declared with abstract="true"
     */
    protected boolean isAbstractType(final TypeEntry type) {
        // A missing node, a missing abstract attribute or any value other than true, compared
        // ignoring case, gives false.
        Node typeNode = type.getNode();
        if (typeNode != null) {
            NamedNodeMap attributes = typeNode.getAttributes();
            if (attributes != null) {
                Node node = attributes.getNamedItem("abstract");
                if (node != null && node.getNodeValue().equalsIgnoreCase("true")) {
                    return true;
                }
            }
        }
        return false;
    }
    
}
