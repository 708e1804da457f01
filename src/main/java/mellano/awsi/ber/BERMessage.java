/*
 * Parses one BER tag-length-content element and builds a BERValue tree from it. It either reads in
 * place from a byte array at a given offset, or reads the element from an InputStream into a new
 * array. The value comes from a shared, prepend-only list of TCConstructors whose tail is a
 * BERTypes: the first constructor to return non-null wins, and it may call back into the get
 * accessors to decode the content. Constructed elements are then filled by parsing each child in
 * place from the same array. The static length helpers supply the length encoding that BERValue
 * writes when serializing.
 */
package mellano.awsi.ber;

import java.io.IOException;
import java.io.InputStream;

public class BERMessage {

    /**
     * Content length in bytes; in indefinite form it excludes the two-byte end marker.
     */
    protected int length;
    protected byte[] bytes;
    /**
     * Position of the tag byte in bytes.
     */
    protected int offset;
    /**
     * Position of the first content byte; every get accessor reads from here for length bytes.
     */
    protected int dataOffset;

    protected BERValue value;

    /**
     * Head of the constructor chain; it starts as a single BERTypes node and only grows at the
     * front.
     */
    protected static TCListItem tcListHead = new TCListItem(new BERTypes());


    public BERMessage(byte[] bytes, int offset) 
        throws BERException {

        this.bytes = bytes;
        this.offset = offset;
        // The tag byte is read unsigned, and offset moves past it so dataOffset first points at
        // the length byte.
        int type = bytes[offset++] & 0xFF;
        dataOffset = offset;

        // The first length byte picks the form: below 128 is short form, exactly 128 is
        // indefinite, and above 128 the low seven bits say how many length bytes follow.
        int f = bytes[offset++] & 255;
        length = 0;
        if (f < 128) {
            // 1 byte length
            dataOffset += 1;
            length = f;
        }
        else if (f == 128) {
            // indefinite (multibyte) length (=until 00 00 marker)
            dataOffset += 1;
            int bl = bytes.length;
            int i = dataOffset;
            // Scans for the first pair of zero bytes after the content start; for 30 80 02 01 05
            // 00 00 at offset 0, dataOffset is 2 and the scan stops at 5, so length is 3.
            while (i + 1 < bl && (bytes[i] != 0 || bytes[i + 1] != 0)) {
                i += 1;
            }
            // Reaching the last byte without a zero pair means no end marker was found.
            if (i + 1 >= bl) {
                throw new BERException(
                    "Invalid BER data format: unexpected end of data");
            }
            length = i - dataOffset;
        }
        else {
            // f > 128
            int ll = f & 127;
            dataOffset += 1;

            // At most four length bytes fit an int; e.g. 84 00 00 01 00 gives length 256.
            if (ll > 4) {
                throw new BERException(
                    "The BER length length [" + ll
                        + "] is not supported. Max supported length length is 4.",
                    1);
            }

            for (int i = 0; i < ll; i++) {
                length <<= 8;
                length |= bytes[dataOffset++] & 255;
            }

            // Four bytes with the top bit set shift into a negative int, so lengths of 2^31 or
            // more are rejected.
            if (length < 0) {
                throw new BERException(
                    "The BER length [" + (length & 0xFFFFFFFFL)
                        + "] is not supported.",
                    1);
            }
        }

        // The value object is built before the children, so a constructed node exists for
        // addChild.
        value = createValue(type);
        if ((type & BERTypes.CONSTRUCTED) != 0) {
            int nf = dataOffset;
            int fl = dataOffset + length;
            // Children are parsed from the shared array, and each next child starts where the
            // previous child's content ends.
            while (nf < fl) {
                BERMessage ber = new BERMessage(bytes, nf);
                nf = ber.dataOffset + ber.length;
                // A child in indefinite form has its 00 00 end marker after its counted content,
                // so two more bytes are skipped.
                if ((bytes[ber.offset + 1] & 255) == 128) {
                    nf += 2;
                }
                ((BERConstructed)value).addChild(ber.getValue());
            }
        }
    }


