/*
 * The login result: user id, request token, level number and label, and a websocket address. With
 * no setters, it is filled from JSON by Gson, which sets fields by name.
 */
package com.obnezo.cdhelp.bean;

public class UserBean {
    private String id;
    private String token;
    private int level;
    private String level_name;
    private String wsaddr;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public int getLevel() {
        return level;
    }

    public String getLevel_name() {
        return level_name;
    }

    public String getWsaddr() {
        return wsaddr;
    }

    @Override
    public String toString() {
        return "UserBean{id=" + id + ", token=" + token + ", level=" + level + ", level_name=" + level_name + ", wsaddr=" + wsaddr + "}";
    }
}
