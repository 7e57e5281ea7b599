/*
 * Holds one ISO 8583 message as optional header parts (TPDU, head, message id) kept as hex
 * strings, a bitmap, and a map of Field objects keyed by field number. The setField overloads
 * store a field and set its bit, so the bitmap and the map move together. getBuffer writes the
 * header parts, then the bitmap, then each field whose bit is set from 2 upward; parse does the
 * reverse, moving one shared cursor through the bytes. A config must be set before parse, format,
 * setHead or the setField overloads that take a String or byte[]. Without a config, getBuffer
 * returns null.
 */
package com.lornelix.commons.iso8583;

import com.lornelix.commons.field.BufferOffset;
import com.lornelix.commons.field.Field;
import com.lornelix.commons.field.FieldException;
import com.lornelix.commons.field.FieldProperty;
import com.lornelix.commons.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

public class ISO8583Packet {
	
	/** 8583包唯一标识 */
	private final String id = UUID.randomUUID().toString();
	/** 域Map */
	private HashMap fieldMap = new HashMap();
	/** MAP (64bit) */
	private BitMap bitmap = new BitMap(64);
	
	/** 8583打包配置信息*/
	private ISO8583ConfigInfo configInfo;
	
	/**
	 * The three header parts are held as hex text; getBuffer turns each one back into bytes with
	 * hexStrToByteArray.
	 */
	private String tpdu;
	private String head;
	private String msgid;
	
	/**
	 * 构造8583包对象
	 */
	public ISO8583Packet() {
	}
	
	public ISO8583Packet(ISO8583ConfigInfo configInfo) {
		this();
		this.configInfo = configInfo;
	}
	
	public String getBitmap() {
		return this.bitmap.toBinaryString();
	}
	
	public BitMap getBitMap() {
		return bitmap;
	}
	
	/**
	 * Returns false instead of throwing when the index is 0 or less, or beyond the bitmap size, so
	 * callers can probe any index.
	 */
	public boolean getBitmap(int index) {
		if (this.bitmap == null || index <=0 || this.bitmap.size() < index)
			return false;
		return this.bitmap.get(index);
	}
	
	public boolean getBitmap(String index) {
		return getBitmap(Utils.strToInt(index));
	}

	public String getId() {
		return id;
	}
	
	/**
	 * 获取8583包中域数据
	 * @return byte[] 包数据
	 */
	public byte[] getBuffer() {
		byte[] data;

		/* 如果配置信息为空，不能完成数据包组包 */
		if(this.configInfo == null)
			data = null;
		else {
			// Every failure is rethrown as ISO8583Exception, including the missing-field case
			// raised inside this block.
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				
				/* 是否包含包长度域 */
				if(this.configInfo.isIncludeLength()) {
					// Two bytes are reserved here because the length is only known once the whole
					// message has been written.
					byte[] lengthPlaceholder = new byte[2];
					baos.write(lengthPlaceholder);
				}
				
				/* 是否包含TPDU域 */
				if(this.configInfo.isIncludeTpdu()) {
					byte[] tmp = Utils.hexStrToByteArray(this.tpdu);
					baos.write(tmp);
				}
				
				/* 是否包含Head域 */
				if(this.configInfo.isIncludeHead()) {
					byte[] tmp = Utils.hexStrToByteArray(this.head);
					baos.write(tmp);
				}

				/* 是否包含MsgID域 */
				if(this.configInfo.isIncludeMsgid()) {
					byte[] tmp = Utils.hexStrToByteArray(this.msgid);
					baos.write(tmp);
				}

				/* Bitmap域 */
				byte[] tmp = this.bitmap.toByteArray();
				baos.write(tmp);
					
				/* 各个域数据 */
				for(int i=2;i<=this.bitmap.size();i++) {

					// A bit set with no stored field throws. A bit turned on with setBitmap(int)
					// therefore needs a matching field before encoding.
					if(this.getBitmap(i)) {
						Field field = this.getField(i);
						
						/* 各个域是否存在 */
						if(field == null)
							throw new ISO8583Exception("域" + i + "不存在");
						else
							baos.write(field.getFieldData());
					}
				}
				
				data = baos.toByteArray();

				/* 包长度 */
				if(this.configInfo.isIncludeLength()) {
					// The length leaves out the two length bytes themselves. For example, 300
					// bytes after the placeholder give 302 in total and a stored value of 300.
					// Bytes 2 and 3 of the converted int are copied into the placeholder.
					byte[] lengthBytes = Utils.intToByteArray(data.length - 2);
					System.arraycopy(lengthBytes, 2, data, 0, 2);
				}
			}catch(Exception e) {
				throw new ISO8583Exception("获取8583包数据出错", e);
			}
		}
		
