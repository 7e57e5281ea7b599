/*
 * Base screen for activities that share a title bar and a network-status banner. onCreate applies
 * the saved language first, then inflates the subclass layout from setContentView(), then initView
 * looks up the title bar and banner views. Every subclass layout needs views with those ids, or
 * initView fails on a null view. A connectivity receiver registered in initView shows or hides the
 * banner on each network change, and onDestroy unregisters it. Helper setters let subclasses
 * change the title text, colours, icons and visibility, and a language event reapplies the locale
 * and recreates the screen.
 */
package com.pelvera.convergedpay.base;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.eventbus.SetLanguageEvent;
import com.pelvera.convergedpay.http.Http;
import com.pelvera.convergedpay.util.SpUtil;
import com.pelvera.convergedpay.view.CommonDialog2;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

@SuppressLint("ShowToast")
public abstract class SimpleTitleActivity extends FragmentActivity implements
		View.OnClickListener {
	/** Layout resource id for this screen **/
	public abstract int setContentView();
	public RelativeLayout mRelativeLayout;
	public ImageView ivBack, ivRight;
	public TextView tvTitle;
	public TextView tvWifi;
	public CommonDialog2 cDialog2;
	public MessageReceiver mMessageReceiver; 
	public RelativeLayout wifi_rl;
	public static String ACTION_INTENT_RECEIVER = "com.gc.broadcast.receiver";
	/**
	 * Sent as a broadcast every time initView runs.
	 */
	public static String ACTION_INTENT_TEST = "com.gc.broadcase.test";
	Bundle savedInstanceState;
	public BaseApplication baseApp;
	public Http http;
	
	public Bundle getBundle() {
		return savedInstanceState;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
		// This must run before the layout is inflated so the inflated text comes from the chosen
		// locale's resources.
		changeAppLanguage();
		
		int resId = setContentView();
		setContentView(resId);
		// The cast succeeds only if the app's Application class is BaseApplication.
		baseApp = (BaseApplication)getApplication();
		http = new Http();
		initView();
	}
	
	public void initView(){
		cDialog2 = CommonDialog2.createCommonDialog2(this);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.simple_rela);
		ivBack = (ImageView) findViewById(R.id.simple_iv_back);
		ivRight = (ImageView) findViewById(R.id.simple_iv_right);
		tvTitle = (TextView) findViewById(R.id.simple_txt_title);
		ivBack.setOnClickListener(this);
		ivRight.setOnClickListener(this);
		tvWifi = (TextView) findViewById(R.id.wifi_tv);
		wifi_rl = (RelativeLayout) findViewById(R.id.wifi_rl);
		wifi_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openWifi();
				
			}
		});
		
		Intent mIntent = new Intent(ACTION_INTENT_TEST); 
        //发送广播
        SimpleTitleActivity.this.sendBroadcast(mIntent);
		// Each activity instance registers its own receiver. CONNECTIVITY_ACTION is a sticky
		// broadcast, so the current network state arrives right after registration and sets the
		// banner at once.
		registerMessageReceiver();
	}

	/**
	 * Only the back arrow is handled here. A subclass that overrides onClick keeps back-arrow
	 * handling only by calling super.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.simple_iv_back:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume so the analytics library can time this screen's
		// sessions.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}


	public class MessageReceiver extends BroadcastReceiver {
		
     public void onReceive(Context context, Intent intent) { 
			
			/* Receive Wifi State */
			
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			// A null manager shows the no-network text. Otherwise the banner appears when there is
			// no active network or it is not connected, and is hidden once a connection exists.
			if (manager == null) {
				/* Set tvWifi */
				tvWifi.setText(getResources().getString(R.string.no_network_please_connect));
				wifi_rl.setVisibility(View.VISIBLE);
				
			} else {
				NetworkInfo networkinfo = manager.getActiveNetworkInfo();
				if (networkinfo == null || !networkinfo.isConnected()) {
					/* Set tvWifi */
					tvWifi.setText(getResources().getString(R.string.network_cannot_work));
					wifi_rl.setVisibility(View.VISIBLE);
				} else {
					wifi_rl.setVisibility(View.GONE);
				}
			}
		
     }
 }
	
  public void registerMessageReceiver() {
	  mMessageReceiver = new MessageReceiver();
	  IntentFilter filter = new IntentFilter();
	  filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	  registerReceiver(mMessageReceiver, filter);
   }
  
  	@Override
	protected void onDestroy() {
		// Removes the receiver this instance registered in registerMessageReceiver. Each onCreate
		// registers a new one, so each instance releases only its own.
		unregisterReceiver(mMessageReceiver); 
		super.onDestroy();
	}
  	/**
	 * 设置语言事件
	 * 
	 * @param languageEvent
	 */
	public void onEventMainThread(SetLanguageEvent languageEvent) {
		// Recreating the activity makes every view reload its text under the newly applied locale.
		changeAppLanguage();
		recreate();	
	}

   /**
	 * 切换语言
	 */
	public void changeAppLanguage() {
		// sharedPreferences 获取语言设置类型和代码
		String language = SpUtil.getString(this, "LANGUAGE", "TW");
		// With no stored preference, the default "TW" selects traditional Chinese. Matching is
		// case-sensitive, so "EN" falls to the last branch and gives simplified Chinese.
		Locale myLocale;
		if ("CN".equals(language)) {
			// 简体
			myLocale = Locale.SIMPLIFIED_CHINESE;
		} else if ("TW".equals(language)) {
			// 繁体
			myLocale = Locale.TRADITIONAL_CHINESE;
		} else if ("en".equals(language)) {
			// 英文
			myLocale = Locale.ENGLISH;
		} else {
			// 简体
			myLocale = Locale.SIMPLIFIED_CHINESE;
		}
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = myLocale;
		// Updates the configuration of this activity's Resources in place, so later resource
		// lookups use myLocale.
		res.updateConfiguration(conf, dm);
	}
	
	/* Open Wifi */
		public void openWifi(){
			// Opens the system Wi-Fi settings screen. Tapping the network banner leads here.
			Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			startActivity(wifiIntent);
		}
		
		/* Judge Network work */
		public boolean isNetWorkConnect(Context context){
			
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			// Returns false when there is no active network, and otherwise whether that network is
			// connected.
			boolean state = false;
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			if (networkInfo != null) {
				/*
				 * Judge connect state
				 */
				state = networkInfo.isConnected();
			}
			
			return state;
		}
	/**
	 * setRelaGone
	 * 
	 * @param type
	 */
	public void setRelaGone(int type) {
		// type is a View visibility constant such as View.GONE.
		mRelativeLayout.setVisibility(type);
	}

	/**
	 * setTitleColor
	 * 
	 * @param color
	 */
	public void setTitleBgColor(int color, int tvColor) {
		mRelativeLayout.setBackgroundColor(color);
		tvTitle.setTextColor(tvColor);
	}

	/**
	 * setTitleBg
	 * 
	 * @param resId
	 */
	public void setLeftDrawable(int resId) {
		ivBack.setImageDrawable(getResources().getDrawable(resId));
	}

	/**
	 * setRightBg
	 * 
	 * @param resId
	 *            图片ID
	 */
	public void setRightDrawable(int resId) {
		ivRight.setImageDrawable(getResources().getDrawable(resId));
	}

	/**
	 * setLeftGone
	 * 
	 * @param type
	 */
	public void setLeftGone(int type) {
		ivBack.setVisibility(type);
	}

	/**
	 * setRightGone
	 * 
	 * @param type
	 */
	public void setRightGone(int type) {
		ivRight.setVisibility(type);
	}

	/**
	 * setTitleString
	 * 
	 * @param title
	 * @param colorId
	 *            -1 为使用默认颜色；
	 */
	public void setTitleString(String title, int colorId) {
		tvTitle.setText(title);
		// -1 keeps the layout's colour. Any other value goes to setTextColor as a colour value,
		// not as a colour resource id.
		if (colorId != -1) {
			tvTitle.setTextColor(colorId);
		}
	}

	/**
	 * set Title Str
	 * @param titleId  which defined in string
	 * @param colorId  defined in color , -1 is default
	 */
	public void setTitleString(int titleId, int colorId) {
		tvTitle.setText(titleId);
		// Applies the same colour rule as the String overload, while the title comes from a string
		// resource id.
		if (colorId != -1) {
			tvTitle.setTextColor(colorId);
		}
	}
	

	/**
	 * startActivity
	 * 
	 * @param classes
	 */
	public void startActivity(Class<?> classes) {
		// Starts the given activity with an explicit Intent that carries no extras.
		Intent intent = new Intent();
		intent.setClass(this, classes);
		startActivity(intent);
	}

}
