package com.daemon.resources;

import com.fentedex.news.R;

/**
 * Stand-in for the resource holder of an outside SDK (com.daemon, not served): the plugin install
 * prompt's layout, views and texts, taken from the app's own resources (plugin.xml,
 * plugin_dialog.xml).
 */
public final class Resources2 {

    public static final class LayoutIds {
        public static final int plugin_dialog = R.layout.plugin_dialog;
    }

    public static final class ViewIds {
        public static final int textView1 = R.id.textView1;
        public static final int progressBar1 = R.id.progressBar1;
        public static final int positiveButton = R.id.positiveButton;
        public static final int negativeButton = R.id.negativeButton;
    }

    public static final class StringIds {
        public static final int install_warning = R.string.plugin_install_warning;
        public static final int install_warning_content = R.string.plugin_install_warning_content;
        public static final int update_warning = R.string.plugin_update_warning;
        public static final int update_warning_content = R.string.plugin_update_warning_content;
        public static final int installing_warning = R.string.plugin_installing_warning;
        public static final int pre_download = R.string.plugin_pre_download;
        public static final int download_percent = R.string.plugin_download_percent;
        public static final int installing = R.string.plugin_installing;
        public static final int install_success = R.string.plugin_install_success;
        public static final int download_cancel = R.string.plugin_download_cancel;
        public static final int dowload_error = R.string.plugin_dowload_error;
        public static final int install_error = R.string.plugin_install_error;
    }
}
