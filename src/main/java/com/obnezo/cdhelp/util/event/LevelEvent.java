package com.obnezo.cdhelp.util.event;

import com.zj.public_lib.utils.Logutil;

/**
 * The user's level; from "websocket" it comes with the level dialog, from "info" it only sets the label.
 */
public class LevelEvent extends BaseEvent {
    private int level;
    private String from;
    private String level_name;

    public LevelEvent(int level, String from, String level_name) {
        Logutil.e("等级变化  " + level);
        this.level = level;
        this.from = from;
        this.level_name = level_name;
    }

    public int getLevel() {
        return level;
    }

    public String getFrom() {
        return from;
    }

    public String getLevel_name() {
        return level_name;
    }
}
