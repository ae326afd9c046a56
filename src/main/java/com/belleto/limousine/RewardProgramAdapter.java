/*
 * Feeds a list of RewardProgram items to a list or spinner, building a fresh black-text TextView
 * for every row instead of reusing convertView. Closed-view rows highlight the item whose id
 * matches the program given to setRewardProgram and hide items without a name. Drop-down rows show
 * every name with no highlight or padding.
 */
package com.belleto.limousine;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Modules.RewardProgram;

import java.util.ArrayList;

public class RewardProgramAdapter extends ArrayAdapter<RewardProgram> {

    private ArrayList<RewardProgram> programList;
    private Context context;

    private RewardProgram rewardProgram = null;

    public RewardProgramAdapter(Context context, int tv, ArrayList<RewardProgram> programList) {
        super(context, tv, programList);
        this.context = context;
        this.programList = programList;
    }

    @Override
    public int getCount() {
        return programList.size();
    }

    @Override
    public RewardProgram getItem(int i) {
        return programList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow list order rather than the program.
        return i;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView name = new TextView(context);

        // Selection is matched by id, not by object identity; with no selection or a null id
        // nothing is highlighted.
        if (rewardProgram != null && rewardProgram.getId() != null && rewardProgram.getId().equals(programList.get(position).getId())) {
            name.setBackgroundColor(context.getResources().getColor(R.color.dark_default_gray));
        }
        name.setTextColor(Color.BLACK);

        name.setText(programList.get(position).getName());

        // A null or empty name collapses the row with GONE instead of showing a blank line;
        // vertical padding is 8dp converted to pixels, while the horizontal 16 is passed as given.
        if (programList.get(position) != null && programList.get(position).getName() != null && programList.get(position).getName().length() > 0) {
            name.setPadding(16, GlobalFunctionManager.dp2px(context.getResources(), 8), 16, GlobalFunctionManager.dp2px(context.getResources(), 8));
            name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            name.setVisibility(View.VISIBLE);
        } else {
            name.setVisibility(View.GONE);
        }

        return name;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView name = new TextView(context);

        name.setTextColor(Color.BLACK);

        name.setText(programList.get(position).getName());

        return name;
    }

    /**
     * Only stores the selection; the highlight moves on screen only once the views are redrawn,
     * for example after notifyDataSetChanged.
     */
    public void setRewardProgram(RewardProgram rewardProgram) {
        this.rewardProgram = rewardProgram;
    }
}
