/*
 * Holds LogFile objects in a LinkedList and re-sorts it in File natural order after each
 * insertion, so both ends always reflect pathname order, whichever end a file was added at.
 * Removals and peeks do not re-sort, because taking an element out leaves the rest in order. The
 * raw Deque and Queue methods at the end forward to the typed *File methods, casting Object to
 * LogFile on the way in.
 */
package com.pridalio.android.logger.storage;

import androidx.annotation.NonNull;

import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Wrapper queue class to manage {@link LogFile}s.
 */
class LogFileQueue extends AbstractQueue implements Deque {
    /**
     * Sorted after every insertion made through this class.
     */
    private LinkedList<LogFile> files;

    LogFileQueue() {
        files = new LinkedList<>();
    }

    /**
     * The given files are copied and then sorted, so the order holds from the start.
     */
    LogFileQueue(@NonNull Collection<? extends LogFile> files) {
        this.files = new LinkedList<>(files);
        sortQueue();
    }

    @NonNull
    public Iterator<LogFile> iterator() {
        return files.iterator();
    }

    public int size() {
        return files.size();
    }

    @NonNull
    public Iterator<LogFile> descendingIterator() {
        return files.descendingIterator();
    }

    /**
     * The sort right after moves the file to its pathname position. For example, with /d/b queued,
     * addFirstFile(/d/c) leaves [/d/b, /d/c].
     */
    public void addFirstFile(LogFile file) {
        files.addFirst(file);
        sortQueue();
    }

    public void addLastFile(LogFile file) {
        files.addLast(file);
        sortQueue();
    }

    /**
     * Returns true whenever addFirstFile returns normally, since the underlying list has no
     * capacity limit.
     */
    public boolean offerFirstFile(LogFile file) {
        addFirstFile(file);
        return true;
    }

    public boolean offerLastFile(LogFile file) {
        addLastFile(file);
        return true;
    }

    /**
     * Throws NoSuchElementException on an empty queue, while the poll variants return null
     * instead.
     */
    public LogFile removeFirstFile() {
        return files.removeFirst();
    }

    public LogFile removeLastFile() {
        return files.removeLast();
    }

    public LogFile pollFirstFile() {
        return files.pollFirst();
    }

    public LogFile pollLastFile() {
        return files.pollLast();
    }

    /**
     * Throws on an empty queue, while the peek variants return null.
     */
    public LogFile getFirstFile() {
        return files.getFirst();
    }

    public LogFile getLastFile() {
        return files.getLast();
    }

    public LogFile peekFirstFile() {
        return files.peekFirst();
    }

    public LogFile peekLastFile() {
        return files.peekLast();
    }

    public boolean removeFirstOccurrence(Object o) {
        return files.removeFirstOccurrence(o);
    }

    public boolean removeLastOccurrence(Object o) {
        return files.removeLastOccurrence(o);
    }

    public boolean offerFile(LogFile file) {
        boolean result = files.offer(file);

        if (result) {
            sortQueue();
        }
        return result;
    }

    /**
     * Takes the head, which is the file with the smallest pathname, or returns null when the queue
     * is empty.
     */
    public LogFile pollFile() {
        return files.poll();
    }

    public LogFile peekFile() {
        return files.peek();
    }

    public void pushFile(LogFile file) {
        addFirstFile(file);
    }

    /**
     * Because push re-sorts, pop may return a different file than the one just pushed.
     */
    public LogFile popFile() {
        return removeFirstFile();
    }

    /**
     * File.compareTo compares abstract pathnames, so ordering is by full path, not by bare name.
     */
    private void sortQueue() {
        Collections.sort(files);
    }

    // region Implementations for Deque

    public Object peek() {
        return peekFile();
    }

    public Object poll() {
        return pollFile();
    }

    /**
     * Any element that is not a LogFile fails this cast with ClassCastException before it reaches
     * the list.
     */
    public boolean offer(Object o) {
        return offerFile((LogFile) o);
    }

    public Object pop() {
        return popFile();
    }

    public void push(Object o) {
        pushFile((LogFile) o);
    }

    public Object peekLast() {
        return peekLastFile();
    }

    public Object peekFirst() {
        return peekFirstFile();
    }

    public Object getLast() {
        return getLastFile();
    }

    public Object getFirst() {
        return getFirstFile();
    }

    public Object pollLast() {
        return pollLastFile();
    }

    public Object pollFirst() {
        return pollFirstFile();
    }

    public Object removeLast() {
        return removeLastFile();
    }

    public Object removeFirst() {
        return removeFirstFile();
    }

    public boolean offerLast(Object o) {
        return offerLastFile((LogFile) o);
    }

    public boolean offerFirst(Object o) {
        return offerFirstFile((LogFile) o);
    }

    public void addLast(Object o) {
        addLastFile((LogFile) o);
    }

    public void addFirst(Object o) {
        addFirstFile((LogFile) o);
    }

    // endregion
}
