package com.mysql.merlin.server.preferences.dao;

import com.mysql.util.TEA;

public class PasswordPrinter {
    /**
     * Utility to print the encrypted form of a password, as it would be stored in the DB.
     * 
     * @param args
     *            not used
     */
    public static void main(String[] args) {
        String instanceData = "key @ merlin.xml";
        String clearPassword = "email password";
        TEA swizzler = TEA.getInstance(instanceData.getBytes());
        // Prints the cipher text as it would be stored for smtp.password. The output depends on
        // the key bytes given to TEA.
        System.out.println(swizzler.encrypt(clearPassword));
    }
}
