/*
 * Tests the live socket and floating-window behaviour against the stub server, with a logged-in
 * home screen built before each test. They check the heartbeat timing and re-entry after a dropped
 * link, that a normal close does not reconnect, and live answer counts and question changes on the
 * detail screen. They also drive the float through answering, moving between questions, dragging
 * and closing, and check that destroyed services release their sockets and subscriptions. Timing
 * comes from the main looper's fake clock (`idleFor`) alongside short real sleeps for the socket
 * threads, and count() reads the messages the stub has received.
 */
package com.obnezo.cdhelp;

import static com.obnezo.cdhelp.Harness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obnezo.cdhelp.actiivity.InfoDetairActivity;
import com.obnezo.cdhelp.actiivity.MainActivity;
import com.obnezo.cdhelp.server.WebSocketService;
import com.obnezo.cdhelp.util.event.ShowFloatEvent;
import com.obnezo.cdhelp.view.MyFloat.FloatManager;
import com.obnezo.cdhelp.view.MyFloat.FloatService;

import de.greenrobot.event.EventBus;

import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SocketFloatTest {

    /**
     * Static so that the static count() helper can reach it; setUp replaces it before every test.
     */
    private static StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        server = Harness.device();
        controller = Harness.home();
        home = controller.get();
    }

    /**
     * Matches on the compact text "cmd":"name", so it counts only messages serialised without
     * spaces around the colon.
     */
    private static long count(String cmd) {
        return server.received().stream().filter(text -> text.contains("\"cmd\":\"" + cmd + "\"")).count();
    }

    @Test
    public void heartbeatEveryTenSecondsAndReenterAfterLostConnection() throws Exception {
        // Enters room 0 through the home screen, which opens the detail screen and sends
        // c_enter_room.
        Harness.enter(home, 0);
        long pings = count("ping");
        // Nine seconds of looper time, plus a real pause for the socket thread, must send no new
        // ping; one more second, reaching ten, must send one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        Thread.sleep(300);
        assertEquals(pings, count("ping"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(await(() -> count("ping") > pings));
        long enters = count("c_enter_room");
        // The stub drops the link; after 5 s of looper time the service reconnects and must enter
        // room 101 again by itself.
        server.drop();
        assertTrue(await(() -> !WebSocketService.isConnection));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(await(() -> count("c_enter_room") > enters));
        assertEquals("101", Harness.sent("c_enter_room").getJSONObject("data").getString("rid"));
        assertTrue(WebSocketService.isConnection);
    }

    @Test
    public void normalCloseDoesNotReconnect() throws Exception {
        // Lets the initial connection settle first, so that the close tested below is not racing
        // the connect.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        WebSocketService.closeWebsocket();
        assertTrue(await(() -> !WebSocketService.isConnection));
        Thread.sleep(300);
        // Looper work that is pending after a normal close must not bring the connection back.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!WebSocketService.isConnection);
    }

    @Test
    public void liveCountsAndQuestionChangeRedrawDetail() throws Exception {
        InfoDetairActivity detail = Harness.enter(home, 0);
        // The stub moves room 101 to question 3, and the detail title must follow.
        server.question("101", 3);
        assertTrue(await(() -> "第3题".equals(DetailTest.text(detail, R.id.tv_cur_title))));
        int before = MyApplication.getAnswerBeen().get(2).getCount_02();
        // A second client on the same socket address answers 2 to question 3; the app's row at
        // index 2 belongs to question 3, so its count_02 must rise by one.
        WebSocket other = new OkHttpClient().newWebSocket(new Request.Builder().url(MyApplication.getInstance().getUserInfo().getWsaddr()).build(), new WebSocketListener() {
        });
        other.send("{\"cmd\":\"c_game_answer\",\"data\":{\"rid\":\"101\",\"question\":\"3\",\"answer\":\"2\"}}");
        assertTrue(await(() -> MyApplication.getAnswerBeen().get(2).getCount_02() == before + 1));
        int total = MyApplication.getAnswerBeen().get(2).getCount_01() + before + 1 + MyApplication.getAnswerBeen().get(2).getCount_03();
        // The label shows that count over the sum of all three counts in the row.
        assertEquals((before + 1) + "/" + total, DetailTest.text(detail, R.id.tv_answer_02_progress_percent));
        other.close(1000, null);
    }

    @Test
    public void floatWindowAnswersOncePerQuestionMovesClosesAndDrags() throws Exception {
        // Overlay permission is granted so that the float can be shown.
        ShadowSettings.setCanDrawOverlays(true);
        InfoDetairActivity detail = Harness.enter(home, 0);
        FloatManager manager = FloatManager.getInstance(detail);
        View window = manager.getWindowView();
        assertTrue(await(() -> window.getVisibility() == View.VISIBLE && manager.getLl_answering().getVisibility() == View.VISIBLE));
        assertEquals("百万英雄 午场", manager.getTv_actity_name().getText().toString());
        // Two steps down and one step up leave the float on question 2.
        manager.getTv_down_click().performClick();
        manager.getTv_down_click().performClick();
        manager.getTv_up_click().performClick();
        assertEquals("第2题", manager.getTv_answering_title().getText().toString());
        int before = MyApplication.getAnswerBeen().get(1).getCount_01();
        long answers = count("c_game_answer");
        // With the socket closed, the first answer tap must reconnect; later taps on answer 1 and
        // a tap on answer 2 must not send again, so exactly one c_game_answer for question 2 goes
        // out and only answer 1's mark shows.
        WebSocketService.closeWebsocket();
        assertTrue(await(() -> !WebSocketService.isConnection));
        manager.getFl_answer1().performClick();
        assertTrue(await(() -> WebSocketService.isConnection));
        manager.getFl_answer1().performClick();
        manager.getFl_answer1().performClick();
        manager.getFl_answer2().performClick();
        assertTrue(await(() -> MyApplication.getAnswerBeen().get(1).getCount_01() == before + 1));
        assertEquals(answers + 1, count("c_game_answer"));
        assertEquals("2", Harness.sent("c_game_answer").getJSONObject("data").getString("question"));
        assertEquals(View.VISIBLE, manager.getIv_answer_01().getVisibility());
        assertEquals(View.INVISIBLE, manager.getIv_answer_02().getVisibility());

        long t = SystemClock.uptimeMillis();
        // A drag from (10,10) to (40,70) moves the window down 60 px while it is dragged; after
        // release, x is 0.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 70, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(60, params.y);
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 40, 70, 0));
        assertEquals(0, params.x);

        manager.getIv_close1().performClick();
        assertEquals(View.GONE, window.getVisibility());
    }

    @Test
    public void stoppedServicesLetGoAndStartAgain() throws Exception {
        View window = FloatManager.getInstance(home).getWindowView();
        // Destroying the home screen must close every socket on the stub and detach the float
        // window.
        controller.destroy();
        assertTrue(await(() -> server.openSockets() == 0 && window.getParent() == null));
        long pings = count("ping");
        // Thirty seconds of looper time must bring no reconnect and no ping, and a show event must
        // leave the float hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(!await(() -> WebSocketService.isConnection || server.openSockets() > 0, 1));
        assertEquals(pings, count("ping"));
        EventBus.getDefault().post(new ShowFloatEvent(true));
        assertEquals(View.GONE, window.getVisibility());
        // A new home screen must attach the float window again.
        Harness.home();
        assertTrue(await(() -> window.getParent() != null));

        // A float service that is created and then destroyed must be left unregistered from
        // EventBus.
        ServiceController<FloatService> floatService = Robolectric.buildService(FloatService.class).create().startCommand(0, 1);
        floatService.destroy();
        assertTrue(!EventBus.getDefault().isRegistered(floatService.get()));
    }

    @Test
    public void floatBeforeStartShowsRoomAndCountdown() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // Room 1 has not started, so the float shows the pre-start panel with the room title and a
        // countdown.
        InfoDetairActivity detail = Harness.enter(home, 1);
        FloatManager manager = FloatManager.getInstance(detail);
        assertTrue(await(() -> manager.getLl_answer_unstart().getVisibility() == View.VISIBLE));
        assertEquals("芝士超人 晚场", manager.getTv_title_unstart().getText().toString());
        String first = manager.getTv_unstart_time().getText().toString();
        assertTrue(first.matches("(09|10):\\d\\d"));
        // One real second and 900 ms of looper time pass, and the countdown text must change in
        // that time.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(!first.equals(manager.getTv_unstart_time().getText().toString()));
        manager.getIv_close().performClick();
        assertEquals(View.GONE, manager.getWindowView().getVisibility());
    }
}
