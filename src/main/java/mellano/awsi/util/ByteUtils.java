package mellano.awsi.util;

public final class ByteUtils {
    
    public static String toHexString(byte[] bytes, int offset, int length)
    {
        String r = new String();
        for (int i=0; i<length; i++) {
            r = r + Integer.toHexString(bytes[offset+i] & 0xff) + ' ';
        }
        return r;
    }
    
    public static void shortToBytes(short value, byte[] bytes, int offset, boolean inverse)
    {
        if (inverse) {
            bytes[offset+1] = (byte)((value>>8) & 0xff);
            bytes[offset] = (byte)(value & 0xff);
        } else {
            bytes[offset] = (byte)((value>>8) & 0xff);
            bytes[offset+1] = (byte)(value & 0xff);
        }
    }
    
    public static short bytesToShort(byte[] bytes, int offset, boolean inverse)
    {
        short result;
        if (inverse) {
            result = (short)((bytes[offset+1] & 0xff) << 8);
            result |= (bytes[offset] & 0xff);
        } else {
            result = (short)((bytes[offset] & 0xff) << 8);
            result |= (bytes[offset+1] & 0xff);
        }
        return result;
    }

    public static short byteToShort(byte value){
        if(value>=0){
            return (short)value;
        }else{
            return (short)(256+value);
        }
    }
    
    public static void longToBytes(long value, byte[] bytes, int offset, boolean inverse)
    {
        if (inverse) {
            bytes[offset+3] = (byte)((value>>24) & 0xff);
            bytes[offset+2] = (byte)((value>>16) & 0xff);
            bytes[offset+1] = (byte)((value>>8) & 0xff);
            bytes[offset] = (byte)(value & 0xff);
        } else {
            bytes[offset] = (byte)((value>>24) & 0xff);
            bytes[offset+1] = (byte)((value>>16) & 0xff);
            bytes[offset+2] = (byte)((value>>8) & 0xff);
            bytes[offset+3] = (byte)(value & 0xff);
        }
    }

    public static long bytesToLong(byte[] bytes, int offset, boolean inverse)
    {
        long result;
        if (inverse) {
            result = ((long)(bytes[offset+3] & 0xff)) << 24;
            result |= ((long)(bytes[offset+2] & 0xff)) << 16;
            result |= (bytes[offset+1] & 0xff) << 8;
            result |= (bytes[offset] & 0xff);
        } else {
            result = ((long)(bytes[offset] & 0xff)) << 24;
            result |= ((long)(bytes[offset+1] & 0xff)) << 16;
            result |= ((long)(bytes[offset+2] & 0xff)) << 8;
            result |= (bytes[offset+3] & 0xff);
        }
        return result;
    }

    /**
     * Converts C-like Boolean String-representation string into a boolean primitive.
     * It can accept strings: "0", "f", "F", "1", "t", "T"
     * 
     * @param str String.
     * @return boolean Boolean value.
     */

    public static boolean parseBool(String str){
        // check first char only
        switch(str.charAt(0)){
            case('1'):
            case('t'):
            case('T'):
                return true;
            case('0'):
            case('f'):
            case('F'):
                return false;
        }
        throw new IllegalArgumentException("Cannot convert to boolean: "+str);
    }

    /**
     * Converts C-like Boolean String-representation chars into a boolean primitive.
     * It can accept strings: "0", "f", "F", "1", "t", "T"
     * An empty range gives false.
     *
     * @param c char[]. String-representation
     * @param start int. Start position
     * @param end int. End position (exclusive)
     * @return boolean Boolean value
     */

    public static boolean chars2bool(char[] c, int start, int end){
        if(start>=end)
            return false;
        switch(c[start]){
            case('1'):
            case('t'):
            case('T'):
                return true;
            case('0'):
            case('f'):
            case('F'):
                return false;
        }
        throw new IllegalArgumentException("Cannot convert to boolean: "
                + new String(c, start, end - start));
    }

    /**
     * Converts binary boolean-frm string into a bool value
     *
     * @param bytes byte[]
     * @param offset int
     * @param length int
     * @return boolean
     */

    public static boolean bytesToBool(byte[] bytes, int offset, int length){
        int i = length;
        while(i-->0){
            if(bytes[offset + i]!=0){
                return true;
            }
        }
        return false;
    }

    /**
     * Converts C-like String-representation chars into an int
     * @param chars char[]
     * @param start int
     * @param len int
     * @return int
     */
    public static int chars2int(char[] chars, int start, int len){
        boolean minus = false;
        if(len>0){
            switch(chars[start]){
                case('-'):
                    minus = true;
                case('+'):
                    start++;
                    len--;
            }

            int res = 0;
            int p = start;
            for(int i=0;i<len;i++){
                res = (res * 10) + (chars[p++] - '0');	    	
            }
            return (minus)? -res: res;
        }
        return 0;
    }

    /**
     * Converts an int to C-like String-representation
     * @param value int
     * @param buf char[]
     * @param max_len max lenth of 'buf'
     * @return int amount of valuable elements of 'buf'
     */
    public static int int2chars(int value, char[] buf, int max_len){
        if(max_len<=0)
            return 0;
        int p = 0;
        if (value < 0) {
            buf[p++] = '-';
            value = - value;
        }
        int ip = p;
        while(value > 0 && p<max_len) {
            buf[p++] = (char)(value%10 + '0');
            value /= 10;
        }
        if(value == 0 && p == ip && p<max_len) {
            buf[p++] = '0';
        }
        int m = (p-ip)>>1;
        int n = p;
        for(int i=ip;i<ip+m;i++){
            char t = buf[i];
            buf[i] = buf[--n];
            buf[n] = t;
        }
        return p;
    }

    /**
     * Converts a boolean to C-like char representation.
     *
     * @param value boolean
     * @param c char[]
     * @param max_len max lenth of 'c'
     * @return int amount of valuable elements of 'c'
     */

    public static int bool2chars(boolean value, char[] c, int max_len){
        if(max_len<=0)
            return 0;
        int p=0;
        if(value){
            c[p++] = 't';
            if(p<max_len){
                c[p++] = 'r';
                if(p<max_len){
                    c[p++] = 'u';
                    if(p<max_len){
                        c[p++] = 'e';
                    }
                }
            }
        } else{
            c[p++] = 'f';
            if(p<max_len){
                c[p++] = 'a';
                if(p<max_len){
                    c[p++] = 'l';
                    if(p<max_len){
                        c[p++] = 's';
                        if(p<max_len){
                            c[p++] = 'e';
                        }
                    }
                }
            }
        }
        return p;
    }

}
