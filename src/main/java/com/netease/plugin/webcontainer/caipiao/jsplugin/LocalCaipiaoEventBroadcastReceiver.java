/*
 * Finishes the given activity when a local "verify_end_broadcast" arrives; register subscribes
 * this receiver through the app-wide LocalBroadcastManager and unregister removes it, so the two
 * calls should be paired over the activity's lifetime.
 */
package com.netease.plugin.webcontainer.caipiao.jsplugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

public class LocalCaipiaoEventBroadcastReceiver extends BroadcastReceiver {

	LocalBroadcastManager lbm;
	/**
	 * Weakly held so this receiver does not keep the activity in memory; onReceive does nothing
	 * once it has been collected.
	 */
	WeakReference<Activity> tempActivity;
	public LocalCaipiaoEventBroadcastReceiver(Activity activity){
		lbm=LocalBroadcastManager.getInstance(activity.getApplicationContext());
		tempActivity=new WeakReference<Activity>(activity);
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		 String action = intent.getAction();
		 if("verify_end_broadcast".equals(action) && tempActivity!=null && tempActivity.get()!=null){
			 tempActivity.get().finish();
		 }
	}
	
	public void register(){
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("verify_end_broadcast");
		lbm.registerReceiver(this, intentFilter);
	}
	
	public void unregister(){
		lbm.unregisterReceiver(this);
	}
}
