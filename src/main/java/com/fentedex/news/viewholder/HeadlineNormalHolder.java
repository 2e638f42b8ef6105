/*
 * Shows one article at a time from a headline bean and flips to the next one every five seconds.
 * refresh posts a delayed message to a HeadlineHandler. Each message picks an article by index,
 * runs a one-second flip that swaps the title and picture at its midpoint, saves the index and
 * schedules the next message. A visibility listener on the item stops the animation and all
 * pending messages when the row hides, and resumes from the saved index when it shows again.
 * Exposure is reported once per article id, and a tap on the row opens the full headline screen.
 */
package com.fentedex.news.viewholder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.activity.HeadlineActivity;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.channel.AnalyticsManager;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.HeadlineBean;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.SpecialCoverageVOBean;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.widget.base.exposure.view.ExConstraintLayout;
import com.google.android.gms.common.util.CollectionUtils;
import com.transsnet.news.more.common.R;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class HeadlineNormalHolder extends ArticleViewHolder2<HeadlineBean> {

    @Override
    public final void refresh() {
        final HeadlineBean headlineBean = this.data;
        // The handler reads its articles from this list, so it follows whichever bean was bound
        // last.
        handler.articles = headlineBean.headlines;
        // Precondition: headlines holds at least one entry, since index 0 is read without a check.
        final ListArticle listArticle = headlineBean.headlines.get(0);
        // Only a bind while the timer is stopped schedules a tick; a rebind while it runs keeps
        // the existing schedule instead of starting a second chain of messages.
        if (!isTimerRunning) {
            Message message = Message.obtain();
            // what carries the index of the article to show next, so the first flip, five seconds
            // later, goes to index 1, or wraps to 0 in the handler when there is only one article.
            message.what = 1;
            handler.sendMessageDelayed(message, 5 * 1000);
            isTimerRunning = true;
        }
        // Drawn on every bind, so a rebind to another bean shows its first article at once.
        loadFeedAudioList(listArticle);
        String headline;
        // Arabic and Swahili place the count before the translated word instead of using the
        // format string.
        if (TextUtils.equals("ar", CountryManager.getLanguageCode())
                || TextUtils.equals("sw", CountryManager.getLanguageCode())) {
            headline = headlineBean.headlinesCount + " " + TextFormatter.getFormattedString(activity, R.string.more);
        } else {
            headline = TextFormatter.getFormattedString(activity, R.string.headline_more_count,
                    headlineBean.headlinesCount);
        }
        headlineView.setText(headline);
        headlineRoot.setOnClickListener(new HeadlineClickListener(this));
        // Only an ExConstraintLayout item reports visibility changes, so only then does the
        // rotation pause and resume with the row.
        if (itemView instanceof ExConstraintLayout) {
            ((ExConstraintLayout) itemView).setOnVisibilityChangeListener(visibility -> {
                if (visibility == View.VISIBLE) {
                    // The guard keeps a repeated VISIBLE event from scheduling a second chain of
                    // messages.
                    if (!isTimerRunning) {
                        if (handler != null) {
                            Message message = Message.obtain();
                            // Resumes at the article after the saved one; for example, if the row
                            // was hidden while showing index 2, the next flip shows index 3.
                            message.what = currentIndex + 1;
                            handler.sendMessageDelayed(message, 5 * 1000);
                            isTimerRunning = true;
                        }
                        if (!CollectionUtils.isEmpty(headlineBean.headlines)) {
                            // The list may be shorter after a rebind, so a saved index that is out
                            // of range falls back to the first article.
                            if (currentIndex >= headlineBean.headlines.size()) {
                                currentIndex = 0;
                            }
                            loadFeedAudioList(headlineBean.headlines.get(currentIndex));
                        }
                    }
                } else {
                    // Cancelling fires the onAnimationCancel listener, which resets rotationX to 0
                    // so the card is not left mid-flip.
                    if (rotateAnimator != null) {
                        rotateAnimator.cancel();
                        rotateAnimator.removeAllUpdateListeners();
                    }
                    if (handler != null) {
                        // A null token removes every pending message, which ends the rotation
                        // chain.
                        handler.removeCallbacksAndMessages(null);
                    }
                    // Cleared so that the next VISIBLE event or bind starts the timer again.
                    isTimerRunning = false;
                }
            });
        }
    }

    /**
     * Reports the read-more tap first, then opens the headline screen with the presenter's channel
     * id and that channel's name.
     */
    final void onReadMoreClick() {
        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.fromType = channelId;
        builder.sourceType = "0";
        builder.action = "headline_read_more";
        builder.referrer = "headline";
        AnalyticsReporter.reportEvent(builder.build());
        HeadlineActivity.start(activity, presenter.getChannelId(), AnalyticsManager.getChannelName(presenter.getChannelId()));
    }

    /**
     * Draws one article into the title and picture views, then reports its exposure. It is called
     * on bind, when the row becomes visible, and from the flip animation.
     */
    private void loadFeedAudioList(ListArticle listArticle) {
        if (listArticle == null) {
            return;
        }
        // Type 20 draws the title and first thumbnail of specialCoverageVO. A type 20 article
        // without specialCoverageVO leaves the previous content in place but still reaches the
        // exposure check.
        if (listArticle.getType() == 20) {
            SpecialCoverageVOBean specialCoverageVOBean = listArticle.specialCoverageVO;
            if (specialCoverageVOBean != null) {
                titleView.setText(specialCoverageVOBean.getTitle());
                if (specialCoverageVOBean.getThumbnails() != null && specialCoverageVOBean.getThumbnails().size() > 0) {
                    // The first thumbnail is cast to String, so the thumbnail list must hold URL
                    // strings.
                    ImageLoadUtils.loadImage(picView.getContext(),
                            (String) specialCoverageVOBean.getThumbnails().get(0),
                            picView, R.drawable.ic_default, R.drawable.ic_default);
                }
            }
        } else {
            titleView.setText(listArticle.title);
            // With no images the previous picture stays, because the view is not cleared.
            if (listArticle.imgUrls != null && listArticle.imgUrls.size() > 0) {
                ImageLoadUtils.loadImage(picView.getContext(), listArticle.imgUrls.get(0),
                        picView, R.drawable.ic_default, R.drawable.ic_default);
            }
        }
        // Report each article's exposure only once while the rotation is active
        if (isTimerRunning && !shownIds.contains(listArticle.id)) {
            shownIds.add(listArticle.id);
            ReportEvent.ReportEventBuilder builder = createExposureReport(listArticle);
            // createExposureReport returns null for a type 20 article without special coverage;
            // its id is already recorded, so no report is sent for it later either.
            if (builder != null) {
                AnalyticsReporter.reportEvent(builder.build());
            }
        }
    }

    /**
     * Holds the holder only weakly, so the holder can be collected while delayed messages are
     * still queued; handleMessage then stops the chain.
     */
    private final static class HeadlineHandler extends Handler {

        private WeakReference<HeadlineNormalHolder> holder;

        /**
         * Assigned by refresh on each bind; package-visible so the outer holder can set it.
         */
        List<ListArticle> articles;

        HeadlineHandler(HeadlineNormalHolder holder) {
            this.holder = new WeakReference<>(holder);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returning here without rescheduling ends the chain until the next VISIBLE event or
            // bind restarts it.
            if (holder == null || holder.get() == null || CollectionUtils.isEmpty(articles)) {
                return;
            }
            HeadlineNormalHolder headlineHolder = holder.get();
            // Wraps past the end: with three articles, a what of 3 shows index 0.
            int index = msg.what >= articles.size() ? 0 : msg.what;
            final ListArticle listArticle = articles.get(index);
            // A null entry skips the flip, but the index still advances and the next tick is still
            // scheduled.
            if (listArticle != null) {
                // The keyframes 0, -180 and -360 turn the container one full turn about the X axis
                // in one second, so it ends face-on.
                headlineHolder.rotateAnimator = ValueAnimator.ofFloat(0f, -180f, -360f);
                headlineHolder.rotateAnimator.setDuration(1000);
                headlineHolder.rotateAnimator.setInterpolator(new FastOutSlowInInterpolator());
                headlineHolder.rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    private boolean handled;

                    @Override
                    public final void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        headlineHolder.rotateContainer.setRotationX(value);
                        // Swap the content once the flip passes its midpoint
                        if (animation.getAnimatedFraction() > 0.5f) {
                            // Every article is swapped in; loadFeedAudioList draws a special
                            // coverage from specialCoverageVO. handled belongs to this one
                            // animator, so the swap and its exposure check run once per flip even
                            // though updates fire every frame.
                            if (!handled) {
                                headlineHolder.loadFeedAudioList(listArticle);
                                handled = true;
                            }
                        }
                    }
                });
                headlineHolder.rotateAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        headlineHolder.rotateContainer.setRotationX(0f);
                    }
                });
                headlineHolder.rotateContainer.setPivotX(0f);
                // pivotY at half the picture height puts the horizontal flip axis through the
                // middle of the picture.
                headlineHolder.rotateContainer.setPivotY(headlineHolder.picView.getHeight() / 2f);
                headlineHolder.rotateAnimator.start();
            }
            // Saved so the visibility listener can resume from this article.
            headlineHolder.currentIndex = index;
            Message message = Message.obtain();
            message.what = index + 1;
            // Each tick replaces rotateAnimator with a new animator; the five-second gap is longer
            // than the one-second flip, so flips do not overlap.
            sendMessageDelayed(message, 5 * 1000);
        }

    }

    private TextView titleView;

    private TextView headlineView;

    private CircleImageView picView;

    private View headlineRoot;

    private ConstraintLayout rotateContainer;

    /**
     * The latest flip animation, replaced on each tick and cancelled when the row hides.
     */
    private ValueAnimator rotateAnimator;

    /**
     * Index of the article last flipped in; written by the handler and read when visibility
     * changes.
     */
    private int currentIndex;

    private HeadlineHandler handler;

    /**
     * True while a chain of delayed messages is pending; it also gates exposure reporting in
     * loadFeedAudioList.
     */
    private boolean isTimerRunning;

    /**
     * Ids already reported by this holder. The set is never cleared, so each id reports at most
     * once for the holder's lifetime, across rebinds.
     */
    private Set<String> shownIds = new HashSet<>();

    public HeadlineNormalHolder(@NonNull Activity activity, @NonNull Fragment fragment,
                                @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    protected final ReportEvent.ReportEventBuilder createExposureReport(ListArticle listArticle) {
        if (listArticle.getType() == 20) {
            SpecialCoverageVOBean specialCoverageVOBean = listArticle.specialCoverageVO;
            if (specialCoverageVOBean != null) {
                ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                builder.progress = specialCoverageVOBean.getTitle();
                builder.fromType = channelId;
                builder.itemId = specialCoverageVOBean.getId();
                builder.sourceType = "8";
                builder.action = "01";
                builder.referrer = "headline";
                builder.title = getSpecialCoverageId(listArticle);
                return builder;
            }
            return null;
        } else if (listArticle.getType() == 21) {
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.progress = listArticle.title;
            builder.fromType = channelId;
            builder.itemId = listArticle.id;
            builder.sourceType = "9";
            builder.action = "01";
            builder.referrer = "headline";
            builder.title = getSpecialCoverageId(listArticle);
            return builder;
        } else {
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.progress = listArticle.title;
            builder.fromType = channelId;
            builder.itemId = listArticle.id;
            builder.sourceType = "0";
            builder.action = "01";
            builder.referrer = "headline";
            builder.title = getSpecialCoverageId(listArticle);
            return builder;
        }
    }

    @Override
    public final void initView(@NonNull View view) {
        headlineRoot = view;
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        headlineView = (TextView) itemView.findViewById(R.id.tv_headline);
        picView = (CircleImageView) view.findViewById(R.id.iv_pic);
        rotateContainer = (ConstraintLayout) itemView.findViewById(R.id.headline_normal_rotate_container);
        // One handler is made per holder; refresh later supplies its article list.
        handler = new HeadlineHandler(this);
    }

    @Override
    public final void bindPayloads(List list) {
    }
}
