/*
 * Shows and edits the customer's reward-program membership: a dropdown of programs from the shared
 * DataManager list, a member-id field, a points line, a terms link and one action button whose
 * label and click handler change with the state. A dropdown choice flows from the dismiss listener
 * into onDropDownListItemClick. Saves and removals go through changeRewordProgram, which sends a
 * CustUpdate request, and the response handler then reloads the program list and rebuilds the
 * screen from the Cust singleton through updateRewordProgramStatus. Program 11 gets a points line
 * and a redeem button in place of the remove button. The fields currentRewardProgram and
 * rewardProgramId carry the saved program and the chosen one between these callbacks.
 */
package com.belleto.limousine.TripCreator.Fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Menu.PDFViewActivity;
import com.norlazo.clientLibrary.Menu.WebViewActivity;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.Modules.RewardProgram;
import com.belleto.limousine.R;
import com.belleto.limousine.RewardProgramAdapter;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

public class RewardProgramFragment extends Fragment implements  ConnectionManagerDelegate{

    public static String TAG = "RewardProgramFragment";

    /**
     * The roles the action button can take; updateButtonUiAndFunction maps each one to a label, a
     * style and a click handler.
     */
    public enum ButtonType {remove, change, redeemPoints}


    LinearLayout mainLayout;
    TextView saveChangesBtn;
    EditText programMemberEt;
    BetterSpinner rewardProgramDropdown;
    TextView pointTextView;
    TextView webViewTextView;
    /**
     * Program saved on the customer, looked up by id in updateRewordProgramStatus;
     * onDropDownListItemClick compares each choice against it to tell a new program from the saved
     * one.
     */
    RewardProgram currentRewardProgram;
    RewardProgramAdapter rewardProgramAdapter;
    /**
     * Id that saveRewardProgramChanges sends; it starts from the saved program (0 when that
     * program has no id) and each dropdown choice overwrites it.
     */
    int rewardProgramId;
    TextView rewardProgramDisclaimer;
    View carmelProgramSeparator;
    ImageView iconImageView;


