package com.fentedex.news.util2;

import android.support.v4.app.Fragment;

/**
 * Whether a fragment can still take a result: added, not detached, and its activity not
 * finishing.
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    public static boolean isAlive(Fragment fragment) {
        return fragment != null && fragment.isAdded() && !fragment.isDetached()
                && fragment.getActivity() != null && !fragment.getActivity().isFinishing();
    }

    public static boolean isFragmentAlive(Fragment fragment) {
        return isAlive(fragment);
    }

    public static boolean isFragmentActive(Fragment fragment) {
        return isAlive(fragment);
    }

    public static boolean isActive(Fragment fragment) {
        return isAlive(fragment);
    }
}
