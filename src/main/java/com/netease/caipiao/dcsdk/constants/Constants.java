/*
 * Collects the constants the SDK shares: action and key strings, path and name separators,
 * view-tag ids, snapshot and collect mode codes, and fixed label texts. It has no logic; every
 * member is a static field that other classes read directly.
 */
package com.netease.caipiao.dcsdk.constants;

public class Constants {

    /** 圈选与通知的action */
    public static final String ACTION_CIRCLE = "datacollection_circle";
    public static final String ACTION_NOTIFICATION = "datacollection_notification";
    /** 分隔符 */
    public static final String COMPONENT_DIVIDER = "-";
    public static final String PAGENAME_DIVIDER = "_";
    public static final String VIEW_PATH_DIVIDER = "/";
    public static final String VIEW_NODE_WILDCARD = "*";
    public static final String VIEW_PATH_ROOT = "DecorView";
    public static final String VIEW_ID_DIVIDER = "&";
    /**
     * VIEW_ENTRY_NAME_DIVIDER and PAGE_ALIAS_DIVIDER are both "#", so text split on one is split
     * on the other too.
     */
    public static final String VIEW_ENTRY_NAME_DIVIDER = "#";
    public static final String PAGE_ALIAS_DIVIDER = "#";
    public static final String CHECKED = "checked";
    public static final String UNCHECKED = "unchecked";
    public static final String SEMICOLON = ";";
    public static final String FROM = "from";
    public static final int FROM_VIEW = 1;
    public static final int FROM_KVC = 2;
    /** for view info  */
    public static int TAG_ID_CURRENT_ACTIVITY = 0xFF000003;
    /**
     * These are tag keys for View.getTag, and DataDescription.fit checks that a view holds a
     * ViewInfo under TAG_ID_VIEWINFO. Unlike the strings above, these ints and the mode codes
     * below are not final, so an assignment anywhere changes the value every later reader sees.
     */
    public static int TAG_ID_CURRENT_COMPONENT = 0xFF000002;
    public static int TAG_ID_VIEWINFO = 0xFF000001;

    /**
     * snapshot mode
     */
    public static int SNAPSHOT_MODE_DISABLE = 0x00000000;
    /**
     * With DISABLE above these are three distinct codes: 0, 1 and 2.
     */
    public static int SNAPSHOT_MODE_AUTO = 0x00000001;
    public static int SNAPSHOT_MODE_MANUAL = 0x00000002;

    /**
     * collect mode
     */
    public static int COLLECT_MODE_STATIC = 0x00000000;
    public static int COLLECT_MODE_DYNAMIC = 0x00000001;

    /** notification keys */
    public static final String KEY_NOTIFICATION_JOBID = "jobId";
    public static final String KEY_NOTIFICATION_URI = "uri";
    public static final String KEY_NOTIFICATION_CONTENT = "notification_content";
    public static final String KEY_PENDING_INTENT = "pending_intent";

    public static final String TEXT_CIRCLE = "圈选";
    public static final String TEXT_VIEW_PATH = "xpath";
    public static final String TEXT_CARE_TEXT = "仅限当前文字";
    public static final String TEXT_CARE_POSITION = "仅限当前位置";

    public static final String TEXT_SWITCH = "开关";
    public static final String TEXT_NAME = "名称";
    public static final String TEXT_INFO_SWITCH = "信息展开";
    /**
     * Format pattern with one %d: String.format(TEXT_LIST_POSITION, 3) puts 3 in place of the
     * placeholder.
     */
    public static final String TEXT_LIST_POSITION = "列表第%d位";
    public static final String TEXT_PAGE_NAME = "页面名称";
    public static final String TEXT_KVC_SWITCH = "KVC展开";
    public static final String TEXT_EXPAND = "展开";
    /** code word for another component  */
    public static final String TEXT_OTHERS = "其他元素";
    /** code word for view no text element  */
    public static final String TEXT_BUTTON = "按钮";
    public static final String TEXT_IMAGE = "图片";
    public static final String TEXT_TEXT = "文本";
}
