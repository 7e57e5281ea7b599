/*
 * Shows the main settings screen: the current account, terminal id and merchant id, a print
 * toggle, and links to language, system settings and the trade list. The print toggle updates
 * AppFlags.isPrint and saves a boolean under "isPrint" through SpUtil. Term and merchant ids are
 * read from BaseApplication on every resume and can also be pushed in by a SetMerIdEvent. A hidden
 * print button builds fixed sample ticket lines with setPrintData and sends them, along with the
 * two index lists, to PrintUtil.print.
 */
package com.pelvera.convergedpay.setting;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.activity.TradeListActivity;
import com.pelvera.convergedpay.base.BaseApplication;
import com.pelvera.convergedpay.base.SimpleTitleActivity;
import com.pelvera.convergedpay.common.AppFlags;
import com.pelvera.convergedpay.eventbus.SetMerIdEvent;
import com.pelvera.convergedpay.util.DialogUtil;
import com.pelvera.convergedpay.util.PrintUtil;
import com.pelvera.convergedpay.util.SpUtil;
import com.pelvera.convergedpay.util.ToastUtil;
import com.pelvera.convergedpay.view.CustomMineMoreView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class SettingActivity extends SimpleTitleActivity {

    private CustomMineMoreView cmvChangeLanguage, cmvSetSystem, cmvTradeList;
    private ToggleButton tbIsPrint;
    private Button btnToPrint;
    public static int PRINT = 0;
    /**
     * Filled by setPrintData with one entry per printed line. indexs and bitmapIndex hold
     * positions within this list.
     */
    private ArrayList<String> printData = new ArrayList<String>();
    private ArrayList<Integer> indexs = new ArrayList<Integer>();
    private ArrayList<Integer> bitmapIndex = new ArrayList<Integer>();
    private TextView tvUserNum;
    private TextView tvTermId;
    private TextView tvMerId;

    @Override
    public int setContentView() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        super.initView();
        setTitleString(R.string.setting, -1);
        setRightGone(View.GONE);
        tbIsPrint = (ToggleButton) findViewById(R.id.tb_to_print);
        cmvChangeLanguage = (CustomMineMoreView) findViewById(R.id.cmv_change_language);
        cmvSetSystem = (CustomMineMoreView) findViewById(R.id.cmv_set_system);
        cmvTradeList = (CustomMineMoreView) findViewById(R.id.cmv_trade_list);
        cmvChangeLanguage.setResources(R.string.set_language);
        cmvSetSystem.setResources(R.string.set_system);
        cmvTradeList.setResources(R.string.set_trade_list);
        tbIsPrint.setOnClickListener(this);
        cmvChangeLanguage.setOnClickListener(this);
        cmvSetSystem.setOnClickListener(this);
        cmvTradeList.setOnClickListener(this);
        // System settings are hidden when no user is logged in or the user type is "operator".
        if(baseApp.user == null || "operator".equals(baseApp.user.getUserType())){
            cmvSetSystem.setVisibility(View.GONE);
        }
        btnToPrint = (Button) findViewById(R.id.btn_to_print);
        // The print button is always hidden, but it keeps its click listener.
        btnToPrint.setVisibility(View.GONE);
        btnToPrint.setOnClickListener(this);
        tvUserNum = (TextView) findViewById(R.id.tv_user_num);
        if (baseApp.user != null) {
            tvUserNum.setText(baseApp.user.getAccountNum());
        }
        tbIsPrint.setChecked(AppFlags.isPrint);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views are looked up here rather than in initView, so onEventMainThread depends on
        // onResume having run.
        tvTermId = (TextView) findViewById(R.id.tv_term_id);
        tvMerId = (TextView) findViewById(R.id.tv_mer_id);
        // An empty id leaves whatever text the view already shows.
        if(!"".equals(BaseApplication.termId)){
            tvTermId.setText(BaseApplication.termId);
        }
        if(!"".equals(BaseApplication.merId)){
            tvMerId.setText(BaseApplication.merId);
        }
        
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tb_to_print:
                // On an Android POS the toggle state becomes AppFlags.isPrint and is saved, and
                // switching it on also shows DialogUtil's dialog. On other devices the toggle is
                // forced off and false is saved, but AppFlags.isPrint itself is left unchanged.
                if(AppFlags.isAndroidPos){
                    if(!tbIsPrint.isChecked()){
                        AppFlags.isPrint = false;
                    }else{
                        DialogUtil.showDialog(this);
                        AppFlags.isPrint = true;
                    }
                    SpUtil.putBoolean(this, "isPrint", AppFlags.isPrint);
                }else{
                    tbIsPrint.setChecked(false);
                    ToastUtil.show(this, R.string.print_in_pos);
                    SpUtil.putBoolean(this, "isPrint", false);
                }

                break;
            case R.id.cmv_change_language:
                startActivity(SetLanguageActivity.class);
                break;
            case R.id.cmv_set_system:
                startActivity(SetSystemActivity.class);
                break;
            case R.id.cmv_trade_list:
                startActivity(TradeListActivity.class);
                break;
            case R.id.btn_to_print:
                // setPrintData clears all three lists first, so repeated clicks print the same two
                // tickets instead of adding more.
                setPrintData();
                PrintUtil.print(this, printData, indexs, bitmapIndex);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(SetMerIdEvent event) {
        tvTermId.setText(event.getTermid());
        tvMerId.setText(event.getMerId());
    }

    /**
     * Each index equals printData.size() when it is added, so it points at the next line. For
     * example, 5 header lines take positions 0 to 4, and indexs.add(5) marks the route line. The
     * first ticket takes positions 0 to 20, including two newline entries, so the second ticket
     * starts at 21. This makes its markers 26, 33 and 36, exactly 21 more than 5, 12 and 15.
     */
    private void setPrintData() {
        printData.clear();
        indexs.clear();
        bitmapIndex.clear();
        printData.add("                      " + "乘車券");
        printData.add("示例巴士有限公司(代理)");
        printData.add("SAMPLE BUS LINES(AGENT)");
        printData.add("香港/HK  (852)00000000");
        printData.add("內地/CHINA  400 0000000");
        indexs.add(5);

        printData.add("香港==>广州");
        printData.add("订单号：00000000");
        printData.add("上客点：铜锣湾维景酒店");
        printData.add("下客点：广州暨南大学");
        printData.add("发车日期：2017-10-10 16：20");
        printData.add("车票类型：成人    110.0港币");
        printData.add("车次:1620HK-1800GZ");
        indexs.add(12);

        printData.add("座号：第一殼22第二殼15");
        printData.add("支付方式：現金支付");
        printData.add("僅限當日當班乘車,逾期作廢");
        // 15 is the position of the URL line added next, so bitmapIndex marks that line rather
        // than a text line.
        bitmapIndex.add(15);
        printData.add("weixin://wxpay/bizpayurl?pr=0000000");// 超过30的行
        printData.add("车票号：17101004109-1");
        printData.add("boss");
        printData.add("-----------------------------");

        printData.add("\n");
        printData.add("\n");

        printData.add("                      " + "乘車券");
        printData.add("示例巴士有限公司(代理)");
        printData.add("SAMPLE BUS LINES(AGENT)");
        printData.add("香港/HK  (852)00000000");
        printData.add("內地/CHINA  400 0000000");
        indexs.add(26);

        printData.add("香港==>广州");
        printData.add("订单号：00000000");
        printData.add("上客点：铜锣湾维景酒店");
        printData.add("下客点：广州暨南大学");
        printData.add("发车日期：2017-10-10 16：20");
        printData.add("车票类型：成人    110.0港币");
        printData.add("车次:1620HK-1800GZ");
        indexs.add(33);

        printData.add("座号：第一殼22第二殼15");
        printData.add("支付方式：現金支付");
        printData.add("僅限當日當班乘車,逾期作廢");
        // 36 is the position of the second ticket's URL line, 21 lines after the first one.
        bitmapIndex.add(36);
        printData.add("weixin://wxpay/bizpayurl?pr=0000000");// 超过30的行
        printData.add("车票号：17101004109-1");
        printData.add("boss");
        printData.add("*****************************");

        printData.add("\n");
        printData.add("\n");

    }

}
