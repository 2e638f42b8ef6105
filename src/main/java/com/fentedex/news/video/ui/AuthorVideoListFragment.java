/*
 * Fragment that shows one author's videos in the shared base list, with pull-to-refresh off and
 * the adapter set to view mode 2. The author id travels in the argument bundle from newInstance to
 * onCreate. Every load goes through presenter.loadAuthorData, asking for 50 items on loadData and
 * 10 on loadMore. When the hosting context implements AuthorVideoListener, it is notified on each
 * loadData after the first.
 */
package com.fentedex.news.video.ui;

import android.content.Context;
import android.os.Bundle;

import com.fentedex.news.AppResources;
import com.fentedex.news.video.list.VideoListAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import kotlin.jvm.internal.Intrinsics;

public final class AuthorVideoListFragment extends BaseVideoListFragment {
	public static final Companion Companion = new Companion((byte) 0);
	/**
	 * Null until onCreate reads it from the arguments; while it is null, both load methods do
	 * nothing.
	 */
	private String authorId;
	private AuthorVideoListener mListener;
	/**
	 * Marks the first loadData call, which does not notify the listener; every later call does.
	 */
	private boolean first = true;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		Bundle arguments;
		super.onCreate(savedInstanceState);
		arguments = this.getArguments();
		if(arguments != null) {
			this.authorId = arguments.getString("ARG_AUTHOR_ID");
		}
	}

	@Override
	public final void loadMore() {
		String authorId = this.authorId;
		if(authorId != null) {
			// Requests 10 items per call, a smaller batch than the 50 that loadData asks for.
			this.mPresenter.loadAuthorData(authorId, 10);
		}
	}

	@Override
	protected final void loadData() {
		// The first call only clears the flag; later calls tell the host before the data is
		// requested again.
		if(this.first) {
			this.first = false;
		}
		else {
			AuthorVideoListener mListener = this.mListener;
			if(mListener != null) {
				mListener.onReloadRequested();
			}
		}

		String authorId = this.authorId;
		if(authorId != null) {
			this.mPresenter.loadAuthorData(authorId, 50);
		}
	}

	@Override
	public final void childInitView() {
		((SmartRefreshLayout)this.getView().findViewById(AppResources.ResourceIds.smartRefreshLayout)).setEnableRefresh(false);
		VideoListAdapter videoListAdapter = this.getVideoListAdapter();
		if(videoListAdapter != null) {
			// The adapter may be absent, in which case the view mode stays unchanged.
			videoListAdapter.viewMode = 2;
		}
	}

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		// The host is optional; a context that does not implement the interface leaves mListener
		// null, so no reload notices are sent.
		if(context instanceof AuthorVideoListener) {
			this.mListener = (AuthorVideoListener)context;
		}
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		// Cleared on detach so the fragment keeps no reference to a host it is no longer attached
		// to.
		this.mListener = null;
	}

	public interface AuthorVideoListener {
		void onReloadRequested();
	}

	public static final AuthorVideoListFragment newInstance(String authorId) {
		// Throws on a null id; the id is kept in the arguments Bundle, which Android restores when
		// the fragment is recreated.
		Intrinsics.checkParameterIsNotNull(authorId, "authorId");
		AuthorVideoListFragment fragment = new AuthorVideoListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("ARG_AUTHOR_ID", authorId);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(byte marker) {
			this();
		}
	}
}
