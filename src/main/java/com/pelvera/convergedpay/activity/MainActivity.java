/*
 * Main menu of a payment terminal app. On setup it restores the signed-in user and the merchant
 * and terminal ids from shared preferences, checks for an app update and loads the day's exchange
 * rate if needed. It then routes menu taps to the pay, cancel, refund, query and transaction-list
 * screens. Key downloads run on worker threads through PosTransUtil and report back as messages to
 * handler, which chains master key, then work key, then a limited retry. When another app launches
 * it with a "bundle_data" bundle, it opens amount entry or refund directly, passes the child
 * screen's result back to the caller and then ends the process.
 */
package com.pelvera.convergedpay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.base.BaseApplication;
import com.pelvera.convergedpay.base.SimpleTitleActivity;
import com.pelvera.convergedpay.common.AppFlags;
import com.pelvera.convergedpay.common.AppGlobal;
import com.pelvera.convergedpay.http.HttpCallbackListener;
import com.pelvera.convergedpay.http.PosTransUtil;
import com.pelvera.convergedpay.model.MerchantCode;
import com.pelvera.convergedpay.model.MerchantCodeManage;
import com.pelvera.convergedpay.model.RateBean;
import com.pelvera.convergedpay.model.ThirdTrans;
import com.pelvera.convergedpay.model.ThirdTransManage;
import com.pelvera.convergedpay.model.Trade;
import com.pelvera.convergedpay.model.User;
import com.pelvera.convergedpay.model.UserManage;
import com.pelvera.convergedpay.model.VersionInfo;
import com.pelvera.convergedpay.setting.SettingActivity;
import com.pelvera.convergedpay.util.AmountUtil;
import com.pelvera.convergedpay.util.AndroidPosUtil;
import com.pelvera.convergedpay.util.DateUtil;
import com.pelvera.convergedpay.util.JSONUtil;
import com.pelvera.convergedpay.util.RateUtil;
import com.pelvera.convergedpay.util.SpUtil;
import com.pelvera.convergedpay.util.SystemUtil;
import com.pelvera.convergedpay.util.ToastUtil;
import com.pelvera.convergedpay.util.UpdateManager;
import com.pelvera.convergedpay.util.VersionUtil;
import com.pelvera.convergedpay.view.CustomPopWindow;
import com.pelvera.convergedpay.view.LoadingDialog;
import com.vanstone.trans.api.SystemApi;
import com.vanstone.utils.CommonConvert;

import org.json.JSONObject;

@SuppressLint("SdCardPath")
public class MainActivity extends SimpleTitleActivity implements HttpCallbackListener {

	/**
	 * Static reference assigned in initView, pointing at the most recently set-up main screen.
	 */
	public static Activity instance;

	private LinearLayout llScan, llCancel, llRefund, llQuery, llTrans;
	private LinearLayout llBalance, llSwingCard;
	private TextView tvRefund;

	/**
	 * Flipped by mHandler (0x1 sets it, 0x0 clears it) and handed to SystemUtil.exit on each back
	 * press.
	 */
	private static boolean isExit = false;

	/**
	 * Modes passed to EnterReferNumActivity and RefundActivity to choose what the next screen
	 * does.
	 */
	public static final int CANCEL = 0x1;
	public static final int REFUND = 0x2;
	public static final int QUERY = 0x3;
	public static final int BALANCE = 0x4;
	private PosTransUtil posTransUtil;

	/**
	 * Mode passed to EnterAmountActivity for a scan payment.
	 */
	public static final String SCAN = "scan";
	public static final String ORDER = "order";

	/**
	 * Used both as the action codes read from the calling app's bundle and as request codes for
	 * the result-returning starts, so onActivityResult can match them.
	 */
	public static final int ACTION_PAY = 1000;
	public static final int ACTION_REFUND = 1001;
	/**
	 * These four are copied from the calling app's bundle in getOtherAppData and stay null on a
	 * normal launch.
	 */
	private String referNum;
	private int action;
	private String amount;
	private String extraStr;

	/**
	 * Starts at 1, and downloadWorkKey adds 1 before each attempt; it is never reset here. Trace:
	 * the first attempt makes it 2, and on failure 2 is not above 2, so the master key is fetched
	 * again. Its success makes the next attempt 3, and a second failure stops with a toast, so
	 * each screen instance gets at most two work-key attempts.
	 */
	private int signInAttempts=1;

