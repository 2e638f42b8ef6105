/*
 * Hosts a FollowRecommendFragment created with "Explore" in the fl_content container, below a back
 * button that finishes the activity. Every finish, from the back button or otherwise, sets result
 * -1 (RESULT_OK) with an empty Intent.
 */
package com.fentedex.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;

import com.fentedex.news.auth.BaseAuthActivity;
import com.fentedex.news.fragment.FollowRecommendFragment;
import com.transsnet.news.more.common.R;

public class FollowExploreActivity extends BaseAuthActivity {
    private AppCompatImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_explore);
        backButton = findViewById(R.id.iv_back);
        findViewById(R.id.tvTitle);
        findViewById(R.id.fl_content);

        FollowRecommendFragment fragment = FollowRecommendFragment.newInstance("Explore");
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();

        backButton.setOnClickListener(v -> finish());
    }

    @Override
    public void finish() {
        // The result is set before super.finish() because a result set after finishing would not
        // reach a caller that started this screen for a result.
        setResult(-1, new Intent());
        super.finish();
    }

    public static void start(Context context) {
        Intent intent =
                new Intent(context, FollowExploreActivity.class);
        context.startActivity(intent);
    }
}
