/*
 * Feeds a RecyclerView with a mixed list of addresses, recent trips, section headers, an
 * empty-list notice and an add-to-favorites row, and picks a layout for each item by its class.
 * getItemViewType and onCreateViewHolder map each class to one of five view types.
 * onBindViewHolder then casts the matching holder and hands addresses and trips to itemIsAddress
 * and itemIsTrip. Clicks go either to a FavoriteAndRecentActivity context or to the
 * searchAddressFragment of a MapActivity context, and most are blocked with a no-connection dialog
 * while NetworkChangeListenerBroadcast.haveConnection is false. In tutorial mode, layout callbacks
 * on rows 1, 3 and 6 fill shared fields with highlight geometry, and holders share
 * lastViewThatOpen and selectedPositionToRemove to track the swiped-open row.
 */
package com.norlazo.clientLibrary.TripCreator.Adapters;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlazo.clientLibrary.CustomedViews.AddToFavoriteObject;
import com.norlazo.clientLibrary.CustomedViews.EmptyListNotice;
import com.norlazo.clientLibrary.CustomedViews.Favorite.Library.Exposed.StickyHeaderHandler;
import com.norlazo.clientLibrary.CustomedViews.ListHeader;
import com.norlazo.clientLibrary.CustomedViews.onClickFarmLayout;
import com.norlazo.clientLibrary.CustomedViews.onClickLinearLayout;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.NetworkChangeListenerBroadcast;
import com.norlazo.clientLibrary.Modules.Addr;
import com.norlazo.clientLibrary.Modules.RecentTrip;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.Modules.TutorialModuls.Lines;
import com.norlazo.clientLibrary.Modules.TutorialModuls.Points;
import com.norlazo.clientLibrary.Modules.TutorialModuls.Rectangle;
import com.norlazo.clientLibrary.Modules.TutorialModuls.Text;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.TripCreator.Activities.FavoriteAndRecentActivity;
import com.norlazo.clientLibrary.TripCreator.Activities.MapActivity;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements StickyHeaderHandler through getAdapterData, which exposes the same list the adapter
 * binds from.
 */
public class FavoriteAndRecentRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderHandler {
    protected Context mCtx;
    /**
     * Holds the items in display order; an entry of any class other than the five handled ones
     * gets view type -1.
     */
    protected ArrayList<Object> listItems;
    protected RecyclerView mRecyclerView;
    /**
     * Adapter position of the row whose swipe menu was last opened, reset to -1 once a remove has
     * been dispatched.
     */
    protected int selectedPositionToRemove = -1;
    String TAG = "favAndRecentAdapter";
    /**
     * Only when true do SET_DROPOFF screens get the secondary color and red icons; while false,
     * only SET_PICKUP status changes colors.
     */
    protected boolean isFromSearch = false;
    /**
     * Swipe row currently open, shared by address and trip holders so that opening one closes the
     * other.
     */
    protected SwipeRevealLayout lastViewThatOpen = null;

    /**
     * Tutorial state written by the global-layout callbacks in itemIsAddress; depending on the
     * row, these fields are either replaced or mutated in place, and row 6 hands pointsArrayList
     * and the rectangle data to the activity.
     */
    protected ArrayList<Points> pointsArrayList = new ArrayList<>();
    protected Points point = new Points();
    protected Rectangle rectangle = new Rectangle();
    protected ArrayList<Lines> linesArrayList = new ArrayList<>();
    protected ArrayList<Lines> rectangleLinesArrayList = new ArrayList<>();

    protected Text pointText = new Text();
    protected Text rectanglePointText = new Text();
    protected Lines line1 = new Lines();
    protected Lines line2 = new Lines();

    /**
     * When true, the add-to-favorites row starts the add-from-map flow; when false, it opens the
     * airport-or-range popup.
     */
    private boolean showAddressFromMapButton;

