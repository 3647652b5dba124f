package com.soldelin.appvpn.vpn.model;

/**
 * The credentials and OpenVPN config that the backend gives for a server.
 */
public class ServerConfig {

    private int serverId;
    private String userName;
    private String passWord;
    private String config;

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public void setConfig(String config) {
        this.config = config;
    }
}
