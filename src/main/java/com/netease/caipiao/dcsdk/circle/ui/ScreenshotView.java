/*
 * Lets the user tag a screenshot with a page name and upload it. It starts from the given activity
 * bitmap. For a support FragmentActivity it also gathers every fragment, nested children included;
 * if any exist it starts in fragment mode with a capture of the first fragment's view. The
 * fragment toggle switches between the full bitmap and a fragment capture, and the fragments
 * button cycles through the list. Upload builds the page name from the edit fields and the chosen
 * fragment, sends it with currentBitmap through ImageUploader and closes the panel through
 * CircleToggle.
 */
package com.netease.caipiao.dcsdk.circle.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.netease.caipiao.dcsdk.R;
import com.netease.caipiao.dcsdk.Sprite;
import com.netease.caipiao.dcsdk.ImageManager;
import com.netease.caipiao.dcsdk.circle.CircleToggle;
import com.netease.caipiao.dcsdk.circle.request.ImageUploader;
import com.netease.caipiao.dcsdk.event.page.ActivityPageNames;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScreenshotView extends FrameLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Activity activity;
    /**
     * Whole-screen image from the caller; shown again whenever fragment mode is off.
     */
    private Bitmap bitmap;
    /**
     * The image that is shown and uploaded: either bitmap or a capture of currentFragment's view.
     */
    private Bitmap currentBitmap;
    /**
     * Position of currentFragment in fragments; wraps to 0 after the last one.
     */
    private int currentIndex;

    /**
     * Stays null for an activity that is not a FragmentActivity, and the size checks below guard
     * against that.
     */
    private List<Fragment> fragments;
    /**
     * Null when no fragment was found; upload then builds the fragment part from the typed name
     * and parent fields.
     */
    private Fragment currentFragment;

    private final EditText activityNameEdit;
    private EditText activityAliasEdit;

    private Button fragmentsButton;
    private EditText fragmentNameEdit;
    private EditText fragmentAliasEdit;
    private EditText fragmentParentEdit;

    private Button cancelButton;
    private Button uploadButton;
    private ImageView snapshotView;
    private LinearLayout fragmentLayout;
    private ToggleButton fragmentToggle;


    /**
     * Fills the inflated layout before attaching the listeners, so the setChecked calls here do
     * not reach onCheckedChanged.
     */
    public ScreenshotView(Activity activity, Bitmap bitmap) {
        super(activity);

        this.activity = activity;
        this.bitmap = bitmap;

        if (activity instanceof FragmentActivity) {
            fragments = getAllFragments();
        }

        View v = LayoutInflater.from(Sprite.getInstance().getResContext().get()).inflate(R.layout.screenshot_layout, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT);
        cancelButton = (Button) v.findViewById(R.id.bt_cancel);
        uploadButton = (Button) v.findViewById(R.id.bt_upload);
        snapshotView = (ImageView) v.findViewById(R.id.iv_snapshot);
        fragmentToggle = (ToggleButton) v.findViewById(R.id.tb_fragment);
        fragmentLayout = (LinearLayout) v.findViewById(R.id.ll_fragment);

        // A null or recycled bitmap leaves the image empty and currentBitmap null unless a
        // fragment capture replaces it below.
        if (bitmap != null && !bitmap.isRecycled()) {
            currentBitmap = bitmap;
            snapshotView.setImageBitmap(bitmap);
        }

        activityNameEdit = (EditText) v.findViewById(R.id.et_activity_name);
        activityNameEdit.setText(ActivityPageNames.getActivityPageName(activity));
        activityAliasEdit = (EditText) v.findViewById(R.id.et_activity_alias);

        fragmentsButton = (Button) v.findViewById(R.id.bt_fragments);
        fragmentNameEdit = (EditText) v.findViewById(R.id.et_fragment_name);
        fragmentAliasEdit = (EditText) v.findViewById(R.id.et_fragment_alias);
        fragmentParentEdit = (EditText) v.findViewById(R.id.et_fragment_parent);
        // With fragments, the first one is preselected and captured, and the typed name and parent
        // fields are hidden because those values come from the fragment itself; with none, the
        // whole fragment section is hidden.
        if (fragments != null && fragments.size() > 0) {
            fragmentToggle.setChecked(true);
            currentFragment = fragments.get(0);
            currentIndex = 0;
            currentBitmap = ImageManager.getInstance().captureView(currentFragment.getView());
            snapshotView.setImageBitmap(currentBitmap);
            fragmentsButton.setText(currentFragment.getClass().getSimpleName());
            fragmentsButton.setOnClickListener(this);
            fragmentNameEdit.setVisibility(GONE);
            fragmentParentEdit.setVisibility(GONE);
        } else {
            fragmentToggle.setChecked(false);
            fragmentLayout.setVisibility(GONE);
        }
        fragmentToggle.setOnCheckedChangeListener(this);

        cancelButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        addView(v, lp);
    }

    /**
     * Walks the fragment tree depth first, adding each list and then each fragment's children; the
     * set drops a fragment met twice, and a null or empty list ends that branch.
     */
    private void collectFragments(List<Fragment> fragments, Set<Fragment> fragmentSet) {
        if (fragments != null && fragments.size() > 0) {
            fragmentSet.addAll(fragments);
            for (Fragment f : fragments) {
                collectFragments(f.getChildFragmentManager().getFragments(), fragmentSet);
            }
        }
    }

    /**
     * Called only for a FragmentActivity, as the cast requires; the result follows the HashSet's
     * iteration order, not the fragment manager's order.
     */
    private List<Fragment> getAllFragments() {
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        Set<Fragment> fragmentSet = new HashSet<>();
        collectFragments(fragmentList, fragmentSet);
        return new ArrayList<>(fragmentSet);
    }

    /**
     * Turning fragment mode on reselects and captures the first fragment; with no fragments it
     * shows the full bitmap, hides the cycle button and leaves the name and parent fields for
     * typing. Turning it off hides the section and restores the full bitmap.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            fragmentLayout.setVisibility(VISIBLE);
            if (fragments != null && fragments.size() > 0) {
                fragmentNameEdit.setVisibility(GONE);
                fragmentParentEdit.setVisibility(GONE);
                currentFragment = fragments.get(0);
                currentBitmap = ImageManager.getInstance().captureView(currentFragment.getView());
            } else {
                currentBitmap = bitmap;
                fragmentsButton.setVisibility(GONE);
            }
        } else {
            fragmentLayout.setVisibility(GONE);
            currentBitmap = bitmap;
        }
        snapshotView.setImageBitmap(currentBitmap);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            CircleToggle.dismissCapturePanel();
        } else if (v == uploadButton) {
            // pageParent stays null unless fragment mode is on.
            String pageName = null;
            String pageParent = null;
            // Activity only: the name plus an optional '#alias', so MainActivity with alias home
            // gives MainActivity#home.
            if (!fragmentToggle.isChecked()) {
                pageName = activityNameEdit.getText().toString();
                String activityAlias = activityAliasEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(activityAlias)) {
                    pageName += "#" + activityAlias;
                }
            } else {
                // With no fragment chosen, every part comes from the fields: activity Main,
                // fragment List and alias top give Main_List#top, with the typed parent.
                if (currentFragment == null) {
                    String activityName = activityNameEdit.getText().toString();
                    String activityAlias = activityAliasEdit.getText().toString().trim();
                    String fragmentName = fragmentNameEdit.getText().toString().trim();
                    String fragmentParent = fragmentParentEdit.getText().toString().trim();
                    String fragmentAlias = fragmentAliasEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(activityAlias)) {
                        activityName += "#" + activityAlias;
                    }
                    pageName = activityName + "_" + fragmentName;
                    if (!TextUtils.isEmpty(fragmentAlias)) {
                        pageName += "#" + fragmentAlias;
                    }
                    pageParent = fragmentParent;
                } else {
                    // With a fragment, the name part is its simple class name, and the parent is
                    // its parent fragment's page name, or the host activity's simple class name
                    // when that is empty.
                    String activityName = activityNameEdit.getText().toString();
                    String activityAlias = activityAliasEdit.getText().toString().trim();
                    String fragmentName = currentFragment.getClass().getSimpleName();
                    String fragmentAlias = fragmentAliasEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(activityAlias)) {
                        activityName += "#" + activityAlias;
                    }
                    pageName = activityName + "_" + fragmentName;
                    if (!TextUtils.isEmpty(fragmentAlias)) {
                        pageName += "#" + fragmentAlias;
                    }
                    pageParent = ActivityPageNames.getPageName(currentFragment.getParentFragment());
                    if (TextUtils.isEmpty(pageParent)) {
                        pageParent = currentFragment.getActivity().getClass().getSimpleName();
                    }
                }
            }
            // Uploads whichever bitmap is shown, then shows a toast and closes the panel.
            ImageUploader.uploadBitmap(pageName, pageParent, currentBitmap);
            Toast.makeText(Sprite.getInstance().getApplicationContext(), "手动截屏成功\n.png", Toast.LENGTH_LONG).show();
            CircleToggle.dismissCapturePanel();
        } else if (v == fragmentsButton) {
            // Cycles with wrap-around: with three fragments the index goes 0, 1, 2, 0. The button
            // has a listener only when fragments is non-empty.
            if (currentIndex < fragments.size() - 1) {
                currentIndex++;
            } else {
                currentIndex = 0;
            }
            currentFragment = fragments.get(currentIndex);
            currentBitmap = ImageManager.getInstance().captureView(currentFragment.getView());
            snapshotView.setImageBitmap(currentBitmap);
            fragmentsButton.setText(currentFragment.getClass().getSimpleName());
        }
    }
}
