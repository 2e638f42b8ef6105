/*
 * Activity showing the first-save layout, started by MoreDialogFragment after the first successful
 * save; the OK button or a tap on the container closes it.
 */
package com.fentedex.news.detailmore;

import android.os.Bundle;
import android.view.View;

import com.fentedex.news.auth.AccountAuthActivity;
import com.transsnet.news.more.common.R;

public class FirstSaveActivity extends AccountAuthActivity implements View.OnClickListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_first_save);
        findViewById(R.id.first_save_ok).setOnClickListener(this);
        findViewById(android.support.design.R.id.container).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.support.design.R.id.container:
                finish();
                break;
            case R.id.first_save_ok: finish(); break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish() so the closing uses these animations instead of the default
        // transition.
        overridePendingTransition(R.anim.show_dialog_in, R.anim.show_dialog_out);
    }
}
