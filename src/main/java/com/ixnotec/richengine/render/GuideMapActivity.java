package com.ixnotec.richengine.render;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixnotec.chat.R;
import com.ixnotec.richengine.store.nodestore.controls.GMapProps;

/**
 * An activity that displays a Google Map with a marker for each location
 * passed in the intent.
 */
public class GuideMapActivity extends FragmentActivity {

    /**
     * Camera bounds box size and padding
     */
    private static final int BOUND_BOX_WIDTH = 200;
    /**
     * Width, height and padding are in pixels; newLatLngBounds uses this fixed 200x200 box rather
     * than the map view's measured size.
     */
    private static final int BOUND_BOX_HEIGHT = 200;
    private static final int PADDING = 15;

    /**
     * Intent action string for this activity
     */
    public static final String GUIDE_MAP_ACTION =
            "com.ixnotec.guide.render.GuideMapActivity.GUIDE_MAP_INTENT_FILTER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_map);

        // Make sure this activity is being created with locations to draw
        if (getIntent() == null ||
                ! getIntent().hasExtra("com.ixnotec.guide.render.widgets.GuideMapView.MAP_LOCATIONS")) {
            // Without the locations extra there is nothing to show, so the activity closes; the
            // return skips the map setup below.
            finish();
            return;
        }

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // All marker and camera work waits for onMapReady below.
        new OnMapAndViewReadyListener(fragment, new OnMapAndViewReadyListener
                .OnGlobalLayoutAndMapReadyListener() {

            /**
             * Triggered when the map is ready; center in on the locations provided
             *
             * @param googleMap The map that has been initialized
             */
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // With no locations the builder holds no points, and build() then throws
                // IllegalStateException.
                LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
                boolean hasPoints = false;

                // Go through each location in the intent's extra and add a marker for it
                for (GMapProps.MapLocation location : getIntent().<GMapProps.MapLocation>getParcelableArrayListExtra
                        ("com.ixnotec.guide.render.widgets.GuideMapView.MAP_LOCATIONS")) {
                    if (!location.hasCoordinates()) {
                        continue;
                    }
                    LatLng locationLatLng =
                            new LatLng(location.getLatitude(), location.getLongitude());
                    googleMap.addMarker(
                            new MarkerOptions().position(locationLatLng).title(location.getName()));
                    boundsBuilder.include(locationLatLng);
                    hasPoints = true;
                }
                // The bounds cover every marker; a single location gives bounds with zero size
                // around that one point.
                if (hasPoints) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(),
                            BOUND_BOX_WIDTH, BOUND_BOX_HEIGHT, PADDING));
                }
            }
        });
    }

}
