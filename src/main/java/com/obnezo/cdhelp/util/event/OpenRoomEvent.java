package com.obnezo.cdhelp.util.event;

import com.zj.public_lib.utils.Logutil;

/**
 * isOpenRoom: the answer to an enter request (status tells whether it was let in); otherwise the
 * room was closed.
 */
public class OpenRoomEvent extends BaseEvent {
    private boolean isOpenRoom;
    private boolean status;
    private String message;

    public OpenRoomEvent(boolean isOpenRoom, boolean status, String message) {
        Logutil.e("房间消息  " + isOpenRoom + " " + status);
        this.isOpenRoom = isOpenRoom;
        this.status = status;
        this.message = message;
    }

    public boolean isOpenRoom() {
        return isOpenRoom;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
