/*
 * Turns a list of Fop cards into RecyclerView rows for a PaymentInformation screen and sends row
 * taps back to that activity through selectCard or moveToAddCard. getItemCount and getItemViewType
 * must agree: the first cardsList.size() positions are card rows, and at most one add row follows
 * them. onBindViewHolder fills a card row from its Fop and swipedPosition. In tutorial mode it
 * takes the first row's frame after layout and passes it to showTutorial. Besides the list itself,
 * only swipedPosition and tutorialShown change between binds.
 */
package com.norlazo.clientLibrary.ViewModules;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Modules.TripObjects.Fop;
import com.norlazo.clientLibrary.Modules.TutorialModuls.Lines;
import com.norlazo.clientLibrary.Modules.TutorialModuls.Rectangle;
import com.norlazo.clientLibrary.Modules.TutorialModuls.Text;
import com.norlazo.clientLibrary.Payment.Activities.AddingCardActivity;
import com.norlazo.clientLibrary.Payment.Activities.PaymentInformation;
import com.norlazo.clientLibrary.R;

import java.util.ArrayList;

/**
 * The saved cards of PaymentInformation, one row each (existing_credit_card_large_layout), then
 * an add-card row (add_new_card_large_layout) while fewer than two cards are saved. Tapping a
 * card returns it when the screen was opened for selection and opens it for editing otherwise;
 * the add row opens AddingCardActivity. In tutorial mode the rows take no taps, there is no add
 * row, and the first card is shown to PaymentInformation's tutorial once it is laid out.
 */
