/*
 * Runs a floating, draggable control window for the SDK's debugging tools: a mode menu picks a
 * tool, and a second menu shows the buttons that tool needs. Picking a mode item stores a value in
 * the static mode field and calls setMode. setMode switches Sprite flags, the clipboard overlay
 * and notifications, and shows the matching buttons. Later clicks on the select and switch toggles
 * step mode between paired values and call setMode again. The constructor builds both menus and
 * adds the frame to the activity's WindowManager, so a new instance is on screen at once. While
 * both menus are closed, touches drag the window, and a tap within the touch slop is passed to the
 * mode menu button's click listener.
 */
package com.netease.caipiao.dcsdk.circle.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.netease.caipiao.dcsdk.R;
import com.netease.caipiao.dcsdk.Sprite;
import com.netease.caipiao.dcsdk.callback.ListenerType;
import com.netease.caipiao.dcsdk.circle.CircleToggle;
import com.netease.caipiao.dcsdk.circle.ClipboardOverlay;
import com.netease.caipiao.dcsdk.circle.request.ImageUploader;
import com.netease.caipiao.dcsdk.circle.widget.FloatingActionButton;
import com.netease.caipiao.dcsdk.circle.widget.FloatingActionMenu;
import com.netease.caipiao.dcsdk.constants.Constants;
import com.netease.caipiao.dcsdk.ImageManager;
import com.netease.caipiao.dcsdk.log.Logger;
import com.netease.caipiao.dcsdk.utils.FieldUtils;

public class FloatingFrame extends FrameLayout implements View.OnClickListener, FloatingActionMenu.OnMenuItemSelectedListener {
    /**
     * Holds the tool buttons for the current mode; its own menu button is hidden, so only setMode
     * opens or closes it.
     */
    private FloatingActionMenu mainMenu;
    /**
     * Lists the tool choices; its menu button opens the list in mode 0 and resets mode to 0 when a
     * tool is active.
     */
    private FloatingActionMenu modeMenu;
    private FloatingActionButton screenshotButton;
    private FloatingActionButton selectToggle;
    private FloatingActionButton switchToggle;
    private FloatingActionButton notifyButton;
    private FloatingActionButton logButton;
    private FloatingActionButton autoButton;
    private FloatingActionButton kvcButton;
    private FloatingActionButton manualButton;
    private FloatingActionButton viewButton;
    /**
     * Copy button shown in mode 1; a click copies text through ClipboardOverlay.
     */
    private FloatingActionButton logPanel;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Raw screen position at ACTION_DOWN, compared with the up position to tell a tap from a drag.
     */
    private float downRawX = 0;
    private float downRawY = 0;
    /**
     * Touch position inside the view at ACTION_DOWN; it is subtracted from the finger position so
     * the window keeps the same offset under the finger while dragged.
     */
    private float downX = 0;
    private float downY = 0;
    /**
     * Top of the visible display frame; it is read on the first drag touch while still 0 or less,
     * and taken off raw y before that value becomes the window's y.
     */
    private float statusBarTop = 0;
    /**
     * Latest finger position used by updatePosition, with statusBarTop already taken off y.
     */
    private float touchRawX;
    private float touchRawY;
    private float upRawX = 0;
    private float upRawY = 0;
    /**
     * System distance in pixels below which a down/up pair counts as a tap.
     */
    private float touchSlop;

    // Current panel mode; 0 means everything is switched off
    public static int mode = 0;

    /**
     * Uses GONE so the four main-menu buttons take no space; each mode case then shows only the
     * buttons it uses.
     */
    private void hideMainItems() {
        if (mainMenu != null) {
            mainMenu.findViewById(R.id.select).setVisibility(GONE);
            mainMenu.findViewById(R.id.customname).setVisibility(GONE);
            mainMenu.findViewById(R.id.screenshot).setVisibility(GONE);
            mainMenu.findViewById(R.id.copylog).setVisibility(GONE);
        }
    }

