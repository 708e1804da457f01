/*
 * Wraps an Oid as a BER value, with universal tag 6 by default. Content length and byte encoding
 * are delegated to the Oid, which must be non-null for both.
 */
package mellano.awsi.ber;

public class BEROid extends BERValue {

    protected Oid value;


    public BEROid(int type, Oid value) {
        super(type);
        this.value = value;
    }

    public BEROid(Oid value) {
        this(BERTypes.TC_UNIVERSAL + BERTypes.TT_OID, value); 
    }


    public Oid getValue() {
        return value;
    }


    public int getDataLength() {
        return value.getDataLength();
    }

    public int setDataBytes(byte[] buffer, int offset) {
        return value.setDataBytes(buffer, offset);
    }

    public String toString() {
        return String.valueOf(value);
    }

}
