/*
 * Row holder for the CarCash list: looks up the description, amount and expiration text views once
 * when created, so binding only has to set text on these fields.
 */
package com.belleto.limousine.ExpandableRecyclerView;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belleto.limousine.R;

public class ExpandableRecyclerViewAdapterViewHolder extends RecyclerView.ViewHolder {
    public TextView descriptionTextView;
    public TextView amountTextView;
    public TextView expirationTextView;

    public ExpandableRecyclerViewAdapterViewHolder(View itemView) {
        super(itemView);
        descriptionTextView = itemView.findViewById(R.id.description_text_view);
        amountTextView = itemView.findViewById(R.id.amount_text_view);
        expirationTextView = itemView.findViewById(R.id.expiration_text_view);
    }
}
