package com.galbevel.connect.core.internal.crypto;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.internal.appinfo.AppInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class FileUtils {

    /**
     * Resolves a file below the app's folder in the external storage. The folder is
     * created when missing; if that fails the public directory of the given type is used.
     *
     * @param context Current context.
     * @param subFolder Sub folder below the app's folder.
     * @param folderType Type of the public directory used as fallback.
     * @param fileName Name of the file.
     * @return The file, or null if no path could be built.
     */
    public static File getOrCreateFile(Context context, String subFolder, 
    		String folderType, String fileName) {
    	boolean isDirCreated = false;
    	String fileAbsolutePath = Environment.getExternalStorageDirectory().toString()
    			+ decodeString((byte)-28, 1636568167, -24358926).intern()
    			+ AppInfo.getAppName(context.getApplicationContext())
    			+ decodeString((byte)40, 1636568168, -24358926).intern() + subFolder
    			+ decodeString((byte)-28, 1636568167, -24358926).intern();
    	
    	if (StringUtils.isEmpty(fileAbsolutePath) || !isExistingDirectory(new File(fileAbsolutePath))) {
    		String path;
    		if (StringUtils.isEmpty(fileAbsolutePath)) {
    			path = fileAbsolutePath;
    		} else {
    			// parent folder without the trailing separator
    			final int lastIndex = fileAbsolutePath.lastIndexOf(File.separator);
    			path = (lastIndex == -1) ? "" : fileAbsolutePath.substring(0, lastIndex);
    		}
    		
    	    if(!StringUtils.isEmpty(path)) {
                File file  = new File(path);
                if (!StringUtils.isNull(file)) {
                	isDirCreated = FileUtils.isExistingDirectory(file) || file.mkdirs();
                }
    	    } 

    	    if (!isDirCreated) {
    	    	File publicExtDir = Environment.getExternalStoragePublicDirectory(folderType);
    	    	fileAbsolutePath = publicExtDir.getAbsolutePath() + decodeString((byte)-28, 1636568167, -24358926).intern();
    	    }
    	}
    	
    	fileAbsolutePath = fileAbsolutePath + fileName;
    	
    	return StringUtils.isNotEmpty(fileAbsolutePath) ? new File(fileAbsolutePath) : null;
    }
    
    /**
     * @param parent Existing directory.
     * @param child Name of the child.
     * @return The child file, or null if parent is no existing directory or child is empty.
     */
    public static File getChildFile(File parent, String child) {
    	final boolean isDirectory = (!StringUtils.isNull(parent) && parent.exists() && parent.isDirectory());
    	return !isDirectory ? null 
    			: (StringUtils.isNotEmpty(child) ? new File(parent, child) : null);
    }
    
    /**
     * @param absoluteFilePath Path of the file.
     * @return The file, or null if the path is empty.
     */
    public static File toFile(String absoluteFilePath) {
    	File file = StringUtils.isNotEmpty(absoluteFilePath) ? new File(absoluteFilePath) : null;
    	return file;
    }

    /**
     * Checks whether the provided File is regular file and exists
     * @param file File to check.
     * @return true if the file exists and is a regular file.
     */
    public static synchronized boolean isRegularFile(File file) {
    	return (!StringUtils.isNull(file) && file.exists() && file.isFile());
    }

    /**
     * Check whether the given file is existing directory.
     * <p>
     * Method checks for the null, exists and isDir
     * @param file directory to check
     * @return true if the provided file is directory else false.
     */
    public static boolean isExistingDirectory(File file) {    	
    	return (!StringUtils.isNull(file) && file.exists() && file.isDirectory());
    }
    
    /**
     * Delete file at specified path recursively.
     *
     * @param path Path to the file which should be deleted.
     * @return true If file is successfully deleted or the path is empty, else false.
     */
    public static boolean deletePath(String path) {

        boolean isDeleted = true;
        if (!StringUtils.isEmpty(path)) {
            final File dir = new File(path);
            isDeleted = deleteRecursive(dir);
        }
        return isDeleted;
    }

    /**
     * Removes file recursively.
     *
     * @param file File or directory to remove.
     * @return false if deleting failed or the file is neither a file nor a directory, else true.
     */
    private static boolean deleteRecursive(File file) {

        boolean isDeleted = true;
        if (!StringUtils.isNull(file) && file.exists()) {
			
            if (file.isFile()) {

                isDeleted = file.delete();

            } else if (file.isDirectory()) {

	            for (final File child : file.listFiles()) {

	                if (child.isFile()) {

	                    // delete child
	                    child.delete();

	                } else if (child.isDirectory()) {

	                    final String location = child.getAbsolutePath();
	                    if (!StringUtils.isEmpty(location)) {

	                        final File locationDir = new File(location);

	                        // delete recursively
	                        deleteRecursive(locationDir);
	                    }
	                }
                }

				//delete parent
            	isDeleted = file.delete();
			} else {
				isDeleted = false;
			}
        }
        
        return isDeleted;
    }

    /**
     * Delete database from the device.
     *
     * @param context Current context.
     * @param primaryKey Name of the database.
     * @return true If database deleted successfully else false.
     */
    public static boolean databaseExists(Context context, String primaryKey) {

    	boolean deleted = false;
        try {
	
	        if (StringUtils.isNotEmpty(primaryKey)) {
	
	        	deleted = deleteRecursive(context.getDatabasePath(primaryKey));
	        }
        
        } catch (Exception e) {
        	// ignore
        }
        
        return deleted;
    }

    /**
     * Get the MimeType for given File.
     * <p>
     * @param context Current context.
     * @param file File whose MimeType is to be determined.
     * @return MimeType of the given File.
     */
    
	public static String getMimeType(Context context, File file) {

		String mimeType = null;
		
		final Uri uri = Uri.fromFile(file);		
        if (uri.getScheme().equals(decodeString((byte)-99, 1636568179, -24358874).intern())) {
            final ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
        }  else {
        	final String url = uri.toString();
        	mimeType = getMimeTypeFromUrl(url);
        }
        
        return mimeType;
    }

	/**
	 * Get the mimeType of the File from its url
	 * @param url Url of the file.
	 * @return MimeType, or null if it can't be determined.
	 */
    private static String getMimeTypeFromUrl(String url) {

    	String mimeType = null;
    	try {
    		String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(url);
    		mimeType = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

    	} catch (Exception e) {

    	}

    	return mimeType;
    }
    
    /** Offset into the string table */
	private static int k = -1636568167;
	
	/** Encoded string table */
	private static byte b[] = {};
	
	/** Base value of the first character */
	private static int of = 24358973;

	/** Length adjustment */
	private static int s = 19;

	static {
		// the created format is not kept
		new SimpleDateFormat(decodeString((byte)'c', 1636568186, -24358852).intern(), Locale.US);
	}
	
    /** Decode string */
	private static String decodeString(final byte k,
			int o,
			int l) {
		
		final StringBuilder sb = new StringBuilder();

		int c = s - 20;
		final boolean lengthFromTable = (c == -1);
		
		if (lengthFromTable) {
			c = (byte) (b[FileUtils.k + o] + s);
		}

		/** Decode string */
		if (c > 0) {
			
			int index = (lengthFromTable ? 1 : 0) + (o + c - 2 + FileUtils.k);
			
			char p = (char)(of + l);
			sb.append(p);

			/** Continuously one character from the message */
			int i = 1;
			while (i < c) {
				p = (char) ((b[index] ^ k) + p);
				
				sb.append(p);
				
				index--;
				i++;
			}

		}

		return sb.toString();

	}
}
