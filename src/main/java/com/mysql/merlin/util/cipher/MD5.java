/*
 * Hashes the UTF-8 bytes of the text with MD5 and hands the 16-byte digest to Str.toHex.
 */
package com.mysql.merlin.util.cipher;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.mysql.util.Str;

/**
 * Password hashes: 32 lower-case hex digits, as the database's MD5() writes them.
 */
public class MD5
{
    public static String hash(String text)
    {
        // Java platforms must support MD5 and UTF-8, so these catches only turn checked exceptions
        // into unchecked ones.
        try {
            return Str.toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
