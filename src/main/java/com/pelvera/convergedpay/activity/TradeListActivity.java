/*
 * Shows the terminal's transaction history for a chosen date range, ten records per page, with a
 * status filter, a detail dialog with reprint, and a summary print. Date pickers, the query and
 * reset buttons, the filter popup, pulls at either end and the empty-view retry all set
 * currentPage, isCleanData, stateType and the date fields, then call setData. The reply comes back
 * in onFinish, onError or noNetWork. onFinish either replaces or extends both the adapter and
 * totalRecs, and totalRecs is what item taps read from. A separate path runs through handler: each
 * query result from PosTransUtil either prints a ticket or starts another query on a background
 * thread.
 */
package com.pelvera.convergedpay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.adapter.TranRecAdapter;
import com.pelvera.convergedpay.base.BaseApplication;
import com.pelvera.convergedpay.base.SimpleTitleActivity;
import com.pelvera.convergedpay.http.HttpCallbackListener;
import com.pelvera.convergedpay.http.PosTransUtil;
import com.pelvera.convergedpay.model.Trade;
import com.pelvera.convergedpay.model.TradeManage;
import com.pelvera.convergedpay.model.TranRec;
import com.pelvera.convergedpay.pulltorefresh.PullToRefreshBase;
import com.pelvera.convergedpay.pulltorefresh.PullToRefreshListView;
import com.pelvera.convergedpay.util.AmountUtil;
import com.pelvera.convergedpay.util.CurrencyUtil;
import com.pelvera.convergedpay.util.DateUtil;
import com.pelvera.convergedpay.util.PrintUtil;
import com.pelvera.convergedpay.util.SpUtil;
import com.pelvera.convergedpay.util.SystemUtil;
import com.pelvera.convergedpay.util.ToastUtil;
import com.pelvera.convergedpay.view.CustomPopWindow;
import com.pelvera.convergedpay.view.EmptyLayout;
import com.pelvera.convergedpay.view.KCalendar;
import com.lornelix.commons.iso8583.Cup8583Packet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易流水界面
 */
