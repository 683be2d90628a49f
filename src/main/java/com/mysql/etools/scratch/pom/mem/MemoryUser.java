/*
 * Holds one user in memory: an id from a class-wide counter, a name, a role, string preferences,
 * and a password kept only as a random salt and its PBKDF2 hash. The constructor runs setPassword,
 * so validate always has a salt and a hash to check against. validate rehashes the candidate with
 * the stored salt and compares the bytes. Equality and the hash code rest on the id alone, and
 * getTimeZone reads the user.timezone preference.
 */
package com.mysql.etools.scratch.pom.mem;

import com.mysql.etools.scratch.bo.User;
import com.mysql.util.Equals;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

class MemoryUser implements User {

    private static int nextId = 1;

    private static final SecureRandom SALT_RANDOM = new SecureRandom();

    private static final int HASH_ITERATIONS = 10000;

    /**
     * Key length in bits: 160 bits is 20 bytes, the output size of HMAC-SHA1, so one PBKDF2 block
     * fills the hash.
     */
    private static final int HASH_KEY_LENGTH = 160;

    private final int id;
    
    private String name;

    private String role;

    private byte[] passwordSalt;

    private byte[] passwordHash;

    private final Map<String, String> preferences = new HashMap<String, String>();

    MemoryUser(String name, String password, String role) {
        super();
        this.id = nextId++;
        this.name = name;
        this.role = role;
        setPassword(password);
    }
    
    public int getId() {
        return id;
    }

    public boolean validate(String pass) {
        byte[] hash = hashPassword(pass, passwordSalt);
        // Both arrays come from the same salt, iteration count and key length, so only the
        // matching password yields equal bytes.
        return MessageDigest.isEqual(hash, passwordHash);
    }

    public void setPassword(String password) {
        // Every call draws a fresh 16-byte salt and discards the old one, so only the newest
        // password validates, and the same password set twice gives different hashes.
        byte[] salt = new byte[16];
        SALT_RANDOM.nextBytes(salt);
        this.passwordSalt = salt;
        this.passwordHash = hashPassword(password, salt);
    }

    private static byte[] hashPassword(String password, byte[] salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, HASH_ITERATIONS, HASH_KEY_LENGTH);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            return factory.generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getRole() {
        return role;
    }

    public String getPreference(String prefName) {
        return preferences.get(prefName);
    }

    public void setPreference(String prefName, String value) {
        preferences.put(prefName, value);
    }

    public void deletePreference(String prefName) {
        preferences.remove(prefName);
    }

    private final transient Equals equals = new Equals(this) {

        @Override
        protected boolean eval(Object obj) {
            // Equality is by user id.
            MemoryUser other = (MemoryUser) obj;
            return MemoryUser.this.id == other.id;
        }
    };

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean equals(Object object) {
        return equals.eq(object);
    }

    public TimeZone getTimeZone() {
        String tzid = getPreference("user.timezone");
        final TimeZone tz;
        if (tzid != null) {
            // TimeZone.getTimeZone returns GMT for an unrecognized id rather than failing. Without
            // the preference, the JVM default zone is used.
            tz = TimeZone.getTimeZone(tzid);
        } else {
            tz = TimeZone.getDefault();
        }
        return tz;
    }
}
