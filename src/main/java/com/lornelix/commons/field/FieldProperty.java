/*
 * Configuration for one ISO8583 data field: its index, names, length limits, alignment, encoding
 * format and property tags such as N, B, LLVAR and LLLVAR. Field reads the format, property tags,
 * lengths and alignment to decide how to prefix, pad, encode and decode the field's bytes. The
 * setters for alignment, format and the string form of the properties check their input against
 * FieldConstants and throw IllegalArgumentException on unknown values. The other setters store
 * their input as given. Alignment defaults to left and format to BCD.
 */
package com.lornelix.commons.field;

import static com.lornelix.commons.field.FieldConstants.*;

import java.util.Vector;

/**
 * ISO8583数据域默认属性类
 *
 */
@SuppressWarnings({"UnusedReturnValue", "unchecked"})
public class FieldProperty {

	/** 数据域标示 */
	private int index;

	/** 数据域名字 */
	private String name;

	/** 数据域XML节点名 */
	private String nodename;

	/** 数据域XML节点数据类型 */
	private String nodeformat;

	/** 数据域实际最大长度 */
	private int actualLength = 0;

	/** 数据域对齐 */
	private String alignment = FIELD_ALIGN_LEFT;

	/** 数据域缓存最大长度 */
	private int bufferLength = 0;

	/** 数据域格式ASC/BCD */
	private String format = FIELD_PACKET_FORMAT_BCD;

	/** 数据域属性信息 A N S */
	private Vector properties = new Vector();

	/** 数据域key */
	private String key;

	/**
	 * 获得实际最大长度
	 *
	 * @return int
	 */
	public int getActualLength() {
		// Field treats this as the fixed field's maximum character or digit count: longer input
		// throws, shorter input is padded, and BCD decoding keeps this many digits.
		return actualLength;
	}

	/**
	 * 获得对齐方式
	 *
	 * @return String
	 */
	public String getAlignment() {
		return alignment;
	}

	/**
	 * 获得缓存最大长度
	 *
	 * @return int
	 */
	public int getBufferLength() {
		// For fixed fields, parseField reads exactly this many bytes; for B fields in BCD format,
		// setFieldData accepts up to twice this many hex characters.
		return bufferLength;
	}

	/**
	 * 获得数据域格式ASC/BCD
	 *
	 * @return String
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * 获得数据域标识
	 *
	 * @return int
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * 返回数据域key
	 * 
	 * @return String
	 */
	public String getKey() {
		return key;
	}

	/**
	 * 获得数据域名字
	 *
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * 返回数据域XML节点数据类型
	 * 
	 * @return String
	 */
	public String getNodeformat() {
		return nodeformat;
	}

	/**
	 * 返回数据域XML节点名
	 * 
	 * @return String
	 */
	public String getNodename() {
		return nodename;
	}

	/**
	 * 获取数据域属性信息A/N/S
	 *
	 * @return Vector
	 */
	public Vector getProperties() {
		return properties;
	}

	/**
	 * 检测数据域里是否包含某数属性
	 *
	 * @param property
	 *            String
	 * @return boolean
	 */
	public boolean hasProperty(String property) {
		// Vector.contains matches case-sensitively, so the upper-casing in setProperties(String)
		// is what lets lookups with the upper-case constants succeed.
		return properties.contains(property);
	}

	/**
	 * 设置实际最大长度
	 *
	 * @param length
	 *            int
	 */
	public void setActualLength(int length) {
		this.actualLength = length;
	}

	/**
	 * 设置对齐方式
	 *
	 * @param alignment
	 *            String
	 */
	public void setAlignment(String alignment) {
		if (alignment != null) {
			// Trimming lets " Right " pass; the caller's case is kept, and Field compares
			// alignment with equalsIgnoreCase. A null value fails both checks and throws.
			alignment = alignment.trim();
		}
		if (FIELD_ALIGN_LEFT.equalsIgnoreCase(alignment)
				|| FIELD_ALIGN_RIGHT.equalsIgnoreCase(alignment)) {
			this.alignment = alignment;
		} else {
			throw new IllegalArgumentException("无效对齐方式");
		}
	}

	/**
	 * 设置缓存最大长度
	 *
	 * @param len
	 *            int
	 */
	public void setBufferLength(int len) {
		bufferLength = len;
	}

