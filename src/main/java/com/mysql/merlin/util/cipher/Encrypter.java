/*
 * Pairs an encrypt and a decrypt operation, each mapping one string to another.
 */
package com.mysql.merlin.util.cipher;

public interface Encrypter
{
    String encrypt(String clearText);

    String decrypt(String cipherText);
}
