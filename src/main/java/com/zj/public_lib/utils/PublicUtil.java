package com.zj.public_lib.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class PublicUtil {

    /**
     * Gives the pull layout the header shown while it is pulled or refreshing.
     */
    public static void setHeadView(Context context, PtrClassicFrameLayout layout) {
        TextView header = new TextView(context);
        header.setText("下拉刷新");
        header.setGravity(Gravity.CENTER);
        header.setTextColor(0xFF666666);
        header.setPadding(0, 30, 0, 30);
        layout.setHeaderView(header);
    }
}
