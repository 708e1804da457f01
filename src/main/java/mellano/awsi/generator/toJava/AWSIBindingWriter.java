/*
 * Generates the Java binding through AWSI-specific impl, interface and stub generators. Before the
 * interface generator is built, it rewrites the binding's parameter types to match the Java
 * methods of the descriptor's target class. doTypeMap takes each binding operation and finds the
 * matching Java overload with findMethod and isCompatible. Where a WSDL type and the Java type
 * differ but are interchangeable, mapParamType swaps in a renamed copy of the TypeEntry through
 * replaceTypeEntry. doTypeMap fills the shared convertable table, and isCompatible and
 * mapParamType read it, so doTypeMap has to run before either of them.
 */
package mellano.awsi.generator.toJava;

import mellano.awsi.generator.ArrayImplTypeDescriptor;
import mellano.awsi.generator.BaseImplTypeDescriptor;
import mellano.awsi.generator.ClassMapDescriptor;
import mellano.awsi.generator.CollectionImplTypeDescriptor;
import mellano.awsi.generator.ImplTypeDescriptor;
import mellano.awsi.generator.MapImplTypeDescriptor;
import mellano.awsi.generator.OperationDescriptor;
import mellano.awsi.generator.ParameterDescriptor;
import mellano.awsi.generator.WSDescriptor;
import mellano.awsi.generator.WSDescriptorContext;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Operation;
import javax.wsdl.OperationType;

import org.apache.axis.utils.ClassUtils;
import org.apache.axis.utils.JavaUtils;
import org.apache.axis.wsdl.gen.Generator;
import org.apache.axis.wsdl.symbolTable.BaseType;
import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.CollectionElement;
import org.apache.axis.wsdl.symbolTable.CollectionType;
import org.apache.axis.wsdl.symbolTable.DefinedElement;
import org.apache.axis.wsdl.symbolTable.DefinedType;
import org.apache.axis.wsdl.symbolTable.Parameter;
import org.apache.axis.wsdl.symbolTable.Parameters;
import org.apache.axis.wsdl.symbolTable.PortTypeEntry;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaBindingWriter;

public class AWSIBindingWriter extends JavaBindingWriter {

	/**
	 * Each row pairs a primitive with its wrapper, as {primitive, wrapper}; the checks below
	 * accept either side for the other.
	 */
	static final Class[][] PRIMITIVES = new Class[][] { 
		{ byte.class, Byte.class }, { char.class, Character.class },
		{ short.class, Short.class }, { boolean.class, Boolean.class },
		{ int.class, Integer.class }, { long.class, Long.class },
		{ double.class, Double.class }, { float.class, Float.class } };

	/**
	 * Each row pairs two classes that the checks below treat as interchangeable, in either
	 * direction.
	 */
	static final Class[][] CONVERTABLE = new Class[][] {
		{ Date.class, Calendar.class } };

	/**
	 * Assigned by doTypeMap on every call: either CONVERTABLE itself or a copy with a {HashMap,
	 * Map} row added at the front.
	 */
	private Class[][] convertable;
	
	public AWSIBindingWriter(Emitter emitter, Binding binding,
			SymbolTable symbolTable) {
		super(emitter, binding, symbolTable);
	}

	@Override
	protected Generator getJavaImplWriter(Emitter emitter, BindingEntry bEntry,
			SymbolTable st) {
		return new AWSIImplWriter(emitter, bEntry, st);
	}

	@Override
	protected Generator getJavaInterfaceWriter(Emitter emitter,
			PortTypeEntry ptEntry, BindingEntry bEntry, SymbolTable st) {
		// The remapping runs here, so the interface generator built on the next line gets the
		// bEntry whose Parameters have already been rewritten in place.
		doTypeMap(bEntry);
		return new AWSIInterfaceWriter(emitter, ptEntry, bEntry, st);
	}

