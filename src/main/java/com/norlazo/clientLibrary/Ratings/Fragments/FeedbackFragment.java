/*
 * Shows a feedback form with a category dropdown, subject, description and a device label, plus
 * name and email fields for guest users. Submit copies every field into the one Feedback object
 * made in onCreateView and sends it with ConnectionManager.sendFeedback. The response callback
 * shows either a thank-you dialog whose close button finishes the host activity, or an error
 * dialog whose close button focuses the field the server names. The log upload started after
 * success also reports to this fragment as its delegate.
 */
package com.norlazo.clientLibrary.Ratings.Fragments;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Modules.Feedback;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.R;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.ArrayList;

import org.json.JSONObject;

public class FeedbackFragment extends Fragment implements ConnectionManagerDelegate{

    BetterSpinner categorySpinner;
    TextView phoneId;
    TextView submittBtn;
    EditText subjectEt;
    EditText descriptionEt;
    EditText fullNameEt;
    EditText emailAddressEt;
    /**
     * Created once per view, so each submit overwrites all its fields before sending.
     */
    Feedback fb;
    ConstraintLayout mainLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_feedback, container, false);
        fb = new Feedback();
        initViews(view);
        return view;
    }

    @SuppressLint("SetTextI18n")
    private void initViews(View view) {
        categorySpinner = (BetterSpinner) view.findViewById(R.id.category_spinner);
        phoneId = (TextView) view.findViewById(R.id.phone_tv);
        // Device label sent as-is on submit, with manufacturer and model separated by two spaces.
        phoneId.setText(Build.MANUFACTURER + "  " + Build.MODEL);
        subjectEt = (EditText) view.findViewById(R.id.subject_et);
        descriptionEt = (EditText) view.findViewById(R.id.description_et);
        submittBtn = (TextView) view.findViewById(R.id.submit_btn);
        fullNameEt = (EditText) view.findViewById(R.id.full_name_et);
        emailAddressEt = (EditText) view.findViewById(R.id.email_address_et);
        mainLayout = (ConstraintLayout) view.findViewById(R.id.main_layout);
        // Gives the root layout the first focus so no field opens the keyboard; the listener
        // ignores hasFocus, so the keyboard is hidden both when the layout gains focus and when it
        // loses it.
        mainLayout.requestFocus();
        mainLayout.setOnFocusChangeListener(((v, hasFocus) -> GlobalFunctionManager.hideKeyboardFromFragment(getContext())));
        // Contact fields are only needed for guest users
        if (!Cust.getInstance().isGuestUser()){
            fullNameEt.setVisibility(View.GONE);
            emailAddressEt.setVisibility(View.GONE);
        }
        setAdapters();
        setListeners();
    }

    private void setAdapters() {
        // Before the fragment is attached there is no context, so the spinner keeps no items.
        if (getContext() == null) return;
        ArrayList<String> categories = new ArrayList<>();
        categories.add(getContext().getResources().getString(R.string.customer_service_request));
        categories.add(getContext().getResources().getString(R.string.suggestion));
        categories.add(getContext().getResources().getString(R.string.feature_request));
        categories.add(getContext().getResources().getString(R.string.bug));
        // The spinner's displayed text is what gets sent, so the category value is this localized
        // label rather than an index.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1,categories);
        categorySpinner.setAdapter(adapter);
        // Drops focus after the dropdown closes, so tapping the spinner again reopens it.
        categorySpinner.setOnDismissListener(() -> categorySpinner.clearFocus());
    }

    private void setListeners() {
        submittBtn.setOnClickListener(submitFeedbackListener);
    }

    View.OnClickListener submitFeedbackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A detached fragment sends nothing and shows no indicator.
            if (getContext() == null) return;
            IndicatorManager.showIndication(getContext(), getContext().getResources().getString(R.string.sending));
            // Name and email are read even when hidden for signed-in users, so those fields go out
            // holding whatever text the views contain.
            fb.setContactEmail(emailAddressEt.getText().toString());
            fb.setContactName(fullNameEt.getText().toString());
            fb.setCategory(categorySpinner.getText().toString());
            fb.setSubject(subjectEt.getText().toString());
            fb.setDescription(descriptionEt.getText().toString());
            fb.setDevice(phoneId.getText().toString());
            ConnectionManager.instance.sendFeedback(getContext(), fb, FeedbackFragment.this);
        }
    };

    @Override
    public void connectionManagerDidReceiveResponse(JSONObject response, boolean success, ConnectionManager.ConnectionType type, boolean cancelled) {
        // Runs for every response type before the type check, so any reply to this delegate hides
        // the indicator.
        IndicatorManager.hideIndication();
        if (type == ConnectionManager.ConnectionType.SendFeedback) {
            JSONParser jsonParser = new JSONParser(response);
            if (success) {
                // Stops if the fragment is no longer in an activity, since the close button below
                // calls getActivity().finish().
                if (getActivity() == null) return;
                // Passes this fragment as the delegate; a reply arriving with a type other than
                // SendFeedback only hides the indicator.
                GlobalFunctionManager.sendLogFile(getContext(),this);
                if (getContext() != null) {
                    CustomDialog customDialog = new CustomDialog(getContext(), getContext().getResources().getString(R.string.thank_you), jsonParser.getResultMessage());
                    customDialog.addButton(CustomDialog.ButtonType.Cancel, getContext().getResources().getString(R.string.close), view1 -> {
                        customDialog.hide();
                        getActivity().finish();
                    });
                    customDialog.showDialog(getContext());
                }
            } else if (!cancelled && getContext() != null){
                CustomDialog customDialog = new CustomDialog(getContext(), jsonParser.getResultTitle(), jsonParser.getResultMessage());
                customDialog.addButton(CustomDialog.ButtonType.Cancel, getContext().getResources().getString(R.string.close), view -> {
                    // Moves focus back to the root layout before focusing the field the server
                    // reported.
                    mainLayout.requestFocus();
                    // Focus the field the server reported as invalid
                    String field = jsonParser.getResulfild();
                    // Names that match no case only reset focus and close the dialog; category has
                    // no text box, so its dropdown is reopened instead.
                    switch (field){
                        case "contactName":
                            GlobalFunctionManager.requestFocusForView(getContext(), fullNameEt);
                            break;
                        case "contactEmail":
                            GlobalFunctionManager.requestFocusForView(getContext(), emailAddressEt);
                            break;
                        case "subject":
                            GlobalFunctionManager.requestFocusForView(getContext(), subjectEt);
                            break;
                        case "category":
                            categorySpinner.showDropDown();
                            break;
                        case "description":
                            GlobalFunctionManager.requestFocusForView(getContext(), descriptionEt);
                            break;
                    }
                    customDialog.hide();
                });
                customDialog.showDialog(getContext());
            }
        }
    }

    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject response, boolean success, boolean makeCall) {

    }
}
