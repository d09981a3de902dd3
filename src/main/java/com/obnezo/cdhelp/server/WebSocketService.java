/*
 * Keeps one WebSocket connection to a quiz server, sends it commands, and mirrors the answer
 * counts it pushes in a floating overlay window. onStartCommand connects, starts two Handler loops
 * (a 10 second heartbeat that also reconnects while the flag is down, and a 900 ms redraw tick),
 * registers for EventBus events and builds the overlay. Incoming messages are parsed by their
 * "cmd" field into shared state on MyApplication (per-question answer counts, the current question
 * index) and then announced as events, whose handlers redraw the overlay through setCurInfo. The
 * connection and the isConnection flag are static, so the send helpers share them; the answer,
 * level, room and heartbeat senders reconnect instead of sending while the flag is false.
 */
package com.obnezo.cdhelp.server;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnezo.cdhelp.MyApplication;
import com.obnezo.cdhelp.R;
import com.obnezo.cdhelp.bean.ActityBean;
import com.obnezo.cdhelp.bean.AnswerBean;
import com.obnezo.cdhelp.bean.UserBean;
import com.obnezo.cdhelp.util.PublicUtls;
import com.obnezo.cdhelp.util.event.LevelEvent;
import com.obnezo.cdhelp.util.event.NewAnswerEvent;
import com.obnezo.cdhelp.util.event.NextPositionEvent;
import com.obnezo.cdhelp.util.event.OpenRoomEvent;
import com.obnezo.cdhelp.util.event.ReflashEvent;
import com.obnezo.cdhelp.util.event.ShowFloatEvent;
import com.obnezo.cdhelp.view.MyFloat.FloatManager;
import com.zj.public_lib.utils.Logutil;