	@Override
	protected Generator getJavaStubWriter(Emitter emitter, BindingEntry bEntry,
			SymbolTable st) {
		return new AWSIStubWriter(emitter, bEntry, st);
	}

	/**
	 * Does nothing when the emitter has no descriptor. Operations that have no matching Java
	 * method are left untouched.
	 */
	protected void doTypeMap(BindingEntry bEntry) {
		WSDescriptor desc = ((AWSIEmitter) emitter).getDescriptor();
		if (desc == null) {
			return;
		}
		if (desc.isUseMap()) {
			// CONVERTABLE has one row, so this builds a 2x2 table: row 0 is {HashMap, Map} and row
			// 1 is the {Date, Calendar} row copied by reference.
			convertable = new Class[CONVERTABLE.length + 1][CONVERTABLE[0].length];
			convertable[0][0] = HashMap.class;
			convertable[0][1] = Map.class;
			System
					.arraycopy(CONVERTABLE, 0, convertable, 1,
							CONVERTABLE.length);
		} else {
			convertable = CONVERTABLE;
		}
		Method[] methods = ((AWSIEmitter) emitter).getDescriptor().getTarget().getMethods();
		List operations = binding.getBindingOperations();
		for (int i = 0; i < operations.size(); ++i) {
			Operation op = ((BindingOperation) operations.get(i))
					.getOperation();
			String opname = op.getName();
			// The operation descriptor, if present, supplies the Java method name that the WSDL
			// operation maps to.
			OperationDescriptor opd = desc.getOperationWS(opname);
			if (opd != null) {
				opname = opd.getJavaName();
			}

			OperationType optype = op.getStyle();
			Parameters parms = bEntry.getParameters(op);
			// Only one-way and request-response operations get matched; notification and
			// solicit-response operations are skipped.
			if (optype == OperationType.NOTIFICATION
					|| optype == OperationType.SOLICIT_RESPONSE) {
				continue;
			}
			Method method = findMethod(methods, opname, parms, opd);
			if (method == null) {
				continue;
			}
			Class jtype = method.getReturnType();
			// Index 0 of the operation descriptor describes the return value, so argument p is
			// described at index p + 1.
			Parameter param = parms.returnParam;
			ParameterDescriptor pd = opd == null ? null : opd
					.getParameter(0);
			mapParamType(jtype, param, pd);
			Class[] jtypes = method.getParameterTypes();
			Iterator iter = parms.list.iterator();
			int p = 0;
			// Parameters are paired by position and stop at the shorter of the WSDL list and the
			// Java parameter array.
			while (iter.hasNext() && p < jtypes.length) {
				jtype = jtypes[p];
				param = (Parameter) iter.next();
				pd = opd == null ? null : opd.getParameter(p + 1);
				mapParamType(jtype, param, pd);
				++p;
			}
			// The signature is rebuilt only after the types are replaced, so it reflects the
			// Java-side names.
			SignatureHelper.updateSignature(opname, parms);
		}
	}

