/*
 * Encodes a boolean as a single content byte, 1 for true and 0 for false, under tag 1 or a
 * caller-given tag.
 */
package mellano.awsi.ber;

/**
 * BOOLEAN datatype
 */

public class BERBool extends BERValue {

	protected boolean value;

	public BERBool(int type, boolean value) {
		super(type);
		this.value = value;
	}

	public BERBool(boolean value) {
		super(1); // BOOLEAN tag
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}

	public int getDataLength() {
		return 1;
	}

	public int setDataBytes(byte buffer[], int offset) {

		buffer[offset++] = value ? (byte)1 : (byte)0;
		return offset;

	}

	public String toString() {
		return String.valueOf(value);
	}

}
