/*
 * Holds string content for BER types, defaulting to universal IA5String (tag 22); a null string
 * encodes as empty content.
 */
package mellano.awsi.ber;

public class BERString extends BERValue {

    protected String value;


    public BERString(int type, String value) {
        super(type);
        this.value = value;
    }

    public BERString(String value) {
        this(BERTypes.TC_UNIVERSAL + BERTypes.TT_IA5_STRING, value); 
    }


    public String getValue() {
        return value;
    }


    /**
     * Both the length and the copy use String.getBytes with the platform default charset, so they
     * agree on the byte count written.
     */
    public int getDataLength() {
        if (value == null) {
            return 0;
        }
        else {
            return value.getBytes().length;
        }
    }

    public int setDataBytes(byte[] buffer, int offset) {
        if (value != null) {
            byte[] bytes = value.getBytes();
            int l = bytes.length;
            System.arraycopy(bytes, 0, buffer, offset, l);
            offset += l;
        }

        return offset;
    }

    public String toString() {
        return value;
    }

}
