/*
 * Sample activity that inflates the main layout, starts the data-collection SDK, resets its app
 * key and reports its start and stop to the agent's state monitor. Trace calls bracket the body of
 * onCreate so the work between enterMethod and exitMethod is recorded as one method.
 */
package com.netease.ntespm.datacollection;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.netease.caipiao.dcsdk.Sprite;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.plugin.datacollection.service.impl.DataCollectionConfigServiceImpl;

@Instrumented
public class MainActivity extends Activity {

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // The second argument names the method with its JVM descriptor, the same form used in
        // onStart and onStop.
        TraceMachine.enterMethod(this.getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
		super.onCreate(savedInstanceState);

        setContentView(ResourceIds.Layout.activity_main);

        try {
			// Any exception from starting the SDK is swallowed, so the layout and click listener
			// below are still set up.
			Sprite.getInstance().startWithConfiguration(null);
		} catch (Exception e) {
		}
		new DataCollectionConfigServiceImpl().resetAppkey("abc");
		// The listener does nothing; it only attaches a click handler to the button.
		findViewById(ResourceIds.Id.btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
			}
		});
        TraceMachine.exitMethod();
	}

    @Override
    protected void onStart() {
        super.onStart();
        // The monitor gets the class name, a method descriptor and this activity, after the
        // platform's own onStart has run.
        ApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName(), "onStart#()V", null, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName(), "onStop#()V", null, this);
    }
}
