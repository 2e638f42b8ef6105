package com.fentedex.news.newsdetail;

import android.net.Uri;
import android.view.View;

import com.fentedex.news.country.CountryManager;
import com.fentedex.news.detailmore.ReportApiClient;
import com.fentedex.news.util2.ServiceLocator;
import com.netease.tech.uibus.UIBusService;

import org.json.JSONException;
import org.json.JSONObject;

final class CopyrightClickListener
    implements android.view.View.OnClickListener
{

    private final CommentAdapter.ItemHolder holder;
    private final String articleId;

    public final void onClick(View view)
    {
        CommentAdapter.ItemHolder itemHolder = holder;
        String contentId = articleId;
        JSONObject json = new JSONObject();
        // A JSON error is only printed; the report is still sent with whatever fields were set.
        try
        {
            json.put("contentId", contentId);
            json.put("contentType", 0);
        }
        catch (JSONException jsonException)
        {
            jsonException.printStackTrace();
        }
        ReportApiClient.getInstance().reportOther(json.toString(), new CommentAdapter$ItemHolder$1(itemHolder));
        // The page opens right after the report call returns, without waiting for the report's
        // callback.
        ServiceLocator.getService(UIBusService.class).openUri(Uri.parse("https://www.news-portal.example/copyright?articleId=" + contentId + "&country=" + CountryManager.getCountryCode() + "&lang=" + CountryManager.getLanguageCode()), null);
    }

    CopyrightClickListener(CommentAdapter.ItemHolder itemHolder, String id)
    {
        holder = itemHolder;
        articleId = id;
    }
}
