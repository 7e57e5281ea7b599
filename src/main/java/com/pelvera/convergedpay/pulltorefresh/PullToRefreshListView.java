package com.pelvera.convergedpay.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvera.convergedpay.pulltorefresh.internal.EmptyViewMethodAccessor;
import com.pelvera.convergedpay.pulltorefresh.internal.LoadingLayout;

/**
 * Pull-to-refresh ListView. The header loading layout is the list's first row (position 0, so
 * adapter row n is list position n + 1) and the footer loading layout its last row.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private View mEmptyView;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new InternalListView(context, attrs);
		lv.setId(android.R.id.list);
		lv.addHeaderView(getHeaderLayout(), null, false);
		lv.addFooterView(getFooterLayout(), null, false);
		return lv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		ListAdapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (lv.getFirstVisiblePosition() <= 1) {
			View firstVisibleChild = lv.getChildAt(0);
			return firstVisibleChild == null || firstVisibleChild.getTop() >= 0;
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		ListAdapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int lastVisiblePosition = lv.getLastVisiblePosition();
		if (lastVisiblePosition >= lv.getCount() - 2) {
			View lastVisibleChild = lv.getChildAt(lastVisiblePosition - lv.getFirstVisiblePosition());
			return lastVisibleChild == null || lastVisibleChild.getBottom() <= lv.getHeight();
		}
		return false;
	}

	@Override
	protected void onPullHeightChanged(LoadingLayout layout) {
		if (layout == getFooterLayout()) {
			getRefreshableView().setSelection(getRefreshableView().getCount() - 1);
		}
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/** Shows newEmptyView over the list while the adapter has no rows. */
	public final void setEmptyView(View newEmptyView) {
		FrameLayout wrapper = getRefreshableViewWrapper();
		if (mEmptyView != null && mEmptyView != newEmptyView) {
			wrapper.removeView(mEmptyView);
		}
		if (newEmptyView != null) {
			newEmptyView.setClickable(true);
			ViewParent parent = newEmptyView.getParent();
			if (parent != wrapper) {
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(newEmptyView);
				}
				wrapper.addView(newEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
		}
		((EmptyViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(newEmptyView);
		mEmptyView = newEmptyView;
	}

	private class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
