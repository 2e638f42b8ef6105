/*
 * Walks a view tree breadth first and returns the current text color of the last TextView it
 * visits whose color is not -1, or 0 when no TextView qualifies.
 */
package com.fentedex.news.listening.util;

import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;

public final class ViewTextColorUtils {

    public static int findTextColor(ViewGroup viewGroup) {
        int color = 0;

        LinkedList<ViewGroup> queue = new LinkedList<>();
        queue.add(viewGroup);
        while (queue.size() > 0) {
            ViewGroup first = queue.getFirst();

            for (int i = 0; i < first.getChildCount(); i++) {
                if (first.getChildAt(i) instanceof ViewGroup) {
                    queue.add((ViewGroup) first.getChildAt(i));
                } else if (first.getChildAt(i) instanceof TextView) {
                    if (((TextView) first.getChildAt(i)).getCurrentTextColor() != -1) {
                        color = ((TextView) first.getChildAt(i)).getCurrentTextColor();
                    }
                }
            }
            // The head is removed only after its children have been scanned, which keeps the walk
            // breadth first; nested groups wait in the queue for later rounds.
            queue.remove(first);
        }

        return color;
    }

}
