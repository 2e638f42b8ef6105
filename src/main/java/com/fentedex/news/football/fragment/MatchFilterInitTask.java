/*
 * Runnable whose run method calls initView on the MatchFilterFragment passed in at construction.
 */
package com.fentedex.news.football.fragment;

final class MatchFilterInitTask implements Runnable {
   private final MatchFilterFragment owner;

   @Override
   public final void run() {
      this.owner.initView();
   }

   MatchFilterInitTask(MatchFilterFragment fragment) {
      this.owner = fragment;
   }
}
