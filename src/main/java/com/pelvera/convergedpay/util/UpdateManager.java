package com.pelvera.convergedpay.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.model.VersionInfo;

/**
 * 版本更新：提示用户，确认后下载安装
 */
public class UpdateManager extends RestoreManager {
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
			showNoticeDialog();
		} else if (isToast) {
			ToastUtil.show(mContext, R.string.has_install_new_version);
		}
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.version_update);
		builder.setMessage(R.string.check_new_version);
		builder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
