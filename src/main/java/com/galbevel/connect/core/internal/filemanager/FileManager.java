/*
 * Keeps one process-wide instance that tracks transfers and fans their results out to the callers
 * waiting on them. Callers are grouped in two LinkedHashMaps keyed by StringHasher.hash of the
 * upload's absolute path or the download's URL, so repeat requests for the same target share one
 * callback manager. Uploads are started through FileManager2 with a DownloadCallback bound to the
 * path, while downloads go through DownloadManager and report back as local broadcasts that
 * DownloadReceiver handles. Both paths end in notifyDownloadResult or notifyUploadResult, which
 * notify the manager and post removal of its entry to the main thread. destroy tears this down,
 * and the next getInstance builds a fresh instance.
 */
package com.galbevel.connect.core.internal.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.d.c.CharPermutation;
import com.galbevel.connect.core.callbacks.ICFileDownloadCallback;
import com.galbevel.connect.core.callbacks.ICFileUploadCallback;
import com.galbevel.connect.core.enums.ICErrorCode;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.appinfo.AppInfo;
import com.galbevel.connect.core.internal.cache.CacheManager;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.FileUtils;
import com.galbevel.connect.core.internal.filemanager.callbacks.DownloadCallbackManager;
import com.galbevel.connect.core.internal.filemanager.callbacks.UploadCallbackManager;
import com.galbevel.connect.core.internal.filemanager.download.DownloadInfo;
import com.galbevel.connect.core.internal.filemanager.download.DownloadManager;
import com.galbevel.connect.core.internal.filemanager.download.DownloadManager2;
import com.galbevel.connect.core.internal.filemanager.download.state.DownloadObserver;
import com.galbevel.connect.core.internal.filemanager.download2.FileManager2;
import com.galbevel.connect.core.internal.filemanager.error.FileManagerException;
import com.galbevel.connect.core.internal.filemanager.listener.TransferListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileManager {
	
	private final static String TAG = FileManager.class.getSimpleName();
	
	private static char[] STRING_TABLE = new char[]{};
	private static int STRING_OFFSET = 227;
	private static char[] LISTENER_TABLE = {};
	private static long LISTENER_KEY = -4113419141439567688L;
	private static long RECEIVER_KEY = 7004916880312823577L;
	
	private Context context;
	private CacheManager pathResolver;
	private DownloadManager2 downloader;
	private FileManager2 fileCache;
	private static FileManager instance;
	private DownloadReceiver downloadReceiver;
	/**
	 * Bound to the main looper, so every posted removal from the callback maps runs on the main
	 * thread after the notifying call has returned.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	/**
	 * Keyed by the hash of a file's absolute path and read by DownloadCallback through its owner
	 * field; each entry groups all callbacks registered for that path.
	 */
	Map<String, UploadCallbackManager> uploadCallbacks;
	/**
	 * Keyed by the hash of the URL string, so every downloadFile call for the same URL adds to one
	 * DownloadCallbackManager.
	 */
	Map<String, DownloadCallbackManager> downloadCallbacks;
	
	private FileManager(Context context) {
		this.context = context;
		this.uploadCallbacks = new LinkedHashMap<>();
		this.downloadCallbacks = new LinkedHashMap<>();
		this.downloader = DownloadManager2.getInstance(context);
		this.fileCache = FileManager2.getInstance(context);
		this.pathResolver = new CacheManager(this.context);
		this.downloadReceiver = new DownloadReceiver();
		// The receiver is registered on the application context's local broadcast manager for a
		// single action, so only broadcasts sent within this process reach it.
		LocalBroadcastManager.getInstance(
				this.context.getApplicationContext()).registerReceiver(
						this.downloadReceiver, new IntentFilter(decodeString("").intern()));
	}

	/**
	 * Lazily creates the instance from AppInfo.getContext(), so AppInfo must already hold a
	 * context on the first call; the class lock keeps concurrent first calls from building two
	 * instances.
	 */
	public synchronized static FileManager getInstance() {
		if (instance == null) {
			instance = new FileManager(AppInfo.getContext());
		}
		return instance;
	}

	public static void initialize() {
		// Instantiate and save it as the instance
		getInstance();
	}

	/**
	 * After this runs, isInitialized is false and callbacks still waiting in the old maps are
	 * dropped without a result; the next getInstance starts with empty maps and a newly registered
	 * receiver.
	 */
	public synchronized static void destroy() {
		if (isInitialized()) {
			FileManager fileManager = getInstance();
			if (fileManager.downloadReceiver != null) {
				LocalBroadcastManager.getInstance(fileManager.context).unregisterReceiver(fileManager.downloadReceiver);
			}
			DownloadManager.cancel(fileManager.context);
			fileManager.fileCache.cancelAll();
			instance = null;
		}
	}

	public synchronized static boolean isInitialized() {
		return instance != null;

	}
	
	/**
	 * Returns the MIME type reported by FileUtils for a regular file, and an empty string for
	 * anything FileUtils.isRegularFile rejects.
	 */
	public final String getFilePath(File file) {
		if (FileUtils.isRegularFile(file)) {
			return FileUtils.getMimeType(context, file);
		}
		return "";
	}
	
	/**
	 * A file that is not regular fails at once with null file and URL and registers nothing.
	 * Otherwise the callback is added under the path's key, and a transfer starts only when
	 * fileCache does not report the path as cached. A null callback still starts the transfer. Any
	 * exception is printed and swallowed, and the callback is not told.
	 */
	public final void uploadFile(File file, String saveTo, ICFileUploadCallback callback) {
		if (!FileUtils.isRegularFile(file)) {
			if (StringUtils.isNotNull(callback)) {
				callback.onFileUploadComplete(null, null, new ICException(
						ICErrorCode.Unknown,
						decodeString("").intern()));
			}
			return;
		}
		try {
			final String absolutePath = file.getAbsolutePath();
			if (StringUtils.isEmpty(absolutePath)) {
				throw new NullPointerException(decodeString("").intern());
			}

			final String key = com.galbevel.connect.core.internal.filemanager.naming.StringHasher.hash(absolutePath);
            if (callback != null) {
                UploadCallbackManager callbackManager = null;
                if (uploadCallbacks.containsKey(key)) {
                    callbackManager = uploadCallbacks.get(key);
                }
                if (StringUtils.isNull(callbackManager)) {
                    callbackManager = new UploadCallbackManager();
                } else {
                    // Removing before putting moves an existing key to the end of the
                    // LinkedHashMap's insertion order, because put on a present key keeps its old
                    // position.
                    uploadCallbacks.remove(key);
                }
                callbackManager.addCallback(callback);
                uploadCallbacks.put(key, callbackManager);
            }
			if (!fileCache.isCached(absolutePath)) {
				// The listener carries the absolute path, which it hashes again later to find this
				// same callback manager.
				fileCache.download(absolutePath, saveTo, new DownloadCallback(absolutePath));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * False for files that are not regular and when fileCache is null; otherwise fileCache decides
	 * using the absolute path.
	 */
	public final boolean isCached(File file) {
		if (FileUtils.isRegularFile(file)) {
			if (fileCache != null) {
				return fileCache.isCached(file.getAbsolutePath());
			}
		}
		return false;
	}
	
	/**
	 * A null URL fails at once and passes the null URL back to the callback. Otherwise the
	 * callback is registered first, so every exit after that point reaches it through
	 * notifyDownloadResult or a later broadcast.
	 */
	public final void downloadFile(URL url, ICFileDownloadCallback callback) {
		if (!StringUtils.isNotNull(url)) {
			if (StringUtils.isNotNull(callback)) {
				callback.onFileDownloadComplete(url, null, new ICException(
						ICErrorCode.Unknown, decodeString("").intern()));
			}
			return;
		}
		String urlString = url.toString();
		try {
			if (StringUtils.isEmpty(urlString)) {
				throw new NullPointerException(decodeString("").intern());
			}
			final String key = com.galbevel.connect.core.internal.filemanager.naming.StringHasher.hash(urlString);
			if (callback != null) {
				DownloadCallbackManager callbackManager = null;
				if (downloadCallbacks.containsKey(key)) {
					callbackManager = downloadCallbacks.get(key);
				}
				if (StringUtils.isNull(callbackManager)) {
					callbackManager = new DownloadCallbackManager();
				} else {
					downloadCallbacks.remove(key);
				}
				callbackManager.addCallback(callback);
				downloadCallbacks.put(key, callbackManager);
			}
			// A request for a URL that is already downloading stops here; its callback has joined
			// the manager that the running transfer will notify.
			if (downloader.isDownloading(urlString))
				return;
			
			File file = pathResolver.getFile(urlString);
			// A file already held by pathResolver completes synchronously as a terminal result,
			// with fileExists false, so the callback runs and its entry is scheduled for removal.
			if (FileUtils.isRegularFile(file)) {
				notifyDownloadResult(new DownloadInfo(urlString), false, file, null);
				return;
			}
			DownloadManager.startDownload(context, new DownloadInfo(urlString));
		} catch (Exception e) {
			// urlString was assigned before the try, so the error result is still routed to the
			// callbacks of that URL's key.
			notifyDownloadResult(new DownloadInfo(urlString), false, null, new ICException(
					ICErrorCode.Unknown, e.getLocalizedMessage()));
		}
	}
	
	/**
	 * Null for a null URL; otherwise pathResolver's lookup is returned without checking that the
	 * file exists.
	 */
	public final File getCachedFile(URL url) {
		if (!StringUtils.isNotNull(url)) return null;
		return pathResolver.getFile(url.toString());
	}
	
	public final boolean isDownloading(URL url) {
		if (!StringUtils.isNotNull(url)) return false;
		if (downloader == null) return false;
		return downloader.isDownloading(url.toString());
	}
	
	/**
	 * Receives transfer events for one file path and routes them to the upload callbacks under
	 * that path's hash. Every event is logged at INFO, or at ERROR for onError. onPause, onStart
	 * and onComplete only log. onProgress forwards throttled progress. onFinish, onCancel,
	 * onResume and onError each end the registration through notifyUploadResult.
	 */
	final class DownloadCallback implements TransferListener {
		private String filePath;
		private long lastProgressTime;
		private FileManager owner = FileManager.this;
		
		public DownloadCallback(String filePath) {
			this.filePath = filePath;
		}
		
		@Override
		public void onPause() {
			if (FileLogger.canLog(LogCategory.INFO, true)) {
				FileLogger.log(LogCategory.INFO,
						TAG,
						decodeListenerString(0, '\0', 26).intern() + this.filePath);
			}
		}

		@Override
		public void onComplete() {
			if (FileLogger.canLog(LogCategory.INFO, true)) {
				FileLogger.log(LogCategory.INFO, 
						TAG,
						decodeListenerString(26, '\0', 29).intern() + this.filePath);
			}
		}

		@Override
		public void onStart() {
			if (FileLogger.canLog(LogCategory.INFO, true)) {
				FileLogger.log(LogCategory.INFO, 
						TAG,
						decodeListenerString(55, '\0', 27).intern() + this.filePath);
			}
		}

		@Override
		public void onProgress(long read, long total, int progress) {
			long current = System.currentTimeMillis();
			// Drops progress within 100 ms of the last accepted event unless the transfer is at
			// its end. For example, with an accepted event at t=1000, one at t=1080 with read
			// below total is dropped, one at t=1101 passes, and one at t=1080 with read equal to
			// total passes. The first event always passes because lastProgressTime starts at 0.
			if ((lastProgressTime != 0) && (current - lastProgressTime) <= 100) {
				if (read != total) return;
			}
			// Only accepted events reset the clock, so the 100 ms gap is measured from the last
			// delivered update.
			lastProgressTime = current;
			if (FileLogger.canLog(LogCategory.INFO, true)) {
				FileLogger.log(
						LogCategory.INFO,
						TAG,
						decodeListenerString(82, '\0', 26).intern()
								+ progress
								+ decodeListenerString(108, '\uefc6', 16).intern()
								+ this.filePath);
			}
			// The empty catch keeps a failed lookup or a throwing callback from propagating into
			// the transfer code that called onProgress.
			try {
				if (StringUtils.isEmpty(filePath)) {
					throw new NullPointerException(decodeString("").intern());
				}
				String key = com.galbevel.connect.core.internal.filemanager.naming.StringHasher.hash(filePath);
				UploadCallbackManager callbackManager = owner.uploadCallbacks.containsKey(key) ? owner.uploadCallbacks
						.get(key) : null;
				if (StringUtils.isNotNull(callbackManager)) {
					callbackManager.notifyUploadProgress(FileUtils.toFile(filePath), read, total);
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onFinish(String url) {
			if (FileLogger.canLog(LogCategory.INFO, true)) {
				FileLogger.log(
						LogCategory.INFO,
						TAG,
						decodeListenerString(124, '\0', 33).intern() + this.filePath);
			}
			// nullToEmpty means a successful result carries an empty string, not null, when no URL
			// was returned.
			owner.notifyUploadResult(filePath, StringUtils.nullToEmpty(url), null);
		}

		@Override
		public void onCancel() {
			if (FileLogger.canLog(LogCategory.INFO, true)) {
				FileLogger.log(LogCategory.INFO,
						TAG,
						decodeListenerString(157, '\u08ed', 28).intern() + this.filePath);
			}
			owner.notifyUploadResult(filePath, null, new ICException(
					ICErrorCode.Unknown, decodeListenerString(185, '\0', 18).intern()));
		}

		@Override
		public void onResume() {
			if (FileLogger.canLog(LogCategory.INFO, true)) {
				FileLogger.log(
						LogCategory.INFO,
						TAG,
						decodeListenerString(203, '\u513f', 32).intern() + this.filePath);
			}
			owner.notifyUploadResult(filePath, null, new ICException(
					ICErrorCode.Unknown, decodeListenerString(235, '\ud01e', 20).intern()));
		}

		@Override
		public void onError(FileManagerException e) {
			if (FileLogger.canLog(LogCategory.ERROR, true)) {
				FileLogger.logThrowable(
						LogCategory.ERROR, 
						TAG,
						decodeListenerString(255, '\ud18d', 28).intern() + this.filePath, e);
			}
			// Errors from the transfer are reported as RestFailure with the exception's message,
			// unlike cancellation, which uses Unknown.
			owner.notifyUploadResult(filePath, null, new ICException(
					ICErrorCode.RestFailure, e.getLocalizedMessage()));
		}	
	}
	
	/**
	 * fileExists true marks an in-progress update: it forwards the byte counts and keeps the
	 * registration. false marks a terminal result: the file is stored in pathResolver under the
	 * URL, callbacks get the file or error, and removal of the key is posted to the main thread.
	 */
	private void notifyDownloadResult(DownloadInfo downloadInfo, boolean fileExists, File downloadedFile, ICException error) {
		try {
			String key;
			final String url = downloadInfo.getUrl();
			if (StringUtils.isEmpty(url)) {
				throw new NullPointerException(decodeString("").intern());
			}
			key = com.galbevel.connect.core.internal.filemanager.naming.StringHasher.hash(url);
			DownloadCallbackManager callbackManager = downloadCallbacks.containsKey(key) ? downloadCallbacks.get(key) : null;
			if (StringUtils.isNotNull(callbackManager)) {
				if (fileExists) {
					callbackManager.notifyDownloadProgress(downloadInfo.getUrl(),
					                           downloadInfo.getTotalBytes(),
					                           downloadInfo.getDownloadedBytes());
				} else {
					pathResolver.putFile(url, downloadedFile);
					callbackManager.notifyDownloadComplete(url, downloadedFile, error);
				}
			}
			if (!fileExists) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (downloadCallbacks.containsKey(key)) {
							downloadCallbacks.remove(key);
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Every call is terminal: the manager for the path's key is told of completion, then its entry
	 * is removed on the main thread. An empty path throws inside the try and is only printed.
	 */
	private void notifyUploadResult(final String path, String url, ICException error) {
		try {
			if (StringUtils.isEmpty(path)) {
				throw new NullPointerException(decodeString("").intern());
			}
			final String key = com.galbevel.connect.core.internal.filemanager.naming.StringHasher.hash(path);
			UploadCallbackManager callbackManager = uploadCallbacks.containsKey(key) ? uploadCallbacks
					.get(key) : null;
			if (StringUtils.isNotNull(callbackManager)) {
				callbackManager.notifyUploadComplete(FileUtils.toFile(path),
				                                     url, error);
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (uploadCallbacks.containsKey(key)) {
						uploadCallbacks.remove(key);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Decodes an obfuscated string constant.
	private static String decodeString(String encoded) {
		try {
			byte[] bytes = encoded.getBytes("");
			int length = bytes.length;
			char[] decoded = new char[length];
			for (int i = 0; i < length; i++) {
				// Bytes are read from the end of the input toward the start, shifted by 127 to
				// index STRING_TABLE, and the table value is reduced by STRING_OFFSET.
				decoded[i] = (char) (STRING_TABLE[bytes[length - 1 - i] + 127] - STRING_OFFSET);
			}
			return new String(decoded);
		} catch (UnsupportedEncodingException e) {
			// Used as a throw expression so the compiler sees the method end here; sneakyThrow
			// itself never returns.
			throw sneakyThrow(e);
		}
	}
	
	// Decodes an obfuscated string constant used by the transfer listener.
	private static String decodeListenerString(int offset, char key, int length) {
		char[] decoded = new char[length];
		for (int i = 0; i < length; i++) {
			// Each character is the table entry XORed with its index times LISTENER_KEY and with
			// the per-call key, then cut to 16 bits. Each caller's offset equals the previous
			// offset plus its length (0+26=26, 26+29=55, up to 255+28=283), so the calls read
			// consecutive, non-overlapping slices.
			decoded[i] = (char) (LISTENER_TABLE[offset + i] ^ i * LISTENER_KEY ^ key);
		}
		return new String(decoded);
	}
	
	// Decodes an obfuscated string constant used by the download receiver.
	private static String decodeReceiverString(String encoded) {
		char[] chars = encoded.toCharArray();
		char[] decoded = CharPermutation.permute(RECEIVER_KEY, chars);
		// The first four permuted characters act as a repeating key and are never changed, because
		// i % 4 only reaches indices 0 to 3; only the characters after them are returned.
		for (int i = 4; i < decoded.length; i++) {
			decoded[i] = (char) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * RECEIVER_KEY);
		}
		return new String(decoded, 4, decoded.length - 4);
	}
	
	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the compiler treats the checked exception as unchecked; no
		// RuntimeException is ever returned.
		throw (T) thrown;
	}
	
	/**
	 * Turns status broadcasts into callback results. COMPLETE sends a progress update, while
	 * FILE_READY, ERROR, CANCELLED and REST_FAILURE each end the URL's registration through
	 * notifyDownloadResult. IDLE, PAUSED and RUNNING are ignored.
	 */
	class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
           final String action = intent.getAction();
           if (StringUtils.isEmpty(action))
        	   return; 
           // Broadcasts whose action differs from this expected value, or that carry no
           // DownloadInfo extra, are ignored.
           if (action.equals(decodeReceiverString("").intern())) {
        	   final DownloadInfo downloadInfo = intent.getParcelableExtra(decodeReceiverString("").intern());
               if (downloadInfo != null) {
            	   DownloadObserver downloadState = downloadInfo.getStatus();
            	   switch (downloadState) {
   				case COMPLETE:
   					// Notifies the registered callbacks of the download progress
   					notifyDownloadResult(downloadInfo, true, null, null);
   					break;
   				case FILE_READY:
   					// Notifies the registered callbacks that the download
                       // is complete and the file is available in this device.
   					notifyDownloadResult(downloadInfo, false, FileUtils.toFile(downloadInfo.getFileName()), null);
   					break;
   				case IDLE:
   					// Do nothing!
   					break;
   				case PAUSED:
   					// Do nothing!
   					break;
   				case ERROR:
   					notifyDownloadResult(downloadInfo, false, null, new ICException(
   							ICErrorCode.Unknown, decodeReceiverString("").intern()));
   					break;
   				case RUNNING:
   					// Do nothing!
   					break;
   				case CANCELLED:
   					notifyDownloadResult(downloadInfo, false, null, new ICException(
   							ICErrorCode.Unknown, decodeReceiverString("").intern()));
   					break;
   				case REST_FAILURE:
   					// The error message here is taken from the DownloadInfo's temp path, not from
   					// a fixed string.
   					notifyDownloadResult(downloadInfo, false, null, new ICException(
   							ICErrorCode.RestFailure,
   							downloadInfo.getTempPath()));
   					break;
            	   }
               }
           }
		}		
	}

}
