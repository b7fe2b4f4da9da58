/*
 * Waits for two independent events, the map delivered by getMapAsync and the view having a
 * non-zero size, and calls the callback once both have happened, in either order. isViewReady and
 * map are the shared state. Each event handler calls fireCallbackIfReady, which fires only when
 * both are set.
 */
package com.ixnotec.richengine.render;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Calls back once the map is ready and its view has been laid out, so camera bounds can be
 * computed from the view's size.
 */
public class OnMapAndViewReadyListener implements ViewTreeObserver.OnGlobalLayoutListener, OnMapReadyCallback {

    public interface OnGlobalLayoutAndMapReadyListener {
        void onMapReady(GoogleMap googleMap);
    }

    private final View view;
    private final OnGlobalLayoutAndMapReadyListener callback;
    private boolean isViewReady;
    private GoogleMap map;

    public OnMapAndViewReadyListener(SupportMapFragment fragment, OnGlobalLayoutAndMapReadyListener callback) {
        // The fragment's view must already exist here, since registerListeners reads its size
        // straight away.
        this.view = fragment.getView();
        this.callback = callback;
        registerListeners();
        fragment.getMapAsync(this);
    }

    public OnMapAndViewReadyListener(MapView mapView, OnGlobalLayoutAndMapReadyListener callback) {
        this.view = mapView;
        this.callback = callback;
        registerListeners();
        mapView.getMapAsync(this);
    }

    private void registerListeners() {
        // A view that already has a width and height counts as laid out, so no layout listener is
        // added.
        if (view.getWidth() != 0 && view.getHeight() != 0) {
            isViewReady = true;
        } else {
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        fireCallbackIfReady();
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed on the first layout pass, so readiness is set once and later
        // layouts do not fire the callback again.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        isViewReady = true;
        fireCallbackIfReady();
    }

    private void fireCallbackIfReady() {
        if (isViewReady && map != null) {
            callback.onMapReady(map);
        }
    }
}
