package com.soldelin.appvpn.vpn;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.soldelin.zenvpn.R;

/**
 * Server picker with a free and a VIP tab; the tabs' fragments set the result (SERVER_ID) and
 * finish this activity.
 */
public class VPNActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn);

        final int[] titles = {R.string.free_servers_tab, R.string.vip_servers_tab};
        ViewPager viewPager = (ViewPager) findViewById(R.id.servers_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new FreeServerFragment() : new VipServerFragment();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.servers_tabs)).setupWithViewPager(viewPager);
    }
}
