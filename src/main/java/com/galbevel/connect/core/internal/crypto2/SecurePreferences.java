/*
 * Wraps a SharedPreferences so that every key is stored as its sha256Base64 hash and every value
 * as a string encrypted by an AndroidIdCipher. That cipher is built from the context and a
 * password. Typed getters read the stored string, decrypt it and parse it, returning the caller's
 * default when the decrypted text is empty. SecureEditor hashes and encrypts in the same way on
 * the write side and passes commit, apply and clear to the wrapped store's editor. getAll and the
 * change listeners therefore see hashed keys, not the names callers passed in.
 */
package com.galbevel.connect.core.internal.crypto2;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.galbevel.connect.core.internal.crypto.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class SecurePreferences implements SharedPreferences
{
    private AndroidIdCipher cipher;
    private SharedPreferences preferences;
    private Context context;
    
    /**
     * The cipher is created eagerly, so any exception from AndroidIdCipher escapes the
     * constructor.
     */
    public SecurePreferences(@NonNull final Context context, @NonNull final SharedPreferences preferences, @NonNull final String password) throws Exception {
        this.context = context;
        this.preferences = preferences;
        this.cipher = new AndroidIdCipher(context, password);
    }
    
    public final SharedPreferences getDelegate() {
        return this.preferences;
    }
    
    @Override
    public final Map<String, String> getAll() {
        // Keys are returned as stored, which means hashed, and only values are decrypted. Each
        // non-null value is turned into a string first.
        final Map<String, ?> all = this.preferences.getAll();
        final Set<String> keySet = all.keySet();
        final Map<String, String> map = new HashMap<String, String>(keySet.size());
        for (final String key : keySet) {
            final Object value = all.get(key);
            if (value != null) {
                final String string = value.toString();
                map.put(key, this.cipher.decrypt(string));
            }
        }
        return map;
    }
    
    @Override
    public final boolean getBoolean(String key, final boolean b) {
        // Every typed value is stored as an encrypted string, so each getter reads a string under
        // the hashed key, whatever the type.
        key = this.preferences.getString(AndroidIdCipher.sha256Base64(key), null);
        final String decryptUnchecked = this.cipher.decrypt(key);
        if (StringUtils.isNotEmpty(decryptUnchecked)) {
            // Any decrypted text other than "true", ignoring case, yields false rather than the
            // default.
            return Boolean.parseBoolean(decryptUnchecked);
        }
        return b;
    }
    
    @Override
    public final float getFloat(String key, final float n) {
        key = this.preferences.getString(AndroidIdCipher.sha256Base64(key), null);
        final String decryptUnchecked = this.cipher.decrypt(key);
        if (StringUtils.isNotEmpty(decryptUnchecked)) {
            return Float.parseFloat(decryptUnchecked);
        }
        return n;
    }
    
    @Override
    public final int getInt(String key, final int n) {
        key = this.preferences.getString(AndroidIdCipher.sha256Base64(key), null);
        final String decryptUnchecked = this.cipher.decrypt(key);
        if (StringUtils.isNotEmpty(decryptUnchecked)) {
            // Malformed decrypted text makes Integer.parseInt throw NumberFormatException instead
            // of falling back to the default.
            return Integer.parseInt(decryptUnchecked);
        }
        return n;
    }
    
    @Override
    public final long getLong(String key, final long n) {
        key = this.preferences.getString(AndroidIdCipher.sha256Base64(key), null);
        final String decryptUnchecked = this.cipher.decrypt(key);
        if (StringUtils.isNotEmpty(decryptUnchecked)) {
            return Long.parseLong(decryptUnchecked);
        }
        return n;
    }
    
    @Override
    public final String getString(String decryptUnchecked, final String s) {
        decryptUnchecked = this.preferences.getString(AndroidIdCipher.sha256Base64(decryptUnchecked), null);
        decryptUnchecked = this.cipher.decrypt(decryptUnchecked);
        // A stored empty string is also replaced by the caller's default.
        if (StringUtils.isNotEmpty(decryptUnchecked)) {
            return decryptUnchecked;
        }
        return s;
    }
    
    @Override
    public final Set<String> getStringSet(final String s, final Set<String> set) {
        // When the key is absent, the caller's own set instance is returned. Otherwise each
        // element is decrypted into a new HashSet, and elements that decrypt to equal text
        // collapse into one.
        final Set<String> stringSet = this.preferences.getStringSet(AndroidIdCipher.sha256Base64(s), null);
        Set<String> result = set;
        if (stringSet != null) {
            result = new HashSet<String>();
            final Iterator<String> iterator = stringSet.iterator();
            while (iterator.hasNext()) {
                result.add(this.cipher.decrypt(iterator.next()));
            }
        }
        return result;
    }
    
    @Override
    public final boolean contains(final String s) {
        // Entries written with putRawString are found only if the key passed here hashes to the
        // raw key they were stored under.
        return this.preferences.contains(AndroidIdCipher.sha256Base64(s));
    }
    
    @Override
    public final Editor edit() {
        // Each call wraps a fresh editor of the underlying store.
        return new SecureEditor();
    }
    
    @Override
    public final void registerOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        // Listeners are attached to the wrapped store, so the keys they are notified with are
        // hashes.
        this.preferences.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }
    
    @Override
    public final void unregisterOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        this.preferences.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }
    
    protected final String encryptValue(final String s) {
        return this.cipher.encrypt(s);
    }
    
    /**
     * Writes through one editor of the wrapped store that is taken at construction, so puts pile
     * up until commit or apply.
     */
    public final class SecureEditor implements Editor
    {
        private Editor delegate;
        private SecurePreferences owner;
        
        public SecureEditor() {
            this.owner = SecurePreferences.this;
            this.delegate = owner.preferences.edit();
        }
        
        @Override
        public final Editor putBoolean(final String s, final boolean b) {
            // The boolean is stored as its encrypted text form, matching what getBoolean parses.
            this.delegate.putString(AndroidIdCipher.sha256Base64(s), this.owner.encryptValue(Boolean.toString(b)));
            return this;
        }
        
        @Override
        public final Editor putFloat(final String s, final float n) {
            this.delegate.putString(AndroidIdCipher.sha256Base64(s), this.owner.encryptValue(Float.toString(n)));
            return this;
        }
        
        @Override
        public final Editor putInt(final String s, final int n) {
            this.delegate.putString(AndroidIdCipher.sha256Base64(s), this.owner.encryptValue(Integer.toString(n)));
            return this;
        }
        
        @Override
        public final Editor putLong(final String s, final long n) {
            this.delegate.putString(AndroidIdCipher.sha256Base64(s), this.owner.encryptValue(Long.toString(n)));
            return this;
        }
        
        @Override
        public final Editor putString(final String s, final String s2) {
            this.delegate.putString(AndroidIdCipher.sha256Base64(s), this.owner.encryptValue(s2));
            return this;
        }
        
        // Stores the encrypted value under the key as given, without hashing the key.
        public final SecureEditor putRawString(final String s, final String s2) {
            this.delegate.putString(s, this.owner.encryptValue(s2));
            return this;
        }
        
        @Override
        public final Editor putStringSet(final String s, final Set<String> set) {
            final HashSet<String> set2 = new HashSet<String>();
            // Each element is encrypted on its own, and a null set throws NullPointerException.
            final Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                set2.add(this.owner.cipher.encrypt(iterator.next()));
            }
            this.delegate.putStringSet(AndroidIdCipher.sha256Base64(s), set2);
            return this;
        }
        
        @Override
        public final Editor remove(final String s) {
            // The key is hashed before removal, so raw-key entries are removed only if their
            // stored key is passed in its pre-hash form.
            this.delegate.remove(AndroidIdCipher.sha256Base64(s));
            return this;
        }
        
        @Override
        public final Editor clear() {
            // Clears every entry of the wrapped store, raw-key entries included.
            this.delegate.clear();
            return this;
        }
        
        @Override
        public final boolean commit() {
            return this.delegate.commit();
        }
        
        @Override
        public final void apply() {
            this.delegate.apply();
        }
    }
}
