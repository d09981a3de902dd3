/*
 * Robolectric tests that drive the home screen, MainActivity, against the stub server that
 * `Harness.device()` prepares before each test. Most tests call `openHome()` first, then read or
 * tap cells built straight from the grid's adapter and check toasts, dialogs, started intents, the
 * clipboard and application state. Some replies arrive asynchronously over HTTP or the socket, so
 * those assertions go through `await` rather than checking right away. The pull-down and
 * room-close tests change network state or server state partway through and check how the screen
 * reloads.
 */
package com.obnezo.cdhelp;

import static com.obnezo.cdhelp.Harness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnezo.cdhelp.actiivity.InfoDetairActivity;
import com.obnezo.cdhelp.actiivity.MainActivity;
import com.obnezo.cdhelp.actiivity.WebActivity;
import com.obnezo.cdhelp.server.WebSocketService;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Both fields stay null until `openHome()` runs, so `cell` and `click` may only be used after
     * it.
     */
    private MainActivity home;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        // Runs before every test; in SocketFloatTest its return value is the stub server, which
        // these tests reach again through `Harness.server()`.
        Harness.device();
    }

    private void openHome() throws Exception {
        home = Harness.home().get();
        grid = home.findViewById(R.id.scrollgridview);
    }

    /**
     * Asks the adapter for a new view with no recycled view, so each call shows what the adapter
     * binds for that position, not a view on screen.
     */
    private View cell(int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The position goes in as both the position and the id, and the clicked view is a new cell, so
     * the grid's item listener sees only the position.
     */
    private void click(int position) {
        grid.performItemClick(cell(position), position, position);
    }

    @Test
    public void loginStoresUserStartsSocketAndShowsLevel() throws Exception {
        openHome();
        // The level label is read from the decor view because it lies outside the grid.
        assertEquals("等级:实习生", text(home.getWindow().getDecorView(), R.id.tv_level));
        assertNotNull(MyApplication.getInstance().getUserInfo().getToken());
        assertTrue(WebSocketService.isConnection);
    }

    @Test
    public void roomGridShowsEachRoomAndOneEmptyCell() throws Exception {
        openHome();
        // Seven adapter rows: six rooms from the stub plus the trailing empty cell at index 6,
        // which later tests tap.
        assertEquals(7, grid.getAdapter().getCount());
        View started = cell(0);
        assertEquals("百万英雄", text(started, R.id.tv_type));
        assertEquals("100万元", text(started, R.id.tv_money));
        assertEquals("进行中", text(started, R.id.tv_status));
        // `getCreatedFromResId` reports which drawable resource the lock icon was built from: the
        // open lock here for the running room, the closed lock for cell 3.
        assertEquals(R.drawable.ic_suo_kai, shadowOf(((ImageView) started.findViewById(R.id.iv_type)).getDrawable()).getCreatedFromResId());
        // Cells 1 and 2 show a two-digit pair where the running room shows its status text; cell
        // 1's value must begin with 09 or 10, which depends on the room times the stub serves.
        assertTrue(text(cell(1), R.id.tv_status).matches("(09|10):\\d\\d"));
        assertTrue(text(cell(2), R.id.tv_status).matches("\\d\\d:\\d\\d"));
        assertEquals(R.drawable.ic_suo_guan, shadowOf(((ImageView) cell(3).findViewById(R.id.iv_type)).getDrawable()).getCreatedFromResId());
        // Matches the background colour RulesTest expects for the same room type name.
        assertEquals(0xFF222222, ((GradientDrawable) cell(0).findViewById(R.id.fl_bg).getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void pullDownLogsInFirstThenListsRooms() throws Exception {
        // The active network info is saved before it is cleared, so that it can be restored before
        // the pull.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // Built directly rather than through Harness, so the first load meets no network: it shows
        // the toast and only the empty cell.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("网络未连接,请检查网络", ShadowToast.getTextOfLatestToast());
        grid = home.findViewById(R.id.scrollgridview);
        assertEquals(1, grid.getAdapter().getCount());
        shadowOf(network).setActiveNetworkInfo(connected);
        PtrClassicFrameLayout pull = home.findViewById(R.id.ptrclassicframelayout);
        // Synthesised drag on the pull-to-refresh layout: down at y=100, moves to 160 and then
        // 700, and up, a 600 px downward pull that must start a refresh.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 160, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 700, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 700, 0));
        // The refresh logs in before it fetches rooms, so after it the grid holds all seven cells
        // and the app reports a login.
        assertTrue(await(() -> grid.getAdapter().getCount() == 7));
        assertTrue(MyApplication.getInstance().isLogin());
    }

    @Test
    public void enteringRooms() throws Exception {
        openHome();
        // Cell 3 is the closed room; its toast is checked at once, with no wait for the server.
        click(3);
        assertEquals("尚未开放,请刷新重试", ShadowToast.getTextOfLatestToast());
        // The stub closes room 106, and this test expects cell 5 to map to it: the refusal comes
        // back asynchronously, so it is awaited.
        Harness.server().close("106");
        click(5);
        assertTrue(await(() -> "房间尚未开放".equals(ShadowToast.getTextOfLatestToast())));
        click(0);
        // `Harness.started` returns the intent the home screen started for the detail activity;
        // its room id extra, the chosen room and the twelve loaded answer rows must all agree on
        // room 101.
        Intent detail = Harness.started(home, InfoDetairActivity.class);
        assertEquals("101", detail.getStringExtra("actityId"));
        assertEquals("101", MyApplication.getChoosedActityBean().getId());
        assertEquals(12, MyApplication.getAnswerBeen().size());
    }

    @Test
    public void everyFifthTapOnTheEmptyCellCopiesUserInfo() throws Exception {
        openHome();
        // Three taps on the empty cell leave the clipboard empty; the fourth tap shows the user id
        // as a toast and copies text holding the id and the expected version string.
        for (int i = 0; i < 3; i++) {
            click(6);
        }
        assertEquals(null, ((ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip());
        click(6);
        String user = MyApplication.getInstance().getUserInfo().getId();
        assertEquals(user, ShadowToast.getTextOfLatestToast());
        String clip = ((ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(clip.contains("id=" + user) && clip.contains("version=1.0.0a1b2c3d4e5f60708"));
    }

    @Test
    public void resumeAsksLevelAndShowsLevelDialog() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Harness.home();
        // Pausing and resuming sends a c_profile request, and the stub's reply opens the level
        // dialog, so the dialog is awaited.
        controller.pause().resume();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("开始实习", text(dialog.getWindow().getDecorView(), R.id.tv_commit));
        assertNotNull(Harness.sent("c_profile"));
        // The commit button must dismiss the dialog; after that, a level pushed by the stub must
        // open a new dialog, distinct from the dismissed one.
        dialog.findViewById(R.id.tv_commit).performClick();
        assertTrue(!dialog.isShowing());
        Harness.server().level(0);
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != dialog));
    }

    @Test
    public void updateCheckRunsOnceStoragePermissionsAreGranted() throws Exception {
        openHome();
        // Opening the home screen asks for the storage permissions with request code 10; the
        // result below must use that code to reach the update check.
        assertEquals(10, shadowOf(home).getLastRequestedPermission().requestCode);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(10, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The stub reports a newer version, so the update dialog is awaited; its install button
        // must open a browser view intent for the stub's apk path.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本1.1.0,修复了已知问题", text(dialog.getWindow().getDecorView(), R.id.tv_message));
        dialog.findViewById(R.id.tv_install).performClick();
        Intent browser = Harness.next(home, intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        assertEquals(Harness.server().baseUrl() + "download/cdhelp.apk", browser.getDataString());
    }

    @Test
    public void shareGoesToWeChatOnlyWhenInstalled() throws Exception {
        openHome();
        // `datiClick(null)` opens the share popup; with no com.tencent.mm package installed, the
        // WeChat button only shows the failure toast.
        home.datiClick(null);
        Dialog pop = ShadowDialog.getLatestDialog();
        pop.findViewById(R.id.share_weixin_iv).performClick();
        assertEquals("分享失败:没有安装微信", ShadowToast.getTextOfLatestToast());
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // Installing a package entry through the shadow package manager is enough for the share to
        // go ahead: the moments button then reports success and sends an ACTION_SEND aimed at that
        // package.
        shadowOf(home.getPackageManager()).installPackage(weixin);
        home.datiClick(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_pengyouquan_iv).performClick();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        Intent send = Harness.next(home, intent -> Intent.ACTION_SEND.equals(intent.getAction()));
        assertEquals("com.tencent.mm", send.getPackage());
        // A third popup checks that the close icon dismisses it.
        home.datiClick(null);
        Dialog last = ShadowDialog.getLatestDialog();
        last.findViewById(R.id.close_iv).performClick();
        assertTrue(!last.isShowing());
    }

    @Test
    public void helpOpensTheHelpPage() throws Exception {
        openHome();
        home.helpClick(null);
        // Help starts WebActivity with the page title and URL as extras.
        Intent web = Harness.started(home, WebActivity.class);
        assertEquals("帮助", web.getStringExtra("title"));
        assertEquals("http://v.xiumi.us/board/v5/3f7WF/74211440", web.getStringExtra("loadurl"));
    }

    @Test
    public void roomClosePushReloadsHomeAndClosesDetail() throws Exception {
        openHome();
        click(4);
        // Robolectric does not run the detail activity that the home screen started, so the test
        // builds it from the started intent.
        InfoDetairActivity detail = Robolectric.buildActivity(InfoDetairActivity.class, Harness.started(home, InfoDetairActivity.class)).setup().get();
        assertTrue(!detail.isFinishing());
        // Closing room 105 on the stub must finish the open detail screen and reload the home
        // grid, so cell 4 then shows the closed lock.
        Harness.server().close("105");
        assertTrue(await(detail::isFinishing));
        assertTrue(await(() -> shadowOf(((ImageView) cell(4).findViewById(R.id.iv_type)).getDrawable()).getCreatedFromResId() == R.drawable.ic_suo_guan));
    }
}
