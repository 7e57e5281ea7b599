/*
 * Derives a MAC by XOR-folding a byte range into one 8-byte block, then feeding both halves, as
 * hex text, through single DES with the given key. The byte results are the bytes of the hex text
 * of the first four bytes of the final DES output. The String overloads hex-encode that result
 * once more.
 */
package com.lornelix.commons.crypto;

import com.lornelix.commons.utils.Utils;

public class MAC {

    public static byte[] mac(byte[] data, byte[] key) {
        return mac(data, 0, data.length, key);
    }

    /**
     * A negative offset is clamped to 0 and a len running past the end is trimmed. A null buffer,
     * an offset at or past the end, or len ≤ 0 returns null.
     */
    public static byte[] mac(byte[] buffer, int offset, int len, byte[] key) {

        if (offset < 0)
            offset = 0;


        byte[] result = null;

        if ((buffer != null) && buffer.length > offset && len > 0) {

            if (buffer.length < offset + len) {
                len = buffer.length - offset;
            }

            // Zero-pads to a multiple of 8: len 10 gives ((9/8)+1)*8 = 16, with the last 6 bytes
            // zero.
            byte[] paddedData = new byte[(((len - 1) / 8) + 1) * 8];
            System.arraycopy(buffer, offset, paddedData, 0, len);

            byte[] xorBlock = new byte[8];

            for (int i = 0; i < (paddedData.length / 8); i++) {
                for (int j = 0; j < 8; j++) {
                    xorBlock[j] ^= paddedData[i * 8 + j];
                }
            }

            String left = Utils.byteArrayToHexStr(xorBlock, 0, 4);
            String right = Utils.byteArrayToHexStr(xorBlock, 4, 4);

            // The hex text of four bytes forms one 8-byte block, which meets DES's no-padding
            // length rule.
            byte[] leftEncrypted = DES.encode(left.getBytes(), key);

            byte[] rightBytes = right.getBytes();
            for (int i = 0; i < leftEncrypted.length; i++) {
                rightBytes[i] ^= leftEncrypted[i];
            }

            // The right half's hex bytes XORed with the encrypted left half are encrypted again,
            // and only the first four output bytes are kept, as hex text.
            result = Utils.byteArrayToHexStr(DES.encode(rightBytes, key), 0, 4).getBytes();
        }
        return result;
    }


    public static String mac(byte[] data, String key) {
        byte[] bKey = Utils.hexStrToByteArray(key);

        byte[] mac = mac(data, bKey);
        return Utils.byteArrayToHexStr(mac);
    }


    public static String mac(String key, byte[] data) {
        return mac(data, key);
    }

}
