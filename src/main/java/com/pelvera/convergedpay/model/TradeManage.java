/*
 * Maps the fields of a Cup8583Packet response into Trade objects, reading each field as ASCII text
 * by its field number. The three methods share most of one mapping but use two layouts: save takes
 * the batch from field 60 and trace number, time and dates from fields 11 to 15. saveTrade and
 * completeTrade instead split field 61 into batch, trace and date, and also read order number and
 * extra data from fields 62 and 63. save and saveTrade build a new Trade, while completeTrade
 * writes into one the caller supplies.
 */
package com.pelvera.convergedpay.model;

import com.lornelix.commons.iso8583.Cup8583Packet;

public class TradeManage {

    /**
     * 根据响应报文生成交易流水
     */
    public static Trade save(Cup8583Packet respPacket, String operatorNo) {
        // Field 60 must hold at least 8 characters and is split by position: chars 0–1 are the
        // trade type code and 2–7 the batch, so "22000001" gives type "22" and batch "000001"; a
        // shorter value makes substring throw. The merchant name is kept untrimmed here, unlike
        // the other two methods.
        Trade trade = new Trade();
        // 交易处理码
        trade.setProcCode(respPacket.getFieldAscValue(3));
        // 交易金额
        trade.setTradeAmt(respPacket.getFieldAscValue(4));
        // 实际支付金额
        trade.setPayAmt(respPacket.getFieldAscValue(6));
        // 终端交易流水号
        trade.setTermTradeNum(respPacket.getFieldAscValue(11));
        // 交易本地时间
        trade.setTradeTime(respPacket.getFieldAscValue(12));
        // 交易本地日期
        trade.setTradeDate(respPacket.getFieldAscValue(13));
        // 清算日期
        trade.setSettDate(respPacket.getFieldAscValue(15));
        // 服务点输入方式
        trade.setEnterTypeCode(respPacket.getFieldAscValue(22));
        // 服务点条件代码
        trade.setConditionCode(respPacket.getFieldAscValue(25));
        // 受理机构标识码
        trade.setReceiverCode(respPacket.getFieldAscValue(32));
        // 系统参考号
        trade.setReferNum(respPacket.getFieldAscValue(37));
        // 终端号
        trade.setTermId(respPacket.getFieldAscValue(41));
        // 商户号
        trade.setMerId(respPacket.getFieldAscValue(42));
        // 商户名称
        trade.setMerName(respPacket.getFieldAscValue(43));
        // 交易币种
        trade.setCurrencyCode(respPacket.getFieldAscValue(49));
        // 支付方式代码
        trade.setPaymentCode(respPacket.getFieldAscValue(51));
        // 交易类型码
        trade.setTradeTypeCode(respPacket.getFieldAscValue(60).substring(0, 2));
        // 交易批次号
        trade.setBatchNum(respPacket.getFieldAscValue(60).substring(2, 8));
        // 操作员号
        trade.setOperatorNo(operatorNo);
        // operatorNo is the only value in the result not read from the packet.
        return trade;
    }

