package com.soldelin.appvpn.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.soldelin.appvpn.CheckAdInstallService;
import com.soldelin.appvpn.Realm.AdInstallApp;
import com.soldelin.appvpn.Realm.RealmHelper;
import com.soldelin.appvpn.utils.AppUtils;
import com.soldelin.zenvpn.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Offers that earn traffic: sharing the app, and installing a partner app, whose bonus
 * CheckAdInstallService grants once the app is installed.
 */
public class GetMoreUsageActivity extends AppCompatActivity {

    private List<AdInstallApp> apps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_more_usage);

        if (RealmHelper.getAdInstallApps().isEmpty()) {
            loadOffers();
        }
        apps = RealmHelper.getAdInstallApps();

        List<String> offers = new ArrayList<>();
        offers.add(getString(R.string.offer_share));
        for (AdInstallApp app : apps) {
            offers.add(getString(R.string.offer_install, app.getName(), getString(
                    app.getBonusType() == CheckAdInstallService.BONUS_TYPE_50_MB_FREE
                            ? R.string.bonus_type_50mb : R.string.bonus_type_2days)));
        }
        ListView offerList = (ListView) findViewById(R.id.offers);
        offerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, offers));
        offerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    startActivity(new Intent(GetMoreUsageActivity.this, ShareActivity.class));
                } else {
                    installApp(apps.get(position - 1));
                }
            }
        });
    }

    /**
     * Opens the partner app's store page and starts watching for its install.
     */
    private void installApp(AdInstallApp app) {
        startActivity(AppUtils.openPlayStore(this, app.getPackageName()));
        Intent intent = new Intent(this, CheckAdInstallService.class);
        intent.putExtra(CheckAdInstallService.PACKAGE_NAME, app.getPackageName());
        intent.putExtra(CheckAdInstallService.BONUS_TYPE, app.getBonusType());
        startService(intent);
    }

    /**
     * Stores the partner apps shipped in res/raw/ad_install_apps.json.
     */
    private void loadOffers() {
        InputStream in = getResources().openRawResource(R.raw.ad_install_apps);
        try {
            JSONArray offers = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < offers.length(); i++) {
                JSONObject offer = offers.getJSONObject(i);
                RealmHelper.createAdInstallApp(offer.getString("packageName"), offer.getString("name"),
                        offer.getInt("bonusType"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("Bad res/raw/ad_install_apps.json", e);
        }
    }
}
