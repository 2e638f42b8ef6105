/*
 * Shows the stored push notification history as a list with loading, empty and error states. Each
 * load first pulls new messages from the server and inserts the ones not seen before into the
 * local notification table. Only after that does it read the whole table back and hand the rows to
 * the adapter. A "turn on push" row goes at the top while notifications are off at system or app
 * level, and a footer row closes the list unless that turn-on row is the only item. A separate
 * stream trims the table once it holds more than 60 rows, and returning from the notification
 * settings screen reloads the list.
 */
package com.fentedex.news.fcm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.App;
import com.fentedex.news.adapter.NotificationAdapter;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.HistoryDb;
import com.fentedex.news.data.ListNotification;
import com.fentedex.news.data.NotificationBean;
import com.fentedex.news.data.NotificationDao;
import com.fentedex.news.data.PullData;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util.NotificationPrefs;
import com.fentedex.news.util2.IoIoTransformer;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.util2.NetworkUtils;
import com.fentedex.news.util2.ThreadUtils;
import com.fentedex.news.util2.UriUtils;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.vskit.state.NoDataCallback;
import com.fentedex.news.widget.loadstate.callback.LoadCallback;
import com.fentedex.news.widget.loadstate.core.LoadLayout;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.fentedex.news.widget.loadstate.callback.LoadingCallback;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.transsnet.news.more.common.R;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Instrumented
public class NotificationListFragment extends Fragment {

    public static NotificationListFragment newInstance() {
        return new NotificationListFragment();
    }

    private NotificationAdapter mAdapter;
    /**
     * Rows of the current load. They are cleared at the start of every loadData call and then
     * copied into the adapter's own notifications list, which is what the RecyclerView reads.
     */
    private List<NotificationBean> mDatas = new ArrayList<>();

