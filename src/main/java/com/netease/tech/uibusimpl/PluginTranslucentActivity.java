/*
 * Shows a plugin download-and-install prompt in a dialog over this activity. onCreate reads the
 * message, package name and size extras and passes them to showDialog. showDialog gets the bundle
 * from the bundle manager service and builds the dialog. The negative button starts a remote
 * install and turns the positive button into a cancel control. Otherwise the positive button
 * continues the UI bus start. The dialog, the last shown percent and the install handle are
 * static, so they are shared by every instance, and dismissing or cancelling the dialog finishes
 * the activity.
 */
package com.netease.tech.uibusimpl;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daemon.resources.Resources2;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.tech.plugin.utils.PluginUtils;

import org.elteria.apkplug.service.AsyncEventListener;
import org.elteria.apkplug.service.BundleManagerService;
import org.elteria.apkplug.service.Cancelable;

@Instrumented
public class PluginTranslucentActivity extends Activity {

	/**
	 * Intent extra keys that onCreate reads and passes on to showDialog.
	 */
	public static final String PARAM_TITLE = "title";
	public static final String PARAM_CONTENT = "content";
	public static final String PARAM_PACKAGENAME = "packageName";
	public static final String PARAM_SIZE = "size";
	public static final String PARAM_FORCE_OPEN_ACTIVITY = "forceOpenActivity";

	public static final int DIALOG_INSTALL = 1000;

	/**
	 * Last percentage written to the message and progress bar, used to throttle progress updates.
	 */
	private static int percent;
	
	private static Dialog dialog;
	
	/**
	 * Handle from installRemoteBundlePackage that the positive button cancels; onFinish sets it
	 * back to null.
	 */
	private static Cancelable requestHandle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		TraceMachine.enterMethod(this.getClass().getName(), "onCreate#(Landroid/os/Bundle;)V",null);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String packageName = intent.getStringExtra(PARAM_PACKAGENAME);
		// When the extra is absent this defaults to true.
		boolean forceOpenActivity = intent.getBooleanExtra(PARAM_FORCE_OPEN_ACTIVITY, true);
		String title = intent.getStringExtra(PARAM_TITLE);
		String content = intent.getStringExtra(PARAM_CONTENT);
		String size = intent.getStringExtra(PARAM_SIZE);
		showDialog(packageName, this, title, content, size, forceOpenActivity);
        TraceMachine.exitMethod();
	}
	private void showDialog(final String packageName, final Activity activity,
			String title, String content,final  String showSize,final boolean forceOpenActivity) {
		final BundleManagerService bundleManagerService = PluginUtils.getBundleManagerService();
		// Without the service there is nothing to install, so the activity closes without showing
		// a dialog.
		if(bundleManagerService==null){
			finish();
			return;
		}
		// Looked up before the dialog is built and used later when the install starts.
		final org.osgi.framework.Bundle bundle = bundleManagerService.getBundleInfo(packageName);
		View view = View.inflate(activity, Resources2.LayoutIds.plugin_dialog,
				null);
		final TextView tvMessage = (TextView) view.findViewById(Resources2.ViewIds.textView1);
		final ProgressBar progessbar = (ProgressBar) view
				.findViewById(Resources2.ViewIds.progressBar1);
		// Hidden until a download starts; max 100 matches the percent scale used in onProgress.
		progessbar.setVisibility(View.GONE);
		progessbar.setMax(100);
		tvMessage.setText(content);

		dialog = new CustomAlertDialog.Builder(activity).setView(view).create();
		dialog.getWindow().setContentView(view);

		Button button = (Button) view.findViewById(Resources2.ViewIds.positiveButton);

		final Button negativeButton = (Button) view.findViewById(Resources2.ViewIds.negativeButton);
		
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// a hidden negative button means a download is running
				if(negativeButton.getVisibility()==View.GONE){
					requestHandle.cancel();					
				}else{
					
					try {
						if(UIBus.uIBusServiceImpl != null)
							UIBus.uIBusServiceImpl.continueStart();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Dismissing fires the dismiss listener, which finishes the activity.
				dialog.dismiss();
			}
		});

		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				progessbar.setVisibility(View.VISIBLE);
				progessbar.setProgress(1);
				// Reset so the first step of more than two points gets shown.
				percent = 0;
				negativeButton.setVisibility(View.GONE);
				// Back and outside touches can no longer close the dialog mid-download, so the
				// positive button is the only way to stop it.
				dialog.setCancelable(false);
				tvMessage.setText(Resources2.StringIds.pre_download);
				requestHandle = bundleManagerService.installRemoteBundlePackage(bundle, new AsyncEventListener() {

					@Override
					public void onFinish(int event) {
						dialog.dismiss();	
						// Codes -3, 1, -1 and -2 each show their own toast; any other code only
						// dismisses.
						if(event==-3){
							Toast.makeText(activity, Resources2.StringIds.download_cancel, Toast.LENGTH_SHORT).show();	
						}else if(event ==1){
							Toast.makeText(activity, Resources2.StringIds.install_success, Toast.LENGTH_SHORT).show();	
						}else if(event==-1){
							Toast.makeText(activity, Resources2.StringIds.dowload_error, Toast.LENGTH_SHORT).show();	
						}else if(event==-2){
							Toast.makeText(activity, Resources2.StringIds.install_error, Toast.LENGTH_SHORT).show();	
						}
						requestHandle = null;
					}

					@Override
					public void onProgress(int progress, int max) {
						// Reaching max switches the message to the installing text instead of a
						// percentage.
						if(progress==max){
							tvMessage.setText(Resources2.StringIds.installing);
						}else{
							// Integer division truncates, so progress 30 of max 200 gives 15; that
							// is shown after 12, since 15 minus 12 exceeds 2, but skipped after
							// 13.
							int per = progress*100/max;
							if(per-percent>2){
							// The download_percent string is filled with the size extra and the
							// current percentage, in that order.
							String value = String.format(activity.getString(Resources2.StringIds.download_percent), showSize,per);
							tvMessage.setText(value);
							percent = per;
							progessbar.setProgress(percent);
								progessbar.invalidate();
							}
						}
						
					}
				});				
			}
		});
		
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				finish();				
			}
		});	
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling also fires here, so the activity finishes whichever way the dialog
				// closes.
				finish();				
			}
		});
		
		
		dialog.show();
	}	
  @Override
  protected void onStart() {
	  super.onStart();
      // Reports the start to the application state monitor after the superclass runs, and onStop
      // does the same for stopping.
      ApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName(), "onStart#()V",null, this);
  }

  @Override
  protected void onStop() {
      super.onStop();
      ApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName(), "onStop#()V",null, this);
  }
}
