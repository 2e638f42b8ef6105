/*
 * Shows a bottom dialog listing the apps that accept plain-text shares. Factory methods put the
 * share text, link, image URL, subject and optionally an id, video or article into arguments, and
 * onCreate copies them into fields. onCreateDialog builds the window, then initView calls initData
 * to query the package manager and split the results into a top row and an other row. Each row
 * gets its own horizontal ShareTargetAdapter with the same share fields and this fragment as click
 * listener, so picking a target or pressing cancel dismisses the dialog.
 */
package com.fentedex.news.newsdetail.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.fentedex.news.base.BaseItemAnimator;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.ListVideo;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Instrumented
public class ShareDialogFragment extends DialogFragment implements View.OnClickListener,
        ShareTargetAdapter.ShareItemClickListener {

    public static final String TAG = "ShareDialogFragment";
    private static final String KEY_SHARE_TEXT = "share_text";
    private static final String KEY_SHARE_SUBJECT = "subject";
    private static final String KEY_SHARE_IMAGE_URI = "image_uri";
    private static final String KEY_SHARE_LINK = "share_url";
    private static final String LIST_VIDEO = "LIST_VIDEO";
    private static final String ID = "id";
    private static final String LIST_ARTICLE = "LIST_ARTICLE";
    /**
     * These are filled only in onCreate from arguments; a key that the chosen factory did not set
     * stays null.
     */
    private String id;
    private String shareText;
    private String shareSubject;
    private String imageUri;
    private String shareLink;
    private ListVideo listVideo;
    private ListArticle listArticle;

    /**
     * initData rebuilds both lists on every onCreateDialog and clears them first, so a recreated
     * dialog does not show duplicate targets.
     */
    private List<ShareTarget> topList = new ArrayList<>();
    private List<ShareTarget> otherList = new ArrayList<>();
    /**
     * This is captured in onCreate and used for the dialog, the package query and dismissal, so it
     * is null if the fragment is not attached at that point.
     */
    private Activity activity;

    /**
     * initData moves share activities from the first three package constants into the top row.
     */
    public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    public static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    public static final String WHATSAPP_PACKAGE_NAME = "com.whatsapp";
    public static final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";

    private ShareCallback shareListener;

    /**
     * No id, video or article is set, so adapters get a null id and initData adds no video entry.
     */
    public static ShareDialogFragment newInstance(String shareText, String shareImageUrl, String shareLink, String shareSubject) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SHARE_TEXT, shareText);
        bundle.putString(KEY_SHARE_LINK, shareLink);
        bundle.putString(KEY_SHARE_IMAGE_URI, shareImageUrl);
        bundle.putString(KEY_SHARE_SUBJECT, shareSubject);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as the four-argument factory, but the id is passed on to each ShareTargetAdapter.
     */
    public static ShareDialogFragment newInstance(String id, String shareText, String shareImageUrl, String shareLink, String shareSubject) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ID, id);
        bundle.putString(KEY_SHARE_TEXT, shareText);
        bundle.putString(KEY_SHARE_LINK, shareLink);
        bundle.putString(KEY_SHARE_IMAGE_URI, shareImageUrl);
        bundle.putString(KEY_SHARE_SUBJECT, shareSubject);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A non-null video makes initData also put an extra type-1 entry at the front of the other
     * row.
     */
    public static ShareDialogFragment newInstance(ListVideo mListVideo, String shareText, String shareImageUrl, String shareLink, String shareSubject) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(LIST_VIDEO,mListVideo);
        bundle.putString(KEY_SHARE_TEXT, shareText);
        bundle.putString(KEY_SHARE_LINK, shareLink);
        bundle.putString(KEY_SHARE_IMAGE_URI, shareImageUrl);
        bundle.putString(KEY_SHARE_SUBJECT, shareSubject);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The article is attached to every target; unlike a video, it adds no extra entry.
     */
    public static ShareDialogFragment newInstance(ListArticle mListArticle, String shareText, String shareImageUrl, String shareLink, String shareSubject) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(LIST_ARTICLE,mListArticle);
        bundle.putString(KEY_SHARE_TEXT, shareText);
        bundle.putString(KEY_SHARE_LINK, shareLink);
        bundle.putString(KEY_SHARE_IMAGE_URI, shareImageUrl);
        bundle.putString(KEY_SHARE_SUBJECT, shareSubject);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The monitoring agent's enter and exit calls bracket the body, which has no return, so
        // exitMethod runs at the end of every normal pass.
        TraceMachine.enterMethod(getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle arguments = getArguments();
        // Without arguments, every share field stays null and targets are still listed.
        if (arguments != null) {
            id = arguments.getString(ID);
            shareText = arguments.getString(KEY_SHARE_TEXT);
            listVideo= arguments.getParcelable(LIST_VIDEO);
            listArticle=arguments.getParcelable(LIST_ARTICLE);
            shareLink = arguments.getString(KEY_SHARE_LINK);
            imageUri = arguments.getString(KEY_SHARE_IMAGE_URI);
            shareSubject = arguments.getString(KEY_SHARE_SUBJECT);
        }
        TraceMachine.exitMethod();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This uses the activity captured in onCreate, so onCreate must run first, which the
        // fragment lifecycle ensures.
        final Dialog mMaterialDialog = new Dialog(activity, R.style.BottomDialog);

        // Android requires the title feature to be requested before setContentView.
        mMaterialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mMaterialDialog.setContentView(R.layout.layout_share_panel);

        mMaterialDialog.setCanceledOnTouchOutside(true);
        // These attributes make a full-width panel anchored to the bottom, sized to its content,
        // with the default dialog background removed.
        Window dialogWindow = mMaterialDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.setWindowAnimations(R.style.AnimBottom);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }

        // Views are found on the dialog, so this must stay after setContentView.
        initView(mMaterialDialog);

        return mMaterialDialog;
    }

    private void initView(Dialog dialog) {
        initData();
        RecyclerView recommendRecycler = dialog.findViewById(R.id.recommend_recycler);
        // A row with no targets is hidden rather than given an empty adapter.
        if (topList.size() > 0) {
            recommendRecycler.setVisibility(View.VISIBLE);
            LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(activity);
            mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recommendRecycler.setLayoutManager(mLinearLayoutManager);
            ShareTargetAdapter shareTargetAdapter = new ShareTargetAdapter(id,activity, topList,
                    true,shareText, imageUri, shareLink, shareSubject);
            // This is a field assignment, not a setter; picking a target reaches onClick(int)
            // below.
            shareTargetAdapter.clickListener =this;
            recommendRecycler.setAdapter(shareTargetAdapter);
            BaseItemAnimator animator = new BaseItemAnimator();
            recommendRecycler.setItemAnimator(animator);
        } else {
            recommendRecycler.setVisibility(View.GONE);
        }
        RecyclerView otherRecycler = dialog.findViewById(R.id.other_recycler);
        if (otherList.size() > 0) {
            otherRecycler.setVisibility(View.VISIBLE);
            LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(activity);
            mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            otherRecycler.setLayoutManager(mLinearLayoutManager);
            ShareTargetAdapter shareTargetAdapter = new ShareTargetAdapter(id,activity,otherList, false,shareText,imageUri,shareLink,shareSubject);
            shareTargetAdapter.clickListener =this;
            otherRecycler.setAdapter(shareTargetAdapter);
            BaseItemAnimator animator = new BaseItemAnimator();
            otherRecycler.setItemAnimator(animator);
        } else {
            otherRecycler.setVisibility(View.GONE);
        }
        // Cancel uses the View.OnClickListener side of this fragment.
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(this);
    }

    // Facebook, WhatsApp and Twitter go to the top row; the remaining share targets go to the other row.
    private void initData() {
        // The other row keeps the package manager's order; the top row's order is fixed further
        // down.
        List<ResolveInfo> activities = getShareActivities(activity);
        // The map is keyed by package, so if one of the three packages has several share
        // activities, only the last in query order is kept.
        Map<String, ResolveInfo> map = new HashMap<>();
        topList.clear();
        otherList.clear();
        for (ResolveInfo resolveInfo : activities) {
            if (FACEBOOK_PACKAGE_NAME.equals(resolveInfo.activityInfo.packageName)
                    || TWITTER_PACKAGE_NAME.equals(resolveInfo.activityInfo.packageName)
                    || WHATSAPP_PACKAGE_NAME.equals(resolveInfo.activityInfo.packageName)) {
                // This one named activity is dropped entirely; it does not fall through to the
                // other row.
                if (!"com.twitter.app.dm.DMActivity".equals(resolveInfo.activityInfo.name)){
                    map.put(resolveInfo.activityInfo.packageName, resolveInfo);
                }
            } else if(!"com.tencent.mm.ui.tools.AddFavoriteUI".equals(resolveInfo.activityInfo.name)
                    && !"com.google.android.apps.maps".equals(resolveInfo.activityInfo.packageName)){
                ShareTarget shareTarget = new ShareTarget(resolveInfo);
                shareTarget.video = listVideo;
                shareTarget.article =listArticle;
                otherList.add(shareTarget);
            }
        }
        // The top row order is fixed as FACEBOOK_PACKAGE_NAME, WHATSAPP_PACKAGE_NAME,
        // TWITTER_PACKAGE_NAME. For example, a query that returns the second, third and first
        // package in that order still gives the top row in this order.
        if (map.size() > 0) {
            if (map.get(FACEBOOK_PACKAGE_NAME) != null) {
                ShareTarget shareTarget = new ShareTarget(map.get(FACEBOOK_PACKAGE_NAME));
                shareTarget.video = listVideo;
                shareTarget.article =listArticle;
                topList.add(shareTarget);
            }
            if (map.get(WHATSAPP_PACKAGE_NAME) != null) {
                ShareTarget shareTarget = new ShareTarget(map.get(WHATSAPP_PACKAGE_NAME));
                shareTarget.video = listVideo;
                shareTarget.article =listArticle;
                topList.add(shareTarget);
            }
            if (map.get(TWITTER_PACKAGE_NAME) != null) {
                ShareTarget shareTarget = new ShareTarget(map.get(TWITTER_PACKAGE_NAME));
                shareTarget.video = listVideo;
                shareTarget.article =listArticle;
                topList.add(shareTarget);
            }
        }
        // The video entry has no ResolveInfo and type 1. It is inserted at index 0 so it leads the
        // other row, and it is added even when the query found no apps.
        if (listVideo != null){
            ShareTarget shareTarget = new ShareTarget(null);
            shareTarget.type =1;
            shareTarget.video = listVideo;
            shareTarget.article =listArticle;
            otherList.add(0,shareTarget);
        }
    }

    private List<ResolveInfo> getShareActivities(Context mContext) {
        // ACTION_SEND with text/plain finds activities that accept shared text. MATCH_DEFAULT_ONLY
        // keeps only those declaring the default category, which an implicit intent could start.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        PackageManager pm = mContext.getPackageManager();
        shareIntent.setType("text/plain");

        int flag = PackageManager.MATCH_DEFAULT_ONLY;

        List<ResolveInfo> activities = pm.queryIntentActivities(shareIntent, flag);
        return activities;
    }

    @Override
    public void onClick(View v) {
        // The cancel button only dismisses the dialog; nothing is shared here.
        tryDismissDialog();
    }

    private void tryDismissDialog() {
        Dialog dialog = getDialog();
        // Dismissal is skipped when the dialog is absent or hidden, or the activity is null or
        // finishing, so late or repeated clicks do nothing.
        if (dialog != null && dialog.isShowing() && activity != null && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }

    public void setShareListener(ShareCallback shareListener) {
        this.shareListener = shareListener;
    }

    @Override
    public void onClick(int position) {
        // ShareTargetAdapter calls this through its clickListener field; the position is not read
        // and the dialog simply closes.
        tryDismissDialog();
    }

    public interface ShareCallback {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and stop are reported to the monitoring agent after the superclass call.
        ApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName(), "onStart#()V", null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName(), "onStop#()V", null, this);
    }
}
