package com.pridalio.android.push.analytics.queue;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Thread safe object queue backed by a {@link FileQueue}.
 *
 * @param <E> type of queue elements
 */
public class ObjectQueue<E> extends BaseObjectQueue<E> {
    private static final String TAG = ObjectQueue.class.getSimpleName();

    /**
     * One lock guards every operation. notEmpty wakes take and peekBlocking, and notFull wakes
     * put. Every path that adds must signal notEmpty and every path that frees space must signal
     * notFull, or blocked callers stay asleep.
     */
    private final ReentrantLock lock;
    private final Condition notFull;
    private final Condition notEmpty;

    /**
     * Constructor.
     *
     * @param file {@link com.pridalio.android.push.analytics.queue.FileQueue} object.
     * @param serializer
     *         Converts elements to and from byte arrays.
     * @throws java.io.IOException File creation failure.
     */
    public ObjectQueue(@NonNull FileQueue file, @NonNull Serializer serializer) throws IOException {
        super(file, serializer);

        this.lock = new ReentrantLock();
        this.notFull = lock.newCondition();
        this.notEmpty = lock.newCondition();
    }

    /**
     * Enqueue an object.
     *
     * @param object
     *         Object to add. May not be {@code null}.
     * @return True if element is successfully added.
     */
    private boolean offerLocked(E object) {
        // Callers must hold lock. This signals even when nothing was added; waiters recheck their
        // condition in a loop, so an extra wake-up is harmless.
        boolean added = super.offer(object);
        notEmpty.signal();
        return added;
    }

    /**
     * Dequeue an object.
     *
     * @return Object whose entry added the oldest. null if queue is empty.
     */
    private E pollLocked() {
        // This signals even when the queue was empty and null is returned; put rechecks
        // remainingBytes after waking.
        E t = super.poll();
        notFull.signal();
        return t;
    }

    /**
     * Enqueue an object.
     *
     * @param object
     *         Object to add. May not be {@code null}.
     * @return True if element is successfully added.
     */
    @Override
    public boolean offer(@NonNull E object) {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return offerLocked(object);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Enqueue an object.
     *
     * @param object
     *         Object to add. May not be {@code null}.
     * @throws java.io.IOException Serialization failure or file overflow.
     */
    @Override
    public void add(@NonNull E object) throws IOException {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            super.add(object);
            // Reached only if super.add did not throw, so a failed add wakes no one.
            notEmpty.signal();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Enqueue an object, waiting until enough space is available.
     *
     * If the object cannot be serialized no action is taken.
     *
     * @param object
     *         Object to add. May not be {@code null}.
     * @throws InterruptedException Thread is interrupted while waiting.
     */
    public void put(@NonNull E object) throws InterruptedException {
        final ReentrantLock lock = this.lock;
        lock.lockInterruptibly();
        try {
            // The size is computed before waiting, so a serialization failure returns at once
            // instead of blocking. The object is then dropped with only a log line.
            int entrySize;
            try {
                entrySize = entrySize(object);
            } catch (IOException e) {
                Log.e(TAG, "Failed to put", e);
                return;
            }

            // This is a loop because await can return spuriously, or after another putter took the
            // freed space. remainingBytes re-enters the lock, which ReentrantLock permits.
            while (remainingBytes() < entrySize) {
                notFull.await();
            }

            // Space was checked during the same lock hold, so this append never needs to evict
            // older entries.
            offerLocked(object);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Deque an object.
     *
     * @return Object whose entry added the oldest. null if queue is empty.
     */
    @Nullable
    @Override
    public E poll() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return pollLocked();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Remove the first element queued up in the File Queue.
     *
     * @throws java.io.IOException I/O error.
     */
    @Override
    public void remove() throws IOException {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            super.remove();
            // Removal frees space, so one waiting put may proceed.
            notFull.signal();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Deque an object.
     *
     * @return Object whose entry added the oldest.
     * @throws java.lang.InterruptedException Thread is interrupted while waiting.
     */
    @NonNull
    public E take() throws InterruptedException {
        final ReentrantLock lock = this.lock;
        lock.lockInterruptibly();
        try {
            // The size is the file's entry count. If the head entry cannot be deserialized,
            // pollLocked still removes it and returns null.
            while (super.size() == 0) {
                notEmpty.await();
            }
            return pollLocked();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Look up an object.
     *
     * @return Object whose entry added the oldest. null if queue is empty.
     */
    @Nullable
    @Override
    public E peek() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return super.peek();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Look up all objects.
     *
     * @return All objects in queue order.
     */
    @NonNull
    @Override
    public List<E> peekAll() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return super.peekAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Peek until an object becomes available.
     *
     * @return Object whose entry added the oldest.
     * @throws java.lang.InterruptedException Thread is interrupted while waiting.
     */
    @Nullable
    public E peekBlocking() throws InterruptedException {
        final ReentrantLock lock = this.lock;
        lock.lockInterruptibly();
        try {
            while (super.size() == 0) {
                notEmpty.await();
            }
            // This may be null if the head entry cannot be deserialized; the entry stays in place.
            return super.peek();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Look up the first object.
     *
     * @return Object whose entry added the oldest.
     * @throws java.io.IOException Deserialize error or I/O error.
     * @throws java.lang.ClassNotFoundException Class for deserialize not found.
     */
    @NonNull
    @Override
    public E first() throws IOException, ClassNotFoundException {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return super.first();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Remove all elements queued up in the File Queue.
     */
    @Override
    public void clear() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            super.clear();
            // Every waiting put is woken here, since the emptied queue may have room for all.
            notFull.signalAll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int size() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return super.size();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int remainingBytes() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return super.remainingBytes();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int usedBytes() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return super.usedBytes();
        } finally {
            lock.unlock();
        }
    }

    @NonNull
    @Override
    public Iterator<E> iterator() {
        // Only next and remove take the lock, and each call locks separately. If the queue changes
        // between calls, the file iterator throws ConcurrentModificationException.
        return new LockingIterator(super.iterator());
    }

    /**
     * Lock-wrapped {@code Iterator} delegation class
     */
    private final class LockingIterator implements Iterator<E> {
        final Iterator<E> delegate;

        LockingIterator(Iterator<E> delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public E next() {
            final ReentrantLock lock = ObjectQueue.this.lock;
            lock.lock();
            try {
                return delegate.next();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void remove() {
            final ReentrantLock lock = ObjectQueue.this.lock;
            lock.lock();
            try {
                delegate.remove();
                // Removing through the iterator frees space just like remove().
                notFull.signal();
            } finally {
                lock.unlock();
            }
        }
    }
}
