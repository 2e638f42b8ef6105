/*
 * Turns click, check, list-item, tab, dialog-button and custom-view touch callbacks into Event
 * objects added to EventCache. Most handlers build an Event through a factory on Event, and for
 * view clicks and list-item clicks they let CustomDataRegistry add fields before queueing. Some
 * handlers are gated on ActivityLifecycleTracker.resumed. onViewClick stores the clicked view on
 * Sprite and the *ClickEnd callbacks clear it; DialogHookCallbacks reads that view to tag windows
 * opened during a click. Every handler that returns a boolean returns false.
 */
package com.netease.caipiao.dcsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;

import com.netease.caipiao.dcsdk.customdata.CustomDataRegistry;
import com.netease.caipiao.dcsdk.event.Event;
import com.netease.caipiao.dcsdk.event.EventCache;
import com.netease.caipiao.dcsdk.event.EventType;
import com.netease.lede.bytecode.monitor.ViewCallbacks;

/**
 * Touch state lives on the instance, so one listener follows one touch gesture at a time across
 * all watched custom views.
 */
public class ViewEventListener implements ViewCallbacks {

    /**
     * These hold the last ACTION_DOWN position in view-local coordinates. Both start at 0, so an
     * up event with no recorded down is measured from the view's top-left corner.
     */
    private float touchDownX = 0.0f;
    private float touchDownY = 0.0f;

