package com.pelvera.convergedpay.pulltorefresh.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.pulltorefresh.ILoadingLayout;

/**
 * Header (or footer) of a pull-to-refresh view. Its height is the pull distance; the content
 * sticks to the list side (bottom for the header, top for the footer) and is clipped.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {
	private final boolean mIsFooter;
	private final View mInnerLayout;
	private final ImageView mHeaderImage;
	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderText;
	private final TextView mSubHeaderText;
	private CharSequence mPullLabel, mRefreshingLabel, mReleaseLabel;
	private int mPullHeight;

	public LoadingLayout(Context context, boolean isFooter) {
		super(context);
		mIsFooter = isFooter;
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
		mInnerLayout = findViewById(R.id.fl_inner);
		mHeaderImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) findViewById(R.id.pull_to_refresh_text);
		mSubHeaderText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
		((FrameLayout.LayoutParams) mInnerLayout.getLayoutParams()).gravity = isFooter ? Gravity.TOP : Gravity.BOTTOM;
		if (isFooter) {
			mPullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_from_bottom_release_label);
		} else {
			mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		}
		reset();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(getMeasuredWidth(), mPullHeight);
	}

	/** Height of the content, which is also the distance to pull before release refreshes. */
	public int getContentSize() {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mInnerLayout.measure(unspecified, unspecified);
		return mInnerLayout.getMeasuredHeight();
	}

	public void setPullHeight(int height) {
		if (height != mPullHeight) {
			mPullHeight = height;
			requestLayout();
		}
	}

	public void pullToRefresh() {
		mHeaderText.setText(mPullLabel);
		mHeaderImage.setRotation(mIsFooter ? 180 : 0);
	}

	public void releaseToRefresh() {
		mHeaderText.setText(mReleaseLabel);
		mHeaderImage.setRotation(mIsFooter ? 0 : 180);
	}

	public void refreshing() {
		mHeaderText.setText(mRefreshingLabel);
		mHeaderImage.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		setPullHeight(getContentSize());
	}

	public void reset() {
		pullToRefresh();
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
		setPullHeight(0);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setLoadingDrawable(Drawable imageDrawable) {
		mHeaderImage.setImageDrawable(imageDrawable);
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mHeaderText.setTypeface(tf);
		mSubHeaderText.setTypeface(tf);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubHeaderText.setText(label);
		mSubHeaderText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}
}
