/*
 * Shows place search results in a RecyclerView, with an icon that depends on whether the result is
 * an airport or a place. The first row shows a title, and every row except the last shows a bottom
 * border. A tap calls MapActivity's searchAddressFragment, sending the airport object for airports
 * and the place ID for places, so ctx must be a MapActivity. updateList swaps in a new result list
 * and redraws all rows.
 */
package com.norlazo.clientLibrary.TripCreator.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlazo.clientLibrary.Modules.TutorialModuls.PlacesAddressObject;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.TripCreator.Activities.MapActivity;

import java.util.ArrayList;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context ctx;
    protected ArrayList<PlacesAddressObject> searchResultPredictionArrayList;

    public SearchResultAdapter(Context ctx, ArrayList<PlacesAddressObject> searchResultPredictionArrayList) {
        this.ctx = ctx;
        this.searchResultPredictionArrayList = searchResultPredictionArrayList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        // Every row uses the same layout and holder class; position alone decides what is shown in
        // it.
        return new HeaderViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        // Only the first row shows the title above the results.
        if (position == 0) {
            ((HeaderViewHolder) holder).titelTv.setVisibility(View.VISIBLE);

        } else {
            ((HeaderViewHolder) holder).titelTv.setVisibility(View.GONE);
        }

        // For example, with three results, rows 0 and 1 show the border and row 2 hides it.
        if (position == getItemCount() - 1) {
            ((HeaderViewHolder) holder).blackBorder.setVisibility(View.GONE);
        } else {
            ((HeaderViewHolder) holder).blackBorder.setVisibility(View.VISIBLE);
        }

        PlacesAddressObject p = searchResultPredictionArrayList.get(position);

        // The description is hidden here for airports, but the secondary-text check below then
        // sets its visibility again, so that check decides what is shown.
        if(p.isAirport()){
            ((HeaderViewHolder) holder).icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.search_airport_icon));
            ((HeaderViewHolder) holder).addressDescription.setVisibility(View.GONE);

        }else {
            ((HeaderViewHolder) holder).icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.search_place_icon));
            ((HeaderViewHolder) holder).addressDescription.setVisibility(View.VISIBLE);

        }
        ((HeaderViewHolder) holder).addressTitle.setText(p.getPrimaryText());
        if(p.getSecondaryText()!=null && !p.getSecondaryText().isEmpty()){
            ((HeaderViewHolder) holder).addressDescription.setText(p.getSecondaryText());
            ((HeaderViewHolder) holder).addressDescription.setVisibility(View.VISIBLE);
        }else {
            ((HeaderViewHolder) holder).addressDescription.setVisibility(View.GONE);
            ((HeaderViewHolder) holder).addressDescription.setText("");
        }

        // The lambda captures the PlacesAddressObject bound at this position, so after updateList
        // the rows must be rebound for clicks to match the new data.
        holder.itemView.setOnClickListener(view -> {
            if(p.isAirport()){
                ((MapActivity)ctx).searchAddressFragment.clickOnAirport(p.getAirport());
            }else{
                ((MapActivity)ctx).searchAddressFragment.clickOnSearchResult(p.getPlaceId());

            }
        });

    }


    @Override
    public int getItemCount() {
        return searchResultPredictionArrayList.size();
    }


    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titelTv, addressTitle, addressDescription;
        public View blackBorder;
        public ImageView icon;

        /**
         * The constructor is private, but the enclosing adapter can still call it because this is
         * an inner class.
         */
        private HeaderViewHolder(View itemView) {
            super(itemView);
            titelTv = itemView.findViewById(R.id.titel_tv);
            addressTitle = itemView.findViewById(R.id.tv);
            addressDescription = itemView.findViewById(R.id.country_name);
            blackBorder = itemView.findViewById(R.id.gray_border);
            icon= itemView.findViewById(R.id.icon_image_view);
        }
    }

    /**
     * Keeps a reference to the caller's list and redraws every row.
     */
    public void updateList(ArrayList<PlacesAddressObject> newSearchResultPredictionArrayList){
        searchResultPredictionArrayList = newSearchResultPredictionArrayList;
        notifyDataSetChanged();
    }
}
