package com.ixnotec.chat;

import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.chat.constants.MessageTypes;
import com.ixnotec.chat.interfaces.ClientMessage;

import java.util.Map;

/**
 * this class extends  {@link com.ixnotec.chat.interfaces.ClientMessage} class and is used for file upload
 * 
 *
 */
public class FileUploadMessageService extends ClientMessage {

	/**constructor*/
	FileUploadMessageService(){

		super();
		// Every message sent through this service is marked as a file upload.
		this.messageType = MessageTypes.TYPE_FILE_UPLOAD.getType();
	}



	/**
	 * @param fileUri file path to be uploaded
	 * @param sListener Success listener to be notified, when file upload is complete.
	 * @param errorListener Error listener to be notified when file upload fails
	 */

	void sendCustomerMessage(String fileUri, final OnSuccessListener<Response> sListener, OnErrorListener errorListener){

		// fileUri must not be null, because trim() dereferences it.
		this.messageText = fileUri.trim();

		// A blank path is dropped without calling either listener. While a messaging request is in
		// progress, the path is queued instead of sent, and the listeners are not used.
		if(this.messageText == null || this.messageText.isEmpty())
			return;
		else if(getNuanInst().getMessagingInstance()!=null && getNuanInst().getMessagingInstance().isRequestProgress())
			getNuanInst().getMessagingInstance().addToQueue(this.messageText);
		else
			super.sendMessage(new com.android.volley.Response.Listener<String>() {
				
				@Override
				public void onResponse(String response) {

					// The response body is ignored and success is reported with status 200.
					if(sListener!=null) {
						Response res = new Response();
						res.setStatusCode(200);
						sListener.onResponse(res);
					}
				}
			},errorListener);
	}


	/**
	 * Populate the POST body parameters
	 * 
	 * @param uParams Map to hold the POST query parameter key Values.
	 */
	@Override
	protected void appendPostBody(Map<String, String> uParams) {

		uParams.put("engagementID", getNuanInst().getEngagementID());
		uParams.put("messageText", this.messageText);
		uParams.put("messageType", this.messageType);
		// The server is asked to delete the file when the chat ends, and return.receipt is set to
		// 0.
		uParams.put("fileDeleteSetting", "ON_CHAT_END");
		uParams.put("return.receipt", "0");

	}
}//file uploads class ends
