/*
 * Holds the string constants shared by the agent's network monitoring: names of error events, a
 * DNS error type, HTTP library identifiers, and KEY_MAP. KEY_MAP maps each long field name of a
 * request record to a short code of one or two letters, and no two field names share a code, so
 * the mapping can be inverted.
 */
package com.netease.mam.agent.util;

import java.util.HashMap;
import java.util.Map;

public class ParamKeyMap {
    /**
     * Each ERROR_* value names a timing stage that also appears as a KEY_MAP field, such as
     * requestEndTime, firstPackageTime or dnsTime.
     */
    public static final String ERROR_REQUEST_END = "error_request_end";
    public static final String ERROR_FIRST_PACKAGE = "error_first_package";
    public static final String ERROR_RESPONSE_START = "error_response_start";
    public static final String ERROR_RESPONSE_END = "error_response_end";
    public static final String ERROR_READ_END = "error_read_end";
    public static final String ERROR_DNS_TIME = "error_dns_time";
    /**
     * Same text as the debug data type that DnsServerCache.reportDnsError uploads.
     */
    public static final String GET_DNS_SERVER_ERROR = "get_dns_server_error";
    /**
     * Lower-case identifiers for four HTTP client stacks.
     */
    public static final String APACHE = "apache";
    public static final String HTTP_URL_CONNECTION = "httpurlconnection";
    public static final String OKHTTP2 = "okhttp2";
    public static final String OKHTTP3 = "okhttp3";
    /**
     * Public and mutable; it is filled once in the static block when the class loads, and a lookup
     * of a name not listed returns null.
     */
    public static final Map<String, String> KEY_MAP = new HashMap<String, String>();

    static {
        ParamKeyMap.KEY_MAP.put("url", "a");
        ParamKeyMap.KEY_MAP.put("ips", "b");
        ParamKeyMap.KEY_MAP.put("statusCode", "c");
        ParamKeyMap.KEY_MAP.put("errorCode", "d");
        ParamKeyMap.KEY_MAP.put("errorMsg", "e");
        ParamKeyMap.KEY_MAP.put("network", "f");
        ParamKeyMap.KEY_MAP.put("operator", "g");
        ParamKeyMap.KEY_MAP.put("fetchStartTime", "h");
        ParamKeyMap.KEY_MAP.put("requestEndTime", "i");
        ParamKeyMap.KEY_MAP.put("responseStartTime", "j");
        ParamKeyMap.KEY_MAP.put("responseEndTime", "k");
        ParamKeyMap.KEY_MAP.put("firstPackageTime", "l");
        ParamKeyMap.KEY_MAP.put("finishHeadersTime", "m");
        ParamKeyMap.KEY_MAP.put("readEndTime", "n");
        ParamKeyMap.KEY_MAP.put("dnsTime", "o");
        // DNS timing uses "o" for the duration and "os" and "oe" for its start and end, so one
        // code can be the prefix of another and lookups must match the whole code.
        ParamKeyMap.KEY_MAP.put("dnsStartTime", "os");
        ParamKeyMap.KEY_MAP.put("dnsEndTime", "oe");
        ParamKeyMap.KEY_MAP.put("dnsNumber", "p");
        ParamKeyMap.KEY_MAP.put("dnsFailNumber", "q");
        ParamKeyMap.KEY_MAP.put("sendBytes", "r");
        ParamKeyMap.KEY_MAP.put("receivedBytes", "s");
        ParamKeyMap.KEY_MAP.put("redirectUrls", "t");
        ParamKeyMap.KEY_MAP.put("requestHeaders", "u");
        ParamKeyMap.KEY_MAP.put("responseHeaders", "v");
        ParamKeyMap.KEY_MAP.put("useHttpDns", "w");
        ParamKeyMap.KEY_MAP.put("dnsServer", "x");
        ParamKeyMap.KEY_MAP.put("serverIP", "y");
        ParamKeyMap.KEY_MAP.put("redirection", "z");
        ParamKeyMap.KEY_MAP.put("sslHandShakeBegin", "sb");
        ParamKeyMap.KEY_MAP.put("sslHandShakeEnd", "se");
        ParamKeyMap.KEY_MAP.put("tcpConnectTime", "tc");
        ParamKeyMap.KEY_MAP.put("useProxy", "aa");
        ParamKeyMap.KEY_MAP.put("unknownNetwork", "ab");
        ParamKeyMap.KEY_MAP.put("dnsServerIps", "ac");
        ParamKeyMap.KEY_MAP.put("errorIndex", "ad");
        ParamKeyMap.KEY_MAP.put("processId", "ae");
        ParamKeyMap.KEY_MAP.put("ssid", "af");
        ParamKeyMap.KEY_MAP.put("bssid", "ag");
        ParamKeyMap.KEY_MAP.put("useVPN", "ai");
        ParamKeyMap.KEY_MAP.put("errorTime", "aj");
        ParamKeyMap.KEY_MAP.put("protocolVersion", "ak");
        ParamKeyMap.KEY_MAP.put("networkIndex", "al");
        ParamKeyMap.KEY_MAP.put("connectStart", "am");
        ParamKeyMap.KEY_MAP.put("connectEnd", "an");
        ParamKeyMap.KEY_MAP.put("requestStartTime", "ao");
        ParamKeyMap.KEY_MAP.put("clientIp", "ap");
        ParamKeyMap.KEY_MAP.put("tencentClientIp", "aq");
        ParamKeyMap.KEY_MAP.put("samplingRate", "ar");
        ParamKeyMap.KEY_MAP.put("httpdnsType", "as");
        ParamKeyMap.KEY_MAP.put("cname", "at");
        ParamKeyMap.KEY_MAP.put("vendor", "au");
        ParamKeyMap.KEY_MAP.put("httpdnsClientIp", "av");
        ParamKeyMap.KEY_MAP.put("httpdnsClientLine", "aw");
        ParamKeyMap.KEY_MAP.put("httpLibrary", "ax");
        ParamKeyMap.KEY_MAP.put("errorCallStack", "ay");
        ParamKeyMap.KEY_MAP.put("connected", "az");
        // isConnectionReuse takes "cr" and signalStrength takes "ba", outside the alphabetical run
        // of the other codes.
        ParamKeyMap.KEY_MAP.put("isConnectionReuse", "cr");
        ParamKeyMap.KEY_MAP.put("signalStrength", "ba");
    }
}
