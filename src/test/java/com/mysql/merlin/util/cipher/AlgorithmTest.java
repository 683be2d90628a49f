/*
 * Tests the Algorithm helpers: key pairs generated for RSA and DSA, and a secret DES key, must
 * survive a round trip through their encoded bytes and come back equal. It also checks
 * Algorithm.sha1 against the three published NIST SHA-1 test vectors listed at the end of the
 * class.
 */
package com.mysql.merlin.util.cipher;

import com.mysql.util.Str;

import java.security.Key;
import java.security.KeyPair;

import junit.framework.TestCase;

public class AlgorithmTest extends TestCase {
	
    public void testConstrucionRSA() throws Exception {
        
        checkConstruction(Algorithm.RSA);        
    }

    public void testConstrucionDSA() throws Exception {
        
        checkConstruction(Algorithm.DSA);        
    }

    /**
     * Generates a key pair, checks each key's algorithm name and encoding format, then rebuilds
     * each key from its encoded bytes with Algorithm.generateKey and expects an equal key.
     */
    private void checkConstruction(Algorithm algorithm) throws Exception {
    	
        KeyPair keyPair = algorithm.keyPairGenerator().generateKeyPair();
        assertNotNull(keyPair);

        // The private key:
        Key privateKey = keyPair.getPrivate();
        assertEquals(algorithm.toString(), privateKey.getAlgorithm());
        // Private keys are encoded in PKCS#8 form, public keys in X.509 form; generateKey receives
        // both and must rebuild the right kind.
        assertEquals("PKCS#8", privateKey.getFormat()); // from the PKCS #8 standard, choosen by the keypair generator
        byte[] privateBytes = privateKey.getEncoded();

        Key privKey = algorithm.generateKey(privateBytes);
        assertEquals(privateKey, privKey);
        
        // The public key:
        Key publicKey = keyPair.getPublic();
        assertEquals(algorithm.toString(), publicKey.getAlgorithm());
        assertEquals("X.509", publicKey.getFormat()); // from the X.509 standard
        byte[] publicBytes = publicKey.getEncoded();

        Key pubKey = algorithm.generateKey(publicBytes);
        assertEquals(publicKey, pubKey);
    }

    public void testDESConstruction() throws Exception {

        // Secret keys use the separate generateSecretKey path and a RAW encoding.
        Key desKey = Algorithm.DES.keyGenerator().generateKey();
        assertNotNull(desKey);
        assertEquals(Algorithm.DES.toString(), desKey.getAlgorithm());
        assertEquals("RAW", desKey.getFormat()); // Published format is RAW

        byte[] bytes = desKey.getEncoded();
        
        Key key = Algorithm.DES.generateSecretKey(bytes);
        assertEquals(desKey, key);
    }
    
    /**
     * NIST test vectors.
     */
    public void testSHA() throws Exception {
    	String abc = "abc";
    	String abcHex = "A9993E364706816ABA3E25717850C26C9CD0D89D";
    	
    	String ab = "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq";
    	String abHex = "84983E441C3BD26EBAAE4AA1F95129E5E54670F1";

    	// Builds the one-million "a" input used by the third NIST vector.
    	StringBuffer buf = new StringBuffer(1000000);
    	for (int i=0; i<1000000; i++) {
    		buf.append('a');
    	}
    	String megaA = buf.toString();
    	
    	String megaAHex = "34AA973CD4C4DAA4F61EEB2BDBAD27316534016F";
    	
    	// Hex strings are compared ignoring case, so the test does not depend on whether Str.toHex
    	// emits upper or lower case digits.
    	assertEqualsIgnoreCase(abcHex, Str.toHex(Algorithm.sha1(abc)));
    	assertEqualsIgnoreCase(abHex, Str.toHex(Algorithm.sha1(ab)));
    	assertEqualsIgnoreCase(megaAHex, Str.toHex(Algorithm.sha1(megaA)));
    }

    private void assertEqualsIgnoreCase(String expected, String actual) {
    	assertTrue(expected + "!=" + actual, expected.equalsIgnoreCase(actual));
    }
//    NIST example vectors:
//    	SHA-1("abc").
//    	a9993e36 4706816a ba3e2571 7850c26c 9cd0d89d
//
//    	SHA-1("abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq").
//    	84983e44 1c3bd26e baae4aa1 f95129e5 e54670f1 
//
//    	SHA-1 of a one million (1,000,000) repetitions of the character "a"
//    	34aa973c d4c4daa4 f61eeb2b dbad2731 6534016f
}
