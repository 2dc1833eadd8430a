/*
 * Wraps a native record handle used as a byte stream, made empty in the constructor and filled
 * either from a string or a file name through setField. Bytes move with read and write, toFile
 * copies the stream into a file-backed stream, and load/save move data between this stream and a
 * Message record for a given RPC class.
 */
package com.pridalio.android.chameleon;

public class Stream {
    public Stream() {
        _record = Skin.createRecord(null, 0, 0);
    }

    public void dispose() {
        if (_record != 0)
            Skin.deleteRecord(_record);
        _record = 0;
    }

    public static Stream fromString(final String string) {
        Stream stream = new Stream();
        // fromString and fromFile differ only in the second selector passed to setField, 0 here
        // and 1 there.
        Skin.setField(stream._record, null, 0, 10, string);
        return stream;
    }

    public static Stream fromFile(final String file) {
        Stream stream = new Stream();
        Skin.setField(stream._record, null, 1, 10, file);
        return stream;
    }

    public static void clearAllFiles(final String file) {
        Skin.clearAllFiles(file);
    } 

    public Stream toFile(final String file) {
        Stream stream = Stream.fromFile(file);
        // Returns the new file-backed stream, which the caller must dispose alongside this one.
        Skin.copyStream(this._record, stream._record, true);
        return stream;
    }

    public boolean isEnd() {
        int [] attr = new int[] { 0 };
        // The one-element array receives the attribute word. For 0x80000001 the mask leaves the
        // top bit, so the result is true.
        Skin.getField(_record, null, 4, 5, attr);
        // the top bit of the record attributes marks the end of the stream
        return 0 != (attr[0] & 0x80000000);
    }


    public byte [] read() {
        return Skin.readStream(_record, new int[]{0, 0, 0});
    }
    public int write(final byte [] binary) {
        // The second slot of the descriptor carries the byte count, here the whole array.
        return Skin.writeStream(_record, new int[]{0, binary.length, 0}, binary);
    }

    public int load(Message message, int rpcClass) {
        return Skin.loadRecord(message._record, _record, rpcClass);
    }
    public int save(Message message, int rpcClass) {
        return Skin.saveRecord(message._record, _record, rpcClass);
    }
    
    public long _record;
}
