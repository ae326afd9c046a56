/*
 * Binds a list of CountryDetails to rows that show a flag image, a code and a name, and reports a
 * tapped country back to its host screen. The adapter keeps the list reference it was constructed
 * with, so getItemCount and onBindViewHolder both read that same list. The flag is loaded
 * asynchronously with Glide, while code and name are set directly on the row's text views. A row
 * click calls passInfo on the context only when that context is a CountryListActivity.
 */
package com.norlazo.clientLibrary.Payment.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norlazo.clientLibrary.CountryListActivity;
import com.norlazo.clientLibrary.Modules.CountryDetails;
import com.norlazo.clientLibrary.R;

import java.util.ArrayList;

public class CountriesRecyclerAdapter extends RecyclerView.Adapter<CountriesRecyclerAdapter.CustomViewHolder> {

    private ArrayList<CountryDetails> countries;
    private Context mContext;
    String TAG = "adapter";

    public static ArrayList<CountryDetails> temporarylist;

    public CountriesRecyclerAdapter(Context context, ArrayList<CountryDetails> countries) {
        this.countries = countries;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_country_layout, null);
        CustomViewHolder viewHolder = new CustomViewHolder(v);
        return viewHolder;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        CountryDetails country = countries.get(position);

        Log.d(TAG, "onBindViewHolderCountries: " + country.getFlagUrl());

        // The same default flag is shown while the image loads and if the load fails, so a row is
        // not left without a flag.
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.default_flag);
        options.error(R.drawable.default_flag);

        Glide.with(mContext)
                .setDefaultRequestOptions(options)
                .load(country.getFlagUrl())
                .into(holder.countryFlag);
        holder.countryCode.setText(country.getCode());
        holder.countryName.setText(country.getName());

        // The lambda captures this row's country, so the click reports the item bound here. -1
        // goes as passInfo's first argument, and in any other host the click does nothing.
        holder.itemView.setOnClickListener((View.OnClickListener) view -> {
            if (mContext instanceof CountryListActivity) {
                ((CountryListActivity) mContext).passInfo(-1, country);
            }
        });


    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected ImageView countryFlag;
        protected TextView countryCode, countryName;

        public CustomViewHolder(View view) {

            super(view);
            this.countryFlag = (ImageView) view.findViewById(R.id.country_flag);
            // setClipToOutline exists from API 21, so older devices skip it and draw the flag
            // unclipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                countryFlag.setClipToOutline(true);
            }

            this.countryName = (TextView) view.findViewById(R.id.country_name);
            this.countryCode = (TextView) view.findViewById(R.id.country_code);

        }
    }
}
