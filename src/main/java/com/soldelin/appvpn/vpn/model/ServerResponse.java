package com.soldelin.appvpn.vpn.model;

import java.util.List;

/**
 * The backend's server list.
 */
public class ServerResponse {

    public List<Server> freeServers;
    public List<Server> paidServers;
}
