/*
 * Fetches the visitor's stored profile over HTTP and folds the JSON reply into the single Profile
 * held by ProfileManager. requestSSVPProfile takes one of three paths. It answers null when there
 * is nothing to look the profile up by. It answers from the in-memory profile once an earlier
 * parse has succeeded. Otherwise it builds a URL and issues a GET. A non-empty reply goes to
 * ParserTask, which parses off the main thread with JsonReader, overwriting fields and appending
 * list entries in the shared profile. On the main thread it then sets isSynced and reports through
 * fireSuccess, or reports a synthetic 500.
 */
package com.ixnotec.profile;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.Responses.ProfileResponse;
import com.ixnotec.chat.interfaces.GetRequest;
import com.ixnotec.profile.profilepojo.Agent;
import com.ixnotec.profile.profilepojo.ApplicationAttributes;
import com.ixnotec.profile.profilepojo.Conversion;
import com.ixnotec.profile.profilepojo.ConversionsContainer;
import com.ixnotec.profile.profilepojo.CustomVariable;
import com.ixnotec.profile.profilepojo.Engagement;
import com.ixnotec.profile.profilepojo.EngagementAttributes;
import com.ixnotec.profile.profilepojo.EngagementsContainer;
import com.ixnotec.profile.profilepojo.GenInfo;
import com.ixnotec.profile.profilepojo.OrderAttributes;
import com.ixnotec.profile.profilepojo.Product;
import com.ixnotec.profile.profilepojo.ProductAttributes;
import com.ixnotec.profile.profilepojo.Profile;
import com.ixnotec.profile.profilepojo.RoutingAttributes;
import com.ixnotec.profile.profilepojo.Visit;
import com.ixnotec.profile.profilepojo.VisitsContainer;
import com.ixnotec.profile.util.ProfileHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

public class RichProfileRestService extends GetRequest {

	/**
	 * Set only by ParserTask.onPostExecute after a successful parse and never cleared, so once
	 * true every later request is answered from the in-memory profile without a network call.
	 */
	private boolean isSynced = false;
	public RichProfileRestService() {
	}
	
