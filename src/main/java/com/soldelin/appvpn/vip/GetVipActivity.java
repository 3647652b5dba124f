package com.soldelin.appvpn.vip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.soldelin.appvpn.bill.IabHelper;
import com.soldelin.appvpn.bill.IabResult;
import com.soldelin.appvpn.bill.Purchase;
import com.soldelin.appvpn.pref.Prefs;
import com.soldelin.zenvpn.R;

/**
 * Lists the VIP plans; a tap buys the plan through billing. A purchase that goes through stores
 * the VIP term as MainActivity.onQueryInventoryFinished does.
 */
public class GetVipActivity extends AppCompatActivity implements IabHelper.OnIabPurchaseFinishedListener {

    private static final int PURCHASE_REQUEST_CODE = 10001;

    private IabHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_vip);

        ListView plans = (ListView) findViewById(R.id.vip_plans);
        plans.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.vip_plan_titles)));
        plans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String sku = VipUtils.SKU_ITEMS[position];
                String itemType = sku.endsWith("_sub") ? IabHelper.ITEM_TYPE_SUBS : IabHelper.ITEM_TYPE_INAPP;
                mHelper.launchPurchaseFlow(GetVipActivity.this, sku, itemType, PURCHASE_REQUEST_CODE,
                        GetVipActivity.this);
            }
        });

        mHelper = new IabHelper(this, getString(R.string.app_key));
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    Toast.makeText(GetVipActivity.this, R.string.billing_unavailable, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        if (result.isFailure()) {
            Toast.makeText(this, R.string.purchase_failed, Toast.LENGTH_LONG).show();
            return;
        }
        // 30 days, six of them for the six-month plan
        long monthTimeInMillis = 30 * 24 * 60 * 60 * 1000L;
        long term = purchase.getSku().equals("6_months_sub") ? 6 * monthTimeInMillis : monthTimeInMillis;
        Prefs.instance().putLong("VIP_EXPIRATION_DATE", purchase.getPurchaseTime() + term);
        Prefs.instance().putString("VIP_TYPE", purchase.getItemType());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHelper.dispose();
    }
}
