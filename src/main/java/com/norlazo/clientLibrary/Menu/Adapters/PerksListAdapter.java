/*
 * RecyclerView adapter that lists perks with a logo, distance, category, description and name;
 * tapping a row opens PerkDetailsActivity with that perk. It keeps two list references:
 * originalArray for the full data and items for what is shown. The constructor and updateList
 * point both at the same list, and the filter rebuilds items from originalArray by
 * case-insensitive substring matching over category, description, address and name. The context
 * must be an Activity because the click handler casts it to call overridePendingTransition.
 */
package com.norlazo.clientLibrary.Menu.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Menu.Activities.PerkDetailsActivity;
import com.norlazo.clientLibrary.Modules.Perk;
import com.norlazo.clientLibrary.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PerksListAdapter extends RecyclerView.Adapter<PerksListAdapter.CustomViewHolder> implements Filterable {

    private Context mContext;

    /**
     * items is what getItemCount and onBindViewHolder read; originalArray is the full set the
     * filter searches. Both can refer to the same list object.
     */
    private ArrayList<Perk> items, originalArray;


    /**
     * The caller's list is stored by reference for both fields, not copied.
     */
    public PerksListAdapter(Context mContext, ArrayList<Perk> items) {
        this.mContext = mContext;
        this.originalArray = items;
        this.items = items;
    }


    class CustomViewHolder extends RecyclerView.ViewHolder {

        ImageView businessImg;
        TextView perkLocation;
        TextView subText;
        TextView titelText;
        LinearLayout mainLayout;
        TextView perkCategoryText;

        public CustomViewHolder(View itemView) {
            super(itemView);
            businessImg = itemView.findViewById(R.id.business_img);
            perkLocation = itemView.findViewById(R.id.perk_location_text);
            subText = itemView.findViewById(R.id.sub_text);
            titelText = itemView.findViewById(R.id.titel_text);
            mainLayout = itemView.findViewById(R.id.main_layout);
            perkCategoryText = itemView.findViewById(R.id.perk_category_text);
        }
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent for correct layout params but attachToRoot false, because
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.perks_list_adapter_layout, parent, false);
        return new CustomViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder viewHolder, int i) {
        final Perk perk = items.get(i);

        Glide.with(mContext).load(perk.getBusinessLogoUrl()).apply(RequestOptions.placeholderOf(R.drawable.perk_small)).
                into(viewHolder.businessImg);

        viewHolder.perkLocation.setVisibility(View.VISIBLE);

        // Distance is 0 when the perk has no address; otherwise it needs DataManager's current map
        // location to be set.
        float distance = perk.getAddr() != null ? GlobalFunctionManager.getDistanceBetweenTwoCoordinates(DataManager.getInstance().currentLocationOnMap.getLatLng(),
                perk.getAddr().getLatLng(), false) : 0;
        // Locale.ENGLISH keeps a dot as the decimal separator; e.g. 2.345 is shown as "2.3 mi ".
        viewHolder.perkLocation.setText(String.format(Locale.ENGLISH, "%.1f", distance) + " mi ");
        viewHolder.perkCategoryText.setText(perk.getCategory());

        // Visibility is set in both branches because holders are recycled, so a row without a
        // description must hide text left by an earlier binding.
        if (perk.getBusinessDesc() != null && !perk.getBusinessDesc().isEmpty()) {
            viewHolder.subText.setVisibility(View.VISIBLE);
            viewHolder.subText.setText(perk.getBusinessDesc());
        } else {
            viewHolder.subText.setVisibility(View.GONE);
        }

        viewHolder.titelText.setText(perk.getBusinessName());

        // The lambda captures this binding's perk; rebinding the holder replaces the listener, so
        // a tap always opens the perk currently shown.
        viewHolder.mainLayout.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, PerkDetailsActivity.class);
            intent.putExtra("perk", perk);
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.right_in, R.anim.left_out);
        });
    }

    /**
     * Replaces both references and redraws, which drops any filtered view currently shown.
     */
    public void updateList(ArrayList<Perk> data) {
        this.originalArray = data;
        this.items = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();

                List<Perk> filteredArrayList = new ArrayList<>();
                if (charSequence == null || charSequence.toString().length() == 0) {
                    //no filter
                    filteredArrayList.addAll(originalArray);
                } else {
                    //apply filter

                    for (int i = 0; i < originalArray.size(); i++) {

                        Perk perk = originalArray.get(i);

                        // Fields are joined without a separator, so a query can match across a
                        // boundary: category "Food" plus description "Deals" gives "FoodDeals",
                        // which matches "oddea".
                        String tempStr = "";

                        //add category to tempStr in order to filter by category too
                        tempStr += perk.getCategory() != null ? perk.getCategory() : "";

                        tempStr +=
                                perk.getBusinessDesc() != null ? perk.getBusinessDesc() : "";

                        tempStr += perk.getAddr() != null  ?
                                perk.getAddr().getAddressDescription() != null ?
                                perk.getAddr().getAddressDescription() : "" : "";

                        tempStr += perk.getBusinessName() != null ? perk.getBusinessName() : "";

                        // Both sides are lower-cased with the default locale, making the match
                        // case-insensitive.
                        if (tempStr.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            filteredArrayList.add(perk);
                        }
                    }
                }
                results.values = filteredArrayList;
                results.count = filteredArrayList.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                Log.d("TAG", "publishResults: " + constraint);
                if (constraint == null) {
                    items = new ArrayList<>(originalArray);
                }

                if (results.count > 0) {

                    items = (ArrayList<Perk>) results.values;


                } else {
                    items = new ArrayList<>();
                }

                notifyDataSetChanged();
            }
        };
    }
}
