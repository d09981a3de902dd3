/*
 * Tests the app's rules one layer below the home screen. They cover the time formatting and room
 * cell colours, the app entries shown per room type, the vote bar sizes and leader colour on the
 * detail screen and the float, question stepping, the level dialog texts, how the socket handles
 * bad messages, reconnects and duplicate connects, permission result routing, and refused login or
 * room list calls. The helpers `room` and `answers` build beans from inline JSON and put them into
 * MyApplication's static state, which the detail screen and float then read. The socket tests
 * register `Counter` on the default EventBus to count posted events.
 */
package com.obnezo.cdhelp;

import static com.obnezo.cdhelp.Harness.await;
import static com.obnezo.cdhelp.Harness.connectTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.obnezo.cdhelp.actiivity.InfoDetairActivity;
import com.obnezo.cdhelp.actiivity.MainActivity;
import com.obnezo.cdhelp.adapter.ActityAdapter;
import com.obnezo.cdhelp.bean.ActityBean;
import com.obnezo.cdhelp.bean.AnswerBean;
import com.obnezo.cdhelp.server.WebSocketService;
import com.obnezo.cdhelp.util.Okhttp;
import com.obnezo.cdhelp.util.PublicUtls;
import com.obnezo.cdhelp.util.event.LevelEvent;
import com.obnezo.cdhelp.util.event.NewAnswerEvent;
import com.obnezo.cdhelp.util.event.NextPositionEvent;
import com.obnezo.cdhelp.util.event.ShowFloatEvent;
import com.obnezo.cdhelp.view.MyFloat.FloatManager;
import com.zj.public_lib.utils.JsonUtil;

