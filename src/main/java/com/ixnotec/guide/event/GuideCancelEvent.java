package com.ixnotec.guide.event;

/**
 * A widget event that leaves the node without validating it.
 */
public class GuideCancelEvent extends GuideEvent {
}
