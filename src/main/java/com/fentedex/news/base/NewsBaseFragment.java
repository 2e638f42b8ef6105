/*
 * Fragment base that can suppress transition animations for all its instances through one static
 * switch. It also reports its start and stop to ApplicationStateMonitor.
 */
package com.fentedex.news.base;

import android.support.v4.app.Fragment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.transsnet.news.more.common.R;

@Instrumented
public class NewsBaseFragment extends Fragment {
    /**
     * Static, so setting it affects every NewsBaseFragment at once; while true, each enter or exit
     * uses R.anim.gone instead of nextAnim.
     */
    public static boolean sDisableAnimation = false;

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (sDisableAnimation) {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.gone);
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports with the runtime class name, so each subclass is tracked under its own name,
        // plus a method signature tag; onStop mirrors this with activityStopped after
        // super.onStop.
        ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);
    }
}
