/*
 * Generates the Java source of one web-service operation class, writing it through the Axis
 * JavaClassWriter template this class extends. writeFileBody emits the parameter fields and
 * accessors, then the identity methods, then the target lookup and execute methods, and adds a
 * callback method only for callback-style operations. The generated call goes through
 * writeTargetCall. It finds the application method by reflection and prints argument conversions
 * (convert, convertDefMap, writeArgArr). It then prints the call itself, the conversion of the
 * result back (writeResArr or convert) and copy-back of INOUT and OUT values. fieldNames and
 * usedFieldNames keep one field name per Parameter for the whole file, and var_count numbers the
 * temporary variables, so every emitter method refers to the same identifiers.
 */
package mellano.awsi.generator.toJava;

import mellano.awsi.AWSIVersion;
import mellano.awsi.async.CallbackOperation;
import mellano.awsi.common.ContextReceiver;
import mellano.awsi.common.IdentifiableOperation;
import mellano.awsi.common.ImplFactory;
import mellano.awsi.common.Operation;
import mellano.awsi.common.TargetCachingOperation;
import mellano.awsi.common.TargetReceiver;
import mellano.awsi.generator.ArrayImplTypeDescriptor;
import mellano.awsi.generator.BaseImplTypeDescriptor;
import mellano.awsi.generator.ImplTypeDescriptor;
import mellano.awsi.generator.ImplWriter;
import mellano.awsi.generator.MapImplTypeDescriptor;
import mellano.awsi.generator.OperationDescriptor;
import mellano.awsi.generator.ParameterDescriptor;
import mellano.awsi.generator.RoutingImplWriter;
import mellano.awsi.generator.WSBuilder;
import mellano.awsi.generator.WSDescriptor;
import mellano.awsi.generator.WSDescriptorContext;
import mellano.awsi.ser.AWSIDefMapSerializerFactory;
import mellano.awsi.ser.TypeDefPropertyDescriptor;
import mellano.awsi.util.ClassUtil;
import mellano.awsi.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.holders.Holder;

import org.apache.axis.constants.Style;
import org.apache.axis.utils.ClassUtils;
import org.apache.axis.utils.JavaUtils;
import org.apache.axis.wsdl.symbolTable.Parameter;
import org.apache.axis.wsdl.symbolTable.Parameters;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.GeneratedFileInfo;
import org.apache.axis.wsdl.toJava.JavaClassWriter;
import org.apache.axis.wsdl.toJava.Utils;

/**
 * One instance writes one operation class; the name maps and the temporary-variable counter live
 * for the instance's lifetime and are never cleared.
 */
public class AWSIOperationWriter extends JavaClassWriter
{

	/**
	 * Prefix of the array wrapper class names; getTypeClass and writeResArr strip it, and
	 * isCompatibleArray requires it.
	 */
	protected static final String     ARRAYCLASS_PREFIX = "ArrayOf";
	/**
	 * Prefix of generated loop index variables: nesting depth 0 uses k0, depth 1 uses k1, and so
	 * on.
	 */
	protected static final String     IPREFIX           = "k";
	/**
	 * Typed as the subclass so descriptor and generated-file lookups are available; the
	 * constructor's cast throws ClassCastException for any other Emitter.
	 */
	protected AWSIEmitter                    emitter;
	private WSDescriptor              descriptor;
	private OperationDescriptor       operation;
	private Parameters                parms;
	/**
	 * One level of generated indentation; each indent count prints this string that many times.
	 */
	protected String                  OFFSET            = "    ";
	/**
	 * Maps each Parameter to the field name it was given, so every later lookup for that parameter
	 * yields the same identifier.
	 */
	protected Map                     fieldNames        = new HashMap();
	/**
	 * Holds every field name already handed out, stored as both key and value; getFieldName checks
	 * it to avoid collisions.
	 */
	protected Map                     usedFieldNames    = new HashMap();

	/**
	 * The descriptor is read once from the emitter here and used for the whole file.
	 */
	public AWSIOperationWriter (Emitter emitter, String fullClassName, OperationDescriptor operation, Parameters parms) {
		super(emitter, fullClassName, "templateOperation");
		this.emitter = (AWSIEmitter)emitter;
		this.descriptor = this.emitter.getDescriptor();
		this.operation = operation;
		this.parms = parms;
	}

	/**
	 * The header ends with the current date and time, so two runs never produce byte-identical
	 * files.
	 */
	protected void writeHeaderComments (PrintWriter pw) throws IOException {
		pw.println("/**");
		pw.println(" * "+NamesHelper.getFullClassName(packageName,className));
		pw.println(" *");
		pw.println(" * This file was auto-generated from WSDL");
		pw.println(" * by the "+AWSIVersion.getVersionString()+" WSBuilder.");
		pw.println(" * "+new java.util.Date());
		pw.println(" */");
	}

	/**
	 * Field names are assigned lazily on first use, and writeMembers runs first, so collision
	 * suffixes follow the parameter list order rather than the call-argument order.
	 */
	protected void writeFileBody (PrintWriter pw) throws IOException {
		writeMembers(pw, operation, parms);
		writeIdentifiers(pw, operation);

		writeCallPart(pw, descriptor, operation, parms, className);

		// Invocation style 1 marks a callback operation; getImplementsText and writeMembers apply
		// the same test.
		boolean callback = operation.getInvocationStyle() == 1;
		if ( callback ) writeCallback(pw, descriptor, operation, parms);
	}

	/**
	 * The operation's own base class takes precedence over the descriptor-wide one; with neither,
	 * the class has no extends clause. The trailing space separates the clause from what follows.
	 */
	protected String getExtendsText () {
		String baseClass = operation.getBaseClass();
		if ( baseClass == null ) baseClass = descriptor.getOperationClass();
		return baseClass == null? "" : "extends " + baseClass + ' ';
	}
	
	/**
	 * True when the emitter has already recorded this writer's output file name among its
	 * generated files.
	 */
	public boolean isOperationClassNameGenerated(){
		return emitter.getGeneratedFileNames().contains(this.getFileName());
	}
		

	/**
	 * The first interface is CallbackOperation for callback style and Operation otherwise;
	 * IdentifiableOperation and TargetReceiver are always added.
	 */
	protected String getImplementsText () {
		boolean callback = operation.getInvocationStyle() == 1;
		String interfaces = callback? CallbackOperation.class.getName() : Operation.class.getName();

		interfaces += ", " + IdentifiableOperation.class.getName();
		interfaces += ", " + TargetReceiver.class.getName();
		// for local operations it's not required.
		if ( descriptor.isEjb() ) interfaces += 
			", " + ContextReceiver.class.getName() + 
			", " + TargetCachingOperation.class.getName();

		// Operation-level interfaces replace the descriptor-level list rather than adding to it;
		// the descriptor list is used only when the operation supplies an empty array, and a null
		// array would throw here.
		String[] addInterfaces = operation.getBaseInterfaces();
		if ( addInterfaces.length == 0 ) addInterfaces = descriptor.getOperationInterfaces();
		for ( int i = 0; i < addInterfaces.length; i++ ) interfaces += ", " + addInterfaces[i];

		return "implements " + interfaces + ' ';
	}

