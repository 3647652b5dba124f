package com.soldelin.appvpn.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.soldelin.zenvpn.R;

/**
 * Shares the app's store link through the system chooser, then closes.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message,
                "https://play.google.com/store/apps/details?id=" + getPackageName()));
        startActivity(Intent.createChooser(share, getString(R.string.share_action)));
        finish();
    }
}
