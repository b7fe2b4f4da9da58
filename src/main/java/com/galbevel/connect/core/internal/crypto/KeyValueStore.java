package com.galbevel.connect.core.internal.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import com.galbevel.connect.core.internal.crypto2.AndroidIdCipher;
import com.galbevel.connect.core.internal.crypto2.PreferencesUtil;
import com.galbevel.connect.core.internal.rtm.transport.network.KeyCodec;

import java.util.HashMap;
import java.util.Map;

public final class KeyValueStore {
    private static Context context;
    private static SharedPreferences preferences;
    public static boolean ready;
    private static int indexA = 0;
    private static int indexB = 1;
    private static char[] keyChars = new char[]{};

    public static synchronized void init(Context context) {
        int n = indexB + 19;
        indexA = n % 128;
        if (n % 2 != 0) {
        }
        if (KeyValueStore.preferences == null) {
            KeyValueStore.context = context;
            KeyValueStore.preferences = PreferencesUtil.getPreferences(context, KeyValueStore.decodeValue(true, new int[0], "").intern(), true);
            long l0 = PreferencesUtil.readLong(preferences);
            if (l0 < 2L) {
                SharedPreferences legacyPrefs = PreferencesUtil.getPreferences(context, KeyValueStore.decodeValue(true, new int[0], "").intern(), false);
                KeyCodec.CipherKey cipherKey = KeyValueStore.loadKey(legacyPrefs);
                if (cipherKey != null) {
                    HashMap<String, String> keystore = new HashMap<String, String>();
                    String legacyIdKey = AndroidIdCipher.sha256Base64(decodeValue(true, new int[0], "").intern());
                    String legacySecretKey = AndroidIdCipher.sha256Base64(decodeValue(false, new int[0], "").intern());
                    String developerTokenKey = AndroidIdCipher.sha256Base64(decodeValue(false, new int[0], "").intern());
                    if (!(l0 != 0L)) {
                        n = indexA + 25;
                        indexB = n % 128;
                        if (n % 2 == 0) {
                        }
                        String legacyValue = legacyPrefs.getString(legacyIdKey, "");
                        String decryptedId = AndroidIdCipher.decryptWithKey(legacyValue, cipherKey);
                        keystore.put(AndroidIdCipher.sha256Base64(decodeValue(false, new int[0], "").intern()), decryptedId);
                        String legacySecret = legacyPrefs.getString(legacySecretKey, "");
                        String decryptedSecret = AndroidIdCipher.decryptWithKey(legacySecret, cipherKey);
                        keystore.put(AndroidIdCipher.sha256Base64(decodeValue(false, new int[0], "").intern()), decryptedSecret);
                        String legacyToken = legacyPrefs.getString(developerTokenKey, "");
                        String decryptedToken = AndroidIdCipher.decryptWithKey(legacyToken, cipherKey);
                        keystore.put(AndroidIdCipher.sha256Base64(decodeValue(true, new int[0], "").intern()), decryptedToken);
                        l0 += 1L;
                        n = indexA + 11;
                        indexB = n % 128;
                        if (n % 2 != 0) {
                        }
                    }
                    if (l0 == 1L) {
                        for (Map.Entry<String, ?> entry : legacyPrefs.getAll().entrySet()) {
                            Object val;
                            String key = entry.getKey();
                            Object object = entry.getValue();
                            if (object instanceof String) {
                                String dec = AndroidIdCipher.decryptWithKey((String)object, cipherKey);
                                val = StringUtils.nullToEmpty(dec);
                            } else {
                                key = AndroidIdCipher.sha256Base64(key);
                                val = StringUtils.nullToEmpty(object.toString());
                            }
                            keystore.put(key, (String)val);
                        }
                    }
                    PreferencesUtil.clearPreferences(preferences);
                    PreferencesUtil.writeAll(preferences, keystore);
                }
            }
            PreferencesUtil.writeLong(preferences, 2L);
        }
    }

    public static String getString(String key) {
        int n = indexA + 61;
        indexB = n % 128;
        boolean bl = n % 2 == 0;
        String string = KeyValueStore.preferences.getString(key, "");
        if (bl) {
            int n2 = 88 / 0;
        }
        return string;
    }

