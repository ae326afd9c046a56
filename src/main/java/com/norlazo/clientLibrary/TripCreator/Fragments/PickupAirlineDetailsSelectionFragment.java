/*
 * Collects the airline, flight number and departure city for an airport pickup, then hands them to
 * the host. When the view is built, it asks the server for the airlines at the airport code passed
 * in the arguments. If there is no connection or the request fails, it reads a bundled
 * airlines.json asset instead, and either list feeds the airline autocomplete. Proceed checks the
 * fields in a fixed order and highlights the first gap by selecting that row's views. Proceed or
 * dismiss fades the layout out, and only once the fade ends is the host listener called with the
 * values the widgets hold at that moment. The "atLocation" argument hides the flight and departure
 * rows, and "uiMode" changes button labels.
 */
package com.norlazo.clientLibrary.TripCreator.Fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.AirlineJSONParser;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.NetworkChangeListenerBroadcast;
import com.norlazo.clientLibrary.Modules.Airline;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.TripCreator.Adapters.ArrivingFromListAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickupAirlineDetailsSelectionFragment extends Fragment implements ConnectionManagerDelegate {

    TextView dismissBtn;
    TextView proceedBtn;
    /**
     * airline is the two-character code cut from a picked suggestion, while arrivingFrom is set on
     * pick but the getter reads the field text instead.
     */
    public String  airline, arrivingFrom;
    ConstraintLayout mainLayout;
    public EditText flightNumberEditText;
    private PickupAirlineDetailsInteractionListener mListener;
    private String TAG = "puAirlineDetails";
    AutoCompleteTextView arrivingFromAutocomplete;
    AutoCompleteTextView airlineAutocomplete;
    ProgressBar airlineRequireProgressBar;
    TextView airlineText, flightText, arrivingFromText, missingDetailsMissingTextView;
    RelativeLayout arlineLayout, flightNumberLayout, arrivingLayout;
    ArrivingFromListAdapter arrivingFromListAdapter;
    ArrivingFromListAdapter airlineListAdapter;
    /**
     * Airport code from the arguments, used to filter the server's airline list.
     */
    String currentAirportCode;
    boolean finish = false;
    /**
     * Display text of the last picked airline; validation rejects the airline field once its text
     * differs from this.
     */
    String selectedArlineName = "";
    private UIMode uiMode;

    public PickupAirlineDetailsSelectionFragment() {
        Log.d(TAG, "PickupAirlineDetailsSelectionFragment: ");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * initViews must run before loadAirline, because the offline path of loadAirline at once
     * animates the progress bar and fills the airline adapter, and both need the views.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pickup_airline_details_selection, container, false);
        initViews(view);
        if (getArguments() != null) {
            String airportCode = getArguments().getString("airportCode", "");
            loadAirline(airportCode);
            currentAirportCode = getArguments().getString("airportCode");
        }
        // Fields start empty each time the view is created.
        arrivingFromAutocomplete.getText().clear();
        flightNumberEditText.getText().clear();
        airlineAutocomplete.getText().clear();

        return view;
    }

    /**
     * The uiMode argument defaults to pick_up when absent. Only order shows the missing-details
     * notice, while both order and fast_order relabel the two buttons. With atLocation set, the
     * airline label shows the airport code instead of the airline caption.
     */
    @SuppressLint("SetTextI18n")
    private void initViews(View view) {
        Log.d(TAG, "initViews: ");
        GlobalFunctionManager.hideKeyboardFromFragment(getContext());
        airlineText = (TextView) view.findViewById(R.id.airline_text);
        arlineLayout = (RelativeLayout) view.findViewById(R.id.arline_layout);
        flightNumberLayout = (RelativeLayout) view.findViewById(R.id.flight_number_layout);
        arrivingLayout = (RelativeLayout) view.findViewById(R.id.arriving_layout);
        airlineAutocomplete = (AutoCompleteTextView) view.findViewById(R.id.pickup_airline_autocomplete);
        flightNumberEditText = (EditText) view.findViewById(R.id.pickup_flight_no_et);
        arrivingFromAutocomplete = (AutoCompleteTextView) view.findViewById(R.id.pickup_arriving_from_autocomplete);
        proceedBtn = (TextView) view.findViewById(R.id.proceed_btn);
        dismissBtn = (TextView) view.findViewById(R.id.dismiss_btn);
        flightText = (TextView) view.findViewById(R.id.flight);
        arrivingFromText = (TextView) view.findViewById(R.id.arriving_from_text);
        missingDetailsMissingTextView = (TextView) view.findViewById(R.id.missing_details_missing_text_view);

        if (getContext() != null) {
            if (getArguments() != null) {
                uiMode = (UIMode) getArguments().getSerializable("uiMode");
            }
            if (uiMode == null) {
                uiMode = UIMode.pick_up;
            }
            if (uiMode == UIMode.order || uiMode == UIMode.fast_order) {
                if (uiMode == UIMode.order)
                missingDetailsMissingTextView.setVisibility(View.VISIBLE);
                proceedBtn.setText(getContext().getResources().getString(R.string.save_continue));
                dismissBtn.setText(getContext().getResources().getString(R.string.change));
            }
            if (getArguments() != null && getArguments().getBoolean("atLocation")) {
                flightNumberLayout.setVisibility(View.GONE);
                arrivingLayout.setVisibility(View.GONE);
                airlineText.setText(getArguments().getString("airportCode"));
            } else {
                flightNumberLayout.setVisibility(View.VISIBLE);
                arrivingLayout.setVisibility(View.VISIBLE);
                airlineText.setText(getContext().getResources().getString(R.string.airline));
            }
        }

        // Focusing any input clears every error highlight through code 0.
        flightNumberEditText.setOnFocusChangeListener((view1, hasFocus) -> {
            if (hasFocus) {
                setValidationErrorsOnLayout(0);
            }
            if (finish) {
                finish = false;
            }
        });

        mainLayout = (ConstraintLayout) view.findViewById(R.id.main_layout);
        // Focus starts on the container, so no input is focused on entry. The keyboard-hiding
        // listener is attached afterwards, so this first request does not trigger it.
        mainLayout.requestFocus();

        mainLayout.setOnFocusChangeListener((view1, hasFocus) -> GlobalFunctionManager.hideKeyboardFromFragment(getContext()));
        airlineRequireProgressBar = (ProgressBar) view.findViewById(R.id.airline_require_progress_bar);
        startFadeInAnimation();
        setListeners();
        setArrivingFromListToAdapter();

        airlineAutocomplete.setOnFocusChangeListener((view1, hasFocus) -> {
            if (hasFocus) {
                setValidationErrorsOnLayout(0);
            }
        });
        arrivingFromAutocomplete.setOnFocusChangeListener((view1, hasFocus) -> {
            if (hasFocus) {
                setValidationErrorsOnLayout(0);
            }
        });

    }

    /**
     * The host is called only in onAnimationEnd, after the 300 ms fade. Values are read then, not
     * when the button was pressed. If the fragment has detached, mListener is null and nothing is
     * reported. Dismiss passes false but still sends the current values.
     */
    private void startFadeOutAnimation(boolean proceed) {
        mainLayout.animate()
                .alpha(0.0f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (mListener != null) {
                            mListener.closePickupArlinePopUp(proceed, getAirline(), getArrivingFrom(), getFlightNumber(),uiMode);
                        }
                    }
                })
                .start();
    }


    private void startFadeInAnimation() {
        mainLayout.animate()
                .alpha(1.0f)
                .setDuration(300)
                .start();
    }

    private void setListeners() {
        Log.d(TAG, "setListeners: ");

        proceedBtn.setOnClickListener(v -> {
            proceedWithDetails();
        });

        dismissBtn.setOnClickListener(v -> {
            GlobalFunctionManager.hideKeyboardFromFragment(getContext());
            startFadeOutAnimation(false);

        });
    }

    /**
     * Highlights are cleared before validation, so only the first failing row found by
     * allFieldsCompleted ends up marked.
     */
    private void proceedWithDetails() {
        Log.d(TAG, "proceedWithDetails: ");

        GlobalFunctionManager.hideKeyboardFromFragment(getContext());
        setValidationErrorsOnLayout(0);
        if (allFieldsCompleted()) {
            startFadeOutAnimation(true);
        }

    }
    public String getAirline() {
        return airline;
    }

    public void setAirline(String airline) {
        this.airline = airline;
    }

    /**
     * Reads the live widget text each time it is called.
     */
    public String getFlightNumber() {
        return flightNumberEditText.getText().toString();
    }

    public String getArrivingFrom() {
        return arrivingFromAutocomplete.getText().toString();
    }

    public interface PickupAirlineDetailsInteractionListener {
        void closePickupArlinePopUp(boolean isProceed, String airline, String arrivingFrom, String flight, PickupAirlineDetailsSelectionFragment.UIMode uiMode);
    }

    /**
     * The host context must implement PickupAirlineDetailsInteractionListener, otherwise attaching
     * throws a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach: ");
        super.onAttach(context);
        if (context instanceof PickupAirlineDetailsInteractionListener) {
            mListener = (PickupAirlineDetailsInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement NavigationFragmentInteractionListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        if (getContext() != null) {
            GlobalFunctionManager.hideKeyboardFromFragment(getContext());
        }
        mListener = null;
    }

    /**
     * Returns without doing anything when no context is attached. When online, the list arrives
     * later through connectionManagerDidReceiveResponse. When offline, it hides the spinner, falls
     * back to the asset list at once and shows the no-network dialog.
     */
    public void loadAirline(String airportCode) {
        if (getContext() == null) {
            return;
        }
        if (NetworkChangeListenerBroadcast.haveConnection) {
            ConnectionManager.instance.airlineList(getContext(), airportCode, new JSONArray(), true, this);
        } else {
            hideAirlineRequireProgressBar(true);
            setAirlineListToAdapter(null, false);
            NetworkChangeListenerBroadcast.showNoNetworkConnectionSolveDialog();
        }
    }

    /**
     * Only AirlineList responses are handled. The spinner is hidden on success and on failure
     * alike, and a failure falls back to the local asset list rather than leaving the field empty.
     */
    @Override
    public void connectionManagerDidReceiveResponse(JSONObject obj, boolean success, ConnectionManager.ConnectionType connectionType, boolean realResponse) {
        switch (connectionType) {
            case AirlineList:
                hideAirlineRequireProgressBar(true);
                if (success) {
                    setAirlineListToAdapter(obj, true);
                } else {
                    setAirlineListToAdapter(null, false);
                }
                break;
        }
    }

    /**
     * Code 0 clears all highlights. Codes 1 to 3 mark one row (airline, flight, departure) as
     * selected. Codes 1 and 3 also wipe that field's text, while code 2 keeps the typed flight
     * number. Any other value does nothing.
     */
    public void setValidationErrorsOnLayout(int errorViewId) {
        switch (errorViewId) {
            case 0:
                arlineLayout.setSelected(false);
                airlineText.setSelected(false);
                flightNumberLayout.setSelected(false);
                flightText.setSelected(false);
                arrivingLayout.setSelected(false);
                arrivingFromText.setSelected(false);
                break;
            case 1:
                arlineLayout.setSelected(true);
                airlineText.setSelected(true);
                airlineAutocomplete.setText("");
                break;
            case 2:
                flightNumberLayout.setSelected(true);
                flightText.setSelected(true);
                break;
            case 3:
                arrivingLayout.setSelected(true);
                arrivingFromText.setSelected(true);
                arrivingFromAutocomplete.setText("");

                break;
        }
    }

    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject obj, boolean success, boolean realResponse) {

    }

    /**
     * Requesting focus on the container first fires its listener, which hides the keyboard. Checks
     * stop at the first failure. In atLocation mode only an airline code and non-empty airline
     * text are needed. Otherwise the text must also equal selectedArlineName exactly, so picking a
     * suggestion and then deleting one character fails with code 1. Flight number (code 2) and
     * departure (code 3) are then checked.
     */
    public boolean allFieldsCompleted() {
        mainLayout.requestFocus();

        if (((getArguments() != null && getArguments().getBoolean("atLocation")))) {
            if (getAirline() == null || getAirline().length() == 0) {
                setValidationErrorsOnLayout(1);
                return false;
            } else if (airlineAutocomplete.getText() == null || airlineAutocomplete.getText().length() == 0) {
                setValidationErrorsOnLayout(1);
                return false;
            }
        } else {
            if (airlineAutocomplete.getText() == null || airlineAutocomplete.getText().length() == 0) {
                setValidationErrorsOnLayout(1);
                return false;
            } else if (getAirline() == null || getAirline().length() == 0) {
                setValidationErrorsOnLayout(1);
                return false;
            } else if (!selectedArlineName.equals(airlineAutocomplete.getText().toString())) {
                setValidationErrorsOnLayout(1);
                return false;
            } else if (flightNumberEditText.getText() == null || flightNumberEditText.getText().length() == 0) {
                setValidationErrorsOnLayout(2);
                return false;
            } else if (arrivingFromAutocomplete.getText() == null || arrivingFromAutocomplete.getText().length() == 0) {
                setValidationErrorsOnLayout(3);
                return false;
            }
        }
        return true;
    }

    /**
     * Online data is filtered by currentAirportCode, and if that yields nothing the parser's
     * top-airline list is used. Offline data comes from the asset. The focus request on the
     * departure field is posted, so it runs after the current UI pass rather than inside it.
     */
    public void setAirlineListToAdapter(JSONObject obj, boolean online) {
        ArrayList<String> list;
        if (online) {
            AirlineJSONParser parser = new AirlineJSONParser(obj);
            list = parser.getAirlineList(currentAirportCode);
            if (list.size() == 0) {
                list = parser.getTopAirlineList();
            }
        } else {
            list = lodeArlineFromLocalList();
        }
        updateAirlineAutocomplete(list);
        arrivingFromAutocomplete.post(() -> arrivingFromAutocomplete.requestFocus());

    }

    /**
     * The first call builds the adapter from a shallow copy of the list and attaches the pick
     * listener. Later calls pass the new list to updateList. Exceptions are printed and swallowed,
     * and without a context nothing happens.
     */
    private void updateAirlineAutocomplete(ArrayList<String> list) {
        if (getContext() != null) {
            try {
                if (airlineListAdapter == null) {
                    airlineListAdapter = new ArrivingFromListAdapter(getContext(), R.id.pickup_airline_autocomplete, (ArrayList<String>) list.clone());
                    airlineAutocomplete.setAdapter(airlineListAdapter);
                    airlineAutocomplete.setOnItemClickListener(airlineSelectedClickListener);
                } else {
                    airlineListAdapter.updateList(list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The code is taken as the last two characters of the picked entry, so every entry is expected
     * to end with a two-character code. For example, an entry ending in " AB" gives airline "AB".
     */
    AdapterView.OnItemClickListener airlineSelectedClickListener = (parent, view, position, arg3) -> {
        selectedArlineName = parent.getItemAtPosition(position).toString();
        String selectedItem = (String) (parent.getAdapter().getItem(position));
        setAirline(selectedItem.substring(selectedItem.length() - 2));
    };

    /**
     * Reads the whole asset in one read sized by available() and decodes it as UTF-8. It parses a
     * JSON array and collects each element's name through Airline. IO, JSON and null-pointer
     * errors are printed, and whatever names were collected before the error are returned,
     * possibly none.
     */
    private ArrayList<String> lodeArlineFromLocalList() {
        String json = null;
        ArrayList<String> list = new ArrayList<>();
        if (getContext() != null && getContext().getAssets() != null) {
            try {
                InputStream is = getContext().getAssets().open("airlines.json");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer, "UTF-8");
                JSONArray airlineArr = new JSONArray(json);
                for (int i = 0; i < airlineArr.length(); i++) {
                    Airline airline = new Airline(airlineArr.optJSONObject(i));
                    list.add(airline.getName());
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return list;
        }
        return list;
    }


    /**
     * Uses the same create-once, update-later pattern as the airline adapter. The shared
     * DataManager list is cloned on both paths, so the adapter never holds that instance itself.
     */
    public void setArrivingFromListToAdapter() {

        if (getContext() != null) {
            try {
                if (arrivingFromListAdapter == null) {
                    arrivingFromListAdapter = new ArrivingFromListAdapter(getContext(), R.id.pickup_arriving_from_autocomplete, (ArrayList<String>) DataManager.getInstance().arrivingFromList.clone());
                    arrivingFromAutocomplete.setAdapter(arrivingFromListAdapter);
                    arrivingFromAutocomplete.setOnItemClickListener(arrivingFromLocationClickListener);
                } else {
                    arrivingFromListAdapter.updateList((ArrayList<String>) DataManager.getInstance().arrivingFromList.clone());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    AdapterView.OnItemClickListener arrivingFromLocationClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            arrivingFrom = (String) (parent.getAdapter().getItem(position));
        }
    };

    /**
     * A 250 ms animation shrinks the progress bar while sliding the airline text leftwards. At
     * interpolatedTime 0.5 the left padding is 90dp - 22dp*0.5 = 79dp and the bar width is 20dp -
     * 10dp = 10dp, both converted to px. On the final frame, when interpolatedTime is exactly 1,
     * it sets 68dp padding and zero width, then enables and focuses the field. The keyboard is
     * shown only when showKeyBord is true. Frames after detaching are skipped.
     */
    public void hideAirlineRequireProgressBar(boolean showKeyBord) {
        Animation hideAnimation = new Animation() {

            @Override
            public boolean willChangeBounds() {
                // Reporting a bounds change lets the width and padding changes made each frame be
                // laid out during the animation.
                return true;
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (getContext() == null) {
                    return;
                }

                if (interpolatedTime == 1) {
                    airlineAutocomplete.setPadding(GlobalFunctionManager.dp2px(getContext().getResources(), 68), 0, GlobalFunctionManager.dp2px(getContext().getResources(), 8), GlobalFunctionManager.dp2px(getContext().getResources(), 7));
                    airlineAutocomplete.setEnabled(true);
                    airlineAutocomplete.requestFocus();

                    airlineRequireProgressBar.getLayoutParams().width = 0;
                    if (showKeyBord) {
                        GlobalFunctionManager.showKeyboard(getContext());
                    }
                } else {
                    int paddingLeft = (int) (GlobalFunctionManager.dp2px(getContext().getResources(), 90) - GlobalFunctionManager.dp2px(getContext().getResources(), 22) * interpolatedTime);
                    airlineAutocomplete.setPadding(paddingLeft, 0, GlobalFunctionManager.dp2px(getContext().getResources(), 8), GlobalFunctionManager.dp2px(getContext().getResources(), 7));
                    int width = (int) (GlobalFunctionManager.dp2px(getContext().getResources(), 20) - GlobalFunctionManager.dp2px(getContext().getResources(), 20) * interpolatedTime);
                    airlineRequireProgressBar.getLayoutParams().width = width;

                }
            }
        };

        hideAnimation.setDuration(250);
        airlineRequireProgressBar.startAnimation(hideAnimation);
    }

    /**
     * pick_up is the fallback when no mode is passed.
     */
    public enum UIMode{
        pick_up, fast_order, order;
    }
}