    /**
     * The list is kept by reference here, whereas updateAdapter stores a copy.
     */
    public FavoriteAndRecentRecyclerAdapter(Context mCtx, ArrayList<Object> listItems, boolean showAddressFromMapButton) {
        this.mCtx = mCtx;
        this.listItems = listItems;
        this.showAddressFromMapButton = showAddressFromMapButton;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // View types must match getItemViewType: 0 address, 1 header, 2 trip, 3 empty notice, 4
        // add-to-favorite; type -1 falls to default and yields null.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_address_layout, parent, false);
                return new AddressViewHolder(view);
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header, parent, false);
                return new ListHeaderViewHolder(view);
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_trip_layout, parent, false);
                return new TripViewHolder(view);
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.no_address_layout, parent, false);
                return new EmptyListNoticeViewHolder(view);
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_to_fav_layout, parent, false);
                return new AddFavoriteToListViewHolder(view);
            default:
                return null;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so tutorial code in itemIsAddress can measure rows against the list's position on
        // screen; binding before attachment would leave it unset.
        this.mRecyclerView = recyclerView;
    }

    // bind data to item views/ view holder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With recycling off, each holder stays with the row it was bound for, so the listeners,
        // fixed heights and added views set during binding are not carried over to another item.
        holder.setIsRecyclable(false);
        ViewBinderHelper binderHelper = new ViewBinderHelper();
        binderHelper.setOpenOnlyOne(true);

        // Each check tests the item's class and casts the holder to the type onCreateViewHolder
        // made for it. If the classes no longer match, the ClassCastException is caught and
        // printed and the row stays unbound.
        try {
            if (listItems.get(position) instanceof Addr) {
                itemIsAddress(position, (AddressViewHolder) holder);
            }
            if (listItems.get(position) instanceof RecentTrip) {
                itemIsTrip(position, (TripViewHolder) holder);
            }
            if (listItems.get(position) instanceof ListHeader) {
                ((ListHeaderViewHolder) holder).terminalInfo.setText(((ListHeader) listItems.get(position)).getHeaderText());
            }
            if (listItems.get(position) instanceof EmptyListNotice) {
                ((EmptyListNoticeViewHolder) holder).terminalInfo.setText(((EmptyListNotice) listItems.get(position)).getEmptyListText());
            }
            if (listItems.get(position) instanceof AddToFavoriteObject) {
                // When the add row is the only item, the list has nothing else in it and the row
                // gets a white background.
                if (getItemCount() == 1) {
                    ((AddFavoriteToListViewHolder) holder).terminalInfo.setBackgroundColor(mCtx.getResources().getColor(R.color.white));
                }
                ((AddFavoriteToListViewHolder) holder).terminalInfo.setOnClickListener(view -> {
                    addToFromClickListner();
                });
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    // map each item class to its view type
    @Override
    public int getItemViewType(int position) {
        // Checks run in order and the first match wins; for example, a list of header, address,
        // address, header, trip yields types 1, 0, 0, 1, 2.
        if (listItems.get(position) instanceof Addr) {
            return 0;
        }
        if (listItems.get(position) instanceof ListHeader) {
            return 1;
        }
        if (listItems.get(position) instanceof RecentTrip) {
            return 2;
        }
        if (listItems.get(position) instanceof EmptyListNotice) {
            return 3;
        }
        if (listItems.get(position) instanceof AddToFavoriteObject) {
            return 4;
        }
        return -1;
    }

    @Override
    public List<?> getAdapterData() {
        // Returns the live list, not a copy, so it reflects the latest updateAdapter call.
        return listItems;
    }

    // view holder for list header
    public class ListHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView terminalInfo;

        public ListHeaderViewHolder(View itemView) {
            super(itemView);
            terminalInfo = itemView.findViewById(R.id.tv);
            // The color is picked from the static MapActivity.currentStatus once, when the holder
            // is built, so a later status change leaves existing headers as they are.
            if (MapActivity.currentStatus == MapActivity.TripStatus.SET_PICKUP) {
                terminalInfo.setBackgroundColor(mCtx.getResources().getColor(R.color.primary_color));
            } else if (MapActivity.currentStatus == MapActivity.TripStatus.SET_DROPOFF && isFromSearch) {
                terminalInfo.setBackgroundColor(mCtx.getResources().getColor(R.color.secondary_color));
            }
        }
    }

    // view holder for no address found item
    public class EmptyListNoticeViewHolder extends RecyclerView.ViewHolder {
        public TextView terminalInfo;

        public EmptyListNoticeViewHolder(View itemView) {
            super(itemView);
            terminalInfo = itemView.findViewById(R.id.tv);
        }
    }

    // view holder for add favorite address
    public class AddFavoriteToListViewHolder extends RecyclerView.ViewHolder {
        public TextView terminalInfo;

        public AddFavoriteToListViewHolder(View itemView) {
            super(itemView);
            terminalInfo = itemView.findViewById(R.id.tv);
            // Same status rule as the header, applied to text color instead of background.
            if (MapActivity.currentStatus == MapActivity.TripStatus.SET_PICKUP) {
                terminalInfo.setTextColor(mCtx.getResources().getColor(R.color.primary_color));
            } else if (MapActivity.currentStatus == MapActivity.TripStatus.SET_DROPOFF && isFromSearch) {
                terminalInfo.setTextColor(mCtx.getResources().getColor(R.color.secondary_color));
            }
        }
    }

    // show the address in the address rows
    @SuppressLint("SetTextI18n")
    public void itemIsAddress(int position, AddressViewHolder viewHolder) {
        Addr address = (Addr) listItems.get(position);
        // For a favorite with a null or empty nickname, the description moves into the nickname
        // line and the second line is hidden, so the same text is not shown twice.
        if (address.isFavorite()) {
            if (address.getAddressNickName() == null || address.getAddressNickName().length() == 0) {
                viewHolder.addrNickNameTv.setText(address.getAddressDescription());
                viewHolder.addressDescTv.setVisibility(View.GONE);
            } else {
                viewHolder.addrNickNameTv.setText(address.getAddressNickName());
            }
            viewHolder.addrNickNameTv.setVisibility(View.VISIBLE);
            viewHolder.favIcon.setImageResource(R.drawable.heart_blue_full);
        } else {
            // Non-favorite rows are fixed at dp2px(43) high because they have no nickname line.
            viewHolder.wrapLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GlobalFunctionManager.dp2px(mCtx.getResources(), 43)));
            viewHolder.addrNickNameTv.setVisibility(View.GONE);
            Drawable drawable = mCtx.getResources().getDrawable(R.drawable.heart_plus);
            GlobalFunctionManager.changeColorOfDrawable(drawable, mCtx.getResources().getColor(R.color.primary_color));
            viewHolder.favIcon.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.heart_plus));
        }
        // Set in every case, including when the view was hidden above.
        viewHolder.addressDescTv.setText(address.getAddressDescription());

        // Favorites send updateFavoriteAddr and other addresses send addFavoriteAddress; a context
        // that is neither activity type does nothing.
        viewHolder.favIconFrameLayout.setOnClickListener(view -> {
            if (NetworkChangeListenerBroadcast.haveConnection) {
                if (address.isFavorite()) {
                    if (mCtx instanceof FavoriteAndRecentActivity) {
                        ((FavoriteAndRecentActivity) mCtx).actUponUsersAction(FavoriteAndRecentActivity.UsersAction.updateFavoriteAddr, address, null);
                    } else if (mCtx instanceof MapActivity) {
                        ((MapActivity) mCtx).searchAddressFragment.actUponUsersAction(FavoriteAndRecentActivity.UsersAction.updateFavoriteAddr, address, null);
                    }
                } else {
                    if (mCtx instanceof FavoriteAndRecentActivity) {
                        ((FavoriteAndRecentActivity) mCtx).actUponUsersAction(FavoriteAndRecentActivity.UsersAction.addFavoriteAddress, address, null);
                    } else if (mCtx instanceof MapActivity) {
                        ((MapActivity) mCtx).searchAddressFragment.actUponUsersAction(FavoriteAndRecentActivity.UsersAction.addFavoriteAddress, address, null);
                    }
                }
            } else {
                NetworkChangeListenerBroadcast.showNoNetworkConnectionSolveDialog();
            }
        });

        // The delete request goes out first, then the row's height is animated from its current
        // value to 0 over 250 ms and the pending remove position is cleared.
        viewHolder.removeAddrTv.setOnClickListener(view -> {
            if (NetworkChangeListenerBroadcast.haveConnection) {
                if (mCtx instanceof FavoriteAndRecentActivity) {
                    ((FavoriteAndRecentActivity) mCtx).actUponUsersAction(FavoriteAndRecentActivity.UsersAction.deleteFavoriteAddr, address, null);
                } else if (mCtx instanceof MapActivity) {
                    ((MapActivity) mCtx).searchAddressFragment.actUponUsersAction(FavoriteAndRecentActivity.UsersAction.deleteFavoriteAddr, address, null);
                }
                ValueAnimator valueAnimator = ValueAnimator.ofInt(viewHolder.wrapLayout.getHeight(), 0);
                GlobalFunctionManager.startBasicValueAnimation(viewHolder.wrapLayout, valueAnimator, 250, true);
                selectedPositionToRemove = -1;
            } else {
                // Offline, the swipe row is closed so the remove button does not stay exposed
                // behind the dialog.
                viewHolder.swipeRevealLayout.close(true);
                NetworkChangeListenerBroadcast.showNoNetworkConnectionSolveDialog();
            }
        });

        viewHolder.addressLayout.setOnClickListener(view -> {
            if (NetworkChangeListenerBroadcast.haveConnection) {
                if (mCtx instanceof FavoriteAndRecentActivity) {
                    ((FavoriteAndRecentActivity) mCtx).selectAddress(address);
                } else if (mCtx instanceof MapActivity) {
                    // If the fragment is null, the click does nothing.
                    if (((MapActivity) mCtx).searchAddressFragment != null) {
                        ((MapActivity) mCtx).searchAddressFragment.selectAddress(address);
                    }
                }
            }

            else {
                NetworkChangeListenerBroadcast.showNoNetworkConnectionSolveDialog();
            }
        });
        // finalTopOffset adds the list's Y to its parent's Y once, at bind time; each callback
        // then adds the row's own Y, so overlay positions are measured from the top of the
        // container that holds the list's parent.
        if (DataManager.getInstance().isTutorialMode) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) mCtx).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float finalTopOffset = mRecyclerView.getY() + ((View) mRecyclerView.getParent()).getY();
            // Only positions 1, 3 and 6 get overlay work; every other row binds normally.
            switch (position) {
                case 6:
                    // Geometry is read in a global-layout listener because sizes and positions are
                    // zero until the row is laid out; the listener removes itself after its first
                    // run.
                    viewHolder.favIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            float itemTop = finalTopOffset + viewHolder.itemView.getY();
                            float finalTop = viewHolder.favIcon.getY();
                            float finalLeft = viewHolder.favIconFrameLayout.getX() + viewHolder.favIcon.getX();

                            point = new Points();
                            // The circle is centered on the heart icon, and its radius is half the
                            // icon width plus dp2px(5); for a 48-pixel icon with dp2px(5) at 10,
                            // the radius is 34.
                            point.setPointX(finalLeft + (viewHolder.favIcon.getWidth() / 2));
                            point.setPointY(finalTop + itemTop + (viewHolder.favIcon.getHeight() / 2));
                            point.setRadius((viewHolder.favIcon.getWidth() / 2) + GlobalFunctionManager.dp2px(mCtx.getResources(), 5));

                            // Fresh objects replace the shared fields here, so this callout is
                            // kept separate from any point added earlier.
                            linesArrayList = new ArrayList<>();
                            line1 = new Lines();
                            // Taking dp2px as identity, a center at 300,400 gives line1 from
                            // 275,375 to 235,350 (40 left, 25 up), line2 ending at 125,350 (110
                            // left), and text at 105,345.
                            line1.setStartX(point.getPointX() - GlobalFunctionManager.dp2px(mCtx.getResources(), 25));
                            line1.setStartY(point.getPointY() - GlobalFunctionManager.dp2px(mCtx.getResources(), 25));
                            line1.setEndX(line1.getStartX() - GlobalFunctionManager.dp2px(mCtx.getResources(), 40));
                            line1.setEndY(line1.getStartY() - GlobalFunctionManager.dp2px(mCtx.getResources(), 25));
                            linesArrayList.add(line1);
                            line2 = new Lines();
                            line2.setStartX(line1.getEndX());
                            line2.setStartY(line1.getEndY());
                            line2.setEndX(line1.getEndX() - GlobalFunctionManager.dp2px(mCtx.getResources(), 110));
                            line2.setEndY(line1.getEndY());
                            linesArrayList.add(line2);
                            point.setLinesArrayList(linesArrayList);
                            pointText = new Text();
                            pointText.setText(mCtx.getResources().getString(R.string.tap_to_add_as_favorite));
                            pointText.setPointX(line2.getEndX() - GlobalFunctionManager.dp2px(mCtx.getResources(), 20));
                            pointText.setPointY(line1.getEndY() - GlobalFunctionManager.dp2px(mCtx.getResources(), 5));
                            point.setText(pointText);
                            pointsArrayList.add(point);


                            // This is the only place the tutorial is shown. It receives whatever
                            // points and rectangle data rows 1 and 3 have written by the time row
                            // 6 is laid out, and a MapActivity context gets no tutorial.
                            if (mCtx instanceof FavoriteAndRecentActivity) {
                                ((FavoriteAndRecentActivity) mCtx).showTutorial(pointsArrayList, rectangle, rectangleLinesArrayList, rectanglePointText);
                            }
                            viewHolder.favIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });
                    break;
                case 3:

                    // Row 3 hides the heart and adds a dp2px(180)-wide red remove label to the
                    // swipe layout, giving the tutorial a visible target to frame.
                    viewHolder.favIcon.setVisibility(View.GONE);
                    TextView textView = new TextView(mCtx);
                    textView.setLayoutParams(new ViewGroup.LayoutParams(GlobalFunctionManager.dp2px(mCtx.getResources(), 180), LinearLayout.LayoutParams.MATCH_PARENT));
                    textView.setGravity(Gravity.CENTER);
                    textView.setBackgroundColor(mCtx.getResources().getColor(R.color.drop_off_red));
                    textView.setTypeface(Typeface.createFromAsset(mCtx.getResources().getAssets(), "fonts/assistant_semi_bold.ttf"));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    textView.setText(mCtx.getResources().getString(R.string.remove));
                    textView.setTextColor(mCtx.getResources().getColor(R.color.white));
                    viewHolder.swipeRevealLayout.addView(textView);

                    textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            float itemTop = finalTopOffset + viewHolder.itemView.getY();
                            float finalTop = textView.getY();
                            float finalLeft = textView.getX();

                            // The rectangle frames the added label, with its top shifted by the
                            // row's top so it lines up with the other overlay coordinates.
                            rectangle.setTop(finalTop + itemTop);
                            rectangle.setBotton(finalTop + itemTop + textView.getHeight());
                            rectangle.setRight(finalLeft + textView.getWidth());
                            rectangle.setLeft(finalLeft);


                            rectangleLinesArrayList = new ArrayList<>();
                            line1 = new Lines();
                            // Taking dp2px as identity, a right edge at 300 and top at 400 give
                            // line1 from 210,390 to 180,355 (30 left, 35 up), line2 ending at
                            // 70,355 (110 left), and text at 70,350.
                            line1.setStartX(rectangle.getRight() - GlobalFunctionManager.dp2px(mCtx.getResources(), 90));
                            line1.setStartY(rectangle.getTop() - GlobalFunctionManager.dp2px(mCtx.getResources(), 10));
                            line1.setEndX(line1.getStartX() - GlobalFunctionManager.dp2px(mCtx.getResources(), 30));
                            line1.setEndY(line1.getStartY() - GlobalFunctionManager.dp2px(mCtx.getResources(), 35));
                            rectangleLinesArrayList.add(line1);
                            line2 = new Lines();
                            line2.setStartX(line1.getEndX());
                            line2.setStartY(line1.getEndY());
                            line2.setEndX(line1.getEndX() - GlobalFunctionManager.dp2px(mCtx.getResources(), 110));
                            line2.setEndY(line1.getEndY());
                            rectangleLinesArrayList.add(line2);
                            rectanglePointText = new Text();
                            rectanglePointText.setText(mCtx.getResources().getString(R.string.swipe_to_remove));
                            rectanglePointText.setPointX(line2.getEndX());
                            rectanglePointText.setPointY(line1.getEndY() - GlobalFunctionManager.dp2px(mCtx.getResources(), 5));
                            textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        }
                    });

                    break;
                case 1:
                    // Row 1 reuses the objects in point, line1, line2, pointText and
                    // linesArrayList instead of creating new ones. Its values are written into
                    // whatever those fields hold when its layout fires, and point is appended to
                    // pointsArrayList.
                    viewHolder.favIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            float itemTop = finalTopOffset + viewHolder.itemView.getY();
                            float finalTop = viewHolder.favIcon.getY();
                            float finalLeft = viewHolder.favIconFrameLayout.getX() + viewHolder.favIcon.getX();

                            point.setPointX(finalLeft + (viewHolder.favIcon.getWidth() / 2));
                            point.setPointY(finalTop + itemTop + (viewHolder.favIcon.getHeight() / 2));
                            point.setRadius((viewHolder.favIcon.getWidth() / 2) + GlobalFunctionManager.dp2px(mCtx.getResources(), 5));

                            line1.setStartX(point.getPointX() - GlobalFunctionManager.dp2px(mCtx.getResources(), 25));
                            line1.setStartY(point.getPointY() - GlobalFunctionManager.dp2px(mCtx.getResources(), 25));
                            // Taking dp2px as identity, a center at 300,400 gives line1 from
                            // 275,375 to 245,340, line2 ending at 105,340 (140 left), and text at
                            // 105,335.
                            line1.setEndX(line1.getStartX() - GlobalFunctionManager.dp2px(mCtx.getResources(), 30));
                            line1.setEndY(line1.getStartY() - GlobalFunctionManager.dp2px(mCtx.getResources(), 35));
                            linesArrayList.add(line1);

                            line2.setStartX(line1.getEndX());
                            line2.setStartY(line1.getEndY());
                            line2.setEndX(line1.getEndX() - GlobalFunctionManager.dp2px(mCtx.getResources(), 140));
                            line2.setEndY(line1.getEndY());
                            linesArrayList.add(line2);
                            point.setLinesArrayList(linesArrayList);
                            pointText.setText(mCtx.getResources().getString(R.string.edit_favorite_name));
                            pointText.setPointX(line2.getEndX());
                            pointText.setPointY(line1.getEndY() - GlobalFunctionManager.dp2px(mCtx.getResources(), 5));
                            point.setText(pointText);
                            pointsArrayList.add(point);

                            viewHolder.favIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });
                    break;
            }
        }
    }

    // show the trip in the trip rows
    @SuppressLint("SetTextI18n")
    public void itemIsTrip(int position, TripViewHolder viewHolder) {
        RecentTrip recentTrip = (RecentTrip) listItems.get(position);
        // A null or empty nickname leaves the label empty, and the length check below then fills
        // in the generic favorite trip text.
        if (recentTrip.isFavorite()) {
            viewHolder.tripNickName.setText(recentTrip.getTripNickName());
            if (viewHolder.tripNickName.getText().length() < 1) {
                viewHolder.tripNickName.setText(mCtx.getResources().getString(R.string.favorite_trip));
            }
            viewHolder.nickNameWrapper.setVisibility(View.VISIBLE);
            // Icon color follows the same status rule as the headers; in SET_DROPOFF with
            // isFromSearch false, the layout's own icon stays.
            if (MapActivity.currentStatus == MapActivity.TripStatus.SET_PICKUP) {
                viewHolder.favDoubleIcon.setImageResource(R.drawable.double_heart_blue_fill);
            } else if (MapActivity.currentStatus == MapActivity.TripStatus.SET_DROPOFF && isFromSearch) {
                viewHolder.favDoubleIcon.setImageResource(R.drawable.double_heart_red_fill);
            }
        } else {
            viewHolder.nickNameWrapper.setVisibility(View.GONE);
            // Non-favorite trips are fixed at dp2px(74) high once the nickname wrapper is hidden.
            viewHolder.wrapLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GlobalFunctionManager.dp2px(mCtx.getResources(), 74)));

            if (MapActivity.currentStatus == MapActivity.TripStatus.SET_PICKUP) {
                Drawable drawable = mCtx.getResources().getDrawable(R.drawable.double_heart_plus);
                GlobalFunctionManager.changeColorOfDrawable(drawable, mCtx.getResources().getColor(R.color.primary_color));
                viewHolder.favDoubleIcon.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.double_heart_plus));
            } else if (MapActivity.currentStatus == MapActivity.TripStatus.SET_DROPOFF && isFromSearch) {
                Drawable drawable = mCtx.getResources().getDrawable(R.drawable.double_heart_plus);
                GlobalFunctionManager.changeColorOfDrawable(drawable, mCtx.getResources().getColor(R.color.secondary_color));
                viewHolder.favDoubleIcon.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.double_heart_plus));
            }
        }
        // Each address line is filled only if that address exists; otherwise the layout's default
        // text stays.
        if (recentTrip.getAddrPu() != null) {
            viewHolder.tripPuDesc.setText(recentTrip.getAddrPu().getAddressDescription());
        }
        // Airport destinations are matched by code against DataManager's airport list. Each match
        // writes the airport name to the row and also overwrites the destination's latitude,
        // longitude and description, so a later selectTrip carries the airport's data. The loop
        // does not stop at a match, so the last matching entry wins, and any exception is printed
        // and skipped.
        if (recentTrip.getAddrDo() != null && recentTrip.getAddrDo().isAirport()) {
            try {
                for (int i = 0; i < DataManager.getInstance().allAirportList.size(); i++) {

                    if (DataManager.getInstance().allAirportList.get(i).getAirportCode() != null) {
                        if (DataManager.getInstance().allAirportList.get(i).getAirportCode().equals(recentTrip.getAddrDo().getAirportCode())) {
                            viewHolder.tripDoDesc.setText(DataManager.getInstance().allAirportList.get(i).getAirportName());
                            recentTrip.getAddrDo().setLatitude(DataManager.getInstance().allAirportList.get(i).getLatitude());
                            recentTrip.getAddrDo().setLongitude(DataManager.getInstance().allAirportList.get(i).getLongitude());
                            recentTrip.getAddrDo().setAddressDescription(DataManager.getInstance().allAirportList.get(i).getAirportName());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (recentTrip.getAddrDo() != null) {
            viewHolder.tripDoDesc.setText(recentTrip.getAddrDo().getAddressDescription());
        }

        // Unlike address removal, the collapse animation starts before the deleteRecentTrip
        // request is dispatched.
        viewHolder.removeBtn.setOnClickListener(view -> {
            if (NetworkChangeListenerBroadcast.haveConnection) {
                ValueAnimator valueAnimator = ValueAnimator.ofInt(viewHolder.wrapLayout.getHeight(), 0);
                GlobalFunctionManager.startBasicValueAnimation(viewHolder.wrapLayout, valueAnimator, 250, true);
                selectedPositionToRemove = -1;

                if (mCtx instanceof FavoriteAndRecentActivity) {
                    ((FavoriteAndRecentActivity) mCtx).actUponUsersAction(FavoriteAndRecentActivity.UsersAction.deleteRecentTrip, null, recentTrip);
                } else if (mCtx instanceof MapActivity) {
                    ((MapActivity) mCtx).searchAddressFragment.actUponUsersAction(FavoriteAndRecentActivity.UsersAction.deleteRecentTrip, null, recentTrip);
                }
            } else {
                viewHolder.swipeRevealLayout.close(true);
                NetworkChangeListenerBroadcast.showNoNetworkConnectionSolveDialog();
            }
        });
        // Favorite trips send updateRecentTrip and others send addRecentTripToFav, to the same
        // target the other clicks use.
        viewHolder.favIcon.setOnClickListener(view -> {
            if (NetworkChangeListenerBroadcast.haveConnection) {
                if (mCtx instanceof FavoriteAndRecentActivity) {
                    if (recentTrip.isFavorite()) {
                        ((FavoriteAndRecentActivity) mCtx).actUponUsersAction(FavoriteAndRecentActivity.UsersAction.updateRecentTrip, null, recentTrip);
                    } else {
                        ((FavoriteAndRecentActivity) mCtx).actUponUsersAction(FavoriteAndRecentActivity.UsersAction.addRecentTripToFav, null, recentTrip);
                    }
                } else if (mCtx instanceof MapActivity) {
                    if (recentTrip.isFavorite()) {
                        ((MapActivity) mCtx).searchAddressFragment.actUponUsersAction(FavoriteAndRecentActivity.UsersAction.updateRecentTrip, null, recentTrip);
                    } else {
                        ((MapActivity) mCtx).searchAddressFragment.actUponUsersAction(FavoriteAndRecentActivity.UsersAction.addRecentTripToFav, null, recentTrip);
                    }
                }
            } else {
                NetworkChangeListenerBroadcast.showNoNetworkConnectionSolveDialog();
            }
        });
        viewHolder.recentTripLayoutWrapper.setOnClickListener(view -> {
            if (NetworkChangeListenerBroadcast.haveConnection) {
                if (mCtx instanceof FavoriteAndRecentActivity) {
                    ((FavoriteAndRecentActivity) mCtx).selectTrip(recentTrip);
                } else if (mCtx instanceof MapActivity) {
                    ((MapActivity) mCtx).searchAddressFragment.selectTrip(recentTrip);
                }
            } else {
                NetworkChangeListenerBroadcast.showNoNetworkConnectionSolveDialog();
            }
        });
    }

    // update adapter and reload tables
    public void updateAdapter(ArrayList<Object> listItems) {
        // Stores a shallow copy, so later adds or removes on the caller's list do not change what
        // is shown until the next call, while the items themselves stay shared.
        this.listItems = (ArrayList<Object>) listItems.clone();
        notifyDataSetChanged();
    }

    // view holder class for Addresses
    public class AddressViewHolder extends RecyclerView.ViewHolder {
        /**
         * wrapLayout is the part whose height itemIsAddress fixes and the remove click animates to
         * zero; heart clicks are taken by favIconFrameLayout, not favIcon.
         */
        public LinearLayout wrapLayout;
        public TextView addrNickNameTv;
        public TextView addressDescTv;
        public ImageView favIcon;
        public TextView removeAddrTv;
        public LinearLayout addressLayout;
        public SwipeRevealLayout swipeRevealLayout;
        public onClickFarmLayout favIconFrameLayout;
        public View dividerView;

        public AddressViewHolder(View itemView) {
            super(itemView);
            wrapLayout = itemView.findViewById(R.id.wrap_layout);
            addrNickNameTv = itemView.findViewById(R.id.nick_name_tv);
            addressDescTv = itemView.findViewById(R.id.address_desc_tv);
            favIcon = itemView.findViewById(R.id.fav_icon);
            removeAddrTv = itemView.findViewById(R.id.remove_text);
            addressLayout = itemView.findViewById(R.id.address_layout);
            swipeRevealLayout = itemView.findViewById(R.id.swipe_reveal_layout);
            favIconFrameLayout = itemView.findViewById(R.id.fav_icon_frame_layout);

            dividerView = itemView.findViewById(R.id.divider_view);

            // Opening a row records its position and closes whichever row was open before.
            swipeRevealLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
                @Override
                public void onClosed(SwipeRevealLayout view) {
                    Log.d(TAG, "onClosed: ");

                }

                @Override
                public void onOpened(SwipeRevealLayout view) {
                    Log.d(TAG, "onOpened: ");
                    // getAdapterPosition returns NO_POSITION, which is -1, if the holder is no
                    // longer tied to a position.
                    selectedPositionToRemove = getAdapterPosition();
                    // keep only one row open at a time
                    if (lastViewThatOpen != view && lastViewThatOpen != null) {
                        lastViewThatOpen.close(true);
                        lastViewThatOpen = null;
                    }
                    lastViewThatOpen = view;


                }

                @Override
                public void onSlide(SwipeRevealLayout view, float slideOffset) {

                }
            });


        }
    }
    // view holder class for Trips

    public class TripViewHolder extends RecyclerView.ViewHolder {
        TextView tripNickName;
        TextView tripPuDesc;
        TextView tripDoDesc;
        LinearLayout nickNameWrapper;
        TextView removeBtn;
        /**
         * favIcon here is the clickable wrapper, while favDoubleIcon is the image whose drawable
         * itemIsTrip changes.
         */
        onClickLinearLayout favIcon;
        LinearLayout recentTripLayoutWrapper;
        LinearLayout wrapLayout;
        SwipeRevealLayout swipeRevealLayout;
        ImageView favDoubleIcon;
        View dividerView;

        public TripViewHolder(View itemView) {
            super(itemView);
            tripNickName = itemView.findViewById(R.id.trip_nick_name);
            tripPuDesc = itemView.findViewById(R.id.trip_pu_desc);
            tripDoDesc = itemView.findViewById(R.id.trip_do_desc);
            nickNameWrapper = itemView.findViewById(R.id.nick_name_wrapper);
            removeBtn = itemView.findViewById(R.id.remove_text);
            favIcon = itemView.findViewById(R.id.fav_icon);
            recentTripLayoutWrapper = itemView.findViewById(R.id.recent_trip_layout_wrapper);
            wrapLayout = itemView.findViewById(R.id.wrap_layout);
            swipeRevealLayout = itemView.findViewById(R.id.swipe_reveal_layout);
            favDoubleIcon = itemView.findViewById(R.id.fav_double_icon);
            dividerView = itemView.findViewById(R.id.divider_view);

            // Same swipe tracking as address rows, writing the same shared fields, so at most one
            // row of either kind stays open.
            swipeRevealLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
                @Override
                public void onClosed(SwipeRevealLayout view) {
                    Log.d(TAG, "onClosed: ");

                }

                @Override
                public void onOpened(SwipeRevealLayout view) {
                    Log.d(TAG, "onOpened: ");
                    selectedPositionToRemove = getAdapterPosition();
                    // keep only one row open at a time
                    if (lastViewThatOpen != view && lastViewThatOpen != null) {
                        lastViewThatOpen.close(true);
                        lastViewThatOpen = null;
                    }
                    lastViewThatOpen = view;


                }

                @Override
                public void onSlide(SwipeRevealLayout view, float slideOffset) {

                }
            });
        }
    }

    /**
     * Click action of the add-to-favorites row; guest users are sent to the connect screen before
     * any other check.
     */
    public void addToFromClickListner() {

        if (Cust.getInstance().isGuestUser()) {
            GlobalFunctionManager.moveGuestToConnectActivity((FavoriteAndRecentActivity) mCtx);
        } else {
            // The popup path runs without a connectivity check, while the add-from-map path needs
            // a connection.
            if (!showAddressFromMapButton) {
                if (mCtx instanceof FavoriteAndRecentActivity) {
                    ((FavoriteAndRecentActivity) mCtx).showAirPortOrRangeAddressPopup();
                } else if (mCtx instanceof MapActivity) {
                    ((MapActivity) mCtx).searchAddressFragment.showAirPortOrRangeAddressPopup();
                }
            } else {

                if (NetworkChangeListenerBroadcast.haveConnection) {
                    if (mCtx instanceof FavoriteAndRecentActivity) {
                        ((FavoriteAndRecentActivity) mCtx).addFavAddressFromMap();
                    } else if (mCtx instanceof MapActivity) {
                        ((MapActivity) mCtx).searchAddressFragment.addFavAddressFromMap();
                    }
                } else {
                    NetworkChangeListenerBroadcast.showNoNetworkConnectionSolveDialog();
                }

            }
        }
    }
}
