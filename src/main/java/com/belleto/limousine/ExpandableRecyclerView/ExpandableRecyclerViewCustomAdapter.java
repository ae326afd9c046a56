/*
 * Shows one row per CarCash in a fixed array, inflating the row layout into
 * ExpandableRecyclerViewAdapterViewHolder and filling its three text views on bind.
 */
package com.belleto.limousine.ExpandableRecyclerView;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.norlazo.clientLibrary.Modules.CarCash;
import com.belleto.limousine.R;

import java.util.Locale;

public class ExpandableRecyclerViewCustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final CarCash[] carCashArray;

    public ExpandableRecyclerViewCustomAdapter(CarCash[] carCashArray) {
        this.carCashArray = carCashArray;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false so RecyclerView attaches the row itself, while the parent's layout
        // params still apply.
        return new ExpandableRecyclerViewAdapterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.expandable_recycler_view_adapter_view_holder, viewGroup, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        CarCash carCash = carCashArray[i];
        final ExpandableRecyclerViewAdapterViewHolder expandableRecyclerViewAdapterViewHolder = (ExpandableRecyclerViewAdapterViewHolder) viewHolder;
        expandableRecyclerViewAdapterViewHolder.descriptionTextView.setText(carCash.getCarCashDescription());
        // Locale.ENGLISH keeps a period as the decimal separator whatever the device locale; an
        // amount of 12.5 shows as $12.50.
        expandableRecyclerViewAdapterViewHolder.amountTextView.setText("$" + String.format(Locale.ENGLISH, "%.2f", carCash.getCarCashAmount()));
        expandableRecyclerViewAdapterViewHolder.expirationTextView.setText(carCash.getExpiresDate());
    }

    @Override
    public int getItemCount() {
        // Row count follows the array length, so an empty array shows no rows.
        return carCashArray.length;
    }
}
