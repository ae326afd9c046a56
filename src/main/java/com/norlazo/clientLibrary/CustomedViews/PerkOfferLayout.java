/*
 * Shows one PerkOffer by inflating perk_offer_layout into this layout. Glide loads the offer
 * image, showing the perk_small placeholder until the load finishes. The description, terms and
 * expiry views are filled only when their strings are non-null and non-empty, and are GONE
 * otherwise. The divider is hidden when the caller asks for it.
 */
package com.norlazo.clientLibrary.CustomedViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norlazo.clientLibrary.Modules.PerkOffer;
import com.norlazo.clientLibrary.R;

public class PerkOfferLayout extends LinearLayout {

    private PerkOffer perkOffer;

    //Class Constructor
    public PerkOfferLayout(Context mCtx, PerkOffer perkOffer, boolean removeDivider) {
        super(mCtx);
        this.perkOffer = perkOffer;

        createView(mCtx, removeDivider);
    }

    //Method To Initialize Views
    private void createView(Context mctx, boolean removeDivider) {
        LayoutInflater layoutInflater = (LayoutInflater)
                mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // If no inflater is returned, nothing is added and the layout stays empty.
        if (layoutInflater != null) {
            View view = layoutInflater.inflate(R.layout.perk_offer_layout, null);

            ImageView offerImageView = view.findViewById(R.id.offer_img);
            TextView offerDescTextView = view.findViewById(R.id.offer_desc);
            TextView offerTermsTextView = view.findViewById(R.id.offer_terms);
            TextView offerExpTextView = view.findViewById(R.id.offer_exp);
            View divideView = view.findViewById(R.id.divider_view);

            if (removeDivider) {
                // GONE also frees the divider's space, so the last offer in a list shows no
                // trailing line.
                divideView.setVisibility(GONE);
            }

            Glide.with(mctx)
                    .load(perkOffer.getPerkImageUrl())
                    .apply(RequestOptions.placeholderOf(R.drawable.perk_small))
                    .into(offerImageView);

            //Set The Text View Data
            if (perkOffer.getPerkDesc() != null && !perkOffer.getPerkDesc().isEmpty()) {
                offerDescTextView.setText(perkOffer.getPerkDesc());
            } else {
                offerDescTextView.setVisibility(GONE);
            }
            if (perkOffer.getPerkTerms() != null && !perkOffer.getPerkTerms().isEmpty()) {
                offerTermsTextView.setText(perkOffer.getPerkTerms());
            } else {
                offerTermsTextView.setVisibility(GONE);
            }
            if (perkOffer.getPerkExp() != null && !perkOffer.getPerkExp().isEmpty()) {
                // The expiry text is the localized perk_expires string, a space, then the offer's
                // expiry value.
                String perkExpirationTextView = mctx.getResources().getString(R.string.perk_expires) + " " + perkOffer.getPerkExp();
                offerExpTextView.setText(perkExpirationTextView);
            } else {
                offerExpTextView.setVisibility(GONE);
            }

            // The inflated view fills this layout, and this layout spans the parent's width with
            // its height wrapping the content.
            view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(view);
        }
    }
}
