/*
 * Rewrites URLs for the web container and decides whether a URL matches the hosts or path marker
 * held in the static fields. addTimeAndLoginState builds a parameter map and hands it to
 * addParams, which rebuilds the URL from its parsed parts and keeps any fragment.
 * appendCookieRedirect loads a URL into the WebView when isInsertIframeForAutoLogin rejects it or
 * when it contains the accessToken extend path.
 */
package com.netease.plugin.webcontainer.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class UrlTool {
	protected static String AUTO_LOGIN_STRING = "autologin=yes";
	protected static String SPORTYBET = "betsite.example";
	protected static String SPORTYBET_CDN = "betcdn.example";
	protected static String EASEBET = "wagerhub.example";
	String operId = "1";
	/**
	 * 需要时在url后追加time参数，登录标志未使用
	 */
	public static String addTimeAndLoginState(String urlString, boolean isAddTimeFlag, boolean isAddLoginFlag) {
		if (!TextUtils.isEmpty(urlString)) {
			HashMap<String, String> params = new HashMap<String, String>();
			if (isAddTimeFlag) {
				// Current milliseconds are divided by 10000, so the value changes once every ten
				// seconds; for example, 12345678 ms gives 1234.
				params.put("time=", "" + (System.currentTimeMillis() / 10000));
			}

			urlString = addParams(urlString, params);

		}
		return urlString;
	}

	/**
	 * Returns the input unchanged when params is null or empty. Otherwise params is modified,
	 * gaining the URL's existing query pairs, and the output order follows HashMap iteration, not
	 * insertion order.
	 */
	public static String addParams(String urlString, HashMap<String, String> params) {
		if (params == null || params.size() == 0) {
			return urlString;
		}
		String strHash = null;
		String strUrl = null;
		// 如果有#号，需要从#号处切割
		int f = urlString.indexOf("#");
		// A '#' at index 0 is not treated as a fragment, so the whole string is parsed as the URL.
		if (f > 0) {
			strUrl = urlString.substring(0, f);
		} else {
			strUrl = urlString;
		}

		if (f > 0) {
			strHash = urlString.substring(f);
		}

		// The URL is rebuilt from its scheme, encoded authority and encoded path; the query is
		// merged below and the fragment is appended last.
		Uri uri = Uri.parse(strUrl);
		String path = uri.getEncodedPath();
		String scheme = uri.getScheme();
		String host = uri.getEncodedAuthority();
		String query = uri.getEncodedQuery();

		StringBuffer sbUrl = new StringBuffer();
		sbUrl.append(scheme);
		sbUrl.append("://");
		sbUrl.append(host);
		sbUrl.append(path);
		if (params != null && params.size() > 0) {
			// 如果有query
			if (!TextUtils.isEmpty(query)) {
				// Existing pairs are kept only when params lacks their key, so the values passed
				// in win; a pair without exactly one '=', such as "a" or "a=b=c", is dropped.
				String[] Params = query.split("&");
				for (String param : Params) {
					if (param == null) {
						continue;
					}
					String[] Keys = param.split("=");
					if (Keys == null || Keys.length != 2) {
						continue;
					}
					if (params.get(Keys[0]) != null) {
						continue;
					}
					params.put(Keys[0], Keys[1]);
				}

			}
			if (params.size() > 0) {
				sbUrl.append("?");

				for (String key : params.keySet()) {
					sbUrl.append(key);
					sbUrl.append("=");
					sbUrl.append(params.get(key));
					sbUrl.append("&");
				}
				sbUrl.deleteCharAt(sbUrl.length() - 1);
			}

		}
		if (strHash != null) {
			sbUrl.append(strHash);
		}
		return sbUrl.toString();
	}
	
	public static void appendCookieRedirect(final WebView webView,
			String url) {
		// Matching URLs are not loaded here unless they contain the accessToken extend path; all
		// other URLs are loaded directly.
		boolean isIframeUrl = isInsertIframeForAutoLogin(url)
				&& (!url.contains("accessToken/extend?location="));

		if (isIframeUrl) {
			try {
				String urlEncoded = URLEncoder.encode(url, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} else {
			webView.loadUrl(url);
		}
	}
	
	private static boolean isInsertIframeForAutoLogin(String url) {
    	boolean isInsertIframeForAutoLogin = false;
    	if (url != null){
    		Uri mUrl = Uri.parse(url);
    		if (mUrl != null) {
    			// Host and path are lowercased, and a missing part becomes empty. Matching is by
    			// substring, so any host containing a configured value counts, and
    			// AUTO_LOGIN_STRING is checked against the path, not the query.
    			String host = mUrl.getHost() == null ? "" : mUrl.getHost().toLowerCase();
    			String path = mUrl.getPath() == null ? "" : mUrl.getPath().toLowerCase();
    			if ((host.contains(SPORTYBET)) || (host.contains(SPORTYBET_CDN)) || (path.contains(AUTO_LOGIN_STRING) || (host.contains(EASEBET)))) {
    				isInsertIframeForAutoLogin = true;
    			}
    		}
    	}
    	
    	return isInsertIframeForAutoLogin;
    }
}
