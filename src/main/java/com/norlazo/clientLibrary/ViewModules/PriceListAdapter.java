/*
 * Binds a list of priced car types to RecyclerView rows and lets a signed-in user pick one.
 * carTypeList keeps the full list, while mylist is what is shown. Selecting a car shrinks mylist
 * to that car alone, and deselecting restores a fresh copy of carTypeList. Each toggle reports the
 * car and its new state to the CarSelectionClickInteractionListener and then rebinds all rows.
 * diSelect performs the same undo from outside the adapter and only works once some car has been
 * selected by a click.
 */
package com.norlazo.clientLibrary.ViewModules;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Modules.Price;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.TripCreator.Activities.MapActivity;

import java.util.ArrayList;
import java.util.Locale;

import me.grantland.widget.AutofitTextView;

public class PriceListAdapter extends RecyclerView.Adapter<PriceListAdapter.CustomViewHolder> {

    /**
     * Full set of car types as passed in. It is never modified here and is cloned whenever the
     * display must go back to all cars.
     */
    private ArrayList<Price> carTypeList;
    /**
     * Rows actually displayed. It is a shallow copy, so its Price objects are the same instances
     * as in carTypeList and selection flags set through one list show in the other.
     */
    private ArrayList<Price> mylist;
    private Context mContext;
    CarSelectionClickInteractionListener mListner;
    /**
     * Last car selected by a click. It stays set after a click deselect, and diSelect dereferences
     * it.
     */
    private Price carForDeselect;
    /**
     * Set on selection and left set by a click deselect, so the next unselected bind at position 0
     * plays the reverse transition. diSelect clears it to skip that animation.
     */
    private boolean isCarSelected =false;


