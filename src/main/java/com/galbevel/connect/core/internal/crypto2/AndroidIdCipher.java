/*
 * Encrypts and decrypts strings through KeyCodec, using a key built from a caller-supplied key
 * string and a value read from the device's secure settings. The constructor reads that value with
 * getAndroidId, substitutes a decoded fallback when it is null or empty, turns it into bytes and
 * fixes it at eight bytes before passing both to KeyCodec.createKey. The resulting CipherKey is
 * kept and used by encrypt and decrypt, and decrypt hands its work to the static decryptWithKey,
 * which can also be called with any other key. Empty input and codec failures give an empty string
 * instead of an exception, and failures are logged under the security category when that category
 * is loggable. Setting names, algorithm names and log messages all come from decode, and most
 * methods also update the two shared static counters.
 */
package com.galbevel.connect.core.internal.crypto2;

import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.d.c.ModularMixer;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.rtm.transport.network.KeyCodec;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

public final class AndroidIdCipher {
    // Control-flow counters
    private static int flowCounter = 0;
    private static int flowIndex = 1;
    /**
     * XORed into each character that decode produces, together with the mixed key and counter.
     */
    private static char decodeKey = '\u97d7';
    /**
     * Created once in the constructor and never reassigned, so every encrypt and decrypt call on
     * an instance uses the same key.
     */
    private KeyCodec.CipherKey cipherKey;
    /**
     * Kept only for reading the device value during construction, and no other method here reads
     * it.
     */
    private Context context;

    /**
     * The context must be non-null because getAndroidId asks it for a content resolver, and any
     * GeneralSecurityException from key creation reaches the caller, leaving no half-built
     * instance.
     */
    public AndroidIdCipher(Context context, @NonNull String key) throws GeneralSecurityException {
        this.context = context;
        String androidId = getAndroidId(this.context);
        if (StringUtils.isEmpty(androidId)) {
            androidId = decode(0, '\0', "", "", "\0\0\0\0").intern();
        }
        // Arrays.copyOf fixes the array at exactly eight bytes. A longer value keeps its first
        // eight bytes and a shorter one is padded with zero bytes, so a three-byte value becomes
        // those three bytes followed by five zeros.
        this.cipherKey = KeyCodec.createKey(key, Arrays.copyOf(StringUtils.toBytes(androidId), 8));
    }

    /**
     * Hashes the text with a MessageDigest whose algorithm name and charset both come from decode.
     * It returns the digest in Base64 with flag 2 (Base64.NO_WRAP), so the result has no line
     * breaks. Any exception, including the one from a null value, is logged and gives an empty
     * string.
     */
    public static String sha256Base64(String value) {
        int i = flowCounter + 107;
        flowIndex = i % 128;
        if (i % 2 == 0) {}
        String encodedHash;
        try {
            MessageDigest digest = MessageDigest.getInstance(decode(1395195014, '\0', "", "", "\0\0\0\0").intern());
            byte[] bytes = value.getBytes(decode(280503927, '\u6c04', "", "", "\0\0\0\0").intern());
            digest.update(bytes, 0, bytes.length);
            encodedHash = Base64.encodeToString(digest.digest(), 2);
        } catch (Exception e) {
            if (FileLogger.isLoggable(LogCategory.SECURITY)) {
                FileLogger.logThrowable(LogCategory.SECURITY, decode(47609364, '\ufa26', "", "", "\0\0\0\0").intern(), decode(1849578210, '\0', "", "", "\0\0\0\0").intern(), e);
            }
            // An empty string marks failure, because a successful Base64 digest is never empty.
            encodedHash = "";
            int i1 = flowCounter + 1;
            flowIndex = i1 % 128;
            switch (i1 % 2 == 0 ? 76 : 50) {
                case 50:
                    break;
                default:
                    {
                        ((AndroidIdCipher) null).superHashCode();
                        break;
                    }
            }
        }
        return encodedHash;
    }

    /**
     * Null or empty plain text returns an empty string without calling the codec. Otherwise the
     * ciphertext text is the toString of KeyCodec's result, and codec exceptions are logged and
     * also turned into an empty string.
     */
    public final String encrypt(String plainText) {
        int i = flowIndex + 107;
        flowCounter = i % 128;
        if (i % 2 != 0) {
            boolean notEmpty = StringUtils.isNotEmpty(plainText);
            int length = ((Object[]) null).length;
            if (!notEmpty) {
                return "";
            }
        } else {
            switch (StringUtils.isNotEmpty(plainText) ? 1 : 0) {
                case 1:
                    break;
                default:
                    return "";
            }
        }
        int i1 = flowIndex + 53;
        flowCounter = i1 % 128;
        int i2 = i1 % 2 != 0 ? 12 : 82;
        try {
            switch (i2) {
                case 12:
                    {
                        String result = KeyCodec.encrypt(plainText, this.cipherKey).toString();
                        int i3 = 21 / 0;
                        return result;
                    }
                default:
                    return KeyCodec.encrypt(plainText, this.cipherKey).toString();
            }
        } catch (Exception e) {
            if (FileLogger.isLoggable(LogCategory.SECURITY)) {
                FileLogger.logThrowable(LogCategory.SECURITY, decode(47609364, '\ufa26', "", "", "\0\0\0\0").intern(), decode(51610734, '\u30c5', "", "", "\0\0\0\0").intern(), e);
            }
        }
        return "";
    }

