/*
 * Marks an ended guide; it adds nothing to GuideEvent's name and trigger.
 */
package com.ixnotec.richengine.event;

public class GuideEndEvent extends GuideEvent {
}
