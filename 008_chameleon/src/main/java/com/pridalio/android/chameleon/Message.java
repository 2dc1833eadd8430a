package com.pridalio.android.chameleon;

/**
 * Wraps a native record. Fields are reached by position (key null) or by a constant id (key
 * Skin.USE_CONST). The wrapper owns its record until dispose or detach.
 */
public class Message {

	public long _record;

	public Message() {
		_record = Skin.createRecord(null, 0, 0);
	}

	public Message(Message other) {
		_record = Skin.copyRecord(other._record);
	}

	public Message(long record) {
		_record = record;
	}

	public void dispose() {
		if (_record != Skin.NIL) {
			Skin.deleteRecord(_record);
		}
		_record = Skin.NIL;
	}

	/**
	 * Lets go of a record that the native side still owns, such as a reply handed to a callback.
	 */
	public void detach() {
		_record = Skin.NIL;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		dispose();
	}

	public Object getData(int index) {
		Object[] value = new Object[1];
		Skin.getField(_record, null, index, Skin.GENERIC_TYPE, value);
		return value[0];
	}

	public void setData(int index, Object value) {
		Skin.setField(_record, null, index, Skin.GENERIC_TYPE, value);
	}

	public int addString(String value) {
		return Skin.setField(_record, null, Skin.ADD_FIELD, Skin.STRING_TYPE, value);
	}

	public int addBoolean(boolean value) {
		return Skin.setField(_record, null, Skin.ADD_FIELD, Skin.BOOL_TYPE, value);
	}

	public int addInteger(int value) {
		return Skin.setField(_record, null, Skin.ADD_FIELD, Skin.INT32_TYPE, value);
	}

	public int addLong(long value) {
		return Skin.setField(_record, null, Skin.ADD_FIELD, Skin.INT64_TYPE, value);
	}

	public int addPointer(Object value) {
		return Skin.setField(_record, null, Skin.ADD_FIELD, Skin.POINTER_TYPE, value);
	}

	public int getInteger(int index) {
		int[] value = new int[] { 0 };
		Skin.getField(_record, null, index, Skin.INT32_TYPE, value);
		return value[0];
	}

	public int getInteger(Consts id) {
		int[] value = new int[] { 0 };
		Skin.getField(_record, Skin.USE_CONST, id.get(), Skin.INT32_TYPE, value);
		return value[0];
	}

	public void removeAt(int index) {
		// Moving a field to no record removes it.
		Skin.moveField(_record, null, index, Skin.NIL, false);
	}

	/**
	 * The record stored under the id, still owned by this message, or null when there is none.
	 */
	public Message getMessage(Consts id) {
		long[] record = new long[] { Skin.NIL };
		Skin.getField(_record, Skin.USE_CONST, id.get(), Skin.RECORD_TYPE, record);
		return (record[0] != Skin.NIL) ? new Message(record[0]) : null;
	}

	/**
	 * Moves the record of msg under the id; msg keeps pointing at it, now owned by this message.
	 */
	public void setMessage(Consts id, Message msg) {
		Skin.moveField(_record, Skin.USE_CONST, id.get(), msg._record, false);
	}

	public void collectEnv(Consts factor) {
		Skin.collectEnvironment(_record, new int[] { factor.get() }, null);
	}

	public void overrideEnv(Consts factor) {
		Skin.overrideEnvironment(_record, factor.get(), null);
	}

	public Object getPointer(int index) {
		Object[] value = new Object[1];
		Skin.getField(_record, null, index, Skin.POINTER_TYPE, value);
		return value[0];
	}

	public void setPointer(int index, Object value) {
		Skin.setField(_record, null, index, Skin.POINTER_TYPE, value);
	}
}
