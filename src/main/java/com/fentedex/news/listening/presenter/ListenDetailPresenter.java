/*
 * Loads an audio item's detail and its recommended podcasts through the contract model, and pushes
 * results to the view when one is attached. Each request rejects responses whose bizCode is not
 * 10000 by throwing BizCodeException inside doOnNext, which turns them into onError. Each
 * request's Disposable is handed to addDisposable. Detail errors change the view's loading or
 * error state, while recommendation errors are ignored.
 */
package com.fentedex.news.listening.presenter;

import com.fentedex.news.data.AudioVO;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.PodcastData;
import com.fentedex.news.listening.contract.ListenDetailContract;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observer;

import kotlin.jvm.internal.Intrinsics;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.List;

public final class ListenDetailPresenter extends ListenDetailContract.Presenter {

    @Override
    public final void initData(String id) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        model.getAudioDetail(id)
                .doOnNext(new Consumer<BaseResponse<AudioVO>>() {
                    @Override
                    public final void accept(BaseResponse<AudioVO> listBaseResponse) {
                        // Throwing here ends the stream, so onNext never sees a non-10000
                        // response.
                        if(listBaseResponse.bizCode != 10000) {
                            throw rethrow(new BizCodeException());
                        }
                    }
                })
                .subscribe(new Observer<BaseResponse<AudioVO>>() {

                    @Override
                    public final void onSubscribe(Disposable disposable) {
                        Intrinsics.checkParameterIsNotNull(disposable, "d");
                        // Hands the subscription to the presenter's addDisposable.
                        addDisposable(disposable);
                    }

                    @Override
                    public final void onNext(BaseResponse<AudioVO> listBaseResponse) {
                        Intrinsics.checkParameterIsNotNull(listBaseResponse, "listBaseResponse");
                        ListenDetailContract.ListenDetailView view = getView();
                        if (view != null) {
                            // A response with data shows the detail; one with null data shows the
                            // loading state instead.
                            AudioVO data = listBaseResponse.data;
                            if (data != null) {
                                view.showAudioDetail(data);
                            }
                            if (listBaseResponse.data == null) {
                                ListenDetailContract.ListenDetailView view2 = getView();
                                if (view2 != null) {
                                    view2.showLoading();
                                }
                            }
                        }
                    }

                    @Override
                    public final void onError(Throwable e) {
                        Intrinsics.checkParameterIsNotNull(e, "e");
                        // Network failures show the error view. Every other error, including
                        // BizCodeException from a bad bizCode, only hides loading.
                        if ((e instanceof ConnectException) || (e instanceof UnknownHostException)) {
                            ListenDetailContract.ListenDetailView view = getView();
                            if (view != null) {
                                view.showError();
                                return;
                            }
                            return;
                        }
                        ListenDetailContract.ListenDetailView view2 = getView();
                        if (view2 != null) {
                            view2.hideLoading();
                        }
                    }

                    @Override
                    public final void onComplete() {
                    }
                });
    }

    @Override
    public final void recommendPodcast(String resourceId) {
        Intrinsics.checkParameterIsNotNull(resourceId, "id");
        model.recommendPodcasts(resourceId)
                .doOnNext(new Consumer<BaseResponse<List<PodcastData>>>() {
                    @Override
                    public final void accept(BaseResponse<List<PodcastData>> listBaseResponse) {
                        if(listBaseResponse.bizCode != 10000) {
                            throw rethrow(new BizCodeException());
                        }
                    }
                })
                .subscribe(new Observer<BaseResponse<List<PodcastData>>>() {

                    @Override
                    public final void onSubscribe(Disposable disposable) {
                        Intrinsics.checkParameterIsNotNull(disposable, "d");
                        addDisposable(disposable);
                    }

                    @Override
                    public final void onNext(BaseResponse<List<PodcastData>> listBaseResponse) {
                        Intrinsics.checkParameterIsNotNull(listBaseResponse, "listBaseResponse");
                        ListenDetailContract.ListenDetailView view = getView();
                        if (view != null) {
                            List<PodcastData> data = listBaseResponse.data;
                            // A null list is ignored, and the view stays as it was.
                            if (data != null) {
                                view.showRecommendPodcasts(data);
                            }
                        }
                    }

                    @Override
                    public final void onError(Throwable e) {
                        // Recommendation failures, whether from the network or from bizCode, are
                        // dropped without touching the view.
                        Intrinsics.checkParameterIsNotNull(e, "e");
                    }

                    @Override
                    public final void onComplete() {
                        // do nothing
                    }
                });
    }

    // Throws a checked exception from a callback whose signature does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call sites, so the checked BizCodeException
        // passes through accept, which declares no checked exceptions. The cast is erased, and the
        // method never returns, which lets callers write throw.
        throw (T) thrown;
    }

    /**
     * Marks a response whose bizCode is not 10000; it carries no message or cause.
     */
    private final class BizCodeException extends Exception {
        public BizCodeException() {
        }
    }
}
