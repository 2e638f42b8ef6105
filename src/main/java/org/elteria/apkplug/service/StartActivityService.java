package org.elteria.apkplug.service;

import android.content.Intent;

/**
 * Starts an activity of the plugin at this location.
 */
public interface StartActivityService {

	void StartActivity(String location, Intent intent);
}
