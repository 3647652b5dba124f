package com.soldelin.appvpn.vpn;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.soldelin.zenvpn.R;

public class AbstractServerFragment$$ViewBinder<T extends AbstractServerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.vpn_servers_swipe, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.vpn_servers_swipe, "field 'swipeRefreshLayout'");
    view = (View) finder.findRequiredView(source, R.id.vpn_servers_recycler, "field 'serversRecycler'");
    target.serversRecycler = (RecyclerView) finder.castView(view, R.id.vpn_servers_recycler, "field 'serversRecycler'");
    view = (View) finder.findRequiredView(source, R.id.fragment_servers_content, "field 'vipInf'");
    target.vipInf = (RelativeLayout) finder.castView(view, R.id.fragment_servers_content, "field 'vipInf'");
  }

  @Override public void unbind(T target) {
    target.swipeRefreshLayout = null;
    target.serversRecycler = null;
    target.vipInf = null;
  }
}
