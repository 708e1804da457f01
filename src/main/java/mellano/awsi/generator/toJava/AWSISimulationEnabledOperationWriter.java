/*
 * Generates the Java source of an operation class that can send a call to a backend simulator
 * instead of the real target. writeMembers adds a volatile staticSimulator field. writeExecute
 * emits an executeSimulation method, built by writeSimulation, and an execute method that asks the
 * simulator class whether simulation is on before falling back to a local or EJB call.
 * writeSimulation converts the operation's fields to the target method's argument types through a
 * recording subclass of this writer, calls the simulator, then replays each recorded conversion in
 * reverse to copy results back. Simulator class names come from the binding entry's interface
 * name, so bEntry must be set before any writing method runs.
 */
package mellano.awsi.generator.toJava;

import mellano.awsi.generator.OperationDescriptor;
import mellano.awsi.generator.WSBuilder;
import mellano.awsi.generator.WSDescriptor;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.wsdl.fromJava.Namespaces;
import org.apache.axis.wsdl.fromJava.Types;
import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.Parameter;
import org.apache.axis.wsdl.symbolTable.Parameters;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaBindingWriter;
import org.apache.axis.wsdl.toJava.Utils;

class AWSISimulationEnabledOperationWriter extends AWSIOperationWriter {

    /**
     * Name of the local variable declared in the generated executeSimulation when the header is an
     * in-out parameter; the simulator receives this holder, and its value is passed to setHeader
     * afterwards.
     */
    public final static String HEADER_HOLDER_FIELD = "__headerHolder";
    /**
     * Binding entry whose INTERFACE_NAME dynamic variable names the simulator class;
     * simulatorClassName reads it on every call.
     */
    protected BindingEntry bEntry = null;

    public AWSISimulationEnabledOperationWriter(Emitter emitter, BindingEntry bEntry, String fullClassName, OperationDescriptor operation, Parameters parms) {
        super(emitter, fullClassName, operation, parms);
        this.bEntry = bEntry;
    }

    @Override
    protected void writeMembers(PrintWriter pw, OperationDescriptor operation, Parameters parms) throws IOException {
        // Inherited members are written first; the field added here is read by the generated
        // executeSimulation when static simulation is enabled.
        super.writeMembers(pw, operation, parms);
        pw.println("    /**");
        pw.println("     * Allow to execute a backend simulation");
        pw.println("     */");
        // The field type is the simulator's local name when its package name matches the simulated
        // class's, otherwise its full name; writeSimulation resolves its simulator type the same
        // way.
        pw.println("    private static volatile " + simulatorClassFixedName(simulatedClassName(), Utils.getJavaLocalName(simulatorClassName())) + " staticSimulator = null;");
    }

    @Override
    protected void writeExecute(PrintWriter pw, WSDescriptor descriptor, OperationDescriptor operation, Parameters parms, String operationClassName, boolean isRoute, Class javaClass, Class remoteClass) {
        pw.println("");
        // executeSimulation is emitted before execute, and javaClass is preferred over remoteClass
        // when looking up the method the simulator mirrors.
        writeSimulation(pw, operation, parms, (javaClass != null ? javaClass : remoteClass));
        pw.println();
        pw.println("    public void execute() throws Exception {");
        // The context class loader is swapped only when ClassLoaderKeeper supplies one; otherwise
        // ccl stays null and the finally block restores nothing.
        pw.println("        ClassLoader ccl = null;");
        pw.println("        ClassLoader cl = mellano.awsi.util.ClassLoaderKeeper.getThreadClassLoader();");
        pw.println("        if(cl != null) {");
        pw.println("            ccl = Thread.currentThread().getContextClassLoader();");
        pw.println("            Thread.currentThread().setContextClassLoader(cl);");
        pw.println("        }");
        pw.println("        try {");
        // The simulator's static isSimulated check runs before every other branch, so simulation
        // wins over local and EJB calls.
        pw.println("            if( " + simulatorClassName() + "." + "isSimulated" + "()) ");
        pw.println("                executeSimulation();");
        // A route picks local or EJB at run time through PREFER_LOCAL_CALL; otherwise a remote
        // class fixes EJB, and a Java class alone fixes a local call. With neither class and no
        // route, only the simulation branch is emitted, so a call that is not simulated does
        // nothing.
        if (isRoute) {
            pw.println("            else if(PREFER_LOCAL_CALL) ");
            pw.println("                    executeLocal();");
            pw.println("            else ");
            pw.println("                    executeEJB();");
            pw.println("");
        } else if (remoteClass != null) { // always EJB
            pw.println("           else ");
            pw.println("               executeEJB();");
        } else if (javaClass != null) {// always direct method invocation
            pw.println("           else");
            pw.println("                executeLocal();");
        }
        pw.println("        } finally {");
        pw.println("            if(ccl != null) {");
        pw.println("                Thread.currentThread().setContextClassLoader(ccl);");
        pw.println("            }");
        pw.println("        }");
        pw.println("    }");
    }

