/*
 * Sets up process-wide state when the app starts: static context references, hot-patch loading
 * through SophixManager, an app folder on external storage, and the xUtils database. Other code
 * reads the public and static fields (user, merchant and terminal ids, dbManager) as shared
 * mutable state. SimpleTitleActivity casts getApplication to this class, so onCreate here runs
 * before any screen uses them.
 */
package com.pelvera.convergedpay.base;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.pelvera.convergedpay.model.TradeNo;
import com.pelvera.convergedpay.model.User;
import com.pelvera.convergedpay.model.VersionInfo;
import com.pelvera.convergedpay.util.VersionUtil;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.common.util.FileUtil;
import org.xutils.ex.DbException;
import org.xutils.x;

public class BaseApplication extends Application{
	private static BaseApplication instance;
	public static Context applicationContext;
	public User user = null;
	public boolean isSetMerId = false;
	public boolean isDownloadTmk = false;
	public boolean isPrint = false;
	
	public static String merId;
	public static String termId;
	public static String takStr;
	
	private VersionInfo info;
	BaseApplication baseApp;
	public DbManager dbManager;
	public DbManager.DaoConfig daoConfig;
	public String tradeCurrencyCode;
	
	/**
	 * Returns the instance recorded in onCreate. If there is none yet, it builds one and calls
	 * onCreate on it directly.
	 */
	public static BaseApplication getInstance(){
		if ((instance != null) && ((instance instanceof BaseApplication))) {
		      return instance;
		    }
		instance = new BaseApplication();
		instance.onCreate();
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		baseApp = this;
		applicationContext=this;
		instance=this;
		context = getApplicationContext();
		// SophixManager is configured and initialized before queryAndLoadNewPatch asks for a
		// patch. The app version name is passed so that patches match the installed version.
		SophixManager.getInstance().setContext(this)
		.setAppVersion(VersionUtil.getVersionName(applicationContext))
		.setAesKey(null)
		.setEnableDebug(false)
		.setPatchLoadStatusStub(new PatchLoadStatusListener() {

	        @Override
	        public void onLoad(int mode, int code, String info, int handlePatchVersion) {
	        }
	    }).initialize();
		SophixManager.getInstance().queryAndLoadNewPatch();
		File file = new File(Environment.getExternalStorageDirectory()+"/convergedPay/");
		// mkdirs also creates any missing parent folders.
		if(!file.exists()){
			file.mkdirs();
		}
		// The database lives in the app's private folder; one that an earlier version left on
		// shared storage is moved there first.
		File db = getDatabasePath("convergedpay.db");
		File oldDb = new File(file, "convergedpay.db");
		// The old file is deleted only after the copy succeeds. Nothing is copied when a private
		// database already exists, so an existing private database is never overwritten.
		if (oldDb.exists() && !db.exists() && FileUtil.copy(oldDb.getPath(), db.getPath())) {
			oldDb.delete();
		}
		// This guard keeps a second onCreate call, such as one made by getInstance, from building
		// the configuration and opening the database again.
		if(daoConfig==null){
			daoConfig = new DbManager.DaoConfig()
					.setDbName("convergedpay.db")
					.setDbDir(db.getParentFile())
					.setDbVersion(2)
					.setAllowTransaction(true)
					.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
						
						@Override
						public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
							// Any version change, for example from 1 to 2, adds the termId column
							// to the TradeNo table. A DbException is only printed and startup
							// continues.
							if(oldVersion!=newVersion){
								try {
									db.addColumn(TradeNo.class, "termId");
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						}
					});
			dbManager=x.getDb(daoConfig);
		}
	}

	/**
	 * Assigned in onCreate from getApplicationContext, so getContext returns null until the
	 * application has been created.
	 */
	public static Context context;
	
	/**
	 * 获取Context
	 * 
	 * @return
	 */
	public static Context getContext() {
		return context;
	}

	public VersionInfo getInfo() {
		return info;
	}

	public void setInfo(VersionInfo info) {
		this.info = info;
	}
	
	
	
}
