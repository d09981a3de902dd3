/*
 * Works in two steps: requestPermissions asks the system, and the activity's result callback must
 * then pass the answer to onRequestPermissionsResult, as BaseActivity does. When every permission
 * was granted, the receiver's class chain is searched for the method annotated with
 * AfterPermissionGranted whose value equals the request code, and that method is invoked with no
 * arguments.
 */
package com.zj.public_lib.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * Runtime permissions: checks, requests (with a rationale when the system asks for one) and the
 * call of the method annotated with the request code once all are granted.
 */
public class PermissionUtils {

    public static boolean hasPermissions(Context context, String... perms) {
        // Before API 23 permissions are granted at install, so all count as held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // An empty perms list passes the loop and returns true.
        for (String perm : perms) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(final Activity activity, String rationale, final int requestCode, final String... perms) {
        boolean showRationale = false;
        // A rationale is shown if any one permission needs it; the request still asks for every
        // permission.
        for (String perm : perms) {
            showRationale = showRationale || activity.shouldShowRequestPermissionRationale(perm);
        }
        if (!showRationale) {
            activity.requestPermissions(perms, requestCode);
            return;
        }
        // The system request follows only if the positive button is tapped; cancel requests
        // nothing, so no result callback comes.
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.requestPermissions(perms, requestCode);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object receiver) {
        // The system gives empty results when the request was interrupted; then nothing is called.
        if (grantResults.length == 0) {
            return;
        }
        // A single denial means no annotated method runs.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // Walks up the superclasses, so a method declared in a base screen is found too, with
        // subclass methods checked first.
        for (Class<?> clazz = receiver.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            for (Method method : clazz.getDeclaredMethods()) {
                AfterPermissionGranted granted = method.getAnnotation(AfterPermissionGranted.class);
                if (granted != null && granted.value() == requestCode) {
                    try {
                        method.setAccessible(true);
                        // getDeclaredMethods includes private methods, hence setAccessible. The
                        // method must take no parameters; any failure is rethrown unchecked.
                        method.invoke(receiver);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    // Stops at the first match, so one method per request code runs.
                    return;
                }
            }
        }
    }
}
