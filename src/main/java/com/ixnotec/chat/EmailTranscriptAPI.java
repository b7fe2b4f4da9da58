package com.ixnotec.chat;

import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.chat.interfaces.PostRequest;

import java.util.Map;

/**
 * EmailTranscriptAPI sends chat transcript to email address
 * 
 * Below is the required parameters,
 * 
 * 	1. Email
 * 
 * 
 * Optional parameters,
 * 
 * 	2. Customer Name
 * 	3. emailSpecID
 * 
 *
 */
public class EmailTranscriptAPI extends PostRequest{

	private static final String EMAIL_PATH = "/engagementAPI/v1/customer/emailTranscript";

	private OnSuccessListener<Response> successRef;

	private OnErrorListener errorListener;

	/**siteID */
	private String siteID;

	/**emailAddress */
	private String emailAddress;

	/**emailSpecID */
	private String emailSpecID;

	/**customerName */
	private String customerName;


	/**private constructor*/
	private EmailTranscriptAPI(EmailTranscriptBuilder eTrans) {

		this.emailAddress = eTrans.emailAddrs;
		this.emailSpecID = eTrans.emailSpec;
		this.customerName = eTrans.custName;
		this.successRef = eTrans.sListener;
		this.errorListener = eTrans.eListener;
	}

	/**
	 *  returns instance of EmailAddress interface to start building the request
	 */ 
	public static EmailAddress builder() { return new EmailTranscriptBuilder(); }



	/**
	 * First step of builder(), so the email address has to be given before any optional field can
	 * be set.
	 */
	public static interface EmailAddress {

		/**
		 * @param emailAddrs Email address where users wants to send chat transcript
		 *
		 * @return  instance of EmailTranscriptBuilder
		 */
		EmailTranscriptBuilder emailAddress(String emailAddrs);
	}


	/**
	 * public send transcript method
	 */
	public void sendTranscriptByEmail() {
		// The target URL is the API base URL from getNuanInst() followed by EMAIL_PATH. The error
		// listener is passed to the request unchanged and may be null.
		super.send(getNuanInst().getApiURL()+EMAIL_PATH, new com.android.volley.Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				
				// The success listener is optional. The response body is ignored and success is
				// always reported with status code 200.
				if(successRef != null) {
					Response res = new Response();
					res.setStatusCode(200);
					successRef.onResponse(res);
				}
			}
		},errorListener);
	}//send method ends
	/**
	 * Populate the POST body parameters
	 * @param uParams Map to populate the post call parameters
	 */
	@Override
	protected void appendPostBody(Map<String, String> uParams) {

		// The engagement, customer and site IDs are read from the shared instance at send time,
		// not taken from the builder. The email address is added exactly as given, with no check
		// here.
		uParams.put("engagementID", getNuanInst().getEngagementID());
		uParams.put("customerID", getNuanInst().getCustomerID());
		uParams.put("emailAddress", this.emailAddress);
		uParams.put("siteID", getNuanInst().getSiteID());
		
		// Optional parameters are left out of the body only when null; empty strings are still
		// sent.
		if(emailSpecID!=null)
			uParams.put("emailSpecID", emailSpecID);
		
		if(customerName!=null)
			uParams.put("customerName", customerName);
	}

	/** EmailTranscriptAPI  builder class*/
	public static class EmailTranscriptBuilder implements EmailAddress {

		//emailAddrs
		private String emailAddrs;

		//customerName optional
		private String custName;

		//emailSpecID optional
		private String emailSpec;

		//sListener
		private OnSuccessListener<Response> sListener;

		private OnErrorListener eListener;


		/**
		 * Private, so builder() is the only way to get a builder and the email step comes first.
		 */
		private EmailTranscriptBuilder() {}


		/**
		 * @param emailAddrs email address for sending transcription
		 * @return instance of EmailTranscriptBuilder
		 */
		@Override
		public EmailTranscriptBuilder emailAddress(String emailAddrs) {
			this.emailAddrs = emailAddrs;
			return this;
		}


		/**
		 * @param custName Customer name to be added in email transcripts
		 * @return instance of EmailTranscriptBuilder
		 */	
		public EmailTranscriptBuilder customerName(String custName) {

			this.custName =custName;
			return this;
		}



		/**
		 * @param emailSpec Email specification ID, if any given.
		 * @return Instance of EmailTranscriptBuilder
		 */
		public EmailTranscriptBuilder emailSpecID(String emailSpec) {

			this.emailSpec = emailSpec;
			return this;
		}



		/**
		 * @param sListener OnSucessListener to be notified when transcription is succesful.
		 * @return Instance of EmailTranscriptBuilder
		 */
		public EmailTranscriptBuilder successListener(OnSuccessListener<Response> sListener) {

			this.sListener = sListener;
			return this;
		}


		/**
		 * @param eListener	OnErrorListener to be notified when an error occurs while sending email transcript.
		 * @return	Instance of EmailTranscriptBuilder
		 */
		public EmailTranscriptBuilder errorListener(OnErrorListener eListener) {

			this.eListener = eListener;
			return this;
		}


		/**
		 * @return Instance of EmailTranscriptAPI
		 */
		public EmailTranscriptAPI build() {

			return new EmailTranscriptAPI(this);
		}
	}//ends builder
}//ends class