	/**
	 * getTargetType returns the descriptor's impl class literal, or null when no impl class is
	 * set.
	 */
	protected void writeIdentifiers (PrintWriter pw, OperationDescriptor operation) throws IOException {
		pw.println("");
		pw.println("    public String getOperationName() {");
		pw.println("        return \""+operation.getJavaName()+"\";");
		pw.println("    }");
		pw.println("");
		pw.println("    public Class getTargetType() {");
		
		Class targetType = descriptor.getImpl();
		// getCanonicalName gives nested classes a dotted name, which is the form a class literal
		// needs in source.
		String type = targetType != null ? targetType.getCanonicalName() + ".class" : "null";
		pw.println("        return "+type+";");
		pw.println("   }");
	}

	/**
	 * IN and INOUT fields start at their Java default. OUT fields are pre-filled: arrays with an
	 * empty array, base types left at their default, and any other type with a new instance, so
	 * the generated type needs a no-argument constructor.
	 */
	protected void writeMembers (PrintWriter pw, OperationDescriptor operation, Parameters parms) throws IOException {
		Iterator iparam = parms.list.iterator();
		Parameter	header = null;
		while ( iparam.hasNext() ) {
			Parameter param = (Parameter) iparam.next();
			TypeEntry typeEntry = param.getType();
			String type = typeEntry.getName();
			String name = getFieldName(param);
			String uname = StringUtils.firstUpper(name);
			int mode = param.getMode();
			switch (mode) {
				case Parameter.IN:
				case Parameter.INOUT:
					// If several IN or INOUT parameters are headers, the last one wins and backs
					// getCommonHeader.
					if ( isHeaderParam (param)) header = param;
					pw.println();
					pw.println("    private "+type+' '+name+';');
					break;
				case Parameter.OUT:
					pw.println();
					// For an OUT parameter of type int[], the emitted line is private int[] name =
					// new int[] {};.
					if (type.endsWith("[]"))	pw.println("    private "+type+' '+name+" = new "+type+" {};");
					else if (typeEntry.isBaseType())	pw.println("    private "+type+' '+name+';');
					else pw.println("    private "+type+' '+name+" = new "+type+"();");
					break;
			}

			writeGetter(pw, type, name, uname);
			writeSetter(pw, type, name, uname);
		}

		// The return field gets a getter only; callers replace the result through the generated
		// set_result.
		if ( parms.returnParam != null ) {
			String type = parms.returnParam.getType().getName();
			String name = getFieldName(parms.returnParam);
			String uname = StringUtils.firstUpper(name);
			pw.println();
			pw.println("    private "+type+' '+name+';');
			writeGetter(pw, type, name, uname);
		}

		// The literal text "null" is used as the getter's return expression when no header
		// parameter exists.
		String name = header == null? "null" : getFieldName(header);
		writeGetter(pw, "Object", name, "CommonHeader");

		// Produces the text of a class literal, for example void.class when there is no return
		// value.
		String type = (parms.returnParam == null ? "void" : (parms.returnParam.getType().getName())) + ".class";
		pw.println();
		pw.println("    /**");
		pw.println("     * Allow controller create result instance without call to execute().");
		pw.println("     */");
		pw.println("    public Class get_resultType() {");
		pw.println("        return " + type + ';');
		pw.println("    }");
		
		if(emitter.getDescriptor().getHeader() != null)
		{
			pw.println();
			pw.println("    /**");
			pw.println("     * Allows to create Header instance if need");
			pw.println("     */");
			pw.println("    public Class get_headerType() {");
			pw.println("        return " + JavaUtils.getTextClassName(
					emitter.getDescriptor().getHeader().getCls().getName()) + ".class;");

			pw.println("    }");
			pw.println();
		}

		// name and type are reused for the result accessors; a null type leaves the set_result
		// body empty.
		if ( parms.returnParam == null ) {
			name = "null";
			type = null;
		} else {
			name = getFieldName(parms.returnParam);
			type = parms.returnParam.getType().getName();
		}

		// Each PRIMITIVES row pairs a class whose name is compared with the return type and a
		// wrapper class used for boxing. If a row held int and java.lang.Integer, an int return
		// named total would give get_result the body return new java.lang.Integer(total);.
		String wrapperName = null;
		for ( int i = 0; i < AWSIBindingWriter.PRIMITIVES.length; i++ ) {
			if ( AWSIBindingWriter.PRIMITIVES[i][0].getName().equals(type) ) {
				wrapperName = AWSIBindingWriter.PRIMITIVES[i][1].getName();
				break;
			}
		}

		pw.println();
		pw.println("    /**");
		pw.println("     * Give controller access to the result object after call to execute().");
		pw.println("     */");
		pw.println("    public Object get_result() {");
		if ( wrapperName != null )
			pw.println("        return new " + wrapperName + '(' + name + ");");
		else
			pw.println("        return " + name + ';');
		pw.println("    }");

		pw.println();
		pw.println("    /**");
		pw.println("     * Give controller option to override operation result.");
		pw.println("     */");
		pw.println("    public void set_result(Object result) {");
		if ( type != null ) {
			if ( wrapperName != null )
				pw.println("        this." + name + " = ((" + wrapperName + ")result)." + type + "Value();");
			else
				pw.println("        this." + name + " = (" + type + ")result;");
		}
		pw.println("    }");

		// For callbacks, getResult exposes the result field (or null), and getChunkSize returns
		// the configured chunk size as an int literal placed in name.
		boolean callback = operation.getInvocationStyle() == 1;
		if ( callback ) {
			writeGetter(pw, "Object", name, "Result");
			int chunkSize = operation.getChunkSize();
			if ( chunkSize == 0 ) name = "0";
			else name = String.valueOf(chunkSize);
			writeGetter(pw, "int", name, "ChunkSize");
		}
	}

	/**
	 * Memoized per Parameter. When the base name is taken, a digit suffix is added or bumped. Base
	 * id taken gives id0; if id0 is taken, id1, and so on up to id9. If id9 is taken, the 9 is
	 * outside 0 to 8, so a 0 is appended and id90 results. An empty base name ends the loop and is
	 * recorded as is.
	 */
	protected String getFieldName (Parameter param) {
		String fname = (String)fieldNames.get(param);
		if ( fname == null ) {
			fname = NamesHelper.getFieldName(param);
			String s = (String)usedFieldNames.get(fname);
			while ( s != null ) {
				int n = s.length();
				if ( n > 0 ) {
					char c = s.charAt(n-1);
					if ( c >= '0' && c <= '8' ) {
						c++;
						s = s.substring(0,n-1);
					} else c = '0';
					fname = s + c;
				}
				s = n > 0 ? (String)usedFieldNames.get(fname) : null;
			}
			usedFieldNames.put(fname, fname);
			fieldNames.put(param, fname);
		}
		return fname;
	}

	/**
	 * Routing mode means both a remote (EJB) interface and a local Java class exist, and the
	 * generated code picks one at run time.
	 */
	protected void writeCallPart (PrintWriter pw, WSDescriptor descriptor, OperationDescriptor operation, Parameters parms, String operationClassName) {
		Class remoteClass = descriptor.getRemote();
		String remoteName = null;
		if (  remoteClass != null ) remoteName = remoteClass.getName();

		Class javaClass = descriptor.getJavaClass();
		String javaClassName = null;
		if ( javaClass != null ) javaClassName = javaClass.getName();
		
		boolean isRoute = remoteClass != null && javaClass != null;

		writeTarget(pw, descriptor, operation, parms, operationClassName, isRoute, javaClassName, remoteName);
		writeExecute(pw, descriptor, operation, parms, operationClassName, isRoute, javaClass, remoteClass);
		writeExecutes(pw, descriptor, operation, parms, operationClassName, isRoute, javaClass, remoteClass);
	}