    /** The class the staticSimulator field is named after: the descriptor's impl, else this class. */
    protected String simulatedClassName() {
        return emitter.getDescriptor().getImpl() != null ? emitter.getDescriptor().getImpl().getName() : className;
    }

    protected String simulatorClassName() {
        // Derives the simulator's full name from the interface name stored in the binding entry,
        // using SimulatorGenerator's naming rule.
        return SimulatorGenerator.simulatorClassName((String) this.bEntry.getDynamicVar(JavaBindingWriter.INTERFACE_NAME));
    }

    @Override
    public boolean isOperationClassNameGenerated() {
        // True only when the emitter has already recorded this writer's output file among its
        // generated file names.
        return emitter.getGeneratedFileNames().contains(this.getFileName());
    }

    protected void writeSimulation(PrintWriter pw, OperationDescriptor operation, Parameters parms, Class targetClass) {
        // One record per argument conversion written while building the call, keeping both sides
        // so the conversion can be reversed afterwards.
        class ConvertedArgDesc {

            int sn;
            String toClsName, toObj, fromClsName, fromObj;
        }
        String localClassName = Utils.getJavaLocalName(simulatorClassName());
        // With no target class, the same name as the staticSimulator field in writeMembers.
        String simulatorClassName = simulatorClassFixedName(targetClass != null ? targetClass.getCanonicalName() : simulatedClassName(), localClassName);
        pw.println("    private void executeSimulation() throws Exception {");
        pw.println("        " + simulatorClassName + " _callSimulator = null;");
        // The awsi.simulate.static property chooses between one shared simulator for all calls and
        // a fresh instance per call; Boolean.valueOf yields false when the property is missing.
        pw.println("        if ( Boolean.valueOf(mellano.awsi.common.AWSIProperties.getProperty(\""
                + "awsi.simulate.static" + "\")).booleanValue() ) {");
        // Double-checked locking on the simulator class; it relies on staticSimulator being
        // volatile, so a thread that sees a non-null reference also sees a constructed object.
        pw.println("          if ( staticSimulator == null ) {");
        pw.println("             synchronized (" + simulatorClassName() + ".class) { ");
        pw.println("                if ( staticSimulator == null ) {");
        pw.println("                   staticSimulator = new " + simulatorClassName + "();");
        pw.println("                }");
        pw.println("             } // eof sync");
        pw.println("          } // eof if staticSimulator == null");
        pw.println("          _callSimulator =  staticSimulator;");
        pw.println("        } // eof if static simulation");
        pw.println("        else ");
        pw.println("           _callSimulator = new " + simulatorClassName + "();");
        pw.println("");
        List convertedArgsList = new ArrayList();
        Parameter header = null;
        boolean inOutHeader = false;
        if (emitter.getDescriptor().getHeader() != null) {
            // Stops at the first parameter that isHeaderParam accepts; any later header parameters
            // are ignored.
            for (int i = 0; i < parms.list.size() && header == null; i++) {
                Parameter param = (Parameter) parms.list.get(i);
                if (this.isHeaderParam(param)) {
                    header = param;
                }
            }
            inOutHeader = (header != null && header.getMode() == Parameter.INOUT);
            if (inOutHeader) {
                // The header's QName uses the descriptor's namespace when one is given, else a
                // namespace made from the header class name. The local name also comes from that
                // class name, and the symbol table type found under this QName yields the holder
                // class.
                String headerNSstring = emitter.getDescriptor().getHeader().getNamespace() != null ? emitter.getDescriptor().getHeader().getNamespace() : Namespaces.makeNamespace(emitter.getDescriptor().getHeader().getCls().getName());
                String headerLocalName = Types.getLocalNameFromFullName(emitter.getDescriptor().getHeader().getCls().getName());
                QName headerQN = new QName(headerNSstring, headerLocalName);
                org.apache.axis.wsdl.symbolTable.Type headerType = emitter.getSymbolTable().getType(headerQN);
                String holderType = Utils.holder(headerType, emitter);
                pw.println("        " + holderType + " " + HEADER_HOLDER_FIELD + " = new " + holderType + "();");
                // The holder is filled from the generated class's header field before the
                // simulator call.
                pw.println("        __headerHolder.value = " + WSBuilder.HEADER_FIELD + ";");
            }
        }
        Method calledMethod = targetClass != null ? findMatchingMethod(targetClass, operation, parms) : null;
        // With no target class or no matching method, the warning goes both to the generator's
        // stderr and into the generated method. The method is closed here without calling the
        // simulator.
        if (calledMethod == null) {
            System.err.println("Warning! Cannot find target method for operation " + operation.getWSName() + " in the class " + targetClass + " => WS operation will not call any application method. Please fix.");
            pw.println("System.err.println(\"Warning! Cannot find target method for operation " + operation.getWSName() + " in the class " + targetClass + " => WS operation will not call any application method.\");");
            pw.println("    }");
            return;
        } else {
            // Records every argument conversion so the reverse conversions can be written after the simulator call
            class NonConvertingOperationWriter extends AWSISimulationEnabledOperationWriter {

                public NonConvertingOperationWriter(Emitter emitter, BindingEntry bEntry, String fullClassName, OperationDescriptor operation, Parameters parms) {
                    super(emitter, bEntry, fullClassName, operation, parms);
                }

                @Override
                protected String convert(PrintWriter pw, int sn, String toClsName, String toObj, String fromClsName, String fromObj, int indent) {
                    // Arguments where either side is a List are passed through unchanged instead
                    // of converted, but they are still recorded; for example, a List-typed fromObj
                    // "items" yields "items" as the argument expression.
                    Class fromClz = fromClsName != null ? toClass(fromClsName) : null;
                    Class toClz = toClsName != null ? toClass(toClsName) : null;
                    Class listCLASS = List.class;
                    boolean isLists = fromClz != null && listCLASS.isAssignableFrom(fromClz) || toClz != null && listCLASS.isAssignableFrom(toClz);
                    String res = isLists ? fromObj : super.convert(pw, sn, toClsName, toObj, fromClsName, fromObj, indent);
                    ConvertedArgDesc desc = new ConvertedArgDesc();
                    desc.sn = sn;
                    desc.fromClsName = fromClsName;
                    desc.fromObj = fromObj;
                    desc.toClsName = toClsName;
                    desc.toObj = res;
                    convertedArgsList.add(desc);
                    return res;
                }

                @Override
                protected String convertDefMap(PrintWriter pw, int sn, String toClsName, String toObj, String fromClsName, String fromObj, int indent) {
                    // Returning null means map-default conversions emit nothing and add no record.
                    return null;
                }
            }
            // Used only through prepareCallArgsList and its conversion hooks, which append to this
            // method's convertedArgsList.
            AWSIOperationWriter owr = new NonConvertingOperationWriter(emitter, null, "", null, null);
            // Returns the argument expressions in order; any conversion code is written to pw
            // before the call line.
            List args = owr.prepareCallArgsList(pw, operation, parms, calledMethod, "_callSimulator", 2);
            pw.print("        ");
            if (parms.returnParam != null) {
                // The simulator's result is assigned to the generated field of the return
                // parameter.
                pw.print(getFieldName(parms.returnParam) + " = ");
            }
            pw.print("_callSimulator.");
            pw.print(calledMethod.getName());
            pw.print("(");
            for (int i = 0; i < args.size(); i++) {
                String argname = (String) args.get(i);
                pw.print(argname);
                if (i < args.size() - 1) {
                    pw.print(",");
                }
            }
            // The header goes last, after the converted arguments, with a comma only if earlier
            // arguments exist; for example, args [a, b] with an in-out header give
            // (a,b,__headerHolder).
            if (emitter.getDescriptor().getHeader() != null) {
                if (args.size() > 0) {
                    pw.print(",");
                }
                String headerArg = inOutHeader ? HEADER_HOLDER_FIELD : header.getName();
                pw.print(headerArg);
            }
            pw.println(");");
            pw.println();
            // Each recorded conversion is replayed with from and to swapped, through the inherited
            // convert rather than the recording override, so values the simulator set flow back to
            // the original objects; list pass-throughs are replayed as well.
            for (int i = 0; i < convertedArgsList.size(); i++) {
                ConvertedArgDesc desc = (ConvertedArgDesc) convertedArgsList.get(i);
                super.convert(pw, desc.sn, desc.fromClsName, desc.fromObj, desc.toClsName, desc.toObj, 2);
            }
            if (emitter.getDescriptor().getHeader() != null && inOutHeader) {
                String headerArg = inOutHeader ? HEADER_HOLDER_FIELD + ".value" : header.getName();
                pw.println("        this.setHeader(" + headerArg + ");");
                // For CommonHeader subclasses, a header the simulator left null is replaced by a
                // new instance of get_headerType, so setSimulated can mark every simulated
                // response.
                if (com.mellano.awsi.CommonHeader.v1.CommonHeader.class.isAssignableFrom(emitter.getDescriptor().getHeader().getCls())) {
                    pw.println("        if ( this.getHeader() == null )");
                    pw.println("            this.setHeader((" + emitter.getDescriptor().getHeader().getCls().getName() + ")");
                    pw.println("                                          this.get_headerType().newInstance());");
                    pw.println("        this.getHeader().setSimulated(Boolean.TRUE); ");
                }
            }
            pw.println("    }");
        }
    }

    private String simulatorClassFixedName(String targetClassName, String candidateClassName) {
        String simulatorClassName;
        // Keeps the candidate name when both package names match; otherwise it uses the full name
        // from simulatorClassName, so a candidate in a different package than the target yields
        // the full simulator name.
        if (!Utils.getJavaPackageName(candidateClassName).equals(Utils.getJavaPackageName(targetClassName))) {
            simulatorClassName = simulatorClassName();
        } else {
            simulatorClassName = candidateClassName;
        }
        return simulatorClassName;
    }
}
