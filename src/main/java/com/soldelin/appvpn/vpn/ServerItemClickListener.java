/*
 * Callback through which ServerAdapter reports the Server of a tapped row.
 */
package com.soldelin.appvpn.vpn;

import com.soldelin.appvpn.vpn.model.Server;

public interface ServerItemClickListener {
    void onItemClick(Server item);
}
