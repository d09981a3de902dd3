/*
 * Base class for the event objects; each construction writes an error-level log line through
 * Logutil.
 */
package com.obnezo.cdhelp.util.event;

import com.zj.public_lib.utils.Logutil;

public class BaseEvent {
    public BaseEvent() {
        Logutil.e("你有新的广告");
    }
}