    public static void putString(String key, String value) {
        int n = indexA + 17;
        indexB = n % 128;
        boolean bl = n % 2 == 0;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value).apply();
        if (bl) {
            int length = ((Object[])null).length;
        }
    }

    public static long getLong(String key, long fallback) {
        int n = indexB + 91;
        indexA = n % 128;
        boolean bl = n % 2 != 0;
        long l = preferences.getLong(key, fallback);
        if (bl) {
            int n2 = 80 / 0;
        }
        n = indexB + 59;
        indexA = n % 128;
        if (n % 2 != 0) {
        }
        return l;
    }

    public static void putLong(String key, long value) {
        int n = indexA + 51;
        indexB = n % 128;
        boolean bl = n % 2 == 0;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value).apply();
        if (bl) {
        }
        n = indexB + 111;
        indexA = n % 128;
        boolean bl2 = n % 2 != 0;
        if (bl2) {
            int length = ((Object[])null).length;
        }
    }

    public static int getInt(String key, int fallback) {
        int n = indexA + 97;
        indexB = n % 128;
        boolean bl = n % 2 == 0;
        int n2 = preferences.getInt(key, fallback);
        if (!bl) return n2;
        ((KeyValueStore)null).hashCode();
        return n2;
    }

    public static void putInt(String key, int value) {
        int n = indexB + 33;
        indexA = n % 128;
        if (n % 2 != 0) {
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value).apply();
        n = indexA + 1;
        indexB = n % 128;
        boolean bl = n % 2 == 0;
        if (bl) {
            int length = ((Object[])null).length;
        }
    }

    public static void remove(String key) {
        int n = indexA + 117;
        indexB = n % 128;
        boolean bl = n % 2 == 0;
        SharedPreferences.Editor editor = preferences.edit();
        if (!bl) {
            editor.remove(key).apply();
        } else {
            editor.remove(key).apply();
            ((KeyValueStore)null).hashCode();
        }
    }

    public static void clear() {
        int n = indexA + 25;
        indexB = n % 128;
        boolean bl = n % 2 == 0;
        PreferencesUtil.clearPreferences(preferences);
        if (bl) {
            int length = ((Object[])null).length;
        }
    }

    private static KeyCodec.CipherKey loadKey(SharedPreferences prefs) {
        int n = indexA + 5;
        indexB = n % 128;
        KeyCodec.CipherKey cipherKey;
        try {
            String packageName = context.getPackageName();
            String androidId = AndroidIdCipher.getAndroidId(context);
            String keyBytesBase64 = AndroidIdCipher.sha256Base64(KeyCodec.update(packageName, androidId.getBytes()).toString());
            String keyBase64 = prefs.getString(keyBytesBase64, null);
            if (keyBase64 == null) {
                return null;
            }
            cipherKey = KeyCodec.initKey(keyBase64);
        }
        catch (Exception e) {
            return null;
        }
        n = indexA + 37;
        indexB = n % 128;
        boolean bl = n % 2 == 0;
        if (bl) {
            int length = ((Object[])null).length;
        }
        return cipherKey;
    }

    private static String decodeValue(boolean b, int[] options, String str) {
        try {
            int n = indexB + 69;
            indexA = n % 128;
            if (n % 2 != 0) {
            }
            byte[] byteArray = str.getBytes("");
            int n2 = options[0];
            int n3 = options[1];
            int n4 = options[2];
            int n5 = options[3];
            char[] cArray = keyChars;
            char[] cArray2 = new char[n3];
            System.arraycopy(cArray, n2, cArray2, 0, n3);
            if (byteArray != null) {
                char[] cArray3 = new char[n3];
                char c = '\u0000';
                for (int i = 0; i < n3; ++i) {
                    if (byteArray[i] == 1) {
                        n = indexB + 35;
                        indexA = n % 128;
                        if (n % 2 != 0) {
                        }
                        cArray3[i] = (char)((cArray2[i] << 1) + 1 - c);
                    } else {
                        cArray3[i] = (char)((cArray2[i] << 1) - c);
                    }
                    c = cArray3[i];
                }
                cArray2 = cArray3;
            }
            if (n5 > 0) {
                n = indexA + 91;
                indexB = n % 128;
                if (n % 2 != 0) {
                }
                char[] cArray4 = new char[n3];
                System.arraycopy(cArray2, 0, cArray4, 0, n3);
                System.arraycopy(cArray4, 0, cArray2, n3 - n5, n5);
                System.arraycopy(cArray4, n5, cArray2, 0, n3 - n5);
                n = indexA + 107;
                indexB = n % 128;
                boolean bl2 = n % 2 == 0;
                if (bl2) {
                }
            }
            if (b) {
                char[] cArray6;
                n = indexA + 67;
                indexB = n % 128;
                boolean bl3 = n % 2 == 0;
                if (!bl3) {
                    cArray6 = new char[n3];
                    n = 0;
                } else {
                    cArray6 = new char[n3];
                    n = 1;
                }
                int n6 = n;
                for (n = n6; n < n3; ++n) {
                    cArray6[n] = cArray2[n3 - n - 1];
                }
                cArray2 = cArray6;
            }
            if (n4 > 0) {
                n = indexA + 81;
                indexB = n % 128;
                boolean bl4 = n % 2 == 0;
                if (bl4) {
                }
                for (int i = 0; i < n3; ++i) {
                    cArray2[i] = (char)(cArray2[i] - (char)options[2]);
                }
            }
            return new String(cArray2);
        }
        catch (Throwable throwable) {
            throw KeyValueStore.rethrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
