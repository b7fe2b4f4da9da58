/*
 * Location callback that MonitorConnection.send installs when the LOCATION event is enabled. It
 * reads the stored location string for EventType.LOCATION. Only when
 * MonitoringReporter.equalsNormalized returns false for that string and the new one does it call
 * MonitoringInitializer.updateLocationProfile. It passes a LocationUpdateCallback that saves the
 * new string once the update succeeds.
 */
package com.galbevel.connect.core.internal.services;

import android.location.Location;

import com.galbevel.connect.core.internal.crypto.MonitoringReporter;
import com.galbevel.connect.core.internal.event.EventType;
import com.galbevel.connect.core.internal.monitoring.LocationTracker;
import com.galbevel.connect.core.internal.monitoring.MonitoringInitializer;

final class LocationMonitorCallback implements LocationTracker.LocationChangeCallback {
	LocationMonitorCallback(MonitorConnection owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onLocationUpdate(Location location, Location baseLocation) {
		if (!MonitoringReporter.equalsNormalized(MonitoringInitializer.getValue(MonitorConnection.getContext(owner), EventType.LOCATION.toString()), String.valueOf(MonitoringInitializer.toLocationString(location)))) {
			MonitoringInitializer.updateLocationProfile(MonitorConnection.getContext(owner), location, baseLocation, new LocationUpdateCallback(this, location));
		}
	}
	
	/**
	 * LocationUpdateCallback reads this field to reach the connection's context.
	 */
	final MonitorConnection owner;
}
