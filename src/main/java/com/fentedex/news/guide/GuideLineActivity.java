package com.fentedex.news.guide;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.base.BaseActivity2;
import com.fentedex.news.base.BaseItemAnimator;
import com.fentedex.news.channel.AnalyticsManager;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ChannelData;
import com.fentedex.news.data.ChannelItem;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.ConstantLookup;
import com.fentedex.news.util2.DimenUtils;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util2.ThreadUtils;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs the first-run channel guide. Unlocked channels from ChannelItem are shown in a three-column
 * grid, and the continue button stays disabled and gray until at least one is selected. Selections
 * arrive through onChannelSelect, which recounts them and restyles the button. Continue moves the
 * selected channels to just after the locked-channel count in the stored order, posts a save of
 * that order through ThreadUtils.postToDaemon, sends the selected ids to the server without
 * waiting for a reply, and opens MainActivity. Skip and Back open MainActivity with no change.
 */
public class GuideLineActivity extends BaseActivity2 implements View.OnClickListener, GuideChannelAdapter.OnChannelSelectListener {

    private TextView selectButton;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private GuideChannelAdapter adapter;
    private List<GuideChannel> channels = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guideline);
        findViewById(R.id.skip).setOnClickListener(this);
        AnalyticsReporter.logEvent("enter_app", "id", "page_guide");

        selectButton = (TextView) findViewById(R.id.select_btn);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        BaseItemAnimator animator = new BaseItemAnimator();
        recyclerView.setItemAnimator(animator);
        layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new GridLayoutManager.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.MATCH_PARENT);
            }
        };
        // Each item gets a 12 dp bottom gap and a 12 dp gap on its trailing side.
        recyclerView.addItemDecoration(new SpacingDecoration(DimenUtils.dpToPx(this, 12),
                DimenUtils.dpToPx(this, 12), 3));
        recyclerView.setLayoutManager(layoutManager);
        List<ChannelData> channelItems = ChannelItem.getChannelItems();
        if (channelItems.size() > 0) {
            for (ChannelData channelData : channelItems) {
                // 跳过锁定的频道，只展示可选择的频道
                if (channelData.lock) {
                    continue;
                }
                GuideChannel newChannel = new GuideChannel();
                newChannel.name = channelData.channelName;
                newChannel.channelId = channelData.channelId;
                newChannel.imageRes = ConstantLookup.getIntConstant(channelData.channelId);
                channels.add(newChannel);
            }
        }
        // The adapter copies this list but shares the GuideChannel objects, so toggles made there
        // also show up here.
        adapter = new GuideChannelAdapter(channels);
        recyclerView.setAdapter(adapter);
        adapter.listener = this;
        selectButton.setOnClickListener(this);
        // Starts disabled, with 1 passed to the prompt, matching zero selections.
        selectButton.setEnabled(false);
        selectButton.setText(TextFormatter.getFormattedString(this, R.string.select_prefix_to_continue, 1));
        selectButton.setTextColor(Color.parseColor("#9ca0ab"));
        selectButton.setBackgroundColor(Color.parseColor("#f2f3f5"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.select_btn) {
            List<ChannelData> newSelectItems = new ArrayList<>();
            Map<String, ChannelData> channelDataMap = new HashMap<>();
            // The selected block is later inserted at this count, which is right after the locked
            // channels only if those lead the stored list.
            int lockChannelCount = 0;
            for (ChannelData channelData : ChannelItem.getChannelItems()) {
                channelDataMap.put(channelData.channelId, channelData);
                if (channelData.lock) {
                    lockChannelCount++;
                }
            }
            List<ChannelData> channelItems = new ArrayList<>();
            channelItems.addAll(ChannelItem.getChannelItems());
            JSONObject jsonObject = new JSONObject();
            final JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < channels.size(); i++) {
                GuideChannel channel = channels.get(i);
                if (channel.selected) {
                    jsonArray.put(channel.channelId);
                    // Channels are matched by id; a selected id that is missing from the stored
                    // list or now locked is still sent to the server but is not reordered.
                    ChannelData channelData = channelDataMap.get(channel.channelId);
                    if (channelData != null && !channelData.lock) {
                        newSelectItems.add(channelData);
                    }
                }
            }
            // removeAll then addAll at the lock count moves the selected channels into one block
            // in guide order. For example, [L, A, B, C] with L locked and A and C selected becomes
            // [L, B] and then [L, A, C, B].
            channelItems.removeAll(newSelectItems);
            channelItems.addAll(lockChannelCount, newSelectItems);
            ChannelItem.setChannelItems(channelItems);
            ThreadUtils.postToDaemon(new Runnable() {
                @Override
                public void run() {
                    // Reads the order back from ChannelItem when the task runs, so it saves what
                    // setChannelItems stored above.
                    AnalyticsManager.saveUserChannels(ChannelItem.getChannelItems());
                }
            });
            try {
                // The body is {"tags": [selected ids]}.
                jsonObject.put("tags", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiService service = ApiFactory.createService(ApiService.class);
            // Both callbacks are empty and goToMain runs at once, so the request's outcome never
            // affects the flow.
            service.firstFavorite(jsonObject.toString())
                    .enqueue(new Callback<BaseResponse>() {
                        @Override
                        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                        }

                        @Override
                        public void onFailure(Call<BaseResponse> call, Throwable t) {

                        }
                    });
            goToMain();
        } else if (id == R.id.skip) {
            goToMain();
        }
    }

    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish() removes the guide so that Back from MainActivity does not return here.
        finish();
    }

    @Override
    public void onChannelSelect(int position, boolean selected) {
        // Drops positions of the trailing blank items and any other out-of-range index.
        if (position < 0 || position >= channels.size()) {
            return;
        }
        // The adapter has already flipped this same object, so this assignment only keeps the two
        // in step.
        channels.get(position).selected = selected;
        int selectCount = 0;
        for (GuideChannel channel : channels) {
            if (channel.selected) {
                selectCount++;
            }
        }
        // With no selection, remainCount is 1 - 0 = 1, the same prompt that onCreate shows.
        if (selectCount <= 0) {
            selectButton.setEnabled(false);
            int remainCount = 1 - selectCount;
            selectButton.setText(TextFormatter.getFormattedString(this, R.string.select_prefix_to_continue, remainCount));
            selectButton.setTextColor(Color.parseColor("#9ca0ab"));
            selectButton.setBackgroundColor(Color.parseColor("#f2f3f5"));
            return;
        }
        selectButton.setEnabled(true);
        selectButton.setText(R.string.select_continue);
        selectButton.setBackgroundColor(Color.parseColor("#ff3a4f"));
        selectButton.setTextColor(Color.WHITE);
    }

    @Override
    public void onBackPressed() {
        // Back acts like Skip and opens MainActivity rather than leaving without it.
        goToMain();
    }
}
