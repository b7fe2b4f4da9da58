package com.ixnotec.Listener;

import com.ixnotec.chat.Responses.Response;

/***
 * Called when an SDK request fails; the response carries the status code.
 */
public interface OnErrorListener {

	public void onErrorResponse(Response error);
}
