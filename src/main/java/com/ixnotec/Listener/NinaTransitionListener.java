package com.ixnotec.Listener;

/***
 * Interface to be called when Nina transitions from one topic to another.
 */
public interface NinaTransitionListener {

	/***
	 * This call back will be trigged when a valid NinaTransition change happens
	 *
	 * @param topic
	 *            NinaTransition information
	 */
	public void onNinaTransition(String topic);
}
