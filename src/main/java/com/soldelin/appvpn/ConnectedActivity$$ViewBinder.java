/*
 * Finds the three views ConnectedActivity annotates, stores them in its fields, and clears those
 * fields again on unbind.
 */
package com.soldelin.appvpn;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.soldelin.zenvpn.R;
import com.google.android.gms.ads.NativeExpressAdView;

public class ConnectedActivity$$ViewBinder<T extends ConnectedActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a missing id fails with the quoted field description, and castView
   * turns the view into the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.connect_country_flag, "field 'connectedCountryFlag'");
    target.connectedCountryFlag = finder.castView(view, R.id.connect_country_flag, "field 'connectedCountryFlag'");
    view = finder.findRequiredView(source, R.id.rate_layout, "field 'rateLayout'");
    target.rateLayout = finder.castView(view, R.id.rate_layout, "field 'rateLayout'");
    view = finder.findRequiredView(source, R.id.activity_connected_google_native_express_ad, "field 'nativeExpressAdView'");
    target.nativeExpressAdView = finder.castView(view, R.id.activity_connected_google_native_express_ad, "field 'nativeExpressAdView'");
  }

  /**
   * Nulls every bound field so the activity no longer holds these view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.connectedCountryFlag = null;
    target.rateLayout = null;
    target.nativeExpressAdView = null;
  }
}
