/*
 * Shows a trip's driver (photo and name), lets the rider pick one of four face ratings and add a
 * comment, then sends the rating through ConnectionManager. onCreate either fetches the trip from
 * the server, in which case views are built later in the Trip branch of the response callback, or
 * reads a serialized Trip from the intent and builds views at once. The four face listeners share
 * the ratingId field, which the send button copies into a new DriverRating. A successful send
 * broadcasts a trip-details update and returns that rating as the activity result.
 */
package com.norlazo.clientLibrary.Ratings.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norlazo.clientLibrary.BaseObjects.BaseActivity;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.Interfaces.IsValid;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Modules.Driver;
import com.norlazo.clientLibrary.Modules.DriverRating;
import com.norlazo.clientLibrary.Modules.TripObjects.Trip;
import com.norlazo.clientLibrary.R;

import org.json.JSONObject;

public class DriverRatingActivity extends BaseActivity implements ConnectionManagerDelegate, IsValid {

    String TAG = "DriverRatingActivity";
    TextView rateDriverButton;
    ImageView profileImage;
    TextView fnameAndLastNameTextView;
    EditText comment;
    ImageView sadFace, dullFace, smailFace, angleFace;
    DriverRating driverRating;
    /**
     * Set only by the face listeners (1 to 4); it stays 0 if no face is ever tapped, and the send
     * button uses it unchecked.
     */
    int ratingId;
    int tripId;
    Driver driver;

    /**
     * Non-null defaults let initViews run even when no trip extra is supplied; a Trip may still
     * replace driver with null, which initViews handles by closing.
     */
    public DriverRatingActivity() {
        this.driver = new Driver();
        this.driverRating = new DriverRating();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_rating);
        // With makeTripCall the intent carries only an id (0 if absent), and views are not bound
        // until the Trip response arrives.
        if (getIntent().getBooleanExtra("makeTripCall",false)) {
            tripId = getIntent().getIntExtra("tripId",0);
            IndicatorManager.showIndication(this,getResources().getString(R.string.loading_trip_info));
            ConnectionManager.instance.getSingleTrip(this,tripId,this);
        }else {
            // Without a trip extra, the constructor's empty Driver and DriverRating are kept, so
            // the screen opens with no name and no preselected face.
            Trip trip = (Trip) getIntent().getSerializableExtra("trip");
            if (trip != null) {
                driver = trip.getDriver();
                driverRating = trip.getDriverRating();
                tripId = trip.getTripId();
            }
            initViews();
        }

