/*
 * Hosts the payment card pager and keeps it in step with the shared card list held by DataManager.
 * setAdapder copies at most the first two saved cards, padding with null, into a new
 * ExistingCreditCardsAdapter, whose callbacks open the add-card screen or refresh the host's pay
 * button. Page changes report the selected Fop to the host activity, which must be
 * AddTipsAndTollsActivity or PayForRideActivity. When the add-card screen returns a card, it
 * replaces saved cards with the same sequence, goes to the front of the shared list, and the pager
 * is rebuilt. A server response carried back is shown in a dialog.
 */
package com.norlazo.clientLibrary.Payment.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Modules.TripObjects.Fop;
import com.norlazo.clientLibrary.Payment.Activities.AddingCardActivity;
import com.norlazo.clientLibrary.Payment.Adapters.ExistingCreditCardsAdapter;
import com.norlazo.clientLibrary.Payment.AddTipsAndTollsActivity;
import com.norlazo.clientLibrary.Payment.PayForRideActivity;
import com.norlazo.clientLibrary.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CardsAndTripDetailsFragment extends Fragment {

    /**
     * Request code for the add-card screen; onActivityResult does not check it and handles
     * whatever data comes back.
     */
    public static final int ADD_CARD = 10;
    ViewPager creditCardsViewPager;
    ExistingCreditCardsAdapter ccAdapter;
    LinearLayoutManager layoutManager;
    public boolean isTipAndToll = false;
    OnCardAndInfoInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cards_and_trip_details, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        creditCardsViewPager = view.findViewById(R.id.credit_cards_view_pager);
        setAdapder();
        creditCardsViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Check marks are toggled only when the shared list holds exactly two cards, using
                // the pager's children at indexes 0 and 1.
                if (DataManager.getInstance().fopList.size() == 2) {
                    View ccView = creditCardsViewPager.getChildAt(0);
                    View ccView1 = creditCardsViewPager.getChildAt(1);
                    ImageView greenCheckMarkone = ccView.findViewById(R.id.green_check_Mark);
                    ImageView greenCheckMarktwo = ccView1.findViewById(R.id.green_check_Mark);
                    if (position == 0) {
                        greenCheckMarkone.setVisibility(View.VISIBLE);
                        greenCheckMarktwo.setVisibility(View.GONE);
                    } else {
                        greenCheckMarkone.setVisibility(View.GONE);
                        greenCheckMarktwo.setVisibility(View.VISIBLE);
                    }
                }
                // Reports the Fop at the current item; when the add-card page is current this
                // entry is null.
                mListener.onCardChangeListenerInteraction((Fop) ccAdapter.getFopList().get(creditCardsViewPager.getCurrentItem()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Gives the card under the pager's current item, or null when the add-card page is showing;
     * ccAdapter must already exist, which setAdapder ensures only once a context is available.
     */
    public Fop returnFopForPayment() {
        return (Fop) ccAdapter.getFopList().get(creditCardsViewPager.getCurrentItem());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only these two activity types are accepted as the listener; any other host throws at
        // attach time, even if it implements the interface.
        if (context instanceof AddTipsAndTollsActivity || context instanceof PayForRideActivity) {
            mListener = (OnCardAndInfoInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCardAndInfoInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here, so the adapter and pager callbacks that call mListener rely on the
        // fragment still being attached.
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returned card arrives as JSON under the fop extra.
        if (data != null && data.getStringExtra("fop") != null) {
            try {
                JSONObject responseObject = new JSONObject(data.getStringExtra("fop"));
                Fop newFop = new Fop(responseObject);
                // Drops saved cards whose sequence matches the new card, then inserts the new card
                // first, so re-saving the second card makes it the first page instead of
                // duplicating it.
                for (int i = 0; i < DataManager.getInstance().fopList.size(); i++) {
                    if (newFop.getCardSeq() == DataManager.getInstance().fopList.get(i).getCardSeq()) {
                        DataManager.getInstance().fopList.remove(i);
                    }
                }
                DataManager.getInstance().fopList.add(0, newFop);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even if parsing failed, rebuilding the pager from whatever the shared list now
            // holds.
            setAdapder();
        }

        // Any returned data is also checked for a serverResponse extra, whose result title and
        // message are shown in a dialog with a close button.
        if (data != null) {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(data.getStringExtra("serverResponse"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObj != null) {
                JSONParser jsonParser = new JSONParser(jsonObj);
                // The dialog needs a context, so it is skipped once the fragment is detached.
                if (getContext() != null) {
                    final CustomDialog customDialog = new CustomDialog(getContext(),
                            jsonParser.getResultTitle(), jsonParser.getResultMessage());
                    customDialog.addButton(CustomDialog.ButtonType.Cancel,
                            getContext().getResources().getString(R.string.close),
                            v -> customDialog.hide());
                    customDialog.showDialog(getContext());
                }
            }
        }
    }

    public void setAdapder() {
        // Up to two saved cards; a null entry shows the add-card page
        ArrayList<Fop> fopList = new ArrayList<>();
        // For example, no saved cards gives [null], one card gives [card, null], and three cards
        // give only the first two.
        if (DataManager.getInstance().fopList.size() == 0) {
            fopList.add(null);
        } else {
            for (int k = 0; k < 2; k++) {
                if (DataManager.getInstance().fopList.size() > k && DataManager.getInstance().fopList.get(k) != null) {
                    fopList.add(k, DataManager.getInstance().fopList.get(k));
                } else {
                    fopList.add(k, null);
                }
            }
        }
        // Without a context the list is built but no adapter is made, so the previous ccAdapter
        // stays in place.
        if (getContext() == null)
            return;
        ccAdapter = new ExistingCreditCardsAdapter(fopList, getContext(), new ExistingCreditCardsAdapter.ExistingCreditCardsAdapterListener() {

            @Override
            public void addCard() {
                Intent intent = new Intent(getContext(), AddingCardActivity.class);
                // The new card comes back through onActivityResult under the ADD_CARD request
                // code.
                startActivityForResult(intent, ADD_CARD);
                if (getContext() != null) {
                    ((Activity) getContext()).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }

            @Override
            public void cardAvailable() {
                // Called each time the adapter creates a page.
                mListener.updatePayButton();
            }
        });
        creditCardsViewPager.setAdapter(ccAdapter);
    }

    /**
     * Implemented by the host activity, which onAttach checks by class.
     */
    public interface OnCardAndInfoInteractionListener {

        void onCardChangeListenerInteraction(Fop fop);

        void updatePayButton();
    }
}
