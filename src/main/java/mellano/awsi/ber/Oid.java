/*
 * Holds an object identifier as an int array in which the first two arcs share slot 0 as 40 times
 * the first plus the second. Here size counts stored slots, so the arc count is size plus one. The
 * class decodes from and encodes to BER base-128 content, where each arc is split into seven-bit
 * groups with the high bit set on all but the last. getIds, getId and toString expand slot 0 back
 * into two arcs.
 */
package mellano.awsi.ber;

public class Oid {

    /**
     * Capacity added each time the array fills.
     */
    private static final int GROW_SZ = 10;

    private int[] ids;
    private int size;


    /**
     * Decodes base-128 arcs; e.g. 2A 86 48 gives slot 42, then 6 times 128 plus 72 which is 840,
     * printed as 1.2.840.
     */
    public Oid(byte[] bytes, int offset, int length) {
        ids = new int[GROW_SZ];
        size = 0;

        length += offset;
        while (offset < length) {
            int v = 0;
            int n = bytes[offset++] & 0xFF;
            // Continuation bytes keep accumulating until a byte below 128 ends the arc.
            while (n >= 128) {
                v = (v << 7) | (n & 0x7F);
                n = bytes[offset++] & 0xFF;
            }
            v = (v << 7) | n;
            if (size >= ids.length) {
                int[] t = ids;
                ids = new int[t.length + GROW_SZ];
                System.arraycopy(t, 0, ids, 0, t.length);
            }

            ids[size++] = v;
        }
    }


    /**
     * Needs at least two arcs; e.g. {1, 3, 6, 1} stores 43, 6, 1 with size 3.
     */
    public Oid(int[] ids) {
        setIds(ids);
    }

    public Oid(Oid oid, int id) {
        this(oid);
        addId(id);
    }

    /**
     * Copies only the used slots into an array of the same capacity.
     */
    public Oid(Oid oid) {
        size = oid.size;
        ids = new int[oid.ids.length];
        System.arraycopy(oid.ids, 0, ids, 0, size);
    }


    public int addId(int id) {
        if (size >= ids.length) {
            int[] t = ids;
            ids = new int[t.length + GROW_SZ];
            System.arraycopy(t, 0, ids, 0, t.length);
        }

        ids[size++] = id;
        return getSize();
    }


    /**
     * Returns a fresh array of size+1 arcs, in which a slot 0 of 43 becomes 1 and 3.
     */
    public int[] getIds() {
        int[] ids = new int[size + 1];
        ids[0] = this.ids[0] / 40;
        ids[1] = this.ids[0] % 40;
        System.arraycopy(this.ids, 1, ids, 2, size - 1);

        return ids;
    }

    public void setIds(int[] ids) {
        size = ids.length - 1;
        this.ids = new int[size];
        this.ids[0] = 40 * ids[0] + ids[1];
        System.arraycopy(ids, 2, this.ids, 1, size - 1);
    }


    /**
     * Indexes 0 and 1 both read slot 0, and later indexes map to the slot one lower.
     */
    public int getId(int index) {
        switch (index) {
            case 0:
                return ids[0] / 40;
            case 1:
                return ids[0] % 40;
            default:
                return ids[index - 1];
        }
    }

    /**
     * Setting arc 0 or 1 rebuilds slot 0 while keeping its other half.
     */
    public void setId(int id, int index) {
        switch (index) {
            case 0:
                int id1 = ids[0] % 40;
                ids[0] = id * 40 + id1;
                break;
            case 1:
                int id0 = ids[0] / 40;
                ids[0] = id0 * 40 + id;
                break;
            default:
                ids[index - 1] = id;
        }
    }


    public int getSize() {
        return size + 1;
    }


    /**
     * Returns OID data (byte) length that takes required to represent
     * this OID. Actually, returns length of OID, based on compession
     * algorithm defined at ASN1/BER specification.
     */
    public int getDataLength() {
        // Counts seven-bit groups per slot: 0 still takes one byte, and 840 takes two.
        int l = 0;
        for (int i = 0; i < size; i++) {
            int r = ids[i];

            if (r == 0) {
                l++;
            }
            else {
                while (r > 0) {
                    r >>= 7;
                    l++;
                }
            }
        }

        return l;
    }

    /**
     * Fills from the end backwards, so the last group of each arc is written first and without the
     * high bit; 840 yields 0x86 0x48. Returns the offset past the content.
     */
    public int setDataBytes(byte[] buffer, int offset) {
        int l = getDataLength();
        int p = offset + l;

        for (int i = size - 1; i >= 0; i--) {
            int r = ids[i];
            if (r > 0x7F) {
                boolean first = true;
                while (r > 0x7F) {
                    if (first) {
                        first = false;
                        buffer[--p] = (byte)(r & 0x7F);
                    }
                    else {
                        buffer[--p] = (byte)((r & 0x7F) | 0x80);
                    }
                    r >>= 7;
                }
                buffer[--p] = (byte)(r | 0x80);
            }
            else {
                buffer[--p] = (byte)r;
            }
        }

        return offset + l;
    }


    /**
     * The Oid parameter makes this an overload, picked only where the argument's static type is
     * Oid; equal arc counts plus startsWith mean every arc is identical.
     */
    public boolean equals(Oid other) {
        if (other == null) {
            return false;
        }
        else {
            other.getIds();
            if (other.size != size) {
                return false;
            }
            else {
                return startsWith(other);
            }
        }
    }



    /**
     * True when every arc of other matches this Oid at the same position, so an Oid starts with
     * itself; e.g. 1.3.6.1.4 starts with 1.3.6.
     */
    public boolean startsWith(Oid other) {
        if (other == null) {
            return false;
        }
        else {
            int[] ids = getIds();
            int[] oids = other.getIds();
            for (int i = 0; i < oids.length; i++) {
                if (i >= ids.length || ids[i] != oids[i]) {
                    return false;
                }
            }
            return true;
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Slot 0 prints as two arcs and the rest as stored, joined with dots.
        for (int i = 0; i < size; i++) {
            int r = ids[i];
            if (i == 0) {
                sb.append(r / 40)
                    .append('.')
                    .append(r % 40);
            }
            else {
                sb.append('.');

                if (ids[i] == 0) {
                    sb.append('0');
                }
                else {
                    sb.append(ids[i]);
                }
            }
        }

        return sb.toString();
    }

}