        // Clears the whole notification preferences file once any notificationData entry exists,
        // so later reads of it find nothing.
        if (getSharedPreferences("notification",MODE_PRIVATE).getString("notificationData",null) != null){
            getSharedPreferences("notification",MODE_PRIVATE).edit().clear().apply();
        }
    }

    public void initViews(){
        // A trip without a driver has nothing to show, so the screen closes instead of binding
        // views.
        if (driver == null){
            finish();
            return;
        }
        profileImage = (ImageView) findViewById(R.id.profile_imageIV);
        // With no URL the layout's own image stays; with one, the default profile image is the
        // placeholder while Glide loads.
        if (driver != null && driver.getPictureUrl() != null && !driver.getPictureUrl().isEmpty()){
            Glide.with(this).load(driver.getPictureUrl()).apply(RequestOptions.placeholderOf(R.drawable.default_profile_image)).into(profileImage);
        }
        fnameAndLastNameTextView = (TextView) findViewById(R.id.profile_nameTV);
        String name = driver.getNickName();
        // A missing nickname falls back to first and last name joined by one space.
        if (name == null || name.isEmpty()){
            name = driver.getFirstName() + " " + driver.getLastName();
        }
        fnameAndLastNameTextView.setText(name);

        rateDriverButton = (TextView) findViewById(R.id.sand_button);
        rateDriverButton.setOnClickListener(rateDriverClickListener);
        comment = findViewById(R.id.commentsEV);

        sadFace = findViewById(R.id.sad_faceIV);
        sadFace.setOnClickListener(sadFaceClickListener);
        dullFace = findViewById(R.id.dull_faceIV);
        dullFace.setOnClickListener(dullFaceClickListener);
        smailFace = findViewById(R.id.small_faceIV);
        smailFace.setOnClickListener(smailFaceClickListener);
        angleFace = findViewById(R.id.angle_faceIV);
        angleFace.setOnClickListener(angleFaceClickListener);

        // Replays a stored rating by clicking its face, which runs that face's listener so
        // ratingId and the selection match. This works only because the listeners are attached
        // just above; any other id, such as 0 for an unrated trip, selects nothing.
        switch (driverRating.getRatingId()){
            case 1:
                sadFace.performClick();
                break;
            case 2:
                dullFace.performClick();
                break;
            case 3:
                smailFace.performClick();
                break;
            case 4:
                angleFace.performClick();
                break;
        }

        if (driverRating.getRatingMessage() != null && driverRating.getRatingMessage().length() != 0) comment.setText(driverRating.getRatingMessage());
    }

    /**
     * Builds a fresh DriverRating on each tap rather than editing the loaded one, so the object
     * later returned as the result is exactly what was sent, and isValid then checks this new
     * object.
     */
    View.OnClickListener rateDriverClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            driverRating = new DriverRating();
            driverRating.setRatingId(ratingId);
            driverRating.setTripId(tripId);
            driverRating.setRatingMessage(comment.getText().toString());
            driverRating.setRatingTitle(getResources().getString(R.string.rating_title));
            IndicatorManager.showIndication(DriverRatingActivity.this, getResources().getString(R.string.sending_your_rating));
            // The reply comes back to connectionManagerDidReceiveResponse with connType
            // DriverRating.
            ConnectionManager.instance.driverRating(DriverRatingActivity.this, driverRating, DriverRatingActivity.this);
        }
    };

    /**
     * Only logged.
     */
    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject jsonObject, boolean success, boolean makeCall) {
        Log.d(TAG, "connectionManagerDidReceiveMultipleCall: ");
    }

    /**
     * Dispatches on connType: DriverRating is the reply to the send button, Trip is the reply to
     * the fetch started in onCreate; any other type is only logged. Both branches hide the
     * indicator shown before their call.
     */
    @Override
    public void connectionManagerDidReceiveResponse(JSONObject jsonObject, boolean success, ConnectionManager.ConnectionType connType, boolean makeCall) {
        Log.d(TAG, "ratingDriverResponse: " + jsonObject);
        if (connType == ConnectionManager.ConnectionType.DriverRating) {
            IndicatorManager.hideIndication();
            if (success) {

                // Broadcasts the update action with this class name as an extra, so registered
                // receivers can refresh trip details.
                Intent updateTrip = new Intent();
                updateTrip.setAction(Constatns.UPDATE_TRIP_DETAILS_BROADCAST_ACTION);
                updateTrip.putExtra("className", "DriverRatingActivity");
                sendBroadcast(updateTrip);

                final CustomDialog customDialog = new CustomDialog(this, new JSONParser(jsonObject).getResultTitle(), new JSONParser(jsonObject).getResultMessage());
                customDialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        customDialog.hide();
                        Intent intent = new Intent();
                        // Returns the rating built by the send listener, so the caller can show it
                        // without fetching the trip again.
                        intent.putExtra("newRating", driverRating);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                customDialog.showDialog(this);

            } else if (!makeCall) {
                final CustomDialog customDialog = new CustomDialog(this, new JSONParser(jsonObject).getResultTitle(), new JSONParser(jsonObject).getResultMessage());
                customDialog.addButton(CustomDialog.ButtonType.Normal, getResources().getString(R.string.got_it), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        customDialog.hide();
                    }
                });
                customDialog.addButton(CustomDialog.ButtonType.Destructive, getResources().getString(R.string.close_rating), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        customDialog.hide();
                        finish();
                    }
                });
                customDialog.showDialog(this);
            }
        }else if (connType == ConnectionManager.ConnectionType.Trip){
            IndicatorManager.hideIndication();
            JSONParser parser = new JSONParser(jsonObject);
            if (success){
                Trip trip = new Trip(parser.getData());
                driver = trip.getDriver();
                driverRating = trip.getDriverRating();
                initViews();
            }else {
                finish();
            }
        }
    }

    /**
     * Each face listener stores its own value (sad 1, dull 2, smail 3, angle 4) and selects only
     * its own view, so exactly one face shows as selected after any tap.
     */
    View.OnClickListener sadFaceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ratingId = 1;
            sadFace.setSelected(true);
            dullFace.setSelected(false);
            smailFace.setSelected(false);
            angleFace.setSelected(false);
        }
    };
    View.OnClickListener dullFaceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ratingId = 2;
            sadFace.setSelected(false);
            dullFace.setSelected(true);
            smailFace.setSelected(false);
            angleFace.setSelected(false);
        }
    };
    View.OnClickListener smailFaceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ratingId = 3;
            sadFace.setSelected(false);
            dullFace.setSelected(false);
            smailFace.setSelected(true);
            angleFace.setSelected(false);
        }
    };
    View.OnClickListener angleFaceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ratingId = 4;
            sadFace.setSelected(false);
            dullFace.setSelected(false);
            smailFace.setSelected(false);
            angleFace.setSelected(true);
        }
    };

    @Override
    public boolean isValid() {
        // Checks the saved driverRating, not the pending ratingId. The non-short-circuit & gives
        // the same result as && here: id 3 gives true, while 0 or 5 give false.
        return driverRating.getRatingId() > 0 & driverRating.getRatingId() <= 4;
    }
}
