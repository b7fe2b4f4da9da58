package com.ixnotec.Listener;

/***
 * Called with the result of an SDK request that succeeded.
 */
public interface OnSuccessListener<T> {

	public void onResponse(T response);
}
