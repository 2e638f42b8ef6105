/*
 * Loads a podcast author's audio list page by page and keeps the accumulated rows that the bound
 * adapter displays. Each page is requested with the id of the last audio received as the cursor.
 * The rows are appended to dataList and copied in full into PlaylistCache under the author id.
 * View load states are chosen from the page and the current list. clearData resets the cursor, so
 * the next loadAudioList starts from the first page again, and notifyPlayerChanged redraws the
 * rows of the playing and previous audio.
 */
package com.fentedex.news.listening.presenter;

import android.text.TextUtils;

import com.fentedex.news.App;
import com.fentedex.news.data.AudioVO;
import com.fentedex.news.data.AuthorAudio;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.listening.adapter.PodcastAudioAdapter;
import com.fentedex.news.listening.contract.PodcastAuthorContract;
import com.fentedex.news.listening.player.PlaylistCache;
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

public class PodcastAuthorPresenter extends PodcastAuthorContract.Presenter {
    private List<AudioVO> dataList = new ArrayList<>();
    private PodcastAudioAdapter adapter;
    /**
     * Paging cursor: an empty string means the next request is the first page; otherwise it holds
     * the id of the last audio received.
     */
    private String lastId = "";
    private String authorId;
    private int totalNum;
    private int sortType;

    @Override
    public void bindAdapter(PodcastAudioAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void loadAudioList(String authorId, int p, int sortType) {
        this.authorId = authorId;
        this.sortType = sortType;
        // Only a first-page load empties the author's cached playlist, so later pages extend it
        // rather than restart it.
        if (TextUtils.isEmpty(lastId)) {
            PlaylistCache.getInstance().getAudioList(authorId).clear();
        }
        model.getPodcastAudioList(authorId, lastId, p, sortType).subscribe(new Observer<BaseResponse<AuthorAudio>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Registering the subscription with addDisposable lets the presenter's base
                // dispose it with the presenter.
                addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<AuthorAudio> stringBaseResponse) {
                AuthorAudio authorAudio = stringBaseResponse.data;
                List<AudioVO> audios = null;
                if (authorAudio != null) {
                    audios = authorAudio.getAudios();
                    // The total count is taken only from the first page; later pages leave it
                    // unchanged.
                    if (TextUtils.isEmpty(lastId)) {
                        totalNum = authorAudio.getTotalNum();
                    }
                }
                if (audios == null) {
                    audios = new ArrayList<>();
                }
                // An empty page leaves the cursor where it was, so repeating the request asks for
                // the same position.
                if (!audios.isEmpty()) {
                    lastId = audios.get(audios.size() - 1).id;
                }

                PodcastAuthorContract.PodcastAuthorView view = getView();
                // No rows at all shows the empty state, and an empty page after earlier rows ends
                // paging. Otherwise the page is appended; with no view attached, an empty page
                // also lands there and only rewrites the cache.
                if (audios.isEmpty() && dataList.isEmpty() && view != null) {
                    view.showCallback(EmptyCallback.class);
                } else if (audios.isEmpty() && view != null) {
                    view.finishLoadMoreWithNoMoreData();
                } else {
                    // Size taken before addAll is where the new rows start: 20 existing rows and a
                    // page of 10 give notifyItemRangeInserted(20, 10).
                    int count = dataList.size();
                    dataList.addAll(audios);
                    // The cache is replaced with the whole accumulated list, so it always mirrors
                    // dataList rather than just the new page.
                    PlaylistCache.getInstance().getAudioList(authorId).clear();
                    PlaylistCache.getInstance().getAudioList(authorId).addAll(dataList);

                    if (view != null) {
                        view.showCallback(ContentView.class);
                        if (adapter != null) {
                            adapter.notifyItemRangeInserted(count, audios.size());
                        }
                        view.finishLoadMore();
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                PodcastAuthorContract.PodcastAuthorView view = getView();
                if (view == null) {
                    return;
                }

                // With no rows yet the failure takes the full-screen state, network error for
                // ConnectException and generic error otherwise. With rows already shown, a toast
                // appears and load-more is finished so the footer stops spinning; any non-connect
                // error shows the time_out text.
                if (dataList.isEmpty()) {
                    if (e instanceof ConnectException) {
                        view.showCallback(NetworkErrorCallback.class);
                    } else {
                        view.showCallback(ErrorCallback.class);
                    }
                } else {
                    if (e instanceof ConnectException) {
                        view.showToast(App.instance.getString(R.string.no_connect));
                    } else {
                        view.showToast(App.instance.getString(R.string.time_out));
                    }
                    view.finishLoadMore();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public List<AudioVO> getDataList() {
        // Returns the live list backing the adapter, so changes made through it change what the
        // adapter shows.
        return dataList;
    }

    @Override
    public AudioVO getItem(int i) {
        // An index past the end gives null instead of throwing.
        if (i < dataList.size()) {
            return dataList.get(i);
        }
        return null;
    }

    @Override
    public String getAuthorId() {
        return authorId;
    }

    @Override
    public int getTotalNum() {
        return totalNum;
    }

    @Override
    public int getSortType() {
        return sortType;
    }

    @Override
    public void clearData() {
        // Emptying the list and the cursor means the next loadAudioList re-fetches the first page
        // and clears the cached playlist; authorId and sortType keep their values.
        dataList.clear();
        totalNum = 0;
        lastId = "";

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

	@Override
	public void notifyPlayerChanged(String playing, String pre) {
        AudioVO audio;
        // Every row whose id matches the playing id or the previous id is redrawn, so both the
        // newly playing and the stopped row update.
        for (int i = 0; i < dataList.size(); i++) {
            audio = dataList.get(i);

            if (TextUtils.equals(audio.id, playing)) {
                adapter.notifyItemChanged(i);
            } else {
                if (TextUtils.equals(audio.id, pre)) {
                    adapter.notifyItemChanged(i);
                }
            }
        }
	}
}
