/*
 * Collects map locations and fills in missing coordinates: isPartialGeoLocationPresent reports
 * whether any location has an address but no coordinates, and fetchGeoCoordinates then looks each
 * such address up with the Android Geocoder. MapLocation keeps coordinates as nullable Double
 * values, so unknown differs from zero, and writes itself to a Parcel. The map has no user value:
 * validation and output are null and reset does nothing.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Map locations to show; a location given by address only gets its coordinates from the Geocoder.
 */
public class GMapProps extends PropsBase {
    private ArrayList<MapLocation> mapLocations = new ArrayList<>();

    public ArrayList<MapLocation> getMapLocations() {
        return mapLocations;
    }

    /**
     * Appends one location; repeated calls add locations in order.
     */
    public void setMapLocation(MapLocation mapLocation) {
        mapLocations.add(mapLocation);
    }

    /**
     * True when a location has an address but no coordinates.
     */
    public boolean isPartialGeoLocationPresent() {
        for (MapLocation location : mapLocations) {
            // A location with only one of its two coordinates also counts as lacking coordinates.
            if (!location.hasCoordinates() && location.getAddress() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up the coordinates of each location that has only an address; a location the Geocoder
     * cannot find keeps none.
     */
    public void fetchGeoCoordinates(Context context) {
        // Geocoder lookups block while they run, so this method waits for each address in turn.
        Geocoder geocoder = new Geocoder(context);
        for (MapLocation location : mapLocations) {
            // Locations that already have both coordinates, or have no address to look up, are
            // left as they are.
            if (location.hasCoordinates() || location.getAddress() == null) {
                continue;
            }
            try {
                // Asks for at most one match and uses it; an empty or null result leaves the
                // location unchanged.
                List<Address> addresses = geocoder.getFromLocationName(location.getAddress(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    location.setLatitude(addresses.get(0).getLatitude());
                    location.setLongitude(addresses.get(0).getLongitude());
                }
            } catch (IOException e) {
                // No geocoding service: the location stays without coordinates.
            }
        }
    }

    @Override
    public ValidationResult executeValidation() {
        return null;
    }

    @Override
    public void reset() {
    }

    @Override
    public String getOutputText() {
        return null;
    }

    public static class MapLocation implements Parcelable {
        private String name;
        private String address;
        private Double latitude;
        private Double longitude;

        public MapLocation() {
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public double getLatitude() {
            // NaN stands for a missing value; callers need Double.isNaN, since NaN never equals
            // itself.
            return latitude != null ? latitude : Double.NaN;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude != null ? longitude : Double.NaN;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public boolean hasCoordinates() {
            return latitude != null && longitude != null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(address);
            // writeValue accepts null, so a location without coordinates comes back from the
            // parcel with null, not 0.
            dest.writeValue(latitude);
            dest.writeValue(longitude);
        }

        public static final Creator<MapLocation> CREATOR = new Creator<MapLocation>() {
            @Override
            public MapLocation createFromParcel(Parcel in) {
                // Fields are read in the same order writeToParcel wrote them: name, address,
                // latitude, longitude. Changing one order without the other mixes up the fields.
                MapLocation location = new MapLocation();
                location.name = in.readString();
                location.address = in.readString();
                location.latitude = (Double) in.readValue(Double.class.getClassLoader());
                location.longitude = (Double) in.readValue(Double.class.getClassLoader());
                return location;
            }

            @Override
            public MapLocation[] newArray(int size) {
                return new MapLocation[size];
            }
        };
    }
}
