package com.mysql.util;

import java.io.UnsupportedEncodingException;

/**
 * The Tiny Encryption Algorithm (Wheeler and Needham, 1994) with a 128-bit key, 64 rounds, on
 * 8-byte blocks. encrypt() takes the UTF-8 bytes of the text, pads them to whole blocks (each pad
 * byte holds the pad length, 1 to 8) and returns the cipher bytes as lower-case hex; decrypt()
 * reverses this.
 */
public class TEA {
    private static final int DELTA = 0x9E3779B9;
    private static final int CYCLES = 32;

    private final int[] k = new int[4];

    /**
     * The first 16 bytes of key make the 128-bit key; a shorter key is padded with zeros.
     */
    private TEA(byte[] key) {
        for (int i = 0; i < 16 && i < key.length; i++) {
            k[i / 4] |= (key[i] & 0xff) << (24 - 8 * (i % 4));
        }
    }

    public static TEA getInstance(byte[] key) {
        return new TEA(key);
    }

    public String encrypt(String clearText) {
        byte[] clear;
        try {
            clear = clearText.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        int pad = 8 - clear.length % 8;
        byte[] data = new byte[clear.length + pad];
        System.arraycopy(clear, 0, data, 0, clear.length);
        for (int i = clear.length; i < data.length; i++) {
            data[i] = (byte) pad;
        }
        for (int i = 0; i < data.length; i += 8) {
            int[] v = { getInt(data, i), getInt(data, i + 4) };
            int sum = 0;
            for (int n = 0; n < CYCLES; n++) {
                v[0] += ((v[1] << 4) + k[0]) ^ (v[1] + sum + DELTA) ^ ((v[1] >>> 5) + k[1]);
                sum += DELTA;
                v[1] += ((v[0] << 4) + k[2]) ^ (v[0] + sum) ^ ((v[0] >>> 5) + k[3]);
            }
            putInt(data, i, v[0]);
            putInt(data, i + 4, v[1]);
        }
        return getHex(data);
    }

    public String decrypt(String cipherText) {
        byte[] data = new byte[cipherText.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(cipherText.substring(2 * i, 2 * i + 2), 16);
        }
        for (int i = 0; i < data.length; i += 8) {
            int[] v = { getInt(data, i), getInt(data, i + 4) };
            int sum = DELTA * CYCLES;
            for (int n = 0; n < CYCLES; n++) {
                v[1] -= ((v[0] << 4) + k[2]) ^ (v[0] + sum) ^ ((v[0] >>> 5) + k[3]);
                sum -= DELTA;
                v[0] -= ((v[1] << 4) + k[0]) ^ (v[1] + sum + DELTA) ^ ((v[1] >>> 5) + k[1]);
            }
            putInt(data, i, v[0]);
            putInt(data, i + 4, v[1]);
        }
        int length = data.length - data[data.length - 1];
        try {
            return new String(data, 0, length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static int getInt(byte[] b, int off) {
        return (b[off] << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8)
                | (b[off + 3] & 0xff);
    }

    private static void putInt(byte[] b, int off, int val) {
        b[off] = (byte) (val >>> 24);
        b[off + 1] = (byte) (val >>> 16);
        b[off + 2] = (byte) (val >>> 8);
        b[off + 3] = (byte) val;
    }

    /**
     * Two lower-case hex digits per byte.
     */
    public static String getHex(byte[] bytes) {
        StringBuffer buf = new StringBuffer();
        for (byte b : bytes) {
            buf.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return buf.toString();
    }
}
