/*
 * Keeps a random 16-byte token, Base64 encoded, in an encrypted preferences file, optionally
 * wrapped with an RSA key pair from the platform key store. getToken reads a version entry and a
 * "wrapped" flag, builds a KeyWrapper, then either reads the stored token or generates and stores
 * a new one. storeToken writes the token and reads it back, and rewrites it unwrapped when the
 * read-back does not match. Entry names come from hashing the seed, so stores created with
 * different seeds use separate entries in the same file. KeyWrapper loads or creates its key pair
 * once, and its single Cipher is re-initialised before every wrap or unwrap.
 */
package com.galbevel.connect.core.internal.crypto;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto2.AndroidIdCipher;
import com.galbevel.connect.core.internal.crypto2.EncryptedPreferencesBuilder;

/**
 * Perform secured User Token storage in application preferences.<br>
 * {@link #getToken} should be invoked for both getting and generating token.
 */
public final class TokenStore {
    /**
     * Used only by KeyWrapper, and only below Android M, where KeyPairGeneratorSpec needs a
     * context.
     */
    private Context mContext;
    /**
     * Preferences file named by the package name plus a decoded suffix; it holds the three entries
     * named below.
     */
    private SharedPreferences mPrefs;
    /**
     * The three entry names hold the Base64 token (wrapped or raw), a boolean telling whether it
     * is wrapped, and a format version that reads as 1 when absent and that saveWrappedKey always
     * writes as 2.
     */
    private String mTokenKey;
    private String mFlagKey;
    private String mVersionKey;

    /**
     * Each call builds a new store; the same context and seed address the same entries.
     */
    public static TokenStore create(Context context, String seed) {
        return new TokenStore(context, seed);
    }

    /**
     * Seeds and character tables read by decodeString and decodeKeyString; each decoded string is
     * a slice of a table selected by offset and length.
     */
    private static long sSeed = 2010998685458215914L;
    private static char[] sCharTable = {};
    private static long sKeySeed = 2697480980636622841L;
    private static char[] sKeyCharTable = {};

    /**
     * Each entry name is the SHA-256 Base64 of the seed's hash joined to a decoded suffix, so the
     * seed itself is never stored.
     */
    private TokenStore(Context context, String seed) {
        mContext = context;
        mPrefs = new EncryptedPreferencesBuilder(context,
                                                 context.getPackageName() + decodeString(0, (char) 0, 13).intern()).build();
        String pwdMd5 = StringUtils.hashOf(seed);
        mTokenKey = AndroidIdCipher.sha256Base64(pwdMd5 + decodeString(13, (char) 0, 13).intern());
        mFlagKey = AndroidIdCipher.sha256Base64(pwdMd5 + decodeString(26, (char) 0, 16).intern());
        mVersionKey = AndroidIdCipher.sha256Base64(pwdMd5 + decodeString(42, (char) 0, 8).intern());
    }

    public interface TokenListener {
        /**
         * Callback will be invoked after a new token has been generated.
         */
        void onTokenReady();
    }

    /**
     * Returns the stored token, generating and storing a new one when none can be read.<br>
     * If the key store is not available the token is stored without key store wrapping.
     */
    public final String getToken(TokenListener tokenListener) {
        String ret = null;
        // A missing flag means unwrapped, and a missing version (1) means nothing has been written
        // by saveWrappedKey yet, so reading is skipped and a new token is made.
        boolean v2 = mPrefs.getBoolean(mFlagKey, false);
        int ver = mPrefs.getInt(mVersionKey, 1);
        // Null below API 18 or when building the wrapper throws.
        KeyWrapper keyWrapper = createKeyWrapper();
        /**
         * Token was wrapped with a key store key, but the key store is not available now
         */
        boolean useDeviceKey = v2 && keyWrapper == null;

        // Cases: version 2 with flag set and a wrapper reads by unwrapping; version 2 with flag
        // clear reads raw, then stores again through storeToken, wrapped if a wrapper exists; flag
        // set but no wrapper skips the read, so a new token replaces the old one.
        if (ver != 1 && !useDeviceKey) {
            KeyWrapper unwrapper = v2 ? keyWrapper : null;
            ret = readStoredToken(unwrapper);
            if (!v2 && ret != null) { // token stored without wrapping is stored again
                storeToken(keyWrapper, ret);
            }
        }

        // Empty when nothing was stored, the read failed or the read was skipped. Sixteen random
        // bytes encode to a 24-character string ending in "==". The listener is called only here,
        // so it may be null only when a token is already stored.
        if (TextUtils.isEmpty(ret)) {
            byte[] randomKey = new byte[16];
            new SecureRandom().nextBytes(randomKey);
            ret = Base64.encodeToString(randomKey, Base64.NO_WRAP);
            storeToken(keyWrapper, ret);
            tokenListener.onTokenReady();
        }
        return ret;
    }

