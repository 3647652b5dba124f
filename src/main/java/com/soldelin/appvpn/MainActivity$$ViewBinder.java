/*
 * Looks up each required view of MainActivity in the given source by its id, casts it into the
 * matching field of the target, and gives five of those views a click listener that calls a method
 * on the target. bind must run before any of these fields is read. unbind sets every field that
 * bind filled back to null, so afterwards the target holds no view references. The text passed
 * with each lookup names the field, and the click method where there is one, so that a missing or
 * mistyped view can be reported.
 */
package com.soldelin.appvpn;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.soldelin.zenvpn.R;

/**
 * The type bound lets one binder serve MainActivity or any subclass of it. The binder writes the
 * target's package-private fields directly, which is why it sits in the same package.
 */
public class MainActivity$$ViewBinder<T extends com.soldelin.appvpn.MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the finder searches. findRequiredView fails instead of returning null, so
   * each cast below works on a real view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so a view's click listener has to be attached before
    // the variable moves on to the next id.
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawer'");
    target.drawer = finder.castView(view, R.id.drawer_layout, "field 'drawer'");
    view = finder.findRequiredView(source, R.id.nav_view, "field 'navigationView'");
    target.navigationView = finder.castView(view, R.id.nav_view, "field 'navigationView'");
    view = finder.findRequiredView(source, R.id.app_sheet, "field 'appSheetRecyclerView'");
    target.appSheetRecyclerView = finder.castView(view, R.id.app_sheet, "field 'appSheetRecyclerView'");
    view = finder.findRequiredView(source, R.id.traffic_rest, "field 'trafficRestTextView'");
    target.trafficRestTextView = finder.castView(view, R.id.traffic_rest, "field 'trafficRestTextView'");
    view = finder.findRequiredView(source, R.id.server_action_text, "field 'serverActionText'");
    target.serverActionText = finder.castView(view, R.id.server_action_text, "field 'serverActionText'");
    // This description names a field and a method, because the same view is both stored in the
    // target and clicked.
    view = finder.findRequiredView(source, R.id.get_vip, "field 'getVipImageView' and method 'openGetVipPage'");
    target.getVipImageView = finder.castView(view, R.id.get_vip, "field 'getVipImageView'");
    // The debouncing listener ignores further clicks until the main thread has run again, so a
    // fast double tap opens the page only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openGetVipPage();
      }
    });
    view = finder.findRequiredView(source, R.id.choose_server_country, "field 'chooseServerImageView' and method 'openChooseServer'");
    target.chooseServerImageView = finder.castView(view, R.id.choose_server_country, "field 'chooseServerImageView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openChooseServer();
      }
    });
    // A tap on the connect area goes to startConnection, and what it does there depends on the
    // activity's connection state at that moment.
    view = finder.findRequiredView(source, R.id.connect_main_layout, "field 'connectMainLayout' and method 'startConnection'");
    target.connectMainLayout = finder.castView(view, R.id.connect_main_layout, "field 'connectMainLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.startConnection();
      }
    });
    view = finder.findRequiredView(source, R.id.connect_layout, "field 'connectLayout'");
    target.connectLayout = finder.castView(view, R.id.connect_layout, "field 'connectLayout'");
    view = finder.findRequiredView(source, R.id.anim_layout, "field 'animLayout'");
    target.animLayout = finder.castView(view, R.id.anim_layout, "field 'animLayout'");
    view = finder.findRequiredView(source, R.id.connect_background, "field 'connectBackgroundLayout'");
    target.connectBackgroundLayout = finder.castView(view, R.id.connect_background, "field 'connectBackgroundLayout'");
    view = finder.findRequiredView(source, R.id.connect_action, "field 'connectAction'");
    target.connectAction = finder.castView(view, R.id.connect_action, "field 'connectAction'");
    view = finder.findRequiredView(source, R.id.main_layout, "field 'mainLayout'");
    target.mainLayout = finder.castView(view, R.id.main_layout, "field 'mainLayout'");
    view = finder.findRequiredView(source, R.id.network_connection_layout, "field 'networkConnectionLayout'");
    target.networkConnectionLayout = finder.castView(view, R.id.network_connection_layout, "field 'networkConnectionLayout'");
    view = finder.findRequiredView(source, R.id.open_wifi, "field 'openWiFiButton' and method 'openWiFiSettings'");
    target.openWiFiButton = finder.castView(view, R.id.open_wifi, "field 'openWiFiButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openWiFiSettings();
      }
    });
    view = finder.findRequiredView(source, R.id.open_mobile, "field 'openMobileButton' and method 'openMobileDataSettings'");
    target.openMobileButton = finder.castView(view, R.id.open_mobile, "field 'openMobileButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openMobileDataSettings();
      }
    });
  }

  /**
   * Only the fields are cleared. The click listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.drawer = null;
    target.navigationView = null;
    target.appSheetRecyclerView = null;
    target.trafficRestTextView = null;
    target.serverActionText = null;
    target.getVipImageView = null;
    target.chooseServerImageView = null;
    target.connectMainLayout = null;
    target.connectLayout = null;
    target.animLayout = null;
    target.connectBackgroundLayout = null;
    target.connectAction = null;
    target.mainLayout = null;
    target.networkConnectionLayout = null;
    target.openWiFiButton = null;
    target.openMobileButton = null;
  }
}
