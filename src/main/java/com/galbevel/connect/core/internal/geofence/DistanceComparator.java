/*
 * Sorts GeofenceRegion objects nearest-first by straight-line distance from one Location, which is
 * fixed in the constructor. Each comparison computes both distances afresh into a shared
 * one-element buffer.
 */
package com.galbevel.connect.core.internal.geofence;

import android.location.Location;

import java.util.Comparator;

final class DistanceComparator implements Comparator
{
    private Location location;
    /**
     * Location.distanceBetween writes metres into index 0, and both calls reuse this array, so one
     * instance must not compare on two threads at once.
     */
    private float[] distances;

    DistanceComparator(Location location) {
        this.location = location;
        this.distances = new float[1];
    }

    public final int compare(Object first, Object second) {
        GeofenceRegion firstPoint = (GeofenceRegion)first;
        GeofenceRegion secondPoint = (GeofenceRegion)second;
        Location.distanceBetween(this.location.getLatitude(), this.location.getLongitude(), firstPoint.getLatitude(), firstPoint.getLongitude(), this.distances);
        float firstDistance = this.distances[0];
        Location.distanceBetween(this.location.getLatitude(), this.location.getLongitude(), secondPoint.getLatitude(), secondPoint.getLongitude(), this.distances);
        float secondDistance = this.distances[0];
        if(firstDistance < secondDistance) {
            return -1;
        } else {
            // Equal distances give 0, so a stable sort keeps tied regions in their existing order.
            return firstDistance > secondDistance?1:0;
        }
    }
}
