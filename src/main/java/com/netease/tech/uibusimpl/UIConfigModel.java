/*
 * Parses the routing config JSON, made of an int "ver" and a "routers" array. Each entry needs a
 * scheme and a pluginId and may have a hostRegExp and a hosts object mapping each host to a
 * fallback string. Any JSONException makes parsing return null, so one bad entry rejects the whole
 * config.
 */
package com.netease.tech.uibusimpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIConfigModel {
	/**
	 * Version compared by the loaders; only a strictly larger one replaces a loaded config.
	 */
	int ver;
	List<UIRouterModel> routers;

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public List<UIRouterModel> getRouters() {
		return routers;
	}

	public void setRouters(List<UIRouterModel> routers) {
		this.routers = routers;
	}
	
	public static UIConfigModel parserFromJson(String json) {
		UIConfigModel model = new UIConfigModel();
		List<UIRouterModel> routers = new ArrayList<>();
		try {
			JSONObject root = new JSONObject(json);
			model.setVer(root.getInt("ver"));
			model.setRouters(routers);
			JSONArray uris = root.getJSONArray("routers");
			for (int i = 0; i < uris.length(); i++) {
				JSONObject uri = uris.getJSONObject(i);
				UIRouterModel rm = new UIRouterModel();
				rm.setScheme(uri.getString("scheme"));
				rm.setPluginId(uri.getString("pluginId"));
				// Optional keys stay null when absent; a null hosts map makes the entry match any
				// host of its scheme.
				if (uri.has("hostRegExp")) {
					rm.setHostRegularExpression(uri.getString("hostRegExp"));
				}
				if (uri.has("hosts")) {
					HashMap<String, String> hosts = new HashMap<>();
					JSONObject hs = uri.getJSONObject("hosts");
					Iterator<String> keys = hs.keys();
					String hostKey;
					while (keys.hasNext()) {
						// Each host key is copied with its value read as a string.
						hostKey = (String) keys.next();
						hosts.put(hostKey, hs.getString(hostKey));
					}
					rm.setHosts(hosts);
				}
				routers.add(rm);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return model;
	}

	/**
	 * One routing entry matched against a URI's scheme and host.
	 */
	public static class UIRouterModel {
		String scheme;
		String hostRegularExpression;
		String pluginId;
		HashMap<String, String> hosts;

		public String getHostRegularExpression() {
			return hostRegularExpression;
		}

		public void setHostRegularExpression(String hostRegularExpression) {
			this.hostRegularExpression = hostRegularExpression;
		}

		public String getPluginId() {
			return pluginId;
		}

		public void setPluginId(String pluginId) {
			this.pluginId = pluginId;
		}

		public String getScheme() {
			return scheme;
		}

		public void setScheme(String scheme) {
			this.scheme = scheme;
		}

		public HashMap<String, String> getHosts() {
			return hosts;
		}

		public void setHosts(HashMap<String, String> hosts) {
			this.hosts = hosts;
		}

	}

}
