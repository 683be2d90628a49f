package com.mysql.merlin.util.cipher;

import com.mysql.util.TEA;

import junit.framework.TestCase;

/**
 * TEA, which encrypts the stored mail password.
 */
public class EncryptTest extends TestCase {

    public void testPublishedVector() {
        // All-zero key and block: the published TEA result is 41ea3a0a 94baa940.
        String cipher = TEA.getInstance(new byte[16]).encrypt("\0\0\0\0\0\0\0\0");
        assertTrue(cipher, cipher.startsWith("41ea3a0a94baa940"));
    }

    public void testRoundTrip() {
        TEA tea = TEA.getInstance("0123456789abcdef".getBytes());
        for (String clear : new String[] { "", "email password", "12345678", "\u00e9t\u00e9" }) {
            String cipher = tea.encrypt(clear);
            assertFalse(cipher.equals(TEA.getInstance("fedcba9876543210".getBytes()).encrypt(clear)));
            assertEquals(clear, tea.decrypt(cipher));
        }
    }
}
