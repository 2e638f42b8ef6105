/*
 * Stand-in for ConstraintLayout 2's MotionLayout (android.support.constraint.motion), which no
 * served library holds (constraint-layout 1.1.3 is served). It is a ConstraintLayout that keeps a
 * transition progress between 0 and 1 and tells its listener of each change; it does not animate
 * between constraint sets of a motion scene.
 */
package android.support.constraint.motion;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.util.AttributeSet;

public class MotionLayout extends ConstraintLayout {

    private float progress;
    private TransitionListener transitionListener;

    public MotionLayout(Context context) {
        super(context);
    }

    public MotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MotionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTransitionListener(TransitionListener listener) {
        transitionListener = listener;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Clamps to [0, 1]; the listener hears of the start, each change, and the completion at an end.
     */
    public void setProgress(float pos) {
        float p = Math.max(0f, Math.min(1f, pos));
        if (p == progress) {
            return;
        }
        if (transitionListener != null && (progress == 0f || progress == 1f)) {
            // Start and end ids are always 0 here, whereas MotionLayout passes the transition's
            // state ids.
            transitionListener.onTransitionStarted(this, 0, 0);
        }
        progress = p;
        if (transitionListener != null) {
            transitionListener.onTransitionChange(this, 0, 0, p);
            if (p == 0f || p == 1f) {
                transitionListener.onTransitionCompleted(this, 0);
            }
        }
    }

    /**
     * Lays the children out again after their content changed.
     */
    public void rebuildScene() {
        requestLayout();
    }

    /**
     * The constraint set of a scene state; this stand-in keeps no motion scene, so there is none.
     */
    public ConstraintSet getConstraintSet(int id) {
        return null;
    }

    public interface TransitionListener {
        void onTransitionStarted(MotionLayout motionLayout, int startId, int endId);

        void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress);

        void onTransitionCompleted(MotionLayout motionLayout, int currentId);

        void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress);
    }
}
