/*
 * Database row, in table "TradeNo", holding the last trace number issued for one terminal;
 * TradeNoManage replaces the row on each save.
 */
package com.pelvera.convergedpay.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 交易号流水
 */
@Table(name = "TradeNo")
public class TradeNo {
    /**
     * Generated on insert, so a replaced row gets a new id.
     */
    @Column(autoGen = true, isId = true, name = "id")
    private int id;
    /**
     * Stored as text; TraceNoUtil parses it as an int.
     */
    @Column(name = "nextTradeNo")
    private String nextTradeNo;// 不从1开始，每次先加1
    @Column(name = "termId")
    private String termId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNextTradeNo() {
        return nextTradeNo;
    }

    public void setNextTradeNo(String nextTradeNo) {
        this.nextTradeNo = nextTradeNo;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    @Override
    public String toString() {
        return "TradeNo [id=" + id + ", nextTradeNo=" + nextTradeNo + ", termId=" + termId + "]";
    }

}
