/*
 * Shows the stored batch id and lets the user replace it. The value lives in preferences under
 * "batchId". Saving a non-empty entry overwrites it, and the screen then closes.
 */
package com.pelvera.convergedpay.setting;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.base.SimpleTitleActivity;
import com.pelvera.convergedpay.util.SpUtil;
import com.pelvera.convergedpay.util.ToastUtil;

public class ResetBatchIdActivity extends SimpleTitleActivity {

    private TextView tvBatchId;

    private EditText etBatchId;

    private Button btnRest;

    @Override
    public int setContentView() {
        return R.layout.activity_reset_batch_id;
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(R.string.set_batch_id);
        setRightGone(View.GONE);
        tvBatchId = (TextView) findViewById(R.id.tv_now_batch_id);
        etBatchId = (EditText) findViewById(R.id.et_reset_batch_id);
        btnRest = (Button) findViewById(R.id.btn_reset);
        btnRest.setOnClickListener(this);
        // When nothing is stored yet, the screen shows the default string passed here.
        String batchId = SpUtil.getString(this, "batchId", "000001");
        tvBatchId.setText(batchId);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_reset:
                String batchId = etBatchId.getText().toString();
                // Only emptiness is checked, so any other text, spaces or letters included, is
                // saved as typed.
                if (TextUtils.isEmpty(batchId)) {
                    ToastUtil.show(this, "批次号不能为空");
                } else {
                    resetBatchId(batchId);
                }
                break;
        }
    }

    private void resetBatchId(String batchId) {
        SpUtil.putString(this, "batchId", batchId);
        ToastUtil.show(this, R.string.set_batch_id_success);
        // Closes only this screen, unlike the other setting screens here, which also finish
        // SetSystemActivity.
        finish();
    }
}
