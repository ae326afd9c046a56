/*
 * Shows a Google map with gestures turned off, centred on CurrentLocation.getPosition() with a
 * marker there, inside the map_container view. onCreate puts a new SupportMapFragment into that
 * container and asks for the map asynchronously. setupMap runs only when that callback fires, so
 * all camera and marker work waits on it.
 */
package com.norlazo.clientLibrary.TripCreator.Activities.favorite;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.norlazo.clientLibrary.Managers.AppUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import res.R;

public class GoogleAddToFavMapDialog extends AddToFavBaseActivity {

    private FrameLayout mapContainer;


    private void setupMap(GoogleMap mapboxMap) {
        // Turning off every gesture keeps the user on this camera position, which is then set to
        // zoom 15.
        mapboxMap.getUiSettings().setAllGesturesEnabled(false);
        CameraPosition position = CameraPosition.builder()
                .target(CurrentLocation.getPosition())
                .zoom(15.0F)
                .build();
        try {
            mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        } catch (RuntimeRemoteException exception) {
            AppUtils.showMessage(GoogleAddToFavMapDialog.this, "", exception.toString(), AppUtils.MessageType.error, "newLatLngBounds");
        }

        // The marker takes the camera's current target, not the position itself, so if moveCamera
        // threw, the marker lands wherever the camera already points.
        mapboxMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.marker2)).position(mapboxMap.getCameraPosition().target));

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapContainer = findViewById(R.id.map_container);

        final SupportMapFragment mapFragment = new SupportMapFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(mapContainer.getId(), mapFragment)
                .h();
        // The GoogleMap exists only inside this callback, so setupMap cannot run directly from
        // onCreate.
        mapFragment.getMapAsync(mapboxMap -> setupMap(mapboxMap));


    }
}
