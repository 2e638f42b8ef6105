/*
 * Puts a selectable text strip across the top of the current activity as a separate window, lets
 * callers change its text and copies that text to the clipboard. show must run before updateText
 * or copyText have any effect, and dismiss removes the window. The last text set is kept in a
 * static field, so a panel shown again starts with it.
 */
package com.netease.caipiao.dcsdk.circle;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.netease.caipiao.dcsdk.R;
import com.netease.caipiao.dcsdk.Sprite;
import com.netease.caipiao.dcsdk.circle.widget.CircleTextPanel;
import com.netease.caipiao.dcsdk.utils.ViewUtils;

public class ClipboardOverlay {
    private static volatile int state;
    private static WindowManager windowManager;
    private static CircleTextPanel textPanel;
    private static WindowManager.LayoutParams layoutParams;
    private static ClipboardManager clipboardManager;
    /**
     * Survives dismiss; show puts it back into each new panel.
     */
    private static String text;

    public static void show() {
        Activity activity = Sprite.getInstance().getCurrentActivity();
        if (activity != null) {
            textPanel = new CircleTextPanel(activity);
            textPanel.setMinHeight(ViewUtils.getPixelByDip(Sprite.getInstance().getApplicationContext(), 50));
            textPanel.setTextColor(Sprite.getInstance().getResContext().get().getResources().getColor(R.color.font_blue));
            textPanel.setBackgroundColor(Sprite.getInstance().getResContext().get().getResources().getColor(R.color.font_black));
            textPanel.setTextIsSelectable(true);
            if (!TextUtils.isEmpty(text)) {
                textPanel.setText(text);
            }
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            layoutParams = new WindowManager.LayoutParams();
            // Not focusable, so key input keeps going to the activity under the strip.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            // 0 dip is 0 px on any density, placing the strip at the very top-left; with
            // MATCH_PARENT width it spans the full screen width.
            layoutParams.x = ViewUtils.getPixelByDip(activity, 0);
            layoutParams.y = ViewUtils.getPixelByDip(activity, 0);
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            windowManager.addView(textPanel, layoutParams);
        }
    }

    public static void updateText(String text) {
        // Text is only stored while a panel exists, and empty text is dropped, so this method
        // never blanks the panel.
        if (textPanel != null && !TextUtils.isEmpty(text)) {
            ClipboardOverlay.text = text;
            textPanel.setText(text);
        }
    }

    public static void dismiss() {
        if (textPanel != null) {
            if (windowManager != null) {
                // Removes the view through the same WindowManager that added it; the stored text
                // remains for the next show.
                windowManager.removeView(textPanel);
                textPanel = null;
            }
        }
    }

    public static void copyText() {
        // The clipboard service is looked up once and cached.
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) Sprite.getInstance().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        }
        // Nothing is copied and no toast is shown while no panel is on screen.
        if (textPanel != null) {
            clipboardManager.setText(textPanel.getText());
            Toast.makeText(Sprite.getInstance().getApplicationContext(), "复制成功", Toast.LENGTH_LONG).show();
        }
    }
}
