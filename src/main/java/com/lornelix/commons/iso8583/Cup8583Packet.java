/*
 * Packet preset to the Cup8583ConfigInfo layout unless another configuration is supplied.
 */
package com.lornelix.commons.iso8583;

/**
 * @description 银联终端参数8583报文
 *
 */
public class Cup8583Packet extends ISO8583Packet {

	public Cup8583Packet() {
		this(new Cup8583ConfigInfo());
	}

	public Cup8583Packet(ISO8583ConfigInfo configInfo) {
		super(configInfo);
	}
}
