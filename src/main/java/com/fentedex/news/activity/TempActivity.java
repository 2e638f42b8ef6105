/*
 * Opens NewsDetailActivity for an article id typed into a text field. The button's listener trims
 * the input and sends it as "key_news_id", with "key_like_number" set to 0. onCreate is traced
 * with TraceMachine, and start and stop are reported to ApplicationStateMonitor.
 */
package com.fentedex.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fentedex.news.newsdetail.NewsDetailActivity;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.transsnet.news.more.common.R;

@Instrumented
public class TempActivity extends AppCompatActivity {
    private EditText articleIdInput;
    private Button directButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        TraceMachine.enterMethod(getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp);
        this.articleIdInput = (EditText) findViewById(R.id.article_id);
        this.directButton = (Button) findViewById(R.id.direct);
        this.directButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(TempActivity.this, NewsDetailActivity.class);
                // Only surrounding whitespace is removed; an empty field still opens the detail
                // screen, with an empty id.
                intent.putExtra("key_news_id", TempActivity.this.articleIdInput.getText().toString().trim());
                intent.putExtra("key_like_number", 0);
                TempActivity.this.startActivity(intent);
            }
        });
        TraceMachine.exitMethod();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);
    }
}
