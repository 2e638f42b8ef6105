/*
 * Lets the user pick how many articles to fetch per channel (10, 20 or 30) and which channels to
 * download, shows an estimated data size, and saves the choice when the start button is pressed.
 * The three fixed size panels set articleUnit, and the channel chips in the FlowLayout set
 * selectedCount; each change to either ends in updateSizeText. setChannels fills the chip list,
 * restores saved selections or preselects the first two channels, and creates the adapter that the
 * view-more toggle later fires. A valid start writes the channel names, the time and the size to
 * the main preferences and hands the selection to the SettingFinishListener.
 */
package com.fentedex.news.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.fentedex.news.util2.CacheUtils;
import com.fentedex.news.util2.DrawableUtils;
import com.fentedex.news.util2.NetworkUtils;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.widget.AspectRatioRelativeLayout;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadPanel extends FrameLayout implements View.OnClickListener {

    /**
     * Fixed size choices, index 0 to 2 standing for 10, 20 and 30 articles; they are looked up in
     * the constructor before initItemPanels reads them.
     */
    private ItemPanel[] itemPanels = new ItemPanel[3];
    private ChannelFlowAdapter adapter;
    private TextView sizeText;
    private View floatView;
    /**
     * True while the toggle has lifted the four-line limit; flipped on each click of the view-more
     * text or the overlay.
     */
    private boolean expanded;
    private FlowLayout flowLayout;
    private TextView chooseTitle;
    private TextView viewMoreText;

    /**
     * Articles per channel; set to 10, 20 or 30 by a panel click and reloaded from preferences by
     * initItemPanels.
     */
    private int articleUnit = 10;

    public interface SettingFinishListener {
        void onSettingFinish(ArrayList<OfflineChannelItem> channels, int articleUnit);
    }

    /**
     * Optional; when null, a valid start only saves to preferences.
     */
    private SettingFinishListener settingListener;

    /**
     * Working copy of the list given to setChannels; chip positions from FlowLayout index into it,
     * and each item's selected flag is what the start button reads.
     */
    private List<OfflineChannelItem> channels = new ArrayList<>();
    /**
     * Cleared and refilled on every start press and passed to the listener as this same object, so
     * a listener that keeps it sees it change on the next press.
     */
    private ArrayList<OfflineChannelItem> selectedChannels = new ArrayList<>();

    /**
     * Number of channels whose selected flag is set, kept in step by setChannels and chip clicks;
     * used only for the size estimate.
     */
    private int selectedCount = 0;

    public DownloadPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflated into this view before the lookups below, which all search the inflated layout.
        LayoutInflater.from(getContext()).inflate(R.layout.offline_download_panel, this);

        AspectRatioRelativeLayout tipTitleContainer = findViewById(R.id.tip_title_container);
        tipTitleContainer.setAspectRatio(0.29577464f);

        // Must be found before initItemPanels, which sets their text, click listener and
        // selection.
        itemPanels[0] = findViewById(R.id.item_container_1);
        itemPanels[1] = findViewById(R.id.item_container_2);
        itemPanels[2] = findViewById(R.id.item_container_3);

        initItemPanels();

        findViewById(R.id.start_btn_container).setOnClickListener(this);
        sizeText = findViewById(R.id.size_tv);

        floatView = findViewById(R.id.float_view);
        viewMoreText = findViewById(R.id.view_more_tv);
        // The down arrow matches the collapsed state the toggle starts from.
        viewMoreText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                AppCompatResources.getDrawable(getContext(),
                        R.drawable.ic_arrow_drop_down_black_24dp), null);
        floatView.setOnClickListener(this);
        viewMoreText.setOnClickListener(this);

        flowLayout = findViewById(R.id.flow_layout);
        flowLayout.setOnItemClickListener(new FlowLayout.ItemClickListener() {
            @Override
            public void onItemClick(View child, int position) {
                // A chip click flips its selection and mirrors it into the channel at the same
                // position, so the start button sees the change; selectedCount moves by one either
                // way.
                if (child instanceof ItemPanel) {
                    ItemPanel itemPanel = (ItemPanel) child;
                    itemPanel.setSelected(!itemPanel.isSelected());
                    channels.get(position).selected = itemPanel.isSelected();
                    if (itemPanel.isSelected()) {
                        selectedCount++;
                    } else {
                        selectedCount--;
                    }
                    updateSizeText();
                }
            }
        });
        chooseTitle = findViewById(R.id.choose_title);
    }

    public DownloadPanel(Context context) {
        this(context, null);
    }

    public DownloadPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setClickListener(SettingFinishListener settingListener) {
        this.settingListener = settingListener;
    }

    public final void setChannels(List<OfflineChannelItem> ls, boolean scrollable) {
        // Null or empty hides the whole channel picker and returns before the size panels, the
        // counts or the size text are touched.
        if (ls == null || ls.size() == 0) {
            chooseTitle.setVisibility(View.GONE);
            viewMoreText.setVisibility(View.GONE);
            flowLayout.setVisibility(View.GONE);
            floatView.setVisibility(View.GONE);
            return;
        }
        // Reloads the stored size, so a size picked but not yet started is replaced by the saved
        // one.
        initItemPanels();

        selectedCount = 0;
        chooseTitle.setVisibility(View.VISIBLE);
        flowLayout.setVisibility(View.VISIBLE);

        channels.clear();
        channels.addAll(ls);
        List<String> savedChannels = OfflineChannelSettings.getSavedChannels();
        // Channels are matched to the saved list by name; e.g. saved names A and C with channels
        // A, B, C select A and C and give selectedCount 2.
        if (savedChannels != null) {
            for (int i = 0; i < channels.size(); i++) {
                OfflineChannelItem channel = channels.get(i);
                if (savedChannels.contains(channel.channelName)) {
                    selectedCount++;
                    channel.selected = true;
                } else {
                    channel.selected = false;
                }
            }
        }
        // nothing saved yet: preselect the first two channels
        if (selectedCount == 0) {
            for (int i = 0; i < channels.size(); i++) {
                // This also runs when no saved name matches any channel; with three channels the
                // flags become true, true, false.
                channels.get(i).selected = i < 2;
            }
            selectedCount = 2;
        }
        // Scrollable mode clips the chips to four lines under the overlay and shows the toggle;
        // otherwise every line shows.
        if (scrollable) {
            floatView.setVisibility(View.VISIBLE);
            viewMoreText.setVisibility(View.VISIBLE);

            flowLayout.setMaxLinesCount(4);
        } else {
            floatView.setVisibility(View.GONE);
            viewMoreText.setVisibility(View.GONE);
            flowLayout.setMaxLinesCount(Integer.MAX_VALUE);
        }
        // setAdapter makes the FlowLayout the adapter's listener and rebuilds the chips at once.
        adapter = new ChannelFlowAdapter(channels);
        flowLayout.setAdapter(adapter);

        updateSizeText();
    }

    /**
     * Labels the panels 10, 20 and 30 (10 + 10 * i) and selects the one equal to the stored unit;
     * a stored value outside these, such as 15, leaves none selected while the estimate still uses
     * it.
     */
    private void initItemPanels() {
        SharedPreferences mainPrefs = SharedPrefsProvider.getMainPrefs();
        articleUnit = mainPrefs.getInt("settins_channel_article_unit", 10);
        for (int i = 0; i < 3; i++) {
            int count = (i * 10) + 10;
            itemPanels[i].setOnClickListener(this);
            itemPanels[i].setText(String.valueOf(count));
            itemPanels[i].setSelected(count == articleUnit);
        }
    }

    private void updateSizeText() {
        if (selectedCount > 0) {
            sizeText.setVisibility(View.VISIBLE);
            // Allows 10 KB per article: articleUnit 20 with 3 channels gives 20 * 3 * 10 * 1024 =
            // 614400 bytes, shown next to the article total 60.
            double size = articleUnit * selectedCount * 10 * 1024;
            String formatSize = CacheUtils.formatFileSize(size);
            String s = TextFormatter.getFormattedString(getContext(), R.string.articles_about_kb_data,
                    articleUnit * selectedCount, formatSize);
            sizeText.setText(s);
        } else {
            sizeText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A size click changes only the field and the panels; it reaches preferences only
            // through a valid start.
            case R.id.item_container_1:
               articleUnit = 10;
                selectItemPanel(0);
                break;
            case R.id.item_container_2:
                articleUnit = 20;
                selectItemPanel(1);
                break;
            case R.id.item_container_3:
                articleUnit = 30;
                selectItemPanel(2);
                break;
            case R.id.start_btn_container:
                selectedChannels.clear();

                // Logged on each press, before the checks below, so presses that end in a toast
                // are counted too.
                AnalyticsReporter.logEvent("offline_start",
                        "net", NetworkUtils.getNetworkTypeName());

                for (int i = 0; i < channels.size(); i++) {
                    if (channels.get(i).selected) {
                        selectedChannels.add(channels.get(i));
                    }
                }
                // No selected channel is checked first, then the connection; either case shows a
                // toast and leaves the preferences and the listener untouched.
                if (selectedChannels.size() == 0) {
                    ToastUtils.makeText(getContext(), R.string.no_channel_toast, Toast.LENGTH_SHORT).show();
                } else if (!NetworkUtils.isNetworkConnected(getContext())) {
                    ToastUtils.makeText(getContext(), R.string.offline_no_internet, Toast.LENGTH_SHORT).show();
                } else {
                    // Names are joined with commas and no trailing comma, e.g. A, B and C become
                    // A,B,C.
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < selectedChannels.size(); i++) {
                        sb.append(selectedChannels.get(i).channelName);
                        if (i < selectedChannels.size() - 1) {
                            sb.append(",");
                        }
                    }
                    // apply writes in the background; the size key settins_channel_article_unit is
                    // the same one initItemPanels reads back.
                    SharedPrefsProvider.getMainPrefs().edit()
                            .putString("settings_channel_list", sb.toString())
                            .putLong("last_update_time_mils", System.currentTimeMillis())
                            .putInt("settins_channel_article_unit", articleUnit)
                            .apply();
                    if (settingListener != null) {
                        settingListener.onSettingFinish(selectedChannels, articleUnit);
                    }
                }
                break;
            case R.id.view_more_tv:
            case R.id.float_view:
                // When expanded, collapse back to four lines under the overlay; otherwise lift the
                // limit and hide the overlay. The text and the arrow describe the next action.
                if (expanded) {
                    floatView.setVisibility(View.VISIBLE);
                    flowLayout.setMaxLinesCount(4);
                    viewMoreText.setText(R.string.view_more_channels);
                } else {
                    floatView.setVisibility(View.GONE);
                    flowLayout.setMaxLinesCount(Integer.MAX_VALUE);
                    viewMoreText.setText(R.string.hide_channels);
                }

                int vecId = expanded ? R.drawable.ic_arrow_drop_down_black_24dp
                        : R.drawable.ic_arrow_drop_up_black_24dp;
                Drawable drawable = DrawableUtils.getTintedDrawable(getContext(), vecId, Color.parseColor("#9ca0ab"));
                viewMoreText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);

                // Flipped only after the branch above, which reads the old value.
                expanded = !expanded;
                // setMaxLinesCount requests no layout; firing the adapter listener makes
                // FlowLayout rebuild its children, and adding views brings the new measure and
                // layout that apply the limit.
                FlowAdapter flowAdapter = adapter;
                if (flowAdapter.listener != null) {
                    flowAdapter.listener.onChanged();
                }
                break;
        }
    }

    /**
     * Exactly one panel ends selected, then the estimate is redone with the new articleUnit.
     */
    private void selectItemPanel(int which) {
        for (int i = 0; i < 3; i++) {
            itemPanels[i].setSelected(i == which);
        }
        updateSizeText();
    }
}
