/*
 * Shows a list of the customer's favorite and recent addresses and trips, and returns the address
 * or trip the user picks to the calling screen. The list is rebuilt from DataManager by
 * getFullArrayList, which refreshFavoritesAdapter feeds to the adapter on create, after delete
 * responses and on the download-completed broadcast. Edits go through a nickname dialog that sends
 * update requests to ConnectionManager; delete requests return through
 * connectionManagerDidReceiveResponse. stickyFooterHandle decides after each refresh whether the
 * floating add-to-favorite text view is shown. In tutorial mode the network calls are skipped,
 * tutorial data is listed and back presses are ignored.
 */
package com.norlazo.clientLibrary.TripCreator.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlazo.clientLibrary.BaseObjects.BaseActivity;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.CustomedViews.AddToFavoriteObject;
import com.norlazo.clientLibrary.CustomedViews.Favorite.Library.StickyLayoutManager;
import com.norlazo.clientLibrary.CustomedViews.Favorite.TopSnappedStickyLayoutManager;
import com.norlazo.clientLibrary.CustomedViews.ListHeader;
import com.norlazo.clientLibrary.CustomedViews.TutorialLayout;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.Managers.CarmelDialog;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Modules.Addr;
import com.norlazo.clientLibrary.Modules.RecentTrip;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.Modules.TutorialModuls.Lines;
import com.norlazo.clientLibrary.Modules.TutorialModuls.Points;
import com.norlazo.clientLibrary.Modules.TutorialModuls.Rectangle;
import com.norlazo.clientLibrary.Modules.TutorialModuls.Text;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.TripCreator.Adapters.FavoriteAndRecentRecyclerAdapter;
import com.norlazo.clientLibrary.TripCreator.AddToFavFromMapDialog;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

import org.json.JSONObject;

public class FavoriteAndRecentActivity extends BaseActivity implements ConnectionManagerDelegate {

