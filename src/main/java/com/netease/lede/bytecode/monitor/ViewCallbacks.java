/*
 * Declares the listener that Monitor forwards view, adapter, dialog, touch, seek bar, rating,
 * checked-state, menu, tab and options-item events to. Each method corresponds to one Monitor
 * entry point with the same parameters. For most boolean methods, Monitor hands the result back to
 * its own caller, and it returns false itself when no listener is set. Monitor calls the End
 * methods and onTouchEvent inside try/catch, so their exceptions are discarded; exceptions from
 * the other methods propagate to the event's caller.
 */
package com.netease.lede.bytecode.monitor;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;

public interface ViewCallbacks {
    boolean onViewClick(View view);

    void onViewClickEnd(View view);

    void onViewLongClick(View view);

    boolean onItemClick(AdapterView<?> parent, View view, int position, long id);

    void onItemClickEnd(AdapterView<?> parent, View view, int position, long id);

    void onItemLongClick(AdapterView<?> parent, View view, int position, long id);

    boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id);

    void onChildClickEnd(ExpandableListView parent, View v, int groupPosition, int childPosition, long id);

    boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id);

    void onGroupClickEnd(ExpandableListView parent, View v, int groupPosition, long id);

    /**
     * Monitor.onDialogClick is void and ignores this return value, so the result reaches no caller
     * through Monitor.
     */
    boolean onDialogClick(DialogInterface dialog, int which);

    void onDialogClickEnd(DialogInterface dialog, int which);

    boolean onTouchEvent(View view, MotionEvent event);

    /**
     * Monitor passes the view and the three values through unchanged and returns this result
     * directly.
     */
    boolean rnJsRespond(View view, int id, int intVal, boolean boolVal);

    void onItemSelected(AdapterView<?> parent, View view, int position, long id);

    void onNothingSelected(AdapterView<?> parent);

    void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

    void onStartTrackingTouch(SeekBar seekBar);

    boolean onStopTrackingTouch(SeekBar seekBar);

    boolean onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser);

    boolean onCheckedChanged(RadioGroup group, int checkedId);

    boolean onCheckedChanged(CompoundButton buttonView, boolean isChecked);

    boolean onMenuItemClick(MenuItem item);

    boolean dispatchTabSelected(TabLayout layout, TabLayout.Tab tab);

    boolean onOptionsItemSelected(Activity activity, MenuItem item);
}