	/**
	 * 设置数据域格式配置ASC/BCD
	 *
	 * @param format
	 *            String
	 */
	public void setFormat(String format) {
		// Accepts ASC, BCD or BIT in any case; null fails every check and throws before
		// toUpperCase is reached.
		if (!(FIELD_PACKET_FORMAT_ASC.equalsIgnoreCase(format)
				|| FIELD_PACKET_FORMAT_BCD.equalsIgnoreCase(format) || FIELD_PACKET_FORMAT_BIT
				.equalsIgnoreCase(format))) {
			throw new IllegalArgumentException("无效数据域格式");
		}
		// Field only special-cases ASC, so BIT takes the same non-ASC path as BCD.
		this.format = format.toUpperCase();
	}

	/**
	 * 设置数据域标识
	 *
	 * @param index
	 *            int
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * 设置数据域key
	 * 
	 * @param key
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * 设置数据域名字
	 *
	 * @param name
	 *            String
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 设置数据域XML节点数据类型
	 * 
	 * @param nodeformat
	 *            String
	 */
	public void setNodeformat(String nodeformat) {
		this.nodeformat = nodeformat;
	}

	/**
	 * 设置数据域XML节点名
	 * 
	 * @param nodename
	 *            String
	 */
	public void setNodename(String nodename) {
		this.nodename = nodename;
	}

	/**
	 * 设置数据域属性信息
	 *
	 * @param property
	 *            String
	 */
	public void setProperties(String property) {
		// Parsing happens only while the list is empty; a later call leaves the existing tags
		// unchanged.
		if (properties.size() <= 0) {
			// Example: "n,llvar" becomes ["N", "LLVAR"]; ",N" becomes ["", "N"], and the empty
			// entry is skipped below.
			String[] strData = property.toUpperCase().split(
					FIELD_PERPERTY_SEPARATOR);
			// split never returns null, but "," yields an empty array because trailing empty
			// strings are dropped.
			if (strData == null || strData.length == 0) {
				throw new IllegalArgumentException(property);
			}
			for (int i = 0; i < strData.length; i++) {
				if (strData[i].length() == 0) {
					continue;
				}
				if (strData[i].equalsIgnoreCase(FIELD_PROPERTY_A)
						|| strData[i].equalsIgnoreCase(FIELD_PROPERTY_N)
						|| strData[i].equalsIgnoreCase(FIELD_PROPERTY_S)
						|| strData[i].equalsIgnoreCase(FIELD_PROPERTY_B)
						|| strData[i].equalsIgnoreCase(FIELD_PROPERTY_FIX)
						|| strData[i].equalsIgnoreCase(FIELD_PROPERTY_LLVAR)
						|| strData[i].equalsIgnoreCase(FIELD_PROPERTY_LLLVAR)) {
					if (strData[i].length() != 0) {
						this.properties.add(strData[i]);
					}
				} else {
					// Tags added before the unknown token stay in the list.
					throw new IllegalArgumentException(property);
				}
			}
			// Example: "" splits to [""], every entry is skipped, and the call throws.
			if (this.properties.size() == 0) {
				throw new IllegalArgumentException(property);
			}
		}
	}

	/**
	 * 设置数据域属性信息
	 *
	 * @param properties
	 *            Vector
	 */
	public void setProperties(Vector properties) {
		// Replaces the list with no validation or upper-casing, so lower-case entries would not
		// match hasProperty.
		this.properties = properties;
	}

	/**
	 * 设置数据域属性信息
	 *
	 * @param property
	 *            String
	 */
	public void setProperty(String property) {
		this.setProperties(property);
	}

	/**
	 * 获得数据域描述信息
	 *
	 * @return String
	 */
	@Override
	public String toString() {
		// The key and buffer length are left out of the description.
		StringBuffer sb = new StringBuffer();
		sb.append("index=").append(index).append("; ");
		sb.append("name=").append(name).append("; ");
		sb.append("nodename=").append(nodename).append("; ");
		sb.append("nodeformat=").append(nodeformat).append("; ");
		sb.append("properties=").append(properties).append("; ");
		sb.append("actuallength=").append(actualLength).append("; ");
		sb.append("format=").append(format).append("; ");
		sb.append("alignment=").append(alignment).append(";");
		return sb.toString();
	}

}
