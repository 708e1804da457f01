/*
 * Base of all BER values: stores the single tag byte and serializes as tag, length field and
 * content. Subclasses supply the content length and the content bytes, and the two must agree.
 */
package mellano.awsi.ber;

public abstract class BERValue {

    protected int type;


    public BERValue(int type) {
        this.type = type;
    }


    public int getType() {
        return type;
    }

    public int getTypeClass() {
        // Returns the top two bits, 0 to 3 for a byte-sized type; e.g. 0xA1 gives 2.
        return type >> 6;
    }

    public boolean isPrimitive() {
        return (type & BERTypes.CONSTRUCTED) == 0;
    }

    public int getTag() {
        return type & 31;
    }

    public int getLength() {
        int l = getDataLength();
        return 1 + BERMessage.getLengthLength(l) + l;
    }


    public abstract int getDataLength();


    public int setBytes(byte[] buffer, int offset) {
        buffer[offset++] = (byte)type;
        offset = BERMessage.setLengthBytes(getDataLength(), buffer, offset);
        return setDataBytes(buffer, offset);
    }

    public abstract int setDataBytes(byte[] buffer, int offset);


    /**
     * Allocates exactly getLength bytes, so setDataBytes must write precisely getDataLength bytes.
     */
    public byte[] serialize() {
        int l = getLength();
        byte[] buffer = new byte[l];
        setBytes(buffer, 0);

        return buffer;
    }
}
