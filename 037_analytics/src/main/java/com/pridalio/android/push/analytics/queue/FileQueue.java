package com.pridalio.android.push.analytics.queue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.PushLog;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Circular queue of byte arrays stored in a file.
 * The file starts with a 16 byte header (file length, element count,
 * head position, tail position); each entry is a 4 byte length followed by data.
 */
public class FileQueue implements Closeable, Iterable<byte[]> {
    private static final String TAG = FileQueue.class.getSimpleName();

    /**
     * With the default 2048-byte file, 2032 bytes remain after the header. The largest entry is
     * 2032 bytes: a 4-byte length field plus 2028 data bytes.
     */
    private static final int DEFAULT_FILE_LENGTH = 2048;
    private static final int HEADER_LENGTH = 16;

    /**
     * Header fields are big-endian ints. Head and tail of 0 mark an empty queue, because real
     * entries always start at or after HEADER_LENGTH.
     */
    private static final int FILE_LENGTH_OFFSET = 0;
    private static final int ELEMENT_COUNT_OFFSET = 4;
    private static final int HEAD_OFFSET = 8;
    private static final int TAIL_OFFSET = 12;

    private final File file;
    private final boolean overwriteOnOverflow;
    /**
     * This also serves as a 4-byte scratch buffer for remove, readEntry and writeElement, which
     * overwrite bytes 0-3. Its contents are only meaningful right after readFully in open or
     * inside writeHeader.
     */
    private final byte[] header = new byte[HEADER_LENGTH];
    private int fileLength;
    private int count;
    /**
     * Bumped by every append, remove and clear; ElementIterator compares against it to detect
     * changes.
     */
    private int modCount = 0;
    private boolean opened = false;
    private RandomAccessFile raf;
    private Entry head, tail; // Entry objects are immutable.

    /**
     * Constructor.
     * file default size is 2K and FileQueue flows out of the old header when
     * data goes out of available size.
     *
     * @param file Location of the queue file.
     */
    public FileQueue(@NonNull File file) {
        this(file, DEFAULT_FILE_LENGTH, true);
    }

    /**
     * Constructor.
     *
     * @param file Location of the queue file.
     * @param overwriteOnOverflow
     *        True to flow out of the old header when data goes out of available size.
     */
    public FileQueue(@NonNull File file, boolean overwriteOnOverflow) {
        this(file, DEFAULT_FILE_LENGTH, overwriteOnOverflow);
    }

    /**
     * Constructor.
     *
     * @param file Location of the queue file.
     * @param fileLength File size by byte unit.
     * @param overwriteOnOverflow
     *        True to flow out of the old header when data goes out of available size.
     */
    public FileQueue(@NonNull File file, int fileLength, boolean overwriteOnOverflow) {
        this.overwriteOnOverflow = overwriteOnOverflow;
        this.file = file;
        this.fileLength = fileLength;
        this.head = Entry.EMPTY;
        this.tail = Entry.EMPTY;
    }

    /**
     * Create file buffer. If the file already exists this will read existing
     * data and append it directly.
     */
    public void open() throws IOException {
        if (opened) {
            // already opened
            return;
        }

        // An entry needs at least one byte beyond the header.
        if (fileLength <= HEADER_LENGTH) {
            throw new IOException("File length(" + fileLength + ") is too small.");
        }
        if (!file.exists()) {
            // Use mkdirs to create any missing ancestors.
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // Ensure file itself is created.
            file.createNewFile();
        }

        // "rwd" writes file content to the device synchronously
        this.raf = new RandomAccessFile(file, "rwd");

        // A new or empty file is sized up front and given an empty header, so the read below
        // always finds 16 bytes.
        if (raf.length() == 0) {
            raf.setLength(fileLength);
            writeHeader(fileLength, 0, 0, 0);
        }

        raf.seek(0);
        raf.readFully(header);
        // Positions and wrapping depend on the length, so data stored under another length cannot
        // be read. clear() also rewrites the header buffer, so the reads below see an empty queue.
        if (fileLength != readInt(header, FILE_LENGTH_OFFSET)) {
            // configured file length differs from the stored one
            PushLog.w(TAG, "File length is changed. previously stored data is cleared.");
            clear();
            raf.setLength(fileLength);
        }

        // count must be read before readEntry runs, because readEntry overwrites bytes 0-3 of
        // header. The head and tail fields at offsets 8 and 12 stay intact.
        count = readInt(header, ELEMENT_COUNT_OFFSET);
        head = readEntry(readInt(header, HEAD_OFFSET));
        tail = readEntry(readInt(header, TAIL_OFFSET));

        opened = true;
    }

