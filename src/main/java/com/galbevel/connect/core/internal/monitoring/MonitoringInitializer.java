package com.galbevel.connect.core.internal.monitoring;

import android.content.Context;
import android.location.Location;

import com.galbevel.connect.core.callbacks.ICUpdateProfileDataCallback;
import com.galbevel.connect.core.internal.event.EventType;
import com.galbevel.connect.core.internal.rest.MessagingApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Keeps the last values that monitoring reported (location, network, ...), so only changes are sent again.
 */
public final class MonitoringInitializer {

    private static final String PREFERENCES = "monitoring_values";

    private MonitoringInitializer() {
    }

    /**
     * Forgets every stored value: monitoring starts anew (after the profile is cleared).
     */
    public static void initialize(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static String getValue(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void saveValue(Context context, String key, String value) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String toLocationString(Location location) {
        return location.getLatitude() + "," + location.getLongitude();
    }

    /**
     * Sends monitored values to the profile; with a type (such as a geofence transition) they go under it.
     */
    public static void send(Context context, Map<String, Object> data, String type, ICUpdateProfileDataCallback callback) {
        JSONObject payload = new JSONObject(data);
        try {
            MessagingApi.updateProfileFromJson(type == null || type.isEmpty() ? payload : new JSONObject().put(type, payload), callback);
        } catch (JSONException e) {
            callback.onUpdateComplete(null, new com.galbevel.connect.core.exception.ICException(com.galbevel.connect.core.enums.ICErrorCode.InvalidParameterValue, e));
        }
    }

    /** Sends a location that moved far enough from the base location. */
    public static void updateLocationProfile(Context context, Location location, Location baseLocation,
                                             ICUpdateProfileDataCallback callback) {
        if (LocationTracker.isLocationChanged(location, baseLocation, LocationTracker.getMinDisplacement())) {
            Map<String, Object> data = new java.util.HashMap<>();
            data.put(EventType.LOCATION.toString(), toLocationString(location));
            send(context, data, "", callback);
        }
    }
}