    public PriceListAdapter(Context context, ArrayList<Price> carTypeList, CarSelectionClickInteractionListener listener) {
        this.carTypeList = carTypeList;
        mylist = (ArrayList<Price>) carTypeList.clone();

        mContext = context;
        mListner = listener;

    }



    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.single_available_service_car, viewGroup, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;

    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder viewHolder, int position) {
        // Positions index mylist, not carTypeList, so while a car is selected position 0 is the
        // only row.
        final Price pr = mylist.get(position);

        // Selected rows swap the header to a transition drawable and animate it over 400 ms; the
        // unselected branch later reverses it.
        if (pr.isSelected()){
            viewHolder.singleCarHeader.setBackground(ContextCompat.getDrawable(mContext,R.drawable.price_list_item_color_animation));
            TransitionDrawable background = (TransitionDrawable) viewHolder.singleCarHeader.getBackground();


            background.startTransition(400);
            viewHolder.car_select_btn.setBackground(mContext.getResources().getDrawable(R.drawable.turquise_border_white_background_rectangle));
            viewHolder.carTitle.setTextColor(Color.BLACK);
            viewHolder.carPrice.setTextColor(Color.BLACK);
            viewHolder.confirmIcon.setVisibility(View.VISIBLE);
            viewHolder.noAvailableAutoFitTextView.setVisibility(View.GONE);
            viewHolder.car_select_btn.setVisibility(View.VISIBLE);

        }
        else {
            // The previously selected car's header still holds the transition; animate it back
            if (isCarSelected && 0 == position){
                // Cleared so only the first rebind after a click deselect reverses. Later binds at
                // position 0 get the plain grey header.
                isCarSelected =false;
                TransitionDrawable animDrawable = (TransitionDrawable) viewHolder.singleCarHeader.getBackground();
                animDrawable.reverseTransition(400);

            }
            else  viewHolder.singleCarHeader.setBackground(ContextCompat.getDrawable(mContext,R.drawable.grey_car_selected_header_top_round_corner));
            viewHolder.car_select_btn.setBackground(ContextCompat.getDrawable(mContext,R.drawable.turquoise_color_rounded_corners));
            viewHolder.carTitle.setTextColor(Color.BLACK);
            viewHolder.carPrice.setTextColor(Color.BLACK);
            viewHolder.confirmIcon.setVisibility(View.GONE);
            viewHolder.noAvailableAutoFitTextView.setVisibility(View.GONE);
            viewHolder.car_select_btn.setVisibility(View.VISIBLE);

            // Unavailable cars hide the select button, so they cannot be picked from this row.
            if (!pr.isAvailable()) {
                viewHolder.car_select_btn.setVisibility(View.GONE);
                viewHolder.noAvailableAutoFitTextView.setVisibility(View.VISIBLE);

            }

        }
        Glide.with(mContext).load(pr.getPictureUrl()).into(viewHolder.carImage);
        viewHolder.pplCount.setText("" + pr.getMaxPassengers());
        viewHolder.lggCount.setText("" + pr.getMaxLuggage());
        // INVISIBLE rather than GONE keeps the wheelchair views' space in the layout when a car
        // takes no wheelchairs.
        if (pr.getMaxWeelchairs() == 0) {
            viewHolder.wheelchairCount.setVisibility(View.INVISIBLE);
            viewHolder.wheelchairIcon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.wheelchairCount.setVisibility(View.VISIBLE);
            viewHolder.wheelchairIcon.setVisibility(View.VISIBLE);
            viewHolder.wheelchairCount.setText("" + pr.getMaxWeelchairs());
        }
        String CarTypeTitle = pr.getCarClassDesc();
        viewHolder.carTitle.setText(CarTypeTitle);

        double price;
        // A missing fare shows as 0.00. Locale.ENGLISH fixes a dot separator, so a fare of 12.5
        // displays as the dollar_sign string followed by 12.50.
        if (pr.getFare() == null) price = 0;
        else price = pr.getFare().getFareForDisplay();
        String priceText = mContext.getResources().getString(R.string.dollar_sign) + String.format(Locale.ENGLISH, "%.2f", price);
        viewHolder.carPrice.setText(priceText);

        viewHolder.car_select_btn.setOnClickListener(v -> {
            // Guests are sent to connect instead of selecting. The cast requires the adapter's
            // context to be a MapActivity.
            if (Cust.getInstance().isGuestUser())
                GlobalFunctionManager.moveGuestToConnectActivity((MapActivity) mContext);
            else {
                pr.setSelected(!pr.isSelected());
                // Selecting leaves only this car in mylist, so getItemCount becomes 1 and the bind
                // at position 0 shows it as selected.
                if (pr.isSelected()) {
                    pr.setSelected(true);
                    mylist.clear();
                    mylist.add(pr);
                    isCarSelected =true;
                    carForDeselect =pr;
                }
                else {
                    pr.setSelected(false);
                    // Deselecting rebuilds mylist from carTypeList, bringing every car back;
                    // isCarSelected stays true here so the reverse animation runs.
                    mylist = (ArrayList<Price>) carTypeList.clone();
                }

                // The listener hears of the change before the rows are rebound.
                mListner.resetRecyclerView(pr,pr.isSelected());
                notifyDataSetChanged();
            }
        });
    }


    @Override
    public int getItemCount() {
        // This is 1 while a car is selected and the full count otherwise.
        return mylist.size();
    }


    public interface CarSelectionClickInteractionListener {
        void resetRecyclerView(Price selectedCar,boolean isSelected);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        ImageView carImage;
        ImageView confirmIcon;
        ImageView wheelchairIcon;
        TextView pplCount, wheelchairCount, lggCount, car_select_btn, carTitle, carPrice;
        RelativeLayout singleCarHeader;
        AutofitTextView noAvailableAutoFitTextView;

        public CustomViewHolder(View view) {
            super(view);

            carImage = view.findViewById(R.id.car_image);
            pplCount = view.findViewById(R.id.ppl_count);
            wheelchairCount = view.findViewById(R.id.wheelchair_count);
            lggCount = view.findViewById(R.id.lgg_count);
            car_select_btn = view.findViewById(R.id.car_select_btn);
            carTitle = view.findViewById(R.id.car_title);
            carPrice = view.findViewById(R.id.car_price);
            singleCarHeader = view.findViewById(R.id.single_car_header);
            confirmIcon = view.findViewById(R.id.confirmed_icon);
            // Tints the confirm_blue drawable with pick_up_blue each time a holder is created.
            GlobalFunctionManager.changeColorOfDrawable(mContext.getResources().getDrawable(R.drawable.confirm_blue), mContext.getResources().getColor(R.color.pick_up_blue));
            wheelchairIcon = view.findViewById(R.id.wheelchair_icon);
            noAvailableAutoFitTextView = view.findViewById(R.id.no_available_auto_fit_text_view);
        }
    }

    /**
     * Requires a car to have been selected by a click, otherwise carForDeselect is null. It
     * restores the full list without the reverse animation, because isCarSelected is cleared
     * before the rebind.
     */
    public void diSelect() {
        carForDeselect.setSelected(false);
        mylist = (ArrayList<Price>) carTypeList.clone();
        isCarSelected =false;
        mListner.resetRecyclerView(carForDeselect,carForDeselect.isSelected());
        notifyDataSetChanged();
    }

}
