/*
 * Configures a terminal message layout with no overall length prefix but with the TPDU, message id
 * and header included. It also registers field definitions for numbers 2 to 64 in ascending order
 * through addField. Since addField rejects a repeated index with IllegalArgumentException, each
 * number may appear only once here, or constructing this config throws.
 */
package com.lornelix.commons.iso8583;

/**
 * @description 银联8583
 *
 */
public class Cup8583ConfigInfo extends ISO8583ConfigInfo {

	public Cup8583ConfigInfo() {
		this.name          = "银联终端8583包配置信息";
		this.includeLength = false;
		this.includeTpdu   = true;
		this.includeMsgid  = true;
		this.includeHead   = true;
	
		//  参数：8583域号，域的名称，域对应bean中对应的字段，域的长度属性，实际长度，缓冲区长度，域的存储格式(二进制、BCD、ASC)，对齐方式
		this.addField(2, "卡号", "card_no", "LLVAR", 19, 11, "BCD", "left");
		// For fixed N fields stored as BCD, the buffer length is the digit count halved and
		// rounded up: 6 digits take 3 bytes, and field 22's 3 digits take 2.
		this.addField(3, "处理代码", "proc_code", "N", 6, 3, "BCD", "left");
		this.addField(4, "交易金额", "tr_amt", "N", 12, 6, "BCD", "right");
		this.addField(5, "结算金额", "sett_amt", "N", 12, 6, "BCD", "right");
		this.addField(6, "实扣金额", "pay_amt", "N", 12, 6, "BCD", "right");
		this.addField(11, "终端流水号", "term_trace_num", "N", 6, 3, "BCD", "left");
		this.addField(12, "交易时间", "tr_time", "N", 6, 3, "BCD", "left");
		this.addField(13, "交易日期", "tr_date", "N", 4, 2, "BCD", "left");
		this.addField(14, "有效期", "exp_date", "N", 4, 2, "BCD", "left");
		this.addField(15, "清算日期", "sett_date", "N", 4, 2, "BCD", "left");
		// Fields whose key is "NULL" all share that literal string as their key instead of naming
		// a distinct bean field.
		this.addField(18, "自定义域", "NULL", "N", 4, 2, "BCD", "left");
		this.addField(22, "POS进入方式", "NULL", "N", 3, 2, "BCD", "left");
		this.addField(23, "IC卡序号", "NULL", "N", 3, 2, "BCD", "right");
		this.addField(25, "服务点条件码", "NULL", "N", 2, 1, "BCD", "left");
		this.addField(26, "服务点PIN获取码", "NULL", "N", 2, 1, "BCD", "left");
		this.addField(32, "受理方标识码", "NULL", "LLVAR", 11, 12, "BCD", "left");
		this.addField(35, "二磁道信息", "track2", "LLVAR", 37, 19, "BCD", "left");
		this.addField(36, "三磁道信息", "track3", "LLLVAR", 104, 54, "BCD", "left");
		// Fixed ASC fields use one byte per character, so their buffer and actual lengths match,
		// as with 12 and 12 here.
		this.addField(37, "检索参考号", "refer_num", "N", 12, 12, "ASC", "left");
		this.addField(38, "授权号", "auth_num", "N", 6, 6, "ASC", "left");
		this.addField(39, "响应代码", "rsp_code", "N", 2, 2, "ASC", "left");
		this.addField(41, "终端号", "term_id", "N", 8, 8, "ASC", "left");
		this.addField(42, "商户号", "mer_id", "N", 15, 15, "ASC", "left");
		this.addField(43, "商户名", "mer_name", "A", 40, 40, "ASC", "left");
		this.addField(44, "附加响应代码", "addi_rsp", "LLVAR", 15, 16, "ASC", "left");
		this.addField(48, "附加数据", "addi_data", "LLLVAR", 19, 11, "BCD", "left");
		this.addField(49, "交易货币代码", "NULL", "N", 3, 3, "ASC", "left");
		this.addField(50, "结算货币代码", "NULL", "N", 3, 3, "ASC", "left");
		this.addField(51, "支付货币代码", "NULL", "N", 3, 3, "ASC", "left");
		// B fields give their length in bits, so 64 bits fill 8 bytes, as for the MAC in field 64.
		this.addField(52, "个人PIN", "NULL", "B", 64, 8, "BCD", "left");
		this.addField(53, "安全控制信息", "NULL", "N", 16, 8, "BCD", "left");
		this.addField(54, "附加金额", "NULL", "LLLVAR", 40, 40, "ASC", "left");
		this.addField(55, "IC卡数据", "NULL", "LLLVAR", 255, 257, "ASC", "left");
		this.addField(56, "自定义域", "NULL", "LLLVAR", 512, 514, "ASC", "left");
		this.addField(57, "自定义域", "NULL", "LLLVAR", 512, 514, "ASC", "left");
		this.addField(58, "电子钱包信息", "NULL", "LLLVAR", 100, 102, "ASC", "left");
		this.addField(60, "自定义域", "NULL", "LLLVAR", 13, 9, "BCD", "left");
		this.addField(61, "原始信息域", "NULL", "LLLVAR", 29, 17, "BCD", "left");
		this.addField(62, "自定义域", "NULL", "LLLVAR", 512, 514, "ASC", "left");
		this.addField(63, "自定义域", "NULL", "LLLVAR", 123, 125, "ASC", "left");
		this.addField(64, "MAC", "NULL", "B", 64, 8, "BCD", "left");
	}
	
}
