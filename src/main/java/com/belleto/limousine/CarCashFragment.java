/*
 * Shows a customer's car-cash total and expandable groups of car-cash detail, and lets the user
 * pick a market from a searchable list to request car cash. onCreateView binds the views and sends
 * a refresh request through ConnectionManager, and it draws cached DataManager data right away
 * when there is any. connectionManagerDidReceiveResponse then replaces custCarCash and either
 * redraws, or after a request shows the server message and refreshes again. One custCarCash object
 * carries both the chosen market and the request flag into each call, so the market must be set
 * before CarCashListRequest(true) runs.
 */
package com.belleto.limousine;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Modules.AppData;
import com.norlazo.clientLibrary.Modules.CustCarCash;
import com.norlazo.clientLibrary.Modules.ExpandableRecyclerViewObject;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.belleto.limousine.ExpandableRecyclerView.CustomExpandableRecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class CarCashFragment extends Fragment implements ConnectionManagerDelegate, CarCashListAdapter.CarCashListAdapterInterface {
    TextView totalCarCash;
    TextView totalText;
    ScrollView  expandableListViewScrollView;
    LinearLayout pageMainLayout;
    LinearLayout requestCarCashRecyclerViewLayout;
    LinearLayout expandableListViewLayout;
    LinearLayout mainLayout;
    EditText searchCarCashEt;
    TextView showCarCashListBtn;
    ImageView iconImageView;
    ImageView helpIconIv;

    /**
     * Starts empty so a request can be sent before any data exists; it is later replaced by the
     * cached object or by one parsed from a response.
     */
    CustCarCash custCarCash = new CustCarCash();
    CustomExpandableRecyclerView customExpandableRecyclerView;
    ArrayList<CustomExpandableRecyclerView> customExpandableRecyclerViewArrayList;

    RecyclerView requestCarCashRecyclerView;
    RecyclerView.LayoutManager layoutManager;
    CarCashListAdapter carCashListAdapter;


    /**
     * True while a help dialog is up; the dialog's close button and onResume clear it.
     */
    boolean theUserFirstClick = false;
    /**
     * Index into customExpandableRecyclerViewArrayList of the group that is open, or -1 when none
     * is.
     */
    int lastPosition = -1;

    /**
     * List-area height measured once in setHeightToViews and restored when the search field loses
     * focus.
     */
    int selectCarCashHeight;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_car_cash, container, false);
         initViews(view);
        // The refresh is sent even when cached data exists, so the cache is drawn now and a later
        // response can redraw it.
        CarCashListRequest(false);
        if (DataManager.getInstance().custCarCash != null) {
            custCarCash = DataManager.getInstance().custCarCash;
            updateUI();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag here lets the help icon open a dialog again after the fragment
        // resumes.
        theUserFirstClick = false;
    }

    private void initViews(View view) {
        pageMainLayout = (LinearLayout)view.findViewById(R.id.page_main_layout);
        requestCarCashRecyclerView = (RecyclerView)view.findViewById(R.id.request_car_cash_recyclerView);
        requestCarCashRecyclerViewLayout = (LinearLayout)view.findViewById(R.id.request_car_cash_recyclerView_layout);
        expandableListViewLayout = (LinearLayout)view.findViewById(R.id.expandable_list_view_layout);
        mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);
        layoutManager = new LinearLayoutManager(getContext());
        expandableListViewScrollView = (ScrollView)view.findViewById(R.id.expandable_list_view_scroll_view);
        requestCarCashRecyclerView.setLayoutManager(layoutManager);
        requestCarCashRecyclerView.setNestedScrollingEnabled(false);
        totalCarCash = view.findViewById(R.id.total_car_cash);
        showCarCashListBtn = view.findViewById(R.id.show_car_cash_list_btn);
        // The button toggles: showCarCashList and closeCarCashList each swap this listener for the
        // other.
        showCarCashListBtn.setOnClickListener(v -> showCarCashList());

        iconImageView = view.findViewById(R.id.icon_image_view);
        helpIconIv = view.findViewById(R.id.help_icon_iv);
        helpIconIv.setOnClickListener(v -> {
            // Repeated taps open no second dialog until showHelp's close button clears the flag.
            if (theUserFirstClick == false) {
                theUserFirstClick = true;
                showHelp();
            }
        });

        searchCarCashEt = view.findViewById(R.id.search_car_cash_et);
        // Without a context nothing below runs: no search icon, text watcher, focus handling, help
        // check, adapter or height setup.
        if (getContext() == null) {
            return;
        }
        // Falls back to the plain icon when flipDrawable returns null.
        Drawable drawable = GlobalFunctionManager.flipDrawable(getContext(),R.drawable.search_icon);
        if (drawable == null) {
            drawable = getResources().getDrawable(R.drawable.search_icon);
        }
        // Compound drawables draw only with explicit bounds, here a 13 dp square.
        drawable.setBounds(0,0, GlobalFunctionManager.dp2px(getResources(),13),GlobalFunctionManager.dp2px(getResources(),13));
        searchCarCashEt.setCompoundDrawables(drawable, null, null,null); searchCarCashEt.setCompoundDrawablePadding(GlobalFunctionManager.dp2px(getResources(),6));

        searchCarCashEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The adapter exists only once a market list is available, so typing before then
                // filters nothing.
                if (carCashListAdapter != null) {
                    carCashListAdapter.getFilter().filter(s);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // On focus, the list area is resized after 500 ms from the current mainLayout height,
        // which can differ from the one stored in selectCarCashHeight; on blur the stored height
        // is restored.
        searchCarCashEt.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
               Handler handler = new Handler();
               handler.postDelayed(() -> {
                   // The fragment may be detached by the time the delayed task runs, so the
                   // context is checked again.
                   if (getContext() == null) {
                       return;
                   }
                   int value = (mainLayout.getHeight() - GlobalFunctionManager.dp2px(getContext().getResources(), 90));
                   requestCarCashRecyclerViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, value));
                   },500);
            }else{
                    requestCarCashRecyclerViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, selectCarCashHeight));
            }
        });

        totalText = view.findViewById(R.id.total_text);
        if(getActivity() != null){

            // check if this is the first time in car cash
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("flags", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // Both keys include the account's email address, so the help opens once for each
            // account and again whenever the stored version differs from AppData's.
            if(isFirstTimeInCarCash()){

                //this is the first time in car cash
                helpIconIv.performClick();
                // Saving the flag and the current version means the next visit shows help only
                // after the version changes.
                editor.putBoolean("id:1_firstTimeInCarCash_" + Cust.getInstance().getEmailAddr(),false);
                editor.putString("id:1_carCashVersion_" + Cust.getInstance().getEmailAddr(), AppData.getInstance().getVersion());
                editor.apply();

            }else if(!getLastVersion().equals(AppData.getInstance().getVersion()) ){
                // this is not the first time but the version has changed
                helpIconIv.performClick();
                editor.putBoolean("id:1_firstTimeInCarCash_" + Cust.getInstance().getEmailAddr(),false);
                editor.putString("id:1_carCashVersion_" + Cust.getInstance().getEmailAddr(), AppData.getInstance().getVersion());
                editor.apply();
            }
        }

        // The adapter is built here from cached data that has a market list, otherwise when a
        // response brings one.
        if (DataManager.getInstance().custCarCash != null && DataManager.getInstance().custCarCash.getMarketList() != null) {
            carCashListAdapter = new CarCashListAdapter(getContext(),DataManager.getInstance().custCarCash.getMarketList(),this);
            requestCarCashRecyclerView.setAdapter(carCashListAdapter);
        }
        setHeightToViews();

    }

    /**
     * Heights can only be computed after layout, because mainLayout reports zero before that. For
     * example, if mainLayout is 1200 px and dp2px returns 316 and 180 for 158 and 90 dp, the
     * scroll view gets 884 px and the list area 1020 px.
     */
    private void setHeightToViews() {

        if (getContext() == null) {
            return;
        }

        ViewTreeObserver vto = mainLayout.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (getContext() != null) {
                            int value = mainLayout.getHeight() - (GlobalFunctionManager.dp2px(getContext().getResources(),158));
                            expandableListViewScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,value));
                            selectCarCashHeight = (mainLayout.getHeight() - GlobalFunctionManager.dp2px(getContext().getResources(),90));
                            requestCarCashRecyclerViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, selectCarCashHeight));
                        }
                        // Removed after the first pass, because the setLayoutParams calls above
                        // cause new layout passes that would run this again.
                        mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });


    }

    /**
     * Scrolls mainLayout so the button sits 8 dp below the top. For example, a button top of 900
     * px with 8 dp at 16 px animates scrollY to 884.
     */
    private void showCarCashList(){
        if (getContext() == null) {
            return;
        }
        int scrollY = showCarCashListBtn.getTop() - GlobalFunctionManager.dp2px(getContext().getResources(), 8);
        ObjectAnimator.ofInt(mainLayout, 
                "scrollY",  scrollY)
                .setDuration(500).start();

        showCarCashListBtn.setOnClickListener(v -> closeCarCashList());

        showCarCashListBtn.setText(getString(R.string.close_requests_list));

        showCarCashListBtn.setBackgroundResource(R.drawable.gray_color_rounded_corners);
        // Moves focus to mainLayout, so the search field's focus listener puts the list back to
        // selectCarCashHeight.
        mainLayout.requestFocus();
    }

    private void closeCarCashList() {
        int scrollY = 0;
        ObjectAnimator.ofInt(mainLayout,
                "scrollY",  scrollY)
                .setDuration(500).start();

        GlobalFunctionManager.hideKeyboardFromFragment(getContext());
        // Clearing the text fires onTextChanged, and an empty constraint makes the adapter show
        // every market again.
        searchCarCashEt.setText("");


        showCarCashListBtn.setOnClickListener(v -> showCarCashList());

        showCarCashListBtn.setText(getString(R.string.request_car_cash));

        showCarCashListBtn.setBackgroundResource(R.drawable.turquoise_color_rounded_corners);

    }

    /**
     * Rebuilds every group view from custCarCash; lastPosition is reset because the old indices no
     * longer match the new views.
     */
    @SuppressLint("SetTextI18n")
    private void updateUI () {
        if(getActivity() == null){
            return;
        }
        expandableListViewLayout.removeAllViews();
        lastPosition = -1;
        // Locale.ENGLISH keeps a dot decimal separator on any device locale; a total of 12.5 shows
        // as the dollar_sign string followed by 12.50.
        totalCarCash.setText(getActivity().getResources().getString(R.string.dollar_sign) +
                String.format(Locale.ENGLISH,"%.2f",custCarCash.getTotalAmount()));
        customExpandableRecyclerViewArrayList = new ArrayList<>();
        for(int i = 0; i < custCarCash.expandableListDetail().size(); i++){
            customExpandableRecyclerView = new CustomExpandableRecyclerView(getActivity(), custCarCash.expandableListDetail().get(i));
            customExpandableRecyclerViewArrayList.add(customExpandableRecyclerView);
            customExpandableRecyclerView.setPositionInTheArray(customExpandableRecyclerViewArrayList.size()-1);
            // The loop index is copied into a local so each click lambda captures its own group
            // position.
            int position = i;
            customExpandableRecyclerView.titleFrameLayout.setOnClickListener(v -> itemClick(position));
        }
        for (int i = 0; i < customExpandableRecyclerViewArrayList.size(); i++) {
            expandableListViewLayout.addView(customExpandableRecyclerViewArrayList.get(i));
        }

        // A single group is opened without animation and recorded in lastPosition so itemClick can
        // close it later.
        if(customExpandableRecyclerViewArrayList.size() == 1){
            customExpandableRecyclerViewArrayList.get(0).openRecyclerView(false);
            lastPosition = 0;
        }
        expandableListViewScrollView.scrollTo(0,0);

    }

    @Override
    public void connectionManagerDidReceiveResponse(JSONObject result, boolean success, ConnectionManager.ConnectionType connectionType, boolean silentMode) {
         // Only CustCarCashList responses are handled. The indicator is hidden before the null
         // check so it never stays up on an empty result.
         if(connectionType == ConnectionManager.ConnectionType.CustCarCashList) {
             IndicatorManager.hideIndication();
             if (result == null) {
                 return;
             }
             JSONParser jsonParser = new JSONParser(result);

             if(success){
                 // The DataManager copy is used when present; otherwise the response data is
                 // parsed into a new object.
                 if (DataManager.getInstance().custCarCash != null) {
                     custCarCash = DataManager.getInstance().custCarCash;

                 } else {
                     custCarCash = new CustCarCash(jsonParser.getData());
                 }
                 // The adapter is built at most once, the first time a market list is available.
                 if (carCashListAdapter == null && custCarCash.getMarketList() != null) {
                     carCashListAdapter = new CarCashListAdapter(getContext(), custCarCash.getMarketList(), this);
                     requestCarCashRecyclerView.setAdapter(carCashListAdapter);
                 }

                 // After a request, the server message is shown, and closing it sends a plain
                 // refresh and scrolls the list away; an ordinary refresh just redraws.
                 if(!custCarCash.isRequestCarCash()){
                     updateUI();
                 }else{
                     CustomDialog customDialog = new CustomDialog(getContext(), getResources().getString(R.string.car_cash_request), jsonParser.getResultMessage());
                     customDialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close), v -> {
                         CarCashListRequest(false);
                         closeCarCashList();
                         customDialog.hide();
                     });
                     customDialog.showDialog(getContext());
                 }

             }else{
                 // Failures are shown only when the call was not silent.
                 if(!silentMode){
                     CustomDialog customDialog = new CustomDialog(getContext(),jsonParser.getResultTitle(),new JSONParser(result).getResultMessage());
                     customDialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close), v -> customDialog.hide());
                     customDialog.showDialog(getContext());
                 }
             }
         }
    }

    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject result, boolean success, boolean silentMode) {
    }

    /**
     * Opens a dialog for CAR_CASH_LINK sized to the screen height in pixels; its close button
     * clears theUserFirstClick.
     */
    public void showHelp() {

        DisplayMetrics displayMetrics = new DisplayMetrics();

        if (getActivity() == null) {
            return;
        }

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;

        CustomDialog customDialog = new CustomDialog(getContext(), Constatns.CAR_CASH_LINK, height, true);
        customDialog.addButton(CustomDialog.ButtonType.Destructive, getResources().getString(R.string.close), v -> {
            theUserFirstClick = false;
            customDialog.hide();
        });
        customDialog.showDialog(getContext());


    }

    /**
     * Stores the tapped market's id on custCarCash before sending, so the request carries it.
     */
    @Override
    public void carCashClickOnItemFromTheList(int id) {
        custCarCash.setRequestedMarket(id);
        CarCashListRequest(true);

    }

    /**
     * A single call serves both a plain refresh and a car-cash request; the flag set on
     * custCarCash and the indicator text tell them apart. Nothing is sent when the fragment is
     * detached.
     */
    public void CarCashListRequest(boolean requestCarCash) {
        if (getContext() == null) {
            return;
        }
        if(requestCarCash){
            // Takes focus from the search field so its list height is restored.
            mainLayout.requestFocus();
            IndicatorManager.showIndication(getContext(),getResources().getString(R.string.requesting_car_cash));
            custCarCash.setRequestCarCash(true);
        }else {
            IndicatorManager.showIndication(getContext(), getResources().getString(R.string.updating_your_info));
            custCarCash.setRequestCarCash(false);
        }
        ConnectionManager.instance.custCarCashList(getContext(),custCarCash,this,false);
    }

    /**
     * Accordion behaviour, so at most one group is open. For example, with group 1 open, tapping 3
     * closes 1 and opens 3; tapping 3 again closes it and sets lastPosition to -1.
     */
    public void itemClick(int pos){

        CustomExpandableRecyclerView temp = customExpandableRecyclerViewArrayList.get(pos);
        if(lastPosition == -1){
            temp.openRecyclerView(true);
            lastPosition = temp.getPositionInTheArray();
        }else{
            if (lastPosition == temp.getPositionInTheArray()) {
                // The same group can be recorded but closed by its own toggle, so its open state
                // decides the action.
                if (temp.IS_IT_OPEN == true) {
                    temp.closeRecyclerView(true);
                    lastPosition = -1;
                } else {
                    temp.openRecyclerView(true);
                    lastPosition = temp.getPositionInTheArray();
                }
            } else {
                customExpandableRecyclerViewArrayList.get(lastPosition).closeRecyclerView(true);
                temp.openRecyclerView(true);
                lastPosition = temp.getPositionInTheArray();
            }
        }
    }

    /**
     * Counts as a first visit when no flag is stored for this account or when no context exists.
     */
    public boolean isFirstTimeInCarCash(){
        if(getContext() == null)
            return true;

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("flags", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("id:1_firstTimeInCarCash_" + Cust.getInstance().getEmailAddr(),true);
    }

    /**
     * Returns the app version saved when help last opened automatically, or a default when none is
     * stored.
     */
    public String getLastVersion(){
        if(getContext() == null)
            return "0.00";

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("flags", Context.MODE_PRIVATE);
        return sharedPreferences.getString("id:1_carCashVersion_" + Cust.getInstance().getEmailAddr(),"0.0");
    }
}
