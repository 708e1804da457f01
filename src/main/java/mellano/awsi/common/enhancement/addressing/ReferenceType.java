package mellano.awsi.common.enhancement.addressing;

import java.util.ArrayList;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.AnyContentType;
import org.apache.axis.message.MessageElement;

/**
 * Ordered list of named values, the "any" content of the Axis addressing types. Subclasses give
 * the empty Axis container the values are copied into.
 */
public abstract class ReferenceType extends InternalableDataType {

    /**
     * One element of the content: its qualified name and its value.
     */
    public static class NamedValue {
        private QName qname;
        private Object value;

        public NamedValue(QName qname, Object value) {
            this.qname = qname;
            this.value = value;
        }

        public QName getQname() {
            return qname;
        }

        public Object getValue() {
            return value;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            NamedValue that = (NamedValue) o;

            if (qname != null ? !qname.equals(that.qname) : that.qname != null) return false;
            if (value != null ? !value.equals(that.value) : that.value != null) return false;

            return true;
        }

        public int hashCode() {
            int result;
            result = (qname != null ? qname.hashCode() : 0);
            result = 29 * result + (value != null ? value.hashCode() : 0);
            return result;
        }

        public String toString() {
            return qname + ": " + value;
        }
    }

    private ArrayList namedValues = new ArrayList();

    public ReferenceType() {}

    /**
     * Takes each element of the Axis content as a named value, its text being the value. A null
     * source or content leaves the list empty.
     */
    protected ReferenceType(AnyContentType that) {
        MessageElement[] elems = that == null ? null : that.get_any();
        int elemsLen = elems == null ? 0 : elems.length;
        for (int i = 0; i < elemsLen; i++) {
            MessageElement elem = elems[i];
            if (elem != null) {
                this.add(elem.getQName(), elem.getValue());
            }
        }
    }

    public void add(QName qname, Object value) {
        this.namedValues.add(new NamedValue(qname, value));
    }

    public NamedValue getNamedValue(int index) {
        return (NamedValue)this.namedValues.get(index);
    }

    public int namedValuesCount() {
        return this.namedValues.size();
    }

    /**
     * Returns a new, empty Axis object of the matching type.
     */
    protected abstract AnyContentType createInternalInstance() throws Exception;

    /**
     * Fills a new Axis instance with one element per named value, in order. With no values the
     * instance keeps its own empty content.
     */
    protected Object getInternalRepresentation() throws Exception {
        AnyContentType inst = createInternalInstance();
        int len = namedValuesCount();
        if (len > 0) {
            MessageElement[] elems = new MessageElement[len];
            for (int i = 0; i < len; i++) {
                NamedValue nv = getNamedValue(i);
                elems[i] = new MessageElement(nv.getQname(), nv.getValue());
            }
            inst.set_any(elems);
        }
        return inst;
    }

    /**
     * Exact class match; the named values are compared in order.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReferenceType that = (ReferenceType) o;

        return namedValues.equals(that.namedValues);
    }

    public int hashCode() {
        return namedValues.hashCode();
    }

    /**
     * One named value per line.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < namedValues.size(); i++) {
            buf.append(namedValues.get(i));
            buf.append("\n");
        }
        return buf.toString();
    }
}