	/**
	 * Among overloads with the operation's name, returns the first whose parameter count fits and
	 * whose every position passes isCompatible, or null if none does. When a header class is
	 * configured, the WSDL list carries one extra entry. The first WSDL parameter whose loaded
	 * class is the header class is skipped without advancing p. Example: WSDL (Header, int)
	 * against m(int) gives xsz = 1; j = 0 is skipped, and j = 1 is compared with jparams[0].
	 */
	private Method findMethod(Method[] methods, String opname, Parameters parms,
			OperationDescriptor opd) {
		ArrayList ma = new ArrayList();
		for (int j = 0; j < methods.length; ++j) {
			if (opname.equals(methods[j].getName())) {
				ma.add(methods[j]);
			}
		}
		int msz = ma.size();
		if (msz == 0) {
			return null;
		}

		Class hclass = null;
		WSDescriptor desc = ((AWSIEmitter) emitter).getDescriptor();
		ClassMapDescriptor hd = desc.getHeader();
		if (hd != null) {
			hclass =  hd.getCls();
		}
		Method theMethod = null;
		for (int i = 0; i < msz && theMethod == null; ++i) {
			Method m = (Method) ma.get(i);
			Class[] jparams = m.getParameterTypes();
			int psz = parms.list.size();
			int xsz = hclass == null ? psz : psz - 1;
			if (jparams.length == xsz) {
				int p = 0;
				boolean headerFound = false;
				boolean matches = true;
				for (int j = 0; j < psz && matches; ++j) {
					ParameterDescriptor pd = opd == null ? null : opd
							.getParameter(p + 1);
					Parameter param = (Parameter) parms.list.get(j);
					TypeEntry te = param.getType();
					if (te == null) {
						matches = false;
					}
					String wsname = JavaUtils.getLoadableClassName(te.getName());
					Class wstype = null;
					// If the class cannot be loaded, wstype stays null and the later checks fall
					// back to comparing names.
					try {
						wstype = ClassUtils.forName(wsname);
					} catch (ClassNotFoundException ex) {
						// can't do much here
					}
					
					if (hclass != null && ! headerFound) {
						headerFound = hclass == wstype;
						if (headerFound) {
							continue;
						}
					}
					// The bound check rejects the overload when no header entry was skipped and
					// the WSDL list runs past the Java parameters.
					if (p >= jparams.length || !isCompatible(jparams[p], wsname, wstype, pd)) {
						matches = false;
					}
					p++;
				}
				if (matches) {
					theMethod = m;
				}
			}
		}
		return theMethod;
	}
	
	/**
	 * Tries several tests in order and returns true at the first that passes. The tests are
	 * descriptor impl types, class identity, names after stripping matching array dimensions,
	 * primitive/wrapper pairs, convertable pairs, and finally AWSIOperationWriter's array rule.
	 */
	private boolean isCompatible(Class jtype, String wsname, Class wstype, ParameterDescriptor pd) {
		String s = wsname;
		if (s.endsWith("[]")) {
			s = JavaUtils.getLoadableClassName(s);
		}
		if (isTypeDefCompatible(jtype, JavaUtils.getTextClassName(wsname), pd)) {
			return true;
		}
		
		if (wstype != null && jtype == wstype) {
			return true;
		}
		// compare array components
		if (wstype != null) {
			// Equal array depth is peeled off both sides. Example: WSDL int[][] against Java
			// Integer[][] ends with wsname "int" and jtype Integer, which the {int, Integer} row
			// then accepts.
			while (wstype.isArray() && jtype.isArray()) {
				wstype = wstype.getComponentType();
				jtype = jtype.getComponentType();
				wsname = wstype.getName();
			}
		}
		String jname = jtype.getName();
		if (jname.equals(wsname)) {
			return true;
		}
		
		// When wstype is unknown, only the name comparison against the primitive name can succeed.
		if (wstype == null || wstype.isPrimitive() || jtype.isPrimitive()) {
			for (int i = 0; i < PRIMITIVES.length; ++i) {
				if (PRIMITIVES[i][0].getName().equals(wsname)
						&& PRIMITIVES[i][1] == jtype) {
					return true;
				}
				if (PRIMITIVES[i][0].getName().equals(jname)
						&& PRIMITIVES[i][1] == wstype) {
					return true;
				}
			}
		}
		for (int i = 0; i < convertable.length; ++i) {
			if (convertable[i][0] == wstype && convertable[i][1] == jtype) {
				return true;
			}
			if (convertable[i][0] == jtype && convertable[i][1] == wstype) {
				return true;
			}
		}
		if (AWSIOperationWriter.isCompatibleArray(wsname, jtype)) {
			return true;
		}
		return false;
	}

