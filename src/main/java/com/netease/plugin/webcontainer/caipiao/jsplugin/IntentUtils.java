/*
 * Defines mutable static intent action names for login, logout, login-cancel and share-result
 * broadcasts; initAction can swap the prefix of the share-result actions at runtime.
 */
package com.netease.plugin.webcontainer.caipiao.jsplugin;

public class IntentUtils {

    public static String INTENT_ACTION_LOGGED_IN = "com.netease.tech.intent.action.LOGGED_IN";
    public static String INTENT_ACTION_LOGGED_OUT = "com.netease.tech.intent.action.LOGGED_OUT";
    public static String INTENT_ACTION_LOGGED_CANCELED = "com.netease.tech.intent.action.LOGGED_CANCEL";

    public static String INTENT_ACTION_WEIBO_SHARE_RESULT = "com.netease.tech.intent.action.WEIBO_SHARE_RESULT";
    public static String INTENT_ACTION_WEIXIN_SHARE_RESULT = "com.netease.tech.intent.action.WEIXIN_SHARE_RESULT";
    public static String INTENT_ACTION_YIXIN_SHARE_RESULT = "com.netease.tech.intent.action.YIXIN_SHARE_RESULT";


    /**
     * 可以通过此方法改变前缀
     */
    public static void initAction(String actionPrefix) {
        // Only the three share-result actions change, while the login actions keep their fixed
        // prefix; a prefix of "com.example" gives "com.example.intent.action.WEIBO_SHARE_RESULT".
        INTENT_ACTION_WEIBO_SHARE_RESULT = actionPrefix + ".intent.action.WEIBO_SHARE_RESULT";
        INTENT_ACTION_WEIXIN_SHARE_RESULT = actionPrefix + ".intent.action.WEIXIN_SHARE_RESULT";
        INTENT_ACTION_YIXIN_SHARE_RESULT = actionPrefix + ".intent.action.YIXIN_SHARE_RESULT";
    }

}
