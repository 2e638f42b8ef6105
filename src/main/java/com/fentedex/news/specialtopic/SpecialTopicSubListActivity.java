/*
 * Shows a titled sub-list of a special topic. start launches the page only when both the list id
 * and the subtitle id are non-empty. onCreate reads the extras back, sets the title if one was
 * given, and wires the back button. It then places a NewsListFragment for those ids into the
 * content container.
 */
package com.fentedex.news.specialtopic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.widget.TextView;

import com.fentedex.news.base.BaseActivity2;
import com.fentedex.news.football.fragment.NewsListFragment;
import com.transsnet.news.more.common.R;

public class SpecialTopicSubListActivity extends BaseActivity2 {

    private String subListId, subtitleId, title;

    public static void start(Context context, String subListId,String subtitleId, String title) {
        if (TextUtils.isEmpty(subListId)||TextUtils.isEmpty(subtitleId)) {
            return;
        }
        Intent intent = new Intent(context, SpecialTopicSubListActivity.class);
        intent.putExtra("KEY_ID", subListId);
        intent.putExtra("subtitle_id", subtitleId);
        intent.putExtra("KEY_NAME", title);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_topic_sub_list);

        subListId = getIntent().getStringExtra("KEY_ID");
        subtitleId = getIntent().getStringExtra("subtitle_id");
        title = getIntent().getStringExtra("KEY_NAME");

        AppCompatImageView back = findViewById(R.id.iv_back);
        TextView tvTitle = findViewById(R.id.tvTitle);

        // An empty title keeps the layout's default text.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        back.setOnClickListener(new BackClickListener(this));
        Fragment fragment = NewsListFragment.newInstance(subListId,subtitleId, 5);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, fragment)
                .commit();

        // Marks the fragment as visible right away; the committed transaction itself runs later,
        // asynchronously.
        fragment.setUserVisibleHint(true);
    }
}
