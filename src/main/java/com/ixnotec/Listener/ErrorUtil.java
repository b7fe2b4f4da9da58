/*
 * Converts a Volley error into a Response for an OnErrorListener. It uses the HTTP status code, or
 * 500 when there is no network response, and does nothing without a listener.
 */
package com.ixnotec.Listener;

import com.android.volley.VolleyError;
import com.ixnotec.chat.Responses.Response;

public class ErrorUtil {

	public static void fireErrorListener(VolleyError error,OnErrorListener errorListner){
		if(errorListner!=null) {
			Response responseObj = new Response();
			if(error.networkResponse!=null) {
				responseObj.setStatusCode(error.networkResponse.statusCode);
			}else{
				responseObj.setStatusCode(500);
			}
				errorListner.onErrorResponse(responseObj);
			}
	}


}
