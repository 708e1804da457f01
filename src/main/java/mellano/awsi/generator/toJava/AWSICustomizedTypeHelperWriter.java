/*
 * Writes the _Helper class that supplies a CustomizedTypeDescriptor for one type, through the
 * serializer and deserializer factories named below. writeMetaData looks up the type's descriptor
 * and, when hidden classes are configured, first adds hide entries through updateHiddenTypes. A
 * descriptor built for exactly this class is XML-encoded and embedded as a string constant, which
 * a generated static block decodes. A descriptor belonging to another class is fetched instead
 * from that class's generated helper. writeDescrInstantiation emits code that returns a clone of
 * the static field.
 */
package mellano.awsi.generator.toJava;

import mellano.awsi.generator.CustomizedFieldDescriptor;
import mellano.awsi.generator.CustomizedTypeDescriptor;
import mellano.awsi.generator.CustomizedTypeUtil;
import mellano.awsi.generator.EnumPersistenceDelegate;
import mellano.awsi.generator.SignatureDescriptor;
import mellano.awsi.ser.AWSICustomizedTypeDeserializerFactory;
import mellano.awsi.ser.AWSICustomizedTypeSerializerFactory;
import mellano.awsi.ser.CustomizedTypeDescriptorOwner;
import mellano.awsi.ser.CustomizedTypeRuntimeDescriptor;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.toJava.Emitter;

/**
 * This class allows to build xml descriptor string for the
 * {@link CustomizedTypeDescriptor}
 * 
 * 
 */

public class AWSICustomizedTypeHelperWriter extends AWSIDescriptorOwnerHelperWriter<CustomizedTypeDescriptorOwner> {
    /**
     * The generated static field that writeMetaData declares and writeDescrInstantiation's emitted
     * code clones; both depend on this one name.
     */
    public final static String DESCRIPTOR_VARNAME = "custDescriptor";
    
    /**
     * The intendation shift
     */
    
    protected String shift = "    ";

    /**
     * Constructor.
     * 
     * @param emitter
     * @param type
     * @param elements
     * @param extendType
     * @param attributes
     * @param reservedPropNames
     */
    
    protected AWSICustomizedTypeHelperWriter(Emitter emitter, TypeEntry type, Vector elements, TypeEntry extendType,
            Vector attributes, Set reservedPropNames) {
        super(emitter, type, elements, extendType, attributes, reservedPropNames);
    }
    
    @Override
    protected String getSerializerFactoryClass() {
        return AWSICustomizedTypeSerializerFactory.class.getName();
    }

    @Override
    protected String getDeserializerFactroryClass() {
        return AWSICustomizedTypeDeserializerFactory.class.getName();
    }

    /**
     * Writes Java package name to the file, followed by an import
     * of the type.
     * 
     * @param pw the writer
     * @throws IOException if anything is wrong
     */

    @Override
    protected void writePackage(PrintWriter pw) throws IOException {
        super.writePackage(pw);
        pw.println();
        pw.println("import " + type.getName() + ";");
        pw.println();
        pw.println();
    }

    /**
     * Writes Java code responsible for allocation of the
     * {@link CustomizedTypeDescriptor} instance and its initialization.
     * 
     * @param pw the writer
     * @throws IOException if anything is wrong
     */

