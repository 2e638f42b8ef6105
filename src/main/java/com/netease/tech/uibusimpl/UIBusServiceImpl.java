/*
 * Routes URIs to registered UIRouter handlers, consulting a routing config that maps a scheme and
 * host to a plugin id and a fallback web address. The config loads on a background thread at
 * construction: a cached file in the app's files directory first, then the bundled asset, keeping
 * whichever has the higher ver and rewriting the cache. refreshOnlineConfig downloads a config the
 * same way. openUri matches config entries and checks the plugin's status, which may park the
 * request in the cache fields for continueStart to replay. It then asks routers in descending
 * priority order and finally falls back to an http fallback address.
 */
package com.netease.tech.uibusimpl;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mam.agent.android.instrumentation.HttpInstrumentation;
import com.netease.tech.plugin.utils.PluginUtils;
import com.netease.tech.plugin.utils.Tools;
import com.netease.tech.uibus.UIBusService;
import com.netease.tech.uibus.UIRouter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * Implementation of a Service which is used for opening URIs
 */
class UIBusServiceImpl implements UIBusService {
	Context context;
	/**
	 * Kept sorted with higher priority first; CopyOnWriteArrayList lets openUri iterate while
	 * register or unregister change the list.
	 */
	List<UIRouter> uiRouters = new CopyOnWriteArrayList<UIRouter>();
	/**
	 * Priority each router was registered with, read by register to find the insertion point.
	 */
	HashMap<UIRouter, Integer> priorities = new HashMap<UIRouter, Integer>();
	/**
	 * Stays null until a background load succeeds; while null, openUri and verifyUri skip config
	 * matching entirely.
	 */
	UIConfigModel uiconfig;
	
	public UIBusServiceImpl(Context context) {
		this.context = context;
		// Returns before loading finishes, so early openUri calls may run with no config.
		parseConfig();
	}

