// Stand-in acquiring host (the real one can't be had here): answers the app's ISO 8583 messages
// (2-byte length + Cup8583Packet) on 127.0.0.1 at the port of realm_properties, and starts the
// HTTP back end (StubHttp). Terminals come from stubs/host/terminals.properties, the RSA key from
// stubs/host/host_key.properties; keys and trades live in memory.
package com.pelvera.stubhost;

import com.lornelix.commons.crypto.DES;
import com.lornelix.commons.crypto.MAC;
import com.lornelix.commons.crypto.TripleDES;
import com.lornelix.commons.iso8583.Cup8583Packet;
import com.lornelix.commons.iso8583.CupRspCode;
import com.lornelix.commons.utils.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;

public class StubHost {
    public static final String SCAN = "1000", ORDER = "2000", REFUND = "2200", CANCEL = "2400";

    /** A recorded trade. status: pending (unpaid order), paid, done (refund/cancel), reversed. */
    public static class Rec {
        public String ref, tranCode, termId, merId, merName, currency, batch, trace, date, time, f60, orderNo, status;
        public long amount, refunded;
        public boolean cancelled;
        public Rec orig;
    }

    final File dir;
    final Properties realm;
    private final Map<String, String[]> terminals = new HashMap<>(); // termId -> {merId, name}
    private final Map<String, String[]> keys = new HashMap<>();      // termId -> {TMK, TPK, TAK, TEK} hex
    private final List<Rec> recs = new ArrayList<>();
    private final PrivateKey privateKey;
    private final SecureRandom random = new SecureRandom();
    private long refSeq = Long.parseLong(new SimpleDateFormat("HHmmss").format(new Date())) * 1000000L;
    private boolean breakCheckValue;
    private ServerSocket server;
    private StubHttp http;

