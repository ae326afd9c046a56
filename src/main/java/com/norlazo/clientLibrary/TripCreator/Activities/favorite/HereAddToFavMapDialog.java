/*
 * Shows a HERE map with gestures turned off, centred on CurrentLocation.getPosition() with a
 * marker pinned there, inside the map_container view. onCreate puts a new AndroidXMapFragment into
 * that container and starts its engine with init. The init listener passes the fragment and the
 * outcome to setupMap, which touches the map only when the error is NONE.
 */
package com.norlazo.clientLibrary.TripCreator.Activities.favorite;

import android.graphics.PointF;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.here.android.mpa.common.ApplicationContext;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.mapping.AndroidXMapFragment;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapMarker;

import java.io.IOException;

import res.R;

public class HereAddToFavMapDialog extends AddToFavBaseActivity {
    private FrameLayout mapContainer;


    private void setupMap(AndroidXMapFragment mapboxMap, OnEngineInitListener.Error error) {
        // On any other error nothing is configured and the fragment is left as it is.
        if (error == OnEngineInitListener.Error.NONE) {
            mapboxMap.getMapGesture().setAllGesturesEnabled(false);
            GeoCoordinate coord = new GeoCoordinate(CurrentLocation.getPosition().latitude, CurrentLocation.getPosition().longitude);
            mapboxMap.getMap().setCenter(coord,
                    Map.Animation.NONE, 15.0, -1.0F, -1.0F);

            final MapMarker mapMarker = new MapMarker();
            mapMarker.setCoordinate(coord);
            // If loading the drawable throws, the exception is only printed and the marker still
            // gets this image.
            Image img = new Image();
            try {
                img.setImageResource(R.drawable.marker2);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mapMarker.setIcon(img);
            PointF pointf = new PointF();
            // Anchors the icon at its bottom centre so that its lower tip, not its middle, sits on
            // the coordinate; a 40×60 icon gets the anchor (20, 60).
            pointf.set(img.getWidth() / 2L, img.getHeight()); // adjust marker position
            mapMarker.setAnchorPoint(pointf);

            mapboxMap.getMap().addMapObject(mapMarker);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapContainer = findViewById(R.id.map_container);
        AndroidXMapFragment mapFragment = new AndroidXMapFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(mapContainer.getId(), mapFragment)
                .h();
        mapFragment.init(new ApplicationContext(this), (error) -> setupMap(mapFragment, error));
    }
}
