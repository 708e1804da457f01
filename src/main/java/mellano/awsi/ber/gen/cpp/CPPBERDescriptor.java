package mellano.awsi.ber.gen.cpp;

import mellano.awsi.ber.gen.BERDescriptor;

/**
 * This is a descriptor for a generation of BER-codec and BER-stubs for C++.
 *
 * Additionally to BERDescriptor fields the following field is used:
 * <ul>
 * <li>cppNamespace - the name of the C++ namespace to place the generated C++
 * classes into. For example <code>cppNamespace=a::b::c</code>.
 * </ul>
 *
 * @see mellano.awsi.ber.gen.BERDescriptor
 */
public class CPPBERDescriptor extends BERDescriptor {

    /**
     * The name of the C++ namespace to generate classes into.
     */
    protected String cppNamespace;

    /**
     * Gets the C++ namespace name for the generated classes.
     */
    public String getCppNamespace() {
        // A null value means no using directive is emitted and generated file names get no
        // namespace prefix.
        return cppNamespace;
    }

    /**
     * Sets the C++ namespace name for the generated classes.
     */
    public void setCppNamespace(String cppNamespace) {
        this.cppNamespace = cppNamespace;
    }
}