	public void requestSSVPProfile(final OnSuccessListener<ProfileResponse> success, final OnErrorListener errorListener) {
		// With no unique IDs and no customer ID there is nothing to look the profile up by; this
		// is reported as a successful null response, not as an error.
		if(ProfileManager.getInstance().getUniqueIds() == null && getNuanInst().getCustomerID() == null){
			success.onResponse(null);
		}
		else if(isSynced){
			fireSuccess(success);
		}
		else{
			// With a known profile ID the profile is addressed directly as
			// base/profiles/siteId/profileId; otherwise the bare /profiles path is used and
			// appendQueryParam supplies the lookup keys.
			StringBuilder url = new StringBuilder(getNuanInst().getSSVPUrl());
			String pId = ProfileManager.getInstance().getProfileId();
			if(pId != null){
				url.append("/profiles/").append(getNuanInst().getSiteID()).append("/").append(pId);
			}
			else{
				url.append("/profiles");
			}

			profileRequest(url.toString(),new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					if(response != null && !response.isEmpty()){
						InputStream stream = new ByteArrayInputStream(response.getBytes(Charset.defaultCharset()));
						// Parsing runs in an AsyncTask; both listeners are handed on and called
						// later from its onPostExecute, not from here.
						new ParserTask(success,errorListener).execute(stream);
						
						// The flag is set only once parsing has finished successfully.
					}
					else{	
						// An empty body is treated like a missing profile: success with null, and
						// isSynced stays false so the next call fetches again.
						success.onResponse(null);
					}
				}
			},new OnErrorListener() {

				@Override
				public void onErrorResponse(com.ixnotec.chat.Responses.Response response) {
					// A 404 is reported to the success listener with null, the same as the
					// no-profile case; any other status reaches the error listener unchanged.
					if (response.getStatusCode() == 404) {
						success.onResponse(null);
					}
					else
					{
						errorListener.onErrorResponse(response);
					}
					
				}

			});
		}
		
	}
	
	@Override
	protected void setRequestTag(StringRequest request) {
		request.setTag("PROFILE TAG");

	}

	@Override
	protected void appendQueryParam(Uri.Builder uriBuilder) {
		// keys is a comma-terminated list: the customer ID first, then each unique ID as
		// key:value. For customer ID C and unique IDs {a=1} the parameter becomes "C,a:1,".
		StringBuilder keys = new StringBuilder();
		ProfileManager pManager = ProfileManager.getInstance();
		uriBuilder.appendQueryParameter("siteId", getNuanInst().getSiteID());
		// When the profile ID is known it is already in the path built by requestSSVPProfile, so
		// only siteId is sent.
		if(pManager.getProfileId() == null){
			
			if(getNuanInst().getCustomerID() != null){
				keys.append(getNuanInst().getCustomerID());
				keys.append(",");
			}
			for(Map.Entry<String, String> entry : pManager.getUniqueIds().entrySet()){
				keys.append(entry.getKey()).append(":").append(entry.getValue()).append(",");
			}
			//Append keys only if available
			if(!keys.toString().isEmpty())
				uriBuilder.appendQueryParameter("keys", keys.toString());
		}
	}
	
	/**
	 * Wraps whatever ProfileManager currently holds in a 200 response; it serves both the cached
	 * path and the post-parse path, so it reflects everything the parser has written.
	 */
	private void fireSuccess(OnSuccessListener<ProfileResponse> success){
		final ProfileResponse resp = new ProfileResponse();
		final Profile p = ProfileManager.getInstance().getProfile();
		resp.setProfile(p);
		resp.setStatusCode(200);
		success.onResponse(resp);
	}

	/**
	 * Parses the profile JSON off the main thread. The listeners are held weakly, so one that has
	 * been garbage-collected by the time parsing ends gets no callback.
	 */
	class ParserTask extends AsyncTask<InputStream, Void, Boolean> {

		WeakReference<OnSuccessListener<ProfileResponse>> successRef;
		WeakReference<OnErrorListener> weakError;

		ParserTask(OnSuccessListener<ProfileResponse> mListener,OnErrorListener eListener) {
			successRef = new WeakReference<>(mListener);
			weakError = new WeakReference<>(eListener);
		}

		@Override
		protected Boolean doInBackground(InputStream... params) {

			// Streams are tried in order. The first that parses without an IllegalStateException
			// decides the result, and the loop returns at once. An IOException stops the loop with
			// false, and with no streams the result is also false.
			for (InputStream inputStream : params) {
				boolean success = false;
				JsonReader jReader = null;
				// Values are written straight into the shared profile, so a stream that fails
				// part-way leaves the fields read before the failure in place.
				Profile profile = ProfileManager.getInstance().getProfile();
				try {
					jReader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
					// The top level must be an object; fields are matched by name and any unknown
					// field is skipped whole, so extra server fields do not break parsing.
					jReader.beginObject();
					while (jReader.hasNext()) {
						String name = jReader.nextName();
						if (name.equals("_id")) {
							// _id is stored on ProfileManager rather than the profile, which makes
							// the next requestSSVPProfile build the direct profile URL.
							ProfileManager.getInstance().setProfileId(jReader.nextString());
						} else if (name.equals("siteID")) {
							profile.setSiteID(jReader.nextString());
						} else if (name.equals("keyObject")) {
							ProfileHelper.parseStringArray(jReader,profile.getKeyObject());
						} else if (name.equals("genInfo")) {
							parseGenInfo(jReader,profile);
						} else if (name.equals("visitsContainer")) {
							parseVisits(jReader,profile);
						} else if (name.equals("conversionsContainer")) {
							parseConvertions(jReader,profile);
						} else if (name.equals("engagementsContainer")) {
							parseEngagement(jReader,profile);
						} else {
							jReader.skipValue();
						}
					}
					jReader.endObject();
					success = true;

				} catch (IOException e) {
					Log.e("Nuance ProfileAPI",e.getMessage());
					success = false;
					break;
				} 
				catch(IllegalStateException ise)
				{
					// Malformed content in this stream; try the next one
					Log.e("Nuance ProfileAPI",ise.getMessage());
					success = false;
					continue;
				}
				
				finally {
					// The finally block runs before the return below, so the reader is closed
					// after a success and after each caught error.
					if (jReader != null) {
						try {
							jReader.close();
						} catch (IOException ex) {
							Log.e("Nuance ProfileAPI", ex.getMessage());
						}
					}
				}
				return success;
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean status) {
			// The service is marked synced even when the listener is gone, so the parsed profile
			// still serves later requests.
			if (status) {
				isSynced = true;
				if (successRef.get() == null) {
					// Listener is gone; nothing to notify
				} else {
					fireSuccess(successRef.get());
				}

			} else {
				// A parse failure carries no server status, so a 500 response is made up for the
				// error listener.
				com.ixnotec.chat.Responses.Response resp = new com.ixnotec.chat.Responses.Response();
				resp.setStatusCode(500);
				OnErrorListener eListner = weakError.get();
				if (eListner != null) {
					eListner.onErrorResponse(resp);
				}
			}
		}

		/**
		 * Reads the genInfo object into the profile's existing GenInfo: scalar fields overwrite
		 * earlier values, while custom variables are appended to the current list.
		 */
		private void parseGenInfo(JsonReader jReader,Profile profile)throws IOException 
		{
			jReader.beginObject();
			GenInfo genInfo = profile.getGenInfo();
			while(jReader.hasNext())
			{
				String name = jReader.nextName();
				if(name.equals("firstVisitDate"))
				{
					genInfo.setFirstVisitDate(jReader.nextLong());
				}
				else if(name.equals("lastVisitDate"))
				{
					genInfo.setLastVisitDate(jReader.nextLong());
				}
				else if(name.equals("penultimateVisitDate"))
				{
					genInfo.setPenultimateVisitDate(jReader.nextLong());
				}
				else if(name.equals("loyalty"))
				{
					genInfo.setLoyalty(jReader.nextInt());
				}
				else if(name.equals("frequency"))
				{
					genInfo.setFrequency(jReader.nextInt());
				}
				else if(name.equals("recency"))
				{
					genInfo.setRecency(jReader.nextInt());
				}
				else if(name.equals("conversionCount"))
				{
					genInfo.setConversionCount(jReader.nextInt());
				}
				else if(name.equals("totalConversionValue"))
				{
					genInfo.setTotalConversionValue(jReader.nextDouble());
				}
				else if(name.equals("totalVisitingTime"))
				{
					genInfo.setTotalVisitingTime(jReader.nextDouble());
				}
				else if(name.equals("visitorAttributes"))
				{
					ProfileHelper.parseAdditionalSet(jReader, genInfo.getVisitorAttributes().getAdditionalProperties());
				}
				else if(name.equals("customVariables"))
				{
					// Each array element becomes a new CustomVariable, added to the list once its
					// object's fields have been read.
					jReader.beginArray();
					List<CustomVariable> customList = genInfo.getCustomVariables();
					while(jReader.hasNext())
					{
						CustomVariable customVariable = new CustomVariable();
						jReader.beginObject();
						String cusName;
						while(jReader.hasNext())
						{
							cusName = jReader.nextName();
							if(cusName.equals("name"))
							{
								customVariable.setName(jReader.nextString());
							}
							else if(cusName.equals("value"))
							{
								jReader.beginArray();
								// The value array is flattened into one string with a comma after
								// every element, so ["x","y"] becomes "x,y,".
								String val = "";
								while(jReader.hasNext())
								{
									val += jReader.nextString();
									val += ",";
								}
								customVariable.setValue(val);
								jReader.endArray();								
							}
							else if(cusName.equals("lastUpdatedDate"))
							{
								customVariable.setLastUpdatedDate(jReader.nextLong());
							}	
							else
							{
								jReader.skipValue();
							}
						}
						
						customList.add(customVariable);
						
						jReader.endObject();
					}
					jReader.endArray();
				}
				else
				{
					jReader.skipValue();
				}
				
			}
			jReader.endObject();
		}
		
		
		
		
		/**
		 * Reads visitsContainer.visits; each element becomes a new Visit appended after the visits
		 * the profile already holds, which are kept.
		 */
		private void parseVisits(JsonReader jReader,Profile profile) throws IOException {
			VisitsContainer visitsContainer = profile.getVisitsContainer();
			jReader.beginObject();
			while(jReader.hasNext())
			{
				String key = jReader.nextName();
				if(key.equals("visits"))
				{
					jReader.beginArray();
					while(jReader.hasNext())
					{
						jReader.beginObject();
						Visit visit = new Visit();
						while(jReader.hasNext())
						{
							String visitItem = jReader.nextName();
							if(visitItem.equals("startDate"))
							{
								visit.setStartDate(jReader.nextLong());
							}
							else if(visitItem.equals("endDate"))
							{
								visit.setEndDate(jReader.nextLong());
							}
							else if(visitItem.equals("deviceType"))
							{
								visit.setDeviceType(jReader.nextString());
							}
							else if(visitItem.equals("OS"))
							{
								visit.setOS(jReader.nextString());
							}
							else if(visitItem.equals("browserType"))
							{
								visit.setBrowserType(jReader.nextString());
							}
							else if(visitItem.equals("lastUpdatedDate"))
							{
								visit.setLastUpdatedDate(jReader.nextLong());
							}
							else if(visitItem.equals("applicationAttributes"))
							{
								// Each attribute set gets a fresh container filled by
								// ProfileHelper and then attached to this visit.
								ApplicationAttributes attributes = new ApplicationAttributes();
								ProfileHelper.parseAdditionalSet(jReader,attributes.getAdditionalProperties());
								visit.setApplicationAttributes(attributes);
							}						
							else
							{
								jReader.skipValue();
							}
						}
						visitsContainer.getVisits().add(visit);
						jReader.endObject();
					}
					jReader.endArray();
				}
				else
				{
					jReader.skipValue();
				}
			}
			jReader.endObject();
			
		}	
		
	
		
		/**
		 * Reads conversionsContainer.conversions; each conversion, with its nested products, is
		 * built fresh and appended to the profile's list once its object closes.
		 */
		public void parseConvertions(JsonReader jReader,Profile profile) throws IOException {
			jReader.beginObject();
			ConversionsContainer conversionsContainer = profile.getConversionsContainer();
			while(jReader.hasNext())
			{
				String name = jReader.nextName();
				if(name.equals("conversions"))
				{
					jReader.beginArray();
					while(jReader.hasNext())
					{
						Conversion conversion = new Conversion();
						jReader.beginObject();
						while(jReader.hasNext())
						{
							String conName = jReader.nextName();
							if(conName.equals("totalConversionValue"))
							{
								conversion.setTotalConversionValue(jReader.nextDouble());
							}
							else if(conName.equals("orderType"))
							{
								conversion.setOrderType(jReader.nextString());
							}
							else if(conName.equals("orderID"))
							{
								conversion.setOrderID(jReader.nextString());
							}
							else if(conName.equals("conversionDate"))
							{
								conversion.setConversionDate(jReader.nextLong());
							}
							else if(conName.equals("conversionUnit"))
							{
								conversion.setConversionUnit(jReader.nextDouble());
							}
							else if(conName.equals("orderAttributes"))
							{
								OrderAttributes orderAttributes = new OrderAttributes();
								ProfileHelper.parseAdditionalStrings(jReader, orderAttributes.getAdditionalProperties());
								conversion.setOrderAttributes(orderAttributes);
							}
							else if(conName.equals("products"))
							{
								// products is an array of objects; each becomes a Product appended
								// to this conversion's own list, not to the profile.
								jReader.beginArray();
								while(jReader.hasNext())
								{
									Product prod = new Product();
									jReader.beginObject();
									while(jReader.hasNext())
									{
										String prodName = jReader.nextName();
										if(prodName.equals("productName"))
										{
											prod.setProductName(jReader.nextString());
										}
										else if(prodName.equals("productType"))
										{
											prod.setProductType(jReader.nextString());
										}
										else if(prodName.equals("count"))
										{
											prod.setCount(jReader.nextInt());
										}
										else if(prodName.equals("value"))
										{
											prod.setValue(jReader.nextDouble());
										}
										else if(prodName.equals("productAttributes"))
										{
											ProductAttributes productAttributes = new ProductAttributes();
											ProfileHelper.parseAdditionalStrings(jReader, productAttributes.getAdditionalProperties());
											prod.setProductAttributes(productAttributes);
										}
										else
										{
											jReader.skipValue();
										}
									}
									conversion.getProducts().add(prod);
									jReader.endObject();
								}
								jReader.endArray();
							}
							else
							{
								jReader.skipValue();
							}
						}
						jReader.endObject();
						conversionsContainer.getConversions().add(conversion);
					}
					jReader.endArray();
				}
				else
				{
					jReader.skipValue();
				}
			}
			
			jReader.endObject();
		}
		
		/**
		 * Reads engagementsContainer.engagements the same way: one new Engagement per element,
		 * with its routing and engagement attribute sets and an agents array, appended to the
		 * profile's list.
		 */
		public void parseEngagement(JsonReader jReader,Profile profile) throws IOException {
			jReader.beginObject();
			EngagementsContainer engagementsContainer = profile.getEngagementsContainer();
			while(jReader.hasNext())
			{
				String name = jReader.nextName();
				if(name.equals("engagements"))
				{
					jReader.beginArray();
					while(jReader.hasNext())
					{
						Engagement engagement = new Engagement();
						jReader.beginObject();
						while(jReader.hasNext())
						{
							String engName = jReader.nextName();
							if(engName.equals("engagementStartDate"))
							{
								engagement.setEngagementStartDate(jReader.nextLong());
							}
							else if(engName.equals("engagementEndDate"))
							{
								engagement.setEngagementEndDate(jReader.nextLong());
							}
							else if(engName.equals("salesQualified"))
							{
								// JsonReader throws IllegalStateException when a value has the
								// wrong type, such as a quoted "true" here; doInBackground catches
								// it and that stream counts as failed.
								engagement.setSalesQualified(jReader.nextBoolean());
							}
							else if(engName.equals("salesQualifiedDate"))
							{
								engagement.setSalesQualifiedDate(jReader.nextLong());
							}
							else if(engName.equals("abandoned"))
							{
								engagement.setAbandoned(jReader.nextBoolean());
							}
							else if(engName.equals("escalated"))
							{
								engagement.setEscalated(jReader.nextBoolean());
							}
							else if(engName.equals("conference"))
							{
								engagement.setConference(jReader.nextBoolean());
							}
							else if(engName.equals("customerLineCount"))
							{
								engagement.setCustomerLineCount(jReader.nextInt());
							}
							else if(engName.equals("agentLineCount"))
							{
								engagement.setAgentLineCount(jReader.nextInt());
							}
							else if(engName.equals("transferred"))
							{
								engagement.setTransferred(jReader.nextBoolean());
							}
							else if(engName.equals("routingAttributes"))
							{
								RoutingAttributes routingAttributes = new RoutingAttributes();
								ProfileHelper.parseAdditionalStrings(jReader, routingAttributes.getAdditionalProperties());
								engagement.setRoutingAttributes(routingAttributes);
							}
							else if(engName.equals("engagementAttributes"))
							{
								EngagementAttributes attributes = new EngagementAttributes();
								ProfileHelper.parseAdditionalSet(jReader,attributes.getAdditionalProperties());
								engagement.setEngagementAttributes(attributes);
							}
							else if(engName.equals("agents"))
							{
								jReader.beginArray();
								while(jReader.hasNext())
								{
									Agent agent = new Agent();
									jReader.beginObject();
									while(jReader.hasNext())
									{
										String agName = jReader.nextName();
										if(agName.equals("id"))
										{
											agent.setId(jReader.nextString());
										}
										else if(agName.equals("name"))
										{
											agent.setName(jReader.nextString());
										}
										else if(agName.equals("alias"))
										{
											agent.setAlias(jReader.nextString());
										}
										else if(agName.equals("agentType"))
										{
											agent.setAgentType(jReader.nextString());
										}
										else
										{
											jReader.skipValue();
										}
									}
									jReader.endObject();
									engagement.getAgents().add(agent);
								}
								jReader.endArray();
							}
							else
							{
								jReader.skipValue();
							}
							
						}
						jReader.endObject();
						engagementsContainer.getEngagements().add(engagement);
					}
					jReader.endArray();
				}
				else
				{
					jReader.skipValue();
				}
			}
			jReader.endObject();
		}

		public void addSavedKeyToProfile() {
			ProfileHelper.addUniqueKeyToProfile();
		}
	}
}
