/*
 * Shows a fixed, non-interactive map centred on the lat and lon from the arguments, at zoom 15,
 * with one marker. The map view is created in code, added to a frame from the layout and fed the
 * fragment's lifecycle calls. This is a platform android.app.Fragment, so getActivity() is the
 * host activity. Without arguments, both coordinates stay 0.0.
 */
package com.norlazo.clientLibrary.TripCreator.Fragments;

import android.app.Fragment;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norlazo.clientLibrary.CustomedViews.CustomMap;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

public class RoundCornerMapFragment extends Fragment implements OnMapReadyCallback {

    CustomMap mapView;
    FrameLayout mainFrameLayout;

    /**
     * Filled from the arguments in onCreateView and read once the map is ready.
     */
    double lat , lon;
    public RoundCornerMapFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_round_corner_map, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            lat = bundle.getDouble("lat");
            lon = bundle.getDouble("lon");
        }

        initViews(view ,savedInstanceState);
        return view;
    }

    /**
     * The saved state goes to the map view's onCreate before the map is requested, because the
     * asynchronous callback and the later lifecycle forwarding rely on that view having been
     * created.
     */
    private void initViews(View view, Bundle savedInstanceState) {
        mainFrameLayout = (FrameLayout) view.findViewById(R.id.main_frame_layout);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);


        mapView = new CustomMap(getActivity());
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        mainFrameLayout.addView(mapView);
    }


    /**
     * All gestures are disabled, so the view stays on the given point. A failed camera move is
     * logged to the error log file rather than thrown. The marker is placed at the camera's
     * current target, which is latLng only when the move succeeded.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        GoogleMap map = googleMap;
        LatLng latLng = new LatLng(lat, lon);
        map.getUiSettings().setAllGesturesEnabled(false);

        CameraPosition cameraPosition = CameraPosition.builder().target(latLng).zoom(15f).build();
        try {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } catch (RuntimeRemoteException e) {
            GlobalFunctionManager.writeToLogFile(getActivity(), "", e.toString(), GlobalFunctionManager.logFileType.error,"newLatLngBounds");
        }

        map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_01)).position(map.getCameraPosition().target));
    }

    /**
     * The null check covers a resume that arrives before initViews has created the map view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
