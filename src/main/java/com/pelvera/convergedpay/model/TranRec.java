/*
 * Holds one transaction record as a plain mutable bean: private fields, each with a setter and
 * getter that store and return the value unchanged with no checks or conversion. Besides
 * per-transaction data, such as ISO8583 message fields, timestamps and links to an earlier
 * transaction, the same object carries query ranges, paging values, totals and display flags. No
 * field is derived from another, so every value a caller needs must be set on its own. Unset
 * String fields read as null and unset numeric fields read as 0.
 */
package com.pelvera.convergedpay.model;

/**
 * Description: 
 * 定义：应用服务器与专卖专用对象的交易记录。
 */
public class TranRec {
	
      //ID
	  private String tranRecId;
	  //日期	
	  private String pospAcceptDate;
	  //时间	
	  private String pospAcceptTime;
	  //应答日期	
	  private String pospRespDate;
	  //应答时间	
	  private String pospRespTime;
	  //主机交易日期	
	  private String hostTranDate;
	  //主机交易时间	        
	  private String hostTranTime;
	  // 终端交易日期
	  private String termTranDate;
	  // 终端交易时间
	  private String termTranTime;
	  //商户号
	  private String merId;
	  //终端号	
	  private String termId;
	  //ISO8583-消息定义：流水号	
	  private String traceNum;
	  //ISO8583-消息定义：批次号	
	  private String batchNum; 
	  //TPDU定义
	  private String tpdu;
	  //TPDU定义：接收应答方地址	
	  private String tpduResp;
	  //交易发起方的定义39域定义为交易代号，支付平台回送给专卖专用的39域定义为结果代号
	  private String headInfo;
	  // 发起交易方地址，表示数据的来源  为POS,Wap,App
	  private String tranKey;
	  //交易代号	
	  private String tranCode;
	  //交易代号描述	
	  private String tranDesc;
	  //交易发送方号码
	  private String telFrom;
	  //交易接收方号码
	  private String telTo;
	  //来源IP
	  private String sourceIp;
	  //业务标示	
	  private String routeId;
	  //ISO8583-消息定义：消息类型	
	  private String msgId;
	  //ISO8583-消息定义：消息类型-应答报文	
	  private String msgIdResp;
	  //ISO8583-消息定义：处理码
	  private String procCode;
	  //ISO8583-消息定义：处理码-应答报文
	  private String procCodeResp;	  
	  //ISO8583-消息定义：卡号	
	  private String cardNo;
	  //转出帐户号码
	  private String accFrom;
	  //转入帐户号码
	  private String accTo;
	  //授权码
	  private String authCode;
	  //ISO8583-消息定义：交易金额	
	  private double tranAmt;
	  //总金额
	  private double tranAmt1;
	  //代收金额
	  private double tranAmt2;
	  //转出金额
	  private double tranAmt3;
	  //转入金额
	  private int tranAmt4;
	  //应收账款
	  private int tranAmt5;
	  //ISO8583-消息定义：清算金额
	  private int settAmt; 
	  //ISO8583-消息定义：清算日期	
	  private String settDate;
	  //ISO8583-消息定义：服务点条件代码	
	  private String posCondMode;
	  //ISO8583-消息定义：系统参考号	
	  private String referenceNum;
	  //ISO8583-消息定义：发卡方应答码	
	  private String authRespCode;
	  //ISO8583-消息定义：应答码-应答报文
	  private String respCode;
	  //ISO8583-消息定义：附加数据1	
	  private String addiData44;	
	  //ISO8583-消息定义：附加数据2
	  private String addiData48;	
	  //ISO8583-消息定义：交易货币代码
	  private String tranCurrCode;	
	  //ISO8583-消息定义：清算货币代码	
	  private String settCurrCode;	
	  //ISO8583-消息定义：交易币算代码
	  private String payCurrCode;	
	  //ISO8583-消息定义：保留私用OPT
	  private String reservedData60;
	  //ISO8583-消息定义：POS数据
	  private String reservedData62;
	  //ISO8583-消息定义：返回码信息
	  private String reservedData63;
	  //原始数据
	  private String originalData;
	  //原消息 原批次号
	  private String originalBatchNum;
	  //原消息   原流水号：
	  private String originalTraceNum;
	  //原消息    原交易日期：
	  private String originalTranDate;
	  //原消息      原参考号
	  private String originalReferNum;
	  // 冲正标记
	  private String reverseFlag;
	  // 撤销标记
	  private String voidFlag;
	  //交易状态
	  private String tranStatus;
	  //交易结果
	  private String tranResult;
	  //终端端核对标记
	  private String termChkFlag;
	  //主机端核对标记
	  private String hostChkFlag;
	  //主机流水号
	  private String hostTraceNum;
	  //主机响应代码
	  private String hostRespCode;
	  //主机响应结果
	  private String hostRespResult;
	  //BIN码
	  private String cardBin;
	  //区域代码
	  private String areaCode;
	  //ISO8583-消息定义-报文代码
	  private String msgCode;
	  //信用卡类型	
	  private String creditCardType;
	  //操作员 User.java
	  private String oper;
	  //操作平台
	  private String platform;
	  //备注
	  private String comments;
	  //保留字段
	  private String reserve1;
	  //保留字段
	  private String reserve2;
	  //保留字段
	  private String reserve3;
	  //保留字段
	  private String reserve4;
	  //保留字段
	  private String reserve5;
	  //总金额
	  private int totalAmt;
	  //总笔数
	  private int totalCount;
	  // 查询开始时间
	  private String startDate;
	  // 查询结束时间
	  private String endDate;
	  //查询开始数
	  private int startNum;
	  //每页条数
	  private int perPage;
	  // 用户类型 operator: 操作员 ，admin: 管理员
	  private String userType;
	  //查询类型 ：交易查询，对账查询
	  private String queryType;
	  // 返回的成功代码
	  private String successCode;
	  //按月查询
	  private String monthFlag;
	  //X or Y轴章
	  private String xasix;
	