    /**
     * The Base64 text is decoded first so the wrapper wraps the raw 16 bytes, not the text. The
     * read-back uses the same wrapper; any mismatch (failed wrap, failed unwrap or a failed write)
     * rewrites the token unwrapped with the flag cleared.
     */
    private void storeToken(KeyWrapper keyWrapper, String ret) {
        byte[] rawData = Base64.decode(ret, Base64.NO_WRAP);
        saveWrappedKey(keyWrapper, rawData);
        /**
         * Sanity check to prevent token loss
         */
        String check = readStoredToken(keyWrapper);
        if (!ret.equals(check)) {
            saveWrappedKey(null, rawData);
        }
    }

    /**
     * Returns null when the entry is missing or cannot be decoded. The bytes are re-encoded with
     * NO_WRAP, the same flag used when generating, so storeToken's string comparison matches for a
     * good round trip.
     */
    private String readStoredToken(KeyWrapper keyWrapper) {
        String stored = mPrefs.getString(mTokenKey, null);
        if (stored == null) {
            return null;
        }
        byte[] keyBytes = decodeToken(keyWrapper, stored);
        if (keyBytes != null) {
            return Base64.encodeToString(keyBytes, Base64.NO_WRAP);
        }
        return null;
    }

    /**
     * Exceptions from building the wrapper are logged and turned into null, so callers fall back
     * to storing the token unwrapped.
     */
    private KeyWrapper createKeyWrapper() {
        try {
            if (Build.VERSION.SDK_INT >= 18) {
                return new KeyWrapper(decodeString(50, '\u0efc', 17).intern());
            }
        } catch (Exception e) {
            if (FileLogger.canLog(LogCategory.ERROR, true)) {
                FileLogger.logThrowable(LogCategory.ERROR, decodeString(67, (char) 0, 20).intern(),
                                        decodeString(87, '\ue721', 56).intern(), e);
            }
        }
        return null;
    }

    /**
     * When wrapping, the bytes are handed to the wrapper as a SecretKeySpec with a decoded
     * algorithm name. All three entries go in one edit, keeping the flag consistent with the
     * stored value. On any exception nothing is written and false is returned; storeToken ignores
     * this and relies on its read-back instead.
     */
    private boolean saveWrappedKey(KeyWrapper wrapper, byte[] keyBytes) {
        try {
            if (wrapper != null) {
                SecretKey key = new SecretKeySpec(keyBytes, decodeString(207, '\u81a1', 3).intern());
                keyBytes = wrapper.wrapKey(key);
            }
            String toStore = Base64.encodeToString(keyBytes, Base64.NO_WRAP);
            mPrefs.edit()
                  .putBoolean(mFlagKey, wrapper != null)
                  .putString(mTokenKey, toStore)
                  .putInt(mVersionKey, 2)
                  .apply();
            return true;
        } catch (Exception e) {
            if (FileLogger.canLog(LogCategory.ERROR, true)) {
                FileLogger.logThrowable(LogCategory.ERROR,
                                        decodeString(67, (char) 0, 20).intern(),
                                        decodeString(143, '\u9c18', 37).intern(), e);
            }
        }
        return false;
    }

    /**
     * With no unwrapper the stored bytes are returned as they are; malformed Base64 or a failed
     * unwrap is logged and gives null.
     */
    private static byte[] decodeToken(KeyWrapper unwrapper, String encoded) {
        try {
            byte[] encKey = Base64.decode(encoded, Base64.NO_WRAP);
            byte[] deviceKeyBytes = encKey;
            if (unwrapper != null) {
                SecretKey key = unwrapper.unwrapKey(encKey);
                deviceKeyBytes = key.getEncoded();
            }
            return deviceKeyBytes;
        } catch (Exception e) {
            if (FileLogger.canLog(LogCategory.ERROR, true)) {
                FileLogger.logThrowable(LogCategory.ERROR,
                                        decodeString(67, (char) 0, 20).intern(),
                                        decodeString(180, '\ua814', 27).intern(), e);
            }
        }
        return null;
    }

