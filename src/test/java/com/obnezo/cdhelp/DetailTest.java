/*
 * Robolectric tests of the room detail screen against the stub server, with app state reset by
 * Harness.device before each test. Each test reaches the screen as a user would, by tapping a cell
 * of the home grid, then reads views by id or clicks them. The float window test also changes the
 * emulated overlay permission and waits on the main looper for the result.
 */
package com.obnezo.cdhelp;

import static com.obnezo.cdhelp.Harness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.obnezo.cdhelp.actiivity.InfoDetairActivity;
import com.obnezo.cdhelp.view.MyFloat.FloatManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Before
    public void setUp() throws Exception {
        // Resets the token, room, socket and the float and EventBus singletons, so no test sees
        // another's state.
        Harness.device();
    }

    static String text(InfoDetairActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    static boolean shown(InfoDetairActivity detail, int id) {
        return detail.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsStartedRoomWithBarsEntriesAndQuestionMoves() throws Exception {
        // Grid position 0 is expected to be a room that has already started, as the answering
        // panel shows.
        InfoDetairActivity detail = Harness.enter(Harness.home().get(), 0);
        assertEquals("百万英雄 午场", text(detail, com.zj.public_lib.R.id.top_title));
        assertEquals("总奖金: 100万", text(detail, R.id.tv_monty));
        assertTrue(shown(detail, R.id.ll_ac_answering) && !shown(detail, R.id.ll_waitinganswer));
        assertEquals("第1题", text(detail, R.id.tv_cur_title));
        // Which app entries show depends on the room type; this room shows three and hides two.
        assertTrue(shown(detail, R.id.ll_xiguashipin) && shown(detail, R.id.ll_douyin) && shown(detail, R.id.ll_jinritoutiao));
        assertTrue(!shown(detail, R.id.ll_huajiao) && !shown(detail, R.id.ll_dabaifenqi));
        detail.findViewById(R.id.ll_douyin).performClick();
        // Robolectric has none of these apps installed, so the tap ends in the not-installed
        // toast.
        assertEquals("没有安装此app", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.tv_down_click).performClick();
        assertEquals("第2题", text(detail, R.id.tv_cur_title));
        // Runs work posted by the move before paging back.
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.tv_up_click).performClick();
        assertEquals("第1题", text(detail, R.id.tv_cur_title));
        // Cleared so the next check can only pass on a new toast.
        ShadowToast.reset();
        // Called with a null view, so the handler must not use its argument.
        detail.weixinClick(null);
        assertEquals("没有安装此app", ShadowToast.getTextOfLatestToast());
        detail.findViewById(com.zj.public_lib.R.id.top_back).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void roomBeforeItsStartCountsDown() throws Exception {
        InfoDetairActivity detail = Harness.enter(Harness.home().get(), 1);
        assertTrue(shown(detail, R.id.ll_waitinganswer) && !shown(detail, R.id.ll_ac_answering));
        // Accepts 09 or 10, so the stub room must start about ten minutes after the test runs.
        assertTrue(text(detail, R.id.tv_minite).matches("09|10"));
        assertTrue(text(detail, R.id.tv_second).matches("\\d\\d"));
    }

    @Test
    public void withoutRoomIdTheScreenCloses() {
        // An empty intent carries no room id, and setup alone must end in finish.
        InfoDetairActivity detail = Robolectric.buildActivity(InfoDetairActivity.class, new Intent()).setup().get();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void floatNeedsOverlayPermission() throws Exception {
        InfoDetairActivity detail = Harness.enter(Harness.home().get(), 0);
        // The latest dialog right after entering is expected to be the overlay request, since
        // overlay drawing starts out denied.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(detail).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.obnezo.cdhelp", settings.getDataString());
        // Without the permission the window view exists but stays GONE.
        View window = FloatManager.getInstance(detail).getWindowView();
        assertEquals(View.GONE, window.getVisibility());
        // Granting and asking again must make the same window visible; await runs the looper until
        // it does.
        ShadowSettings.setCanDrawOverlays(true);
        detail.showWindowClick(null);
        assertTrue(await(() -> window.getVisibility() == View.VISIBLE));
    }
}
