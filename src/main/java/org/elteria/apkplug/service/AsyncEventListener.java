/*
 * Callback for progress counts and a final event code.
 */
package org.elteria.apkplug.service;

public interface AsyncEventListener {

	void onProgress(int progress, int max);

	void onFinish(int event);
}
