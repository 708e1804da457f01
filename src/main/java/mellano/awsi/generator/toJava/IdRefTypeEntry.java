/*
 * Wraps an Axis TypeEntry and forwards every overridden accessor and mutator to the wrapped entry,
 * except getName. getName returns a separate referenced type name given at construction.
 * Symbol-table code therefore sees the wrapped type's node, base type, nesting, attributes and
 * elements, but reports the referenced name.
 */
package mellano.awsi.generator.toJava;

import java.util.HashSet;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.w3c.dom.Node;

public class IdRefTypeEntry extends TypeEntry {

	protected TypeEntry delegate;

	/**
	 * The name reported by getName, independent of the delegate's own name.
	 */
	protected String referencedTypeName;

	public IdRefTypeEntry(TypeEntry delegate, String referencedTypeName) {
		// Passes the delegate's QName and node to the base class, so the inherited state such as
		// getQName, which is not overridden here, matches the delegate.
		super(delegate.getQName(), delegate.getNode());
		this.delegate = delegate;
		this.referencedTypeName = referencedTypeName;
	}

	@Override
	public Node getNode() {
		return delegate.getNode();
	}

	@Override
	public String getBaseType() {
		return delegate.getBaseType();
	}

	@Override
	public boolean isBaseType() {
		return delegate.isBaseType();
	}

	@Override
	public void setBaseType(boolean baseType) {
		delegate.setBaseType(baseType);
	}

	@Override
	public boolean isSimpleType() {
		return delegate.isSimpleType();
	}

	@Override
	public void setSimpleType(boolean simpleType) {
		delegate.setSimpleType(simpleType);
	}

	@Override
	public boolean isOnlyLiteralReferenced() {
		return delegate.isOnlyLiteralReferenced();
	}

	@Override
	public void setOnlyLiteralReference(boolean set) {
		delegate.setOnlyLiteralReference(set);
	}

	@Override
	public TypeEntry getRefType() {
		return delegate.getRefType();
	}

	@Override
	public void setRefType(TypeEntry refType) {
		delegate.setRefType(refType);
	}

	@Override
	public String getDimensions() {
		return delegate.getDimensions();
	}

	@Override
	public boolean getUnderlTypeNillable() {
		return delegate.getUnderlTypeNillable();
	}

	@Override
	public void setUnderlTypeNillable(boolean underlTypeNillable) {
		delegate.setUnderlTypeNillable(underlTypeNillable);
	}

	@Override
	public QName getComponentType() {
		return delegate.getComponentType();
	}

	@Override
	public void setComponentType(QName componentType) {
		delegate.setComponentType(componentType);
	}

	@Override
	public QName getItemQName() {
		return delegate.getItemQName();
	}

	@Override
	public void setItemQName(QName itemQName) {
		delegate.setItemQName(itemQName);
	}

	@Override
	public String toString() {
		return delegate.toString();
	}

	@Override
	public HashSet getNestedTypes(SymbolTable symbolTable, boolean derivedFlag) {
		return delegate.getNestedTypes(symbolTable, derivedFlag);
	}

	@Override
	public Vector getContainedAttributes() {
		return delegate.getContainedAttributes();
	}

	@Override
	public void setContainedAttributes(Vector containedAttributes) {
		delegate.setContainedAttributes(containedAttributes);
	}

	@Override
	public Vector getContainedElements() {
		return delegate.getContainedElements();
	}

	@Override
	public void setContainedElements(Vector containedElements) {
		delegate.setContainedElements(containedElements);
	}

	@Override
	public String getName() {
		return referencedTypeName;
	}

	/**
	 * Renames only the delegate. getName keeps returning referencedTypeName, so this call does not
	 * change the name the wrapper reports.
	 */
	@Override
	public void setName(String name) {
		delegate.setName(name);
	}

	@Override
	public Object getDynamicVar(Object key) {
		return delegate.getDynamicVar(key);
	}

	@Override
	public void setDynamicVar(Object key, Object value) {
		delegate.setDynamicVar(key, value);
	}

}
