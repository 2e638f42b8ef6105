/*
 * Adapts a presenter-backed feed to a RecyclerView. The presenter supplies the item count and each
 * position's view type, and this class turns a type into a holder and hands binding back. Each
 * constructor registers the adapter with the presenter through bindAdapter, then stores the
 * presenter, the activity and, in the second form, the fragment that every holder receives.
 * onCreateViewHolder maps each known integer type to one holder class and layout and throws on any
 * other. Both bind methods cast the holder to ArticleViewHolder2 and let it read its data from the
 * presenter by position. getLayoutType derives a code from 0 to 3 from an item's type and the type
 * of the item after it.
 */
package com.fentedex.news.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fentedex.news.listening.widget.ListeningChannelView;
import com.fentedex.news.viewholder.AdHolder;
import com.fentedex.news.viewholder.ArticleCardHolder;
import com.fentedex.news.viewholder.ArticleCardViewHolder;
import com.fentedex.news.viewholder.ArticleHolder;
import com.fentedex.news.viewholder.ArticleHolder2;
import com.fentedex.news.viewholder.ArticleHolder3;
import com.fentedex.news.viewholder.ArticleViewHolder;
import com.fentedex.news.viewholder.ArticleViewHolder2;
import com.fentedex.news.viewholder.AreaChangeHolder;
import com.fentedex.news.viewholder.CommentViewHolder;
import com.fentedex.news.viewholder.EmptyCommentViewHolder;
import com.fentedex.news.viewholder.EmptyViewHolder;
import com.fentedex.news.viewholder.FeaturedMatchHolder;
import com.fentedex.news.viewholder.FollowLabelHolder;
import com.fentedex.news.viewholder.FollowLabelsBannerHolder;
import com.fentedex.news.viewholder.FollowLabelsHolder;
import com.fentedex.news.viewholder.FollowRecommendHolder;
import com.fentedex.news.viewholder.HeadlineHolder;
import com.fentedex.news.viewholder.HeadlineNormalHolder;
import com.fentedex.news.viewholder.LabelListHolder;
import com.fentedex.news.viewholder.LatestPicHolder;
import com.fentedex.news.viewholder.ListeningArticleHolder;
import com.fentedex.news.viewholder.LiveCardHolder;
import com.fentedex.news.viewholder.LoadingHolder;
import com.fentedex.news.viewholder.LocationViewHolder2;
import com.fentedex.news.viewholder.MatchListHolder;
import com.fentedex.news.viewholder.MicroBlogImageHolder;
import com.fentedex.news.viewholder.MicroBlogVideoHolder;
import com.fentedex.news.viewholder.NewsArticleViewHolder;
import com.fentedex.news.viewholder.NewsListHolder;
import com.fentedex.news.viewholder.ReadMoreHolder;
import com.fentedex.news.viewholder.RecommendMatchesHolder;
import com.fentedex.news.viewholder.RefreshHolder;
import com.fentedex.news.viewholder.RelatedTopicsHolder;
import com.fentedex.news.viewholder.SpecialCoverageHolder;
import com.fentedex.news.viewholder.SubtitleHolder;
import com.fentedex.news.viewholder.VideoCardViewHolder;
import com.fentedex.news.viewholder.VideoListHolder;
import com.fentedex.news.viewholder.VoteCardHolder;
import com.transsnet.news.more.common.R;

import java.util.List;

/**
 * The adapter keeps no list of its own, so its counts and types follow whatever the presenter
 * answers at the moment of each call.
 */
public final class FeedAdapter extends RecyclerView.Adapter {
    private Activity activity;
    /**
     * Stays null when the two-argument constructor is used, and holders are then given a null
     * fragment.
     */
    private Fragment fragment;
    /**
     * Consulted for the count, the type and the bind data on every call; only the constructors
     * assign it.
     */
    protected FollowListContract.ArticlePresenter provider;

    /**
     * bindAdapter runs before any field is assigned, so during that call provider, activity and
     * fragment are still null; a null presenter throws NullPointerException on that first line.
     */
    public FeedAdapter(Activity activity, final FollowListContract.ArticlePresenter provider) {
        provider.bindAdapter(this);
        this.provider = provider;
        this.activity = activity;
    }

