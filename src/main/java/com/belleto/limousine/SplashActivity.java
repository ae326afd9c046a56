/*
 * Keeps the library splash screen's behaviour and adds a looping Lottie animation each time the
 * activity starts.
 */
package com.belleto.limousine;

import android.animation.ValueAnimator;
import android.os.Bundle;

import com.airbnb.lottie.LottieAnimationView;

public class SplashActivity extends com.norlazo.clientLibrary.SplashActivity {

    //region ----- Declarations -----
    public String TAG = "SplashActivity_carmel";
    //endregion

    //region ----- Lifecycle Methods -----
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Done in onStart, so the animation is reloaded and restarted whenever the activity
        // returns to the foreground, and INFINITE keeps it looping.
        LottieAnimationView animationView = findViewById(R.id.splash_animation);
        animationView.setAnimation("splash_activity_animation.json");
        animationView.setRepeatCount(ValueAnimator.INFINITE);
        animationView.playAnimation();
    }
    //endregion
}
