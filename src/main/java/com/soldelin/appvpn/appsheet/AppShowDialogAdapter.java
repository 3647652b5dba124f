/*
 * Lists AppInfo rows with an icon and a checkbox labelled with the app name. Checking writes
 * straight into that AppInfo's isShowed, so whoever passed the list reads the user's choices back
 * from the same objects.
 */
package com.soldelin.appvpn.appsheet;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.soldelin.zenvpn.R;

import java.util.List;

/**
 * The app picker's rows: icon, name and a checkbox that sets whether the app is shown.
 */
public class AppShowDialogAdapter extends RecyclerView.Adapter<AppShowDialogAdapter.AppViewHolder> {

    private final List<AppInfo> apps;

    public AppShowDialogAdapter(List<AppInfo> apps) {
        this.apps = apps;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.app_show_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        holder.setData(apps.get(position));
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {

        private final ImageView icon;
        private final CheckBox checkBox;

        public AppViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.app_show_icon);
            checkBox = (CheckBox) itemView.findViewById(R.id.app_show_check);
        }

        void setData(final AppInfo app) {
            // A Drawable wins over iconRes when both are set.
            if (app.icon != null) {
                icon.setImageDrawable(app.icon);
            } else {
                icon.setImageResource(app.iconRes);
            }
            // The old listener must go first: otherwise setChecked on a recycled view would fire
            // the previous row's listener and overwrite another app's isShowed.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setText(app.name);
            checkBox.setChecked(app.isShowed);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The app captured here is the row's current AppInfo, replaced with a new
                    // listener on every bind.
                    app.isShowed = isChecked;
                }
            });
        }
    }
}