    @Override
    protected void writeMetaData(PrintWriter pw) throws IOException {
        super.writeMetaData(pw);
        Class currClazz = getCurrentType();
        // Having no descriptor is fatal for this helper and aborts its generation with an
        // IOException.
        CustomizedTypeDescriptor currDescr = CustomizedTypeUtil.findDescriptor(currClazz, ((AWSIEmitter)emitter).getDescriptor());
        if (currDescr == null) {
            throw new IOException ("CustomizedTypeDescriptor is not found for: " + currClazz.getName());
        }
        if (descriptor != null
          && descriptor.getHiddenClassesA() != null
          && descriptor.getHiddenClassesA().size() > 0) {
        	try {
        		currDescr = updateHiddenTypes(currClazz, currDescr,
					descriptor.getHiddenClassesA());
        	} catch(Exception ex) {
        		ex.printStackTrace();
				StringWriter sw = new StringWriter();
				PrintWriter expw = new PrintWriter(sw);
				ex.printStackTrace(expw);
				expw.flush();
				throw new IOException(sw.toString());
        	}
        }
        // The XML is embedded only for a descriptor made for exactly this class; otherwise the
        // other class's helper provides it.
        if (currDescr.getCustomizedClass() == currClazz) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            XMLEncoder xmlEnc = new XMLEncoder(baos);
            // One delegate handles both enum types that appear in the descriptor graph.
            EnumPersistenceDelegate delegate = new EnumPersistenceDelegate();
            xmlEnc.setPersistenceDelegate(SignatureDescriptor.ArgumentType.class, delegate);
            xmlEnc.setPersistenceDelegate(CustomizedFieldDescriptor.SourceType.class, delegate);
            xmlEnc.writeObject(currDescr);
            xmlEnc.flush();
            xmlEnc.close();
            String xml = baos.toString("UTF-8");
            // Double quotes become apostrophes so the XML can sit inside a Java string literal;
            // the generated static block turns them back.
            xml = xml.replace('"', '\'');
            pw.println( shift + "final static String xmlized = \"\"");
            // Each XML line becomes one concatenated literal, with backslashes doubled. Example:
            // the line <a>x\y</a> is emitted as +"<a>x\\y</a>".
            StringTokenizer st = new StringTokenizer(xml, "\n");
            while (st.hasMoreTokens()) {
                String s = st.nextToken();    
                pw.println(shift + "+\"" + s.replace("\\", "\\\\") + "\"");
            }
            pw.println( shift + ";");
            pw.println();
            pw.println(shift + "final static " + CustomizedTypeDescriptor.class.getName() + " "
                            + DESCRIPTOR_VARNAME + ";");
            pw.println(shift + " static { // loading descriptor");
            pw.println(shift + shift + "String xml = xmlized.replace('\\'', '\"');");
            pw.println(shift + shift + ByteArrayInputStream.class.getName() + 
                       " bais = new " + ByteArrayInputStream.class.getName() + "(xml.getBytes());");
            pw.println(shift + shift + XMLDecoder.class.getName() + 
                       " decoder = new " + XMLDecoder.class.getName() + "(bais);");
            pw.println(shift + shift + DESCRIPTOR_VARNAME + " = (" 
                       + CustomizedTypeDescriptor.class.getName() + ")decoder.readObject();");
            pw.println(shift + " } //  loading descriptor");
            pw.println();
        } else {
            pw.println( shift + "final static " + CustomizedTypeDescriptor.class.getName() + " " 
                        + DESCRIPTOR_VARNAME + " = ");
            // Example: for customized class p.Base this emits new p.Base_Helper() followed by a
            // call to the getter that findDescriptorGetter returns.
            pw.println(shift + shift + shift + shift + "new " + currDescr.getCustomizedClass().getName()
                            + "_Helper()." + findDescriptorGetter().getName() + "();");
        }
        pw.println();
    }
    
    @Override
    protected void writeDescrInstantiation(PrintWriter pw) throws IOException {
        // Each call returns a clone rather than the shared static descriptor;
        // CloneNotSupportedException is rethrown wrapped in a RuntimeException.
        pw.println( shift + shift + "try { ");
        pw.println( shift + shift + shift + "return (" + CustomizedTypeDescriptor.class.getName() 
                       + ")" + DESCRIPTOR_VARNAME +".clone();");
        pw.println( shift + shift + " } catch (" + CloneNotSupportedException.class.getSimpleName() 
                       + " cnex ) {");
        pw.println( shift + shift + shift + "throw new " + RuntimeException.class.getSimpleName() 
                       + "(cnex);");
        pw.println( shift + shift + " }");
    }

    /**
     * Checks hidden types found in property list for given class, creates and
     * returns corresponding new customized type descriptor with additional
     * hidden fields
     * 
     * @param currentClazz the class whose properties are checked
     * @param customizedDescriptor found customized type descriptor
     * @param hiddenClassesList names of the classes to hide
     * @return modified customized type descriptor
     */

    protected CustomizedTypeDescriptor updateHiddenTypes (
            Class currentClazz,
            CustomizedTypeDescriptor customizedDescriptor,
            ArrayList<String> hiddenClassesList) throws Exception {
        // The input descriptor comes back unchanged when it is null, when the list is null or
        // empty, or when no property type is listed.
        CustomizedTypeDescriptor result = customizedDescriptor;
        if (customizedDescriptor == null
            || hiddenClassesList == null
            || hiddenClassesList.size() == 0) {
            return result;
        }
        ArrayList<String> propsToHide = new ArrayList<String>();
        CustomizedTypeRuntimeDescriptor runtimeDesc =
            CustomizedTypeRuntimeDescriptor.create(currentClazz, descriptor);
        BeanPropertyDescriptor[] props = runtimeDesc.getLocalBeanPropertyDescriptors();
        int propsLen = props == null ? 0 : props.length;
        for (int i = 0; i < propsLen; i++) {
            BeanPropertyDescriptor prop = props[i];
            Class propType = prop.getType();
            // Array properties are checked by their innermost component. Canonical names are
            // compared, so Foo[][] is checked as Foo, and list entries must use the source-form
            // name.
            while (propType.isArray()) {
                propType = propType.getComponentType();
            }
            String propTypeName = propType.getCanonicalName();
            if (hiddenClassesList.contains(propTypeName)) {
                propsToHide.add(prop.getName());
            }
        }
        if (propsToHide.size() == 0) {
            return result;
        }
        List<CustomizedFieldDescriptor> customizedFieldsList = new ArrayList<CustomizedFieldDescriptor>();
        // A descriptor made for this class gets cloned and keeps its field descriptors, with the
        // hide entries appended. A descriptor from another class is replaced by a new one for
        // currentClazz that holds only the hide entries.
        if (customizedDescriptor.getCustomizedClass() == currentClazz) {
            result = (CustomizedTypeDescriptor)customizedDescriptor.clone();
            CustomizedFieldDescriptor[] fields = customizedDescriptor.getCustomizedFieldDescriptors();
            if (fields != null) {
                customizedFieldsList.addAll(Arrays.asList(fields));
            }
        } else {
            result = new CustomizedTypeDescriptor();
            result.setCustomizedClass(currentClazz);
        }
        for (int i = 0; i < propsToHide.size(); i++) {
            String propName = propsToHide.get(i);
            CustomizedFieldDescriptor fieldDesc = new CustomizedFieldDescriptor();
            fieldDesc.setFieldName(propName);
            fieldDesc.setHide(true);
            customizedFieldsList.add(fieldDesc);
        }
        CustomizedFieldDescriptor[] newFields = customizedFieldsList.toArray(new CustomizedFieldDescriptor[0]);
        result.setCustomizedFieldDescriptors(newFields);
        return result;
    }
}
