/*
 * Screen width in pixels, read from the context's display metrics on each call.
 */
package com.obnezo.cdhelp.view.MyFloat;

import android.content.Context;

public class Utils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
