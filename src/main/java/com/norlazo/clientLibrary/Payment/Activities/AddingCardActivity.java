/*
 * Provides the screen for adding a new payment card or editing an existing one, then sends the
 * card to the server and updates the shared card list. onCreate builds the views, reads an
 * optional card passed as "edit_card" to choose insert or update mode, fills the form and attaches
 * the listeners. The form values, the selected prepay option and the tip choice are gathered into
 * the shared fop object only when save is pressed, and a progress indicator shows while
 * ConnectionManager sends it. connectionManagerDidReceiveResponse then either updates
 * DataManager's fopList and finishes with the card as a result, or shows the server's error and
 * focuses the field it names. Card scanning and country selection return through onActivityResult
 * and write straight into the form and fop.
 */
package com.norlazo.clientLibrary.Payment.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norlazo.clientLibrary.BaseObjects.BaseActivity;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.CountryListActivity;
import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Modules.CountryDetails;
import com.norlazo.clientLibrary.Modules.TripObjects.Fop;
import com.norlazo.clientLibrary.R;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class AddingCardActivity extends BaseActivity implements ConnectionManagerDelegate {

    String TAG ="addCardActivity";

    /**
     * These request codes tell the card scan result apart from the country picker result in
     * onActivityResult.
     */
    public static final int MY_SCAN_REQUEST_CODE = 21;
    public static final int SHOW_COUNTRIES = 22;

    LinearLayout payment_options,allInclusiveLayout, baseChargeLayout, mainLayout;
    RelativeLayout scanView;
    ImageView allIncludeInd,newCardScanImageView;
    EditText cardNumber, cardCvv, billingAddress, billingState, billingZip, card_holder, billingCity;
    BetterSpinner cardMonth, cardYear;

    TextView saveCardBtn;
    RelativeLayout country_code_view;

    TextView stateCode;
    ImageView stateImage;
    /**
     * Holds "Insert" or "Update", set in onCreate. It picks the progress message and the saveNew
     * and updateMode values sent to the server. It also decides whether a successful reply adds an
     * entry to fopList or replaces one.
     */
    String insertOrUpdate = "";
    /**
     * Full number of the card being edited. The field shows only a masked form, so saving falls
     * back to this value while the text still contains "X".
     */
    String cardNumberString="";
    TextView toolbarTitle,ACSecondTitelText,AISecondTitelText,BFSecondTitelText;

    TextView percentage15TextView,percentage20TextView,percentage25TextView;

    ConstraintLayout tipLayout;

    /**
     * cardPosition is the edited card's index in fopList, used to replace that entry after a
     * successful update. gratuityPctNumber is the index 0, 1 or 2 of the selected tip view.
     */
    int cardPosition,gratuityPctNumber;

    /**
     * The billing country currently shown; its code is copied into fop on save.
     */
    CountryDetails tempCountryDetails;
    /**
     * Starts as an empty card so that initViews and the insert path have an object to read and
     * fill before any "edit_card" extra replaces it.
     */
    Fop fop = new Fop();




    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adding_card);
        // initViews runs before the "edit_card" extra is read, so its prepay selection and country
        // lookup see the default fop. For an edited card, onCreate repeats both steps below.
        initViews();



        // An error passed in by the caller is shown in a dialog right away, with a single close
        // button.
        if(getIntent().getBooleanExtra("card_error",false)){

            CustomDialog customDialog = new CustomDialog(this,getIntent().getStringExtra("message_titel"),getIntent().getStringExtra("message_description"));
            customDialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close), view -> customDialog.hide());
            customDialog.showDialog(this);
        }

        if(getIntent().getSerializableExtra("edit_card")!=null){
            fop = (Fop) getIntent().getSerializableExtra("edit_card");
        }

        // A non-empty card number means an existing card is being edited; otherwise the screen
        // adds a new one.
        if (!fop.getCardNumber().isEmpty()) {

            insertOrUpdate = "Update";
            // Defaults to 0 when the caller sends no position.
            cardPosition = getIntent().getIntExtra("cardPosition",0);
            fop.setSaveNew(false);
            toolbarTitle.setText(getResources().getString(R.string.edit_credit_card));
            cardNumberString = fop.getCardNumber();
            // Only the last four digits are shown; for example, a number ending 4242 displays as
            // "XXXX XXXX XXXX 4242". The substring needs at least four characters.
            cardNumber.setText("XXXX XXXX XXXX "+fop.getCardNumber().substring(fop.getCardNumber().length() - 4,cardNumberString.length()));

            cardNumber.setEnabled(true);
            scanView.setEnabled(true);

            // Focusing the masked field clears it so the user types a whole new number. If the
            // field still holds "X" on save, the stored number is kept.
            cardNumber.setOnFocusChangeListener((v, hasFocus) -> {
                if(hasFocus){
                    cardNumber.setText("");
                }
            });

            card_holder.setText(fop.getCardHolder());
            cardMonth.setText(fop.getCardExpMonth());
            // fop stores a two-digit year while the spinner lists four-digit years, so "20" is
            // prefixed; for example, "31" shows as "2031".
            cardYear.setText("20"+fop.getCardExpYear());
            Log.d(TAG, fop.getCardExpMonth()+"____"+fop.getCardExpYear());
            billingAddress.setText(fop.getBillingAddr());
            billingCity.setText(fop.getBillingCity());
            billingState.setText(fop.getBillingState());
            billingZip.setText(fop.getBillingZip());


            // At most one of these two is selected, since a card has one prepay type. With neither
            // selected, saving sends "DFLT".
            allInclusiveLayout.setSelected(fop.getPrepayType().equals("AI"));
            baseChargeLayout.setSelected(fop.getPrepayType().equals("BASE"));
            if (fop != null && !fop.getBillingCountryCode().isEmpty()) {
                tempCountryDetails = GlobalFunctionManager.getCountryDetailBy(null, fop.getBillingCountryCode());
            }


        }
        else {
            insertOrUpdate = "Insert";
            toolbarTitle.setText(getResources().getString(R.string.add_credit_card));

            cardNumber.setEnabled(true);
            scanView.setEnabled(true);


            // New cards start with the US as billing country.
            tempCountryDetails = GlobalFunctionManager.getCountryDetailBy(null, "US");
        }

        // setListeners must run after the fields above are filled, because it also applies the
        // saved tip choice, which reads fop's prepay type and gratuity.
        setCountryInfo(tempCountryDetails);
        setListeners();

    }

    /**
     * Looks up and configures every view, fills the expiry spinners, and sets the descriptive
     * texts from DataManager's fop list object. It also shows the country from the current fop.
     * The spinners write the chosen month and year straight into fop when their drop-downs close.
     */
    private void initViews() {



        mainLayout = findViewById(R.id.main_layout);
        mainLayout.requestFocus();
        toolbarTitle = findViewById(R.id.toolbar_title);
        allInclusiveLayout = findViewById(R.id.all_inclusive_layout);
        allInclusiveLayout.setSelected(fop.getPrepayType().equals("AI"));



        newCardScanImageView = findViewById(R.id.new_card_scan);
        GlobalFunctionManager.changeColorOfDrawable(getResources().getDrawable(R.drawable.scan_icon),getResources().getColor(R.color.scan_icon_color));
        newCardScanImageView.setImageDrawable(getResources().getDrawable(R.drawable.scan_icon));
        allIncludeInd = findViewById(R.id.all_include_ind);
        baseChargeLayout = findViewById(R.id.base_fare_layout);
        baseChargeLayout.setSelected(fop.getPrepayType().equals("BASE"));
        stateImage = findViewById(R.id.state_image);
        stateCode = findViewById(R.id.state_code);
        payment_options = findViewById(R.id.payment_options);

        // Starts from empty details so setCountryInfo always receives a value; if the lookup
        // returns null, setCountryInfo applies its own fallback.
        tempCountryDetails = new CountryDetails();
        if (fop != null && fop.getBillingCountryCode() != null) {
            tempCountryDetails = GlobalFunctionManager.getCountryDetailBy(null, fop.getBillingCountryCode());
        }
        setCountryInfo(tempCountryDetails);


        country_code_view = findViewById(R.id.country_code_view);
        // The picked country comes back through onActivityResult under SHOW_COUNTRIES.
        country_code_view.setOnClickListener(v -> {startActivityForResult(new Intent(AddingCardActivity.this, CountryListActivity.class),SHOW_COUNTRIES); });

        scanView = findViewById(R.id.scan_view);
        cardNumber = findViewById(R.id.card_number);

        cardMonth = findViewById(R.id.card_month);

        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(this,
                R.layout.exp_month_and_year_adapter, getResources().getStringArray(R.array.month_array));
        cardMonth.setAdapter(monthAdapter);
        // Month text is copied into fop only when a value has been picked; an empty spinner leaves
        // fop unchanged.
        cardMonth.setOnDismissListener(() -> {
            cardMonth.clearFocus();
            if (cardMonth.getText().toString().length() > 0)
                AddingCardActivity.this.fop.setCardExpMonth(cardMonth.getText().toString()); });
                ArrayList<Integer> simpleList = new ArrayList<>();

        // The year list covers the current year plus 0 through 25, giving 26 entries.
        final  Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        for(int i=currentYear; i < currentYear+26; i++) {
            simpleList.add(i);
        }

        cardYear = findViewById(R.id.card_year);


        ArrayAdapter<Integer> yearAdapter = new ArrayAdapter<>(this,
                R.layout.exp_month_and_year_adapter, simpleList);
        cardYear.setAdapter(yearAdapter);
        cardYear.setOnDismissListener(() -> {
            cardYear.clearFocus();
            // Keeps only the last two digits, so "2031" becomes "31", the form fop stores and
            // onCreate expands again.
            if (cardYear.getText().toString().length() > 0)
                AddingCardActivity.this.fop.setCardExpYear(cardYear.getText().toString().substring(2)); });

        cardCvv = findViewById(R.id.card_cvv);


        billingAddress = findViewById(R.id.billing_address);

        billingState = findViewById(R.id.billing_state);

        billingZip = findViewById(R.id.billing_zip);


        saveCardBtn = findViewById(R.id.save_card_btn);
        card_holder = findViewById(R.id.card_holder);

        billingCity = findViewById(R.id.billing_city);

        tipLayout = findViewById(R.id.tip_layout);

        ACSecondTitelText = findViewById(R.id.new_card_AC_second_titel_text);
        // These three descriptions come from the shared fop list object held by DataManager.
        ACSecondTitelText.setText(DataManager.getInstance().getFobListObject().getAutoChargeDesc());

        BFSecondTitelText = findViewById(R.id.new_card_BF_second_titel_text);
        BFSecondTitelText.setText(DataManager.getInstance().getFobListObject().getFareBasicDesc());

        AISecondTitelText = findViewById(R.id.new_card_AI_second_titel_text);
        AISecondTitelText.setText(DataManager.getInstance().getFobListObject().getFareAllInclusiveDesc());




        percentage15TextView = findViewById(R.id.percentage_15_text_view);
        percentage20TextView = findViewById(R.id.percentage_20_text_view);
        percentage25TextView = findViewById(R.id.percentage_25_text_view);
    }

    /**
     * Classifies a raw digit string by prefix and length. The checks run in order and the first
     * match wins, so a number starting 4576 with at least seven digits returns "Visa" before the
     * Elo pattern is tried. Returns "" when nothing matches, including for text with spaces or
     * "X".
     */
    private String getCardType(String cardNumber) {
        if (cardNumber.matches("^3[47][0-9]{5,}$")) {
            return "Amex";
        } else if (cardNumber.matches("^4[0-9]{6,}([0-9]{3})?$")) {
            return "Visa";
        } else if (cardNumber.matches("^(5[1-5][0-9]{4}|677189)[0-9]{5,}$")) {
            return "MasterCard";
        } else if (cardNumber.matches("^3(?:0[0-5]|[68][0-9])[0-9]{4,}$")) {
            return "Diners";
        } else if (cardNumber.matches("^6(?:011|5[0-9]{2})[0-9]{3,}$")) {
            return "Discover";
        } else if (cardNumber.matches("^(?:2131|1800|35[0-9]{3})[0-9]{3,}$")) {
            return "JCB";
        } else if (cardNumber.matches("^(62|88)[0-9]{5,}$")) {
            return "UnionPay";
        } else if (cardNumber.matches("^(606282|3841)[0-9]{5,}$")) {
            return "Hipercard";
        } else if (cardNumber.matches("^((((636368)|(438935)|(504175)|(451416)|(636297))[0-9]{0,10})|((5067)|(4576)|(4011))[0-9]{0,12})$")) {
            return "Elo";
        }
        return "";
    }

    /**
     * Maps a card type to the two-letter code sent to the server. Only five types have codes; JCB,
     * UnionPay, Hipercard, Elo and unknown types all give "".
     */
    private String getFopCode(String cardType) {
        switch (cardType){
            case "Amex":
                return "AE";
            case "Visa":
                return "VI";
            case "MasterCard":
                return "MC";
            case "Diners":
                return "DC";
            case "Discover":
                return "DS";
            case "":
                return "";
        }
        return "";
    }


    /**
     * Wires the option, scan, save and tip listeners. setTextInPercentageTextView is called last
     * because it calls performClick on the tip views, and those clicks need the listeners already
     * in place.
     */
    private void setListeners() {
        allInclusiveLayout.setOnClickListener(changePaymentSelection);
        baseChargeLayout.setOnClickListener(changePaymentSelection);
        scanView.setOnClickListener(scanViewClickListener);
        saveCardBtn.setOnClickListener(saveCardOnClickListener);

        percentage15TextView.setOnClickListener(view -> clickOnPercentageTextView(percentage15TextView));
        percentage20TextView.setOnClickListener(view -> clickOnPercentageTextView(percentage20TextView));
        percentage25TextView.setOnClickListener(view -> clickOnPercentageTextView(percentage25TextView));

        setTextInPercentageTextView();

    }
    /**
     * Scanning starts immediately only if the camera permission check passes. Otherwise
     * onRequestPermissionsResult starts it once the permission is granted.
     */
    View.OnClickListener scanViewClickListener = view -> {
        if (GlobalFunctionManager.chackIfPremetionIsGranted(AddingCardActivity.this, Manifest.permission.CAMERA,Constatns.CAMERA_PREMETION_REQUEST_CODE,GlobalFunctionManager.PremetionPopUpType.camera,true)){
            scanCard();
        }
    };
    /**
     * Opens the card.io scanner, requiring an expiry date but not a CVV or postal code. The result
     * returns under MY_SCAN_REQUEST_CODE.
     */
    private void scanCard() {

        Intent scanIntent = new Intent(AddingCardActivity.this, CardIOActivity.class);

        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        AddingCardActivity.this.startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
    }
    /**
     * Shows a country's flag and code and stores the code in fop. A null argument falls back to
     * the details looked up for "+1"; if that is also null, the views and fop are left as they
     * were.
     */
    private void setCountryInfo(CountryDetails countryDetails) {

        tempCountryDetails = countryDetails;

        if (tempCountryDetails == null) {
            tempCountryDetails = GlobalFunctionManager.getCountryDetailBy("+1", null);
        }
        if (tempCountryDetails != null) {
            Glide.with(this)
                    .load(tempCountryDetails.getFlagUrl())
                    .into(stateImage);
            Log.d(TAG, "setCountryInfo: " + tempCountryDetails.toJson());
            stateCode.setText(tempCountryDetails.getCode());
            fop.setBillingCountryCode(tempCountryDetails.getCode());
        }

    }
    View.OnClickListener saveCardOnClickListener = view -> { updateCallForCardUpdate(); };

    /**
     * Copies every form value into fop and derives the card code, sequence, prepay type and tip.
     * It then shows a progress message and sends the card; the reply arrives in
     * connectionManagerDidReceiveResponse.
     */
    private void updateCallForCardUpdate() {
        fop.setBillingAddr(billingAddress.getText().toString());
        fop.setBillingCity(billingCity.getText().toString());
        if (tempCountryDetails != null) {
            fop.setBillingCountryCode(tempCountryDetails.getCode());
        }
        fop.setBillingState(billingState.getText().toString());
        fop.setBillingZip(billingZip.getText().toString());
        fop.setCardCvvCode(cardCvv.getText().toString());
        fop.setCardHolder(card_holder.getText().toString());
        // A masked number still containing "X" means the user did not retype it, so the full
        // stored number is sent instead.
        if(cardNumber.getText().toString().contains("X")){
            fop.setCardNumber(cardNumberString);
        }else {
            fop.setCardNumber(cardNumber.getText().toString());
        }
        // The code is derived from the digits being sent, so a number typed with spaces or other
        // characters gets "".
        fop.setFopCode(getFopCode(getCardType(fop.getCardNumber())));

        //sets a sequence id for a new card: 1 or 2, alternating with the existing card.
        if(fop.getCardSeq()==null){
            //when we have no card at all:
            if(DataManager.getInstance().fopList.size()==0){
                fop.setCardSeq(1);
            }
            //when we have one card:
            if(DataManager.getInstance().fopList.size()==1){
                // With one stored card, the new card takes the other of 1 and 2. A first card with
                // seq 1 gives (1%2)+1 = 2, and seq 2 gives (2%2)+1 = 1. If that card has no seq,
                // or if two or more cards exist, the new card's seq stays null.
                Integer firstCardSequenceId = DataManager.getInstance().fopList.get(0).getCardSeq();
                if(firstCardSequenceId!=null){
                    int nextCardSequenceId = ((firstCardSequenceId%2)+1);
                    fop.setCardSeq(nextCardSequenceId);
                }
            }
        }



        // All-inclusive turns the selected tip view's label into a fraction; for example, "20%"
        // becomes 20/100 = 0.2. If parsing fails, the exception is printed and 0 is sent.
        if (allInclusiveLayout.isSelected()) {
            fop.setPrepayType("AI");
            double gratuityPctNUmber = 0;
            try {
                switch (gratuityPctNumber) {
                    case 0:
                        gratuityPctNUmber = Double.parseDouble(percentage15TextView.getText().toString().replace("%", ""))/100;
                        break;
                    case 1:
                        gratuityPctNUmber = Double.parseDouble(percentage20TextView.getText().toString().replace("%", ""))/100;
                        break;
                    case 2:
                        gratuityPctNUmber = Double.parseDouble(percentage25TextView.getText().toString().replace("%", ""))/100;
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            fop.setGratuityPct(gratuityPctNUmber);
            fop.setAutoCharge(true);
        } else if(baseChargeLayout.isSelected()){
            fop.setPrepayType("BASE");
            fop.setAutoCharge(true);
            fop.setGratuityPct(0.2);
        }
        else{
            fop.setPrepayType("DFLT");
            fop.setAutoCharge(false);
            fop.setGratuityPct(0.2);
        }


        // saveNew is true only in insert mode.
        fop.setSaveNew(insertOrUpdate.equals("Insert"));
        fop.setUpdateMode(insertOrUpdate);


        String addingMessage = getResources().getString(R.string.adding_card);
        IndicatorManager.showIndication(this, (insertOrUpdate.equals("Update")) ? getResources().getString(R.string.saving_card) : addingMessage);

        // This activity is passed as the delegate, so the result comes back to
        // connectionManagerDidReceiveResponse.
        ConnectionManager.instance.custFopUpdate(this, fop, this);

    }


    /**
     * Toggles the clicked option and clears the other, keeping the two mutually exclusive. The tip
     * row opens or closes with all-inclusive. Clicking a selected option again deselects it,
     * leaving neither selected, which saves as "DFLT".
     */
    View.OnClickListener changePaymentSelection = v -> {
        v.setSelected(!v.isSelected());

        if(v.getId() == allInclusiveLayout.getId()){
            if(allInclusiveLayout.isSelected()){
                openTipLayout(true);
            }else {
                closeTipLayout();
            }

            baseChargeLayout.setSelected(false);
        }

        if(v.getId() == baseChargeLayout.getId()){
            // The tip row closes only if all-inclusive was selected, so switching from nothing to
            // base charge does not animate it.
            if (allInclusiveLayout.isSelected()){
                closeTipLayout();
            }
            allInclusiveLayout.setSelected(false);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request is handled; a denial does nothing.
        if (requestCode == Constatns.CAMERA_PREMETION_REQUEST_CODE) {
            if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                scanCard();
            }
        }
    }

    /**
     * Handles both the scanner and the country picker. A scan fills the number field and, when its
     * expiry is valid, the month and year fields and fop. A cancelled scan is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "scanCardResult: "+requestCode);
        if (requestCode == MY_SCAN_REQUEST_CODE) {
            Log.d(TAG, "scanCardResult2: "+requestCode);
            String resultStr;
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

                // Never log a raw card number.
                resultStr = "Card Number: " + scanResult.getRedactedCardNumber() + "\n";

                cardNumber.setText(scanResult.cardNumber);

                if (scanResult.isExpiryValid()) {
                    resultStr += "Expiration Date: " + scanResult.expiryMonth + "/" + scanResult.expiryYear + "\n";
                    String expMonth = Integer.toString(scanResult.expiryMonth);
                    // Single-digit months are padded to two digits, so 3 becomes "03".
                    if(expMonth.length()==1){
                        expMonth = "0"+expMonth;
                    }
                    fop.setCardExpMonth(expMonth);
                    cardMonth.setText(expMonth);

                    // The four-digit year goes into the spinner and its last two digits into fop;
                    // for example, 2031 gives "31".
                    String expYear = Integer.toString(scanResult.expiryYear);
                    cardYear.setText(expYear);
                    fop.setCardExpYear(expYear.substring(2));

                }

                if (scanResult.cvv != null) {
                    // Never log or display a CVV
                    resultStr += "CVV has " + scanResult.cvv.length() + " digits.\n";
                }

                if (scanResult.postalCode != null) {

                    resultStr += "Postal Code: " + scanResult.postalCode + "\n";

                }
            } else {
                resultStr = "scan was canceled";
                Log.d("CARD TYPE", "onActivityResult: "+resultStr);
            }
        }
        // The picker's result is read only on RESULT_OK, so backing out keeps the current country.
        if(requestCode==SHOW_COUNTRIES && resultCode==RESULT_OK){
            setCountryInfo((CountryDetails) data.getSerializableExtra("countryDetails"));
        }
    }

    /**
     * Handles the save reply. On success it updates the shared list and finishes with the card
     * JSON and the raw response. On failure, unless the reply came from a reload, a dialog shows
     * the server's title and message.
     */
    @Override
    public void connectionManagerDidReceiveResponse(JSONObject response, boolean success, ConnectionManager.ConnectionType type, boolean wasFromReload) {
        IndicatorManager.hideIndication();
        if (type == ConnectionManager.ConnectionType.CustFopUpdate) {
            if (success) {

                // reset auto charge for all cards if the user selectd it to this card.
                if(fop.isAutoCharge()){
                    // Every stored card is cleared before this card is inserted or set below, so
                    // this card ends up the only one in the list with auto charge.
                    for(int i=0; i<DataManager.getInstance().fopList.size();i++){
                        DataManager.getInstance().fopList.get(i).setAutoCharge(false);
                        DataManager.getInstance().fopList.get(i).setPrepayType("DFLT");
                    }

                }

                if (insertOrUpdate.equals("Insert")) {

                    // New cards go to the front of the list.
                    DataManager.getInstance().fopList.add(0,fop);

                    Intent intent = new Intent();
                    intent.putExtra("fop", fop.toJson().toString());
                    intent.putExtra("serverResponse", response.toString());
                    setResult(RESULT_OK, intent);
                }else {

                    // Replaces the entry at the position the caller gave for the edited card.
                    DataManager.getInstance().fopList.set(cardPosition,fop);

                    Intent intent = new Intent();
                    intent.putExtra("fop", fop.toJson().toString());//here we will return updated card in order to refresh it in CARDS LIST
                    intent.putExtra("serverResponse", response.toString());
                    setResult(RESULT_OK, intent);
                }
                finish();
            }else if (!wasFromReload){
                CustomDialog customDialog = new CustomDialog(this,new JSONParser(response).getResultTitle(),new JSONParser(response).getResultMessage());
                customDialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close), view -> {
                    // Closing the dialog moves focus to the field the server named, or opens the
                    // matching expiry drop-down. Any other field name just closes the dialog.
                    switch (new JSONParser(response).getResulfild()) {
                        case "cardHolder":
                            GlobalFunctionManager.requestFocusForView(AddingCardActivity.this, card_holder);
                            break;
                        case "fopCode":
                            GlobalFunctionManager.requestFocusForView(AddingCardActivity.this, cardNumber);
                            break;
                        case "cardExpMonth":
                            cardMonth.showDropDown();
                            break;
                        case "cardExpYear":
                            cardYear.showDropDown();
                            break;
                        case "cardCvvCode":
                            GlobalFunctionManager.requestFocusForView(AddingCardActivity.this, cardCvv);
                            break;
                        case "billingAddr":
                            GlobalFunctionManager.requestFocusForView(AddingCardActivity.this, billingAddress);
                            break;
                        case "billingCity":
                            GlobalFunctionManager.requestFocusForView(AddingCardActivity.this, billingCity);
                            break;
                        case "billingState":
                            GlobalFunctionManager.requestFocusForView(AddingCardActivity.this, billingState);
                            break;
                        case "billingZip":
                            GlobalFunctionManager.requestFocusForView(AddingCardActivity.this, billingZip);
                    }
                    customDialog.hide();
                });
                customDialog.showDialog(this);
            }

        }
    }

    /**
     * Replies from multiple calls are ignored on this screen.
     */
    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject response, boolean success, boolean wasFromReload) {

    }

    /**
     * Marks exactly one of the three tip views as selected with white text and resets the other
     * two. It records the index 0, 1 or 2 for the save step; any other view changes nothing.
     */
    private void clickOnPercentageTextView(View view){

        int viewId = view.getId();
        if (viewId == R.id.percentage_15_text_view) {
                percentage15TextView.setSelected(true);
                percentage15TextView.setTextColor(getResources().getColor(R.color.white));

                percentage20TextView.setSelected(false);
                percentage20TextView.setTextColor(getResources().getColor(R.color.tip_text_color_color));

                percentage25TextView.setSelected(false);
                percentage25TextView.setTextColor(getResources().getColor(R.color.tip_text_color_color));
                gratuityPctNumber = 0;
        } else if (viewId == R.id.percentage_20_text_view) {
                percentage15TextView.setSelected(false);
                percentage15TextView.setTextColor(getResources().getColor(R.color.tip_text_color_color));

                percentage20TextView.setSelected(true);
                percentage20TextView.setTextColor(getResources().getColor(R.color.white));

                percentage25TextView.setSelected(false);
                percentage25TextView.setTextColor(getResources().getColor(R.color.tip_text_color_color));
                gratuityPctNumber = 1;
        } else if (viewId == R.id.percentage_25_text_view) {
                percentage15TextView.setSelected(false);
                percentage15TextView.setTextColor(getResources().getColor(R.color.tip_text_color_color));

                percentage20TextView.setSelected(false);
                percentage20TextView.setTextColor(getResources().getColor(R.color.tip_text_color_color));

                percentage25TextView.setSelected(true);
                percentage25TextView.setTextColor(getResources().getColor(R.color.white));
                gratuityPctNumber = 2;

        }
    }

    /**
     * Labels the three tip views from the server's tip options. A missing value falls back to 15,
     * 20 or 25 percent, and string resources are used when there are no options at all. It then
     * selects the default tip and, for an all-inclusive card, the saved tip.
     */
    private void setTextInPercentageTextView(){

        if(DataManager.getInstance().getFobListObject().getTipOptions() != null){

            // Only the first three options are used; extra entries match no case. A fraction is
            // shown as a truncated whole percent, so 0.25 becomes "25%".
            for (int i = 0;i < DataManager.getInstance().getFobListObject().getTipOptions().length;i++){
                Double pctNumber = DataManager.getInstance().getFobListObject().getTipOptions()[i].getTipPct();
                switch (i){
                    case 0:
                        pctNumber = (pctNumber==null) ? 0.15 : pctNumber;

                        percentage15TextView.setText(Integer.toString((int) (pctNumber*100))+"%");
                        break;
                    case 1:
                        pctNumber = (pctNumber==null) ? 0.20 : pctNumber;

                        percentage20TextView.setText(Integer.toString((int) (pctNumber*100))+"%");
                        break;
                    case 2:
                        pctNumber = (pctNumber==null) ? 0.25 : pctNumber;

                        percentage25TextView.setText(Integer.toString((int) (pctNumber*100))+"%");
                        break;
                }
            }


        }else {
            percentage15TextView.setText(getResources().getString(R.string.fifteen));
            percentage20TextView.setText(getResources().getString(R.string.twenty));
            percentage25TextView.setText(getResources().getString(R.string.twenty_five));
        }


        // The default sequence counts from 1: values 1, 2 and 3 pick the first, second and third
        // view. Any other value selects none and leaves gratuityPctNumber at 0.
        switch (DataManager.getInstance().getFobListObject().getTipOptionDefaultSeq()){
            case 1:
                percentage15TextView.performClick();
                break;
            case 2:
                percentage20TextView.performClick();
                break;
            case 3:
                percentage25TextView.performClick();
                break;
        }
        // An all-inclusive card shows the tip row at full height without animation. It then
        // selects the view whose label matches the saved gratuity, overriding the default; a
        // gratuity of 0.25 matches "25%".
        if (fop.getPrepayType().equals("AI")){
            openTipLayout(false);
            if(percentage15TextView.getText().toString().replace("%","").equals(Integer.toString((int) (fop.getGratuityPct()*100))))
                percentage15TextView.performClick();
            else if(percentage20TextView.getText().toString().replace("%","").equals(Integer.toString((int) (fop.getGratuityPct()*100))))
                percentage20TextView.performClick();
            else if(percentage25TextView.getText().toString().replace("%","").equals(Integer.toString((int) (fop.getGratuityPct()*100))))
                percentage25TextView.performClick();


        }
    }
    /**
     * Shrinks the tip row from 80 dp to 0 over 500 ms; halfway through, its height is half of 80
     * dp in pixels.
     */
    private void closeTipLayout(){
        int originalHeight = GlobalFunctionManager.dp2px(getResources(),80);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                tipLayout.getLayoutParams().height = originalHeight - (int) (originalHeight * interpolatedTime);
                tipLayout.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(500); // in ms
        tipLayout.startAnimation(a);
    }
    /**
     * Grows the tip row from 0 to 80 dp over 500 ms, or sets the full height at once when
     * animation is off, as on first display.
     */
    private void openTipLayout(boolean withAnimation){
            int maxHeight = GlobalFunctionManager.dp2px(getResources(),80);

        if(withAnimation){
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    tipLayout.getLayoutParams().height = (int) (maxHeight * interpolatedTime);
                    tipLayout.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            a.setDuration(500); // in ms
            tipLayout.startAnimation(a);
        }else {
            tipLayout.getLayoutParams().height = maxHeight;
        }

    }



}
