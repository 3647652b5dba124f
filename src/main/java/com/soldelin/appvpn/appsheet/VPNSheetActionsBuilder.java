package com.soldelin.appvpn.appsheet;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;

import com.soldelin.appvpn.Realm.App;
import com.soldelin.appvpn.Realm.RealmHelper;
import com.soldelin.appvpn.pref.Prefs;
import com.soldelin.appvpn.utils.AppUtils;
import com.soldelin.appvpn.utils.ShareUtils;
import com.soldelin.zenvpn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the app sheet's tiles: one per saved app, then the add tile.
 */
public class VPNSheetActionsBuilder {

    /**
     * Name and package of each app that the sheet shows until the user picks others.
     */
    private static final String[][] DEFAULT_APPS = {
            {"Facebook", "com.facebook.katana"},
            {"WhatsApp", "com.whatsapp"},
            {"YouTube", "com.google.android.youtube"}
    };

    private Context context;

    /**
     * Copies the default apps into Realm on the first call ever, so that later calls and the
     * picker see the user's own list.
     */
    public VPNSheetActionsBuilder setupCopy(Context context) {
        this.context = context;
        Prefs prefs = Prefs.instance();
        if (!prefs.getBoolean("DEFAULT_APPS_COPIED", false)) {
            for (String[] app : DEFAULT_APPS) {
                boolean isInstalled = AppUtils.isAppAvailable(context, app[1]);
                RealmHelper.createApp(app[0], app[1], isInstalled,
                        isInstalled ? null : ShareUtils.getIconByPackageName(context.getResources(), app[1]));
            }
            prefs.putBoolean("DEFAULT_APPS_COPIED", true);
        }
        return this;
    }

    public List<AppSheetAction> getShareActions() {
        Resources res = context.getResources();
        List<AppSheetAction> actions = new ArrayList<>();
        for (App app : RealmHelper.getApps()) {
            String packageName = app.getPackageName();
            if (app.isInstalled()) {
                actions.add(new AppSheetAction(app.getName(), packageName, true,
                        AppUtils.getIconFromPackageName(context, packageName)));
            } else {
                String iconRes = app.getIconResource();
                if (iconRes == null) {
                    iconRes = ShareUtils.getIconByPackageName(res, packageName);
                }
                actions.add(new AppSheetAction(app.getName(), packageName, false, ContextCompat.getDrawable(
                        context, res.getIdentifier(iconRes, "drawable", context.getPackageName()))));
            }
        }
        actions.add(new AppSheetAction(context.getString(R.string.add_app_action), null, false,
                ContextCompat.getDrawable(context, R.drawable.ic_add)));
        return actions;
    }
}
