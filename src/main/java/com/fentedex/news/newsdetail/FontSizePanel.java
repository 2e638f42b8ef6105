/*
 * Panel with up and down controls that step the stored article font size within 0 to 11. Each
 * accepted click saves the new size to preferences, updates the shared FontSettings, recolours
 * both controls and notifies the listener.
 */
package com.fentedex.news.newsdetail;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.transsnet.news.more.common.R;

public final class FontSizePanel extends RelativeLayout
    implements android.view.View.OnClickListener
{

    private TextView upScaleView;
    private TextView downScaleView;
    private ImageView upArrow;
    private ImageView downArrow;
    private FontSettings fontSettings;
    private FontSizeListener listener;

    /**
     * Private, so every panel receives its settings and listener through the public constructor
     * before colours are applied.
     */
    private FontSizePanel(Context context)
    {
        super(context);
        inflate(context, R.layout.news_font_panel, this);
        upScaleView = (TextView)findViewById(R.id.up_scale);
        downScaleView = (TextView)findViewById(R.id.down_scale);
        upArrow = (ImageView)findViewById(R.id.up_arrow);
        downArrow = (ImageView)findViewById(R.id.down_arrow);
        findViewById(R.id.up_container).setOnClickListener(this);
        findViewById(R.id.down_container).setOnClickListener(this);
    }

    public FontSizePanel(Context context, FontSettings fontsettings, FontSizeListener fontsizelistener)
    {
        this(context);
        fontSettings = fontsettings;
        listener = fontsizelistener;
        // Must run after fontSettings is assigned, since it reads fontSize.
        updateFontColors();
    }

    /**
     * Colours each control by whether it can still step: at its limit it gets "#9ca0ab", otherwise
     * "#353a45". Example: size 11 gives the up control "#9ca0ab" and the down control "#353a45";
     * size 0 gives the reverse.
     */
    private void updateFontColors()
    {
        int i = Color.parseColor("#9ca0ab");
        String s;
        int j;
        if (fontSettings.fontSize >= 11)
            s = "#9ca0ab";
        else
            s = "#353a45";
        j = Color.parseColor(s);
        upScaleView.setTextColor(j);
        upArrow.setColorFilter(j);
        if (fontSettings.fontSize > 0)
            i = Color.parseColor("#353a45");
        downScaleView.setTextColor(i);
        downArrow.setColorFilter(i);
    }

    public final void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.down_container)
        {
            // At the lower bound 0 the click does nothing and the listener is not called.
            if (fontSettings.fontSize <= 0)
                return;
            int size = fontSettings.fontSize - 1;
            // The preference is written before the in-memory value, and apply() saves
            // asynchronously.
            SharedPrefsProvider.getMainPrefs().edit().putInt("font_size", size).apply();
            fontSettings.fontSize = size;
            updateFontColors();
            if (listener != null)
                listener.onFontSizeChanged();
        } else if (id == R.id.up_container)
        {
            // 11 is the upper bound. Example: 10 steps to 11, after which up clicks are ignored.
            if (fontSettings.fontSize >= 11)
                return;
            int size = fontSettings.fontSize + 1;
            SharedPrefsProvider.getMainPrefs().edit().putInt("font_size", size).apply();
            fontSettings.fontSize = size;
            updateFontColors();
            if (listener != null)
                listener.onFontSizeChanged();
        }
    }

    /**
     * Called after each accepted size change, once the new size is saved and set on FontSettings.
     */
    public interface FontSizeListener
    {

        void onFontSizeChanged();
    }

}
