package com.fentedex.news.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.data.VersionData;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.fentedex.news.util2.ThreadUtils;
import com.transsnet.news.more.common.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The in-app update: offers a newer version in UpdateDialog, downloads its APK with a progress
 * notification (whose cancel action reaches UpdateCancelReceiver) and installs it through the
 * app's FileProvider.
 */
public final class DownloadTask implements UpdateDialog.UpdateDialogListener {
    /**
     * Static so DownloadCallback can cancel it without holding this task.
     */
    public static Toast checkingToast;
    /**
     * When true, every path that offers nothing shows the no_update toast.
     */
    public boolean shouldToast;
    /**
     * The download loop checks this on each chunk, so clearing it stops the download and skips the
     * install.
     */
    boolean downloading;
    private final MainActivity activity;
    private VersionData version;

    public DownloadTask(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Offers the version unless it is not newer than this build or the user chose not to be asked
     * about it again.
     */
    final void onVersion(VersionData data) {
        // Versions at or below this build are skipped; the stored do-not-ask code skips only that
        // exact version, so a later one is offered again.
        if (data == null || TextUtils.isEmpty(data.url) || data.versionCode <= currentVersionCode()
                || SharedPrefsProvider.getMainPrefs().getInt("update_do_not_ask", 0) == data.versionCode
                || activity.isFinishing()) {
            if (shouldToast) {
                Toast.makeText(activity, R.string.no_update, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        version = data;
        // Each line of desc becomes one entry in the dialog; a null desc gives a single empty
        // line.
        UpdateDialog dialog = new UpdateDialog(activity, Arrays.asList((data.desc == null ? "" : data.desc).split("\n")));
        dialog.listener = this;
        dialog.show();
    }

    @Override
    public void onDoNotAsk() {
        // version is set in onVersion before the dialog is shown, so it is non-null here.
        SharedPrefsProvider.getMainPrefs().edit().putInt("update_do_not_ask", version.versionCode).apply();
    }

    @Override
    public void onTryNow() {
        // Keeps a second tap from starting a parallel download into the same file.
        if (downloading) {
            return;
        }
        downloading = true;
        // The application context is used because the download and install outlive the activity.
        final Context context = activity.getApplicationContext();
        final Call call = new OkHttpClient().newCall(new Request.Builder().url(version.url).build());
        final UpdateCancelReceiver receiver = new UpdateCancelReceiver();
        receiver.call = call;
        receiver.task = this;
        // The not-exported flag exists from API 33; the cancel intent names this package, so the
        // receiver need not be exported.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, new IntentFilter("cancelIntentAction"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter("cancelIntentAction"));
        }
        // Falls back to internal cache when there is no external cache dir; the fixed name means
        // each download overwrites the last.
        final File apk = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), "update.apk");
        ThreadUtils.postToDaemon(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                try (Response response = call.execute(); InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(apk)) {
                    long total = response.body().contentLength();
                    long read = 0;
                    byte[] buffer = new byte[8192];
                    int n;
                    int shown = -1;
                    while (downloading && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        read += n;
                        // read * 100 is computed as long, so large files do not overflow;
                        // 5,000,000 of 20,000,000 bytes gives 25, and an unknown length (-1) stays
                        // at 0.
                        int percent = total > 0 ? (int) (read * 100 / total) : 0;
                        // Notifies only when the whole percent changes, so at most about 101
                        // updates.
                        if (percent != shown) {
                            shown = percent;
                            notifyProgress(context, percent);
                        }
                    }
                    // A cancelled download or a non-2xx response is never installed; an exception
                    // also leaves done false.
                    done = downloading && response.isSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after success, failure or cancel alike, so the notification and receiver
                // are always cleaned up before a new tap can start over.
                NotificationManagerCompat.from(context).cancel(103);
                context.unregisterReceiver(receiver);
                downloading = false;
                if (done) {
                    install(context, apk);
                }
            }
        });
    }

    private void notifyProgress(Context context, int percent) {
        // Recreated on every update; creating a channel that already exists does not add a second
        // one.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("update", context.getString(R.string.update_download), NotificationManager.IMPORTANCE_LOW));
        }
        Intent cancel = new Intent("cancelIntentAction").setPackage(context.getPackageName());
        // Request code and notification id are both 103; FLAG_IMMUTABLE is required for pending
        // intents from API 31.
        PendingIntent cancelIntent = PendingIntent.getBroadcast(context, 103, cancel, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "update")
                .setSmallIcon(R.drawable.group_2_copy_4)
                .setContentTitle(context.getString(R.string.update_download))
                .setProgress(100, percent, false)
                .setOngoing(true)
                .addAction(0, context.getString(R.string.cancel), cancelIntent);
        // Reusing id 103 replaces the previous progress notification instead of adding another.
        NotificationManagerCompat.from(context).notify(103, builder.build());
    }

    private static void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match the FileProvider the app declares under its package name plus
        // ".fileprovider".
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the context is the application context; the read grant lets
        // the installer open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private int currentVersionCode() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // On failure no version counts as newer, so no update is offered.
            return Integer.MAX_VALUE;
        }
    }
}
