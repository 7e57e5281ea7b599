/*
 * Shows the installed app version and, when the user taps the check button, sends an update-check
 * request with this activity as the HTTP callback. The reply comes back through onFinish, onError
 * or noNetWork. On success a parsed VersionInfo is stored on the application object and is either
 * handed to UpdateManager or answered with a toast saying the newest version is installed.
 */
package com.pelvera.convergedpay.setting;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.base.SimpleTitleActivity;
import com.pelvera.convergedpay.http.HttpCallbackListener;
import com.pelvera.convergedpay.model.VersionInfo;
import com.pelvera.convergedpay.util.JSONUtil;
import com.pelvera.convergedpay.util.ToastUtil;
import com.pelvera.convergedpay.util.UpdateManager;
import com.pelvera.convergedpay.util.VersionUtil;

import org.json.JSONObject;

/**
 * 关于我们的界面
 */
public class AboutMeActivity extends SimpleTitleActivity implements
		HttpCallbackListener {

	// 系统版本名称
	private TextView tvVersionName;
	// 检查版本更新
	private Button btnCheckVersion;
	private String versionName;
	public UpdateManager manager;

	@Override
	public int setContentView() {
		return R.layout.activity_about_me;
	}

	@Override
	public void initView() {
		super.initView();
		setTitleString(R.string.about_me, -1);
		setRightGone(View.GONE);
		tvVersionName = (TextView) findViewById(R.id.tv_me_version_name);
		// 获得系统版本
		versionName = VersionUtil.getVersionName(this);
		// The label text is the version_name resource followed directly by the version string,
		// with nothing placed between them.
		tvVersionName
				.setText(getResources().getString(R.string.version_name)
						+ versionName);
		btnCheckVersion = (Button) findViewById(R.id.btn_check_version);
		btnCheckVersion.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_check_version:
			// The versionName read in initView is sent with the request, and this activity is
			// passed both as the context and as the listener whose onFinish or onError gets the
			// reply.
			http.updateCheck(this, "convergedpay", versionName, "1003021", this);
			break;
		}
	}

	/**
	 * 检查app的升级接口请求成功后回调此方法
	 */
	public void onFinish(int requestId, JSONObject response) {
		// Only request id 1 is handled; a reply for any other id is ignored.
		switch (requestId) {
		case 1:
			VersionInfo info = null;
			try {
				info = JSONUtil.json2Object(response,
						VersionInfo.class);
				// Runs only if parsing did not throw; when json2Object throws, info stays null and
				// the check below shows the failure toast instead.
				baseApp.setInfo(info);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 无法解析版本信息
			if (info == null) {
				ToastUtil.show(this, R.string.get_version_faile);
				break;
			}
			// Any upgrade value other than the string "0", including null, is treated as an update
			// being available.
			if (!"0".equals(info.getUpgrade())) {
				// 如果有版本更新
				manager = new UpdateManager(this, info);
				manager.checkUpdate(false);
			} else {
				ToastUtil.show(this, R.string.has_install_new_version);
			}
			break;
		}
	}

	// 请求失败的回调方法
	public void onError(int requestId, String msg) {
		switch (requestId) {
		case 1:
			ToastUtil.show(this, R.string.get_version_faile);
			break;
		}
	}

	public void noNetWork(String msg) {
		ToastUtil.show(this, R.string.please_check_network);
	}
}