	/**
	 * The PREFER_LOCAL_CALL constant is emitted only in routing mode, because only then do
	 * set_target, get_target and execute choose between the local and EJB targets.
	 */
	protected void writeTarget(PrintWriter pw, WSDescriptor descriptor, OperationDescriptor operation, Parameters parms, String operationClassName, boolean isRoute, String javaClassName, String remoteName) {
		if ( isRoute ) {
			pw.println();
			pw.println("    private final static boolean PREFER_LOCAL_CALL = mellano.awsi.common.AWSIProperties.getBoolean(mellano.awsi.common.AWSIConstants.PROP_PREFER_LOCAL_CALL);");
		}

		// Java allows fields to be declared after the methods that use them, so the lookup methods
		// can precede the _ejbTarget and _target fields.
		writeGetTarget(pw, descriptor, operationClassName);

		if ( remoteName != null ) {
			pw.println();
			pw.println("    private "+remoteName+" _ejbTarget;");
		}

		if ( javaClassName != null ) {
			pw.println();
			pw.println("    private "+javaClassName+" _target;");
		}

		pw.println();
		pw.println("    /**");
		pw.println("     * Allow customize creation/initialization of the target object.");
		pw.println("     */");
		pw.println("    public void set_target(Object _target) {");
		// In routing mode the object passed in is cast to whichever target type the local-call
		// property selects.
		if ( isRoute ) {
			pw.println("        if(PREFER_LOCAL_CALL) {");
			pw.println("            this._target = ("+javaClassName+")_target;");
			pw.println("        } else {");
			pw.println("            this._ejbTarget = ("+remoteName+")_target;");
			pw.println("        }");
		} else if ( remoteName != null ) {
			pw.println("        this._ejbTarget = ("+remoteName+")_target;");
		} else if ( javaClassName != null ) {
			pw.println("        this._target = ("+javaClassName+")_target;");
		}
		pw.println("    }");

		pw.println();
		pw.println("    public Object get_target() {");
		if ( isRoute ) {
			pw.println("        if(PREFER_LOCAL_CALL) {");
			pw.println("            return _target;");
			pw.println("        } else {");
			pw.println("            return _ejbTarget;");
			pw.println("        }");
		} else if ( remoteName != null ) {
			pw.println("        return _ejbTarget;");
		} else if ( javaClassName != null ) {
			pw.println("        return _target;");
		}
		pw.println("    }");
	}

	/**
	 * The generated execute swaps in the thread class loader from ClassLoaderKeeper when one is
	 * set and restores the previous one in finally; ccl stays null otherwise, which skips the
	 * restore.
	 */
	protected void writeExecute(PrintWriter pw, WSDescriptor descriptor,
			OperationDescriptor operation, Parameters parms,
			String operationClassName, boolean isRoute, Class javaClass,
			Class remoteClass) {
		
		pw.println();
		pw.println("    public void execute() throws Exception {");
		pw.println("        ClassLoader ccl = null;");
		pw.println("        ClassLoader cl = mellano.awsi.util.ClassLoaderKeeper.getThreadClassLoader();");
		pw.println("        if(cl != null) {");
		pw.println("            ccl = Thread.currentThread().getContextClassLoader();");
		pw.println("            Thread.currentThread().setContextClassLoader(cl);");
		pw.println("        }");
		pw.println("        try {");

		if ( isRoute ) {
			pw.println("            if(PREFER_LOCAL_CALL) {");
			pw.println("                executeLocal();");
			pw.println("            } else {");
			pw.println("                executeEJB();");
			pw.println("            }");
		} else if ( remoteClass != null ) {
			pw.println("            executeEJB();");
		} else if ( javaClass != null ) {
			pw.println("            executeLocal();");
		}

		pw.println("        } finally {");
		pw.println("            if(ccl != null) {");
		pw.println("                Thread.currentThread().setContextClassLoader(ccl);");
		pw.println("            }");
		pw.println("        }");
		pw.println("    }");
	}

	/**
	 * Emits exactly the private execute variants that execute() calls; routing mode needs both
	 * because either branch may run.
	 */
	void writeExecutes(PrintWriter pw, WSDescriptor descriptor,
			OperationDescriptor operation, Parameters parms,
			String operationClassName, boolean isRoute, Class javaClass,
			Class remoteClass) {

		if ( isRoute ) {
			writeExecuteEJB (pw, operation, parms, remoteClass);
			writeExecuteLocal (pw, operation, parms, javaClass);
		} else if ( remoteClass != null )
			writeExecuteEJB (pw, operation, parms, remoteClass);
		else if ( javaClass != null )
			writeExecuteLocal (pw, operation, parms, javaClass);
	}

	/**
	 * A context injected through set_context is used and left open; a context obtained from
	 * ContextHelper is closed in finally. The call is indented three levels because it sits inside
	 * the try block.
	 */
	protected void writeExecuteEJB (PrintWriter pw, OperationDescriptor operation, Parameters parms, Class targetClass) {
		pw.println();
		pw.println("    private void executeEJB() throws Exception {");
		pw.println("        javax.naming.Context ctx = _context;");
		pw.println("        if(ctx == null) {");
		pw.println("            ctx = mellano.awsi.common.ContextHelper.getContext();");
		pw.println("        }");
		pw.println("        try {");
		pw.println("            if(_ejbTarget == null) {");
		pw.println("                _ejbTarget = _getTarget(ctx);");
		pw.println("            }");
		writeTargetCall(pw, operation, parms, targetClass, "_ejbTarget", 3);
		pw.println("        } finally {");
		pw.println("            if((_context == null) && (ctx != null)) {");
		pw.println("                ctx.close();");
		pw.println("            }");
		pw.println("        }");
		pw.println("    }");
	}

	/**
	 * The target is created on first use and kept in the field, so later executions reuse it; the
	 * call sits at indent 2 directly in the method body.
	 */
	protected void writeExecuteLocal (PrintWriter pw, OperationDescriptor operation, Parameters parms, Class targetClass) {
		pw.println();
		pw.println("    private void executeLocal() throws Exception {");
		pw.println("        if(_target == null) {");
		pw.println("            _target = _getTarget();");
		pw.println("        }");
		writeTargetCall(pw, operation, parms, targetClass, "_target", 2);
		pw.println("    }");
	}

