package app.upload;

import com.transsion.net.config.NetworkConfigManager;

import java.io.File;

/**
 * The one pass that a config of version 0 gets: every task that still has cache files from before
 * is flagged, so that its data is posted with the next upload.
 */
public final class NetworkConfigUpdater {

    public static void update(String cacheDir) {
        for (File file : FileUtils.listFiles(cacheDir)) {
            String name = file.getName();
            int dash = name.indexOf('-');
            // Takes names like "r_12-…" or "f_12-…", which give id 12. dash > 2 requires at least
            // one character before the dash. A non-numeric id is skipped.
            if ((name.startsWith("r_") || name.startsWith("f_")) && dash > 2) {
                try {
                    NetworkConfigManager.getInstance().updateFlag(Long.parseLong(name.substring(2, dash)), 0);
                } catch (NumberFormatException ignored) {
                }
            }
        }
    }
}
