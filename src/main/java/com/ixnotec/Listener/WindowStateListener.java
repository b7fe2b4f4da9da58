package com.ixnotec.Listener;

/***
 * Interface to be called to acknowledge a change in state for messaging window
 * That is when, the user has closed the messaging window
 */
public interface WindowStateListener {

	/***
	 * This method will be trigged when Customer closes the messaging window
	 */
	public void onClosed();

	/***
	 * This method will be trigged when Customer minimizes the messaging window
	 */
	public void onMinimized();

	/***
	 * This method will be trigged when an agent is assigned
	 */
	public void onAssigned(String agentName);
}
