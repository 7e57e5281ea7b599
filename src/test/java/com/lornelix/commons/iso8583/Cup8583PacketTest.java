/*
 * Unit tests for Cup8583Packet and BitMap. One builds a request with TPDU, header, message id,
 * fields and a MAC in field 64, parses its bytes back, and checks each value and a byte-identical
 * repack. One checks that oversize values and a cut-off buffer raise ISO8583Exception. One covers
 * bitmap OR and empty bitmaps.
 */
package com.lornelix.commons.iso8583;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lornelix.commons.crypto.MAC;
import com.lornelix.commons.field.FieldException;
import com.lornelix.commons.utils.Utils;

import org.junit.Test;

import java.util.Arrays;

/** The packer that every message of the app goes through: packing, parsing back, and its refusals. */
public class Cup8583PacketTest {
	private static final String TAK = "0123456789ABCDEF";

	@Test
	public void packedRequestParsesBackFieldByField() throws Exception {
		byte[] key = Utils.hexStrToByteArray("00112233445566778899AABBCCDDEEFF00112233");
		Cup8583Packet req = new Cup8583Packet();
		req.setTpdu("6000000006");
		req.setHead("000300000000");
		req.setMsgid("0200");
		req.setField(3, "000000");
		req.setField(4, "1250");
		req.setField(35, "134567890123456789");
		req.setField(41, "10000001");
		req.setField(43, "Store");
		req.setField(62, Utils.toLLLVAR(key));
		// Bit 64 is set before the MAC input is taken from the buffer up to field 63. This matches
		// the parsed packet, which already carries bit 64 when its MAC is recomputed below.
		req.setBitmap(64, true);
		req.setField(64, MAC.mac(req.getBufferFromMsgID(63), TAK));

		Cup8583Packet rsp = new Cup8583Packet();
		rsp.parse(req.getBuffer());
		assertEquals("0200", rsp.getMsgid());
		// The amount comes back as 12 zero-padded digits, so "1250" reads as "000000001250".
		assertEquals("000000001250", rsp.getFieldAscValue(4));
		assertEquals("134567890123456789", rsp.getFieldAscValue(35));
		assertEquals("10000001", rsp.getFieldAscValue(41));
		// Field 43 is padded on the way out, so it is trimmed before comparison.
		assertEquals("Store", rsp.getFieldAscValue(43).trim());
		// substring(4) drops the four-character prefix ahead of the key's hex, so only the key
		// bytes are compared.
		assertEquals(Utils.byteArrayToHexStr(key), rsp.getField(62).toString().substring(4));
		assertEquals(MAC.mac(rsp.getBufferFromMsgID(63), TAK), rsp.getFieldAscValue(64));
		assertArrayEquals(req.getBuffer(), rsp.getBuffer());
	}

	@Test
	public void refusesTooLongValuesAndTruncatedPackets() throws Exception {
		Cup8583Packet req = new Cup8583Packet();
		try {
			req.setField(41, "123456789");
			fail("term id longer than 8");
		} catch (ISO8583Exception expected) {
			// The packet wraps the field's own FieldException, and the test checks that cause.
			assertEquals(FieldException.class, expected.getCause().getClass());
		}
		try {
			// "%0100d" formats 1 as 100 digits, one more than an LLVAR length can hold.
			req.setField(35, String.format("%0100d", 1));
			fail("an LLVAR value of more than 99 digits");
		} catch (ISO8583Exception expected) {
			assertEquals(FieldException.class, expected.getCause().getClass());
		}
		req.setTpdu("6000000006");
		req.setHead("000300000000");
		req.setMsgid("0200");
		req.setField(41, "10000001");
		req.setField(42, "898440300000001");
		byte[] data = req.getBuffer();
		try {
			// Cutting three bytes off the end shortens the last field, so the parse must fail
			// rather than accept a short value.
			new Cup8583Packet().parse(Arrays.copyOf(data, data.length - 3));
			fail("truncated packet parsed");
		} catch (ISO8583Exception expected) {
		}
	}

	@Test
	public void bitmapOperationsKeepTheLengthAndEmptyListsGiveEmptyMaps() {
		// Bits 2, 3 and 64 are counted from 1 at the leftmost bit. The first byte is 0110 0000 =
		// 0x60 and the last byte is 0x01, giving "6000000000000001" across 64 binary digits.
		BitMap merged = new BitMap(new int[] {2, 3}).or(new BitMap(new int[] {64}));
		assertEquals(64, merged.toBinaryString().length());
		assertEquals("6000000000000001", Utils.byteArrayToHexStr(merged.toByteArray()));
		// An empty "{}" list and a null list both give a bitmap with no bits set.
		assertTrue(new BitMap(64, "{}").isEmpty());
		assertTrue(new BitMap(64, (String) null).isEmpty());
	}
}
