/*
 * Gives an activity swipe-to-go-back support. onCreate makes the window transparent and inflates a
 * SwipeBackLayout kept in a SwipeBackHelper. onPostCreate moves the decor view's content into that
 * layout and links it to the previous activity in SlideFinishManager's list when that activity is
 * also a SwipeBackActivity. While the gesture is enabled and a previous content view is known,
 * that view shrinks to 0.96 on entry and grows back to 1.0 on finish, each over 200 ms.
 * onPostCreate depends on onCreate having already filled the helper.
 */
package com.fentedex.news.swipeback;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fentedex.news.base.BaseActivity2;
import com.transsnet.news.more.common.R;

import java.lang.ref.WeakReference;

public class SwipeBackActivity extends BaseActivity2 {
    SwipeBackHelper helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        helper = new SwipeBackHelper(this);
        // 隐藏当前页面背景，交给之前页面
        helper.activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        helper.activity.getWindow().getDecorView().setBackgroundDrawable(null);

        // Inflated with no parent, so the layout stays detached until onPostCreate adds it to the
        // decor view.
        helper.swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(helper.activity).inflate(R.layout.swipeback_layout, null);
        helper.swipeBackLayout.enableGesture = true;

        // 開啟與關閉滑動
        boolean enableSwipe = true;
        // enableSwipe is fixed to true, so every subclass gets the gesture.
        helper.swipeBackLayout.setEnableGesture(enableSwipe);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackLayout layout = helper.swipeBackLayout;
        Activity activity = helper.activity;
        // getResourceId returns 0 when the theme's windowBackground is not a resource, and
        // setBackgroundResource(0) then clears the content background.
        TypedArray array = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = array.getResourceId(0, 0);
        array.recycle();

        // 把內容View從DecorView移到SwipeBackLayout中
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Giving the content the theme background keeps the page opaque even though the window
        // itself is now transparent.
        ViewGroup content = (ViewGroup) decorView.getChildAt(0);
        content.setBackgroundResource(background);
        // The content must leave the decor view first, because a View can have only one parent and
        // addView would otherwise throw.
        decorView.removeView(content);
        layout.addView(content);
        layout.contentView = content;
        decorView.addView(layout);
        layout.activity = activity;

        // 取得前一個頁面
        SlideFinishManager manager = SlideFinishManager.getInstance();
        Activity previousActivity;
        // With a list [A, B, C], index size - 2 = 1 picks B. Fewer than two entries leaves no
        // previous page.
        if (manager.activityList.size() >= 2) {
            previousActivity = manager.activityList.get(manager.activityList.size() - 2);
        } else {
            previousActivity = null;
        }
        // instanceof is false for null, so a missing or ordinary previous activity gets no link.
        // The weak reference lets that activity still be garbage-collected.
        if (previousActivity instanceof SwipeBackActivity) {
            layout.previousActivityRef = new WeakReference<>(previousActivity);
            SwipeBackLayout previousLayout = ((SwipeBackActivity) previousActivity).helper.swipeBackLayout;
            if (previousLayout != null) {
                // Child 0 is the previous activity's content, which it moved into its own layout
                // in its own onPostCreate.
                layout.previousContentView = previousLayout.getChildAt(0);
            }
        }

        new StringBuilder("bind  SlideFinishManager.mSlideFinishLayoutList.size:: ")
                .append(SlideFinishManager.getInstance().activityList.size());
        if (layout.enableGesture && layout.previousContentView != null) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(layout.previousContentView, "scaleX", 1.0F, 0.96F);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(layout.previousContentView, "scaleY", 1.0F, 0.96F);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(scaleX, scaleY);
            set.setDuration(200L).start();
        }
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        // isEntering stays set if a finish has already begun.
        if (helper.swipeBackLayout.enableGesture && !helper.swipeBackLayout.isFinishing) {
            helper.swipeBackLayout.isEntering = false;
        }
    }

    @Override
    public void finish() {
        super.finish();
        SwipeBackLayout layout = helper.swipeBackLayout;
        if (layout != null) {
            new StringBuilder("startFinishAnim  SlideFinishManager.mSlideFinishLayoutList.size:: ")
                    .append(SlideFinishManager.getInstance().activityList.size());
            // Reverses the entry animation, returning the previous page from 0.96 to full size.
            if (layout.enableGesture && layout.previousContentView != null) {
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(layout.previousContentView, "scaleX", 0.96F, 1.0F);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(layout.previousContentView, "scaleY", 0.96F, 1.0F);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(scaleX, scaleY);
                set.setDuration(200L).start();
            }
        }
    }
}
