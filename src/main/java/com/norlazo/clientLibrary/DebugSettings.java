/*
 * Provides a debug screen that overrides the server base address and the customer's map location.
 * Both switch states, the custom URL and the chosen coordinates are kept in the "debug_setting"
 * SharedPreferences: onCreate reads them, and onPause writes them back and also sets
 * Constatns.BASE_URL. The map loads asynchronously. onMapReady, map taps and the two-step
 * coordinate dialog all go through updateMapInformation, which moves the camera, adds or moves the
 * single marker, refreshes the lat/lon labels and looks up an address. On finish, if the location
 * switch is on and a marker exists, its position is copied into the Credentials singleton and a
 * perk list request is sent.
 */
package com.norlazo.clientLibrary;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlazo.clientLibrary.BaseObjects.BaseActivity;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Modules.RequestModules.Credentials;
import com.norlazo.clientLibrary.Modules.RequestModules.CustLocation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.suke.widget.SwitchButton;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class DebugSettings extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener, ConnectionManagerDelegate {

    SwitchButton debugUrlSwitch;
    EditText urlEditText;
    SwitchButton debugLocationSwitch;
    TextView mapAddressTextView;
    TextView enterCoordinateTextView;
    TextView latTextView;
    TextView lonTextView;
    SharedPreferences sp;
    /**
     * Switch states as saved last time, read once in onCreate. onMapReady uses isMapSwitchTrue to
     * choose the start position.
     */
    boolean isMapSwitchTrue;
    boolean isUrlSwitchTrue;
    /**
     * Holds the latitude typed in the first dialog until the longitude dialog is saved and both
     * values are applied together.
     */
    double latitude;
    double longitude;
    String TAG = "debugSettingsActivity";

    private GoogleMap mapView;
    /**
     * Null until updateMapInformation first runs with a ready map. Later calls move this same
     * marker instead of adding another.
     */
    Marker marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_settings);

        // The same preferences name is used in onPause and onMapReady, so all three read and write
        // one store.
        sp = getSharedPreferences("debug_setting", MODE_PRIVATE);
        isMapSwitchTrue = sp.getBoolean("isMapSwitchTrue", false);
        isUrlSwitchTrue = sp.getBoolean("isUrlSwitchTrue", false);

        initViews();
        setListeners();
    }

    private void initViews() {
        urlEditText = findViewById(R.id.urlEditText);
        // When the URL switch was on, shows the saved custom URL, or the current BASE_URL if none
        // was saved. Otherwise shows the debug URL.
        if (isUrlSwitchTrue) urlEditText.setText(sp.getString("customUrl", Constatns.BASE_URL));
        else urlEditText.setText(Constatns.BASE_DEBUG_URL);

        mapAddressTextView = findViewById(R.id.map_address_text_view);
        debugUrlSwitch = findViewById(R.id.urlSwitch);
        debugUrlSwitch.setChecked(isUrlSwitchTrue);
        debugLocationSwitch = findViewById(R.id.locationSwitch);
        debugLocationSwitch.setChecked(isMapSwitchTrue);
        enterCoordinateTextView = findViewById(R.id.enter_coordinate_text_view);
        latTextView = findViewById(R.id.lat_text_view);
        lonTextView = findViewById(R.id.lon_text_view);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady. Until then mapView is null, and
        // updateMapInformation does nothing.
        mapFragment.getMapAsync(this);
    }

    private void setListeners() {
        // Starts the two-step dialog at the latitude step. hasNext is true so that saving it opens
        // the longitude step.
        enterCoordinateTextView.setOnClickListener(view -> ShowInsertCoordinateDialog("Latitude", true));
    }

    /**
     * hasNext true means the latitude step, which opens the longitude dialog on save. False means
     * the longitude step, which applies both values. For example, entering 40.7 and then -74.0
     * places the marker at (40.7, -74.0). Input that cannot be parsed becomes 0.0.
     */
    private void ShowInsertCoordinateDialog(String coordinate, boolean hasNext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(coordinate);

        final EditText input = new EditText(this);
        // A signed decimal number keyboard, so negative coordinates such as western longitudes can
        // be typed.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        layoutParams.setMargins(GlobalFunctionManager.dp2px(getResources(), 8), 0, GlobalFunctionManager.dp2px(getResources(), 8), 0);

        input.setLayoutParams(layoutParams);
        builder.setView(input);

        // Set up the input
        builder.setView(input);
        // Prefills the marker's current latitude or longitude, depending on the step.
        if (marker != null)
            input.setText(((hasNext) ? marker.getPosition().latitude : marker.getPosition().longitude) + "");

        // Set up the buttons
        builder.setPositiveButton("Save", (dialog, which) -> {
            if (hasNext) {
                // The next dialog only appears after this handler returns, so latitude is already
                // set before the longitude dialog can be saved.
                ShowInsertCoordinateDialog("Longitude", false);
                try {
                    latitude = Double.parseDouble(input.getText().toString());
                } catch (NumberFormatException e) {
                    latitude = 0.0;
                }
            } else {
                try {
                    longitude = Double.parseDouble(input.getText().toString());
                } catch (NumberFormatException e) {
                    longitude = 0.0;
                }
                // Combines the latitude kept from the first step with this longitude.
                updateMapInformation(new LatLng(latitude, longitude));
            }
            dialog.cancel();
        });
        builder.setNegativeButton("Close", (dialog, which) -> dialog.cancel());

        builder.show();
    }

    @SuppressLint("SetTextI18n")
    private void updateLatLonText(double lat, double lon) {
        latTextView.setText("Lat: " + lat);
        lonTextView.setText("Lon: " + lon);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences sharedPref = getSharedPreferences("debug_setting", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Switch on: the typed URL becomes BASE_URL. Switch off: the production address is
        // restored. Either way, customUrl then stores the resulting BASE_URL.
        if (debugUrlSwitch.isChecked()) Constatns.BASE_URL = urlEditText.getText().toString();
        else Constatns.BASE_URL = Constatns.ORIGIN_BASE_URL;
        editor.putString("customUrl", Constatns.BASE_URL);
        // Coordinates are written only when the switch is on and a marker exists. Otherwise the
        // previously saved coordinates stay as they were.
        if (debugLocationSwitch.isChecked() && marker != null) {
            editor.putString("customMapLat", Double.toString(marker.getPosition().latitude));
            editor.putString("customMapLon", Double.toString(marker.getPosition().longitude));
        }
        editor.putBoolean("isMapSwitchTrue", debugLocationSwitch.isChecked());
        editor.putBoolean("isUrlSwitchTrue", debugUrlSwitch.isChecked());
        editor.apply();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        if (debugLocationSwitch.isChecked() && marker != null) {
            // Creates a CustLocation when Credentials has none, so the setters below have an
            // object to write to.
            if (Credentials.getInstance().getCustLocation() == null)
                Credentials.getInstance().setCustLocation(new CustLocation(null));
            Credentials.getInstance().getCustLocation().setLatitude(marker.getPosition().latitude);
            Credentials.getInstance().getCustLocation().setLongitude(marker.getPosition().longitude);
            // Passes this activity as the delegate. Its delegate callbacks below have empty
            // bodies, so the response does nothing here.
            ConnectionManager.instance.getPerkList(this, this, true, true);
        }

        super.finish();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "onMapReady: ");
        mapView = googleMap;
        mapView.setOnMapClickListener(this);


        LatLng latLng;
        // Switch on: the saved coordinates are parsed, with "0.0" used for missing keys. Any parse
        // error falls back to (0, 0). Switch off: the default position is used.
        if (isMapSwitchTrue) {
            SharedPreferences sharedPreferences = getSharedPreferences("debug_setting", MODE_PRIVATE);
            try {
                latLng = new LatLng(Double.parseDouble(sharedPreferences.getString("customMapLat", "0.0")), Double.parseDouble(sharedPreferences.getString("customMapLon", "0.0")));
            } catch (Exception e) {
                latLng = new LatLng(0.0, 0.0);
            }
        } else latLng = Constatns.BASE_LAT_LNG;
        updateMapInformation(latLng);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        Log.d(TAG, "onMapClick: ");
        updateMapInformation(latLng);
    }

    private void updateMapInformation(LatLng latLng) {
        // Skipped before onMapReady has stored the map.
        if (mapView != null) {
            mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, Constatns.BASE_MAP_ZOOM));
            if (this.marker != null)
                this.marker.setPosition(latLng);
            else {
                MarkerOptions options = new MarkerOptions()
                        .position(latLng);
                this.marker = mapView.addMarker(options);
            }
            updateLatLonText(latLng.latitude, latLng.longitude);
            getAddressFormGeoCoder(latLng);
        }
    }

    private void getAddressFormGeoCoder(LatLng latLng) {
        Geocoder geocoder;
        List<Address> addresses;
        // Locale.ENGLISH makes the address lines come back in English.
        geocoder = new Geocoder(this, Locale.ENGLISH);

        try {
            // Shows only the first address line of up to 5 results. With no results, or on an
            // IOException, the label keeps its old text.
            addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 5); // up to 5 results
            if (addresses.size() != 0) {
                mapAddressTextView.setText(addresses.get(0).getAddressLine(0));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both callbacks are required by ConnectionManagerDelegate so this activity can be passed to
     * getPerkList.
     */
    @Override
    public void connectionManagerDidReceiveResponse(JSONObject jsonObject, boolean b, ConnectionManager.ConnectionType connectionType, boolean isCached) {
    }

    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject jsonObject, boolean b, boolean isCached) {
    }
}
