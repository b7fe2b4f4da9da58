/*
 * Runs a call screen tied to a messaging engagement. onCreate either starts a new engagement,
 * reading intent extras, creating the engagement and requesting RECORD_AUDIO, or restores one
 * already in progress. Engagement responses start message polling through GetMessageListener,
 * whose state-change, webcall and command messages drive the call fragment, data passes and exit
 * screens. A CallStatus listener registered with CallManager sends call status changes to handlers
 * that update NuanMessaging's call-in-progress flag and notify the agent. The flags switchC,
 * persistChat, closeOnEnd, isAgentAssigned, isMin and isfns decide whether a disconnect finishes
 * the activity, returns to messaging or opens the post-chat survey.
 */
package com.ixnotec.call;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.DataPassAPI;
import com.ixnotec.chat.GetMessageAPI;
import com.ixnotec.chat.NuanMessaging;
import com.ixnotec.chat.R;
import com.ixnotec.chat.Responses.EngageStatusResponse;
import com.ixnotec.chat.Responses.GetMessageResponse;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.chat.components.PostChatSurveyManager;
import com.ixnotec.chat.constants.MessageTypes;
import com.ixnotec.chat.persistence.ChatData;
import com.ixnotec.nuancecall.CallActivity;
import com.ixnotec.nuancecall.CallManager;
import com.ixnotec.nuancecall.CallStatus;
import com.ixnotec.profile.ExposedEvent;
import com.ixnotec.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Call status codes used below:
 * 1301 connecting, 1302 disconnecting, 1303 connected, 1304 disconnected, 1305 connection failed
 */
public class NuanceCallActivity extends CallActivity {

	// Token End Point: tag server URL + tokenPath (tokenPath will remain the same)
	private final static String tokenPath = "/tagserver/v1/getVidyoToken";
	// These params will be passed to start a new engagement
	private HashMap<String, String> engageParams;
	/**
	 * Read from the intent in setOpener and passed to createMessagingEngagment, and to
	 * launchBrandedMessaging when switching to chat.
	 */
	private HashMap<String, String> agentAttrs;
	/**
	 * Key/value pairs sent to the agent once the engagement state becomes assigned, with OS, Model
	 * and an optional BusinessRuleName entry added at that point. Replaced by an empty map when
	 * the intent carries none.
	 */
	private HashMap<String, String> dataPasses;

	/**
	 * Call host put into the intent as callHost; it falls back to the nuance_call_host resource
	 * when no appKeyID was supplied.
	 */
	private String host;
	/**
	 * When null after reading parameters, both this and host are taken from resources instead of
	 * being persisted.
	 */
	private String appKeyID;
	/* Business Rule ID */
	private String brID;
	/**
	 * Sent together with brID and agID in the exposed event.
	 */
	private String buID;
	private String agID;
	/* BusinessRuleName data pass */
	private String brName;

	// If close on end chat required
	private boolean closeOnEnd = false;
	/**
	 * Set by onSwitchToChat; it makes callDisconnected finish and open branded messaging instead
	 * of the normal end handling.
	 */
	private boolean switchC = false;
	/**
	 * When true, a disconnect or back press returns to messaging instead of closing the
	 * engagement.
	 */
	private boolean persistChat = false;
	/**
	 * Set when the agent side reports a failed reconnect, so onConnectionFailed does not send a
	 * second, customer-side error; it is cleared on each connecting status.
	 */
	private boolean isAgentFailed = false;
	private boolean isAgentAssigned = false;
	
	//to identify minimize close call
	private boolean isMin=false;
	/**
	 * Set true by finish(); after that, closed-state messages and engagement errors no longer show
	 * an exit screen.
	 */
	private boolean isfns = false;
	//to distinguish between customer closed & agent closed
	private boolean customerClosed=true;
 
	// Engagement and profile related
	private NuanMessaging nuanMessaging;
	// polls messages of the engagement
	GetMessageAPI getMessageAPI;
	/**
	 * One instance serves as both the success and the error listener for polling; it is set to
	 * null in onDestroy.
	 */
	private GetMessageListener getMessageListener;
	
	//post chat survey
	private PostChatSurveyManager postChatSurveyManager;

