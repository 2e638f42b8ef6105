/*
 * Runs after the timeline rows are bound. If the list's visible height is at least its full scroll
 * range, meaning every row fits, the bottom image is shown. Otherwise the image is hidden, a type
 * 7 row is appended to the shared row list, and the adapter is refreshed.
 */
package com.fentedex.news.football.fragment;

import android.view.View;

import com.fentedex.news.football.data.TimelineBean;

final class TimelineScrollCheck implements Runnable {
   private final TimelineFragment owner;

   @Override
   public final void run() {
      TimelineFragment fragment = this.owner;
      // 如果没有滑动到底部就加载补充数据.需要用recyclerView的高度和他的实际高度比较
      if (fragment.ryTimeline.getHeight() >= fragment.ryTimeline.computeVerticalScrollRange()) {
         fragment.mBottomImg.setVisibility(View.VISIBLE);
      } else {
         fragment.mBottomImg.setVisibility(View.GONE);
         TimelineBean bottomBean = new TimelineBean();
         bottomBean.data = 7;
         bottomBean.type = 7;
         // Each run appends another type 7 row, and loadTimeline clears the list before the next
         // load.
         fragment.mDataList.add(fragment.mDataList.size(), bottomBean);
         fragment.mTimelineAdapter.updateItems(fragment.mDataList);
         fragment.mTimelineAdapter.notifyDataSetChanged();
      }

   }

   TimelineScrollCheck(TimelineFragment fragment) {
      this.owner = fragment;
   }
}
