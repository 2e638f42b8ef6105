/*
 * Activity that shows the first-follow layout and closes on a tap on either the confirm button or
 * the surrounding container, playing the dialog animations as it goes.
 */
package com.fentedex.news.detailmore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fentedex.news.auth.AccountAuthActivity;
import com.transsnet.news.more.common.R;

public class FirstFollowActivity extends AccountAuthActivity implements View.OnClickListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, FirstFollowActivity.class);
        // NEW_TASK lets callers start it from a non-Activity context, such as the application,
        // where startActivity would otherwise throw.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_first_follow);
        findViewById(R.id.gotit).setOnClickListener(this);
        findViewById(android.support.design.R.id.container).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.support.design.R.id.container:
                finish();
                break;
            case R.id.gotit: finish(); break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish() so these animations replace the default exit
        // transition.
        overridePendingTransition(R.anim.show_dialog_in, R.anim.show_dialog_out);
    }
}
