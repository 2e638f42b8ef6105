/*
 * Reading settings for article text. fontSize starts from the stored "font_size" preference, or 1
 * when that is unset, and the other fields stay null until assigned.
 */
package com.fentedex.news.newsdetail;

import com.fentedex.news.util.prefs.SharedPrefsProvider;

public final class FontSettings
{

    String languageCode;
    public String regionCode;
    public int fontSize;
    public String titleFont;
    public String bodyFont;
    public String colorTheme;
    public String backgroundColor;
    public String nightMode;

    public FontSettings()
    {
        fontSize = SharedPrefsProvider.getMainPrefs().getInt("font_size", 1);
    }
}
