/*
 * Signs users in and, on the first run, creates default users. Login checks two fixed built-in
 * accounts first and then looks the pair up in the local database. A successful login sets
 * baseApp.user, stores the user id under "userId", clears the fields and closes the screen. The
 * isMain extra decides whether a successful login opens MainActivity and whether Back also closes
 * MainActivity.instance.
 */
package com.pelvera.convergedpay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.base.SimpleTitleActivity;
import com.pelvera.convergedpay.model.User;
import com.pelvera.convergedpay.model.UserManage;
import com.pelvera.convergedpay.util.SpUtil;
import com.pelvera.convergedpay.util.ToastUtil;
import com.pelvera.convergedpay.util.VersionUtil;

@SuppressLint("SdCardPath")
public class LoginActivity extends SimpleTitleActivity {
	/**
	 * Set in initView so other screens can reach the open login screen.
	 */
	public static Activity instance;
	private EditText etAccount,etPsw;
	private Button btnLogin;
	private TextView tvVersionName;

	/**
	 * Comes from the "isMain" extra, false by default, and controls both haveLogin and
	 * finishLogin.
	 */
	private boolean isMain = false;

	@Override
	public int setContentView() {
		return R.layout.activity_login;
	}

	@Override
	public void initView() {
		super.initView();
		setTitleString(R.string.login, -1);
		setLeftGone(View.GONE);
		setRightGone(View.GONE);
		instance = this;
		isMain = getIntent().getBooleanExtra("isMain", false);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);
		
		etAccount = (EditText) findViewById(R.id.et_login_telephone);
		etPsw = (EditText) findViewById(R.id.et_login_psw);
		etAccount.addTextChangedListener(accountWatcher);
		etPsw.addTextChangedListener(pswWatcher);
		
		tvVersionName = (TextView) findViewById(R.id.tv_version_name);
		// The label reads the version_name string followed by the version name of the installed
		// app.
		String versionName = VersionUtil.getVersionName(this);
		tvVersionName.setText(new StringBuilder(getResources().getString(R.string.version_name))
		.append(versionName).toString());
		
		// Seeds the database only while it has no first user: one manager account and three
		// operator accounts, saved in that order.
		User u = UserManage.getFirstUser(baseApp.dbManager);
		if (u==null) {//初始化用户
            User user = new User();
            user.setAccountNum("00");
            user.setAccountPsw("99999999");
            user.setUserType("manager");
            UserManage.save(baseApp.dbManager, user);

			User user1 = new User();
			user1.setAccountNum("001");
			user1.setAccountPsw("888888");
			user1.setUserType("operator");
			UserManage.save(baseApp.dbManager, user1);

			User user2 = new User();
			user2.setAccountNum("002");
			user2.setAccountPsw("888888");
			user2.setUserType("operator");
			UserManage.save(baseApp.dbManager, user2);

			User user3 = new User();
			user3.setAccountNum("003");
			user3.setAccountPsw("888888");
			user3.setUserType("operator");
			UserManage.save(baseApp.dbManager, user3);
		}
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_login:
			login(etAccount.getText().toString(), etPsw.getText().toString());
			break;
		}
	}
	
	/**
	 * The checks run in order: the fixed development account, then the fixed finance account, then
	 * the database. The fixed accounts get user ids 0 and 1000000 and are never stored in the
	 * database.
	 */
	private void login(String account, String psw) {
		//1、开发账号登录
		if (account.equals("000111") && psw.equals("666666")) {
			baseApp.user = new User(0, "000111", "666666", "root");
			SpUtil.putInt(LoginActivity.this, "userId", 0);
			haveLogin();
			
		}else if ("099".equals(account) && "888888".equals(psw)) {//2、财务管理员账号
			baseApp.user = new User(1000000, "099", "888888", "finance");
			SpUtil.putInt(LoginActivity.this, "userId", 1000000);
			haveLogin();
		}else {
			User u = UserManage.getUserByAccountAndPsw(baseApp.dbManager , account ,psw );
			if (u==null) {
				ToastUtil.show(this, R.string.user_isnot_exists);
			}else {
				// Compares the returned user's account and password with the input again before
				// accepting the login.
				if (account.equals(u.getAccountNum()) && psw.equals(u.getAccountPsw())) {
					baseApp.user = u;
					SpUtil.putInt(LoginActivity.this, "userId", u.getId());
					haveLogin();
				} else {
					ToastUtil.show(this, R.string.account_or_psw_wrong);//用户名或密码错误
				}
			}
		}
	}


	/**
	 * Enables the button only when the account has at least 2 characters and the password at least
	 * 6. Each watcher checks the other field as well, so editing either one keeps the state right;
	 * for example, "00" with a 5-character password stays disabled.
	 */
	TextWatcher accountWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

            if (s.length() >=2) {
                if (etPsw.getText().length() >=6) {
                    btnLogin.setEnabled(true);
                    btnLogin.setBackgroundResource(R.drawable.shape_btn_color_selected);
                }else {
                    btnLogin.setEnabled(false);
                    btnLogin.setBackgroundResource(R.drawable.shape_btn_color_unselected);
                }
            }else {
                btnLogin.setEnabled(false);
                btnLogin.setBackgroundResource(R.drawable.shape_btn_color_unselected);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
  
        }
    };
    
    /**
     * The mirror of accountWatcher, fired by edits to the password field.
     */
    TextWatcher pswWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        	
        	if (s.length() >= 6) {
        		if (etAccount.getText().length() >=2) {
        			btnLogin.setEnabled(true);
        			btnLogin.setBackgroundResource(R.drawable.shape_btn_color_selected);
        		}else {
        			btnLogin.setEnabled(false);
        			btnLogin.setBackgroundResource(R.drawable.shape_btn_color_unselected);
        		}
        	}else {
        		btnLogin.setEnabled(false);
        		btnLogin.setBackgroundResource(R.drawable.shape_btn_color_unselected);
        	}
          }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


	@Override
	public void onBackPressed() {
		// Runs before the default Back handling.
		finishLogin();
		super.onBackPressed();
	}

	/**
	 * When not opened with isMain, Back also closes MainActivity.instance. This relies on that
	 * instance having been set.
	 */
	private void finishLogin() {
		if (isMain) {
			finish();
		}else {
			MainActivity.instance.finish();
			finish();
		}
	}
	
	/**
	 * Clears both fields before leaving. MainActivity is started only when isMain is true;
	 * otherwise the screen just closes and the caller below it shows again.
	 */
	private void haveLogin() {
		etAccount.setText("");
		etPsw.setText("");
		if (isMain) {
			startActivity(MainActivity.class);
		}
		finish();
	}
	
	/**
	 * Carries isMain, which controls whether MainActivity opens after login and what Back closes.
	 */
	public static void startLoginActivity(Context context, boolean isMain){
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		intent.putExtra("isMain", isMain);
		context.startActivity(intent);
	}
}