	@Override
	public int setContentView() {
		return R.layout.activity_main;
	}

	@Override
	public void initView() {
		// initUser must run before the user type is read below; user stays null when nobody is
		// logged in, hence the null checks.
		super.initView();
		setLeftGone(View.GONE);
		setTitleString(R.string.app_name, -1);
		instance = this;
		initAndroidPos();
		initUser();
		posTransUtil = new PosTransUtil(this, handler);

		llScan = (LinearLayout) findViewById(R.id.ll_scan);
		llCancel = (LinearLayout) findViewById(R.id.ll_cancel);
		llRefund = (LinearLayout) findViewById(R.id.ll_refund);
		llQuery = (LinearLayout) findViewById(R.id.ll_query);
		llTrans = (LinearLayout) findViewById(R.id.ll_trans);

		// Finance accounts only get the refund button relabelled; the refund tap itself is routed
		// differently in onClick.
		if(baseApp.user !=null && baseApp.user.getUserType()!=null){
			if("finance".equals(baseApp.user.getUserType())){
				tvRefund = (TextView) findViewById(R.id.tv_refund);
				tvRefund.setText(getResources().getString(R.string.pos_refund));
			}
		}
		
		llScan.setOnClickListener(this);
		llCancel.setOnClickListener(this);
		llRefund.setOnClickListener(this);
		llQuery.setOnClickListener(this);
		llTrans.setOnClickListener(this);

		String sn = SpUtil.getString(this, "SN", "1003021");
		// Replies arrive in onFinish, which parses a VersionInfo for id 1 and a RateBean for id 3.
		http.updateCheck(this, "convergedpay", VersionUtil.getVersionName(MainActivity.this), sn, this);
		
		// Stored as "yyMMdd,rate" by onFinish; the empty default on first run lets RateUtil decide
		// a load is needed.
		String rate = SpUtil.getString(MainActivity.this, "RATE", "");
		//判断当日是否更新过汇率
		if(RateUtil.needLoadRate(rate)){
			http.getRate(MainActivity.this, this);
		}
		
		// initData must run before getOtherAppData and before onResume, because both depend on the
		// merchant and terminal ids it loads.
		initData();
		getOtherAppData();
	}