    /**
     * tranRecId is kept as a String, so any identifier format is accepted; nothing here generates,
     * trims or checks it.
     */
    public void setTranRecId(String tranRecId) {this.tranRecId = tranRecId;};  
    public String getTranRecId() {return this.tranRecId;};        

    /**
     * The accept date and time are two separate strings, so a caller who needs one moment must
     * combine both getters; no parsing or validation happens here.
     */
    public void setPospAcceptDate(String pospAcceptDate) {this.pospAcceptDate = pospAcceptDate;};  
    public String getPospAcceptDate() {return this.pospAcceptDate;};  
    
    public void setPospAcceptTime(String pospAcceptTime) {this.pospAcceptTime = pospAcceptTime;};  
    public String getPospAcceptTime() {return this.pospAcceptTime;};  
    
    /**
     * The response pair is independent of the accept pair, so setting only the response values
     * leaves getPospAcceptDate and getPospAcceptTime returning null.
     */
    public void setPospRespDate(String pospRespDate) {this.pospRespDate = pospRespDate;};  
    public String getPospRespDate() {return this.pospRespDate;};  
    
    public void setPospRespTime(String pospRespTime) {this.pospRespTime = pospRespTime;};  
    public String getPospRespTime() {return this.pospRespTime;};  
    
	/**
	 * Host, terminal and posp timestamps are three unrelated date/time pairs; setting one pair
	 * never fills in another, even when they describe the same instant.
	 */
	public void setHostTranDate(String hostTranDate) {this.hostTranDate = hostTranDate;};  
	public String getHostTranDate() {return this.hostTranDate;};  
    
	public void setHostTranTime(String hostTranTime) {this.hostTranTime = hostTranTime;};  
	public String getHostTranTime() {return this.hostTranTime;};  
	
	/**
	 * The terminal pair follows the same store-as-is rule, so a date and a time from different
	 * sources can be mixed without any consistency check.
	 */
	public void setTermTranDate(String termTranDate) {this.termTranDate= termTranDate ;};  
	public String getTermTranDate() {return this.termTranDate;};  
	
