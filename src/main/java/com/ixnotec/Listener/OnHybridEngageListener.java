package com.ixnotec.Listener;

import java.util.HashMap;

/***
 * Called when the page behind a hybrid bridge asks for a chat or a call.
 */
public interface OnHybridEngageListener {

	public void onEngageRequest(HashMap<String, String> engageParams, HashMap<String, String> agentAttributes, HashMap<String, String> dataPass);

	public void onEngageCall(HashMap<String, String> engageParams, HashMap<String, String> agentAttributes, HashMap<String, String> dataPass);
}
