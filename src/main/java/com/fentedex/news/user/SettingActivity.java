package com.fentedex.news.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.fentedex.news.activity.InterestsSettingActivity;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.auth.AuthActivity;
import com.fentedex.news.auth.DeleteDeviceListener;
import com.fentedex.news.auth.UnbindCallback;
import com.fentedex.news.base.BaseActivity2;
import com.fentedex.news.util.NotificationPrefs;
import com.google.firebase.iid.FirebaseInstanceId;
import com.transsnet.news.more.common.R;

/**
 * Settings from the drawer: the push switch, interests, and for a signed-in user the password
 * change (not for third-party accounts), unbinding this device and logout.
 */
public class SettingActivity extends BaseActivity2 implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        SwitchCompat pushSwitch = findViewById(R.id.push_switch);
        // The switch starts from the stored setting and writes every change straight back.
        pushSwitch.setChecked(NotificationPrefs.isNotificationOn());
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NotificationPrefs.setNotificationOn(isChecked);
            }
        });
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.interests).setOnClickListener(this);
        findViewById(R.id.change_password).setOnClickListener(this);
        findViewById(R.id.unbind_device).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        // Row visibility depends on the account, so it is set here and again after logout.
        refresh();
    }

    private void refresh() {
        AccountHelper helper = AccountHelper.getInstance();
        boolean loggedIn = helper.getAccount() != null;
        // Password change is shown only for a signed-in account without a third-party provider.
        findViewById(R.id.change_password).setVisibility(loggedIn && !helper.thirdPartInfo.hasProvider() ? View.VISIBLE : View.GONE);
        findViewById(R.id.unbind_device).setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        findViewById(R.id.logout).setVisibility(loggedIn ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        AccountHelper helper = AccountHelper.getInstance();
        if (id == R.id.img_back) {
            onBackPressed();
        } else if (id == R.id.interests) {
            startActivity(new Intent(this, InterestsSettingActivity.class));
        } else if (id == R.id.change_password) {
            // KEY_IS_EMAIL is true only when the last account name contains "@"; with no last
            // account it is false.
            startActivity(new Intent(this, AuthActivity.class).putExtra(AuthActivity.KEY_CHANGE_PASSWORD, true)
                    .putExtra("KEY_IS_EMAIL", helper.lastAccount != null && helper.lastAccount.contains("@")));
        } else if (id == R.id.unbind_device) {
            // Unbinding needs this device's Firebase instance id first; the listener runs only on
            // success, so a failed lookup does nothing.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new DeleteDeviceListener(helper, new UnbindCallback(helper)));
        } else if (id == R.id.logout) {
            helper.logout2();
            // Hides the account rows right after logout without leaving the screen.
            refresh();
        }
    }
}
