// Stand-in for the Facebook Audience Network native ad (used only as a field type).
package com.facebook.ads;

public class NativeAd {
}
