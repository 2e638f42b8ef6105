/*
 * Runnable whose run method calls initView on the MatchFilterFragment given to its constructor.
 */
package com.fentedex.news.football.fragment;

final class MatchFilterInitRunnable implements Runnable {
   private final MatchFilterFragment owner;

   @Override
   public final void run() {
      this.owner.initView();
   }

   MatchFilterInitRunnable(MatchFilterFragment owner) {
      this.owner = owner;
   }
}