	private void initAndroidPos() {
		// The terminal SDK init and the serial read run off the main thread, so the "SN"
		// preference is written only after that thread finishes.
		AppFlags.isAndroidPos = AndroidPosUtil.isAndroidPos();
		if (AppFlags.isAndroidPos) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The path is NUL-terminated before conversion to bytes for the SDK call.
					SystemApi.SystemInit_Api(0, CommonConvert.StringToBytes("/mnt/sdcard/conpay/\0"), MainActivity.this);
					SpUtil.putString(MainActivity.this, "SN", SystemApi.ReadPosSn());
				}
			}).start();

		}
	}

	private void initUser() {
		// -1 means no login and opens the login screen. 0 and 1000000 are built-in accounts
		// constructed in code; any other id is loaded from the database.
		int userId = SpUtil.getInt(this, "userId", -1);
		if (userId == -1) {// 未登录
			LoginActivity.startLoginActivity(this, false);
		} else if(userId==0) {// 根账号
			baseApp.user = new User(0,"000111","666666","root");
		} else if (1000000 == userId) {
			baseApp.user = new User(1000000,"099","888888","finance");
		} else {
			baseApp.user = UserManage.getUserById(baseApp.dbManager, userId);
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume while a user is logged in and the work key is not yet downloaded.
		System.out.println("login==userId:"+SpUtil.getInt(MainActivity.this, "userId", -1)+"==isDownloadWorkKey:"+AppFlags.isDownloadWorkKey);
		if(SpUtil.getInt(MainActivity.this, "userId", -1) != -1 && !AppFlags.isDownloadWorkKey){
			// With no stored merchant code for the current terminal and merchant, the master key
			// is fetched first (only if ids are set); otherwise signing in only needs a work key.
			MerchantCode mCode = MerchantCodeManage.getMerchantCodeByMerId(baseApp.dbManager, BaseApplication.termId, BaseApplication.merId);
			if(mCode==null){
				if(baseApp.isSetMerId){
					downloadTmk();
				}else{
					ToastUtil.show(MainActivity.this, R.string.please_set_term_and_mer);
				}
			}else{
				downloadWorkKey();
			}
		}
		super.onResume();
	}
	
	private void initData() {
		AppFlags.isDownloadTmk = SpUtil.getBoolean(MainActivity.this, "isDownloadTmk", false);
		AppFlags.isPrint = SpUtil.getBoolean(MainActivity.this, "isPrint", false);
		baseApp.tradeCurrencyCode = SpUtil.getString(MainActivity.this, "CURRENCY", "344");
		
		BaseApplication.merId = SpUtil.getString(MainActivity.this, "MER_ID", "");
		BaseApplication.termId = SpUtil.getString(MainActivity.this, "TERM_ID", "");
		
		// Either id missing leaves isSetMerId false, which makes onResume show a toast instead of
		// downloading the master key.
		if ("".equals(BaseApplication.merId) || "".equals(BaseApplication.termId)) {
			baseApp.isSetMerId = false;
			ToastUtil.show(MainActivity.this, R.string.please_set_term_and_mer);
		} else {
			baseApp.isSetMerId = true;
		}
	}
	
	private void getOtherAppData() {
		// No bundle means a normal launch; the external-call fields then stay null.
		Bundle bundle = getIntent().getBundleExtra("bundle_data");
		if(bundle==null){	
		}else{
			action = bundle.getInt("action_data");
			amount = bundle.getString("amount_data");
			referNum = bundle.getString("referNum_data");
			extraStr = bundle.getString("extra_data");
			
			// flags = 100 marks an external launch; onClick reads it to route scan and refund
			// through result-returning starts and to ignore cancel and query.
			AppGlobal.flags = 100;
			AppGlobal.appAction = action;
			
			System.out.println("==action:"+action+"==amount:"+amount+"==referNum:"+referNum+"==extraStr:"+extraStr);
			
			if(action	==	ACTION_PAY){
				EnterAmountActivity.startEnterAmountActivityForResult(MainActivity.this, SCAN, amount, ACTION_PAY);
			}else if(action	==	ACTION_REFUND){
				// A refund carrying extra_data opens RefundActivity at once, with a Trade built
				// from the parsed ThirdTrans and the amount converted by AmountUtil.amountToFen.
				// Without extra_data nothing opens until the user taps refund.
				if(extraStr!=null && !"".equals(extraStr)){
					AppGlobal.refundAmount = amount;
					System.out.println("====直接进入退款界面！！");
					ThirdTrans trans = ThirdTransManage.jsonToObject(extraStr);
					Trade trade = new Trade();
					trade.setMerId(trans.getMerId());
					trade.setTradeAmt(AmountUtil.amountToFen(amount));
					trade.setCurrencyCode(trans.getCurrencyCode());
					trade.setReferNum(trans.getReferNum());
					trade.setTradeDate(trans.getTradeDate());
					trade.setTradeTime(trans.getTradeTime());
					trade.setBatchNum(trans.getBatchNum());
					trade.setTermTradeNum(trans.getTermTradeNum());
					RefundActivity.startRefundActivityForResult(MainActivity.this, REFUND, ACTION_REFUND, trade);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_scan:
			// Scan, cancel, refund and query all require a downloaded work key; otherwise only a
			// sign-in toast is shown.
			if (AppFlags.isDownloadWorkKey) {
				if(AppGlobal.flags == 100 && AppGlobal.appAction == ACTION_PAY){
					EnterAmountActivity.startEnterAmountActivityForResult(MainActivity.this, SCAN, amount, ACTION_PAY);
				}else{
					EnterAmountActivity.startEnterAmountActivity(MainActivity.this, SCAN, amount);
				}
			} else {
				ToastUtil.show(MainActivity.this, R.string.please_sign_in);
			}
			break;

		case R.id.ll_cancel:
			System.out.println("点击：撤销");
			if (AppFlags.isDownloadWorkKey) {
				// During an external launch, cancel does nothing.
				if(AppGlobal.flags != 100){
					EnterReferNumActivity.startEnterReferActivity(this, CANCEL, null);
				}
			} else {
				ToastUtil.show(MainActivity.this, R.string.please_sign_in);
			}
			break;

		case R.id.ll_refund:
			System.out.println("点击：退款");

			if (AppFlags.isDownloadWorkKey) {
				// Finance users always go to FinanceRefundActivity, even on an external refund
				// call.
				if("finance".equals(baseApp.user.getUserType())){
					startActivity(FinanceRefundActivity.class);
				}else{
					// An external refund without extra_data goes through the refer-number screen
					// with the caller's data, so its result comes back to onActivityResult.
					if(AppGlobal.flags == 100 && AppGlobal.appAction == ACTION_REFUND){
						EnterReferNumActivity.startEnterReferActivityForResult(MainActivity.this, REFUND,referNum,extraStr,amount,ACTION_REFUND);
					}else{
						EnterReferNumActivity.startEnterReferActivity(this, REFUND, null);
					}
				}
			} else {
				ToastUtil.show(MainActivity.this, R.string.please_sign_in);
			}
			break;

		case R.id.ll_query:
			System.out.println("点击：查询");
			if (AppFlags.isDownloadWorkKey) {
				if(AppGlobal.flags != 100){
					EnterReferNumActivity.startEnterReferActivity(this, QUERY, null);
				}
			} else {
				ToastUtil.show(MainActivity.this, R.string.please_sign_in);
			}
			break;

		case R.id.ll_trans: // 交易列表
			// The transaction list is the one menu entry open without signing in.
			startActivity(TradeListActivity.class);

			break;

		case R.id.simple_iv_right:
			showPopTopWithDarkBg();
			break;
		default:
			break;
		}
	}

	private CustomPopWindow mCustomPopWindow;

	private void showPopTopWithDarkBg() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_sign, null);
		handleLogic(contentView);
		// The popup is half the screen width plus 40 px, e.g. 400 px wide on a 720 px display.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
				.setView(contentView)
				.size(width / 2 + 40, LinearLayout.LayoutParams.WRAP_CONTENT)// 显示大小
				.enableBackgroundDark(true)// 弹出popWindow时，背景是否变暗
				.setBgDarkAlpha(0.7f)// 控制亮度
				.setOnDissmissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						Log.e("TAG", "onDismiss");
					}
				}).create().showAsDropDown(mRelativeLayout, mRelativeLayout.getLayoutParams().width / 2, 5, 5);
	}

	/**
	 * 处理popWindow 显示内容
	 */
	private void handleLogic(View contentView) {
		// Every tap first dismisses the popup and then runs the chosen action.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mCustomPopWindow) {
					mCustomPopWindow.dissmiss();
				}

				switch (v.getId()) {

				case R.id.pop_sign_in:
					signIn();
					break;

				case R.id.pop_setting:
					startActivity(SettingActivity.class);
					break;
				case R.id.pop_sign_out:
					signOut();
					break;

				default:
					break;
				}
			}
		};
		contentView.findViewById(R.id.pop_sign_in).setOnClickListener(listener);
		contentView.findViewById(R.id.pop_setting).setOnClickListener(listener);
		contentView.findViewById(R.id.pop_sign_out).setOnClickListener(listener);
	}

	private void signIn() {
		// Signing in needs the master-key flag that initData loaded from preferences; only the
		// work key is downloaded here.
		if (AppFlags.isDownloadTmk) {
			if (AppFlags.isDownloadWorkKey) {
				ToastUtil.show(MainActivity.this, R.string.has_sign_in);
			} else {
				downloadWorkKey();
			}
		} else {
			ToastUtil.show(MainActivity.this, R.string.please_download_tmk);
		}
	}

	private void signOut() {
		// Setting userId to -1 makes initUser open the login screen on the next start; this screen
		// finishes after starting login.
		AppFlags.isDownloadWorkKey = false;

		SpUtil.putInt(this, "userId", -1);
		Toast.makeText(MainActivity.this, R.string.sign_back, Toast.LENGTH_SHORT).show();
		LoginActivity.startLoginActivity(this, true);
		this.finish();
	}

	private void downloadTmk() {
		// The loading dialog is shown on the main thread while the network call runs on a worker
		// thread; handler dismisses the dialog when the result message arrives.
		if (isNetWorkConnect(MainActivity.this)) {
			LoadingDialog.getInstances().createLoadingDialog(MainActivity.this, getResources().getString(R.string.downloading_tmk));
			new Thread(new Runnable() {

				@Override
				public void run() {
					posTransUtil.downloadTmk(System.currentTimeMillis());
				}
			}).start();

		} else {
			ToastUtil.show(MainActivity.this, R.string.please_check_network);
		}
	}

	private void downloadWorkKey() {
		if (isNetWorkConnect(MainActivity.this)) {
			LoadingDialog.getInstances().createLoadingDialog(MainActivity.this, getResources().getString(R.string.downloading_workkey));
			// Counted before the thread starts, so the count the handler sees includes the current
			// attempt.
			signInAttempts=signInAttempts+1;
			new Thread(new Runnable() {

				@Override
				public void run() {
					posTransUtil.downloadWorkKey(System.currentTimeMillis());
				}
			}).start();

		} else {
			ToastUtil.show(MainActivity.this, R.string.please_check_network);
		}
	}
	

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PosTransUtil.DOWNLOAD_TMK_SUCCESS:
				LoadingDialog.getInstances().onDismiss();
				// A master key success chains straight into the work key download.
				downloadWorkKey();
				break;

			case PosTransUtil.DOWNLOAD_TMK_FAILED:
				LoadingDialog.getInstances().onDismiss();
				ToastUtil.show(MainActivity.this, R.string.apk_cannot_work);
				break;
			case PosTransUtil.DOWNLOAD_WORKKEY_SUCCESS://签到成功
				LoadingDialog.getInstances().onDismiss();
				// On sign-in success the message object carries the merchant name, stored under
				// "MerName".
				SpUtil.putString(MainActivity.this, "MerName", (String)msg.obj);
				ToastUtil.show(MainActivity.this, R.string.sign_success);
				break;
			case PosTransUtil.DOWNLOAD_WORKKEY_FAILED://签到失败时，如果已尝试2次以上，则停止尝试，否则重新下载主密钥
				LoadingDialog.getInstances().onDismiss();
				if(signInAttempts>2){
					ToastUtil.show(MainActivity.this, R.string.sign_failed);
				}else{
					downloadTmk();
				}
				
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACTION_PAY:
			if (resultCode == Activity.RESULT_OK) {
				String referNum = data.getStringExtra("referNum");
				System.out.println("==referNum:"+referNum+"==extraData:"+data.getStringExtra("extraData"));
				Intent intent = new Intent();
				intent.putExtra("referNum",referNum);
				intent.putExtra("orderNo",data.getStringExtra("orderNo"));
				intent.putExtra("payData",data.getStringExtra("payData"));
				intent.putExtra("payResult", data.getStringExtra("payResult"));
				intent.putExtra("extraData", data.getStringExtra("extraData"));
				
				setResult(RESULT_OK, intent);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Intent intent = new Intent();
				intent.putExtra("payResult", "222");
				setResult(RESULT_OK, intent);
			}
			finish();
			System.exit(0);
			break;
			
		case ACTION_REFUND:
			if (resultCode == Activity.RESULT_OK) {
				String payResult = data.getStringExtra("payResult");
				System.out.println("==enterrefer,payResult:"+payResult);
				Intent intent = new Intent();
				intent.putExtra("payResult", payResult);
				setResult(RESULT_OK, intent);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Intent intent = new Intent();
				intent.putExtra("payResult", "222");
				setResult(RESULT_OK, intent);
			}
			finish();
			System.exit(0);
			break;

		default:
			break;
		}
		// Because System.exit does not return, this is reached only for request codes other than
		// the two actions.
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	public UpdateManager manager;
	@Override
	public void onBackPressed() {
		// Exit behaviour lives in SystemUtil.exit, which gets the current isExit and mHandler so
		// it can post the 0x1 and 0x0 messages that flip the flag.
		SystemUtil.exit(MainActivity.this, isExit, mHandler);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0x0:
				isExit = false;
				break;

			case 0x1:
				isExit = true;
				break;

			default:
				break;
			}
		};
	};
	

	@Override
	public void onFinish(int id, JSONObject jsonObject) {
		switch (id) {
		case 1:
			
			VersionInfo info = null;
			try {
				info = JSONUtil.json2Object(jsonObject, VersionInfo.class);
				baseApp.setInfo(info);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (info != null && !"0".equals(info.getUpgrade())) {// 需要升级
				manager = new UpdateManager(MainActivity.this, info);
				manager.checkUpdate(false);
			}
			break;

			case 3:
				
				try {
					RateBean rate = JSONUtil.json2Object(jsonObject, RateBean.class);
					SpUtil.putString(MainActivity.this, "RATE", DateUtil.getWholeTimeStr("yyMMdd")+","+rate.getRate());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		default:
			break;

		}
	}

	@Override
	public void onError(int id, String errorMsg) {
		switch (id) {
		
		}
	}

	@Override
	public void noNetWork(String msg) {
	}

}
