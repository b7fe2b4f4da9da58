/*
 * Builds, checks and deletes paths under the app's storage, and also finds MIME types and reads
 * one numeric URL query parameter. ICConfig(Context, String, String) resolves a file under the
 * external files directory, using isValidDirectory, prepareParentDir and ensureDirectory to make
 * its parent usable, while deleteRecursive and values(String) call each other to clear directory
 * trees. Nearly every method advances the shared static counters seed and counter, and several
 * pick a branch by the parity of the new value.
 */
package com.galbevel.connect.core.internal.m;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class ICDeviceProfile
{
    /**
     * Mixed into every decoded char and assigned only by initXorKey, so decoding before that gives
     * different text.
     */
    private static long xorKey;
    /**
     * Each update is (the other counter + a positive constant) % 128; both start in range (seed 0,
     * counter 1), so each stays within 0..127.
     */
    private static int seed;
    private static int counter;

    static {
        counter = 1;
        // Runs ahead of the first decodeString call on the next line because decoding reads
        // xorKey.
        initXorKey();
        new SimpleDateFormat(decodeString("").intern(), Locale.US);
        int step = seed + 97;
        counter = step % 128;
        int parity = step % 2;
    }

    /**
     * Returns a File for fileName in a directory under getExternalFilesDir(null). It tries dirName
     * with a decoded prefix first and falls back to the plain dirName when that directory neither
     * exists nor can be created; the result is null when getStringSet.valueOf rejects the final
     * path.
     */
    public static File ICConfig(Context context, String dirName, String fileName) {
        StringBuilder baseDirBuilder = new StringBuilder();
        String prefixedDirName = (new StringBuilder()).append(decodeString("").intern()).append(dirName).toString();
        String baseDir = baseDirBuilder.append(new File(context.getExternalFilesDir((String)null), getString.values(prefixedDirName)).getAbsolutePath()).append(decodeString("").intern()).toString();

        // True only for an existing directory; otherwise prepareParentDir tries to create the
        // directory part of baseDir.
        boolean valid = isValidDirectory(baseDir);
        if(!valid) {
            int step = seed + 93;
            counter = step % 128;
            int parity = step % 2;
            if(parity == 0) {
                valid = prepareParentDir(baseDir);
                int trap = 65 / 0;
            } else {
                valid = prepareParentDir(baseDir);
            }

            // fall back to the directory without the prefix
            if(!valid) {
                // The fallback directory is neither checked nor created, so the returned File may
                // lie in a directory that does not exist yet.
                File fallbackDir = new File(context.getExternalFilesDir((String)null), getString.values(dirName));
                baseDir = (new StringBuilder()).append(fallbackDir.getAbsolutePath()).append(decodeString("").intern()).toString();
                step = seed + 101;
                counter = step % 128;
                parity = step % 2;
            }
        }

        String path = (new StringBuilder()).append(baseDir).append(fileName).toString();
        return getStringSet.valueOf(path)?new File(path):null;
    }

    /**
     * Gives the child called name inside dir, or null when dir is not an existing directory or
     * getStringSet.valueOf(name) is false; the child itself need not exist and nothing is created.
     */
    public static File ICConfig(File dir, String name) {
        int step = counter + 57;
        seed = step % 128;
        int parity = step % 2;
        if(parity != 0) {
            boolean isDir = values(dir);
            int trap = 1 / 0;

            if(!isDir) {
                step = counter + 45;
                seed = step % 128;
                parity = step % 2;
                return null;
            }
        } else {
            if(!values(dir)) {
                step = counter + 45;
                seed = step % 128;
                parity = step % 2;
                return null;
            }
        }

        File child;
        if(getStringSet.valueOf(name)) {
            child = new File(dir, name);
        } else {
            child = null;
        }

        step = counter + 45;
        seed = step % 128;
        parity = step % 2;
        return child;
    }

    /**
     * Wraps path in a File when getStringSet.valueOf(path) holds, else null; nothing on disk is
     * checked.
     */
    public static File setServerDomain(String path) {
        int step = seed + 47;
        counter = step % 128;
        int parity = step % 2;
        File file = getStringSet.valueOf(path)?new File(path):null;
        int nextStep = seed + 3;
        counter = nextStep % 128;
        if(nextStep % 2 != 0) {
            return file;
        }
        throw null;
    }

    /**
     * The trimmed path is checked again: if getStringSet.setServerDomain is true for it the result
     * is false, otherwise ensureDirectory decides.
     */
    private static boolean prepareParentDir(String path) {
        int step = counter + 109;
        seed = step % 128;
        int parity = step % 2;
        if(!getStringSet.setServerDomain(path)) {
            // Drops the last segment, so "/data/app/logs/today" becomes "/data/app/logs"; a path
            // without a separator becomes empty.
            int lastSeparator = path.lastIndexOf(File.separator);
            if(lastSeparator != -1) {
                path = path.substring(0, lastSeparator);
                step = counter + 29;
                seed = step % 128;
                parity = step % 2;
            } else {
                path = "";
            }
        }

        if(getStringSet.setServerDomain(path)) {
            return false;
        }
        return ensureDirectory(new File(path));
    }

    /**
     * Walks upward while the path is a regular file, so an existing "/a/b/notes.txt" moves on to
     * "/a/b". The first non-file path gives true if it is already a directory, else the mkdirs
     * result; false once getStringSet.setServerDomain(file) is true.
     */
    private static boolean ensureDirectory(File file) {
        while(!getStringSet.setServerDomain(file)) {
            if(file.isFile()) {
                int step = seed + 49;
                counter = step % 128;
                int parity = step % 2;
                file = file.getParentFile();
                step = seed + 23;
                counter = step % 128;
                parity = step % 2;
                continue;
            }

            // values(file) goes first because mkdirs reports false for a directory that already
            // exists.
            return values(file) || file.mkdirs();
        }

        int step = counter + 69;
        seed = step % 128;
        int parity = step % 2;
        return false;
    }

    /**
     * True only for an existing regular file; directories give false. Being static synchronized,
     * calls lock the ICDeviceProfile class.
     */
    public static synchronized boolean getServerDomain(File file) {
        int step = counter + 119;
        seed = step % 128;
        int parity = step % 2;
        if(getStringSet.setServerDomain(file)) {
            step = counter + 89;
            seed = step % 128;
            parity = step % 2;
            return false;
        }

        return file.exists() && file.isFile();
    }

    private static boolean isValidDirectory(String path) {
        int step = seed + 29;
        counter = step % 128;
        if(step % 2 != 0) {
            if(getStringSet.setServerDomain(path)) {
                step = counter + 105;
                seed = step % 128;
                int parity = step % 2;
                return false;
            }

            return values(new File(path));
        }

        getStringSet.setServerDomain(path);
        ((Object) null).hashCode();
        throw null;
    }

    /**
     * Both checks are needed since exists() is also true for regular files.
     */
    public static boolean values(File file) {
        int step = seed + 63;
        counter = step % 128;
        int parity = step % 2;
        if (getStringSet.setServerDomain(file)) {
            step = seed + 43;
            counter = step % 128;
            parity = step % 2;
            step = counter + 111;
            seed = step % 128;
            parity = step % 2;
            return false;
        }

        if(!file.exists() || !file.isDirectory()) {
            return false;
        }

        step = counter + 37;
        seed = step % 128;
        parity = step % 2;
        return true;
    }

    /**
     * Deletes path and everything under it, returning deleteRecursive's result; when
     * getStringSet.setServerDomain(path) is true, it returns true without deleting.
     * deleteRecursive calls back here for each subdirectory, so the two recurse down the tree
     * together.
     */
    public static boolean values(String path) {
        int step = seed + 47;
        counter = step % 128;
        if(step % 2 != 0) {
            if(getStringSet.setServerDomain(path)) {
                return true;
            }

            boolean deleted = deleteRecursive(new File(path));
            step = counter + 95;
            seed = step % 128;
            if(step % 2 == 0) {
                return deleted;
            }

            ((Object) null).hashCode();
            throw null;
        }

        getStringSet.setServerDomain(path);
        ((Object) null).hashCode();
        throw null;
    }

    /**
     * Gives true when nothing exists at file, the delete result for a regular file, and false for
     * something that is neither file nor directory.
     */
    private static boolean deleteRecursive(File file) {
        int step = counter + 25;
        seed = step % 128;
        int parity = step % 2;
        if(getStringSet.setServerDomain(file)) {
            step = counter + 21;
            seed = step % 128;
            parity = step % 2;
            return true;
        }

        if(!file.exists()) {
            step = counter + 33;
            seed = step % 128;
            parity = step % 2;
            return true;
        }

        if(file.isFile()) {
            return file.delete();
        }

        if(!file.isDirectory()) {
            return false;
        }

        // Children go first because File.delete removes only empty directories; their own results
        // are ignored, so a leftover child shows up only as the final delete returning false.
        File[] children = file.listFiles();
        int childCount = children.length;
        step = counter + 15;
        seed = step % 128;
        parity = step % 2;

        for(int index = 0; index < childCount; ++index) {
            File child = children[index];
            if(child.isFile()) {
                int childStep = seed + 27;
                counter = childStep % 128;
                int childParity = childStep % 2;
                child.delete();
            } else if(child.isDirectory()) {
                values(child.getAbsolutePath());
            }
        }

        return file.delete();
    }

    /**
     * Looks up the type by file extension, lowercased so "photo.JPG" and "photo.jpg" both query
     * "jpg". Any exception or unknown extension leaves null.
     */
    private static String getMimeType(String url) {
        int step = counter + 77;
        seed = step % 128;
        int parity = step % 2;
        String mimeType = null;
        if(parity != 1) {
            try {
                String extension = MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase();
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            } catch (Exception e) {
                // leave the type unknown
            }
        } else {
            try {
                String extension = MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase();
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                ((Object) null).hashCode();
            } catch (Exception e) {
                // the type found so far is kept
            }
        }

        step = counter + 55;
        seed = step % 128;
        parity = step % 2;
        return mimeType;
    }

    /**
     * Deletes the single path Context.getDatabasePath gives for databaseName, not other files
     * beside it. Returns false when getStringSet.valueOf rejects the name or any exception is
     * thrown.
     */
    public static boolean values(Context context, String databaseName) {
        boolean deleted;
        try {
            if(!getStringSet.valueOf(databaseName)) {
                return false;
            }

            int step = seed + 33;
            counter = step % 128;
            int parity = step % 2;
            if(parity != 0) {
                deleted = deleteRecursive(context.getDatabasePath(databaseName));
            } else {
                deleteRecursive(context.getDatabasePath(databaseName));
                ((Object) null).hashCode();
                throw null;
            }
        } catch (Exception e) {
            return false;
        }

        int nextStep = seed + 113;
        counter = nextStep % 128;
        if(nextStep % 2 != 0) {
            return deleted;
        }

        int trap = 12 / 0;
        return deleted;
    }

    /**
     * Parses one query parameter as a long and returns
     * setAllowUnencryptedDatabaseFallback.setServerDomain of it. A null or empty query, or a
     * missing parameter, gives false; a non-numeric value makes Long.parseLong throw
     * NumberFormatException out of this method.
     */
    public static boolean getServerDomain(URL url) {
        String query = url.getQuery();
        if(TextUtils.isEmpty(query)) {
            int step = counter + 27;
            seed = step % 128;
            int parity = step % 2;
            return false;
        } else {
            Map params;
            if(getStringSet.setServerDomain(query)) {
                int step = seed + 117;
                counter = step % 128;
                int parity = step % 2;
                params = null;
            } else {
                params = new HashMap<>();
                // The query splits into pairs, then each pair into key and value; a repeated key
                // keeps its last value in the HashMap.
                String[] pairs = query.split(decodeString("").intern());
                int pairCount = pairs.length;

                for(int index = 0; index < pairCount; ++index) {
                    String pair = pairs[index];
                    params.put(pair.split(decodeString("").intern())[0], pair.split(decodeString("").intern())[1]);
                }
            }

            if(!getStringSet.valueOf(params)) {
                String value = (String)params.get(decodeString("").intern());
                if(!getStringSet.setServerDomain(value)) {
                    int step = seed + 115;
                    counter = step % 128;
                    int parity = step % 2;
                    return setAllowUnencryptedDatabaseFallback.setServerDomain(Long.parseLong(value));
                }
            }

            return false;
        }
    }

    /**
     * Asks the ContentResolver when the file Uri's scheme equals the decoded string, otherwise
     * getMimeType derives the type from the extension; either may give null.
     */
    public static String getServerDomain(Context context, File file) {
        int step = seed + 87;
        counter = step % 128;
        if(step % 2 != 0) {
            Uri uri = Uri.fromFile(file);
            String type;
            if(uri.getScheme().equals(decodeString("").intern())) {
                int schemeStep = seed + 67;
                counter = schemeStep % 128;
                int schemeParity = schemeStep % 2;
                type = context.getContentResolver().getType(uri);
            } else {
                type = getMimeType(uri.toString());
            }

            int nextStep = counter + 105;
            seed = nextStep % 128;
            if(nextStep % 2 == 0) {
                return type;
            }

            throw null;
        }

        Uri.fromFile(file).getScheme().equals(decodeString("").intern());
        ((Object) null).hashCode();
        throw null;
    }

    // XOR-decodes an obfuscated string; the first char is the per-string key
    private static String decodeString(String encoded) {
        Object source = encoded;
        int step = seed;
        int nextStep = step + 1;
        counter = nextStep % 128;
        int parity = nextStep % 2;
        if(encoded != null) {
            step += 7;
            counter = step % 128;
            if(step % 2 == 0) {
                encoded.toCharArray();
                throw null;
            }

            source = encoded.toCharArray();
            int charStep = seed + 67;
            counter = charStep % 128;
            int charParity = charStep % 2;
        }

        char[] chars = (char[]) source;
        char key = chars[0];
        char[] decoded = new char[chars.length - 1];

        for(int index = 1; index < chars.length; ++index) {
            int loopStep = counter + 3;
            seed = loopStep % 128;
            int loopParity = loopStep % 2;
            // Output char i-1 is chars[i] XOR (i * key) XOR xorKey cut to 16 bits, so the result
            // is one char shorter than the input and position changes each char.
            decoded[index - 1] = (char) (int) (chars[index] ^ index * key ^ xorKey);
        }

        return new String(decoded);
    }

    public ICDeviceProfile() {
    }

    static void initXorKey() {
        xorKey = -8541322709666170952L;
    }
}
