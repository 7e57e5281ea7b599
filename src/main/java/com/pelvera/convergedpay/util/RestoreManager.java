/*
 * Downloads an update APK in the background, shows its progress in a dialog and a notification,
 * checks its hash, and opens the installer. showDownloadDialog builds the notification and dialog,
 * then starts DownloadApkThread. That thread writes temp.apk under external storage and posts
 * DOWNLOAD, DOWNLOAD_FINISH or DOWNLOAD_VERIFY_FAILED to mHandler. mHandler touches notif,
 * manager, mProgress and mDownloadDialog, so those fields must be set by showDownloadDialog before
 * any message arrives. The progress field is written by the thread and read by the handler.
 */
package com.pelvera.convergedpay.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.http.DataHttps;
import com.pelvera.convergedpay.model.VersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * 版本更新
 *
 */
public class RestoreManager{
	private Notification notif;
	private NotificationManager manager;
	private Context mContext;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	private VersionInfo versionInfo;
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_VERIFY_FAILED = 3;
	private String mSavePath = Environment.getExternalStorageDirectory() + "/convergedPay/";
	private boolean cancelUpdate = false;
	/**
	 * A download percentage from 0 to 100, derived from the bytes read and the Content-Length.
	 */
	private int progress;
	/* 更新进度条 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what){
			case DOWNLOAD:
				mProgress.setProgress(progress);
				notif.contentView.setTextViewText(R.id.content_view_text1, "正在下载...  "+ progress + "%");
				notif.contentView.setProgressBar(R.id.content_view_progress, 100, progress, false);
				// Reusing id 0 updates the same notification each time instead of stacking new
				// ones.
				manager.notify(0, notif);
				break;
			case DOWNLOAD_FINISH:
				notif.contentView.setTextViewText(R.id.content_view_text1, mContext.getResources().getString(R.string.download_finish));
				notif.contentView.setProgressBar(R.id.content_view_progress, 100, 100, false);
				manager.notify(0, notif);
			    /* 下载完成，取消下载进度条 */
				mDownloadDialog.dismiss();
				/* 安装APK文件 */
				installApk();
				break;
			case DOWNLOAD_VERIFY_FAILED:
				notif.contentView.setTextViewText(R.id.content_view_text1, mContext.getResources().getString(R.string.download_file_mistake));
				notif.contentView.setProgressBar(R.id.content_view_progress, 100, 100, false);
				manager.notify(0, notif);
			    /* 安装包校验失败，取消下载进度条 */
				mDownloadDialog.dismiss();
				ToastUtil.show(mContext,R.string.download_file_mistake);
				break;
			}
		}
	};

	public RestoreManager(Context context, VersionInfo info){
		mContext = context;
		this.versionInfo = info;
	}

	/** 显示软件下载对话框 */
	public void showDownloadDialog(){
		manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notif = new Notification();
		notif.icon = R.drawable.logo;
		notif.tickerText = "更新通知";
		notif.contentView = new RemoteViews(mContext.getPackageName(),R.layout.notif_layout);
		manager.notify(0, notif);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v
				.findViewById(R.id.update_progress);
		builder.setView(v);
		mDownloadDialog = builder.create();
		mDownloadDialog.setCanceledOnTouchOutside(false);
		mDownloadDialog.show();
		downloadApk();
	}

	/**
	 * The last progress step that was reported, in steps of 2. For example: progress 0 reports and
	 * sets it to 2; the next report needs progress above 4 (say 5), giving 4; then 7 reports and
	 * gives 6. The value advances by 2 per report, whatever the real jump was.
	 */
	int notifiedProgress=0;

	private void downloadApk(){
		new DownloadApkThread().start();
	}
	
	/**
	 * 下载文件线程
	 *
	 */
	private class DownloadApkThread extends Thread{
		@Override
		public void run(){
			try{
				/* 判断SD卡是否存在，并且是否具有读写权限 */
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					URL url = new URL(versionInfo.getUrl());
					int length = 0;
					InputStream is=null;
					// "https" is checked before "http" because every https URL also starts with
					// "http".
					if(versionInfo.getUrl().startsWith("https")){
						SSLSocketFactory ssf = null;
						try {
							ssf = DataHttps.createSSLSocketFactory();
						} catch (Exception e) {
							e.printStackTrace();
						}
						HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
						conn.setSSLSocketFactory(ssf);
						/* 执行连接 */
						conn.connect();
						length = conn.getContentLength();
						is = conn.getInputStream();
					}else if (versionInfo.getUrl().startsWith("http")) {
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.connect();
						length = conn.getContentLength();
						is = conn.getInputStream();
					} else {
						ToastUtil.show(mContext, R.string.download_failure);
						return;
					}
					// A zero length or missing stream ends the thread before any file is created.
					// An unknown length (-1) carries on, and progress then stays 0.
					if(length==0||is==null){
						return;
					}
					File file = new File(mSavePath);
					if (!file.exists()){
						file.mkdirs();
					}
					// Each download overwrites the same temp.apk, which installApk later reads.
					File apkFile = new File(mSavePath, "temp.apk");
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte[] buf = new byte[1024];
					while (true) {
						int numread = is.read(buf);
						count += numread;
						// Example: length 200000 and count 50000 give (50000/200000)*100 = 25.
						progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
						/*每过2%通知一次更新UI*/
						if (notifiedProgress == 0 || progress - 2 > notifiedProgress) {
							notifiedProgress += 2;
							mHandler.sendEmptyMessage(DOWNLOAD);
						}
						// read returns -1 at end of stream. The saved file is then checked against
						// versionInfo.getHash() by MDCoderUtil before either finish or failure is
						// posted.
						if (numread <= 0){
							/* 判断下载的安装包是否完整 */
							if(MDCoderUtil.verifyInstallPackage(mSavePath + "temp.apk", versionInfo.getHash())){
							    /* 下载完成通知安装 */
								mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							}else{
								mHandler.sendEmptyMessage(DOWNLOAD_VERIFY_FAILED);
							}
							break;/*下载完成*/
						}
						fos.write(buf, 0, numread);
						/* 取消下载 */
						if (cancelUpdate) break;
					}
					fos.close();
					is.close();
				}
			}catch (MalformedURLException e){
				e.printStackTrace();
			}catch (IOException e){
				e.printStackTrace();
			}
		}
	};
	
	/**
     * 安装APK文件
     */
	private void installApk(){
		/**
		 * installApk 自动安装
		 */
		File apkfile = new File(mSavePath, "temp.apk");
		// A missing file ends installApk silently, with no toast.
		if (!apkfile.exists()){
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		System.out.println("=====apkfile:" + apkfile.toString());
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