	/**
	 * When no matching method exists, only a warning is printed and no call lines are emitted, so
	 * the execute body performs just the target lookup.
	 */
	protected void writeTargetCall(PrintWriter pw,
			OperationDescriptor operation, Parameters parms,
			Class targetClass, String targetName, int indent) {
		Method calledMethod = findMatchingMethod(targetClass, operation, parms);

		if ( calledMethod == null ) {
			System.err.println("Warning! Cannot find target method for operation "+operation.getWSName()+" in the class "+targetClass+" => WS operation will not call any application method. Please fix.");
			return;
		}

		// For styles other than RPC and document, both flags are false.
		boolean isrpc = Style.RPC.equals(descriptor.getStyle());
		boolean isDocument = Style.DOCUMENT.equals(descriptor.getStyle());
		
		// Conversion statements are printed before the call line, so the temporaries they declare
		// exist when the argument list refers to them.
		List argslist = prepareCallArgsList(pw, operation, parms, calledMethod, targetName, indent);
			
		for ( int i=0; i<indent; i++ ) pw.print(OFFSET);
			
		int retdim = 0;
		String retname = null;
		String retvar = null;
		Class retCls = null;
		TypeEntry resTe = null;
		String resTeName = null;
		boolean isdim = false;
		// The raw result goes into a fresh local of the method's real return type and is converted
		// into the result field afterwards.
		if ( parms.returnParam != null ) {
			retname = getFieldName(parms.returnParam);
			resTe = parms.returnParam.getType();
			boolean isdimgen = isGenerated(resTe);
			resTeName = resTe.getName();
			retvar = nextVar();
			retCls = calledMethod.getReturnType();
			boolean isVoidMtd = void.class.equals(retCls);
			StringBuffer sb_decl = new StringBuffer();
			if (!isVoidMtd) {
				String retCN = retCls.getCanonicalName();
				// Array dimension is counted only for return types the emitter generated;
				// otherwise retdim stays 0 and plain conversion is used.
				if ( isdimgen ) retdim = getArrayDimension(retCls);
				sb_decl.append(retCN).append(' ').append(retvar).append(" = ");
				String s = sb_decl.toString();
				pw.print(s);

				// && binds tighter than ||. A document-style method returning String[] has retdim
				// 1 and is rebuilt into wrapper objects. An RPC-style one returning String[][] has
				// retdim 2, but both flags are false, so it goes through convert instead.
				if ( !isrpc && retdim>1 || isDocument && retdim>0) isdim = true;
				if ( retvar == null ) pw.print(retname+" = ");
			}
		}

		pw.print(targetName+'.'+operation.getJavaName()+'(');

		boolean first = true;
		int sz = argslist == null? 0 : argslist.size();
		for ( int i=0; i<sz; i++ ) {
			if ( !first ) pw.print(", "); else first = false;
			String s = (String)argslist.get(i);
			pw.print(s);
		}

		pw.println(");");

		if ( parms.returnParam != null && retvar != null ) {
			if ( isdim ) {
				// arroffclass is the element type's short name without the ArrayOf prefix. If the
				// result field's type name starts with it, the rebuilt array is assigned directly;
				// otherwise it is wrapped in the field's object with setItem.
				String arroffclass = getTypeClass(parms.returnParam.getType(), true);
				String resnm = writeResArr(pw, retvar, arroffclass, 0, retdim, indent);
				for ( int i=0; i<indent; i++ ) pw.print(OFFSET);
				if ( parms.returnParam.getType().getName().startsWith(arroffclass) )
					pw.println(retname+" = "+resnm+";");
				else
					pw.println(retname+".setItem("+resnm+");");
			} else convert(pw, 0, resTeName, retname, retCls.getName(), retvar, indent);
		}
		
		// Index i matches argslist because both lists come from prepareCallParametersList in the
		// same order.
		List paramList = prepareCallParametersList(parms);
		for(int i = 0; i<paramList.size(); i++)
		{
			Parameter par = (Parameter)paramList.get(i);
			if(par.getMode() == Parameter.INOUT || par.getMode() == Parameter.OUT)
			{
				for ( int j=0; j<indent; j++ )
					pw.print(OFFSET);

				String name = getFieldName(par);

				pw.print(name);
				pw.print(" = ");
				pw.print(argslist.get(i));
				// When the type entry marks that a Holder is needed, the argument expression is a
				// holder, so its value field is read back.
				Boolean isholder = (Boolean)par. getType ().
					getDynamicVar ("Holder is needed");
				if ( isholder != null && isholder.booleanValue() )
					pw.print(".value");

				pw.println(";");
			}
		}
	}

	/**
	 * The target-creation code comes from the first available source: a custom ImplWriter, then an
	 * ImplFactory, then the defaults below. The defaults are a JNDI home lookup for EJBs, or a new
	 * instance of the implementation class.
	 */
	protected void writeGetTarget (PrintWriter pw, WSDescriptor desc,
			String operationClassName) {
		Class remote = desc.getRemote();
		String rcn = null;
		if ( remote != null ) rcn = remote.getName();

		Class javaClass = desc.getJavaClass();
		String jcn = null;
		if ( javaClass != null ) jcn = javaClass.getName();

		Class impl = desc.getImpl();
		// The descriptor must have an impl class here, because its name is read without a null
		// check.
		String icn = impl.getName();
		String code = null;
		String rcode = null;

		ImplWriter implWriter = desc.getImplWriter();
		if ( implWriter != null ) {
			try {
				code = implWriter.writeGetTarget(jcn);
				// Only a RoutingImplWriter can supply EJB lookup code; other ImplWriters only
				// provide the local version.
				if ( remote != null && implWriter instanceof RoutingImplWriter )
					rcode = ((RoutingImplWriter)implWriter).writeGetTargetEJB(rcn);
			} catch (Exception ex) {
				System.err.println("Warning! Cannot instantiate implementation generator class "+icn);
				ex.printStackTrace();
			}
		} else {
			ImplFactory implFactory = desc.getImplFactory();
			if ( implFactory != null ) {
				code = "        return ("+jcn+")new "+implFactory.getClass().getName()+"().getInstance(\""+jcn+"\");";
				if ( rcode == null && remote != null )
					rcode = "        return ("+rcn+")new "+implFactory.getClass().getName()+"().getInstance(\""+rcn+"\");";
			}
		}
		
		String targetCachingEnabled_FieldName = "targetCachingEnabled";
		
		// _EJB_TARGET is static, so one cached EJB target is shared by every instance of the
		// generated class; caching is enabled per instance and defaults to true.
		if ( remote != null ) {
			pw.println();
			pw.println("    private static "+rcn+" _EJB_TARGET;"); 
			pw.println();
			pw.println("    private transient javax.naming.Context _context;");
			writeSetter(pw, "javax.naming.Context", "_context", "_context");
			pw.println();
			pw.println("    private boolean "+ targetCachingEnabled_FieldName +"= true;");
			pw.println("    public boolean isTargetCachingEnabled() ");
			pw.println("    { return " + targetCachingEnabled_FieldName + "; } ");
			pw.println();
			pw.println("    public void setTargetCachingEnabled(boolean enable) ");
			pw.println("    { this."+ targetCachingEnabled_FieldName +"  = enable; } ");
			pw.println();
		}

		if ( rcode != null ) {
			pw.println();
			pw.println("    private "+rcn+" _getTarget(javax.naming.Context ctx) throws Exception {");
			pw.println(rcode);
			pw.println("    }");
		} else if ( remote != null ) {
			pw.println();
			pw.println("    private "+rcn+" _getTarget(javax.naming.Context ctx) throws Exception {");

			// The JNDI name and home class are read from the writer's own descriptor field.
			String jndi = descriptor.getJndi();
			String home = descriptor.getHome();
			
			
			pw.println("        "+rcn+"  __target = null;");
			// The emitted method looks up the home and creates a new target when caching is off or
			// nothing is cached yet. It stores the target under the class lock when caching is on,
			// and otherwise returns the cached target.
			pw.println("        if ( !"+ targetCachingEnabled_FieldName +" || _EJB_TARGET == null ) { ");
	
			
			pw.println("               "+home+" home =");
			pw.println("                        ("+home+")");
			pw.println("                              ctx.lookup(\""+jndi+"\");");

			
			pw.println("                __target = home.create();");
			pw.println("               if ( " +targetCachingEnabled_FieldName +" ) { ");
			
			pw.println("                  synchronized (" + operationClassName + ".class) {");
			pw.println("                     _EJB_TARGET = __target;");
			pw.println("                  } // eof synchronized");
			pw.println("              } // eof targetCachingEnabled");
			pw.println("        } // eof don't chache or cache is null "); 
			pw.println("        else ");
			pw.println("          __target =  _EJB_TARGET;");
			pw.println();
			pw.println("        return __target;");
			pw.println("    }");
			
		}

		// Custom local creation code is written only when a local Java class exists to declare as
		// the return type.
		if ( code != null )  {
			if ( javaClass != null ) {
				pw.println("    private "+jcn+" _getTarget() throws Exception {");
				pw.println(code);
				pw.println("    }");
			}
		} else if ( javaClass != null ) {
			pw.println();
			pw.println("    private "+jcn+" _getTarget() throws Exception {");

			// The impl class is used when it is concrete and assignable to the Java class.
			// Interfaces count as abstract, so if the Java class is an interface Foo and the impl
			// is a concrete FooImpl implementing it, return new FooImpl(); is emitted.
			Class ic = javaClass; // pick up interface by default
			if ( !Modifier.isAbstract(impl.getModifiers()) && javaClass.isAssignableFrom(impl) )
				ic = impl;
			icn = ic.getName();
			if ( Modifier.isAbstract(ic.getModifiers()) ) {
				System.err.println("Warning! Implementation class "+icn+" is abstract.");
				pw.println("        return null;");
			} else {
				pw.println("        return new "+icn+"();");
			}

			pw.println("    }");
		}
	}

