/*
 * Shows the system settings screen and routes its clicks to sub-screens, a terminal master key
 * (TMK) download, and an app restore flow. Items marked root-only are hidden in initView for other
 * user types, and onClick blocks some actions again by user type. The TMK download runs on a
 * worker thread through PosTransUtil, which reports back through the handler field. The restore
 * popup either reinstalls a local APK or asks for a version number and calls http.updateCheck.
 * That call's answer comes back through onFinish or onError, and onFinish hands the parsed
 * VersionInfo to RestoreManager.
 */
package com.pelvera.convergedpay.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.base.SimpleTitleActivity;
import com.pelvera.convergedpay.common.AppFlags;
import com.pelvera.convergedpay.http.HttpCallbackListener;
import com.pelvera.convergedpay.http.PosTransUtil;
import com.pelvera.convergedpay.model.VersionInfo;
import com.pelvera.convergedpay.popwindow.RestorePopWin;
import com.pelvera.convergedpay.util.AlertDialogUtil;
import com.pelvera.convergedpay.util.AlertDialogViewUtil;
import com.pelvera.convergedpay.util.FileUtil;
import com.pelvera.convergedpay.util.InstallApkUtil;
import com.pelvera.convergedpay.util.JSONUtil;
import com.pelvera.convergedpay.util.RestoreManager;
import com.pelvera.convergedpay.util.ToastUtil;
import com.pelvera.convergedpay.view.CustomMineMoreView;
import com.pelvera.convergedpay.view.LoadingDialog;

import org.json.JSONObject;

