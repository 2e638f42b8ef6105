/*
 * Exposes a FontSettings instance to page script through @JavascriptInterface getters, each
 * returning one of its fields, with empty-string fallbacks for some nulls, plus the screen width
 * in density-independent pixels and a right-to-left flag from RtlUtils.
 */
package com.fentedex.news.newsdetail.types;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.fentedex.news.App;
import com.fentedex.news.newsdetail.FontSettings;
import com.fentedex.news.util2.RtlUtils;

public class NewsContentJS {
    /**
     * Read by every FontSettings-backed getter without a null check; setNews swaps it so later
     * calls return the new values.
     */
    FontSettings news=null;
    
    public NewsContentJS(FontSettings news) {
        this.news = news;
    }

    public void setNews(FontSettings news) {
        this.news = news;
    }

    @JavascriptInterface
    public String getTitle() {
        return news.titleFont;
    }

    @JavascriptInterface
    public String getSource() {
        return news.colorTheme == null ? "" : news.colorTheme;
    }

    @JavascriptInterface
    public String getTime() {
        // Cuts the value at its first '.', so "12:30.5" becomes "12:30"; a dot at index 0 or no
        // dot returns it whole, and null returns null.
        if (news.backgroundColor != null) {
            int index = news.backgroundColor.indexOf('.');
            if (index > 0) {
                return news.backgroundColor.substring(0, index);
            }
        }
        return news.backgroundColor;
    }

    @JavascriptInterface
    public String getBody() {
        return news.nightMode == null ? "" : news.nightMode;
    }

    @JavascriptInterface
    public String getContentUrl() {
        return news.bodyFont;
    }

    @JavascriptInterface
    public int getFontStyle() {
        return news.fontSize;
    }

    @JavascriptInterface
    public String getLogoImg() {
        return news.regionCode;
    }

    @JavascriptInterface
    public boolean isNoPic() {
        return false;
    }

    @JavascriptInterface
    public int getScreenWidth() {
        Context context = App.instance;
        float density = context.getResources().getDisplayMetrics().density;
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Pixels to dp, rounded: 1080 px at density 2.75 gives 392.7 + 0.5, truncated to 393.
        return (int) (width / density + 0.5f);
    }
    
    @JavascriptInterface
    public boolean isRTL(){
        return RtlUtils.isRtl(App.instance)||RtlUtils.isRtl();
    }
}
