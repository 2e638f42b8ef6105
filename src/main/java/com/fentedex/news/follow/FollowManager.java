/*
 * Flips a label's follow state through the follow or unfollow API, then updates shared state: the
 * label object, a bus event carrying the new state, and the followed-label store kept by
 * FollowLabelHelper. The single lazily created instance holds no fields, so toggleFollow works
 * only through its arguments and static helpers. Two static helpers draw a label avatar, falling
 * back to a first-letter image or a placeholder when there is no logo. The callback hears success
 * or failure before the follow-state side effects run.
 */
package com.fentedex.news.follow;

import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.App;
import com.fentedex.news.base2.FollowLabelHolder;
import com.fentedex.news.channel.FollowLabelHelper;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.detailmore.FirstFollowActivity;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.widget.CircleImageView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.transsnet.news.more.common.R;

import java.util.List;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class FollowManager {

    /**
     * Receives the result of toggleFollow. onSuccess gets the new follow state. onFailure carries
     * no reason, whether the input was invalid, the server rejected the request, or the request
     * itself failed.
     */
    public interface FollowCallback {
        void onSuccess(boolean isFollow);
        void onFailure();
    }

    public static void bindVipAvatar(CircleImageView avatar, FollowLabelData data) {
        avatar.setIsVip(data.isVip);
        loadLogoOrPlaceholder(avatar, data, R.drawable.ic_follow_default);
    }

    /**
     * With an empty logo, a name gives a generated avatar from its first character: "Arsenal"
     * gives "A". With no name either, the caller's defaultImage is shown. With a logo, the fixed
     * follow default drawable is used as both placeholder and error image, not defaultImage.
     */
    public static void loadLogoOrPlaceholder(ImageView imageView, final FollowLabelData followLabelData, @DrawableRes int defaultImage) {
        if (TextUtils.isEmpty(followLabelData.logo)){
            if (!TextUtils.isEmpty(followLabelData.getName())) {
                imageView.setImageBitmap(ImageLoadUtils.createDefaultAvatar(imageView.getContext(), followLabelData.getName().substring(0, 1)));
            } else {
                imageView.setImageResource(defaultImage);
            }
            return;
        }
        ImageLoadUtils.loadImage(imageView.getContext(), followLabelData.logo, imageView, R.drawable.ic_follow_default, R.drawable.ic_follow_default);
    }

    private FollowManager() {
    }

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile FollowManager instance;

    public static FollowManager getInstance() {
        if (instance == null) {
            synchronized (FollowManager.class) {
                if (instance == null) {
                    instance = new FollowManager();
                }
            }
        }
        return instance;
    }

    public final void toggleFollow(final FollowLabelData data, @Nullable final FollowCallback callback) {
        // A missing id or followType sends no request, changes no state and posts no bus event;
        // only the callback, if any, hears onFailure.
        if (TextUtils.isEmpty(data.id) || TextUtils.isEmpty(data.followType)) {
            if (callback != null){
                new RuntimeException("params err");
                callback.onFailure();
            }
            return;
        }

        // The request goes the opposite way to the current state: an unfollowed label gets follow,
        // a followed one gets unfollow.
        final boolean follow = !data.isFollowed();

        // The body is a one-element array, for example [{"id":"42","followType":"Tag"}].
        final JsonArray jsonArray = new JsonArray();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", data.id);
        jsonObject.addProperty("followType", data.followType);
        jsonArray.add(jsonObject);

        ApiService service = ApiFactory.createService(ApiService.class);
        (follow ? service.follow(jsonArray.toString()) : service.unFollow(jsonArray.toString()))
                .compose(IoMainTransformer.INSTANCE).subscribe(new Observer<BaseResponse<List<FollowLabelData>>>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseResponse<List<FollowLabelData>> listBaseResponse) {
                // Only a bizCode of exactly 10000 flips the label. Any other code leaves it as it
                // was and reports onFailure.
                if (listBaseResponse.bizCode == 10000) {
                    data.setFollowed(follow);

                    if (callback != null) {
                        callback.onSuccess(follow);
                    }
                } else {
                    if (callback != null){
                        new RuntimeException("bizCode err");
                        callback.onFailure();
                    }
                }

                // This runs whatever the bizCode, and reads the state after any flip. If a follow
                // is rejected, the label is still unfollowed, so the remove branch posts false and
                // removes it from the store. If an unfollow is rejected, the label is still
                // followed, so the code posts true, shows the toast and adds it again.
                if (data.isFollowed()) {
                    boolean shouldFirstFollow = "Tag".equals(data.followType) || "SpCoverage".equals(data.followType);
                    // The first follow of a Tag or SpCoverage label while the first-launch flag is
                    // set opens FirstFollowActivity once and clears the flag. In every other case
                    // a toast names the label, with a separate string for Tag.
                    if (FollowLabelHelper.isFirstLaunch() && shouldFirstFollow) {
                        FollowLabelHelper.markNotFirstLaunch();
                        FirstFollowActivity.start(App.instance);
                    } else if ("Tag".equals(data.followType)) {
                        ToastUtils.makeText(App.instance, App.instance.getString(R.string.topics_will_recommended_more, data.name), Toast.LENGTH_LONG).show();
                    } else {
                        ToastUtils.makeText(App.instance, App.instance.getString(R.string.s_will_recommended_more, data.name), Toast.LENGTH_LONG).show();
                    }
                    // Bus listeners get the label and its state before the local store is changed.
                    RxBus.SingletonHolder.getInstance().post(new FollowLabelHolder(true, data));
                    FollowLabelHelper.addFollowLabel(data);
                } else {
                    RxBus.SingletonHolder.getInstance().post(new FollowLabelHolder(false, data));
                    FollowLabelHelper.removeFollowLabel(data);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A network or parsing error leaves the label and the store unchanged and posts no
                // event.
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
