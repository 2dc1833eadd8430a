package com.pridalio.android.push.analytics.queue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.PushLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Object queue implementation for general.
 *
 * @param <E> type of queue elements
 */
public class BaseObjectQueue<E> implements Iterable<E> {
    private static final String TAG = BaseObjectQueue.class.getSimpleName();

    /**
     * The serializer is held as a raw type, so every result is cast to E unchecked. A serializer
     * for another type shows up as a ClassCastException at the caller.
     */
    private final FileQueue file;
    private final Serializer serializer;

    /**
     * Serializer class used for convert element.
     */
    public interface Serializer<T> {
        /**
         * Serialize {@code data} to byte array.
         *
         * @param data data to serialize
         * @return byte array of the serialized data
         * @throws java.io.IOException Serialization error.
         */
        byte[] serialize(@NonNull T data) throws IOException;

        /**
         * Deserialize {@code bytes} to object.
         *
         * @param bytes data to deserialize
         * @return Object of the deserialized data
         * @throws java.io.IOException Deserialize error.
         * @throws java.lang.ClassNotFoundException Class for deserialize not found.
         */
        T deserialize(@NonNull byte[] bytes) throws IOException, ClassNotFoundException;
    }

    /**
     * Constructor.
     *
     * @param file {@link com.pridalio.android.push.analytics.queue.FileQueue} object.
     * @param serializer
     *         Converts elements to and from byte arrays.
     * @throws java.io.IOException File creation failure.
     */
    public BaseObjectQueue(@NonNull FileQueue file, @NonNull Serializer serializer) throws IOException {
        this.file = file;
        this.serializer = serializer;

        // open() returns early if the file is already open, so several queues over one FileQueue
        // do not reopen it.
        file.open();
    }

    @NonNull
    public File getFile() {
        return file.getFile();
    }

    @NonNull
    public FileQueue getFileQueue() {
        return file;
    }

    /**
     * Enqueue an object.
     *
     * @param object
     *         Object to add. May not be {@code null}.
     * @return True if element is successfully added.
     */
    public boolean offer(@NonNull E object) {
        try {
            // Serialization and file I/O failures are logged and reported as false. Empty
            // serialized data is rejected by the file queue with IllegalArgumentException, which
            // is not caught here.
            return file.offer(serializer.serialize(object));
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to enqueue", e);
            return false;
        }
    }

    /**
     * Enqueue an object.
     *
     * @param object
     *         Object to add. May not be {@code null}.
     */
    public void add(@NonNull E object) throws IOException {
        file.add(serializer.serialize(object));
    }

    /**
     * Dequeue an object.
     *
     * @return Object whose entry added the oldest. null if queue is empty.
     */
    @Nullable
    public E poll() {
        try {
            // FileQueue.poll removes the entry before it is deserialized. An entry that fails to
            // deserialize is therefore dropped, and null is returned.
            byte[] bytes = file.poll();
            if (bytes != null && bytes.length > 0) {
                return (E) serializer.deserialize(bytes);
            }
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to poll from queue file", e);
        } catch (ClassNotFoundException e) {
            PushLog.e(TAG, "Failed to convert object", e);
        }
        return null;
    }

    /**
     * Remove the first element queued up in the File Queue.
     *
     * @throws java.io.IOException I/O error.
     */
    public void remove() throws IOException {
        file.remove();
    }

    /**
     * Look up an object.
     *
     * @return Object whose entry added the oldest. null if queue is empty.
     */
    @Nullable
    public E peek() {
        try {
            byte[] bytes = file.peek();
            // Null means the queue is empty or the head cannot be deserialized; the entry is never
            // removed here.
            if (bytes != null && bytes.length > 0) {
                return (E) serializer.deserialize(bytes);
            }
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to peek from queue file", e);
        } catch (ClassNotFoundException e) {
            PushLog.e(TAG, "Failed to convert object", e);
        }
        return null;
    }

    /**
     * Look up all objects.
     *
     * @return All objects in queue order.
     */
    @NonNull
    public List<E> peekAll() {
        // Entries that fail to deserialize are skipped, so the list can be shorter than size().
        Iterator iter = file.iterator();
        List<E> result = new ArrayList();
        while (iter.hasNext()) {
            try {
                byte[] bytes = (byte[]) iter.next();
                if (bytes != null && bytes.length > 0) {
                    result.add((E)serializer.deserialize(bytes));
                }
            } catch (IOException e) {
                PushLog.e(TAG, "Failed to peek from queue file", e);
            } catch (ClassNotFoundException e) {
                PushLog.e(TAG, "Failed to convert object", e);
            }
        }
        return result;
    }

    /**
     * Look up the first object.
     *
     * @return Object whose entry added the oldest.
     * @throws java.io.IOException Deserialize error or I/O error.
     * @throws java.lang.ClassNotFoundException Class for deserialize not found.
     */
    @NonNull
    public E first() throws IOException, ClassNotFoundException {
        // Unlike peek, this throws IndexOutOfBoundsException on an empty queue instead of
        // returning null.
        return (E) serializer.deserialize(file.first());
    }

    /**
     * Remove all elements queued up in the File Queue.
     */
    public void clear() {
        try {
            file.clear();
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to clear queue file", e);
        }
    }

    public int size() {
        return file.size();
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * @return Currently unused space in File Queue.
     */
    public int remainingBytes() {
        return file.remainingBytes();
    }

    /**
     * @return Currently used space in File Queue.
     */
    public int usedBytes() {
        return file.usedBytes();
    }

    /**
     * @return Bytes the serialized object would occupy in the File Queue.
     * @throws java.io.IOException Serialization error.
     */
    public int entrySize(@NonNull E object) throws IOException {
        return file.entrySize(serializer.serialize(object));
    }

    /**
     * Determine whether or not an object exists in queue.
     *
     * @param object Object to look for.
     * @return Existence of provided object.
     */
    public boolean contains(@Nullable E object) {
        // This compares with E.equals over a fully deserialized copy, so the cost grows with queue
        // size. A deserialization error propagates unchecked from the iterator.
        if (object == null) {
            return false;
        }
        return snapshot().contains(object);
    }

    @NonNull
    @Override
    public Iterator<E> iterator() {
        return new DeserializingIterator(file.iterator());
    }

    /**
     * Return a read-only list of the objects present in File Queue.
     *
     * @return An unmodifiable list of the objects present in File Queue.
     */
    @NonNull
    public synchronized List<E> snapshot() {
        List<E> entries = new ArrayList();

        Iterator iterator = iterator();

        // This reads exactly size() entries instead of looping on hasNext. If the queue changes
        // meanwhile, the file iterator throws ConcurrentModificationException.
        int count = size();
        for (int i = 0; i < count; ++i) {
            entries.add((E) iterator.next());
        }
        return Collections.unmodifiableList(entries);
    }

    /**
     * {@code Iterator} deserializing delegation class
     */
    private final class DeserializingIterator implements Iterator<E> {
        final Iterator<byte[]> delegate;

        DeserializingIterator(Iterator<byte[]> delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public E next() {
            // sneakyThrow lets IOException and ClassNotFoundException pass through Iterator.next,
            // which cannot declare checked exceptions. Callers receive them undeclared.
            byte[] data = delegate.next();
            try {
                return (E) serializer.deserialize(data);
            } catch (IOException e) {
                throw FileQueue.sneakyThrow(e);
            } catch (ClassNotFoundException e) {
                throw FileQueue.sneakyThrow(e);
            }
        }

        @Override
        public void remove() {
            // The file iterator permits this only right after the first next().
            delegate.remove();
        }
    }
}