	/**
	 * The only runtime permission checked before the call starts.
	 */
	private static final String[] permissions = new String[] {Manifest.permission.RECORD_AUDIO};
	/**
	 * Request code matched in onRequestPermissionsResult; other codes are only logged.
	 */
	private final int PERMISSIONS_REQUEST_ALL = 1988;

	/**
	 * Nothing is set up without a network. A restored survey fragment takes precedence; otherwise
	 * a chat already in progress is restored rather than a new engagement created, and the agent
	 * is treated as already assigned.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		nuanMessaging = NuanMessaging.getInstance();
		getMessageAPI = GetMessageAPI.getInstance();
		getMessageListener = new GetMessageListener();
		postChatSurveyManager = new PostChatSurveyManager(this, nuanMessaging, R.id.call_fragments_container);

		if (CallManager.isNetworkAvailable(this)) {
			// A null savedInstanceState short-circuits, so a survey restore is only tried when
			// there is saved state.
			if(savedInstanceState == null || !postChatSurveyManager.onSurveyFragmentRestored(savedInstanceState)) {
				if (!nuanMessaging.isChatInProgress()) {
					setOpener();
					setUpEngagement();
					setCallInfoValues();
					displayCallFragment();
					handlePermission();
				} else {
					isAgentAssigned = true;
					restoreEngagement();
				}
			}
		}
	}

	/**
	 * Must run before setUpEngagement, which reads engageParams. closeOnEnd is false unless the
	 * key is present and parses as true. guideID is removed before the parameters go to the
	 * engagement. A supplied opener text is persisted; otherwise a resource default is used.
	 */
	private void setOpener() {
		Intent intent = getIntent();
		engageParams = (HashMap<String, String>) intent.getSerializableExtra("engageParams");
		agentAttrs = (HashMap<String, String>) intent.getSerializableExtra("agentAttrs");
		dataPasses = (HashMap<String, String>) getIntent().getSerializableExtra("dataPass");

		closeOnEnd = engageParams.get("closeOnEnd") != null ? Boolean.parseBoolean(engageParams.get("closeOnEnd")):false;
		engageParams.remove("guideID");
		if (engageParams.get("openerText") == null) {
			engageParams.put("openerText", getStringResource(R.string.messagingOpenerText));
		}else{
			ChatData.persistToShared("opener",engageParams.get("openerText"));
		}
		//dataPass
		if (dataPasses == null) {
			dataPasses = new HashMap<>();
		}
	}

