/*
 * Pairs a WS-Security element QName with the name of a WSS4J Processor class and describes that
 * pair for a self-describing argument model. setProcessorClass loads the named class to check that
 * it implements Processor before storing the name. getArgumentDescription parses this class with
 * ClassParser and turns its elementType component into a closed enumeration whose values come from
 * getAllTypes. Those values are the public final QName fields of WSSecurityEngine, the SAML2
 * assertion element name, and the names listed in the awsi.wss4j.processors property.
 */
package mellano.awsi.tools.configuration.addons.wss4j;

import mellano.awsi.common.AWSIProperties;
import mellano.awsi.tools.wsdl.ArgumentDescription;
import mellano.awsi.tools.wsdl.ClassParser;
import mellano.awsi.tools.wsdl.arguments.CompoundArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.EnumerationArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.SelfDescribing;
import mellano.awsi.util.AWSIClassUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import org.apache.ws.security.WSSecurityEngine;
import org.apache.ws.security.processor.Processor;
import org.opensaml.saml2.core.Assertion;

public class ProcessorConfiguration implements SelfDescribing, Cloneable {

    /**
     * Holds extra element names written as QName strings, either {namespace}local or a bare local
     * name.
     */
    public final static String AWSI_PROCESSORTYPES_PN = "awsi.wss4j.processors";

    public final static String AWSI_PROCESSORTYPES_DELIMITER = ",";
    
    /**
     * Must match the name of the elementType field, because getArgumentDescription finds the
     * component to restrict by this maiden name.
     */
    protected final static String elementType_FieldName = "elementType";

    protected QName elementType = null;

    protected String processorClass = null;

    public QName getElementType() {
        return elementType;
    }

    public void setElementType(final QName elementType) {
        this.elementType = elementType;
    }

    public String getProcessorClass() {
        return processorClass;
    }

    /**
     * A non-blank name is loaded through the default class loader and kept only if it implements
     * Processor; null or blank clears the field. Any failure, including the
     * IllegalArgumentException thrown here, is caught and printed, so the caller sees no exception
     * and the previous value stays.
     */
    public void setProcessorClass(final String processorClass) {
        try {
            if (processorClass != null && !"".equals(processorClass.trim())) {
                Class clazz = AWSIClassUtils.getDefaultClassLoader().loadClass(processorClass);
                if (!Processor.class.isAssignableFrom(clazz)) {
                    throw new java.lang.IllegalArgumentException("Class "
                            + processorClass + " does not implement "
                            + Processor.class.getName() + " interface");
                }
                this.processorClass = processorClass;
            } else {
                this.processorClass = null;
            }
        } catch (Throwable th) {
            System.out.println("--failed to load processor class: "
                    + processorClass);
            th.printStackTrace();
        }
    }

    /**
     * QName and String fields are immutable, so the shallow copy is sufficient.
     */
    public Object clone() throws CloneNotSupportedException {
        ProcessorConfiguration that = (ProcessorConfiguration)super.clone();
        return that;
    }
    
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        
        final ProcessorConfiguration that = (ProcessorConfiguration)o;
        if (elementType != null ? !elementType.equals(that.elementType) : that.elementType != null) return false;
        if (processorClass != null ? !processorClass.equals(that.processorClass) : that.processorClass != null) return false;
        
