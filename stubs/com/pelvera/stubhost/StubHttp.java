// Stand-in HTTP back end of the acquiring host (StubHost starts it on http_url of realm_properties):
// trades, version, rate, the packages it holds, and the order URL that a customer's wallet would pay.
// Data: stubs/host/http.properties; trades: those StubHost recorded.
package com.pelvera.stubhost;

import com.google.gson.Gson;
import com.lornelix.commons.utils.Utils;
import com.pelvera.convergedpay.model.RateBean;
import com.pelvera.convergedpay.model.TranRec;
import com.pelvera.convergedpay.model.TranRecResult;
import com.pelvera.convergedpay.model.VersionInfo;
import com.pelvera.convergedpay.util.CurrencyUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

class StubHttp {
    private final StubHost host;
    private final String baseUrl, basePath;
    private final Properties data;
    private final HttpServer server;
    private String latest;
    private boolean breakHash, failNext;

    StubHttp(StubHost host, URI url) throws Exception {
        this.host = host;
        baseUrl = url.toString();
        basePath = url.getPath();
        data = host.load("stubs/host/http.properties");
        latest = data.getProperty("latest_version").trim();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        server.createContext(basePath, this::handle);
        server.start();
    }

    void stop() {
        server.stop(0);
    }

    synchronized void setLatest(String version) {
        latest = version;
    }

    synchronized void breakNextHash() {
        breakHash = true;
    }

    synchronized void failNext() {
        failNext = true;
    }

    private synchronized boolean takeFailNext() {
        boolean fail = failNext;
        failNext = false;
        return fail;
    }

    private void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(basePath.length());
        Map<String, String> params = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] body;
        try {
            if (takeFailNext()) {
                throw new IOException("failed as asked");
            } else if ("pay".equals(name)) {
                boolean paid = host.payOrder(params.get("ref"));
                status = paid ? 200 : 404;
                type = "text/plain; charset=UTF-8";
                body = (paid ? "paid" : "no unpaid order " + params.get("ref")).getBytes(StandardCharsets.UTF_8);
            } else if ("trades".equals(name)) {
                body = json(trades(params));
            } else if ("version".equals(name)) {
                body = json(version(params.get("version")));
            } else if ("rate".equals(name)) {
                RateBean rate = new RateBean();
                rate.setRate(data.getProperty("rate").trim());
                body = json(rate);
            } else if (name.startsWith("apk/convergedpay-") && name.endsWith(".apk")
                    && held(name.substring(17, name.length() - 4))) {
                type = "application/vnd.android.package-archive";
                body = apk(name.substring(17, name.length() - 4));
            } else {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** The matching trades, newest first, one page; tranSumAmt: paid minus refunded and cancelled, all pages. */
    private TranRecResult trades(Map<String, String> params) throws Exception {
        String start = params.get("startDate"), end = params.get("endDate"), tranCode = params.get("tranCode"), payType = params.get("payType");
        List<TranRec> all = new ArrayList<>();
        long sum = 0;
        for (StubHost.Rec r : host.trades()) {
            if (r.termId.equals(params.get("termId")) && r.merId.equals(params.get("merId"))
                    && r.date.compareTo(start) >= 0 && r.date.compareTo(end) <= 0
                    && (tranCode == null || tranCode.isEmpty() || tranCode.equals(r.tranCode))
                    && (payType == null || payType.isEmpty() || "WXPAY".equals(payType))) {
                TranRec t = tranRec(r);
                all.add(t);
                if ("1".equals(t.getTranResult()) && "1".equals(t.getTranStatus())) {
                    sum += r.orig == null ? r.amount : -r.amount;
                }
            }
        }
        Collections.reverse(all);
        // Pages start at 1: with perPage 10, page 2 takes entries 10 to 19, and a page past the
        // end clamps from to the list size, which gives an empty list.
        int perPage = Integer.parseInt(params.get("perPage"));
        int from = Math.min(all.size(), (Integer.parseInt(params.get("page")) - 1) * perPage);
        TranRecResult result = new TranRecResult();
        result.setResultCode("00");
        result.setTranSumAmt(sum / 100.0);
        result.setTranRecList(all.subList(from, Math.min(all.size(), from + perPage)));
        return result;
    }

    private static TranRec tranRec(StubHost.Rec r) throws Exception {
        TranRec t = new TranRec();
        String currency = CurrencyUtil.getCurrencyByCode(r.currency);
        t.setTranRecId(r.ref);
        t.setMerId(r.merId);
        t.setTermId(r.termId);
        t.setBatchNum(r.batch);
        t.setTraceNum(r.trace);
        t.setTranCode(r.tranCode);
        t.setTranAmt(r.amount / 100.0);
        t.setTranCurrCode(currency);
        t.setPayCurrCode(currency);
        t.setReferenceNum(r.ref);
        t.setHostTraceNum(r.orderNo);
        t.setPlatform("WXPAY");
        t.setRespCode("00");
        t.setTranResult("pending".equals(r.status) ? "0" : "1");
        t.setTranStatus("reversed".equals(r.status) ? "0" : "1");
        t.setReverseFlag("reversed".equals(r.status) ? "1" : "0");
        t.setVoidFlag(r.cancelled ? "1" : "0");
        t.setPospAcceptDate(String.valueOf(new SimpleDateFormat("yyyyMMddHHmmss").parse(r.date + r.time).getTime()));
        t.setPospAcceptTime(r.time);
        if (r.orig != null) {
            t.setOriginalReferNum(r.orig.ref);
            t.setOriginalBatchNum(r.orig.batch);
            t.setOriginalTraceNum(r.orig.trace);
            t.setOriginalTranDate(r.orig.date);
        }
        return t;
    }

    /** Older than latest: upgrade to latest; else a held version named on purpose (restore), or latest. */
    private synchronized VersionInfo version(String v) throws Exception {
        boolean older = compare(v, latest) < 0;
        String served = !older && held(v) ? v : latest;
        VersionInfo info = new VersionInfo();
        info.setUpgrade(older ? "1" : "0");
        info.setUrl(baseUrl + "apk/convergedpay-" + served + ".apk");
        byte[] apk = apk(served);
        if (breakHash) {
            breakHash = false;
            apk = Arrays.copyOf(apk, apk.length - 1);
        }
        info.setHash(Utils.byteArrayToHexStr(MessageDigest.getInstance("MD5").digest(apk)));
        return info;
    }

    private synchronized boolean held(String v) {
        return latest.equals(v) || Arrays.asList(data.getProperty("versions").split("\\s*,\\s*")).contains(v);
    }

    /** The stand-in package of a version: not an installable APK, just bytes whose MD5 the app checks. */
    private static byte[] apk(String v) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 64; i++) {
            sb.append("stand-in package convergedpay ").append(v).append(" #").append(i).append('\n');
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static int compare(String a, String b) {
        String[] x = (a == null ? "" : a).split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static byte[] json(Object o) {
        return new Gson().toJson(o).getBytes(StandardCharsets.UTF_8);
    }
}
