/*
 * Encrypts text with keys derived from a password and salt. createKey runs PBKDF2 to get 48 bytes
 * and splits them into a 16-byte AES key and a 32-byte HMAC key. encrypt draws a random IV,
 * encrypts, then MACs the IV and ciphertext together; decrypt verifies that MAC before it
 * decrypts. CipherKey and Ciphertext each convert to and from a colon-separated Base64 text, so
 * both can be stored as strings.
 */
package com.galbevel.connect.core.internal.rtm.transport.network;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC with an HMAC-SHA256 integrity check. Keys come from a password and salt (PBKDF2) and are
 * kept as text ("aesKey:hmacKey", Base64); a ciphertext is kept as "iv:mac:cipherText" (Base64).
 */
public final class KeyCodec {

    /**
     * The Base64 alphabet has no colon, so the colon-joined parts can always be split apart again.
     */
    private static final int FLAGS = Base64.NO_WRAP;

    private KeyCodec() {
    }

    public static CipherKey createKey(String password, byte[] salt) throws GeneralSecurityException {
        // 10000 PBKDF2 iterations asking for 384 bits give 48 bytes, exactly the 16 plus 32 needed
        // below.
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 384);
        byte[] bytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        // Bytes 0 to 15 become the AES-128 key and bytes 16 to 47 the HMAC key; the same password
        // and salt always give the same pair.
        return new CipherKey(Arrays.copyOfRange(bytes, 0, 16), Arrays.copyOfRange(bytes, 16, 48));
    }

    public static CipherKey update(String password, byte[] salt) throws GeneralSecurityException {
        // Derives afresh exactly as createKey does, so no part of an earlier key carries over.
        return createKey(password, salt);
    }

    public static CipherKey initKey(String keys) {
        String[] parts = keys.split(":");
        // Only the two-part form written by CipherKey.toString is accepted; any other count of
        // parts throws IllegalArgumentException.
        if (parts.length != 2) {
            throw new IllegalArgumentException("Cannot parse keys");
        }
        return new CipherKey(Base64.decode(parts[0], FLAGS), Base64.decode(parts[1], FLAGS));
    }

    public static Ciphertext encrypt(String plainText, CipherKey key) throws GeneralSecurityException {
        // A fresh 16-byte IV, the AES block size, is drawn on each call, so encrypting the same
        // text twice gives different output.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key.aesKey, new IvParameterSpec(iv));
        byte[] cipherText;
        try {
            cipherText = cipher.doFinal(plainText.getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new GeneralSecurityException(e);
        }
        // The MAC covers the IV as well as the ciphertext, so a changed IV is also caught when
        // decrypting.
        return new Ciphertext(cipherText, iv, mac(iv, cipherText, key));
    }

    public static String decrypt(Ciphertext text, CipherKey key) throws GeneralSecurityException {
        // The MAC is checked before any decryption; a wrong key or any altered part fails here
        // with GeneralSecurityException.
        if (!MessageDigest.isEqual(mac(text.iv, text.cipherText, key), text.mac)) {
            throw new GeneralSecurityException("MAC does not match");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key.aesKey, new IvParameterSpec(text.iv));
        try {
            return new String(cipher.doFinal(text.cipherText), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new GeneralSecurityException(e);
        }
    }

    private static byte[] mac(byte[] iv, byte[] cipherText, CipherKey key) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(key.hmacKey);
        // The IV goes in first and the ciphertext second; encrypt and decrypt both go through this
        // method, so the order always matches.
        mac.update(iv);
        return mac.doFinal(cipherText);
    }

    public static final class CipherKey {
        final SecretKeySpec aesKey;
        final SecretKeySpec hmacKey;

        CipherKey(byte[] aes, byte[] hmac) {
            aesKey = new SecretKeySpec(aes, "AES");
            hmacKey = new SecretKeySpec(hmac, "HmacSHA256");
        }

        @Override
        public String toString() {
            // Produces the aesKey:hmacKey text that initKey parses back.
            return Base64.encodeToString(aesKey.getEncoded(), FLAGS) + ":" + Base64.encodeToString(hmacKey.getEncoded(), FLAGS);
        }
    }

    public static final class Ciphertext {
        final byte[] cipherText;
        final byte[] iv;
        final byte[] mac;

        /**
         * Takes the ciphertext first, unlike the text form, whose parts run IV, MAC, then
         * ciphertext.
         */
        Ciphertext(byte[] cipherText, byte[] iv, byte[] mac) {
            this.cipherText = cipherText;
            this.iv = iv;
            this.mac = mac;
        }

        public Ciphertext(String text) {
            String[] parts = text.split(":");
            // Only the three-part form written by toString is accepted; any other count of parts
            // throws IllegalArgumentException.
            if (parts.length != 3) {
                throw new IllegalArgumentException("Cannot parse iv:mac:cipherText");
            }
            iv = Base64.decode(parts[0], FLAGS);
            mac = Base64.decode(parts[1], FLAGS);
            cipherText = Base64.decode(parts[2], FLAGS);
        }

        @Override
        public String toString() {
            return Base64.encodeToString(iv, FLAGS) + ":" + Base64.encodeToString(mac, FLAGS) + ":"
                    + Base64.encodeToString(cipherText, FLAGS);
        }
    }
}
