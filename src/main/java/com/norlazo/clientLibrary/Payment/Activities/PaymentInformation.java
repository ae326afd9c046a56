/*
 * Lists the user's saved payment cards (Fop objects) held by the DataManager singleton, or its
 * tutorial card list while tutorial mode is on. It lets the user add a card or, when opened with
 * the boolean extra forSelection, pick one to return to the caller. Views, adapter, click
 * listeners and a broadcast receiver are all rebuilt in onStart through initViews, so data read
 * from DataManager is refreshed each time the screen becomes visible. An UPDATE_CREDIT_CARD_LIST
 * broadcast refreshes the adapter from fopList, and the result of AddingCardActivity is shown in a
 * dialog built from its server response. The add-card buttons and the toolbar title both depend on
 * how many cards fopList holds.
 */
package com.norlazo.clientLibrary.Payment.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlazo.clientLibrary.BaseObjects.BaseActivity;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.CustomedViews.TutorialLayout;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Modules.TripObjects.Fop;
import com.norlazo.clientLibrary.Modules.TutorialModuls.Lines;
import com.norlazo.clientLibrary.Modules.TutorialModuls.Rectangle;
import com.norlazo.clientLibrary.Modules.TutorialModuls.Text;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.TripCreator.Activities.MapActivity;
import com.norlazo.clientLibrary.ViewModules.CreditCardsRecyclerAdapter;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentInformation extends BaseActivity {

    RecyclerView creditCardsRecyclerView;
    CreditCardsRecyclerAdapter adapter;
    ArrayList<Fop> cardsList;
    TextView addCreditCard, toolbarText;
    ImageView addCardToolbar;
    /**
     * Request code passed to startActivityForResult in moveToAddCard when opening
     * AddingCardActivity.
     */
    public  final int  ADD_CARD_INTENT = 1;
    String TAG = "payInfo";

    /**
     * Read from the launching intent in onCreate. It decides the toolbar title, is passed to each
     * adapter and gates selectCard.
     */
    boolean forSelection = false;
    /**
     * Keeps showTutorial from opening a second overlay; it is cleared again when the tutorial's
     * Next button is tapped.
     */
    boolean isTutorialPresented = false;

    private PaymentInformationBroadcastReceiver paymentInformationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_information);

        if (getIntent() != null) {
            forSelection = getIntent().getBooleanExtra("forSelection", false);
        }

    }

    /**
     * Runs from onStart rather than onCreate, so each return to the foreground replaces the
     * adapter, reattaches the listeners and rebuilds the receiver.
     */
    private void initViews() {
        toolbarText = findViewById(R.id.toolbar_text);

        ((AutofitTextView) toolbarText).setMaxTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        if (forSelection) {

            // The threshold lines up with updateAddCardOption: outside tutorial mode, 0 or 1 card
            // shows the add button, so the title offers adding as well as selecting; with 2 cards
            // it only asks to select.
            if (DataManager.getInstance().fopList.size()<=1) {
                toolbarText.setText(getResources().getString(R.string.select_add_credit_card));
            } else {
                toolbarText.setText(getResources().getString(R.string.select_credit_card));
            }
        } else {
            toolbarText.setText(getResources().getString(R.string.payment_information));
        }

        addCardToolbar = findViewById(R.id.add_card_toolbar_bt);
        addCreditCard = findViewById(R.id.add_card_bt);

        creditCardsRecyclerView = findViewById(R.id.credit_cards_recycler_view);

        cardsList = DataManager.getInstance().fopList;
        // In tutorial mode the adapter shows tutorialFopList, while cardsList still points at the
        // real fopList.
        if (DataManager.getInstance().isTutorialMode) {
            adapter = new CreditCardsRecyclerAdapter(PaymentInformation.this, DataManager.getInstance().tutorialFopList, forSelection);
        } else {
            adapter = new CreditCardsRecyclerAdapter(PaymentInformation.this, cardsList, forSelection);
        }
        creditCardsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        creditCardsRecyclerView.setAdapter(adapter);

        setListeners();

        buildBroadcastReceiver();

    }

    private void buildBroadcastReceiver() {

        Log.d(TAG, "buildBroadcastReceiver: ");

        IntentFilter filter = new IntentFilter();
        filter.addAction(Constatns.UPDATE_CREDIT_CARD_LIST);

        // initViews runs on every onStart, so drop the receiver registered last time
        if (paymentInformationBroadcastReceiver != null) {
            unregisterReceiver(paymentInformationBroadcastReceiver);
        }

        paymentInformationBroadcastReceiver = new PaymentInformationBroadcastReceiver();
        registerReceiver(paymentInformationBroadcastReceiver, filter);
    }


    /**
     * Does nothing unless the screen was opened for selection. Otherwise it returns the card as a
     * JSON string under fop and its row index under position with RESULT_OK, then closes.
     */
    public void selectCard(Fop fop, int position) {
        if (forSelection) {
            Log.d(TAG, "selectCard: " + position);
            Intent intent = new Intent();
            intent.putExtra("fop", fop.toJson().toString());
            intent.putExtra("position", position);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the receiver that the latest onStart registered; the null check covers an
        // activity destroyed before onStart ran.
        if (paymentInformationBroadcastReceiver != null) {
            this.unregisterReceiver(paymentInformationBroadcastReceiver);
        }

    }

    /**
     * Inner (non-static) so that onReceive can call updateList and isDestroyed on the enclosing
     * activity.
     */
    public class PaymentInformationBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: ");

            // Broadcasts with no action, a null context, or arriving after the activity is
            // destroyed are not handled; those cases only write an entry to the extra log file.
            if (!(intent.getAction() == null || context == null || isDestroyed())) {
                if (intent.getAction().equals(Constatns.UPDATE_CREDIT_CARD_LIST)) {

                    updateList();

                }
            } else {
                GlobalFunctionManager.writeToLogFile(PaymentInformation.this, "", "PaymentInformation receiver = null", GlobalFunctionManager.logFileType.extraLog, "PaymentInformationBroadcastReceiver, onReceive");
            }
        }
    }


    /**
     * Builds a fresh adapter and layout manager from the real fopList, even in tutorial mode. This
     * differs from updateList, which pushes the list into the existing adapter.
     */
    public void updateCreditCardList() {
        cardsList = DataManager.getInstance().fopList;
        adapter = new CreditCardsRecyclerAdapter(PaymentInformation.this, cardsList, forSelection);

        creditCardsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        creditCardsRecyclerView.setAdapter(adapter);

        updateAddCardOption();
    }


    public void updateAddCardOption() {
        // Both add-card buttons show only outside tutorial mode with fewer than two cards. For
        // example, 0 or 1 card shows them, 2 or more hides them, and tutorial mode always hides
        // them.
        if (DataManager.getInstance().fopList.size() < 2 && !DataManager.getInstance().isTutorialMode) {
            addCreditCard.setVisibility(View.VISIBLE);
            addCardToolbar.setVisibility(View.VISIBLE);
        } else {
            addCreditCard.setVisibility(View.GONE);
            addCardToolbar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // initViews must run first, because updateAddCardOption uses addCreditCard and
        // addCardToolbar, which are only looked up there.
        initViews();
        updateAddCardOption();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void setListeners() {

        addCreditCard.setOnClickListener((View v)-> {
            Intent intent = new Intent(PaymentInformation.this, AddingCardActivity.class);
            moveToAddCard(intent);

        });


        addCardToolbar.setOnClickListener((View v) ->  {
            Intent intent = new Intent(PaymentInformation.this, AddingCardActivity.class);
            moveToAddCard(intent);
        });

    }

    @Override
    public void onBackPressed() {

        // Back is ignored during the tutorial, so the screen stays open until something calls
        // finish, such as the tutorial's Next button.
        if (DataManager.getInstance().isTutorialMode) {
            return;
        }

        super.onBackPressed();
        overridePendingTransition(R.anim.return_right_in, R.anim.return_left_out);
    }

    public void moveToAddCard(Intent intent) {
        startActivityForResult(intent, ADD_CARD_INTENT);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public void showTutorial(Rectangle rectangle, ArrayList<Lines> linesList, Text text) {
        if (!isTutorialPresented) {
            isTutorialPresented = true;

            // Builds the 100x38dp Next button that the overlay displays. Tapping it flags
            // MapActivity to show its finish-screen tutorial, hides the overlay, clears
            // isTutorialPresented and closes this screen.
            TextView viewToDraw = new TextView(this);
            viewToDraw.setText(getResources().getString(R.string.next_caps));
            viewToDraw.setGravity(Gravity.CENTER);
            viewToDraw.setTextColor(this.getResources().getColor(R.color.white));
            viewToDraw.setBackground(getResources().getDrawable(R.drawable.drop_off_red_color_19_rounded_corners));
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(GlobalFunctionManager.dp2px(this.getResources(), 100), GlobalFunctionManager.dp2px(this.getResources(), 38));
            viewToDraw.setLayoutParams(layoutParams);

            TutorialLayout tutorialLayout = new TutorialLayout(this, 4, rectangle, linesList, text);
            viewToDraw.setOnClickListener((View view) -> {
                MapActivity.showFinishScreenTutorial = true;
                tutorialLayout.hide(viewToDraw);
                isTutorialPresented = false;
                finish();
                this.overridePendingTransition(R.anim.return_right_in, R.anim.return_left_out);

            });


            tutorialLayout.show(viewToDraw, this);

            // Clears FLAG_NOT_FOCUSABLE on the window once the overlay is shown, letting the
            // window take input focus.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

    }


    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            Log.d(TAG, "onMove: " + recyclerView.getId() + "__");

            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            Log.d(TAG, "onSwiped: " + viewHolder.getAdapterPosition());
            if (direction == ItemTouchHelper.LEFT) {
                if (adapter.swipedPosition == -1) {
                    adapter.swipedPosition = viewHolder.getAdapterPosition();
                }
            }

            if (direction == ItemTouchHelper.RIGHT) {
                if (adapter.swipedPosition != -1) {
                    adapter.swipedPosition = -1;
                }
            }

            adapter.notifyDataSetChanged();

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent means AddingCardActivity returned no data. requestCode and resultCode are
        // not consulted, so any returned intent carrying serverResponse is handled here.
        if (data != null) {
            JSONObject serverResponse;
            serverResponse = null;
            // If the response is not valid JSON, the exception is printed and serverResponse stays
            // null, so no dialog appears.
            try {
                serverResponse = new JSONObject(data.getStringExtra("serverResponse"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (serverResponse != null) {
                JSONParser jsonParser = new JSONParser(serverResponse);
                // Title and message come from the server response, and the single Close button
                // only hides the dialog.
                CustomDialog gettingFeedbackDialog = new CustomDialog(
                        this,
                       jsonParser.getResultTitle(),
                        jsonParser.getResultMessage()

                );
                gettingFeedbackDialog.addButton(
                        CustomDialog.ButtonType.Cancel,
                        getResources().getString(R.string.close), (View view) -> {
                            gettingFeedbackDialog.hide();
                        }
                );
                gettingFeedbackDialog.showDialog(this);
            }
        }
    }

    public void updateList() {

        // adapter is null until initViews has run, so a call before the first onStart changes
        // nothing.
        if (adapter != null) {
            adapter.updateList(DataManager.getInstance().fopList);
            updateAddCardOption();
        }
    }
}