public class SetSystemActivity extends SimpleTitleActivity implements AlertDialogUtil.onAlertDialogListener,
        AlertDialogViewUtil.onAlertDialogEditListener, HttpCallbackListener {

    private RelativeLayout rlDownloadTmk;
    private Button btnDownloadTmk, btnRestore;
    private ToggleButton tbDownloadTmk;
    private CustomMineMoreView cmvChangeAcount, cmvSetBatchId, cmvSetMer,cmvSetCurrencyCode, cmvAboutMe;
    /**
     * CHANGE_ACCOUNT and SET_MER_ID are public request codes, and SET_MER_ID is passed to
     * ResetActivity. RESTORE and DOWNLOAD_TMK are dialog ids that onPositiveButtonClieked uses to
     * tell the two confirm dialogs apart.
     */
    public static final int CHANGE_ACCOUNT = 2;
    public static final int SET_MER_ID = 3;
    public static final int RESTORE = 4;
    private final int DOWNLOAD_TMK = 1;
    private AlertDialogUtil alertDialogUtil;
    private AlertDialogViewUtil dialogViewUtil;
    /**
     * Static reference to the most recently built instance, assigned in initView.
     */
    public static Activity instance;
    private PosTransUtil posTransUtil;
    private RestorePopWin restorePopWin;
    public RestoreManager manager;
    /**
     * Created fresh each time the download-new-APK dialog opens, and read back when its positive
     * button is pressed.
     */
    private EditText etVersion;

    @Override
    public int setContentView() {
        return R.layout.activity_set_system;
    }

    @Override
    public void initView() {
        super.initView();
        setTitleString(R.string.set_system, -1);
        setRightGone(View.GONE);
        // The handler field is set when the activity object is constructed, so it is already
        // non-null here when PosTransUtil receives it.
        posTransUtil = new PosTransUtil(this, handler);
        // The activity is passed as a listener, and the popup's item ids are handled in onClick
        // below.
        restorePopWin = new RestorePopWin(this, this);
        instance = this;
        rlDownloadTmk = (RelativeLayout) findViewById(R.id.rl_download_tmk);
        btnDownloadTmk = (Button) findViewById(R.id.btn_download_tmk);
        btnDownloadTmk.setOnClickListener(this);
        tbDownloadTmk = (ToggleButton) findViewById(R.id.tb_download_tmk);
        tbDownloadTmk.setOnClickListener(this);
        btnRestore = (Button) findViewById(R.id.btn_restore);
        btnRestore.setOnClickListener(this);
        cmvChangeAcount = (CustomMineMoreView) findViewById(R.id.cmv_change_acount);
        cmvSetBatchId = (CustomMineMoreView) findViewById(R.id.cmv_set_batch_id);
        cmvSetMer = (CustomMineMoreView) findViewById(R.id.cmv_set_merId);
        cmvSetCurrencyCode = (CustomMineMoreView) findViewById(R.id.cmv_set_currency_code);
        cmvAboutMe = (CustomMineMoreView) findViewById(R.id.cmv_about_me);
        cmvSetCurrencyCode.setResources(R.string.set_currency_code);
        cmvSetBatchId.setResources(R.string.set_batch_id);
        cmvChangeAcount.setResources(R.string.set_login_account);
        cmvSetMer.setResources(R.string.set_mer_and_term);
        cmvAboutMe.setResources(R.string.about_me);
        cmvChangeAcount.setOnClickListener(this);
        cmvSetBatchId.setOnClickListener(this);
        cmvSetMer.setOnClickListener(this);
        cmvSetCurrencyCode.setOnClickListener(this);
        cmvAboutMe.setOnClickListener(this);
        // Any user type other than exactly "root", including a null type, loses currency code,
        // merchant setup, restore and TMK download.
        if (!"root".equals(baseApp.user.getUserType())) {
            cmvSetCurrencyCode.setVisibility(View.GONE);
            cmvSetMer.setVisibility(View.GONE);
            btnRestore.setVisibility(View.GONE);
            btnDownloadTmk.setVisibility(View.GONE);
            rlDownloadTmk.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cmv_set_currency_code:
                // This repeats the root check even though the item is hidden for non-root users in
                // initView.
                if (!"root".equals(baseApp.user.getUserType())) {
                    ToastUtil.show(this, R.string.cannot_set);
                } else {
                    startActivity(SetCurrencyCodeActivity.class);
                }
                break;
            case R.id.cmv_set_batch_id:
                startActivity(ResetBatchIdActivity.class);
                break;
            case R.id.cmv_change_acount:
                // Only the "operator" type is refused here, so any other non-root type can still
                // reach account management.
                if ("operator".equals(baseApp.user.getUserType())) {
                    ToastUtil.show(this, R.string.cannot_set);
                } else {
                    startActivity(UserManagerActivity.class);
                }
                break;
            case R.id.cmv_set_merId:
                if("operator".equals(baseApp.user.getUserType())){
                    ToastUtil.show(this,R.string.cannot_set);
                }else {
                    ResetActivity.startResetActivity(this, SET_MER_ID);
                }
                break;
            case R.id.cmv_about_me:
                startActivity(AboutMeActivity.class);
                break;
            case R.id.btn_download_tmk:
                // A download needs the merchant id to be set and the toggle to be checked. If the
                // toggle is unchecked the click does nothing.
                if(baseApp.isSetMerId){
                    if (tbDownloadTmk.isChecked()) {
                        //已经下载过多一层下载二次的弹框
                        if (!AppFlags.isDownloadTmk) {
                            downloadTmk();
                        } else {
                            alertDialogUtil = new AlertDialogUtil(this, this);
                            alertDialogUtil.showAlertDialog(null, DOWNLOAD_TMK, R.string.has_download_tmk_check_download_again, R.string.remind);
                        }
                    }
                }else{
                    ToastUtil.show(this, R.string.please_set_term_and_mer);
                }

                break;
            case R.id.btn_restore:
                restorePopWin.showPopupWindow(btnRestore);
                break;
            case R.id.pop_restore_last_apk:
                restorePopWin.dismissPop();
                restoreApk();
                break;
            case R.id.pop_download_new_apk:
                restorePopWin.dismissPop();
                dialogViewUtil =  new AlertDialogViewUtil(this, this);
                // A new EditText is built for each dialog, so etVersion always refers to the input
                // of the latest dialog.
                etVersion = new EditText(this);
                etVersion.setHint("请输入版本号");
                dialogViewUtil.showAlertDialog(etVersion, RESTORE, R.string.btn_restore, R.string.remind, R.string.btn_sure, R.string.btn_cancel);

                break;
            default:
                break;
        }
    }

    /**
     * Runs off the main thread. It removes a leftover temp.apk from the convergedPay folder on
     * external storage, then installs ConvergedPay.apk from that same folder.
     */
    private void restoreApk() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = Environment.getExternalStorageDirectory() + "/convergedPay/";
                if (FileUtil.fileExists(path, "temp.apk")) {
                    FileUtil.deleteFile(path, "temp.apk");
                }
                InstallApkUtil.installApk(SetSystemActivity.this, path, "ConvergedPay.apk");
            }
        }).start();
    }

    @Override
    public void onPositiveButtonClieked(int id, DialogInterface dialog) {
        switch (id) {
            case DOWNLOAD_TMK:
                downloadTmk();
                break;
            case RESTORE:
                // Empty input closes the dialog without sending anything. Otherwise the typed
                // version is sent with this activity as the callback, and the reply arrives in
                // onFinish or onError.
                if(!"".equals(etVersion.getText().toString())){
                    http.updateCheck(SetSystemActivity.this, "convergedpay", etVersion.getText().toString(), "1003021",SetSystemActivity.this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNegativeButtonClieked(int id, DialogInterface dialog) {

    }

    /**
     * Without a network connection nothing is started here and no loading dialog appears.
     * Otherwise the loading dialog stays open until the handler gets a success or failure message.
     */
    private void downloadTmk() {
        if (isNetWorkConnect(this)) {
            LoadingDialog.getInstances().createLoadingDialog(this, getResources().getString(R.string.downloading_tmk));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The current time in milliseconds is the only argument
                    // PosTransUtil.downloadTmk receives.
                    posTransUtil.downloadTmk(System.currentTimeMillis());
                }
            }).start();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PosTransUtil.DOWNLOAD_TMK_SUCCESS:
                    LoadingDialog.getInstances().onDismiss();
                    ToastUtil.show(SetSystemActivity.this, R.string.download_success);
                    // After a successful TMK download, AppFlags.isDownloadWorkKey is reset to
                    // false.
                    AppFlags.isDownloadWorkKey = false;
                    break;
                case PosTransUtil.DOWNLOAD_TMK_FAILED:
                    LoadingDialog.getInstances().onDismiss();
                    ToastUtil.show(SetSystemActivity.this, R.string.apk_cannot_work);
                    break;
            }

        }
    };

    @Override
    public void noNetWork(String message) {

    }

    @Override
    public void onFinish(int id, JSONObject jsonObject) {
        switch (id){
            // Id 1 is the update check result.
            case 1:
                //检查更新
                VersionInfo info = null;
                try {
                    // If parsing throws, info stays null, and a RestoreManager is still created
                    // with that null value and its dialog is shown.
                    info = JSONUtil.json2Object(jsonObject, VersionInfo.class);
                    baseApp.setInfo(info);
                } catch (Exception e) {

                    e.printStackTrace();
                }

                manager = new RestoreManager(this, info);
                manager.showDownloadDialog();
                break;
        }

    }

    @Override
    public void onError(int id, String message) {
        // Only id 1 shows the message in a toast. Errors with any other id are dropped.
        switch (id){
            case 1:
                ToastUtil.show(this, message);
                break;
        }

    }
}
