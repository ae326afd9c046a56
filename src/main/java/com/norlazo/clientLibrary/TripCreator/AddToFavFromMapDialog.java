/*
 * Shows a dialog-styled screen where an address from the "currentAddress" extra is shown on a
 * fixed map and can be saved as a favorite with an optional nickname. onStart reads the address
 * and wires up the views. The map callback from onCreate centres on that address at zoom 15 and
 * adds a marker, so it relies on onStart having set currentAddressFromMap first.
 * saveAddressToFavorite sends an "Insert" favorite update through ConnectionManager with this
 * screen as delegate, then closes. connectionManagerDidReceiveResponse either broadcasts that user
 * info changed or shows the server's error. The MapView is driven by forwarding each lifecycle
 * call to it.
 */
package com.norlazo.clientLibrary.TripCreator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.CustomedViews.CustomMap;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.NetworkChangeListenerBroadcast;
import com.norlazo.clientLibrary.Modules.Addr;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.TripCreator.Activities.FavoriteAndRecentActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.Locale;

import org.json.JSONObject;

public class AddToFavFromMapDialog extends FragmentActivity implements ConnectionManagerDelegate {
    Addr currentAddressFromMap;
    FrameLayout mapLayout;
    TextView addressText;
    EditText nicknameEt;
    TextView saveFavAddrBtn;
    TextView cancelBtn;
    private View rootView;
    private CustomMap mapView;


    /**
     * Builds the base context from a configuration set to the app's chosen locale, so this
     * screen's strings and layouts load in that language rather than the device's.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Locale locale = GlobalFunctionManager.LocalizationManger.getApplicationLocal();
        Configuration configuration = newBase.getResources().getConfiguration();
        configuration.setLocale(locale);
        Context context = newBase.createConfigurationContext(configuration);

        super.attachBaseContext(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature can no longer be changed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_to_fave_from_map_dialog);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A transparent window background leaves only the layout's own panel visible, which gives
        // the dialog look.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        GlobalFunctionManager.showKeyboard(this);

        // A MapView only works when it gets the activity's lifecycle calls, so onCreate here is
        // matched by onResume, onPause, onDestroy and onLowMemory below.
        mapView = findViewById(R.id.package_detail_map_view);
        mapView.onCreate(savedInstanceState);
        final AddToFavFromMapDialog dialog = this;

        mapView.getMapAsync(googleMap -> {
            // All gestures are off, so the map stays fixed on the address as a preview.
            googleMap.getUiSettings().setAllGesturesEnabled(false);
            CameraPosition cameraPosition = CameraPosition.builder().

                    target(currentAddressFromMap.getLatLng()).
                    zoom(15).
                    build();
            // If moving the camera fails, the error is logged and the marker is still placed at
            // whatever the camera's target is then.
            try {
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } catch (RuntimeRemoteException e) {
                GlobalFunctionManager.writeToLogFile(dialog, "", e.toString(), GlobalFunctionManager.logFileType.error, "newLatLngBounds");
            }
            googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_01)).position((googleMap.getCameraPosition().target)));

        });
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

    }

    /**
     * Hides the keyboard first in both branches, because the screen closes either way.
     */
    public void saveAddressToFavorite() {
        GlobalFunctionManager.hideKeyboardFromFragment(this);
        if (NetworkChangeListenerBroadcast.haveConnection) {
            currentAddressFromMap.setFavorite(true);
            currentAddressFromMap.setUpdateMode("Insert");
            // The nickname is set only when the field has text; otherwise it stays null, as
            // cleared in onStart.
            if (nicknameEt != null && nicknameEt.length() != 0) {
                currentAddressFromMap.setAddressNickName(nicknameEt.getText().toString());
            }

            // RESULT_OK is set and the screen closed right after the request is issued, whatever
            // the server later answers.
            ConnectionManager.instance.custAddrUpdate(FavoriteAndRecentActivity.UsersAction.addFavoriteAddress, this, currentAddressFromMap, this);
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
            overridePendingTransition(R.anim.no_change, R.anim.from_center_to_top);
        } else {
            // With no connection nothing is sent and no result is set; the screen closes and the
            // no-network dialog is shown.
            finish();
            overridePendingTransition(R.anim.no_change, R.anim.from_center_to_top);
            NetworkChangeListenerBroadcast.showNoNetworkConnectionSolveDialog();
        }
    }

