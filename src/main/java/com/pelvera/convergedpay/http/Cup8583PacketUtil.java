/*
 * Network and key helpers that rest on the realm_properties raw resource. loadRealm reads host,
 * port, http_url and rsa_public_key fresh on every call. sendRecv connects to host:port, sends one
 * length-framed Cup8583Packet and parses the single reply. genKEK fills caller-provided arrays
 * with a random key, its RSA-encrypted form and a check value.
 */
package com.pelvera.convergedpay.http;

import android.content.Context;
import android.util.Base64;

import com.lornelix.commons.crypto.TripleDES;
import com.lornelix.commons.iso8583.Cup8583Packet;
import com.pelvera.convergedpay.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Properties;

import javax.crypto.Cipher;

public class Cup8583PacketUtil {
	/**
	 * Milliseconds, used both for connecting and for each blocking read.
	 */
	private static final int TIMEOUT = 5000;

	/** 读取raw/realm_properties：host、port、http_url、rsa_public_key */
	static Properties loadRealm(Context context) throws Exception {
		// The stream is closed in finally even if loading the properties fails.
		InputStream is = context.getResources().openRawResource(R.raw.realm_properties);
		try {
			Properties prop = new Properties();
			prop.load(is);
			return prop;
		} finally {
			is.close();
		}
	}

	/** 发送8583报文（2字节长度+报文）并接收应答 */
	public static Cup8583Packet sendRecv(Context context, Cup8583Packet req) throws Exception {
		Properties prop = loadRealm(context);
		Socket socket = new Socket();
		try {
			// A missing or non-numeric port throws NumberFormatException before any connection is
			// made.
			socket.connect(new InetSocketAddress(prop.getProperty("host"), Integer.parseInt(prop.getProperty("port"))), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			byte[] data = req.getBuffer();
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			// writeShort sends the low 16 bits of the length as two big-endian bytes.
			out.writeShort(data.length);
			out.write(data);
			out.flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			// The reply uses the same framing: an unsigned 2-byte length, then readFully blocks
			// until that many bytes arrive or the timeout or end of stream throws.
			byte[] buf = new byte[in.readUnsignedShort()];
			in.readFully(buf);
			Cup8583Packet rsp = new Cup8583Packet();
			rsp.parse(buf);
			return rsp;
		} finally {
			socket.close();
		}
	}

	/** 生成KEK，用主机公钥加密，并计算检查值（3DES加密8字节0取前4字节） */
	public static void genKEK(Context context, byte[] kek, byte[] kekByPub, byte[] kekCkVal) throws Exception {
		// The key length is set by the size of the caller's kek array.
		new SecureRandom().nextBytes(kek);
		byte[] keyBytes = Base64.decode(loadRealm(context).getProperty("rsa_public_key"), Base64.DEFAULT);
		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		byte[] enc = cipher.doFinal(kek);
		// Only kekByPub.length bytes are copied, so the caller sizes it to the RSA output, which
		// is as long as the key modulus; a longer array makes arraycopy throw.
		System.arraycopy(enc, 0, kekByPub, 0, kekByPub.length);
		byte[] ckVal = TripleDES.encode(new byte[8], kek);
		// The copy length follows kekCkVal, not the length of the cipher output.
		System.arraycopy(ckVal, 0, kekCkVal, 0, kekCkVal.length);
	}
}
