/*
 * Serves two settings tasks, chosen by the "action" extra: changing login credentials
 * (CHANGE_ACCOUNT) and setting the terminal and merchant ids (SET_MER_ID). initView reads the
 * action and setEditHid relabels the fields. reset validates the input and opens a confirmation
 * dialog tagged 2 or 3, whose buttons come back through onPositiveButtonClieked and
 * onNegativeButtonClieked. For tag 2 the positive button rewrites the first stored user and the
 * negative button adds a new operator; for tag 3 the positive button checks a password and saves
 * both ids. Successful paths close this screen and SetSystemActivity after 500 ms.
 */
package com.pelvera.convergedpay.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.base.BaseApplication;
import com.pelvera.convergedpay.base.SimpleTitleActivity;
import com.pelvera.convergedpay.common.AppFlags;
import com.pelvera.convergedpay.model.User;
import com.pelvera.convergedpay.model.UserManage;
import com.pelvera.convergedpay.util.AlertDialogViewUtil;
import com.pelvera.convergedpay.util.SpUtil;
import com.pelvera.convergedpay.util.ToastUtil;

/**
 * 重置密码，重新登录账号
 */
public class ResetActivity extends SimpleTitleActivity implements
		AlertDialogViewUtil.onAlertDialogEditListener {

	private EditText etAccount, etPsw, etPswAgain;
	private Button btnReset;
	private String accountStr, pswStr, pswStrAgain;
	// 弹出安全验证对话框
	private AlertDialogViewUtil alertDialog;
	/**
	 * Holds SetSystemActivity.CHANGE_ACCOUNT or SET_MER_ID; any other value leaves the fields
	 * unlabelled and makes reset do nothing.
	 */
	private int action;
	/**
	 * Password field built in reset for the tag 3 dialog and read back in the positive handler.
	 */
	private EditText etConfirmPsw;

	@Override
	public int setContentView() {
		return R.layout.activity_reset;
	}

	@Override
	public void initView() {
		super.initView();
		setRightGone(View.GONE);
		Bundle bundle = getIntent().getExtras();
		// getExtras() is used without a check, so the activity must be started with an action
		// extra, as startResetActivity does.
		action = bundle.getInt("action");
		etAccount = (EditText) findViewById(R.id.et_reset_acount);
		etPsw = (EditText) findViewById(R.id.et_reset_psw);
		etPswAgain = (EditText) findViewById(R.id.et_reset_psw_again);
		setEditHid();
		btnReset = (Button) findViewById(R.id.btn_reset);
		btnReset.setOnClickListener(this);
	}

	/**
	 * 根据重置的类型进行界面设置
	 */
	private void setEditHid() {
		if (action == SetSystemActivity.CHANGE_ACCOUNT) {
			// 设置页面的标题
			setTitleString(R.string.set_login_account, -1);
			etAccount.setHint(R.string.please_enter_account);
			etPsw.setHint(R.string.please_enter_psw);
			etPswAgain.setHint(R.string.please_enter_psw_again);
		} else if (action == SetSystemActivity.SET_MER_ID) {
			// 设置页面的标题
			setTitleString(R.string.set_mer_and_term, -1);
			// In this mode etAccount carries the terminal id and etPsw the merchant id, and reset
			// reads them into accountStr and pswStr.
			etAccount.setHint(R.string.please_enter_termId);
			etPsw.setHint(R.string.please_enter_merId);
			// 由于终端号和商户号只有两个所以将第三个设置为不可见
			etPswAgain.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.simple_iv_back:
			toFinish(false);
			break;
		case R.id.btn_reset:
			reset();
			break;

		}
	}

	/**
	 * 进行重置密码和终端、商户号重置
	 */
	private void reset() {
		accountStr = etAccount.getText().toString();
		pswStr = etPsw.getText().toString();
		pswStrAgain = etPswAgain.getText().toString();
		// A new dialog helper is built on every click, with this activity as its button listener.
		alertDialog = new AlertDialogViewUtil(this, this);
		if (action == SetSystemActivity.CHANGE_ACCOUNT) {
			if (("").equals(accountStr) || ("").equals(pswStr)
					|| ("").equals(pswStrAgain)) {
				ToastUtil.show(this, R.string.account_and_psw_cannot_null);
			} else {
				if (!pswStrAgain.equals(pswStr)) {
					ToastUtil.show(this, R.string.twice_psw_isnot_same);
				} else {
					// Tag 2 routes the buttons to the credential branches: the btn_reset button
					// overwrites the first user and the btn_add button creates a new operator.
					alertDialog.showAlertDialog(null,
							2,
							R.string.check_sure_set_account_and_psw,
							R.string.remind, R.string.btn_reset,
							R.string.btn_add);
				}
			}
		} else if (action == SetSystemActivity.SET_MER_ID) {
			if (("").equals(accountStr) || ("").equals(pswStr)) {
				ToastUtil.show(this, R.string.term_and_mer_cannot_null);
			} else {

				etConfirmPsw = new EditText(this);
				// Phone input type brings up the numeric phone keypad for the confirmation
				// password.
				etConfirmPsw.setInputType(InputType.TYPE_CLASS_PHONE);
				etConfirmPsw.setHint(R.string.enter_password);
				alertDialog.showAlertDialog(etConfirmPsw,
						3,
						R.string.check_sure_set_term_and_mer, R.string.remind,
						R.string.btn_sure, R.string.btn_cancel);
			}
		}
	}

	/**
	 * 开启该界面
	 * 
	 * @param context
	 * @param action
	 */
	public static void startResetActivity(Context context, int action) {
		Intent intent = new Intent();
		intent.setClass(context, ResetActivity.class);
		intent.putExtra("action", action);
		context.startActivity(intent);
	}

	/**
	 * 关闭该界面
	 * 
	 * @param isDelay
	 */
	private void toFinish(boolean isDelay) {
		if (isDelay) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// 关闭此页面
					ResetActivity.this.finish();
					// Also closes the settings screen through its static instance, so the user
					// lands past it.
					SetSystemActivity.instance.finish();
				}
			}, 500);
		} else {

			ResetActivity.this.finish();
			SetSystemActivity.instance.finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		toFinish(false);
	}

	@Override
	public void onPositiveButtonClieked(int tag, DialogInterface dialog) {
		switch (tag) {
		case 2:
			if ("000111".equals(accountStr) && ("666666").equals(pswStr)) {
				ToastUtil.show(ResetActivity.this, R.string.user_is_exists);
				return;
			}
			// Only an existing operator with the same account and password blocks the change; a
			// match of any other type lets it go ahead.
			User userByAccount = UserManage.getUserByAccountAndPsw(
					baseApp.dbManager, accountStr, pswStr);

			// 检查输入的帐号和密码是否和已存在的帐号和密码相同，如果相同，不允许添加
			if (userByAccount != null
					&& userByAccount.getUserType().equals("operator")) {
				ToastUtil.show(ResetActivity.this, R.string.user_is_exists);
				return;
			}

			// The first stored user is the record overwritten; it is used without a check, so at
			// least one user must be stored.
			User userFirst = UserManage.getFirstUser(baseApp.dbManager);
			userFirst.setAccountNum(accountStr);
			userFirst.setAccountPsw(pswStr);
			UserManage.update(baseApp.dbManager, userFirst);
			// When the signed-in user is a manager, the session user is replaced by the updated
			// record so later checks see the new credentials.
			if ("manager".equals(baseApp.user.getUserType())) {
				baseApp.user = userFirst;
			}
			ToastUtil.show(ResetActivity.this, R.string.has_reset);
			dialog.dismiss();
			toFinish(true);
			break;

		case 3:
			// Picks the password the dialog input must match: a fixed value for root and the
			// stored password for manager, while other user types leave it empty.
			String requiredPsw = "";

			if ("root".equals(baseApp.user.getUserType())) {
				requiredPsw = "666666";
			} else if ("manager".equals(baseApp.user.getUserType())) {
				requiredPsw = baseApp.user.getAccountPsw();
			}
			if (!("").equals(requiredPsw)) {
				// 只有密码输入一致才能设置终端和商户号
				if (requiredPsw.equals(etConfirmPsw.getText().toString())) {
					SpUtil.putString(this, "TERM_ID", accountStr);
					SpUtil.putString(this, "MER_ID", pswStr);
					BaseApplication.termId = accountStr;
					BaseApplication.merId = pswStr;
					baseApp.isSetMerId = true;
					AppFlags.isDownloadWorkKey = false;
					ToastUtil.show(ResetActivity.this, R.string.has_reset);
					dialog.dismiss();
					toFinish(true);
				} else {
					ToastUtil.show(ResetActivity.this, R.string.psw_wrong);
					return;
				}
			} else {
				// With no required password the ids are saved the same way, without reading the
				// dialog field.
				SpUtil.putString(this, "TERM_ID", accountStr);
				SpUtil.putString(this, "MER_ID", pswStr);
				BaseApplication.termId = accountStr;
				BaseApplication.merId = pswStr;
				baseApp.isSetMerId = true;
				AppFlags.isDownloadWorkKey = false;
				ToastUtil.show(ResetActivity.this, R.string.has_reset);
				dialog.dismiss();
				toFinish(true);
			}
			break;
		}

	}

	@Override
	public void onNegativeButtonClieked(int tag, DialogInterface dialog) {
		switch (tag) {
		case 2:
			if ("000111".equals(accountStr) && ("666666").equals(pswStr)) {
				ToastUtil.show(ResetActivity.this, R.string.user_is_exists);
				return;
			}
			User user = UserManage.getUserByAccountAndPsw(baseApp.dbManager,
					accountStr, pswStr);

			// 检查输入的帐号和密码是否和已存在的帐号和密码相同，如果相同，不允许添加
			if (user != null) {
				ToastUtil.show(ResetActivity.this, R.string.user_is_exists);
				return;
			}

			User userSave = new User();
			userSave.setAccountNum(accountStr);
			userSave.setAccountPsw(pswStr);
			// Users added from this screen always get the operator type.
			userSave.setUserType("operator");
			UserManage.save(baseApp.dbManager, userSave);
			ToastUtil.show(ResetActivity.this, R.string.has_added);
			dialog.dismiss();
			toFinish(true);
			break;

		case 3:
			// The negative button of tag 3 only closes the dialog and leaves this screen open.
			dialog.dismiss();
			break;
		}

	}
}
