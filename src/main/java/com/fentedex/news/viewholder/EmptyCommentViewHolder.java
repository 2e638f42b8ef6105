/*
 * Shows a placeholder row that invites a first comment, with the signed-in user's avatar or a
 * default image. A tap on the row starts login through AccountHelper. When the callback gets a
 * non-null account and the fragment is still attached, it opens CommentInputDialogFragment for the
 * bound item's id. Payload updates do nothing; only refresh changes the avatar.
 */
package com.fentedex.news.viewholder;

import android.accounts.Account;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.CommentInputDialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.service.LoginResultListener;
import com.fentedex.news.specialtopic.data.EmptyCommentData;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.widget.CircleImageView;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class EmptyCommentViewHolder extends ArticleViewHolder2<EmptyCommentData> {

    private CircleImageView avatarImage;


    public EmptyCommentViewHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);

    }

    @Override
    public final void initView(@NonNull View itemView) {
        avatarImage = itemView.findViewById(R.id.avatar_img);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the hosting activity to be a FragmentActivity.
                AccountHelper.getInstance().login((FragmentActivity) activity, new LoginResultListener() {
                    @Override
                    public void onLoginResult(Account account, boolean success) {
                        // Checks the returned account rather than the success flag. data is read
                        // when login finishes, so the dialog uses whatever item is bound at that
                        // moment.
                        if (account != null && fragment.getFragmentManager() != null) {
                            if (data != null) {
                                CommentInputDialogFragment.newInstance(data.getId())
                                        .show(fragment.getFragmentManager(), "TAG_ARTICLE");
                            }
                        }
                    }
                });
            }
        });
    }


    @Override
    public final void bindPayloads(List payloads) {

    }


    @Override
    public final void refresh() {
        // Without an account the default avatar is shown.
        if (AccountHelper.getInstance().getAccount() == null) {
            avatarImage.setImageResource(R.drawable.ic_avatar_default);
        } else {
            String avatarUrl = AccountHelper.getInstance().getAvatarUrl();
            // With an account but an empty avatar URL, the image view isn't touched and keeps what
            // it already shows.
            if (!TextUtils.isEmpty(avatarUrl)) {
                ImageLoadUtils.loadImage(avatarImage.getContext(), avatarUrl, avatarImage, R.drawable.ic_avatar_default, R.drawable.ic_avatar_default);
            }
        }

    }


}
