/*
 * Lists stored login users, lets the operator tick rows, delete the ticked ones after a
 * confirmation, and add new operator accounts through an input dialog. Each onResume reloads users
 * from the database into list, clears the selection of every non-manager user and builds a fresh
 * UserAdapter from list. The title bar's back and right icons are reused as add and delete buttons
 * and, with the select-all box, are handled in onClick. Row checkbox taps arrive through onCheck,
 * and row taps open ResetUserActivity. Every change to list or to a user's selected flag is
 * followed by notifyDataSetChanged.
 */
package com.pelvera.convergedpay.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.adapter.UserAdapter;
import com.pelvera.convergedpay.base.SimpleTitleActivity;
import com.pelvera.convergedpay.model.User;
import com.pelvera.convergedpay.model.UserManage;
import com.pelvera.convergedpay.util.ToastUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class UserManagerActivity extends SimpleTitleActivity implements
		AdapterView.OnItemClickListener, UserAdapter.MyClickListener {
	private ListView userList;
	private CheckBox cbAll;
	private UserAdapter userAdapter;
	/**
	 * Users shown on screen; replaced on each onResume and changed in place by add, delete and
	 * selection.
	 */
	private List<User> list = new ArrayList<User>();

	@Override
	public int setContentView() {
		return R.layout.activity_user_manager;
	}

	@Override
	public void initView() {
		super.initView();
		setTitleString(R.string.set_login_account, -1);
		// The back icon becomes the add button and the right icon the delete button; onClick tells
		// them apart by their view ids.
		ivBack.setImageResource(R.drawable.user_add);
		ivRight.setImageResource(R.drawable.delete);
		userList = (ListView) findViewById(R.id.userList);
		userList.setOnItemClickListener(this);
		cbAll = (CheckBox) findViewById(R.id.cbAll);
		cbAll.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up database changes made while another screen was in
		// front.
		list = UserManage.getAll(baseApp.dbManager);
		// Clears ticks left from before; users typed manager keep whatever flag they were loaded
		// with.
		setData(list, false);
		userAdapter = new UserAdapter(this, list);
		userList.setAdapter(userAdapter);
		userAdapter.setOnClickListener(this);
	}

	private void setData(List<User> users, boolean isSelected) {
		for (int i = 0; i < users.size(); i++) {
			// Users whose type is exactly manager are skipped, so select-all never ticks them and
			// clearing never unticks them.
			if (!"manager".equals(users.get(i).getUserType())) {
				users.get(i).setSelected(isSelected);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes list directly, so the tapped row is taken to be the user at that index.
		User user = list.get(position);
		ResetUserActivity.startActivity(UserManagerActivity.this, user);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cbAll:// 全选
			// The box's new state is copied to every non-manager user; e.g. ticking it with one
			// manager and two operators selects only the two operators.
			if (cbAll.isChecked()) {
				setData(list, true);
				userAdapter.notifyDataSetChanged();
			} else {
				setData(list, false);
				userAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.simple_iv_back:// 添加
			addUserOperator();
			break;
		case R.id.simple_iv_right:// 删除
			// Empty when nothing is ticked; the selection is captured here and reused unchanged
			// when the confirm button is pressed.
			final List<User> selectedUsers = getSelectedUserFromList(list);
			if (selectedUsers == null || selectedUsers.size() == 0) {
				ToastUtil.show(UserManagerActivity.this, R.string.need_delete);
			} else {
				TextView tv = new TextView(UserManagerActivity.this);
				tv.setText(R.string.delete);
				tv.setTextSize(22);
				tv.setTextColor(Color.RED);
				tv.setGravity(Gravity.CENTER);
				new AlertDialog.Builder(UserManagerActivity.this)
						.setCustomTitle(tv)
						.setMessage(R.string.user_delete)
						.setPositiveButton(R.string.btn_sure,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										for (int i = 0; i < selectedUsers
												.size(); i++) {
											// Each selected user is removed from the in-memory
											// list and its record deleted from the database, one
											// at a time; remove matches by equals.
											list.remove(selectedUsers.get(i));
											UserManage
													.deleteByUserName(
															baseApp.dbManager,
															selectedUsers
																	.get(i));
										}
										// One refresh after the loop redraws the list without the
										// deleted rows.
										userAdapter.notifyDataSetChanged();
									}
								})
						.setNegativeButton(
								R.string.btn_cancel,
								new DialogInterface.OnClickListener() {
									// Cancel does nothing here; the dialog closes and selections
									// stay as they were.
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
			break;

		default:
			break;
		}
	}

	/** 选中的用户 */
	private List<User> getSelectedUserFromList(List<User> users) {
		// Never returns null: a null or empty input gives an empty list, otherwise the users whose
		// selected flag is set, in list order.
		List<User> selectedUsers = new ArrayList<User>();
		if (users != null && users.size() > 0) {
			for (int i = 0; i < users.size(); i++) {
				if (users.get(i).isSelected()) {
					selectedUsers.add(users.get(i));
				}
			}
		} else {
			return selectedUsers;
		}
		return selectedUsers;
	}

	private void addUserOperator() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater factory = LayoutInflater.from(this);
		// The entry layout is inflated with no parent; its account and password fields are read
		// only when OK is pressed.
		final View textEntryView = factory.inflate(R.layout.item_user_add, null);
		TextView tv = new TextView(this);
		tv.setText(R.string.set_login_account);
		tv.setTextSize(22);
		tv.setTextColor(Color.RED);
		tv.setGravity(Gravity.CENTER);
		builder.setCustomTitle(tv);
		builder.setView(textEntryView);
		builder.setPositiveButton(R.string.btn_sure,
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						EditText userName = (EditText) textEntryView
								.findViewById(R.id.userAccount);
						EditText password = (EditText) textEntryView
								.findViewById(R.id.userPassWord);
						// Both fields must be non-empty; if either is blank the dialog stays open
						// and a toast explains why.
						if (userName.getText().toString().length() > 0
								&& password.getText().toString().length() > 0) {
							User user = new User();
							user.setAccountNum(userName.getText().toString());
							user.setAccountPsw(password.getText().toString());
							// A password shorter than six characters, e.g. 12345, keeps the dialog
							// open so it can be corrected.
							if (user.getAccountPsw().length() < 6 ) {
								closeDialog(dialog, false);
								ToastUtil.show(UserManagerActivity.this,
										R.string.add_passWord);
							} else if("000111".equals(userName.getText().toString()) && "666666".equals(password.getText().toString())){
								closeDialog(dialog, false);
								ToastUtil.show(UserManagerActivity.this,R.string.cannot_add_this_account);
							} else {
								// Account numbers must be unique: an existing record with the same
								// account keeps the dialog open with an already-exists message.
								User userInfo = UserManage.getUserByAccount(
										baseApp.dbManager,
										user.getAccountNum());
								if (userInfo == null) {
									// Accounts added here are always stored as operator type, so
									// select-all can tick them.
									user.setUserType("operator");
									UserManage.save(baseApp.dbManager, user);
									list.add(user);
									userAdapter.notifyDataSetChanged();
									// Only a successful save lets the dialog close.
									closeDialog(dialog, true);
								} else {
									closeDialog(dialog, false);
									ToastUtil.show(UserManagerActivity.this,
											R.string.user_is_exists);
								}
							}
						} else {
							closeDialog(dialog, false);
							ToastUtil.show(UserManagerActivity.this,
									R.string.account_and_psw_cannot_null);
						}
					}
				});
		builder.setNegativeButton(R.string.btn_cancel,
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Sets the flag back to true so Cancel closes the dialog even after an
						// earlier OK press left it marked as not showing.
						closeDialog(dialog, true);
					}
				});
		builder.create().show();
	}

	/** 通过反射修改 mShowing，控制按钮点击后对话框是否关闭 */
	private void closeDialog(DialogInterface dialog, boolean canClose) {
		Field field;
		try {
			// The field is looked up on the dialog's superclass; false makes the dialog count as
			// not showing, so the dismiss that follows a button press leaves it open, and true
			// lets it close. If the lookup fails the stack trace is printed and the flag is left
			// unchanged.
			field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, canClose);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCheck(BaseAdapter adapter, View view, int position) {
		// Flips the tapped row's selected flag, manager users included, and redraws; the
		// select-all box is not updated.
		if (list.get(position).isSelected()) {
			list.get(position).setSelected(false);
		} else {
			list.get(position).setSelected(true);
		}
		userAdapter.notifyDataSetChanged();
	}
}
