package com.pelvera.convergedpay.util;

import android.content.Context;
import android.content.DialogInterface;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.model.VersionInfo;

/**
 * 版本更新：提示用户，确认后下载安装
 */
public class UpdateManager extends RestoreManager implements AlertDialogUtil.onAlertDialogListener {
	private Context mContext;
	private VersionInfo info;

	public UpdateManager(Context context, VersionInfo info) {
		super(context, info);
		mContext = context;
		this.info = info;
	}

	/**
	 * 检查更新
	 * @param isToast 没有新版本时是否提示
	 */
	public void checkUpdate(boolean isToast) {
		if (!"0".equals(info.getUpgrade())) {
			new AlertDialogUtil(mContext, this).showAlertDialog(null, 0, R.string.check_new_version, R.string.version_update);
		} else if (isToast) {
			ToastUtil.show(mContext, R.string.has_install_new_version);
		}
	}

	@Override
	public void onPositiveButtonClieked(int id, DialogInterface dialog) {
		showDownloadDialog();
	}

	@Override
	public void onNegativeButtonClieked(int id, DialogInterface dialog) {
	}
}
