/*
 * An event carrying one flag: true to show the floating window, false otherwise. Construction logs
 * the flag after the base class message.
 */
package com.obnezo.cdhelp.util.event;

import com.zj.public_lib.utils.Logutil;

public class ShowFloatEvent extends BaseEvent{
    private boolean isShowFloat;

    public ShowFloatEvent(boolean isShowFloat) {
        Logutil.e("显示悬浮窗  "+isShowFloat);
        this.isShowFloat = isShowFloat;
    }

    public boolean isShowFloat() {
        return isShowFloat;
    }

    public void setShowFloat(boolean showFloat) {
        isShowFloat = showFloat;
    }
}
