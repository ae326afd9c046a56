/*
 * Shows a searchable perks list with the server's texts around it, all read from the shared
 * DataManager. onCreateView builds the views in code, fills the adapter with DataManager's perks
 * and calls showPerks; each edit of the search field re-runs filterPerks. When the arguments ask
 * for it, the list is requested from ConnectionManager, and the reply comes back through
 * connectionManagerDidReceiveResponse, which has DataManager save it and then calls showPerks.
 * Each text row, the no-perks notice included, is hidden whenever the server did not send its
 * text.
 */
package com.norlazo.clientLibrary.Menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Menu.Adapters.PerksListAdapter;
import com.norlazo.clientLibrary.Modules.PerkList;
import com.norlazo.clientLibrary.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The perks list: a search field that filters the perks, the list (PerksListAdapter), the
 * server's "no perks" message when it is empty, and under it the business message, the
 * "add your business" link and the perks terms (PDFViewActivity with "fromPerks"). It shows
 * the perks DataManager holds; with the argument "request_perks" it also asks the server for a
 * fresh list and shows that when it is saved. The views are built in code.
 */
public class PerksFragment extends Fragment implements ConnectionManagerDelegate {

    /**
     * Set by buildViews before anything else in onCreateView uses them.
     */
    EditText searchEditText;
    RecyclerView perksRecyclerView;
    TextView noPerksTextView;
    TextView businessMsgTextView;
    TextView businessAddTextView;
    TextView termsTextView;
    PerksListAdapter perksListAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = buildViews();

        // The adapter gets a new list object, separate from the one DataManager holds.
        perksListAdapter = new PerksListAdapter(getActivity(), new ArrayList<>(DataManager.getInstance().perks));
        perksRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        perksRecyclerView.setAdapter(perksListAdapter);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so the list follows the search text as it is typed.
                filterPerks();
            }
        });

        // Fills the texts from whatever DataManager holds now, before any fresh list arrives.
        showPerks();

        Bundle bundle = getArguments();
        if (bundle != null && bundle.getBoolean("request_perks", false)) {
            // The reply arrives in connectionManagerDidReceiveResponse, since this fragment is
            // passed as the delegate.
            ConnectionManager.instance.getPerkList(getActivity(), this, true, true);
        }
        return view;
    }

    private View buildViews() {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        searchEditText = new EditText(getActivity());
        searchEditText.setSingleLine(true);
        root.addView(searchEditText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        noPerksTextView = new TextView(getActivity());
        noPerksTextView.setPadding(padding, padding, padding, padding);
        noPerksTextView.setTextColor(Color.DKGRAY);
        root.addView(noPerksTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        perksRecyclerView = new RecyclerView(getActivity());
        root.addView(perksRecyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        businessMsgTextView = new TextView(getActivity());
        businessMsgTextView.setPadding(padding, padding, padding, 0);
        businessMsgTextView.setTextColor(Color.DKGRAY);
        root.addView(businessMsgTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        businessAddTextView = new TextView(getActivity());
        businessAddTextView.setPadding(padding, padding / 2, padding, 0);
        businessAddTextView.setTextColor(Color.BLUE);
        // Tapping opens the server's business URL.
        businessAddTextView.setOnClickListener(v -> openBusinessAddUrl());
        root.addView(businessAddTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        termsTextView = new TextView(getActivity());
        termsTextView.setPadding(padding, padding / 2, padding, padding);
        termsTextView.setTextColor(Color.BLUE);
        termsTextView.setOnClickListener(v -> openTerms());
        root.addView(termsTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The whole screen, so the list takes the height the texts leave.
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    /**
     * Puts DataManager's perks and the list texts on screen. Texts the server did not send are
     * hidden.
     */
    public void showPerks() {
        // Returns early when called before onCreateView has made the adapter and views.
        if (perksListAdapter == null)
            return;
        perksListAdapter.updateList(new ArrayList<>(DataManager.getInstance().perks));
        // Re-applies the current search text, so a fresh list arriving after the user has typed
        // stays filtered.
        filterPerks();

        PerkList perkList = DataManager.getInstance().perkList;
        setTextOrHide(businessMsgTextView, perkList != null ? perkList.getBusinessMsg() : null);
        // The link row shows only with a URL to open; the terms row likewise needs a terms URL
        // besides its text.
        setTextOrHide(businessAddTextView, perkList != null && perkList.getBusinessAddUrl() != null ? perkList.getBusinessAddText() : null);
        setTextOrHide(termsTextView, perkList != null && perkList.getTermsUrl() != null ? perkList.getTermsDesc() : null);
        updateNoPerksNotice();
    }

    private void filterPerks() {
        String text = searchEditText.getText().toString();
        // An empty search shows the whole list.
        if (text.isEmpty())
            perksListAdapter.updateList(new ArrayList<>(DataManager.getInstance().perks));
        else
            perksListAdapter.getFilter().filter(text, count -> updateNoPerksNotice());
        // Runs at once with the count the adapter has now; during a search that is the count
        // before the filter finishes.
        updateNoPerksNotice();
    }

    private void updateNoPerksNotice() {
        PerkList perkList = DataManager.getInstance().perkList;
        boolean empty = perksListAdapter.getItemCount() == 0;
        // The notice shows only when the list is empty and the server sent a message for that
        // case.
        setTextOrHide(noPerksTextView, empty && perkList != null ? perkList.getNoPerksMsg() : null);
    }

    private static void setTextOrHide(TextView textView, @Nullable String text) {
        // GONE rather than INVISIBLE, so a hidden row takes no space.
        if (text == null || text.isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    private void openBusinessAddUrl() {
        PerkList perkList = DataManager.getInstance().perkList;
        // Needs an attached activity and a URL; the tap does nothing otherwise.
        if (getActivity() == null || perkList == null || perkList.getBusinessAddUrl() == null)
            return;
        // ACTION_VIEW lets the system pick the app that opens the URL.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(perkList.getBusinessAddUrl())));
    }

    private void openTerms() {
        Activity activity = getActivity();
        if (activity == null)
            return;
        Intent intent = new Intent(activity, PDFViewActivity.class);
        // Tells PDFViewActivity it was opened from the perks screen.
        intent.putExtra("fromPerks", true);
        startActivity(intent);
        // Called right after startActivity to replace the default transition with the slide-in
        // from the right.
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void connectionManagerDidReceiveResponse(JSONObject jsonObject, boolean success, ConnectionManager.ConnectionType connectionType, boolean silent) {
        // The list is saved again here, so it is on screen once it is parsed.
        if (connectionType == ConnectionManager.ConnectionType.PerkList && success && getActivity() != null) {
            // savePerkList runs showPerks when it is done; the getActivity check above skips the
            // save once the fragment is detached.
            DataManager.getInstance().savePerkList(jsonObject, this::showPerks);
        }
    }

    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject jsonObject, boolean fromCache, boolean retry) {
    }
}