import de.greenrobot.event.EventBus;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Fill colours the tests expect on vote bars: MAIN for a single leading answer, UNMAIN for the
     * other answers and for ties.
     */
    private static final int MAIN = 0xFFFF4200;
    private static final int UNMAIN = 0xFFB0B0B0;

    @Before
    public void setUp() throws Exception {
        Harness.device();
    }

    /**
     * The JSON uses unquoted keys and single quotes; start_at is in epoch seconds, so startIn
     * moves the start that many seconds from now (905 means about 15 minutes ahead, -1 means
     * already started).
     */
    private static ActityBean room(String typeName, long startIn) {
        return JsonUtil.json2pojo("{id:'9',name:'测试场',bonus:'1',type:1,is_open:1,type_name:'" + typeName + "',start_at:"
                + (System.currentTimeMillis() / 1000 + startIn) + "}", ActityBean.class);
    }

    /**
     * Each int[] holds the three answer counts of one question, and the list replaces the
     * application's answers for the current run.
     */
    private static void answers(int[]... counts) {
        ArrayList<AnswerBean> beans = new ArrayList<>();
        for (int[] count : counts) {
            beans.add(JsonUtil.json2pojo("{count_01:" + count[0] + ",count_02:" + count[1] + ",count_03:" + count[2] + "}", AnswerBean.class));
        }
        MyApplication.setAnswerBeans(beans);
    }

    /**
     * Assumes the view's background is a GradientDrawable with a single colour.
     */
    private static int color(View view) {
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void countdownStartTimeAndRoomColours() {
        // Negative seconds clamp to 00:00. 75 s gives 01:15. 3725 s is 1 h 2 min 5 s and shows as
        // 02:05, so hours are dropped from the minutes.
        assertEquals("00:00", PublicUtls.getDaojishiTime(-3));
        assertEquals("01:15", PublicUtls.getDaojishiTime(75));
        assertEquals("02:05", PublicUtls.getDaojishiTime(3725));
        // The time zone is fixed to UTC so that 5 h 7 min of epoch millis formats as 05:07
        // whatever the host zone is.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals("05:07", PublicUtls.getMinSecTime((5 * 60 + 7) * 60 * 1000L));
        TextView min = new TextView(RuntimeEnvironment.getApplication());
        TextView sec = new TextView(RuntimeEnvironment.getApplication());
        // 605 s splits into 10 minutes and 05 seconds across the two views.
        PublicUtls.setMinSecTime(605, min, sec);
        assertEquals("10:05", min.getText() + ":" + sec.getText());

        ArrayList<ActityBean> rooms = new ArrayList<>();
        rooms.add(room("百万英雄", 905));
        rooms.add(room("百万赢家", 895));
        rooms.add(room("芝士超人", -1));
        rooms.add(room("其他", 0));
        GridView grid = new GridView(RuntimeEnvironment.getApplication());
        ActityAdapter adapter = new ActityAdapter(RuntimeEnvironment.getApplication(), rooms);
        String[] status = new String[4];
        int[] colours = new int[4];
        for (int i = 0; i < 4; i++) {
            View cell = adapter.getView(i, null, grid);
            status[i] = ((TextView) cell.findViewById(R.id.tv_status)).getText().toString();
            colours[i] = color(cell.findViewById(R.id.fl_bg));
            if (i == 0) {
                assertEquals(Color.parseColor("#FF4200"), ((TextView) cell.findViewById(R.id.tv_status)).getCurrentTextColor());
            }
        }
        // A start 905 s away shows the clock time of the start, but 895 s away shows a countdown
        // of 14:55 or slightly less as seconds pass, so the switch lies between those two offsets.
        assertEquals(PublicUtls.getMinSecTime(rooms.get(0).getStart_at() * 1000L), status[0]);
        assertTrue(status[1].matches("14:5\\d"));
        // Rooms whose start is now or in the past show the in-progress text.
        assertEquals("进行中", status[2]);
        assertEquals("进行中", status[3]);
        // Each type name gets its own cell colour, and the fallback type name gets green.
        assertEquals(0xFF222222, colours[0]);
        assertEquals(0xFFE0A800, colours[1]);
        assertEquals(0xFF1E63C8, colours[2]);
        assertEquals(0xFF2E8B3E, colours[3]);
    }

    @Test
    public void appEntriesByRoomType() {
        int[] entries = {R.id.ll_xiguashipin, R.id.ll_douyin, R.id.ll_jinritoutiao, R.id.ll_zhishichaoren,
                R.id.ll_huajiao, R.id.ll_kuaishipin, R.id.ll_dabaifenqi, R.id.ll_chongdingdahui};
        // Each string lists the indices of the visible entries for room types 0 to 5: type 0 shows
        // none, type 1 shows entries 0, 1 and 2, and type 3 shows entries 4 and 5.
        String[] expected = {"", "012", "3", "45", "6", "7"};
        for (int type = 0; type <= 5; type++) {
            InfoDetairActivity detail = Robolectric.buildActivity(InfoDetairActivity.class,
                    new Intent().putExtra("actityId", "9").putExtra("type", type)).setup().get();
            StringBuilder shown = new StringBuilder();
            for (int i = 0; i < entries.length; i++) {
                shown.append(detail.findViewById(entries[i]).getVisibility() == View.VISIBLE ? String.valueOf(i) : "");
            }
            assertEquals(expected[type], shown.toString());
        }
    }

    @Test
    public void voteBarWidthsAndSingleLeaderOnDetailAndFloat() {
        MyApplication.setChoosedActityBean(room("百万英雄", -60));
        answers(new int[]{3, 1, 0});
        InfoDetairActivity detail = Robolectric.buildActivity(InfoDetairActivity.class, new Intent().putExtra("actityId", "9")).setup().get();
        TextView[] bars = {detail.findViewById(R.id.tv_answer_01_progress), detail.findViewById(R.id.tv_answer_02_progress), detail.findViewById(R.id.tv_answer_03_progress)};
        // The bar track is the screen width minus 80 scaled px; with counts 3, 1 and 0, bar 1 gets
        // 3/4 of it and bar 2 gets 1/4.
        int track = (int) (MyApplication.sWidthPix - 80 * MyApplication.sScale);
        assertEquals((int) (track * 0.75), bars[0].getLayoutParams().width);
        assertEquals((int) (track * 0.25), bars[1].getLayoutParams().width);
        assertEquals("3/4", ((TextView) detail.findViewById(R.id.tv_answer_01_progress_percent)).getText().toString());
        assertEquals(MAIN, color(bars[0]));
        // With 2, 2, 1 the top count is tied, so no bar takes the MAIN colour; 1, 1, 1 stays
        // unhighlighted too.
        answers(new int[]{2, 2, 1});
        detail.setCurInfo();
        assertEquals(UNMAIN, color(bars[0]));
        assertEquals(UNMAIN, color(bars[1]));
        answers(new int[]{1, 1, 1});
        detail.setCurInfo();
        assertEquals(UNMAIN, color(bars[0]));
        // All counts at zero must give a zero width and a 0/0 label rather than failing on the
        // empty total.
        answers(new int[]{0, 0, 0});
        detail.setCurInfo();
        assertEquals(0, bars[2].getLayoutParams().width);
        assertEquals("0/0", ((TextView) detail.findViewById(R.id.tv_answer_03_progress_percent)).getText().toString());

        // The socket service has to be running for ShowFloatEvent to build the float; the float's
        // track is the screen width minus 110 scaled px, so 3 of 4 gives 0.75 of it.
        Robolectric.buildService(WebSocketService.class).create().startCommand(0, 1);
        answers(new int[]{0, 1, 3});
        EventBus.getDefault().post(new ShowFloatEvent(true));
        FloatManager manager = FloatManager.getInstance(detail);
        assertEquals((int) ((MyApplication.sWidthPix - 110 * MyApplication.sScale) * 0.75), manager.getTv_answer_03_progress().getLayoutParams().width);
        assertEquals(MAIN, color(manager.getTv_answer_03_progress()));
        assertEquals("1/4", manager.getTv_answer_02_progress_percent().getText().toString());
    }

    @Test
    public void questionMovesStayInRange() {
        answers(new int[3], new int[3], new int[3]);
        // Constructing the event moves curPostion without posting it; stepping back from index 0
        // stays at 0, and three steps forward over three questions stop at the last index, 2.
        new NextPositionEvent(false);
        assertEquals(0, MyApplication.curPostion);
        new NextPositionEvent(true);
        new NextPositionEvent(true);
        new NextPositionEvent(true);
        assertEquals(2, MyApplication.curPostion);
    }

    @Test
    public void levelDialogTexts() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Level 1 has its own button text; level 2 gets a generic confirm and a message naming the
        // level.
        home.showLevelDialog(1, "答手");
        assertEquals("开始挣钱", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit)).getText().toString());
        home.showLevelDialog(2, "高手");
        assertEquals("确定", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit)).getText().toString());
        assertEquals("你当前等级为高手", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
    }

    /**
     * Subscriber that counts LevelEvent and NewAnswerEvent deliveries; EventBus finds the handlers
     * by the onEventMainThread name, and the class and methods are public so that it can reach
     * them.
     */
    public static class Counter {
        final AtomicInteger levels = new AtomicInteger();
        final AtomicInteger answers = new AtomicInteger();

        public void onEventMainThread(LevelEvent event) {
            levels.incrementAndGet();
        }

        public void onEventMainThread(NewAnswerEvent event) {
            answers.incrementAndGet();
        }
    }

    @Test
    public void badSocketMessagesAreDropped() throws Exception {
        MockWebServer bad = new MockWebServer();
        // The mock server sends four frames on open: an answer row with a string in it, c_profile
        // with no data, s_question_change with no data, and a valid two-row answer list.
        bad.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, okhttp3.Response response) {
                socket.send("{\"cmd\":\"s_answer\",\"data\":[[1,\"x\",3]]}");
                socket.send("{\"cmd\":\"c_profile\"}");
                socket.send("{\"cmd\":\"s_question_change\"}");
                socket.send("{\"cmd\":\"s_answer\",\"data\":[[4,5,6],[1,2,3]]}");
            }
        }));
        bad.start();
        Counter counter = new Counter();
        EventBus.getDefault().register(counter);
        // Set to 1 so that the test can show the frames reset the position to 0.
        MyApplication.curPostion = 1;
        connectTo("ws://127.0.0.1:" + bad.getPort() + "/");
        // Only the valid frame's rows remain, in order, with no level event and two answer events
        // in total; the first row [4,5,6] gives count_03 = 6.
        assertTrue(await(() -> MyApplication.getAnswerBeen().size() == 2));
        assertEquals(0, counter.levels.get());
        assertEquals(2, counter.answers.get());
        assertEquals(0, MyApplication.curPostion);
        assertEquals(6, MyApplication.getAnswerBeen().get(0).getCount_03());
        WebSocketService.closeWebsocket();
    }

    @Test
    public void reconnectsWhenItCannotConnect() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        // A plain TCP listener that accepts and at once closes each connection, so every websocket
        // handshake fails and each try shows up as one accept.
        try (ServerSocket refusing = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"))) {
            Thread acceptor = new Thread(() -> {
                try {
                    while (true) {
                        Socket socket = refusing.accept();
                        attempts.incrementAndGet();
                        socket.close();
                    }
                } catch (Exception closed) {
                    // the test is over
                }
            });
            acceptor.start();
            connectTo("ws://127.0.0.1:" + refusing.getLocalPort() + "/");
            assertTrue(await(() -> attempts.get() >= 1));
            // With the main looper not advanced, no second attempt may come within the short wait,
            // so the retry is scheduled on the main looper.
            Thread.sleep(300);
            assertTrue(!await(() -> attempts.get() > 1, 1));
            // Each poll advances the main looper by one second, which lets at least two more
            // retries run.
            assertTrue(await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return attempts.get() >= 3;
            }));
            MyApplication.getInstance().setUserInfo(null);
        }
        // After the listener closes, the service must not report a connection.
        assertTrue(!WebSocketService.isConnection);
    }

    @Test
    public void oneSocketAtATime() throws Exception {
        StubServer server = Harness.server();
        connectTo(server.wsUrl());
        // A second connect call while the first is open must not open another socket; the stub
        // keeps exactly one open through the follow-up window.
        WebSocketService.webSocketConnect();
        assertTrue(await(() -> WebSocketService.isConnection && server.openSockets() == 1));
        assertTrue(!await(() -> server.openSockets() != 1, 1));
    }

    @Test
    public void permissionResultsReachOnlyTheAnnotatedMethod() throws Exception {
        // With external storage reported removed, only a run of the storage handler can produce
        // the SD card toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        // Request code 10 with one denial, and request code 11 with both granted, must each
        // produce no toast; only code 10 with both granted reaches the handler.
        home.onRequestPermissionsResult(10, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        home.onRequestPermissionsResult(11, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowToast.getTextOfLatestToast());
        home.onRequestPermissionsResult(10, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("SD卡不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedLoginAndRoomList() throws Exception {
        // With no device id, login is refused with a toast and the app stays logged out.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, null);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(await(() -> "缺少设备号,登录失败".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!MyApplication.getInstance().isLogin());
        // Restores the device set-up so that the next home screen logs in normally.
        Harness.device();
        MainActivity home = Harness.home().get();
        // With a stale token the room list call is refused with a please-log-in toast, and the
        // grid keeps the seven cells from its earlier load.
        Okhttp.setTokenId("stale");
        home.getAllRooms();
        assertTrue(await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(7, ((GridView) home.findViewById(R.id.scrollgridview)).getAdapter().getCount());
    }
}
