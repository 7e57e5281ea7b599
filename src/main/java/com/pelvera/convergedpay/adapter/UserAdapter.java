/*
 * Lists user accounts with name, password text and a checkbox, and passes checkbox taps to an
 * optional MyClickListener set through setOnClickListener. Rows are recycled: a ViewHolder sits in
 * each row's tag, and every bind writes the row position into the checkbox tag so one shared click
 * listener can tell which row was tapped. The checked state is redrawn from each User's isSelected
 * flag on every bind.
 */
package com.pelvera.convergedpay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.base.BaseApplication;
import com.pelvera.convergedpay.model.User;

import java.util.List;

public class UserAdapter extends BaseAdapter {
	Context context;
	/**
	 * This is the caller's list, held by reference, so getCount and getView reflect later changes
	 * to it once the adapter is refreshed.
	 */
	private List<User> userData;
	private MyClickListener clickListener;
	public BaseApplication baseApp;

	public UserAdapter(Context context, List<User> userData) {
		this.context = context;
		this.userData = userData;
	}

	public void setOnClickListener(MyClickListener listener) {
		this.clickListener = listener;
	}

	public interface MyClickListener {
		public void onCheck(BaseAdapter adapter, View view, int position);
	}

	public int getCount() {
		return userData.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_user_list, null);
			holder.userName = (TextView) convertView.findViewById(R.id.userName);
			holder.passWord = (TextView) convertView.findViewById(R.id.passWord);
			holder.cBox = (CheckBox) convertView.findViewById(R.id.cb);
			// One listener instance serves every checkbox. It is attached only when a row is first
			// created, and recycled rows keep it.
			holder.cBox.setOnClickListener(checkBoxClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.userName.setText(userData.get(position).getAccountNum());
		holder.passWord.setText(userData.get(position).getAccountPsw());
		if ("manager".equals(userData.get(position).getUserType())){
			// INVISIBLE hides the checkbox for "manager" accounts but keeps its space in the row,
			// unlike GONE.
			holder.cBox.setVisibility(View.INVISIBLE);
			holder.cBox.setChecked(false);
		}else {
			holder.cBox.setVisibility(View.VISIBLE);
		}
		holder.cBox.setChecked(userData.get(position).isSelected());
		// This must be refreshed on every bind, because a recycled checkbox would otherwise carry
		// an earlier row's position into the click handler.
		holder.cBox.setTag(position);
		return convertView;
	}

	public final class ViewHolder {
	
		public CheckBox cBox;
		public TextView userName;
		public TextView passWord;
    }
	
	/**
	 * Reads the position back from the tag set in getView and forwards only clicks on the R.id.cb
	 * view. With no listener registered the tap is ignored.
	 */
	private View.OnClickListener checkBoxClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (clickListener != null) {
				int position = (Integer) v.getTag();
				switch (v.getId()) {
				case R.id.cb:
					clickListener.onCheck(UserAdapter.this, v, position);
					break;
				}
			}
		}
	};
}
