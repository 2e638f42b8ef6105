/*
 * Runs the offline-reading screen: it loads saved articles per channel from the database,
 * downloads new ones one channel at a time from the API, and switches between a download panel, a
 * progress ring and the article list. A download is a chain: startDownLoad requests the channel at
 * mCurrentIndex, and each response calls it again until the index passes the end of mChannelList,
 * when showFinishToast and onDownloadFinish update the UI. mListMap, keyed by channel id, is
 * filled both by the database load and by the network callbacks, and OfflineArticleAdapter is
 * built on it. Channel choices come from the update button, the settings activity result or the
 * download panel.
 */
package com.fentedex.news.offline;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.App;
import com.fentedex.news.base.NewsBaseFragment;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ChannelData;
import com.fentedex.news.data.ChannelItem;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.db.DbManager;
import com.fentedex.news.db.entity.OfflineArticle2;
import com.fentedex.news.db.dao.OfflineArticleListDao;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.newsdetail.SwitchReaderDialog;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util2.ThreadUtils;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OfflineSubFragment extends NewsBaseFragment implements View.OnClickListener, DownloadPanel.SettingFinishListener {
    /**
     * onActivityResult compares against the literal 456, so this value and that literal must stay
     * equal.
     */
    public static final int LIST_REQUEST_CODE = 456;
    /**
     * Passed to startActivityForResult; onActivityResult matches it as the literal 123.
     */
    private static final int SETTING_REQUEST_CODE = 123;
    protected View mView;
    /**
     * Index of the next channel to fetch; startDownLoad increments it after reading, and it also
     * sets the ring's progress fraction.
     */
    int mCurrentIndex = 0;
    private RecyclerView mRecyclerView;
    private ApiService mApiService = ApiFactory.createService(ApiService.class);
    private DownloadPanel mDownloadPanel;
    private LayoutInflater mInflater;
    private List<OfflineChannelItem> mChannelList = new ArrayList<>();
    /**
     * Articles requested per channel; 10 by default, then replaced by the settings result, the
     * saved preference or the download panel's choice.
     */
    private int mArticleUnit = 10;
    private TextView mUpdateView;
    private View mSettingsContainer;
    private OfflineArticleAdapter mAdapter;
    private ProgressView mProgressView;
    private TextView mProgressTv;
    private View mProgressContainer;
    private ArrayList<OfflineChannelItem> mSettingItems = new ArrayList<>();
    /**
     * The request in flight, kept so that a tap on the progress ring can cancel it.
     */
    private Call<BaseResponse<List<ListArticle>>> mPending;
    /**
     * When nothing is stored, this keeps the settings bar visible instead of the download panel.
     * resetProgressStatus clears it, so onActivityResult sets it after that call.
     */
    private boolean fromSetting;
    /**
     * LinkedHashMap keeps channels in insertion order, which for the database load is the order
     * ChannelItem lists them.
     */
    private LinkedHashMap<String, List<OfflineArticle2>> mListMap = new LinkedHashMap();
    /**
     * Running total of articles received in the current download; used in the progress text and in
     * the finish toast.
     */
    private int mUpdateCount = 0;

    public static OfflineSubFragment newInstance() {
        Bundle args = new Bundle();
        OfflineSubFragment fragment = new OfflineSubFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initData();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused across view recreations and detached from its old parent
        // first, because a View can have only one parent.
        if(this.mView != null) {
            ViewGroup parent = (ViewGroup)this.mView.getParent();
            if(parent != null) {
                parent.removeView(this.mView);
            }

            return this.mView;
        } else {
            this.mInflater = LayoutInflater.from(this.getContext());
            this.mView = this.mInflater.inflate(com.transsnet.news.more.common.R.layout.fragment_offline_sub, container, false);
            this.mRecyclerView = (RecyclerView)this.mView.findViewById(R.id.recycler);
            mRecyclerView.setNestedScrollingEnabled(false);
            this.mRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
            this.mUpdateView = (TextView)this.mView.findViewById(com.transsnet.news.more.common.R.id.update_btn);
            Drawable updateIcon = AppCompatResources.getDrawable(this.getContext(), com.transsnet.news.more.common.R.drawable.ic_history);
            this.mUpdateView.setCompoundDrawablesRelativeWithIntrinsicBounds(updateIcon, null, null, null);
            this.mUpdateView.setOnClickListener(this);
            this.refreshUpdateTimeView();
            TextView clearBtn = (TextView)this.mView.findViewById(R.id.clear_btn);
            Drawable deleteIcon = AppCompatResources.getDrawable(this.getContext(), com.transsnet.news.more.common.R.drawable.ic_delete);
            clearBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(deleteIcon, null, null, null);
            clearBtn.setOnClickListener(this);
            TextView settingBtn = (TextView)this.mView.findViewById(R.id.setting_btn);
            Drawable settingIcon = AppCompatResources.getDrawable(this.getContext(), com.transsnet.news.more.common.R.drawable.ic_setting);
            settingBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(settingIcon, null, null, null);
            settingBtn.setOnClickListener(this);
            this.mDownloadPanel = (DownloadPanel)this.mView.findViewById(R.id.download_panel);
            // The panel offers every channel built by initData and reports its choice to this
            // fragment through onSettingFinish.
            this.mDownloadPanel.setChannels(this.mSettingItems, true);
            this.mDownloadPanel.setClickListener(this);
            this.mProgressView = (ProgressView)this.mView.findViewById(R.id.progress_view);
            this.mProgressTv = (TextView)this.mView.findViewById(R.id.progress_tv);
            this.mProgressContainer = this.mView.findViewById(R.id.progress_container);
            // Tapping the ring cancels the running download; see onClick.
            this.mProgressView.setOnClickListener(this);
            this.mSettingsContainer = this.mView.findViewById(R.id.top_setting_container);
            return this.mView;
        }
    }

    private void refreshUpdateTimeView() {
        // With no stored time the current time is used, so the label reads as just updated.
        long lastUpdateTimeMils = SharedPrefsProvider.getMainPrefs().getLong("last_update_time_mils", System.currentTimeMillis());
        this.mUpdateView.setText(this.getUpdatedMinString(lastUpdateTimeMils));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The relative label depends on the current clock, so it is recomputed on every resume.
        this.refreshUpdateTimeView();
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The database query runs off the main thread; the UI update is posted back to the main
        // thread because views may only be touched there.
        ThreadUtils.postToDaemon(new Runnable() {
            @Override
            public final void run() {
                OfflineSubFragment.this.loadDataFromDb();

                ThreadUtils.postToMain(new Runnable() {
                    @Override
                    public final void run() {
                        OfflineSubFragment.this.onDownloadFinish();
                    }
                });
            }
        });
    }

    /**
     * Picks a label from the elapsed milliseconds: at least 48 hours, at least 24 hours, over 1
     * hour as whole hours, over 5 minutes as whole minutes, else just updated. For example
     * 7,200,000 ms gives 2 hours and 600,000 ms gives 10 minutes; exactly 3,600,000 ms falls into
     * the minute branch and gives 60.
     */
    private String getUpdatedMinString(long lastUpdateTimeMils) {
        long deltaTime = System.currentTimeMillis() - lastUpdateTimeMils;
        return deltaTime >= 172800000L ? App.instance.getString(R.string.downloa_new_articles) : (deltaTime >= 86400000L ? App.instance.getString(R.string.updated_1_d_ago) : (deltaTime > 3600000L ? TextFormatter.getFormattedString(App.instance, R.string.updated_h_prefix_ago, deltaTime / 3600000L) : (deltaTime > 300000L ? TextFormatter.getFormattedString(App.instance, R.string.updated_min_prefix_ago, deltaTime / 60000L) : App.instance.getString(R.string.just_updated))));
    }

    /**
     * Chooses what is shown after a load, a download or a clear. With any stored channel, the list
     * is shown and the adapter is created once and afterwards only notified. With none, the list
     * is hidden and either the settings bar (after a download started from the settings screen) or
     * the download panel is shown; an existing adapter is still notified so it re-reads the
     * emptied map.
     */
    private void onDownloadFinish() {
        this.refreshUpdateTimeView();
        if (this.mListMap.size() > 0) {
            this.mDownloadPanel.setVisibility(8);
            this.mRecyclerView.setVisibility(View.VISIBLE);
            if (this.mAdapter == null) {
                this.mAdapter = new OfflineArticleAdapter(this, this.mListMap);
                this.mSettingsContainer.setVisibility(View.VISIBLE);
                this.mRecyclerView.setAdapter(this.mAdapter);
            } else {
                this.mAdapter.notifyDataSetChanged();
            }
        } else {
            if (this.fromSetting) {
                this.mSettingsContainer.setVisibility(View.VISIBLE);
                this.mDownloadPanel.setVisibility(8);
            } else {
                this.mSettingsContainer.setVisibility(8);
                this.mDownloadPanel.setVisibility(View.VISIBLE);
            }

            if(this.mAdapter != null) {
                this.mAdapter.notifyDataSetChanged();
            }

            this.mRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds mListMap from the database with one query per known channel. Rows come back in
     * ascending id order and are reversed, so the highest id comes first. Channels with no saved
     * rows get no entry, so an empty map means nothing is stored. Runs on the daemon thread
     * started in onActivityCreated.
     */
    private void loadDataFromDb() {
        this.mListMap.clear();
        Iterator iterator = ChannelItem.getChannelItems().iterator();

        while (iterator.hasNext()) {
            ChannelData item = (ChannelData) iterator.next();
            List offlineData = org.greenrobot.greendao.query.QueryBuilder.internalCreate(DbManager.getDaoSession().offlineArticleListDao).where(OfflineArticleListDao.Properties.channelId.eq(item.channelId)).orderAsc(OfflineArticleListDao.Properties.id).list();
            if (offlineData.size() > 0) {
                Collections.reverse(offlineData);
                mListMap.put(item.channelId, offlineData);
            }
        }

    }

    /**
     * Builds the panel's channel choices from every known channel. The fields are crossed:
     * channelId gets the source's name and channelName its id, and startDownLoad depends on this
     * when it sends item.channelName as the request's channel id.
     */
    private void initData() {
        mSettingItems.clear();
        Iterator iterator = ChannelItem.getChannelItems().iterator();

        OfflineChannelItem item;
        while(iterator.hasNext()) {
            ChannelData data = (ChannelData)iterator.next();
            item = new OfflineChannelItem();
            item.channelId = data.channelName;
            item.channelName = data.channelId;
            this.mSettingItems.add(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; any other result is ignored.
        if(resultCode == -1) {
            // Settings screen result: the chosen channels and article count replace the current
            // ones, and a download starts at once. A missing or empty list changes nothing except
            // the article count, which is read before the check.
            if(requestCode == 123) {
                if(data != null) {
                    List list = data.getParcelableArrayListExtra("key_selected_list");
                    this.mArticleUnit = data.getIntExtra("key_selected_article_unit", 10);
                    if(list != null && list.size() > 0) {
                        this.mChannelList.clear();
                        this.mChannelList.addAll(list);
                        this.resetProgressStatus();
                        // Set after resetProgressStatus, because that method clears it.
                        this.fromSetting = true;
                        this.initData();
                        this.mDownloadPanel.setChannels(this.mSettingItems, true);
                        this.startDownLoad();
                    }

                    return;
                }
            } else if(requestCode == 456) {
                this.mAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Prepares a new download: hides the panel and the settings bar, shows the progress area, and
     * resets the index and the count. Each download entry point calls it before startDownLoad.
     */
    private void resetProgressStatus() {
        this.mDownloadPanel.setVisibility(8);
        this.mSettingsContainer.setVisibility(8);
        this.mProgressContainer.setVisibility(View.VISIBLE);
        this.mCurrentIndex = 0;
        this.mUpdateCount = 0;
        this.fromSetting = false;
    }

    /**
     * Moves the download on by one channel per call. It first redraws progress: 3 channels at 10
     * articles give a max of 30, and at index 1 the ring shows 1/3, about 0.33. Once the index
     * reaches the list size, it finishes with the toast and brings back the settings bar.
     * Otherwise it requests the channel at the index and increments the index, and the callback
     * calls this method again, so channels are fetched strictly one after another.
     */
    private void startDownLoad() {
        int max = this.mChannelList.size() * this.mArticleUnit;
        this.mProgressView.setProgress(1.0F * (float)this.mCurrentIndex / (float)this.mChannelList.size());
        mProgressTv.setText(TextFormatter.getFormattedString(App.instance, R.string.downloading_articles_prefix, mUpdateCount, max));
        if(this.mCurrentIndex >= this.mChannelList.size()) {
            this.showFinishToast();
            this.mProgressView.setProgress(0.0F);
            this.mSettingsContainer.setVisibility(View.VISIBLE);
            this.mProgressContainer.setVisibility(8);
        } else {
            this.mSettingsContainer.setVisibility(8);
            this.mProgressContainer.setVisibility(View.VISIBLE);
            OfflineChannelItem item = this.mChannelList.get(this.mCurrentIndex++);
            // item.channelName holds the channel id and item.channelId the display name, matching
            // how initData and prepareSettingsData fill them.
            final String channelId = item.channelName;
            final String channelName = item.channelId;
            this.mPending = this.mApiService.getOfflineArticles(channelId, this.mArticleUnit);
            this.mPending.enqueue(new Callback<BaseResponse<List<ListArticle>>>() {
                @Override
                public final void onResponse(Call<BaseResponse<List<ListArticle>>> call, Response<BaseResponse<List<ListArticle>>> response) {
                    // The result is dropped when the activity is gone or finishing, the fragment
                    // is detached, or the call was cancelled from the ring; the chain then stops
                    // because startDownLoad is not called.
                    if (OfflineSubFragment.this.getActivity() != null && !OfflineSubFragment.this.getActivity().isFinishing() && !call.isCanceled() && !OfflineSubFragment.this.isDetached()) {
                        // Only bizCode 10000 counts as success; any other response stores nothing
                        // but still moves on to the next channel.
                        if (response.isSuccessful() && response.body() != null && response.body().bizCode == 10000) {
                            List dataList = mListMap.get(channelId);
                            if (dataList == null) {
                                dataList = new ArrayList();
                            }
                            // dataList feeds the adapter, dataToSave is written to the database
                            final List<OfflineArticle2> dataToSave = new ArrayList();
                            List resultData = response.body().data;
                            mUpdateCount += resultData.size();
                            ListArticle data;
                            OfflineArticle2 article;
                            // Each article is inserted at index 0, so the response's last item
                            // ends up at the front, ahead of entries already there. Two objects
                            // are built per item: a short one for display and a full one for the
                            // database.
                            for (Iterator iterator = resultData.iterator(); iterator.hasNext(); ((List) dataList).add(0, article)) {
                                data = (ListArticle) iterator.next();
                                article = new OfflineArticle2();
                                article.articleId = data.id;
                                article.articleTitle = data.title;
                                article.channelId = channelId;
                                article.body = data.body;
                                article.channelName = channelName;
                                OfflineArticle2 art2 = new OfflineArticle2();
                                art2.articleId = data.id;
                                art2.articleTitle = data.title;
                                art2.body = data.body;
                                art2.releaseTime = data.releaseTime;
                                art2.updateTime = data.postTime;
                                art2.originUrl = data.originUrl;
                                art2.channelName = channelName;
                                art2.channelId = channelId;
                                art2.logoImgUrl = data.publisher == null ? null : data.publisher.logo;
                                art2.source = data.publisher == null ? null : data.publisher.name;
                                art2.headerLogoUrl = data.headerLogoUrl;
                                dataToSave.add(art2);
                            }

                            // Needed for a channel that had no entry yet; for an existing channel
                            // the same list object is already mapped.
                            mListMap.put(channelId, (List) dataList);
                            if (mAdapter == null) {
                                mAdapter = new OfflineArticleAdapter(OfflineSubFragment.this, mListMap);
                                mRecyclerView.setAdapter(mAdapter);
                            } else {
                                mAdapter.updateChannelArticles(mListMap);
                            }

                            mRecyclerView.setVisibility(View.VISIBLE);
                            // The rows are written on a daemon thread so the main thread is not
                            // blocked; the download goes on without waiting for the write.
                            ThreadUtils.postToDaemon(new Runnable() {
                                @Override
                                public final void run() {
                                    for (OfflineArticle2 offlineArticle2 : dataToSave) {
                                        DbManager.getDaoSession().offlineArticleListDao.insertOrReplace(offlineArticle2);
                                    }
                                }
                            });

                        }

                        // Continues with the next channel, also after an unsuccessful response.
                        startDownLoad();
                    }
                }

                @Override
                public final void onFailure(Call<BaseResponse<List<ListArticle>>> call, Throwable t) {
                    if (OfflineSubFragment.this.getActivity() != null && !OfflineSubFragment.this.getActivity().isFinishing() && !call.isCanceled() && !OfflineSubFragment.this.isDetached()) {
                        showFinishToast();
                    }
                }
            });
        }
    }

    /**
     * Ends a download: refreshes what is shown, then toasts the downloaded count, or a failure
     * message when the count is zero. Also called after cancellation and after a network failure.
     */
    private void showFinishToast() {
        this.onDownloadFinish();
        if(this.mUpdateCount > 0) {
            String s = TextFormatter.getFormattedString(this.getContext(), R.string.successfully_downloaded_prefix, this.mUpdateCount);
            ToastUtils.makeText(App.instance, s, Toast.LENGTH_SHORT).show();
        } else {
            ToastUtils.makeText(App.instance, App.instance.getString(R.string.failed_download), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(final View v) {
        int viewId = v.getId();
        // Cancelling works through the callbacks' isCanceled check, which stops the chain; nothing
        // happens until a request has been made at least once.
        if(viewId == R.id.progress_view) {
            if(this.mPending != null) {
                this.mPending.cancel();
                this.mProgressContainer.setVisibility(8);
                this.mProgressView.setProgress(0.0F);
                this.mSettingsContainer.setVisibility(View.VISIBLE);
                this.showFinishToast();
            }
        } else {
            if (viewId == com.transsnet.news.more.common.R.id.setting_btn) {
                Intent intent = new Intent(this.getActivity(), OfflineSettingsActivity.class);
                intent.putParcelableArrayListExtra("key_channel_list", this.mSettingItems);
                this.startActivityForResult(intent, SETTING_REQUEST_CODE);
                return;
            }

            // prepareSettingsData must run before startDownLoad so that mChannelList is filled.
            // The update time is saved when the download starts, not when it finishes.
            if (viewId == com.transsnet.news.more.common.R.id.update_btn) {
                this.resetProgressStatus();
                this.prepareSettingsData();
                this.startDownLoad();
                SharedPrefsProvider.getMainPrefs().edit().putLong("last_update_time_mils", System.currentTimeMillis()).apply();
                this.refreshUpdateTimeView();
                return;
            }

            // Asks for confirmation before deleting every stored offline article.
            if (viewId == R.id.clear_btn && this.getActivity() != null) {
                final SwitchReaderDialog dialog = new SwitchReaderDialog(this.getActivity());
                dialog.titleView.setText(R.string.clear_offline_tip);
                dialog.confirmView.setText(R.string.confirm);
                dialog.listener = new SwitchReaderDialog.DialogActionListener() {
                    @Override
                    public final void onCancel() {
                        dialog.dismiss();
                    }

                    @Override
                    public final void onConfirm() {
                        // Memory is cleared at once and the table is deleted on a daemon thread;
                        // fromSetting is reset so onDownloadFinish shows the download panel.
                        mListMap.clear();
                        ThreadUtils.postToDaemon(new Runnable() {
                            @Override
                            public final void run() {
                                DbManager.getDaoSession().offlineArticleListDao.deleteAll();
                            }
                        });

                        fromSetting = false;
                        onDownloadFinish();
                    }
                };
                dialog.show();
                return;
            }
        }

    }


    /**
     * Fills mChannelList only when it is empty, so once it is filled later update taps reuse the
     * same channels. It keeps, in the full channel order, each channel whose id is in the saved
     * selection, with the same crossed fields as initData. With no match it falls back to the
     * first two known channels, which requires at least two to exist.
     */
    private void prepareSettingsData() {
        if(this.mChannelList.size() == 0) {
            // Article count saved by the settings, or 10 when none is saved.
            this.mArticleUnit = SharedPrefsProvider.getMainPrefs().getInt("settins_channel_article_unit", 10);
            List selectedList = OfflineChannelSettings.getSavedChannels();
            List allList = ChannelItem.getChannelItems();
            if (selectedList != null) {
                for (Iterator iterator = allList.iterator(); iterator.hasNext(); ) {
                    ChannelData channelData = (ChannelData) iterator.next();
                    if (selectedList.contains(channelData.channelId)) {
                        OfflineChannelItem data = new OfflineChannelItem();
                        data.channelName = channelData.channelId;
                        data.channelId = channelData.channelName;
                        this.mChannelList.add(data);
                    }
                }
            }

            if(this.mChannelList.size() == 0) {
                for(int index = 0; index < 2; ++index) {
                    OfflineChannelItem item = new OfflineChannelItem();
                    ChannelData channelData = (ChannelData)allList.get(index);
                    item.channelName = channelData.channelId;
                    item.channelId = channelData.channelName;
                    this.mChannelList.add(item);
                }
            }

        }
    }

    @Override
    public void onSettingFinish(ArrayList<OfflineChannelItem> channelIds, int data) {
        this.mChannelList.clear();
        this.mChannelList.addAll(channelIds);
        this.mArticleUnit = data;
        this.resetProgressStatus();
        this.startDownLoad();
    }
}
