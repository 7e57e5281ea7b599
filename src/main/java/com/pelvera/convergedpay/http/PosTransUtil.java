/*
 * Builds, MACs and sends ISO 8583 packets for a POS terminal. It covers master-key and working-key
 * download plus QR-code payment, order, result query, refund, cancel and reversal requests, and
 * reports each outcome to the caller's Handler as a Message instead of returning it. Each request
 * gets the same TPDU and header, terminal and merchant IDs from BaseApplication, a batch ID from
 * SpUtil and usually a fresh trace number from the database counter, and is then exchanged through
 * Cup8583PacketUtil.sendRecv. Calls need an order: downloadTmk stores the TMK that downloadWorkKey
 * decrypts with, and downloadWorkKey writes the TAK that getMac needs for every payment request.
 * In these public methods any exception, including a failed check-value or MAC comparison, ends in
 * that method's failure message.
 */
package com.pelvera.convergedpay.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelvera.convergedpay.base.BaseApplication;
import com.pelvera.convergedpay.common.AppFlags;
import com.pelvera.convergedpay.common.Currencys;
import com.pelvera.convergedpay.model.MerchantCode;
import com.pelvera.convergedpay.model.MerchantCodeManage;
import com.pelvera.convergedpay.model.TradeNoManage;
import com.pelvera.convergedpay.util.AmountUtil;
import com.pelvera.convergedpay.util.LogUtil;
import com.pelvera.convergedpay.util.SecurityUtil;
import com.pelvera.convergedpay.util.SpUtil;
import com.lornelix.commons.crypto.DES;
import com.lornelix.commons.crypto.MAC;
import com.lornelix.commons.crypto.TripleDES;
import com.lornelix.commons.iso8583.Cup8583Packet;
import com.lornelix.commons.utils.Utils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

/**
 * Instances hold only a Context and a Handler. Keys and counters live in the per-terminal
 * properties file, the database and static BaseApplication and AppFlags fields, so every instance
 * for the same terminal shares them. DefaultLocale lint is suppressed for the String.format calls
 * that pad trace numbers.
 */
@SuppressLint("DefaultLocale")
public class PosTransUtil extends Currencys {
    /**
     * Values posted as Message.what. Both TMK codes and WORKKEY_FAILED are sent as empty messages,
     * while WORKKEY_SUCCESS carries the trimmed text of response field 43 in obj.
     */
    public static final int DOWNLOAD_TMK_SUCCESS = 1;
    public static final int DOWNLOAD_TMK_FAILED = 2;

    public static final int DOWNLOAD_WORKKEY_SUCCESS = 3;
    public static final int DOWNLOAD_WORKKEY_FAILED = 4;

    /**
     * Payment codes. Success codes carry the response Cup8583Packet in obj and failure codes are
     * empty messages. WX_QUERY_RESULT_AGAIN carries the reference number String, so the handler
     * can call wxQueryResult again.
     */
    public static final int WX_MICRO_PAY_SUCCESS = 5;
    public static final int WX_MICRO_PAY_FAILED = 6;
    public static final int WX_ORDER_SUCCESS = 7;
    public static final int WX_ORDER_FAILED = 8;
    public static final int WX_QUERY_RESULT_SUCCESS = 9;
    public static final int WX_QUERY_RESULT_FAILED = 10;
    public static final int WX_QUERY_RESULT_AGAIN = 110;
    public static final int WX_REFUND_SUCCESS = 11;
    public static final int WX_REFUND_FAILED = 12;
    public static final int WX_CANCEL_SUCCESS = 13;
    public static final int WX_CANCEL_FAILED = 14;
    public static final int WX_BALANCE_SUCCESS = 15;
    public static final int WX_BALANCE_FAILED = 16;

    /**
     * Used for the files directory that holds the key file, for SpUtil preferences, for sendRecv
     * and for logging.
     */
    private Context context;
    /**
     * The only channel for results, because every transaction method is void and swallows its
     * exceptions.
     */
    private Handler handler;