    /**
     * Load-state wrapper built in onCreateView. loadData and the pull callbacks switch its shown
     * state, so it must exist before loadData runs; onViewCreated guarantees this by coming after
     * onCreateView.
     */
    private LoadService register;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        TraceMachine.enterMethod(getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);
        TraceMachine.exitMethod();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The enter call is paired with exitMethod just before the return, so any new return path
        // added here must call exitMethod too.
        TraceMachine.enterMethod(getClass().getName(),
                "onCreateView#(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;",
                null);
        final View view = inflater.inflate(R.layout.fragment_notification_list, container, false);
        // The error text is picked once, when the view is created, from the connectivity at that
        // moment. A later reload reuses it even if the connection has changed since.
        LoadServiceBuilder.Builder builder = new LoadServiceBuilder.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new NoDataCallback())
                .addCallback(new ErrorCallback(NetworkUtils.isNetworkConnected(App.instance) ? R.string.withdraw_error3 : R.string.check_connection_try));
        // The wrapper starts in the loading state until loadData switches it.
        builder.defaultCallback = LoadingCallback.class;
        // Tapping reload calls loadData again, which repeats the whole pull-then-read sequence.
        // The listener type is spelled out in full because inside this class the simple name
        // LoadCallback means the private nested interface.
        register = builder.build().register(view, new com.fentedex.news.widget.loadstate.callback.LoadCallback.OnReloadListener() {
            @Override
            public void onReload(View v) {
                loadData();
            }
        });
        // The LoadLayout is returned instead of the inflated view, so it becomes the fragment's
        // root and is the view passed to onViewCreated.
        LoadLayout loadLayout = register.loadLayout;
        TraceMachine.exitMethod();
        return loadLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.rv_notification_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new NotificationAdapter(getActivity(), this);
        recyclerView.setAdapter(mAdapter);
        // The adapter must be set before loadData, since the result subscriber writes into
        // mAdapter.notifications.
        loadData();
    }

    @SuppressLint("CheckResult")
    private void loadData() {
        // Every load starts from an empty mDatas and the loading state. The adapter keeps its old
        // rows until a new result replaces them.
        register.showCallback(LoadingCallback.class);
        mDatas.clear();
        NotificationDao notificationDao = HistoryDb.getInstance(App.instance).notificationDao();
        // The local query runs only inside the remote callback. That callback is called once the
        // pull finishes, also when it returns no messages or fails while history is stored, so
        // stored history is always shown.
        Observable.create(emitter -> loadDataFromRemote(() -> {
            // This query runs on whichever thread calls onLoaded: either the daemon task after it
            // inserts new rows, or the thread that delivered the pull result when nothing was
            // inserted. If the pull fails while the table is empty, onLoaded is not called, this
            // stream emits nothing, and the error state set by the pull stays.
            List<ListNotification> data = notificationDao.getData();
            List<NotificationBean> list = new ArrayList<>();
            if (data != null && data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    NotificationBean<ListNotification> bean = new NotificationBean<>();
                    bean.type = data.get(i).getType();
                    bean.data = data.get(i);
                    list.add(bean);
                }
            }
            // The turn-on row is added after the stored rows are read but at index 0, so an empty
            // table still yields a one-item list while notifications are off.
            addNotificationTurnOnItem(list);
            emitter.onNext(list);
            emitter.onComplete();
        })).compose(IoMainTransformer.INSTANCE).subscribe(o -> {
            List<NotificationBean> data = (List<NotificationBean>) o;
            // The list is empty only when the table has no rows and notifications are on at both
            // levels. The no-data state is then shown and the adapter is left unchanged.
            if(data.isEmpty()){
                register.showCallback(NoDataCallback.class);
                return;
            }

            // -1 is the "turn on push" item, -2 the list footer
            if (data.get(data.size() - 1).type != -1) {
                NotificationBean<Object> bean = new NotificationBean<>();
                bean.type = -2;
                data.add(bean);
            }

            register.showSuccess();
            mDatas.addAll(data);
            if (mDatas != null) {
                // The adapter's list is cleared and refilled in place, then notifyDataSetChanged
                // redraws every row.
                mAdapter.notifications.clear();
                mAdapter.notifications.addAll(mDatas);
            }
            mAdapter.notifyDataSetChanged();
        });

        // This stream runs alongside the pull rather than after it, so a trim can happen while new
        // rows are being inserted.
        Observable.create(emitter -> {
            emitter.onNext(notificationDao.getCount());
            emitter.onComplete();
        }).compose(IoIoTransformer.INSTANCE).subscribe(o -> {
            int count = (int) o;
            // The table is trimmed only above 60 rows: a count of 61 calls deleteOffset30, while a
            // count of exactly 60 leaves the table alone.
            if (count > 60) {
                HistoryDb.getInstance(App.instance).notificationDao().deleteOffset30();
            }
        });
    }

    /**
     * Pulls pending messages, stores the new ones, then calls callback.onLoaded once. The error
     * path calls it only when the table already holds rows.
     */
    @SuppressLint("CheckResult")
    private void loadDataFromRemote(final LoadCallback callback) {
        ApiFactory.createService(ApiService.class).pullNotificationMessage()
                .compose((ObservableTransformer<BaseResponse<List<PullData>>, BaseResponse<List<PullData>>>) IoIoTransformer.INSTANCE)
                .doOnNext(baseResponse -> {
                    // A bizCode other than 10000 only switches to the error state. The response
                    // still flows on and its data is expanded as usual, so a later non-empty read
                    // can replace the error state with the list.
                    if (baseResponse.bizCode != 10000) {
                        register.showCallback(ErrorCallback.class);
                    }
                })
                .flatMap(baseResponse -> Observable.fromIterable(baseResponse.data))
                .map(pullNotificationRespBody -> {
                    // Each PullData is copied into a NotificationInfo; the server's message
                    // becomes body, and subType is always null.
                    NotificationInfo info = new NotificationInfo();
                    info.type = pullNotificationRespBody.type;
                    info.url = pullNotificationRespBody.url;
                    info.picUrl = pullNotificationRespBody.picUrl;
                    info.title = pullNotificationRespBody.title;
                    info.body = pullNotificationRespBody.message;
                    info.subType = null;
                    info.duration = pullNotificationRespBody.duration;
                    info.postSource = pullNotificationRespBody.postSource;
                    info.pushTime = pullNotificationRespBody.pushTime;
                    info.specialCoverageId = pullNotificationRespBody.specialCoverageId;
                    return info;
                })
                .toList()
                .subscribe((infoList, throwable) -> {
                    // toList turns the stream into a single result, so the subscriber gets either
                    // the collected list or the throwable.
                    if (throwable != null) {
                        register.showCallback(ErrorCallback.class);
                        // getCount runs on the thread that delivered the error.
                        if (HistoryDb.getInstance(App.instance).notificationDao().getCount() > 0) {
                            callback.onLoaded();
                        }
                    } else {
                        if (infoList.size() > 0) {
                            // All inserts are done in one posted daemon task, and onLoaded is
                            // called at its end so the read in loadData sees every new row.
                            ThreadUtils.postToDaemon(() -> {
                                if (callback == null) {
                                    return;
                                }
                                for (NotificationInfo info : infoList) {

                                    // isCached is asked before the empty check, so an empty URL is
                                    // looked up too. cacheMessageId then marks each non-empty URL,
                                    // so the same URL later in this pull, or in a later pull while
                                    // the cache still holds it, is skipped.
                                    if (PushHandler.InstanceHolder.getInstance().isCached(info.url)) {
                                        continue;
                                    }

                                    if (TextUtils.isEmpty(info.url)) {
                                        continue;
                                    }
                                    // The URL is marked even when the row below is not inserted
                                    // for lack of an id, so such a message is not retried.
                                    PushHandler.InstanceHolder.getInstance().cacheMessageId(info.url);

                                    Uri uri = Uri.parse(info.url);
                                    ListNotification listNotification = new ListNotification();

                                    // Message types map to row types 3 to 8. A type not listed
                                    // here leaves the type unset on the ListNotification.
                                    if (TextUtils.equals("vskit", info.type)) {
                                        listNotification.setType(3);
                                    } else if (TextUtils.equals("football_match", info.type)) {
                                        listNotification.setType(4);
                                    } else if (TextUtils.equals("youtube", info.type)) {
                                        listNotification.setType(5);
                                    } else if (TextUtils.equals("listening", info.type)) {
                                        listNotification.setType(6);
                                    } else if (TextUtils.equals("specialCoverage", info.type)) {
                                        listNotification.setType(7);
                                    } else if (TextUtils.equals("live", info.type)) {
                                        listNotification.setType(8);
                                    } else if (TextUtils.equals("push", info.type) && uri.getHost() != null) {
                                        switch (uri.getHost()) {
                                            case "news_video_detail":
                                                listNotification.setType(2);
                                                break;
                                            case "news_article_detail":
                                                listNotification.setType(1);
                                                break;
                                        }
                                    }

                                    // Only messages whose URL has a non-empty id query parameter
                                    // are stored. Example: a push URL with host news_video_detail
                                    // and query id=57 becomes an unread type 2 row with
                                    // notification id 57.
                                    Map params = UriUtils.parseQueryParams(uri);
                                    String newsId = (String) params.get("id");
                                    if (!TextUtils.isEmpty(newsId)) {
                                        listNotification.setNotificationId(newsId);
                                        listNotification.setPushTime(info.pushTime);
                                        listNotification.setImgUrl(info.picUrl);
                                        listNotification.setDuration(info.duration);
                                        listNotification.setTitle(info.title);
                                        listNotification.setContent(info.body);
                                        listNotification.setAuthor(info.postSource);
                                        listNotification.setSpecialCoverageId(info.specialCoverageId);
                                        listNotification.setIsRead(0);

                                        HistoryDb.getInstance(App.instance).notificationDao().insert(listNotification);
                                    }
                                }

                                callback.onLoaded();
                            });
                        } else {
                            // An empty pull skips the daemon task and calls onLoaded right away on
                            // the delivering thread.
                            callback.onLoaded();
                        }
                    }
                });
    }

    /**
     * The row is added when the system has notifications off for the app or the app's own
     * preference is off, so either switch being off is enough.
     */
    private void addNotificationTurnOnItem(List<NotificationBean> list) {
        if (!NotificationPermissionHelper.isNotificationEnabled(App.instance) || !NotificationPrefs.isNotificationOn()) {
            NotificationBean<Object> bean = new NotificationBean<>();
            bean.type = -1;
            list.add(0, bean);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After returning from settings started with PUSH_SETTINGS_CODE, if the system now allows
        // notifications, the app preference is turned on as well and the list reloads without the
        // turn-on row. A return while notifications are still disabled changes nothing.
        if (requestCode == NotificationPermissionHelper.PUSH_SETTINGS_CODE && NotificationPermissionHelper.isNotificationEnabled(getContext())) {
            NotificationPrefs.setNotificationOn(true);
            loadData();
        } else if (requestCode == NotificationPermissionHelper.IN_APP_PUSH_SETTINGS_CODE && NotificationPrefs.isNotificationOn()) {
            loadData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the start and stop of this fragment to ApplicationStateMonitor with the class
        // name and method signature.
        ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);
    }

    /**
     * Nested callback that shadows the imported LoadCallback inside this class; onLoaded tells
     * loadData that the stored rows may now be read.
     */
    private interface LoadCallback {
        void onLoaded();
    }
}
