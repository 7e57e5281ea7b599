/*
 * Encrypts and decrypts with single DES in ECB mode without padding, taking key and data either as
 * raw bytes or as hex text. The hex-key overloads check for 16 hex characters, convert, and
 * delegate to the byte-array overloads. Those check for an 8-byte key, build a SecretKey through
 * getKey and create a fresh Cipher per call. Since nothing is padded, data must be a multiple of 8
 * bytes, otherwise doFinal fails and the error comes back as RuntimeException.
 */
package com.lornelix.commons.crypto;

import com.lornelix.commons.utils.Utils;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DES {

    /**
     * ECB with NoPadding transforms each 8-byte block on its own, so output length equals input
     * length.
     */
    private static final String TRANSFORMATION = "DES/ECB/NoPadding";

    /**
     * Turns 8 raw key bytes into a DES SecretKey through DESKeySpec; a key the spec rejects
     * becomes IllegalArgumentException.
     */
    private static Key getKey(byte[] key) {
        Key k = null;
        try {
            DESKeySpec desKeySpec = new DESKeySpec(key);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            k = keyFactory.generateSecret(desKeySpec);
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            // ignore
        }

        return k;
    }

    /**
     * Hex in, hex out. For example, a 16-character key and 32 hex characters of data give two
     * blocks and 32 hex characters back. Only the key is validated here, not the data.
     */
    public static String encode(String data, String key) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }

        if (!Utils.isHexStr(key, 16)) {
            throw new IllegalArgumentException("invalid key");
        }

        byte[] bKey = Utils.hexStrToByteArray(key);
        byte[] bData = Utils.hexStrToByteArray(data);
        byte[] ret = encode(bData, bKey);
        return Utils.byteArrayToHexStr(ret);
    }

    /**
     * Same key check as the string form, but data and result stay as raw bytes.
     */
    public static byte[] encode(byte[] data, String key) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }

        if (!Utils.isHexStr(key, 16)) {
            throw new IllegalArgumentException("invalid key");
        }

        byte[] bKey = Utils.hexStrToByteArray(key);
        return encode(data, bKey);
    }

    /**
     * The length check runs before getKey so a wrong-size key fails with "invalid key". Any later
     * error, including IllegalArgumentException from getKey, is rethrown as RuntimeException by
     * the catch below.
     */
    public static byte[] encode(byte[] data, byte[] key) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }

        if (key.length != 8) {
            throw new IllegalArgumentException("invalid key");
        }

        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Reverse of the string encode; the ciphertext hex must decode to whole 8-byte blocks.
     */
    public static String decode(String data, String key) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }

        if (!Utils.isHexStr(key, 16)) {
            throw new IllegalArgumentException("invalid key");
        }

        byte[] bKey = Utils.hexStrToByteArray(key);
        byte[] bData = Utils.hexStrToByteArray(data);
        byte[] ret = decode(bData, bKey);
        return Utils.byteArrayToHexStr(ret);
    }

    public static byte[] decode(byte[] data, String key) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }

        if (!Utils.isHexStr(key, 16)) {
            throw new IllegalArgumentException("invalid key");
        }

        byte[] bKey = Utils.hexStrToByteArray(key);
        return decode(data, bKey);
    }

    /**
     * Mirrors the byte encode in DECRYPT_MODE, with the same key rule and exception wrapping.
     */
    public static byte[] decode(byte[] data, byte[] key) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }

        if (key.length != 8) {
            throw new IllegalArgumentException("invalid key");
        }


        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(key));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }


}
