/*
 * Callback for asynchronous results: onData carries a value, while onSuccess and onError carry
 * none.
 */
package com.fentedex.news.saved;

public interface ResultCallback<T> {

	void onSuccess();

	void onError();

	void onData(T data);
}
