/*
 * Encodes an int as big-endian two's-complement content bytes under tag 2 or a caller-given tag.
 */
package mellano.awsi.ber;

/**
 * INTEGER datatype
 */

public class BERInt extends BERValue {

	protected int value;

	public BERInt(int type, int value) {
		super(type);
		this.value = value;
	}

	public BERInt(int value) {
		super(2); // INTEGER tag
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public int getDataLength() {
		int l = 1;
		// Adds a byte while the remaining value does not fit a signed byte. For 200: l=1, 200>127
		// shifts v to 0, so l=2.
		for (int v=value; l<=4 && (v > 127 || v < 0); v>>=8, l++) ;
		return l;
	}

	public int setDataBytes(byte buffer[], int offset) {

		int ll = getDataLength();
		int v = value;
		// Fills from the last byte backwards. For 200 with two bytes, this writes 0x00 then 0xC8.
		for (int i=ll-1; i>=0; i--) {
			buffer[offset+i] = (byte)(v & 0xFF);
			v >>= 8;
		}
		return offset+ll;

	}

	public String toString() {
		return String.valueOf(value);
	}

}
