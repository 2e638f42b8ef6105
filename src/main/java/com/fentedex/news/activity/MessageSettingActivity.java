/*
 * Lets the user turn reply and like push notifications on or off. The server stores both switches
 * as one isPush code. onCreate fetches that code, maps it onto the two flags, caches them in
 * App.preferenceStore and updates the switches. If the fetch fails, it falls back to the cached
 * values instead. Each tap flips one flag, saves it, redraws its switch and uploads the combined
 * code. The TraceMachine and ApplicationStateMonitor calls bracket onCreate and report start and
 * stop for the instrumentation agent.
 */
package com.fentedex.news.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.fentedex.news.App;
import com.fentedex.news.data.PushResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.widget.LoadingViewNew;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.transsnet.news.more.common.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Instrumented
public class MessageSettingActivity extends AppCompatActivity implements View.OnClickListener {
    LoadingViewNew loadingView;
    /**
     * These two flags drive the UI: updateReplySwitch and updateLikeSwitch copy them onto the
     * switches, and uploadPushSetting encodes them.
     */
    boolean replySwitchOn;
    boolean likeSwitchOn;
    private SwitchCompat replySwitch;
    private SwitchCompat likeSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be paired with the exitMethod call at the end of onCreate.
        TraceMachine.enterMethod(this.getClass().getName(), "onCreate#(Landroid/os/Bundle;)V",  null);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_setting);
        loadingView = (LoadingViewNew) findViewById(R.id.message_setting_loading);
        replySwitch = (SwitchCompat) findViewById(R.id.reply_switch);
        likeSwitch = (SwitchCompat) findViewById(R.id.like_switch);
        // Taps on the switches go to onClick, which re-sets the checked state from the flipped
        // flag, so the switch always shows the flag's value.
        findViewById(R.id.reply_switch).setOnClickListener(this);
        findViewById(R.id.like_switch).setOnClickListener(this);
        findViewById(R.id.message_back).setOnClickListener(this);

        // The loading view stays up until one of the callbacks below hides it.
        loadingView.showLoading();
        final ApiService service = ApiFactory.createService(ApiService.class);

        service.getMessagePush().enqueue(new Callback<PushResponse>() {
            @Override
            public void onResponse(Call<PushResponse> call, Response<PushResponse> response) {
                loadingView.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null && response.body().isSuccessful()) {
                    final PushResponse responseBody = response.body();
                    // Code mapping: 0 means both off, 1 both on, 2 like only and 4 reply only; any
                    // other code leaves the flags as they were, false on a fresh activity.
                    switch (responseBody.isPush) {
                        case 0:
                            likeSwitchOn = false;
                            replySwitchOn = false;
                            break;
                        case 1:
                            likeSwitchOn = true;
                            replySwitchOn = true;
                            break;
                        case 2:
                            likeSwitchOn = true;
                            replySwitchOn = false;
                            break;
                        case 4:
                            likeSwitchOn = false;
                            replySwitchOn = true;
                            break;
                        default:
                            break;
                    }
                    // Caches the server values so the failure path and later sessions can restore
                    // them.
                    App.preferenceStore.setBoolean("like_switch", likeSwitchOn);
                    App.preferenceStore.setBoolean("reply_switch", replySwitchOn);
                    updateReplySwitch();
                    updateLikeSwitch();
                } else {
                    // A failed or unsuccessful response falls back to the cached values through
                    // onFailure.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<PushResponse> call, Throwable t) {
                // Each switch defaults to on when nothing has been cached yet.
                likeSwitchOn = App.preferenceStore.getBoolean("like_switch", true);
                replySwitchOn = App.preferenceStore.getBoolean("reply_switch", true);
                updateReplySwitch();
                updateLikeSwitch();
                loadingView.setVisibility(View.GONE);
            }
        });
        TraceMachine.exitMethod();
    }
    final void updateReplySwitch() {
        if (replySwitchOn) {
            replySwitch.setChecked(true);
        } else {
            replySwitch.setChecked(false);
        }
    }
    final void updateLikeSwitch() {
        if (likeSwitchOn) {
            likeSwitch.setChecked(true);
        } else {
            likeSwitch.setChecked(false);
        }
    }
    /**
     * Encodes both flags into one isPush code, the reverse of the mapping in onCreate; for
     * example, like on and reply off gives 2. The server's reply is ignored, and the local prefs
     * were already saved before this call.
     */
    private void uploadPushSetting() {

        int isPush;
        if (likeSwitchOn && replySwitchOn){
            isPush = 1;
        } else if (!likeSwitchOn && !replySwitchOn) {
            isPush = 0;
        } else if (likeSwitchOn) {
            isPush = 2;
        } else {
            isPush = 4;
        }
        ApiFactory.createService(ApiService.class).setMessagePush(isPush).enqueue(new retrofit2.Callback<PushResponse>() {
            @Override
            public void onResponse(Call<PushResponse> call, Response<PushResponse> response) {

            }

            @Override
            public void onFailure(Call<PushResponse> call, Throwable t) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.like_switch:
                // Order matters: the flag is flipped and saved first, because uploadPushSetting
                // reads both flags to build the code.
                likeSwitchOn = !likeSwitchOn;
                App.preferenceStore.setBoolean("like_switch", likeSwitchOn);
                updateLikeSwitch();
                uploadPushSetting();
                break;
            case R.id.message_back:
                finish();
                break;
            case R.id.reply_switch:
                replySwitchOn = !replySwitchOn;
                App.preferenceStore.setBoolean("reply_switch", replySwitchOn);
                updateReplySwitch();
                uploadPushSetting();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the start to the app state monitor; onStop reports the matching stop.
        ApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName(), "onStart#()V", null, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName(), "onStop#()V", null, this);
    }
}
