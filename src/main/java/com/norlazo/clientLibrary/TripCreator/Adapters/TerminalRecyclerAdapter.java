/*
 * Shows airport terminals by name in a RecyclerView. A tap on a terminal name tints its row gray
 * and reports the terminal through the FragmentCommunication callback. Each bind sets the row
 * background back to white, so calling notifyDataSetChanged clears the highlight.
 */
package com.norlazo.clientLibrary.TripCreator.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlazo.clientLibrary.Modules.Terminal;
import com.norlazo.clientLibrary.R;

import java.util.ArrayList;

public class TerminalRecyclerAdapter extends  RecyclerView.Adapter<TerminalRecyclerAdapter.RecyclerViewHolder>{
    /**
     * The empty list here is replaced by the constructor's argument.
     */
    ArrayList<Terminal> terminal_info=new ArrayList<>();
    Context mContext;
    FragmentCommunication mCommunicator;

    /**
     * Receives the tapped terminal; the terminal selection screen implements it with a method
     * reference.
     */
    public interface FragmentCommunication {
        void onTerminalSelection(Terminal t);
    }


    public class RecyclerViewHolder extends RecyclerView.ViewHolder{
        TextView terminalInfo;
        LinearLayout mainLayout;

        public RecyclerViewHolder(View v) {
            super(v);
            terminalInfo=v.findViewById(R.id.terminal_info);
            mainLayout=v.findViewById(R.id.main_layout);
        }
    }

    public TerminalRecyclerAdapter(Context context, ArrayList<Terminal> list_item,FragmentCommunication comunicator){
        this.terminal_info=list_item;
        this.mContext=context;
        this.mCommunicator=comunicator;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.single_terminal_item_layout,parent,false);
        RecyclerViewHolder viewHolder=new RecyclerViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        Terminal terminal = terminal_info.get(position);

        holder.terminalInfo.setText(terminal.getName());
        // Every bind resets the background to white, because recycled rows may still be gray from
        // an earlier tap.
        holder.mainLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        // The listener is set on the name text view, so a tap lands on that view; the whole row is
        // then tinted before the callback runs.
        holder.terminalInfo.setOnClickListener(view -> {
            holder.mainLayout.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
            mCommunicator.onTerminalSelection(terminal);
        });

    }

    @Override
    public int getItemCount() {
        return terminal_info.size();
    }

}
