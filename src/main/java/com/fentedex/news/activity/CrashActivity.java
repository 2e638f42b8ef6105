package com.fentedex.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fentedex.news.crash.CrashCounter;
import com.transsnet.news.more.common.R;

import java.io.File;

/**
 * Opened by CrashHandler after three crashes in a row at start, in a process of its own: it offers
 * to clear the app's data and start again.
 */
public class CrashActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and ids come from the com.transsnet.news.more.common R, not the app's own.
        setContentView(R.layout.activity_crash);
        findViewById(R.id.crash_restart).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Everything the app stored (caches, files, databases, preferences with the crash count)
        File dataDir = new File(getApplicationInfo().dataDir);
        // Null when the folder can't be listed. Nothing is deleted then, but the restart still
        // happens.
        File[] children = dataDir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Deletes the folder's contents; the data folder itself stays.
                CrashCounter.getInstance().deleteRecursively(child);
            }
        }
        Intent intent = new Intent(this, SplashActivity.class);
        // CLEAR_TASK needs NEW_TASK. Together they drop the existing task, so the app starts fresh
        // at SplashActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
