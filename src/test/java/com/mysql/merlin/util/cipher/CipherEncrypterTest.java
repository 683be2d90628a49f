/*
 * Tests CipherEncrypter with DES and RSA keys. Symmetric tests encrypt and decrypt with one DES
 * key that was first written to a temp file and read back. Asymmetric tests encrypt with one key
 * of an RSA pair and decrypt with the other, in both directions, and also check that a public key
 * cannot decrypt its own output. A large-input test checks that one million characters round-trip
 * under DES but fail under RSA.
 */
package com.mysql.merlin.util.cipher;

import java.io.File;
import java.security.Key;
import java.security.KeyPair;

import junit.framework.TestCase;

public class CipherEncrypterTest extends TestCase {

    public void testSymmetricRoundTrip() throws Exception {

        String clearText = "Swizzle me";
        checkSymmetricRoundTrip(clearText);
    }

    private void checkSymmetricRoundTrip(String clearText) throws Exception {
        // Create a DES key
        Key newKey = Algorithm.DES.keyGenerator().generateKey();
        // Writing the key out and reading it back makes the round trip also cover Algorithm's file
        // serialization.
        File serializedKey = toTempFile(newKey);

        // Use the newly generated key for cypher stuff:
        Key key = Algorithm.DES.fromFile(serializedKey);

        Encrypter desEncryptor = new CipherEncrypter(key);

        String cypherText = desEncryptor.encrypt(clearText);
        assertEquals(clearText, desEncryptor.decrypt(cypherText));

    }

    public void testBasicAsymmetricRoundTrip() {
        KeyPair keyPair = Algorithm.RSA.keyPairGenerator().generateKeyPair();

        Key privateKey = keyPair.getPrivate();
        Key publicKey = keyPair.getPublic();

        checkRoundTrips(publicKey, privateKey);
    }

    private void checkRoundTrips(Key publicKey, Key privateKey ) {
        checkRoundTrips("Please keep me secret", publicKey, privateKey );
    }
    
    /**
     * Encrypts with the private key and decrypts with the public key, then the reverse; both
     * directions must return the original text.
     */
    private void checkRoundTrips(String clearText, Key publicKey, Key privateKey) {
       
        Encrypter privateCipher = new CipherEncrypter(privateKey);
        Encrypter publicCipher = new CipherEncrypter(publicKey);

        String cypherText = privateCipher.encrypt(clearText);

        assertEquals(clearText, publicCipher.decrypt(cypherText));

        cypherText = publicCipher.encrypt(clearText);
        assertEquals(clearText, privateCipher.decrypt(cypherText));
    }

    public void testIsAsymmetric() {
        KeyPair keyPair = Algorithm.RSA.keyPairGenerator().generateKeyPair();
        Key publicKey = keyPair.getPublic();
        Encrypter publicCipher = new CipherEncrypter(publicKey);

        String clearText = "Please keep me secret";
        String cypherText = publicCipher.encrypt(clearText);

        // An assertEquals failure is an Error, not an Exception, so it is not caught here; the
        // test passes only if decrypt throws.
        Exception expected = null;
        try {
            String decrypted = publicCipher.decrypt(cypherText);
            assertEquals(clearText, decrypted);

        } catch (Exception e) {
            expected = e;
        }
        assertNotNull(expected);
    }


    public void testRoundTripWithSerialization() throws Exception {
        KeyPair keyPair = Algorithm.RSA.keyPairGenerator().generateKeyPair();

        Key privateKey = keyPair.getPrivate();
        Key publicKey = keyPair.getPublic();

        File privateKeyFile = toTempFile(privateKey);
        File publicKeyFile = toTempFile(publicKey);

        Key deserializedPrivateKey = Algorithm.RSA.fromFile(privateKeyFile);
        Key deserializedPublicKey = Algorithm.RSA.fromFile(publicKeyFile);

        checkRoundTrips(deserializedPrivateKey, deserializedPublicKey);
    }

    /**
     * RSA encrypts a single block, so a one-million-character string exceeds its limit while DES
     * handles it.
     */
    public void testEncryptLargeObject() throws Exception {
        // Large object demands DES encryption, or some kind of cipher
        // using a symmetric key.

        char[] chars = new char[1000000];
        for ( int i = 0; i < chars.length; i++) {
            chars[i] = (char) ('a' + (i % 26));
        }
        String bigString = new String(chars);

        checkSymmetricRoundTrip(bigString);

        KeyPair keyPair = Algorithm.RSA.keyPairGenerator().generateKeyPair();

        Key privateKey = keyPair.getPrivate();
        Key publicKey = keyPair.getPublic();

        Exception expected = null;
        try {
            checkRoundTrips(bigString, publicKey, privateKey);

        } catch (Exception e) {
            expected = e;
        }

        assertNotNull(expected);
        // The check works because CipherEncrypter wraps the exception with
        // RuntimeException(Throwable), whose message is the cause's toString, which includes the
        // class name.
        assertTrue( expected.getMessage().indexOf("javax.crypto.IllegalBlockSizeException") >= 0);
    }

    /**
     * Writes the key with Algorithm.toFile to a temp file named after the key's algorithm, deleted
     * when the JVM exits.
     */
    static File toTempFile(Key key) throws Exception {

        String suffix = "." + key.getAlgorithm();
        File file = File.createTempFile("CipherDemo", suffix);
        file.deleteOnExit();

        Algorithm.toFile(key, file);
        return file;
    }
}