		return data;
	}
	
	/**
	 * Writes only the bitmap and fields 2 to lastField, with no length, TPDU, head or message id,
	 * and does not read the config. A lastField of 0 or less, or one past the bitmap size, means
	 * every field; for example, 0 with a 64-bit map covers fields 2 to 64.
	 */
	public byte[] getBufferFromBitmap(int lastField) {
		if (lastField <=0 || lastField > this.bitmap.size()) {
			lastField = this.bitmap.size();
		}
		
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			/* Bitmap域 */
			byte[] tmp = this.bitmap.toByteArray();
			baos.write(tmp);
				
			/* 各个域数据 */
			for(int i=2;i<=lastField;i++) {

				if(this.getBitmap(i)) {
					Field field = this.getField(i);
					
					/* 各个域是否存在 */
					if(field == null)
						throw new ISO8583Exception("域" + i + "不存在");
					else
						baos.write(field.getFieldData());
				}
			}
			
			return baos.toByteArray();
		} catch(Exception e) {
			throw new ISO8583Exception("获取8583包数据出错", e);
		}
	}	
	
	/**
	 * Same as getBufferFromBitmap, but the message id bytes come first whatever the config says,
	 * so msgid must already be set.
	 */
	public byte[] getBufferFromMsgID(int lastField) {
		if (lastField <=0 || lastField > this.bitmap.size()) {
			lastField = this.bitmap.size();
		}
		
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			/* MsgID域 */
			byte[] tmp = Utils.hexStrToByteArray(this.msgid);
			baos.write(tmp);
			
			/* Bitmap域 */
			tmp = this.bitmap.toByteArray();
			baos.write(tmp);
				
			/* 各个域数据 */
			for(int i=2;i<=lastField;i++) {

				if(this.getBitmap(i)) {
					Field field = this.getField(i);
					
					/* 各个域是否存在 */
					if(field == null)
						throw new ISO8583Exception("域" + i + "不存在");
					else
						baos.write(field.getFieldData());
				}
			}
			
			return baos.toByteArray();
		} catch(Exception e) {
			throw new ISO8583Exception("获取8583包数据出错", e);
		}
	}
	
	/**
	 * 获取打包配置信息
	 * @return ISO8583ConfigInfo 打包配置
	 */
	public ISO8583ConfigInfo getConfigInfo() {
		return this.configInfo;
	}
	
	/**
	 * 获取域信息
	 * @param index 域索引号
	 * @return Field 域
	 */
	public Field getField(int index) {
		return this.getField(String.valueOf(index));
	}

	/**
	 * 获取域信息
	 * @param index 域索引号
	 * @return Field 域
	 */
	private Field getField(String index) {
		return (Field)this.fieldMap.get(index);
	}
	
	/**
	 * 获取域实际对应ASC字符串
	 * @param index 域索引号
	 * @return String ASC字符串
	 */
	private String getFieldAscValue(String index) {
		Field field = this.getField(index);
		
		return field == null ? null : field.getAscString();
	}
	
	/**
	 * 获取域实际对应ASC字符串
	 * @param index 域索引号
	 * @return String ASC字符串
	 */
	public String getFieldAscValue(int index) {
		return this.getFieldAscValue(String.valueOf(index));
	}
	
	/**
	 * 获取域实际对应ASC字符串
	 * @param index 域索引号
	 * @param startPos 起始截取字符位置
	 * @param endPos 结束截取字符位置
	 * @return String 字符截取串
	 */
	public String getFieldAscValue(int index, int startPos, int endPos) {
		// Swapping the bounds makes the order of startPos and endPos unimportant, and both are
		// then clamped to the byte length. For "ABCDEF", (4,1) gives "BCD" and (2,99) gives
		// "CDEF". Positions count bytes in the platform default charset, not characters.
		int start = Math.min(startPos, endPos);
		int end = Math.max(startPos, endPos);
		
		String s = this.getFieldAscValue(index);
		// A missing or empty field gives "" here, while the single-argument overload returns null
		// for a missing field.
		if(s == null || s.length() <= 0)
			return "";
		
		byte[] b = s.getBytes();
		start = Math.min(start, b.length);
		end = Math.min(end, b.length);
		
		return new String(b, start, end-start);
	}

	/**
	 * 获取域16进制显示
	 * @param index 域索引号
	 * @return 指定索引域16进制串
	 */
	public String getFieldHexDump(int index) {
		Field field = this.getField(index);
		return field == null ? null : field.toString();
	}
	
	/**
	 * 获取域信息
	 * @return 域信息
	 */
	public HashMap getFieldMap() {
		// This is the map the packet itself uses, so puts made through it do not touch the bitmap.
		return this.fieldMap;
	}
	
	/**
	 * 获取包头域
	 * @return String 包头域
	 */
	public String getHead() {
		return this.head;
	}

	/**
	 * 获取包类型域
	 * @return String 包类型域
	 */
	public String getMsgid() {
		return this.msgid;
	}

	/**
	 * 获取TPDU
	 * @return String TPDU
	 */
	public String getTpdu() {
		return this.tpdu;
	}
	
	/**
	 * 根据8583包配置解析byte数组的实际数据
	 * @param data 字节数组
	 */
	public void parse(byte[] data) throws ISO8583Exception {
		parse(data, 0);
	}
	
	/**
	 * 根据8583包配置解析byte数组的实际数据
	 * @param data 字节数组
	 * @param offset 包解析开始偏移量
	 */
	public void parse(byte[] data, int offset) {
		try {
			// The same cursor object is passed to Field.parseField, which moves it past each field
			// it reads, so fields must be read in bit order.
			BufferOffset cursor = new BufferOffset(offset);
			
			/* 跳过包长度域 */
			if(this.configInfo.isIncludeLength()) {
				// The length bytes are skipped and not checked against the data size.
				cursor.offset += 2;
			}
			
			/* 获取TPDU域 */
			if(this.configInfo.isIncludeTpdu()) {
				// The TPDU is read as a fixed 5 bytes and the message id as 2 bytes; the head
				// length comes from the config.
				this.tpdu = Utils.byteArrayToHexStr(data, cursor.offset, 5);
				cursor.offset += 5;
			}
			
			/* 获取头域 */
			if(this.configInfo.isIncludeHead()) {
				this.head = Utils.byteArrayToHexStr(data, cursor.offset, this.configInfo.getHeadLength());
				cursor.offset += this.configInfo.getHeadLength();
			}
			
			/* 获取包类型域 */
			if(this.configInfo.isIncludeMsgid()) {
				this.msgid = Utils.byteArrayToHexStr(data, cursor.offset, 2);
				cursor.offset += 2;
			}
			
			// Exactly 8 bytes are always read here, giving a 64-bit map. fieldMap is not cleared,
			// so entries from earlier calls stay unless a parsed field replaces them.
			this.bitmap = new BitMap(data, cursor.offset, 8);	
			cursor.offset += 8;

			/* 解析配置中的域 */
			for(int i=2;i<=this.bitmap.size();i++) {
				String index = null;

				if(this.bitmap.get(i)) {
					index = String.valueOf(i);
					// The config supplies the layout that tells parseField how many bytes field i
					// takes.
					FieldProperty fp = this.configInfo.getProperty(i);
					Field field = Field.parseField(fp, data, cursor);
					
					/* 设置域 */
					fieldMap.put(index, field);
				}
			}
		} catch(FieldException e) {
			// A FieldException keeps only its message; every other exception keeps its cause as
			// well.
			throw new ISO8583Exception(e.getMessage());
		} catch(Exception e) {
			throw new ISO8583Exception(e.getMessage(), e);
		}
	}
	
	/**
	 * 设置 BitMap
	 * @param bitmap BitMap
	 */
	public void setBitmap(BitMap bitmap) {
		if (bitmap == null) {
			throw new IllegalArgumentException("bitmap=null");
		}
		this.bitmap = bitmap;
	}
	
	/**
	 * 设置 BitMap
	 * @param bitmapBytes BitMap 8字节或16字节
	 */
	public void setBitmap(byte[] bitmapBytes) {
		if (bitmapBytes == null) {
			throw new IllegalArgumentException("无效位图数据");
		}
		// Only 8 or 16 bytes are accepted, that is 64 or 128 bits.
		if (bitmapBytes.length != 8 && bitmapBytes.length != 16) {
			throw new IllegalArgumentException("无效位图数据");
		}
		this.bitmap = new BitMap(bitmapBytes);
	}
	
	/**
	 * 设置 BitMap 位
	 * @param index Bit 起始索引值
	 * @param exist 是否存在域
	 */
	public void setBitmap(int index, boolean exist) {
		// The range is 1 to 128 whatever the size of the current bitmap.
		if (index < 1 || index > 128) {
			throw new IllegalArgumentException("index=" + index);
		}
		this.bitmap.set(index, exist);
	}
	
	/**
	 * 设置 BitMap 位
	 * @param index Bit 起始索引值
	 * @param exist 是否存在域
	 */
	private void setBitmap(String index, boolean exist) {
		if (index == null) {
			throw new IllegalArgumentException("index=null");
		}
		// Only digits are allowed, so "-1" or " 2" is rejected before Integer.parseInt is called.
		if (!index.matches("\\d+")) {
			throw new IllegalArgumentException("index=" + index);
		}
		this.setBitmap(Integer.parseInt(index), exist);
	}
	
	/**
	 * 设置 BitMap 位
	 * @param index Bit 起始索引值
	 */
	public void setBitmap(int index) {
		this.setBitmap(index, true);
	}
	
	/**
	 * 取消设置 BitMap 位
	 * @param index Bit 起始索引值
	 */
	public void unsetBitmap(int index) {
		this.setBitmap(index, false);
	}
	
	/**
	 * 设置 BitMap
	 * @param bitmap BitMap 16进制字符串或二进制字符串
	 */
	public void setBitmap(String bitmap) {
		if (bitmap == null) {
			throw new IllegalArgumentException("bitmap=null");
		}
		// matches() must cover the whole string, and only uppercase hex of 16 or 32 characters is
		// accepted. Hex is tried first, so 16 characters of 0s and 1s are read as hex; 64 or 128
		// binary digits go to the binary branch.
		if (bitmap.matches("^[0-9A-F]{16}|[0-9A-F]{32}$")) {
			this.setBitmap(Utils.hexStrToByteArray(bitmap));
		} else if (bitmap.matches("^[0-1]{64}|[0-1]{128}$")) {
			this.setBitmap(Utils.binaryStrToByteArray(bitmap));
		} else {
			throw new IllegalArgumentException("bitmap:" + bitmap);
		}
	}
	
	/**
	 * 设置8583打包配置
	 * @param configInfo 打包配置
	 */
	public void setConfigInfo(ISO8583ConfigInfo configInfo) {
		this.configInfo = configInfo;
	}

	/**
	 * 设置域数据
	 * @param field 域
	 */
	public void setField(Field field) {
		// The map key and the bit both come from the field's own property index.
		if (field == null || field.getFieldProperty() == null) {
			throw new IllegalArgumentException("域数据无效");
		}
		String fieldId = String.valueOf(field.getFieldProperty().getIndex());
		this.fieldMap.put(fieldId, field);
		
		/* 设置位图 */
		this.setBitmap(fieldId, true);
	}

	/**
	 * 设置域数据
	 * @param fieldId 域索引
	 * @param field 域
	 */
	private void setField(String fieldId, Field field) {
	
		// The key comes from the argument, not from the field's property, so the two can differ.
		this.fieldMap.put(fieldId, field);
		
		/* 设置位图 */
		this.setBitmap(fieldId, true);
	}	

	/**
	 * 设置域数据
	 * @param fieldId 域索引
	 * @param field 域
	 */
	public void setField(int fieldId, Field field) {
		this.setField(String.valueOf(fieldId), field);
	}

	/**
	 * 设置域数据，域数据为字符串
	 * @param fieldId 域索引
	 * @param value 域值
	 */
	private void setField(String fieldId, String value) {
	
		// The lookup uses the string key in the config's field table, so the config must be set
		// first; an unknown index throws.
		FieldProperty oneFieldProperty = 
			(FieldProperty)this.configInfo.getFields().get(fieldId);

		if(oneFieldProperty == null)
			throw new IllegalArgumentException("没有对应的域配置:" + fieldId);
			
		Field field = new Field(oneFieldProperty);
		try {
			field.setFieldData(value);
		} catch (Exception e) {
			// Any failure while setting the string value is wrapped; the byte[] overload below
			// does not wrap.
			throw new ISO8583Exception(e);
		}
		
		this.fieldMap.put(fieldId, field);
		
		/* 设置位图 */
		this.setBitmap(fieldId, true);
	}

	/**
	 * 设置域数据，域数据为字符串
	 * @param fieldId 域索引
	 * @param value 域值
	 */
	public void setField(int fieldId, String value) {
		this.setField(fieldId + "", value);
	}
	
	/**
	 * 设置域数据，域数据为字节数组
	 * @param fieldId 域索引
	 * @param value 域值（字节数组）
	 */
	private void setField(String fieldId, byte[] value) {
	
		FieldProperty oneFieldProperty = 
			(FieldProperty)this.configInfo.getFields().get(fieldId);

		if(oneFieldProperty == null)
			throw new IllegalArgumentException("没有对应的域配置:" + fieldId);
			
		Field field = new Field(oneFieldProperty);
		field.setFieldData(value);
		
		this.fieldMap.put(fieldId, field);
		
		/* 设置位图 */
		this.setBitmap(fieldId, true);
	}
	
	/**
	 * 设置域数据，域数据为字节数组
	 * @param fieldId 域索引
	 * @param value 域值（字节数组）
	 */
	public void setField(int fieldId, byte[] value) {
		this.setField(String.valueOf(fieldId), value);
	}

	/**
	 * 设置包头信息(16进制字符串)
	 * @param head Head
	 */
	public void setHead(String head) {
		if(this.configInfo.isIncludeHead()) {
			// The string must be hex of exactly headLength*2 characters. When the config leaves
			// out the head, the call is ignored.
			if (Utils.isHexStr(head, this.configInfo.getHeadLength() * 2))
				this.head = head;
			else
				throw new IllegalArgumentException("head=" + head);
		}
	}

	/**
	 * 设置包头信息(BYTE[])
	 * @param head Head
	 */
	public void setHead(byte[] head) {
		if(this.configInfo.isIncludeHead()){
			if (head == null)
				throw new IllegalArgumentException("head=null");
			
			if (head.length != this.configInfo.getHeadLength()){
				throw new IllegalArgumentException("head=" + Utils.byteArrayToHexStr(head));
			}
			this.head = Utils.byteArrayToHexStr(head);
		}
	}
	
	/**
	 * 设置消息类型
	 * @param msgid 消息类型
	 */
	public void setMsgid(String msgid) {
		// Only the length is checked. Four characters become 2 bytes in getBuffer, matching the 2
		// bytes parse reads.
		if (msgid == null || msgid.length() != 4)
			throw new IllegalArgumentException("无效消息类型:" + msgid);
		
		this.msgid = msgid;
	}

	/**
	 * 设置TPDU
	 * @param tpdu TPDU
	 */
	public void setTpdu(byte[] tpdu) {
		if(tpdu == null || tpdu.length != 5)
			throw new IllegalArgumentException("无效TPDU");
		
		this.tpdu = Utils.byteArrayToHexStr(tpdu, 0, 5);
	}

	/**
	 * 设置TPDU
	 * @param tpdu TPDU(String类型)
	 */
	public void setTpdu(String tpdu) {
		// Longer strings are cut to their first 10 characters (5 bytes); the content is not
		// checked to be hex.
		if(tpdu == null || tpdu.length() < 10)
			throw new IllegalArgumentException("无效TPDU");
			
		this.tpdu = tpdu.substring(0, 10);
	}

	public int size() {
		// Builds the whole message just to measure it, and gives 0 when there is no config.
		byte[] data = this.getBuffer();
		return data == null ? 0 : data.length;
	}
	
	/**
	 * 格式化8583包
	 * @return String 
	 */
	public String format() {

		StringBuffer buf = new StringBuffer();
		
		if(this.configInfo.isIncludeTpdu()) {
			buf.append("TPDU:" + this.tpdu);
			buf.append("\r\n");
		}

		if(this.configInfo.isIncludeHead()) {
			buf.append("HEAD:" + this.head);
			buf.append("\r\n");
		}
		
		if(this.configInfo.isIncludeMsgid()) {
			buf.append("MSGID:" + this.msgid);
			buf.append("\r\n");
		}

		// The bitmap is printed in hex, binary and BitMap.toString form, and only when the config
		// includes the message id.
		if(this.configInfo.isIncludeMsgid()) {
			String data = Utils.byteArrayToHexStr(this.bitmap.toByteArray());
			buf.append("BITMAP:" + data);
			buf.append("\r\n");
			buf.append("BITMAP:" + this.bitmap.toBinaryString());
			buf.append("\r\n");
			buf.append("BITMAP:" + this.bitmap);
			buf.append("\r\n");
		}
		
		for(int i=2;i<=this.bitmap.size();i++) {
			
			if(this.getBitmap(i)) {
				String fieldId = String.valueOf(i);
				Field field = this.getField(i);
				String hex = field.toString();
				String asc = field.getAscString();

				/* 第35、36域数据以X掩盖，不显示 */
				if(i==35 || i==36) {
					byte[] tmp = hex.getBytes();
					Arrays.fill(tmp, (byte)'X');
					hex = new String(tmp);
					tmp = asc.getBytes();
					Arrays.fill(tmp, (byte)'X');
					asc = new String(tmp);
				}
				
				String msg = MessageFormat.format("第{0}域数据(HEX):{1}", new Object[]{fieldId, hex});
				buf.append(msg);
				buf.append("\r\n");

				msg = MessageFormat.format("第{0}域数据(ASC):{1}", new Object[]{fieldId, asc});
				buf.append(msg);
				buf.append("\r\n");
			}
		}
		
		return buf.toString();
	}
	
	/**
	 * 重写toString()方法
	 */
	@Override
	public String toString() {
		// Renders the full getBuffer output as hex, so it depends on the config in the same way.
		return Utils.byteArrayToHexStr(this.getBuffer());
	}
}