    public PosTransUtil(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Passes a null message, so a mismatch throws a RuntimeException with no text.
     */
    public void assertEquals(Object expected, Object actual) {
        assertEquals(null, expected, actual);
    }

    /**
     * Values count as equal when both are null or expected.equals(actual) holds, so a null
     * expected with a non-null actual fails. Callers depend on the throw being caught by their own
     * catch block, which turns a mismatch into the failure message.
     */
    public void assertEquals(String message, Object expected, Object actual) {
        if ((expected == null && actual == null) || (expected != null && expected.equals(actual))) {
        } else {
            throw new RuntimeException(message);
        }
    }

    /**
     * Computes the MAC over the bytes that getBufferFromMsgID(63) returns, keyed with the TAK that
     * downloadWorkKey stored encrypted. The same method signs requests and recomputes MACs for
     * responses. If decryption yields null or an empty string, for example when the properties
     * file does not exist yet, it throws instead of producing a MAC.
     */
    public String getMac(Cup8583Packet packet) throws Exception {
        String tak = SecurityUtil.decryptDes(loadProperties().getProperty("TAK"));
        if (tak == null || tak.isEmpty()) {
            throw new RuntimeException("TAK不存在");
        }
        return MAC.mac(packet.getBufferFromMsgID(63), tak);
    }

    /**
     * 从配置文件取下一个流水号
     */
    public String nextTraceNo(Context context) throws Exception {
        // Reads TRACE_NO from the properties file, not from the database counter that the request
        // builders use.
        Properties prop = loadProperties();
        String traceNo = prop.getProperty("TRACE_NO");
        // A missing or empty value starts from 0, so the first number is "000001". A non-numeric
        // value makes parseInt throw.
        int index = traceNo == null || traceNo.isEmpty() ? 0 : Integer.parseInt(traceNo);
        index++;
        // Wraps before reaching 999999. Stored "999998" becomes 999999, which resets to 1 and
        // returns "000001", so 999999 is never issued. Stored "41" returns "000042".
        if (index >= 999999) {
            index = 1;
        }
        prop.put("TRACE_NO", String.valueOf(index));
        // Writes back the whole Properties object it loaded, so TPK, TAK and TEK stored in the
        // same file are kept.
        storeProperties(prop);
        return String.format("%06d", index);
    }

    /**
     * 从数据库取下一个流水号
     */
    public String nextTraceNoFromDb(Context context) {
        // Reads the counter stored per termId in the database. It uses the same increment-and-wrap
        // rule as nextTraceNo, so "999998" also gives "000001". downloadWorkKey overwrites this
        // counter with the server's field 11, so numbering continues from the server's value.
        String traceNo = TradeNoManage.getNextTradeNo(BaseApplication.getInstance().dbManager, BaseApplication.termId);
        int index = traceNo == null || traceNo.isEmpty() ? 0 : Integer.parseInt(traceNo);
        index++;
        if (index >= 999999) {
            index = 1;
        }
        // The counter is saved before the number is returned, so the next call continues from it
        // even if this request is never sent.
        TradeNoManage.save(BaseApplication.getInstance().dbManager, String.valueOf(index), BaseApplication.termId);

        return String.format("%06d", index);
    }

    /**
     * 下载主密钥（TMK）
     */
    public void downloadTmk(long startTime) {
        // Uses "000001" when no batch ID has been stored.
        String batchId = SpUtil.getString(context, "batchId", "000001");
        try {
            Cup8583Packet req = new Cup8583Packet();
            req.setTpdu("6000000006");
            req.setHead("000300000000");
            req.setMsgid("0800");
            // The trace number is used up even if the exchange later fails.
            req.setField(11, nextTraceNoFromDb(context));
            req.setField(41, BaseApplication.termId);
            req.setField(42, BaseApplication.merId);
            // Example: batch "000001" gives "00" + "000001" + "097" = "00000001097".
            // downloadWorkKey ends the same field with "004" instead.
            req.setField(60, "00" + batchId + "097");
            req.setField(63, "001");
            // Output buffers filled by genKEK. The 16-byte kek stays on the terminal to decrypt
            // the TMK, and only kekByPub and kekCkVal are sent.
            byte[] kek = new byte[16];
            byte[] kekByPub = new byte[256];
            byte[] kekCkVal = new byte[4];

            Cup8583PacketUtil.genKEK(context, kek, kekByPub, kekCkVal);    //使用公钥生成kek，然后在转成8583格式
            // Field 62 holds 256 + 4 = 260 bytes wrapped as an LLLVAR.
            req.setField(62, Utils.toLLLVAR(Utils.add(kekByPub, kekCkVal)));

            Cup8583Packet rsp = Cup8583PacketUtil.sendRecv(context, req);

            // 超过3秒视为失败
            if (System.currentTimeMillis() > startTime + 3000) {
                handler.sendEmptyMessage(DOWNLOAD_TMK_FAILED);
            } else {

                System.out.println("==rsp:" + rsp.getFieldAscValue(39));
                if ("00".equals(rsp.getFieldAscValue(39))) {//返回码为"00"表示成功
                    // Drops the first four characters of field 62's string form. In what remains,
                    // characters [0,32) are the TMK encrypted under the KEK and [32,40) are its
                    // check value.
                    String f62 = rsp.getField(62).toString().substring(4);
                    String zeroBlock = "0000000000000000";
                    // 校验检查值是否相等：用主密钥对"0000000000000000"进行3DES加密，取前8位与下发的检查值比较
                    String tmkByZmk = f62.substring(0, 32);
                    String tmkCkVal = f62.substring(32, 40);
                    String kekHex = Utils.byteArrayToHexStr(kek);
                    String tmk = TripleDES.decode(tmkByZmk, kekHex);
                    // The check value is the first 8 hex characters of a 16-zero block
                    // Triple-DES-encrypted with the decrypted TMK. A mismatch throws and reaches
                    // the catch, so the TMK is not stored.
                    String tmkCkVal2 = TripleDES.encode(zeroBlock, tmk).substring(0, 8);
                    assertEquals(tmkCkVal, tmkCkVal2);

                    String rspTraceNo = rsp.getField(11).toString();
                    System.out.println("=====主密钥，POS终端流水号：" + rspTraceNo);
                    // The TMK is stored DES-encrypted under termId and merId. downloadWorkKey
                    // reads it back with getMerchantCodeByMerId using the same IDs.
                    MerchantCodeManage.saveAndUpdate(BaseApplication.getInstance().dbManager, BaseApplication.termId, BaseApplication.merId,
                            SecurityUtil.encryptDes(tmk));
                    // Kept both in memory and in SharedPreferences so the flag survives a restart.
                    AppFlags.isDownloadTmk = true;
                    SpUtil.putBoolean(context, "isDownloadTmk", AppFlags.isDownloadTmk);
                    handler.sendEmptyMessage(DOWNLOAD_TMK_SUCCESS);
                } else {
                    // Only a non-"00" response clears the flag. The exception path below sends the
                    // failure message and leaves the flag as it was.
                    AppFlags.isDownloadTmk = false;
                    SpUtil.putBoolean(context, "isDownloadTmk", AppFlags.isDownloadTmk);
                    handler.sendEmptyMessage(DOWNLOAD_TMK_FAILED);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(DOWNLOAD_TMK_FAILED);
        }
    }


    /**
     * 获取工作密钥
     */
    public void downloadWorkKey(long startTime) {
        String batchId = SpUtil.getString(context, "batchId", "000001");
        try {
            // Loaded before the exchange so the new keys are added to the existing entries, such
            // as TRACE_NO, and written back with them.
            Properties prop = loadProperties();
            MerchantCode mCode = MerchantCodeManage.getMerchantCodeByMerId(BaseApplication.getInstance().dbManager, BaseApplication.termId, BaseApplication.merId);
            // Decrypts the TMK from the database record that downloadTmk wrote.
            String tmk = SecurityUtil.decryptDes(mCode.getTmkStr());
            if (tmk == null || tmk.isEmpty()) {
                throw new RuntimeException("TMK不存在");
            }
            Cup8583Packet req = new Cup8583Packet();
            req.setTpdu("6000000006");
            req.setHead("000300000000");
            req.setMsgid("0800");
            req.setField(11, nextTraceNoFromDb(context));
            req.setField(41, BaseApplication.termId);
            req.setField(42, BaseApplication.merId);
            req.setField(60, "00" + batchId + "004");
            req.setField(63, "001");

            // 超过3秒视为失败
            if (System.currentTimeMillis() > startTime + 3000) {
                handler.sendEmptyMessage(DOWNLOAD_WORKKEY_FAILED);
            } else {
                Cup8583Packet rsp = Cup8583PacketUtil.sendRecv(context, req);
                if ("00".equals(rsp.getFieldAscValue(39))) {//返回码为"00"表示成功
                    // After the four-character prefix the layout is: TPK at [0,32) with check
                    // value at [32,40), TAK at [40,56) with check value at [72,80), and TEK at
                    // [80,112) with check value at [112,120). A shorter string makes substring
                    // throw, which ends in WORKKEY_FAILED.
                    String keys = rsp.getField(62).toString().substring(4);
                    String zeroBlock = "0000000000000000";
                    // 校验检查值是否相等
                    String tpkByTmk = keys.substring(0, 32);
                    String tpkCkVal = keys.substring(32, 40);
                    String tpk = TripleDES.decode(tpkByTmk, tmk);
                    String tpkCkVal2 = TripleDES.encode(zeroBlock, tpk).substring(0, 8);
                    assertEquals(tpkCkVal, tpkCkVal2);

                    String takByTmk = keys.substring(40, 56);
                    String takCkVal = keys.substring(72, 80);
                    String tak = TripleDES.decode(takByTmk, tmk);
                    // The TAK check value is computed with single DES, while TPK and TEK use
                    // Triple DES.
                    String takCkVal2 = DES.encode(zeroBlock, tak).substring(0, 8);
                    assertEquals(takCkVal, takCkVal2);

                    String tekByTmk = keys.substring(80, 112);
                    String tekCkVal = keys.substring(112, 120);
                    String tek = TripleDES.decode(tekByTmk, tmk);
                    String tekCkVal2 = TripleDES.encode(zeroBlock, tek).substring(0, 8);
                    assertEquals(tekCkVal, tekCkVal2);

                    String rspTraceNo = rsp.getField(11).toString();
                    System.out.println("=======签到获取的流水号：" + rspTraceNo);
                    // The server's field 11 becomes the database counter, so the next
                    // nextTraceNoFromDb returns that value plus one.
                    TradeNoManage.save(BaseApplication.getInstance().dbManager, rspTraceNo, BaseApplication.termId);

                    // Keys are written only after all three check values match, because any
                    // mismatch throws before this point. Each key is stored DES-encrypted, and
                    // getMac later reads TAK back from here.
                    prop.put("TPK", SecurityUtil.encryptDes(tpk));
                    System.out.println("存入tak");
                    prop.put("TAK", SecurityUtil.encryptDes(tak));
                    prop.put("TEK", SecurityUtil.encryptDes(tek));
                    storeProperties(prop);
                    AppFlags.isDownloadWorkKey = true;
                    Message msg = new Message();
                    msg.what = DOWNLOAD_WORKKEY_SUCCESS;
                    // Passes the trimmed text of field 43 to the handler with the success code.
                    msg.obj = rsp.getFieldAscValue(43).trim();
                    handler.sendMessage(msg);
                } else {
                    AppFlags.isDownloadWorkKey = false;
                    handler.sendEmptyMessage(DOWNLOAD_WORKKEY_FAILED);
                }
            }
        } catch (Exception e) {
            // The exception path leaves isDownloadWorkKey unchanged; only a non-"00" response
            // clears it.
            handler.sendEmptyMessage(DOWNLOAD_WORKKEY_FAILED);
        }
    }

    /**
     * 小额支付(微信刷卡方式)
     */
    public void wxMicroPay(String strAmount, String licenseCode, String tradeCurrencyCode) {
        String batchId = SpUtil.getString(context, "batchId", "000001");
        try {
            Cup8583Packet req = new Cup8583Packet();
            /* 设置报文头*/
            req.setTpdu("6000000006");
            req.setHead("000300000000");
            /* 设置消息类型 */
            req.setMsgid("0200");

            // 设置域3 - 处理码
            req.setField(3, "000000");
            /* 设置域4 - 交易金额 */
            String amount = "";
            // A null or empty amount leaves field 4 as an empty string. Any other value goes
            // through AmountUtil.amountToFen.
            if (strAmount != null && !"".equals(strAmount)) {
                amount = AmountUtil.amountToFen(strAmount);
            }
            req.setField(4, amount);
            // 设置域11 - POS终端流水号
            req.setField(11, nextTraceNoFromDb(context));

            // 设置域22 - 服务点输入方式码
            req.setField(22, "032");
            // 设置域25 - 服务点条件码
            req.setField(25, "00");

            // 设置域35 - 二维码支付条码
            req.setField(35, licenseCode);
            // 设置域41 - POS机具终端代码
            req.setField(41, BaseApplication.termId);
            // 设置域42 - 商户代码
            req.setField(42, BaseApplication.merId);
            // 设置域49 - 交易货币代码
            req.setField(49, tradeCurrencyCode);

            // 设置域53 - 安全控制信息
            req.setField(53, "2000000000000000");
            // 设置域60 - 自定义域
            req.setField(60, "91" + batchId);

            // 设置域64 - 报文鉴别码
            req.setBitmap(64, true);
            // Field 64 is flagged in the bitmap before the MAC is computed, so the packet that
            // getMac reads already marks the field. The value is filled in afterwards.
            String reqMac = getMac(req);
            req.setField(64, reqMac);
            // 发送报文 - 上送请求数据
            Cup8583Packet rsp = Cup8583PacketUtil.sendRecv(context, req);

            String rspCode = rsp.getFieldAscValue(39);
            LogUtil.log(context, "微信刷卡:RSP_CODE=" +rspCode);
            if ("00".equals(rspCode)) {
                String rspMac1 = rsp.getFieldAscValue(64);
                // The response MAC is checked only for code "00". A mismatch throws "MAC校验错" and
                // ends in WX_MICRO_PAY_FAILED.
                String rspMac2 = getMac(rsp);
                assertEquals("MAC校验错", rspMac1, rspMac2);

                // 域62为空时按检索参考号查询结果
                String wxTId = rsp.getFieldAscValue(62);
                String referNum = rsp.getFieldAscValue(37);
                // An empty field 62 triggers wxQueryResult on the same thread, using the reference
                // number from field 37. The handler then receives WX_QUERY_RESULT_* codes instead
                // of WX_MICRO_PAY_SUCCESS, and failures inside the query are caught there.
                if (TextUtils.isEmpty(wxTId)) {
                    wxQueryResult(referNum, tradeCurrencyCode);
                } else {
                    Message msg = new Message();
                    msg.what = WX_MICRO_PAY_SUCCESS;
                    msg.obj = rsp;
                    handler.sendMessage(msg);
                }
            } else {
                handler.sendEmptyMessage(WX_MICRO_PAY_FAILED);
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(WX_MICRO_PAY_FAILED);
        }
    }

    /**
     * 微信下单
     */
    public void wxOrder(String strAmount, String tradeCurrencyCode) {
        String batchId = SpUtil.getString(context, "batchId", "000001");
        try {
            Cup8583Packet req = new Cup8583Packet();
            /* 设置报文头*/
            req.setTpdu("6000000006");
            req.setHead("000300000000");
            /* 设置消息类型 */
            req.setMsgid("0100");

            // 设置域3 - 处理码
            req.setField(3, "000000");
            /* 设置域4 - 交易金额 */
            String amount = AmountUtil.amountToFen(strAmount);
            // Unlike wxMicroPay, this method converts the amount without checking first for null
            // or empty input.
            req.setField(4, amount);
            // 设置域11 - POS终端流水号
            req.setField(11, nextTraceNoFromDb(context));

            // 设置域22 - 服务点输入方式码
            req.setField(22, "032");
            // 设置域25 - 服务点条件码
            req.setField(25, "00");

            // 设置域41 - POS机具终端代码
            req.setField(41, BaseApplication.termId);
            // 设置域42 - 商户代码
            req.setField(42, BaseApplication.merId);
            // 设置域49 - 交易货币代码
            req.setField(49, tradeCurrencyCode);

            // 设置域53 - 安全控制信息
            req.setField(53, "2000000000000000");
            // 设置域60 - 自定义域
            req.setField(60, "91" + batchId);

            // 设置域64 - 报文鉴别码
            req.setBitmap(64, true);
            // The same MAC sequence as the payment request: flag field 64, then compute and set
            // it. This method sends no field 35 and uses message ID 0100.
            String reqMac = getMac(req);
            req.setField(64, reqMac);
            // 发送报文 - 上送请求数据
            Cup8583Packet rsp = Cup8583PacketUtil.sendRecv(context, req);

            String rspCode = rsp.getFieldAscValue(39);
            LogUtil.log(context, "微信下单:RSP_CODE=" +rspCode);
            if ("00".equals(rspCode)) {
                String rspMac1 = rsp.getFieldAscValue(64);
                String rspMac2 = getMac(rsp);
                assertEquals("MAC校验错", rspMac1, rspMac2);

                Message msg = new Message();
                msg.what = WX_ORDER_SUCCESS;
                msg.obj = rsp;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(WX_ORDER_FAILED);
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(WX_ORDER_FAILED);
        }
    }

    /**
     * 微信结果查询
     */
    public void wxQueryResult(String referNum, String tradeCurrencyCode) {
        String batchId = SpUtil.getString(context, "batchId", "000001");
        System.out.println("==微信结果查询，批次号：" + batchId);
        try {
            Cup8583Packet req = new Cup8583Packet();
            /* 设置报文头*/
            req.setTpdu("6000000006");
            req.setHead("000300000000");
            /* 设置消息类型 */
            req.setMsgid("0200");

            // 设置域3 - 处理码
            req.setField(3, "380000");
            // 设置域11 - POS终端流水号
            req.setField(11, nextTraceNoFromDb(context));

            // 设置域22 - 服务点输入方式码
            req.setField(22, "012");
            // 设置域25 - 服务点条件码
            req.setField(25, "00");

            // 设置域37 - 检索参考号
            req.setField(37, referNum);
            // 设置域41 - POS机具终端代码
            req.setField(41, BaseApplication.termId);
            // 设置域42 - 商户代码
            req.setField(42, BaseApplication.merId);
            // 设置域49 - 交易货币代码
            req.setField(49, tradeCurrencyCode);

            // 设置域53 - 安全控制信息
            req.setField(53, "2000000000000000");
            // 设置域60 - 自定义域
            req.setField(60, "01" + batchId);

            // 设置域64 - 报文鉴别码
            req.setBitmap(64, true);
            String reqMac = getMac(req);
            req.setField(64, reqMac);
            // 发送报文 - 上送请求数据
            Cup8583Packet rsp = Cup8583PacketUtil.sendRecv(context, req);

            String rspCode = rsp.getFieldAscValue(39);
            LogUtil.log(context, "微信结果查询:RSP_CODE=" +rspCode);
            if ("00".equals(rspCode)) {
                String rspMac1 = rsp.getFieldAscValue(64);
                String rspMac2 = getMac(rsp);
                assertEquals("MAC校验错", rspMac1, rspMac2);

                // 域62为空时需要再次查询
                String wxTId = rsp.getFieldAscValue(62);
                // An empty field 62 means no result yet. The reference number goes back to the
                // handler, and any retry or delay is left to it; this method never loops.
                if (TextUtils.isEmpty(wxTId)) {
                    Message msg = new Message();
                    msg.what = WX_QUERY_RESULT_AGAIN;
                    msg.obj = referNum;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = WX_QUERY_RESULT_SUCCESS;
                    msg.obj = rsp;
                    handler.sendMessage(msg);
                }

            } else {
                handler.sendEmptyMessage(WX_QUERY_RESULT_FAILED);
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(WX_QUERY_RESULT_FAILED);
        }
    }

    /**
     * 微信退款
     */
    public void refund(String tradeAmt, String referNum, String batchNum, String tradeNo, String mmdd, String tradeCurrencyCode, String merId) {
        String batchId = SpUtil.getString(context, "batchId", "000001");
        System.out.println("==微信退款，批次号：" + batchId);
        try {
            Cup8583Packet req = new Cup8583Packet();
            /* 设置报文头*/
            req.setTpdu("6000000006");
            req.setHead("000300000000");
            /* 设置消息类型 */
            req.setMsgid("0220");

            // 设置域3 - 处理码
            req.setField(3, "200000");
            // 设置域4 - 交易金额
            req.setField(4, tradeAmt);
            // 设置域11 - POS终端流水号
            req.setField(11, nextTraceNoFromDb(context));

            // 设置域22 - 服务点输入方式码
            req.setField(22, "012");
            // 设置域25 - 服务点条件码
            req.setField(25, "00");

            // 设置域37 - 检索参考号
            req.setField(37, referNum);
            // 设置域41 - POS机具终端代码
            req.setField(41, BaseApplication.termId);
            // 设置域42 - 商户代码
            req.setField(42, merId);
            // 设置域49 - 交易货币代码
            req.setField(49, tradeCurrencyCode);
            // 设置域53 - 安全控制信息
            req.setField(53, "2000000000000000");
            // 设置域60 - 自定义域
            req.setField(60, "25" + batchId);
            // 设置域61 - 自定义域
            req.setField(61, batchNum + tradeNo + mmdd);
            // 设置域64 - 报文鉴别码
            req.setBitmap(64, true);
            String reqMac = getMac(req);
            req.setField(64, reqMac);
            // 发送报文 - 上送请求数据
            Cup8583Packet rsp = Cup8583PacketUtil.sendRecv(context, req);

            String rspCode = rsp.getFieldAscValue(39);
            LogUtil.log(context, "微信退款:RSP_CODE=" +rspCode);
            if ("00".equals(rspCode)) {
                String rspMac1 = rsp.getFieldAscValue(64);
                String rspMac2 = getMac(rsp);
                assertEquals("MAC校验错", rspMac1, rspMac2);

                Message msg = new Message();
                msg.what = WX_REFUND_SUCCESS;
                msg.obj = rsp;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(WX_REFUND_FAILED);
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(WX_REFUND_FAILED);
        }
    }

    /**
     * 微信撤销
     */
    public void cancel(String tradeAmt, String referNum, String batchNum, String tradeNo, String tradeCurrencyCode) {
        String batchId = SpUtil.getString(context, "batchId", "000001");
        System.out.println("==微信撤销，批次号：" + batchId);
        try {
            Cup8583Packet req = new Cup8583Packet();
            /* 设置报文头*/
            req.setTpdu("6000000006");
            req.setHead("000300000000");
            /* 设置消息类型 */
            req.setMsgid("0200");

            // 设置域3 - 处理码
            req.setField(3, "200000");
            // 设置域4 - 交易金额
            req.setField(4, tradeAmt);
            // 设置域11 - POS终端流水号
            req.setField(11, nextTraceNoFromDb(context));

            // 设置域22 - 服务点输入方式码
            req.setField(22, "012");
            // 设置域25 - 服务点条件码
            req.setField(25, "00");

            // 设置域37 - 检索参考号
            req.setField(37, referNum);
            // 设置域41 - POS机具终端代码
            req.setField(41, BaseApplication.termId);
            // 设置域42 - 商户代码
            req.setField(42, BaseApplication.merId);
            // 设置域49 - 交易货币代码
            req.setField(49, tradeCurrencyCode);
            // 设置域53 - 安全控制信息
            req.setField(53, "2000000000000000");
            // 设置域60 - 自定义域
            req.setField(60, "23" + batchId);
            // 设置域61 - 自定义域
            req.setField(61, batchNum + tradeNo);
            // 设置域64 - 报文鉴别码
            req.setBitmap(64, true);
            String reqMac = getMac(req);
            req.setField(64, reqMac);
            // 发送报文 - 上送请求数据
            Cup8583Packet rsp = Cup8583PacketUtil.sendRecv(context, req);

            String rspCode = rsp.getFieldAscValue(39);
            LogUtil.log(context, "微信撤销:RSP_CODE=" +rspCode);
            if ("00".equals(rspCode)) {
                String rspMac1 = rsp.getFieldAscValue(64);
                String rspMac2 = getMac(rsp);
                assertEquals("MAC校验错", rspMac1, rspMac2);

                Message msg = new Message();
                msg.what = WX_CANCEL_SUCCESS;
                msg.obj = rsp;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(WX_CANCEL_FAILED);
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(WX_CANCEL_FAILED);
        }
    }

    /**
     * 微信冲正
     */
    public void balance(String procCode, String tradeAmt, String tradeNo, String enterTypeCode,
                        String conditionCode, String referNum, String tradeCurrencyCode) {
        String batchId = SpUtil.getString(context, "batchId", "000001");
        try {
            Cup8583Packet req = new Cup8583Packet();
            /* 设置报文头*/
            req.setTpdu("6000000006");
            req.setHead("000300000000");
            /* 设置消息类型 */
            req.setMsgid("0400");

            // 设置域3 - 处理码
            req.setField(3, procCode);
            // 设置域4 - 交易金额
            req.setField(4, tradeAmt);
            // 设置域11 - POS终端流水号
            req.setField(11, tradeNo);
            // 设置域22 - 服务点输入方式码
            req.setField(22, enterTypeCode);
            // 设置域25 - 服务点条件码
            req.setField(25, conditionCode);
            // 设置域37 - 检索参考号
            req.setField(37, referNum);
            // 设置域39 - 应答码
            req.setField(39, "06");
            // 设置域41 - POS机具终端代码
            req.setField(41, BaseApplication.termId);
            // 设置域42 - 商户代码
            req.setField(42, BaseApplication.merId);
            // 设置域49 - 交易货币代码
            req.setField(49, tradeCurrencyCode);
            // 设置域53 - 安全控制信息
            req.setField(53, "2000000000000000");
            // 设置域60 - 自定义域
            req.setField(60, "91" + batchId);
            // 设置域64 - 报文鉴别码
            req.setBitmap(64, true);
            String reqMac = getMac(req);
            req.setField(64, reqMac);
            // 发送报文 - 上送请求数据
            Cup8583Packet rsp = Cup8583PacketUtil.sendRecv(context, req);

            String rspCode = rsp.getFieldAscValue(39);
            LogUtil.log(context, "微信冲正:RSP_CODE=" +rspCode);
            if ("00".equals(rspCode)) {
                String rspMac1 = rsp.getFieldAscValue(64);
                String rspMac2 = getMac(rsp);
                assertEquals("MAC校验错", rspMac1, rspMac2);

                Message msg = new Message();
                msg.what = WX_BALANCE_SUCCESS;
                msg.obj = rsp;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(WX_BALANCE_FAILED);
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(WX_BALANCE_FAILED);
        }
    }

    private Properties loadProperties() throws Exception {
        // One file per termId in the app's files directory, so a different termId selects a
        // different key set and TRACE_NO.
        File file = new File(context.getFilesDir(), BaseApplication.termId + ".properties");
        Properties prop = new Properties();
        // A missing file yields an empty Properties without creating the file. getMac then fails
        // its TAK check.
        if (!file.exists()) {
            return prop;
        }
        Reader reader = null;
        try {
            reader = new FileReader(file);
            prop.load(reader);
        } finally {
            // The reader is closed in finally, so it is released even when load throws.
            Utils.close(reader);
        }
        return prop;
    }

    private void storeProperties(Properties prop) throws Exception {
        // FileWriter truncates the file, so the given Properties replaces all stored keys. Callers
        // must pass an object loaded from this file, as nextTraceNo and downloadWorkKey do, or
        // entries they did not load are lost.
        File file = new File(context.getFilesDir(), BaseApplication.termId + ".properties");
        Writer writer = new FileWriter(file);
        try {
            prop.store(writer, null);
        } finally {
            Utils.close(writer);
        }
    }
}
