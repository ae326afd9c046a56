/*
 * Robolectric tests that run the whole app against the backend AppRun starts, then check both the
 * screens and what the backend stored. Each test builds its own AppRun before anything else,
 * registers a customer of its own through a direct backend call, and writes the saved login. Only
 * then does it launch, because the app reads its prefs when it starts. Screens are reached through
 * AppRun.reach, which follows each started activity. Returning to a screen below is done by hand
 * in backTo and in the profile test, since AppRun only opens activities and never goes back.
 * Checks compare the UI with replies from backend calls made under the same password credentials.
 */
package com.belleto.limousine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.Manifest;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.support.v7.widget.RecyclerView;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belleto.limousine.TripCreator.Activities.MapActivity;
import com.norlazo.clientLibrary.CarAndPaymentSelection.Fragments.CarSelectionAndPaymentFragment;
import com.norlazo.clientLibrary.CarAndPaymentSelection.Fragments.CarSelectionFragment;
import com.norlazo.clientLibrary.Payment.Activities.AddingCardActivity;
import com.norlazo.clientLibrary.TripCreator.Activities.BookingConfirmationActivity;
import com.norlazo.clientLibrary.TripCreator.Activities.TerminalSelectionActivity;
import com.norlazo.clientLibrary.Payment.Activities.PaymentInformation;
import com.norlazo.clientLibrary.PersonalInformation.Activities.PersonalInformation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Booking jobs of a signed-in customer against the stand-in backend: saved cards, the price list,
 * the payment method, booking and its confirmation.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BookingJobsTest {

    /**
     * The one password every customer registers with; backend() always signs in with it, so
     * register, savedLogin and the direct calls must all use this value.
     */
    private static final String PW = "secret55";
    /**
     * Points in the "lat,lng" form that priceList and airportPriceList put unencoded into the
     * order link's query.
     */
    private static final String ESB = "40.74844,-73.985664";
    private static final String ROCKEFELLER = "40.75874,-73.978674";
    private static final String GRAND_CENTRAL = "40.752726,-73.977229";
    private static final String TIMES_SQUARE = "40.758,-73.9855";
    /**
     * Used only as pick-ups through airportPriceList, where the order asks for airline details.
     */
    private static final String LAGUARDIA = "40.7769,-73.874";
    private static final String NEWARK_AIRPORT = "40.6895,-74.1745";
    // Philadelphia: a market of the stand-in's seed where cash is not taken.
    private static final String LIBERTY_BELL = "39.94961,-75.150282";
    /**
     * The drop-off paired with LIBERTY_BELL in the test where cash is not taken.
     */
    private static final String THIRTIETH_STREET = "39.955615,-75.181901";

    /** Sends one call to the stand-in backend as the customer and gives its data. */
    private static JSONObject backend(AppRun run, String email, String method, String params) throws Exception {
        // Wraps AppRun.call with password credentials. An empty params string adds no comma, so
        // methods that need nothing more pass "". The result is the "data" of the first result in
        // the reply.
        return run.call(email, PW, method, params);
    }

    /** Saves a card for the customer at the backend, as an earlier visit would have. */
    private static void saveCard(AppRun run, String email, String number, String month, String year, String cvv) throws Exception {
        // Inserts a card with updateMode Insert. Callers pass a two-digit year here, unlike the
        // four-digit years picked in the form. Values go into the JSON text as they are, and the
        // reply is not checked, so a refused card only shows up later when a test finds no card.
        backend(run, email, "CustFopUpdate", "\"Fop\":{\"cardNumber\":\"" + number + "\",\"cardHolder\":\"Dana Cole\","
                + "\"cardExpMonth\":\"" + month + "\",\"cardExpYear\":\"" + year + "\",\"cardCvvCode\":\"" + cvv + "\","
                + "\"billingAddr\":\"350 5th Avenue\",\"billingCity\":\"New York\",\"billingState\":\"NY\","
                + "\"billingZip\":\"10118\",\"billingCountryCode\":\"US\",\"updateMode\":\"Insert\"}");
    }

    /** The customer's cards at the backend. */
    private static JSONArray cardsAt(AppRun run, String email) throws Exception {
        // The first test relies on the order of fopList: the card saved first is at index 0.
        return backend(run, email, "CustFopList", "").getJSONArray("fopList");
    }

    /** Signs in with a saved login and opens the payment information from the drawer. */
    private static PaymentInformation paymentInformation(AppRun run, String email) throws Exception {
        // The login must be written before launch, because the application reads it as it starts;
        // the splash then hands over to the map, which reach waits for.
        AppRun.savedLogin(email, PW);
        run.launch();
        MapActivity map = run.reach(MapActivity.class);
        // Opens the drawer so its payment item can be tapped.
        map.findViewById(R.id.navigation_icon_white_circle).performClick();
        // A condition that is never true makes until a fixed wait of about 300 ms. It still idles
        // the main looper and follows started activities while the drawer opens.
        run.until(() -> false, 300);
        map.findViewById(R.id.payment_information_item).performClick();
        return run.reach(PaymentInformation.class);
    }

    /** Taps one of the expiry dropdowns unless its list shows already, then the entry in the list. */
    private static void pick(AutoCompleteTextView spinner, String entry) {
        // Taps only when the list is closed, because the form opens the list itself after a
        // validation error (the rejected-card test checks isPopupShowing), and that list is picked
        // from directly.
        if (!spinner.isPopupShowing()) {
            // A down and an up at (5,5) make a tap the view handles as a user's touch.
            spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
            // Runs the posted work, so the popup is showing before an item is clicked.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The popup is a private field of AutoCompleteTextView, read by reflection so an item can
        // be clicked as the user would.
        ListPopupWindow list = ReflectionHelpers.getField(spinner, "mPopup");
        // Each adapter item is compared by its String.valueOf. If nothing matches, nothing is
        // clicked and the assertion below fails with the text left unchanged.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(spinner.getAdapter().getItem(i)))) list.performItemClick(i);
        }
        // Confirms that the click wrote the entry into the field.
        assertEquals(entry, spinner.getText().toString());
    }

    /** Fills the card form; an empty value leaves the field as it is. */
    private static void fillCard(Activity screen, String number, String holder, String month, String year, String cvv) {
        // An empty value skips that field, so the rejected-card test can leave the month and year
        // unset, or keep its number and holder, while changing the rest.
        if (!number.isEmpty()) ((EditText) screen.findViewById(R.id.card_number)).setText(number);
        if (!holder.isEmpty()) ((EditText) screen.findViewById(R.id.card_holder)).setText(holder);
        // Month and year are chosen through their dropdowns by pick rather than typed.
        if (!month.isEmpty()) pick(screen.findViewById(R.id.card_month), month);
        if (!year.isEmpty()) pick(screen.findViewById(R.id.card_year), year);
        ((EditText) screen.findViewById(R.id.card_cvv)).setText(cvv);
        ((EditText) screen.findViewById(R.id.billing_address)).setText("350 5th Avenue");
        ((EditText) screen.findViewById(R.id.billing_city)).setText("New York");
        ((EditText) screen.findViewById(R.id.billing_state)).setText("NY");
        ((EditText) screen.findViewById(R.id.billing_zip)).setText("10118");
    }

    /**
     * The screen shown has finished: the one under it comes back with its result, as the system
     * returns to it.
     */
    private static void backTo(AppRun run, Activity under) {
        // Kept before waiting, because run.current is replaced at the end and the finished
        // activity's result is read from it.
        Activity done = run.current;
        // Waits up to 15 s for the screen to finish. On failure the message lists the dialog
        // texts, which usually hold the app's reason.
        assertTrue(done + " finishes; dialogs show " + AppRun.dialogTexts(), run.until(done::isFinishing, 15000));
        ShadowActivity finished = shadowOf(done);
        // AppRun.follow only opens newly started activities, so the screen below is brought back
        // here through the platform's steps in order: restart, start, result, then resume.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnRestart(under);
        system.callActivityOnStart(under);
        // The result is delivered before onResume, as on a device, with the finished screen's own
        // intent standing for the request.
        shadowOf(under).receiveResult(done.getIntent(), finished.getResultCode(), finished.getResultIntent());
        system.callActivityOnResume(under);
        // Without this, reach and until would keep looking at the finished form.
        run.current = under;
    }

    /** Waits for a dialog showing the text, then closes it with its first button. */
    private static void closeDialogSaying(AppRun run, String text) {
        // The text must equal the whole text of one TextView in a showing dialog. The wait lasts
        // up to 15 s.
        assertTrue("\"" + text + "\" shows; dialogs show " + AppRun.dialogTexts(), run.until(() -> AppRun.dialogTexts().contains(text), 15000));
        // Assumes the latest dialog is the one with the text. Its first button closes it in every
        // message dialog these tests close.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.button_0).performClick();
        // The result is ignored; the wait only lets the dismissal run before the next step.
        run.until(() -> !d.isShowing(), 2000);
    }

    /** The card numbers the payment information list shows. */
    private static List<String> shownCards(Activity screen) {
        // The list is measured and laid out here, at a phone's width and a height large enough for
        // every row, so its children exist when they are read.
        RecyclerView list = screen.findViewById(R.id.credit_cards_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView number = list.getChildAt(i).findViewById(R.id.card_number_text);
            // Rows without a card number view are skipped, so the result holds only card numbers,
            // in the order the list shows them.
            if (number != null) numbers.add(number.getText().toString());
        }
        return numbers;
    }

    /**
     * Signs in and opens the app with an order link from pickup to drop-off ("lat,lng"), then taps
     * order on the map; gives the map once the car selection shows the stand-in's price list.
     */
    private static MapActivity priceList(AppRun run, String email, String pickup, String dropoff, int daysAhead) throws Exception {
        // The saved login and the order link together put the app straight onto the map with both
        // addresses set.
        AppRun.savedLogin(email, PW);
        // The link's pickup and dropoff are the "lat,lng" constants, for example ESB to
        // ROCKEFELLER.
        run.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("belleto://order?pickup=" + pickup + "&dropoff=" + dropoff)));
        MapActivity map = run.reach(MapActivity.class);
        // The order button must be shown and the map in SET_ORDER before tapping, otherwise the
        // tap would not start an order.
        assertTrue("the map is ready to order", run.until(() -> {
            View order = map.findViewById(R.id.order_button);
            return order != null && order.isShown() && map.currentStatus == com.norlazo.clientLibrary.TripCreator.Activities.MapActivity.TripStatus.SET_ORDER;
        }, 20000));
        // Each test books on its own day, so the stand-in's fleet is free for it.
        NumberPicker day = (NumberPicker) ((ViewGroup) map.findViewById(R.id.customed_date_picker)).getChildAt(0);
        // NumberPicker.setValue does not call the change listener, so the listener is called by
        // hand with the old and new values. For example, daysAhead 3 from index 0 sets 3 and
        // reports (0, 3). With 0 the listener gets the same value twice.
        day.setValue(day.getValue() + daysAhead);
        shadowOf(day).getOnValueChangeListener().onValueChange(day, day.getValue() - daysAhead, day.getValue());
        // The tap asks the backend for prices for the trip as set.
        map.findViewById(R.id.order_button).performClick();
        // The adapter exists only once the price list has arrived, so its presence marks the
        // reply.
        assertTrue("the price list shows; dialogs show " + AppRun.dialogTexts(), run.until(() -> {
            CarSelectionFragment cars = fragment(map, CarSelectionFragment.class);
            return cars != null && cars.priceListAdapter != null;
        }, 20000));
        return map;
    }

    /**
     * Searches only the activity's own support fragment manager, not child fragments. It gives the
     * first fragment of the type, or null.
     */
    private static <T> T fragment(MapActivity map, Class<T> type) {
        for (Fragment f : map.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** Chooses the car in the given row of the price list. */
    private static CarSelectionAndPaymentFragment chooseCar(AppRun run, MapActivity map, int row) {
        // The row index is the position after layout, as rows gives it; a missing row throws
        // IndexOutOfBoundsException.
        CarSelectionFragment cars = fragment(map, CarSelectionFragment.class);
        rows(cars.getView().findViewById(R.id.available_cars_recycler_view)).get(row).findViewById(R.id.car_select_btn).performClick();
        // A fixed wait of about 300 ms, so the choice and any automatic payment start before the
        // fragment is read.
        run.until(() -> false, 300);
        // The payment fragment is read after the tap. It can already exist before a car is chosen,
        // as the price-list test shows.
        return fragment(map, CarSelectionAndPaymentFragment.class);
    }

    /** The customer's booked trips at the backend. */
    private static JSONArray tripsAt(AppRun run, String email) throws Exception {
        // Only future trips are listed, which every trip booked in these tests is.
        return backend(run, email, "TripList", "\"tripListType\":\"Future\"").getJSONArray("tripList");
    }

    /** The rows the car list shows, laid out as on a phone screen. */
    private static List<View> rows(RecyclerView list) {
        // Lays out the list at a phone's width with a tall height so every row exists as a child.
        // It is used for both the car list and the terminal list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        // Children come in the order shown, so index 1 is the second row on screen.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /**
     * Throws if the view is missing or is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // ---------------------------------------------------------------- payment information

    @Test
    public void cardsAddedFromPaymentInformationAreSavedAndAddHidesAtTwo() throws Exception {
        // Each test starts its own run and registers an email used by no other test, so cards and
        // trips stay apart.
        AppRun run = new AppRun();
        run.register("two.cards@example.com", PW);
        PaymentInformation info = paymentInformation(run, "two.cards@example.com");
        // With no card saved, the add button in the page shows.
        assertEquals(View.VISIBLE, info.findViewById(R.id.add_card_bt).getVisibility());

        // The first card is added from the page button, the second from the toolbar button, so
        // both entry points are used.
        info.findViewById(R.id.add_card_bt).performClick();
        AddingCardActivity form = run.reach(AddingCardActivity.class);
        fillCard(form, "4111111111111111", "Dana Cole", "06", "2029", "123");
        form.findViewById(R.id.save_card_btn).performClick();
        backTo(run, info);
        // Even the first card is announced as the automatic payment card, named by its type code
        // and last four digits.
        closeDialogSaying(run, "VI ending 1111 is your automatic payment card.");

        info.findViewById(R.id.add_card_toolbar_bt).performClick();
        form = run.reach(AddingCardActivity.class);
        fillCard(form, "5555555555554444", "Dana Cole", "11", "2030", "456");
        // All-inclusive with a 20% tip; the backend stores these as prepayType "AI" and
        // gratuityPct 0.2, as checked below.
        form.findViewById(R.id.all_inclusive_layout).performClick();
        form.findViewById(R.id.percentage_20_text_view).performClick();
        form.findViewById(R.id.save_card_btn).performClick();
        backTo(run, info);
        closeDialogSaying(run, "MC ending 4444 is your automatic payment card.");

        // The list shows the newest card first and masks all but the last four digits, while the
        // backend lists the first card first.
        assertEquals(List.of("**** **** **** 4444", "**** **** **** 1111"), shownCards(info));
        // With two cards, both add buttons are hidden.
        assertEquals(View.GONE, info.findViewById(R.id.add_card_bt).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.add_card_toolbar_bt).getVisibility());
        JSONArray cards = cardsAt(run, "two.cards@example.com");
        assertEquals(2, cards.length());
        JSONObject visa = cards.getJSONObject(0), master = cards.getJSONObject(1);
        assertEquals("4111111111111111", visa.getString("cardNumber"));
        assertEquals("06", visa.getString("cardExpMonth"));
        // The four-digit year picked in the form (2029) is stored as its last two digits.
        assertEquals("29", visa.getString("cardExpYear"));
        // Only the card saved last pays automatically; saving the second card took the flag from
        // the first.
        assertEquals(false, visa.getBoolean("autoCharge"));
        assertEquals("5555555555554444", master.getString("cardNumber"));
        assertEquals("AI", master.getString("prepayType"));
        assertEquals(0.2, master.getDouble("gratuityPct"), 1e-9);
        assertEquals(true, master.getBoolean("autoCharge"));
    }

    @Test
    public void editingASavedCardSendsAnUpdate() throws Exception {
        AppRun run = new AppRun();
        run.register("edit.card@example.com", PW);
        // Saved with a two-digit year and a four-digit security code before the app starts, so the
        // page loads it at launch.
        saveCard(run, "edit.card@example.com", "371449635398431", "08", "31", "1234");
        PaymentInformation info = paymentInformation(run, "edit.card@example.com");
        assertEquals(List.of("**** **** **** 8431"), shownCards(info));

        RecyclerView list = info.findViewById(R.id.credit_cards_recycler_view);
        // Tapping a saved card opens the same form for editing.
        list.getChildAt(0).performClick();
        AddingCardActivity form = run.reach(AddingCardActivity.class);
        // The stored number is not shown in full: the form masks it with X and keeps the last four
        // digits.
        assertEquals("XXXX XXXX XXXX 8431", ((EditText) form.findViewById(R.id.card_number)).getText().toString());
        ((EditText) form.findViewById(R.id.card_holder)).setText("Dana M Cole");
        // 2033 is stored as "33", as checked below.
        pick(form.findViewById(R.id.card_year), "2033");
        // The base fare choice is stored as prepayType "BASE".
        form.findViewById(R.id.base_fare_layout).performClick();
        form.findViewById(R.id.save_card_btn).performClick();
        backTo(run, info);
        closeDialogSaying(run, "AE ending 8431 is your automatic payment card.");

        JSONArray cards = cardsAt(run, "edit.card@example.com");
        // Still one card: the edit updated the card rather than adding one.
        assertEquals(1, cards.length());
        JSONObject card = cards.getJSONObject(0);
        assertEquals("371449635398431", card.getString("cardNumber"));
        assertEquals("Dana M Cole", card.getString("cardHolder"));
        assertEquals("33", card.getString("cardExpYear"));
        assertEquals("BASE", card.getString("prepayType"));
        // The page's list shows the new holder after returning, so its content came back fresh
        // after the edit.
        RecyclerView shown = info.findViewById(R.id.credit_cards_recycler_view);
        assertEquals("Dana M Cole", ((TextView) shown.getChildAt(0).findViewById(R.id.card_holder_name)).getText().toString());
    }

    @Test
    public void rejectedCardFieldsAreOpenedForCorrection() throws Exception {
        // Read once at the start, so the expiry branch and the final year check use the same month
        // and year.
        Calendar now = Calendar.getInstance();
        AppRun run = new AppRun();
        run.register("bad.card@example.com", PW);
        PaymentInformation info = paymentInformation(run, "bad.card@example.com");
        info.findViewById(R.id.add_card_bt).performClick();
        AddingCardActivity form = run.reach(AddingCardActivity.class);

        // Month and year are left unset, which is refused before anything is sent.
        fillCard(form, "4012888888881881", "Dana Cole", "", "", "321");
        form.findViewById(R.id.save_card_btn).performClick();
        closeDialogSaying(run, "Please choose the expiry month.");
        // After the error, the form opens the month list itself.
        assertTrue("the months are offered", ((AutoCompleteTextView) form.findViewById(R.id.card_month)).isPopupShowing());

        AutoCompleteTextView year = form.findViewById(R.id.card_year);
        // The form offers this year onwards, so only a month already gone this year has expired.
        if (now.get(Calendar.MONTH) > Calendar.JANUARY) {
            fillCard(form, "", "", "01", String.valueOf(now.get(Calendar.YEAR)), "321");
            form.findViewById(R.id.save_card_btn).performClick();
            closeDialogSaying(run, "The card has expired.");
            assertTrue("the expiry years are offered", year.isPopupShowing());
        } else {
            fillCard(form, "", "", "01", "", "321");
        }
        // Three years ahead is always offered and never expired.
        pick(year, String.valueOf(now.get(Calendar.YEAR) + 3));

        ((EditText) form.findViewById(R.id.card_cvv)).setText("");
        form.findViewById(R.id.save_card_btn).performClick();
        closeDialogSaying(run, "The security code needs 3 digits.");
        assertTrue("the security code is focused", form.findViewById(R.id.card_cvv).isFocused());
        // Nothing reached the backend while the form refused the input.
        assertEquals(0, cardsAt(run, "bad.card@example.com").length());

        ((EditText) form.findViewById(R.id.card_cvv)).setText("321");
        form.findViewById(R.id.save_card_btn).performClick();
        backTo(run, info);
        JSONArray cards = cardsAt(run, "bad.card@example.com");
        assertEquals(1, cards.length());
        // The year is stored as the last two digits of the four-digit year, hence substring(2).
        assertEquals(String.valueOf(now.get(Calendar.YEAR) + 3).substring(2), cards.getJSONObject(0).getString("cardExpYear"));
    }

    // ---------------------------------------------------------------- price list

    @Test
    public void priceListShowsTheCarClassesAndACarIsChosen() throws Exception {
        AppRun run = new AppRun();
        run.register("price.list@example.com", PW);
        // Day 1 ahead keeps this booking apart from the rides the other tests book.
        MapActivity map = priceList(run, "price.list@example.com", ESB, ROCKEFELLER, 1);

        // Asks the backend for the same trip the app quoted. Comparing row by row relies on the
        // backend giving the same order and prices for the same trip.
        JSONObject quote = backend(run, "price.list@example.com", "PriceList", "\"Trip\":"
                + fragment(map, CarSelectionAndPaymentFragment.class).tripToCreate.toJson());
        JSONArray prices = quote.getJSONArray("priceList");
        CarSelectionFragment cars = fragment(map, CarSelectionFragment.class);
        List<View> shown = rows(cars.getView().findViewById(R.id.available_cars_recycler_view));
        assertEquals(prices.length(), shown.size());
        for (int i = 0; i < prices.length(); i++) {
            JSONObject price = prices.getJSONObject(i);
            assertEquals(price.getString("carClassDesc"), text(shown.get(i), R.id.car_title));
            // Prices show with a dollar sign and two decimals in English formatting, for example
            // 45.5 as "$45.50".
            assertEquals(String.format(Locale.ENGLISH, "$%.2f", price.getJSONObject("custFare").getDouble("fareForDisplay")),
                    text(shown.get(i), R.id.car_price));
            // The passenger count shows as a plain integer.
            assertEquals(String.valueOf(price.getInt("maxPassengers")), text(shown.get(i), R.id.ppl_count));
        }

        // Choosing the second row collapses the list to that car only.
        shown.get(1).findViewById(R.id.car_select_btn).performClick();
        run.until(() -> false, 500);
        shown = rows(cars.getView().findViewById(R.id.available_cars_recycler_view));
        assertEquals(1, shown.size());
        assertEquals(prices.getJSONObject(1).getString("carClassDesc"), text(shown.get(0), R.id.car_title));
        CarSelectionAndPaymentFragment selection = fragment(map, CarSelectionAndPaymentFragment.class);
        // The chosen row's car class becomes the selection that the pay button books.
        assertEquals(prices.getJSONObject(1).getString("carClassID"), selection.selectedPrice.getCarClassID());
        assertEquals(View.VISIBLE, selection.payBtn.getVisibility());
    }

    // ---------------------------------------------------------------- book

    @Test
    public void payingCashBooksTheRideAndShowsItsConfirmation() throws Exception {
        AppRun run = new AppRun();
        run.register("cash.ride@example.com", PW);
        MapActivity map = priceList(run, "cash.ride@example.com", GRAND_CENTRAL, TIMES_SQUARE, 2);
        CarSelectionAndPaymentFragment selection = chooseCar(run, map, 1);
        // Without any card, the pay button offers cash in the car.
        assertEquals(map.getString(R.string.pay_with_cash_in_the_car), selection.payBtn.getText().toString());

        selection.payBtn.performClick();

        BookingConfirmationActivity confirmation = run.reach(BookingConfirmationActivity.class);
        JSONArray trips = tripsAt(run, "cash.ride@example.com");
        assertEquals(1, trips.length());
        JSONObject trip = trips.getJSONObject(0);
        assertEquals(String.valueOf(trip.getInt("tripId")), ((TextView) confirmation.findViewById(R.id.trip_id)).getText().toString());
        // Cash is stored as fopCode "CA"; the test expects row 1 to be the SUV class.
        assertEquals("CA", trip.getJSONObject("Fop").getString("fopCode"));
        assertEquals("SUV", trip.getJSONObject("car").getString("carClassID"));
    }

    @Test
    public void rideForNowShowsWhereTheCarIs() throws Exception {
        AppRun run = new AppRun();
        run.register("ride.now@example.com", PW);
        // Zero days ahead keeps the picker's default time, which is soon enough to count as a ride
        // for now.
        MapActivity map = priceList(run, "ride.now@example.com", ROCKEFELLER, TIMES_SQUARE, 0);

        chooseCar(run, map, 2).payBtn.performClick();

        // A ride within half an hour has its car shown at once instead of the confirmation.
        Activity car = run.reach(com.norlazo.clientLibrary.Booking.ShowMyCarActivity.class);
        int tripId = tripsAt(run, "ride.now@example.com").getJSONObject(0).getInt("tripId");
        // The car screen gets the trip id inside a "bundle" extra.
        assertEquals(tripId, car.getIntent().getBundleExtra("bundle").getInt("tripId"));
    }

    @Test
    public void rideTakenMeanwhileIsBookedAtTheNextCarTime() throws Exception {
        AppRun run = new AppRun();
        run.register("next.car@example.com", PW);
        // A second customer books the competing rides, so the first customer's own trips stay
        // empty until the app books.
        run.register("suv.taker@example.com", PW);
        MapActivity map = priceList(run, "next.car@example.com", TIMES_SQUARE, ESB, 3);
        CarSelectionAndPaymentFragment selection = chooseCar(run, map, 1);
        // Meanwhile another customer books every SUV for that time.
        JSONObject taken = new JSONObject(selection.tripToCreate.toJson().toString());
        // Cash lets the other customer book without a saved card.
        taken.put("fop", new JSONObject().put("fopCode", "CA"));
        // Two bookings are what the test expects to take every SUV at that time.
        for (int i = 0; i < 2; i++) {
            backend(run, "suv.taker@example.com", "TripUpdate", "\"Trip\":" + taken);
        }

        selection.payBtn.performClick();
        // The dialog names the next free time after this fixed prefix; any time is accepted here
        // and checked on the booked trip.
        assertTrue("the next car is offered; dialogs show " + AppRun.dialogTexts(), run.until(() -> AppRun.dialogTexts().stream()
                .anyMatch(t -> t.startsWith("No SUV is free then. The next one is free at ")), 15000));
        // The first button accepts the offered time.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_0).performClick();

        run.reach(BookingConfirmationActivity.class);
        JSONObject trip = tripsAt(run, "next.car@example.com").getJSONObject(0);
        assertEquals(selection.tripToCreate.getTripDate(), trip.getString("tripDate"));
        int asked = minutes(taken.getString("tripTime")), booked = minutes(trip.getString("tripTime"));
        // The booked time must be 89 to 91 minutes after the requested one. For example, asked
        // "14:30" gives 870 and booked "16:00" gives 960, a 90-minute gap.
        assertTrue("booked at " + trip.getString("tripTime"), booked >= asked + 89 && booked <= asked + 91);
    }

    /**
     * Parses "HH:mm" into minutes since midnight: "09:05" gives 9*60+5 = 545. substring(3) skips
     * the colon.
     */
    private static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }

    @Test
    public void cardRejectedAtBookingOpensItForEditing() throws Exception {
        AppRun run = new AppRun();
        run.register("card.error@example.com", PW);
        // With no other card, this card becomes the automatic payment card the app loads at
        // launch.
        saveCard(run, "card.error@example.com", "4111111111111111", "09", "30", "123");
        MapActivity map = priceList(run, "card.error@example.com", ESB, GRAND_CENTRAL, 4);
        // The card is removed elsewhere after this device loaded it.
        backend(run, "card.error@example.com", "CustFopDelete", "\"cardSeq\":1");

        // The automatic payment card pays as soon as the car is chosen.
        chooseCar(run, map, 1);

        // The backend's refusal sends the app to the card form for that card, in edit mode, with
        // the server's message in a dialog.
        AddingCardActivity form = run.reach(AddingCardActivity.class);
        assertTrue("the server's reason shows; dialogs show " + AppRun.dialogTexts(),
                run.until(() -> AppRun.dialogTexts().contains("Please add a card or choose another way to pay."), 5000));
        assertEquals("XXXX XXXX XXXX 1111", ((EditText) form.findViewById(R.id.card_number)).getText().toString());
        assertEquals(form.getString(R.string.edit_credit_card), ((TextView) form.findViewById(R.id.toolbar_title)).getText().toString());
        // The refused payment booked nothing.
        assertEquals(0, tripsAt(run, "card.error@example.com").length());
    }

    @Test
    public void customerWithoutAPhoneIsSentToTheProfileAndBooksOnceItIsSaved() throws Exception {
        // An account from before a phone number was required (seed.json of the stand-in).
        AppRun run = new AppRun();
        // This customer is not registered in the test, because the account comes from the
        // backend's seed data.
        MapActivity map = priceList(run, "early.rider@example.com", ESB, TIMES_SQUARE, 1);
        CarSelectionAndPaymentFragment selection = chooseCar(run, map, 1);
        // Cash is chosen explicitly before paying.
        map.findViewById(R.id.pay_cash_btn).performClick();
        selection.payBtn.performClick();

        // Booking is stopped for the missing phone and the profile opens instead.
        PersonalInformation profile = run.reach(PersonalInformation.class);
        closeDialogSaying(run, "Please add your phone number to your profile so the driver can reach you.");
        assertEquals(0, tripsAt(run, "early.rider@example.com").length());
        ((EditText) profile.findViewById(R.id.mobile_number)).setText("6465550177");
        profile.findViewById(R.id.update_profile_btn).performClick();
        closeDialogSaying(run, "Your profile was updated.");
        // The login call returns the stored profile, where the new number must appear.
        assertEquals("6465550177", backend(run, "early.rider@example.com", "CustLogin", "")
                .getJSONObject("phone").getString("number"));

        // Back on the map, as the system returns to it, the same payment books the ride.
        profile.onBackPressed();
        assertTrue(run.until(profile::isFinishing, 5000));
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnRestart(map);
        system.callActivityOnStart(map);
        system.callActivityOnResume(map);
        run.current = map;
        // The same selection fragment, with cash still chosen, books the ride now that the profile
        // has a phone.
        selection.payBtn.performClick();

        BookingConfirmationActivity confirmation = run.reach(BookingConfirmationActivity.class);
        JSONArray trips = tripsAt(run, "early.rider@example.com");
        assertEquals(1, trips.length());
        assertEquals("CA", trips.getJSONObject(0).getJSONObject("Fop").getString("fopCode"));
        assertEquals(String.valueOf(trips.getJSONObject(0).getInt("tripId")),
                ((TextView) confirmation.findViewById(R.id.trip_id)).getText().toString());
    }

    // ---------------------------------------------------------------- payment method

    /** The stand-in's quote for the trip being booked, in the row the app shows it. */
    private static JSONObject quoted(AppRun run, String email, CarSelectionAndPaymentFragment selection, int row) throws Exception {
        // Fetched fresh on every call, so the quote matches the trip as it stands after the app's
        // choices.
        return backend(run, email, "PriceList", "\"Trip\":" + selection.tripToCreate.toJson())
                .getJSONArray("priceList").getJSONObject(row);
    }

    private static String pay(Activity screen, double amount) {
        // The pay label followed directly by the amount with two decimals in English formatting,
        // for example 52.3 as "52.30".
        return screen.getString(R.string.pay) + String.format(Locale.ENGLISH, "%.2f", amount);
    }

    @Test
    public void cardAddedWhileBookingPaysAllInclusiveWithTheChosenTip() throws Exception {
        AppRun run = new AppRun();
        run.register("tip.card@example.com", PW);
        MapActivity map = priceList(run, "tip.card@example.com", ROCKEFELLER, ESB, 5);
        CarSelectionAndPaymentFragment selection = chooseCar(run, map, 1);
        JSONObject fare = quoted(run, "tip.card@example.com", selection, 1).getJSONObject("custFare");
        // With a card and no prepay choice, the button asks only the fare plus the congestion fee.
        double baseFare = fare.getDouble("fare") + fare.getDouble("congestionFee");

        // No card yet: the card button opens the card form.
        map.findViewById(R.id.credit_card_btn).performClick();
        AddingCardActivity form = run.reach(AddingCardActivity.class);
        fillCard(form, "6011111111111117", "Dana Cole", "04", "2031", "789");
        form.findViewById(R.id.save_card_btn).performClick();
        backTo(run, map);
        closeDialogSaying(run, "DS ending 1117 is your automatic payment card.");
        // After returning, the new card is selected as the way to pay.
        assertTrue(map.findViewById(R.id.credit_card_btn).isSelected());
        assertEquals(pay(map, baseFare), selection.payBtn.getText().toString());

        // All-inclusive adds tolls, fees and a tip to the amount.
        map.findViewById(R.id.all_include_ind).performClick();
        // The all-inclusive text names what the button asks with the default tip.
        map.findViewById(R.id.second_to_pct_tv).performClick();
        String allInclusive = ((TextView) map.findViewById(R.id.all_include_second_text)).getText().toString();
        // The amount after the pay label must appear in the all-inclusive text after a "$" and
        // before a space.
        assertTrue(allInclusive, allInclusive.contains("$" + selection.payBtn.getText().toString().substring(map.getString(R.string.pay).length()) + " "));
        map.findViewById(R.id.third_to_pct_tv).performClick();
        // The third tip button corresponds to index 2 of tipOptions, taken from the quote of row
        // 1.
        double tip = quoted(run, "tip.card@example.com", selection, 1).getJSONArray("tipOptions").getJSONObject(2).getDouble("tipAmt");
        String button = selection.payBtn.getText().toString();
        // Base fare plus tolls, fees and the chosen tip must equal the amount on the button.
        assertEquals(pay(map, baseFare + fare.getDouble("tolls") + fare.getDouble("fees") + tip), button);

        selection.payBtn.performClick();
        run.reach(BookingConfirmationActivity.class);
        JSONObject trip = tripsAt(run, "tip.card@example.com").getJSONObject(0);
        // The booked total, formatted as the button formats it, must equal the text the button
        // showed.
        assertEquals(button, pay(map, trip.getJSONObject("fare").getDouble("total")));
        assertEquals("DS", trip.getJSONObject("Fop").getString("fopCode"));
        assertEquals("AI", trip.getJSONObject("Fop").getString("prepayType"));
        // The test expects the third tip option to be stored as 25%.
        assertEquals(0.25, trip.getJSONObject("fare").getDouble("gratuityPct"), 1e-9);
    }

    @Test
    public void houseAccountIsCheckedThenBooked() throws Exception {
        AppRun run = new AppRun();
        run.register("house.account@example.com", PW);
        MapActivity map = priceList(run, "house.account@example.com", ESB, TIMES_SQUARE, 6);
        chooseCar(run, map, 2);

        // The house account is asked for in a dialog, not a screen, so it is read from
        // ShadowDialog.
        map.findViewById(R.id.house_account_btn).performClick();
        Dialog account = ShadowDialog.getLatestDialog();
        ((EditText) account.findViewById(R.id.house_account_email)).setText("1001");
        ((EditText) account.findViewById(R.id.house_account_password)).setText("globex2002");
        // The wrong password keeps the dialog open and shows the server's reason in its error
        // view.
        account.findViewById(R.id.request_btn).performClick();
        TextView error = account.findViewById(R.id.error_msg);
        assertTrue("the server's reason shows", run.until(() -> error.getVisibility() == View.VISIBLE
                && "The account password is not correct.".equals(error.getText().toString()), 15000));

        ((EditText) account.findViewById(R.id.house_account_password)).setText("acme1001");
        // The dialog then fades out and closes. A closed window is no longer drawn, so its fade
        // gets no further frames; Robolectric would step it once more, so here frames are shown
        // one by one and the fade is stopped once the dialog has closed.
        View fading = account.findViewById(R.id.main_layout);
        // Pausing makes frames run only when the looper clock moves, so each idleFor below shows
        // about one 17 ms frame.
        ShadowChoreographer.setPaused(true);
        try {
            account.findViewById(R.id.request_btn).performClick();
            long end = System.currentTimeMillis() + 15000;
            // Each pass moves one frame and sleeps 10 ms of real time so the network reply can
            // arrive. The wait is capped at 15 s.
            while (account.isShowing() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
                Thread.sleep(10);
            }
            assertTrue("the account dialog closes", !account.isShowing());
            // Stopped after the close, so no later frame animates a window that is gone.
            fading.clearAnimation();
        } finally {
            // Restored even when an assertion fails, so paused frames do not carry into later
            // code.
            ShadowChoreographer.setPaused(false);
        }

        run.reach(BookingConfirmationActivity.class);
        JSONObject trip = tripsAt(run, "house.account@example.com").getJSONObject(0);
        assertEquals("CH", trip.getJSONObject("Fop").getString("fopCode"));
        assertEquals("Acme Corp", trip.getJSONObject("account").getString("accountEmpl"));
        // Row 2 is the car class the test expects to be VAN.
        assertEquals("VAN", trip.getJSONObject("car").getString("carClassID"));
    }

    @Test
    public void automaticCardPaysAtOnceAndUsesTheCarCash() throws Exception {
        AppRun run = new AppRun();
        run.register("cash.owner@example.com", PW);
        run.register("car.cash@example.com", PW);
        // The first customer's code, entered by the second, gives the second customer car cash to
        // spend.
        String code = backend(run, "cash.owner@example.com", "AppReferral", "\"AppReferral\":{}").getString("referralCode");
        backend(run, "car.cash@example.com", "AppReferral", "\"AppReferral\":{\"enterCode\":true,\"referralCode\":\"" + code + "\"}");
        // The only card of this customer, so it is the automatic payment card when the map loads.
        saveCard(run, "car.cash@example.com", "5105105105105100", "12", "32", "555");
        MapActivity map = priceList(run, "car.cash@example.com", TIMES_SQUARE, GRAND_CENTRAL, 9);

        // Choosing the car is enough: the automatic payment card pays for it.
        chooseCar(run, map, 1);

        run.reach(BookingConfirmationActivity.class);
        JSONObject trip = tripsAt(run, "car.cash@example.com").getJSONObject(0);
        assertEquals("5105105105105100", trip.getJSONObject("Fop").getString("cardNumber"));
        // The car cash is applied to the trip in full, 10.0, leaving a balance of 0.0.
        assertEquals(true, trip.getBoolean("useCarCash"));
        assertEquals(10.0, trip.getJSONObject("fare").getDouble("carCashAmt"), 1e-9);
        assertEquals(0.0, backend(run, "car.cash@example.com", "CustCarCashList", "\"CustCarCash\":{}").getDouble("totalAmount"), 1e-9);
    }

    // ---------------------------------------------------------------- confirmation

    /** Books the car in the given row, paying cash, and waits for the confirmation. */
    private static BookingConfirmationActivity bookWithCash(AppRun run, MapActivity map, int row) {
        // payBtn offers cash only when the customer has no card; each caller of this helper has
        // none saved.
        chooseCar(run, map, row).payBtn.performClick();
        return run.reach(BookingConfirmationActivity.class);
    }

    @Test
    public void firstTripConfirmationAsksForARatingAndOpensFeedback() throws Exception {
        AppRun run = new AppRun();
        run.register("first.trip@example.com", PW);
        // Day 7 ahead, within town: no airport steps appear.
        BookingConfirmationActivity confirmation = bookWithCash(run,
                priceList(run, "first.trip@example.com", ESB, GRAND_CENTRAL, 7), 1);

        // A ride for another day in town: no car to show yet, only when it will show; no airport
        // pick-up.
        ViewSwitcher car = confirmation.findViewById(R.id.view_switcher);
        assertEquals(View.VISIBLE, car.getVisibility());
        // Child 1 is the text that says when the car's location will show, instead of the car.
        assertEquals(1, car.getDisplayedChild());
        assertEquals("Your car's location shows 30 minutes before pick-up.",
                ((TextView) confirmation.findViewById(R.id.show_car_is_text)).getText().toString());
        assertEquals(View.GONE, confirmation.findViewById(R.id.pu_instructions_btn).getVisibility());
        assertEquals(View.GONE, confirmation.findViewById(R.id.got_my_luggage_btn).getVisibility());
        assertEquals(View.VISIBLE, confirmation.findViewById(R.id.check_rides).getVisibility());
        // The first trip of a customer brings up the rate-our-app dialog.
        assertTrue("the rate-us dialog shows; dialogs show " + AppRun.dialogTexts(),
                run.until(() -> AppRun.dialogTexts().contains(confirmation.getString(R.string.rate_our_app)), 5000));

        // Its first button opens the menu with the feedback form, recognised by its description
        // field and submit button.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_0).performClick();
        MenuActivity menu = run.reach(MenuActivity.class);
        assertTrue("feedback shows", run.until(() -> menu.findViewById(R.id.submit_btn) != null
                && menu.findViewById(R.id.description_et) != null, 5000));
    }

    @Test
    public void laterRideIsOfferedForTheCalendarAndAddedThere() throws Exception {
        AppRun run = new AppRun();
        run.register("calendar.once@example.com", PW);
        // Granted before booking so the app may write to the calendar without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        BookingConfirmationActivity confirmation = bookWithCash(run,
                priceList(run, "calendar.once@example.com", ESB, TIMES_SQUARE, 12), 1);

        assertEquals(View.VISIBLE, confirmation.findViewById(R.id.only_this_trip_to_add_to_calender).getVisibility());
        // The customer adds only this trip, from the button the confirmation offers.
        confirmation.findViewById(R.id.only_this_trip_to_add_to_calender).performClick();
        assertTrue("the ride is added", run.until(() -> confirmation.getString(R.string.trip_added_to_calendar)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The shadow content resolver records inserts. One must go to the events table with the
        // trip id as its _ID.
        assertTrue(shadowOf(confirmation.getContentResolver()).getInsertStatements().stream()
                .anyMatch(i -> i.getUri().equals(CalendarContract.Events.CONTENT_URI)
                        && (long) confirmation.confirmedTrip.getTripId() == i.getContentValues().getAsLong(CalendarContract.Events._ID)));
    }

    @Test
    public void customerWhoAlwaysSavesToTheCalendarGetsTheRideThere() throws Exception {
        AppRun run = new AppRun();
        run.register("calendar.user@example.com", PW);
        // With autoPostToCalendar on, the confirmation saves the ride without offering the choice.
        backend(run, "calendar.user@example.com", "CustUpdate", "\"Cust\":{\"autoPostToCalendar\":true,\"updateGroup\":\"PROFILE\"}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        BookingConfirmationActivity confirmation = bookWithCash(run,
                priceList(run, "calendar.user@example.com", GRAND_CENTRAL, ESB, 8), 2);

        // The offer to save is hidden because saving happens on its own.
        assertEquals(View.GONE, confirmation.findViewById(R.id.save_to_calendar_layout).getVisibility());
        assertTrue("the ride is added", run.until(() -> confirmation.getString(R.string.trip_added_to_calendar)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        ContentValues event = null;
        // When several inserts reach the events table, the last one is kept.
        for (ShadowContentResolver.InsertStatement insert : shadowOf(confirmation.getContentResolver()).getInsertStatements()) {
            if (insert.getUri().equals(CalendarContract.Events.CONTENT_URI)) event = insert.getContentValues();
        }
        assertEquals((long) confirmation.confirmedTrip.getTripId(), (long) event.getAsLong(CalendarContract.Events._ID));
        // The event keeps the pick-up's time zone, not the device's.
        assertEquals("America/New_York", event.getAsString(CalendarContract.Events.EVENT_TIMEZONE));
        assertEquals(String.valueOf(confirmation.confirmedTrip.getTripId()),
                ((TextView) confirmation.findViewById(R.id.trip_id)).getText().toString());

        confirmation.findViewById(R.id.book_another_ride).performClick();
        // Booking another ride finishes the confirmation.
        assertTrue(confirmation.isFinishing());
    }

    // ---------------------------------------------------------------- no payment method

    @Test
    public void withNoCardWhereCashIsNotTakenPayingAsksToAddACard() throws Exception {
        AppRun run = new AppRun();
        run.register("no.fop@example.com", PW);
        // Both ends lie in the market where cash is not taken.
        MapActivity map = priceList(run, "no.fop@example.com", LIBERTY_BELL, THIRTIETH_STREET, 10);
        CarSelectionAndPaymentFragment selection = chooseCar(run, map, 1);
        // The cash choice is hidden there.
        assertEquals(View.GONE, map.findViewById(R.id.pay_cash_btn).getVisibility());

        selection.payBtn.performClick();
        // Paying with nothing to pay by asks to add a card; its first button opens the form.
        assertTrue("the add-card dialog shows; dialogs show " + AppRun.dialogTexts(),
                run.until(() -> AppRun.dialogTexts().contains(map.getString(R.string.payment_method_body)), 5000));
        TextView add = ShadowDialog.getLatestDialog().findViewById(R.id.button_0);
        assertEquals(map.getString(R.string.add_new_card), add.getText().toString());
        add.performClick();

        AddingCardActivity form = run.reach(AddingCardActivity.class);
        // The form opens to add a card, unlike the edit title shown when a booked card is refused.
        assertEquals(form.getString(R.string.add_credit_card), ((TextView) form.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(0, tripsAt(run, "no.fop@example.com").length());
    }

    // ---------------------------------------------------------------- airport pick-up

    /**
     * Turns the date wheels to the given minutes from now, in the pick-up's (New York) time, as
     * a user turns them.
     */
    private static void pickupIn(MapActivity map, int minutes) {
        // The wheels are the picker's children in this order: day, hour, minute, AM/PM.
        ViewGroup wheels = map.findViewById(R.id.customed_date_picker);
        NumberPicker day = (NumberPicker) wheels.getChildAt(0), hour = (NumberPicker) wheels.getChildAt(1),
                minute = (NumberPicker) wheels.getChildAt(2), amPm = (NumberPicker) wheels.getChildAt(3);
        // Times are counted in the pick-up's zone, so the wheels match the map wherever the test
        // runs.
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
        at.add(Calendar.MINUTE, minutes);
        // Day labels are found by their displayed text in the default locale, for example "Tue 4
        // Mar" style, so the format must match the wheel's.
        SimpleDateFormat label = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
        label.setTimeZone(at.getTimeZone());
        day.setValue(Arrays.asList(day.getDisplayedValues()).indexOf(label.format(at.getTime())));
        int h = at.get(Calendar.HOUR_OF_DAY);
        if (amPm.getVisibility() == View.VISIBLE) {
            // On a twelve-hour wheel, 15:05 sets hour 3 and AM/PM 1; 09:40 sets hour 9 and AM/PM
            // 0.
            hour.setValue(h % 12);
            amPm.setValue(h < 12 ? 0 : 1);
        } else {
            hour.setValue(h);
        }
        // The old minute is kept because only the minute wheel's listener is called, with the old
        // and new index. Day and hour are set silently before it.
        int old = minute.getValue();
        // The minute is found by its two-digit label, for example 5 as "05".
        minute.setValue(Arrays.asList(minute.getDisplayedValues()).indexOf(String.format(Locale.US, "%02d", at.get(Calendar.MINUTE))));
        shadowOf(minute).getOnValueChangeListener().onValueChange(minute, old, minute.getValue());
    }

    /**
     * Signs in with the order link from the airport to Times Square and orders for the given
     * minutes from now; in the airline details the order asks for, gives the airline, a flight and
     * where it comes from. Gives the map once the price list shows.
     */
    private static MapActivity airportPriceList(AppRun run, String email, String airport, String airline, int minutes) throws Exception {
        AppRun.savedLogin(email, PW);
        run.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("belleto://order?pickup=" + airport + "&dropoff=" + TIMES_SQUARE)));
        MapActivity map = run.reach(MapActivity.class);
        assertTrue("the map is ready to order", run.until(() -> {
            View order = map.findViewById(R.id.order_button);
            return order != null && order.isShown() && map.currentStatus == com.norlazo.clientLibrary.TripCreator.Activities.MapActivity.TripStatus.SET_ORDER;
        }, 20000));
        // The time is set before ordering, because how soon the ride is decides whether the
        // terminal is asked.
        pickupIn(map, minutes);
        map.findViewById(R.id.order_button).performClick();

        // An airport pick-up makes the order ask for airline details first.
        assertTrue("the airline details show", run.until(() -> map.findViewById(R.id.pickup_airline_autocomplete) != null, 5000));
        AutoCompleteTextView airlines = map.findViewById(R.id.pickup_airline_autocomplete);
        // The airline list loads over the network, so it is waited for before typing.
        assertTrue(run.until(() -> airlines.getAdapter() != null && airlines.getAdapter().getCount() > 0, 10000));
        // Focus and the typed name filter the list down to a single match, which is then picked.
        airlines.requestFocus();
        airlines.setText(airline);
        assertTrue(run.until(() -> airlines.getAdapter().getCount() == 1, 3000));
        MapJobs.pickFromDropDown(airlines, 0);
        ((EditText) map.findViewById(R.id.pickup_flight_no_et)).setText("1234");
        ((EditText) map.findViewById(R.id.pickup_arriving_from_autocomplete)).setText("Chicago");
        // Proceeding sends the airline details with the order and asks for prices.
        map.findViewById(R.id.proceed_btn).performClick();
        assertTrue("the price list shows; dialogs show " + AppRun.dialogTexts(), run.until(() -> {
            CarSelectionFragment cars = fragment(map, CarSelectionFragment.class);
            return cars != null && cars.priceListAdapter != null;
        }, 20000));
        return map;
    }

    /**
     * Reads one trip by id, with fields the trip list does not compare, such as addrPu and
     * custArrived.
     */
    private static JSONObject tripAt(AppRun run, String email, int tripId) throws Exception {
        return backend(run, email, "Trip", "\"tripId\":" + tripId);
    }

    @Test
    public void airportPickupOnAnotherDayOffersPickupInstructionsButNoLuggageButton() throws Exception {
        AppRun run = new AppRun();
        run.register("airport.later@example.com", PW);
        // Eleven days ahead in minutes, 11*24*60 = 15840, far beyond the two hours that bring the
        // terminal question.
        MapActivity map = airportPriceList(run, "airport.later@example.com", LAGUARDIA, "Delta Air Lines DL", 11 * 24 * 60);
        BookingConfirmationActivity confirmation = bookWithCash(run, map, 1);
        assertTrue(confirmation.confirmedTrip.getAddrPu().isAirport());

        // The terminal is asked only within two hours of the pick-up.
        assertEquals(View.GONE, confirmation.findViewById(R.id.got_my_luggage_btn).getVisibility());
        assertEquals(View.VISIBLE, confirmation.findViewById(R.id.pu_instructions_btn).getVisibility());
        // The instructions open the car screen for the same trip, which shows the airport's
        // pick-up text once loaded.
        confirmation.findViewById(R.id.pu_instructions_btn).performClick();

        Activity car = run.reach(com.norlazo.clientLibrary.Booking.ShowMyCarActivity.class);
        assertEquals((int) confirmation.confirmedTrip.getTripId(), car.getIntent().getBundleExtra("bundle").getInt("tripId"));
        assertTrue(run.until(() -> car.findViewById(R.id.pick_up_main_layout).getVisibility() == View.VISIBLE, 10000));
        assertTrue(((TextView) car.findViewById(R.id.pick_up_text)).getText().toString().startsWith("Follow the signs to Ground Transportation"));
    }

    @Test
    public void airportPickupSoonWithAnAirlineOfNoFixedTerminalAsksForTheTerminalFirst() throws Exception {
        AppRun run = new AppRun();
        run.register("airport.terminal@example.com", PW);
        // 75 minutes ahead is within two hours, so the terminal is asked before the confirmation,
        // because the test's airline has no fixed terminal.
        MapActivity map = airportPriceList(run, "airport.terminal@example.com", NEWARK_AIRPORT, "Spirit Airlines NK", 75);
        chooseCar(run, map, 1).payBtn.performClick();

        TerminalSelectionActivity terminals = run.reach(TerminalSelectionActivity.class);
        RecyclerView list = terminals.findViewById(R.id.terminal_recycler_view);
        List<View> shown = rows(list);
        // The test expects three terminals, with the second labelled "Terminal B".
        assertEquals(3, shown.size());
        assertEquals("Terminal B", text(shown.get(1), R.id.terminal_info));
        shown.get(1).findViewById(R.id.terminal_info).performClick();

        BookingConfirmationActivity confirmation = run.reach(BookingConfirmationActivity.class);
        JSONObject trip = tripAt(run, "airport.terminal@example.com", confirmation.confirmedTrip.getTripId());
        assertEquals("Terminal B", trip.getJSONObject("addrPu").getString("airportPuLocation"));
        assertEquals("NK", trip.getJSONObject("addrPu").getString("airlineCode"));
        // Choosing the terminal also marks the customer as arrived.
        assertTrue(trip.getBoolean("custArrived"));
        assertEquals(String.valueOf(trip.getInt("tripId")), ((TextView) confirmation.findViewById(R.id.trip_id)).getText().toString());
        // Drives the booked car to completion so its car is free again.
        rideEnds(run, "airport.terminal@example.com", trip.getInt("tripId"));
    }

    @Test
    public void airportPickupSoonWithTheAirlineKnownOffersTheLuggageButton() throws Exception {
        AppRun run = new AppRun();
        run.register("airport.luggage@example.com", PW);
        // For this airline the terminal is known, so no terminal screen comes between payment and
        // confirmation.
        MapActivity map = airportPriceList(run, "airport.luggage@example.com", LAGUARDIA, "Delta Air Lines DL", 75);
        BookingConfirmationActivity confirmation = bookWithCash(run, map, 1);
        int tripId = confirmation.confirmedTrip.getTripId();
        // The terminal came from the airline (checked before the confirmation opened).
        assertEquals("Terminal C", tripAt(run, "airport.luggage@example.com", tripId).getJSONObject("addrPu").getString("airportPuLocation"));
        assertEquals(View.VISIBLE, confirmation.findViewById(R.id.pu_instructions_btn).getVisibility());
        assertEquals(View.VISIBLE, confirmation.findViewById(R.id.got_my_luggage_btn).getVisibility());

        // The luggage button marks the customer as arrived and opens the car screen.
        confirmation.findViewById(R.id.got_my_luggage_btn).performClick();

        Activity car = run.reach(com.norlazo.clientLibrary.Booking.ShowMyCarActivity.class);
        assertEquals(tripId, car.getIntent().getBundleExtra("bundle").getInt("tripId"));
        assertTrue(tripAt(run, "airport.luggage@example.com", tripId).getBoolean("custArrived"));
        rideEnds(run, "airport.luggage@example.com", tripId);
    }

    /** The car sent for the trip drives it to its end (the backend moves it a step a poll), so the car is free again. */
    private static void rideEnds(AppRun run, String email, int tripId) throws Exception {
        // Polls at most 80 times, each poll moving the car one step, and stops as soon as the trip
        // reads "Completed"; the assertion below fails if 80 polls were not enough.
        for (int i = 0; i < 80 && !"Completed".equals(tripAt(run, email, tripId).getString("tripStatus")); i++) {
            backend(run, email, "CarLocationByTrip", "\"tripId\":" + tripId);
        }
        assertEquals("Completed", tripAt(run, email, tripId).getString("tripStatus"));
    }
}
