/*
 * Shows a safety-ping message together with the driver and car of a trip, read from the
 * CarLocationByTrip passed as the "carLocationObject" extra. onCreate inflates the layout, then
 * initViews binds the views, then setPageInfo fills them. This order matters, because setPageInfo
 * writes to the views that initViews looks up.
 */
package com.norlazo.clientLibrary.Booking;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norlazo.clientLibrary.BaseObjects.BaseActivity;
import com.norlazo.clientLibrary.Modules.CarLocationByTrip;
import com.norlazo.clientLibrary.R;

public class SafetyPingActivity extends BaseActivity {

    private ImageView driverProfile;
    private ImageView carProfile;
    private TextView driverName, carName, carSeq, carCompany, tlcLic;
    private TextView safetyPingMessageTextView;
    CarLocationByTrip carLocationByTrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_ping);
        // The result is null when the extra is absent; setPageInfo checks for that.
        carLocationByTrip = (CarLocationByTrip) getIntent().getSerializableExtra("carLocationObject");
        initViews();
        setPageInfo();
    }

    private void initViews() {
        driverProfile = findViewById(R.id.driver_profile);
        carProfile = findViewById(R.id.car_profile);
        driverName = findViewById(R.id.driver_name);
        carName = findViewById(R.id.car_name);
        carSeq = findViewById(R.id.car_seq);
        carCompany = findViewById(R.id.car_company);
        tlcLic = findViewById(R.id.tlc_lic);
        safetyPingMessageTextView = findViewById(R.id.safety_ping_message_text_view);
    }
    protected void setPageInfo(){
        // If the object, its trip, driver or car is null, no view is filled and the layout's
        // defaults stay visible.
        if(carLocationByTrip != null && carLocationByTrip.getTrip() != null && carLocationByTrip.getTrip().getDriver() != null && carLocationByTrip.getTrip().getCar() != null){

            safetyPingMessageTextView.setText(carLocationByTrip.getSafetyPingMessage());

            // default_profile_image is shown until the driver picture loads.
            Glide.with(this).asBitmap()
                    .load(carLocationByTrip.getTrip().getDriver() != null ? carLocationByTrip.getTrip().getDriver().getPictureUrl() : "")
                    .apply(RequestOptions.placeholderOf(R.drawable.default_profile_image))
                    .into(driverProfile);

            // default_car is shown until the car picture loads.
            Glide.with(this).asBitmap()
                    .load(carLocationByTrip.getTrip().getCar().getCarPictureUrl())
                    .apply(RequestOptions.placeholderOf(R.drawable.default_car))
                    .into(carProfile);

            // A non-empty nickname is preferred. Otherwise the name is built last name first, e.g.
            // last "<L>" and first "<F>" give "<L> <F>".
            if(carLocationByTrip.getTrip().getDriver().getNickName() == null || carLocationByTrip.getTrip().getDriver().getNickName().isEmpty()){
                String driverFullName = carLocationByTrip.getTrip().getDriver().getLastName() + " " + carLocationByTrip.getTrip().getDriver().getFirstName();
                driverName.setText(driverFullName);
            }
            else {
                driverName.setText(carLocationByTrip.getTrip().getDriver().getNickName());
            }

            String carMakeModel = carLocationByTrip.getTrip().getCar().getCarMake() + " " + carLocationByTrip.getTrip().getCar().getCarModel();
            carName.setText(carMakeModel);

            // For car ID 42 the text is the car_number string followed by " #42".
            String carNumberText = getResources().getString(R.string.car_number) + " #" + carLocationByTrip.getTrip().getCar().getCarID();
            carSeq.setText(carNumberText);

            // The company string resource, a space, then the company name.
            String companyText = getResources().getString(R.string.company) + " " + carLocationByTrip.getTrip().getCar().getCompanyName();
            carCompany.setText(companyText);

            tlcLic.setText(carLocationByTrip.getTrip().getCar().getCompanyBaseID());
        }
    }
}
