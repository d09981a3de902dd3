package com.obnezo.cdhelp.bean;

/**
 * One room of the home grid.
 */
public class ActityBean {
    private String id;
    private String name;
    private String bonus;
    /** 1 to 5, picks the app entries of the detail screen. */
    private int type;
    private int is_open;
    /** Epoch seconds. */
    private long start_at;
    private String type_name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBonus() {
        return bonus;
    }

    public int getType() {
        return type;
    }

    public int getIs_open() {
        return is_open;
    }

    public long getStart_at() {
        return start_at;
    }

    public String getType_name() {
        return type_name;
    }
}