    @TargetApi(18)
    final class KeyWrapper {
        /**
         * Shared by wrapKey and unwrapKey; each call sets its own mode and key, so the previous
         * mode never carries over.
         */
        private final Cipher mCipher;
        private final KeyPair mKeyPair;
        private KeyStore mKeyStore;
        private TokenStore mOwner;

        /**
         * A failed load is only logged and construction continues; failures from getInstance or
         * Cipher.getInstance propagate to createKeyWrapper, which returns null.
         */
        public KeyWrapper(String alias) throws GeneralSecurityException {
            mOwner = TokenStore.this;
            mKeyStore = KeyStore.getInstance(decodeKeyString(87, (char) 0, 15).intern());
            try {
                mKeyStore.load(null);
            } catch (IOException | NoSuchAlgorithmException | CertificateException e) {
                if (FileLogger.canLog(LogCategory.ERROR, true)) {
                    FileLogger.log(LogCategory.ERROR, decodeKeyString(20, (char) 0, 20).intern(),
                                   decodeKeyString(102, '\u53a5', 34).intern() + e);
                }
            }
            mCipher = Cipher.getInstance(decodeKeyString(0, '\uf6d8', 20).intern());
            // May be null when generation fails; wrapKey and unwrapKey then throw, and the
            // callers' catch blocks turn that into false or null.
            mKeyPair = getOrCreateKeyPair(alias);
        }

        /**
         * A present but unreadable entry is deleted (a failed delete is only logged) and replaced.
         * A replaced pair cannot unwrap a token wrapped by the old one, so getToken then generates
         * a new token.
         */
        private KeyPair getOrCreateKeyPair(String alias) {
            KeyPair keyPair = null;
            if (hasAlias(alias)) {
                keyPair = loadKeyPair(alias);
                if (keyPair != null) {
                    return keyPair;
                }
                try { // try to remove key because it is broken
                    mKeyStore.deleteEntry(alias);
                } catch (KeyStoreException e) {
                    if (FileLogger.canLog(LogCategory.WARNING, true)) {
                        FileLogger.log(LogCategory.WARNING,
                                       decodeKeyString(20, (char) 0, 20).intern(),
                                       decodeKeyString(40, '\ua80c', 19).intern() + e.getLocalizedMessage());
                    }
                }
            }
            createKeyPair(alias);
            keyPair = loadKeyPair(alias);
            return keyPair;
        }

        /**
         * Public key comes from the entry's certificate and private key from the entry; listed key
         * store errors are logged and give null.
         */
        private KeyPair loadKeyPair(String alias) {
            try {
                KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) mKeyStore.getEntry(alias, null);
                return new KeyPair(entry.getCertificate().getPublicKey(), entry.getPrivateKey());
            } catch (NoSuchAlgorithmException | UnrecoverableEntryException | KeyStoreException e) {
                if (FileLogger.canLog(LogCategory.ERROR, true)) {
                    FileLogger.log(LogCategory.ERROR, decodeKeyString(20, (char) 0, 20).intern(),
                                   decodeKeyString(59, (char) 0, 28).intern() + e.getLocalizedMessage());
                }
            }
            return null;
        }

        /**
         * Errors count as "no alias", which leads the caller to create a pair.
         */
        private boolean hasAlias(String alias) {
            try {
                return mKeyStore.containsAlias(alias);
            } catch (KeyStoreException e) {
                if (FileLogger.canLog(LogCategory.ERROR, true)) {
                    FileLogger.log(LogCategory.ERROR, decodeKeyString(20, (char) 0, 20).intern(),
                                   String.format(decodeKeyString(136, '\uf7a4', 36).intern(), e));
                }
            }
            return false;
        }

