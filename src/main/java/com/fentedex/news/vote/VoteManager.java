package com.fentedex.news.vote;

import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.base2.VoteHolder;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.VoteData;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.util2.RxBus;
import com.transsnet.news.more.common.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Casts votes. The updated poll is posted on the RxBus as a VoteHolder, which the vote card and
 * the detail page merge into what they show.
 */
public class VoteManager {

    /**
     * Handed in by the callers of vote2; the result itself arrives on the bus.
     */
    public interface VoteCallback {
    }

    private static final VoteManager INSTANCE = new VoteManager();

    public static VoteManager getInstance() {
        return INSTANCE;
    }

    private VoteManager() {
    }

    public void vote2(String voteId, String optionId, VoteCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("id", voteId);
            body.put("optionId", optionId);
        } catch (JSONException e) {
            return;
        }
        ApiFactory.getApiServiceWithNewsUser(ApiService.class).vote(body.toString())
                .compose(IoMainTransformer.INSTANCE)
                .subscribe(response -> {
                    BaseResponse<VoteData> result = (BaseResponse<VoteData>) response;
                    if (result != null && result.data != null) {
                        RxBus.SingletonHolder.getInstance().post(new VoteHolder(result.data));
                    }
                }, error -> ToastUtils.showToastRes(R.string.time_out));
    }
}