    /**
     * The slop is 25dp converted to pixels once, at construction; at a density of 3.0 it is 75px.
     * Sprite must already return a non-null application context when this listener is created.
     */
    private float touchSlop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, Sprite.getInstance().getApplicationContext().getResources().getDisplayMetrics());

    /**
     * A check change is recorded as a VIEW_CLICK only while ActivityLifecycleTracker.resumed is
     * true. Changes made while that flag is false produce no event.
     */
    @Override
    public boolean onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == null) {
            return false;
        }
        if (ActivityLifecycleTracker.resumed) {
            Event event = Event.fromCompoundButtonClick(buttonView);
            CustomDataRegistry.INSTANCE.fillEventInfo(buttonView, EventType.VIEW_CLICK, event);
            EventCache.getInstance().add(event);
        }
        return false;
    }

    /**
     * Only AlertDialog buttons are recorded. For list-item clicks, `which` is an item index, and
     * getButton returns null for it, so the method returns without an event.
     */
    @Override
    public boolean onDialogClick(DialogInterface dialog, int which) {
        if (dialog == null) {
            return false;
        }
        if (dialog instanceof AlertDialog) {
            Button view = ((AlertDialog) dialog).getButton(which);
            if (view == null) {
                return false;
            }
            Event event = Event.fromClick(view);
            CustomDataRegistry.INSTANCE.fillEventInfo(view, EventType.VIEW_CLICK, event);
            EventCache.getInstance().add(event);
        }
        return false;
    }

    /**
     * Clears the view Sprite holds as clicking once the dialog click has been handled.
     */
    @Override
    public void onDialogClickEnd(DialogInterface dialog, int which) {
        Sprite.getInstance().setClickingView(null);
    }

    @Override
    public boolean onOptionsItemSelected(Activity activity, MenuItem item) {
        return false;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    public boolean onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onStopTrackingTouch(SeekBar seekBar) {
        return false;
    }

    /**
     * checkedId goes to the factory unchanged. Like the compound-button case, this only records
     * while resumed, and no custom data is filled in here.
     */
    @Override
    public boolean onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == null) {
            return false;
        }
        if (ActivityLifecycleTracker.resumed) {
            Event event = Event.fromRadioGroupClick(group, checkedId);
            EventCache.getInstance().add(event);
        }
        return false;
    }

    /**
     * A group header click uses -1 as the child position; for example, group 2 becomes
     * fromItemClick(v, 2, -1).
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (v == null) {
            return false;
        }
        Event event = Event.fromItemClick(v, groupPosition, -1L);
        CustomDataRegistry.INSTANCE.fillEventInfo(v, EventType.LIST_ITEM_CLICK, event);
        EventCache.getInstance().add(event);
        return false;
    }

    @Override
    public void onGroupClickEnd(ExpandableListView parent, View v, int groupPosition, long id) {
        Sprite.getInstance().setClickingView(null);
    }

    /**
     * A child click carries both indices; for example, child 4 of group 2 becomes fromItemClick(v,
     * 2, 4).
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (v == null) {
            return false;
        }
        Event event = Event.fromItemClick(v, groupPosition, childPosition);
        CustomDataRegistry.INSTANCE.fillEventInfo(v, EventType.LIST_ITEM_CLICK, event);
        EventCache.getInstance().add(event);
        return false;
    }

    @Override
    public void onChildClickEnd(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Sprite.getInstance().setClickingView(null);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * A long click is recorded without the resumed check and without custom data.
     */
    @Override
    public void onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (view == null) {
            return;
        }
        Event event = Event.fromItemLongClick(view, position, id);
        EventCache.getInstance().add(event);
    }

    /**
     * A flat list click puts -1 in the group slot; for example, position 3 becomes
     * fromItemClick(v, -1, 3).
     */
    @Override
    public boolean onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (v == null) {
            return false;
        }
        Event event = Event.fromItemClick(v, -1, position);
        CustomDataRegistry.INSTANCE.fillEventInfo(v, EventType.LIST_ITEM_CLICK, event);
        EventCache.getInstance().add(event);
        return false;
    }

    @Override
    public void onItemClickEnd(AdapterView<?> parent, View v, int position, long id) {
        Sprite.getInstance().setClickingView(null);
    }

    @Override
    public void onViewLongClick(View view) {
        if (view == null) {
            return;
        }
        // Long clicks on an EditText are skipped. Unlike plain clicks, long clicks on an
        // AdapterView are still recorded.
        if (!isIgnoredLongClick(view)) {
            Event event = Event.fromLongClick(view);
            EventCache.getInstance().add(event);
        }
    }

    @Override
    public boolean onViewClick(View view) {
        if (view == null) {
            return false;
        }
        // The clicking view is set before the ignore check. A dialog opened from an EditText or
        // AdapterView click is therefore still tagged by DialogHookCallbacks, even though no click
        // event is queued for it.
        Sprite.getInstance().setClickingView(view);
        // AdapterView and EditText views produce no click event here; item clicks on an
        // AdapterView are recorded by onItemClick instead.
        if (isIgnoredClick(view)) {
            return false;
        }
        Event event = Event.fromClick(view);
        CustomDataRegistry.INSTANCE.fillEventInfo(view, EventType.VIEW_CLICK, event);
        EventCache.getInstance().add(event);
        return false;
    }

    @Override
    public void onViewClickEnd(View view) {
        // Clearing the view once the click handler finishes stops DialogHookCallbacks from tagging
        // later windows with it.
        Sprite.getInstance().setClickingView(null);
    }

    @Override
    public boolean onTouchEvent(View view, MotionEvent event) {
        // Touches are considered only while custom-view watching is on.
        if (!Sprite.getInstance().isWatchCustomViews() || view == null || event == null) {
            return false;
        }
        // Matching is by simple class name. A view of class com.x.MyChart matches the entry
        // "MyChart", and a subclass with a different simple name does not match.
        if (!Sprite.getInstance().getCustomViews().contains(view.getClass().getSimpleName())) {
            return false;
        }
        // A touch counts as a tap when both deltas stay under touchSlop on release or cancel, and
        // as a scroll otherwise. For example, with a 50px slop, moving 30px by 60px is a scroll.
        // The built events are added to EventCache.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is classified the same way as a released one, so it too
                // becomes a tap or a scroll event.
                final float x1 = event.getX();
                final float y1 = event.getY();
                final float dx = x1 - touchDownX;
                final float dy = y1 - touchDownY;
                if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    EventCache.getInstance().add(Event.fromClick(view));
                } else {
                    EventCache.getInstance().add(Event.fromScroll(view, dx, dy));
                }
                break;
            // Storing the down point here is what the next release or cancel measures against.
            // Other actions, such as ACTION_MOVE, leave the state unchanged.
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
        }
        return false;
    }

    /**
     * Records the selected tab's position only while resumed. A null layout or tab records
     * nothing.
     */
    @Override
    public boolean dispatchTabSelected(TabLayout layout, TabLayout.Tab tab) {
        if (layout == null || tab == null) {
            return false;
        }
        if (ActivityLifecycleTracker.resumed) {
            Event event = Event.fromTabSelected(layout, tab.getPosition());
            EventCache.getInstance().add(event);
        }
        return false;
    }

    @Override
    public boolean rnJsRespond(View view, int code, int xLocation, boolean isMultipleClick) {
        return false;
    }

    private boolean isIgnoredClick(View v) {
        return v == null || v instanceof AdapterView || v instanceof EditText;
    }

    /**
     * A long click differs from a click only in that AdapterView is not skipped.
     */
    private boolean isIgnoredLongClick(View v) {
        return v == null || v instanceof EditText;
    }
}
