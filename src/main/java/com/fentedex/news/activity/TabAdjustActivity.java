/*
 * Lets the user reorder and edit the channel tabs, and reports whether the list changed. onCreate
 * clones the items from ChannelItem.getChannelItems() as a snapshot. It then wires
 * ChannelEditAdapter into the RecyclerView and attaches an ItemTouchHelper built from
 * ItemDragCallback. The adapter receives this activity as its ViewHolderBinder, and onBind starts
 * a drag on the holder it passes. The close button and Back both go through closeWithResult, which
 * compares the live list with the snapshot.
 */
package com.fentedex.news.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.adapter.ChannelEditAdapter;
import com.fentedex.news.adapter.ItemDragCallback;
import com.fentedex.news.adapter.ViewHolderBinder;
import com.fentedex.news.auth.AccountAuthActivity;
import com.fentedex.news.data.ChannelData;
import com.fentedex.news.data.ChannelItem;
import com.fentedex.news.channel.AnalyticsManager;
import com.fentedex.news.util2.ThreadUtils;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

public class TabAdjustActivity extends AccountAuthActivity implements View.OnClickListener, ViewHolderBinder {
    private ChannelEditAdapter adapter;
    private ImageView closeButton;
    private TextView editButton;
    private boolean editMode;
    private RecyclerView recyclerView;
    private ItemTouchHelper touchHelper;
    /**
     * Holds copies made with clone() before any edit, so changes to the live channel objects can
     * show up as a difference in closeWithResult.
     */
    private List<ChannelData> originalChannels = new ArrayList<>();

    @Override
    public final void onBind(RecyclerView.ViewHolder viewHolder) {
        this.touchHelper.startDrag(viewHolder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_adjust);
        for (ChannelData channelData : ChannelItem.getChannelItems()) {
            this.originalChannels.add((ChannelData) channelData.clone());
        }
        this.adapter = new ChannelEditAdapter(this, this);
        this.closeButton = (ImageView) findViewById(R.id.tab_close);
        this.editButton = (TextView) findViewById(R.id.edit_channel);
        this.closeButton.setOnClickListener(this);
        this.editButton.setOnClickListener(this);
        this.recyclerView = (RecyclerView) findViewById(R.id.tab_recycler);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setAdapter(this.adapter);
        ItemDragCallback callback = new ItemDragCallback(this.adapter);
        this.touchHelper = new ItemTouchHelper(callback);
        this.touchHelper.attachToRecyclerView(this.recyclerView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_channel) {
            // Each tap flips edit mode. The adapter keeps its own editMode, so the value is copied
            // over, and all rows are redrawn.
            this.editMode = !this.editMode;
            this.adapter.editMode = this.editMode;
            this.adapter.notifyDataSetChanged();
            if (this.editMode) {
                this.editButton.setText(R.string.done);
                return;
            } else {
                this.editButton.setText(R.string.edit);
                return;
            }
        } else if (id == R.id.tab_close) {
            closeWithResult();
        }
    }

    @Override
    public void onBackPressed() {
        closeWithResult();
    }

    public final void closeWithResult() {
        // If the list differs from the snapshot, the result is -1 and the live channels are saved
        // through ThreadUtils.postToDaemon. An unchanged list gives result 200 and saves nothing.
        if (!ChannelItem.getChannelItems().equals(this.originalChannels)) {
            setResult(-1);
            ThreadUtils.postToDaemon(new Runnable() {
                @Override
                public final void run() {
                    AnalyticsManager.saveUserChannels(ChannelItem.getChannelItems());
                }
            });
        } else {
            setResult(200);
        }
        finish();
    }
}