	/**
	 * Names of the generated client classes come from the javaPackage.callback package and the
	 * callback URI. For a URI ending in /Notify, the port getter is getNotify and the stub class
	 * is NotifySoapBindingStub. A URI without a slash is used whole.
	 */
	protected void writeCallback (PrintWriter pw, WSDescriptor descriptor, OperationDescriptor operation, Parameters parms) {

		pw.println();
		pw.println("    public void callback(java.net.URL url, int timeout, Object result) throws Exception {");

		Class target = descriptor.getTarget();
		String urn = descriptor.getCallbackUri();
		int x = urn.lastIndexOf('/') + 1;
		if ( x > 0 ) urn = urn.substring(x);
			
		String pkg = descriptor.getJavaPackage() + ".callback";
		String cls = pkg + '.' + getCallbackClassName(target);

		pw.println("        "+cls+"Service service = new "+cls+"ServiceLocator();");
		pw.println("        "+cls+" callback = null;");
		pw.println("        if(url == null) {");
		pw.println("            callback = service.get"+urn+"();");
		pw.println("        } else {");
		pw.println("            callback = service.get"+urn+"(url);");
		pw.println("        }");
		pw.println("        (("+pkg+'.'+urn+"SoapBindingStub)callback).setTimeout(timeout);");

		// Callback operations must have a return parameter, because its type is read without a
		// null check and used to cast the result.
		String rtype = parms.returnParam.getType().getName();
		pw.println("        callback."+operation.getJavaName()+"(("+rtype+")result, " + WSBuilder.HEADER_FIELD + ");");

		pw.println("    }");
	}

	/**
	 * Takes the simple name after the last dot and appends Callback, so a class a.b.Order gives
	 * OrderCallback.
	 */
	protected String getCallbackClassName (Class remote) {
		String callback = remote.getName();
		int x = callback.lastIndexOf('.') + 1;
		if ( x > 0 ) callback = callback.substring(x);
		return callback + "Callback";
	}

	/**
	 * uname is appended verbatim after get, so callers pass it already capitalized, for example
	 * Result or CommonHeader.
	 */
	protected void writeGetter (PrintWriter pw, String type, String name, String uname) {
		pw.println();
		pw.println("    public "+type+" get"+uname+"() {");
		pw.println("        return "+name+';');
		pw.println("    }");
	}

	/**
	 * The parameter shares the field's name, which is why the generated assignment needs this.
	 */
	protected void writeSetter (PrintWriter pw, String type, String name, String uname) {
		pw.println();
		pw.println("    public void set"+uname+'('+type+' '+name+") {");
		pw.println("        this."+name+" = "+name+';');
		pw.println("    }");
	}

	/**
	 * Recursively unpacks nested array wrappers (getItem()) into a plain array of basecl with dim
	 * dimensions. For dim 2 and argument a in document style, it declares a_sz0 from a.getItem(),
	 * allocates a_arr0 = new T[a_sz0][] and loops k0 over it. The inner call assigns a_arr1 =
	 * a.getItem()[k0].getItem() and stores it in a_arr0[k0]. It returns the name a_arr0. Names
	 * derive from the argument name and depth, so several arguments never clash.
	 */
	protected String writeArgArr (PrintWriter pw, String nm, String basecl, int depth, int dim, int indent) {
		StringBuffer offsetSB = new StringBuffer ();
		for ( int i=0; i<indent; i++ ) offsetSB.append(OFFSET);
		String offset = offsetSB.toString(); 
			
		StringBuffer entrysb = new StringBuffer(nm);
		if ( Style.DOCUMENT.equals(descriptor.getStyle()) ) entrysb.append(".getItem()");
		for ( int i=0; i<depth; i++ ) entrysb.append("[").append(IPREFIX).append(i).append("].getItem()");
		String entry = entrysb.toString(); 
		String sz = nm+"_sz"+depth;
		String szdecl = "int "+sz+" = "+entry+" == null ? 0 : "+entry+".length;";
		pw.print(offset); pw.println(szdecl);

		StringBuffer arrsb = new StringBuffer(basecl);
		for ( int i=0; i<(dim-depth); i++ ) arrsb.append("[]");
		String arrnm = nm+"_arr"+depth;
		arrsb.append(' ').append(arrnm).append(';');
		pw.print(offset); pw.println(arrsb.toString());

		StringBuffer sb = new StringBuffer();
		// Levels above the last allocate and loop; the last level assigns the unwrapped entry
		// directly, which is already a one-dimensional array.
		if ( depth < dim-1 ) {
			arrsb.setLength(0);
			arrsb.append(arrnm).append(" = new ").append(basecl).append("[").append(sz).append(']');
			for ( int i=0; i<(dim-depth-1); i++ ) arrsb.append("[]");
			arrsb.append(';');
			String arrnew = arrsb.toString();
			pw.print(offset); pw.println(arrnew);

			String x = IPREFIX+depth;
			String fordecl = "for(int "+x+" = 0; "+x+" < "+sz+"; "+x+"++ ) {";
			pw.print(offset); pw.println(fordecl);

			String s = writeArgArr(pw, nm, basecl, depth+1, dim, indent+1);

			sb.append(arrnm).append("[").append(x).append("] = ").append(s).append(';');

			pw.print(offset); String s2 = sb.toString(); pw.print(offset); pw.println(s2);

			pw.print(offset); pw.println('}');
		} else { sb.append(arrnm).append(" = ").append(entry).append(';'); String s2 = sb.toString(); pw.print(offset); pw.println(s2); }

		return arrnm;
	}

