/*
 * A server-picking screen that first fills its list from servers cached in Realm, then asks the
 * server API for a fresh list, rewrites the cache with it and swaps in a new adapter. Subclasses
 * choose free or paid servers through the isVip flag. That flag must be set before onCreateView
 * runs, as FreeServerFragment does in onCreate. Tapping a row returns the chosen server id to the
 * hosting activity as its result and stores it as the default server, which ServerAdapter then
 * highlights. Pull-to-refresh repeats the network fetch.
 */
package com.soldelin.appvpn.vpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.soldelin.appvpn.Realm.RealmHelper;
import com.soldelin.appvpn.Realm.VPNServer;
import com.soldelin.appvpn.pref.Prefs;
import com.soldelin.appvpn.vip.DividerItemDecoration;
import com.soldelin.appvpn.vip.GetVipActivity;
import com.soldelin.appvpn.vpn.model.Server;
import com.soldelin.appvpn.vpn.model.ServerResponse;
import com.soldelin.appvpn.vpn.model.VPNServerClient;
import com.soldelin.zenvpn.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class AbstractServerFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ServerItemClickListener {

    @Bind(R.id.vpn_servers_swipe)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.vpn_servers_recycler)
    RecyclerView serversRecycler;
    @Bind(R.id.fragment_servers_content)
    RelativeLayout vipInf;

    /**
     * Holds the rows now shown; it is replaced by the matching response list after each successful
     * refresh.
     */
    protected List<Server> servers;
    /**
     * Chooses between the free and paid lists and sets the adapter's mode; it is read in
     * onCreateView and again in every refresh response.
     */
    protected boolean isVip;
    protected ServerAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_servers, container, false);

        // Binding must come before any use of the bound fields below, or they are still null.
        ButterKnife.bind(this, view);

        servers = new ArrayList<>();
        swipeRefreshLayout.setOnRefreshListener(this);
        serversRecycler.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        serversRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        List<VPNServer> realmSavedServerList;

        // Free lists always hide the VIP info panel; VIP lists hide it only while the stored
        // expiration date is still ahead.
        if (!isVip) {
            realmSavedServerList = RealmHelper.getFreeServers();
            showVipInf(false);
        } else {
            // The default of -1 marks a missing date; it is always in the past, so the user
            // counts as expired.
            long vipExpirationDate = Prefs.instance().getLong("VIP_EXPIRATION_DATE", -1);
            // expiration date is stored in milliseconds
            showVipInf(vipExpirationDate < System.currentTimeMillis());
            realmSavedServerList = RealmHelper.getPaidServers();
        }
        // Copies each cached Realm record into a plain Server model for the adapter.
        for (VPNServer server : realmSavedServerList) {
            servers.add(new Server(
                    server.getId(),
                    server.getCountryCode(),
                    server.getCountryName(),
                    server.getCityName(),
                    server.getLoad()));
        }

        // The cached rows can be picked at once; a network refresh later installs a new adapter.
        adapter = new ServerAdapter(getContext(), servers, isVip);
        adapter.setItemClickListener(this);
        serversRecycler.setAdapter(adapter);

        // The fetch starts right away, so the cached list is shown only until the response
        // arrives.
        refreshData();

        return view;
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    private void refreshData() {
        // The spinner is turned on here and turned off on every exit of the callback: empty body,
        // success and failure.
        swipeRefreshLayout.setRefreshing(true);
        Call<ServerResponse> response = VPNServerClient.getService().servers();
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                // An empty body leaves both the cache and the shown list unchanged.
                if (response.body() == null) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // The whole cache is cleared first so that servers missing from the response do
                // not survive; the free list is then stored with false and the paid list with true
                // as the last argument.
                RealmHelper.clearServers();
                for(Server server : response.body().freeServers) {
                    RealmHelper.createServer(
                            server.id,
                            server.countryCode,
                            server.countryName,
                            server.cityName,
                            server.load,
                            false);
                }
                for(Server server : response.body().paidServers) {
                    RealmHelper.createServer(
                            server.id,
                            server.countryCode,
                            server.countryName,
                            server.cityName,
                            server.load,
                            true);
                }
                // Only the list that matches this screen is shown, though both lists were cached.
                if (isVip) {
                    servers = response.body().paidServers;
                } else {
                    servers = response.body().freeServers;
                }
                // A new adapter is made rather than updating the old one, so it also re-reads the
                // saved default server id used for highlighting.
                adapter = new ServerAdapter(getContext(), servers, isVip);
                adapter.setItemClickListener(AbstractServerFragment.this);
                serversRecycler.setAdapter(adapter);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // String.valueOf turns a null message into the text "null" before it is logged.
                Log.d(getClass().getSimpleName(), String.valueOf(t.getMessage()));
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onItemClick(Server item) {
        // Paid servers need an unexpired VIP date (stored and compared in milliseconds);
        // without one the user is sent to buy VIP and this screen closes.
        if (this instanceof VipServerFragment) {
            long vipExpirationDate = Prefs.instance().getLong("VIP_EXPIRATION_DATE", -1);
            if (vipExpirationDate > System.currentTimeMillis()) {
                Intent data = new Intent();
                // The id goes back in the result intent and is also saved, with its country code,
                // as the default server.
                data.putExtra("SERVER_ID", item.id);
                Prefs.instance().putString("DEFAULT_SERVER_COUNTRY_CODE", item.countryCode);
                Prefs.instance().putInt("DEFAULT_SERVER_ID", item.id);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            } else {
                // With an expired or missing VIP date, GetVipActivity starts and this activity
                // finishes without setting a result here.
                Intent data = new Intent(getContext(), GetVipActivity.class);
                getActivity().startActivity(data);
                getActivity().finish();
            }
        } else {
            // A load of exactly 100 means the server is full, which matches the empty signal icon
            // in ServerAdapter; free users then get a toast and stay on the list, while the VIP
            // path makes no such check.
            if (item.load != 100) {
                Intent data = new Intent();
                Prefs.instance().putString("DEFAULT_SERVER_COUNTRY_CODE", item.countryCode);
                Prefs.instance().putInt("DEFAULT_SERVER_ID", item.id);
                data.putExtra("SERVER_ID", item.id);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            } else {
                Toast.makeText(getContext(), R.string.full_server_message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only ever hides the panel; a true argument leaves its visibility as the layout set it, so a
     * hidden panel is never shown again by this method.
     */
    protected void showVipInf(boolean show) {
        if (!show) {
            vipInf.setVisibility(View.GONE);
        }
    }
}