public class CreditCardsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * onCreateViewHolder chooses a layout by these view types, while onBindViewHolder tells rows
     * apart by holder class, so the two checks must stay in step.
     */
    private static final int TYPE_CARD = 0;
    private static final int TYPE_ADD_CARD = 1;

    /**
     * The row marked by a swipe, or -1 for none. PaymentInformation sets it and redraws; the
     * marked row shows its right panel instead of its left one.
     */
    public int swipedPosition = -1;

    private final PaymentInformation activity;
    /**
     * The caller's list object is kept as it is, not copied; updateList swaps in another one.
     */
    private ArrayList<Fop> cardsList;
    /**
     * Fixed for this adapter's lifetime; it decides what a tap on any card row does.
     */
    private final boolean forSelection;
    /**
     * Set to true once and never reset in this class, so each adapter starts the tutorial at most
     * once, even after updateList.
     */
    private boolean tutorialShown = false;

    public CreditCardsRecyclerAdapter(PaymentInformation activity, ArrayList<Fop> cardsList, boolean forSelection) {
        this.activity = activity;
        this.cardsList = cardsList;
        this.forSelection = forSelection;
    }

    /**
     * The swipe mark is cleared because the old index could name a different card in the new list,
     * or lie past its end. notifyDataSetChanged then rebinds every row.
     */
    public void updateList(ArrayList<Fop> cardsList) {
        this.cardsList = cardsList;
        swipedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * For example, with 0 or 1 saved card there is an add row, and with 2 or more there is none.
     * In tutorial mode there is never one, whatever the count.
     */
    private boolean showsAddRow() {
        return cardsList.size() < 2 && !DataManager.getInstance().isTutorialMode;
    }

    @Override
    public int getItemCount() {
        // One saved card outside tutorial mode gives 1 + 1 = 2 rows: the card at position 0 and
        // the add row at position 1.
        return cardsList.size() + (showsAddRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // This holds only because the add row, when present, is always the last position.
        return position < cardsList.size() ? TYPE_CARD : TYPE_ADD_CARD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params and leaves adding the view to RecyclerView.
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_ADD_CARD) {
            return new AddCardViewHolder(inflater.inflate(R.layout.add_new_card_large_layout, parent, false));
        }
        return new CardViewHolder(inflater.inflate(R.layout.existing_credit_card_large_layout, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The add row's tap starts AddingCardActivity with no extras, unlike the edit path below,
        // which adds the card and its index.
        if (holder instanceof AddCardViewHolder) {
            holder.itemView.setOnClickListener(v ->
                    activity.moveToAddCard(new Intent(activity, AddingCardActivity.class)));
            return;
        }

        CardViewHolder cardHolder = (CardViewHolder) holder;
        Fop fop = cardsList.get(position);

        cardHolder.cardLogo.setBackgroundResource(logoFor(fop.getFopCode()));
        // A null number becomes empty, so the row reads "**** **** **** " with nothing after it. A
        // number of four digits or fewer is shown whole, so "123" reads "**** **** **** 123".
        String number = fop.getCardNumber() != null ? fop.getCardNumber() : "";
        // Only the last four digits show, e.g. "4111111111111111" as "**** **** **** 1111".
        cardHolder.cardNumber.setText("**** **** **** " + (number.length() > 4 ? number.substring(number.length() - 4) : number));
        cardHolder.cardHolderName.setText(fop.getCardHolder());
        // Month and year are joined as the getters return them, with only a slash between them and
        // no padding added here.
        cardHolder.cardExpDate.setText(fop.getCardExpMonth() + "/" + fop.getCardExpYear());
        // The check mark marks the card charged automatically.
        cardHolder.greenCheckMark.setVisibility(fop.isAutoCharge() ? View.VISIBLE : View.GONE);

        // Rows are recycled, so both panels are set on every bind. Otherwise a reused row could
        // keep the swiped look of the card it showed before.
        boolean swiped = position == swipedPosition;
        // findViewById returns null when the inflated layout lacks that id, so these checks let a
        // layout without either panel still bind.
        if (cardHolder.leftLayout != null)
            cardHolder.leftLayout.setVisibility(swiped ? View.GONE : View.VISIBLE);
        if (cardHolder.rightLayout != null)
            cardHolder.rightLayout.setVisibility(swiped ? View.VISIBLE : View.GONE);

        if (DataManager.getInstance().isTutorialMode) {
            // The listener is cleared explicitly because a recycled holder may still carry the tap
            // handler from an earlier bind made outside tutorial mode.
            holder.itemView.setOnClickListener(null);
            if (position == 0 && !tutorialShown)
                showTutorialWhenLaidOut(holder.itemView);
            return;
        }

        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not captured at bind time, because rows can move
            // between the bind and the tap.
            int adapterPosition = holder.getAdapterPosition();
            // NO_POSITION covers a row that is being removed. The size check covers a tap on the
            // add row's position, or a list that shrank after the bind.
            if (adapterPosition == RecyclerView.NO_POSITION || adapterPosition >= cardsList.size())
                return;
            Fop card = cardsList.get(adapterPosition);
            // In selection mode the activity gets both the card and its index. Otherwise
            // AddingCardActivity opens with the card under "edit_card" and its index under
            // "cardPosition".
            if (forSelection) {
                activity.selectCard(card, adapterPosition);
            } else {
                Intent intent = new Intent(activity, AddingCardActivity.class);
                intent.putExtra("edit_card", card);
                intent.putExtra("cardPosition", adapterPosition);
                activity.moveToAddCard(intent);
            }
        });
    }

    /**
     * Returns 0 for a null or unrecognised code; setBackgroundResource takes 0 to mean no
     * background, so the logo area stays empty.
     */
    private static int logoFor(String fopCode) {
        if (fopCode == null)
            return 0;
        switch (fopCode) {
            case "AE":
                return R.drawable.american_express_logo;
            case "VI":
                return R.drawable.visa_logo;
            case "MC":
                return R.drawable.matercard_logo;
            case "DS":
                return R.drawable.discover_logo;
            case "DC":
                return R.drawable.diners_logo;
            default:
                return 0;
        }
    }

    /**
     * Frames the first card for the tutorial, with a pointer line up and to the left of it and
     * the caption at the line's end, in the coordinates of the activity's content view, where
     * the tutorial overlay is added.
     */
    private void showTutorialWhenLaidOut(View cardView) {
        // The flag is set before layout, not when the tutorial appears, so rebinding row 0 while
        // it waits does not register a second listener.
        tutorialShown = true;
        cardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout can fire before the row has been measured; with zero width the
                // listener stays registered and tries again on the next pass.
                if (cardView.getWidth() == 0)
                    return;
                // Removing itself first makes the tutorial run once, even though later layout
                // passes keep firing.
                cardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int[] cardLocation = new int[2];
                int[] contentLocation = new int[2];
                cardView.getLocationInWindow(cardLocation);
                // Both positions are window coordinates, and subtracting the content view's origin
                // makes them relative to it. For example, a card at (32, 400) in a window whose
                // content starts at (0, 72) gives left 32 and top 328.
                activity.findViewById(android.R.id.content).getLocationInWindow(contentLocation);
                float left = cardLocation[0] - contentLocation[0];
                float top = cardLocation[1] - contentLocation[1];

                Rectangle rectangle = new Rectangle();
                rectangle.setLeft(left);
                rectangle.setTop(top);
                rectangle.setRight(left + cardView.getWidth());
                rectangle.setBotton(top + cardView.getHeight());

                ArrayList<Lines> lines = new ArrayList<>();
                Lines line1 = new Lines();
                // Worked through at density 2, with the card's right edge at 1000 and bottom at
                // 600: line1 runs from (880, 620) to (820, 690), line2 runs on to (600, 690), and
                // the caption sits at (600, 680).
                line1.setStartX(rectangle.getRight() - dp(60));
                line1.setStartY(rectangle.getBotton() + dp(10));
                line1.setEndX(line1.getStartX() - dp(30));
                line1.setEndY(line1.getStartY() + dp(35));
                lines.add(line1);
                Lines line2 = new Lines();
                line2.setStartX(line1.getEndX());
                line2.setStartY(line1.getEndY());
                line2.setEndX(line1.getEndX() - dp(110));
                line2.setEndY(line1.getEndY());
                lines.add(line2);

                Text text = new Text();
                text.setText(activity.getResources().getString(R.string.edit_credit_card));
                text.setPointX(line2.getEndX());
                text.setPointY(line2.getEndY() - dp(5));

                // The rectangle, both line segments and the caption all go to the activity in one
                // call, after every coordinate has been computed.
                activity.showTutorial(rectangle, lines, text);
            }
        });
    }

    /**
     * Converts density-independent pixels to pixels with the current display metrics; for example
     * dp(10) is 30 on a density-3 screen.
     */
    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    /**
     * Each view is looked up once when the row is created, so binding does not search the view
     * tree again; leftLayout and rightLayout may be null.
     */
    static class CardViewHolder extends RecyclerView.ViewHolder {
        TextView cardNumber;
        TextView cardHolderName;
        TextView cardExpDate;
        ImageView cardLogo;
        ImageView greenCheckMark;
        RelativeLayout leftLayout;
        RelativeLayout rightLayout;

        CardViewHolder(View itemView) {
            super(itemView);
            cardNumber = itemView.findViewById(R.id.card_number_text);
            cardHolderName = itemView.findViewById(R.id.card_holder_name);
            cardExpDate = itemView.findViewById(R.id.card_exp_date);
            cardLogo = itemView.findViewById(R.id.card_logo);
            greenCheckMark = itemView.findViewById(R.id.green_check_Mark);
            leftLayout = itemView.findViewById(R.id.left_relativelayout);
            rightLayout = itemView.findViewById(R.id.right_relative_layout);
        }
    }

    /**
     * Holds nothing; its class alone marks the add row for the instanceof check in
     * onBindViewHolder.
     */
    static class AddCardViewHolder extends RecyclerView.ViewHolder {
        AddCardViewHolder(View itemView) {
            super(itemView);
        }
    }
}
