package com.galbevel.connect.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.bundle.json.JsonBundleConverter;
import org.json.JSONObject;
import android.text.TextUtils;

import com.events.counter.EventCounter;
import com.galbevel.connect.core.internal.crypto.KeyValueStore;
import com.d.c.CharPermutation;
import com.galbevel.connect.core.callbacks.ICRegistrationCallback;
import com.galbevel.connect.core.callbacks.ICSecurityTokenExceptionListener;
import com.galbevel.connect.core.callbacks.ICShutdownCallback;
import com.galbevel.connect.core.callbacks.ICUpdateProfileDataCallback;
import com.galbevel.connect.core.enums.ICDeviceProfileParam;
import com.galbevel.connect.core.enums.ICErrorCode;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.ConnectionState;
import com.galbevel.connect.core.internal.appinfo.AppInfo;
import com.galbevel.connect.core.internal.appinfo.EnvironmentResolver;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.ConnectDatabase;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.internal.crypto.ForegroundDetector;
import com.galbevel.connect.core.internal.crypto.MonitoringReporter;
import com.galbevel.connect.core.internal.filemanager.FileManager;
import com.galbevel.connect.core.internal.geofence.GeofenceHelper;
import com.galbevel.connect.core.internal.monitoring.ActivityLifecycleTracker;
import com.galbevel.connect.core.internal.rest.MessagingApi;
import com.galbevel.connect.core.internal.rest.RequestManager;
import com.galbevel.connect.core.internal.policy.PolicyListener;
import com.galbevel.connect.core.internal.policy.PolicyManager;
import com.galbevel.connect.core.internal.policy.PolicyState;
import com.galbevel.connect.core.internal.policy.PolicyUpdateScheduler;
import com.galbevel.connect.core.internal.profile.ProfileUpdater;
import com.galbevel.connect.core.internal.push.PushTopicSubscriber;
import com.galbevel.connect.core.internal.rtm.transport.MqttTransport;
import com.galbevel.connect.core.internal.rtm.transport.MqttTransportHolder;
import com.galbevel.connect.core.internal.rtm.transport.TopicUnsubscriber;
import com.galbevel.connect.core.internal.rtm.transport.connection.TransportConnection;
import com.galbevel.connect.core.internal.sync.MessageSynchronizer;
import com.galbevel.connect.core.messaging.ICMessaging;
import com.galbevel.connect.core.messaging.store.ICMessageStore;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Main entry point to the iMi&reg; connect SDK. All applications using the SDK must call 
 * {@link IMIconnect#startup(Context)} before they can interact with the SDK and call 
 * {@link IMIconnect#shutdown(ICShutdownCallback)} when finished using the SDK.
 */
public class IMIconnect {
	static int counterA = 0;
	static int counterB = 1;
	private static long keySeed = 0L;
	private static char[] charTable;

	// Holds reference to the policy listener
	static PolicyListener policyListener;

	// Holds a reference to the current device profile
	static ICDeviceProfile deviceProfile;

	static {
		try {
			byte[] keyBytes = "".getBytes("");
			ByteBuffer buffer = ByteBuffer.wrap(keyBytes);
			CharBuffer charBuffer = buffer.asCharBuffer();
			int len = 1092;
			char[] decoded = new char[len];
			charBuffer.get(decoded, 0, len);
			charTable = decoded;
			keySeed = -7552441021590023129L;

		} catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Initializes the iMi&reg; connect SDK. This method reads the configuration
	 * from the application's manifest and configures the SDK with its values.
	 * <p />
	 * This method must be called prior to any other calls to the iMi&reg; connect 
	 * SDK.
	 * @param context the Android context
	 * @throws com.galbevel.connect.core.exception.ICException on any error.
	 */
	public synchronized static void startup(Context context) throws ICException {
		// Read the configuration from the app's manifest
		ICConfig config = readConfigFromManifest(context);
		startup(context, config);
	}

	/**
	 * 
	 * Initializes the iMi&reg; connect SDK.
	 * <p />
	 * This method must be called prior to any other calls to the iMi&reg; connect 
	 * SDK.
	 *
	 * @param context The Android context.
	 * @param config An immutable object containing the configuration parameters.
	 * @throws com.galbevel.connect.core.exception.ICException on any error
	 */
	public synchronized static void startup(Context context, ICConfig config) throws ICException {
		if(ConnectionState.hasState(ConnectionState.STATE_TWO)) {
			// Throw exception, start already called
			ICException exception = new ICException(ICErrorCode.AlreadyInitialized, decryptString('\u38e6', 91, 0).intern());

			if(FileLogger.isLoggable(LogCategory.ERROR)) {
				FileLogger.logThrowable(LogCategory.ERROR, decryptString('\u225e', 10, 91).intern(), decryptString('\0', 9, 101).intern(), exception);
			}

			throw exception;
		}

		// Mark the key-value store as not ready
		KeyValueStore.ready = false;

		ICException exception = null;

		if(config == null) {
			exception = new ICException(ICErrorCode.InvalidParameterValue, decryptString('\u04b1', 25, 755).intern());
		} else {
			if(TextUtils.isEmpty(config.getAppId())) {
				exception = new ICException(ICErrorCode.InvalidParameterValue, decryptString('\0', 31, 780).intern());
			}

			if(TextUtils.isEmpty(config.getClientKey())) {
				exception = new ICException(ICErrorCode.InvalidParameterValue, decryptString('\u3012', 35, 811).intern());
			}
		}

		if(exception != null) {
			if(FileLogger.isLoggable(LogCategory.ERROR)) {
				FileLogger.logThrowable(LogCategory.ERROR, decryptString('\u225e', 10, 91).intern(), decryptString('\0', 21, 846).intern(), exception);
			}

			// Throw exception and exit
			throw exception;
		}

		// Log the config settings
		if(FileLogger.isLoggable(LogCategory.DEBUG)) {
			FileLogger.log(LogCategory.DEBUG, decryptString('\u225e', 10, 91).intern(), decryptString('\0', 12, 110).intern() + config.toString());
		}

		Context applicationContext = context.getApplicationContext();
		AppInfo.setContext(applicationContext);
		KeyValueStore.init(applicationContext);

		// Clear the stored preferences if the app id or the server has changed
		final String previousServer = EnvironmentResolver.getServerName();
		final String previousAppId = ConnectPreferenceKeys.getSessionId();
		final String appId = EnvironmentResolver.stripMarkers(config.getAppId());
		final String currentServer = EnvironmentResolver.getServerName();

		if(!appId.equals(previousAppId) ||
				!currentServer.equals(previousServer)) {
			KeyValueStore.clear();
			EnvironmentResolver.stripMarkers(config.getAppId());
		}

		// Initialize the app's keys
		ConnectPreferenceKeys.setSessionId(appId);
		KeyValueStore.putString(decryptString('\0', 3, 122).intern(), config.getClientKey());
		ConnectPreferenceKeys.setRegistrationId(config.getProjectNumber());

		// Initialize the policy listener
		policyListener = new PolicyListener() {
			@Override
			public void onPolicyUpdate(PolicyState newState, PolicyState oldState) {
				sendSdkInfo();
				// the new policy's endpoint, geofence refresh, messaging and monitoring
				new PolicyUpdateListener().onPolicyUpdate(newState, oldState);
			}
		};

		// Initialize the policy manager
		PolicyManager.init(applicationContext);

		// Add the policy listener
		PolicyManager.getInstance().addListener(policyListener);

		// Initialize the request manager
		RequestManager.init(applicationContext);

		// Set the SDK request headers
		sendSdkInfo();

		// Start tracking activity lifecycle state
		ActivityLifecycleTracker.getInstance(applicationContext);

		//Init the ForegroundDetector Singleton
		ForegroundDetector.init(applicationContext);

		// Restore the device profile if needed
		String deviceId = ConnectPreferenceKeys.getDeviceId();
		String appKey = ConnectPreferenceKeys.getAppKey();
		if(!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(appKey)) {
			deviceProfile = new ICDeviceProfile(deviceId, appKey, ConnectPreferenceKeys.getRegistrationId(), ConnectPreferenceKeys.isPushEnabled());
		} else {
			deviceProfile = null;
		}

		ConnectDatabase db = ConnectDatabase.getInstance(applicationContext);
		db.storeTimestamp();

		ConnectionState.setCurrentState(ConnectionState.STATE_ONE);

		if(ConnectPreferenceKeys.getSchemaVersion() < 3) {
			if(isRegistered()) {
				KeyValueStore.putString(decryptString('\ub728', 12, 125).intern(), decryptString('\0', 5, 137).intern());
			}

			PushTopicSubscriber.clearStoredValue();

			MonitoringReporter.sendQueued();

			PolicyManager.getInstance().stopScheduler();
			PolicyManager.getInstance().getState().reset();
		}

		// Check to see if the SDK is set to registered and if so start the update service
		if(isRegistered()) {
			// Start the update service to fetch the policy
			PolicyManager.getInstance().startUpdateService();

			if(ConnectPreferenceKeys.isCrashReportingEnabled()) {
				ICMessaging.getInstance();
			}
		}

		// Initialize the event aggregator
		EventCounter.init(context);

		// Start the event aggregator
		EventCounter.start();

		FileManager.initialize();

		GeofenceHelper.refresh();
	}

	/**
	 * Shuts down the iMi&reg; connect SDK.
	 *
	 * @deprecated use {@link #shutdown(ICShutdownCallback)}
	 */
	@Deprecated
	public synchronized static void shutdown() {
		shutdown((ICShutdownCallback)null);
	}

	/**
	 * Asynchronously shuts down the iMi&reg; connect SDK.
	 * @param callback callback to be triggered on shutdown completion
	 */
	public synchronized static void shutdown(final ICShutdownCallback callback) {
		//if the SDK is not started log failure and invoke callback
		//else shutdown
		if(ConnectionState.hasState(ConnectionState.STATE_ONE)) {
			if(FileLogger.isLoggable(LogCategory.INFO)) {
				FileLogger.log(LogCategory.INFO, decryptString('\u225e', 10, 91).intern(), decryptString('\u85cd', 42, 142).intern());
			}
			if(callback != null) {
				callback.onShutdownComplete();
			}
		} else {
			// Set the current state to STATE_THREE while the shutdown runs
			ConnectionState.setCurrentState(ConnectionState.STATE_THREE);

			MonitoringReporter.sendQueued();

			// Stop the event aggregator
			EventCounter.stop();

			// Release resources associated with the activity lifecycle tracker
			ActivityLifecycleTracker.release(AppInfo.getContext());

			FileManager.destroy();

			new AsyncTask<Void,Void,Void>() {
				@Override
				protected Void doInBackground(Void... voids) {
					// Release references to the policy objects
					policyListener = null;
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Set the current state to STATE_TWO
					ConnectionState.setCurrentState(ConnectionState.STATE_TWO);

					if(callback != null) {
						callback.onShutdownComplete();
					}
				}
			}.execute();
		}
	}

	/**
	 * Determines whether the iMi&reg; connect SDK has been started.
	 *
	 * @return <code>true</code> if the SDK has been started, otherwise <code>false</code>
	 */
	public synchronized static boolean isStarted() {
		return ConnectionState.isCurrentState(ConnectionState.STATE_ONE);
	}

	/**
	 * Registers the device with the iMi&reg; connect service.
	 *
	 * @param deviceProfile object containing device profile information
	 * @param callback      callback to be notified of result of registration
	 */
	public synchronized static void register(final ICDeviceProfile deviceProfile, final ICRegistrationCallback callback) {
		try {
			// Determine if the SDK is started
			checkInitialized();

			// Validate the parameters
			if(deviceProfile == null) {
				throw new ICException(ICErrorCode.InvalidParameterValue, decryptString('\u9080', 34, 895).intern());
			}

			if(TextUtils.isEmpty(deviceProfile.getDeviceId())) {
				throw new ICException(ICErrorCode.InvalidParameterValue, decryptString('\uf833', 31, 929).intern());
			}

			// Determine if the app is already registered
			if(isRegistered()) {
				throw new ICException(ICErrorCode.AlreadyRegistered, decryptString('\ua757', 93, 994).intern());
			}
		} catch (ICException e) {
			// Log the error
			if(FileLogger.isLoggable(LogCategory.ERROR)) {
				FileLogger.logThrowable(LogCategory.ERROR, decryptString('\u225e', 10, 91).intern(), decryptString('\0', 10, 184).intern(), e);
			}

			if(callback != null) {
				callback.onRegistrationComplete(null, e);
			}
			return;
		}

		if(FileLogger.isLoggable(LogCategory.DEBUG)) {
			FileLogger.log(LogCategory.DEBUG, decryptString('\u225e', 10, 91).intern(), decryptString('\0', 13, 194).intern() + deviceProfile.toString());
		}

		ProfileUpdater profileUpdater = new ProfileUpdater();
		profileUpdater.updateProfile(AppInfo.getContext(), deviceProfile, new ProfileUpdater.Callback2() {
			@Override
			public void onResult(String operation, JSONObject userService, ICException e) {
				if(e == null) {
					IMIconnect.deviceProfile = deviceProfile;
					storeDeviceProfile();
				}

				if(callback != null) {
					callback.onRegistrationComplete(JsonBundleConverter.toBundle(userService), e);
				}
			}
		});
	}

	/**
	 * Determines whether the device has been registered.
	 *
	 * @return <code>true</code> if the device has been registered, otherwise <code>false</code>
	 */
	public synchronized static boolean isRegistered() {
		if (ConnectionState.isCurrentState(ConnectionState.STATE_ONE)) {
			return AppInfo.isRegistered();
		}
		return false;
	}

	/**
	 * Returns the current device profile.
	 *
	 * @return the current device profile, or <code>null</code> if there is none
	 */
	public static ICDeviceProfile getDeviceProfile() {
		return deviceProfile;
	}

	/**
	 * Unregisters the device with the iMi&reg; connect service.
	 *
	 * @param callback callback to be notified of result of operation
	 */
	public synchronized static void unregister(final ICRegistrationCallback callback) {

		ICException exception = null;

		try {
			checkInitialized();

			ICDeviceProfile profile = getDeviceProfile();
			if(profile == null || TextUtils.isEmpty(profile.getDeviceId())) {
				throw new ICException(ICErrorCode.NotRegistered, decryptString('\u1235', 34, 960).intern());
			} else if(ICMessaging.isStarted()) {
				// Shut down the messaging module before unregistering
				ICMessaging.shutdown(new ICShutdownCallback() {
					@Override
					public void onShutdownComplete() {
						unregisterDevice(callback);
					}
				});
			} else {
				unregisterDevice(callback);
			}
		} catch (ICException e) {
			exception = e;
		}

		//An exception was encountered log it and return failure
		if(exception != null) {
			if(FileLogger.isLoggable(LogCategory.ERROR)) {
				FileLogger.logThrowable(LogCategory.ERROR, decryptString('\u225e', 10, 91).intern(), decryptString('\ub71f', 12, 207).intern(), exception);
			}

			if(callback != null) {
				callback.onRegistrationComplete(null, exception);
			}
		}
	}

	/**
	 * Updates the information associated with the device.
	 *
	 * @param field    Specifies which field of the {@link com.galbevel.connect.core.ICDeviceProfile}
	 *                 object to update.
	 * @param data     New value for the specified profile field.
	 * @param callback callback to be notified of completion
	 */
	public synchronized static void updateProfileData(ICDeviceProfileParam field, String data, ICUpdateProfileDataCallback callback) {
		try {
			checkInitialized();
			AppInfo.checkRegistered();

			if(TextUtils.isEmpty(data)) {
				throw new ICException(ICErrorCode.InvalidParameterValue, decryptString('\0', 31, 219).intern());
			}
		} catch (ICException e) {
			if(FileLogger.isLoggable(LogCategory.ERROR)) {
				FileLogger.logThrowable(LogCategory.ERROR, decryptString('\u225e', 10, 91).intern(), decryptString('\ufa8f', 19, 250).intern(), e);
			}

			if(callback != null) {
				callback.onUpdateComplete(null, e);
			}
			return;
		}

		if(FileLogger.isLoggable(LogCategory.DEBUG)) {
			FileLogger.log(LogCategory.DEBUG, decryptString('\u225e', 10, 91).intern(), decryptString('\0', 29, 269).intern() + field + decryptString('\0', 9, 298).intern() + data);
		}

		if(field == ICDeviceProfileParam.UserId) {
			updateUserId(data, callback);
		} else if(field == ICDeviceProfileParam.CustomerId) {
			updateCustomerId(data, callback);
		}
	}

	/**
	 * Removes the data of a device profile field.
	 *
	 * @param field    The field to remove; UserId and CustomerId are supported
	 * @param callback callback to be notified of completion
	 */
	public synchronized static void removeProfileData(ICDeviceProfileParam field, final ICUpdateProfileDataCallback callback) {
		try {
			checkInitialized();
			AppInfo.checkRegistered();
		} catch (ICException e) {
			if(FileLogger.isLoggable(LogCategory.ERROR)) {
				FileLogger.logThrowable(LogCategory.ERROR, decryptString('\u225e', 10, 91).intern(), decryptString('\u725b', 19, 307).intern(), e);
			}

			if(callback != null) {
				callback.onUpdateComplete(null, e);
			}
			return;
		}

		if(FileLogger.isLoggable(LogCategory.DEBUG)) {
			FileLogger.log(LogCategory.DEBUG, decryptString('\u225e', 10, 91).intern(), decryptString('\u7852', 29, 326).intern() + field);
		}

		if(field == ICDeviceProfileParam.UserId) {
			MessagingApi.getProfileData(new UserIdUpdateCallback(callback, true));
		} else if(field == ICDeviceProfileParam.CustomerId) {

			MessagingApi.clearProfileData(new ICUpdateProfileDataCallback() {
				private int counterA = 0;
				private int counterB = 1;
				private char[] decodeTable = {};
				private char decodeKey = '\u0006';

				@Override
				public void onUpdateComplete(Bundle profile, ICException e) {
					if(e == null) {
						if(deviceProfile != null) {
							deviceProfile.setCustomerId(null);
						}

						if(FileLogger.isLoggable(LogCategory.DEBUG)) {
							FileLogger.log(LogCategory.DEBUG, decodeCipher((byte) 106, "", 10).intern(), decodeCipher((byte) 81, "", 42).intern());
						}

						ConnectPreferenceKeys.setEndpoint(null);
					} else if(FileLogger.isLoggable(LogCategory.ERROR)) {
						FileLogger.logThrowable(LogCategory.ERROR, decodeCipher((byte) 106, "", 10).intern(), decodeCipher((byte) 15, "", 19).intern(), e);
					}

					if(callback != null) {
						callback.onUpdateComplete(profile, e);
					}
				}

				private String decodeCipher(byte key, String nonceInput, int size) {
					int i = counterA + 41;
					counterB = i % 128;
					char[] charArrayData = nonceInput.toCharArray();
					char[] table = decodeTable;
					char gamma = decodeKey;
					char[] pixels = new char[size];

					if(!(size % 2 == 0)) {
						int i2 = counterB + 89;
						counterA = i2 % 128;
						pixels[--size] = (char)(charArrayData[size] - key);
					}

					if(!(size <= 1)) {
						for(int idx = 0; idx < size; idx += 2) {
							int i3 = counterA + 25;
							counterB = i3 % 128;

							char a;
							char b;
							if ((i3 % 2 == 0)) {
								a = (charArrayData[idx]);
								b = (charArrayData[idx - 1]);

							} else {
								a = (charArrayData[idx]);
								b = (charArrayData[idx + 1]);
								if ((a == b)) {
									pixels[idx] = (char)(a - key);
									pixels[idx + 1] = (char)(b - key);

									continue;
								}
							}

							if((a) == (b)) {
								pixels[idx] = (char)(a - key);
								pixels[idx + 1] = (char)(b - key);
								continue;
							}

							int r1 = ((a) / gamma);
							int c1 = ((a) % gamma);
							int r2 = ((b) / gamma);
							int c2 = ((b) % gamma);
							if((c1) == (c2)) {
								int i4 = counterA + 29;
								counterB = i4 % 128;
								int r1Shuffled = ((r1 + gamma - 1) % gamma);
								int r2Shuffled = ((r2 + gamma - 1) % gamma);
								pixels[idx] = (table[(r1Shuffled * gamma) + c1]);
								pixels[idx + 1] = (table[(r2Shuffled * gamma) + c2]);
								continue;
							}

							if((r1) == (r2)) {
								int c1Shuffled = ((c1 + gamma - 1) % gamma);
								int c2Shuffled = ((c2 + gamma - 1) % gamma);
								pixels[idx] = (table[(c1Shuffled + (r1 * gamma))]);
								pixels[idx + 1] = (table[(c2Shuffled + (r2 * gamma))]);
								continue;
							}

							pixels[idx] = (table[(r1 * gamma) + c2]);
							pixels[idx + 1] = (table[c1 + (r2 * gamma)]);
						}

					}

					String data = new String(pixels);

					int i3 = counterA + 37;
					counterB = i3 % 128;
					return data;
				}

			});
		}
	}

	/**
	 * Controls the polling interval used to schedule background policy updates.
	 *
	 * @param policyPollInterval the polling interval
	 */
	public synchronized static void setPolicyPollingInterval(int policyPollInterval) {
		if(!ConnectionState.isCurrentState(ConnectionState.STATE_ONE)) {
			if(FileLogger.isLoggable(LogCategory.INFO)) {
				FileLogger.log(LogCategory.INFO, decryptString('\u225e', 10, 91).intern(), decryptString('\u7fae', 58, 401).intern());
			}
		} else {
			if(FileLogger.isLoggable(LogCategory.DEBUG)) {
				FileLogger.log(LogCategory.DEBUG, decryptString('\u225e', 10, 91).intern(), decryptString('\ua3ce', 46, 355).intern() + Integer.toString(policyPollInterval));
			}
			PolicyManager.getInstance().scheduleUpdates(policyPollInterval);
		}
	}

	/**
	 * Returns the policy polling interval currently used to schedule background policy updates.
	 *
	 * @return The interval, or 0 if the SDK is not started.
	 */
	public synchronized static long getPolicyPollingInterval() {
		long result = 0;
		if(ConnectionState.isCurrentState(ConnectionState.STATE_ONE)) {
			result = PolicyUpdateScheduler.getIntervalMinutes();

			if(FileLogger.isLoggable(LogCategory.DEBUG)) {
				FileLogger.log(LogCategory.DEBUG, decryptString('\u225e', 10, 91).intern(), decryptString('\0', 46, 459).intern() + result);
			}
		} else {
			if(FileLogger.isLoggable(LogCategory.INFO)) {
				FileLogger.log(LogCategory.INFO, decryptString('\u225e', 10, 91).intern(), decryptString('\0', 58, 505).intern());
			}
		}
		return result;
	}

	/**
	 * Retrieves the Device ID associated with the currently registered app.
	 *
	 * @return The device ID or <code>null</code> if not currently registered.
	 */
	public synchronized static String getDeviceId() {
		boolean isRegistered = isRegistered();
		if(isRegistered){
			String deviceId = ConnectPreferenceKeys.getDeviceId();

			if(FileLogger.isLoggable(LogCategory.DEBUG)) {
				FileLogger.log(LogCategory.DEBUG, decryptString('\u225e', 10, 91).intern(), decryptString('\u7218', 26, 563).intern() + deviceId);
			}

			return deviceId;
		} else {

			if(FileLogger.isLoggable(LogCategory.INFO)) {
				FileLogger.log(LogCategory.INFO, decryptString('\u225e', 10, 91).intern(), decryptString('\uad52', 36, 589).intern());
			}

			return null;
		}

	}

	/**
	 * Returns the version of the iMi&reg; connect library.
	 *
	 * @return The version of the iMi&reg; connect library.
	 */
	public synchronized static String getSDKVersion() {
		return decryptString('\uc308', 5, 625).intern();
	}

	public static void setSecurityToken(String token) {
		MessagingApi.storeSession(token);

		if(!ConnectPreferenceKeys.shouldSkipResync()) {
			// Resync based off new security token
			MessageSynchronizer.synchronizeMessages();
		}
	}

	public static void registerListener(ICSecurityTokenExceptionListener listener) {
		MessagingApi.addSecurityTokenListener(listener);
	}

	public static void unregisterListener(ICSecurityTokenExceptionListener listener) {
		MessagingApi.removeSecurityTokenListener(listener);
	}

	static void sendSdkInfo() {
		Map<String, String> headers = new HashMap<>();
		headers.put(decryptString('\u5985', 10, 630).intern(), getSDKVersion());
		headers.put(decryptString('\0', 9, 640).intern(), KeyValueStore.getString(decryptString('\0', 3, 122).intern()));

		RequestManager requestManager = RequestManager.getInstance();
		requestManager.setHeaders(headers);

		String locale = ConnectPreferenceKeys.getLocale();
		if(!TextUtils.isEmpty(locale)) {
			requestManager.setApiKey(locale);
		}

		String timeZone = ConnectPreferenceKeys.getTimeZone();
		if(!TextUtils.isEmpty(timeZone)){
			requestManager.setToken(timeZone);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private static ICConfig readConfigFromManifest(Context context) {
		// Initialize the attributes from the app's manifest
		ICConfig config = null;

		try {
			PackageManager pm = context.getPackageManager();

			ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;

			String appId = bundle.getString(decryptString('\u6c1e', 5, 649).intern(), null);
			String clientKey = bundle.getString(decryptString('\u2ac3', 9, 654).intern(), null);
			String senderId = bundle.getString(decryptString('\u059a', 13, 663).intern(), null);

			config = new ICConfig(appId, clientKey, senderId);
		} catch (PackageManager.NameNotFoundException e) {
			if(FileLogger.isLoggable(LogCategory.ERROR)) {
				FileLogger.log(LogCategory.ERROR, decryptString('\u225e', 10, 91).intern(), decryptString('\0', 40, 676).intern() + e.getMessage());
			}
		} catch (NullPointerException ne) {
			if(FileLogger.isLoggable(LogCategory.ERROR)) {
				FileLogger.log(LogCategory.ERROR, decryptString('\u225e', 10, 91).intern(), decryptString('\0', 39, 716).intern() + ne.getMessage());
			}
		}

		return config;
	}

	private static void checkInitialized() throws ICException {
		if(ConnectionState.hasState(ConnectionState.STATE_ONE)) {
			throw new ICException(ICErrorCode.NotInitialized, decryptString('\0', 28, 867).intern());
		}
	}

	/**
	 * Persists the identifiers of the current device profile.
	 */
	private static void storeDeviceProfile() {
		if(deviceProfile != null) {
			ConnectPreferenceKeys.setDeviceId(deviceProfile.getDeviceId());

			String appUserId;
			if(!TextUtils.isEmpty(deviceProfile.getAppUserId())) {
				appUserId = deviceProfile.getAppUserId();
			} else {
				appUserId = "";
			}

			String customerId = deviceProfile.getCustomerId();
			String appId = ConnectPreferenceKeys.getSessionId();
			ConnectPreferenceKeys.setAppKey(appUserId);
			ConnectPreferenceKeys.setCompositeUserId(appId + decryptString('\u098a', 1, 1087).intern() + appUserId);
			ConnectPreferenceKeys.setCompositeDeviceId(appId + decryptString('\u098a', 1, 1087).intern() + appUserId
					+ decryptString('\u5303', 4, 1088).intern() + deviceProfile.getDeviceId());
			ConnectPreferenceKeys.setEndpoint(customerId);
			ConnectPreferenceKeys.setTrackingEnabled(deviceProfile.isAppUserSystemGenerated());
		}
	}

	/**
	 * Sends the unregistration request.
	 * @param callback callback to be notified of result of operation
	 */
	private static void unregisterDevice(final ICRegistrationCallback callback) {
		MessagingApi.unregister(new ICRegistrationCallback() {
			@Override
			public void onRegistrationComplete(Bundle bundle, ICException e) {
				if(e == null) {
					deviceProfile = null;
				}

				if(callback != null) {
					callback.onRegistrationComplete(bundle, e);
				}
			}
		});
	}

	/**
	 * Updates the user id.
	 * @param userId new user id
	 * @param callback callback to be triggered when user id has been updated
	 */
	private static void updateUserId(String userId, ICUpdateProfileDataCallback callback) {
		MessagingApi.updateProfileData(userId, new UserIdUpdateCallback(callback, false));
	}

	/**
	 * Updates the customer id.
	 * @param customerId new customer id
	 * @param callback callback to be triggered when customer id has been updated
	 */
	private static void updateCustomerId(final String customerId, final ICUpdateProfileDataCallback callback) {
		MessagingApi.replaceProfileData(customerId, new ICUpdateProfileDataCallback() {
			private long keySeed = 6288090709216193330L;
			@Override
			public void onUpdateComplete(Bundle profile, ICException e) {
				if((e == null)) {
					if(deviceProfile != null) {
						deviceProfile.setCustomerId(customerId);
					}

					if(FileLogger.isLoggable(LogCategory.DEBUG)) {
						FileLogger.log(LogCategory.DEBUG, decodeString("").intern(), decodeString("").intern());
					}

					ConnectPreferenceKeys.setEndpoint(customerId);
				} else if(FileLogger.isLoggable(LogCategory.ERROR)) {
					FileLogger.logThrowable(LogCategory.ERROR, decodeString("").intern(), decodeString("").intern(), e);
				}

				if(callback != null) {
					callback.onUpdateComplete(profile, e);
				}
			}
			private String decodeString(String payload) {
				char[] base64Bytes = payload.toCharArray();
				char[] host = CharPermutation.permute(keySeed, base64Bytes);

				int index = 4;
				while(!(index >= host.length)) {
					host[index] = ((char)(host[index] ^ host[index % 4] ^ ((index - 4) * keySeed)));
					index++;
				}

				return new String(host, 4, host.length - 4);
			}
		});
	}

	/**
	 * Handles the result of updating or removing the user id.
	 */
	final static class UserIdUpdateCallback implements ICUpdateProfileDataCallback {
		private static int counterA = 0;
		private static int counterB = 1;
		private static char[] decodeTable = {  };
		private static long keySeed = 7763737374176977453L;


		private ICUpdateProfileDataCallback callback;
		private boolean clearing;
		private String userLogTag;
		private String userLogSuffix;

		UserIdUpdateCallback(ICUpdateProfileDataCallback callback, boolean clearing) {
			this.callback = callback;
			this.clearing = clearing;
			userLogTag = clearing ? decryptString(19, 0, '\u194a').intern() : decryptString(19, 19, '\u8697').intern();
			userLogSuffix = clearing ? decryptString(7, 38, '\u7dae').intern() : decryptString(7, 45, '\ue7e9').intern();
		}

		@Override
		public void onUpdateComplete(final Bundle profile, ICException e) {
			String tag = decryptString(10, 52, '\0').intern();

			if(e == null) {
				if (deviceProfile == null) {
					if (callback != null) {
						callback.onUpdateComplete(profile, e);
					}
					return;
				}

				final String newUserId = profile.getString(decryptString(14, 62, '\u4bb6').intern());
				String oldUserId = deviceProfile.getAppUserId();
				if (oldUserId != null && oldUserId.equals(newUserId)) {
					if (FileLogger.isLoggable(LogCategory.DEBUG)) {
						FileLogger.log(LogCategory.DEBUG, tag, userLogTag + decryptString(71, 76, '\0').intern());
					}

					if (callback != null) {
						callback.onUpdateComplete(profile, null);
					}
					return;
				}

				final ICMessageStore messageStore = ICMessaging.getMessageStore();
				if (messageStore != null) {
					messageStore.deleteAll();
				}

				final boolean wasRunning = ICMessaging.isStarted();

				// Shutdown the messaging module
				if (wasRunning) {
					TransportConnection transportConnection = MqttTransportHolder.getCurrentInstance();
					if (transportConnection != null && transportConnection.isConnected() && oldUserId != null) {
						if (FileLogger.canLog(LogCategory.DEBUG, true)) {
							FileLogger.log(LogCategory.DEBUG, tag, decryptString(12, 147, '\u01f3').intern());
						}

						TopicUnsubscriber.unsubscribe(oldUserId, tag);

						TopicUnsubscriber.unsubscribe(decryptString(15, 159, '\0').intern(), tag);
					}

					ICMessaging.shutdown(new ICShutdownCallback() {
						@Override
						public void onShutdownComplete() {
							applyUserId(newUserId, wasRunning, messageStore);

							if (callback != null) {
								callback.onUpdateComplete(profile, null);
							}
						}
					});
					return;
				}

				applyUserId(newUserId, wasRunning, messageStore);

				if (callback != null) {
					callback.onUpdateComplete(profile, e);
				}
			} else {
				if(FileLogger.isLoggable(LogCategory.ERROR)) {
					FileLogger.logThrowable(LogCategory.ERROR, tag, userLogTag, e);
				}

				if (callback != null) {
					callback.onUpdateComplete(profile, e);
				}
			}
		}

		private void applyUserId(String userId, boolean wasRunning, ICMessageStore messageStore) {
			ICMessaging.setMessageStore(messageStore);
			deviceProfile.setAppUser(userId, clearing);
			storeDeviceProfile();

			if(wasRunning) {
				ICMessaging.getInstance();
			}

			GeofenceHelper.refreshNow();

			if(FileLogger.isLoggable(LogCategory.DEBUG)) {
				FileLogger.log(LogCategory.DEBUG, decryptString(10, 52, '\0').intern(), userLogTag + decryptString(3, 174, '\0').intern() + userLogSuffix + decryptString(13, 177, '\ud517').intern());
			}
		}
		private static String decryptString(int length, int offset, char key) {
			int i = counterA + 57;
			counterB = i % 128;
			char[] pixels = new char[length];
			int index = 0;
			while(!(index >= length)) {
				int i1 = counterB + 79;
				counterA = i1 % 128;
				if (i1 % 2 != 0) {
					pixels[index] = ((char)((decodeTable[offset - index] ^ (index - keySeed)) % key));
					index += 105;
				}
				else {
					pixels[index] = ((char)(decodeTable[offset + index] ^ (index * keySeed) ^ key));
					index++;
				}
			}
			String result = new String(pixels);
			return result;
		}
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		throw (T) throwable;
	}
	static String decryptString(char key, int length, int offset) {
		int i = counterA + 117;
		counterB = i % 128;
		char[] pixels = new char[length];

		int idx = 0;
		while(idx < length) {
			int i1 = counterA + 75;
			counterB = i1 % 128;
			if(i1 % 2 == 0) {
				pixels[idx] = ((char)((charTable[offset - idx] - (idx - keySeed)) % key));
				idx += 66;
			} else {
				pixels[idx] = ((char)(charTable[offset + idx] ^ (idx * keySeed) ^ key));
				idx++;
			}
		}
		int i2 = counterB + 125;
		counterA = i2 % 128;
		String result = new String(pixels);

		return result;
	}
}
