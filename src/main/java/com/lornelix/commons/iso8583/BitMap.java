/*
 * Fixed-length bitmap indexed from 1 to size over a BitSet whose bit 0 stays unused, marking which
 * numbered fields are present. It is built from index arrays, a brace-wrapped index string or raw
 * bytes, and rendered back as a binary string or bytes with index 1 leftmost. Accessors reject
 * indexes outside 1..size, and the and, or, xor and andNot methods return new maps, leaving both
 * operands unchanged.
 */
package com.lornelix.commons.iso8583;

import com.lornelix.commons.field.FieldConstants;
import com.lornelix.commons.utils.Utils;

import java.util.BitSet;

/**
 * 位图
 * 
 *
 */
public class BitMap {

	/**
	 * BitMap
	 */
	private final BitSet bitset;	
	/**
	 * BitMap长度
	 */
	private final int size;
	
	/**
	 * 私有方法
	 * 
	 * @param bs
	 * @param nbits 位图长度
	 */
	private BitMap(BitSet bs, int nbits) {
		// Keeps the given BitSet without copying it; the bitwise methods pass in a fresh clone.
		this.bitset = bs;
		this.size   = nbits;
	}
	
	/**
	 * 默认64位，8字节
	 */
	public BitMap() {
		this(64);
	}
	
	/**
	 * 指定长度的BitMap
	 * 
	 * @param nbits 位图长度
	 */
	public BitMap(int nbits) {
		this(nbits, new int[0]);
	}

	/**
	 * 默认相应位置位，默认位图长度64位，8字节
	 * 
	 * @param bits
	 */
	public BitMap(int[] bits) {
		this(64, bits);
	}

	/**
	 * 16进制字符串得到的byte
	 * 
	 * @param buf
	 */
	public BitMap(byte[] buf) {
		this(buf, 0, buf.length);
	}

	/**
	 * 从off开始取len个字节
	 * 把byte[] buf转为BitMap
	 * 
	 * @param buf
	 * @param off
	 * @param len
	 */
	public BitMap(byte[] buf, int off, int len) {
		this(len * 8);
		String binStr = Utils.byteArrayToBinaryStr(buf, off, len);
		for (int i = 0; i < size(); i++) {
			// Character i maps to index i+1, so the first character marks field 1, and any
			// character other than '0' counts as set.
			if (binStr.charAt(i) != '0') {
				set(i + 1);
			}
		}
	}
	
	/**
	 * nbits指定长度，bits中存放为1的位置
	 * 
	 * @param nbits 位图长度
	 * @param bits 位图
	 */
	public BitMap(int nbits, int[] bits) {
		// One extra bit lets index nbits fit while index 0 goes unused.
		this.bitset = new BitSet(nbits + 1);
		this.size   = nbits;
		
		// A null or empty array sets nothing; an entry outside 1..nbits throws
		// IndexOutOfBoundsException from set.
		if (bits != null && bits.length>0) {
			for (int i = 0; i < bits.length; i++) {
				set(bits[i]);
			}
		}
	}
	
	/**
	 * 指定长度，bits字符串解析
	 * 
	 * @param nbits
	 * @param bits 格式：{1,25,31,32,33,34,35,...} 
	 */
	public BitMap(int nbits, String bits) {
		this(nbits);		
		
		if(Utils.isEmpty(bits)) {
			bits = "";
		}
		
		// 去除{}
		if(bits.startsWith("{")) {
			bits = bits.substring(1);
		}
		
		if(bits.endsWith("}")) {
			bits = bits.substring(0, bits.length()-1);
		}

		// 用逗号分割
		String[] indexTokens = bits.isEmpty() ? new String[0] : bits.split(FieldConstants.BITMAP_SEPARATOR);
		for(int i=0; i<indexTokens.length; i++) {
			this.set(Integer.parseInt(indexTokens[i]));
		}
	}
	
	/**
	 * 设置
	 */
	public void set(int index) {
		if (index <= 0 || index > this.size()) { 
			throw new IndexOutOfBoundsException("" + index); 
		}
		this.bitset.set(index);
	}

	/**
	 * 设置
	 */
	public void set(int index, boolean value) {
		if (index <= 0 || index > this.size()) { 
			throw new IndexOutOfBoundsException("" + index); 
		}
		this.bitset.set(index,value);
	}
	
	/**
	 * 清除
	 */
	public void unset(int index) {
        if (index <= 0 || index > size()) {
            throw new IndexOutOfBoundsException("" + index);
        }
        this.bitset.clear(index);
    }
	
	/**
	 * 清除
	 */
	public void clear(int index) {
		this.unset(index);
	}
	
	/**
	 * 检索该索引bit是否为1
	 */
	public boolean get(int index) {
		if (index <= 0 || index > this.size()) {
			throw new IndexOutOfBoundsException(""+index);
		}
		return this.bitset.get(index);
	}
	
	/**
	 * 是否为空
	 * 
	 * @return
	 */
	public boolean isEmpty() {
		return this.bitset.isEmpty();
	}
	
	/**
	 * 返回BitMap长度 
	 * 
	 * @return BitMap长度
	 */
	public int size() {
		return size;
	}
	
	/** 与操作 */
	public BitMap and(BitMap bitMap) {
		BitSet bs = (BitSet)this.bitset.clone();
		bs.and(bitMap.bitset);
		// The result takes the larger size, so a 64-bit map combined with a 128-bit map gives a
		// 128-bit map.
		return new BitMap(bs, Math.max(this.size, bitMap.size));
	}
	
	/** 或操作*/
	public BitMap or(BitMap bitMap) {
		BitSet bs = (BitSet)this.bitset.clone();
		bs.or(bitMap.bitset);
		return new BitMap(bs, Math.max(this.size, bitMap.size));		
	}
	
	/** 异或 */
	public BitMap xor(BitMap bitMap) {
		BitSet bs = (BitSet)this.bitset.clone();
		bs.xor(bitMap.bitset);
		return new BitMap(bs, Math.max(this.size, bitMap.size));
	}
	
	/** 与非 */
	public BitMap andNot(BitMap bitMap) {
		BitSet bs = (BitSet)this.bitset.clone();
		bs.andNot(bitMap.bitset);
		return new BitMap(bs, Math.max(this.size, bitMap.size));
	}
	
	/** 转Byte[]*/
	public byte[] toByteArray() {
		String binary = this.toBinaryString();
		return Utils.binaryStrToByteArray(binary);
	}
	
	/** 
	 * 把BitMap转为2进制字符串
	 * 
	 * @return binary string
	 */
	public String toBinaryString() {
		StringBuffer sb = new StringBuffer();
		// Bit 1 comes first: a 64-bit map with bits 2 and 3 gives "011" followed by 61 zeros.
		for (int i = 1; i <= this.size(); i++) {
			if (this.get(i)) {
				sb.append("1");
			} else {
				sb.append("0");
			}
		}
		return sb.toString();
	}
	
	@Override
	public String toString() {
		// Prints the set indexes, for example {2, 3}, not the binary string.
		return this.bitset.toString();
	}
}
