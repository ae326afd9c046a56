/*
 * Supplies the pages of a horizontal card pager, turning each entry of the given list into either
 * a saved-card page or an add-card page. A null entry, or a list with a single entry, yields the
 * add-card layout, and tapping it calls the listener's addCard. Any other entry is drawn as a card
 * with logo, masked number, expiry and holder. The view fields are reassigned on every
 * instantiateItem call, so setExistingCardInformation must run right after they are looked up; it
 * then always fills the page being created. Page widths drop below the full pager width once the
 * list holds more than one entry.
 */
package com.norlazo.clientLibrary.Payment.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Modules.TripObjects.Fop;
import com.norlazo.clientLibrary.R;

import java.util.ArrayList;

public class ExistingCreditCardsAdapter extends PagerAdapter {

    /**
     * Left and right panels of the most recently built card page; which one is shown depends on
     * whether the card sits at position 0.
     */
    public RelativeLayout leftRelativelyExistingCard;
    public RelativeLayout rightRelativelyExistingCard;
    public RelativeLayout rightRelativelayoutNewCard;
    /**
     * Read once from the isTablet resource; on tablets the panels are forced to 295 dp and each
     * page takes 0.67 of the pager width.
     */
    boolean tabletSize;
    /**
     * List shared with the caller rather than copied; each entry is either a Fop or null.
     */
    ArrayList fopList;
    Context mContext;
    LayoutInflater layoutInflater;
    TextView ccNumber, ccExpdate, ccHolder;
    ImageView ccLogo, greenCheckMark;
    private ExistingCreditCardsAdapterListener mListener;

    public ExistingCreditCardsAdapter(ArrayList fopListNew, Context context, ExistingCreditCardsAdapterListener listener) {
        fopList = fopListNew;
        mContext = context;
        mListener = listener;
        tabletSize = mContext.getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    public int getCount() {
        return fopList.size();
    }

    public ArrayList getFopList() {
        return fopList;
    }

    @Override
    public boolean isViewFromObject(View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Both layouts are inflated for every position, but only the one that is returned is
        // attached to the container.
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.add_new_card_large_layout, container, false);

        rightRelativelayoutNewCard = (RelativeLayout) view.findViewById(R.id.right_relativelayout_new_card);
        if (tabletSize) {
            rightRelativelayoutNewCard.getLayoutParams().width = GlobalFunctionManager.dp2px(mContext.getResources(), 295);
        }

        // Tapping anywhere on the add-card page asks the listener to start adding a card.
        view.setOnClickListener(v -> mListener.addCard());

        final View view2 = layoutInflater.inflate(R.layout.existing_credit_card_large_layout, container, false);

        ccNumber = view2.findViewById(R.id.card_number_text);
        ccHolder = view2.findViewById(R.id.card_holder_name);
        ccExpdate = view2.findViewById(R.id.card_exp_date);
        ccLogo = view2.findViewById(R.id.card_logo);
        greenCheckMark = view2.findViewById(R.id.green_check_Mark);

        leftRelativelyExistingCard = view2.findViewById(R.id.left_relativelayout);
        rightRelativelyExistingCard = view2.findViewById(R.id.right_relative_layout);
        if (tabletSize) {
            leftRelativelyExistingCard.getLayoutParams().width = GlobalFunctionManager.dp2px(mContext.getResources(), 295);
            rightRelativelyExistingCard.getLayoutParams().width = GlobalFunctionManager.dp2px(mContext.getResources(), 295);
        }

        // Reported on every page creation before any branch, so the listener also hears of it for
        // add-card pages.
        mListener.cardAvailable();

        // A single-entry list always shows the add-card page at full width with its right-hand
        // new-card panel hidden, whatever the entry holds; the fragment builds such a list only
        // when no card is saved.
        if (getFopList().size() == 1) {
            rightRelativelayoutNewCard.setVisibility(View.GONE);
            container.addView(view);
            return view;
        }
        rightRelativelayoutNewCard.setVisibility(View.VISIBLE);
        // With two or more entries, a null slot, such as the padding after a single saved card,
        // becomes the add-card page with its right panel visible.
        if (fopList.get(position) == null) {
            container.addView(view);
            return view;
        }

        setExistingCardInformation(position);

        container.addView(view2);

        // Only the card at position 0 keeps its check mark visible at creation; the fragment's
        // page listener toggles the marks afterwards.
        if (position == 1) {
            greenCheckMark.setVisibility(View.GONE);
        }

        return view2;
    }

    @Override
    public float getPageWidth(int position) {
        if (getFopList().size() == 1) {
            return 1f;
        }
        if (tabletSize) {
            return (0.67f);
        }
        // For two or more entries on a phone, the width comes from the float stored in the
        // credit_card_screen dimension, read through TypedValue rather than as a pixel size.
        TypedValue outValue = new TypedValue();
        mContext.getResources().getValue(R.dimen.credit_card_screen, outValue, true);
        return (outValue.getFloat());
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((LinearLayout) object);
    }

    @SuppressLint("SetTextI18n")
    private void setExistingCardInformation(int position) {
        if (fopList.get(position) instanceof Fop) {
            Fop fop = (Fop) fopList.get(position);
            // Known codes pick a brand logo; any other code leaves the logo view without a
            // background.
            switch (fop.getFopCode()) {
                case "AE":
                    ccLogo.setBackgroundResource(R.drawable.american_express_logo);
                    break;
                case "VI":
                    ccLogo.setBackgroundResource(R.drawable.visa_logo);
                    break;
                case "MC":
                    ccLogo.setBackgroundResource(R.drawable.matercard_logo);
                    break;
                case "DS":
                    ccLogo.setBackgroundResource(R.drawable.discover_logo);
                    break;
                case "DC":
                    ccLogo.setBackgroundResource(R.drawable.diners_logo);
                    break;
            }
            // The first card uses the left panel and every later card the right panel, so the two
            // card pages are laid out differently.
            if (position == 0) {
                leftRelativelyExistingCard.setVisibility(View.VISIBLE);
                rightRelativelyExistingCard.setVisibility(View.GONE);
            } else {
                leftRelativelyExistingCard.setVisibility(View.GONE);
                rightRelativelyExistingCard.setVisibility(View.VISIBLE);
            }
            ccExpdate.setText(fop.getCardExpMonth() + "/" + fop.getCardExpYear());
            // Keeps only the last four characters, so a number ending 1234 shows as **** **** ****
            // 1234.
            ccNumber.setText("**** **** **** " + fop.getCardNumber().substring(fop.getCardNumber().length() - 4));
            ccHolder.setText(fop.getCardHolder());
        }
    }

    /**
     * Implemented by the fragment: addCard opens the add-card screen and cardAvailable refreshes
     * the host's pay button.
     */
    public interface ExistingCreditCardsAdapterListener {
        void addCard();

        void cardAvailable();
    }
}
