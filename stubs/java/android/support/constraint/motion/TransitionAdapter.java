/*
 * Stand-in for ConstraintLayout 2's TransitionAdapter: a MotionLayout.TransitionListener whose
 * methods do nothing, for callers to override (see MotionLayout here).
 */
package android.support.constraint.motion;

public abstract class TransitionAdapter implements MotionLayout.TransitionListener {

    @Override
    public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
    }

    @Override
    public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
    }

    @Override
    public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
    }

    @Override
    public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {
    }
}
