/*
 * Presenter for the listening home page that merges two independent RxJava requests into one flat
 * item list. getListenAuthors stores author follow data, and getListenChannelConfig stores
 * channels parsed from a remote config. Each successful request calls updateDataList, which
 * rebuilds dataList from both in a fixed order and asks the view to redraw. The content, empty and
 * error states shown by the view depend only on whether any authors are held. Both subscriptions
 * are passed to addDisposable.
 */
package com.fentedex.news.listening.presenter;

import android.text.TextUtils;

import com.fentedex.news.App;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.CommonConfigResponse;
import com.fentedex.news.listening.ListeningChannel;
import com.fentedex.news.listening.contract.ListenHomeContract;
import com.fentedex.news.listening.data.ListenAuthors;
import com.fentedex.news.listening.data.ListenTitle;
import com.fentedex.news.listening.data.RecommendAuthors;
import com.fentedex.news.listening.data.SubscribedAuthors;
import com.fentedex.news.widget.loadstate.core.ContentView;
import com.fentedex.news.widget.loadstate.callback.EmptyCallback;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.widget.loadstate.callback.NetworkErrorCallback;
import com.transsnet.news.more.common.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListenHomePagePresenter extends ListenHomeContract.Presenter {

    /**
     * Wrapper for the user's followed authors, created anew on each rebuild that has follows;
     * hideTipView changes its showTip flag.
     */
    private SubscribedAuthors subscribedAuthors;
    private ListenAuthors authors;
    private List<ListeningChannel> channelList = new ArrayList<>();

    private List<BaseData> dataList = new ArrayList<>();
    /**
     * The configValue last applied; a repeated identical answer is skipped so the list is not
     * rebuilt for nothing.
     */
    private String lastConfigValue = null;

    /**
     * Order is subscribed authors, recommended authors and channel follows, then a news title
     * followed by the listening channels. Sections with no entries are left out, and the title
     * appears only when there are channels.
     */
    private void updateDataList() {
        dataList.clear();
        if (authors != null && !authors.isEmpty()) {
            if (authors.userFollows != null && !authors.userFollows.isEmpty()) {
                subscribedAuthors = new SubscribedAuthors();
                subscribedAuthors.followLabelDataList = authors.userFollows;
                dataList.add(subscribedAuthors);
            }
            if (authors.recommendFollows != null && !authors.recommendFollows.isEmpty()) {
                RecommendAuthors recommendAuthors = new RecommendAuthors();
                recommendAuthors.followLabelDataList = authors.recommendFollows;
                dataList.add(recommendAuthors);
            }
            if (authors.channelFollows != null && !authors.channelFollows.isEmpty()) {
                dataList.addAll(authors.channelFollows);
            }
        }

        if (channelList != null && !channelList.isEmpty()) {
            dataList.add(new ListenTitle(App.instance.getString(R.string.news)));
            dataList.addAll(channelList);
        }

        ListenHomeContract.ListenHomeView view = getView();
        if (view != null) {
            view.notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, which updateDataList clears and refills in place, so callers holding
     * it see each rebuild.
     */
    @Override
    public List<BaseData> getDataList() {
        return dataList;
    }

    @Override
    public SubscribedAuthors getSubscribedList() {
        return subscribedAuthors;
    }


    @Override
    public void getListenAuthors() {
        ((ListenHomeContract.Model) model).getListenAuthors().subscribe(new Observer<BaseResponse<ListenAuthors>>() {

            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(BaseResponse<ListenAuthors> response) {
                // Null or empty data leaves the previously stored authors in place, and the view
                // state below is judged from those stored authors.
                ListenAuthors data = response.data;
                if (data != null && !data.isEmpty()) {
                    //show max 10 subscribed authors
                    if (data.userFollows != null && data.userFollows.size() > 10) {
                        data.userFollows = data.userFollows.subList(0, 10);
                    }
                    authors = data;

                    updateDataList();
                }

                ListenHomeContract.ListenHomeView view = getView();
                if (view == null) {
                    return;
                }
                // finishRefresh is called only on the content branch.
                if (authors != null && !authors.isEmpty()) {
                    view.showCallback(ContentView.class);
                    view.finishRefresh();
                } else {
                    view.showCallback(EmptyCallback.class);
                }
            }

            @Override
            public void onError(Throwable e) {
                ListenHomeContract.ListenHomeView view = getView();
                if (view == null) {
                    return;
                }
                if (authors != null && !authors.isEmpty()) {
                    if (e instanceof ConnectException) {
                        view.showToast(App.instance.getString(R.string.no_connect));
                    } else {
                        view.showToast(App.instance.getString(R.string.time_out));
                    }
                    view.finishRefresh();
                } else {
                    if (e instanceof ConnectException) {
                        view.showCallback(NetworkErrorCallback.class);
                    } else {
                        view.showCallback(ErrorCallback.class);
                    }
                }
            }

            @Override
            public void onComplete() {
            }
        });

    }

    @Override
    public void getListenChannelConfig() {
        ((ListenHomeContract.Model) model).getListenChannelConfig().subscribe(new Observer<BaseResponse<List<CommonConfigResponse>>>() {

            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(BaseResponse<List<CommonConfigResponse>> response) {
                List<CommonConfigResponse> data = response.data;
                if (data != null && data.size() > 0) {
                    CommonConfigResponse configResponse = data.get(0);
                    if (configResponse != null) {
                        String configValue = configResponse.getConfigValue();
                        if (!TextUtils.isEmpty(configValue) && !TextUtils.equals(configValue, lastConfigValue)) {
                            lastConfigValue = configValue;
                            channelList.clear();
                            try {
                                JSONObject listening = new JSONObject(configValue);
                                JSONArray listeningArray = listening.getJSONArray("listening");
                                for (int i = 0; i < listeningArray.length(); i++) {
                                    JSONObject jsonObject = (JSONObject) listeningArray.get(i);
                                    channelList.add(new ListeningChannel(jsonObject));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            updateDataList();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

    }

    @Override
    public void hideTipView() {
        if (subscribedAuthors != null && subscribedAuthors.showTip) {
            subscribedAuthors.showTip = false;
            ListenHomeContract.ListenHomeView view = getView();
            if (view != null) {
                view.notifyDataSetChanged();
            }
        }
    }
}
