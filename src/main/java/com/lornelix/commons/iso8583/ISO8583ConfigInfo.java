/*
 * Holds a message layout's framing flags, header length and field definitions, keyed by field
 * number as a decimal string. Subclasses set the flags and call addField in their constructors,
 * and callers then look definitions up by number with getProperty.
 */
package com.lornelix.commons.iso8583;

import com.lornelix.commons.field.FieldProperty;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 8583 配置信息
 * 
 *
 */
public class ISO8583ConfigInfo {
	/** 名称 */
	protected String name;
	/** 是否包含8583包整体长度域 */
	protected boolean includeLength;
	/** 是否包含TPDU域 */
	protected boolean includeTpdu;
	/** 是否包含消息域 */
	protected boolean includeMsgid;
	/** 是否包含报文头 */
	protected boolean includeHead;
	/** 报文头长度 */
	protected int headLength = 6;

	/**
	 * LinkedHashMap keeps fields in insertion order; getFields hands out this live map, and
	 * setFields replaces it wholesale.
	 */
	protected HashMap fields = new LinkedHashMap();

	public void addField(FieldProperty property) {
		// A repeated index throws IllegalArgumentException naming that index; the index is passed
		// as a string, so MessageFormat prints 1000 as "1000" rather than "1,000".
		Object old = fields.put("" + property.getIndex(), property);
		if (old != null) {
			Object[] args = {"" + property.getIndex()};
			String msg = MessageFormat.format("8583包{0}域配置错误",args);
			throw new IllegalArgumentException(msg);
		}
	}

	public void addField(int index, String name, String key, String properties, int actuallength, int bufferlength, String format, String alignment) {
		FieldProperty fieldProperty = new FieldProperty();
		fieldProperty.setIndex(index);
		fieldProperty.setName(name);
		fieldProperty.setKey(key);
		fieldProperty.setProperty(properties);
		fieldProperty.setActualLength(actuallength);
		fieldProperty.setBufferLength(bufferlength);
		fieldProperty.setFormat(format);
		fieldProperty.setAlignment(alignment);
		addField(fieldProperty);
	}

	public HashMap getFields() {
		return fields;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public FieldProperty getProperty(int index) {
		// Builds the same key as addField, so getProperty(2) matches getProperty("2"), while "02"
		// finds nothing and returns null.
		return (FieldProperty) fields.get("" + index);
	}

	public FieldProperty getProperty(String index) {
		return (FieldProperty) fields.get(index);
	}

	public boolean isIncludeHead() {
		return includeHead;
	}

	public boolean isIncludeLength() {
		return includeLength;
	}

	public boolean isIncludeMsgid() {
		return includeMsgid;
	}

	public boolean isIncludeTpdu() {
		return includeTpdu;
	}

	public int getHeadLength() {
		return headLength;
	}

	public void setFields(HashMap fields) {
		this.fields = fields;
	}

	public void setIncludeHead(boolean includeHead) {
		this.includeHead = includeHead;
	}

	public void setIncludeLength(boolean includeLength) {
		this.includeLength = includeLength;
	}

	public void setIncludeMsgid(boolean includeMsgid) {
		this.includeMsgid = includeMsgid;
	}

	public void setIncludeTpdu(boolean includeTpdu) {
		this.includeTpdu = includeTpdu;
	}

	public void setHeadLength(int headLength) {
		this.headLength = headLength;
	}
}
