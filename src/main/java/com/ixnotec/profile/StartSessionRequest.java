/*
 * Starts a data-collection session by POSTing visitor details as JSON to the tag server, then
 * records the returned session and customer IDs. startSession first adds a new Visit to the shared
 * profile and bumps its visit frequency. It then reports success at once when a session ID is
 * already held, or sends the request. getPostBody builds the body from the site, customer, device,
 * session and view/app IDs, plus one attribute per unique ID.
 */
package com.ixnotec.profile;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.R;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.chat.interfaces.PostRequest;
import com.ixnotec.profile.profilepojo.Profile;
import com.ixnotec.profile.profilepojo.Visit;
import com.ixnotec.util.Util;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartSessionRequest extends PostRequest{
	private static final String DCAPI_SESSION_PATH = "/tagserver/v1/dataCollection/startSession";
	String viewId,appId;
	public StartSessionRequest(){
		
	}
	
	public void startSession(String viewId,String appId,final OnSuccessListener<Response> successListener, final OnErrorListener errorListener){
		// The visit is added and frequency incremented before the session check, so this happens
		// on every call, including those that return immediately.
		final Visit visit = createVisitInstance();
		// getPostBody reads viewId and appId, so they are stored before the request is sent.
		this.viewId = viewId;
		this.appId = appId;
		if(ProfileManager.getInstance().getSessionId() != null){
			Response resp = new Response();
			resp.setStatusCode(200);
			successListener.onResponse(resp);					
		}
		else{
			sendRequest(getNuanInst().getTagServerURL().append(DCAPI_SESSION_PATH).toString(), new com.android.volley.Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					Response resp = new Response();
					try {
						JSONObject jRes = new JSONObject(response);
						// Both keys are required: a missing one makes getString throw, and the
						// caller gets a synthetic 500. The customer ID is stored before sessionId
						// is read, so it is kept even when the session part fails.
						getNuanInst().setCustomerID(jRes.getString("tcCustomerId"));
						String s = jRes.getString("sessionId");
						ProfileManager.getInstance().setSessionId(s);
						visit.setSessionID(s);		
						// The visit's start and last-updated times are reset to when the server
						// answered, replacing the values set at creation.
						long cur = System.currentTimeMillis();
						visit.setStartDate(cur);
						visit.setLastUpdatedDate(cur);
						resp.setStatusCode(200);
						successListener.onResponse(resp);				
					} catch (JSONException e) {
						Log.e("Nuance ProfileAPI",e.getMessage());
						resp.setStatusCode(500);
						errorListener.onErrorResponse(resp);
					}
				}
			}, errorListener);
		}
	}

	
	@Override
	protected void appendPostBody(Map<String, String> postParams) {
		//No additional parameters to add;

	}

	@Override
	protected byte[] getPostBody() {
		JSONObject mObj = new JSONObject();
		try {
			mObj.put("siteID", getNuanInst().getSiteID());
			if(getNuanInst().getCustomerID() != null)
				mObj.put("tcCustomerID", getNuanInst().getCustomerID());
			// Dots become underscores, so a release x.y is sent as Android_x_y, while the visit
			// records the raw Android_x.y.
			mObj.put("OS", "Android_" + android.os.Build.VERSION.RELEASE.replace(".", "_"));
			mObj.put("deviceType", Util.getDeviceName());
			String sId = ProfileManager.getInstance().getSessionId();
			if(sId != null)
				mObj.put("sessionID",sId);
			if(viewId != null && !viewId.isEmpty())
				mObj.put("viewID",viewId);
			if(appId != null && !appId.isEmpty())
				mObj.put("applicationID", appId);
			JSONArray aArr = new JSONArray();
			// Each unique ID becomes a visitor attribute flagged as an external customer ID; the
			// attributes array is added only when there is at least one.
			for(Map.Entry<String, String> attrib : ProfileManager.getInstance().getUniqueIds().entrySet() ){
				JSONObject aObj = new JSONObject();
				aObj.put("name", attrib.getKey());
				aObj.put("value",attrib.getValue());
				aObj.put("attributeType", "visitorAttribute");
				aObj.put("externalCustomerID", "yes");
				aArr.put(aObj);
			}
			if(aArr.length() > 0)
				mObj.put("attributes", aArr);
		} catch (JSONException e) {
			// On a JSONException the error is logged and the fields added so far are still sent.
			Log.e("Nuan Vistor Profile",e.getMessage());
		}
		
		return mObj.toString().getBytes();
	}

	@Override
	protected String getBodyContentType() {
		return "application/json";
	}

	@Override
	protected void appendQueryParam(Uri.Builder uriBuilder) {
		//No additional parameters to add;
	}
	
	private Visit createVisitInstance(){
		Visit visit = new Visit();
		visit.setOS("Android_"+android.os.Build.VERSION.RELEASE);
		visit.setDeviceType(Util.getDeviceName());
		visit.setStartDate(System.currentTimeMillis());
		visit.setLastUpdatedDate(System.currentTimeMillis());
		Profile p = ProfileManager.getInstance().getProfile();
		p.getVisitsContainer().getVisits().add(visit);
		p.getGenInfo().setFrequency(p.getGenInfo().getFrequency()+1);
		return visit;
	}
	
	/**
	 * Chooses Tablet or Phone from the isTablet boolean resource of the SDK's context.
	 */
	private String getType() {
		String type;
		if (getNuanInst().getContext().getResources().getBoolean(R.bool.isTablet)) {
			type = "Tablet";
		} else {
			type = "Phone";
		}
		return type;
	}
	

}
