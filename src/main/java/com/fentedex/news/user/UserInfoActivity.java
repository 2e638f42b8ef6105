package com.fentedex.news.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.base.BaseActivity2;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.widget.NickNameDialog;
import com.transsnet.news.more.common.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The signed-in user's profile, opened from the drawer with the account info as extras. The
 * nickname is edited in {@link NickNameDialog}, and the avatar is picked from the account's own and
 * its third-party one; coming back with RESULT_OK makes the drawer reload the account info.
 */
public class UserInfoActivity extends BaseActivity2 implements View.OnClickListener {

    private AvatarAdapter avatarAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.nick_name).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        // Each row is filled from the extra of the same name; a missing extra leaves the row
        // empty.
        setRow(R.id.account_number, "account_number");
        setRow(R.id.email, "email");
        setRow(R.id.date_of_birth, "date_of_birth");
        String avatar = getIntent().getStringExtra("avatar");
        ImageView avatarView = findViewById(R.id.avatar);
        // Without an avatar the view keeps its layout image; a failed load shows
        // R.drawable.avatar.
        if (!TextUtils.isEmpty(avatar)) {
            Glide.with(this).load(avatar).apply(RequestOptions.errorOf(R.drawable.avatar)).into(avatarView);
        }
        avatarAdapter = new AvatarAdapter(this);
        // The current avatar starts selected, so saving without a new choice resends it.
        avatarAdapter.selectedUrl = avatar;
        // Current avatar first, then the third-party one; empty and duplicate urls are skipped, so
        // the list holds zero to two entries.
        for (String url : new String[]{avatar, AccountHelper.getInstance().thirdPartInfo.avatarUrl}) {
            if (!TextUtils.isEmpty(url) && !avatarAdapter.avatarUrls.contains(url)) {
                avatarAdapter.avatarUrls.add(url);
            }
        }
        RecyclerView avatarList = findViewById(R.id.avatar_list);
        avatarList.setLayoutManager(new GridLayoutManager(this, 4));
        avatarList.setAdapter(avatarAdapter);
        // Set up front, so any return, even by back, makes the drawer reload the account info.
        setResult(RESULT_OK);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume: the helper's nickname once set, otherwise the one passed in the
        // extras.
        String nick = AccountHelper.getInstance().nickName;
        ((TextView) findViewById(R.id.nick_name)).setText(TextUtils.isEmpty(nick) ? getIntent().getStringExtra("nick_name") : nick);
    }

    private void setRow(int id, String extra) {
        ((TextView) findViewById(id)).setText(getIntent().getStringExtra(extra));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        } else if (v.getId() == R.id.nick_name) {
            NickNameDialog dialog = new NickNameDialog(this);
            dialog.editOnly = true; // a profile edit, not the sign-up's first nickname
            dialog.show2();
        } else if (v.getId() == R.id.save && !TextUtils.isEmpty(avatarAdapter.selectedUrl)) {
            ApiFactory.createService(ApiService.class).modifyUserAvatar(avatarAdapter.selectedUrl).enqueue(new Callback<BaseResponse<String>>() {
                @Override
                public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                    BaseResponse<String> body = response.body();
                    // Only bizCode 10000 counts as success; otherwise, and on failure, the screen
                    // stays open and the local avatar is unchanged.
                    if (body != null && body.bizCode == 10000) {
                        AccountHelper.getInstance().avatarUrl = avatarAdapter.selectedUrl;
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
                }
            });
        }
    }
}
