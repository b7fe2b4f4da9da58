/*
 * Marks a guide reset; it adds nothing to GuideEvent's name and trigger.
 */
package com.ixnotec.richengine.event;

public class GuideResetEvent extends GuideEvent {
}
