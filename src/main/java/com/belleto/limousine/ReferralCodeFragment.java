/*
 * Lets the user type a referral code, submit it to the server and see the outcome in a dialog. A
 * click on the enter view builds an AppReferral marked as an entered code, shows a progress
 * indicator and hands the request to the shared ConnectionManager with this fragment as delegate.
 * connectionManagerDidReceiveResponse later hides the indicator and shows either a thank-you
 * dialog that clears the field or an error dialog built from the server's title and message.
 */
package com.belleto.limousine;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Modules.AppReferral;

import org.json.JSONObject;

public class ReferralCodeFragment extends Fragment implements ConnectionManagerDelegate {

    //region ----- Variables -----
    //region **** Views ****
    TextView enterRefCode;
    EditText refCodeEt;
    //endregion
    //endregion

    //region ----- lifecycle Functions -----
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.activity_referral_code, viewGroup, false);
        initViews(rootView);
        return rootView;
    }
    //endregion

    //region ----- Init Function -----
    private void initViews(View rootView) {
        enterRefCode = rootView.findViewById(R.id.enter_ref_code);
        refCodeEt = rootView.findViewById(R.id.ref_code_et);
        // The listener is attached only after both views are found, because the click reads
        // refCodeEt.
        enterRefCode.setOnClickListener(view -> enterRefCodeClickFunction());
    }
    //endregion

    //region ----- Services -----
    private void enterRefCodeClickFunction() {

        // A detached fragment has no context, so no indicator is shown and nothing is sent.
        if (getContext() == null) {
            return;
        }

        //prepare app referral to send
        AppReferral appReferral = new AppReferral();
        appReferral.setEnterCode(true);
        // The text is sent exactly as typed; an empty field still produces a request.
        appReferral.setReferralCode(refCodeEt.getText().toString());

        IndicatorManager.showIndication(getContext(), getContext().getResources().getString(R.string.sending_regards));
        ConnectionManager.instance.appReferral(getContext(), appReferral, this);
    }
    //endregion

    @Override
    public void connectionManagerDidReceiveResponse(JSONObject responseObject, boolean status, ConnectionManager.ConnectionType connectionType, boolean isJsonArray) {

        // The indicator is hidden first, for any response type and even a null body, so it does
        // not stay on screen after a reply.
        IndicatorManager.hideIndication();

        // Responses of other connection types, or with no body, get no dialog.
        if (connectionType == ConnectionManager.ConnectionType.AppReferral && responseObject != null) {
            JSONParser parser = new JSONParser(responseObject);

            if (status) {
                if (getContext() != null) {
                    CustomDialog dialog = new CustomDialog(getContext(), getContext().getResources().getString(R.string.thank_you), parser.getResultMessage());
                    dialog.addButton(CustomDialog.ButtonType.Cancel, getContext().getResources().getString(R.string.close), (view) -> {
                        // Clearing on close leaves the field empty for the next code.
                        refCodeEt.getText().clear();
                        dialog.hide();
                    });
                    dialog.showDialog(getContext());
                }
            } else {

                // A failed response flagged as an array gets no dialog at all.
                if (isJsonArray) {
                    return;
                }

                if (getContext() != null) {
                    CustomDialog dialog = new CustomDialog(getContext(), parser.getResultTitle(), parser.getResultMessage());
                    dialog.addButton(CustomDialog.ButtonType.Cancel, getContext().getResources().getString(R.string.close), (view) -> dialog.hide());
                    dialog.showDialog(getContext());
                }
            }
        }
    }

    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject responseObject, boolean status, boolean isJsonArray) {

    }
}