    /**
     * Touches outside the dialog's root view are consumed and do not close the activity; touches
     * inside return false so normal handling goes on.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        Rect dialogBounds = new Rect();
        rootView.getHitRect(dialogBounds); // we use this to get the whole dialog window (rootView is the whole dialog)
        if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {
            setFinishOnTouchOutside(false);
            return true;
        }
        return false;
    }


    /**
     * Back closes the screen with the reverse animation; every key, back or not, returns true and
     * so is treated as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.from_center_to_top, R.anim.no_change);
        }
        return true;
    }

    @Override
    public void connectionManagerDidReceiveResponse(JSONObject jsonObject, boolean success, ConnectionManager.ConnectionType connectionType, boolean canceled) {
        // Only responses to the address update are handled here; other connection types are
        // ignored.
        if (connectionType == ConnectionManager.ConnectionType.CustAddrUpdate) {
            if (success) {
                // The broadcast carries this class's name so receivers of
                // ON_USERS_INFO_COMPLETED_DOWNLOAD can tell where the refresh came from.
                Intent intent = new Intent();
                intent.setAction(Constatns.ON_USERS_INFO_COMPLETED_DOWNLOAD);
                intent.putExtra("className", "AddToFavFromMapDialog");
                sendBroadcast(intent);

                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);

            } else if (!canceled) {
                // Failures that were not canceled show the server's title and message, but only
                // when the message is non-empty. This screen has finished by then, so they show
                // on the current one.
                JSONParser jsonParser = new JSONParser(jsonObject);
                if (jsonParser.getResultMessage() != null && jsonParser.getResultMessage().length() != 0) {
                    CustomDialog customDialog = new CustomDialog(Constatns.LAST_CONTEXT, jsonParser.getResultTitle(), jsonParser.getResultMessage());
                    customDialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.cancel), view -> customDialog.hide());
                    customDialog.showDialog(Constatns.LAST_CONTEXT);
                }
            }
        }
    }

    /**
     * Runs every time the screen becomes visible, so the address is read again from the intent
     * each time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        currentAddressFromMap = (Addr) getIntent().getSerializableExtra("currentAddress");
        // Clears the nickname and sequence on the copy, so the favorite sent on save has only the
        // nickname typed here, if any, and no earlier sequence.
        currentAddressFromMap.setAddressNickName(null);
        currentAddressFromMap.setAddrSeq(null);

        rootView = findViewById(R.id.complete_layout_add_fav);
        saveFavAddrBtn = findViewById(R.id.save_fav_addr_btn);
        cancelBtn = findViewById(R.id.cancel_btn);
        mapLayout = findViewById(R.id.map_layout);
        addressText = findViewById(R.id.address_text);
        addressText.setText(currentAddressFromMap.getAddressDescription());
        final AddToFavFromMapDialog dialog = this;
        saveFavAddrBtn.setOnClickListener(view -> dialog.saveAddressToFavorite());
        cancelBtn.setOnClickListener(view -> {
            GlobalFunctionManager.hideKeyboardFromFragment(dialog);
            dialog.finish();
            dialog.overridePendingTransition(R.anim.no_change, R.anim.from_center_to_top);
        });
        nicknameEt = findViewById(R.id.nick_name_et);
        // Any editor action hides the keyboard; returning false still lets the field's default
        // action run.
        nicknameEt.setOnEditorActionListener((v, actionId, event) -> {
            InputMethodManager imm = (InputMethodManager) dialog.getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(dialog.nicknameEt.getWindowToken(), 0);
            }
            return false;
        });
        nicknameEt.requestFocus();
    }

    /**
     * Multiple-call responses are not acted on by this screen.
     */
    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject jsonObject, boolean success, boolean canceled) {

    }

    /**
     * mapView is checked for null here but not in the other lifecycle methods.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
        // Together with the pause time saved in onPause, this checks how long the app was in the
        // background.
        GlobalFunctionManager.resetIfInBackgroundOverFiveMinutes(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Saves the pause time in a shared field, so any later screen can see when the app was
        // last paused.
        Constatns.APP_TIME_PAUSED = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

}
