/*
 * Encrypts strings to Base64 text and decrypts them back with a single Key. The cipher
 * transformation is the key's own algorithm name, so the provider's default mode and padding
 * apply. The String and File constructors always load an RSA key through Algorithm.
 */
package com.mysql.merlin.util.cipher;

import java.io.File;
import java.security.Key;

import javax.crypto.Cipher;

import java.util.Base64;

/**
 * Encrypts and decrypts strings using a {@link Key}, "cipher transformation"
 * and sensible defaults.
 */
public class CipherEncrypter implements Encrypter {
	
	private static final String UTF_8 = "UTF-8";
	private Key key = null;
	
	public CipherEncrypter(Key key) {
		this.key = key;
	}
	
	public CipherEncrypter(String base64) {
		this(Algorithm.RSA.fromBase64(base64));
	}
	
	public CipherEncrypter(File file) {
		this(Algorithm.RSA.fromFile(file));
	}
	
	/**
	 * Encrypts a clear text string.
	 */
	public String encrypt(String clearText) {
		try {
			Cipher cipher = Cipher.getInstance(key.getAlgorithm());
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// Clear text is encoded as UTF-8 before encryption, and decrypt decodes with the same
			// charset.
			byte[] cipherBytes = cipher.doFinal(clearText.getBytes(UTF_8));
			return Base64.getEncoder().encodeToString(cipherBytes);
			
		} catch (Exception e) {
			// Checked crypto and encoding failures are wrapped so callers need no throws clause;
			// the cause's class name ends up in the message.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Decrypts a cipher text string.
	 */
	public String decrypt(String cipherText) {
		try {
			// The MIME decoder ignores line separators, so line-wrapped Base64 decodes as well as
			// the single-line output of encrypt.
			byte[] cipherBytes = Base64.getMimeDecoder().decode(cipherText);
			Cipher cipher = Cipher.getInstance(key.getAlgorithm());
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(cipherBytes), UTF_8);
			
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}    
}
