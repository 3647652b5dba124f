package com.soldelin.appvpn.vpn;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Shows paid servers; isVip is set in onCreate, which runs before onCreateView reads it.
 */
public class VipServerFragment extends AbstractServerFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isVip = true;
    }
}