    /**
     * Reads exactly one element from the stream into an array it owns, with offset 0, then parses
     * the children from that array the same way as the array constructor.
     */
    public BERMessage(InputStream is) 
        throws BERException, IOException {

        offset = 0;
        dataOffset = 0;

        int type = is.read();
        // End of stream before the tag leaves an empty array, zero length and no value.
        if (type < 0) {
            bytes = new byte[0];
            return;
        }
        int f = is.read();
        // A lone tag byte is kept with dataOffset 1, and value stays null.
        if (f < 0) {
            bytes = new byte[] {(byte)type};
            dataOffset = 1;
            return;
        }

        length = 0;
        if (f < 128) {
            // 1 byte length
            dataOffset += 1;
            length = f;
            bytes = new byte[length + dataOffset];
            bytes[0] = (byte)type;
            bytes[1] = (byte)length;
            bytes = readData(is, bytes, dataOffset, length);
        }
        else if (f == 128) {
            // indefinite (multibyte) length (=until 00 00 marker)
            dataOffset += 2;

            // Indefinite content is buffered byte by byte, end marker included, in a fixed
            // 2048-byte array.
            bytes = new byte[2048];
            int p = 0;
            bytes[p++] = (byte)type;
            bytes[p++] = (byte)f;
            length = -1;
            while (length < 0) {
                int n = is.read();
                if (n < 0) {
                    throw new BERException(
                        "Invalid BER data format: unexpected end of data");
                }
                // A zero that follows a zero ends the content, and length counts up to the first
                // zero of the pair; after 30 80 05 00 00 it is 4 - 1 - 2 = 1.
                if (n == 0 && bytes[p - 1] == 0) {
                    length = p - 1 - dataOffset;
                }
                bytes[p++] = (byte)n;
                // Reaching the buffer end before the marker throws instead of growing the buffer.
                if (p >= bytes.length) {
                    throw new BERException(
                        "Max supported BER length for indefinite form length is "
                            + bytes.length, 1);
                }
            }
        }
        else {
            // f > 128
            int ll = f & 127;
            dataOffset += 1;

            if (ll > 4) {
                throw new BERException(
                    "The BER length length [" + ll
                        + "] is not supported. Max supported length length is 4.",
                    1);
            }

            for (int i = 0; i < ll; i++) {
                int n = is.read();
                if (n < 0) {
                    throw new BERException(
                        "Invalid BER data format: unexpected end of data");
                }
                length <<= 8;
                length |= n;
                dataOffset += 1;
            }

            // Besides the sign check, this rejects lengths whose end offset would overflow an int.
            if (length < 0 || length > Integer.MAX_VALUE - dataOffset) {
                throw new BERException(
                    "The BER length [" + (length & 0xFFFFFFFFL)
                        + "] is not supported.",
                    1);
            }

            // Allocation is capped at 2048 content bytes at first, and readData grows the array
            // only as data arrives, so a large declared length does not by itself allocate that
            // much.
            bytes = new byte[dataOffset + Math.min(length, 2048)];
            bytes[0] = (byte)type;
            int p = 0;
            // Writes the length bytes back into positions dataOffset-1 down to 1, with the least
            // significant byte at the highest position.
            for (int i = dataOffset - 1; i >= 1; i--) {
                bytes[i] = (byte)((length >> p) & 0xFF);
                p += 8;
            }

            bytes = readData(is, bytes, dataOffset, length);
        }


        value = createValue(type);
        if ((type & BERTypes.CONSTRUCTED) != 0) {
            int nf = dataOffset;
            int fl = dataOffset + length;
            while (nf < fl) {
                BERMessage ber = new BERMessage(bytes, nf);
                nf = ber.dataOffset + ber.length;
                if ((bytes[ber.offset + 1] & 255) == 128) {
                    nf += 2;
                }
                ((BERConstructed)value).addChild(ber.getValue());
            }
        }
    }


    /**
     * Fills buffer from offset until offset+length bytes are present, and returns the array that
     * holds them, which is a new one if it had to grow.
     */
    private static byte[] readData(InputStream is, byte[] buffer, int offset, int length)
        throws BERException, IOException {
        int end = offset + length;
        byte[] b = buffer;
        int p = offset;
        while (p < end) {
            // When the array is full it doubles, capped at the final size; e.g. capacity 2051 with
            // end 5000 grows to 4102, then to 5000.
            if (p == b.length) {
                byte[] t = new byte[(int)Math.min((long)end, (long)b.length * 2)];
                System.arraycopy(b, 0, t, 0, p);
                b = t;
            }
            // A read may return fewer bytes than asked, so the loop repeats until end; a -1 before
            // that is an error.
            int n = is.read(b, p, Math.min(b.length, end) - p);
            if (n < 0) {
                throw new BERException(
                    "Invalid BER data format: unexpected end of data");
            }
            p += n;
        }
        return b;
    }


