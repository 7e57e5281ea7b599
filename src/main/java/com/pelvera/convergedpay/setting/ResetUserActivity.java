/*
 * Changes the password of one user, passed in as a serialized User extra. The account field is
 * filled and locked. reset checks the two password fields and opens a confirmation dialog tagged
 * 2, and its positive button writes the new password to the database. If the edited user is the
 * signed-in one, the session user is replaced too.
 */
package com.pelvera.convergedpay.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.base.SimpleTitleActivity;
import com.pelvera.convergedpay.model.User;
import com.pelvera.convergedpay.model.UserManage;
import com.pelvera.convergedpay.util.AlertDialogViewUtil;
import com.pelvera.convergedpay.util.ToastUtil;

public class ResetUserActivity extends SimpleTitleActivity implements
		AlertDialogViewUtil.onAlertDialogEditListener {

	private EditText etAccount, etPsw, etPswAgain;
	private Button btnReset;
	private String accountStr, pswStr, pswStrAgain;
	// 弹出安全验证对话框
	private AlertDialogViewUtil alertDialog;
	/**
	 * Read from the intent in initView; it is compared by id, not by reference, with baseApp.user.
	 */
	private User user;

	@Override
	public int setContentView() {
		return R.layout.activity_reset_user;
	}

	@Override
	public void initView() {
		super.initView();
		// 设置页面的标题
		setTitleString(R.string.set_login_account, -1);
		setRightGone(View.GONE);
		user = (User) getIntent().getSerializableExtra("user_data");
		alertDialog = new AlertDialogViewUtil(this, this);
		etAccount = (EditText) findViewById(R.id.et_reset_acount1);
		etPsw = (EditText) findViewById(R.id.et_reset_psw1);
		etPswAgain = (EditText) findViewById(R.id.et_reset_psw_again1);
		// user is used here without a check, so the activity must be started with a non-null user,
		// as startActivity does.
		etAccount.setText(user.getAccountNum());
		// The account cannot be edited here; only its password can change.
		etAccount.setEnabled(false);
		etAccount.setFocusable(false);
		btnReset = (Button) findViewById(R.id.btn_reset1);
		btnReset.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_reset1:
			reset();
			break;

		}
	}

	/**
	 * 进行重置密码
	 */
	private void reset() {
		accountStr = etAccount.getText().toString();
		pswStr = etPsw.getText().toString();
		pswStrAgain = etPswAgain.getText().toString();
		// If any field is empty, nothing happens and no message is shown.
		if (!("").equals(accountStr) && !("").equals(pswStr)
				&& !("").equals(pswStrAgain)) {
			if (!pswStrAgain.equals(pswStr)) {
				ToastUtil.show(this, R.string.twice_psw_isnot_same);
			} else {
				alertDialog.showAlertDialog(null,
						2,
						R.string.check_sure_set_account_and_psw,
						R.string.remind, R.string.btn_reset, R.string.btn_cancel);
			}
		}

	}

	@Override
	public void onPositiveButtonClieked(int tag, DialogInterface dialog) {
		switch (tag) {
		case 2:
			if ("000111".equals(accountStr) && ("666666").equals(pswStr)) {
				ToastUtil.show(ResetUserActivity.this, R.string.user_is_exists);
				return;
			}
			// Sets the new password on the intent's user and writes that record through
			// UserManage.update.
			if (user != null) {
				user.setAccountPsw(pswStr);
				UserManage.update(baseApp.dbManager, user);
				ToastUtil.show(ResetUserActivity.this, R.string.has_reset);
				// Ids are compared because user came from the intent; on a match the updated
				// record becomes the session user, so it carries the new password.
				if (user.getId() == baseApp.user.getId()) {
					baseApp.user = user;
				}
				dialog.dismiss();
			}

			break;
		}
	}

	@Override
	public void onNegativeButtonClieked(int tag, DialogInterface dialog) {

	}

	public static void startActivity(Context ctx, User user) {
		Intent intent = new Intent();
		intent.setClass(ctx, ResetUserActivity.class);
		intent.putExtra("user_data", user);
		ctx.startActivity(intent);
	}
}