    /**
     * Close queue.
     */
    @Override
    public void close() throws IOException {
        if (raf != null) {
            raf.close();
        }

        opened = false;
    }

    /**
     * Enqueue an object.
     *
     * @param data
     *         Data to add. May not be {@code null}.
     * @return True if element is successfully added.
     */
    public boolean offer(@NonNull byte[] data) {
        if (!isOpen()) {
            throw new IllegalStateException("File not opened.");
        }

        try {
            append(data);
            return true;
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to offer", e);
            return false;
        }
    }

    /**
     * Enqueue an object.
     *
     * @param data
     *         Data to add. May not be {@code null}.
     * @throws java.io.IOException File overflow or I/O error.
     */
    public void add(@NonNull byte[] data) throws IOException {
        if (!isOpen()) {
            throw new IllegalStateException("File not opened.");
        }

        append(data);
    }

    /**
     * Dequeue a data.
     *
     * @return Data whose entry added the oldest. null if queue is empty.
     */
    @Nullable
    synchronized public byte[] poll() {
        if (!isOpen()) {
            throw new IllegalStateException("File not opened.");
        }

        byte[] data = null;
        try {
            // peek and remove run together under this object's monitor, so two polls cannot return
            // the same entry.
            data = peek();
            if (data != null) {
                remove();
            }
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to poll", e);
        }

        return data;
    }

    /**
     * Remove the first element queued up in the File Queue.
     *
     * @throws java.io.IOException
     *         I/O error.
     */
    synchronized public void remove() throws IOException {
        if (isEmpty()) {
            return;
        }

        // Removing the last entry resets head and tail to 0 instead of advancing the head.
        if (--count == 0) {
            clear();
            return;
        }

        // The next head starts right after the old head's length field and data, wrapped. Example
        // with fileLength 2048: a head at 2040 with 10 data bytes gives 2054, which wraps to 22.
        int offset = wrapPosition(head.position + Entry.LENGTH_FIELD_SIZE + head.length);
        // The header is written first. The new head's length is then read back from the file to
        // rebuild the in-memory head.
        writeHeader(fileLength, count, offset, tail.position);
        modCount++;
        readWrapped(header, offset, 0, Entry.LENGTH_FIELD_SIZE);
        int length = readInt(header, 0);
        head = new Entry(offset, length);
    }


    /**
     * Look up a data.
     *
     * @return Data whose entry added the oldest. null if queue is empty.
     */
    @Nullable
     public byte[] peek() {
        byte[] data = null;
        try {
            // An empty queue raises IndexOutOfBoundsException, which is caught here, so null also
            // means empty.
            data = readElement(0);
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to peek", e);
        } catch (IndexOutOfBoundsException e) {
            PushLog.e(TAG, "Failed to peek", e);
        }

        return data;
    }

    /**
     * Look up the first data.
     *
     * @return Data whose entry added the oldest.
     * @throws java.io.IOException I/O error.
     */
    @NonNull
    public byte[] first() throws IOException {
        return readElement(0);
    }

    /**
     * Remove all elements queued up in the File Queue.
     */
    synchronized public void clear() throws IOException {
        if (raf == null) {
            throw new IllegalStateException("File not opened.");
        }

        writeHeader(fileLength, 0, 0, 0);
        count = 0;
        head = Entry.EMPTY;
        tail = Entry.EMPTY;
        modCount++;
    }

    /**
     * @return Queue location.
     */
    @NonNull
    public File getFile() {
        return file;
    }

    /**
     * @return Whether overwrite on overflow is enabled or not.
     */
    public boolean isOverwriteOnOverflow() {
        return overwriteOnOverflow;
    }

    /**
     * @return Whether queue is open or not.
     */
    public boolean isOpen() {
        return opened;
    }

    /**
     * @return Count of elements queued.
     */
    synchronized public int size() {
        return count;
    }

    /**
     * @return True if no element exist in FileQueue.
     */
    public boolean isEmpty() {
        return size() == 0;
    }

    @NonNull
    @Override
    public Iterator<byte[]> iterator() {
        return new ElementIterator();
    }