public class TradeListActivity extends SimpleTitleActivity implements HttpCallbackListener,
PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener{
	/**
	 * Holds only the page parsed by the latest onFinish and is replaced on every response; the
	 * full loaded list is kept in totalRecs.
	 */
	private List<TranRec> tRecs;
	/**
	 * One-based page number sent with each request; a header pull or any new query resets it to 1,
	 * and a footer pull adds one.
	 */
	private int currentPage = 1;
	private int perPage = 10;
    private TranRecAdapter tecAdapter;
    private PullToRefreshListView reshLView;
    private CustomPopWindow mCustomPopWindow;
    /**
     * Every record loaded since the last clean request, in adapter order, so a tapped row can be
     * mapped back to its record.
     */
    private List<TranRec> totalRecs = new ArrayList<TranRec>();
    private TextView tvStartDate,tvEndDate,tvTotalAmt;
    private LinearLayout llStartDate,llEndDate;
	private String startDate, endDate; //开始时间结束时间
	/**
	 * The query button copies these into startDate and endDate; the calendar callback sets both
	 * pairs at once, so they normally match.
	 */
	private String tempStartDate, tempEndDate; //中间变量
	private Button btnCheckReset,btnCheckTrade,btnPrint; //重置，查询，打印按钮
    private EmptyLayout mEmptyLayout; //空白界面
    private PosTransUtil mPosTransUtil;
    private String stateType = ""; //交易类型筛选，空为全部
    /**
     * True makes the next successful response replace the list, false makes it append; only a
     * footer pull sets it to false.
     */
    private boolean isCleanData = true;
    @Override
    public int setContentView() {
        return R.layout.activity_trade_list;
    }

    @Override
    public void initView() {
        super.initView();
        setTitleString(R.string.trade_detail, -1);
        // Passing handler routes PosTransUtil results into handler.handleMessage on the main
        // thread.
        mPosTransUtil = new PosTransUtil(this,handler);
        tRecs = new ArrayList<TranRec>();
        reshLView = (PullToRefreshListView) findViewById(R.id.plv_trade_list);
        mEmptyLayout = new EmptyLayout(this, reshLView);
        mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
        tecAdapter = new TranRecAdapter(this);
        reshLView.setAdapter(tecAdapter);
		// The BOTH mode lets the list be pulled at either end, and onRefresh tells header and
		// footer pulls apart.
		SystemUtil.initLoadMore(reshLView, this, SystemUtil.BOTH);
        reshLView.setOnRefreshListener(this);
        reshLView.setOnItemClickListener(this);
        tvTotalAmt = (TextView) findViewById(R.id.tv_total_amt);
        llStartDate = (LinearLayout) findViewById(R.id.ll_start_data);
        llEndDate = (LinearLayout) findViewById(R.id.ll_end_data);
        tvStartDate = (TextView) findViewById(R.id.tv_start_data);
        tvEndDate = (TextView) findViewById(R.id.tv_end_data);   
        llStartDate.setOnClickListener(this);
        llEndDate.setOnClickListener(this);
        btnCheckReset = (Button) findViewById(R.id.btn_check_reset);
        btnCheckTrade = (Button) findViewById(R.id.btn_check_trade);
        btnPrint  = (Button) findViewById(R.id.btn_print_trade);
        btnPrint.setOnClickListener(this);
        btnCheckTrade.setOnClickListener(this);
        btnCheckReset.setOnClickListener(this);
        initDateRange();
        // This must run after initDateRange, so the first request already has today's start and end
        // dates.
        setData(stateType); 		
    }
    /**
     * 设置日历插件
     */
    private void initDateRange() {   	
    	// All four date fields start at today, so the first request and the query button both use
    	// a one-day range; later code strips "-" from these strings and parses the rest as a
    	// number.
    	startDate = DateUtil.getCurrentDate();
		endDate = DateUtil.getCurrentDate();
		tempStartDate = DateUtil.getCurrentDate();
		tempEndDate = DateUtil.getCurrentDate();
		tvStartDate.setText(startDate);
		tvEndDate.setText(endDate);
	}
    @Override
    public void onClick(View v) {
    	super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_start_data:
			showCalender(llStartDate,3,"start");
			break;
		case R.id.ll_end_data:
			showCalender(llEndDate,5,"end");	
			break;
		case R.id.btn_print_trade: //打印汇总
			// The total is read from the on-screen text, so it is whatever the last successful
			// response reported, not a sum of the loaded rows.
			PrintUtil.printSummaryTicket(this,
					CurrencyUtil.getCurrencyByCode(baseApp.tradeCurrencyCode), startDate, endDate,
					tvTotalAmt.getText().toString());
			break;
		// Reset clears the list and restores today's range but sends no request and leaves
		// stateType unchanged.
		case R.id.btn_check_reset:
			totalRecs.clear();
			tecAdapter.clearListData();
			isCleanData = true;
			currentPage = 1;
			tempStartDate = DateUtil.getCurrentDate();
			tempEndDate = DateUtil.getCurrentDate();
			startDate = tempStartDate;
			endDate = tempEndDate;
			tvStartDate.setText(tempStartDate);
			tvEndDate.setText(tempEndDate);
			break;
		case R.id.btn_check_trade: //查看交易
			totalRecs.clear();
			tecAdapter.clearListData();
			isCleanData = true;
			currentPage = 1;
			stateType = "";
			startDate = tempStartDate;
			endDate = tempEndDate;
			// With dashes removed, a yyyy-MM-dd date becomes a yyyyMMdd number, so a later day
			// always gives a larger number and a plain comparison orders the dates.
			long endNum = Long.valueOf(endDate.replace("-", ""));
			long startNum = Long.valueOf(startDate.replace("-", ""));
			if (endNum < startNum) { //结束时间小于开始时间
				ToastUtil.show(TradeListActivity.this,R.string.end_date_less_start_date);
			} else {
				setData(stateType);
			}		
			break;	
	   // The title bar's right icon opens the status filter popup.
	   case R.id.simple_iv_right:
		   showPopTopWithDarkBg();		 
		   break;
		default:
			break;
		}

	}
    /**
     * 设置数据
     * @param typestring 交易类型筛选
     */
	private void setData(String typestring) {
		// The loading dialog is dismissed again in onFinish, onError and noNetWork.
		cDialog2.setContent(getResources().getString(R.string.get_trading));
		// Dates go out without dashes, and the platform and the following "0" are fixed, so only
		// the page, the range and the status code change between calls.
		http.getTradeList(this, currentPage, perPage, BaseApplication.merId, BaseApplication.termId, 
				 startDate.replace("-", ""), endDate.replace("-", ""),"WXPAY", "0",
				 typestring, 
				 this);
	}
	 private void showPopTopWithDarkBg() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_trade_type, null);
		handleLogic(contentView);	
		// The popup is half the screen width plus 40 pixels, so a 720-pixel-wide screen gives a
		// 400-pixel popup.
		int width = getWindowManager().getDefaultDisplay().getWidth(); //屏幕宽度
		mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
				.setView(contentView).size(width / 2 + 40, ViewGroup.LayoutParams.WRAP_CONTENT) // 显示大小
				.enableBackgroundDark(true) // 弹出popWindow时，背景是否变暗
				.setBgDarkAlpha(0.7f) // 控制亮度
				.setOnDissmissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						Log.e("TAG", "onDismiss");
					}
				}).create().showAsDropDown(mRelativeLayout, mRelativeLayout.getLayoutParams().width/2, 5, 5);
	}
	    
	 private  void handleLogic(View contentView){
		 // Each option closes the popup, restarts at page 1 with the clean flag, stores its status
		 // code and requests again; unlike the query button it keeps the current dates. The codes
		 // are the same ones getTracsStr checks.
		 View.OnClickListener listener = new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 if (mCustomPopWindow != null) {
					 mCustomPopWindow.dissmiss();
				 }
				 switch (v.getId()) {
				 case R.id.pop_trade_all: //所有
					 isCleanData = true;
					 currentPage = 1;
					 stateType = "";
					 setData(stateType);
					 break;
				 case R.id.pop_trade_order: //已下单
					 isCleanData = true;
					 currentPage = 1;
					 stateType = "2000";
					 setData(stateType);
					 break;
				 case R.id.pop_trade_scan: //已支付
					 isCleanData = true;
					 currentPage = 1;
					 stateType = "1000";
					 setData(stateType);
					 break;
				 case R.id.pop_trade_cancel: //已取消
					 isCleanData = true;
					 currentPage = 1;
					 stateType = "2400";
					 setData(stateType);
					 break;
				 case R.id.pop_trade_refund: //已退款
					 isCleanData = true;
					 currentPage = 1;
					 stateType = "2200";
					 setData(stateType);
					 break;
				 default:
					 break;
				 }
			 }
		 };

		 contentView.findViewById(R.id.pop_trade_all).setOnClickListener(listener);
		 contentView.findViewById(R.id.pop_trade_order).setOnClickListener(listener);
		 contentView.findViewById(R.id.pop_trade_scan).setOnClickListener(listener);
		 contentView.findViewById(R.id.pop_trade_refund).setOnClickListener(listener);
		 contentView.findViewById(R.id.pop_trade_cancel).setOnClickListener(listener);
	 }
	 /**
	  * 日历插件弹窗
	  * @param parentView
	  * @param y
	  * @param action
	  */
	 private void showCalender(View parentView,int y,final String action){
			// The parameter y is passed as the last argument of showAsDropDown: 3 for the start
			// picker and 5 for the end picker.
			View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_kcalner, null);
			mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
					.setView(contentView).size(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
					.enableBackgroundDark(true) // 弹出popWindow时，背景是否变暗
					.setBgDarkAlpha(0.7f) // 控制亮度
					.setOnDissmissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							Log.e("TAG", "onDismiss");
						}
					}).create().showAsDropDown(parentView, parentView.getLayoutParams().width, 5, y);
			
			
			final KCalendar calendar = (KCalendar) contentView.findViewById(R.id.kc_calendar);
			calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
		              public void onCalendarClick(int row, int col, String dateFormat) {
		            	  // Takes the text between the first and last dash, so a yyyy-MM-dd string
		            	  // gives its month as a number.
		            	  int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));
		            	  
		                // A tapped day from the month before the one shown flips the calendar
		                // back. -11 covers the year change: showing month 1 and tapping a day of
		                // month 12 gives 1 - 12 = -11.
		                if (calendar.getCalendarMonth() - month == 1//跨年跳转
		                    || calendar.getCalendarMonth() - month == -11)
		                {
		                  calendar.lastMonth();
		                }
		                else if (month - calendar.getCalendarMonth() == 1 //跨年跳转
		                    || month - calendar.getCalendarMonth() == -11)
		                {
		                  calendar.nextMonth();
		                }
		                else
		                {  
		                	// Any day after today is rejected with a toast and the popup stays
		                	// open.
		                	long todayNum = Long.valueOf(DateUtil.getCurrentDate().replace("-", ""));
		                	long pickedNum = Long.valueOf(dateFormat.replace("-", ""));		                
		                	if (todayNum < pickedNum) { //选择大于当天时间无效
		                		ToastUtil.show(TradeListActivity.this, R.string.date_limit);
		                	} else {
		                		calendar.removeAllBgColor();
				                calendar.setCalendarDayBgColor(dateFormat, R.drawable.calendar_date_focused);
				                // A start pick is accepted without checking the end date, while an
				                // end pick earlier than startDate is rejected and leaves the popup
				                // open.
				                if ("start".equals(action)) {
				                
				                tempStartDate = dateFormat;
		        				startDate = tempStartDate;
		        				tvStartDate.setText(tempStartDate);
		        				mCustomPopWindow.dissmiss();	}
								if ("end".equals(action)) {//结束时间
									long endNum = Long.valueOf(dateFormat.replace("-", ""));
									long startNum = Long.valueOf(startDate.replace("-", ""));
									if (endNum < startNum) {
										ToastUtil.show(TradeListActivity.this,R.string.end_date_less_start_date);
									} else {
										tempEndDate = dateFormat;
										endDate = tempEndDate;
										tvEndDate.setText(tempEndDate);
										mCustomPopWindow.dissmiss();
									}
								}
		                	}
		                   
		                }
		            
		             
		              }
		           
		            });
	}
	
	@Override
	public void onFinish(int id, JSONObject json) {
		// Only responses with id 2 are processed. When isCleanData is set, the old rows are
		// cleared first, so the list is never replaced only partly.
		cDialog2.dismiss();
		switch (id) {
		case 2:
			reshLView.onRefreshComplete();
			if (isCleanData) {
		    tecAdapter.clearListData();
		    totalRecs.clear();
			}
			try {
				String tranSumAmt = json.getString("tranSumAmt");
				// Gson turns the tranRecList string into TranRec objects; a missing key throws
				// JSONException, which is only logged, so a cleared list stays empty.
				tRecs = new Gson().fromJson(json.getString("tranRecList"), new TypeToken<List<TranRec>>() {}.getType());
				// Page 1 replaces the adapter contents and shows the total; an empty first page
				// shows the empty layout but still displays the total.
				if (currentPage == 1) {
					if (tRecs != null && tRecs.size() != 0) {
						totalRecs.addAll(tRecs); //批量添加									
						tecAdapter.setListData(tRecs);	
						tvTotalAmt.setText(tranSumAmt);
					} else { // 数据为空！
						tvTotalAmt.setText(tranSumAmt);
						mEmptyLayout.showEmpty();
					}
				} else {
					// Later pages append to both lists; an empty later page only shows a "no more
					// data" toast, and currentPage stays advanced.
					if (tRecs != null && tRecs.size() != 0) {
						totalRecs.addAll(tRecs);
						tecAdapter.addListData(tRecs);
					} else {
						ToastUtil.show(this,getResources().getString(R.string.no_more_data));
					}
			   }

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;	
		default:
			break;
		}
	}
	
	
	@Override
	public void onError(int id, String msg) {
		// Any request error empties the visible list and shows the empty layout; currentPage and
		// stateType are left as they were.
		cDialog2.dismiss();
		reshLView.onRefreshComplete();
		tecAdapter.clearListData();
		mEmptyLayout.showEmpty();
		ToastUtil.show(this, getResources().getString(R.string.net_connect_failure));
	}
	@Override
	public void noNetWork(String msg) {
		cDialog2.dismiss();
		reshLView.onRefreshComplete();
		if (!isCleanData) {
			currentPage--; // the page was not asked for, so the next pull asks for it again
		}
		ToastUtil.show(this,getResources().getString(R.string.please_check_network));
	}
	/**
	 * 空白界面点击事件
	 */
	private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
		// The retry sets the filter back to all and goes back to page 1, keeping the current
		// dates.
		public void onClick(View v) {
			currentPage = 1;
			isCleanData = true;
			stateType = "";
			setData(stateType);
		}
	};

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The header pull reloads from page 1 and the footer pull asks for the next page to
		// append; the current filter is kept in both cases.
		if (refreshView.isHeaderShown()) {
			currentPage = 1; // 初始化页面数为1
			isCleanData = true;	 // 是刷新数据					
		}
		if (refreshView.isFooterShown()) {
			currentPage++;
			isCleanData = false; // 增加数据					
		}	
		setData(stateType);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position is one more than the index in totalRecs, so position 1 opens the first
		// loaded record.
		if (tRecs != null && tRecs.size() > 0) {
			showTranRecDialog(totalRecs.get(position - 1));
		}
	}

	/**
	 * 弹出交易详情窗口
	 * @param tranRec 交易详情
	 */
	private void showTranRecDialog(final TranRec tranRec){
		// Builds the detail text line by line; the order number, reference number and time lines
		// are left out when their values are null or empty.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		StringBuffer sb = new StringBuffer();

        String transDec = getTracsStr(tranRec);

		sb.append(getResources().getString(R.string.txt_trans_desc)).append(transDec).append("\n");
		String transAmout;
	    // A currency code, when present, is put in front of the amount with a space.
	    if(tranRec.getTranCurrCode() != null){
	    	transAmout = tranRec.getTranCurrCode() + " " +tranRec.getTranAmt();
	    }else{
	    	transAmout = tranRec.getTranAmt()+"";
	    }
		sb.append(getResources().getString(R.string.txt_trans_amout)).append(transAmout).append("\n");
		String payType = "";
		if("WXPAY".equals(tranRec.getPlatform())){
			payType = getResources().getString(R.string.txt_trans_type_wx);
		}else if("ALIPAY".equals(tranRec.getPlatform())){
			payType = getResources().getString(R.string.txt_trans_type_alip);
		}
		sb.append(getResources().getString(R.string.txt_trans_type)).append(payType).append("\n");
		if(tranRec.getHostTraceNum() != null && !"".equals(tranRec.getHostTraceNum())){
			sb.append(getResources().getString(R.string.txt_wx_order_no)).append(tranRec.getHostTraceNum()).append("\n");
		}
		if(tranRec.getReferenceNum() != null && !"".equals(tranRec.getReferenceNum())){
			sb.append(getResources().getString(R.string.txt_reference_num)).append(tranRec.getReferenceNum()).append("\n");
		}
		
		if (tranRec.getPospAcceptDate() != null && !"".equals(tranRec.getPospAcceptDate())
				&& tranRec.getPospAcceptTime() != null && !"".equals(tranRec.getPospAcceptTime())) {
			
			// The date and time are formatted separately by DateUtil and joined with a space.
			sb.append(getResources().getString(R.string.txt_trans_time)).append(
					DateUtil.TimestampToDateStr(tranRec.getPospAcceptDate()) + " " + DateUtil.getStringToTime(tranRec.getPospAcceptTime()));
		
		}
		tranRec.getReferenceNum();
		
		dialog.setMessage(sb.toString());
		// Reprint builds a Trade from the record, takes the merchant name from SpUtil and the
		// operator from the logged-in user, and prints it with the third argument set to true.
		dialog.setPositiveButton(getResources().getString(R.string.print_again), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Trade trade = new Trade();
				
				trade.setMerName(SpUtil.getString(TradeListActivity.this, "MerName", ""));
				trade.setMerId(tranRec.getMerId());
				trade.setTermId(tranRec.getTermId());
				trade.setOperatorNo(baseApp.user.getAccountNum());
				trade.setTradeState(getTracsStr(tranRec));
				trade.setOrderNo(tranRec.getHostTraceNum());
				trade.setReferNum(tranRec.getReferenceNum());
				
				trade.setTradeDate(tranRec.getPospAcceptDate());
				trade.setTradeTime(tranRec.getPospAcceptTime());
				// Currency names from the record are turned back into codes, and the amount is
				// converted with AmountUtil.amountToFen from its string form.
				trade.setCurrencyCode(CurrencyUtil.getCodeByCurrency(tranRec.getTranCurrCode()));
				trade.setTradeAmt(AmountUtil.amountToFen(String.valueOf(tranRec.getTranAmt())));
				trade.setPaymentCode(CurrencyUtil.getCodeByCurrency(tranRec.getPayCurrCode()));
				trade.setPayAmt("");
				PrintUtil.printTicket(TradeListActivity.this, trade, true);
			}
		});
		dialog.show();
	}

    /**
     * Maps a transaction code to a success or failure label; success needs respCode "00" together
     * with tranResult and tranStatus both "1". Any other code gives an empty string.
     */
    private String getTracsStr(TranRec tranRec){
        String transDec = "";
        if("1000".equals(tranRec.getTranCode())) {
            if ("00".equals(tranRec.getRespCode()) && "1".equals(tranRec.getTranResult()) && "1".equals(tranRec.getTranStatus())) {
                transDec = getResources().getString(R.string.txt_scan_success);
            } else {
                transDec = getResources().getString(R.string.txt_scan_faiulre);
            }
        } else if ("2000".equals(tranRec.getTranCode())) {
            if ("00".equals(tranRec.getRespCode()) && "1".equals(tranRec.getTranResult()) && "1".equals(tranRec.getTranStatus())) {
                transDec = getResources().getString(R.string.txt_order_success);
            } else {
                transDec = getResources().getString(R.string.txt_order_faiulre);
            }
        } else if ("2200".equals(tranRec.getTranCode())) {
            if ("00".equals(tranRec.getRespCode()) && "1".equals(tranRec.getTranResult()) && "1".equals(tranRec.getTranStatus())) {
                transDec = getResources().getString(R.string.txt_refund_success);
            } else {
                transDec = getResources().getString(R.string.txt_refund_faiulre);
            }
        } else if ("2400".equals(tranRec.getTranCode())) {
            if ("00".equals(tranRec.getRespCode()) && "1".equals(tranRec.getTranResult()) && "1".equals(tranRec.getTranStatus())) {
                transDec = getResources().getString(R.string.txt_cancel_success);
            } else {
                transDec = getResources().getString(R.string.txt_cancel_faiulre);
            }
        }
        return transDec;
    }
	/**
	 * 在后台线程查询支付结果
	 * @param referNum 参考号
	 * @param tradeCurrencyCode 交易币种
	 */
	private void payResult(final String referNum, final String tradeCurrencyCode){
		// The query runs on a new thread; its result comes back through handler, and with no
		// network only a toast is shown.
		if (isNetWorkConnect(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					mPosTransUtil.wxQueryResult(referNum, tradeCurrencyCode);
				}
			}).start();
		} else {
			ToastUtil.show(this, R.string.please_check_network);
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PosTransUtil.WX_QUERY_RESULT_SUCCESS: // POS交易应答
				Cup8583Packet rsp = (Cup8583Packet) msg.obj;
				String wxTId = rsp.getFieldAscValue(62);
				// The response is saved through TradeManage before the branch, so both paths save
				// it.
				Trade trade = TradeManage.saveTrade(rsp, baseApp.user.getAccountNum());
				// A non-empty field 62 prints the ticket with the state changed. Otherwise fields
				// 37 and 49 are passed to payResult as reference number and currency, and another
				// query starts, which can repeat on each response until field 62 arrives.
				if(wxTId != null && !"".equals(wxTId)){ //打印寄存单
					trade.setTradeState(getResources().getString(R.string.wx_pay_print));
					PrintUtil.printTicket(TradeListActivity.this, trade, true);
				} else{ //查询支付结果
					payResult(rsp.getFieldAscValue(37), rsp.getFieldAscValue(49));
				}
				break;
			default:
				break;
			}
		};
	};
	
}
