/*
 * Marks a cancelled guide; it adds nothing to GuideEvent's name and trigger.
 */
package com.ixnotec.richengine.event;

public class GuideCancelEvent extends GuideEvent {
}
