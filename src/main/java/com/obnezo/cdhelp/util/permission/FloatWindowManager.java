/*
 * Chooses between showing and asking: with overlay permission it posts ShowFloatEvent(true) on the
 * default EventBus for whoever shows the window; without it, a dialog offers the system overlay
 * settings page for this package. The check repeats on each call, so once the user has granted the
 * permission a later call posts the event.
 */
package com.obnezo.cdhelp.util.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.obnezo.cdhelp.util.event.ShowFloatEvent;

import de.greenrobot.event.EventBus;

/**
 * Shows the float window when the app may draw over other apps, else asks for that permission.
 */
public class FloatWindowManager {

    /**
     * Created eagerly; the class keeps no state of its own.
     */
    private static final FloatWindowManager instance = new FloatWindowManager();

    public static FloatWindowManager getInstance() {
        return instance;
    }

    public void applyOrShowFloatWindow(final Context context) {
        if (Settings.canDrawOverlays(context)) {
            EventBus.getDefault().post(new ShowFloatEvent(true));
            return;
        }
        // The negative button only closes the dialog; no event is posted and nothing is started.
        new AlertDialog.Builder(context)
                .setMessage("您的手机没有授予悬浮窗权限，请开启后再试")
                .setPositiveButton("现在去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + context.getPackageName()));
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("暂不开启", null)
                .show();
    }
}
