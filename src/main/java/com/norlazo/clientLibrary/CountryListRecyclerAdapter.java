/*
 * Supplies rows for the sectioned country list, which mixes ListHeader and CountryDetails items.
 * Each item type maps to its own view type, layout and holder class. getAdapterData hands the same
 * backing list to the sticky header layout manager through StickyHeaderHandler, which is how it
 * locates headers. Tapping a country casts the context to CountryListActivity and calls passInfo
 * with -1 (Activity.RESULT_OK). The context given to the constructor must therefore be that
 * activity, or the tap fails with a ClassCastException.
 */
package com.norlazo.clientLibrary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.norlazo.clientLibrary.CustomedViews.Favorite.Library.Exposed.StickyHeaderHandler;
import com.norlazo.clientLibrary.CustomedViews.ListHeader;
import com.norlazo.clientLibrary.Modules.CountryDetails;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.ArrayList;
import java.util.List;

public class CountryListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderHandler {
    private Context mCtx;
    private ArrayList<Object> listItems;

    CountryListRecyclerAdapter(Context mCtx, ArrayList<Object> listItems) {
        this.mCtx = mCtx;
        // Stores the caller's list itself, so changes the caller makes to it show up here.
        this.listItems = listItems;
    }

    @Override
    public int getItemViewType(int position) {
        if (listItems.get(position) instanceof CountryDetails) {
            return 0;
        } else if (listItems.get(position) instanceof ListHeader) {
            return 1;
        } else {
            return -1;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_country_layout, parent, false);
                return new CountryListRecyclerAdapter.CountryViewHolder(v);
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header, parent, false);
                return new CountryListRecyclerAdapter.ListHeaderViewHolder(v);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Marks the holder as not recyclable, so RecyclerView does not reuse it to show a
        // different position.
        holder.setIsRecyclable(false);
        ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
        viewBinderHelper.setOpenOnlyOne(true);

        if (listItems.get(position) instanceof ListHeader) {
            ((ListHeaderViewHolder) holder).title.setText(((ListHeader) listItems.get(position)).getHeaderText());
        } else if (listItems.get(position) instanceof CountryDetails) {
            CountryDetails location = ((CountryDetails) listItems.get(position));
            // Glide loads the flag image asynchronously into the row's ImageView.
            RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(mCtx).load(location.getFlagUrl());
            drawableRequestBuilder.into(((CountryViewHolder) holder).countryImage);
            ((CountryViewHolder) holder).countryName.setText(location.getName());
            ((CountryViewHolder) holder).countryCode.setText(location.getCode());

            ((CountryViewHolder) holder).mainLayout.setOnClickListener(view -> ((CountryListActivity) mCtx).passInfo(-1, location));
        }
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    @Override
    public List<?> getAdapterData() {
        return listItems;
    }


    /**
     * Holds the flag, name and code views of single_country_layout. Its main_layout receives the
     * tap listener.
     */
    class CountryViewHolder extends RecyclerView.ViewHolder {

        ImageView countryImage;
        TextView countryName;
        TextView countryCode;
        ConstraintLayout mainLayout;

        public CountryViewHolder(View itemView) {
            super(itemView);

            countryImage = itemView.findViewById(R.id.country_flag);
            countryName = itemView.findViewById(R.id.country_name);
            countryCode = itemView.findViewById(R.id.country_code);
            mainLayout = itemView.findViewById(R.id.main_layout);
        }

    }

    /**
     * Holds the title view of list_header.
     */
    class ListHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        public ListHeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv);
        }

    }

}
