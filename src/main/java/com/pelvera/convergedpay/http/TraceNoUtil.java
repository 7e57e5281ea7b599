/*
 * Issues six-digit trace numbers and computes message MACs for the terminal in
 * BaseApplication.termId. getTraceNo reads the last stored number through TradeNoManage,
 * increments it and writes the new value back, so each call advances the sequence. getMac decrypts
 * a key taken from the per-terminal file that loadProperties reads.
 */
package com.pelvera.convergedpay.http;

import android.content.Context;

import com.pelvera.convergedpay.base.BaseApplication;
import com.pelvera.convergedpay.model.TradeNoManage;
import com.pelvera.convergedpay.util.SecurityUtil;
import com.lornelix.commons.crypto.MAC;
import com.lornelix.commons.iso8583.Cup8583Packet;
import com.lornelix.commons.utils.Utils;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;

public class TraceNoUtil {
    /**
     * 读取终端号对应的配置文件，文件不存在时返回空配置
     */
    public static Properties loadProperties(Context context) throws Exception {
        // The file name is the terminal id plus ".properties" in the app's private files
        // directory, so each terminal has its own key file.
        File file = new File(context.getFilesDir(), BaseApplication.termId + ".properties");
        Reader reader = null;
        try {
            Properties properties = new Properties();
            if (file.exists()) {
                reader = new FileReader(file);
                properties.load(reader);
            }
            return properties;
        } finally {
            Utils.close(reader);
        }
    }

    public static String getMac(Context context, Cup8583Packet packet) throws Exception {
        String tak = SecurityUtil.decryptDes(loadProperties(context).getProperty("TAK"));
        if (tak == null || tak.isEmpty()) {
            throw new RuntimeException("TAK不存在");
        }
        return MAC.mac(packet.getBufferFromMsgID(63), tak);
    }

    public static String getTraceNo() {
        String nextTradeNo = TradeNoManage.getNextTradeNo(BaseApplication.getInstance().dbManager, BaseApplication.termId);
        System.out.println("===获取的流水号：" + nextTradeNo);
        // An empty stored value counts as 0; with no row TradeNoManage yields "1", so the first
        // number issued is 2.
        int lastTradeNo = (nextTradeNo == null || nextTradeNo.isEmpty()) ? 0 : Integer.parseInt(nextTradeNo);
        int traceNo = lastTradeNo + 1;
        // Wraps at 99999: stored 99998 gives 99999, which resets to 1, so 99999 itself is never
        // issued; the result is then zero-padded, e.g. 45 becomes "000045".
        if (traceNo >= 99999) {
            traceNo = 1;
        }
        TradeNoManage.save(BaseApplication.getInstance().dbManager, String.valueOf(traceNo), BaseApplication.termId);
        return String.format("%06d", traceNo);
    }

    public static boolean valuesEqual(Object expected, Object actual) {
        // Two nulls count as equal; a null and a non-null do not.
        return (expected == null && actual == null) || (expected != null && expected.equals(actual));
    }
}
