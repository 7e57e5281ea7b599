package com.pelvera.convergedpay.pulltorefresh.internal;

import android.view.View;

/**
 * This interface is used to set EmptyViews to an AdapterView. The method
 * {@link EmptyViewMethodAccessor#setEmptyViewInternal(View)} will be called to
 * set the EmptyView.
 * 
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Calls AdapterView.setEmptyView(View).
	 * <p/>
	 * See {@link android.widget.AdapterView#setEmptyView(android.view.View)}
	 * 
	 * @param newEmptyView - The empty view to set
	 */
	public void setEmptyView(View newEmptyView);

	/**
	 * Sets the empty view internally.
	 * 
	 * @param newEmptyView - The empty view to set
	 */
	public void setEmptyViewInternal(View newEmptyView);
}
