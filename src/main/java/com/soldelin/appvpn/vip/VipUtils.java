package com.soldelin.appvpn.vip;

/**
 * The VIP plans sold through billing.
 */
public class VipUtils {

    public static final String[] SKU_ITEMS = {"1_month_sub", "1_month", "6_months_sub"};
}
