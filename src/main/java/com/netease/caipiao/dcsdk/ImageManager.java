/*
 * Takes screenshots of an activity and saves bitmaps as PNG files, and runs posted tasks on its
 * own background thread. captureActivity reads the window roots and their layout params through
 * FieldUtils.readField, keeps the visible windows and gives each a screen rectangle. It then
 * shifts all rectangles so the smallest left and top become zero and moves a base window ahead of
 * its dialogs. Finally it draws every window in list order into one bitmap on the UI thread. The
 * single instance is created when the class loads, and that starts the HandlerThread used by
 * execute.
 */
package com.netease.caipiao.dcsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.netease.caipiao.dcsdk.log.Logger;
import com.netease.caipiao.dcsdk.report.ReportUploader;
import com.netease.caipiao.dcsdk.utils.FieldUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ImageManager {
    HandlerThread thread = new HandlerThread("SnapshotManager");

    Handler handler;

    private static ImageManager instance = new ImageManager();

    ReportUploader worker;

    /**
     * Starts the thread before building the Handler, because getLooper() on an unstarted
     * HandlerThread has no looper to hand out.
     */
    private ImageManager() {
        thread.start();
        handler = new Handler(thread.getLooper());
        worker = new ReportUploader(null);
    }

    /**
     * Unwraps ContextWrapper layers until it finds an Activity. It stops with null at an
     * Application, at a context that is not a wrapper, or when a base context is null.
     */
    private static Activity findActivity(Context context) {
        for (; context != null; context = ((ContextWrapper) context).getBaseContext()) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else if (!(context instanceof ContextWrapper) ||
                    context instanceof Application) {
                break;
            }
        }
        return null;
    }

    public static ImageManager getInstance() {
        return instance;
    }

    /**
     * Builds a WindowInfo for each visible root, pairing roots[i] with lps[i] by index. Views
     * whose class is FloatingFrame are skipped. Any exception ends the loop, and the windows
     * gathered so far are returned.
     */
    private static List<WindowInfo> collectWindows(Object[] roots, WindowManager.LayoutParams[] lps) {
        List<WindowInfo> windows = new ArrayList<>();

        try {
            for (int i = 0; i < roots.length; i++) {
                Object root = roots[i];
                View view = (View) FieldUtils.readField(root, "mView");
                if (view == null || "FloatingFrame".equals(view.getClass().getSimpleName())) {
                    continue;
                }
                if (!view.isShown()) {
                    continue;
                }
                Object info = FieldUtils.readField(root, "mAttachInfo");
                int top = (int) FieldUtils.readField(info, "mWindowTop");
                int left = (int) FieldUtils.readField(info, "mWindowLeft");

                Rect frame = (Rect) FieldUtils.readField(root, "mWinFrame");
                // The rectangle combines the window's on-screen top-left offset with the frame's
                // size. For example, left 40, top 300 and a 1000x600 frame give (40, 300, 1040,
                // 900).
                Rect bounds = new Rect(left, top, left + frame.width(), top + frame.height());
                windows.add(new WindowInfo(view, bounds, lps[i]));
            }
        } catch (Exception e) {
        }
        return windows;
    }

    private static void drawWindow(WindowInfo window, Bitmap bitmap) {
        // A window that dims what is behind it first darkens everything drawn so far. For example,
        // dimAmount 0.6 gives alpha (int)(255*0.6) = 153.
        if ((window.params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) == WindowManager.LayoutParams.FLAG_DIM_BEHIND) {
            Canvas dim = new Canvas(bitmap);
            int alpha = (int) (255 * window.params.dimAmount);
            dim.drawARGB(alpha, 0, 0, 0);
        }
        Canvas canvas = new Canvas(bitmap);
        // Translating by the normalized bounds places each window's drawing at its own spot in the
        // shared bitmap.
        canvas.translate(window.bounds.left, window.bounds.top);
        window.view.draw(canvas);
    }

    /**
     * Shifts every rectangle by the smallest left and smallest top. For example, windows at
     * (0,50,1080,1970) and (100,600,980,1200) become (0,0,1080,1920) and (100,550,980,1150).
     */
    private static void normalizeWindowBounds(List<WindowInfo> windows) {
        int minimumLeft = Integer.MAX_VALUE;
        int minimumTop = Integer.MAX_VALUE;

        for (WindowInfo TempWindow : windows) {
            if (TempWindow.bounds.top < minimumTop) {
                minimumTop = TempWindow.bounds.top;
            }
            if (TempWindow.bounds.left < minimumLeft) {
                minimumLeft = TempWindow.bounds.left;
            }
        }
        for (WindowInfo TempWindow : windows) {
            TempWindow.bounds.offset(-minimumLeft, -minimumTop);
        }
    }

    /**
     * Returns an empty string when external storage is not mounted, and callers treat that as
     * nothing saved. Otherwise the directory is created on first use.
     */
    private String getSnapshotDir() {
        String directory = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            directory = Environment.getExternalStorageDirectory() + File.separator + "acme_dc_snapshot" + File.separator;
        }
        if (!TextUtils.isEmpty(directory)) {
            File dir = new File(directory);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return directory;
    }

    private static List<WindowInfo> getActivityWindows(Activity activity) {
        try {
            Object windowManager;
            // The field that holds the global window manager differs by API level: mWindowManager
            // up to API 16 and mGlobal after that.
            if (Build.VERSION.SDK_INT <= 16) {
                windowManager = FieldUtils.readField(activity.getWindowManager(), "mWindowManager");
            } else {
                windowManager = FieldUtils.readField(activity.getWindowManager(), "mGlobal");
            }
            Object roots = FieldUtils.readField(windowManager, "mRoots");
            Object paramsx = FieldUtils.readField(windowManager, "mParams");

            // Roots and params are lists from API 19 on, arrays before
            Object[] roots2;
            WindowManager.LayoutParams[] params;
            if (Build.VERSION.SDK_INT >= 19) {
                roots2 = ((List) roots).toArray();
                params = ((List<WindowManager.LayoutParams>) paramsx).toArray(new WindowManager.LayoutParams[((List) paramsx).size()]);
            } else {
                roots2 = (Object[]) roots;
                params = (WindowManager.LayoutParams[]) paramsx;
            }
            List<WindowInfo> TempWindows = collectWindows(roots2, params);
            // An empty list means no visible windows, while null, from the catch below, means the
            // reflection failed. captureActivity returns null in both cases.
            if (TempWindows.isEmpty()) {
                return Collections.emptyList();
            }
            normalizeWindowBounds(TempWindows);
            reorderWindows(TempWindows);
            return TempWindows;
        } catch (Exception e) {
        }
        return null;
    }

    // Moves an activity's base window in front of its application windows so it is drawn first
    private static void reorderWindows(List<WindowInfo> windows) {
        // For each plain application window, such as a dialog, it searches later entries for the
        // base window of the same activity and moves it to that index. The moved base window is
        // therefore drawn first, under the dialog. If the context of an application window
        // resolves to no activity, the whole reordering stops.
        if (windows.size() <= 1) {
            return;
        }
        for (int i = 0; i < windows.size() - 1; i++) {
            WindowInfo window = windows.get(i);
            if (window.isApplicationWindow()) {
                Activity activity = findActivity(window.getContext());
                if (activity == null) {
                    break;
                }
                for (int j = i + 1; j < windows.size(); j++) {
                    WindowInfo possibleParent = windows.get(j);
                    if (possibleParent.isBaseApplicationWindow() && findActivity(possibleParent.getContext()) == activity) {
                        windows.remove(possibleParent);
                        windows.add(i, possibleParent);
                        break;
                    }
                }
            }
        }
    }

    static void drawWindows(List<WindowInfo> windows, Bitmap bitmap) {
        for (WindowInfo window : windows) {
            drawWindow(window, bitmap);
        }
    }

    public Bitmap captureActivity(Activity activity) {
        if (activity == null) {
            return null;
        }
        List<WindowInfo> windows = getActivityWindows(activity);
        if (windows == null) {
            return null;
        }
        if (windows.size() <= 0) {
            return null;
        }

        // The bitmap spans from the normalized origin to the largest right and bottom edges. For
        // example, windows (0,0,1080,1920) and (100,550,980,1150) give a 1080x1920 bitmap.
        int maxRight = Integer.MIN_VALUE;
        int maxBottom = Integer.MIN_VALUE;
        for (WindowInfo window : windows) {
            if (window.bounds.right > maxRight) {
                maxRight = window.bounds.right;
            }
            if (window.bounds.bottom > maxBottom) {
                maxBottom = window.bounds.bottom;
            }
        }
        // Zero or negative extents cannot make a bitmap, so there is no capture.
        if (maxRight <= 0) {
            return null;
        }
        if (maxBottom <= 0) {
            return null;
        }

        final Bitmap result = Bitmap.createBitmap(maxRight, maxBottom, Bitmap.Config.ARGB_8888);

        // On the main thread it draws directly; waiting on the latch there would block the very
        // thread that has to run the drawing.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            drawWindows(windows, result);
        } else {
            // Views must be drawn on the UI thread; wait until that is done
            final List<WindowInfo> windowsf = windows;
            final CountDownLatch latch = new CountDownLatch(1);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        drawWindows(windowsf, result);
                    } finally {
                        // Counting down in finally frees the waiting caller even if drawing
                        // throws.
                        latch.countDown();
                    }
                }
            });
            try {
                // When interrupted, the caller stops waiting and gets the bitmap back in whatever
                // state the drawing has reached.
                latch.await();
            } catch (InterruptedException e) {

            }
        }
        return result;
    }

    /**
     * Turns on the view's drawing cache and returns a copy of it. Any exception, including a null
     * cache, is logged and gives null.
     */
    public Bitmap captureView(View view) {
        try {
            if (view == null) {
                return null;
            }
            view.setDrawingCacheEnabled(true);
            return Bitmap.createBitmap(view.getDrawingCache());
        } catch (Exception e) {
            Logger.debug("exception", "takeSnapAndReport Exception ! ", e, new Object[0]);
            return null;
        }
    }

    /**
     * Writes the bitmap as <snapshot dir>/<fileName>.png, overwriting any existing file. It
     * returns null for a null bitmap, an empty name, no external storage or a write failure.
     */
    public File saveBitmap(String fileName, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        String directory = getSnapshotDir();
        if (!TextUtils.isEmpty(directory)) {
            File file = new File(directory + "/" + fileName + ".png");
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                return file;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Tasks run one at a time, in posting order, on the background thread.
     */
    public void execute(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * The view that shows the whole activity, to be captured.
     */
    public View capture(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * One visible window: its root view, its rectangle after normalization, and the layout params
     * read next to it.
     */
    private static class WindowInfo {
        private final View view;
        private final Rect bounds;
        private final WindowManager.LayoutParams params;

        WindowInfo(View view, Rect bounds, WindowManager.LayoutParams params) {
            this.view = view;
            this.bounds = bounds;
            this.params = params;
        }

        boolean isApplicationWindow() {
            return params.type == WindowManager.LayoutParams.TYPE_APPLICATION;
        }

        boolean isBaseApplicationWindow() {
            return params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        }

        Context getContext() {
            return view.getContext();
        }
    }
}
