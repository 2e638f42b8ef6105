/*
 * Holds string constants that serve as field names, grouped by prefix into tcm message keys and
 * notify message keys, plus two ungrouped keys. The class is final and declares only static final
 * Strings, so each value is a compile-time constant copied into the code that references it;
 * changing one needs those callers recompiled.
 */
package com.transsion.push.bean;

public final class PushMessageKey {

    // tcm message
    public static final String KEY_TCM_MSG_TYPE = "tcm_msg_type";
    public static final String KEY_TCM_MSG_ID = "tcm_msg_id";
    public static final String KEY_TCM_MSG_PKG = "tcm_msg_pkg";
    public static final String KEY_TCM_MSG_RPKG = "tcm_msg_rpkg";
    public static final String KEY_TCM_MSG_TIMESTAMP = "tcm_msg_timestamp";

    //notify message.
    public static final String KEY_NOTI_TITLE = "noti_title";
    public static final String KEY_NOTI_DESC = "noti_desc";
    public static final String KEY_NOTI_TYPE = "noti_type";
    public static final String KEY_NOTI_BTN = "noti_btn";
    public static final String KEY_NOTI_OPEN_TYPE = "noti_open_type";
    public static final String KEY_NOTI_OPEN_CONTENT = "noti_open_content";
    /**
     * Although listed with the notify keys, this value lacks the noti_ prefix.
     */
    public static final String KEY_DISPLAY_POLICY = "display_policy";
    public static final String KEY_NOTI_SMALL_ICON = "noti_small_icon";//status bar icon.
    public static final String KEY_NOTI_ICON = "noti_icon";//notify large icon.
    public static final String KEY_NOTI_IMG = "noti_img";

    /**
     * These four values end in _ex and differ from the base title, desc and img keys.
     */
    public static final String KEY_NOTI_EX_TYPE = "noti_ex_type";
    public static final String KEY_NOTI_TITLE_EX = "noti_title_ex";
    public static final String KEY_NOTI_TXT_EX = "noti_txt_ex";
    public static final String KEY_NOTI_IMG_EX = "noti_img_ex";

    /**
     * Neither tcm_ nor noti_ prefixed.
     */
    public static final String KEY_TRANS_DATA = "trans_data";

    public static final String KEY_APP_NAME = "app_name";
}
