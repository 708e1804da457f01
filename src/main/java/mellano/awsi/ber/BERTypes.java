/*
 * Acts as the default constructor at the tail of BERMessage's chain. It maps a tag byte to a
 * BERValue by checking the constructed bit first, then switching on the low five tag bits
 * regardless of tag class, and it reads content through the BERMessage accessors. The constants
 * give the class bits, the constructed flag and universal tag numbers, which combine by addition
 * into a tag byte.
 */
package mellano.awsi.ber;

public class BERTypes implements TCConstructor {


    // BER tag classes
    public static final int TC_UNIVERSAL = 0x00;
    public static final int TC_APPLICATION = 0x01 << 6;
    public static final int TC_CONTEXT_SPECIFIC = 0x02 << 6;
    public static final int TC_PRIVATE = 0x03 << 6;

    // constructed flag mask (1 - constructed; 0 - primitive)
    public static final int CONSTRUCTED = 0x01 << 5;


    // BER types (pre-defined, universal tag class)

    public static final int TT_BOOLEAN = TC_UNIVERSAL + 1;
    public static final int TT_INTEGER = TC_UNIVERSAL + 2;
    public static final int TT_BIT_STRING = TC_UNIVERSAL + 3;
    public static final int TT_OCTET_STRING = TC_UNIVERSAL + 4;
    public static final int TT_NULL = TC_UNIVERSAL + 5;
    public static final int TT_OID = TC_UNIVERSAL + 6;
    public static final int TT_OBJECT_DESCRIPTOR_TYPE = TC_UNIVERSAL + 7;
    public static final int TT_EXTERNAL_TYPE = TC_UNIVERSAL + 8;
    public static final int TT_REAL = TC_UNIVERSAL + 9;
    public static final int TT_ENUMERATED = TC_UNIVERSAL + 10;

    public static final int TT_SEQUENCE = TC_UNIVERSAL + 16;
    public static final int TT_SET = TC_UNIVERSAL + 17;
    public static final int TT_NUMERIC_STRING = TC_UNIVERSAL + 18;
    public static final int TT_PRINTABLE_STRING = TC_UNIVERSAL + 19;
    public static final int TT_TELETEXT_STRING = TC_UNIVERSAL + 20;
    public static final int TT_VIDEOTEXT_STRING = TC_UNIVERSAL + 21;
    public static final int TT_IA5_STRING = TC_UNIVERSAL + 22;
    public static final int TT_UTC_TIME = TC_UNIVERSAL + 23;
    public static final int TT_GENERALIZED_TIME = TC_UNIVERSAL + 24;
    public static final int TT_GRAPHIC_STRING = TC_UNIVERSAL + 25;

    public static final int TT_VISIBLE_STRING = TC_UNIVERSAL + 26;
    public static final int TT_GENERAL_STRING = TC_UNIVERSAL + 27;



    public BERTypes() {
    }



    public BERValue createValue(int type, BERMessage ber)
    throws BERException {
        BERValue r = null;

        // Constructed values are returned empty; BERMessage parses the children and adds them
        // afterwards.
        if ((type & CONSTRUCTED) == CONSTRUCTED) {
            return new BERConstructed(type);
        }

        // Only the low five bits choose the case, so a context-specific primitive tag 0x82 decodes
        // as an integer just like 0x02.
        switch (type & 31) {

            case 1:
                r = new BERBool(type, ber.getBool());
                break;
            // Integer content is read unsigned, as getInt does it, so a single FF byte becomes
            // 255.
            case 2:
                r = new BERInt(type, ber.getInt());
                break;
            case 3:
                r = new BERString(type, ber.getString());
                break;
            case 4:
                r = new BERString(type, ber.getString());
                break;
            case 5:
                r = new BERNull(type);
                break;
            case 6:
                r = new BEROid(type, ber.getOid());
                break;
            case 7:
                r = new BERString(type, ber.getString());
                break;
            // Content of tag 8, and of primitive tags 16 and 17, is kept as a hex string such as
            // 0x30 0x01 rather than decoded text.
            case 8:
                r = new BERString(type, ber.toHexString());
                break;
            case 9:
                r = new BERString(type, ber.getString());
                break;
            case 10:
                r = new BERInt(type, ber.getInt());
                break;

            case 16:
                r = new BERString(type, ber.toHexString());
                break;
            case 17:
                r = new BERString(type, ber.toHexString());
                break;
            case 18:
                r = new BERString(type, ber.getString());
                break;
            case 19:
                r = new BERString(type, ber.getString());
                break;
            case 20:
                r = new BERString(type, ber.getString());
                break;
            case 21:
                r = new BERString(type, ber.getString());
                break;
            case 22:
                r = new BERString(type, ber.getString());
                break;
            case 23:
                r = new BERString(type, ber.getString());
                break;
            case 24:
                r = new BERString(type, ber.getString());
                break;
            case 25:
                r = new BERString(type, ber.getString());
                break;
            case 26:
                r = new BERString(type, ber.getString());
                break;
            case 27:
                r = new BERString(type, ber.getString());
                break;
            }

        // Tags with no case (0, 11 to 15 and 28 to 31) end here, with the content shown in hex in
        // the message.
        if (r == null) {
            throw new BERException(
                    "Unknown type [" + type + "]. Value: " + ber.toHexString());
        }

        return r;
    }

}
