/*
 * Shows a list of feature rows and asks whether to start the tutorial. After the first layout
 * pass, five rows slide in from the right edge by animating their end margin from the layout's
 * width down to 40dp. The durations are staggered from 400 to 800 ms, so the rows arrive one after
 * another. The yes and no taps are forwarded to the host through OnFragmentInteractionListener,
 * which is taken from the context in onAttach and cleared in onDetach.
 */
package com.norlazo.clientLibrary.Registration.Fragments;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class FeaturesListFragment extends Fragment
{
    TextView noTextView,yesTextView;
    LinearLayout earnPointsView,bookView ,enjoyView ,earnMilesView ,personalizeView;
    ConstraintLayout mainLayout;

    /**
     * Stays null if the host does not implement the interface. The click handlers call it without
     * a check.
     */
    private OnFragmentInteractionListener mListener;



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.activity_features_list, container, false);
        initViews(v);
        return v;
    }

    private void initViews(View v)
    {
        mainLayout = v.findViewById(R.id.main_layout);
        noTextView = v.findViewById(R.id.no_text_view);
        yesTextView = v.findViewById(R.id.yes_text_view);
        earnPointsView = v.findViewById(R.id.earn_points_view);
        bookView = v.findViewById(R.id.book_view);
        enjoyView = v.findViewById(R.id.enjoy_view);
        earnMilesView = v.findViewById(R.id.earn_miles_view);
        personalizeView = v.findViewById(R.id.personalize_view);
        // Waits for layout so that mainLayout.getWidth() is no longer zero when the animations
        // start.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Removed on the first call so the animations start only once, even though layout
                // passes repeat.
                mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                startAnimation(earnPointsView, 400, mainLayout.getWidth());
                startAnimation(bookView, 500, mainLayout.getWidth());
                startAnimation(enjoyView, 600, mainLayout.getWidth());
                startAnimation(earnMilesView, 700, mainLayout.getWidth());
                startAnimation(personalizeView, 800, mainLayout.getWidth());
            }
        });

        setListeners();
    }

    private void setListeners()
    {
        yesTextView.setOnClickListener((v)->
        {
            Answers.getInstance().logCustom(new CustomEvent("show tutorial - features"));
            mListener.startTutorial();
        });

        noTextView.setOnClickListener((v)->
        {
            Answers.getInstance().logCustom(new CustomEvent("hide tutorial - features"));
            mListener.closeFragment();
        });
    }

    /**
     * startX is the starting end margin in pixels. For example, with a 1080 px wide layout the
     * margin animates from 1080 down to dp2px(40), which moves the row from off-screen on the
     * right to its resting place.
     */
    public void startAnimation(View view, int duration, int startX)
    {
        if (getContext() == null||getContext().getResources()==null)
            return;


        // On API 21 and 22 the final constraints are applied at once with no animation.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)
        {
            ConstraintSet newConstraintSet = new ConstraintSet();
            newConstraintSet.clone(mainLayout);
            newConstraintSet.connect(view.getId(), ConstraintSet.START, mainLayout.getId(), ConstraintSet.START, 0);
            newConstraintSet.connect(view.getId(), ConstraintSet.END, mainLayout.getId(), ConstraintSet.END, GlobalFunctionManager.dp2px(getContext().getResources(), 40));
            newConstraintSet.applyTo(mainLayout);
        }
        else
        {
            ValueAnimator animator = ValueAnimator.ofInt(startX, GlobalFunctionManager.dp2px(getContext().getResources(), 40));
            animator.addUpdateListener((i) ->
            {
                int value = (int) i.getAnimatedValue();
                // Each frame clones the whole layout's constraints before changing this one view.
                // This keeps every other view's constraints when applyTo runs.
                ConstraintSet newConstraintSet = new ConstraintSet();
                newConstraintSet.clone(mainLayout);
                newConstraintSet.connect(view.getId(), ConstraintSet.START, mainLayout.getId(), ConstraintSet.START, 0);
                newConstraintSet.connect(view.getId(), ConstraintSet.END, mainLayout.getId(), ConstraintSet.END, value);
                newConstraintSet.applyTo(mainLayout);

                view.requestLayout();
            });
            animator.setDuration(duration);
            animator.start();
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host activity is the listener only if it implements the interface.
        if (context instanceof OnFragmentInteractionListener)
        {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener
    {
        void startTutorial();
        void closeFragment();
    }
}
