/*
 * Encrypts and decrypts strings with a key held in the storage policy and picks one of two formats
 * from the notification policy's secure flag. encrypt and decrypt read that flag and route to
 * matching pairs: an IV-prefixed mode whose key is Base64 text, or a DES mode whose key is the raw
 * bytes of the same shared value. Algorithm, charset and log text names come from mixChars rather
 * than literals. Both modes answer a failure with an empty string. The IV mode returns its input
 * unchanged when no shared value is set. Static counters stateA and stateB are updated on most
 * calls.
 */
package com.galbevel.connect.core.internal.crypto;

import android.text.TextUtils;
import android.util.Base64;

import com.d.c.ModularMixer;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.policy.PolicyManager;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherHelper {

    /**
     * Key XORed into every character that mixChars decodes.
     */
    private static long xorKey = 4740214999701474756L;
    // Rolling counters that drive the opaque branches below.
    private static int stateA = 0;
    private static int stateB = 1;



    /**
     * Reads the notification policy's isEncrypted flag, which is separate from the isSecure flag
     * that encrypt and decrypt use to choose a format.
     */
    public static boolean isPolicyEnabled() {
        int stateAValue = stateB + 109;
        stateA = stateAValue % 128;
        if (stateAValue % 2 != 0) {
        }
        boolean value = PolicyManager.getInstance().getState().getNotificationPolicy().isEncrypted();
        int stateBValue = stateB + 19;
        stateA = stateBValue % 128;
        return value;
    }

    /**
     * The shared value must be Base64 without line breaks, and its decoded bytes become the raw
     * key for the algorithm named by mixChars.
     */
    private static SecretKeySpec createKeySpec(String key) {
        byte[] decoded = Base64.decode(key, Base64.NO_WRAP);
        SecretKeySpec keySpec = new SecretKeySpec(decoded,
                mixChars(1764144216,(char) 28760,"","","")
                        .intern());
        int stateBValue = stateA + 29;
        stateB = stateBValue % 128;
        boolean modulo = stateBValue % 2 != 0;
        switch (modulo ? 1 : 0) {
            case 1:
                return keySpec;
            default:
                int length = ((Object[]) null).length;
                return keySpec;
        }
    }

    /**
     * A secure policy selects the IV-prefixed format, and any other policy selects DES.
     */
    public static String encrypt(String value) {
        int stateBValue = stateA + 113;
        stateB = stateBValue % 128;
        if (stateBValue % 2 == 0) {
        }
        boolean isSecure = PolicyManager.getInstance().getState().getNotificationPolicy().isSecure();
        switch (isSecure ? 0 : 1) {
            case 0:
                int stateAValue = stateA + 49;
                stateB = stateAValue % 128;
                if (stateAValue % 2 != 0) {
                }
                return encryptWithIv(value);
            default:
                return encryptDes(value);
        }
    }

    /**
     * The secure flag has to match the one used at encryption time. The IV format is NO_WRAP
     * Base64 starting with a 16-byte IV, while the DES format is DEFAULT Base64 with no IV.
     */
    public static String decrypt(String encoded) {
        int stateAValue = stateA + 103;
        stateB = stateAValue % 128;


        if (stateAValue % 2 != 0) {
        }

        boolean isSecure = PolicyManager.getInstance().getState().getNotificationPolicy().isSecure();
        switch (isSecure ? 1 : 0) {
            case 1:
                String result = decryptWithIv(encoded);
                int stateBValue = stateA + 69;
                stateB = stateBValue % 128;


                switch (stateBValue % 2 == 0 ? 23 : 78) {
                    case 23:
                        Object o = null;
                        o.hashCode();
                    default:
                        return result;
                }
            default:
                return decryptDes(encoded);
        }
    }

    /**
     * With no shared value, the plaintext is returned as is. Any exception is logged and turned
     * into an empty string.
     */
    private static String encryptWithIv(String data) {
        int stateAValue = stateA + 95;
        stateB = stateAValue % 128;
        int parity = stateAValue % 2;
        try {
            String key = PolicyManager.getInstance().getState().getStoragePolicy().getSharedValue();
            boolean isEmpty = TextUtils.isEmpty(key);
            if (parity == 0) {
                // Always throws; handled by the catch below.
                Object o = null;
                o.hashCode();
            }
            if (isEmpty) {
                return data;
            } else {
                SecretKeySpec pair = CipherHelper.createKeySpec(key);
                Cipher cipher = Cipher.getInstance(mixChars(0,(char) 0,"","","")
                        .intern());
                cipher.init(Cipher.ENCRYPT_MODE,pair);
                // The cipher creates its own IV during init, and it is read back here so it can
                // travel with the ciphertext.
                AlgorithmParameters parameters = cipher.getParameters();
                IvParameterSpec ivSpec = parameters.getParameterSpec(IvParameterSpec.class);
                byte[] iv = ivSpec.getIV();
                byte[] encrypted = cipher.doFinal(data.getBytes(mixChars(213863903,(char) 22913,"","","")
                        .intern()));
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // The layout is the IV followed by the ciphertext; decryptWithIv takes the first
                // 16 bytes back off as the IV. For example, a 16-byte IV plus 32 bytes of
                // ciphertext gives 48 bytes, which encode to 64 Base64 characters.
                outputStream.write(iv);
                outputStream.write(encrypted);
                byte[] combined = outputStream.toByteArray();
                String result = Base64.encodeToString(combined, Base64.NO_WRAP);
                int stateBValue2 = stateB + 35;
                stateA = stateBValue2 % 128;
                int stateAValue2 = stateBValue2 % 2 != 0 ? 49 : 13;
                switch (stateAValue2) {
                    default:
                        return result;
                }
            }
        } catch (Exception e) {
            String emptyString = "";
            if (FileLogger.canLog(LogCategory.ERROR, true)) {
                FileLogger.log(LogCategory.ERROR,
                        mixChars(1523653093,(char) 11752,"","","")
                                .intern(),
                        mixChars(0,(char) 0,"","","")
                                .intern()
                                + e.toString());
            }
            // An empty result signals failure and differs from the unchanged input returned when
            // no key is set.
            return emptyString;
        }
    }

    /**
     * The empty-key passthrough mirrors encryptWithIv, so values written without a key read back
     * unchanged.
     */
    public static String decryptWithIv(String encoded) {
        String key;
        byte[] data;
        String emptyString = "";
        try {
            key = PolicyManager.getInstance().getState().getStoragePolicy().getSharedValue();
            boolean isEmpty = TextUtils.isEmpty(key);
            switch (isEmpty ? 1 : 0) {
                case 1:
                    int stateBValue = stateA + 97;
                    stateB = stateBValue % 128;
                    return encoded;
                default:
                    SecretKeySpec pair = CipherHelper.createKeySpec(key);
                    byte[] decoded = Base64.decode(encoded, Base64.NO_WRAP);
                    data = decoded;
                    Cipher cipher = Cipher.getInstance(mixChars(0,(char) 0,"","","")
                            .intern());
                    // The first 16 bytes carry the IV.
                    IvParameterSpec ivSpec = new IvParameterSpec(data, 0, 16);
                    cipher.init(Cipher.DECRYPT_MODE, pair, ivSpec);
                    // For the 48-byte example, bytes 0 to 15 form the IV and bytes 16 to 47 are
                    // decrypted. A payload shorter than 16 bytes makes IvParameterSpec throw,
                    // which is caught below.
                    byte[] decrypted = cipher.doFinal(data, 16, data.length - 16);
                    // The bytes are decoded with the platform default charset.
                    String result = new String(decrypted);
                    int stateAValue = stateB + 109;
                    stateA = stateAValue % 128;
                    return result;
            }

        } catch (Exception e) {
            // This failure path checks logging with isLoggable, while the others use canLog.
            if (FileLogger.isLoggable(LogCategory.ERROR)) {
                FileLogger.log(LogCategory.ERROR,
                        mixChars(1523653093,(char) 11752,"","","")
                                .intern(),
                        mixChars(0,(char) 0,"","","")
                                .intern()
                                + e.toString());
            }
            return emptyString;
        }
    }

    /**
     * DESKeySpec uses the first 8 bytes of the encoded shared value and throws InvalidKeyException
     * when there are fewer. A missing or short value therefore ends in the catch and an empty
     * result.
     */
    private static String encryptDes(String value) {
        String encrypted = "";
        try {
            DESKeySpec keySpec = new DESKeySpec(PolicyManager.getInstance().getState().getStoragePolicy().getSharedValue().getBytes(
                    mixChars(0,(char) 3857,"","","")
                            .intern()));
            SecretKey secretKey = SecretKeyFactory.getInstance(
                    mixChars(609856413,(char) 55965,"","","")
                            .intern()).generateSecret(keySpec);
            byte[] bytes = value.getBytes(mixChars(0,(char) 3857,"","","")
                    .intern());
            Cipher encryptCipher = Cipher.getInstance(
                    mixChars(609856413,(char) 55965,"","","")
                            .intern());
            // Mode 1 is Cipher.ENCRYPT_MODE.
            encryptCipher.init(1, secretKey);
            // Base64.DEFAULT inserts line breaks, and decryptDes decodes with the same flag.
            encrypted = Base64.encodeToString(encryptCipher.doFinal(bytes), Base64.DEFAULT);
            int stateAValue = stateB + 25;
            stateA = stateAValue % 128;
        } catch (Exception encryptionException) {
            if (FileLogger.canLog(LogCategory.ERROR, true)) {
                FileLogger.log(LogCategory.ERROR,
                        mixChars(1523653093,(char) 11752,"","","")
                                .intern(),
                        mixChars(0,(char) 29135,"","","")
                                .intern()
                                + encryptionException.getLocalizedMessage());
                int stateAValue = stateB + 97;
                stateA = stateAValue % 128;
            }
        }
        int stateAValue = stateB + 47;
        stateA = stateAValue % 128;
        return encrypted;
    }

    /**
     * Any failure prints the stack trace and yields an empty string.
     */
    private static String decryptDes(String value) {
        String decrypted;
        try {
            DESKeySpec keySpec = new DESKeySpec(PolicyManager.getInstance().getState().getStoragePolicy().getSharedValue().getBytes(
                    mixChars(0,(char) 3857,"","","")
                            .intern()));
            SecretKey secretKey = SecretKeyFactory.getInstance(
                    mixChars(609856413,(char) 55965,"","","")
                            .intern()).generateSecret(keySpec);
            byte[] decoded = Base64.decode(value, Base64.DEFAULT);
            Cipher decryptCipher = Cipher.getInstance(
                    mixChars(609856413,(char) 55965,"","","")
                            .intern());
            // Mode 2 is Cipher.DECRYPT_MODE.
            decryptCipher.init(2, secretKey);
            decrypted = new String(decryptCipher.doFinal(decoded));
            int stateAValue = stateB + 35;
            stateA = stateAValue % 128;
        } catch (Exception e) {
            e.printStackTrace();
            decrypted = "";
        }
        int stateBValue = stateA + 109;
        stateB = stateBValue % 128;
        if (stateBValue % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return decrypted;
    }

    /**
     * Reads the same isSecure flag that encrypt and decrypt branch on.
     */
    public static boolean isSecureMode() {
        int stateAValue = stateA + 1;
        stateB = stateAValue % 128;
        switch (stateAValue % 2 == 0 ? 1 : 0) {
            case 0:
                return PolicyManager.getInstance().getState().getNotificationPolicy().isSecure();
            default:
                boolean isSecure = PolicyManager.getInstance().getState().getNotificationPolicy().isSecure();
                int local = 87 / 0;
                return isSecure;
        }
    }

    // Decodes an embedded string constant.
    private static String mixChars(int shift, char seedMask, String seed, String encoded, String key) {
        int stateAValue = stateA + 31;
        stateB = stateAValue % 128;


        if (!(stateAValue % 2 == 0)) {
        }

        char[] keyChars = key.toCharArray();
        char[] encodedChars = encoded.toCharArray();
        char[] seedChars = seed.toCharArray();
        char[] state = seedChars.clone();
        char[] keyState = keyChars.clone();
        state[0] ^= seedMask;
        keyState[2] = (char) (keyState[2] + shift);
        char[] decoded = new char[encodedChars.length];
        int index = 0;
        while (true) {
            switch (index < encodedChars.length ? 0 : 1) {
                case 0:
                    int stateBValue = stateB + 79;
                    stateA = stateBValue % 128;
                    if (stateBValue % 2 != 0) {
                    }

                    // ModularMixer advances both state arrays once per character before that
                    // character is decoded.
                    ModularMixer.mixStep(state, keyState, index);
                    int stateIndex = index + 3;
                    char current = encodedChars[index];
                    // Index 0 mixes with state[3] and index 1 with state[0]. The char cast keeps
                    // only the low 16 bits of the XOR with xorKey.
                    decoded[index] = (char) (current ^ state[stateIndex % 4] ^ xorKey);
                    index++;
                    continue;
                default:
                    return new String(decoded);
            }
        }
    }
}
