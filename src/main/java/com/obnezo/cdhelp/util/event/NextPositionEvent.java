/*
 * An event that also moves the shared question index. The constructor steps
 * MyApplication.curPostion forward or back by one, kept within the answer list, so creating one
 * changes global state before any receiver sees it.
 */
package com.obnezo.cdhelp.util.event;

import com.obnezo.cdhelp.MyApplication;
import com.zj.public_lib.utils.Logutil;

public class NextPositionEvent extends BaseEvent{
    private boolean isNextPostion;

    public NextPositionEvent(boolean isNextPostion) {
        Logutil.e("下一题"+isNextPostion);

        this.isNextPostion = isNextPostion;
        if (isNextPostion){
            // The index stays at or below the last index. With 3 answers and curPostion 2, a
            // forward step leaves it at 2. With an empty list the bound is -1, so the index does
            // not move.
            if (MyApplication.curPostion < MyApplication.getAnswerBeen().size() - 1){
                MyApplication.curPostion++;
            }
        }else{
            if (MyApplication.curPostion > 0){
                MyApplication.curPostion--;
            }
        }

    }

    public boolean isNextPostion() {
        return isNextPostion;
    }

    /**
     * This only changes the flag; the position was already moved in the constructor.
     */
    public void setNextPostion(boolean nextPostion) {
        isNextPostion = nextPostion;
    }
}
