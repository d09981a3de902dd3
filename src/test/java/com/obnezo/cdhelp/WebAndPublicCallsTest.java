package com.obnezo.cdhelp;

import static com.obnezo.cdhelp.Harness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.obnezo.cdhelp.actiivity.MainActivity;
import com.obnezo.cdhelp.actiivity.WebActivity;
import com.obnezo.cdhelp.bean.AnswerBean;
import com.obnezo.cdhelp.server.WebSocketService;
import com.obnezo.cdhelp.util.DialogUtil;
import com.obnezo.cdhelp.util.PublicUtls;
import com.obnezo.cdhelp.util.SystemUtil;
import com.obnezo.cdhelp.util.UpdataUtil;
import com.obnezo.cdhelp.util.event.ShowFloatEvent;
import com.obnezo.cdhelp.view.MyFloat.FloatManager;
import com.obnezo.cdhelp.view.MyFloat.FloatService;
import com.obnezo.cdhelp.wxapi.WXEntryActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebAndPublicCallsTest {

    @Before
    public void setUp() throws Exception {
        Harness.device();
    }

    @Test
    public void webScreenLoadsConfirmsDialsAndGoesBack() {
        // setup() runs the activity through create, start and resume, so the page has already been
        // asked to load when the shadow is read.
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        assertEquals("标题", ((TextView) web.findViewById(com.zj.public_lib.R.id.top_title)).getText().toString());
        WebView view = web.findViewById(R.id.web_wv);
        assertEquals("https://www.baidu.com/", shadowOf(view).getLastLoadedUrl());

        boolean[] confirmed = new boolean[1];
        // The receiver stores the user's answer in confirmed[0]. A one-element array is used
        // because a lambda can capture only effectively final locals.
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        // Returning true means the page's confirm is handled by the app's own alert dialog, which
        // then becomes the latest alert dialog.
        assertTrue(shadowOf(view).getWebChromeClient().onJsConfirm(view, "", "确定删除?", result));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog passes a button click to its listener through a message on the main looper,
        // so the looper is idled before confirmed[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);

        // A tel: link is not loaded into the page. It becomes a started activity whose data is
        // that same URI.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:10086");
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals("tel:10086", dial.getDataString());
        // An ordinary https link is loaded into the same WebView instead, so it becomes the last
        // loaded URL.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/next");
        assertEquals("https://example.com/next", shadowOf(view).getLastLoadedUrl());
        // the engine's own history, which the shadow WebView does not keep
        shadowOf(view).pushEntryToHistory("https://www.baidu.com/");
        shadowOf(view).pushEntryToHistory("https://example.com/next");
        // With two history entries, the top-bar back button goes back in the page once and leaves
        // the activity open.
        web.findViewById(com.zj.public_lib.R.id.top_back).performClick();
        assertFalse(web.isFinishing());
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        // After that one step back, a direct call to back() is expected to finish the screen.
        web.back();
        assertTrue(web.isFinishing());
    }

    @Test
    public void publicDialogAndCallDialog() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog shows the given question and, on yes, starts a dial intent for the given
        // number.
        DialogUtil.showCallDialog(activity, "拨打客服电话?", "10086");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("拨打客服电话?", ((TextView) dialog.findViewById(R.id.dialog_message_tv)).getText().toString());
        dialog.findViewById(R.id.dialog_yes_bt).performClick();
        // The intent is picked by the ACTION_DIAL predicate, and its data must be tel: followed by
        // the number passed above.
        Intent dial = Harness.next(activity, intent -> Intent.ACTION_DIAL.equals(intent.getAction()));
        assertEquals("tel:10086", dial.getDataString());
        boolean[] no = new boolean[1];
        // Only clickNO sets the flag, so the check below proves that the close icon routes to
        // clickNO and not to clickOK.
        DialogUtil.showPublicDialog(activity, "公告", false, new DialogUtil.DialogBack() {
            @Override
            public void clickOK() {
            }

            @Override
            public void clickNO() {
                no[0] = true;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_no_iv).performClick();
        // Two things are checked: clickNO must have run, and the dialog must no longer be showing.
        assertTrue(no[0] && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void downloadShowsProgressThenInstallsThroughFileProvider() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UpdataUtil.showDownUpdataApp(activity, Harness.server().baseUrl() + "download/cdhelp.apk");
        TextView progress = ShadowDialog.getLatestDialog().findViewById(R.id.tv_progress);
        // The activity finishing is the signal awaited for the end of the download; only then is
        // the progress text expected to read 100%.
        assertTrue(await(activity::isFinishing));
        assertEquals("100%", progress.getText().toString());
        Intent install = Harness.next(activity, intent -> "application/vnd.android.package-archive".equals(intent.getType()));
        // The file is offered through the FileProvider authority as download/new.apk, even though
        // the URL ends in cdhelp.apk.
        assertEquals("content://com.obnezo.cdhelp.fileprovider/download/new.apk", install.getDataString());
    }

    @Test
    public void systemParametersAreStoredAndLookedUp() throws Exception {
        Harness.server();
        // The call does not wait for the fetch, so the saved type_config string in
        // MyApplication.sp becoming non-empty marks its end.
        SystemUtil.getSystemParmes();
        assertTrue(await(() -> !MyApplication.sp.getString("type_config", "").isEmpty()));
        assertEquals(5, SystemUtil.getSystemParames("type_config").size());
        // get returns the stored entry whose type matches, here type 2.
        assertEquals("2", SystemUtil.get("type_config", "2").getType());
        // An unknown type such as 9 still returns an object whose type is null, not null itself,
        // so getType() can be called on it.
        assertEquals(null, SystemUtil.get("type_config", "9").getType());
        // A key with nothing stored gives an empty list.
        assertEquals(0, SystemUtil.getSystemParames("other").size());
    }

    @Test
    public void publicUtilities() {
        Context context = MyApplication.getInstance();
        assertEquals("1.0.0", PublicUtls.getVerName(context));
        // isFastClick keeps state between calls: the first call returns true and an immediate
        // second call returns false.
        assertTrue(PublicUtls.isFastClick());
        assertFalse(PublicUtls.isFastClick());

        // The fake package gets an activity with a MAIN/LAUNCHER filter, so a launch request for
        // the package resolves to com.huajiao.Main.
        PackageInfo app = new PackageInfo();
        app.packageName = PublicUtls.huajiaoPackageName;
        shadowOf(context.getPackageManager()).installPackage(app);
        ComponentName main = new ComponentName(PublicUtls.huajiaoPackageName, "com.huajiao.Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
        PublicUtls.openApp(context, PublicUtls.huajiaoPackageName);
        // The started intent is read from the application's shadow, because openApp was called
        // with the application context.
        assertEquals(main, shadowOf(MyApplication.getInstance()).getNextStartedActivity().getComponent());

        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = main;
        // With the package's activity as the top running task, getAppSatus gives 1; douyin,
        // neither installed nor running here, gives 3.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        assertEquals(1, PublicUtls.getAppSatus(context, PublicUtls.huajiaoPackageName));
        assertEquals(3, PublicUtls.getAppSatus(context, PublicUtls.douyinPackageName));
    }

    @Test
    public void weChatCallbackScreenCloses() {
        // The WeChat callback screen is already finishing by the time setup returns.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }

    @Test
    public void secondFloatServiceShowsTheWindow() throws Exception {
        Harness.connectTo(Harness.server().wsUrl());
        assertTrue(await(() -> WebSocketService.isConnection));
        ArrayList<AnswerBean> answers = new ArrayList<>();
        answers.add(new AnswerBean());
        // A single empty AnswerBean gives the window a first question, whose title is checked
        // below.
        MyApplication.setAnswerBeans(answers);
        // The service is created and started with flags 0 and start id 1, and only afterwards is
        // the show event posted.
        FloatService service = Robolectric.buildService(FloatService.class).create().startCommand(0, 1).get();
        EventBus.getDefault().post(new ShowFloatEvent(true));
        FloatManager manager = FloatManager.getInstance(service);
        assertEquals(android.view.View.VISIBLE, manager.getWindowView().getVisibility());
        assertEquals("第1题", manager.getTv_answering_title().getText().toString());
        // Clicking the third answer records 3 in clickRecord[0], slot 0 belonging to the first
        // question.
        manager.getFl_answer3().performClick();
        assertEquals(3, MyApplication.clickRecord[0]);
    }
}
