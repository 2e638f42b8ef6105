/*
 * Lists the user's messages and reloads them on demand. loadMessages cancels any call still in
 * flight, shows the loading view unless a pull-to-refresh is running, and fetches the list. A
 * successful non-empty result replaces the adapter's contents. An empty result shows a "no
 * messages" text. Connection failures show an animated network-error view and any other failure
 * shows a generic text. Tapping the loading view retries. The app badge is cleared each time the
 * screen starts. An optional dialog is shown when the launching intent flags a language mismatch.
 */
package com.fentedex.news.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentedex.common.widget.CommonDialogFragment;
import com.fentedex.news.adapter.MessageAdapter;
import com.fentedex.news.auth.AccountAuthActivity;
import com.fentedex.news.data.Message;
import com.fentedex.news.data.MessageResponse;
import com.fentedex.news.fcm.appops.BadgeManager;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.widget.LoadingViewNew;
import com.transsnet.news.more.common.R;

import java.net.ConnectException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageActivity extends AccountAuthActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    private RecyclerView messageList;
    private LoadingViewNew loadingView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Holds the most recent request so the next load can cancel it; callbacks of canceled calls
     * return early and never touch the views.
     */
    private Call<MessageResponse> messageCall;
    private boolean languageNotMatch;
    private MessageAdapter adapter;
    /**
     * Set by onRefresh; while true, loadMessages skips the full loading state because the swipe
     * spinner is already showing.
     */
    private boolean refreshing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        messageList = (RecyclerView) findViewById(R.id.message_recycler);
        loadingView = (LoadingViewNew) findViewById(R.id.message_loading);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.message_swipe);
        findViewById(R.id.message_settings).setOnClickListener(this);
        findViewById(R.id.message_back).setOnClickListener(this);
        findViewById(R.id.message_loading).setOnClickListener(this);
        adapter = new MessageAdapter(this);

        messageList.setLayoutManager(new LinearLayoutManager(this));
        messageList.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(this);
        loadMessages();
        // Replaces the listener set on the same view above; both paths simply call loadMessages.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMessages();
            }
        });

        // Defaults to false, so the dialog appears only when the caller sets "language_not_match".
        languageNotMatch = getIntent().getBooleanExtra("language_not_match", false);
        if (languageNotMatch) {
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        builder.message = getResources().getString(R.string.change_back_to_previous_language);
        builder.setPositiveButton(
                getResources().getString(R.string.ok),
                new CommonDialogFragment.Builder.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog) {
                        super.onClick(dialog);
                        dialog.dismiss();
                    }
                })
                // fragment的生命周期，跟隨activity
                .show(getSupportFragmentManager());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen from settings also clears the badge.
        BadgeManager.clearBadge(this);
    }

    @Override
    public void onRefresh() {
        refreshing = true;
        loadMessages();
    }

    /**
     * Starts a fresh fetch of the message list; any earlier request is canceled first so only the
     * newest response updates the UI.
     */
    final void loadMessages() {
        if (messageCall != null) {
            messageCall.cancel();
        }

        if (!refreshing) {
            loadingView.showLoading();
        }

        final ApiService service = ApiFactory.createService(ApiService.class);
        messageCall = service.getMessageList(null);
        messageCall.enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                // Skips UI work for a closing activity or for a request that a newer load has
                // replaced.
                if (isFinishing() || call.isCanceled()) {
                    return;
                }
                // Success needs an HTTP success status, a non-null body and the body's own success
                // flag.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccessful()) {
                    swipeRefresh.setRefreshing(false);
                    final MessageResponse body = response.body();
                    final List<Message> messages = body.messages;
                    // A non-empty list hides the loading view and replaces everything in the
                    // adapter, which is then redrawn in full.
                    if (messages.size() != 0) {
                        loadingView.setVisibility(View.GONE);
                        adapter.messages.clear();
                        adapter.messages.addAll(messages);
                        adapter.notifyDataSetChanged();
                    } else {
                        loadingView.showMessage(getString(R.string.no_messages));
                    }
                } else {
                    // Any unsuccessful response goes to onFailure with a null throwable, so it
                    // shows the generic failed text, not the network-error view.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                if (isFinishing() || call.isCanceled()) {
                    return;
                }

                // Stops the swipe spinner on every failure path, as the success path does.
                swipeRefresh.setRefreshing(false);
                // Only a ConnectException shows the network-error view: the progress and tip views
                // are hidden and its animation is started.
                if (t instanceof ConnectException) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.progressView.setVisibility(View.GONE);
                    loadingView.tipView.setVisibility(View.GONE);
                    loadingView.netErrorView.setVisibility(View.VISIBLE);
                    loadingView.netErrorView.start();
                } else {
                    loadingView.showMessage(getString(R.string.failed));
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_back:
                finish();
                break;
            case R.id.message_settings:
                startActivity(new Intent(this, MessageSettingActivity.class));
                break;
            case R.id.message_loading:
                loadMessages();
                break;
        }
    }
}
