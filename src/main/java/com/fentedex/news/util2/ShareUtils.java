/*
 * Sends share text straight to a chosen app or, failing that, through a single tagged share dialog
 * fragment, and builds the links that go into that text. A named package is matched against the
 * activities that accept plain-text sends, while Twitter takes its own path when installed. The
 * tracking variant also posts a NameHolder on RxBus after a direct share and hands the name to the
 * dialog as its category. Each link builder appends the current language and country codes as
 * query parameters and ends with a newline.
 */
package com.fentedex.news.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.fentedex.news.base2.NameHolder;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.AudioVO;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.newsdetail.share.ShareDialogFragment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

@SuppressWarnings({"unused"})
public final class ShareUtils {

  // Lists activities that handle ACTION_SEND for text/plain; the share methods match a package
  // name against this list.
  private static List<ResolveInfo> queryShareTargets(Context context) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    PackageManager pm = context.getPackageManager();
    intent.setType("text/plain");
    return pm.queryIntentActivities(intent, 0);
  }

  public static void shareWithTarget(FragmentActivity activity, String packageName, String _content, String articleId) {

    List<ResolveInfo> resInf = queryShareTargets(activity);

    // An empty or null package name skips direct sharing and falls through to the dialog, as does
    // a name that matches no share activity.
    if (!TextUtils.isEmpty(packageName)) {

      // Twitter is checked first and launched through buildTwitterIntent, which picks the Twitter
      // activity itself rather than using this list.
      if ("com.twitter.android".equals(packageName) && isPackageInstalled(activity, "com.twitter.android")) {
        startTwitterShare(activity, _content);
        return;
      }

      // Only the first activity found for the package is used, and the text gets a trailing
      // newline.
      for (ResolveInfo resInfo : resInf) {
        if (resInfo.activityInfo.packageName.equals(packageName)) {
          Intent share = new Intent(Intent.ACTION_SEND);
          share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          share.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
          share.setType("text/plain");

          share.putExtra(Intent.EXTRA_TEXT, _content + "\n");
          activity.startActivity(share);
          return;
        }
      }
    }

    showShareDialog(activity.getSupportFragmentManager(), _content, articleId);
  }

  public static void shareWithTargetAndTrack(FragmentActivity activity, String nameable, String packageName, String _content, String articleId) {
    List<ResolveInfo> resInf = queryShareTargets(activity);

    if (!TextUtils.isEmpty(packageName)) {
      if ("com.twitter.android".equals(packageName) && isPackageInstalled(activity, "com.twitter.android")) {
        startTwitterShare(activity, _content);
        if (!TextUtils.isEmpty(nameable)) {
          // The event is posted only after a direct launch, never when the dialog is shown
          // instead.
          RxBus.getDefault().post(new NameHolder(nameable));
        }
        return;
      }

      for (ResolveInfo resInfo : resInf) {
        if (resInfo.activityInfo.packageName.equals(packageName)) {
          Intent share = new Intent(Intent.ACTION_SEND);
          share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          share.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
          share.setType("text/plain");

          share.putExtra(Intent.EXTRA_TEXT, _content + "\n");
          activity.startActivity(share);
          if (!TextUtils.isEmpty(nameable)) {
            RxBus.getDefault().post(new NameHolder(nameable));
          }
          return;
        }
      }
    }

    // nameable becomes the dialog's category argument.
    showShareDialogFull(activity.getSupportFragmentManager(), nameable, _content, articleId);
  }

  public static void showShareDialog(FragmentManager fragmentManager, String _content, String articleId) {
    FragmentTransaction ft = fragmentManager.beginTransaction();

    // The fixed tag keeps at most one share dialog: an existing one is shown as is, with the
    // arguments it was created with, and a new one is made only when none is found.
    Fragment dialogFragment = fragmentManager.findFragmentByTag("ShareDialogFragment");
    if (dialogFragment == null) {
      dialogFragment = ShareDialogFragment.newInstance(_content, null, null, articleId);

      ft.add(dialogFragment, "ShareDialogFragment");
    } else {
      ft.show(dialogFragment);
    }

    // Allowing state loss lets this run after the host has saved its state, where commit would
    // throw; the change may then be lost on restore.
    ft.commitAllowingStateLoss();
  }

  public static void showShareDialogFull(FragmentManager fragmentManager, String ga_category, String _content, String articleId) {
    FragmentTransaction ft = fragmentManager.beginTransaction();

    Fragment shardDialog = fragmentManager.findFragmentByTag("ShareDialogFragment");
    if (shardDialog == null) {
      shardDialog = ShareDialogFragment.newInstance(ga_category, _content, null, null, articleId);
      ft.add(shardDialog, "ShareDialogFragment");
    } else {
      ft.show(shardDialog);
    }

    ft.commitAllowingStateLoss();
  }

  /**
   * 分享文章
   */
  public static void showArticleShareDialog(FragmentManager fragmentManager, ListArticle content, String channelId) {
    FragmentTransaction ft = fragmentManager.beginTransaction();

    Fragment shardDialog = fragmentManager.findFragmentByTag("ShareDialogFragment");
    if (shardDialog == null) {
      shardDialog = ShareDialogFragment.newInstance(content, channelId, null, null, null);
      ft.add(shardDialog, "ShareDialogFragment");
    } else {
      ft.show(shardDialog);
    }

    ft.commitAllowingStateLoss();
  }

  /**
   * 以编程方式调用Twitter应用进行分享，如果用户的手机上没有安装，是无法启动的，则第三方应用中将无法进行Twitter分享
   *
   * @param activity  当前Activity
   * @param shareText 需要分享的文字内容
   */
  private static void startTwitterShare(Activity activity, String shareText) {
    URL mediaUrl = null;
    String mediaUrlText = null;
    if (TextUtils.isEmpty(mediaUrlText)) {
      try {
        mediaUrl = new URL(mediaUrlText);
      } catch (MalformedURLException e) {
        e.printStackTrace();
        mediaUrl = null;
      }
    }

    Intent intent = buildTwitterIntent(activity, shareText, mediaUrl);
    activity.startActivity(intent);
  }

  /**
   * 根据参数构建要分享的内容和Twitter小程序
   *
   * @param text     要原样分享的文字内容
   * @param urlToTip 要原样分享的链接内容
   * @return Twitter小程序的intent，找不到时为null
   */
  private static Intent buildTwitterIntent(Context context, String text, URL urlToTip) {
    Intent share = new Intent(Intent.ACTION_SEND);
    PackageManager pm = context.getPackageManager();
    List<ResolveInfo> resInfo = null;

    StringBuilder content = new StringBuilder();

    if (!TextUtils.isEmpty(text)) {
      content.append(text);
      content.append("\n");
    }

    if (urlToTip != null) {
      content.append(urlToTip.toString());
    }
    share.putExtra(Intent.EXTRA_TEXT, content.toString());
    share.setType("text/plain");

    // MATCH_DEFAULT_ONLY limits the query to activities that accept default-category intents,
    // which startActivity needs for implicit intents.
    resInfo = pm.queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
    for (ResolveInfo info : resInfo) {
      if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
        share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return share;
      }
    }

    return null;
  }

  private static boolean isPackageInstalled(Context context, String packagename) {
    PackageManager pm = context.getPackageManager();
    // Scans the whole installed package list; a null list counts as not installed.
    List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
    if (packageInfos != null) {
      for (int i = 0; i < packageInfos.size(); i++) {
        String pkgName = packageInfos.get(i).packageName;
        if (packagename.equals(pkgName)) {
          return true;
        }
      }
    }
    return false;
  }

  @Nullable
  public static String getVideoCoverUrl(ListVideo video) {
    // The first entry is the cover; a null or empty list gives null.
    if (video.coverUrls != null && video.coverUrls.size() > 0) {
      return video.coverUrls.get(0);
    }
    return null;
  }

  @Nullable
  public static String getArticleImageUrl(ListArticle article) {
    if (article.imgUrls != null && article.imgUrls.size() > 0) {
      return article.imgUrls.get(0);
    }
    return null;
  }

  public static String getShareUrl() {
    String url = "https://www.news.example/share";
    // The share page link gets ?lang=..&country=.. with the current codes, then a newline.
    url += String.format("?lang=%s&country=%s", CountryManager.getLanguageCode(), CountryManager.getCountryCode());
    url += "\n";

    return url;
  }

  @NonNull
  public static String getVideoUrl(@NonNull ListVideo video) {
    String url = "https://www.news.example/video/" + video.id;
    url += String.format("?lang=%s&country=%s", CountryManager.getLanguageCode(), CountryManager.getCountryCode());
    url += "\n";

    return url;
  }

  /**
   * A podcast episode's share text: its title, then its link.
   */
  public static String getPodcastShareText(@NonNull AudioVO audio) {
    // A null title drops the title line; getAudioUrl already ends with a newline, so the text ends
    // with one too.
    return (audio.title == null ? "" : audio.title + "\n") + getAudioUrl(audio);
  }

  @NonNull
  public static String getAudioUrl(@NonNull AudioVO audio) {
    String url = "https://www.news.example/audio_detail/" + audio.id;
    url += String.format("?lang=%s&country=%s", CountryManager.getLanguageCode(), CountryManager.getCountryCode());
    url += "\n";

    return url;
  }

  @NonNull
  public static String getArticleUrl(@NonNull ListArticle article) {
    String url;

    // Types 15 and 16 use the microblog page, whose path already carries the id as a query
    // parameter, so language and country join with & instead of ?; id 42 gives
    // ...microblogs_detail?id=42&lang=..&country=.. and a newline.
    if (article.getType() == 15 || article.getType() == 16) {
      url = "https://www.news.example/microblogs_detail?id=" + article.id;
      url += String.format("&lang=%s&country=%s", CountryManager.getLanguageCode(), CountryManager.getCountryCode());
    } else {
      url = "https://www.news.example/article/" + article.id;
      url += String.format("?lang=%s&country=%s", CountryManager.getLanguageCode(), CountryManager.getCountryCode());
    }
    url += "\n";

    return url;
  }

  @Nullable
  public static String getTopicUrl(@NonNull FollowLabelData topic) {
    // Unlike the other builders this gives a relative path with no host, such as
    // topic/7?lang=..&country=.. and a newline; getAuthorUrl does the same with author/.
    String url = "topic/" + topic.id;
    url += String.format("?lang=%s&country=%s", CountryManager.getLanguageCode(), CountryManager.getCountryCode());
    url += "\n";

    return url;
  }

  @Nullable
  public static String getAuthorUrl(@NonNull FollowLabelData author) {
    String url = "author/" + author.id;
    url += String.format("?lang=%s&country=%s", CountryManager.getLanguageCode(), CountryManager.getCountryCode());
    url += "\n";

    return url;
  }

  public static CharSequence buildContentUrl(int type, String contentId) {
    final StringBuilder builder = new StringBuilder();
    String path;

    // Type 2 maps to the microblog page, 0 to the article page and any other value to the video
    // page; type 5 with id 9 gives ...video/9?lang=..&country=.. and a newline.
    if (type == 2) {
      path = "microblogs_detail?id=";
    } else if (type == 0) {
      path = "article/";
    } else {
      path = "video/";
    }

    builder.append("https://www.news.example/")
        .append(path)
        .append(contentId);

    String query = "?lang=%s&country=%s";

    // The microblog path already opens a query string with the id, so the parameters start with &.
    if (type == 2) {
      query = "&lang=%s&country=%s";
    }

    String param = String.format(query, CountryManager.getLanguageCode(), CountryManager.getCountryCode());
    builder.append(param);
    builder.append("\n");

    return builder.toString();
  }
}
