/*
 * Copies the fragment's three required views out of the inflated layout into its fields, and
 * clears them again when the view goes away.
 */
package com.soldelin.appvpn.vpn;

import android.view.View;

import butterknife.ButterKnife;

import com.soldelin.zenvpn.R;

public class AbstractServerFragment$$ViewBinder<T extends AbstractServerFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found by its id and cast to the field's type; if a view is missing, the lookup
   * fails and the message names the quoted field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vpn_servers_swipe, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.vpn_servers_swipe, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.vpn_servers_recycler, "field 'serversRecycler'");
    target.serversRecycler = finder.castView(view, R.id.vpn_servers_recycler, "field 'serversRecycler'");
    view = finder.findRequiredView(source, R.id.fragment_servers_content, "field 'vipInf'");
    target.vipInf = finder.castView(view, R.id.fragment_servers_content, "field 'vipInf'");
  }

  /**
   * Nulling the fields drops the references to views that are no longer shown.
   */
  @Override public void unbind(T target) {
    target.swipeRefreshLayout = null;
    target.serversRecycler = null;
    target.vipInf = null;
  }
}
