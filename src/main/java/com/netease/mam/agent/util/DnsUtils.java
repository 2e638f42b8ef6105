/*
 * Reaches an optional HTTP DNS library purely through reflection, so the agent runs whether or not
 * that library is present. It also offers two plain helpers, one to check IPv4 text and one to
 * extract a URL host. The static block looks up classes and methods in four separate try blocks,
 * so a method missing from one group leaves only that group null. Each accessor returns null, 0 or
 * an empty result when its method was not found, creates the library's singleton lazily through
 * getInstance, and swallows invocation failures.
 */
package com.netease.mam.agent.util;

import android.net.Uri;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DnsUtils {

    /**
     * Null when the library is absent. The getMethod calls below then throw and are caught, which
     * leaves every method field null.
     */
    private static Class httpdnsClass;
    private static Class dnsEntityClass;
    private static Method instanceMethod;
    private static Method serverListMethod;
    private static Method getHostByIpMethod;
    private static Method getEntityFromCacheMethod;
    private static Method getIpsMethod;
    private static Method getDnsServerIpMethod;
    private static Method getClientIpMethod;
    private static Method getClientLineMethod;
    private static Method getDispatchTypeMethod;
    private static Method getVendorByHostAndIPMethod;
    private static Method getCnameByHostAndIPMethod;
    /**
     * Singleton created lazily by getInstance and shared by all accessors.
     */
    private static Object httpdnsObject;

    private static final String REGEX_IPV4 = "^(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[0-9]{1,2})(\\.(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[0-9]{1,2})){3}"
            + "$";

    static {
        try {
            httpdnsClass = Class.forName("com.netease.hearttouch.hthttpdns.HTHttpDNS");
            dnsEntityClass = Class.forName("com.netease.hearttouch.hthttpdns.model.DNSEntity");
        } catch (Exception e) {}

        try {
            instanceMethod = httpdnsClass.getMethod("getInstance");
            serverListMethod = httpdnsClass.getMethod("getServerIps");
            getHostByIpMethod = httpdnsClass.getMethod("getHostsByIp", String.class);
            getEntityFromCacheMethod = httpdnsClass.getMethod("getEntityFromCache", String.class);
            getIpsMethod = dnsEntityClass.getMethod("getIps");
            getDnsServerIpMethod = dnsEntityClass.getMethod("getDnsServerIp");
        } catch (Exception e) {}

        // The client IP and client line methods are looked up on their own, so their absence does
        // not affect the cache and server-list lookups above.
        try{
            getClientIpMethod = httpdnsClass.getMethod("getClientIP");
            getClientLineMethod = httpdnsClass.getMethod("getClientLine");
        } catch (Exception e) {}

        // Likewise for the dispatch, vendor and CNAME methods, which take a host and an IP.
        try{
            getDispatchTypeMethod = httpdnsClass.getMethod("getDispatchType",String.class,String.class);
            getVendorByHostAndIPMethod = httpdnsClass.getMethod("getVendorByHostAndIP", String.class, String.class);
            getCnameByHostAndIPMethod = httpdnsClass.getMethod("getCnameByHostAndIP", String.class, String.class);
        } catch (Exception e ){}
    }

    public static boolean isIp(String hostOrIp) {
        if (TextUtils.isEmpty(hostOrIp)) {
            return false;
        }

        if (hostOrIp.length() < 7 || hostOrIp.length() > 15) {
            return false;
        }

        return hostOrIp.matches(REGEX_IPV4);
    }

    public static String getHost(String url) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        try {
            // Uri.parse gives a null host for text without a scheme and authority, such as a bare
            // name, and that null is returned.
            Uri uri = Uri.parse(url);
            return uri.getHost();
        } catch (Exception e) {
            /** ignore **/
        }
        return null;
    }

    /**
     * Synchronized, so concurrent first callers run it one after another. A failed invoke leaves
     * httpdnsObject null, and each caller then returns its empty value.
     */
    private synchronized static void getInstance() {
        if (httpdnsClass == null) {
            return;
        }
        try {
            httpdnsObject = instanceMethod.invoke(null);
        } catch (Exception e) {
        }
    }

    public static List<String> getHttpDnsServerList() {
        if (serverListMethod == null) {
            return null;
        }
        if (httpdnsObject == null) {
            getInstance();
            if (httpdnsObject == null) {
                return null;
            }
        }
        // Starts as an empty list, so a failed invoke returns an empty list rather than null.
        List<String> res = new ArrayList<String>();
        try {
            res = (List<String>) serverListMethod.invoke(null);
        } catch (Exception e) {}
        return res;
    }

    public static DnsResult getDnsEntity(String hostname) {
        if (getEntityFromCacheMethod == null || hostname == null) {
            return null;
        }
        if (httpdnsObject == null) {
            getInstance();
            if (httpdnsObject == null) {
                return null;
            }
        }

        // Returns null when the hostname is not in the library's cache. If reading the IPs or the
        // server IP throws, the result comes back with whatever fields were set before the
        // failure; Throwable is caught here, not only Exception.
        DnsResult result = new DnsResult();
        try {
            Object res = getEntityFromCacheMethod.invoke(httpdnsObject, hostname);
            if (res == null) {
                return null;
            }
            List<String> ips = (List<String>) getIpsMethod.invoke(res);
            result.setIps(ips);
            String serverIp = (String) getDnsServerIpMethod.invoke(res);
            result.setDnsServerIp(serverIp);
        } catch (Throwable t) {}
        return result;
    }

    public static List<String> getHostByIp(String key) {
        if (getHostByIpMethod == null || key == null) {
            return null;
        }
        if (httpdnsObject == null) {
            getInstance();
            if (httpdnsObject == null) {
                return null;
            }
        }
        // Same fallback as the server list: a failed invoke yields an empty list, while a missing
        // method, key or instance yields null.
        List<String> res = new ArrayList<String>();
        try {
            res = (List<String>) getHostByIpMethod.invoke(httpdnsObject, key);
        } catch (Exception e) {}
        return res;
    }

    public static String getClientIp(){
        if (getClientIpMethod == null) {
            return null;
        }
        if (httpdnsObject == null) {
            getInstance();
            if (httpdnsObject == null) {
                return null;
            }
        }

        try {
            return (String)getClientIpMethod.invoke(httpdnsObject);
        } catch (Exception e) {}

        return null;

    }

    public static int getClientLine() {
        if (getClientLineMethod == null) {
            return 0;
        }
        if (httpdnsObject == null) {
            getInstance();
            if (httpdnsObject == null) {
                return 0;
            }
        }

        try {
           // The cast unboxes the returned Integer; any failure, including a null result, falls
           // through to 0.
           return (int) getClientLineMethod.invoke(httpdnsObject);
        } catch (Exception e) {}

        return 0;
    }

    public static int getDispatchType(String host, String ip) {
        if (getDispatchTypeMethod == null || host == null || ip == null) {
            return 0;
        }
        if (httpdnsObject == null) {
            getInstance();
            if (httpdnsObject == null) {
                return 0;
            }
        }

        try {
            // Same unboxing as getClientLine; a missing method, argument or instance, or any
            // failure, gives 0.
            return (int) getDispatchTypeMethod.invoke(httpdnsObject, host, ip);
        } catch (Exception e) {}

        return 0;
    }

    public static String getCnameByHostAndIP(String host, String ip) {
        if (getCnameByHostAndIPMethod == null || host == null || ip == null) {
            return null;
        }
        if (httpdnsObject == null) {
            getInstance();
            if (httpdnsObject == null) {
                return null;
            }
        }

        try {
            return (String) getCnameByHostAndIPMethod.invoke(httpdnsObject, host, ip);
        } catch (Exception e) {}

        return null;
    }

    public static String getVendorByHosAndIP(String host, String ip) {
        if (getVendorByHostAndIPMethod == null || host == null || ip == null) {
            return null;
        }
        if (httpdnsObject == null) {
            getInstance();
            if (httpdnsObject == null) {
                return null;
            }
        }

        try {
            return (String) getVendorByHostAndIPMethod.invoke(httpdnsObject, host, ip);
        } catch (Exception e) {}

        return null;
    }

    /**
     * Plain holder for what getDnsEntity reads from a cached entity; its setters are
     * package-private, so only this package fills it.
     */
    public static class DnsResult {
        private List<String> ipList;
        private String dnsServerIp;

        /**
         *
         * @return 域名对应的ip列表
         */
        public List<String> getIps(){
            return ipList;
        }

        void setIps(List<String> ipList) {
            this.ipList = ipList;
        }

        /**
         *
         * @return 当前域名的DNS Server IP
         */
        public String getDnsServerIp() {
            return dnsServerIp;
        }

        void setDnsServerIp(String dnsServerIp) {
            this.dnsServerIp = dnsServerIp;
        }
    }

}
