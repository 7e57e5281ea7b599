/*
 * Lazily inflates one empty-state view for a pull-to-refresh list and installs it as the list's
 * empty view. The view's button forwards each click to whichever listener is set when the click
 * happens.
 */
package com.pelvera.convergedpay.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.pulltorefresh.PullToRefreshListView;

/**
 * Empty page of a pull-to-refresh list: shown while the list has no rows, its button retries
 * through the error button listener.
 */
public class EmptyLayout {
	private Context mContext;
	private PullToRefreshListView mListView;
	private View mEmptyView;
	private View.OnClickListener mErrorButtonClickListener;

	public EmptyLayout(Context context, PullToRefreshListView listView) {
		mContext = context;
		mListView = listView;
	}

	public void setErrorButtonClickListener(View.OnClickListener errorButtonClickListener) {
		mErrorButtonClickListener = errorButtonClickListener;
	}

	public void showEmpty() {
		// The view is inflated only on the first call and then reused, so later calls just
		// reattach the same view.
		if (mEmptyView == null) {
			mEmptyView = LayoutInflater.from(mContext).inflate(R.layout.view_empty, null);
			mEmptyView.findViewById(R.id.buttonEmpty).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so one set after showEmpty still takes
					// effect; with none set the click does nothing.
					if (mErrorButtonClickListener != null) {
						mErrorButtonClickListener.onClick(v);
					}
				}
			});
		}
		mListView.setEmptyView(mEmptyView);
	}
}
