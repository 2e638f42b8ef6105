/*
 * Supplies a ViewPager with one page per EmojiGroup, each a TableLayout grid of 3 rows by 7 cells
 * built in instantiateItem. The TableLayout is both the view added to the container and the key
 * object returned to the ViewPager, so isViewFromObject compares by identity and destroyItem casts
 * the key back to remove it. Emoji cells and the delete cell share the package-level
 * clickListener, which EmojiSelectLayout assigns.
 */
package com.fentedex.news.widget.emojicon;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.fentedex.news.widget.emojicon.model.EmojiGroup;
import com.netease.tech.plugin.utils.Tools;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class EmojiPagerAdapter extends PagerAdapter {

    private Context context;
    private List<EmojiGroup> emojiGroups;

    /**
     * Read only when a page is instantiated; pages already built keep the listener they got,
     * including null.
     */
    View.OnClickListener clickListener;

    public EmojiPagerAdapter(Context context, List<EmojiGroup> emojiGroups) {
        this.emojiGroups = emojiGroups;
        this.context = context;
    }

    @Override
    public int getCount() {
        return emojiGroups.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((TableLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TableLayout layout = new TableLayout(context);
        layout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        layout.setStretchAllColumns(true);
        container.addView(layout);
        int height = container.getMeasuredHeight();
        EmojiGroup emojiGroup = emojiGroups.get(position);
        // 3 rows of 7 cells; the last cell holds the delete button
        for (int i = 0; i < 3; i ++) {
            TableRow row = new TableRow(context);
            for (int j = 0; j < 7; j ++) {
                if (i == 2 && j == 6) {
                    ImageView deleteBtn = new ImageView(context);
                    TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                    deleteBtn.setImageResource(R.drawable.icon_del_emoji);
                    deleteBtn.setScaleType(ImageView.ScaleType.CENTER);
                    deleteBtn.setLayoutParams(params);
                    deleteBtn.setOnClickListener(clickListener);
                    row.addView(deleteBtn);
                } else {
                    // Row and column map to a position in the group's list, e.g. row 1, column 3
                    // gives 10; row 2, column 6 would give 20 but holds the delete button instead.
                    int index = i * 7 + j;
                    EmojiTextView textView = new EmojiTextView(context);
                    textView.setGravity(Gravity.CENTER);
                    int size = Tools.getPixelByDip(context, 27);
                    float emojiSize = 22.0F;
                    textView.setTextSize(emojiSize);
                    // Vertical padding per side, from the pager's measured height: e.g. 600px
                    // height and 54px size give (600 - 162) / 6 / 2 = 36 under integer division.
                    int padding = (height - size * 3) / 6 / 2;
                    textView.setPadding(Tools.getPixelByDip(context, 5), padding, Tools.getPixelByDip(context, 5), padding);

                    if (emojiGroup.emojis.size() > index) {
                        textView.setText(emojiGroup.emojis.get(index).value);
                        textView.setOnClickListener(clickListener);
                    } else {
                        // Cells past the last emoji stay as disabled blanks so each row keeps 7
                        // columns; e.g. a 16-emoji group blanks indices 16 to 19.
                        textView.setText(" ");
                        textView.setEnabled(false);
                    }
                    row.addView(textView);
                }
            }
            layout.addView(row);
        }
        return layout;
    }
}