	/**
	 * Display width in pixels, read once in onCreate and compared against favorAddresseesSize in
	 * stickyFooterHandle.
	 */
	int screenWidth;
	/**
	 * Pixel estimate of the favorites block: 50 dp per favorite plus 74 dp, set by
	 * getFullArrayList and reset to 0 by refreshFavoritesAdapter so an empty favorites list leaves
	 * it at 0.
	 */
	int favorAddresseesSize = 0;
	Addr currentAddressFromMap;
	/**
	 * Adapter index of the AddToFavoriteObject row when favorites exist: one header, then the
	 * favorites, so the index equals the favorites count plus one.
	 */
	int addToMapPosition = 0;
	StickyLayoutManager layoutManager;
	RecyclerView allListRecyclerView;
	ArrayList<Object> fullListView;
	FavoriteAndRecentRecyclerAdapter listAdapter;
	TextView addToFavoriteTextView;
	UpdateActivityOnBroadcastReceived updateActivityOnBroadcastReceived;
	LinearLayout noFavoritesLayout;
	/**
	 * Blank dialog shown while AddToFavFromMapDialog is open, dismissed when request code 3
	 * returns.
	 */
	AlertDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_and_recent);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		noFavoritesLayout = findViewById(R.id.no_favorites_layout);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constatns.ON_USERS_INFO_COMPLETED_DOWNLOAD);
		updateActivityOnBroadcastReceived = new UpdateActivityOnBroadcastReceived();
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		this.registerReceiver(updateActivityOnBroadcastReceived, filter);
		currentAddressFromMap = (Addr) getIntent().getSerializableExtra("currentAddress");
		allListRecyclerView = findViewById(R.id.list_recycler_view);
		if (DataManager.getInstance().isTutorialMode)
		{
			noFavoritesLayout.setVisibility(View.GONE);
		}
		addToFavoriteTextView = findViewById(R.id.add_to_favorite);
		// The lambda reads listAdapter when clicked, so it is safe to attach before listAdapter is
		// assigned further down.
		addToFavoriteTextView.setOnClickListener(view -> listAdapter.addToFromClickListner());
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		// The list built here is replaced right away by refreshFavoritesAdapter at the end of
		// onCreate.
		listAdapter = new FavoriteAndRecentRecyclerAdapter(this, getFullArrayList(), getIntent().getBooleanExtra("showAddAddressFromMap", false));
		layoutManager = new TopSnappedStickyLayoutManager(this, listAdapter);
		allListRecyclerView.setLayoutManager(layoutManager);
		allListRecyclerView.setAdapter(listAdapter);
		// Guests and tutorial mode never request the server lists and only show what DataManager
		// already holds.
		if (!Cust.getInstance().isGuestUser() && !DataManager.getInstance().isTutorialMode)
		{
			ConnectionManager.instance.CustRecentTripList(this, this);
			ConnectionManager.instance.custAddrList(this, this);
		}
		refreshFavoritesAdapter();
	}

	public void addFavAddressFromMap()
	{
		// The request code 3 passed below must match the check in onActivityResult, which
		// dismisses this dialog.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Intent intent = new Intent(this, AddToFavFromMapDialog.class);
		intent.putExtra("currentAddress", currentAddressFromMap);
		startActivityForResult(intent, 3);
		overridePendingTransition(R.anim.no_change, R.anim.from_top_to_center);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 3)
		{
			dialog.dismiss();
		}
	}

	public void selectAddress(Addr addr)
	{
		Intent upIntent = new Intent();
		{
			upIntent.putExtra("addressObject", addr);
		}
		// The caller receives the chosen address under the "addressObject" extra with this result
		// code; selectTrip uses "tripObject" and a separate code.
		setResult(MapActivity.SELECT_ADDRESS_RESULT_CODE_OK, upIntent);
		finish();
	}

	public void selectTrip(RecentTrip trip)
	{
		Intent upIntent = new Intent();
		{
			upIntent.putExtra("tripObject", trip);
		}
		setResult(MapActivity.SELECT_TRIP_RESULT_CODE_OK, upIntent);
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (updateActivityOnBroadcastReceived != null)
		{
			this.unregisterReceiver(updateActivityOnBroadcastReceived);
		}
	}

	/**
	 * Routes an action to its handler: the four add and update actions open the nickname dialog
	 * with either the address or the trip, and the two delete actions send a delete request.
	 */
	public void actUponUsersAction(UsersAction action, Addr addr, RecentTrip recentTrip)
	{
		switch (action)
		{
			case updateFavoriteAddr:
			{
				showAddOrUpdateDialog(action, addr, null);
				break;
			}
			case addFavoriteAddress:
			{
				showAddOrUpdateDialog(action, addr, null);
				break;
			}
			case addRecentTripToFav:
			{
				showAddOrUpdateDialog(action, null, recentTrip);
				break;
			}
			case updateRecentTrip:
			{
				showAddOrUpdateDialog(action, null, recentTrip);
				break;
			}
			case deleteFavoriteAddr:
			{
				deleteAddress(addr);
				break;
			}
			case deleteRecentTrip:
			{
				deleteTrip(recentTrip);
				break;
			}
		}
	}


	/**
	 * Rebuilds fullListView in display order: favorite addresses, the add-to-favorite row,
	 * favorite trips, recent addresses and recent trips, each with a ListHeader. Outside tutorial
	 * mode, empty sections get no header. When MapActivity is in the SET_DROPOFF status, both trip
	 * sections are left out. The add row is always present, so with no data the list holds exactly
	 * one item.
	 */
	public ArrayList<Object> getFullArrayList()
	{
		fullListView = new ArrayList<>();
		if (DataManager.getInstance().isTutorialMode)
		{
			fullListView.add(new ListHeader(getResources().getString(R.string.favorite_addresses)));
			fullListView.addAll(DataManager.getInstance().tutorialFavoriteAddress);
			fullListView.add(new ListHeader(getResources().getString(R.string.recent_addresses)));
			fullListView.addAll(DataManager.getInstance().tutorialRecentAddresses);
		}
		else
		{
			if (DataManager.getInstance().favoriteAddress.size() != 0)
			{
				fullListView.add(new ListHeader(getResources().getString(R.string.favorite_addresses)));
				fullListView.addAll(DataManager.getInstance().favoriteAddress);
				// Example: 3 favorites give 3 × 50 dp + 74 dp = 224 dp, converted to pixels by
				// dp2px.
				favorAddresseesSize = GlobalFunctionManager.dp2px(getResources(), 50) * DataManager.getInstance().favoriteAddress.size() + GlobalFunctionManager.dp2px(getResources(), 74);
				// With 3 favorites the header is at 0 and the favorites at 1 to 3, so the add row
				// sits at index 4.
				addToMapPosition = DataManager.getInstance().favoriteAddress.size() + 1;
			}
			fullListView.add(new AddToFavoriteObject());
			if (MapActivity.currentStatus != MapActivity.TripStatus.SET_DROPOFF)
			{
				if (DataManager.getInstance().favoriteTrips.size() != 0)
				{
					fullListView.add(new ListHeader(getResources().getString(R.string.favorite_trips)));
					fullListView.addAll(DataManager.getInstance().favoriteTrips);
				}
			}
			if (DataManager.getInstance().recentAddresses.size() != 0)
			{
				fullListView.add(new ListHeader(getResources().getString(R.string.recent_addresses)));
				fullListView.addAll(DataManager.getInstance().recentAddresses);
			}
			if (MapActivity.currentStatus != MapActivity.TripStatus.SET_DROPOFF)
			{
				if (DataManager.getInstance().recentTrips.size() != 0)
				{
					fullListView.add(new ListHeader(getResources().getString(R.string.recent_trips)));
					fullListView.addAll(DataManager.getInstance().recentTrips);
				}
			}
		}
		return fullListView;
	}

	@Override
	public void onBackPressed()
	{
		// Back is swallowed while the tutorial runs; the tutorial's Next button is the only way
		// out.
		if (DataManager.getInstance().isTutorialMode)
		{
			return;
		}
		super.onBackPressed();
		overridePendingTransition(R.anim.no_change, R.anim.slide_down);
		finish();
	}

	@Override
	public void connectionManagerDidReceiveResponse(JSONObject response, boolean hasError, ConnectionManager.ConnectionType type, boolean isCanceled)
	{
		// The progress indicator is hidden for every response type, including types this switch
		// ignores, such as the list downloads started in onCreate.
		IndicatorManager.hideIndication();
		switch (type)
		{

			case CustAddrUpdate:
			{
				if (!hasError && !isCanceled)
				{
					JSONParser parser = new JSONParser(response);
					// A dialog appears only when the server sent a non-empty result message; a
					// successful update without a message shows nothing.
					if (parser.getResultMessage() != null && parser.getResultMessage().length() != 0)
					{
						CustomDialog dialog = new CustomDialog(this, parser.getResultTitle(), parser.getResultMessage());
						dialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.cancel), view -> dialog.hide());
						dialog.showDialog(this);
					}
				}
				break;
			}
			case CustRecentTripDelete:
			// After a delete, the list is rebuilt from DataManager's current contents.
			case CustDeleteAddr:
			{
				refreshFavoritesAdapter();
				break;
			}
		}
	}

	@SuppressLint("SetTextI18n")
	public void showTutorial(ArrayList<Points> point, Rectangle container, ArrayList<Lines> lines, Text textObject)
	{
		TextView nextButton = new TextView(this);
		nextButton.setText(getResources().getString(R.string.next_caps));
		nextButton.setGravity(Gravity.CENTER);
		nextButton.setTextColor(getResources().getColor(R.color.white));
		nextButton.setBackground(getResources().getDrawable(R.drawable.drop_off_red_color_19_rounded_corners));
		nextButton.setLayoutParams(new ViewGroup.LayoutParams(GlobalFunctionManager.dp2px(getResources(), 100), GlobalFunctionManager.dp2px(getResources(), 38)));
		// Clicking Next hides the overlay, finishes this activity and plays the return animation.
		TutorialLayout layout = new TutorialLayout(this, 3, point, container, lines, textObject);
		nextButton.setOnClickListener(view -> {
			layout.hide(nextButton);
			finish();
			overridePendingTransition(R.anim.return_right_in, R.anim.return_left_out);
		});
		layout.show(nextButton, this);
		// Clearing FLAG_NOT_TOUCHABLE lets this window receive touches again, so the Next button
		// can be pressed.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	@Override
	public void connectionManagerDidReceiveMultipleCall(JSONObject response, boolean hasError, boolean isCanceled)
	{

	}

	/**
	 * Actions that actUponUsersAction dispatches; showAddOrUpdateDialog handles the four
	 * non-delete values and ignores the two deletes.
	 */
	public enum UsersAction
	{
		deleteFavoriteAddr, updateFavoriteAddr, addFavoriteAddress, deleteRecentTrip, updateRecentTrip, addRecentTripToFav;
	}

	public void deleteTrip(RecentTrip trip)
	{
		// A trip without a sequence number cannot be deleted on the server, so no request is sent
		// and the list is left as it is.
		if (trip != null && trip.getRecentTripSeq() != null)
		{
			// The response arrives as CustRecentTripDelete in connectionManagerDidReceiveResponse,
			// which refreshes the list.
			ConnectionManager.instance.custTripDelete(this, trip.getRecentTripSeq(), this);
		}
	}


	public void deleteAddress(Addr address)
	{
		// Same guard as deleteTrip: a null address or missing sequence number sends nothing.
		if (address != null && address.getAddrSeq() != null)
		{
			ConnectionManager.instance.custAddrDelete(this, address.getAddrSeq(), this);
		}
	}

	@SuppressLint("SetTextI18n")
	public void showAddOrUpdateDialog(UsersAction action, Addr address, RecentTrip trip)
	{
		// Builds the nickname dialog and fills it for the given action. The address cases need a
		// non-null address and the trip cases a non-null trip, because each case dereferences it
		// without a check. Saving shows the saving indicator, sends the update request and
		// dismisses the dialog, and dismissal hides the keyboard opened here.
		GlobalFunctionManager.showKeyboard(this);
		CarmelDialog addOrUpdateDialog = new CarmelDialog(this, R.style.DialogExitTopAnim, CarmelDialog.DialogType.popUp);
		if (addOrUpdateDialog.getWindow() != null)
		{
			// requestFeature must run before setContentView; Android throws if a window feature is
			// requested after content is added.
			addOrUpdateDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		addOrUpdateDialog.setContentView(R.layout.update_trip_to_fav_dialog_layout);
		addOrUpdateDialog.setOnDismissListener(dialogInterface -> GlobalFunctionManager.hideKeyboardFromActivity(FavoriteAndRecentActivity.this));
		if (addOrUpdateDialog.getWindow() != null)
		{
			addOrUpdateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		TextView title_text = addOrUpdateDialog.findViewById(R.id.title_text);
		((AutofitTextView) title_text).setMaxTextSize(1, 13);
		TextView firstAddressText = addOrUpdateDialog.findViewById(R.id.first_address_text);
		TextView secondAddressText = addOrUpdateDialog.findViewById(R.id.second_address_text);
		TextView addOrSaveBtn = addOrUpdateDialog.findViewById(R.id.save_btn);
		TextView cancelDialogBtn = addOrUpdateDialog.findViewById(R.id.cancel_btn);
		TextView dialogDesc = addOrUpdateDialog.findViewById(R.id.dialog_description_text_view);
		EditText nickNameEditText = addOrUpdateDialog.findViewById(R.id.nick_name_et);
		ConstraintLayout dropOfAddressLayout = addOrUpdateDialog.findViewById(R.id.drop_off_address_layout);
		ImageView pickUpImageView = addOrUpdateDialog.findViewById(R.id.pick_up_icon);
		switch (action)
		{
			case updateFavoriteAddr:
			{
				dialogDesc.setText(getResources().getString(R.string.favorite_address_nickname_dialog));
				firstAddressText.setText(address.getAddressDescription());
				// Address cases show a single centered line, so the drop-off row and pick-up icon
				// are hidden.
				dropOfAddressLayout.setVisibility(View.GONE);
				pickUpImageView.setVisibility(View.GONE);
				firstAddressText.setGravity(Gravity.CENTER);
				title_text.setText(getResources().getString(R.string.edit_favorite_address));
				// The field is prefilled only with a non-empty nickname, and setSelection puts the
				// cursor at its end.
				if (address.getAddressNickName() != null && address.getAddressNickName().length() != 0)
				{
					nickNameEditText.setText(address.getAddressNickName());
					nickNameEditText.setSelection(address.getAddressNickName().length());
				}
				addOrSaveBtn.setOnClickListener(view -> {
					GlobalFunctionManager.hideKeyboardFromActivity(FavoriteAndRecentActivity.this);
					IndicatorManager.showIndication(FavoriteAndRecentActivity.this, getResources().getString(R.string.saving));
					// The change is made on a new Addr built from the original's JSON, so the
					// listed object keeps its old nickname when the request is sent.
					Addr tempAddr = new Addr(address.toJson());
					tempAddr.setAddressNickName(nickNameEditText.getText().toString());
					tempAddr.setUpdateMode("Update");
					ConnectionManager.instance.custAddrUpdate(UsersAction.updateFavoriteAddr, this, tempAddr, this);
					addOrUpdateDialog.dismiss();
				});
				break;
			}
			case addFavoriteAddress:
			{
				dialogDesc.setText(getResources().getString(R.string.favorite_address_nickname_dialog));
				firstAddressText.setText(address.getAddressDescription());
				dropOfAddressLayout.setVisibility(View.GONE);
				pickUpImageView.setVisibility(View.GONE);
				firstAddressText.setGravity(Gravity.CENTER);
				title_text.setText(getResources().getString(R.string.save_address_to_favorite));
				addOrSaveBtn.setOnClickListener(view -> {
					GlobalFunctionManager.hideKeyboardFromActivity(FavoriteAndRecentActivity.this);
					IndicatorManager.showIndication(FavoriteAndRecentActivity.this, getResources().getString(R.string.saving));
					Addr tempAddr = new Addr(address.toJson());
					// Adding differs from updating by also marking the copy as a favorite.
					tempAddr.setFavorite(true);
					tempAddr.setAddressNickName(nickNameEditText.getText().toString());
					tempAddr.setUpdateMode("update");
					ConnectionManager.instance.custAddrUpdate(UsersAction.addFavoriteAddress, FavoriteAndRecentActivity.this, tempAddr, FavoriteAndRecentActivity.this);
					addOrUpdateDialog.dismiss();
				});
				break;
			}

			case addRecentTripToFav:
			{
				dialogDesc.setText(getResources().getString(R.string.favorite_trip_nickname_dialog));
				// A missing pick-up or drop-off address shows as an empty line instead of failing.
				firstAddressText.setText(trip.getAddrPu() != null ? trip.getAddrPu().getAddressDescription() : "");
				secondAddressText.setText(trip.getAddrDo() != null ? trip.getAddrDo().getAddressDescription() : "");
				title_text.setText(getResources().getString(R.string.save_trip_to_favorite_list));
				addOrSaveBtn.setOnClickListener(view -> {
					GlobalFunctionManager.hideKeyboardFromActivity(FavoriteAndRecentActivity.this);
					IndicatorManager.showIndication(FavoriteAndRecentActivity.this, getResources().getString(R.string.saving));
					// As with addresses, the nickname and favorite flag are set on a new
					// RecentTrip built from JSON.
					RecentTrip tempTrip = new RecentTrip(trip.toJson());
					tempTrip.setTripNickName(nickNameEditText.getText().toString());
					tempTrip.setUpdateMode("Update");
					tempTrip.setFavorite(true);
					ConnectionManager.instance.recentTripUpdate(UsersAction.addRecentTripToFav, this, tempTrip, this);
					addOrUpdateDialog.dismiss();
				});
				break;
			}
			case updateRecentTrip:
			{
				dialogDesc.setText(getResources().getString(R.string.favorite_trip_nickname_dialog));
				firstAddressText.setText(trip.getAddrPu() != null ? trip.getAddrPu().getAddressDescription() : "");
				secondAddressText.setText(trip.getAddrDo() != null ? trip.getAddrDo().getAddressDescription() : "");
				// The title depends on whether the trip already has a nickname: edit when it has
				// one, set when it has none.
				if (trip.getTripNickName() != null && trip.getTripNickName().length() > 0)
				{
					title_text.setText(getResources().getString(R.string.edit_favorite_trip));
					nickNameEditText.setText(trip.getTripNickName());
					nickNameEditText.setSelection(trip.getTripNickName().length());
				}
				else
				{
					title_text.setText(getResources().getString(R.string.set_trip_nickname));
				}
				addOrSaveBtn.setOnClickListener(view -> {
					GlobalFunctionManager.hideKeyboardFromActivity(FavoriteAndRecentActivity.this);
					IndicatorManager.showIndication(FavoriteAndRecentActivity.this, getResources().getString(R.string.saving));
					// Unlike the other cases, this one writes the nickname and update mode onto
					// the passed trip itself, so the listed object changes before the server
					// replies.
					trip.setTripNickName(nickNameEditText.getText().toString());
					trip.setUpdateMode("Update");
					ConnectionManager.instance.recentTripUpdate(UsersAction.updateRecentTrip, this, trip, this);
					addOrUpdateDialog.dismiss();
				});
				break;
			}
		}

		// Cancel only hides the keyboard and closes the dialog; no request is sent.
		cancelDialogBtn.setOnClickListener(view -> {
			GlobalFunctionManager.hideKeyboardFromActivity(FavoriteAndRecentActivity.this);
			addOrUpdateDialog.dismiss();
		});
		addOrUpdateDialog.setOnDismissListener(dialogInterface -> GlobalFunctionManager.hideKeyboardFromActivity(FavoriteAndRecentActivity.this));
		addOrUpdateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		addOrUpdateDialog.show();
	}


	public void showAirPortOrRangeAddressPopup()
	{
		String title = getResources().getString(R.string.unable_to_save_as_favorite);
		// Airports get their own message, and every other address that cannot be saved gets the
		// not-recognized message.
		String message = currentAddressFromMap.isAirport() ? getResources().getString(R.string.airports_cannot_be_added_as_favorite_addresses) : getResources().getString(R.string.the_selected_address_is_not_recognized);
		CustomDialog dialog = new CustomDialog(this, title, message);
		dialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close), view -> dialog.hide());
		dialog.showDialog(this);
	}


	/**
	 * Rebuilds the list, pushes it to the adapter, toggles the empty-state layout, then
	 * re-evaluates the floating add button.
	 */
	public void refreshFavoritesAdapter()
	{
		favorAddresseesSize = 0;
		ArrayList<Object> tempFullList = getFullArrayList();
		listAdapter.updateAdapter(tempFullList);
		// Size 1 means only the add row is present (no favorites, trips or recents), so the
		// empty-state layout is shown. Tutorial lists always have at least two headers, so it
		// stays hidden there.
		if (tempFullList.size() > 1)
		{
			noFavoritesLayout.setVisibility(View.GONE);
		}
		else
		{
			noFavoritesLayout.setVisibility(View.VISIBLE);
		}
		stickyFooterHandle();
	}


	/**
	 * Waits for the next layout pass so the layout manager reports real visible positions, then
	 * shows the floating add-to-favorite text view only while the list's own add row is scrolled
	 * out of view below.
	 */
	public void stickyFooterHandle()
	{
		allListRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// The listener removes itself first, so each call to this method runs the check
				// once.
				allListRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Only when the favorites block is larger than screenWidth can the add row be
				// pushed off screen; otherwise the floating view stays hidden.
				if (screenWidth < favorAddresseesSize)
				{
					// Example: 3 favorites give addToMapPosition 4. A last visible position of 6
					// means the add row has been reached, so the floating view hides; a position
					// of 3 shows it.
					if (layoutManager.findLastVisibleItemPosition() > addToMapPosition)
					{
						addToFavoriteTextView.setVisibility(View.GONE);
					}
					else
					{
						addToFavoriteTextView.setVisibility(View.VISIBLE);
						// The scroll listener keeps the same visibility rule as the user scrolls.
						allListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
						{

							@Override
							public void onScrollStateChanged(RecyclerView recyclerView, int newState)
							{
								super.onScrollStateChanged(recyclerView, newState);
							}

							@Override
							public void onScrolled(RecyclerView recyclerView, int dx, int dy)
							{
								super.onScrolled(recyclerView, dx, dy);
								if (layoutManager.findLastVisibleItemPosition() > addToMapPosition)
								{
									addToFavoriteTextView.setVisibility(View.GONE);
								}
								else if (layoutManager.findLastVisibleItemPosition() <= addToMapPosition)
								{
									addToFavoriteTextView.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}
				else
				{
					addToFavoriteTextView.setVisibility(View.GONE);
				}
			}
		});
	}


	class UpdateActivityOnBroadcastReceived extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null && intent.getAction() != null)
			{
				if (intent.getAction().equals(Constatns.ON_USERS_INFO_COMPLETED_DOWNLOAD))
				{
					// The list is rebuilt only after both the trip and address lists are marked
					// ready in DataManager; a broadcast arriving earlier is ignored.
					if (DataManager.getInstance().isTripListReady && DataManager.getInstance().isAddressListReady)
					{
						refreshFavoritesAdapter();
					}
				}
			}
		}
	}
}
