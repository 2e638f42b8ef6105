/*
 * Shows the user's stored interests as bubbles in a picker and tracks which ones are chosen.
 * onCreate copies the interests from InterestPrefs and marks each one already in the picked
 * hobbies as selected. It builds one colored PickerItem per interest to feed the picker adapter.
 * The picker listener keeps selectedCount and selectedIds in step and refreshes the continue
 * button, which needs three picks. submitInterests sends the extra-info JSON to the server and
 * sets hasSubmitted, which finish turns into RESULT_OK. The "from_setting" intent extra decides
 * the layout margins, the back icon and the exit animation.
 */
package com.fentedex.news.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.base.BaseActivity2;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.InterestEntity;
import com.fentedex.news.interest.InterestPrefs;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.DimenUtils;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.fentedex.news.widget.CustomizeButton;
import com.fentedex.news.widget.GenderGroup;
import com.igalata.bubblepicker.BubblePickerListener;
import com.igalata.bubblepicker.adapter.BubblePickerAdapter;
import com.igalata.bubblepicker.model.BubbleGradient;
import com.igalata.bubblepicker.model.PickerItem;
import com.igalata.bubblepicker.rendering.BubblePicker;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InterestsSettingActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Picks which rule updateNextButton applies: when true the button depends on the number of
     * selected bubbles, otherwise on whether a gender is set.
     */
    boolean isInitialStep =  true;
    TextView titleView;
    TextView subTitleView;
    TextView stepView;
    CustomizeButton customButton;

    /**
     * Read from InterestPrefs when the instance is constructed, before onCreate; updateNextButton
     * treats -1 as no gender chosen.
     */
    int gender = InterestPrefs.getGender();
    GenderGroup genderGroup;

    private List<InterestEntity> interests = new ArrayList<>();

    /**
     * selectedCount and selectedIds are first filled from the picked hobbies in onCreate, then
     * moved together by the picker listener; only the count decides the button state.
     */
    int selectedCount = 0;
    HashSet<String> selectedIds = new HashSet<>();
    /**
     * True when the screen was opened from settings (the default when the extra is absent); false
     * switches to the larger first-run layout.
     */
    private boolean fromSetting;
    /**
     * Set only once a non-empty JSON has actually been enqueued; finish reads it to decide the
     * activity result.
     */
    private boolean hasSubmitted;

    BubblePicker picker;
    /**
     * Eight bubble colors, parsed with Color.parseColor and cycled by index % 8.
     */
    private static final String[] colors = {"#17B884", "#FEB333", "#9A45DC", "#4075EF", "#94DF3D", "#F34C98", "#2CA2E1", "#FF5A5A"};
    /**
     * Backing list for the picker adapter, filled completely in onCreate before the adapter is
     * attached.
     */
    List<PickerItem> pickerItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignore) {

        }

        // Clears the "show_add_extra_interests" flag in the main prefs each time this screen is
        // created.
        SharedPrefsProvider.getMainPrefs().edit().putBoolean("show_add_extra_interests", false).apply();
        setContentView(R.layout.activity_interests_setting);


        // Copies the stored interests into a local list so their isSelected flags can be reset
        // without the stored selection changing first.
        interests.addAll(InterestPrefs.getInterests());
        int index = 0;
        for (InterestEntity e : interests) {
            // index is incremented before it is used, so the first interest takes colors[1] and
            // the eighth takes colors[8 % 8] = colors[0].
            index++;
            // Every interest starts unselected and becomes selected if any picked hobby id equals
            // its id; TextUtils.equals also accepts nulls without throwing.
            e.isSelected = false;

            for (String hobby : InterestPrefs.getPickedHobbies()) {
                if (TextUtils.equals(hobby, e.id)) {
                    e.isSelected = true;
                }
            }

            if (e.isSelected) {
                selectedCount++;
                selectedIds.add(e.id);
            }


            //Create the list of picker items
            final PickerItem pickerItem = new PickerItem();
            pickerItem.setTitle(e.name);
            pickerItem.setId(e.id);

            // Bubble image size is 80 dp converted to pixels for this screen's density.
            pickerItem.setImageSize(DimenUtils.dpToPx(this, 80));

            pickerItem.setSelected(e.isSelected);
            int color = Color.parseColor(colors[index % 8]);
            // The same color is used at both ends, so the gradient renders as a flat fill.
            pickerItem.setGradient(new BubbleGradient(color, color, 1));
            pickerItem.setTextColor(color);
            // Unselected bubbles draw their title in the bubble color and selected ones in white.
            pickerItem.setSelectedTextColor(Color.WHITE);
            pickerItem.setColor(color);
            pickerItems.add(pickerItem);
        }

        View backIcon = findViewById(R.id.back_icon);
        backIcon.setOnClickListener(this);
        genderGroup = (GenderGroup) findViewById(R.id.gender_group);

        stepView = (TextView) findViewById(R.id.tv_step);
        customButton = (CustomizeButton) findViewById(R.id.custom_button);
        titleView = (TextView) findViewById(R.id.tv_title);
        subTitleView = (TextView) findViewById(R.id.tv_sub_title);
        findViewById(R.id.skip_view).setOnClickListener(this);

        final ConstraintLayout contentContainer = (ConstraintLayout) findViewById(R.id.content_container);
        contentContainer.setOnClickListener(this);
        picker = (BubblePicker) findViewById(R.id.picker_group);
        picker.setCenterImmediately(true);
        //Set adapter
        picker.setAdapter(new BubblePickerAdapter() {

            @Override
            public int getTotalCount() {
                return pickerItems.size();
            }

            @Override
            public PickerItem getItem(int position) {
                return pickerItems.get(position);
            }
        });

        // Fewer than ten interests get a smaller step of 0.002, otherwise 0.003; the swipe speed
        // is 2 in both branches.
        if (interests.size() < 10) {
            picker.setSwipeMoveSpeed(2f);
            picker.setStep(0.002f);
        } else {
            picker.setSwipeMoveSpeed(2f);
            picker.setStep(0.003f);
        }

        picker.setBubbleSize(20);
        picker.setListener(new BubblePickerListener() {
            @Override
            public void onBubbleSelected(PickerItem pickerItem) {
                // The count and the id set change before the button is refreshed, because
                // updateNextButton reads selectedCount.
                selectedCount++;
                selectedIds.add(pickerItem.getId());
                updateNextButton();
                pickerItem.setSelected(true);
            }

            @Override
            public void onBubbleDeselected(PickerItem pickerItem) {
                selectedCount--;
                selectedIds.remove(pickerItem.getId());
                updateNextButton();
                pickerItem.setSelected(false);
            }
        });

        // Sets the first button state from the seeded count; for example, one pre-picked hobby
        // shows the "select 2 to continue" text.
        updateNextButton();
        final ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.referrer = "interests_interests_page";
        final ReportEvent reportEvent = builder.build();
        // Reports a page event with the interests referrer each time the screen is created.
        AnalyticsReporter.reportEvent(reportEvent);

        updateNextButton();
        picker.setVisibility(View.VISIBLE);
        genderGroup.setVisibility(View.GONE);
        stepView.setText(getString(R.string.step_prefix, 1));
        titleView.setText(R.string.pick_3_or_more_interests);
        subTitleView.setVisibility(View.VISIBLE);
        // The next button's behavior lives in InterestsNextClickListener, which receives this
        // activity.
        customButton.setOnClickListener(new InterestsNextClickListener(this));

        fromSetting = getIntent().getBooleanExtra("from_setting", true);
        if (!fromSetting) {
            backIcon.setVisibility(View.GONE);
            findViewById(R.id.interest_title).setVisibility(View.GONE);
            titleView.setTextSize(32);
            // The cast requires the container's parent to be a ConstraintLayout; the margins are
            // converted from dp and reapplied with setLayoutParams so the layout picks them up.
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) contentContainer.getLayoutParams();
            lp.bottomMargin = DimenUtils.dpToPx(this, 28);
            lp.topMargin = DimenUtils.dpToPx(this, 31);
            lp.leftMargin = DimenUtils.dpToPx(this, 16);
            lp.rightMargin = DimenUtils.dpToPx(this, 16);
            contentContainer.setLayoutParams(lp);
        }
    }

    /**
     * Updates the shared next button from the current step's state; it is called on creation and
     * after every bubble change.
     */
    final void updateNextButton() {
        if (isInitialStep) {
            // With three or more picks the button turns active; otherwise it shows how many more
            // are needed, for example 3 - 1 = 2 when one bubble is selected.
            final int full = 3;
            if (selectedCount >= full) {
                customButton.setSelectedState(true);
                customButton.setContent(getString(R.string.select_continue));
            } else {
                customButton.setSelectedState(false);
                customButton.setContent(getString(R.string.select_prefix_to_continue, full - selectedCount));
            }
        } else {
            // In the gender step the button is active for any gender other than -1, and the gender
            // group is synced to the stored value.
            customButton.setSelectedState(gender != -1);
            genderGroup.selectGender(gender);
        }
    }

    /**
     * Marks extra interests as added, then uploads the JSON built by InterestPrefs; when
     * showToastFalied is true, neither the success toast nor the failure toast is shown.
     */
    final void submitInterests(boolean showToastFalied) {
        // This flag is stored before the JSON check, so it is set even when nothing is sent.
        InterestPrefs.setAddExtraInterests(true);

        final String json = InterestPrefs.buildExtraInfoJson();
        // A null or empty JSON ends here without a request and leaves hasSubmitted false.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Set when the request is enqueued, not when it succeeds, so finish reports RESULT_OK even
        // if the upload later fails.
        hasSubmitted = true;
        final ApiService service = ApiFactory.createService(ApiService.class);
        service.updateUserHobbies(json).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // A canceled call shows no toast.
                if (call.isCanceled()) {
                    return;
                }
                final BaseResponse body = response.body();
                // A non-2xx status, a missing body or any bizCode other than 10000 is routed to
                // onFailure with a null throwable, so it gets the same failure toast.
                if (!response.isSuccessful() || body == null || body.bizCode != 10000) {
                    onFailure(call, null);
                    return;
                }
                if (!showToastFalied) {
                    ToastUtils.makeText(App.instance, R.string.customize_successfully, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }

                if (!showToastFalied) {
                    ToastUtils.makeText(App.instance, R.string.customize_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity's resume and pause to the picker view.
        picker.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        picker.onPause();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Skipping shows a tip toast and closes the screen without submitting, so the result
            // stays unset.
            case R.id.skip_view:
                ToastUtils.makeTextFromString(App.instance, App.instance.getString(R.string.customize_setting_tips), Toast.LENGTH_LONG).show();
                finish();
                break;
            // The back icon and the view with id constraintLayout both go through onBackPressed.
            case R.id.back_icon:
            case R.id.constraintLayout:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Without a submission the activity keeps its default result.
        if (hasSubmitted) {
            setResult(RESULT_OK);
        }
        super.finish();
        // Runs after super.finish so the transition applies to this close; only the first-run flow
        // uses the bottom slide animation, with no exit animation.
        if (!fromSetting) {
            overridePendingTransition(R.anim.push_bottom_in, 0);
        }
    }

}