    /**
     * @return Amount of space currently unused in File Queue.
     */
    public int remainingBytes() {
        return fileLength - usedBytes();
    }

    /**
     * @return Amount of space currently used in File Queue.
     */
    synchronized public int usedBytes() {
        // An empty queue still occupies its 16-byte header.
        if (count == 0) {
            return HEADER_LENGTH;
        }

        int rem;
        // Example, fileLength 2048: head 16, tail 100 with 10 data bytes gives 100-16+4+10+16 =
        // 114. Wrapped: head 2000, tail 20 with 6 data bytes gives 20+4+6+2048-2000 = 78. The
        // header is included because tail.position counts from 0.
        if (tail.position >= head.position) {
            rem = tail.position - head.position + Entry.LENGTH_FIELD_SIZE + tail.length + HEADER_LENGTH;
        } else {
            rem = tail.position + Entry.LENGTH_FIELD_SIZE + tail.length + fileLength - head.position;
        }

        return rem;
    }

    /**
     * @return Number of bytes an entry holding provided {@code data}
     * occupies in the file.
     */
    protected int entrySize(byte[] data) {
        // A 10-byte element takes 14 bytes.
        return Entry.LENGTH_FIELD_SIZE + data.length;
    }

    /**
     * Appends data to File Queue buffer.
     *
     * @param data File data to add.
     * @throws java.io.IOException No space available or I/O error.
     */
    synchronized private void append(byte[] data) throws IOException {
        if (data == null) {
            throw new NullPointerException("Data cannot be null.");
        }

        int dataLen = data.length;
        // Zero-length data is rejected; BaseObjectQueue treats zero-length reads as nothing, so
        // such an entry could never be read back.
        if (dataLen <= 0) {
            throw new IllegalArgumentException("Data length is zero.");
        }

        // The new entry goes right after the current tail. This position is taken before any
        // eviction below; evictions only advance the head, so the slot after the old tail is still
        // free.
        boolean wasEmpty = isEmpty();
        // new entry position
        int pos = wasEmpty ? HEADER_LENGTH : wrapPosition(tail.position + Entry.LENGTH_FIELD_SIZE + tail.length);

        int rem = remainingBytes();
        int size = entrySize(data);

        if (size > rem) {
            if (overwriteOnOverflow) {
                if (size > fileLength - HEADER_LENGTH) {
                    // the entry does not fit even into an empty queue
                    throw new IOException("File overflow.");
                }
                // remove the old data until enough space is ensured
                while (size > rem) {
                    // Each remove() drops the oldest entry and rewrites the header; remainingBytes
                    // is then recomputed from the new head.
                    remove();
                    rem = remainingBytes();
                }
            } else {
                throw new IOException("File overflow.");
            }
        }

        Entry newTail = new Entry(pos, data.length);
        // The data is written before the header. Until writeHeader runs, the stored header still
        // describes the previous queue; with "rwd" each write reaches the device before the next.
        writeElement(newTail, data);
        // the queue may also have been emptied by the removals above
        if (wasEmpty || isEmpty()) {
            head = newTail;
        }
        tail = newTail;
        modCount++;
        // count grows only here, after the entry bytes are written.
        writeHeader(fileLength, ++count, head.position, tail.position);
    }

    /**
     * Returns the data at the specified position in the file queue.
     *
     * @param index
     *        Index of the element to return.
     * @return Data at the specified position in this file queue.
     * @throws java.lang.IndexOutOfBoundsException if the index is out of range
     * (index < 0 || index >= size()).
     * @throws java.io.IOException
     *         If an I/O error occurs while reading data from queue file.
     */
    @NonNull
    synchronized private byte[] readElement(int index) throws IOException {
        if (!isOpen()) {
            throw new IllegalStateException("File not opened.");
        }

        if (isEmpty()) {
            throw new IndexOutOfBoundsException();
        }

        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException();
        }

