/*
 * Generic queue contract: add, fetch the first element, delete one element.
 */
package com.pridalio.android.analytics.interfaces;

public interface IRequestQueue<T> {
	public void addRequest(T t);
	public T getFirstRequest();
	public boolean deleteRequest(T t);

}
