/*
 * Shows a preview of up to two replies under a comment, each with avatar, nickname and text, plus
 * a view-replies count when there are more than two. bindComments fills the first row, then shows
 * or hides the second row and the count.
 */
package com.fentedex.news.newsdetail;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.data.Comment;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.util2.NumberFormatUtils;
import com.fentedex.news.util2.ServiceLocator;
import com.fentedex.news.util2.SpannableBuilder;
import com.fentedex.news.widget.CircleImageView;
import com.netease.plugin.ContextHolder;
import com.transsnet.news.more.common.R;

import java.util.List;

public class ReplyPanel extends ConstraintLayout {
    /**
     * Fields ending in 1 belong to the first reply row and fields ending in 2 to the second, which
     * is hidden when only one reply is bound.
     */
    private CircleImageView avatarView1, avatarView2;

    private View contentContainer1, contentContainer2;
    private TextView nickName1, nickName2;
    private TextView content1, content2;
    private TextView replyCount;

    public ReplyPanel(Context context) {
        this(context, null);
    }

    public ReplyPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors end here, so the layout is inflated and the views are found in every
     * case.
     */
    public ReplyPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.panel_reply_item, this);
        avatarView1 = findViewById(R.id.reply_img_1);
        avatarView2 = findViewById(R.id.reply_img_2);

        contentContainer1 = findViewById(R.id.reply_content_1_container);
        contentContainer2 = findViewById(R.id.reply_content_2_container);

        nickName1 = findViewById(R.id.nick_name_1);
        nickName2 = findViewById(R.id.nick_name_2);

        content1 = findViewById(R.id.reply_content_1);
        content2 = findViewById(R.id.reply_content_2);

        replyCount = findViewById(R.id.reply_count);
    }

    /**
     * comments must hold at least one entry, since get(0) runs first; entries past the second are
     * ignored, and the count comes from replyNum alone.
     */
    public final void bindComments(List<Comment> comments, int replyNum) {
        SpannableBuilder spannableBuilder = new SpannableBuilder();
        Comment comment1 = comments.get(0);
        // An empty nickname leaves the view's current text in place.
        if (!TextUtils.isEmpty(comment1.replyerNickName)) {
            nickName1.setText(comment1.replyerNickName);
        }
        if (!TextUtils.isEmpty(comment1.toNickName)) {
            // The addressee prefix, when present, goes before the right-to-left mark and the reply
            // text.
            spannableBuilder.append(getContext().getString(R.string.to_nickname_prefix, comment1.toNickName));
        }
        // right-to-left embedding mark before the comment text
        spannableBuilder.append("\u202b");
        spannableBuilder.append(comment1.text);
        content1.setText(spannableBuilder);

        loadAvatar(getContext(), comment1, avatarView1);

        if (comments.size() >= 2) {
            spannableBuilder.clear();
            Comment comment2 = comments.get(1);
            if (!TextUtils.isEmpty(comment2.replyerNickName)) {
                nickName2.setText(comment2.replyerNickName);
            }
            if (!TextUtils.isEmpty(comment2.toNickName)) {
                spannableBuilder.append(getContext().getString(R.string.to_nickname_prefix, comment2.toNickName));
            }
            spannableBuilder.append("\u202b");
            spannableBuilder.append(comment2.text);
            content2.setText(spannableBuilder);

            contentContainer2.setVisibility(VISIBLE);
            avatarView2.setVisibility(VISIBLE);
            loadAvatar(getContext(), comment2, avatarView2);

            // Example: replyNum 5 shows the count line with 5 formatted; replyNum 2 hides it
            // because both replies are already on screen.
            if (replyNum > 2) {
                replyCount.setText(getContext().getString(R.string.view_replies_prefix, NumberFormatUtils.formatCount(replyNum)));
                replyCount.setVisibility(VISIBLE);
            } else {
                replyCount.setVisibility(GONE);
            }
        } else {
            // With one reply, the second row and the count are hidden whatever replyNum is.
            contentContainer2.setVisibility(GONE);
            avatarView2.setVisibility(GONE);
            replyCount.setVisibility(GONE);
        }
    }

    /**
     * Loads the reply author's avatar through the ImageLoader service, with the default avatar as
     * both placeholder and error image. With no loader or an empty URL, it sets the default
     * directly from the app context held by ContextHolder.
     */
    private static void loadAvatar(Context context, Comment comment, CircleImageView view) {
        ImageLoader imageLoader = ServiceLocator.getService(ImageLoader.class);
        if (imageLoader != null && !TextUtils.isEmpty(comment.replyerAvatarUrl)) {
            imageLoader.loadImage(context,
                    comment.replyerAvatarUrl,
                    view,
                    R.drawable.ic_avatar_default,
                    R.drawable.ic_avatar_default);
        } else {
            view.setImageDrawable(AppCompatResources.getDrawable(ContextHolder.getInstance().context, R.drawable.ic_avatar_default));
        }
    }
}
