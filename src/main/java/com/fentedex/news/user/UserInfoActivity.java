package com.fentedex.news.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.base.BaseActivity2;
import com.fentedex.news.widget.NickNameDialog;
import com.transsnet.news.more.common.R;

/**
 * The signed-in user's profile, opened from the drawer with the account info as extras. The
 * nickname is edited in {@link NickNameDialog}; coming back with RESULT_OK makes the drawer reload
 * the account info.
 */
public class UserInfoActivity extends BaseActivity2 implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.nick_name).setOnClickListener(this);
        setRow(R.id.account_number, "account_number");
        setRow(R.id.email, "email");
        setRow(R.id.date_of_birth, "date_of_birth");
        String avatar = getIntent().getStringExtra("avatar");
        ImageView avatarView = findViewById(R.id.avatar);
        if (!TextUtils.isEmpty(avatar)) {
            Glide.with(this).load(avatar).apply(RequestOptions.errorOf(R.drawable.avatar)).into(avatarView);
        }
        setResult(RESULT_OK);
    }

    @Override
    protected void onResume() {
        super.onResume();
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
            new NickNameDialog(this).show2();
        }
    }
}
