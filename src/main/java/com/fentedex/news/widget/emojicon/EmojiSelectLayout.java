/*
 * Builds an emoji picker: a ViewPager of emoji grids over a row of page dots. initViews merges the
 * static emoji tables into category lists, buildGroups cuts each into pages of 20, buildPages
 * collects those pages per category with their first adapter position, and EmojiPagerAdapter
 * renders one grid per page. On each page change onPageSelected2 redraws the dots when the
 * category changes, then highlights the page's dot. The static selectedGroup is shared by all
 * instances, so a new layout opens at the category last shown.
 */
package com.fentedex.news.widget.emojicon;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fentedex.news.widget.emojicon.model.ActivityEmojis;
import com.fentedex.news.widget.emojicon.model.AnimalEmojis;
import com.fentedex.news.widget.emojicon.model.Emoji;
import com.fentedex.news.widget.emojicon.model.EmojiGroup;
import com.fentedex.news.widget.emojicon.model.EmojiPage;
import com.fentedex.news.widget.emojicon.model.PeopleEmojis;
import com.netease.tech.plugin.utils.Tools;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmojiSelectLayout extends LinearLayout {

    private static int selectedGroup = 0;
    private int currentGroup;
    private ViewPager pager;
    private LinearLayout dotsLayout;
    private EmojiPagerAdapter adapter;
    private List<EmojiGroup> groups;
    /**
     * Keyed by groupIndex; buildPages and initViews look entries up by key, which works because
     * buildGroups numbers non-empty categories 0, 1, 2 without gaps.
     */
    private SparseArray<EmojiPage> pages;

    public EmojiSelectLayout(Context context) {
        super(context);
        initViews();
    }

    public EmojiSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Gathers each category's EmojiGroups into one EmojiPage with a count, then sets each page's
     * startIndex to the sum of earlier counts, its first adapter position; e.g. categories of 3
     * and 2 pages start at 0 and 3, the first keeping the default 0.
     */
    private static SparseArray<EmojiPage> buildPages(List<EmojiGroup> groups) {
        SparseArray<EmojiPage> pages = new SparseArray<EmojiPage>();
        for (EmojiGroup group : groups) {
            EmojiPage page = pages.get(group.groupIndex);
            if (page != null) {
                page.count++;
                page.emojis.add(group);
            } else {
                page = new EmojiPage();
                page.groupIndex = group.groupIndex;
                page.count = 1;
                List<EmojiGroup> emojis = new ArrayList<EmojiGroup>();
                emojis.add(group);
                page.emojis = emojis;
                pages.put(page.groupIndex, page);
            }
        }
        if (pages.size() > 1) {
            int startIndex = 0;
            for (int i = 1; i < pages.size(); i++) {
                startIndex += pages.get(i - 1).count;
                pages.get(i).startIndex = startIndex;
            }
        }
        return pages;
    }

    /**
     * Splits each non-empty list into subList views of at most 20, tagging each with its category
     * number and its page number within that category. For example 45 emojis give ceil(2.25) = 3
     * chunks: [0,20), [20,40) and [40,45); null or empty lists are skipped and take no category
     * number.
     */
    private static List<EmojiGroup> buildGroups(List<List<Emoji>> emojiList) {
        List<EmojiGroup> groups = new ArrayList<EmojiGroup>();
        int groupIndex = 0;
        for (int i = 0; i < emojiList.size(); i++) {
            List<Emoji> emojis = emojiList.get(i);
            if (emojis == null || emojis.isEmpty()) {
                continue;
            }
            int pageIndex = 0;
            // 20 emojis per page: a 3x7 grid whose last cell is the delete button
            int groupSize = 20;
            int groupCount = (int)Math.ceil(emojis.size() / 20.0);
            for (int j = 0; j < groupCount; j++) {
                EmojiGroup group = new EmojiGroup();
                if (j == groupCount - 1) {
                    group.emojis = emojis.subList(j * groupSize, emojis.size());
                } else {
                    group.emojis = emojis.subList(j * groupSize, (j + 1) * groupSize);
                }
                group.groupIndex = groupIndex;
                group.pageIndex = pageIndex++;
                groups.add(group);
            }
            groupIndex++;
        }
        return groups;
    }

    /**
     * groups and pages must exist before the adapter and dots are made, and showDots must run
     * before onPageSelected2 so setPoint has dots to color.
     */
    private void initViews() {
        List<List<Emoji>> emojiList = new ArrayList<List<Emoji>>();

        /** emoji list */
        List<Emoji> peopleEmojis = new ArrayList<>();
        List<Emoji> animalEmojis = new ArrayList<>();
        /** people emoji */
        List<Emoji> people = Arrays.asList(PeopleEmojis.emojis);
        /** animal emoji */
        List<Emoji> animal = Arrays.asList(AnimalEmojis.emojis);
        /** activity emoji */
        List<Emoji> activity = Arrays.asList(ActivityEmojis.emojis);
        /** put all emojis to list */
        peopleEmojis.addAll(people);
        peopleEmojis.addAll(animal);
        peopleEmojis.addAll(activity);

        // With 103 + 39 + 34 = 176 entries this one list becomes 9 pages, the last holding 16
        // emojis; the empty list added next is skipped by buildGroups, so only category 0 exists.
        emojiList.add(peopleEmojis);
        emojiList.add(animalEmojis);

        groups = buildGroups(emojiList);
        pages = buildPages(groups);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext()).cloneInContext(getContext());
        View v = layoutInflater.inflate(R.layout.emoji_select, this, false);
        pager = (ViewPager)v.findViewById(R.id.emoji_pager);
        dotsLayout = (LinearLayout)v.findViewById(R.id.dots_layout);
        addView(v);
        adapter = new EmojiPagerAdapter(getContext(), groups);
        pager.setAdapter(adapter);

        showDots(pages.get(selectedGroup));
        final int groupIndex = selectedGroup;
        // currentGroup is still 0 here, so a nonzero saved category makes onPageSelected2 redraw
        // the dots again before highlighting the starting page.
        onPageSelected2(pages.get(groupIndex).startIndex);
        pager.setCurrentItem(pages.get(groupIndex).startIndex);
        currentGroup = selectedGroup;
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                onPageSelected2(position);
            }
        });
    }

    private void onPageSelected2(int position) {
        EmojiGroup group = groups.get(position);
        final int groupIndex = group.groupIndex;
        if (groupIndex != currentGroup) {
            EmojiPage page = pages.get(groupIndex);
            currentGroup = groupIndex;
            selectedGroup = currentGroup;
            showDots(page);
        }
        setPoint(group.pageIndex);
    }

    /**
     * Adds one 10dp square per page of the category, with a 10dp left margin; setPoint gives them
     * their backgrounds.
     */
    private void showDots(EmojiPage page) {
        dotsLayout.removeAllViews();
        int length = Tools.getPixelByDip(getContext(), 10);
        for (int i = 0; i < page.count; i ++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(length, length);
            params.leftMargin = length;
            dotsLayout.addView(dot, params);
        }
    }

    private void setPoint(int index) {
        // INVISIBLE rather than GONE keeps the row's space in the layout.
        if (dotsLayout.getChildCount() <= 1) {
            dotsLayout.setVisibility(View.INVISIBLE);
        } else {
            dotsLayout.setVisibility(View.VISIBLE);
            for (int i=0;i<dotsLayout.getChildCount();i++) {
                if (i == index) {
                    dotsLayout.getChildAt(i).setBackgroundResource(R.drawable.emoji_point_focus);
                } else {
                    dotsLayout.getChildAt(i).setBackgroundResource(R.drawable.emoji_normal_point);
                }
            }
        }
    }

    public OnClickListener getEmojiClickListener() {
        return adapter.clickListener;
    }

    /**
     * Pages already instantiated keep the listener they were built with; only pages created after
     * this call use the new one.
     */
    public void setEmojiClickListener(OnClickListener clickListener) {
        this.adapter.clickListener = clickListener;
    }
}
