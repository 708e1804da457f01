/*
 * Encodes a sequence whose content is the full encoding of each child, written in insertion order.
 * The default tag is 0x30.
 */
package mellano.awsi.ber;

import java.util.ArrayList;
import java.util.List;

/**
 * CONSTRUCTED datatype
 * sequence of BER values
 */

public class BERConstructed extends BERValue {

	/**
	 * Stays null until the first addChild, so getChildren returns null and getChild throws when
	 * there are no children.
	 */
	protected ArrayList children;

	public BERConstructed(int type) {
		super(type);
	}

	public BERConstructed() {
		super(48); // SEQUENCE tag (0x30)
	}

	public int getChildrenCount() {
		return children == null ? 0 : children.size();
	}

	public List getChildren() {
		return children;
	}

	public BERValue getChild(int index) {
		return (BERValue)children.get(index);
	}

	public void addChild(BERValue child) {
		if (children == null) {
			children = new ArrayList();
		}
		children.add(child);
	}

	/**
	 * Sums each child's getLength, the child's whole encoding, rather than its getDataLength.
	 */
	public int getDataLength() {
		int l = 0;
		int sz = getChildrenCount();
		for (int i = 0; i < sz; i++) {
			BERValue v = (BERValue)children.get(i);
			l += v.getLength();
		}
		return l;
	}

	public int setDataBytes(byte buffer[], int offset) {

		int sz = getChildrenCount();
		for (int i = 0; i < sz; i++) {
			offset = ((BERValue)children.get(i)).setBytes(buffer, offset);
		}
		return offset;

	}

}