        return true;
    }
    
    public int hashCode() {
        int result = elementType != null ? elementType.hashCode() : 0;
        result = 31 * result + (processorClass != null ? processorClass.hashCode() : 0);
        return result;
    }
    
    /**
     * Only the first component whose maiden name is elementType is replaced; if none matches, the
     * parsed description is returned as it was. The enumeration is non-nillable, so a value must
     * be chosen. Each entry is keyed by QName.toString(), so a name with namespace urn:x and local
     * part Token appears as {urn:x}Token.
     */
    public static ArgumentDescription getArgumentDescription() throws Exception {
        ClassParser cp = new ClassParser();
        boolean isArray = false;
        ArgumentDescription descr = cp.parseArgumentClass(ProcessorConfiguration.class, isArray,
            "processorConfiguration"
        );
        CompoundArgumentDescription realDescr = (CompoundArgumentDescription)descr;
        ArgumentDescription[] descrs = realDescr.getComponents();
        int descrsLength = descrs == null ? 0 : descrs.length;
        ArgumentDescription argumentDescription = null;
        for (int i = 0; i < descrsLength; i ++) {
            argumentDescription = descrs[i];
            if (!elementType_FieldName.equals(argumentDescription.getMaidenName())) {
                continue;
            }
            // restrict the element type to the known processor types
            EnumerationArgumentDescription eand = new EnumerationArgumentDescription(argumentDescription);
            eand.setNillable(false);
            QName[] types = getAllTypes();
            int typesLength = types == null ? 0 : types.length;
            for (int j = 0; j < typesLength; j ++) {
                eand.addFixedEntry(types[j].toString(), types[j]);
            }
            descrs[i] = eand;
            break;
        }
        realDescr.setComponents(descrs);
        return realDescr;
    }
    
    /**
     * Places the WSS4J names first and the configured names after them; duplicates are kept.
     */
    protected static QName[] getAllTypes() {
        java.util.ArrayList<QName> allTypesList = new java.util.ArrayList<QName>();
        QName[] standardTypes = getWSS4JTypes();
        int standardTypesLength = standardTypes == null ? 0 : standardTypes.length;
        for (int i = 0; i < standardTypesLength; i ++) {
            allTypesList.add(standardTypes[i]);
        }
        QName[] awsiTypes = getAwsiTypes();
        int awsiTypesLength = awsiTypes == null ? 0 : awsiTypes.length;
        for (int i = 0; i < awsiTypesLength; i ++) {
            allTypesList.add(awsiTypes[i]);
        }
        return allTypesList.toArray(new QName[0]);
    }
    
    /**
     * Splits the property on commas and whitespace, so "{urn:x}Token, Other" yields {urn:x}Token
     * and Other with no namespace. An unset property gives an empty array.
     */
    protected static QName[] getAwsiTypes() {
        String awsiProcessors = AWSIProperties.getProperty(AWSI_PROCESSORTYPES_PN);
        if (awsiProcessors == null) {
            awsiProcessors = "";
        }
        java.util.ArrayList<QName> elements = new java.util.ArrayList<QName>();
        QName qname = null;

        StringTokenizer st = new StringTokenizer(awsiProcessors, " \t\r\n,");
        while (st.hasMoreTokens()) {
            qname = QName.valueOf(st.nextToken());
            elements.add(qname);
        }
        return elements.toArray(new QName[0]);
    }
    
    /**
     * getFields returns public fields, inherited ones included. Those that are final and declared
     * exactly as QName are read with a null receiver, which works for static fields; a failure on
     * any one field is printed and that field is skipped. The SAML2 assertion name is appended
     * last.
     */
    protected static QName[] getWSS4JTypes() {
        Class secEngineClass = WSSecurityEngine.class;
        Field[] allFields = secEngineClass.getFields();
        java.util.ArrayList<QName> elements = new java.util.ArrayList<QName>();
        QName qname = null;
        int allFieldsLength = allFields == null ? 0 : allFields.length;
        Field field = null;
        int mod = 0;
        for (int i = 0; i < allFieldsLength; i ++) {
            field = allFields[i];
            mod = field.getModifiers();
            if (Modifier.isPublic(mod) && Modifier.isFinal(mod) && field.getType() == QName.class) {
                try {
                    qname = (QName)field.get(null);
                    elements.add(qname);
                } catch (Throwable th) {
                    System.err.println("-- Ignorring failure: --");
                    th.printStackTrace();
                    System.err.println("--   -----------   --");
                }
            }
        }
        // Add the SAML2 assertion element type
        elements.add(Assertion.DEFAULT_ELEMENT_NAME);
        return elements.toArray(new QName[0]);
    }

}