    /**
     * Set just before the redeem web page opens so that onResume reloads the program list once on
     * return; it is cleared before the request so later resumes do not repeat it.
     */
    boolean updateRewordProgramList = false;



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_reward_program, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (updateRewordProgramList) {
            updateRewordProgramList = false;
            ConnectionManager.instance.getRewardProgramList(getContext(), this, false);
        }
    }

    /**
     * Returns with nothing bound when there is no context. The save listener, the dropdown
     * listener and the saved-state display are installed only when the shared program list is
     * non-null and non-empty.
     */
    private void initViews(View view) {
        if (getContext() == null) {
            return;
        }
        mainLayout = view.findViewById(R.id.main_layout);
        mainLayout.requestFocus();

        saveChangesBtn = view.findViewById(R.id.save_changes_btn);
        programMemberEt = view.findViewById(R.id.program_id_et);
        rewardProgramDropdown = view.findViewById(R.id.reward_program_dropdown);
        pointTextView = view.findViewById(R.id.point_text_view);
        webViewTextView = view.findViewById(R.id.web_view_text_view);
        rewardProgramDisclaimer = view.findViewById(R.id.reward_program_disclaimer);
        carmelProgramSeparator = view.findViewById(R.id.carmel_program_separator);
        iconImageView = view.findViewById(R.id.img);

        ImageView imageView = view.findViewById(R.id.arrow_image_view);

        Drawable drawable = getContext().getResources().getDrawable(R.drawable.blue_arrow_down);
        GlobalFunctionManager.changeColorOfDrawable(drawable, getContext().getResources().getColor(R.color.pick_up_blue));
        imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.blue_arrow_down));

        // The adapter receives the DataManager list itself, so the dropdown shows the entries that
        // list holds.
        rewardProgramAdapter = new RewardProgramAdapter(getContext(), R.layout.exp_month_and_year_adapter, DataManager.getInstance().rewardProgramList);
        rewardProgramDropdown.setAdapter(rewardProgramAdapter);


            if (DataManager.getInstance().rewardProgramList != null && DataManager.getInstance().rewardProgramList.size() > 0) {
                saveChangesBtn.setOnClickListener(v -> {
                    saveRewardProgramChanges();
                });
                // Choices are picked up when the dropdown closes: the field's text is matched to a
                // program by name, and getRewordProgramByName falls back to the first list entry
                // when no name matches.
                rewardProgramDropdown.setOnDismissListener(() -> {

                            onDropDownListItemClick(getRewordProgramByName(rewardProgramDropdown.getText().toString()));
                        });
                // Fills the screen from the saved customer state as soon as the listeners are in
                // place.
                updateRewordProgramStatus();

            }
    }

    /**
     * Rebuilds the screen from the Cust singleton and leaves it unchanged when the customer has no
     * program id or id 0. Otherwise it shows the saved program's name, disclaimer, member id or
     * hint, terms link, points line and button, and is called again after every successful list
     * reload and when the success dialog closes.
     */
    private void updateRewordProgramStatus() {
        if (Cust.getInstance().getRewardProgramId() == null || Cust.getInstance().getRewardProgramId() == 0) {
            return;
        }

        currentRewardProgram = GlobalFunctionManager.getRewardProgramFromListById(Cust.getInstance().getRewardProgramId());


            rewardProgramDropdown.setText(currentRewardProgram.getName());
            rewardProgramDisclaimer.setVisibility(View.VISIBLE);
            rewardProgramDisclaimer.setText(DataManager.getInstance().rewordProgramDisclaimer);

            // A saved member id is shown as text; without one, the generic hint from resources is
            // shown instead, provided the fragment still has an activity.
            if (Cust.getInstance().getRewardProgramMember() != null) {
                programMemberEt.setText(Cust.getInstance().getRewardProgramMember());
            } else if (getActivity() != null) {
                programMemberEt.setHint(getActivity().getString(R.string.reward_program_hint));
            }
            rewardProgramId =  currentRewardProgram.getId() != null ? currentRewardProgram.getId() : 0;
            if (currentRewardProgram.isShowTerms()) {
                webViewTextView.setVisibility(View.VISIBLE);
                webViewTextView.setText(currentRewardProgram.getTermsDesc());

                // The click opens the terms URL in the PDF viewer, with the terms description as
                // the page title.
                webViewTextView.setOnClickListener(v -> showTermsAndConditions(currentRewardProgram.getTermsUrl(), currentRewardProgram.getTermsDesc()));
            } else {
                // INVISIBLE keeps the link's layout space, so the views below do not shift when a
                // program has no terms.
                webViewTextView.setVisibility(View.INVISIBLE);
            }

            // Program id 11 is the Carmel points program
            if (currentRewardProgram.getId() == 11) {
                changeUi(true);
                changeIcon(true);
            } else {
                changeUi(false);
                changeIcon(false);
            }

            // The saved membership's member id is read-only; onDropDownListItemClick enables the
            // field only after a different program is chosen.
            programMemberEt.setEnabled(false);

    }

    private void changeIcon(boolean isCarmelNewIcon) {
        if (isCarmelNewIcon) {
            iconImageView.setImageResource(R.drawable.carmel_points_logo);
        } else {
            iconImageView.setImageResource(R.drawable.reward_program_img);

        }
    }

    /**
     * Sends the currently chosen program id together with whatever member id is typed in the
     * field.
     */
    private void saveRewardProgramChanges() {
        changeRewordProgram(rewardProgramId, programMemberEt.getText().toString(), true);
    }

    /**
     * The flag only picks the progress message: true shows the changing text, false the removing
     * text.
     */
    private void changeRewordProgram(int programId, String memberId, boolean isChange) {
        if (getContext() == null) {
            return;
        }
        int message;
        if (isChange) {
            message = R.string.changing_reward_program;
        } else {
            message = R.string.removing_reward_program;
        }
        IndicatorManager.showIndication(getContext(), getContext().getResources().getString(message));
        // The request is built on a new Cust object made from the singleton, with only the program
        // id and member id set on it; Cust.setInstance runs only after a successful response.
        Cust changeRewordProgramState = new Cust(Cust.getInstance());
        changeRewordProgramState.setRewardProgramId(programId);
        changeRewordProgramState.setRewardProgramMember(memberId);
        // The response arrives in connectionManagerDidReceiveResponse as
        // ConnectionType.CustUpdate.
        ConnectionManager.instance.custUpdate(getContext(), changeRewordProgramState, this, Cust.UpdateGroup.reward, false);
    }

    private void removeRewardProgram() {
        // Sends program 11 with the member id held by program 11's list entry, and passes false so
        // the removing message is shown.
        changeRewordProgram(11, GlobalFunctionManager.getRewardProgramFromListById(11).getMemberID(), false);
    }

    /**
     * Returns with no UI work when the fragment is detached or has no context. Otherwise the
     * progress indicator is hidden for every response before the type is checked.
     */
    @Override
    public void connectionManagerDidReceiveResponse(JSONObject jsonObject, boolean isSuccess, ConnectionManager.ConnectionType type, boolean isSilent) {
        if (isDetached() || getContext() == null) {
            return;
        }
        IndicatorManager.hideIndication();

        if (type == ConnectionManager.ConnectionType.CustUpdate) {
            JSONParser module = new JSONParser(jsonObject);
            if (isSuccess) {
                // On success the program list reload starts, the singleton is replaced from the
                // response data, and a dialog shows the server's title and message; closing it
                // rebuilds the screen.
                ConnectionManager.instance.getRewardProgramList(getContext(), this, false);
                Cust.setInstance(module.getData());
                final CustomDialog createdDialog = new CustomDialog(getContext(), module.getResultTitle(), module.getResultMessage());
                createdDialog.addButton(CustomDialog.ButtonType.Cancel, getContext().getResources().getString(R.string.close), v -> closeSuccessfulDialog(createdDialog));
                createdDialog.showDialog(getContext());
            } else if (!isSilent) {
                final CustomDialog createdDialog = new CustomDialog(getContext(), module.getResultTitle(), module.getResultMessage());
                createdDialog.addButton(CustomDialog.ButtonType.Cancel, getContext().getResources().getString(R.string.close), view -> createdDialog.hide());
                createdDialog.showDialog(getContext());
            }
        } else if (type == ConnectionManager.ConnectionType.RewardProgramList) {
            JSONParser modul = new JSONParser(jsonObject);
            if (isSuccess) {
                // A fresh list lets the saved program be looked up again and the points line and
                // redeem button be redrawn.
                updateRewordProgramStatus();
            } else if (!isSilent) {
                final CustomDialog createdDialog = new CustomDialog(getContext(),  modul.getResultTitle(), modul.getResultMessage());
                createdDialog.addButton(CustomDialog.ButtonType.Cancel, getContext().getResources().getString(R.string.close), view -> createdDialog.hide());
                createdDialog.showDialog(getContext());
            }

        }
    }

    /**
     * Marks the list for a refresh on return, cancels pending list requests and opens the URL in
     * the web view, flagged with fromRewardProgram.
     */
    public void moveToRedeemPoints(String url) {
        if (getContext() == null) {
            return;
        }
        updateRewordProgramList = true;
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("fromRewardProgram", true);
        intent.putExtra("url", url);
        // Pending RewardProgramList requests are cancelled, identified by the type's string name,
        // before the web page opens.
        cancelRewardProgramCalls();

        getContext().startActivity(intent);
    }

    private void cancelRewardProgramCalls() {
        ConnectionManager.instance.cancelRequest(getActivity(), ConnectionManager.ConnectionType.RewardProgramList.toString());
    }

    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject jsonObject, boolean isSuccess, boolean isSilent) {
    }

    /**
     * Hides the dialog and then redraws the screen from the customer state that was just replaced.
     */
    private void closeSuccessfulDialog(CustomDialog createdDialog) {

        createdDialog.hide();
        updateRewordProgramStatus();
    }

    /**
     * Returns with nothing opened when the fragment has no activity or context; otherwise it
     * passes the URL and title to the PDF viewer and plays the slide-in transition.
     */
    public void showTermsAndConditions(String url, String title) {
        if (getActivity() == null || getContext() == null) {
            return;
        }
        Intent intent = new Intent(getContext(), PDFViewActivity.class);
        intent.putExtra("fromRewardProgram", true);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        getContext().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Every call first shows the button and resets it to the regular font at 14dp, so the bold
     * 16dp redeem style never carries over to the change or remove roles. The click listener is
     * replaced on every call.
     */
    @SuppressLint("SetTextI18n")
    public void updateButtonUiAndFunction(ButtonType buttonType) {
        if (getContext() == null) {
            return;
        }
        saveChangesBtn.setVisibility(View.VISIBLE);
        saveChangesBtn.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_regular.ttf"));
        saveChangesBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);


        switch (buttonType) {

            case change:
                saveChangesBtn.setText(getContext().getResources().getString(R.string.change_program_caps));
                saveChangesBtn.setOnClickListener(v -> saveRewardProgramChanges());
                break;
            case remove:
                saveChangesBtn.setText(getContext().getResources().getString(R.string.remove_program_caps));
                saveChangesBtn.setOnClickListener(v -> removeRewardProgram());
                break;
            case redeemPoints:
                // Redeem is offered only when program 11's list entry allows it; otherwise the
                // button is removed from the layout with GONE.
                if (GlobalFunctionManager.getRewardProgramFromListById(11).isRedeemPoints()) {
                    saveChangesBtn.setText(getContext().getResources().getString(R.string.redeem_points_caps));
                    saveChangesBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);

                    saveChangesBtn.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_bold.ttf"));

                    saveChangesBtn.setOnClickListener(v -> {
                        moveToRedeemPoints(GlobalFunctionManager.getRewardProgramFromListById(11).getRedeemPointsUrl());
                    });
                } else {
                    saveChangesBtn.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * True shows the points line, the separator and the redeem button; false hides both views and
     * shows the remove button. The dropdown is closed in both cases.
     */
    @SuppressLint("SetTextI18n")
    public void changeUi(boolean isCarmelProgram) {
        if (getContext() == null) {
            return;
        }
        if (isCarmelProgram) {
            pointTextView.setVisibility(View.VISIBLE);
            // A null point total is shown as 0; for example, 1234567 points read as the
            // carmel_points string, a space, then 1,234,567.
            pointTextView.setText(getContext().getResources().getString(R.string.carmel_points) + " " + makeValidPoints(currentRewardProgram.getTotalPoints() != null ? currentRewardProgram.getTotalPoints() : 0));
            carmelProgramSeparator.setVisibility(View.VISIBLE);
            updateButtonUiAndFunction(ButtonType.redeemPoints);

        } else {
            pointTextView.setVisibility(View.GONE);
            carmelProgramSeparator.setVisibility(View.GONE);
            updateButtonUiAndFunction(ButtonType.remove);
        }
        rewardProgramDropdown.dismissDropDown();


    }



    /**
     * Locale.ENGLISH fixes the grouping separator to a comma whatever the device locale, and the
     * pattern groups by threes, so 45000 becomes "45,000" and 999 stays "999".
     */
    public String makeValidPoints(int points) {
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
        decimalFormat.applyPattern("#,###");
        return decimalFormat.format(points);
    }

    /**
     * Returns at once for a null program. A program other than the saved one (or any choice when
     * nothing is saved or the choice has no id) hides the saved-program extras and switches the
     * button to change. Choosing the saved program again restores its full display. Both paths
     * store the chosen id in rewardProgramId.
     */
    public void onDropDownListItemClick(RewardProgram rewordProgram) {
        if (rewordProgram == null) {
            return;
        }

            rewardProgramAdapter.setRewardProgram(rewordProgram);
            rewardProgramAdapter.notifyDataSetChanged();
            if (currentRewardProgram == null || rewordProgram.getId() == null || !rewordProgram.getId().equals(currentRewardProgram.getId())) {
                webViewTextView.setVisibility(View.GONE);
                rewardProgramDisclaimer.setVisibility(View.GONE);
                pointTextView.setVisibility(View.GONE);
                carmelProgramSeparator.setVisibility(View.GONE);
                updateButtonUiAndFunction(ButtonType.change);
                // Program 11 fills and locks the member id from its list entry; any other program
                // clears the field, unlocks it and shows that program's own member description as
                // the hint.
                if (rewordProgram.getId().equals(11)) {
                    changeIcon(true);
                    programMemberEt.setEnabled(false);
                    programMemberEt.setText(GlobalFunctionManager.getRewardProgramFromListById(11).getMemberID());
                } else {
                    changeIcon(false);
                    programMemberEt.setText("");
                    programMemberEt.setEnabled(true);
                    programMemberEt.setHint(rewordProgram.getMemberDesc());
                }
            } else {
                rewardProgramDisclaimer.setVisibility(View.VISIBLE);
                if (rewordProgram.isShowTerms()) {
                    // The terms link is only shown here, never hidden, so it keeps the visibility
                    // it had before.
                    webViewTextView.setVisibility(View.VISIBLE);
                }
                if ( currentRewardProgram.getId().equals(11)) {
                    changeUi(true);
                    changeIcon(true);
                } else {
                    changeUi(false);
                    changeIcon(false);
                }
                programMemberEt.setEnabled(false);
                if (Cust.getInstance().getRewardProgramMember() != null) {
                    programMemberEt.setText(Cust.getInstance().getRewardProgramMember());
                } else if (getActivity() != null) {
                    programMemberEt.setHint(getActivity().getString(R.string.reward_program_hint));
                }
            }
            // The id is unboxed here, so the value saved next is the chosen program's id.
            rewardProgramId = rewordProgram.getId();
            rewardProgramDropdown.dismissDropDown();
        }

    /**
     * Linear search of the shared list for an exact, case-sensitive name match. When no name
     * matches, the first entry is returned, so a dismissed dropdown always resolves to some
     * program.
     */
    public RewardProgram getRewordProgramByName(String name) {
        for (int i = 0; i < DataManager.getInstance().rewardProgramList.size(); i++) {
            if (DataManager.getInstance().rewardProgramList.get(i).getName().equals(name)) {
                return DataManager.getInstance().rewardProgramList.get(i);
            }
        }
        return DataManager.getInstance().rewardProgramList.get(0);
    }
}