    /**
     * Follows the same order as the two-argument form, and also keeps a fragment that is passed to
     * each holder alongside the activity.
     */
    public FeedAdapter(Fragment fragment, Activity activity, FollowListContract.ArticlePresenter provider) {
        provider.bindAdapter(this);
        this.provider = provider;
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public final int getItemCount() {
        // Read fresh on every call with nothing cached, so the value tracks the presenter's
        // current data.
        return this.provider.getItemCount();
    }

    @Override
    public final int getItemViewType(int position) {
        // The presenter's value must be one of the types handled in onCreateViewHolder, otherwise
        // holder creation throws.
        return this.provider.getItemViewType(position);
    }


    // Picks a type from the view types of this item and the next one.
    public final int getLayoutType(int position) {
        // The last item has no successor, so it gets 0 outright; this also keeps the lookup at
        // position + 1 from going past the end.
        if(position == this.getItemCount() - 1) return 0;
        int i = this.getItemViewType(position);
        int j = this.getItemViewType(position + 1);

        // A pair of -9 items or a pair of -5002 items gives 3, and this is checked before anything
        // else; a -9 or -5002 followed by a different type falls through to the check on the next
        // item's type.
        if(-9 == i && -9 == j) {
            return 3;
        } else if(-5002 == i && -5002 == j) {
            return 3;
        }

        // Rules keyed only on the current type come next: -12 and -100000 give 0 whatever follows.
        switch (i) {
            case -12:
            case -100000:
                return 0;
        }

        // Because -3 and -1 return here, the next item's type never matters for them: -1 followed
        // by -17 still gives 1.
        if(i == -3 || i == -1) {
            return 1;
        }

        // -20, -19 and -18 give 0, and -17 as the current type gives 2, while -17 as the next type
        // is handled at the end.
        switch (i) {
            case -20:
            case -19:
            case -18:
                return 0;
            case -17:
                return 2;
        }

        // -5001 and -5000 give 0; only types not matched so far reach the check on the next item.
        switch (i) {
            case -5001:
            case -5000: {
                return 0;
            }
        }


        // If the next type is -100000, -3, -2 or -1, the result is 1 whatever the current type is,
        // e.g. a 5 followed by -2 gives 1.
        switch (j) {
            case -100000:
            case -3:
            case -2:
            case -1:
                return 1;
            default: {
                // A positive type before -17 gives 1, but the test i > 0 is strict, so a 0 before
                // -17 skips both branches and gives 2.
                if(i > 0 && j == -17) {
                    return 1;
                } else if(i >= 0 && j >= 0) {
                    return 1;
                } else {
                    return 2;
                }
            }
        }
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Activity activity = this.activity;
        Fragment fragment = this.fragment;
        // Each case inflates its layout against parent with attachToRoot false, so the view takes
        // layout params from the RecyclerView but is attached by RecyclerView itself; every holder
        // gets the same activity and fragment pair.
        switch (viewType) {
            case 0: {
                ArticleViewHolder articleViewHolder = new ArticleViewHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.list_only_text, parent, false));
                return articleViewHolder;
            }
            case 1: {
                ArticleHolder3 articleViewHolder = new ArticleHolder3(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.list_single_pic, parent, false));
                return articleViewHolder;
            }
            case 2: {
                ArticleHolder2 articleViewHolder = new ArticleHolder2(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.list_multi_pic, parent, false));
                return articleViewHolder;
            }
            case 3: {
                LatestPicHolder articleViewHolder = new LatestPicHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.list_latest_pic, parent, false));
                return articleViewHolder;
            }
            case 4: {
                VideoListHolder articleViewHolder = new VideoListHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vskit_feed, parent, false));
               return articleViewHolder;
            }
            case 5: {
                FollowRecommendHolder articleViewHolder = new FollowRecommendHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.list_follow_recommend, parent, false));
                return articleViewHolder;
            }
            case 6: {
                VideoCardViewHolder articleViewHolder = new VideoCardViewHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_feed, parent, false));
                return articleViewHolder;
            }
            case 7: {
                ArticleCardViewHolder articleViewHolder = new ArticleCardViewHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.list_big_pic, parent, false));
                return articleViewHolder;
            }
            case 8: {
                FollowLabelHolder articleViewHolder = new FollowLabelHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.list_podcast_for_you, parent, false));
                return articleViewHolder;
            }
            case 9: {
                ArticleCardHolder articleViewHolder = new ArticleCardHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.list_podcast_audio, parent, false));
                return articleViewHolder;
            }
            case 10: {
                ListeningArticleHolder articleViewHolder = new ListeningArticleHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.list_podcast_audio_big, parent, false));
                return articleViewHolder;
            }
            case 11: {
                NewsArticleViewHolder articleViewHolder = new NewsArticleViewHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.list_boutique_comment, parent, false));
                return articleViewHolder;
            }
            case 12: {
                RelatedTopicsHolder articleViewHolder = new RelatedTopicsHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.list_related_topics, parent, false));
               return articleViewHolder;
            }

            case 15: {
                MicroBlogImageHolder imageHolder = new MicroBlogImageHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_micro_blog_article, parent, false));
                return imageHolder;
            }

            case 16: {
                MicroBlogVideoHolder imageHolder = new MicroBlogVideoHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_micro_blog_video, parent, false));
                return imageHolder;
            }

            case 19: {
                SpecialCoverageHolder imageHolder = new SpecialCoverageHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.list_special_topic, parent, false));
                return imageHolder;
            }
            // These three types share one holder class and the headlines_list layout, though
            // RecyclerView still pools their holders separately by type.
            case -12:
            case 20:
            case 22: {
                ArticleHolder imageHolder = new ArticleHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.headlines_list, parent, false));
                return imageHolder;
            }
            case 21: {
                LiveCardHolder imageHolder = new LiveCardHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.list_youtube_live, parent, false));
                return imageHolder;
            }
            case -1: {
                RefreshHolder imageHolder = new RefreshHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.mid_refresh, parent, false));
                return imageHolder;
            }
            case -2: {
                LoadingHolder imageHolder = new LoadingHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.list_loading, parent, false));
                return imageHolder;
            }
            case -3: { // for Ad
                AdHolder imageHolder = new AdHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.article_list_ad, parent, false));
                return imageHolder;
            }
            case -6: { //for news list
                NewsListHolder newsListHolder = new NewsListHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.list_related_news, parent, false));
                return newsListHolder;
            }
            case -7: {
                FollowLabelsHolder labelHolder = new FollowLabelsHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_football_follow, parent, false));
                return labelHolder;
            }

            case -8: {
                MatchListHolder labelHolder = new MatchListHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_football_recommend, parent, false));
                return labelHolder;
            }

            case -9: {
                RecommendMatchesHolder labelHolder = new RecommendMatchesHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_matches_for_you, parent, false));
                return labelHolder;
            }
            case -11: {
                HeadlineHolder holder = new HeadlineHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_headline_horizontal, parent, false));
                return holder;
            }
            case -13: {
                HeadlineNormalHolder holder = new HeadlineNormalHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_headline_normal, parent, false));
                return holder;
            }
            case -14: {
                LocationViewHolder2 locationViewHolder = new LocationViewHolder2(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_current_location_change_top, parent, false));
                return locationViewHolder;
            }
            case -15 : {
                AreaChangeHolder holder = new AreaChangeHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.bar_change_area_warning, parent, false));
                return holder;
            }
            case -16: {
                ListeningChannelView channelView = new ListeningChannelView(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_listening_channel, parent, false));
                return channelView;
            }
            case -17: {
                ReadMoreHolder holder = new ReadMoreHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_read_more, parent, false));
                return holder;
            }
            case -18: {
                SubtitleHolder holder = new SubtitleHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subtitle, parent, false));
                return holder;
            }
            case -19: {
                CommentViewHolder holder = new CommentViewHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_comment_item, parent, false));
                return holder;
            }
            case -20: {
                EmptyCommentViewHolder holder = new EmptyCommentViewHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_comment_empty_item, parent, false));
                return holder;
            }
            case -5000: {
                LabelListHolder labelListHolder = new LabelListHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.list_my_team, parent, false));
                return labelListHolder;
            }
            case -5001: {
                FollowLabelsBannerHolder labelListHolder = new FollowLabelsBannerHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_football_tab_diamond, parent, false));
                return labelListHolder;
            }
            case -5002: {
                FeaturedMatchHolder labelListHolder = new FeaturedMatchHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_main_matches, parent, false));
                return labelListHolder;
            }
            case -100000: {
                return new EmptyViewHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_item, parent, false));
            }
            // 6000 has no rule of its own in getLayoutType, where it counts as an ordinary
            // non-negative type.
            case 6000: {
                return new VoteCardHolder(activity, fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vote, parent, false));
            }
            // Any type without a case, for example 13, 14, 17, 18 or -4, ends here, and the
            // exception message carries the unmatched value.
            default:
                throw new RuntimeException("Error View type: " + viewType);
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder created above must be an ArticleViewHolder2, since the cast throws
        // ClassCastException otherwise; the holder then pulls its data from the presenter by
        // position.
        ArticleViewHolder2 articleViewHolder = (ArticleViewHolder2) holder;
        articleViewHolder.bind(position, this.provider);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List list) {
        ArticleViewHolder2 articleViewHolder = (ArticleViewHolder2) holder;
        // An empty payload list means a full rebind, and the base RecyclerView.Adapter
        // implementation forwards it to the two-argument onBindViewHolder above.
        if(list.isEmpty()) {
            super.onBindViewHolder(articleViewHolder, position, list);
            return;
        }
        // A non-empty payload list goes to the holder so it can apply a partial update instead of
        // rebinding the whole row.
        articleViewHolder.bindWithPayload(position, this.provider, list);
    }
}
