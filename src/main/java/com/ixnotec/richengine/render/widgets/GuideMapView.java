/*
 * Builds a vertical block holding a fixed-size, lite-mode Google map inside a bordered container,
 * styled from the mapBorderColor, mapBorderRadius and align context properties of GMapProps. The
 * constructor builds the whole layout first, then registers an OnMapAndViewReadyListener whose
 * onMapReady callback passes the map to setMapInput. setMapInput chooses by location count: one
 * location gets a single marker at a fixed zoom, and two or more get markers with the camera
 * fitted to their bounds. Only the multi-location path installs a tap handler, which starts an
 * activity by intent action with all locations attached.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixnotec.chat.R;
import com.ixnotec.richengine.render.OnMapAndViewReadyListener;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.GMapProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

public class GuideMapView extends LinearLayout {
    /**
     * Extra key under which the tap handler stores the location list in the launch intent; a
     * receiving activity must read the extra with this same key.
     */
    public static final String MAP_LOCATIONS = "com.ixnotec.guide.render.widgets.GuideMapView.MAP_LOCATIONS";

    /**
     * Used only by the single-location camera; the multi-location camera fits bounds instead.
     */
    private static final float MAP_VIEW_ZOOM = 18;
    /**
     * Height and width in dp, converted to pixels in the constructor, so the map sits in a 200 by
     * 200 dp box.
     */
    private static final int MAP_VIEW_HEIGHT = 200;
    private static final int MAP_VIEW_WIDTH = 200;

    private final GMapProps props;
    private final MapView mapView;

    public GuideMapView(final Context context, final PropsBase props) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        this.props = (GMapProps) props;

        WidgetUtil.setLinearLayoutVerticalLayoutParams(this);

        // Called only when the props report a partial geolocation; any location that still has no
        // coordinates is skipped when markers are placed.
        if (this.props.isPartialGeoLocationPresent()) {
            this.props.fetchGeoCoordinates(context);
        }

        // Create params for container
        LinearLayout.LayoutParams mapContainerLayoutParams = new LinearLayout.LayoutParams(
                WidgetUtil.convertDpToPixel(context, (float) MAP_VIEW_WIDTH),
                WidgetUtil.convertDpToPixel(context, (float) MAP_VIEW_HEIGHT)
        );
        // CENTER is the default; setAlignment below may overwrite it with RIGHT or LEFT, and any
        // other align value keeps it centered.
        mapContainerLayoutParams.gravity = Gravity.CENTER;

        setAlignment(mapContainerLayoutParams);
        // Set container for map
        LinearLayout mapContainer = new LinearLayout(context);
        mapContainer.setOrientation(HORIZONTAL);
        mapContainer.setLayoutParams(mapContainerLayoutParams);
        // Border color must be applied first: it is the only place the container gets a
        // background, and setBorderRadius does nothing while the background is null, so a radius
        // with no color leaves the container's corners unchanged.
        setBorderColor(context, mapContainer);
        setBorderRadius(context, mapContainer);
        addView(mapContainer);
        // Create params for map
        FrameLayout.LayoutParams mapParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        if (this.props.getContext().hasProperty("mapBorderRadius")) {
            final int radius = WidgetUtil.convertDpToPixel(context, (int) this.props.getContext().getProperty("mapBorderRadius"));
            // Insetting the map by the corner radius on all sides keeps its square corners inside
            // the rounded border; a radius of 8 dp insets the map 8 dp from each edge.
            mapParams.setMargins(radius, radius, radius, radius);
        }
        GoogleMapOptions googleMapOptions = new GoogleMapOptions().liteMode(true);
        // Create google map
        mapView = new MapView(context, googleMapOptions);
        mapView.setLayoutParams(mapParams);
        // MapView needs its onCreate lifecycle call before it can produce a map; null means no
        // saved state is restored.
        mapView.onCreate(null);
        // Prepare map async
        new OnMapAndViewReadyListener(mapView, new OnMapAndViewReadyListener.OnGlobalLayoutAndMapReadyListener() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Markers and camera can only be applied here, once the GoogleMap object exists.
                setMapInput(googleMap);
            }
        });

        mapContainer.addView(mapView);

        setTag(R.id.STYLE_LOADED, true);
    }


    public void setBorderRadius(final Context context, final LinearLayout mapContainer) {
        // Acts only when a background already exists, which in the constructor means
        // setBorderColor ran; the cast requires that background to be a GradientDrawable.
        if (props.getContext().hasProperty("mapBorderRadius") && mapContainer.getBackground() != null) {
            final GradientDrawable background = (GradientDrawable) mapContainer.getBackground();
            final int radius = (int) props.getContext().getProperty("mapBorderRadius");
            background.setCornerRadius(WidgetUtil.convertDpToPixel(context, radius));
        }
    }


    public void setBorderColor(final Context context, final LinearLayout mapContainer) {
        if (props.getContext().hasProperty("mapBorderColor")) {
            if (mapContainer.getBackground() == null) {
                // mutate gives this container its own drawable state, so the stroke and radius set
                // below don't change other users of the same resource.
                mapContainer.setBackground(getResources().getDrawable(R.drawable.guide_map_background).mutate());
            }
            final GradientDrawable border = (GradientDrawable) mapContainer.getBackground();
            // Radius defaults to 0 when mapBorderRadius is absent, giving square corners.
            int radius = 0;
            if (props.getContext().hasProperty("mapBorderRadius"))
                radius = (int) props.getContext().getProperty("mapBorderRadius");
            // The color string goes through Color.parseColor, so it must be a form that method
            // accepts, such as "#RRGGBB", or it throws.
            border.setStroke(WidgetUtil.convertDpToPixel(context, 2.0F), Color.parseColor((String) props.getContext().getProperty("mapBorderColor")));
            border.setCornerRadius(WidgetUtil.convertDpToPixel(context, radius));
        }
    }


    public void setAlignment(LinearLayout.LayoutParams layoutParams) {
        if (this.props.getContext().hasProperty("align")) {
            String alignment = (String) this.props.getContext().getProperty("align");
            // Only "right" and "left" change gravity; "center" or any unknown value keeps the
            // CENTER set by the constructor.
            switch (alignment) {
                case "right":
                    layoutParams.gravity = Gravity.RIGHT;
                    break;
                case "left":
                    layoutParams.gravity = Gravity.LEFT;
                    break;
                default:
                    break;
            }
        }
    }

    private void setMapInput(GoogleMap googleMap) {
        // Exactly one location takes the single path and two or more take the bounds path; an
        // empty list matches neither, so the map gets no marker and keeps its default camera.
        if (hasSingleLocation()) {
            setSingleLocation(googleMap);
        }
        if (hasMultipleLocation()) {
            setMultipleLocation(googleMap);
        }
    }

    private void setMultipleLocation(GoogleMap googleMap) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        // Tracks whether any location had coordinates, because building bounds from an empty
        // builder throws.
        boolean hasPoints = false;
        for (GMapProps.MapLocation mapLocation : props.getMapLocations()) {
            if (!mapLocation.hasCoordinates()) {
                continue;
            }
            LatLng latLng = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
            googleMap.addMarker(new MarkerOptions().position(latLng).title(mapLocation.getName()));
            builder.include(latLng);
            hasPoints = true;
        }

        if (hasPoints) {
            // Padding 0 fits the bounds exactly to the map edges, so the outermost markers lie on
            // the map border; this form of update needs the map to have been laid out.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 0);
            googleMap.moveCamera(cameraUpdate);
        }

        // Only multi-location maps react to taps. The tap opens GuideMapActivity with every
        // location under MAP_LOCATIONS.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                Intent intent = new Intent();
                intent.setAction("com.ixnotec.guide.render.GuideMapActivity.GUIDE_MAP_INTENT_FILTER");
                intent.putParcelableArrayListExtra(MAP_LOCATIONS, props.getMapLocations());
                getContext().startActivity(intent);
            }
        });
    }

    private boolean hasMultipleLocation() {
        // Counts every location, including those without coordinates; two locations where only one
        // has coordinates still take the bounds path and get the tap handler.
        return props.getMapLocations().size() > 1;
    }

    private void setSingleLocation(GoogleMap googleMap) {
        // Index 0 exists because setMapInput calls this only when the list holds exactly one
        // entry; a location without coordinates leaves the map blank.
        GMapProps.MapLocation mapLocation = props.getMapLocations().get(0);
        if (!mapLocation.hasCoordinates()) {
            return;
        }
        LatLng latLng = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
        googleMap.addMarker(new MarkerOptions().position(latLng).title(mapLocation.getName()));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, MAP_VIEW_ZOOM));
    }

    private boolean hasSingleLocation() {
        return props.getMapLocations().size() == 1;
    }
}