	public void setTermTranTime(String termTranTime) {this.termTranTime= termTranTime ;};  
	public String getTermTranTime() {return this.termTranTime;};  
    
	/**
	 * Merchant and terminal ids stay Strings, which keeps leading zeros that a numeric type would
	 * drop.
	 */
	public void setMerId(String merId) {this.merId = merId;};  
	public String getMerId() {return this.merId;};  
    
	public void setTermId(String termId) {this.termId = termId;};  
	public String getTermId() {return this.termId;};  
    
	/**
	 * Trace and batch numbers are Strings, so a fixed-width value such as "000123" keeps its
	 * zeros; turning it into an int would give 123 and lose the width.
	 */
	public void setTraceNum(String traceNum) {this.traceNum = traceNum;};  
	public String getTraceNum() {return this.traceNum;};  
	
	public void setBatchNum(String batchNum) {this.batchNum = batchNum;};  
	public String getBatchNum() {return this.batchNum;};  
	
	/**
	 * tpdu and tpduResp are stored separately, so the response address is never built from the
	 * request one; each must be set by the caller.
	 */
	public void setTpdu(String tpdu) {this.tpdu = tpdu;};  
	public String getTpdu() {return this.tpdu;};  
    
	public void setTpduResp(String tpduResp) {this.tpduResp = tpduResp;};  
	public String getTpduResp() {return this.tpduResp;};  
	
    /**
     * headInfo is raw text; its meaning differs between request and reply per the field comment,
     * and this class does not track which one it holds.
     */
    public void setHeadInfo(String headInfo) {this.headInfo = headInfo;};  
    public String getHeadInfo() {return this.headInfo;};  
    
    /**
     * tranKey is a free string; the bean does not limit it to any fixed set of source names.
     */
    public void setTranKey(String tranKey) {this.tranKey = tranKey;};  
    public String getTranKey() {return this.tranKey;};  
	
	/**
	 * Setting tranCode does not fill tranDesc; the code and its description are kept in sync only
	 * by the caller.
	 */
	public void setTranCode(String tranCode) {this.tranCode = tranCode;};  
	public String getTranCode() {return this.tranCode;};  
	
	public void setTranDesc(String tranDesc) {this.tranDesc = tranDesc;};  
	public String getTranDesc() {return this.tranDesc;};  
	
    /**
     * The sender and receiver numbers are plain strings with no format check.
     */
    public void setTelFrom(String telFrom) {this.telFrom = telFrom;};  
    public String getTelFrom() {return this.telFrom;};  
    
    public void setTelTo(String telTo) {this.telTo = telTo;};  
    public String getTelTo() {return this.telTo;};  
    
    /**
     * sourceIp is kept as text, so an IPv4 or IPv6 value, or any other string, is accepted as is.
     */
    public void setSourceIp(String sourceIp) {this.sourceIp = sourceIp;};  
    public String getSourceIp() {return this.sourceIp;};  
    
    public void setRouteId(String routeId) {this.routeId = routeId;};  
    public String getRouteId() {return this.routeId;};  

    /**
     * Request and response message types sit side by side, so one record can hold both the request
     * and its reply.
     */
    public void setMsgId(String msgId) {this.msgId = msgId;};  
    public String getMsgId() {return this.msgId;};  
	
	public void setMsgIdResp(String msgIdResp) {this.msgIdResp = msgIdResp;};  
	public String getMsgIdResp() {return this.msgIdResp;};  
	
	/**
	 * procCode and procCodeResp follow the same request/response pairing as msgId; neither is
	 * derived from the other.
	 */
	public void setProcCode(String procCode) {this.procCode = procCode;};  
	public String getProcCode() {return this.procCode;};  
	
	public void setProcCodeResp(String procCodeResp) {this.procCodeResp = procCodeResp;};  
	public String getProcCodeResp() {return this.procCodeResp;};  
	
	/**
	 * The card number is stored exactly as given; nothing here masks or shortens it.
	 */
	public void setCardNo(String cardNo) {this.cardNo = cardNo;};  
	public String getCardNo() {return this.cardNo;};  
	
