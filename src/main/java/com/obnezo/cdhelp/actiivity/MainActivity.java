/*
 * Home screen that logs the device in, lists answer rooms in a pull-to-refresh grid and opens a
 * chosen room's detail screen. login() stores the user and token, loads rooms through
 * getAllRooms() and starts WebSocketService. A room click records the room and sends an enter-room
 * message through WebSocketService; an OpenRoomEvent then either opens that room or refreshes the
 * list. LevelEvent updates the level label and only shows a dialog when it comes from the
 * websocket. A Handler loop redraws the grid every second, and the storage permission check gates
 * the update check.
 */
package com.obnezo.cdhelp.actiivity;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;

import com.obnezo.cdhelp.MyApplication;
import com.obnezo.cdhelp.R;
import com.obnezo.cdhelp.adapter.ActityAdapter;
import com.obnezo.cdhelp.bean.ActityBean;
import com.obnezo.cdhelp.bean.UserBean;
import com.obnezo.cdhelp.server.WebSocketService;
import com.obnezo.cdhelp.util.DeviceUtil;
import com.obnezo.cdhelp.util.FileUtils;
import com.obnezo.cdhelp.util.Okhttp;
import com.obnezo.cdhelp.util.PublicUtls;
import com.obnezo.cdhelp.util.UpdataUtil;
import com.obnezo.cdhelp.util.UrlConstant;
import com.obnezo.cdhelp.util.event.LevelEvent;
import com.obnezo.cdhelp.util.event.OpenRoomEvent;
import com.obnezo.cdhelp.util.event.ShowFloatEvent;
import com.obnezo.cdhelp.util.umengshare.UmengShareUtil;
import com.zj.public_lib.permission.AfterPermissionGranted;
import com.zj.public_lib.permission.PermissionUtils;
import com.zj.public_lib.ui.BaseActivity;
import com.zj.public_lib.utils.JsonUtil;
import com.zj.public_lib.utils.PublicUtil;
import com.zj.public_lib.view.ScrollGridView;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * The what code of the redraw message; handleMessage ignores every other code.
     */
    public static int REFLASH_CODE = 4;
    @InjectView(R.id.tv_level)
    TextView tv_level;
    private Intent websocketServiceIntent;
    /**
     * Counts clicks on grid cells past the last room; it is never reset, so it keeps growing while
     * the activity lives.
     */
    private int clickCount;
    private ActityAdapter actityAdapter;
    @InjectView(R.id.scrollgridview)
    ScrollGridView scrollgridview;
    @InjectView(R.id.ptrclassicframelayout)
    PtrClassicFrameLayout ptrclassicframelayout;
    /**
     * ActityAdapter is built on this same list, so getAllRooms replaces its contents in place
     * instead of assigning a new list.
     */
    private ArrayList<ActityBean> actityBeens = new ArrayList<ActityBean>();
    // 每秒刷新一次列表
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (REFLASH_CODE == msg.what) {
                // Dropping any other queued redraw before rescheduling keeps a single loop alive,
                // even if REFLASH_CODE was sent more than once.
                mHandler.removeMessages(REFLASH_CODE);
                if (actityAdapter != null) {
                    actityAdapter.notifyDataSetChanged();
                }
                mHandler.sendEmptyMessageDelayed(REFLASH_CODE, 1000);
            }
        }
    };
    /**
     * Room picked by the last click whose enter message is pending; the OpenRoomEvent handler
     * reads it and clears it.
     */
    private ActityBean ChooseBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        initTopBarForOnlyTitle("人人答题");
    }

    @Override
    protected void initData(Bundle bundle) {

        // login() runs first, and on success it loads the rooms itself and starts the websocket
        // service.
        login();
        actityAdapter = new ActityAdapter(this, actityBeens);
        scrollgridview.setAdapter(actityAdapter);
        PublicUtil.setHeadView(this, ptrclassicframelayout);
        // Keeps the header visible for at least 1000 ms, because onRefreshBegin completes the
        // refresh at once.
        ptrclassicframelayout.setLoadingMinTime(1000);
        ptrclassicframelayout.setMode(PtrFrameLayout.Mode.REFRESH);
        ptrclassicframelayout.setPtrHandler(new PtrDefaultHandler2() {

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                frame.refreshComplete();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Without a logged-in user the pull retries login, whose success path loads the
                // rooms; otherwise only the room list is fetched.
                if (MyApplication.getInstance().isLogin()) {
                    getAllRooms();
                } else {
                    login();
                }
                // Completed right away, not when the request returns; the rooms arrive later
                // through the request callbacks.
                frame.refreshComplete();
            }
        });
        // Runs onRefreshBegin once when the screen starts.
        ptrclassicframelayout.autoRefresh();

        scrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions at or beyond the list size are cells with no room, handled in the else
                // branch.
                if (position < actityBeens.size()) {
                    ActityBean actityBean = actityBeens.get(position);
                    // Only rooms whose is_open equals 1 can be entered.
                    if (actityBean.getIs_open() != 1) {
                        showToast("尚未开放,请刷新重试");
                    } else {
                        ChooseBean = actityBean;
                        // Nothing opens here; the OpenRoomEvent handler later reads ChooseBean to
                        // open the room.
                        WebSocketService.sendEnterRoomMsg(ChooseBean.getId());
                    }
                } else {
                    // 多次点击列表外的格子时复制用户和设备信息
                    clickCount++;
                    // True on the 4th, 9th, 14th and every fifth click after, since count % 5 is
                    // then 4. The clipboard gets the user info when logged in, plus the version
                    // and device id; the toast shows the user id or 尚未登录.
                    if (clickCount % 5 == 4) {
                        UserBean userInfo = MyApplication.getInstance().getUserInfo();
                        if (userInfo != null) {
                            String message = userInfo.toString() + "   version=" + PublicUtls.getVerName(MainActivity.this) + DeviceUtil.getDeviceId(MainActivity.this);
                            showToast("" + MyApplication.getInstance().getUserInfo().getId());
                            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData mClipData = ClipData.newPlainText("Label", message);
                            cm.setPrimaryClip(mClipData);
                        } else {
                            String message = "version=" + PublicUtls.getVerName(MainActivity.this) + DeviceUtil.getDeviceId(MainActivity.this);
                            showToast("尚未登录");
                            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData mClipData = ClipData.newPlainText("Label", message);
                            cm.setPrimaryClip(mClipData);
                        }
                    }
                }
            }
        });

        // Starts the one-second redraw loop, which onDestroy removes.
        mHandler.sendEmptyMessage(REFLASH_CODE);
        // checkUpdate runs now if both storage permissions are held, or else after a prompt grants
        // them.
        checkVersionAndPermission();
    }

    /**
     * Runs on the main thread for each LevelEvent. The label always changes, but the dialog
     * appears only when getFrom() is "websocket", so the "info" event posted by login updates the
     * label silently.
     */
    public void onEventMainThread(LevelEvent event) {
        tv_level.setText("等级:" + event.getLevel_name());
        if (event.getFrom().equals("websocket")) {
            showLevelDialog(event.getLevel(), event.getLevel_name());
        }
    }

    /**
     * Levels 0 and 1 get fixed intro texts and button labels, and any other level shows its
     * level_name. The dialog is sized to 600/720 of the display width and 670/1024 of its height,
     * so a 1080x1920 display gives 900x1256.
     */
    public void showLevelDialog(int level, String level_name) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final Dialog showdialog = new Dialog(this, R.style.DefaultDialog);
        View layout = inflater.inflate(R.layout.dialog_level, null);
        TextView tv_message = layout.findViewById(R.id.tv_message);
        TextView tv_commit = layout.findViewById(R.id.tv_commit);
        if (level == 0) {
            tv_commit.setText("开始实习");
            tv_message.setText("欢迎使用人人答题,你现在的身份为实习生,只需要连续答对5题就能升级为答手,升级之后,你的答案将会于大家分享,答题快,准确率高会获得答题币奖励.如果准确率低,将会降级为实习生身份.");
        } else if (level == 1) {
            tv_commit.setText("开始挣钱");
            tv_message.setText("您已升级为答手,现在你的答案将和所有的用户一起分享,如果答题快准确率高将会获得答题币和现金奖励,如果你的准确率降低,你将会降为实习生身份.");
        } else {
            tv_commit.setText("确定");
            tv_message.setText("你当前等级为" + level_name);
        }
        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showdialog.dismiss();
            }
        });
        showdialog.setContentView(layout);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = showdialog.getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 600.0 / 720);
        lp.height = (int) (display.getHeight() * 670.0 / 1024);
        showdialog.getWindow().setAttributes(lp);
        showdialog.getWindow().setGravity(Gravity.CENTER);
        showdialog.show();
    }

    public void checkVersionAndPermission() {
        // Both storage permissions must be held; the request uses code 10, the same code
        // checkUpdate is annotated with.
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (PermissionUtils.hasPermissions(this, perms)) {
            checkUpdate();
        } else {
            PermissionUtils.requestPermissions(this, "需要读取内存卡权限", 10, perms);
        }
    }

    @AfterPermissionGranted(10)
    protected void checkUpdate() {
        // 判断存储卡是否存在，存在时检查更新
        if (!FileUtils.isSdcardExist()) {
            Toast.makeText(this, "SD卡不存在", Toast.LENGTH_SHORT).show();
        } else {
            UpdataUtil.checkUpdata(this);
        }
    }

    /**
     * When isOpenRoom is true and status is true with a pending room, the room is stored app-wide
     * and its detail screen opens, with the bonus passed as text; otherwise the event message is
     * shown. When isOpenRoom is false, the selection is cleared, the list refreshes and
     * ShowFloatEvent(false) is posted.
     */
    public void onEventMainThread(OpenRoomEvent event) {
        if (event.isOpenRoom()) {
            if (ChooseBean != null && event.isStatus()) {
                MyApplication.setChoosedActityBean(ChooseBean);
                InfoDetairActivity.startActivity(MainActivity.this, ChooseBean.getId(), ChooseBean.getName(), ChooseBean.getBonus() + "", ChooseBean.getType());
                // Cleared so a later event can't open the same room again.
                ChooseBean = null;
            } else {
                showToast(event.getMessage() + "");
            }
        } else {
            ChooseBean = null;
            ptrclassicframelayout.autoRefresh();
            EventBus.getDefault().post(new ShowFloatEvent(false));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the redraw loop so the Handler no longer touches the adapter after destroy.
        mHandler.removeMessages(REFLASH_CODE);
        // Any exception from closing the socket or stopping the service is ignored, so teardown
        // goes on.
        try {
            WebSocketService.closeWebsocket();
            stopService(websocketServiceIntent);
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the get-level command on every resume, not only on first start.
        WebSocketService.sendGetLevelCmd();
    }

    /**
     * Logs in with the device id as dt and type 1. On success it stores the user, sets the token,
     * loads rooms, starts the websocket service and posts an "info" LevelEvent, so the label
     * updates without a dialog. A response that can't be read shows 数据异常.
     */
    public void login() {
        showProgressBar(true);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "1");
        map.put("dt", DeviceUtil.getDeviceId(this));
        Okhttp.postString(false, UrlConstant.LOGIN_URL, map, new Okhttp.CallBac() {
            @Override
            public void onError(Call call, Exception e, String state, int id) {
                showProgressBar(false);
                showToast(state);
            }

            @Override
            public void onResponse(String response, int id) {
                showProgressBar(false);
                try {
                    JSONObject response_json = new JSONObject(response);
                    if (response_json.optBoolean("successed")) {
                        UserBean userBean = JsonUtil.json2pojo(response_json.optString("data"), UserBean.class);
                        MyApplication.getInstance().setUserInfo(userBean);
                        // The token is stored before getAllRooms is called, so the room request is
                        // made after it is set.
                        Okhttp.setTokenId(userBean.getToken());
                        getAllRooms();
                        websocketServiceIntent = new Intent(MainActivity.this, WebSocketService.class);
                        startService(websocketServiceIntent);
                        EventBus.getDefault().post(new LevelEvent(userBean.getLevel(), "info", userBean.getLevel_name()));
                    } else {
                        showToast(response_json.optString("message"));
                    }

                } catch (Exception e) {
                    showToast("数据异常");
                }
            }

            @Override
            public void onNoNetwork(String state) {
                showProgressBar(false);
                showToast(state);
            }
        });
    }

    public void getAllRooms() {
        showProgressBar(true);
        HashMap<String, String> map = new HashMap<String, String>();
        // Asks only for page 1 with up to 100 rooms, so rooms beyond that are never loaded.
        map.put("pageSize", "100");
        map.put("page", "1");
        Okhttp.postString(false, UrlConstant.GET_ALL_ROOM_URL, map, new Okhttp.CallBac() {
            @Override
            public void onError(Call call, Exception e, String state, int id) {
                showProgressBar(false);
                showToast(state);
            }

            @Override
            public void onResponse(String response, int id) {
                showProgressBar(false);
                try {
                    JSONObject response_json = new JSONObject(response);
                    if (response_json.optBoolean("successed")) {
                        // Rooms sit under data.data. If the outer data object is absent,
                        // optJSONObject returns null and the resulting exception shows 数据异常.
                        ArrayList<ActityBean> newBeans = JsonUtil.json2beans(response_json.optJSONObject("data").optString("data"), ActityBean.class);
                        // Cleared and refilled in place because the adapter holds this same list.
                        actityBeens.clear();
                        actityBeens.addAll(newBeans);
                        actityAdapter.notifyDataSetChanged();
                    } else {
                        showToast(response_json.optString("message"));
                    }
                } catch (Exception e) {
                    showToast("数据异常");
                }
            }

            @Override
            public void onNoNetwork(String state) {
                showProgressBar(false);
                showToast(state);
            }
        });
    }

    /**
     * Opens the share popup with type "3", a title, invite text, an image and a page link.
     */
    public void datiClick(View v) {
        UmengShareUtil.showSharePop(this, "3", "我的标题", "我的邀请码是123456,一起来答题拿钱",
                "http://upload.chinaz.com/2013/1031/1383190042767.png", "http://poster.example/poster.html");
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    public void helpClick(View v) {
        // Opens the help page in WebActivity with the title 帮助.
        WebActivity.startActivity(MainActivity.this, "http://v.xiumi.us/board/v5/3f7WF/74211440", "帮助");
    }
}