    /**
     * Uses this instance's key and leaves all input checks and error handling to decryptWithKey.
     */
    public final String decrypt(String encryptedText) {
        int i = flowCounter + 89;
        flowIndex = i % 128;
        String result;
        switch (i % 2 == 0 ? 1 : 0) {
            case 1:
                {
                    result = decryptWithKey(encryptedText, this.cipherKey);
                    ((AndroidIdCipher) null).superHashCode();
                    break;
                }
            default:
                result = decryptWithKey(encryptedText, this.cipherKey);
                break;
        }
        return result;
    }

    /**
     * It is static, so code that holds a CipherKey can decrypt without an instance. Null or empty
     * text returns an empty string before any parsing, so an empty result can mean either empty
     * input or a failure.
     */
    public static String decryptWithKey(String encryptedText, KeyCodec.CipherKey key) {
        int i = 0;
        int i1 = flowCounter + 27;
        flowIndex = i1 % 128;
        switch (i1 % 2 == 0 ? 0 : 1) {
            case 1:
                if (!StringUtils.isNotEmpty(encryptedText)) {
                    return "";
                }
                break;
            default:
                {
                    boolean notEmpty = StringUtils.isNotEmpty(encryptedText);
                    int i2 = 2 / 0;
                    if (notEmpty) {
                        break;
                    }
                    return "";
                }
        }
        String result;
        try {
            // Building the Ciphertext and decrypting it share one try block, so a malformed string
            // is handled the same way as a wrong key: it is logged and gives an empty string.
            result = KeyCodec.decrypt(new KeyCodec.Ciphertext(encryptedText), key);
        } catch (Exception e) {
            if (FileLogger.isLoggable(LogCategory.SECURITY)) {
                FileLogger.logThrowable(LogCategory.SECURITY, decode(47609364, '\ufa26', "", "", "\0\0\0\0").intern(), decode(1203660669, '\ub66d', "", "", "\0\0\0\0").intern(), e);
            }
            return "";
        }
        int i2 = flowIndex + 117;
        flowCounter = i2 % 128;
        switch (i2 % 2 == 0 ? 1 : i) {
            case 1:
                return result;
            default:
                {
                    int i3 = 27 / 0;
                    return result;
                }
        }
    }

    /**
     * Reads a string from Settings.Secure through the context's content resolver, with the setting
     * name supplied by decode. Settings.Secure.getString returns null when the setting is missing,
     * and the constructor treats null the same as empty.
     */
    public static String getAndroidId(Context context) {
        int i = 0;
        int i1 = flowCounter + 115;
        flowIndex = i1 % 128;
        String androidId;
        // The parity of the shared counter decides which decode seed supplies the setting name.
        switch (i1 % 2 == 0 ? 23 : 79) {
            case 79:
                androidId = Settings.Secure.getString(context.getContentResolver(), decode(0, '\0', "", "", "\0\0\0\0").intern());
                break;
            default:
                androidId = Settings.Secure.getString(context.getContentResolver(), decode(1, '\0', "", "", "\0\0\0\0").intern());
                break;
        }
        int i2 = flowCounter + 91;
        flowIndex = i2 % 128;
        switch (i2 % 2 != 0 ? 1 : i) {
            case 1:
                break;
            default:
                {
                    ((AndroidIdCipher) null).superHashCode();
                    break;
                }
        }
        return androidId;
    }

    // Decodes an obfuscated string constant.
    private static String decode(int shift, char mask, String keyText, String data, String counterText) {
        int i1 = flowCounter + 43;
        flowIndex = i1 % 128;
        if (i1 % 2 == 0) {}
        char[] counterSource = counterText.toCharArray();
        char[] input = data.toCharArray();
        char[] key = keyText.toCharArray().clone();
        char[] counter = counterSource.clone();
        // The key's first character is XORed with mask and the counter's third character is offset
        // by shift before any mixing, so the same data decodes differently for each pair of
        // arguments.
        key[0] ^= mask;
        counter[2] += shift;
        int length = input.length;
        char[] output = new char[length];
        int index = 0;
        while (true) {
            switch (index < length ? 8 : 82) {
                case 82:
                    return new String(output);
                default:
                    {
                        int i3 = flowCounter + 31;
                        flowIndex = i3 % 128;
                        switch (i3 % 2 == 0 ? 46 : 58) {
                            case 46:
                                // ModularMixer.mixStep gets the key, the counter and the current
                                // index before each output character is formed.
                                ModularMixer.mixStep(key, counter, index);
                                output[index] = (char) (input[index] | key[index * 2 + 5] | decodeKey);
                                index += 19;
                                break;
                            default:
                                ModularMixer.mixStep(key, counter, index);
                                // Each character is XORed with one of the first four key
                                // characters, picked in turn by (index + 3) % 4, and then with
                                // decodeKey. Index 0 uses key[3], index 1 uses key[0] and index 4
                                // uses key[3] again.
                                output[index] = (char) (input[index] ^ key[(index + 3) % 4] ^ decodeKey);
                                index++;
                                break;
                        }
                        int i4 = flowIndex + 87;
                        flowCounter = i4 % 128;
                        if (i4 % 2 != 0) {}
                        continue;
                    }
            }
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
