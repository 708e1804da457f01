/*
 * Generates the Axis binding stub class for one WSDL binding and adjusts its output in several
 * ways. It names the class after the descriptor's port type and writes its own header. It rewrites
 * bean serializer factory class names in the generated body. Operations whose declared exceptions
 * go beyond RemoteException are wrapped. Custom serializer registrations are emitted.
 * writeFileBody first runs updateTypes, which mutates the shared symbol-table TypeEntry objects,
 * and then lets the base writer call the operation, response and serialization hooks overridden
 * here. Those hooks swap parms.signature and the return type temporarily and restore them in
 * finally blocks.
 */
package mellano.awsi.generator.toJava;

import mellano.awsi.AWSIVersion;
import mellano.awsi.generator.AWSITypeMapping;
import mellano.awsi.generator.CustomSerDescriptor;
import mellano.awsi.generator.WSDescriptor;
import mellano.awsi.ser.AWSIBeanDeserializerFactory;
import mellano.awsi.ser.AWSIBeanSerializerFactory;
import mellano.awsi.ser.AWSICharacterDeserializerFactory;
import mellano.awsi.ser.AWSICharacterSerializer;
import mellano.awsi.ser.AWSICharacterSerializerFactory;
import mellano.awsi.ser.AWSILocaleDeserializerFactory;
import mellano.awsi.ser.AWSILocaleSerializerFactory;
import mellano.awsi.ser.AWSITimeZoneDeserializerFactory;
import mellano.awsi.ser.AWSITimeZoneSerializerFactory;
import mellano.awsi.ser.AWSITimestampDeserializerFactory;
import mellano.awsi.ser.AWSITimestampSerializerFactory;
import mellano.awsi.util.AWSIClassUtils;
import mellano.awsi.util.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Operation;
import javax.wsdl.PortType;
import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.SerializerFactory;

import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.encoding.ser.SimpleSerializerFactory;
import org.apache.axis.utils.ClassUtils;
import org.apache.axis.wsdl.symbolTable.BaseType;
import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.CollectionType;
import org.apache.axis.wsdl.symbolTable.Parameter;
import org.apache.axis.wsdl.symbolTable.Parameters;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaStubWriter;

/**
 * Stub-file-writer used by the Emitter to write the binding stubs of WSDL types.
 * It replaces the bean serializer/deserializer factory names in the generated stub with the AWSI
 * serializer/deserializer factory names, so that the AWSI factories are used at runtime.
 */
public class AWSIStubWriter extends JavaStubWriter {

	/**
	 * Kept so updateTypes can reach the binding's port type and the Parameters of each operation.
	 */
	private BindingEntry bEntry;

    /**
     * Constructor.
     *
     * @param  emitter  Emitter
     * @param  bEntry   BindingEntry
     * @param  symbolTable  SymbolTable  */
    public AWSIStubWriter(Emitter emitter, BindingEntry bEntry, SymbolTable symbolTable) {
        super(emitter, bEntry, symbolTable);
        this.bEntry = bEntry;
        // A descriptor exists only under an AWSIEmitter; otherwise, or when the port type is null
        // or empty, the base writer's class name stands. For example, port type "Orders" gives
        // "OrdersSoapBindingStub".
        WSDescriptor descriptor = getAttachedWSDescriptor();
        if (descriptor != null) {
            String s = descriptor.getPortType();
            if (s != null && s.length() > 0)
                this.className = s + "SoapBindingStub";
        }
    }

    /**
     * Uses the possibly renamed className, and stamps the current time, so two runs never produce
     * identical headers.
     */
    protected void writeHeaderComments(PrintWriter pw) throws IOException {
        pw.println("/**");
        pw.println(" * " + NamesHelper.getFullClassName(packageName, className));
        pw.println(" *");
        pw.println(" * This file was auto-generated from WSDL");
        pw.println(" * by the " + AWSIVersion.getVersionString() + " WSBuilder.");
        pw.println(" * " + new Date());
        pw.println(" */");

    }


    /**
     * Always answering false means this writer never treats the stub file as already generated.
     */
    protected boolean isFileGenerated(String file) {
        return false;
    }