	/**
	 * accFrom and accTo are independent strings; no check that they differ or are present.
	 */
	public void setAccFrom(String accFrom) {this.accFrom = accFrom;};  
	public String getAccFrom() {return this.accFrom;};  
	
	public void setAccTo(String accTo) {this.accTo = accTo;};  
	public String getAccTo() {return this.accTo;};  
	
	/**
	 * tranAmt to tranAmt3 are doubles, so decimal amounts become binary fractions: adding 0.1 and
	 * 0.2 read from these getters yields 0.30000000000000004, not 0.3.
	 */
	public void setTranAmt(double tranAmt) {this.tranAmt = tranAmt;};  
	public double getTranAmt() {return this.tranAmt;};  
	
	public void setTranAmt1(double tranAmt1) {this.tranAmt1 = tranAmt1;};  
	public double getTranAmt1() {return this.tranAmt1;};  
	
	public void setTranAmt2(double tranAmt2) {this.tranAmt2 = tranAmt2;};  
	public double getTranAmt2() {return this.tranAmt2;};  
	
	public void setTranAmt3(double tranAmt3) {this.tranAmt3 = tranAmt3;};  
	public double getTranAmt3() {return this.tranAmt3;};  
	
	/**
	 * tranAmt4 and tranAmt5 are int, unlike tranAmt to tranAmt3, so a caller passing a double
	 * amount must cast it, and a cast turns 12.99 into 12.
	 */
	public void setTranAmt4(int tranAmt4) {this.tranAmt4= tranAmt4;};  
	public int getTranAmt4() {return this.tranAmt4;};  
	
	public void setTranAmt5(int tranAmt5) {this.tranAmt5= tranAmt5;};  
	public int getTranAmt5() {return this.tranAmt5;};  

	/**
	 * settAmt is also int while tranAmt is double, so comparing transaction and settlement amounts
	 * needs a conversion by the caller.
	 */
	public void setSettAmt(int settAmt) {this.settAmt= settAmt;};  
	public int getSettAmt() {return this.settAmt;};  
    
	/**
	 * settDate is a plain string with no date parsing; its format is whatever the caller supplies.
	 */
	public void setSettDate(String settDate) {this.settDate = settDate;};  
	public String getSettDate() {return this.settDate;};  

	public void setPosCondMode(String posCondMode) {this.posCondMode = posCondMode;};  
	public String getPosCondMode() {return this.posCondMode;};  
    
    /**
     * referenceNum is independent of originalReferNum; setting one never copies into the other.
     */
    public void setReferenceNum(String referenceNum) {this.referenceNum = referenceNum;};  
    public String getReferenceNum() {return this.referenceNum;};  
	
	/**
	 * authCode and authRespCode are separate fields; holding one does not imply the other is set.
	 */
	public void setAuthCode(String authCode) {this.authCode = authCode;};  
	public String getAuthCode() {return this.authCode;};  
	
	public void setAuthRespCode(String authRespCode) {this.authRespCode = authRespCode;};  
	public String getAuthRespCode() {return this.authRespCode;};  
	
	/**
	 * respCode is not compared with hostRespCode or successCode anywhere in this class; any
	 * success test happens in the caller.
	 */
	public void setRespCode(String respCode) {this.respCode = respCode;};  
	public String getRespCode() {return this.respCode;};  

	/**
	 * Additional data fields keep the whole raw string; nothing splits them into subfields.
	 */
	public void setAddiData44(String addiData44) {this.addiData44 = addiData44;};  
	public String getAddiData44() {return this.addiData44;};  
	
	public void setAddiData48(String addiData48) {this.addiData48 = addiData48;};  
	public String getAddiData48() {return this.addiData48;};  

	/**
	 * The transaction, settlement and pay currency codes are independent; no conversion between
	 * them happens here.
	 */
	public void setTranCurrCode(String tranCurrCode) {this.tranCurrCode= tranCurrCode;};  
	public String getTranCurrCode() {return this.tranCurrCode;};  

