/*
 * Static helpers for hex formatting and for converting shorts, 32-bit values and booleans to and
 * from bytes. In each byte-order helper the inverse flag selects little-endian order, and
 * otherwise the order is big-endian.
 */
package mellano.awsi.ber;

public final class ByteHelper {

    /**
     * Uppercase, space-separated and without prefix; if offset plus length overruns the array it
     * stops at the array end. E.g. bytes 0A FF give "0A FF".
     */
    public static String toHexString(byte[] bytes, int offset, int length) {
        StringBuffer sb = new StringBuffer();

        int l = Math.min(bytes.length, offset + length);
        for (int i = offset; i < l; i++) {
            if (i > offset) {
                sb.append(' ');
            }
            int b = (int)bytes[i] & 0xff;
            int b1 = (b >> 4) & 0x0f;
            if (b1 >= 10) {
                sb.append((char)('A' + b1 - 10));
            }
            else
                sb.append((char)('0' + b1));

            b1 = b & 0x0f;
            if (b1 >= 10) {
                sb.append((char)('A' + b1 - 10));
            }
            else
                sb.append((char)('0' + b1));
        }

        return sb.toString();
    }


    /**
     * Writes two bytes: 0x1234 gives 12 34, or 34 12 when inverse.
     */
    public static void shortToBytes(short value,
            byte[] bytes, int offset, boolean inverse) {
        if (inverse) {
            bytes[offset + 1] = (byte)((value >> 8) & 0xff);
            bytes[offset] = (byte)(value & 0xff);
        }
        else {
            bytes[offset] = (byte)((value >> 8) & 0xff);
            bytes[offset + 1] = (byte)(value & 0xff);
        }
    }

    /**
     * Each byte is masked before shifting, so FF FF gives -1 as a short.
     */
    public static short bytesToShort(byte[] bytes, int offset, boolean inverse) {
        short result;
        if (inverse) {
            result = (short)((bytes[offset + 1] & 0xff) << 8);
            result |= (short)(bytes[offset] & 0xff);
        }
        else {
            result = (short)((bytes[offset] & 0xff) << 8);
            result |= (short)(bytes[offset + 1] & 0xff);
        }

        return result;
    }

    /**
     * Maps a byte to 0..255; e.g. (byte)0xF0, which is -16, becomes 240.
     */
    public static short byteToShort(byte value) {
        if (value >= 0) {
            return (short)value;
        }
        else {
            return (short)(256 + value);
        }
    }



    /**
     * Despite the long parameter, only the low 32 bits are written, as four bytes.
     */
    public static void longToBytes(long value,
            byte[] bytes, int offset, boolean inverse) {
        if (inverse) {
            bytes[offset + 3] = (byte)((value >> 24) & 0xFF);
            bytes[offset + 2] = (byte)((value >> 16) & 0xFF);
            bytes[offset + 1] = (byte)((value >> 8) & 0xFF);
            bytes[offset] = (byte)(value & 0xFF);
        }
        else {
            bytes[offset] = (byte)((value >> 24) & 0xFF);
            bytes[offset + 1] = (byte)((value >> 16) & 0xFF);
            bytes[offset + 2] = (byte)((value >> 8) & 0xFF);
            bytes[offset + 3] = (byte)(value & 0xFF);
        }
    }

    /**
     * Reads four bytes as an unsigned 32-bit value into a long, so FF FF FF FF gives 4294967295,
     * not -1.
     */
    public static long bytesToLong(byte[] bytes, int offset, boolean inverse) {
        long result;
        if (inverse) {
            result = (long)((bytes[offset + 3] & 0xFF)) << 24;
            result |= (long)((bytes[offset + 2] & 0xFF)) << 16;
            result |= (long)((bytes[offset + 1] & 0xFF)) << 8;
            result |= (long)(bytes[offset] & 0xFF);
        }
        else {
            result = (long)((bytes[offset] & 0xFF)) << 24;
            result |= (long)((bytes[offset + 1] & 0xFF)) << 16;
            result |= (long)((bytes[offset + 2] & 0xFF)) << 8;
            result |= (long)(bytes[offset + 3] & 0xFF);
        }

        return result;
    }



    /**
     * Only the first character counts, so "true", "t" and "1" are all true; an empty string fails
     * in charAt with StringIndexOutOfBoundsException.
     */
    public static boolean parseBool(String str) {
        switch (str.charAt(0)) {
            case '0':
            case 'f':
            case 'F':
                return false;
            case '1':
            case 't':
            case 'T':
                return true;
            default:
                throw new IllegalArgumentException(
                    "Cannot convert to boolean: " + str);
        }
    }


    /**
     * True if any byte in the range is non-zero; a zero length gives false.
     */
    public static boolean bytesToBool(byte[] bytes, int offset, int length) {
        for (int i = length; i-- > 0;) {
            if (bytes[offset + i] != 0) {
                return true;
            }
        }

        return false;
    }

}
