package com.soldelin.appvpn.vpn;

import com.soldelin.zenvpn.R;

/**
 * Maps a server's country code to its flag.
 */
public class ServerUtils {

    public static int getServerFlagByCode(String code) {
        switch (code.toUpperCase()) {
            case "US":
                return R.drawable.flag_us;
            case "GB":
                return R.drawable.flag_gb;
            case "DE":
                return R.drawable.flag_de;
            case "NL":
                return R.drawable.flag_nl;
            case "FR":
                return R.drawable.flag_fr;
            case "JP":
                return R.drawable.flag_jp;
            default:
                return R.drawable.flag_default;
        }
    }
}
