/*
 * Shows a list of "arriving from" strings and filters them with a case-insensitive substring
 * match. Two lists are kept: items is what is shown, and originalList is the unfiltered source.
 * getView, getItem and getCount all read items, so filtering works by replacing items. Both start
 * as the caller's list, and updateList replaces both together.
 */
package com.norlazo.clientLibrary.TripCreator.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.norlazo.clientLibrary.R;

import java.util.ArrayList;
import java.util.List;

public class ArrivingFromListAdapter extends ArrayAdapter<String> implements Filterable {
    public static String TAG = "ArrivingFromListAdapter";

    private ArrayList<String> items;
    private ArrayList<String> originalList;


    /**
     * items, originalList and the superclass all hold the same list the caller passed in.
     */
    public ArrivingFromListAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        originalList = items;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        View view;
        final ViewHolder viewHolder;

        // A new row is inflated only when there is no view to reuse; a reused row gets its
        // ViewHolder back from the tag instead of calling findViewById again.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.arriving_from_list_adapter, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textView = view.findViewById(R.id.arriving_from_text_view);
            view.setTag(viewHolder);

        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        String arrivingFrom = items.get(position);
        if (arrivingFrom != null) {
            viewHolder.textView.setText(arrivingFrom);
        }
        return view;
    }

    @Nullable
    @Override
    public String getItem(int position) {
        // Overridden together with getCount, so the adapter reads the filtered items list rather
        // than the list given to the superclass.
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * One Filter instance is created per adapter and returned by every getFilter call.
     */
    Filter filter = new Filter() {

        //Automatic on background thread
        protected FilterResults performFiltering(CharSequence constraint) {
            Log.d(TAG, "performFiltering: " + constraint);

            FilterResults filterResults = new FilterResults();
            List<String> tempList = new ArrayList<>();

            // A null or empty query adds nothing, so tempList stays empty and publishResults shows
            // no rows.
            if (constraint != null && constraint.toString().length() != 0) {

                for (int i = 0; i < originalList.size(); i++) {
                    String predictionItem = originalList.get(i);
                    // Both sides are lowercased, so for example "par" matches "Paris".
                    if (predictionItem.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        tempList.add(predictionItem);
                    }
                }

            }

            filterResults.values = tempList;
            filterResults.count = tempList.size();
            return filterResults;
        }


        // this is UI thread
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Log.d(TAG, "publishResults: " + constraint);
            // For a null query this copy is made, but the count is zero, so the branch below
            // replaces it with an empty list.
            if (constraint == null) {
                Log.d(TAG, "publishResultsA: ");
                items = new ArrayList<>(originalList);
            }
            if (results.count > 0) {
                Log.d(TAG, "publishResultsB: ");
                // After this, items is the filter's own list, while originalList still holds every
                // entry for the next search.
                items = (ArrayList<String>) results.values;
            } else {
                Log.d(TAG, "publishResultsC: ");
                items = new ArrayList<>();
            }

            notifyDataSetChanged();

        }
    };

    static class ViewHolder {
        TextView textView;
    }

    /**
     * Replaces both lists, so later searches run against the new predictions.
     */
    public void updateList(ArrayList<String> listPredictions) {
        this.originalList = listPredictions;
        this.items = listPredictions;
        this.notifyDataSetChanged();

    }
}