	/**
	 * The status listener is registered first so changes during the restore are seen. With a
	 * connected call (1303), settings saved when the window was minimized are read back. Otherwise
	 * values come from intent extras and the permission flow starts the call again.
	 */
	private void restoreEngagement() {
		CallManager.registerStatusListener(connectionStatus);
		if (CallManager.getCallStatus() == 1303) {
			sendSystemMessageToAgent("Call Window Restored.");
			// get stored host and appkey
			appKeyID = ChatData.getPersistedData("appKeyID");
			host = ChatData.getPersistedData("host");
			// Only the exact string "yes" counts, which is what the minimize action stores.
			persistChat = "yes".equals(ChatData.getPersistedData("isChatPersist"));
			closeOnEnd="yes".equals(ChatData.getPersistedData("closeOnEnd"));

			setCallInfoValues();
			displayCallFragment();
		} else {
			engageParams = (HashMap<String, String>) getIntent()
					.getSerializableExtra("engageParams");
			if (engageParams!=null) {
				host = engageParams.get("host");
				appKeyID = engageParams.get("appKeyID");
			}
			// In this branch the flags come from boolean extras, not from engageParams as in
			// setOpener.
			closeOnEnd = getIntent().getBooleanExtra("closeOnEnd", false);
			persistChat = getIntent().getBooleanExtra("persistChat", false);
            /* set the values for key,host and saved in sharedpreference */
			if (appKeyID != null) {
				ChatData.persistToShared("appKeyID", appKeyID);
				ChatData.persistToShared("host", host);
			} else {
				appKeyID = getResources().getString(R.string.appKeyId);
				host = getResources().getString(R.string.nuance_call_host);
			}
			setCallInfoValues();
			displayCallFragment();
			handlePermission();
		}
	}
	
	
	/**
	 * Reads ids and connection settings from engageParams, persists them, creates the engagement
	 * and sends the exposed event. createEngageInstance runs only after appKeyID and host are
	 * settled. Its result arrives asynchronously in onEngagementSuccessResponse or
	 * onEngagementErrorResponse.
	 */
	private void setUpEngagement() {
		// Get user provided attributes and params
		boolean isAsyncChat = Boolean.valueOf(engageParams.get("isAsyncEngagement"));
		brID = engageParams.get("brID");
		buID = engageParams.get("buID");
		agID = engageParams.get("agID");
		brName = engageParams.get("brName");

		String customerName = null;
		appKeyID = engageParams.get("appKeyID");
		host = engageParams.get("host");

		if (engageParams.get("customerName") != null) {
			customerName = engageParams.get("customerName");
		}
		// If none provided, use a default
		if (customerName == null) {
			customerName = getStringResource(R.string.defaultCustomerName);
		}
		nuanMessaging.setCustomerName(customerName);
		// Save business rule id
		ChatData.persistToShared("brid", brID);

		if (appKeyID != null) {
			ChatData.persistToShared("appKeyID", appKeyID);
			ChatData.persistToShared("host", host);
		} else {
			appKeyID = getResources().getString(R.string.appKeyId);
			host= getResources().getString(R.string.nuance_call_host);
		}
		createEngageInstance();

		if (isAsyncChat) {
			ChatData.persistToShared("isAsync", "1");
			nuanMessaging.setSiteID(engageParams.get("siteID"));
		}

		ChatData.persistToShared("noAgentOutcome", "true");
		// use the provided agent outcome as initial text, otherwise a default one
		if (engageParams.get("agentOutcome") != null) {
			nuanMessaging.getMessagingInstance().setInitialText(engageParams.get("agentOutcome"));
		}
		else {
			nuanMessaging.getMessagingInstance().setInitialText(
					getStringResource(R.string.nuance_call_initialText));
		}

		sendExposedEvent();
	}

	private void createEngageInstance() {

		nuanMessaging.createMessagingEngagment(engageParams, agentAttrs,
				new OnSuccessListener<EngageStatusResponse>() {
					@Override
					public void onResponse(final EngageStatusResponse response) {
						onEngagementSuccessResponse(response);
					}
				}, new OnErrorListener() {
					@Override
					public void onErrorResponse(final Response response) {
						onEngagementErrorResponse(response);
					}
				});
	}

	private void sendExposedEvent() {

		nuanMessaging.getProfileManager().sendExposedEvent(
				ExposedEvent.builder().addBusinessRuleID(brID)
						              .addAgentGroupID(agID)
						              .addBusinessUnitId(buID));
	}

	/**
	 * Only "accepted" and "queued" start message polling, and "queued" also sends a wcQueued call
	 * message. Any other status string falls through and does nothing.
	 */
	private void onEngagementSuccessResponse(final EngageStatusResponse response) {
		Log.i("@@@", "engagment success");
		switch (response.getStatus()) {
			case "accepted": {
				getMessageAPI.getMessages(getMessageListener, getMessageListener);
				break;
			}
			case "denied": {
				displayExit(R.string.nuance_call_no_agent);
				break;
			}
			case "queued": {
				notifyAgent(getStringResource(R.string.nuance_call_queued), "wcQueued");
				getMessageAPI.getMessages(getMessageListener, getMessageListener);
				break;
			}
		}
	}

	/**
	 * Comma-joined start request: a fixed true, then false for an AUDIO call type or true
	 * otherwise, then the tag server URL, appKeyID and a fixed reason. For an audio call with
	 * appKeyID k the result is "true,false,<tagServerURL>,k,Start call".
	 */
	@NonNull
	private String getStartMessage() {
		final StringBuilder message = new StringBuilder();
		message.append("true");
		message.append(",");
		message.append(nuanMessaging.getCalltype()== NuanMessaging.CALLTYPE.AUDIO?"false":"true");
		message.append(",");
		message.append(nuanMessaging.getTagServerURL());
		message.append(",");
		message.append(appKeyID);
		message.append(",");
		message.append("Start call"); //today's call reason
		return message.toString();
	}