        /**
         * From M on, the pair is 2048-bit RSA with public exponent F4 (65537), allowed to encrypt
         * and decrypt with a decoded padding. Below M, a self-signed certificate is described
         * instead: subject built around the alias, serial 1, valid from now for 100 years. The
         * generator stores the pair under the alias; the caller reloads it with loadKeyPair and
         * ignores this method's result.
         */
        private boolean createKeyPair(String alias) {
            if (FileLogger.canLog(LogCategory.DEBUG, true)) {
                FileLogger.log(LogCategory.DEBUG, decodeKeyString(20, (char) 0, 20).intern(),
                               decodeKeyString(172, '\u06f0', 33).intern());
            }
            try {
                KeyPairGenerator kpg = KeyPairGenerator.getInstance(decodeKeyString(205, '\u907e', 3).intern(),
                                                                    decodeKeyString(87, (char) 0, 15).intern());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    kpg.initialize(new KeyGenParameterSpec.Builder(alias,
                                                                   KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                                           .setEncryptionPaddings(decodeKeyString(208, '\u82e6', 12).intern())
                                           .setAlgorithmParameterSpec(new java.security.spec.RSAKeyGenParameterSpec(2048,
                                                                                                                    RSAKeyGenParameterSpec.F4))
                                           .build());
                } else {
                    Calendar start = new GregorianCalendar();
                    Calendar end = new GregorianCalendar();
                    end.add(Calendar.YEAR, 100);
                    kpg.initialize(new KeyPairGeneratorSpec.Builder(mOwner.mContext)
                                           .setAlias(alias)
                                           .setSubject(new X500Principal(decodeKeyString(220, '\u59b6', 3).intern() + alias
                                                                         + decodeKeyString(223, '\u73c6', 4).intern()
                                                                         + decodeKeyString(227, (char) 0, 9).intern()))
                                           .setSerialNumber(BigInteger.ONE)
                                           .setStartDate(start.getTime())
                                           .setEndDate(end.getTime())
                                           .build());
                }

                KeyPair kp = kpg.generateKeyPair();
                if (FileLogger.canLog(LogCategory.DEBUG, true)) {
                    FileLogger.log(LogCategory.DEBUG, decodeKeyString(20, (char) 0, 20).intern(),
                                   String.format(decodeKeyString(236, '\u6e41', 14).intern(), kp.getPublic()));
                    FileLogger.log(LogCategory.DEBUG, decodeKeyString(20, (char) 0, 20).intern(),
                                   String.format(decodeKeyString(250, (char) 0, 15).intern(), kp.getPrivate()));
                }
            } catch (NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
                if (FileLogger.canLog(LogCategory.ERROR, true)) {
                    FileLogger.log(LogCategory.ERROR, decodeKeyString(20, (char) 0, 20).intern(),
                                   decodeKeyString(265, (char) 0, 38).intern() + e.getLocalizedMessage());
                }
                return false;
            }
            return true;
        }

        /**
         * Wraps with the public key, so only the private key held in the key store can recover it.
         */
        public final byte[] wrapKey(SecretKey key) throws GeneralSecurityException {
            mCipher.init(Cipher.WRAP_MODE, mKeyPair.getPublic());
            return mCipher.wrap(key);
        }

        /**
         * The unwrapped key carries a decoded algorithm name; only its encoded bytes are used by
         * decodeToken.
         */
        public final SecretKey unwrapKey(byte[] encKey) throws GeneralSecurityException {
            mCipher.init(Cipher.UNWRAP_MODE, mKeyPair.getPrivate());
            return (SecretKey) mCipher.unwrap(encKey, decodeKeyString(303, '\u8af1', 3).intern(),
                                              Cipher.SECRET_KEY);
        }
    }

    // Decodes an obfuscated string from the character table
    private static String decodeString(int i, char d, int j) {
        // Each output char is table[i+k] XOR (seed times k) XOR d, cut to 16 bits; for k = 0 the
        // seed term is zero, so the first char is table[i] XOR d. Entries i through i+j-1 are
        // read.
        char[] ret = new char[j];
        for (int k = 0; k < j; ++k) {
            ret[k] = (char)(sCharTable[i + k]^
                            sSeed * k^
                            d);
        }
        return new String(ret);
    }

    // Decodes an obfuscated string of the key wrapper from its own character table
    private static String decodeKeyString(int i, char d, int j) {
        // Same scheme as decodeString, using sKeyCharTable and sKeySeed.
        char[] ret = new char[j];
        for (int k = 0; k < j; ++k) {
            ret[k] = (char)(sKeyCharTable[i + k]^
                            sKeySeed * k^
                            d);
        }
        return new String(ret);
    }
}
