package com.obnezo.cdhelp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.obnezo.cdhelp.server.WebSocketService;
import com.obnezo.cdhelp.bean.UserBean;
import com.obnezo.cdhelp.util.Okhttp;
import com.obnezo.cdhelp.view.MyFloat.FloatManager;

import com.zj.public_lib.utils.JsonUtil;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.obnezo.cdhelp.actiivity.InfoDetairActivity;
import com.obnezo.cdhelp.actiivity.MainActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.AppHost;
import stubserver.StubServer;

/**
 * One stand-in server for the whole run (the BaseUrl setting points at it), and the state the
 * app keeps in statics put back before each test.
 */
public final class Harness {

    private static StubServer server;

    public static StubServer server() throws Exception {
        if (server == null) {
            server = new StubServer("stubs/server/stub-data.json");
            server.start();
            System.setProperty("cdhelp.baseUrl", server.baseUrl());
        }
        return server;
    }

    /** A device as a phone has it, logged out, with no room chosen. */
    public static StubServer device() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WebSocketService.closeWebsocket();
        WebSocketService.isConnection = false;
        Okhttp.setTokenId(null);
        MyApplication.setAnswerBeans(null);
        MyApplication.setChoosedActityBean(null);
        MyApplication.curPostion = 0;
        MyApplication.clickRecord = new int[0];
        setStatic(FloatManager.class, "sFloatManager", null);
        setStatic(EventBus.class, "defaultInstance", null);
        return server();
    }

    /** The home screen, logged in, rooms listed and the websocket connected. */
    public static ActivityController<MainActivity> home() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        GridView grid = controller.get().findViewById(R.id.scrollgridview);
        assertTrue(await(() -> grid.getAdapter().getCount() > 1 && WebSocketService.isConnection));
        return controller;
    }

    /** The next intent that from started and that matches, waiting for it and skipping the others. */
    public static Intent next(Activity from, Predicate<Intent> match) throws Exception {
        Intent[] found = new Intent[1];
        assertTrue(await(() -> {
            for (Intent intent; found[0] == null && (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
                found[0] = match.test(intent) ? intent : null;
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** The next screen that from started of this type. */
    public static Intent started(Activity from, Class<?> type) throws Exception {
        return next(from, intent -> intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName()));
    }

    /** Taps room cell position on the home screen and opens the detail screen the app asks for. */
    public static InfoDetairActivity enter(MainActivity home, int position) throws Exception {
        GridView grid = home.findViewById(R.id.scrollgridview);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return Robolectric.buildActivity(InfoDetairActivity.class, started(home, InfoDetairActivity.class)).setup().get();
    }

    /** A user with this websocket address, and the app's connect to it. */
    public static void connectTo(String wsaddr) {
        MyApplication.getInstance().setUserInfo(JsonUtil.json2pojo("{token:'t',wsaddr:'" + wsaddr + "'}", UserBean.class));
        WebSocketService.webSocketConnect();
    }

    /** The last message the app sent over the websocket with this cmd, or null. */
    public static JSONObject sent(String cmd) throws Exception {
        JSONObject last = null;
        for (String text : server().received()) {
            JSONObject message = new JSONObject(text);
            last = cmd.equals(message.optString("cmd")) ? message : last;
        }
        return last;
    }

    /** Runs the main looper, and starts the services the app asks for, until done holds or ten seconds pass. */
    public static boolean await(BooleanSupplier done) throws Exception {
        return await(done, 10);
    }

    /** The same for at most the given number of seconds. */
    public static boolean await(BooleanSupplier done, int seconds) throws Exception {
        for (int i = 0; i < seconds * 20; i++) {
            AppHost.startRequestedServices(RuntimeEnvironment.getApplication());
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