	/**
	 * Callers pass the message text first and a tag such as webcallRequest or webcallError second.
	 */
	private void notifyAgent(final String sender, final String msg) {
		nuanMessaging.sendCallMessage(sender, msg, null, null);
	}

	/**
	 * Passes customerClosed, which is cleared only when the agent ends a connected webcall, so the
	 * end message records which side closed.
	 */
	private void notifyEndCall(final String sender, final String msg) {
		nuanMessaging.sendEndCallMessage(sender, msg, customerClosed, null,null);
	}

	
	/**
	 * Suppressed after finish() has set isfns.
	 */
	private void onEngagementErrorResponse(final Response response) {
		if(isfns == false){
			displayExit(R.string.nuance_call_no_agent);
		}
	}

	/**
	 * Handles each polled message by type: state changes (assigned or closed), webcall actions and
	 * commands. Polling errors are ignored.
	 */
	class GetMessageListener implements
			OnSuccessListener<GetMessageResponse>,
			OnErrorListener {

		@Override
		public void onResponse(final GetMessageResponse response) {
			if (response.getMessageType() == MessageTypes.TYPE_STATECHANGE) {
				// On assignment, device details and the business rule name are added to the data
				// pass, which is then sent. If the call is still connecting, the start request
				// goes to the agent now; any other status sends an abandon message instead.
				if (response.getProperty("state").equals("assigned")) {
					isAgentAssigned = true;
					if (dataPasses != null) {
						dataPasses.put("OS", "Android_" + Build.VERSION.RELEASE);
						dataPasses.put("Model", Util.getDeviceName());

						if (brName != null && !brName.isEmpty()) {
							dataPasses.put("BusinessRuleName", brName);
						}
						sendDataPass();
					}
					
					if (CallManager.getCallStatus() == 1301) {
						notifyAgent(getStartMessage(), "webcallRequest");
					} else {
						notifyEndCall(getStringResource(R.string.nuance_call_abandon), "wcLEFT");
					}
				}
				else if (response.getProperty("state").equals("closed")) {
					// Ignored while the survey is showing. A call that is still connecting or has
					// failed gets the error exit screen; any other status ends a connected call
					// and shows the success exit screen.
					if (!postChatSurveyManager.isSurveyDisplayed()) {
						final int status = CallManager.getCallStatus();
						if (status == 1301 || status == 1305) {
							if (!isfns) {
								displayExit(R.string.nuance_call_exit_error);
							}
						} else {
							if (status == 1303 && callFragment!=null) {
								callFragment.endCall();
							}
							if(!isfns){
								displayExit(R.string.nuance_call_exit_success);
							}
						}
					}
				}
			}
			else if (response.getMessageType() == MessageTypes.TYPE_CHAT_WEBCALL) {
				final String action = (String) response.getProperty("chat.webCall.action");
				// The action is a comma list such as "room.created.reconnect,failed,detail": the
				// first item picks the branch, the second the reason, and an optional third is
				// appended to the error text.
				final String[] msgs = (action != null) ? action.split(",") : null;
				final int status = CallManager.getCallStatus();
				
				if (msgs != null) {
					if (msgs.length > 1 && msgs[0].equals("room.created.reconnect")) {
						final String reason = msgs[1];
						switch (reason) {
							case "failed":
								// Acts only when the call is not already failed, disconnecting or
								// disconnected.
								if (status != 1305 && status != 1302 && status != 1304) {
									CallManager.broadcastStatus(1305);
									isAgentFailed = true;
									final String fmsg = getStringResource(R.string.nuance_call_error_agent) + (msgs.length > 2 ? msgs[2] : "");
									notifyAgent(fmsg, "webcallError");
								}
								break;
								default:
								break;
						}
					}
					else if (msgs[0].equals("endWebcall")) {
						// The agent ended the call: a connecting call is marked failed, and a
						// connected one is ended with the close attributed to the agent.
						if (status == 1301) {
							CallManager.broadcastStatus(1305);
						}
						else if (status == 1303) {
							customerClosed = false;
							if(callFragment!=null){
								callFragment.endCall();
							}
						}
					}
					else if (msgs[0].equals("room.created")) {
						// The room is ready; the call starts with the customer and engagement ids
						// unless it has already failed.
						if (status != 1305 && callFragment!=null) {
							callFragment.startCall(nuanMessaging.getCustomerID(), nuanMessaging.getEngagementID());
						}
					}
				}
			}
			else if (response.getMessageType() == MessageTypes.TYPE_COMMAND) {
				final String cmd = (String) response.getProperty("chat.cmd");
				// Either spelling of the switch command shows the chat switch screen.
				if (cmd.contains("SWITCH_TO_CHAT") || cmd.contains("SWITCHTOCHAT")) {
					displayChatSwitchFragment();
				}
			}
		}

		@Override
		public void onErrorResponse(final Response response) { }
	}
	
	
	/**
	 * Each new attempt resets the close attribution and the agent-failure flag. The start request
	 * is sent here only if an engagement is already in progress; otherwise the assignment handler
	 * sends it.
	 */
	private void onConnecting() {
		customerClosed = true;
		isAgentFailed = false;
		if (nuanMessaging.isChatInProgress()) {
			notifyAgent(getStartMessage(), "webcallRequest");
		}
	}

