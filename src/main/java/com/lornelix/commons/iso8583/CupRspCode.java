package com.lornelix.commons.iso8583;

/**
 * 银联响应码
 * 调用方法：CupRspCode.C00_SUCC;
 * 
 *
 */
public abstract class CupRspCode {

	/** 交易成功 */
	public final static String C00_SUCC                   = "00";
	/** 联系发卡行 */
	public final static String C01_INQUIRE_ISSUER         = "01";
	/** 无效商户 */
	public final static String C03_INVALID_MER            = "03";
	/** 没收此卡 */
	public final static String C04_INVALID_CARD           = "04";
	/** 交易异常 */
	public final static String C05_AUTH_FAILED            = "05";
	/** 部分金额批准 */
	public final static String C10_PART_AMT_APPROVED      = "10";
	/** VIP */
	public final static String C11_VIP                    = "11";
	/** 无效交易 */
	public final static String C12_INVALID_TRANS          = "12";
	/** 无效金额 */
	public final static String C13_INVALID_AMT            = "13";
	/** 无效卡号 */
	public final static String C14_INVALID_CARD_NO        = "14";
	/** 不存在发卡行 */
	public final static String C15_NO_ISSUER              = "15";
	/** 更新磁道 */
	public final static String C16_UPDATE_TRACK3          = "16";
	/** 卡片未初始化 */
	public final static String C21_CARD_UNINITIALIZED     = "21";
	/** 非法操作 */
	public final static String C22_INVALID_OPERATION      = "22";
	/** 没有原始交易 */
	public final static String C25_NO_ORIG_TRANS          = "25";
	/** 报文格式错误 */
	public final static String C30_INVALID_PACKET         = "30";
	/** 舞弊 */
	public final static String C34_CHEATING               = "34";
	/** 超过最大密码错误次数 */
	public final static String C38_TOO_MANY_PIN_ERR_TIMES = "38";
	/** 不支持交易                 */
	public final static String C40_UNSUPPORTED_TRANS      = "40";
	/** 挂失卡                 */
	public final static String C41_LOST_CARD              = "41";
	/** 被窃卡                 */
	public final static String C42_STOLEN_CARD            = "42";
	/** IC卡不能降级，FallBack交易不被允许                 */
	public final static String C45_FALLBACK_NOT_ALLOWED   = "45";
	/** 余额不足                   */
	public final static String C51_NOT_SUFFICIENT_FUNDS   = "51";
	/** 过期卡                    */
	public final static String C54_EXPRIED_CARD           = "54";
	/** 密码错误                   */
	public final static String C55_INCORRECT_PIN          = "55";
	/** 不允许的交易                   */
	public final static String C57_TRANS_NOT_ALLOWED      = "57";
	/** 终端非法                   */
	public final static String C58_TRANS_NOT_ALLOWED      = "58";
	/** 卡片校验失败                   */
	public final static String C59_VALIDATE_CARD_FAILED   = "59";
	/** 金额超限                   */
	public final static String C61_AMOUNT_EXCEEDS_LIMIT   = "61";
	/** 受限制卡                   */
	public final static String C62_LIMITED_CARD           = "62";
	/** 原始金额错误                   */
	public final static String C64_INVALID_ORIG_AMT       = "64";
	/** 超出取款次数限制                   */
	public final static String C65_TRANS_EXCEEDS_LIMIT    = "65";
	/** 发卡超时，交易降级                   */
	public final static String C68_ISSUER_TIMEOUT         = "68";
	/** 超过PIN重试次数                   */
	public final static String C75_TOO_MANY_PIN_ERR_TIMES = "75";
	/** 发卡行日切                  */
	public final static String C90_DAY_END_PROCCESSING    = "90";
	/** 发卡方故障                  */
	public final static String C91_ISSUER_FAILURE         = "91";
	/** 无法给路由到发卡行                   */
	public final static String C92_ISSUER_UNREACHABLE     = "92";
	/** 重复交易                   */
	public final static String C94_DUPLICATED_TRANS       = "94";
	/** 系统故障                  */
	public final static String C96_SYSTEM_FAILURE         = "96";
	/** 终端未登录                   */
	public final static String C97_TERM_NOT_FOUND         = "97";
	/** 交换中心超时                   */
	public final static String C98_ISSUER_TIMEOUT         = "98";
	/** PIN格式错误                   */
	public final static String C99_INVALID_PIN_FORMAT     = "99";
	/** 报文验证错               */
	public final static String A0_VERIFY_MAC_FAILED       = "A0";
	/** 货币不匹配               */
	public final static String A1_CURRENCY_NOT_SAME       = "A1";
	/** 安全处理失败               */
	public final static String A7_SECURITY_PROCESS_FAILED = "A7";

	
}
