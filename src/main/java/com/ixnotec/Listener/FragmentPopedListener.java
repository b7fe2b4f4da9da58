package com.ixnotec.Listener;

/***
 * Implemented by the activity that hosts a fragment which removes itself.
 */
public interface FragmentPopedListener {

	public void fragmentDetached();
}
