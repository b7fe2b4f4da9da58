/*
 * Completion handler that saves the location's string form under EventType.LOCATION, but only on
 * success. LocationMonitorCallback reads that saved value on the next location to decide whether
 * an update is needed. After a failure the old value stays, so the next location is sent again.
 */
package com.galbevel.connect.core.internal.services;

import android.location.Location;
import android.os.Bundle;

import com.galbevel.connect.core.callbacks.ICUpdateProfileDataCallback;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.event.EventType;
import com.galbevel.connect.core.internal.monitoring.MonitoringInitializer;

final class LocationUpdateCallback implements ICUpdateProfileDataCallback {
	LocationUpdateCallback(LocationMonitorCallback outer, Location location) {
		this.outer = outer;
		this.location = location;
	}
	
	@Override
	public final void onUpdateComplete(Bundle result, ICException error) {
		if (error == null) {
			MonitoringInitializer.saveValue(MonitorConnection.getContext(outer.owner), EventType.LOCATION.toString(), String.valueOf(MonitoringInitializer.toLocationString(location)));
		}
	}
	
	private LocationMonitorCallback outer;
	private Location location;
}