	/**
	 * Rebuilds wrapper objects from a plain result array, the reverse of writeArgArr. For dim 2,
	 * arrnm v0 and class name ArrayOf_xsd_string, it declares rtsz0 and ArrayOf_xsd_string[]
	 * _arr0. It then fills each _arr0[k0] with a new ArrayOf_xsd_string whose item is v0[k0], the
	 * expression the recursion returns when depth reaches dim-1. The names _arr0 and rtsz0 are
	 * fixed, so one result per generated method.
	 */
	protected String writeResArr (PrintWriter pw, String arrnm, String arrOf_ClassName, int depth, int dim, int indent) {

		StringBuffer entrysb = new StringBuffer(arrnm);
		for ( int i=0; i<depth; i++ ) entrysb.append("[").append(IPREFIX).append(i).append("]");
		String arrentry = entrysb.toString();

		if ( depth == dim-1 ) {
			return arrentry;
		}

		StringBuffer offsetSB = new StringBuffer ();
		for ( int i=0; i<indent; i++ ) offsetSB.append(OFFSET);
		String offset = offsetSB.toString(); 

		String arroffCLN = arrOf_ClassName.substring(arrOf_ClassName.lastIndexOf('.')+1);
			
		String arr = "_arr"+depth;
		String sz = "rtsz"+depth;
		String x = IPREFIX+depth;

		String szdecl = "int "+sz+" = "+arrentry+" == null ? 0 : "+arrentry+".length;";
		pw.print(offset); pw.println(szdecl);
		if ( depth > 0 ) {
			String objdecl = "_arr"+(depth-1)+"["+IPREFIX+(depth-1)+"] = new "+ARRAYCLASS_PREFIX+arroffCLN+"();";
			pw.print(offset); pw.println(objdecl);
		}

		String arrs = arroffCLN+"[] "+arr+" = new "+arroffCLN+"["+sz+"];";
		pw.print(offset); pw.println(arrs);

		// The prefix is stripped so the next level refers to the element wrapper type, one ArrayOf
		// fewer.
		arroffCLN = arroffCLN.substring(ARRAYCLASS_PREFIX.length());
		String fordecl = "for(int "+x+" = 0; "+x+" < "+sz+"; "+x+"++ ) {";
		pw.print(offset); pw.println(fordecl);

		String val = writeResArr(pw, arrnm, arroffCLN, depth+1, dim, indent+1);

		String newstm = arr+"["+x+"] = new "+arrOf_ClassName+"();";
		pw.print(offset+OFFSET); pw.println(newstm);

		String setstm = arr+"["+x+"].setItem("+val+");";
		pw.print(offset+OFFSET); pw.println(setstm);

		pw.print(offset); pw.println("}");

		return arr;
	}

	/**
	 * Runs two passes over the public methods: first an exact or Axis-convertible match, then a
	 * looser one that also accepts single-property wrapper beans. The first hit in getMethods
	 * order wins, and null is returned with a warning when nothing matches.
	 */
	protected Method findMatchingMethod (Class target, OperationDescriptor operation, Parameters params) {
		String methodName = operation.getJavaName();
		Method foundMethod = null;

		Method[] methods = target.getMethods();
		int methodslen = methods == null? 0 : methods.length;

		for ( int i=0; i<methodslen && foundMethod == null; i++ ) {
			Method method = (Method)methods[i];
			if ( isMatchingMethod(method, operation, params, false) )
				foundMethod = method;
		}
		for ( int i=0; i<methodslen && foundMethod == null; i++ ) {
			Method method = (Method)methods[i];
			if ( isMatchingMethod(method, operation, params, true) )
				foundMethod = method;
		}

		if (foundMethod == null)
			System.out.println("Warning: no matching method found: " + methodName);
		return foundMethod;
	}

	/**
	 * Name and argument count must match the call parameters, which leave out the return value and
	 * headers. Each argument then passes through a configured implementation type, array element
	 * type or map serializer, or by convertibility or array-name compatibility.
	 * ParameterDescriptor indices start at 1, hence j+1.
	 */
	protected boolean isMatchingMethod (Method method, OperationDescriptor operation, Parameters params, boolean tryUnwraps) {
		String methodName = operation.getJavaName();
		if ( !method.getName().equals(methodName) ) return false;

		Class[] args = method.getParameterTypes ();
		int argslen = args == null ? 0 : args.length;
		
		List inparamsL = prepareCallParametersList(params);
		if ( argslen != inparamsL.size() ) return false;

		boolean match = true;
		for ( int j=0; j<argslen && match; j++ ) {
			Class arg = args[j];
			Parameter param = (Parameter)inparamsL.get(j);
			TypeEntry paramTypeEntry = param.getType ();
			String paramType = paramTypeEntry.getName();
			QName wsType = paramTypeEntry.getQName();

				// find types descriptors from the operation descriptor.
			ParameterDescriptor pd = operation.getParameter(j+1);
			if ( pd != null ) {
				BaseImplTypeDescriptor bitd = pd.getImplTypeDescriptor();
				if ( bitd instanceof ImplTypeDescriptor ) {
					ImplTypeDescriptor itd = (ImplTypeDescriptor)bitd;
					Class implType = itd.getImplType();
					if ( implType != null && implType.getName().equals(paramType) ) continue;
				} else if ( bitd instanceof ArrayImplTypeDescriptor ) {
					ArrayImplTypeDescriptor aitd = (ArrayImplTypeDescriptor)bitd;
					String s = JavaUtils.getLoadableClassName(paramType);
					Class arrCls = null;
					// If the array class cannot be loaded, arrCls stays null and this shortcut is
					// skipped in favour of the general checks below.
					try { arrCls = ClassUtils.forName(s); } catch(Exception ex) {}
					if ( arrCls != null && arrCls.isArray() ) {
						Class elementType = aitd.getElementImplType();
						Class elementType1 = arrCls.getComponentType();
						if ( elementType == elementType1 ) continue;
					}
				} else if ( bitd instanceof MapImplTypeDescriptor && Map.class.isAssignableFrom(arg) ) {
					WSDescriptorContext ctx = descriptor.getEmitterContext();
					if ( ctx != null ) {
						AWSIDefMapSerializerFactory sf = ctx.getDefMapSerializer(wsType);
						if ( sf != null ) continue;
					}
				}
			}

			// A non-convertible argument still matches when the WS type name looks like an ArrayOf
			// wrapper of the Java array's base class.
			if ( !isConvertable(arg, paramType, wsType, tryUnwraps) ) {
				if ( paramType == null || !isCompatibleArray(paramType, arg) ) { match = false; }
			}
		}
		return match;
	}

