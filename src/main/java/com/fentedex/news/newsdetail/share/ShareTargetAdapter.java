/*
 * Shows each ShareTarget as an icon and a label, and on tap builds an ACTION_SEND text intent for
 * it, then reports the tapped position to an optional listener. App targets are sent straight to
 * the chosen activity by class name, with the text, the link on its own line, the subject and,
 * outside recommend mode, the image. The video target goes through the system chooser with the
 * video's title and link instead. The share content is fixed at construction, so one adapter
 * shares one item.
 */
package com.fentedex.news.newsdetail.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.util2.ShareUtils;
import com.transsnet.news.more.common.R;

import java.util.List;

/**
 * One row of share targets: each installed app (type 0) gets the share text, link, subject and
 * image; the video entry (type 1) shares the video's link through the system chooser.
 */
public class ShareTargetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String id;
    private final Activity activity;
    private final List<ShareTarget> targets;
    /**
     * When true, the image is left out even if imageUri is set.
     */
    private final boolean recommend;
    private final String shareText;
    private final String imageUri;
    private final String shareLink;
    private final String shareSubject;
    /**
     * Optional; it is called after the share intent has been started.
     */
    public ShareItemClickListener clickListener;

    public interface ShareItemClickListener {
        void onClick(int position);
    }

    public ShareTargetAdapter(String id, Activity activity, List<ShareTarget> targets, boolean recommend, String shareText,
                              String imageUri, String shareLink, String shareSubject) {
        this.id = id;
        this.activity = activity;
        this.targets = targets;
        this.recommend = recommend;
        this.shareText = shareText;
        this.imageUri = imageUri;
        this.shareLink = shareLink;
        this.shareSubject = shareSubject;
    }

    @Override
    public int getItemCount() {
        return targets.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is a single view type: both kinds of target use one layout and differ only in how
        // they are bound.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_target, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ShareTarget target = targets.get(position);
        ImageView icon = holder.itemView.findViewById(R.id.share_icon);
        TextView label = holder.itemView.findViewById(R.id.share_label);
        // Type 1 has no resolved app to draw from, so it gets a fixed icon and label; every other
        // type reads both from its resolveInfo through the PackageManager.
        if (target.type == 1) {
            icon.setImageResource(R.drawable.svg_detail_listening_play);
            label.setText(R.string.video);
        } else {
            PackageManager pm = activity.getPackageManager();
            icon.setImageDrawable(target.resolveInfo.loadIcon(pm));
            label.setText(target.resolveInfo.loadLabel(pm));
        }
        holder.itemView.setOnClickListener(v -> {
            share(target);
            if (clickListener != null) {
                // getAdapterPosition gives the row's place at tap time, not at bind time; it is
                // NO_POSITION (-1) if the row was removed in between.
                clickListener.onClick(holder.getAdapterPosition());
            }
        });
    }

    private void share(ShareTarget target) {
        // Example: text "Read this" with link "L" gives "Read this\nL"; an empty or null link
        // leaves the text alone.
        String text = TextUtils.isEmpty(shareLink) ? shareText : shareText + "\n" + shareLink;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        if (target.type == 1) {
            // The video share ignores shareText and the link and sends only the video's title and
            // URL, though the subject set above still applies.
            intent.putExtra(Intent.EXTRA_TEXT, target.video.title + "\n" + ShareUtils.getVideoUrl(target.video));
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
            return;
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A stream is attached only when a URI is present and recommend is off; the MIME type
        // stays text/plain either way.
        if (!TextUtils.isEmpty(imageUri) && !recommend) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
        }
        // Naming the class makes the intent explicit, so that app's activity opens directly with
        // no chooser; NEW_TASK starts it in its own task.
        intent.setClassName(target.resolveInfo.activityInfo.packageName, target.resolveInfo.activityInfo.name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