    /**
     * Override of the writeFileBody method that will simply replace the bean serializer/deserializer names
     * which were generated in this class with the AWSI equivalents (AWSIBeanSerializerFactory and
     * AWSIBeanDeserializerFactory).
     *
     * @param  pw  PrintWriter
     * @throws IOException
     */
    @Override
    protected void writeFileBody(PrintWriter pw) throws IOException {
        // Must run before the base body is produced, so that body already sees the char and custom
        // XML types set on the TypeEntry objects.
        updateTypes();
        // The base body is rendered into a buffer so its text can be rewritten before anything
        // reaches pw.
        StringWriter sw = new StringWriter();
        PrintWriter pww = new PrintWriter(sw, true);
        super.writeFileBody(pww);
        pww.flush();
        String body = sw.toString(); // super.writeFileBody

        // A plain text replacement of every occurrence of the fully qualified name. The
        // deserializer name does not contain the serializer name, so the order of the two passes
        // does not matter.
        String jbeanserclass = BeanSerializerFactory.class.getName();
        String awsibeanserclass = AWSIBeanSerializerFactory.class.getName();
        body = StringUtils.replaceAll(body, jbeanserclass, awsibeanserclass);

        String jbeandeserclass = BeanDeserializerFactory.class.getName();
        String awsibeandeserclass = AWSIBeanDeserializerFactory.class.getName();
        body = StringUtils.replaceAll(body, jbeandeserclass, awsibeandeserclass);

        pw.print(body);
        pw.flush();
    }

    /**
     * Stub (Binding) give us the ability to declare class with non exception throwing signature and still be able
     * to throw exceptions (Meaning inner signature/jvm-signature should be different from the declared signature).
     *
     * @param pw                PrintWriter
     * @param operation         BindingOperation
     * @param parms             Parameters
     * @param soapAction        String
     * @param opStyle           String
     * @param oneway            boolean
     * @param opIndex           int
     */
    @Override
    protected void writeOperation(PrintWriter pw, BindingOperation operation, Parameters parms, String soapAction, String opStyle, boolean oneway, int opIndex) {
        // Standard generation applies when no exceptions are declared, or when exactly one is
        // declared and it is RemoteException or a subclass.
        Class[] exceptions = SignatureHelper.getExceptions(parms.signature);
        if (exceptions == null || exceptions.length == 0 || (exceptions.length == 1 && RemoteException.class.isAssignableFrom(exceptions[0]))) {
            // Standard call
            super.writeOperation(pw, operation, parms, soapAction, opStyle, oneway, opIndex);
        } else {
            // Otherwise a public wrapper keeps the original signature and calls a private
            // "_"-prefixed method. For "get(int id) throws java.rmi.RemoteException, MyEx", it
            // writes "_get(id)" and rethrows re.detail as MyEx when it is one.
            String sign = parms.signature;
            String[] params = SignatureHelper.getParamNames(sign);
            try {
                pw.println(parms.signature + " {");
                pw.println("        try {");
                pw.print("            ");
                // Void operations have no returnParam, so the call is written without "return".
                if (parms.returnParam != null) {
                    pw.print("return ");
                }
                String oldOperationName = SignatureHelper.getOperationName(parms.signature);
                String newOperationName = '_' + oldOperationName;
                pw.print(newOperationName + '(');
                for (int i = 0; i < params.length; i++) {
                    if (i > 0) {
                        pw.print(", ");
                    }
                    pw.print(params[i]);
                }
                pw.println(");");
                pw.println("        } catch(java.rmi.RemoteException re) {");
                pw.println("            Throwable t = re.detail;");
                // Writes one if/else-if chain over the declared exception classes in signature
                // order, so the first matching class wins.
                for (int i = 0; i < exceptions.length; i++) {
                    if (i > 0) {
                        pw.println("            } else if(t instanceof " + exceptions[i].getName() + ") {");
                    } else {
                        pw.println("            if(t instanceof " + exceptions[i].getName() + ") {");
                    }
                    pw.println("                throw (" + exceptions[i].getName() + ")t;");
                }
                pw.println("            }");
                // A detail that matches none of the classes, including a null detail, ends with
                // the original RemoteException being rethrown.
                pw.println("            throw re;");
                pw.println("        }");
                pw.println("    }");
                pw.println();
                // The base writer then emits the real call under the renamed private signature.
                // Its nested writeResponseHandling also sees this altered signature.
                parms.signature = altOperationSignature(parms.signature, oldOperationName, newOperationName);
                super.writeOperation(pw, operation, parms, soapAction, opStyle, oneway, opIndex);
            } finally {
                // Restores the shared Parameters signature even if generation throws, so later
                // hooks see the original.
                parms.signature = sign;
            }
        }
    }

    /**
     * Each replacement touches only the first occurrence. For example, "public int add(int a)
     * throws X" becomes "private int _add(int a) throws X".
     */
    private String altOperationSignature(String sign, String oldName, String newName) {
        sign = StringUtils.replaceFirst(sign, oldName + "(", newName + "(");
        sign = StringUtils.replaceFirst(sign, "public", "private");
        return sign;
    }

