/*
 * Checks that DistanceComparator orders geofence regions by their distance from a given Location,
 * nearest first, and rates two regions at the same point as equal.
 */
package com.galbevel.connect.core.internal.geofence;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DistanceComparatorTest {

    private static GeofenceRegion region(String id, double latitude, double longitude) {
        GeofenceRegion region = new GeofenceRegion();
        region.setRequestId(id);
        region.setLatitude(latitude);
        region.setLongitude(longitude);
        return region;
    }

    @Test
    public void fencesAreOrderedNearestFirstAndEqualDistancesTie() {
        Location here = new Location("test");
        here.setLatitude(48.0);
        here.setLongitude(2.0);
        List<GeofenceRegion> regions = new ArrayList<>();
        regions.add(region("far", 49.0, 2.0));
        regions.add(region("near", 48.01, 2.0));
        // From 48.0, 2.0 the regions lie about 1.1 km away (0.01° of latitude), 37 km (0.5° of
        // longitude shrunk by cos 48° ≈ 0.67) and 111 km (1° of latitude), giving near, middle,
        // far.
        regions.add(region("middle", 48.0, 2.5));
        Collections.sort(regions, new DistanceComparator(here));
        assertEquals("near", regions.get(0).getRequestId());
        assertEquals("middle", regions.get(1).getRequestId());
        assertEquals("far", regions.get(2).getRequestId());
        // Identical coordinates must compare as 0, so a stable sort such as Collections.sort keeps
        // such ties in their given order.
        assertEquals(0, new DistanceComparator(here).compare(region("a", 48.1, 2.0), region("b", 48.1, 2.0)));
    }
}
