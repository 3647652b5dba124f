package com.soldelin.appvpn.vip;

import android.content.Context;

/**
 * A divider between list rows; recyclerview-v7 draws it.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
