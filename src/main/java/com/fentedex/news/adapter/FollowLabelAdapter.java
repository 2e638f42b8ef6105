/*
 * Shows a list of topic labels as cards, each with an icon, a name, a follow button and a close
 * button that opens a report dialog. Each bind creates fresh listeners tied to that holder and its
 * current label: FollowClickListener toggles the follow, ReportClickListener reports and removes
 * the card, and TopicClickListener routes to the label through FollowRouter. The source string
 * picks which analytics events a follow click sends, the fragment supplies the FragmentManager for
 * the report dialog, and the activity is used for routing. Partial rebinds use payloads either to
 * update only the follow button or to animate a card whose label was replaced.
 */
package com.fentedex.news.adapter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.follow.FollowManager;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.widget.FollowButton;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

public final class FollowLabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list, read directly by the listener and callback classes: FollowLabelCallback
     * replaces entries in place and LabelReportListener removes them.
     */
    public List<FollowLabelData> data = new ArrayList<>();
    /**
     * Told about each label removed by a report, and told when the list becomes empty; may be
     * null, in which case removals still happen but no one is notified.
     */
    @Nullable
    public FollowLabelListener listener;
    /**
     * 是否显示关闭按钮，默认为 true
     */
    private boolean showDelete = true;

    Fragment fragment;
    Activity activity;
    /**
     * Compared against "recommend", "popular" and "foryou" by FollowClickListener to choose
     * analytics event names.
     */
    String source;

    public FollowLabelAdapter(Fragment fragment, Activity activity, String source) {
        this.source = source;
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    final public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    final public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follow_card, parent, false);
        return new FollowLabelViewHolder(view);
    }

    @Override
    final public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FollowLabelViewHolder)holder).bind(position, null);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        ((FollowLabelViewHolder)holder).bind(position, payloads);
    }

    final class FollowLabelViewHolder extends RecyclerView.ViewHolder {
        // the owning adapter, used by the listener classes of this package
        final FollowLabelAdapter adapter = FollowLabelAdapter.this;
        ConstraintLayout rootView;
        CircleImageView icon;
        TextView nameText;
        FollowButton followButton;
        AppCompatImageView closeButton;

        FollowLabelViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_view);
            icon = itemView.findViewById(R.id.iv_icon);
            nameText = itemView.findViewById(R.id.tv_follow_name);
            followButton = itemView.findViewById(R.id.followButton);
            closeButton = itemView.findViewById(R.id.iv_close);
        }

        final void bind(final int position, List<Object> payloads) {
            // Only the first payload is examined. A FollowLabelData payload updates just the
            // follow button and returns. The "infiniteFollows" payload, which FollowLabelCallback
            // sends after replacing the label at this position, starts the animation and then
            // falls through to the full bind below, so the new label's content is drawn.
            if(!payloads.isEmpty()) {
                final Object obj = payloads.get(0);
                if(obj instanceof FollowLabelData) {
                    FollowLabelData data = (FollowLabelData)obj;
                    followButton.setFollowed(data.isFollowed());
                    return;
                } else if("infiniteFollows".equals(obj)) {
                    // Scale runs 1 to 0 to 1 over 300 ms on both axes, so the card shrinks away
                    // and grows back while the new content is bound.
                    final ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f, 1f);
                    animator.setDuration(300L);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public final void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float)animation.getAnimatedValue();
                            itemView.setScaleX(value);
                            itemView.setScaleY(value);
                        }
                    });
                    animator.start();
                }
            }
            final FollowLabelData label = data.get(position);
            // Resetting to the default icon first means a recycled holder starts from the
            // placeholder, not the previous label's image, before bindVipAvatar runs.
            icon.setImageResource(R.drawable.ic_follow_default);
            if(showDelete) {
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setOnClickListener(new ReportClickListener(this, label));
            }

            FollowManager.getInstance().bindVipAvatar(icon, label);
            nameText.setText(label.getName());

            followButton.setFollowListener(new FollowClickListener(this, label));
            rootView.setOnClickListener(new TopicClickListener(this, label));
            followButton.setFollowed(label.isFollowed());
        }
    }

    public interface FollowLabelListener {
        void onLabelRemoved(FollowLabelData label);

        void onListEmpty();
    }
}
