/*
 * Shows a list of AppSheetAction as tiles inflated from app_sheet_item. Each holder keeps the
 * action it last bound, so a tap reports the action now shown rather than the one the holder was
 * created for. The list is held by reference, so changes to it show only after the usual notify
 * calls.
 */
package com.soldelin.appvpn.appsheet;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldelin.zenvpn.R;

import java.util.List;

/**
 * The app sheet's tiles: icon and name; a tap goes to the listener.
 */
public class AppSheetAdapter extends RecyclerView.Adapter<AppSheetAdapter.ActionViewHolder> {

    public interface AppSheetActionListener {
        void onItemClick(AppSheetAction action);
    }

    private final List<AppSheetAction> actions;
    private final Context context;
    private AppSheetActionListener listener;

    public AppSheetAdapter(List<AppSheetAction> actions, Context context, AppSheetActionListener listener) {
        this.actions = actions;
        this.context = context;
        this.listener = listener;
    }

    public void setListener(AppSheetActionListener listener) {
        this.listener = listener;
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; the parent still
        // supplies layout params.
        return new ActionViewHolder(LayoutInflater.from(context).inflate(R.layout.app_sheet_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ActionViewHolder holder, int position) {
        holder.setData(actions.get(position));
    }

    @Override
    public int getItemCount() {
        return actions.size();
    }

    public class ActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView icon;
        private final TextView name;
        private AppSheetAction action;

        public ActionViewHolder(View itemView) {
            super(itemView);
            // The whole tile is clickable, not just the icon.
            itemView.setOnClickListener(this);
            icon = (ImageView) itemView.findViewById(R.id.app_sheet_icon);
            name = (TextView) itemView.findViewById(R.id.app_sheet_name);
        }

        void setData(AppSheetAction action) {
            // Stored so a recycled holder reports its new action.
            this.action = action;
            icon.setImageDrawable(action.icon);
            name.setText(action.name);
        }

        @Override
        public void onClick(View v) {
            // Taps are dropped while no listener is set, for example after setListener(null).
            if (listener != null) {
                listener.onItemClick(action);
            }
        }
    }
}