    public static Trade saveTrade(Cup8583Packet respPacket, String operatorNo) {
        // Field 61 must hold at least 16 characters: chars 0–5 are the batch, 6–11 the terminal
        // trace number and 12–15 the trade date, so "0000010000451234" gives "000001", "000045"
        // and "1234". Field 43 is trimmed, dropping padding around the merchant name, and field 60
        // supplies only the two-character type code.
        Trade trade = new Trade();
        // 交易处理码
        trade.setProcCode(respPacket.getFieldAscValue(3));
        // 交易金额
        trade.setTradeAmt(respPacket.getFieldAscValue(4));
        // 实际支付金额
        trade.setPayAmt(respPacket.getFieldAscValue(6));
        // 服务点条件代码
        trade.setConditionCode(respPacket.getFieldAscValue(25));
        // 受理机构标识码
        trade.setReceiverCode(respPacket.getFieldAscValue(32));
        // 系统参考号
        trade.setReferNum(respPacket.getFieldAscValue(37));
        // 终端号
        trade.setTermId(respPacket.getFieldAscValue(41));
        // 商户号
        trade.setMerId(respPacket.getFieldAscValue(42));
        // 商户名称
        trade.setMerName(respPacket.getFieldAscValue(43).trim());
        // 交易币种
        trade.setCurrencyCode(respPacket.getFieldAscValue(49));
        // 支付方式代码
        trade.setPaymentCode(respPacket.getFieldAscValue(51));
        // 商品名称
        if (respPacket.getFieldAscValue(56) != null && !"".equals(respPacket.getFieldAscValue(56))) {
            // Goods name is set only when field 56 is non-empty; otherwise the new Trade keeps its
            // default value.
            trade.setGoodsName(respPacket.getFieldAscValue(56));
        }
        // 交易类型码
        trade.setTradeTypeCode(respPacket.getFieldAscValue(60).substring(0, 2));
        // 交易批次号
        trade.setBatchNum(respPacket.getFieldAscValue(61).substring(0, 6));
        // 终端交易流水号
        trade.setTermTradeNum(respPacket.getFieldAscValue(61).substring(6, 12));
        // 交易日期
        trade.setTradeDate(respPacket.getFieldAscValue(61).substring(12, 16));
        // 订单号
        trade.setOrderNo(respPacket.getFieldAscValue(62));
        // 备注
        trade.setExtra(respPacket.getFieldAscValue(63));
        // 操作员号
        trade.setOperatorNo(operatorNo);
        return trade;
    }

    /**
     * 补全信息
     */
    public static Trade completeTrade(Cup8583Packet respPacket, Trade trade) {
        // 交易处理码
        trade.setProcCode(respPacket.getFieldAscValue(3));
        // 交易金额
        trade.setTradeAmt(respPacket.getFieldAscValue(4));
        // 实际支付金额
        trade.setPayAmt(respPacket.getFieldAscValue(6));
        // 服务点条件代码
        trade.setConditionCode(respPacket.getFieldAscValue(25));
        // 受理机构标识码
        trade.setReceiverCode(respPacket.getFieldAscValue(32));
        // 系统参考号
        trade.setReferNum(respPacket.getFieldAscValue(37));
        // 终端号
        trade.setTermId(respPacket.getFieldAscValue(41));
        // 商户号
        trade.setMerId(respPacket.getFieldAscValue(42));
        // 商户名称
        trade.setMerName(respPacket.getFieldAscValue(43).trim());
        // 交易币种
        trade.setCurrencyCode(respPacket.getFieldAscValue(49));
        // 支付方式代码
        trade.setPaymentCode(respPacket.getFieldAscValue(51));
        // 商品名称
        if (respPacket.getFieldAscValue(56) != null && !"".equals(respPacket.getFieldAscValue(56))) {
            // Because the trade is passed in, an empty field 56 leaves whatever goods name it
            // already had instead of clearing it.
            trade.setGoodsName(respPacket.getFieldAscValue(56));
        }
        // 交易类型码
        trade.setTradeTypeCode(respPacket.getFieldAscValue(60).substring(0, 2));
        // 交易批次号
        trade.setBatchNum(respPacket.getFieldAscValue(61).substring(0, 6));
        // 终端交易流水号
        trade.setTermTradeNum(respPacket.getFieldAscValue(61).substring(6, 12));
        // 交易日期
        trade.setTradeDate(respPacket.getFieldAscValue(61).substring(12, 16));
        // 订单号
        trade.setOrderNo(respPacket.getFieldAscValue(62));
        // 备注
        trade.setExtra(respPacket.getFieldAscValue(63));
        // Returns the same Trade it was given, with every mapped field overwritten from the
        // packet; operatorNo and fields outside this mapping keep their earlier values. The length
        // rules for fields 60 and 61 are the same as in saveTrade.
        return trade;
    }

}