    private StubHost(File dir) throws Exception {
        this.dir = dir;
        realm = load("src/main/res/raw/realm_properties");
        Properties terms = load("stubs/host/terminals.properties");
        for (String termId : terms.stringPropertyNames()) {
            String[] v = terms.getProperty(termId).split(",", 2);
            terminals.put(termId, new String[]{v[0].trim(), v[1].trim()});
        }
        byte[] der = Base64.getDecoder().decode(load("stubs/host/host_key.properties").getProperty("rsa_private_key"));
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    Properties load(String path) throws Exception {
        Properties p = new Properties();
        InputStream in = new FileInputStream(new File(dir, path));
        try {
            p.load(new InputStreamReader(in, "UTF-8"));
        } finally {
            in.close();
        }
        return p;
    }

    /** Starts both parts, with the project in the working directory. */
    public static StubHost start() throws Exception {
        return start(new File("."));
    }

    public static StubHost start(File projectDir) throws Exception {
        StubHost host = new StubHost(projectDir);
        host.server = new ServerSocket();
        host.server.setReuseAddress(true);
        host.server.bind(new InetSocketAddress("127.0.0.1", Integer.parseInt(host.realm.getProperty("port").trim())));
        Thread t = new Thread(host::accept, "stub-host-iso");
        t.setDaemon(true);
        t.start();
        try {
            host.http = new StubHttp(host, URI.create(host.realm.getProperty("http_url").trim()));
        } catch (Exception e) {
            host.stop();
            throw e;
        }
        return host;
    }

    public void stop() {
        Utils.close(server);
        if (http != null) {
            http.stop();
        }
    }

    /** Marks a pending order paid, as the customer's wallet would (the order URL's GET does this). */
    public synchronized boolean payOrder(String ref) {
        Rec r = find(null, ref);
        if (r == null || !ORDER.equals(r.tranCode) || !"pending".equals(r.status)) {
            return false;
        }
        r.status = "paid";
        r.orderNo = orderNo(r);
        return true;
    }

    /** A copy of the recorded trades, oldest first. */
    public synchronized List<Rec> trades() {
        return new ArrayList<>(recs);
    }

    /** The next key reply (master key or sign-in) carries a wrong check value. */
    public synchronized void breakNextCheckValue() {
        breakCheckValue = true;
    }

    /** The version the HTTP part calls latest (stubs/host/http.properties latest_version to begin with). */
    public void setLatestVersion(String version) {
        http.setLatest(version);
    }

    /** The next version reply carries a hash that the served package doesn't have. */
    public void breakNextHash() {
        http.breakNextHash();
    }

    /** The next HTTP request gets status 500. */
    public void failNextHttp() {
        http.failNext();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "stub-host-conn");
                t.setDaemon(true);
                t.start();
            } catch (Exception e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                byte[] buf = new byte[in.readUnsignedShort()];
                in.readFully(buf);
                Cup8583Packet req = new Cup8583Packet();
                req.parse(buf);
                byte[] rsp = handle(req).getBuffer();
                out.writeShort(rsp.length);
                out.write(rsp);
                out.flush();
            }
        } catch (EOFException e) {
            // the terminal hung up
        } catch (Exception e) {
            System.out.println("stub host: " + e);
        } finally {
            Utils.close(s);
        }
    }

    synchronized Cup8583Packet handle(Cup8583Packet req) {
        String msgId = req.getMsgid();
        String proc = req.getFieldAscValue(3);
        String termId = req.getFieldAscValue(41);
        String[] term = terminals.get(termId);
        String tpdu = req.getTpdu();
        Cup8583Packet rsp = new Cup8583Packet();
        rsp.setTpdu(tpdu.substring(0, 2) + tpdu.substring(6, 10) + tpdu.substring(2, 6));
        rsp.setHead(req.getHead());
        rsp.setMsgid(String.format("%04d", Integer.parseInt(msgId) + 10));
        copy(req, rsp, 11, 41, 42);
        String code;
        try {
            if (term == null) {
                code = CupRspCode.C97_TERM_NOT_FOUND;
            } else if (!term[0].equals(req.getFieldAscValue(42))) {
                code = CupRspCode.C03_INVALID_MER;
            } else if ("0800".equals(msgId)) {
                String f60 = req.getFieldAscValue(60);
                code = f60.endsWith("097") ? masterKey(req, rsp, termId)
                        : f60.endsWith("004") ? signIn(rsp, termId, term[1]) : CupRspCode.C40_UNSUPPORTED_TRANS;
            } else if (keys.get(termId) == null || keys.get(termId)[2] == null || !macOk(req, keys.get(termId)[2])) {
                code = CupRspCode.A0_VERIFY_MAC_FAILED;
            } else if ("0200".equals(msgId) && "000000".equals(proc)) {
                code = scan(req, rsp, term[1]);
            } else if ("0100".equals(msgId)) {
                code = order(req, rsp, term[1]);
            } else if ("0200".equals(msgId) && "380000".equals(proc)) {
                code = query(req, rsp);
            } else if ("0200".equals(msgId) && "200000".equals(proc)) {
                code = cancel(req, term[1]);
            } else if ("0220".equals(msgId)) {
                code = refund(req, term[1]);
            } else if ("0400".equals(msgId)) {
                code = reversal(req);
            } else {
                code = CupRspCode.C40_UNSUPPORTED_TRANS;
            }
        } catch (Exception e) {
            System.out.println("stub host: " + e);
            code = CupRspCode.C30_INVALID_PACKET;
        }
        rsp.setField(39, code);
        String[] k = term == null ? null : keys.get(termId);
        if (k != null && k[2] != null) {
            rsp.setBitmap(64, true);
            rsp.setField(64, MAC.mac(rsp.getBufferFromMsgID(63), k[2]));
        }
        System.out.println("stub host: " + msgId + " " + (proc == null ? req.getFieldAscValue(60) : proc) + " term " + termId + " -> " + code);
        return rsp;
    }

    private String masterKey(Cup8583Packet req, Cup8583Packet rsp, String termId) throws Exception {
        byte[] f62 = req.getField(62).getFieldData(); // 2-byte length, 256 bytes KEK under RSA, 4 bytes check value
        byte[] kek;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            kek = cipher.doFinal(f62, 2, 256);
        } catch (GeneralSecurityException e) {
            return CupRspCode.A7_SECURITY_PROCESS_FAILED;
        }
        if (kek.length != 16 || !Arrays.equals(checkValue(kek), Arrays.copyOfRange(f62, 258, 262))) {
            return CupRspCode.A7_SECURITY_PROCESS_FAILED;
        }
        byte[] tmk = randomKey(16);
        keys.put(termId, new String[]{Utils.byteArrayToHexStr(tmk), null, null, null});
        rsp.setField(62, keyField(Utils.add(TripleDES.encode(tmk, kek), checkValue(tmk))));
        return CupRspCode.C00_SUCC;
    }

    private String signIn(Cup8583Packet rsp, String termId, String merName) {
        String[] k = keys.get(termId);
        if (k == null) {
            return CupRspCode.A7_SECURITY_PROCESS_FAILED;
        }
        byte[] tmk = Utils.hexStrToByteArray(k[0]);
        byte[] tpk = randomKey(16), tak = randomKey(8), tek = randomKey(16);
        // TPK(16) ck(4) | TAK(8) + 8 zero bytes ck(4) | TEK(16) ck(4)
        byte[] f62 = Utils.add(Utils.add(TripleDES.encode(tpk, tmk), checkValue(tpk)),
                Utils.add(Utils.add(TripleDES.encode(tak, tmk), new byte[8]), checkValue(tak)));
        f62 = Utils.add(f62, Utils.add(TripleDES.encode(tek, tmk), checkValue(tek)));
        k[1] = Utils.byteArrayToHexStr(tpk);
        k[2] = Utils.byteArrayToHexStr(tak);
        k[3] = Utils.byteArrayToHexStr(tek);
        rsp.setField(43, merName);
        rsp.setField(62, keyField(f62));
        return CupRspCode.C00_SUCC;
    }

    private String scan(Cup8583Packet req, Cup8583Packet rsp, String merName) {
        String payCode = req.getFieldAscValue(35);
        if (payCode == null || !payCode.matches("\\d{18}")) {
            return CupRspCode.C14_INVALID_CARD_NO;
        }
        long amount = Long.parseLong(req.getFieldAscValue(4));
        if (amount <= 0) {
            return CupRspCode.C13_INVALID_AMT;
        }
        Rec r = record(SCAN, req, merName, amount);
        r.status = "paid";
        r.orderNo = orderNo(r);
        paid(rsp, r);
        return CupRspCode.C00_SUCC;
    }

    private String order(Cup8583Packet req, Cup8583Packet rsp, String merName) {
        long amount = Long.parseLong(req.getFieldAscValue(4));
        if (amount <= 0) {
            return CupRspCode.C13_INVALID_AMT;
        }
        Rec r = record(ORDER, req, merName, amount);
        r.status = "pending";
        rsp.setField(3, "000000");
        rsp.setField(4, String.format("%012d", r.amount));
        rsp.setField(12, r.time);
        rsp.setField(13, r.date.substring(4));
        rsp.setField(37, r.ref);
        rsp.setField(49, r.currency);
        rsp.setField(60, r.f60);
        rsp.setField(62, realm.getProperty("http_url").trim() + "pay?ref=" + r.ref);
        return CupRspCode.C00_SUCC;
    }

    private String query(Cup8583Packet req, Cup8583Packet rsp) {
        Rec r = find(req.getFieldAscValue(41), req.getFieldAscValue(37));
        if (r == null || r.orig != null) {
            return CupRspCode.C25_NO_ORIG_TRANS;
        }
        if (r.cancelled || "reversed".equals(r.status)) {
            return CupRspCode.C12_INVALID_TRANS;
        }
        if ("pending".equals(r.status)) {
            rsp.setField(37, r.ref);
            rsp.setField(49, r.currency);
            rsp.setField(62, "");
        } else {
            paid(rsp, r);
        }
        return CupRspCode.C00_SUCC;
    }

    private String cancel(Cup8583Packet req, String merName) {
        Rec r = findPayment(req.getFieldAscValue(41), req.getFieldAscValue(61), false);
        if (r == null) {
            return CupRspCode.C25_NO_ORIG_TRANS;
        }
        if (r.cancelled || r.refunded > 0 || !"paid".equals(r.status)) {
            return CupRspCode.C12_INVALID_TRANS;
        }
        Rec c = record(CANCEL, req, merName, r.amount);
        c.status = "done";
        c.orig = r;
        r.cancelled = true;
        return CupRspCode.C00_SUCC;
    }

    private String refund(Cup8583Packet req, String merName) {
        Rec r = findPayment(req.getFieldAscValue(41), req.getFieldAscValue(61), true);
        if (r == null) {
            return CupRspCode.C25_NO_ORIG_TRANS;
        }
        if (r.cancelled || !"paid".equals(r.status)) {
            return CupRspCode.C12_INVALID_TRANS;
        }
        long amount = Long.parseLong(req.getFieldAscValue(4));
        if (amount <= 0) {
            return CupRspCode.C13_INVALID_AMT;
        }
        if (r.refunded + amount > r.amount) {
            return CupRspCode.C61_AMOUNT_EXCEEDS_LIMIT;
        }
        Rec c = record(REFUND, req, merName, amount);
        c.status = "done";
        c.orig = r;
        r.refunded += amount;
        return CupRspCode.C00_SUCC;
    }

    private String reversal(Cup8583Packet req) {
        Rec r = find(req.getFieldAscValue(41), req.getFieldAscValue(37));
        if (r == null) {
            return CupRspCode.C25_NO_ORIG_TRANS;
        }
        if ("reversed".equals(r.status)) {
            return CupRspCode.C12_INVALID_TRANS;
        }
        r.status = "reversed";
        if (CANCEL.equals(r.tranCode)) {
            r.orig.cancelled = false;
        } else if (REFUND.equals(r.tranCode)) {
            r.orig.refunded -= r.amount;
        }
        return CupRspCode.C00_SUCC;
    }

    /** The fields of a paid payment that TradeManage.save/saveTrade/completeTrade read. */
    private void paid(Cup8583Packet rsp, Rec r) {
        rsp.setField(3, "000000");
        rsp.setField(4, String.format("%012d", r.amount));
        rsp.setField(12, r.time);
        rsp.setField(13, r.date.substring(4));
        rsp.setField(37, r.ref);
        rsp.setField(43, r.merName);
        rsp.setField(49, r.currency);
        rsp.setField(60, r.f60);
        rsp.setField(61, r.batch + r.trace + r.date.substring(4));
        rsp.setField(62, r.orderNo);
    }

    private Rec record(String tranCode, Cup8583Packet req, String merName, long amount) {
        Rec r = new Rec();
        Date now = new Date();
        r.ref = String.format("%012d", ++refSeq % 1000000000000L);
        r.tranCode = tranCode;
        r.termId = req.getFieldAscValue(41);
        r.merId = req.getFieldAscValue(42);
        r.merName = merName;
        r.currency = req.getFieldAscValue(49);
        r.f60 = req.getFieldAscValue(60);
        r.batch = r.f60.substring(2, 8);
        r.trace = req.getFieldAscValue(11);
        r.date = new SimpleDateFormat("yyyyMMdd").format(now);
        r.time = new SimpleDateFormat("HHmmss").format(now);
        r.amount = amount;
        recs.add(r);
        return r;
    }

    private Rec find(String termId, String ref) {
        for (Rec r : recs) {
            if (r.ref.equals(ref) && (termId == null || r.termId.equals(termId))) {
                return r;
            }
        }
        return null;
    }

    /** The scan or order payment of this terminal with field 61's batch, trace (and MMdd). */
    private Rec findPayment(String termId, String f61, boolean withDate) {
        if (f61 == null || f61.length() < (withDate ? 16 : 12)) {
            return null;
        }
        for (Rec r : recs) {
            if (r.orig == null && r.termId.equals(termId) && f61.startsWith(r.batch + r.trace)
                    && (!withDate || f61.substring(12, 16).equals(r.date.substring(4)))) {
                return r;
            }
        }
        return null;
    }

    private static String orderNo(Rec r) {
        return "4200" + r.date + r.ref;
    }

    private static boolean macOk(Cup8583Packet req, String tak) {
        String mac = req.getFieldAscValue(64);
        return mac != null && mac.equalsIgnoreCase(MAC.mac(req.getBufferFromMsgID(63), tak));
    }

    private static void copy(Cup8583Packet from, Cup8583Packet to, int... fields) {
        for (int i : fields) {
            if (from.getField(i) != null) {
                to.setField(i, from.getField(i));
            }
        }
    }

    /** First 4 bytes of the key's encryption of 8 zero bytes (DES for a single-length key). */
    private static byte[] checkValue(byte[] key) {
        return Arrays.copyOf(key.length == 8 ? DES.encode(new byte[8], key) : TripleDES.encode(new byte[8], key), 4);
    }

    /** Field 62 of a key reply; its first check value (bytes 16..19) spoilt if breakNextCheckValue asked. */
    private byte[] keyField(byte[] keyBlock) {
        if (breakCheckValue) {
            breakCheckValue = false;
            keyBlock[16] ^= 0x01;
        }
        return Utils.toLLLVAR(keyBlock);
    }

    private byte[] randomKey(int len) {
        byte[] key = new byte[len];
        random.nextBytes(key);
        return key;
    }

    /** mvn -q compile exec:java -Dexec.mainClass=com.pelvera.stubhost.StubHost [-Dexec.args=projectDir] */
    public static void main(String[] args) throws Exception {
        StubHost host = start(new File(args.length > 0 ? args[0] : "."));
        System.out.println("stub host: ISO 8583 on 127.0.0.1:" + host.realm.getProperty("port").trim()
                + ", HTTP on " + host.realm.getProperty("http_url").trim());
        Thread.currentThread().join();
    }
}
