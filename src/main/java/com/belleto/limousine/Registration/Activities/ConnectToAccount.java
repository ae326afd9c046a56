/*
 * Extends the library's ConnectToAccount screen with an entry animation. initViews finds the logo
 * and two layouts, and onResume then runs startConstraintAnimation on the UI thread after a short
 * delay. The animation places the logo between the top of mainLayout and the top of secondLayout.
 * On KitKat and later this uses a constraint transition, and on older versions a Y translation. It
 * re-applies the constraints after 1200 ms if they have not taken effect, and fades secondLayout
 * in over one second. The two connection callbacks only forward to the library class.
 */
package com.belleto.limousine.Registration.Activities;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.belleto.limousine.R;

import org.json.JSONObject;

public class ConnectToAccount extends com.norlazo.clientLibrary.Registration.Activities.ConnectToAccount implements View.OnSystemUiVisibilityChangeListener {

    String TAG = "connectToAccountActivityA";
    ConstraintLayout mainLayout;
    ConstraintLayout secondLayout;
    ImageView carmelLogoImageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        Log.d(TAG, "initViews: ");
        super.initViews();

        Animation animation = AnimationUtils.loadAnimation(this,R.anim.pulse);
        animation.setRepeatCount(Animation.INFINITE);


        // These lookups must run before startConstraintAnimation, which dereferences all three
        // fields.
        carmelLogoImageView = findViewById(R.id.carmel_logo_image_view);
        mainLayout = findViewById(R.id.main_layout);
        secondLayout = findViewById(R.id.second_layout);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        ConnectToAccount conA = this;
        // The background sleep lets onResume return before the animation starts, and runOnUiThread
        // moves the work back to the UI thread because views may only be changed there; this runs
        // on every resume, not just the first.
        new Thread(() -> {
            try {
                Thread.sleep(10);
                runOnUiThread(() -> {
                    conA.startConstraintAnimation();
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }).start();


    }


    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject aDicJsonData, boolean success, boolean isError) {
        super.connectionManagerDidReceiveMultipleCall(aDicJsonData, success, isError);
    }

    @Override
    public void connectionManagerDidReceiveResponse(JSONObject aDicJsonData, boolean success, ConnectionManager.ConnectionType connectionType, boolean isError) {
        super.connectionManagerDidReceiveResponse(aDicJsonData, success, connectionType, isError);
    }

    public void startConstraintAnimation(){
        // KitKat and later animate by changing constraints, while older versions only translate
        // the view.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {



            ChangeBounds changeBounds = new ChangeBounds();
            changeBounds.setDuration(1000);

            ConstraintSet applyConstraintSet = new ConstraintSet();
            // Cloning copies the layout's current constraints, so only the logo's four connections
            // below change.
            applyConstraintSet.clone(mainLayout);



            // Side margins of 38 dp are converted to pixels; with top and bottom margins of 0, the
            // logo is centred vertically between the top of mainLayout and the top of
            // secondLayout.
            int headerMargin = 38;
            applyConstraintSet.connect(carmelLogoImageView.getId(), ConstraintSet.RIGHT, mainLayout.getId(), ConstraintSet.RIGHT, GlobalFunctionManager.dp2px(getResources(), headerMargin));
            applyConstraintSet.connect(carmelLogoImageView.getId(), ConstraintSet.LEFT, mainLayout.getId(), ConstraintSet.LEFT, GlobalFunctionManager.dp2px(getResources(), headerMargin));
            applyConstraintSet.connect(carmelLogoImageView.getId(), ConstraintSet.TOP, mainLayout.getId(), ConstraintSet.TOP, GlobalFunctionManager.dp2px(getResources(), 0));
            applyConstraintSet.connect(carmelLogoImageView.getId(), ConstraintSet.BOTTOM, secondLayout.getId(), ConstraintSet.TOP, GlobalFunctionManager.dp2px(getResources(), 0));
            applyConstraintSet.applyTo(mainLayout);

            TransitionManager.beginDelayedTransition(mainLayout, changeBounds);
        } else {


            Display display = getWindowManager().getDefaultDisplay();
            int height = display.getHeight();

            // Example: a 1920 px display, a 200 px logo and a dp2px(52) of 156 px give 960 - 100 -
            // 156 = 704 px of downward movement.
            float moveY = (height / 2) - (carmelLogoImageView.getHeight() / 2) - GlobalFunctionManager.dp2px(getResources(), 52);

            // Only the drawing offset moves; the logo's layout position and margins are left
            // unchanged.
            ObjectAnimator animY = ObjectAnimator.ofFloat(carmelLogoImageView, View.TRANSLATION_Y, 0f, moveY);
            animY.setDuration(1000);//1sec
            animY.start();
        }

        ConnectToAccount conA = this;
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            // At 1200 ms, after the 1000 ms animations end, the same constraints are applied again
            // without a transition if the logo still has a positive top margin; the target top
            // margin is 0, so a positive one means the constraints did not take effect.
            if (((ConstraintLayout.LayoutParams)carmelLogoImageView.getLayoutParams()).topMargin > 0) {

                ConstraintSet applyConstraintSet = new ConstraintSet();
                applyConstraintSet.clone(conA.mainLayout);


                int headerMargin = 38;
                applyConstraintSet.connect(carmelLogoImageView.getId(), ConstraintSet.RIGHT, mainLayout.getId(), ConstraintSet.RIGHT, GlobalFunctionManager.dp2px(getResources(), headerMargin));
                applyConstraintSet.connect(carmelLogoImageView.getId(), ConstraintSet.LEFT, mainLayout.getId(), ConstraintSet.LEFT, GlobalFunctionManager.dp2px(getResources(), headerMargin));
                applyConstraintSet.connect(carmelLogoImageView.getId(), ConstraintSet.TOP, mainLayout.getId(), ConstraintSet.TOP, GlobalFunctionManager.dp2px(getResources(), 0));
                applyConstraintSet.connect(carmelLogoImageView.getId(), ConstraintSet.BOTTOM, secondLayout.getId(), ConstraintSet.TOP, GlobalFunctionManager.dp2px(getResources(), 0));
                applyConstraintSet.applyTo(mainLayout);
            }
        }, 1200);


        // Second Layout
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                secondLayout.setAlpha(interpolatedTime);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(1000); // in ms
        secondLayout.startAnimation(a);



    }



    @Override
    public void onSystemUiVisibilityChange(int i) {
        Log.d(TAG, "onSystemUiVisibilityChange: " + i);
    }

}
