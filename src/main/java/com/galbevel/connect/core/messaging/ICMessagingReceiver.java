/*
 * A broadcast receiver that sorts each incoming intent by its action and does nothing until
 * IMIconnect reports it is started. One action only logs a text extra. Another builds an ICMessage
 * from push extras, may start a wake-lock timer, and then sends the payload to geofence handling,
 * a policy update, or a delivery report and a notification. A third hands notification actions to
 * ActionMapper, and any other action carries either a connection-status change or a transport
 * message that is filtered, reported, stored and handed to ICMessaging and the onMessageReceived
 * hook. Every string constant comes from decode, which reads the static character table, so the
 * static initializer must run before any decode call.
 */
package com.galbevel.connect.core.messaging;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bundle.json.JsonBundleConverter;
import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.IMIconnect;
import com.galbevel.connect.core.enums.ICConnectionStatus;
import com.galbevel.connect.core.enums.ICMessageChannel;
import com.galbevel.connect.core.enums.ICMessageType;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.actions.ActionMapper;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.BitmapLoadTask;
import com.galbevel.connect.core.internal.crypto.ConnectDatabase;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.internal.crypto.ForegroundDetector;
import com.galbevel.connect.core.internal.crypto.MessageParser;
import com.galbevel.connect.core.internal.crypto.MessageStatusReporter;
import com.galbevel.connect.core.internal.crypto.NotificationHelper;
import com.galbevel.connect.core.internal.geofence.GeofenceHelper;
import com.galbevel.connect.core.internal.policy.PolicyManager;
import com.galbevel.connect.core.internal.rtm.WakeLockTimer;
import com.galbevel.connect.core.messaging.store.ICMessageStore;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ICMessagingReceiver extends BroadcastReceiver
{
	//
	//	character table and key used to decode the string constants of this class;
	//
	private static char[] encodedChars;
	/**
	 * Mixed into each decoded char as index times this key, so the same table char gives a
	 * different result at each position.
	 */
	private static long xorKey;

	/**
	 * Runs once when the class loads, before any instance or static call can reach decode, so
	 * decode always sees a filled table.
	 */
	static
	{
		try
		{
			// 822 is exactly what the widest call needs: decode(776, ..., 46) reads up to index
			// 776 + 46 = 822.
			char[] table = new char[822];
			// ISO-8859-1 maps each char of the literal to one byte, and asCharBuffer joins each
			// pair of bytes into one char in big-endian order, so 822 chars take 1644 bytes.
			ByteBuffer.wrap(""
					.getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 822);
			encodedChars = table;
			xorKey = -4108822995287289341L;
		}
		catch(Throwable throwable)
		{
			// rethrow lets checked exceptions such as UnsupportedEncodingException leave the
			// initializer unwrapped. The throw keyword is only there so the compiler sees the
			// block end; rethrow itself throws first.
			throw rethrow(throwable);
		}
	}

	/**
	 * Created lazily by getNotificationFactory. Subclasses that override that getter may leave
	 * this field unused.
	 */
	private ICNotificationFactory notificationFactory;
	private int notificationId = 101;

	/**
	 * Passed to WakeLockTimer.start by onReceive for notification pushes that arrive while the app
	 * is in the background. onStart reconnects the RTM transport when it is not connected, and
	 * onEnd stops it again, so the transport runs only for the timer's window.
	 */
	private final WakeLockTimer.WakeLockListener rtmListener = new WakeLockTimer.WakeLockListener()
	{
		@Override
		public final void onStart()
		{
			// getInstance is called only after isStarted, because the timer can fire after
			// messaging has stopped.
			if(ICMessaging.isStarted())
			{
				final ICMessaging messaging = ICMessaging.getInstance();

				if(messaging.isRTMFeatureSupported() && messaging.getConnectionStatus() != ICConnectionStatus.Connected)
				{
					messaging.reconfigureTransport();
				}
			}
		}

		@Override
		public final void onEnd()
		{
			if(ICMessaging.isStarted())
			{
				final ICMessaging messaging = ICMessaging.getInstance();

				// The transport is kept after the window only when the app is in the foreground
				// and location is enabled; either of the other conditions stops it.
				if(ForegroundDetector.isInBackground() || !ConnectPreferenceKeys.isLocationEnabled())
				{
					messaging.stopTransport();
				}
			}
		}
	};

    /**
     * Override in order to react to connection status changes.
     */
    @SuppressWarnings({"WeakerAccess", "SameParameterValue"})
    protected void onConnectionStatusChanged(Context context, ICConnectionStatus connectionStatus, ICException exception)
    {
        // The check comes first so the status string is only built when the category will be
        // written.
        if(FileLogger.isLoggable(LogCategory.MESSAGING))
	    {
		    FileLogger.log(LogCategory.MESSAGING, decode(0, '\0', 19).intern(), decode(19, '\uc564', 38).intern() + connectionStatus);
	    }
    }

	/**
	 * The first call creates the factory and caches it. showNotification calls this on every
	 * notification, and an override that returns null makes it post nothing.
	 */
	@SuppressWarnings("WeakerAccess")
	protected ICNotificationFactory getNotificationFactory()
    {
        if (notificationFactory == null)
        {
            notificationFactory = new ICNotificationFactory();
        }

        return notificationFactory;
    }

    /**
     * Action checks are tried in a fixed order: the log action, the push action, the
     * notification-action action, and then anything else. getAction is compared through decoded
     * constants, so a new action must be added as a new branch here.
     */
    @Override
    public final void onReceive(final Context context, Intent intent)
    {
	    //
		//	nothing is processed until the SDK has been started;
		//
		if(!IMIconnect.isStarted())
	    {
	    	return;
		}

		// This first action only logs a text extra and takes no other step.
		if(intent.getAction().equals(decode(57, '\ub5f2', 43).intern()))
		{
			Bundle bundle = intent.getExtras();
			final String message = bundle.getString(decode(306, '\0', 15).intern());

			// TextUtils.isEmpty treats null and "" alike, so an absent extra is never logged.
			if(!TextUtils.isEmpty(message) && FileLogger.canLog(LogCategory.MESSAGING, true))
			{
				//
				//	print message;
				//
				FileLogger.log(LogCategory.MESSAGING, decode(321, '\u51ea', 15).intern(), message);
			}
		}
        else if (intent.getAction().equals(decode(100, '\u5175', 54).intern()))
        {
            // A push intent with no extras is ignored entirely, although the payload itself is
            // read from the intent.
            final Bundle bundle = intent.getExtras();

            if (bundle != null)
            {
                // Without this payload extra nothing further happens: no message, no report, no
                // notification.
                final String payload = intent.getStringExtra(decode(336, '\u3ef6', 5).intern());

                if (payload != null)
                {
	                if(FileLogger.canLog(LogCategory.MESSAGING, true))
	                {
		                //
		                //	print everything received by the receiver for inspection if target category is allowed;
		                //
		                final JSONObject jsonObject = new JSONObject();
		                // Every extra is copied into one JSON object so the whole push can be
		                // logged as a single line.
		                final Set<String> keySet = bundle.keySet();

						//
						//	build json object from bundle;
						//
		                for(String key : keySet)
		                {
		                	try
		                	{
		                		// A key whose value JSONObject rejects is skipped, and the
		                		// remaining keys are still logged.
		                		jsonObject.put(key, bundle.get(key));
	                        }
	                        catch(JSONException jsonException)
			                {
				                jsonException.printStackTrace();
			                }
		                }

		                //
		                //	log information;
		                //
		                FileLogger.log(LogCategory.MESSAGING, decode(0, '\0', 19).intern(), decode(527, '\0', 8).intern() + jsonObject.toString());
	                }

                    // buildMessage never returns null, so the type check below needs no null
                    // guard.
                    final ICMessage receivedMessage = buildMessage(intent, payload);

                    //
					//	start wake lock timer if received message is a 'notification';
					//
                    if(receivedMessage.getType() == ICMessageType.MessageNotification && ForegroundDetector.isInBackground())
                    {
	                    // On API 26 and later the timer starts only when this extra equals a fixed
	                    // constant. On earlier versions every background notification push starts
	                    // it.
	                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
	                    {
		                    if(decode(341, '\0', 4).intern().equals(intent.getStringExtra(decode(345, '\u494c', 12).intern())))
		                    {
			                    WakeLockTimer.start(context, rtmListener);
		                    }
	                    }
	                    else
	                    {
		                    WakeLockTimer.start(context, rtmListener);
	                    }
                    }

	                // A non-empty value here sends the whole push to geofence handling. That path
	                // skips the status report, the notification and every callback.
	                final String payloadReceived = intent.getStringExtra(decode(357, '\u030c', 12).intern());

	                if(!TextUtils.isEmpty(payloadReceived))
	                {
		                // Pending geofence work is drained only when the update reports that it
		                // applied.
		                if(GeofenceHelper.updateFromJson(context, payloadReceived))
		                {
			                GeofenceHelper.drainPending();
		                }
	                }
	                else
	                {
		                final PolicyManager policyManager = PolicyManager.getInstance();

		                // When this flag matches the single-char constant, ignoring case, the push
		                // is treated as a policy update, not a user message.
		                final String recoveryFlag = intent.getStringExtra(decode(369, '\uafbe', 12).intern());

		                //
						//	a flagged message only carries a policy update;
						//
		                if(recoveryFlag != null && recoveryFlag.equalsIgnoreCase(decode(381, '\0', 1).intern()))
		                {
			                // A missing response extra is skipped. Malformed JSON throws inside
			                // the try and is only logged.
			                try
			                {
				                final String payloadResponse = intent.getStringExtra(decode(382, '\u3e91', 10).intern());

				                if(!TextUtils.isEmpty(payloadResponse))
				                {
					                policyManager.onUpdateReceived(new JSONObject(payloadResponse));
				                }
                            }
			                catch(Exception ex)
			                {
				                if(FileLogger.canLog(LogCategory.ERROR, true))
				                {
									FileLogger.log(LogCategory.ERROR, decode(0, '\0', 19).intern(), decode(392, '\0', 22).intern() + ex.toString());
				                }
			                }

			                // Returns in every case, so a policy push is never reported as
			                // delivered and never shown.
			                return;
		                }

		                //
						//	report status of message;
		                //
		                if (receivedMessage.getTransactionId() != null)
		                {
			                // The delivery time is stamped with the current time before reporting.
			                // A message without a transaction id is neither stamped nor reported.
			                receivedMessage.setDeliveredAt(new Date());
			                MessageStatusReporter.reportMessageStatus(context, receivedMessage);
		                }

		                //
						//	if policy is enabled, show notification;
						//
		                if (policyManager.getState().getPushPolicy().isActive())
		                {
			                // This flag picks exactly one of the two branches below, so a
			                // notification is shown once, either now or after the download
			                // finishes.
			                final boolean willFetchImage;

			                final String imageUrl;
			                final String iconUrl;

							//
							//	read image urls;
							//
			                final Bundle customTags = receivedMessage.getCustomTags();
			                final Bundle extras = receivedMessage.getExtras();

			                // The image url comes from extras and the icon url from the custom
			                // tags. The same two keys are reused as map keys below, so
			                // BitmapLoadTask can tell the main image from the icon.
			                imageUrl = extras != null ? extras.getString(decode(718, '\ua40a', 7).intern(), null) : null;
			                iconUrl = customTags != null ? customTags.getString(decode(725, '\0', 8).intern(), null) : null;

			                //
							//	target map to be filled with images to download;
							//
			                final Map<String, String> downloadImageList = new HashMap<>();

			                //
							//	images are fetched if any url is present;
							//
			                willFetchImage = StringUtils.hasText(imageUrl) || StringUtils.hasText(iconUrl);

			                // For example, an icon url with no image url gives a one-entry map
			                // holding only the icon key.
			                if(willFetchImage)
				            {
					            //
								//	fill in images;
								//
					            if(StringUtils.hasText(imageUrl))
					            {
						            downloadImageList.put(decode(718, '\ua40a', 7).intern(), imageUrl);
					            }

					            if(StringUtils.hasText(iconUrl))
					            {
						            downloadImageList.put(decode(725, '\0', 8).intern(), iconUrl);
					            }

								//
								//	create load task and fill observers;
								//
					            final BitmapLoadTask bitmapLoadTask = new BitmapLoadTask(context);
					            // This callback follows the same order as the no-image branch:
					            // show, log, notify ICMessaging, then the hook. Exceptions,
					            // including ones from a subclass hook, are printed and not thrown
					            // back into the task.
					            bitmapLoadTask.setListener(new BitmapLoadTask.OnTaskCompletedListener()
					            {
						            @Override
						            public void onTaskCompleted(Context context, Bitmap mainImage, Bitmap iconImage)
						            {
							            try
							            {
								            //
											//	display notification message once the images are loaded;
											//
								            showNotification(receivedMessage, context, mainImage, iconImage);

								            if(FileLogger.isLoggable(LogCategory.MESSAGING))
								            {
									            FileLogger.log(LogCategory.MESSAGING, decode(0, '\0', 19).intern(), decode(414, '\u498d', 22).intern() + receivedMessage.toString());
								            }

												//
												//	forward to messaging instance and notify listener;
												//
                                                if(ICMessaging.isStarted())
                                                {
                                                    ICMessaging.getInstance().notifyMessageReceived(receivedMessage);
                                                }

		                                        onMessageReceived(context, receivedMessage);
                                            }
							            catch(Exception exception)
							            {
								            exception.printStackTrace();
							            }
						            }
					            });

					            //
								//	perform async download of images and notify listener when done;
								//
					            bitmapLoadTask.execute(downloadImageList);
				            }

			                //
							//	will not fetch images, show notification with available information;
							//
			                if(!willFetchImage)
			                {
				                //
								//	display notification;
								//
				                showNotification(receivedMessage, context, null, null);

				                //
								//	print message if log category has been allowed;
								//
				                if(FileLogger.isLoggable(LogCategory.MESSAGING))
				                {
					                FileLogger.log(LogCategory.MESSAGING, decode(0, '\0', 19).intern(), decode(414, '\u498d', 22).intern() + receivedMessage.toString());
				                }

				                //
								//	forward to messaging instance and notify listener;
								//
                                if(ICMessaging.isStarted())
                                {
	                                ICMessaging.getInstance().notifyMessageReceived(receivedMessage);
                                }

				                //
				                //	callback for related listeners;
				                //
				                onMessageReceived(context, receivedMessage);
			                }
		                }
	                }
                }
            }
        }
        else if (intent.getAction().equals(decode(154, '\0', 45).intern()))
        {
            // The notification-action path reads the action payload, ties the intent to this app's
            // package, sends a fixed broadcast, and then lets ActionMapper act on the payload and
            // intent.
            final String notificationActionPayload = intent.getStringExtra(decode(670, '\u34b9', 6).intern());

            // This runs before mapAction, so the intent ActionMapper receives already targets this
            // package.
            intent.setPackage(context.getPackageName());

            context.sendBroadcast(new Intent(decode(676, '\0', 42).intern()));

            ActionMapper.mapAction(context, notificationActionPayload, intent);
        }
        else
        {
            final Bundle bundle = intent.getExtras();

	        // The remaining action carries a target extra that chooses between a connection-status
	        // change and a transport message.
	        if(intent.getAction().equals(decode(199, '\u1091', 35).intern()))
            {
                String explicitTarget = bundle.getString(decode(234, '\0', 40).intern());

                if(decode(274, '\u410b', 18).intern().equals(explicitTarget))
                {
                    Bundle resultsBundle = intent.getExtras();

                    // Both values are read as Serializable and cast. A missing extra gives null,
                    // which is passed through as it is.
                    final ICConnectionStatus status = (ICConnectionStatus) resultsBundle.getSerializable(decode(733, '\u96f6', 43).intern());
                    final ICException exception = (ICException) resultsBundle.getSerializable(decode(776, '\0', 46).intern());

                    // ICMessaging listeners hear of the change before the overridable hook runs.
                    if(ICMessaging.isStarted())
                    {
                        ICMessaging.getInstance().notifyConnectionStatusChanged(status, exception);
                    }

                    onConnectionStatusChanged(context, status, exception);
                }
                else if(decode(292, '\u6740', 14).intern().equals(explicitTarget))
                {
					final Bundle messageBundle = intent.getExtras();

                    // The label defaults to "" and the payload is turned from null to "", so
                    // contains and the parsers below never see null.
                    String payloadLabel = messageBundle.getString(decode(535, '\u1fe6', 31).intern(), "");
					String payloadReceived = StringUtils.nullToEmpty(messageBundle.getString(decode(566, '\0', 25).intern()));

					PolicyManager policyManager = PolicyManager.getInstance();

					// A policy label sends the payload to PolicyManager. Such payloads are never
					// stored or shown.
					if(payloadLabel.contains(decode(591, '\ufa02', 15).intern()))
					{
						ICMessage policyMessage = MessageParser.parseMessage(payloadReceived, false);

						// A message that ConnectDatabase reports as stale for its transaction id
						// and type is dropped without any action.
						if(policyMessage != null && !ConnectDatabase.getInstance(context).isStale(policyMessage.getTransactionId(), policyMessage.getType()))
						{
							// Only hidden messages may carry a policy update; a visible one ends
							// processing here.
							if(!policyMessage.isHidden())
							{
								return;
							}

							try
							{
								if(!TextUtils.isEmpty(payloadReceived))
								{
									// The update sits in a nested object under the same key the
									// push path reads as a plain extra.
									policyManager.onUpdateReceived(new JSONObject(payloadReceived).getJSONObject(decode(382, '\u3e91', 10).intern()));
								}
							}
							catch(Exception ex)
							{
								if(FileLogger.canLog(LogCategory.ERROR, true))
								{
									FileLogger.log(LogCategory.ERROR, decode(0, '\0', 19).intern(), decode(392, '\0', 22).intern() + ex.toString());
								}
							}
						}
					}
					else if(policyManager.getState().getPushPolicy().isEnabled())
                    {
                        // An unparsable payload gives null and is ignored.
                        final ICMessage receivedMessage = MessageParser.fromString(payloadReceived);

                        if(receivedMessage != null && !ConnectDatabase.getInstance(context).isStale(receivedMessage.getTransactionId(), receivedMessage.getType()))
                        {
                            final ICMessageType type = receivedMessage.getType();

                            //
                            //  Drop echos of republished messages and read receipts that came from this session;
                            //
                            if ((type == ICMessageType.Republish || type == ICMessageType.ReadReceipt) &&
                                    ConnectPreferenceKeys.getSessionId().equals(receivedMessage.getSender()) &&
                                    ConnectPreferenceKeys.getAppKey().equals(receivedMessage.getUserId()) &&
                                    ConnectPreferenceKeys.getUserId().equals(receivedMessage.getSubject()))
                            {
                                // An echo is only logged. It is not reported, stored or passed to
                                // any listener.
                                if(FileLogger.canLog(LogCategory.MESSAGING, true))
                                {
                                    FileLogger.log(LogCategory.MESSAGING, decode(0, '\0', 19).intern(), decode(606, '\0', 64).intern() + receivedMessage.toString());
                                }
                            }
                            else
                            {
                                //
								//	report status of message;
								//
                                switch (type)
                                {
	                                // Receipts, typing signals, republishes and thread updates are
	                                // not themselves delivery-reported; every other type is
	                                // stamped now and reported.
	                                case ReadReceipt:
	                                case DeliveryReceipt:
	                                case Republish:
	                                case TypingStart:
	                                case TypingStop:
	                                case ThreadUpdate:
		                                break;
	                                default:
		                                receivedMessage.setDeliveredAt(new Date());
		                                MessageStatusReporter.reportMessageStatus(context, receivedMessage);
                                }
	                            // The channel is set after reporting, so the report sees the
	                            // channel the parser assigned.
	                            receivedMessage.setChannel(ICMessageChannel.AppMessaging);

	                            if(FileLogger.isLoggable(LogCategory.MESSAGING))
	                            {
		                            FileLogger.log(LogCategory.MESSAGING, decode(0, '\0', 19).intern(), decode(414, '\u498d', 22).intern() + receivedMessage.toString());
	                            }

                                // Typing signals are never stored, but they still reach
                                // ICMessaging and the hook below.
                                if(ICMessaging.isStarted() && receivedMessage.getType() != ICMessageType.TypingStart && receivedMessage.getType() != ICMessageType.TypingStop)
                                {
	                                //
									//	save the received message to the message store;
									//
									final ICMessageStore messageStore = ICMessaging.getMessageStore();

									// A null store skips persistence only; the listeners are still
									// notified.
									if(messageStore != null)
									{
										//
										//	update message thread (if needed);
										//
										if(receivedMessage.getType() == ICMessageType.ThreadUpdate)
										{
											// A thread update changes only the thread's time, and
											// the message itself is not saved.
											updateThreadTime(receivedMessage, messageStore);
										}
										else
										{
											final boolean isDeliveryUpdate = receivedMessage.getType() == ICMessageType.DeliveryReceipt;
											final boolean isReadUpdate = receivedMessage.getType() == ICMessageType.ReadReceipt;

											//
											//	check if received message can be attached to existing message;
											//
											if(isDeliveryUpdate || isReadUpdate)
											{
												//
												//	find existing message;
												//
												final ICMessage messageToUpdate = messageStore.loadMessage(receivedMessage.getTransactionId());

												//
												//	update receipt if parent message is not null;
												//
												if(messageToUpdate != null)
												{
													// A read receipt with no readAt falls back to its
													// submit time; for example, a receipt submitted at
													// 10:05 with no readAt marks the stored message read
													// at 10:05.
													if(isReadUpdate)
													{
														final Date time = receivedMessage.getReadAt();
														//	use submit time if receipt date time was not set;
														messageToUpdate.setReadAt(time == null ? receivedMessage.getSubmittedAt() : time);
													}
													else
													{
														final Date time = receivedMessage.getDeliveredAt();
														//	use submit time if receipt date time was not set;
														messageToUpdate.setDeliveredAt(time == null ? receivedMessage.getSubmittedAt() : time);
													}

													//
													//	save message to persistent cache:
													//
													messageStore.saveMessage(messageToUpdate);
												}
											}
											else
											{
												// The thread time is updated before the message is
												// saved, so the stored thread is never older than
												// its newest message.
												updateThreadTime(receivedMessage, messageStore);
												//
												//	save message to persistent cache;
												//
												messageStore.saveMessage(receivedMessage);
											}
										}
									}
                                }

                                // Every message that is not an echo reaches ICMessaging, including
                                // receipts and typing signals that were not stored.
                                if(ICMessaging.isStarted())
                                {
	                                ICMessaging.getInstance().notifyMessageReceived(receivedMessage);
                                }

								//
								//	trigger message callback;
								//
								onMessageReceived(context, receivedMessage);
                            }
                        }
                    }
                }
            }
        }
    }

	/**
	 * Maps push intent extras onto a new ICMessage and always returns a message, whatever is
	 * missing. Its channel starts as Push and becomes AppMessaging when the payload type marks the
	 * push as a notification.
	 */
	@SuppressWarnings("deprecation")
	@NonNull
	private static ICMessage buildMessage(Intent intent, String payload)
	{
		final ICMessage receivedMessage = new ICMessage();

		//
		//	set parameters;
		//
		receivedMessage.setTransactionId(intent.getStringExtra(decode(436, '\0', 3).intern()));

		//
		//	priority key;
		//
		if(intent.getStringExtra(decode(439, '\ua848', 8).intern()) != null)
		{
			// A non-numeric priority throws NumberFormatException, which is caught neither here
			// nor in onReceive.
			receivedMessage.setPriority(Integer.valueOf(intent.getStringExtra(decode(439, '\ua848', 8).intern())));
		}

	    //
		//	title key;
		//
	    final String title = intent.getStringExtra(decode(447, '\u84b1', 5).intern());

	    // An empty title is skipped, so the message keeps its default title.
	    if(StringUtils.isNotEmpty(title))
	    {
		    receivedMessage.setTitle(title);
	    }

		//
		//	thread key;
		//
		final String threadJson = intent.getStringExtra(decode(452, '\u6d52', 6).intern());

		if(!TextUtils.isEmpty(threadJson))
		{
			try
			{
				// Malformed thread JSON is ignored and leaves the message without a thread.
				final ICThread thread = ICThread.fromJSON(new JSONObject(threadJson));

				receivedMessage.setThread(thread);
			}
			catch(JSONException ignored)
			{

			}
		}

		//
		//	extras key;
		//
		final String tagsJson = intent.getStringExtra(decode(458, '\0', 6).intern());
		Bundle extras = null;

		if(!TextUtils.isEmpty(tagsJson))
		{
			try
			{
				final JSONObject tagsJsonObject = new JSONObject(tagsJson);

				// The whole extras JSON becomes a Bundle, and the custom-tags entry is then taken
				// out of it.
				extras = JsonBundleConverter.toBundle(tagsJsonObject);

				final Bundle customTags = extras.getBundle(decode(464, '\0', 10).intern());

				// optString gives "" when the key is absent.
				receivedMessage.setExtraData(tagsJsonObject.optString(decode(474, '\u3c33', 21).intern()));

				//
				//	move the custom tags out of the extras into their own bundle; the inner
				//	tags bundle may be missing;
				//
				if(customTags != null)
				{
					// Removing the inner bundle keeps the custom tags from appearing in both
					// extras and custom tags.
					extras.remove(decode(464, '\0', 10).intern());
					receivedMessage.setCustomTags(customTags);
				}
			}
			catch(JSONException exception)
			{
				// If the JSON could not be parsed, extras stays null and is replaced by an empty
				// bundle below.
				exception.printStackTrace();
			}
		}

		//
		//	new instance on null bundle;
		//
		if(extras == null)
		{
			// Callers such as the image-url lookup can therefore count on non-null extras.
			extras = new Bundle();
		}

		//
		//	add extras payload to targeted message;
		//
		receivedMessage.setExtras(extras);

		final String latitude = intent.getStringExtra(decode(495, '\0', 8).intern());
		final String longitude = intent.getStringExtra(decode(503, '\u21a1', 8).intern());

		//
		//	append both values to the extras bundle when present;
		//
		if(latitude != null && longitude != null)
		{
			// The coordinates are added only as a pair; a single value is dropped.
			extras.putString(decode(495, '\0', 8).intern(), latitude);
			extras.putString(decode(503, '\u21a1', 8).intern(), longitude);
		}

		//
		//	main payload;
		//
		receivedMessage.setMessage(payload);

		//
		//	message channel;
		//
		receivedMessage.setChannel(ICMessageChannel.Push);

		//
		//	message type;
		//
		ICMessageType messageType = ICMessageType.Message;
		final String payloadType = intent.getStringExtra(decode(511, '\0', 16).intern());

		// Uses the same single-char constant as the recovery-flag check, and nullToEmpty lets an
		// absent type fall back to Message.
		if(StringUtils.nullToEmpty(payloadType).equals(decode(381, '\0', 1).intern()))
		{
			messageType = ICMessageType.MessageNotification;
			//	force channel to app message;
			receivedMessage.setChannel(ICMessageChannel.AppMessaging);
		}

		receivedMessage.markOutgoing();
		receivedMessage.setType(messageType);

		return receivedMessage;
	}

	/**
	 * Each call takes a fresh id from NotificationHelper.nextSequence, not from the field of the
	 * same name. A null factory or a null notification posts nothing.
	 */
	final void showNotification(ICMessage message, Context context, Bitmap mainImage, Bitmap iconImage)
	{
		final ICNotificationFactory factory = getNotificationFactory();

		if(factory != null)
		{
			//
			//	get identification number for current notification;
			//
			int notificationId = NotificationHelper.nextSequence();

			final Notification notification = factory.createNotification(context, message, notificationId, mainImage, iconImage);

			if(notification != null)
			{
				NotificationHelper.postNotification(context, notificationId, notification);
			}
		}
	}

	/**
	 * Moves the thread's updatedAt forward to the message's submit time and saves the thread. A
	 * message without a thread changes nothing.
	 */
	private static void updateThreadTime(ICMessage message, ICMessageStore store)
	{
		final ICThread thread = message.getThread();

		if(thread != null)
		{
			final Date updatedDate = thread.getUpdatedAt();
			final Date messageDate = message.getSubmittedAt();

			if(updatedDate != null)
			{
				// For example, a thread updated at 10:00 and a message submitted at 10:05 give
				// 10:05; a message from 09:55 leaves 10:00. The thread is saved in both cases.
				if(messageDate.after(updatedDate))
				{
					thread.setUpdatedAt(messageDate);
				}
			}
			else
			{
				thread.setUpdatedAt(messageDate);
			}

			store.saveThread(thread);
		}
	}

	//
	//	decodes a string constant from the character table;
	//
	static String decode(int offset, char mask, int length)
	{
		// Each output char is table[offset + i] XOR (i * xorKey) XOR mask, cut to 16 bits. At
		// index 0 the key term is zero, so the first char is table[offset] XOR mask. Callers
		// intern the result so repeated uses share one String.
		char[] chars = new char[length];

		for(int index = 0; index < length; index++)
		{
			chars[index] = (char) (int) (encodedChars[offset + index] ^ index * xorKey ^ mask);
		}

		return new String(chars);
	}

	/**
	 * Override in order to implement local notifications when messages are received.
	 *
	 * @param message the received message
	 */
	@SuppressWarnings({"EmptyMethod", "WeakerAccess"})
	protected void onMessageReceived(Context context, ICMessage message)
	{
		//
		//	callback method to react to messages as soon as they are received;
		//
	}

	/**
	 * The generic cast is erased, so any Throwable, checked ones included, is thrown as it is
	 * without being declared. The RuntimeException return type exists only so callers can write
	 * throw rethrow(...).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