	/**
	 * Applies the same kinds of checks as isCompatible, but replaces the parameter's TypeEntry on
	 * a primitive/wrapper or convertable match. A match through the descriptor's impl type leaves
	 * the entry unchanged. A null param, such as a missing return parameter, is ignored.
	 */
	private void mapParamType(Class jtype, Parameter param, ParameterDescriptor pd) {
		if (param == null) {
			return;
		}
		boolean mapped = false;
		// getTextClassName turns JVM array names into source form, so "[Ljava.lang.Integer;"
		// becomes "java.lang.Integer[]"; this name goes into the new entry.
		String jname = JavaUtils.getTextClassName(jtype.getName());
		TypeEntry te = param.getType();
		String wsname = te.getName();
		String s = wsname;
		// WSDL-side names use a "[]" suffix; getLoadableClassName converts them to the JVM form
		// that the class loader accepts.
		if (s.endsWith("[]")) {
			s = JavaUtils.getLoadableClassName(s);
		}
		
		Class wstype = null;
		try {
			wstype = ClassUtils.forName(s);
		} catch (ClassNotFoundException ex) {
			// can't do much here
		}
		if (isTypeDefCompatible(jtype, wsname, pd)){
			mapped = true;
		}
		if (!mapped) {
			int dim = 0;
			if (wstype != null) {
				while (jtype.isArray() && wstype.isArray()) {
					wstype = wstype.getComponentType();
					jtype = jtype.getComponentType();
					s = wstype.getName();
					dim++;
				}
			}
			// This branch covers a primitive WSDL type against a Java wrapper; the else branch
			// covers a Java primitive against a WSDL wrapper.
			if (wstype == null || wstype.isPrimitive()) {
				for (int i = 0; i < PRIMITIVES.length; ++i) {
					if (PRIMITIVES[i][0].getName().equals(s)
							&& PRIMITIVES[i][1] == jtype) {
						replaceTypeEntry(te, jname, wsname, param);
						mapped = true;
						break;
					}
				}
			} else if (jtype.isPrimitive()) {
				for (int i = 0; i < PRIMITIVES.length; ++i) {
					if (PRIMITIVES[i][0] == jtype
							&& PRIMITIVES[i][1] == wstype) {
						replaceTypeEntry(te, jname, wsname, param);
						mapped = true;
						break;
					}
				}
			}
			if (!mapped) {
				for (int i = 0; i < convertable.length; ++i) {
					if ((convertable[i][0] == wstype && convertable[i][1] == jtype)
							|| (convertable[i][0] == jtype && convertable[i][1] == wstype)) {
						replaceTypeEntry(te, jname, wsname, param);
						mapped = true;
						break;
					}
				}
			}
		}
	}

