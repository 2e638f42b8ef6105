/*
 * Loads one channel's downloaded articles with a single synchronous greenDAO query on the main
 * thread. The rows are sorted by id ascending, then reversed so the highest id comes first, and
 * handed to a list adapter. finish reports RESULT_OK only when shouldSetResult is true; otherwise
 * the caller gets the default RESULT_CANCELED.
 */
package com.fentedex.news.offline;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fentedex.news.auth.AccountAuthActivity;
import com.fentedex.news.db.DbManager;
import com.fentedex.news.db.dao.OfflineArticleListDao;
import com.fentedex.news.db.entity.OfflineArticle2;
import com.transsnet.news.more.common.R;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.Collections;
import java.util.List;

/**
 * All the downloaded articles of one channel ("key_channel_id"), newest first. Once an article is
 * opened, the offline page is told to redraw its read marks.
 */
public class OfflineArticleListActivity extends AccountAuthActivity {
    /**
     * Not set within this class; it is package-private, so other code in this package can raise
     * it.
     */
    boolean shouldSetResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_article_list);
        ((TextView) findViewById(R.id.back_title)).setText(getIntent().getStringExtra("key_channel_name"));
        findViewById(R.id.back_icon).setOnClickListener(v -> finish());
        List<OfflineArticle2> articles = QueryBuilder.internalCreate(DbManager.getDaoSession().offlineArticleListDao)
                .where(OfflineArticleListDao.Properties.channelId.eq(getIntent().getStringExtra("key_channel_id")))
                .orderAsc(OfflineArticleListDao.Properties.id).list();
        // Example: ids 3, 7 and 9 come back in the order 9, 7, 3.
        Collections.reverse(articles);
        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ArticleListAdapter(this, articles));
    }

    @Override
    public void finish() {
        // The result is set inside finish, so both the back icon and the system back key report
        // it.
        if (shouldSetResult) {
            setResult(RESULT_OK);
        }
        super.finish();
    }
}
