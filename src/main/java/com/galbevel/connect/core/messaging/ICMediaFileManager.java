/*
 * Static facade that checks FileManager has been initialized and then hands uploads, downloads and
 * cache lookups to its singleton. Upload and download report a missing initialization through the
 * callback's completion method instead of throwing, while the query methods answer false or null.
 * Every public method is static synchronized on the class, so these calls and the counter updates
 * they make are serialized, and the nested calls into isInitialized and ensureInitialized re-enter
 * the same lock.
 */
package com.galbevel.connect.core.messaging;

import com.galbevel.connect.core.callbacks.ICFileDownloadCallback;
import com.galbevel.connect.core.callbacks.ICFileUploadCallback;
import com.galbevel.connect.core.enums.ICErrorCode;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.filemanager.FileManager;

import java.io.File;
import java.net.URL;

public class ICMediaFileManager
{
  // Counters driving the opaque branch predicates below.
  private static int decodeStateA = 0;
  private static int decodeStateB = 1;
  /**
   * Mixed into each decoded char; the cast to char keeps only the low 16 bits of the result.
   */
  private static long decodeKey = -5936227387086872761L;
  
  public static synchronized void uploadFile(File file, ICFileUploadCallback callback)
  {
    int i = decodeStateA + 51;
    decodeStateB = (i % 128);
    if (i % 2 == 0) {}
    // FileManager resolves the path before the three-argument overload runs, so both overloads end
    // in the same upload call.
    uploadFile(file, FileManager.getInstance().getFilePath(file), callback);
    i = decodeStateA + 7;
    decodeStateB = (i % 128);
    if (i % 2 == 0) {
      int j = 82 / 0;
    }
  }
  
  public static synchronized void uploadFile(File file, String filePath, ICFileUploadCallback callback)
  {
    int i = decodeStateB + 105;
    decodeStateA = (i % 128);
    if (i % 2 != 0) {}
    try
    {
      // Throws ICException with NotInitialized before any FileManager upload call is made.
      ensureInitialized();
      FileManager.getInstance().uploadFile(file, filePath, callback);
    }
    catch (ICException e)
    {
      // With a null callback the error is dropped and the caller gets no signal.
      if (callback != null) {
        callback.onFileUploadComplete(file, null, e);
      }
      return;
    }
    i = decodeStateA + 75;
    decodeStateB = (i % 128);
    if (i % 2 == 0) {}
  }
  
  public static synchronized boolean isFileUploading(File file)
  {
    boolean bool = false;
    int i = decodeStateA + 91;
    decodeStateB = (i % 128);
    if (i % 2 == 0)
    {
      boolean initialized = isInitialized();
      int j = 97 / 0;
      if (initialized) {
        // Reports FileManager's isCached result for the file; false is returned when FileManager
        // is not initialized.
        return FileManager.getInstance().isCached(file);
      }
    }
    else if (isInitialized())
    {
      return FileManager.getInstance().isCached(file);
    }
    i = decodeStateA + 29;
    decodeStateB = (i % 128);
    if (i % 2 == 0) {
      ((ICMediaFileManager)null).superHashCode();
    }
    return bool;
  }
  
  public static synchronized void downloadFile(URL url, ICFileDownloadCallback callback)
  {
    int i = decodeStateA + 25;
    decodeStateB = (i % 128);
    if (i % 2 == 0) {}
    try
    {
      ensureInitialized();
      FileManager.getInstance().downloadFile(url, callback);
    }
    catch (ICException e)
    {
      if (callback != null) {
        // Download failures take the same route as uploads: the URL, a null result and the
        // exception go to the callback.
        callback.onFileDownloadComplete(url, null, e);
      }
      return;
    }
    i = decodeStateA + 95;
    decodeStateB = (i % 128);
    if (i % 2 == 0) {
      int j = 44 / 0;
    }
  }
  
  public static synchronized boolean isFileDownloading(URL url)
  {
    int i = decodeStateA + 91;
    decodeStateB = (i % 128);
    if (i % 2 == 0) {}
    boolean bool;
    if (isInitialized())
    {
      i = decodeStateB + 85;
      decodeStateA = (i % 128);
      if (i % 2 != 0) {}
      bool = FileManager.getInstance().isDownloading(url);
    }
    else
    {
      // Without initialization false is returned without touching the FileManager singleton.
      bool = false;
    }
    return bool;
  }
  
  public static synchronized File getCachedFile(URL url)
  {
    File file = null;
    int i = decodeStateB + 27;
    decodeStateA = (i % 128);
    if (i % 2 == 0)
    {
      // Returns null when not initialized; otherwise the singleton's cached file for the URL.
      if (!isInitialized()) {
        return file;
      }
    }
    else
    {
      boolean initialized = isInitialized();
      int j = 59 / 0;
      if (!initialized) {
        return file;
      }
    }
    i = decodeStateA + 89;
    decodeStateB = (i % 128);
    if (i % 2 == 0)
    {
      file = FileManager.getInstance().getCachedFile(url);
      ((ICMediaFileManager)null).superHashCode();
    }
    else
    {
      file = FileManager.getInstance().getCachedFile(url);
    }
    return file;
  }
  
  private static synchronized boolean isInitialized()
  {
    int i = decodeStateB + 119;
    decodeStateA = i % 128;
    boolean bool;
    if (i % 2 != 0)
    {
      bool = FileManager.isInitialized();
      int j = 16 / 0;
    }
    else
    {
      bool = FileManager.isInitialized();
    }
    return bool;
  }
  
  private static synchronized void ensureInitialized()
    throws ICException
  {
    int i = decodeStateB + 87;
    decodeStateA = (i % 128);
    if (i % 2 != 0) {}
    if (!isInitialized()) {
      throw new ICException(ICErrorCode.NotInitialized, decodeString("").intern());
    }
    i = decodeStateB + 107;
    decodeStateA = (i % 128);
    if (i % 2 != 0) {}
  }
  
  // Decodes an obfuscated string constant.
  private static String decodeString(String encoded)
  {
    int i = decodeStateA + 57;
    decodeStateB = (i % 128);
    if (i % 2 == 0) {}
    char[] input = encoded.toCharArray();
    // The first char seeds the key: output char n-1 is input char n XORed with n times that seed
    // and with decodeKey, so the output is one char shorter than the input.
    char c = input[0];
    char[] output = new char[input.length - 1];
    i = 1;
    while (i < input.length)
    {
      output[(i - 1)] = ((char)(input[i] ^ i * c ^ decodeKey));
      i += 1;
      int j = decodeStateB + 15;
      decodeStateA = (j % 128);
      j = j % 2;
    }
    return new String(output);
  }
  
  private int superHashCode()
  {
    return super.hashCode();
  }
}
