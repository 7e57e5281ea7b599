/*
 * Keeps its own row list, which setListData replaces, addListData extends and clearListData
 * empties, each ending in notifyDataSetChanged so attached views redraw; getCount and getItem read
 * that list.
 */
package com.pelvera.convergedpay.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter over a list of rows; subclasses write getView.
 */
public abstract class BAdapter<T> extends BaseAdapter {
	protected List<T> mListData = new ArrayList<T>();
	protected LayoutInflater mInflater;

	public BAdapter(Activity act) {
		mInflater = LayoutInflater.from(act);
	}

	public void setListData(List<T> listData) {
		// Clearing first turns this into a replace; the caller's list object is never stored.
		mListData.clear();
		mListData.addAll(listData);
		notifyDataSetChanged();
	}

	public void addListData(List<T> listData) {
		mListData.addAll(listData);
		notifyDataSetChanged();
	}

	public void clearListData() {
		mListData.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public T getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when rows change.
		return position;
	}
}