	public void setSettCurrCode(String settCurrCode) {this.settCurrCode= settCurrCode;};  
	public String getSettCurrCode() {return this.settCurrCode;};  
	
	public void setPayCurrCode(String payCurrCode) {this.payCurrCode= payCurrCode;};  
	public String getPayCurrCode() {return this.payCurrCode;};  
	
	/**
	 * Reserved data 60, 62 and 63 are stored as raw text with no length or content check.
	 */
	public void setReservedData60(String reservedData60) {this.reservedData60 = reservedData60;};  
	public String getReservedData60() {return this.reservedData60;};  
	
	public void setReservedData62(String reservedData62) {this.reservedData62 = reservedData62;};  
	public String getReservedData62() {return this.reservedData62;};  
	
	public void setReservedData63(String reservedData63) {this.reservedData63 = reservedData63;};  
	public String getReservedData63() {return this.reservedData63;};  

	/**
	 * originalData is not kept consistent with the separate original batch, trace, date and
	 * reference fields; each is set on its own.
	 */
	public void setOriginalData(String originalData) {this.originalData = originalData;};  
	public String getOriginalData() {return this.originalData;};  
	
    /**
     * The original batch, trace, date and reference values point at an earlier transaction only by
     * value; the bean holds no reference to another TranRec.
     */
    public void setOriginalBatchNum(String originalBatchNum) {this.originalBatchNum = originalBatchNum;};  
    public String getOriginalBatchNum() {return this.originalBatchNum;};  
    
    public void setOriginalTraceNum(String originalTraceNum) {this.originalTraceNum = originalTraceNum;};  
    public String getOriginalTraceNum() {return this.originalTraceNum;};  
       
    public void setOriginalTranDate(String originalTranDate) {this.originalTranDate = originalTranDate;};  
    public String getOriginalTranDate() {return this.originalTranDate;};  
       
    public void setOriginalReferNum(String originalReferNum) {this.originalReferNum = originalReferNum;};  
    public String getOriginalReferNum() {return this.originalReferNum;};  
	
    /**
     * reverseFlag and voidFlag are free strings with no allowed values, and nothing stops both
     * being set on one record.
     */
    public void setReverseFlag(String reverseFlag) {this.reverseFlag = reverseFlag;};  
    public String getReverseFlag() {return this.reverseFlag;};  

    public void setVoidFlag(String voidFlag) {this.voidFlag = voidFlag;};  
    public String getVoidFlag() {return this.voidFlag;};  
	     
	/**
	 * tranStatus and tranResult are set independently, so one may be updated while the other still
	 * holds an older value.
	 */
	public void setTranStatus(String tranStatus) {this.tranStatus = tranStatus;};  
	public String getTranStatus() {return this.tranStatus;};  
	
	public void setTranResult(String tranResult) {this.tranResult = tranResult;};  
	public String getTranResult() {return this.tranResult;};  

    /**
     * The terminal and host check flags are separate; setting one leaves the other unchanged.
     */
    public void setTermChkFlag(String termChkFlag) {this.termChkFlag = termChkFlag;};  
    public String getTermChkFlag() {return this.termChkFlag;};  
    
    public void setHostChkFlag(String hostChkFlag) {this.hostChkFlag = hostChkFlag;};  
    public String getHostChkFlag() {return this.hostChkFlag;};  
    
    /**
     * Host trace number, response code and response result are three unlinked strings.
     */
    public void setHostTraceNum(String hostTraceNum) {this.hostTraceNum = hostTraceNum;};  
    public String getHostTraceNum() {return this.hostTraceNum;};  
    
    public void setHostRespCode(String hostRespCode) {this.hostRespCode = hostRespCode;};  
    public String getHostRespCode() {return this.hostRespCode;};  
    
    public void setHostRespResult(String hostRespResult) {this.hostRespResult = hostRespResult;};  
    public String getHostRespResult() {return this.hostRespResult;};  
    
    /**
     * cardBin is not derived from cardNo; setting the card number leaves cardBin as it was.
     */
    public void setCardBin(String cardBin) {this.cardBin = cardBin;};  
    public String getCardBin() {return this.cardBin;};  

