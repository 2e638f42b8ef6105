package com.netease.ntespm.datacollection;

/**
 * Constant resource identifiers for views and layouts, kept as plain ints so code such as
 * MainActivity can pass them to setContentView and findViewById. Each value must match the id that
 * the resource build assigned, or lookups find no view or the wrong one. They are compile-time
 * constants, so callers inline them and must be recompiled after a change.
 */
public final class ResourceIds {
    /**
     * View ids are 0x7f09xxxx in hex. For example, 2131296383 equals 0x7f09007f.
     */
    public static final class Id {

        /**
         * The low 16 bits are the entry index: bt_cancel is 2131296377 minus 2131296256
         * (0x7f090000), which is 121, so 0x7f090079.
         */
        public static final int bt_cancel = 2131296377;
        public static final int bt_fragments = 2131296378;
        public static final int bt_kvc_test = 2131296379;
        public static final int bt_re = 2131296380;
        public static final int bt_request = 2131296381;
        public static final int bt_upload = 2131296382;
        /**
         * The fields are not in numeric order; actv_content, 2131296297, is 0x7f090029 and lies
         * below the bt_ group.
         */
        public static final int actv_content = 2131296297;
        public static final int copylog = 2131296489;
        public static final int customname = 2131296503;
        public static final int et_activity_alias = 2131296582;
        public static final int et_activity_name = 2131296583;
        public static final int et_fragment_alias = 2131296584;
        public static final int et_fragment_name = 2131296585;
        public static final int et_fragment_parent = 2131296586;
        public static final int et_key = 2131296587;
        public static final int et_name = 2131296588;
        public static final int et_value = 2131296589;
        public static final int et_version = 2131296590;
        public static final int et_xpath = 2131296591;
        public static final int fab_label = 2131296646;
        public static final int item_auto = 2131296801;
        public static final int item_kvc = 2131296807;
        public static final int item_log = 2131296808;
        public static final int item_manual = 2131296809;
        public static final int item_notification = 2131296810;
        public static final int item_view = 2131296813;
        public static final int iv_snapshot = 2131296876;
        public static final int ll_fragment = 2131296978;
        public static final int ll_list = 2131296981;
        public static final int ll_position = 2131296985;
        public static final int ll_text = 2131296991;
        public static final int ll_xpath = 2131296992;
        public static final int screenshot = 2131297333;
        public static final int select = 2131297349;
        public static final int sp_cell_per_row = 2131297397;
        public static final int tb_fragment = 2131297461;
        public static final int tb_location = 2131297462;
        public static final int tb_text = 2131297463;
        public static final int tb_xpath = 2131297464;
        public static final int tv_kvc_test = 2131297593;
        public static final int tv_re = 2131297625;
        public static final int tv_request = 2131297630;
        public static final int tv_view_info = 2131297661;
        /**
         * btn is the only id in this class that MainActivity looks up, and its value is the one in
         * the example above.
         */
        public static final int btn = 2131296383;
        public static final int down = 2131296541;
        public static final int end = 2131296574;
        public static final int left = 2131296910;
        public static final int marquee = 2131297023;
        public static final int middle = 2131297044;
        public static final int mini = 2131297045;
        public static final int none = 2131297099;
        public static final int normal = 2131297100;
        public static final int right = 2131297271;
        public static final int start = 2131297420;
        /**
         * up is the largest id here, 2131297670, which is offset 1414, or 0x7f090586.
         */
        public static final int up = 2131297670;
    }

    /**
     * Layout ids share the 0x7f0c package and type prefix. For example, 2131492907 equals
     * 0x7f0c002b.
     */
    public static final class Layout {
        /**
         * 2131493016 minus 2131492864 (0x7f0c0000) is 152, so this is 0x7f0c0098, and
         * floating_action_menu is the next entry.
         */
        public static final int floating_action_bar = 2131493016;
        public static final int floating_action_menu = 2131493017;
        public static final int kvc_layout = 2131493192;
        public static final int screenshot_layout = 2131493364;
        public static final int spinner_item = 2131493368;
        public static final int view_layout = 2131493383;
        /**
         * activity_main is the layout MainActivity passes to setContentView, and it has the lowest
         * layout offset here, 0x2b.
         */
        public static final int activity_main = 2131492907;
    }
}
