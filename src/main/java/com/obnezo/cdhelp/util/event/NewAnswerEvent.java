/*
 * An event with no data; its constructor logs after the base class constructor has logged its own
 * line.
 */
package com.obnezo.cdhelp.util.event;

import com.zj.public_lib.utils.Logutil;

public class NewAnswerEvent extends BaseEvent{
    public NewAnswerEvent() {
        Logutil.e("新答案广播");
    }
}
