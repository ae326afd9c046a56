/*
 * Shows a mixed list of ListHeader and Airport objects in a RecyclerView, with one layout for
 * headers and another for airports. getItemViewType returns 0 for a header and 1 for anything
 * else, and onCreateViewHolder chooses the layout from that value. Binding an airport looks up its
 * full record by code, copies the coordinates onto the list item, and on a tap hands the item to
 * AirportListActivity, so ctx must be that activity. The filter searches
 * DataManager.serviceAirportList by code or name, and an empty query restores the original mixed
 * list.
 */
package com.norlazo.clientLibrary.TripCreator.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.norlazo.clientLibrary.CustomedViews.ListHeader;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Modules.Airport;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.TripCreator.Activities.AirportListActivity;

import java.util.ArrayList;

public class CombinedAirportsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    String TAG = "airportListAdapter";
    ArrayList<Object> arrayList;
    /**
     * The unfiltered list that an empty query restores; it starts as the same list as arrayList.
     */
    ArrayList<Object> originList;
    Context ctx;

    public CombinedAirportsAdapter(ArrayList<Object> arrayList, Context ctx) {
        this.arrayList = arrayList;
        this.originList = arrayList;
        this.ctx = ctx;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_header, viewGroup, false);
                return new HeaderViewHolder(view);

            case 1:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_airport_display_layout, viewGroup, false);
                return new AirportViewHolder(view);

        }
        // Not reached in practice, because getItemViewType only returns 0 or 1.
        return null;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (arrayList.get(position) instanceof ListHeader) {
            ((HeaderViewHolder) viewHolder).listHeader.setText(((ListHeader) arrayList.get(position)).getHeaderText());

        } else if (arrayList.get(position) instanceof Airport) {

            Airport a = ((Airport) arrayList.get(position));
            // Looks up the full airport record by code in the all-airports list. If nothing is
            // found, the row stays blank and cannot be clicked.
            Airport airport = GlobalFunctionManager.getAirPortFromAirPortAllListByAirPortCode(a.getAirportCode());

            AirportViewHolder holder = (AirportViewHolder) viewHolder;
            // Text and the click listener are cleared first, so a recycled holder does not keep
            // the previous airport's data.
            holder.airportName.setText("");
            holder.airportDetails.setText("");
            viewHolder.itemView.setOnClickListener(null);

            if (airport != null) {
                // Copies the coordinates onto the list's own Airport object, so the object passed
                // to selectAirport carries them.
                a.setLatitude(airport.getLatitude());
                a.setLongitude(airport.getLongitude());
                // The name and details are only filled in when the looked-up record has a
                // non-empty full name.
                if (airport.getFullName() != null && !airport.getFullName().isEmpty()) {

                    AirportViewHolder itemHolder = (AirportViewHolder) viewHolder;
                    itemHolder.airportName.setText(airport.getFullName());
                    // The details line shows the list item's airport name, or the "click to
                    // select" string when that name is empty.
                    if (a.getAirportName() != null && a.getAirportName().length() != 0) {
                        itemHolder.airportDetails.setText(a.getAirportName());
                    } else {
                        itemHolder.airportDetails.setText(ctx.getResources().getString(R.string.click_to_select));
                    }
                }

                viewHolder.itemView.setOnClickListener(view ->
                        ((AirportListActivity) ctx).selectAirport(a));


            }

        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Any object that is not a ListHeader gets type 1, but onBindViewHolder only fills in Airport
     * objects.
     */
    public int getItemViewType(int position) {
        if (arrayList.get(position) instanceof ListHeader) {
            return 0;
        }
        return 1;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView listHeader;


        public HeaderViewHolder(View itemView) {
            super(itemView);
            listHeader = itemView.findViewById(R.id.tv);

        }
    }

    class AirportViewHolder extends RecyclerView.ViewHolder {
        TextView airportName, airportDetails;


        public AirportViewHolder(View itemView) {
            super(itemView);
            airportName = itemView.findViewById(R.id.airport_name);
            airportDetails = itemView.findViewById(R.id.airport_details);

        }
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            // Recreated at the start of each performFiltering run, so results from an earlier
            // query never carry over.
            ArrayList<Object> filterdNames = new ArrayList<>();

            //Automatic on background thread
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();

                filterdNames = new ArrayList<>();

                if (constraint != null && constraint.length() != 0) {


                    // Searches the service airport list rather than arrayList, so filtered results
                    // contain airports only and no headers.
                    for (int i = 0; i < DataManager.getInstance().serviceAirportList.size(); i++) {
                        Airport a = DataManager.getInstance().serviceAirportList.get(i);
                        Airport airportFromList = GlobalFunctionManager.getAirPortFromAirPortAllListByAirPortCode(a.getAirportCode());

                        // Airports missing from the all-airports list are skipped, even when their
                        // code matches.
                        if (airportFromList != null) {
                            a.setLongitude(airportFromList.getLongitude());
                            a.setLatitude(airportFromList.getLatitude());

                            String airportCode = (a.getAirportCode() != null) ? a.getAirportCode() : "";
                            String airportName = (a.getAirportName() != null) ? a.getAirportName() : "";

                            // For example, "lax" matches an airport with code "LAX" or a name
                            // containing "Lax".
                            if (airportCode.toLowerCase().contains(constraint.toString().toLowerCase()) ||
                                    airportName.toLowerCase().contains(constraint.toString().toLowerCase())) {
                                filterdNames.add(a);
                            }
                        }
                    }

                    filterResults.values = filterdNames;
                    filterResults.count = filterdNames.size();
                } else {
                    // An empty query returns the unfiltered list, including its headers.
                    filterResults.values = originList;
                    filterResults.count = originList.size();
                }
                return filterResults;
            }

            //Automatic on UI thread
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                Log.d(TAG, "publishResults: " + constraint);

                // Keeps the latest result list in a public field; arrayList only changes when that
                // result is non-null.
                temporarylist = (ArrayList<Object>) results.values;
                if (temporarylist != null) {
                    arrayList = (ArrayList<Object>) results.values;
                }

                // An empty query always restores originList itself, not a copy of it.
                if (constraint.length() == 0) {
                    arrayList = originList;
                }
                notifyDataSetChanged();
            }
        };
    }

    public ArrayList<Object> temporarylist;
}
