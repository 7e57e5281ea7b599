/*
 * Wraps a configurable DES or Triple DES transformation for encrypting and decrypting hex text or
 * bytes. The transformation is fixed at construction, and its prefix, read through isTripleDES,
 * decides which key lengths the checks accept and which key factory getKey uses. String-key
 * overloads validate the key hex and call the byte-key overloads. There a 16-byte key is expanded
 * to 24 bytes and a new Cipher is created per call. The only state is the immutable transformation
 * string, so calls share nothing else.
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
import javax.crypto.spec.DESedeKeySpec;

public class DESCipher {

    /**
     * Starts with "DES" or "DESede" and was accepted by Cipher.getInstance; set once in the
     * constructor.
     */
    private final String transformation;

    /**
     * Default is Triple DES in ECB with PKCS5 padding, so any data length is accepted on encrypt.
     */
    public DESCipher() {
        this("DESede/ECB/PKCS5Padding");
    }

    public DESCipher(String transformation) {
        if (transformation == null) {
            throw new IllegalArgumentException("transformation is null");
        }
        if (!transformation.startsWith("DESede") && !transformation.startsWith("DES")) {
            throw new IllegalArgumentException(transformation);
        }
        try {
            // Probing getInstance here makes an unknown mode or padding fail at construction with
            // IllegalArgumentException rather than on first encode or decode.
            Cipher.getInstance(transformation);
        } catch (Exception e) {
            String message = "invalid transformation:" + transformation;
            throw new IllegalArgumentException(message, e);
        }

        this.transformation = transformation;
    }

    /**
     * A "DESede" prefix selects Triple DES; any other accepted prefix means single DES.
     */
    private boolean isTripleDES() {
        return transformation.startsWith("DESede");
    }

    /**
     * Builds a 24-byte K1K2K1 key from a 16-byte K1K2 key. Bytes 0-15 are copied as they are, then
     * bytes 0-7 are repeated at 16-23. The caller must pass at least 16 bytes.
     */
    private byte[] expandDKey2TKey(byte[] dkey) {
        byte[] tkey = new byte[24];

        System.arraycopy(dkey, 0, tkey, 0, 16);
        System.arraycopy(dkey, 0, tkey, 16, 8);

        return tkey;
    }

    /**
     * Picks DESedeKeySpec or DESKeySpec by mode; all three key-construction exceptions are turned
     * into IllegalArgumentException.
     */
    private Key getKey(byte[] key) {
        try {

            Key k;
            if (isTripleDES()) {
                DESedeKeySpec desKeySpec = new DESedeKeySpec(key);
                SecretKeyFactory kf = SecretKeyFactory.getInstance("DESede");
                k = kf.generateSecret(desKeySpec);
            } else {
                DESKeySpec desKeySpec = new DESKeySpec(key);
                SecretKeyFactory kf = SecretKeyFactory.getInstance("DES");
                k = kf.generateSecret(desKeySpec);
            }
            return k;
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }

    }

    /**
     * Triple DES takes 32 or 48 hex characters (16 or 24 bytes) and single DES takes 16 (8 bytes).
     * Data must be hex of even length so it converts to whole bytes.
     */
    public String encode(String data, String key) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }

        if (isTripleDES()) {
            if (!Utils.isHexStr(key, 32) && !Utils.isHexStr(key, 48)) {
                throw new IllegalArgumentException("invalid key");
            }
        } else {
            if (!Utils.isHexStr(key, 16)) {
                throw new IllegalArgumentException("invalid key");
            }
        }


        if (!Utils.isHexStr(data) || data.length() % 2 != 0) {
            throw new IllegalArgumentException("invalid data:" + data);
        }


        byte[] bKey = Utils.hexStrToByteArray(key);
        byte[] bData = Utils.hexStrToByteArray(data);
        byte[] ret = encode(bData, bKey);
        return Utils.byteArrayToHexStr(ret);
    }

    /**
     * Same key rule as the string form, with no check on the data.
     */
    public byte[] encode(byte[] data, String key) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }

        if (isTripleDES()) {
            if (!Utils.isHexStr(key, 32) && !Utils.isHexStr(key, 48)) {
                throw new IllegalArgumentException("invalid key");
            }
        } else {
            if (!Utils.isHexStr(key, 16)) {
                throw new IllegalArgumentException("invalid key");
            }
        }

        byte[] bKey = Utils.hexStrToByteArray(key);
        return encode(data, bKey);
    }

    /**
     * Key length traced: 16 bytes is expanded to 24 in either mode, 24 passes in either mode, and
     * 8 passes only when not triple. So an 8-byte key with DESede throws "invalid key". Setup
     * errors, including IllegalArgumentException from getKey, come out as RuntimeException.
     */
    public byte[] encode(byte[] data, byte[] key) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }

        // single DES also accepts an 8-byte key
        if (key.length == 16) {
            key = expandDKey2TKey(key);
        } else if (key.length != 24 && (isTripleDES() || key.length != 8)) {
            throw new IllegalArgumentException("invalid key");
        }


        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }


    /**
     * Ciphertext hex must be a multiple of 16 characters, that is whole 8-byte blocks; for example
     * 32 characters is two blocks.
     */
    public String decode(String data, String key) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }
        if (isTripleDES()) {
            if (!Utils.isHexStr(key, 32) && !Utils.isHexStr(key, 48)) {
                throw new IllegalArgumentException("invalid key");
            }
        } else {
            if (!Utils.isHexStr(key, 16)) {
                throw new IllegalArgumentException("invalid key");
            }
        }


        if (!Utils.isHexStr(data) || data.length() % 16 != 0) {
            throw new IllegalArgumentException("invalid data:" + data);
        }

        byte[] bKey = Utils.hexStrToByteArray(key);
        byte[] bData = Utils.hexStrToByteArray(data);
        byte[] ret = decode(bData, bKey);
        return Utils.byteArrayToHexStr(ret);
    }

    /**
     * Same key check as the byte-data encode, then delegates to the byte-key decode.
     */
    public byte[] decode(byte[] data, String key) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }

        if (isTripleDES()) {
            if (!Utils.isHexStr(key, 32) && !Utils.isHexStr(key, 48)) {
                throw new IllegalArgumentException("invalid key");
            }
        } else {
            if (!Utils.isHexStr(key, 16)) {
                throw new IllegalArgumentException("invalid key");
            }
        }

        byte[] bKey = Utils.hexStrToByteArray(key);
        return decode(data, bKey);
    }

    /**
     * Same key rule and exception wrapping as the byte encode, in DECRYPT_MODE. With a padded
     * transformation, doFinal removes the padding, so output can be shorter than input.
     */
    public byte[] decode(byte[] data, byte[] key) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }

        // single DES also accepts an 8-byte key
        if (key.length == 16) {
            key = expandDKey2TKey(key);
        } else if (key.length != 24 && (isTripleDES() || key.length != 8)) {
            throw new IllegalArgumentException("invalid key");
        }


        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, getKey(key));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }


}
