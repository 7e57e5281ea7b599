package com.pelvera.convergedpay.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Interface that allows the basic attributes of Loading Layouts to be set.
 */
public interface ILoadingLayout {

	/**
	 * Set the label that is shown when in 'Pull to Refresh' state
	 * 
	 * @param pullLabel - CharSequence to display
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * Set the label that is shown when in 'Refreshing' state
	 * 
	 * @param refreshingLabel - CharSequence to display
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Set the label that is shown when in 'Release to Refresh' state
	 * 
	 * @param releaseLabel - CharSequence to display
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Set the Drawable which should be used in the Loading Layout.
	 * 
	 * @param imageDrawable - Drawable to display
	 */
	public void setLoadingDrawable(Drawable imageDrawable);

	/**
	 * Sets the Typeface that will be used for Text.
	 */
	public void setTextTypeface(Typeface tf);
	/**
	 * Set the label that displays the date/time the PullToRefresh was last updated.
	 * 
	 * @param label - CharSequence to display
	 */
	public void setLastUpdatedLabel(CharSequence label);
}
