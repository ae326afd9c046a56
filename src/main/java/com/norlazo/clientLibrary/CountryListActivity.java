/*
 * Shows a country picker that switches between two lists. One list shows popular countries and
 * then all countries under sticky section headers. The other shows search results, and it is
 * visible only while the search box holds text. Each keystroke runs filterCountries on a
 * background AsyncTask. That call replaces countryListHolder, and onPostExecute then binds a new
 * CountriesRecyclerAdapter to the new list. Both the close button and a tap on a country in the
 * sectioned list end in passInfo, which returns the choice in the "countryDetails" extra and
 * finishes the activity.
 */
package com.norlazo.clientLibrary;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlazo.clientLibrary.BaseObjects.BaseActivity;
import com.norlazo.clientLibrary.CustomedViews.Favorite.Library.StickyLayoutManager;
import com.norlazo.clientLibrary.CustomedViews.Favorite.TopSnappedStickyLayoutManager;
import com.norlazo.clientLibrary.CustomedViews.ListHeader;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Modules.CountryDetails;
import com.norlazo.clientLibrary.Payment.Activities.CountriesRecyclerAdapter;

import java.util.ArrayList;

public class CountryListActivity extends BaseActivity {

    RecyclerView allListRecyclerView;
    ArrayList<Object> fullListView;
    StickyLayoutManager layoutManager;
    RecyclerView countries_recyclerView;
    /**
     * Current search results. filterCountries swaps in a new list instead of changing this one, so
     * whatever adapter is bound keeps showing the old list until it is rebound.
     */
    ArrayList countryListHolder;
    ArrayList<CountryDetails> countryList;
    ConstraintLayout mainLayout;
    TextView closeListBtn;
    EditText inputSearch;
    LinearLayout recyclerWrapper;
    CountriesRecyclerAdapter adapter;
    CountryListRecyclerAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_country_list);
        mainLayout = findViewById(R.id.main_layout);
        mainLayout.requestFocus();

        countryList = DataManager.getInstance().countries;

        allListRecyclerView = findViewById(R.id.full_country_list);
        // The adapter is built first because TopSnappedStickyLayoutManager takes it to find header
        // positions.
        listAdapter = new CountryListRecyclerAdapter(this, getFullArrayList());
        layoutManager = new TopSnappedStickyLayoutManager(this, listAdapter);
        allListRecyclerView.setLayoutManager(layoutManager);
        allListRecyclerView.setAdapter(listAdapter);


        countries_recyclerView = findViewById(R.id.countries_recyclerView);
        // A copy of the shared country list, so the search list starts out separate from
        // DataManager's own list.
        countryListHolder = new ArrayList(DataManager.getInstance().countries);
        adapter = new CountriesRecyclerAdapter(this, countryListHolder);
        countries_recyclerView.setAdapter(adapter);
        countries_recyclerView.setLayoutManager(new LinearLayoutManager(this));

        closeListBtn = findViewById(R.id.close_list);
        recyclerWrapper = findViewById(R.id.recycler_wrapper);
        // Closing returns result code 0 (Activity.RESULT_CANCELED) with a null country extra.
        closeListBtn.setOnClickListener(view -> passInfo(0, null));

        inputSearch = findViewById(R.id.search_country);

        Drawable search = GlobalFunctionManager.flipDrawable(this, R.drawable.search_icon);
        // Falls back to the unflipped icon when flipDrawable returns null.
        if (search == null) search = this.getResources().getDrawable(R.drawable.search_icon);
        // Bounds must be set by hand because setCompoundDrawables draws the drawable at its
        // current bounds. Here they make a 13dp square.
        search.setBounds(0, 0, GlobalFunctionManager.dp2px(getResources(), 13), GlobalFunctionManager.dp2px(getResources(), 13));
        inputSearch.setCompoundDrawables(search, null, null, null);
        inputSearch.setCompoundDrawablePadding(GlobalFunctionManager.dp2px(getResources(), 6));
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            @SuppressLint("StaticFieldLeak")
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


                // With no text, the full sectioned list is shown and the search results wrapper is
                // hidden.
                if (charSequence.length() == 0) {
                    allListRecyclerView.setVisibility(View.VISIBLE);
                    recyclerWrapper.setVisibility(View.GONE);
                } else {
                    allListRecyclerView.setVisibility(View.GONE);
                    recyclerWrapper.setVisibility(View.VISIBLE);
                    // SERIAL_EXECUTOR runs the filter tasks one at a time in the order they were
                    // typed. The last onPostExecute therefore binds the results for the latest
                    // query.
                    new AsyncTask<String, String, String>() {

                        @Override
                        protected String doInBackground(String... voids) {
                            // voids[0] is the query passed to executeOnExecutor.
                            filterCountries(voids[0]);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);

                            // A new adapter is needed because countryListHolder now points to a
                            // different list object than the one the previous adapter holds.
                            adapter = new CountriesRecyclerAdapter(CountryListActivity.this, countryListHolder);
                            countries_recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                        }
                    }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, charSequence.toString());
                }
            }
        });


    }

    /**
     * Builds a header, the popular countries, a second header, then every country. For example, 3
     * popular countries and 200 countries give 205 items, with the headers at positions 0 and 4.
     * Calling it again replaces fullListView.
     */
    public ArrayList<Object> getFullArrayList() {
        fullListView = new ArrayList<>();
        fullListView.add(new ListHeader(getResources().getString(R.string.popular_countries)));
        fullListView.addAll(DataManager.getInstance().popularCountries);
        fullListView.add(new ListHeader(getResources().getString(R.string.all_countries)));
        fullListView.addAll(DataManager.getInstance().countries);

        return fullListView;
    }


    /**
     * Matches by case-insensitive substring on either the code or the name. For example, the query
     * "Ger" is lowered to "ger" and keeps any country whose lowered name or code contains "ger". A
     * null code or name is replaced first, so toLowerCase cannot throw.
     */
    public void filterCountries(String query) {
        ArrayList filtered = new ArrayList<>();
        for (int i = 0; i < DataManager.getInstance().countries.size(); i++) {
            CountryDetails cd = DataManager.getInstance().countries.get(i);
            String code = cd.getCode() != null ? cd.getCode() : "";
            String name = cd.getName() != null ? cd.getName() : "";
            if (code.toLowerCase().contains(query.toLowerCase()) || name.toLowerCase().contains(query.toLowerCase())) {
                filtered.add(cd);
            }
        }
        // Runs on the background thread. Only the reference is swapped here; rebinding happens on
        // the UI thread in onPostExecute.
        countryListHolder = filtered;
    }

    /**
     * code becomes the activity result code. cd may be null, as it is when the list is closed.
     */
    public void passInfo(int code, CountryDetails cd) {
        Intent intent = new Intent();
        intent.putExtra("countryDetails", cd);
        setResult(code, intent);
        finish();
    }


}
