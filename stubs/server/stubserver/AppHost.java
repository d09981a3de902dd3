// The start: does the host's part of starting the app under Robolectric, against the stand-in
// server on a free local port. It gives the device what a phone has, lets Robolectric create
// MyApplication and MainActivity from the manifest, starts the services the app asks for, runs the
// main looper (its clock going on with real time) until the rooms are listed, prints the home screen and saves target/home.png.
// Run: mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    private static final String PACKAGE = "com.obnezo.cdhelp";

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        StubServer server = new StubServer("stubs/server/stub-data.json");
        server.start();
        System.setProperty("cdhelp.baseUrl", server.baseUrl());
        System.out.println("StubServer base url: " + server.baseUrl());

        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

        GridView grid = home.findViewById(id(home, "scrollgridview"));
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && (grid.getAdapter() == null || grid.getAdapter().getCount() <= 1)) {
            startRequestedServices(app);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        for (int i = 0; i < 10; i++) {
            startRequestedServices(app);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        System.out.println("Home screen:");
        System.out.println("  " + ((TextView) home.findViewById(id(home, "tv_level"))).getText());
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i + 1 < adapter.getCount(); i++) {
            View cell = adapter.getView(i, null, grid);
            System.out.println("  room " + (i + 1) + ": " + text(cell, "tv_type") + " | " + text(cell, "tv_money") + " | " + text(cell, "tv_status"));
        }

        View decor = home.getWindow().getDecorView();
        int width = home.getResources().getDisplayMetrics().widthPixels;
        int height = home.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
        server.shutdown();
    }

    /** The application whose services are kept below; a new application starts with none. */
    private static Application servicesApp;
    /** One running instance per service class. */
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * Starts each service the app asked for, as the system would: the first start request creates
     * the service, each later one calls onStartCommand again on that same instance. A stop request
     * destroys the running instance, so the next start creates a new one.
     */
    @SuppressWarnings("unchecked")
    public static void startRequestedServices(Application app) throws Exception {
        if (app != servicesApp) {
            servicesApp = app;
            services.clear();
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = services.remove(Class.forName(intent.getComponent().getClassName()));
            if (service != null) {
                service.destroy();
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> service = services.get(type);
            if (service == null) {
                service = Robolectric.buildService(type, intent).create();
                services.put(type, service);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", PACKAGE);
    }

    private static String text(View cell, String name) {
        return String.valueOf(((TextView) cell.findViewById(cell.getResources().getIdentifier(name, "id", PACKAGE))).getText());
    }
}