	/**
	 * Checks run in this order: identical text name, assignability, Date to Calendar, then Axis's
	 * JavaUtils.isConvertable. Only with tryUnwraps does it also accept a bean whose single
	 * property has exactly the other type, in either direction. Any reflection failure yields
	 * false.
	 */
	protected boolean isConvertable (Class toCls, String fromClsName, QName wsType, boolean tryUnwraps) {
		if ( JavaUtils.getTextClassName(toCls.getName()).equals(fromClsName) ) return true;

		Class fromCls = toClass(fromClsName);
		if ( fromCls == null ) return false;

		if ( toCls.isAssignableFrom(fromCls) ) return true;

		if ( toCls == Calendar.class && fromCls == java.util.Date.class) return true;

		if ( JavaUtils.isConvertable(fromCls, toCls) )  return true;

		if ( !tryUnwraps ) return false;

		try {
			String loadableFromClazzName = JavaUtils.getLoadableClassName(fromClsName);
			Class fromClazz = ClassUtil.forName(loadableFromClazzName);

			if(fromClazz.isArray()){
				// Introspection stops at Object so the inherited class property is not counted; a
				// bean holding only a String[] property matches a String[] source.
				java.beans.BeanInfo bInf = java.beans.Introspector.getBeanInfo(toCls,Object.class);
				java.beans.PropertyDescriptor[] props = bInf.getPropertyDescriptors();
				if(props != null && props.length == 1 && props[0].getPropertyType().getName().equals(fromClazz.getName()))
					return true;
			}

			java.beans.BeanInfo bInf = java.beans.Introspector.getBeanInfo(fromClazz,Object.class);
			java.beans.PropertyDescriptor[] props = bInf.getPropertyDescriptors();
			if(props != null && props.length == 1 && props[0].getPropertyType().getName().equals(toCls.getName()))
				return true;

			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Compares short names only, and array depth is not checked. A WS type ending in ArrayOfFoo
	 * matches Foo[][] because it ends with Foo, and ArrayOf_xsd_string matches String[] through
	 * the string rule. A non-array Java type is compared by its own simple name.
	 */
	static boolean isCompatibleArray (String wsType, Class javaType) {
		Class baseClass = getArrayBase(javaType);
		String baseClassName = baseClass.getName();
		String shortJavaType;
		int x = baseClassName.lastIndexOf('.');
		if ( x >= 0 )
			shortJavaType = baseClassName.substring(x+1);
		else
			shortJavaType = baseClassName;

		wsType = JavaUtils.getTextClassName(wsType);
		String shortWsType;
		x = wsType.lastIndexOf('.');
		if ( x >= 0 )
			shortWsType = wsType.substring(x+1);
		else
			shortWsType = wsType;

		/* Remove array notation if any */
		int d,l = shortWsType.length();
		char ch;
		// Walks back over trailing brackets so ArrayOfFoo[] becomes ArrayOfFoo before the prefix
		// and suffix tests.
		for(d=l; d>0; --d) {
			ch = shortWsType.charAt(d-1);
			if((ch == '[') || (ch == ']'))
				continue;
			break;
		}
		if(d < l)
			shortWsType = shortWsType.substring(0, d);

		if ( shortWsType.startsWith(ARRAYCLASS_PREFIX) ) {
			if ( shortWsType.endsWith(shortJavaType) ) return true;
			else if ( shortWsType.endsWith("string") && shortJavaType.equals("String") ) return true;
		}
		return false;
	}

	/**
	 * Counts component levels: int[][] gives 2 and a non-array class gives 0.
	 */
	protected int getArrayDimension (Class arrayclazz) {
		int dimension = 0;
		for ( Class clz = arrayclazz.getComponentType(); clz != null; clz = clz.getComponentType() ) 
			dimension++;
		return dimension;
	}

	/**
	 * Returns the innermost component type, so int[][] gives int and a non-array class returns
	 * itself.
	 */
	protected static Class getArrayBase (Class arrayclazz) {
		Class baseClass = arrayclazz;
		for ( Class clz = arrayclazz.getComponentType(); clz != null; clz = clz.getComponentType() )
			baseClass = clz;
		return baseClass;
	}

	 /**
	  * A type counts as generated when the emitter recorded a class for its base name and that
	  * file exists. If the file is missing, it still counts when the short name starts with
	  * ArrayOf_. A type with no recorded entry is never generated.
	  */
	 protected boolean isGenerated (TypeEntry te) {
		String generatedname = getTypeClass(te,false);
			GeneratedFileInfo.Entry entry = emitter.getGeneratedFileInfo().findClass(generatedname);
		if ( entry == null ) return false;
          	boolean res = new File(entry.fileName).exists();
		if ( !res && generatedname != null ) {
			String s;
			int x = generatedname.lastIndexOf('.');
			if ( x > 0 ) s = generatedname.substring(x + 1);
			else  s = generatedname;
			res = s.startsWith("ArrayOf_");
		}
		return res;
	}

	/**
	 * te.getDimensions() holds one "[]" pair per dimension, so halving its length gives the count:
	 * Foo[][] has "[][]", count 2, result Foo. With dofit, a non-array name is shortened and loses
	 * one ArrayOf prefix, so p.ArrayOfBar becomes Bar.
	 */
	protected String getTypeClass (TypeEntry te, boolean dofit) {
		int param_dimension = te.getDimensions().length() / 2;
		String typeclass = te.getName().substring(0, te.getName().length()-param_dimension*2);
		if ( dofit && param_dimension == 0 ) {
			typeclass = typeclass.substring(typeclass.lastIndexOf('.')+1);
			if ( typeclass.startsWith(ARRAYCLASS_PREFIX) ) typeclass = typeclass.substring(ARRAYCLASS_PREFIX.length());
		}
		return typeclass;
	}

	/**
	 * Tries four steps in order: the name as given; the last dot turned into $ for a nested class,
	 * so a.Outer.Inner becomes a.Outer$Inner; and a primitive name through its wrapper's static
	 * TYPE field. If all fail, a generated source file beside the output only decides whether a
	 * warning is printed, and null is still returned.
	 */
	protected Class toClass (String name) {
		// try to load the class.
		Class clazz = null;
		try { clazz = ClassUtils.forName(JavaUtils.getLoadableClassName(name)); } catch (Exception ex) {}

		// try to fix inner-class
               	if ( clazz == null && name.indexOf('.') != -1 ) {
			int inx = name.lastIndexOf('.');
			char[] chars = name.toCharArray();
			chars[inx] = '$';
			String fixedName = new String(chars);
                    	try { clazz = ClassUtils.forName(JavaUtils.getLoadableClassName(fixedName)); } catch (Exception ex) {}
		}

		if ( clazz == null ) {
			String wrapCN = Utils.getWrapperType(name);
			if ( wrapCN != null ) {
				try {
					Class wrapperClass = ClassUtils.forName(wrapCN);
					Field typeF = wrapperClass.getField("TYPE");
					clazz = (Class)typeF.get(null);
				} catch(Exception ex2) {}
			}
		}

		if ( clazz == null ) {
			// try to load from WS generated sources.
			File f = new File(getFileName());
			File pf = f.getParentFile();
			String shortClsName = StringUtils.getShortClassName(name);
			while ( shortClsName.endsWith("[]") ) shortClsName = shortClsName.substring(0, shortClsName.length()-2);
			File sf = new File(pf,shortClsName+".java");
			if ( !sf.exists() ) System.err.println("Warning - cannot load class "+name);
		}
		return clazz;
	}

	/**
	 * Prints code that turns fromObj into toClsName and returns the expression the caller should
	 * use next. sn is the parameter number, starting at 1 for arguments and 0 for the result. When
	 * no conversion is possible or a class cannot be loaded, fromObj is returned unchanged.
	 */
	protected String convert (PrintWriter pw, int sn, String toClsName, String toObj, String fromClsName, String fromObj, int indent) {

		toClsName = JavaUtils.getTextClassName(toClsName);
		fromClsName = JavaUtils.getTextClassName(fromClsName);

		if ( toClsName == null || fromClsName == null ) return fromObj;

		// The reference comparison is a quick check before equals, since both names were just
		// normalized.
		if ( toClsName == fromClsName || toClsName.equals(fromClsName) ) {

			if ( toObj != null ) {
				for ( int i=0; i<indent; i++ ) pw.print(OFFSET);
				pw.println(toObj+" = "+fromObj+';');
				return toObj;
			} else {
				return fromObj;
			}
		}

		// A configured map conversion takes priority over the general cases; a null return means
		// it did not apply.
		String str = convertDefMap(pw, sn, toClsName, toObj, fromClsName, fromObj, indent);
		if ( str != null ) return str;

		Class toCls = toClass(toClsName);
		if ( toCls == null ) return fromObj;

		Class fromCls = toClass(fromClsName);
		if ( fromCls == null ) return fromObj;

		if ( toCls.isAssignableFrom(fromCls) ) {
			if ( toObj != null ) {
				for ( int i=0; i<indent; i++ ) pw.print(OFFSET);
				pw.println(toObj+" = "+fromObj+';');
				return toObj;
			} else {
				return fromObj;
			}
		}

		for ( int i=0; i<indent; i++ ) pw.print(OFFSET);

		String var = null;
		// With no target variable, a new temporary of the target type is declared, for example
		// java.util.Calendar v3 = (java.util.Calendar)org.apache.axis.utils.JavaUtils.convert(x,
		// java.util.Calendar.class);.
		if ( toObj == null ) { var = nextVar(); pw.print(JavaUtils.getTextClassName(toCls.getName())+' '); }
		else var = toObj;

		pw.print(var+" = ");

		// A Holder source feeding a primitive target is read through its value field instead of
		// being converted.
		if ( toCls.isPrimitive() && Holder.class.isAssignableFrom(fromCls) )
			pw.println(fromObj+".value;");
		else {
			// A primitive source is boxed first because JavaUtils.convert takes an Object, for
			// example int count becomes new java.lang.Integer(count).
			String s = !fromCls.isPrimitive() ? fromObj :
				"new "+Utils.getWrapperType(fromCls.getName())+"("+fromObj+")";
			pw.println('('+toClsName+")org.apache.axis.utils.JavaUtils.convert("+s+", "+toClsName+".class);");
		}

		return var;
	} 

	/**
	 * Applies only when the operation descriptor gives parameter sn a map implementation type. For
	 * sn 0 it turns a Map result into the typed object with fromMap, using the key and value
	 * classes. For sn above 0 it turns an argument into a Map with toMap, using the configured map
	 * class or else the target class.
	 */
	protected String convertDefMap (PrintWriter pw, int sn, String toClsName, String toObj, String fromClsName, String fromObj, int indent) {

		boolean isMap = false;
		Class keyImplClass = null;
		Class valueImplClass = null;
		Class mapImplClass = null;

		if ( sn >= 0 ) {
			ParameterDescriptor pd = operation.getParameter(sn);
			if ( pd != null ) {
				pd.getType();
				BaseImplTypeDescriptor bitd = pd.getImplTypeDescriptor();
				if ( bitd instanceof MapImplTypeDescriptor ) {
					MapImplTypeDescriptor mitd = (MapImplTypeDescriptor)bitd;
					keyImplClass = mitd.getKeyImplType();
					valueImplClass = mitd.getValueImplType();
					mapImplClass = mitd.getMapImplType();
					isMap = true;
				}
			}
		}

		if ( isMap )
		 if ( sn == 0 ) {
			Class fromCls = toClass(fromClsName);
			if ( fromCls == null ) return null;

			if ( Map.class.isAssignableFrom(fromCls) ) {
				if ( toObj == null ) {
					toObj = nextVar();
					for ( int i=0; i<indent; i++ ) pw.print(OFFSET);
					pw.println(toClsName + ' ' + toObj + ';');
				}

				for ( int i=0; i<indent; i++ ) pw.print(OFFSET);
				pw.println(toObj+" = ("+toClsName+')'+TypeDefPropertyDescriptor.class.getName()+".fromMap("+
					fromObj+", "+keyImplClass.getName()+".class, "+
					JavaUtils.getTextClassName(valueImplClass.getName())+".class, "+
					toClsName+".class);");

				return toObj;
			}
		} else if ( sn > 0 ) {
			Class toCls = toClass(toClsName);
			if ( toCls == null ) return null;

			if ( mapImplClass == null ) mapImplClass = toCls;

			if ( Map.class.isAssignableFrom(toCls) ) {

				if ( toObj == null ) {
					toObj = nextVar();
					for ( int i=0; i<indent; i++ ) pw.print(OFFSET);
					pw.println(toClsName + ' ' + toObj + ';');
				}

				for ( int i=0; i<indent; i++ ) pw.print(OFFSET);
				pw.println(toObj+" = ("+toClsName+')'+TypeDefPropertyDescriptor.class.getName()+
					".toMap("+fromObj+", "+JavaUtils.getTextClassName(mapImplClass.getName())+".class);");

				return toObj;
			}
		}

		return null;
	}

	// Work with var names.

	private int var_count = 0;
	/**
	 * Yields v0, v1, v2 and so on, never reset, so temporaries are unique across every method the
	 * writer emits.
	 */
	private String nextVar() {
		return "v" + var_count++;
	}

	/**
	 * Prints convertion expressions for the input parameters.
	 * Returns list of arguments for the invoked method.
	 */
	protected List prepareCallArgsList(PrintWriter pw,
			OperationDescriptor operation, Parameters parms,
			Method calledMethod, String targetName, int indent) {

		// Document style changes which array arguments must be unpacked from wrappers.
		boolean isDocument = Style.DOCUMENT.equals(descriptor.getStyle());

		Class[] targetTypes = calledMethod.getParameterTypes();

		ArrayList callargs = new ArrayList();

		List	paramsList = prepareCallParametersList(parms);
		int szz = paramsList.size();

		int p=0;
		for ( int i=0; i<szz; i++ ) {

			int arg_dimenesion = 0;
			Parameter param = (Parameter)paramsList.get(i);
			String argname = getFieldName(param);
			TypeEntry te = param.getType();
			boolean isDimGenerated = isGenerated(te);

			// For generated types, a method parameter of dimension 2 or more is unpacked by
			// writeArgArr, and so is dimension 1 in document style. A String[] parameter in RPC
			// style goes through convert, and in document style through writeArgArr.
			if ( isDimGenerated ) {

				// targetTypes has an entry per call parameter because isMatchingMethod already
				// required equal counts.
				Class originalArg = targetTypes[p];
				arg_dimenesion = getArrayDimension (originalArg);
				Class baseClass = getArrayBase (originalArg);

				if ( arg_dimenesion <= 1 && ( !isDocument || arg_dimenesion <= 0 ) ) {
					Class toCls = targetTypes[p];
					String teName = te.getName();
					// Passing i+1 keeps the 1-based parameter numbering used for
					// ParameterDescriptor lookups in isMatchingMethod.
					argname = convert(pw, i+1, toCls.getName(), null, teName, argname, indent);
				} else argname = writeArgArr(pw, argname, baseClass.getName(), 0, arg_dimenesion, indent);
			} else {
				Class toCls = targetTypes[p];
				String teName = te.getName();
				argname = convert(pw, i+1, toCls.getName(), null, teName, argname, indent);
			}

			callargs.add(argname);
			p++;
		}

		return callargs;
	}

	/**
	 * Keeps the parameter order and drops the return value (matched by QName) and header
	 * parameters. With no return parameter the QName is null, which equals no parameter name, so
	 * only headers are removed.
	 */
	protected List prepareCallParametersList(Parameters params) {
		QName returnParamQN = params.returnParam == null ? null : params.returnParam.getQName();
		ArrayList list = new ArrayList();
		List currparams = params.list;
		for ( int i=0; i<currparams.size(); i++ ) {
			Parameter param = (Parameter)currparams.get(i);
			if ( !param.getQName().equals(returnParamQN) &&
				!isHeaderParam(param) ){				
				list.add(param);
			}
		}
		return list;
	}
	
	/**
	 * A parameter is a header only when the descriptor configures a header class, the parameter's
	 * type name equals that class name, and NamesHelper.isHeader also accepts it.
	 */
	protected boolean isHeaderParam(Parameter param)
	{
		boolean isHeader = emitter.getDescriptor() != null && 
		emitter.getDescriptor().getHeader() != null && 
		emitter.getDescriptor().getHeader().getCls() != null && 
		emitter.getDescriptor().getHeader().getCls().getName().equals(param.getType().getName()) &&
		NamesHelper.isHeader(param);			
		
		return isHeader;
	}

}
