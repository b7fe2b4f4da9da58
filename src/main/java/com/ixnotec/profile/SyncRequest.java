/*
 * Builds one POST request whose JSON body comes from a DataCollection, plus customer, site and
 * engagement IDs from getNuanInst() and the session id from ProfileManager. makeRequest passes the
 * URL and two callbacks to the inherited sendRequest. getPostBody and getBodyContentType override
 * PostRequest hooks that supply the body and its type. On success the caller gets a fresh Response
 * with status 200 and the held DataCollection is released; errors pass straight through. Optional
 * scalar fields are written only when non-null, and each list section only when it yields at least
 * one entry.
 */
package com.ixnotec.profile;

import android.util.Log;

import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.chat.interfaces.PostRequest;
import com.ixnotec.profile.dcapi.Attribute;
import com.ixnotec.profile.dcapi.ConversionAttribute;
import com.ixnotec.profile.dcapi.DataCollection;
import com.ixnotec.profile.dcapi.Product;
import com.ixnotec.profile.dcapi.ProductAttribute;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SyncRequest extends PostRequest {

  /**
   * Source of every optional body field; set by the constructor and cleared to null once a success
   * response arrives.
   */
  DataCollection dataCollection;
  Long currentTimeMS;
  String url;

  SyncRequest(DataCollection dc, String url) {
    this.dataCollection = dc;
    this.url = url;
    currentTimeMS = System.currentTimeMillis();
  }

  /**
   * Either listener may be null, and that outcome is then simply ignored. The server's response
   * text is discarded: the success listener gets a new Response whose only set field is status
   * code 200.
   */
  void makeRequest(final OnSuccessListener<Response> successListener, final OnErrorListener errorListener) {
    System.out.println(url);
    super.sendRequest(url, new com.android.volley.Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        Response resp = new Response();
        // Cleared even when successListener is null, so after any success this request no longer
        // holds the collected data.
        dataCollection = null;
        if (successListener != null) {
          resp.setStatusCode(200);
          successListener.onResponse(resp);
        }
      }
    },
    new OnErrorListener() {
      @Override
      public void onErrorResponse(Response error) {
        if (errorListener != null) {
          errorListener.onErrorResponse(error);
        }
      }

    });
  }

  /**
   * Left empty because the body is produced whole as JSON in getPostBody; the bodyParams map is
   * not filled.
   */
  @Override
  protected void appendPostBody(Map<String, String> bodyParams) {

  }

  @Override
  protected byte[] getPostBody() {
    // Customer ID, site ID and sessionID are put unconditionally, the rest only when non-null;
    // with org.json, putting a null value removes the key rather than writing JSON null.
    JSONObject mObj = new JSONObject();
    try {
      mObj.put("tcCustomerID", getNuanInst().getCustomerID());
      mObj.put("siteID", getNuanInst().getSiteID());

      if (getNuanInst().getEngagementID() != null)
        mObj.put("engagementID", getNuanInst().getEngagementID());

      if (dataCollection.getBusinessRuleID() != null) {
        mObj.put("businessRuleID", dataCollection.getBusinessRuleID());
      }
      if (dataCollection.getAgentGroupID() != null) {
        mObj.put("agentGroupID", dataCollection.getAgentGroupID());
      }
      if (dataCollection.getBusinessUnitID() != null) {
        mObj.put("businessUnitID", dataCollection.getBusinessUnitID());
      }
      mObj.put("sessionID", ProfileManager.getInstance().getSessionId());

      if (dataCollection.getCustomVariables() != null) {
        JSONArray cArr = new JSONArray();
        for (com.ixnotec.profile.dcapi.CustomVariable cVar: dataCollection.getCustomVariables()) {
          // findItem ignores both arguments and returns a new empty object each time, so every
          // custom variable becomes its own entry; two variables with the same name give two
          // entries.
          JSONObject aObj = findItem(cArr, cVar.getName());
          aObj.put("name", cVar.getName());
          // The object joins the array before its remaining keys are set; JSONArray keeps the
          // reference, so the later puts still appear in the serialized entry.
          cArr.put(aObj);
          aObj.put("value", cVar.getValue());
          aObj.put("action", cVar.getAction());
          String per = cVar.getPersistence();
          if (per != null)
            aObj.put("persistence", per);
        }
        // An empty input list produces no customVariables key at all, not an empty array.
        if (cArr.length() > 0)
          mObj.put("customVariables", cArr);
      }

      if (dataCollection.getAttributes() != null) {
        JSONArray aArr = new JSONArray();
        for (Attribute attrs: dataCollection.getAttributes()) {
          JSONObject aObj = findItem(aArr, attrs.getName());
          aObj.put("name", attrs.getName());
          aArr.put(aObj);
          aObj.put("value", attrs.getValue());
          aObj.put("action", attrs.getAction());
          aObj.put("attributeType", attrs.getAttributeType());
          String isCustId = attrs.getExternalCustomerID();
          if (isCustId != null)
            aObj.put("externalCustomerID", isCustId);
        }
        if (aArr.length() > 0)
          mObj.put("attributes", aArr);
      }

      if  (dataCollection.getProducts() != null) {
        JSONArray pArr = new JSONArray();
        for (Product prod: dataCollection.getProducts()) {
          // Products are built directly without findItem; product and count are always written,
          // type and value only when present.
          JSONObject aObj = new JSONObject();
          aObj.put("product", prod.getProduct());
          aObj.put("count", prod.getCount());

          String type = prod.getType();
          if (type != null)
            aObj.put("type", prod.getType());

          Double val = prod.getValue();
          if (val != null)
            aObj.put("value", Double.toString(val));

          JSONArray pAArr = new JSONArray();

          // Product attributes nest under their own product, and the productAttributes key is
          // omitted when that product has none.
          for (ProductAttribute pAttr: prod.getProductAttributes()) {
            JSONObject pAObj = new JSONObject();
            pAObj.put("name", pAttr.getName());
            pAObj.put("value", pAttr.getValue());
            pAArr.put(pAObj);
          }

          if (pAArr.length() > 0)
            aObj.put("productAttributes", pAArr);

          pArr.put(aObj);
        }

        if (pArr.length() > 0)
          mObj.put("products", pArr);
      }

      if (dataCollection.getConversionAttributes() != null) {
        JSONArray cAArr = new JSONArray();
        for (ConversionAttribute cAttr: dataCollection.getConversionAttributes()) {
          JSONObject pAObj = new JSONObject();
          pAObj.put("name", cAttr.getName());
          pAObj.put("value", cAttr.getValue());
          cAArr.put(pAObj);
        }
        if (cAArr.length() > 0)
          mObj.put("conversionAttributes", cAArr);
      }

      // Order number and order type are plain top-level strings added only when non-null.
      String co = dataCollection.getClientOrderNumber();
      if (co != null)
        mObj.put("clientOrderNumber", co);

      String ot = dataCollection.getOrderType();
      if (ot != null) {
        mObj.put("orderType", ot);
      }

    } catch (JSONException e) {
      // A JSONException stops filling in further fields but is only logged; the body still carries
      // every key put before the failure.
      Log.e("Nuan Vistor Profile", e.getMessage());
    }
    // Encoded with String.getBytes(), which uses the platform default charset.
    return mObj.toString().getBytes();
  }

  @Override
  protected String getBodyContentType() {
    // Matches getPostBody, which always serializes a single JSON object.
    return "application/json";
  }

  private JSONObject findItem(JSONArray array, String name) throws JSONException {
    JSONObject item = new JSONObject();

    return item;
  }
}