	@Override
	public void refreshOnlineConfig(final String url) {
		// The download runs on a minimum-priority background thread so the caller is not blocked.
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					URL uiconfigUrl = new URL(url);
					URLConnection conn = HttpInstrumentation.openConnection((URL) uiconfigUrl);
					conn.setConnectTimeout(20000);
					InputStream in = conn.getInputStream();
					String json = Tools.readJsonFile(in);
					// The raw bytes are kept so the exact downloaded text can be written to the
					// cache.
					byte[] datas = json.getBytes("utf-8");
					in.close();
					UIConfigModel model = UIConfigModel.parserFromJson(json);
					if (model != null) {
						// Only a strictly newer ver replaces the config, e.g. loaded ver 3 and
						// downloaded ver 3 leaves the cache untouched.
						if (uiconfig == null || model.ver > uiconfig.ver) {
							File cache = new File(context.getFilesDir(), "uiconfig.data");
							FileOutputStream fos = new FileOutputStream(cache);
							fos.write(datas);
							fos.close();
							uiconfig = model;
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		});
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	private void parseConfig() {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Holds the service's monitor for the whole load.
				synchronized (UIBusServiceImpl.this) {
					InputStream in;
					UIConfigModel cacheModel = null;
					try {
						File cache = new File(context.getFilesDir(), "uiconfig.data");
						// The cache is read first, so a previously downloaded newer config wins
						// over the bundled asset.
						if (cache.exists()) {
							FileInputStream fis = new FileInputStream(cache);
							String json = Tools.readJsonFile(fis);
							fis.close();
							cacheModel = UIConfigModel.parserFromJson(json);
							if (cacheModel != null) {
								uiconfig = cacheModel;
							}
						}
						
						in = context.getAssets().open("uibusconfig.json");
						String json = Tools.readJsonFile(in);
						byte[] datas = json.getBytes("utf-8");
						in.close();
						UIConfigModel model = UIConfigModel.parserFromJson(json);
						if (model != null) {
							// The asset overwrites the cache only when no cached model parsed or
							// the asset is newer, e.g. cache ver 5 and asset ver 4 keeps ver 5.
							if (cacheModel == null || model.ver > cacheModel.ver) {
								FileOutputStream fos = new FileOutputStream(cache);
								fos.write(datas);
								fos.close();
								uiconfig = model;
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * A request deferred when its plugin reports status 3, replayed later by continueStart.
	 */
	private Uri cacheUri;
	private Bundle cacheBundle;
	private String cacheWap, cachePluginId;
	
	@Override
	public boolean openUri(String specUri, Bundle data) {
		// An empty string is reported as handled without opening anything.
		if (TextUtils.isEmpty(specUri)) {
			return true;
		}
		
		if (specUri.indexOf("://") < 0) {
			specUri = "http://" + specUri;
		}
		return openUri(Uri.parse(specUri), data);
	}
	
	/**
	 * Returns false for an empty host or pattern; Pattern.matches requires the whole host to
	 * match.
	 */
	private boolean checkHostRegExp(String host, String regularExpression) {
		if (TextUtils.isEmpty(regularExpression) || TextUtils.isEmpty(host)) {
			return false;
		}
		
		return Pattern.matches(regularExpression, host);
	}
	
	@Override
	public boolean openUri(Uri uri, Bundle data) {
		if (uri == null) {
			return false;
		}
		
		final String scheme = uri.getScheme();
		if (scheme == null) {
			return false;
		}
		final String host = uri.getHost();
		
		String wap = null;
		if (uiconfig != null && uiconfig.routers != null) {
			for (UIConfigModel.UIRouterModel model : uiconfig.routers) {
				// An entry matches when the scheme is equal and it either has no hosts map or
				// lists this host, or when the host matches the entry's regex regardless of
				// scheme.
				if ((scheme.equals(model.scheme) && (model.hosts == null || model.hosts.containsKey(host)))
						|| checkHostRegExp(host, model.hostRegularExpression)) {
					// The fallback address comes from the hosts map; it stays null when there is
					// no map or the match came only from the regex.
					if(model.hosts != null){
						wap = model.hosts.get(host);
					}
					
					cacheUri = null;
					// Status 2 or 5 triggers a check and fails; status 3 saves the request and
					// fails. Otherwise a passing check starts the plugin and ends the scan, and a
					// failing check moves on to the next entry.
					int status = PluginUtils.getPluginStatus(model.pluginId);
					if (status == 2 || status == 5) {
						PluginUtils.checkPluginStatus(model.pluginId, false);
						return false;
					} else if (status == 3) {
						cacheUri = uri;
						cachePluginId = model.pluginId;
						cacheBundle = data;
						cacheWap = wap;
						PluginUtils.checkPluginStatus(model.pluginId, false);
						return false;
					} else if(PluginUtils.checkPluginStatus(model.pluginId, false)){
						PluginUtils.startPlugin(model.pluginId, false);
						break;
					}
				}
			}
		}
			
		// The first router that both verifies and opens the URI wins.
		for (UIRouter router : uiRouters) {
			if (router.verifyUri(uri) && router.openUri(uri, data)) {
				return true;
			}
		}

		// The fallback must start with http in any case; it re-enters the string overload, which
		// may match the config again.
		if (!TextUtils.isEmpty(wap) && wap.toLowerCase(Locale.US).startsWith("http")) {
			return openUri(wap, data);
		}
		
		return false;
	}	

	/**
	 * Replays the deferred request by starting its plugin, then trying the routers, then the http
	 * fallback.
	 */
	public void continueStart() {
		if (cacheUri != null) {
			// 防止openUri时存在循环调用
			Uri tempUri = cacheUri;
			cacheUri = null;
			PluginUtils.startPlugin(cachePluginId, false);
			for (UIRouter router : uiRouters) {
				if (router.verifyUri(tempUri) && router.openUri(tempUri, cacheBundle)) {
					return;
				}
			}

			if (!TextUtils.isEmpty(cacheWap) && cacheWap.toLowerCase(Locale.US).startsWith("http")) {
				openUri(cacheWap, cacheBundle);
			}
		}
	}
	
	@Override
	public void register(UIRouter nwAppConfig) {
		// Registers with the default priority 0.
		register(nwAppConfig, 0);
	}

	@Override
	public void unregister(UIRouter uiRouter) {
		// Removes by identity, and only the first occurrence.
		for (int i = 0; i < uiRouters.size(); i++) {
			if (uiRouter == uiRouters.get(i)) {
				uiRouters.remove(i);
				return;
			}
		}
	}

	@Override
	public void register(UIRouter uiRouter, int priority) {
		// Counts the leading routers whose priority is higher or unknown. An equal priority stops
		// the count, so with priorities [5, 0], adding another 0 inserts it at index 1, ahead of
		// the older 0.
		int i = 0;
		for (UIRouter r : uiRouters) {
			// 优先级越大排名靠前
			Integer p = priorities.get(r);
			if (p == null || p > priority) {
				i++;
			} else {
				break;
			}
		}

		uiRouters.add(i, uiRouter);
		priorities.put(uiRouter, priority);
	}

	@Override
	public boolean verifyUri(Uri uri) {
		// A config match returns true here without checking plugin status or the host regex.
		final String scheme = uri.getScheme();
		final String host = uri.getHost();
		String wap = null;
		if (uiconfig != null && uiconfig.routers != null) {
			for (UIConfigModel.UIRouterModel model : uiconfig.routers) {
				if (scheme.equals(model.scheme) && (model.hosts == null || model.hosts.containsKey(host))) {
					if (model.hosts != null) {
						wap = model.hosts.get(host);
					}
					return true;
				}
			}
		}

		for (UIRouter api : uiRouters) {
			if (api.verifyUri(uri)) {
				return true;
			}
		}

		if (!TextUtils.isEmpty(wap) && wap.toLowerCase(Locale.US).startsWith("http")) {
			return true;
		}

		return false;
	}

}