    /**
     * Before executing super.writeFileBody we update the type definitions of the operation parameters and return
     * values, so that simple chars and custom serializers get their XML types in the binding.
     */
    private void updateTypes() {
        // descriptor may be null. In that case neither the char rule nor any custom serializer
        // applies, and the loop changes nothing.
        WSDescriptor descriptor = getAttachedWSDescriptor();
        Binding binding = bEntry.getBinding();
        PortType portType = binding.getPortType();
        List operations = portType.getOperations();
        for (int i = 0; i < operations.size(); i++) {
            Operation op = (Operation)operations.get(i);
            Parameters params = bEntry.getParameters(op);
            for (int j = 0; j < params.list.size(); j++) {
                Parameter p = (Parameter)params.list.get(j);
                TypeEntry t = p.getType();
                // The char rule applies only when the descriptor enables it, and matches both the
                // primitive name "char" and "java.lang.Character".
                if (descriptor != null && descriptor.isUseSimpleChar() && (char.class.getName().equals(t.getName()) || Character.class.getName().equals(t.getName()))) {
                    t.setRefType(new BaseType(AWSICharacterSerializer.CHAR_QNAME));
                }
                // Every declared serializer whose Java class name equals the type name sets the
                // ref type. If several match, the last one in the array wins, and it also
                // overrides the char rule above.
                CustomSerDescriptor[] customSerializers = descriptor != null ? descriptor.getCustomSerializers() : null;
                int customSerializersLen = (customSerializers != null ? customSerializers.length : 0);
                for (int k = 0; k < customSerializersLen; k++) {
                    Class dJavaType = customSerializers[k].getJavaType();
                    QName dXmlType  = customSerializers[k].getXmlType();
                    if (dJavaType.getName().equals(t.getName())) {
                        t.setRefType(new BaseType(dXmlType));
                    }
                }
            }
            // The return value gets the same two rules as the parameters; operations without a
            // return value skip them.
            if (params.returnParam != null) {
                TypeEntry t = params.returnParam.getType();
                if (descriptor != null && descriptor.isUseSimpleChar() && (char.class.getName().equals(t.getName()) || Character.class.getName().equals(t.getName()))) {
                    t.setRefType(new BaseType(AWSICharacterSerializer.CHAR_QNAME));
                }
                CustomSerDescriptor[] customSerializers = (descriptor == null ? null : descriptor.getCustomSerializers());
                int len = (customSerializers == null ? 0 : customSerializers.length);
                for (int k = 0; k < len; k++) {
                    Class dJavaType = customSerializers[k].getJavaType();
                    QName dXmlType = customSerializers[k].getXmlType();
                    if (dJavaType.getName().equals(t.getName())) {
                        t.setRefType(new BaseType(dXmlType));
                    }
                }
            }
        }
    }

    /**
     * For a collection of a base type, temporarily replaces the return type with a copy named after the
     * signature's return type, then restores the original return type.
     *
     * @param  pw          PrintWriter
     * @param  parameters  Parameters  */
    @Override
    protected void writeResponseHandling(PrintWriter pw, Parameters parameters) {
        // Read before anything changes, so the finally block can put back exactly this TypeEntry,
        // including null.
        String signature = parameters.signature;
        String signatureRetTypeName = SignatureHelper.getReturnType(signature);
        TypeEntry paramsRetType = parameters.returnParam != null ? parameters.returnParam.getType() : null;
        String paramsRetTypeName = paramsRetType != null ? paramsRetType.getName() : null;

        try {
            // Only collections whose element type is a base type are replaced. A fresh
            // CollectionType is filled with AWSIClassUtils.copy instead of renaming the entry in
            // place, because that entry is shared through the symbol table.
            if (paramsRetType instanceof CollectionType && paramsRetType.getRefType().isBaseType()) {
                CollectionType type = new CollectionType(paramsRetType.getQName(), paramsRetType.getRefType(), paramsRetType.getNode(), paramsRetType.getDimensions(), false);
                try {
					AWSIClassUtils.copy(paramsRetType, type);
				} catch (Exception e) {
					// The caller has no way to handle a checked exception from here, so it is wrapped
					throw new RuntimeException(e);
				}
                // Renamed only when the signature's return type name differs from the entry's
                // name. The base writer then works with the type named in the signature.
                if (!signatureRetTypeName.equals(paramsRetTypeName))
                    type.setName(signatureRetTypeName);
                parameters.returnParam.setType(type);
            }
            // Runs for every return type; only the base-type collection case sees the substituted
            // entry.
            super.writeResponseHandling(pw, parameters);
        } finally {
            // Runs even when the base writer throws, so the symbol table never keeps the temporary
            // copy.
            if (parameters.returnParam != null)
                parameters.returnParam.setType(paramsRetType);
        }
    }