import de.greenrobot.event.EventBus;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketHandler;
import de.tavendo.autobahn.WebSocketOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebSocketService extends Service {
    /**
     * Message code of the heartbeat loop run by mHandler; REFLASH_CODE below is the code of the
     * redraw loop.
     */
    public static final int HEART_BEAT_CODE = 2;//心跳
    public static int REFLASH_CODE = 23;//刷新页面


    /**
     * The current connection; webSocketConnect replaces it and closeWebsocket clears it. Callbacks
     * compare their own connection with this field to ignore events from one that was closed or
     * replaced.
     */
    private static WebSocketConnection webSocketConnection;

    /**
     * The same options object is passed to every connect call.
     */
    private static WebSocketOptions options = new WebSocketOptions();

    /**
     * Overwritten with the user's wsaddr at the start of each webSocketConnect that goes on to
     * connect.
     */
    private static String websocketHost = "ws://203.0.113.10:30011";

    /**
     * True from onOpen of the current connection until its onClose or closeWebsocket; the send
     * helpers read it to choose between sending and reconnecting.
     */
    public static boolean isConnection = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // No binder is returned, so the service is only used in its started form.
        return null;
    }

    /**
     * Each start reconnects and restarts the heartbeat chain; removing any pending heartbeat first
     * keeps repeated starts from running two chains at once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //连接websocket
        webSocketConnect();
        //启动Handler，做心跳处理
        mHandler.removeMessages(HEART_BEAT_CODE);
        mHandler.sendEmptyMessage(HEART_BEAT_CODE);
        //注册Event
        try {
            // If any step in this try throws, the remaining steps are skipped and only logged; the
            // heartbeat chain has already been started by then.
            EventBus.getDefault().register(this);
            FloatManager.getInstance(this).showFloatWindow();
            // Reads the overlay views from FloatManager after its window is shown, wires their
            // listeners through getFloatView and leaves the window hidden until a ShowFloatEvent
            // asks for it.
            showFloatView(false);

            Logutil.e("FloatService1");
            mHandler.removeMessages(REFLASH_CODE);
            Logutil.e("FloatService2");

            mHandler.sendEmptyMessage(REFLASH_CODE);
            Logutil.e("FloatService3");

        } catch (Exception e) {
            Logutil.e("FloatService1  Exception");
        }
        // Returns the start mode chosen by the base class.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 销毁websocket
     */
    public static void closeWebsocket() {
        // A socket that is still connecting is disconnected and cleared as well, and the flag
        // drops at once: the callbacks of a cleared connection are ignored.
        if (webSocketConnection != null) {
            webSocketConnection.disconnect();
            webSocketConnection = null;
        }
        isConnection = false;
    }

    /**
     * 连接websocket
     */
    public static void webSocketConnect() {
        UserBean userBean = MyApplication.getInstance().getUserInfo();
        if (userBean == null || TextUtils.isEmpty(userBean.getWsaddr())) {
            return;//没有ws协议地址
        } else {
            websocketHost = userBean.getWsaddr();
        }
        // The previous connection, open or still connecting, is closed before the new one is made.
        closeWebsocket();
        // Held in a final local so the callbacks below can tell whether they still belong to the
        // connection stored in the static field.
        final WebSocketConnection connection = new WebSocketConnection();
        webSocketConnection = connection;
        try {
            Logutil.e("连接websocket");
            // Results arrive later through the handler callbacks. If connect throws, the new
            // connection stays stored with the flag false, so the next heartbeat calls
            // webSocketConnect again.
            webSocketConnection.connect(websocketHost, new WebSocketHandler() {
                /**
                 * 连接成功后，发送当前场次对应Id进入房间
                 */
                @Override
                public void onOpen() {
                    Logutil.e("onOpen回调");
                    if (connection != webSocketConnection)
                        return;//已关闭或被替换的连接
                    isConnection = true;
                    // The flag is already true here, so sendEnterRoomMsg sends at once instead of
                    // reconnecting; with no chosen activity the room is not entered and the case
                    // is only logged.
                    if (MyApplication.getChoosedActityBean() != null)
                        sendEnterRoomMsg(MyApplication.getChoosedActityBean().getId());
                    else
                        Logutil.e("保存的房间没有了");

                }

                @Override
                public void onTextMessage(String payload) {
                    Logutil.e("收到socket消息=" + payload);
                    try {
                        JSONObject message_json = new JSONObject(payload);
                        String cmd = message_json.optString("cmd");
                        String message = message_json.optString("message", "");
                        if (!TextUtils.isEmpty(cmd)) {
                            if (cmd.equals("s_answer")) { //实时推送当前选项进度
                                // data is a JSON array text with one inner array of option counts
                                // per question, e.g. "[[3,5,2],[0,1,4]]" gives two AnswerBeans:
                                // titleNo 0 with counts 3,5,2 and titleNo 1 with counts 0,1,4.
                                String data = message_json.optString("data", "");

                                if (!TextUtils.isEmpty(data)) {
                                    {
                                        JSONArray answer_array = new JSONArray(data);
                                        ArrayList<AnswerBean> answerBeens = new ArrayList<>();
                                        for (int i = 0; i < answer_array.length(); i++) {

                                            // Each element must be an array and each count an
                                            // integer in int range, or the cast throws before the
                                            // list is saved. Counts past the third are ignored;
                                            // missing ones keep the bean's defaults.
                                            JSONArray oneAnswer_array = (JSONArray) answer_array.get(i);

                                            AnswerBean answerBean = new AnswerBean();
                                            answerBean.setTitleNo(i);
                                            for (int m = 0; m < oneAnswer_array.length(); m++) {
                                                int answerCount = (int) oneAnswer_array.get(m);
                                                if (m == 0)
                                                    answerBean.setCount_01(answerCount);
                                                else if (m == 1)
                                                    answerBean.setCount_02(answerCount);
                                                else if (m == 2)
                                                    answerBean.setCount_03(answerCount);
                                            }
                                            answerBeens.add(answerBean);
                                        }
                                        //每题三个选项的人数保存到list中
                                        Logutil.e("s_answer=设置答案");
                                        // The new list replaces the stored one as a whole.
                                        MyApplication.setAnswerBeans(answerBeens);
                                    }
                                }
                                // Posted even when data was empty, so listeners redraw from
                                // whatever list is stored.
                                EventBus.getDefault().post(new NewAnswerEvent());
                            } else if (cmd.equals("s_question_change")) {//推送接下来第几题
                                // The server sends a 1-based question number and the index is
                                // stored 0-based: data 3 gives curPostion 2, and a missing value
                                // gives 0.
                                int postion = message_json.optInt("data", 1);
                                MyApplication.curPostion = postion - 1;
                                EventBus.getDefault().post(new NewAnswerEvent());
                            } else if (cmd.equals("s_room_close")) {
                                //房间关闭的推送
                                EventBus.getDefault().post(new OpenRoomEvent(false, false, message));
                            } else if (cmd.equals("s_level_change")) {//推送当前闯关进度变化
                                // optInt yields 0 when data is missing or not a number.
                                int data = message_json.optInt("data");
                                EventBus.getDefault().post(new LevelEvent(data, "websocket", ""));
                            } else if (cmd.equals("c_profile")) {//返回当前等级及等级名称
                                // If data is not an object this is null, the next line throws
                                // inside the catch, and no LevelEvent is posted.
                                JSONObject data_json = message_json.optJSONObject("data");

                                EventBus.getDefault().post(new LevelEvent(data_json.optInt("level"), "websocket", data_json.optString("level_name")));

                            } else if (cmd.equals("c_enter_room")) {
                                // Parsed like s_answer, but the literal text "null" is also
                                // skipped. successed defaults to false when absent.
                                String data = message_json.optString("data", "");
                                boolean successed = message_json.optBoolean("successed", false);
                                if (!TextUtils.isEmpty(data) && !data.equals("null")) {
                                    {
                                        JSONArray answer_array = new JSONArray(data);
                                        ArrayList<AnswerBean> answerBeens = new ArrayList<>();
                                        for (int i = 0; i < answer_array.length(); i++) {

                                            JSONArray oneAnswer_array = (JSONArray) answer_array.get(i);

                                            AnswerBean answerBean = new AnswerBean();
                                            answerBean.setTitleNo(i);
                                            for (int m = 0; m < oneAnswer_array.length(); m++) {
                                                int answerCount = (int) oneAnswer_array.get(m);
                                                if (m == 0)
                                                    answerBean.setCount_01(answerCount);
                                                else if (m == 1)
                                                    answerBean.setCount_02(answerCount);
                                                else if (m == 2)
                                                    answerBean.setCount_03(answerCount);
                                            }
                                            answerBeens.add(answerBean);
                                        }
                                        //每题三个选项的人数保存到list中
                                        Logutil.e("c_enter_room=设置答案");
                                        MyApplication.setAnswerBeans(answerBeens);
                                    }
                                }
                                // The answer event is posted before the room event, so the overlay
                                // redraws with the new counts before listeners see the room
                                // result.
                                EventBus.getDefault().post(new NewAnswerEvent());
                                EventBus.getDefault().post(new OpenRoomEvent(true, successed, message));
                            }
                        }
                    } catch (Exception e) {
                        Logutil.e("出异常了");
                    }
                }

                @Override
                public void onClose(int code, String reason) {
                    // Closing the previous socket in webSocketConnect or closeWebsocket clears the
                    // field first, so this check makes such closes change nothing.
                    Logutil.e("code = " + code + " reason = " + reason);
                    if (connection != webSocketConnection)
                        return;//已关闭或被替换的连接
                    isConnection = false;
                    // Only a connection that could not be made or was lost reconnects, after 5
                    // seconds, unless the socket was closed or replaced meanwhile. Any other code
                    // leaves the socket down until a heartbeat or a send call reconnects.
                    switch (code) {
                        case WebSocketConnection.CLOSE_CANNOT_CONNECT:
                        case WebSocketConnection.CLOSE_CONNECTION_LOST://重新连接
                            // The Runnable checks the field again, so a socket closed or replaced
                            // during the 5 seconds is not reconnected.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (connection == webSocketConnection)
                                        webSocketConnect();
                                }
                            }, 5 * 1000);
                            break;
                    }
                }
            }, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送消息
     */
    public static void sendMsg(String msg) {
        // Sends the raw text whenever it is non-empty and a connection object exists, without
        // checking isConnection and without reconnecting.
        Logutil.e("准备发指令");
        if (!TextUtils.isEmpty(msg) && webSocketConnection != null)
            try {
                Logutil.e("sendMsg = " + msg);
                webSocketConnection.sendTextMessage(msg);
            } catch (Exception e) {
                Logutil.e(webSocketConnection == null ? "空" : "其他bug");
            }
    }

    /**
     * 发送答题信息
     */
    public static void sendAnswerMsg(String answer) {
        // The caller has already stored the chosen option in clickRecord before this call.
        Logutil.e("准备发答案指令");
        //判断连接状态，如果可以发消息才发
        if (isConnection == false) {
            // While disconnected, this call only starts a reconnect. The answer is not sent, so the
            // question is left unanswered and can be answered again.
            MyApplication.clickRecord[MyApplication.curPostion] = 0;
            webSocketConnect();
        } else {
            // Without a chosen activity that has an id, nothing is sent.
            if (MyApplication.getChoosedActityBean() == null || TextUtils.isEmpty(MyApplication.getChoosedActityBean().getId()))
                return;
            if (webSocketConnection != null || isConnection == true)
                try {
                    // The question goes out 1-based: with curPostion 2 and answer "1" the server
                    // gets question "3", answer "1".
                    webSocketConnection.sendTextMessage(answerCmd(MyApplication.getChoosedActityBean().getId(), (MyApplication.curPostion + 1) + "", answer));
                } catch (Exception e) {
                    Logutil.e(webSocketConnection == null ? "空" : "其他bug");
                }
        }
    }

    /**
     * 回答选项命令
     */
    public static String answerCmd(String rid, String question, String answer) {
        String result = null;
        try {
            JSONObject root = new JSONObject();
            JSONObject data = new JSONObject();
            root.put("token", MyApplication.getInstance().getUserInfo().getToken());
            root.put("cmd", "c_game_answer");

            data.put("rid", rid);
            data.put("question", question);
            data.put("answer", answer);
            root.put("data", data);
            Logutil.e("选答案=" + root.toString());
            result = root.toString();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 发送心跳
     */
    public void sendHeartBeatMsg() {
        // Driven by mHandler every 10 seconds; it is what brings the socket back after a close
        // code that does not reconnect by itself.
        Logutil.e("准备发指令");

        //判断连接状态，如果可以发消息才发
        if (isConnection == false) {
            webSocketConnect();
        } else {
            if (webSocketConnection != null || isConnection == true) {
                try {
                    webSocketConnection.sendTextMessage(getHeartBeatCmd());
                } catch (Exception e) {
                    Logutil.e(webSocketConnection == null ? "空" : "其他bug");
                }
            }
        }
    }


    /**
     * 发送获取等级命令
     */
    public static void sendGetLevelCmd() {
        //判断连接状态，如果可以发消息才发
        if (isConnection == false) {
            webSocketConnect();
        } else {
            if (webSocketConnection != null || isConnection == true) {
                try {
                    // getLevelCmd builds a fresh string on each call, so the text checked and the
                    // text sent are built separately.
                    if (MyApplication.getInstance().isLogin() && !TextUtils.isEmpty(getLevelCmd()))
                        webSocketConnection.sendTextMessage(getLevelCmd());
                } catch (Exception e) {
                    Logutil.e(webSocketConnection == null ? "空" : "其他bug");
                }
            }
        }
    }

    /**
     * 最新等级命令
     */
    public static String getLevelCmd() {
        // Holds only the token and cmd "c_profile"; null when the token cannot be read.
        String result = null;
        try {
            JSONObject root = new JSONObject();
            root.put("token", MyApplication.getInstance().getUserInfo().getToken());
            root.put("cmd", "c_profile");
            result = root.toString();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 发送进入房间通知
     */
    public static void sendEnterRoomMsg(String rid) {
        // While disconnected, rid is not kept: onOpen of the new connection enters the room of the
        // chosen activity instead.
        Logutil.e("准备进入房间指令");
        //判断连接状态，如果可以发消息才发
        if (isConnection == false) {
            webSocketConnect();
        } else {
            if (webSocketConnection != null || isConnection == true)
                try {
                    webSocketConnection.sendTextMessage(enterRoomCmd(rid));
                } catch (Exception e) {
                    Logutil.e(webSocketConnection == null ? "空" : "其他bug");
                }
        }
    }

    public String getHeartBeatCmd() {
        // A "ping" command carrying the device id, the token and two fixed data fields; null when
        // building fails.
        String result = null;
        try {
            JSONObject root = new JSONObject();
            JSONObject data = new JSONObject();
            root.put("device", MyApplication.deviceID + "");
            root.put("token", MyApplication.getInstance().getUserInfo().getToken());
            root.put("cmd", "ping");
            data.put("av", "avavavav");
            data.put("cd", "cdcdcdcdcdcd");
            root.put("data", data);
            result = root.toString();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 进入房间命令
     */
    public static String enterRoomCmd(String rid) {
        // Builds {"device", "token", "cmd":"c_enter_room", "data":{"rid"}}; the reply is handled
        // under c_enter_room in onTextMessage.
        String result = null;
        try {
            JSONObject root = new JSONObject();
            JSONObject data = new JSONObject();
            root.put("device", MyApplication.deviceID + "");
            root.put("token", MyApplication.getInstance().getUserInfo().getToken());
            root.put("cmd", "c_enter_room");

            data.put("rid", rid);
            root.put("data", data);
            result = root.toString();
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * 登录消息指令
     */
    public static String loginCmd() {
        // Produces the same text as getHeartBeatCmd.
        String result = null;
        try {
            JSONObject root = new JSONObject();
            JSONObject data = new JSONObject();
            root.put("device", MyApplication.deviceID + "");
            root.put("token", MyApplication.getInstance().getUserInfo().getToken());
            root.put("cmd", "ping");
            data.put("av", "avavavav");
            data.put("cd", "cdcdcdcdcdcd");
            root.put("data", data);
            result = root.toString();
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Created with no Looper argument, so it runs on the thread that builds the service, the main
     * thread, which also owns the overlay views.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HEART_BEAT_CODE){
                mHandler.removeMessages(HEART_BEAT_CODE);
                sendHeartBeatMsg();
                // Ticks every 10 seconds. The next tick is a delayed message with the same code, so
                // removing the pending one on a new start keeps a single heartbeat chain.
                mHandler.sendEmptyMessageDelayed(HEART_BEAT_CODE, 10 * 1000);
            }else if (msg.what == REFLASH_CODE){
                // Every 900 ms this event reaches onEventMainThread(ReflashEvent), so the
                // countdown and bars are redrawn even without server pushes.
                EventBus.getDefault().post(new ReflashEvent());
                mHandler.removeMessages(REFLASH_CODE);
                mHandler.sendEmptyMessageDelayed(REFLASH_CODE,900);
            }
        }
    };

    /**
     * Copies the overlay views from the FloatManager singleton into fields and sets their
     * listeners; the fields stay null until this runs. It runs on every showFloatView, and each
     * set call replaces the earlier listener.
     */
    private void getFloatView(){
        ll_unselect = FloatManager.getInstance(this).getLl_unselect();
        ll_answer_unstart = FloatManager.getInstance(this).getLl_answer_unstart();
        ll_answering = FloatManager.getInstance(this).getLl_answering();
        tv_title_unstart = FloatManager.getInstance(this).getTv_title_unstart();
        tv_unstart_time = FloatManager.getInstance(this).getTv_unstart_time();
        tv_answering_title = FloatManager.getInstance(this).getTv_answering_title();
        tv_answer_01_progress = FloatManager.getInstance(this).getTv_answer_01_progress();
        tv_answer_01_progress_percent = FloatManager.getInstance(this).getTv_answer_01_progress_percent();
        tv_answer_02_progress = FloatManager.getInstance(this).getTv_answer_02_progress();
        tv_answer_02_progress_percent = FloatManager.getInstance(this).getTv_answer_02_progress_percent();
        tv_answer_03_progress = FloatManager.getInstance(this).getTv_answer_03_progress();
        tv_answer_03_progress_percent = FloatManager.getInstance(this).getTv_answer_03_progress_percent();
        fl_answer1 = FloatManager.getInstance(this).getFl_answer1();
        fl_answer2 = FloatManager.getInstance(this).getFl_answer2();
        fl_answer3 = FloatManager.getInstance(this).getFl_answer3();
        iv_answer_01 = FloatManager.getInstance(this).getIv_answer_01();
        iv_answer_02 = FloatManager.getInstance(this).getIv_answer_02();
        iv_answer_03 = FloatManager.getInstance(this).getIv_answer_03();
        tv_down_click = FloatManager.getInstance(this).getTv_down_click();
        tv_up_click = FloatManager.getInstance(this).getTv_up_click();
        windowView = FloatManager.getInstance(this).getWindowView();
        iv_close = FloatManager.getInstance(this).getIv_close();
        iv_close1 = FloatManager.getInstance(this).getIv_close1();
        tv_actity_name = FloatManager.getInstance(this).getTv_actity_name();

        // The up and down buttons only post NextPositionEvent; this service's own handler for it
        // just redraws.
        tv_down_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new NextPositionEvent(true));
            }
        });
        tv_up_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new NextPositionEvent(false));
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFloatView(false);
            }
        });
        iv_close1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFloatView(false);
            }
        });
        fl_answer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickRecord holds 0 for an unanswered question and otherwise the chosen option 1
                // to 3, so each question takes one click. The record is set before sending so
                // sendAnswerMsg can put it back to 0 when offline.
                if (MyApplication.clickRecord[MyApplication.curPostion] == 0) {
                    MyApplication.clickRecord[MyApplication.curPostion] = 1;
                    sendAnswerMsg("1");
                }
            }
        });
        fl_answer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.clickRecord[MyApplication.curPostion] == 0) {
                    MyApplication.clickRecord[MyApplication.curPostion] = 2;
                    sendAnswerMsg("2");
                }
            }
        });
        fl_answer3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.clickRecord[MyApplication.curPostion] == 0) {
                    MyApplication.clickRecord[MyApplication.curPostion] = 3;
                    sendAnswerMsg("3");
                }
            }
        });

        //拦截悬浮窗上的点击
        windowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * EventBus calls methods with this name on the main thread for each posted event of the
     * parameter's type, while the service is registered.
     */
    public void onEventMainThread(ShowFloatEvent showFloatEvent) {

        showFloatView(showFloatEvent.isShowFloat());

    }

    /**
     * All three events below lead to the same full redraw from shared state.
     */
    public void onEventMainThread(NewAnswerEvent newAnswerEvent) {
        setCurInfo();
    }

    public void onEventMainThread(NextPositionEvent newAnswerEvent) {
        setCurInfo();
    }

    public void onEventMainThread(ReflashEvent newAnswerEvent) {
        setCurInfo();
    }



    /**
     * Overlay views filled by getFloatView; setCurInfo writes to them and needs them set.
     */
    private LinearLayout ll_unselect,ll_answer_unstart,ll_answering;
    private TextView  tv_title_unstart,tv_unstart_time,tv_answering_title,
            tv_answer_01_progress,tv_answer_01_progress_percent,
            tv_answer_02_progress,tv_answer_02_progress_percent,
            tv_answer_03_progress,tv_answer_03_progress_percent,
            tv_down_click, tv_up_click;
    private FrameLayout fl_answer1,fl_answer2,fl_answer3;
    private ImageView iv_answer_01,iv_answer_02,iv_answer_03,iv_close,iv_close1;
    private View windowView;
    private TextView tv_actity_name;



    /**
     * Showing redraws at once, so the window never shows stale bars until the next 900 ms tick.
     */
    public void showFloatView(boolean isShow) {
        getFloatView();
        if (isShow) {
            Logutil.e("显示");
            windowView.setVisibility(View.VISIBLE);
            setCurInfo();
        } else
            windowView.setVisibility(View.GONE);
    }

    /**
     * Draws nothing until counts exist and curPostion indexes them, so even the not-started
     * countdown waits for a first s_answer or c_enter_room list.
     */
    public void setCurInfo() {
        ArrayList<AnswerBean> answerBeen = MyApplication.getAnswerBeen();
        if(answerBeen.size() == 0 || MyApplication.curPostion >= answerBeen.size() || MyApplication.curPostion < 0)
            return;
        ActityBean choosedActityBean = MyApplication.getChoosedActityBean();
        if(choosedActityBean!=null){
            // start_at is compared in seconds with the current time in seconds; a positive value
            // means the activity has not started.
            long timeToStart=choosedActityBean.getStart_at()-System.currentTimeMillis()/1000;
            if(timeToStart>0){
                //未开始
                ll_answer_unstart.setVisibility(View.VISIBLE);
                tv_title_unstart.setText(choosedActityBean.getName());
                ll_unselect.setVisibility(View.GONE);
                ll_answering.setVisibility(View.GONE);
                // The remaining seconds are formatted by PublicUtls for the countdown text.
                tv_unstart_time.setText(PublicUtls.getDaojishiTime(choosedActityBean.getStart_at()-System.currentTimeMillis()/1000));
            }else {//已开始
                // Width in pixels of a full bar: screen width minus 110 times the scale factor,
                // e.g. 1080 - 110 * 3 = 750.
                int floatLength = (int) (MyApplication.sWidthPix - 110 * MyApplication.sScale);

                try {
                    ll_unselect.setVisibility(View.GONE);
                    ll_answer_unstart.setVisibility(View.GONE);
                    ll_answering.setVisibility(View.VISIBLE);
                    // Names the stored activity, with a fixed placeholder when none is chosen.
                    tv_actity_name.setText(MyApplication.getChoosedActityBean()!=null?MyApplication.getChoosedActityBean().getName():"暂未场次");
                    tv_answering_title.setText("第" +(MyApplication.curPostion + 1)+ "题");

                    AnswerBean answerBean = answerBeen.get(MyApplication.curPostion);
                    int count_01 = answerBean.getCount_01();
                    int count_02 = answerBean.getCount_02();
                    int count_03 = answerBean.getCount_03();
                    int allCount = count_01 + count_02 + count_03;


                    // Shows a mark only on the option the user clicked; 0 leaves all three hidden.
                    int position = MyApplication.clickRecord[MyApplication.curPostion];
                    iv_answer_01.setVisibility(View.INVISIBLE);
                    iv_answer_02.setVisibility(View.INVISIBLE);
                    iv_answer_03.setVisibility(View.INVISIBLE);
                    if (position == 1) {
                        iv_answer_01.setVisibility(View.VISIBLE);
                    } else if (position == 2) {
                        iv_answer_02.setVisibility(View.VISIBLE);
                    } else if (position == 3) {
                        iv_answer_03.setVisibility(View.VISIBLE);
                    }
                    // With no votes the bars are zeroed and the labels show 0/0; returning here
                    // avoids dividing by zero below.
                    if (allCount == 0) {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tv_answer_01_progress.getLayoutParams();
                        lp.width = 0;
                        tv_answer_01_progress.setLayoutParams(lp);

                        lp = (FrameLayout.LayoutParams) tv_answer_02_progress.getLayoutParams();
                        lp.width = 0;
                        tv_answer_02_progress.setLayoutParams(lp);

                        lp = (FrameLayout.LayoutParams) tv_answer_03_progress.getLayoutParams();
                        lp.width = 0;
                        tv_answer_03_progress.setLayoutParams(lp);

                        tv_answer_01_progress_percent.setText("0/0");
                        tv_answer_02_progress_percent.setText("0/0");
                        tv_answer_03_progress_percent.setText("0/0");
                        return;
                    }
                    // Counts 2,6,2 give shares 0.2, 0.6 and 0.2 of allCount 10.
                    double count_01_db = count_01 * 1.0 / allCount;
                    double count_02_db = count_02 * 1.0 / allCount;
                    double count_03_db = count_03 * 1.0 / allCount;

                    // Only a strict leader gets the main background. When the lead is shared, by
                    // all three or by two of them, all get the plain one.
                    if (count_01_db == count_02_db && count_01_db >= count_03_db || count_01_db == count_03_db && count_01_db >= count_02_db
                            || count_02_db == count_03_db && count_02_db >= count_01_db) {
                        tv_answer_01_progress.setBackgroundResource(R.drawable.shape_progress_left_unmain__button);
                        tv_answer_02_progress.setBackgroundResource(R.drawable.shape_progress_left_unmain__button);
                        tv_answer_03_progress.setBackgroundResource(R.drawable.shape_progress_left_unmain__button);
                    }
                    // Shares 0.5, 0.3, 0.2 pass only this test, so option 1 alone gets the main
                    // background.
                    if (count_01_db > count_02_db && count_01_db > count_03_db) {
                        tv_answer_01_progress.setBackgroundResource(R.drawable.shape_progress_left_main__button);
                        tv_answer_02_progress.setBackgroundResource(R.drawable.shape_progress_left_unmain__button);
                        tv_answer_03_progress.setBackgroundResource(R.drawable.shape_progress_left_unmain__button);
                    }
                    if (count_02_db > count_01_db && count_02_db > count_03_db) {
                        tv_answer_01_progress.setBackgroundResource(R.drawable.shape_progress_left_unmain__button);
                        tv_answer_02_progress.setBackgroundResource(R.drawable.shape_progress_left_main__button);
                        tv_answer_03_progress.setBackgroundResource(R.drawable.shape_progress_left_unmain__button);
                    }
                    if (count_03_db > count_01_db && count_03_db > count_02_db) {
                        tv_answer_01_progress.setBackgroundResource(R.drawable.shape_progress_left_unmain__button);
                        tv_answer_02_progress.setBackgroundResource(R.drawable.shape_progress_left_unmain__button);
                        tv_answer_03_progress.setBackgroundResource(R.drawable.shape_progress_left_main__button);
                    }
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tv_answer_01_progress.getLayoutParams();
                    // The int cast truncates: with floatLength 750 and shares of one third each,
                    // every bar is 250 pixels wide.
                    lp.width = (int) (floatLength * count_01_db);
                    tv_answer_01_progress.setLayoutParams(lp);

                    lp = (FrameLayout.LayoutParams) tv_answer_02_progress.getLayoutParams();
                    lp.width = (int) (floatLength * count_02_db);
                    tv_answer_02_progress.setLayoutParams(lp);

                    lp = (FrameLayout.LayoutParams) tv_answer_03_progress.getLayoutParams();
                    lp.width = (int) (floatLength * count_03_db);
                    tv_answer_03_progress.setLayoutParams(lp);

                    // Labels show raw counts over the total, e.g. "6/10".
                    tv_answer_01_progress_percent.setText(count_01 + "/" + allCount);
                    tv_answer_02_progress_percent.setText(count_02 + "/" + allCount);
                    tv_answer_03_progress_percent.setText(count_03 + "/" + allCount);
                }catch (Exception e){

                }


            }

        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets go of what onStartCommand took: events, both loops, the socket and the float window,
        // so that a new start can show the window again.
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        closeWebsocket();
        // The view is null if the overlay was never built, and has no parent once removed, so
        // removal only happens while it is attached.
        if (windowView != null && windowView.getParent() != null)
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(windowView);
    }
}