    /**
     * Removes the six tool choices from layout once one is picked, leaving only the mode menu
     * button.
     */
    private void hideSubItems() {
        if (modeMenu != null) {
            modeMenu.findViewById(R.id.item_notification).setVisibility(GONE);
            modeMenu.findViewById(R.id.item_log).setVisibility(GONE);
            modeMenu.findViewById(R.id.item_auto).setVisibility(GONE);
            modeMenu.findViewById(R.id.item_kvc).setVisibility(GONE);
            modeMenu.findViewById(R.id.item_manual).setVisibility(GONE);
            modeMenu.findViewById(R.id.item_view).setVisibility(GONE);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the items keep their space while hidden; called just
     * before the mode menu opens from mode 0.
     */
    private void dimSubItems() {
        if (modeMenu != null) {
            modeMenu.findViewById(R.id.item_notification).setVisibility(INVISIBLE);
            modeMenu.findViewById(R.id.item_log).setVisibility(INVISIBLE);
            modeMenu.findViewById(R.id.item_auto).setVisibility(INVISIBLE);
            modeMenu.findViewById(R.id.item_kvc).setVisibility(INVISIBLE);
            modeMenu.findViewById(R.id.item_manual).setVisibility(INVISIBLE);
            modeMenu.findViewById(R.id.item_view).setVisibility(INVISIBLE);
        }
    }

    /**
     * Keeps the first touched point under the finger: a touch 20 px into the view at raw x 300
     * gives layoutParams.x 280. It depends on downX and downY from this gesture's ACTION_DOWN.
     */
    private void updatePosition() {

        layoutParams.x = (int) (touchRawX - downX);
        layoutParams.y = (int) (touchRawY - downY);
        windowManager.updateViewLayout(this, layoutParams);
    }


    /**
     * Applies a mode value by storing it in the static field, setting the mode-menu image and
     * showing the main-menu buttons for that mode. Cases come in groups: 5-7 and 11-13 are a tool
     * with the select toggle on or off, and 8-10 are the manual tool with the switch toggle. The
     * first case of a group calls hideMainItems; the later ones only change the shown buttons. A
     * value with no case is only stored.
     */
    public void setMode(int mode) {
        this.mode = mode;
        ImageView modeImage = null;
        if (modeMenu != null) {
            modeImage = modeMenu.getImageToggle();
        }

        Context context = Sprite.getInstance().getResContext().get();
        switch (mode) {

            // Turns every tool off: it dismisses the overlay and notifications, disables debug
            // logging, snapshots, page config and circle selection, and closes both menus.
            case 0:
                hideMainItems();
                ClipboardOverlay.dismiss();
                CircleToggle.cancelToggleNotifications();
                Logger.setDebugSwitchOn(false);
                Sprite.getInstance().setSnapshotMode(Constants.SNAPSHOT_MODE_DISABLE);
                Sprite.getInstance().setEnablePageConfig(false);
                Sprite.getInstance().setEnableCircle(false);
                if (modeImage != null && context != null) {
                    modeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.all_off));
                }
                mainMenu.close(true);
                modeMenu.close(true);
                break;
            // Log mode shows only the copy button and the clipboard overlay; debug logging is
            // switched on in onClick when the log item is clicked.
            case 1:
                hideMainItems();
                if (modeImage != null && context != null) {
                    modeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.log));
                }
                logPanel.setVisibility(View.VISIBLE);
                mainMenu.open(true);
                ClipboardOverlay.show();
                break;
            // Auto mode only changes the image; onClick has already cleared the page-name list and
            // enabled page config.
            case 4:
                hideMainItems();
                if (modeImage != null && context != null) {
                    modeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.auto));
                }
                break;
            // Entry into the select tool: the select toggle is shown in its on state and circle
            // selection is enabled.
            case 5:
                hideMainItems();
                if (modeImage != null && context != null) {
                    modeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.kvc));
                }
                selectToggle.setImageDrawable(context.getResources().getDrawable(R.drawable.select_on));
                selectToggle.setVisibility(View.VISIBLE);
                mainMenu.open(true);
                Sprite.getInstance().setEnableCircle(true);
                break;
            // Cases 6 and 7 come from the select toggle, which has already set the circle flag in
            // onClick, so they only redraw the toggle as on or off.
            case 6:
                if (modeImage != null && context != null) {
                    modeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.kvc));
                }
                selectToggle.setImageDrawable(context.getResources().getDrawable(R.drawable.select_on));
                selectToggle.setVisibility(View.VISIBLE);
                mainMenu.open(true);
                break;
            case 7:
                if (modeImage != null && context != null) {
                    modeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.kvc));
                }
                selectToggle.setImageDrawable(context.getResources().getDrawable(R.drawable.select_off));
                selectToggle.setVisibility(View.VISIBLE);
                mainMenu.open(true);
                break;
            // Manual snapshot tool: the switch toggle starts off and the screenshot button is
            // shown; onClick has already set the snapshot mode to manual.
            case 8:
                hideMainItems();
                if (modeImage != null && context != null) {
                    modeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.manual));
                }
                switchToggle.setImageDrawable(context.getResources().getDrawable(R.drawable.switch_off));
                switchToggle.setVisibility(View.VISIBLE);
                screenshotButton.setVisibility(View.VISIBLE);
                mainMenu.open(true);
                break;
            // Cases 9 and 10 only flip the switch icon; the screenshot button reads mode to choose
            // between opening the capture panel (9) and uploading directly (8 or 10).
            case 9:

                switchToggle.setImageDrawable(context.getResources().getDrawable(R.drawable.switch_on));
                switchToggle.setVisibility(View.VISIBLE);
                screenshotButton.setVisibility(View.VISIBLE);
                mainMenu.open(true);
                break;
            case 10:
                switchToggle.setImageDrawable(context.getResources().getDrawable(R.drawable.switch_off));
                switchToggle.setVisibility(View.VISIBLE);
                screenshotButton.setVisibility(View.VISIBLE);
                mainMenu.open(true);
                break;
            // Mirrors case 5 with the view image: 11 enters the tool with circle selection on, and
            // 12 and 13 are the toggle's on and off states.
            case 11:
                hideMainItems();
                if (modeImage != null && context != null) {
                    modeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.view));
                }
                selectToggle.setImageDrawable(context.getResources().getDrawable(R.drawable.select_on));
                selectToggle.setVisibility(View.VISIBLE);
                mainMenu.open(true);
                Sprite.getInstance().setEnableCircle(true);
                break;
            case 12:
                if (modeImage != null && context != null) {
                    modeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.view));
                }
                selectToggle.setImageDrawable(context.getResources().getDrawable(R.drawable.select_on));
                selectToggle.setVisibility(View.VISIBLE);
                mainMenu.open(true);
                break;
            case 13:
                if (modeImage != null && context != null) {
                    modeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.view));
                }
                selectToggle.setImageDrawable(context.getResources().getDrawable(R.drawable.select_off));
                selectToggle.setVisibility(View.VISIBLE);
                mainMenu.open(true);
                break;
            // Closing both menus here makes the window draggable again; the notification toggles
            // are shown in onMenuItemSelected.
            case 14:
                hideMainItems();
                ClipboardOverlay.dismiss();
                if (modeImage != null && context != null) {
                    modeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.notification));
                }
                mainMenu.close(true);
                modeMenu.close(true);
                break;

            default:
                break;
        }


    }

    /**
     * Maps the picked item to its starting mode, removes the tool choices and applies the mode. A
     * view that matches no item leaves mode unchanged, and setMode still runs with it.
     */
    @Override
    public void onMenuItemSelected(View view) {
        if (view == notifyButton) {
            //通知设置
            mode = 14;
            CircleToggle.showToggleNotifications();
        } else if (view == logButton) {
            //printlog
            mode = 1;
        } else if (view == autoButton) {
            mode = 4;
        } else if (view == kvcButton) {
            mode = 5;
        } else if (view == manualButton) {
            mode = 8;
        } else if (view == viewButton) {
            mode = 11;
        }
        hideSubItems();
        setMode(mode);


    }

    /**
     * One click handler for every button built by addItem and for the mode menu button; each
     * branch matches by object identity, not by id.
     */
    @Override
    public void onClick(View v) {
        if (v == modeMenu.getMenuButton()) {
            // With nothing active, the first press opens the list with dimmed items, and a press
            // while it is open selects the menu button itself through selectItem.
            if (mode == 0) {
                if (modeMenu.isOpen()) {
                    modeMenu.selectItem(true, modeMenu.getMenuButton());
                } else {
                    dimSubItems();
                    modeMenu.open(true);
                }
            } else {
                // When any tool is active, the menu button acts as an off switch back to mode 0.
                mode = 0;
                setMode(mode);
            }


        } else if (v == notifyButton || v == logButton || v == autoButton || v == kvcButton
                || v == manualButton || v == viewButton) {
            // Applies each tool's side effects before the item is passed to modeMenu.selectItem.
            if (v == logButton) {
                Logger.setDebugSwitchOn(true);
            } else if (v == autoButton) {
                Sprite.getInstance().getPageNames().clear();
                Sprite.getInstance().setEnablePageConfig(true);
            } else if (v == manualButton) {
                Sprite.getInstance().setSnapshotMode(Constants.SNAPSHOT_MODE_MANUAL);
            }
            modeMenu.selectItem(true, v);
        } else if (v == selectToggle) {
            // Flips circle selection and steps between paired states: 5 or 6 goes to 7 (off) and 7
            // to 6 (on); likewise 11 or 12 goes to 13 and 13 to 12. Other modes keep their value,
            // but setMode still runs.
            switch (mode) {
                case 5:
                case 6:
                    mode = 7;
                    Sprite.getInstance().setEnableCircle(false);
                    break;
                case 7:
                    mode = 6;
                    Sprite.getInstance().setEnableCircle(true);
                    break;
                case 11:
                case 12:
                    mode = 13;
                    Sprite.getInstance().setEnableCircle(false);
                    break;
                case 13:
                    mode = 12;
                    Sprite.getInstance().setEnableCircle(true);
                    break;
                default:
                    break;
            }
            setMode(mode);
        } else if (v == switchToggle) {
            // 8 or 10 goes to 9 and 9 goes to 10, so the first press after entering manual mode
            // turns the switch on.
            switch (mode) {
                case 10:
                case 8:
                    mode = 9;
                    break;
                case 9:
                    mode = 10;
                    break;
                default:
                    break;
            }
            setMode(mode);
        } else if (v == screenshotButton) {
            // With the switch on (9) the capture panel opens. In 8 or 10 the top activity is
            // captured and uploaded at once under its simple class name with no parent, and a
            // toast shows that name. If there is no current activity, nothing happens.
            switch (mode) {
                case 9:
                    CircleToggle.showCapturePanel();
                    break;
                case 10:
                case 8:
                    Activity topActivity = Sprite.getInstance().getCurrentActivity();
                    if (topActivity != null) {
                        ImageUploader.uploadBitmap(topActivity.getClass().getSimpleName(), null, ImageManager.getInstance().captureActivity(topActivity));
                        Toast.makeText(Sprite.getInstance().getApplicationContext(), "手动截屏成功\n" +
                                topActivity.getClass().getSimpleName() + ".png", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        } else if (v == logPanel) {
            ClipboardOverlay.copyText();
        }

    }

    /**
     * Builds the mode menu and the main menu with the item ids the modes look up, and shows the
     * frame as a window over the activity.
     */
    public FloatingFrame(Activity activity) {
        super(activity);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        modeMenu = new FloatingActionMenu(activity);
        modeMenu.getMenuButton().setOnClickListener(this);
        modeMenu.setOnMenuItemSelectedListener(this);
        notifyButton = addItem(modeMenu, R.id.item_notification, R.drawable.notification);
        logButton = addItem(modeMenu, R.id.item_log, R.drawable.log);
        autoButton = addItem(modeMenu, R.id.item_auto, R.drawable.auto);
        kvcButton = addItem(modeMenu, R.id.item_kvc, R.drawable.kvc);
        manualButton = addItem(modeMenu, R.id.item_manual, R.drawable.manual);
        viewButton = addItem(modeMenu, R.id.item_view, R.drawable.view);
        mainMenu = new FloatingActionMenu(activity);
        // The main menu is driven only by setMode, so its own toggle button is hidden.
        mainMenu.getMenuButton().setVisibility(GONE);
        selectToggle = addItem(mainMenu, R.id.select, R.drawable.select_on);
        switchToggle = addItem(mainMenu, R.id.customname, R.drawable.switch_off);
        screenshotButton = addItem(mainMenu, R.id.screenshot, android.R.drawable.ic_menu_camera);
        logPanel = addItem(mainMenu, R.id.copylog, R.drawable.log);
        // Both menus sit side by side, since a LinearLayout is horizontal by default.
        LinearLayout bar = new LinearLayout(activity);
        bar.addView(modeMenu);
        bar.addView(mainMenu);
        addView(bar);
        windowManager = activity.getWindowManager();
        // The window is sized to its content and is not focusable, so key input stays with the
        // activity.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // TOP|LEFT gravity makes layoutParams.x and y offsets from the top-left corner, which
        // updatePosition relies on.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager.addView(this, layoutParams);
    }

    /**
     * Creates a button with the given id, which the hide methods look up, loads its icon from
     * Sprite's resource context, makes this frame its click listener, and appends it to the menu.
     */
    private FloatingActionButton addItem(FloatingActionMenu menu, int id, int picture) {
        FloatingActionButton button = new FloatingActionButton(getContext());
        button.setId(id);
        button.setImageDrawable(Sprite.getInstance().getResContext().get().getResources().getDrawable(picture));
        button.setOnClickListener(this);
        menu.addItem(button);
        return button;
    }

    /**
     * When both menus are closed, every touch is taken from the children, so the whole frame works
     * as a drag handle handled in onTouchEvent; with a menu open, children get touches as usual.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mainMenu != null && !mainMenu.isOpen() && modeMenu != null && !modeMenu.isOpen()) {
            return true;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mainMenu != null && !mainMenu.isOpen() && modeMenu != null && !modeMenu.isOpen()) {
            if (statusBarTop <= 0) {
                Rect outRect = new Rect();
                getWindowVisibleDisplayFrame(outRect);
                statusBarTop = outRect.top;
            }
            touchRawX = event.getRawX();
            touchRawY = event.getRawY() - statusBarTop;
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    updatePosition();
                    break;
                // Cancel is treated like up: the window takes the last position and the tap test
                // still runs.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    upRawX = event.getRawX();
                    upRawY = event.getRawY();
                    updatePosition();
                    // A short tap is forwarded to the menu button's own click listener
                    if (Math.abs(upRawX - downRawX) < touchSlop && Math.abs(upRawY - downRawY) < touchSlop) {
                        // With touchSlop 24, a press down at (100, 200) and up at (110, 205) moves
                        // 10 and 5, so it counts as a tap; because touches were intercepted, the
                        // button never saw it and its listener is called here.
                        FloatingActionButton v = modeMenu.getMenuButton();
                        if (v != null) {
                            Object object = null;
                            try {
                                // The click listener is read by reflection from the View's private
                                // listener holder, because View offers no getter for it; a failed
                                // read is printed and leaves null, so no click is sent.
                                object = FieldUtils.readField(v, "mListenerInfo");
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }

                            if (object != null) {

                                OnClickListener l = null;
                                try {
                                    l = (OnClickListener) FieldUtils.readField(object, ListenerType.ON_CLICK.getFieldName());
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }

                                if (l != null) {
                                    l.onClick(v);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning true consumes the gesture, so MOVE and UP keep arriving here.
            return true;
        }

        return super.onTouchEvent(event);
    }
}
