/*
 * Shows the Me screen by inflating its layout without attaching it to the container; it adds
 * nothing else to NewsBaseFragment.
 */
package com.fentedex.news.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.base.NewsBaseFragment;
import com.transsnet.news.more.common.R;

public class MeFragment extends NewsBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

}