    /**
     * Prepends under the class lock, so the most recently registered constructor is tried first
     * and BERTypes last.
     */
    public static void registerTCConstructor(TCConstructor tcConstructor) {
        TCListItem item = new TCListItem(tcConstructor);
        synchronized (BERMessage.class) {
            item.setNext(tcListHead);
            tcListHead = item;
        }
    }

    /**
     * Returns the first non-null result along the chain; BERTypes throws on tags it does not know,
     * so with it as the tail an unknown tag surfaces as a BERException.
     */
    private BERValue createValue(int type) throws BERException {
        BERValue r = null;
        for (TCListItem item = tcListHead; item != null; item = item.getNext()) {
            r = item.tcc.createValue(type, this);
            if (r != null) {
                return r;
            }
        }
        return r;
    }


    public int getLength() {
        return length;
    }

    public byte[] getBytes() {
        return bytes;
    }
    public int getOffset() {
        return offset;
    }
    public int getDataOffset() {
        return dataOffset;
    }

    public boolean getBool() {
        return bytes[dataOffset] != 0;
    }

    /**
     * Accumulates the bytes big-endian and unsigned: content 01 00 gives 256, and FF gives 255
     * because there is no sign extension. With more than four bytes the leading ones are shifted
     * out.
     */
    public int getInt() {
        int f = dataOffset;
        int r = 0;
        for (int i = 0; i < length; i++) {
            r = r << 8 | ByteHelper.byteToShort(bytes[f++]);
        }

        return r;
    }

    /**
     * Same as getInt but in a long, so up to eight bytes keep their value.
     */
    public long getLong() {
        int f = dataOffset;
        long r = 0;
        for (int i = 0; i < length; i++) {
            r = r << 8 | ByteHelper.byteToShort(bytes[f++]);
        }

        return r;
    }

    /**
     * Decodes the content with the platform default charset.
     */
    public String getString() {
        return new String(bytes, dataOffset, length);
    }

    public Oid getOid() {
        return new Oid(bytes, dataOffset, length);
    }

    public BERValue getValue() {
        return value;
    }

    public String toString() {
        return String.valueOf(getValue());
    }

    /**
     * Formats the content as space-separated, uppercase, 0x-prefixed pairs, e.g. 0x0A 0xFF.
     */
    public String toHexString() {
        StringBuffer sb = new StringBuffer();

        int f = dataOffset;
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append("0x");

            int v = bytes[f++] & 0xFF;
            int h = v >> 4;
            if (h < 10) {
                sb.append((char)('0' + h));
            }
            else {
                sb.append((char)('A' + h - 10));
            }
            int l = v & 0x0F;
            if (l < 10) {
                sb.append((char)('0' + l));
            }
            else {
                sb.append((char)('A' + l - 10));
            }
        }

        return sb.toString();
    }




    /**
     * Counts the whole length field including its first byte: 1 for short form, otherwise 1 plus
     * the significant bytes; e.g. 300 gives 3, encoded 82 01 2C.
     */
    public static int getLengthLength(int length) {
        if (length < 128) {
            return 1;
        }
        else {
            int ll = 1;
            while (length > 0) {
                length >>= 8;
                ll++;
            }
            return ll;
        }
    }

    /**
     * Writes the field sized by getLengthLength and returns the offset after it; for 300 it stores
     * 0x82, then fills 0x01 and 0x2C from the right.
     */
    public static int setLengthBytes(int length, byte[] buffer, int offset) {
        if (length < 128) {
            buffer[offset++] = (byte)length;
        }
        else {
            int ll = getLengthLength(length) - 1;
            buffer[offset++] = (byte)(ll | 128);
            offset += ll;
            for (int i = 1; i <= ll; i++) {
                buffer[offset - i] = (byte)(length & 0xFF);
                length >>= 8;
            }
        }

        return offset;
    }




    /**
     * One node of the singly linked constructor chain; nodes are only added at the head.
     */
    private static class TCListItem {

        private TCConstructor tcc;
        private TCListItem next;

        TCListItem(TCConstructor tcConstructor) {
            tcc = tcConstructor;
            next = next;
        }

        public TCListItem getNext() {
            return next;
        }

        public void setNext(TCListItem next) {
            this.next = next;
        }
    }

}
