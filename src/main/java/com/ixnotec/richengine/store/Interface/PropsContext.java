package com.ixnotec.richengine.store.Interface;

/**
 * Marks a control's context: the named style values given with the control.
 */
public interface PropsContext {
}