    /**
     * @param  pw    PrintWriter
     * @param  type  TypeEntry  */
    @Override
    protected void writeSerializationInit(PrintWriter pw, TypeEntry type) {
        // Set when any collected descriptor matches this type's QName, and then replaces the base
        // registration.
        boolean doNotCallSuper = false;
        WSDescriptor descriptor = getAttachedWSDescriptor();
        List<CustomSerDescriptor> customSerializers = new ArrayList<CustomSerDescriptor>();

        // Descriptors are matched against this QName, not against the Java class name.
        QName qname = type.getQName();

        //Register serializer as declared in wsdl, if using AWSI we don't want to use the default beans serializers
        registerCustomAwsiSer(type, descriptor, customSerializers);

        //Here we actually register user defined serializers that overide the automatically generated serializers
        if (descriptor != null) {
            // Declared serializers are appended after the one derived from the type mapping. If
            // both match, both registrations are written, derived first.
            CustomSerDescriptor[] awsiDeclaredserialisers = descriptor.getCustomSerializers();
            if ((awsiDeclaredserialisers != null) && (awsiDeclaredserialisers.length > 0)) {
                List<CustomSerDescriptor> serList = Arrays.asList(awsiDeclaredserialisers);
                customSerializers.addAll(serList);
            }
        }
        for (CustomSerDescriptor customSer : customSerializers) {
            QName dXmlType = customSer.getXmlType();
            Class serFactory = customSer.getSerializerFactory();
            Class dserFactory = customSer.getDeserializerFactory();
            // The emitted lines fill the qName, cls and cached* variables used by the base
            // writer's generated code, one entry per match.
            if (dXmlType.equals(qname)) {
                pw.println("            qName = new " + QName.class.getName() + "(\"" + qname.getNamespaceURI() + "\", \"" + qname.getLocalPart() + "\");");
                pw.println("            cachedSerQNames.add(qName);");
                pw.println("            cls = " + type.getName() + ".class;");
                pw.println("            cachedSerClasses.add(cls);");
                pw.println("            cachedSerFactories.add(" + serFactory.getName() + ".class);");
                pw.println("            cachedDeserFactories.add(" + dserFactory.getName() + ".class);");
                doNotCallSuper = true;
            }
        }

        // Types with no matching descriptor keep the standard registration written by the base
        // class.
        if (!doNotCallSuper) {
            super.writeSerializationInit(pw, type);
        }
    }

    /**
     * Adds at most one descriptor. The type must be loadable and mapped to a non-simple serializer
     * factory.
     */
    private void registerCustomAwsiSer(TypeEntry type, WSDescriptor descriptor, List<CustomSerDescriptor> customSerializers) {
        String clazzName = type.getName();
        Class clazz = null;

        // Throwable is caught so that any load failure, including linkage errors, simply skips
        // registration.
        try {
            clazz = ClassUtils.forName(clazzName);
        } catch (Throwable th) {
            // class not loadable: no custom serializer is registered
        }

        if (clazz != null) {
            AWSITypeMapping mapping = AWSITypeMapping.getInstance(descriptor);
            SerializerFactory sf = mapping.getSerializer(clazz, type.getQName());
            DeserializerFactory df = mapping.getDeserializer(clazz, type.getQName());

            // SimpleSerializerFactory results are left to the base registration.
            if ((sf != null) && !(sf instanceof SimpleSerializerFactory)) {
                // No deserializer registered: pick the one matching the serializer factory
                if (df == null) {
                    if (sf instanceof AWSICharacterSerializerFactory) {
                        df = AWSICharacterDeserializerFactory.create(clazz, type.getQName());
                    } else if (sf instanceof AWSITimestampSerializerFactory) {
                        df = AWSITimestampDeserializerFactory.create(clazz, type.getQName());
                    } else if (sf instanceof AWSITimeZoneSerializerFactory) {
                        df = AWSITimeZoneDeserializerFactory.create(clazz, type.getQName());
                    } else if (sf instanceof AWSILocaleSerializerFactory) {
                        df = AWSILocaleDeserializerFactory.create(clazz, type.getQName());
                    } else {
                        df = AWSIBeanDeserializerFactory.create(clazz, type.getQName());
                    }
                }
                // Records factory classes rather than instances, since the generated code
                // registers them by class literal.
                CustomSerDescriptor desc = new CustomSerDescriptor(clazz, type.getQName(), sf.getClass(), df.getClass());
                customSerializers.add(desc);
            }
        }
    }

    /**
     * @return the fully qualified name of the generated stub class
     */
    public String getQualifiedClassName() {
        // Reflects the port-type-based name when the constructor replaced className.
        return this.packageName + "." + this.className;
    }

    /**
     * Returns null for any other emitter. That turns off port-type naming, the char rule and the
     * declared serializers.
     */
    protected WSDescriptor getAttachedWSDescriptor() {
        return emitter instanceof AWSIEmitter ? ((AWSIEmitter)emitter).getDescriptor() : null;
    }
}
