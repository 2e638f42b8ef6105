/*
 * Defines the Bundle key names and string values for news-feed events, together with the one
 * method that receives such a Bundle for upload.
 */
package com.netease.plugin.datacollection.service;

import android.os.Bundle;

public interface NewsDataService {

    /**
     * Key names for entries in the Bundle passed to uploadNewsData; the constant names and the key
     * text sometimes differ.
     */
    String PARAM_ITEM_ID = "itemId";
    String PARAM_ACTION = "action"; // 标记为action enum
    String PARAM_CHANNEL = "channel";
    String PARAM_FT = "fT";
    String PARAM_USERLOGTYPE = "userLogType";
    String PARAM_FOLLOW = "follow";
    String PARAM_SOURCETYPE = "sourceType";
    String PARAM_READTIME = "readTime";
    String PARAM_PROGRESS = "progress";
    String PARAM_ACTIONPARAM = "actionParam";
    /**
     * The key text is "deviceId", not "did", so anything reading the Bundle must use this constant
     * or that exact text.
     */
    String PARAM_DID = "deviceId";
    String PARAM_USER_ID = "userId";
    String PARAM_VERSION = "version";
    String PARAM_OPERID = "operId";
    String PARAM_REFERRER = "referrer";

    /**
     * The values do not follow one pattern: some carry an "action_" prefix and others do not, so a
     * value cannot be derived from its constant's name.
     */
    String ACTION_READ_ARTICLE = "read_article";
    String ACTION_WATCH_VIDEO = "watch_video";
    String ACTION_SCAN_LIST = "scan_list";
    String ACTION_CLICK_ITEM = "click_item";
    String ACTION_SHARE = "share";
    String ACTION_UNDEFINED = "undefined";
    String ACTION_PUSH_RECEIVED = "action_push_received";
    String ACTION_PUSH_CLICK = "action_push_click";
    String ACTION_PERMISSION = "action_permission";
    String ACTION_DEEPLINK = "deeplink"; // deeplink 动作
    String ACTION_NOT_INSTEREST = "not_interest";

    /**
     * Each referrer value repeats its constant's name in lower case, e.g. REFERRER_PUSH is
     * "referrer_push".
     */
    String REFERRER_PULL_FOREGROUND = "referrer_pull_foreground";
    String REFERRER_PULL_BACKGROUND = "referrer_pull_background";
    String REFERRER_PUSH = "referrer_push";
    String REFERRER_PUSH_ONGOING = "referrer_push_ongoing";



    //内容流相关
    void uploadNewsData(Bundle bundle);
}
