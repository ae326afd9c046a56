/*
 * Lists markets by name and filters them by case-insensitive substring, reporting a tapped
 * market's id to the listener. carCashItem holds the constructor's full array and every filter
 * pass starts from it, while items is the shown subset that each publish replaces. Rows are
 * rebound through notifyDataSetChanged after each filter.
 */
package com.belleto.limousine;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.norlazo.clientLibrary.Modules.Market;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CarCashListAdapter extends RecyclerView.Adapter<CarCashListAdapter.RecyclerViewHolder> implements Filterable {

    private Context ctx;
    private Market[] carCashItem;
    /**
     * The shown subset; getItemCount and onBindViewHolder both read it.
     */
    private ArrayList<Market> items;

    private CarCashListAdapterInterface mListener;

    CarCashListAdapter(Context ctx , Market[]carCashItem, CarCashListAdapterInterface mListener){

                this.ctx= ctx;
                this.carCashItem= carCashItem;
                this.items = new ArrayList<>(Arrays.asList(carCashItem));
                this.mListener = mListener;

    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.car_cash_list_recycler_view_adapter,parent,false);
                return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewHolder holder, final int position) {

            // Marks the holder as not recyclable, so its view is not reused for other rows.
            holder.setIsRecyclable(false);

            holder.listItemText.setText(items.get(position).getName());


            try {
                // The id is read from items when tapped, and items is the list currently published
                // by the filter.
                holder.listItemText.setOnClickListener(v -> mListener.carCashClickOnItemFromTheList(items.get(position).getId()));
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<Market> items = new ArrayList<>(Arrays.asList(carCashItem));
                List<Market> suggestions = new ArrayList<>();

                // A null or empty query returns a copy of every market.
                if(constraint == null || constraint.toString().length() == 0){
                    suggestions = (List<Market>) items.clone();
                }
                else{
                    Market filterPattern = null;

                    for(int x = 0 ; x < items.size(); x++ ){
                        filterPattern = items.get(x);
                        // A null name is treated as empty, so it never matches a non-empty query.
                        // For example, "TOWN" matches "Downtown" because both sides are
                        // lowercased.
                        String name = filterPattern.getName() != null ? filterPattern.getName() : "";
                        if(name.toLowerCase().contains(constraint.toString().toLowerCase())){
                            suggestions.add(filterPattern);
                        }
                    }
                }

                results.values = suggestions;
                results.count = suggestions.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if(constraint == null){
                    items = new ArrayList<>(Arrays.asList(carCashItem));
                }
                // Zero matches give an empty list rather than the full one.
                if(results.count > 0){
                    items = (ArrayList<Market>)results.values;
                }else{
                    items = new ArrayList<>();
                }

                notifyDataSetChanged();

            }
        };
    }

    static class RecyclerViewHolder extends RecyclerView.ViewHolder{

        TextView listItemText;
        RecyclerViewHolder(View view){
            super(view);
            listItemText = (TextView)view.findViewById(R.id.list_text_view);
        }
    }

    public interface CarCashListAdapterInterface {
        void carCashClickOnItemFromTheList(int id);
    }
}
