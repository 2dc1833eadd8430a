/*
 * Holds two FIFO lists of LogEvents under the object lock. One is a data queue capped at 2500,
 * whose dequeue blocks until enqueue adds an entry and calls notifyAll. The other is an unbounded
 * pending queue that FileHandler fills with entries read back from the file, and that pollPending
 * drains without waiting.
 */
package com.pridalio.android.logncrash.internal;

import android.util.Log;

import java.util.LinkedList;

final class LogQueue {
	private static int maxSize = 2500;
	private LinkedList dataQueue = null;
	private LinkedList pendingQueue = null;
	private boolean closed = false;

	public LogQueue() {
		dataQueue = new LinkedList();
		pendingQueue = new LinkedList();
	}
	
	public final void clear() {

	}
	
	
	public final synchronized boolean addPending(LogEvent event){
		
		if(event==null){
			return false;
		}
		
		this.pendingQueue.offer(event);
		return true;
	}
	
	/**
	 * Returns null when the pending queue is empty.
	 */
	public final synchronized LogEvent pollPending(){
		return (LogEvent) pendingQueue.poll();
	}
	
	public final synchronized int pendingCount(){
		if(pendingQueue==null){
			return -1; 
		}
		return pendingQueue.size();
	}
	
	/**
	 * At the cap, one head entry is dropped before the add, so a queue of 2500 stays at 2500 and
	 * loses its oldest entry.
	 */
	public final synchronized boolean enqueue(LogEvent event) {
		if (event == null) {
			return false;
		}

		// drop the oldest entry once the queue is full
		int size = dataQueue.size();
		if (size >= maxSize) {
			dataQueue.poll();
		}

		dataQueue.offer(event);
		notifyAll();

		return true;
	}

	/**
	 * Loops until an entry arrives; an interrupt is logged and waiting resumes, so it never
	 * returns null.
	 */
	public final synchronized LogEvent dequeue() {
		LogEvent result = (LogEvent) dataQueue.poll();
		while (result == null) {
			try {
				wait();
				result = (LogEvent) dataQueue.poll();
			} catch (InterruptedException e) {
				Log.e("LOGNCRASH", "[LogQueue] get InterruptedException occured : " + e);
			}
		}

		return result;
	}

	public final synchronized int size() {
		if(dataQueue==null){
			return -1; 
		}
		
		return dataQueue.size();
	}
}
