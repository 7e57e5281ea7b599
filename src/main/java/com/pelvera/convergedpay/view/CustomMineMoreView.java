package com.pelvera.convergedpay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvera.convergedpay.R;

/**
 * A settings row showing one title.
 */
public class CustomMineMoreView extends RelativeLayout {
	private TextView tvTitle;

	public CustomMineMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_mine_more, this);
		tvTitle = (TextView) findViewById(R.id.tv_title_center);
	}

	public void setResources(int stringId) {
		tvTitle.setText(stringId);
	}
}
