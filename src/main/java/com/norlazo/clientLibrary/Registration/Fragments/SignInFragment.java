/*
 * Sign-in screen fragment: it inflates the form, wires buttons for sign-in, forgot password,
 * support email, support call and terms, and forwards the typed credentials to the hosting
 * activity. The host must implement SignInInteractionListener. onAttach enforces this and onDetach
 * drops the reference, so sign-in clicks while detached do nothing. The fragment also serves as
 * the ConnectionManager delegate for the password-reset request started by
 * ForgotPasswordClickListener, which writes its forgotPasswordDialog and myEmail fields. Failed
 * resets are reported in a dialog.
 */
package com.norlazo.clientLibrary.Registration.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.CustLoginJSONParser;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Menu.PDFViewActivity;
import com.norlazo.clientLibrary.Modules.AppData;
import com.norlazo.clientLibrary.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import org.json.JSONObject;

public class SignInFragment extends Fragment implements ConnectionManagerDelegate {
    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is not
     * attached.
     */
    private SignInInteractionListener mListener;
    EditText emailET;
    TextView forgotPassword;
    EditText passwordET;
    TextView signInBtn;
    LinearLayout emailLayout;
    /**
     * Written by ForgotPasswordClickListener while its pop-up is showing, and reset to null when
     * that pop-up is dismissed.
     */
    Dialog forgotPasswordDialog;
    LinearLayout callLayout;
    TextView ToTermsAndConditions;
    /**
     * Email last submitted from the forgot-password dialog.
     */
    String myEmail;

    // Strips any non-ASCII characters from the password input
    private InputFilter filter = (source, start, end, dest, dstart, dend) ->
            source.toString().replaceAll("[^\\x00-\\x7F]", "");

    public SignInFragment() {
        super();
    }

    View.OnClickListener signInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // Credentials are passed on exactly as typed; no empty or format check is done
                // here.
                mListener.signInFragmentInteraction(emailET.getText().toString(), passwordET.getText().toString());
            }
        }
    };
    /**
     * Created when the field is initialized, so it holds this fragment from construction on and
     * reads getContext() fresh on each click.
     */
    View.OnClickListener forgotPasswordClickListener = new ForgotPasswordClickListener(this);

    View.OnClickListener emailCarmelClickListener = v -> {
        Answers.getInstance().logCustom(new CustomEvent("email support - signin"));
        // The support email body carries the OS version and app build from AppData.
        String content = "Os Version: " + AppData.getInstance().getOsVersion() + "\nApp Build: " + AppData.getInstance().getVersion();
        if (getContext()!=null)
            IndicatorManager.sendEmail(getContext(), getContext().getResources().getString(R.string.carmel_email), getResources().getString(R.string.default_email_subject), content);
    };

    View.OnClickListener callCarmelOnClickListener = v -> {
        Answers.getInstance().logCustom(new CustomEvent("call support - signin"));
        IndicatorManager.showCallCompanyDialog(getActivity());
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sign_in, container, false);
        // Views must be looked up before any listener is attached, and initViews calls
        // setListeners only at its end.
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        emailET = v.findViewById(R.id.email_et);
        forgotPassword = v.findViewById(R.id.forgot_password);
        passwordET = v.findViewById(R.id.password_et);
        // Only the password field is filtered; the email field accepts any characters.
        passwordET.setFilters(new InputFilter[]{filter});
        signInBtn = v.findViewById(R.id.btn_sign_in);
        emailLayout = v.findViewById(R.id.email_us_layout);
        callLayout = v.findViewById(R.id.call_layout);
        ToTermsAndConditions = v.findViewById(R.id.terms_n_con);
        // The terms link is built only when a context exists, and its clickable part calls
        // termsAndConditionClickListener.
        if (getContext()!=null)
            GlobalFunctionManager.createTermsOfServiceTextView(ToTermsAndConditions,getContext().getResources().getString(R.string.agree_to_terms_sign_in), getContext().getResources().getString(R.string.term_of_service), getContext().getResources().getColor(R.color.terms_of_service_color), view1 -> termsAndConditionClickListener());
        setListeners();
    }

    private void setListeners() {
        signInBtn.setOnClickListener(signInClickListener);
        emailLayout.setOnClickListener(emailCarmelClickListener);
        callLayout.setOnClickListener(callCarmelOnClickListener);
        forgotPassword.setOnClickListener(forgotPasswordClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void termsAndConditionClickListener() {
        Answers.getInstance().logCustom(new CustomEvent("terms - signin"));
        // Both are needed: the activity is the intent source and runs the slide transition, and
        // the context starts the viewer.
        if (getActivity()!=null&& getContext()!=null) {
            getContext().startActivity(new Intent(getActivity(), PDFViewActivity.class));
            getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SignInInteractionListener) {
            mListener = (SignInInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface SignInInteractionListener {
        void signInFragmentInteraction(String email, String password);
    }

    @Override
    public void connectionManagerDidReceiveResponse(JSONObject response, boolean error, ConnectionManager.ConnectionType connectionType, boolean resultOk) {
        // Only password-reset responses are handled; every other connection type is ignored.
        if (connectionType == ConnectionManager.ConnectionType.CustPassword) {
            // The indicator is hidden before the context check, so it does not stay on screen when
            // the fragment has been detached.
            IndicatorManager.hideIndication();
            if (getContext() == null)
                return;
            CustLoginJSONParser custLoginJSONParser = new CustLoginJSONParser(response);
            // Transport errors and server rejections get the same dialog, built from the parsed
            // title and message. A successful reset shows nothing here.
            if (error) {
                CustomDialog customDialog = new CustomDialog(getContext(), custLoginJSONParser.getResultTitle(), custLoginJSONParser.getResultMessage());
                customDialog.addButton(CustomDialog.ButtonType.Cancel, getContext().getResources().getString(R.string.close), view -> customDialog.hide());
                customDialog.showDialog(getActivity());
            } else if (!resultOk) {
                CustomDialog customDialog = new CustomDialog(getContext(), custLoginJSONParser.getResultTitle(), custLoginJSONParser.getResultMessage());
                customDialog.addButton(CustomDialog.ButtonType.Cancel, getContext().getResources().getString(R.string.close), view -> customDialog.hide());
                customDialog.showDialog(getActivity());
            }
        }
    }

    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject response, boolean resultOk, boolean validationOk) {

    }
}
