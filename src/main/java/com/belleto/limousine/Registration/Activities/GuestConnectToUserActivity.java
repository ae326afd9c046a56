/*
 * Shows a guest two buttons, sign in or register. Each button opens ConnectToAccount with guest
 * flags and first sets refreshMapActivity to true. onResume clears that flag again and registers a
 * receiver for GUEST_SIGN_UP. When that action arrives, the receiver rebroadcasts
 * PROFILE_CHANGE_ACTION naming this class and finishes the activity.
 */
package com.belleto.limousine.Registration.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.norlazo.clientLibrary.BaseObjects.BaseActivity;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.belleto.limousine.R;

public class GuestConnectToUserActivity extends BaseActivity {

    String TAG = "GuestConnectToUserActivityMethods";

    TextView signUpBtn;
    TextView registerBtn;

    IntentFilter intentFilter;
    CompleteRegistrationSignUpReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_connect_to_user);

        intentFilter = new IntentFilter();
        intentFilter.addAction(Constatns.GUEST_SIGN_UP);

        receiver = new CompleteRegistrationSignUpReceiver();


        initViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // Registered here rather than in onCreate, so the receiver becomes active on the first
        // resume and stays active while the activity is paused, until onDestroy.
        registerReceiver(receiver, intentFilter);
        // Cleared on every resume, including the return from ConnectToAccount; the button handlers
        // set it to true just before leaving.
        DataManager.getInstance().refreshMapActivity = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        unregisterReceiver(receiver);
    }

    private void initViews() {
        Log.d(TAG, "initViews: ");
        signUpBtn = findViewById(R.id.sign_up_btn);
        registerBtn = findViewById(R.id.register_btn);
    }

    private void setListeners() {
        Log.d(TAG, "setListeners: ");
        signUpBtn.setOnClickListener(view -> {
            sendGuestToSignUp();
        });
        registerBtn.setOnClickListener(view -> {
            sendGuestToRegister();
        });
    }

    private void sendGuestToSignUp(){
        Log.d(TAG, "sendGuestToSignUp: ");
        DataManager.getInstance().refreshMapActivity = true;
        Intent intent = new Intent(GuestConnectToUserActivity.this, ConnectToAccount.class);
        // The two handlers differ only in their second boolean extra: isGuestToSignIn here and
        // isGuestToRegister below, with isGuest true in both.
        intent.putExtra("isGuestToSignIn", true);
        intent.putExtra("isGuest", true);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);

    }

    private void sendGuestToRegister(){
        Log.d(TAG, "sendGuestToRegister: ");
        DataManager.getInstance().refreshMapActivity = true;
        Intent intent = new Intent(GuestConnectToUserActivity.this, ConnectToAccount.class);
        intent.putExtra("isGuest", true);
        intent.putExtra("isGuestToRegister", true);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public class CompleteRegistrationSignUpReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or null action is ignored; GUEST_SIGN_UP is the only action matched,
            // and it is also the only one in the filter.
            if (intent != null && intent.getAction() != null) {

                if (intent.getAction().equals(Constatns.GUEST_SIGN_UP)) {

                    //once the guest has signed up, notify the profile change and close this activity

                    Intent profileChangeIntent = new Intent();
                    profileChangeIntent.setAction(Constatns.PROFILE_CHANGE_ACTION);
                    // The extra names this class as the source of the profile-change broadcast.
                    profileChangeIntent.putExtra("className", "GuestConnectToUserActivity");
                    sendBroadcast(profileChangeIntent);
                    finish();
                }
            }
        }
    }
}