	/**
	 * The answer depends on the descriptor's kind. A plain impl type must match wsname exactly,
	 * "[]" included. A collection or array needs a Collection or array jtype and an element impl
	 * type equal to wsname without "[]". A map accepts any Map jtype, whatever wsname is. Without
	 * a descriptor, the result is false.
	 */
	protected boolean isTypeDefCompatible(Class jtype, String wsname,
			ParameterDescriptor pd) {
		boolean result = false;
		if (pd != null){
			String s = wsname;
			if (s.endsWith("[]")) {
				s = s.substring(0, s.length() - 2);
			}
			BaseImplTypeDescriptor bitd = pd
					.getImplTypeDescriptor();
			if (bitd instanceof ImplTypeDescriptor){
				ImplTypeDescriptor itd = (ImplTypeDescriptor) bitd;
				Class it = itd.getImplType();
				if (it != null && it.getName().equals(wsname)){
					result = true;
				}
			} else if (bitd instanceof CollectionImplTypeDescriptor){
				if (Collection.class.isAssignableFrom(jtype)){
					CollectionImplTypeDescriptor citd = (CollectionImplTypeDescriptor) bitd;
					Class eit = citd.getElementImplType();
					if (eit != null && 
							eit.getName().equals(s)){
						result = true;
					}
				}
			} else if (bitd instanceof ArrayImplTypeDescriptor){
				if (jtype.isArray()){
					ArrayImplTypeDescriptor aitd = (ArrayImplTypeDescriptor) bitd;
					Class eit = aitd.getElementImplType();
					if (eit != null && 
							eit.getName().equals(s)){
						result = true;
					}
				}
			} else if (bitd instanceof MapImplTypeDescriptor){
				if (Map.class.isAssignableFrom(jtype)){
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * A TypeEntry already registered under jname in the ExtraTypesManager is reused. Otherwise a
	 * fresh entry of the same subclass is built, gets te's attributes and the name jname, and is
	 * registered. An unlisted TypeEntry subclass leaves param unchanged.
	 */
	private void replaceTypeEntry(TypeEntry te, String jname, String wsname,
			Parameter param) {
		TypeEntry newTe = null;
		ExtraTypesManager etm = null;
		if (emitter instanceof AWSIEmitter) {
			etm = ((AWSIEmitter) emitter).getExtraTypesManager();
			ExtraTypeInfo eti = etm.getExtraTypeInfo(jname);
			if (eti != null) {
				newTe = eti.getTypeEntry();
			}
		}
		if (newTe == null) {
			if (te instanceof BaseType) {
				newTe = new BaseType(te.getQName());
			} else if (te instanceof CollectionType) {
				CollectionType ct = (CollectionType) te;
				WSDescriptor descriptor = emitter instanceof AWSIEmitter
						&& ((AWSIEmitter) emitter).getDescriptor() != null ? ((AWSIEmitter) emitter)
						.getDescriptor()
						: null;
				WSDescriptorContext context = descriptor != null ? descriptor
						.getEmitterContext()
						: null;
				// The collection is wrapped when the descriptor context has a map serializer for
				// its QName, or when the emitter wraps arrays.
				boolean wrap = (context != null && context
						.getDefMapSerializer(ct.getQName()) != null)
						|| (emitter instanceof AWSIEmitter && ((AWSIEmitter) emitter)
								.isWrapArrays());

				newTe = new CollectionType(ct.getQName(), ct.getRefType(), ct
						.getNode(), ct.getDimensions(), wrap);
			} else if (te instanceof DefinedType) {
				TypeEntry refTe = te.getRefType();
				String dims = te.getDimensions();
				// The two-argument constructor is used only when there is neither a ref type nor
				// dimensions; otherwise both are carried over.
				if (refTe == null && (dims == null || dims.length() == 0)) {
					newTe = new DefinedType(te.getQName(), te.getNode());
				} else {
					newTe = new DefinedType(te.getQName(), refTe, te
							.getNode(), dims);
				}
			} else if (te instanceof CollectionElement) {
				newTe = new CollectionElement(te.getQName(), te.getRefType(), te
						.getNode(), te.getDimensions());
			} else if (te instanceof DefinedElement) {
				TypeEntry refTe = te.getRefType();
				String dims = te.getDimensions();
				if (refTe == null && (dims == null || dims.length() == 0)) {
					newTe = new DefinedElement(te.getQName(), te.getNode());
				} else {
					newTe = new DefinedElement(te.getQName(), refTe, te
							.getNode(), dims);
				}
			}
			if (newTe != null) {
				newTe.setBaseType(te.isBaseType());
				newTe.setComponentType(te.getComponentType());
				newTe.setContainedAttributes(te.getContainedAttributes());
				newTe.setContainedElements(te.getContainedElements());
				newTe.setIsReferenced(te.isReferenced());
				newTe.setItemQName(te.getItemQName());
				newTe.setName(jname);
				newTe.setOnlyLiteralReference(te.isOnlyLiteralReferenced());
				newTe.setRefType(te.getRefType());
				newTe.setSimpleType(te.isSimpleType());
				newTe.setUnderlTypeNillable(te.getUnderlTypeNillable());
				// Registration happens after all attributes are copied, so a later reuse for the
				// same jname gets the complete entry.
				if (etm != null) {
					etm.registerExtraType(jname, wsname, newTe);
				}
			}
		}
		if (newTe != null) {
			param.setType(newTe);
		}
	}
}
