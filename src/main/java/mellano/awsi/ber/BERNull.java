/*
 * Represents an ASN.1 NULL, which has no content bytes, so encoding writes only the tag and a zero
 * length; NULL is a shared universal-class instance.
 */
package mellano.awsi.ber;

public class BERNull extends BERValue {

    public static final BERNull NULL = new BERNull();


    public BERNull(int type) {
        super(type);
    }

    public BERNull() {
        this(BERTypes.TC_UNIVERSAL + BERTypes.TT_NULL); 
    }


    public String getValue() {
        return null;
    }

    public int getDataLength() {
        return 0;
    }

    public int setDataBytes(byte[] buffer, int offset) {
        return offset;
    }

    public String toString() {
        return "null";
    }

}