    public void setAreaCode(String areaCode) {this.areaCode = areaCode;};  
    public String getAreaCode() {return this.areaCode;};  
    
    /**
     * msgCode is a separate field from msgId and msgIdResp; none of them is filled from another.
     */
    public void setMsgCode(String msgCode) {this.msgCode= msgCode;};  
    public String getMsgCode() {return this.msgCode;};  
    
    public void setCreditCardType(String creditCardType) {this.creditCardType = creditCardType;};  
    public String getCreditCardType() {return this.creditCardType;};  
    
    /**
     * oper and platform are plain strings; no lookup against a user record happens here.
     */
    public void setOper(String oper) {this.oper = oper;};  
    public String getOper() {return this.oper;};  
    
    public void setPlatform(String platform) {this.platform = platform;};  
    public String getPlatform() {return this.platform;};  
    
    public void setComments(String comments) {this.comments = comments;};  
    public String getComments() {return this.comments;};      
    
    /**
     * The five reserve fields are untyped strings with no fixed meaning in this class.
     */
    public void setReserve1(String reserve1) {this.reserve1 = reserve1;};  
    public String getReserve1() {return this.reserve1;};  
    
    public void setReserve2(String reserve2) {this.reserve2 = reserve2;};  
    public String getReserve2() {return this.reserve2;};  
    
    public void setReserve3(String reserve3) {this.reserve3 = reserve3;};  
    public String getReserve3() {return this.reserve3;};      

    public void setReserve4(String reserve4) {this.reserve4= reserve4;};  
    public String getReserve4() {return this.reserve4;};      
    
    public void setReserve5(String reserve5) {this.reserve5= reserve5;};  
    public String getReserve5() {return this.reserve5;};         
    
    /**
     * totalAmt is int while per-record amounts such as tranAmt are double, so a sum must be cast
     * by the caller: 10.5 plus 2.25 is 12.75, which becomes 12.
     */
    public void setTotalAmt(int totalAmt) {this.totalAmt= totalAmt;};  
    public int getTotalAmt() {return this.totalAmt;};        

    /**
     * totalCount is not computed from any list; it stays 0 until set.
     */
    public void setTotalCount(int totalCount) {this.totalCount= totalCount;};  
    public int getTotalCount() {return this.totalCount;};   

    /**
     * startDate and endDate are strings with no check that the start comes before the end.
     */
    public void setStartDate(String startDate) {this.startDate = startDate;};  
    public String getStartDate() {return this.startDate;};  
    
	public void setEndDate(String endDate) {this.endDate = endDate;};  
	public String getEndDate() {return this.endDate;};  
	
    /**
     * startNum and perPage default to 0 when never set, and negative values are accepted
     * unchanged.
     */
    public void setStartNum(int startNum) {this.startNum = startNum;};  
    public int getStartNum() {return this.startNum;};     
    
    public void setPerPage(int perPage) {this.perPage = perPage;};  
    public int getPerPage() {return this.perPage;};   
    
    /**
     * userType and queryType accept any string; the bean does not restrict them to the values
     * named in the field comments.
     */
    public void setUserType(String userType) {this.userType = userType;};  
    public String getUserType() {return this.userType;};  
    
    public void setQueryType(String queryType) {this.queryType = queryType;};  
    public String getQueryType() {return this.queryType;};  
    
    /**
     * successCode is only stored; nothing here compares it against respCode or any other code.
     */
    public void setSuccessCode(String successCode) {this.successCode = successCode;};  
    public String getSuccessCode() {return this.successCode;};  
    
    /**
     * monthFlag is a free string; no specific value is checked or acted on here.
     */
    public void setMonthFlag(String monthFlag) {this.monthFlag= monthFlag;};  
    public String getMonthFlag() {return this.monthFlag;};  
    
    /**
     * xasix is stored and returned unchanged like every other field.
     */
    public void setXasix(String xasix) {this.xasix= xasix;};  
    public String getXasix() {return this.xasix;};  
}