	/**
	 * Sends a customer-side error unless the agent already reported the failure, then shows the
	 * failed screen.
	 */
	private void onConnectionFailed() {
		nuanMessaging.setCallInProgress(false);
		if (!isAgentFailed) {
			notifyAgent(getStringResource(R.string.nuance_call_error_customer), "webcallError");
		}
		displayFailedFragment();
	}

	private void onDisconnecting() {
		nuanMessaging.setCallInProgress(false);
	}

	/**
	 * Branches in priority order: switching to chat, persisted chat, assigned agent, then
	 * closeOnEnd. prevStatus tells a call abandoned while connecting (1301) apart from one that
	 * ended after it had progressed.
	 */
	private void callDisconnected(final int prevStatus) {
		nuanMessaging.setCallInProgress(false);

		if (switchC) {
			// finish() runs before messaging is relaunched; unless isMin is set, it also resets
			// the call status.
			finish();
			if (nuanMessaging.isChatInProgress()) {
				nuanMessaging.restoreBrandedMessaging(getApplicationContext(), -1, engageParams);
			} else {
				nuanMessaging.launchBrandedMessaging(getApplicationContext(),
						engageParams,
						agentAttrs,
						(HashMap<String, String>) getIntent().getSerializableExtra("dataPass"));
			}
		}
		else if (persistChat) {
			notifyEndCall(getStringResource(R.string.nuance_call_ended), "webcallEnded");
			NuanMessaging.getInstance().restoreBrandedMessaging(this, -1, engageParams);
			finish();
		}
		else if (isAgentAssigned) {
			if (prevStatus == 1301) {
				notifyEndCall(getStringResource(R.string.nuance_call_abandon), "wcLEFT");
				onBackPressed();
			} else {
				notifyEndCall(getStringResource(R.string.nuance_call_ended), "webcallEnded");
				// The survey opens only if the exit screen is not already visible.
				if (closeOnEnd && (callExitFragment == null || !callExitFragment.isVisible())) {
					openPostChatSurvey();
				}
			}
		}
		else if (closeOnEnd) {
			onBackPressed();
		}
	}

	private void onConnected() {
		nuanMessaging.setCallInProgress(true);
	}
	
	/**
	 * Polling stops while the activity is paused and restarts in onResume, in both cases only for
	 * a chat in progress.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (nuanMessaging.isChatInProgress()) {
			getMessageAPI.cancelGetMessages();
			getMessageAPI.clear();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		if (nuanMessaging.isChatInProgress()) {
			getMessageAPI.restartGetMessages(false, getMessageListener, getMessageListener);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Unregisters the status listener so later CallManager broadcasts no longer reach this
	 * destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (postChatSurveyManager != null) {
			postChatSurveyManager.destroy();
		}

		getMessageListener = null;
		CallManager.unregisterStatusListener(connectionStatus);
	}
	

	@Override
	public void onBackPressed() {
		// Leaving without a connected call closes the engagement, unless chat persists, and resets
		// the call status. With persistChat, a connected call is ended and the messaging screen is
		// restored.
		final int status = CallManager.getCallStatus();
		if (status != 1303) {
			if (!persistChat) {
				nuanMessaging.closeEngagement();
			}
			CallManager.resetStatus();
		}
		if (persistChat) {
			if (status == 1303 && callFragment!=null) {
				callFragment.endCall();
			}
			NuanMessaging.getInstance().restoreBrandedMessaging(this);
		}

		super.onBackPressed();
	}

	/**
	 * Runtime permissions are checked only above API 22. Missing ones are requested and the flow
	 * resumes in onRequestPermissionsResult; otherwise the call fragment is told and
	 * startEngagement runs at once.
	 */
	private void handlePermission() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			final List<String> perm = new ArrayList<>();
			for (String p : permissions) {
				if (ContextCompat.checkSelfPermission(this, p) !=
						PackageManager.PERMISSION_GRANTED) {
					perm.add(p);
				}
			}