        Entry entry = entryAt(index);
        byte[] data = new byte[entry.length];
        readWrapped(data, entry.position + Entry.LENGTH_FIELD_SIZE, 0, entry.length);
        return data;
    }

    /**
     * Returns the {@code Entry} at the specified position in the file queue.
     *
     * @param index
     *        Index of the element to return.
     * @return The {@code Entry} at the specified position in this file queue.
     * @throws java.lang.IndexOutOfBoundsException if the index is out of range
     * (index < 0 || index >= size()).
     * @throws java.io.IOException
     *         If an I/O error occurs while reading data from queue file.
     */
    private Entry entryAt(int index) throws IOException {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException();
        }

        Entry entry = Entry.EMPTY;
        int position = head.position;
        // This walks from the head, reading each length field, so the cost is linear in index.
        for (int i = 0; i <= index; ++i) {
            entry = readEntry(position);
            position = wrapPosition(entry.position + Entry.LENGTH_FIELD_SIZE + entry.length);
        }
        return entry;
    }

    /**
     * Wraps the position if it exceeds the end of the file.
     *
     * @param position  position to be wrapped
     * @return  The wrapped file position
     */
    private int wrapPosition(int position) {
        // Positions past the end continue right after the header. Example with fileLength 2048:
        // 2050 becomes 16 + 2050 - 2048 = 18. Only one wrap is applied, so position must stay
        // below 2 * fileLength - HEADER_LENGTH.
        return position < fileLength
                ? position
                : HEADER_LENGTH + position - fileLength;
    }

    /**
     * Writes header info to byte array bulk and batch write it to file.
     *
     * @param fileLen File size by byte unit.
     * @param count Count of elements queued.
     * @param head File position of the first entry.
     * @param tail File position of the last entry.
     * @throws java.io.IOException I/O error.
     */
    synchronized private void writeHeader(
            int fileLen, int count, int head, int tail) throws IOException {
        writeInt(header, FILE_LENGTH_OFFSET, fileLen);
        writeInt(header, ELEMENT_COUNT_OFFSET, count);
        writeInt(header, HEAD_OFFSET, head);
        writeInt(header, TAIL_OFFSET, tail);
        raf.seek(0);
        raf.write(header, 0, HEADER_LENGTH);
    }

    /**
     * Reads the {@code Entry} stored at file offset {@code position}.
     *
     * @param position  position of entry
     * @return The {@code Entry} stored at file offset {@code position}
     * @throws java.io.IOException I/O error.
     */
    synchronized private Entry readEntry(int position) throws IOException {
        // 0 is how the header marks no entry; no stored entry starts inside the header.
        if (position <= 0) {
            return Entry.EMPTY;
        }
        readWrapped(header, position, 0, Entry.LENGTH_FIELD_SIZE);
        int length = readInt(header, 0);
        return new Entry(position, length);
    }

    /**
     * Writes the length field and data of {@code entry} to the file.
     *
     * @param entry
     *        Entry to write.
     * @param data
     *        Data of the entry.
     *
     * @throws java.io.IOException
     *         If an I/O error occurs while writing data from queue file.
     */
    synchronized private void writeElement(Entry entry, byte[] data) throws IOException {
        writeInt(header, 0, entry.length);
        // The length field itself may be split across the end of the file.
        writeWrapped(header, entry.position, 0, Entry.LENGTH_FIELD_SIZE);
        writeWrapped(data, entry.position + Entry.LENGTH_FIELD_SIZE, 0, entry.length);
    }

    /**
     * Writes {@code len} bytes to the file at {@code position},
     * continuing after the header when the end of the file is reached.
     *
     * @param data
     *        Data to write.
     * @param position
     *        Position of entry in File Queue which data will be written.
     * @param offset
     *        Offset to start writing data.
     * @param len
     *        Length of data to write to file.
     *
     * @throws java.io.IOException I/O error.
     */
    private void writeWrapped(byte[] data, int position, int offset, int len) throws IOException {
        int pos = wrapPosition(position);
        // Example, fileLength 2048: writing 10 bytes at 2044 puts 4 bytes at 2044-2047 and the
        // other 6 at 16-21.
        if (pos + len <= fileLength) {
            raf.seek(pos);
            raf.write(data, offset, len);
        } else {
            // the entry is interrupted by the end of the file
            int beforeEof = fileLength - pos;
            raf.seek(pos);
            raf.write(data, offset, beforeEof);
            raf.seek(HEADER_LENGTH);
            raf.write(data, offset + beforeEof, len - beforeEof);
        }
    }

    /**
     * Reads {@code count} bytes from the file at {@code position} into the byte array,
     * continuing after the header when the end of the file is reached.
     *
     * @param code
     *        Buffer the data is read into.
     * @param position
     *        Position of entry in File Queue queued data will be read.
     * @param offset
     *        Offset to start adding data.
     * @param count
     *        Length of data to read from File Queue.
     *
     * @throws java.io.IOException I/O error.
     */
    private void readWrapped(byte[] code, int position, int offset, int count) throws IOException {
        int pos = wrapPosition(position);
        // This mirrors writeWrapped: a read that crosses the end of the file continues at
        // HEADER_LENGTH.
        if (pos + count <= fileLength) {
            raf.seek(pos);
            raf.readFully(code, offset, count);
        } else {
            // the entry is interrupted by the end of the file
            int beforeEof = fileLength - pos;
            raf.seek(pos);
            raf.readFully(code, offset, beforeEof);
            raf.seek(HEADER_LENGTH);
            raf.readFully(code, offset + beforeEof, count - beforeEof);
        }
    }

    /**
     * Write a big-endian integer to the byte array.
     *
     * @param data
     *        Data buffer written.
     * @param offset
     *        Offset which data is written from.
     * @param value
     *        Integer value to write.
     */
    private void writeInt(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
    }

    /**
     * Read a big-endian integer from the byte array.
     *
     * @param code Data buffer read.
     * @param offset Offset which data is read from.
     * @return Integer value read.
     */
    private int readInt(byte[] code, int offset) {
        // Masking each byte with 0xff stops sign extension before shifting.
        return ((code[offset] & 0xff) << 24)
                + ((code[offset + 1] & 0xff) << 16)
                + ((code[offset + 2] & 0xff) << 8)
                + (code[offset + 3] & 0xff);
    }

    /**
     * Holds the length and position of an element in file queue.
     */
    private static class Entry {
        /**
         * Position 0 lies inside the header, so EMPTY can never be mistaken for a stored entry.
         */
        static final Entry EMPTY = new Entry(0, 0);

        static final int LENGTH_FIELD_SIZE = 4;

        private final int position;
        private final int length;

        /**
         * Constructor.
         *
         * @param position Entry position in file.
         * @param length Entry length.
         */
        public Entry(int position, int length) {
            this.position = position;
            this.length = length;
        }
    }

    /**
     * Inner class for iterating the contents of an {@link FileQueue}
     * Iterates from the head to tail, in insertion order.
     * Use this class for file queue traversal. (peekAll and snapshot function use this class).
     * This class doesn't implement any explicit thread-safety
     * mechanisms.
     */
    private final class ElementIterator implements Iterator<byte[]> {

        int index = 0;
        int expectedModCount;

        private int position;

        ElementIterator() {
            // This captures the head and modCount at creation. Any later append, remove or clear
            // makes hasNext and next throw ConcurrentModificationException.
            this.position = head.position;
            this.expectedModCount = modCount;
        }

        private void checkForComodification() {
            if (modCount != expectedModCount) {
                throw new ConcurrentModificationException();
            }
        }

        @Override
        public boolean hasNext() {
            if (!isOpen()) {
                throw new IllegalStateException("File not opened.");
            }

            checkForComodification();
            return index != count;
        }

        public byte[] nextElement() {
            if (!isOpen()) {
                throw new IllegalStateException("File not opened.");
            }

            checkForComodification();
            if (isEmpty()) {
                throw new NoSuchElementException();
            }

            if (index >= count) {
                throw new NoSuchElementException();
            }

            try {
                Entry entry = readEntry(position);
                byte[] data = new byte[entry.length];
                // The data follows the 4-byte length field and may itself wrap past the end of the
                // file.
                position = wrapPosition(entry.position + Entry.LENGTH_FIELD_SIZE);
                readWrapped(data, position, 0, entry.length);
                position = wrapPosition(entry.position + Entry.LENGTH_FIELD_SIZE + entry.length);
                index++;
                return data;
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public void remove() {
            checkForComodification();
            if (isEmpty()) {
                throw new NoSuchElementException();
            }

            // removal is only allowed right after the head element was returned
            if(index != 1) {
                throw new UnsupportedOperationException("Removal is only permitted from the head.");
            }

            try {
                FileQueue.this.remove();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }

            // This resyncs with the removal just made. index drops to 0 because count fell by one,
            // and position already points at the new head.
            expectedModCount = modCount;
            index--;
        }

        @Override
        public byte[] next() {
            return nextElement();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    static <T extends Throwable> T sneakyThrow(Throwable t) throws T {
        // The cast to a type variable is unchecked, so the original checked exception is thrown
        // unchanged and callers receive it undeclared.
        throw (T) t;
    }
}
