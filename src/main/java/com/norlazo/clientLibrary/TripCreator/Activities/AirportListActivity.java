/*
 * Shows a searchable list of airports and hands the chosen one back to the calling screen.
 * onCreate copies the DataManager's service airport list into completeList and gives it to a
 * CombinedAirportsAdapter. Each change to the search field's text runs the adapter's filter with
 * that text. selectAirport sets the result and finishes: RESULT_OK with the airport in the
 * "airport" extra, or RESULT_CANCELED when it gets null.
 */
package com.norlazo.clientLibrary.TripCreator.Activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.norlazo.clientLibrary.BaseObjects.BaseActivity;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Modules.Airport;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.TripCreator.Adapters.CombinedAirportsAdapter;

import java.util.ArrayList;

public class AirportListActivity extends BaseActivity {
    public static String TAG = "airportListActivity";
    ConstraintLayout mainLayout;
    RecyclerView recView;
    EditText searchAirportEt;
    CombinedAirportsAdapter adapter;

    /**
     * Own list filled once in onCreate with the shared airports, so later changes to DataManager's
     * list do not reach this screen.
     */
    ArrayList<Object> completeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airport_list3);
        mainLayout = findViewById(R.id.main_layout);
        mainLayout.requestFocus();
        recView = (RecyclerView) findViewById(R.id.airportRecyclerList);

        searchAirportEt = findViewById(R.id.search_airport_et);


        // flipDrawable can return null, and then the unflipped search icon is used instead.
        Drawable drawable = GlobalFunctionManager.flipDrawable(this, R.drawable.search_icon);
        if (drawable == null) {
            drawable = getResources().getDrawable(R.drawable.search_icon);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set first;
        // here they are a 13dp square.
        drawable.setBounds(0, 0,
                GlobalFunctionManager.dp2px(getResources(),13),
                GlobalFunctionManager.dp2px(getResources(),13));
        searchAirportEt.setCompoundDrawables(drawable, null, null, null);
        searchAirportEt.setCompoundDrawablePadding(GlobalFunctionManager.dp2px(getResources(),6));

        completeList = new ArrayList<>();
        completeList.addAll(DataManager.getInstance().serviceAirportList);
        adapter = new CombinedAirportsAdapter(completeList, this);
        recView.setAdapter(adapter);
        recView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false));
        searchAirportEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including when the text becomes empty, and passes the whole
                // current text, not just the changed part.
                adapter.getFilter().filter(s);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Done only clears focus; returning false leaves the keyboard action's default handling in
        // place.
        searchAirportEt.setOnEditorActionListener((textView, actionID, keyEvent) -> {
            if (actionID == EditorInfo.IME_ACTION_DONE){
                searchAirportEt.clearFocus();
            }
            return false;
        });
    }

    /**
     * A null airport means the user picked nothing, so the caller gets RESULT_CANCELED with an
     * empty intent; otherwise the Airport travels in the "airport" extra.
     */
    public void selectAirport (Airport selectedAirport){
        Intent returnIntent = new Intent();
        if (selectedAirport ==null)
            setResult(RESULT_CANCELED,returnIntent);
        else {
            returnIntent.putExtra("airport", selectedAirport);
            setResult(RESULT_OK, returnIntent);
        }
        AirportListActivity.this.finish();
    }


}