			if (perm.size() > 0) {
				requestPermissions(perm.toArray(new String[]{}), PERMISSIONS_REQUEST_ALL);
			} else {
				delegatePermissionGrantedToCallFragment();
				startEngagement();
			}
		} else{
			delegatePermissionGrantedToCallFragment();
			startEngagement();
		}
	}

	private void delegatePermissionGrantedToCallFragment() {
		if (callFragment != null && callFragment.isVisible()) {
			callFragment.onPermissionGranted();
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode,
										   @NonNull final String[] permissions,
										   @NonNull final int[] grantResults) {
		Log.i("@@@", "onRequestPermissionsResult: number of requested permissions = " + permissions.length);
		if (requestCode == PERMISSIONS_REQUEST_ALL) {
			// Only the first result is checked, which covers the single entry in permissions. A
			// denial shows the call info screen and no engagement starts.
			if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				delegatePermissionGrantedToCallFragment();
				startEngagement();
			} else{
				displayCallInfoFragment();
			}
		} else {
				Log.i("@@@", "Unexpected permission requested.");
			}
		}


	/**
	 * closeOnEnd is cleared so no survey opens, and switchC sends the disconnect path to relaunch
	 * messaging. A connected call is ended; otherwise callDisconnected runs directly with 1301 as
	 * the previous status.
	 */
	public void onSwitchToChat() {
		closeOnEnd = false;
		nuanMessaging.setCallInProgress(false);
		switchC = true;
		if (CallManager.getCallStatus() == 1303) {
			if (callFragment != null){
				callFragment.endCall();
			}
            notifyEndCall(getStringResource(R.string.nuance_call_ended), "webcallEnded");
		} else {
			callDisconnected(1301);
		}
	}

	public void onEndChat() {
		openPostChatSurvey();
	}

	/**
	 * Send DataPass to agent desktop
	 */
	private void sendDataPass() {
		// dataPass to be sent

		DataPassAPI.DataPassProps props = DataPassAPI.builder();

		// Copies every entry into the builder; the cast is needed because builder() is typed as
		// DataPassProps.
		for (Map.Entry<String, String> entry : dataPasses.entrySet()) {
			props.add(entry.getKey(), entry.getValue());
		}

		final DataPassAPI dataPassAPI = ((DataPassAPI.DataPassBuilder) props).build();
		dataPassAPI.sendDataPassToAgent();
	}

	/**
	 * When isMin is set, the call status and the persisted closeOnEnd are kept for a later
	 * restore; any other finish clears both. isMin is then cleared, and isfns is set so later
	 * closed or error messages show no exit screen.
	 */
	@Override
	public void finish() {
		if(!isMin){
			CallManager.resetStatus();
			ChatData.persistToShared("closeOnEnd", null);
		}
		isMin=false;
		isfns = true;
		super.finish();
	}

	// reacts to call status changes
	private CallStatus connectionStatus = new CallStatus() {
		// Registered with CallManager in startEngagement and restoreEngagement. prevStatus is used
		// only for the disconnected case.
		@Override
		public void onStatusChange(final int status, final int prevStatus) {
			// The menu is refreshed first so the minimize item follows the connected state.
			refreshActionBarMenu();

			switch (status) {
				case 1301: // connecting
					onConnecting();
					break;
				case 1303: // connected
					onConnected();
					break;
				case 1302: // disconnecting
					onDisconnecting();
					break;
				case 1304: // disconnected
					callDisconnected(prevStatus);
					break;
				case 1305: // connection failed
					onConnectionFailed();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Gets text by resource id
	 *
	 * @param id
	 *            resource id
	 * @return text from resource
	 */
	@NonNull
	private String getStringResource(final int id) {
		return getResources().getString(id);
	}

	/**
	 * Shows the exit screen with a message
	 *
	 * @param id
	 *            resource id of the message text
	 */
	private void displayExit(final int id) {
		displayExitFragment(getStringResource(id));
	}

	// call based methods
	private void startEngagement() {
		// Registered before the call starts so the first status change is seen. With an engagement
		// already running the start request is sent directly; otherwise a new engagement starts
		// and the start request follows assignment.
		CallManager.registerStatusListener(connectionStatus);  

		if (nuanMessaging.isChatInProgress()) {
			notifyAgent(getStartMessage(), "webcallRequest");
		} else {
			nuanMessaging.getMessagingInstance().startNewEngagement();
		}
	}

	/**
	 * Pass call parameters into activity intent
	 */
	private void setCallInfoValues() {
		// Stored on this activity's own intent; a null key or host falls back to the resource
		// defaults. tokenUrl is the tag server URL followed by tokenPath, for example
		// <tagServerURL>/tagserver/v1/getVidyoToken.
		getIntent().putExtra("appKeyID", appKeyID != null?appKeyID:getResources().getString(R.string.appKeyId));
		getIntent().putExtra("callHost", host != null?host:getResources().getString(R.string.nuance_call_host));
		getIntent().putExtra("tokenUrl", new StringBuilder(nuanMessaging.getTagServerURL())
				.append(tokenPath).toString());
		getIntent().putExtra("username", NuanMessaging.getInstance().getCustomerID());
	}

	/**
	 * Action bar menu buttons
	 *
	 * @param menu
	 *            action bar menu
	 * @return true so that the menu is shown
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_call, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Show if call is connected
		if (CallManager.getCallStatus() == 1303) {
			menu.findItem(R.id.action_minimize).setVisible(true);
		} else {
			menu.findItem(R.id.action_minimize).setVisible(false);
		}
		return true;
	}

	/**
	 * Call button actions
	 *
	 * @param item
	 *            call button
	 * @return result of the default handling
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();
		
		// Close ends a connected call. After the exit screen has appeared or the call has
		// disconnected, it opens the survey; otherwise it closes the engagement and finishes.
		if (itemId == R.id.action_close) {
			if (CallManager.getCallStatus() == 1303) {
				if (callFragment != null) {
					callFragment.endCall();
				}
			} else if ((callExitFragment != null && callExitFragment.isVisible()) || CallManager.getCallStatus() == 1304) {
				openPostChatSurvey();
			} else {
				nuanMessaging.closeEngagement();
				finish();
			}
		}

		if (itemId == R.id.action_minimize) {
			
			// isMin stops finish() from resetting the call status. Persisted-chat and close-on-end
			// minimizes store their flag for restoreEngagement and call super.finish(), bypassing
			// this class's finish; any other minimize goes through onBackPressed.
			isMin=true;
			sendSystemMessageToAgent("Call Window Minimized.");

			if (persistChat) {
				ChatData.persistToShared("isChatPersist", "yes");
				super.finish();
			} else if (closeOnEnd) {
				ChatData.persistToShared("closeOnEnd", "yes");
				super.finish();
			} else {
				onBackPressed();
            	}
		}
		return super.onOptionsItemSelected(item);
	}

	private void openPostChatSurvey() {
		postChatSurveyManager.setCallFromCallScreen(true);
		postChatSurveyManager.openSurvey(null);
	}

	private void refreshActionBarMenu() {
		invalidateOptionsMenu();
	}

	/**
	 * Send failures are only logged.
	 */
	private void sendSystemMessageToAgent(final String message) {
		NuanMessaging.getInstance().sendSystemMessage(message, null, new OnErrorListener() {
			@Override
			public void onErrorResponse(final Response response) {
				Log.i("NUAN", "System message not sent");
			}
		});
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// The survey fragment is saved so onCreate can bring it back through
		// onSurveyFragmentRestored.
		super.onSaveInstanceState(outState);
		if (postChatSurveyManager != null) {
			postChatSurveyManager.saveSurveyFragment(outState);
		}
	}
}
