/*
 * Extends the library's about screen with a looping Lottie logo. initViews looks up the animation
 * view in the inflated layout. onStart then loads the animation JSON and its image folder from
 * assets and plays it on endless repeat.
 */
package com.belleto.limousine;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

public class AboutCarmelFragment extends com.norlazo.clientLibrary.Menu.AboutCarmelFragment {
    public String TAG = "AboutCarmelFragment";

    LottieAnimationView carmelLogoAnimation;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        Log.d(TAG, "initViews: ");
        carmelLogoAnimation = (LottieAnimationView) rootView.findViewById(R.id.carmel_logo_animation);

    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so the animation is set up and played again each time. It
        // needs initViews to have assigned carmelLogoAnimation first, or these calls throw a
        // NullPointerException.
        carmelLogoAnimation.setAnimation("about_fragment_animation.json");
        carmelLogoAnimation.setImageAssetsFolder("images/about_fragment/");
        carmelLogoAnimation.setRepeatCount(LottieDrawable.INFINITE);
        carmelLogoAnimation.playAnimation();
    }



}
