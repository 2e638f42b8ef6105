/*
 * Returned by an asynchronous call so its caller can cancel it.
 */
package org.elteria.apkplug.service;

public interface Cancelable {

	void cancel();
}
