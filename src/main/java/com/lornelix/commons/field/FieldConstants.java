package com.lornelix.commons.field;

/**
 * ISO8583常量类
 * 
 */
public class FieldConstants {

	/** 位图分隔符 */
	public static final String BITMAP_SEPARATOR = ",";

	/** 数据域属性分隔符 */
	public static final String FIELD_PERPERTY_SEPARATOR = ",";

	/** 数据域数据格式ASC */
	public static final String FIELD_PACKET_FORMAT_ASC = "ASC";

	/** 数据域数据格式BCD */
	public static final String FIELD_PACKET_FORMAT_BCD = "BCD";

	/** 数据域数据格式BIT */
	public static final String FIELD_PACKET_FORMAT_BIT = "BIT";

	/** 数据域属性A(字母型) */
	public static final String FIELD_PROPERTY_A = "A";

	/** 数据域属性N(数字型) */
	public static final String FIELD_PROPERTY_N = "N";

	/** 数据域属性S */
	public static final String FIELD_PROPERTY_S = "S";

	/** 数据域属性B(二进制等) */
	public static final String FIELD_PROPERTY_B = "B";

	/** 数据域属性FIX(定长) */
	public static final String FIELD_PROPERTY_FIX = "FIX";

	/** 数据域属性LLVAR(两位变长) */
	public static final String FIELD_PROPERTY_LLVAR = "LLVAR";

	/** 数据域属性LLLVAR(三位变长) */
	public static final String FIELD_PROPERTY_LLLVAR = "LLLVAR";

	/** 数据域格式ASC */
	public static final String FIELD_FORMAT_ASC = "ASC";

	/** 数据域格式BCD */
	public static final String FIELD_FORMAT_BCD = "BCD";

	/** 数据右对齐 */
	public static final String FIELD_ALIGN_RIGHT = "right";

	/** 数据左对齐 */
	public static final String FIELD_ALIGN_LEFT = "left";

}
