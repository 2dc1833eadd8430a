package com.pridalio.android.chameleon;

/**
 * A constant id shared with the native side: a fixed number (Skin's table), or the id that the
 * native constant table holds for a name, such as a request class's simple name.
 */
public class Consts {

	final int _id;

	public Consts(int id) {
		_id = id;
	}

	public Consts(String name) {
		// Looked up by name on the NIL record, the reverse of Skin.toString(Consts).
		int[] id = new int[] { 0 };
		Skin.getField(Skin.NIL, name, 0, Skin.CONST_TYPE, id);
		_id = id[0];
	}

	public int get() {
		return _id;
	}
}
