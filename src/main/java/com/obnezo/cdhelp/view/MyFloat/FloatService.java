/*
 * Shows live vote counts for the current question in a floating window and sends the user's single
 * choice per question. onStartCommand registers with EventBus and asks FloatManager to show the
 * window. ShowFloatEvent, NewAnswerEvent and NextPositionEvent then arrive on the main thread and
 * drive showFloatView and setCurInfo. showFloatView must run before setCurInfo can change
 * anything, because only it fills the view fields, through getFloatView. Choices and the current
 * question are static MyApplication state: clickRecord and the AnswerBean list are both indexed by
 * curPostion.
 */
package com.obnezo.cdhelp.view.MyFloat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnezo.cdhelp.MyApplication;
import com.obnezo.cdhelp.R;
import com.obnezo.cdhelp.bean.AnswerBean;
import com.obnezo.cdhelp.server.WebSocketService;
import com.obnezo.cdhelp.util.event.NewAnswerEvent;
import com.obnezo.cdhelp.util.event.NextPositionEvent;
import com.obnezo.cdhelp.util.event.ShowFloatEvent;
import com.zj.public_lib.utils.Logutil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FloatService extends Service {

    /**
     * View references copied from FloatManager by getFloatView; they stay null until showFloatView
     * first runs.
     */
    private LinearLayout ll_unselect;
    private LinearLayout ll_answer_unstart;
    private TextView tv_title_unstart;
    private TextView tv_unstart_time;
    private LinearLayout ll_answering;
    private TextView tv_answering_title;
    private TextView tv_answer_01_progress;
    private TextView tv_answer_01_progress_percent;
    private TextView tv_answer_02_progress;
    private TextView tv_answer_02_progress_percent;
    private TextView tv_answer_03_progress;
    private TextView tv_answer_03_progress_percent;


    /**
     * Root of the floating window, whose visibility showFloatView switches between VISIBLE and
     * GONE.
     */
    private View windowView;

    /**
     * The three tappable answer rows; their handlers record and send at most one choice per
     * question.
     */
    private FrameLayout fl_answer1;
    private FrameLayout fl_answer2;
    private FrameLayout fl_answer3;
    private ImageView iv_answer_01;
    private ImageView iv_answer_02;
    private ImageView iv_answer_03;

    /**
     * Navigation buttons that post NextPositionEvent with true for down and false for up.
     */
    private TextView tv_down_click;
    private TextView tv_up_click;
    private ImageView iv_close;

    /**
     * Returns no binder, so the service is used only through startService and onStartCommand.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If registering throws, showFloatWindow is skipped and the failure is only logged.
        try {
            EventBus.getDefault().register(this);

            FloatManager.getInstance(FloatService.this).showFloatWindow();

            Logutil.e("FloatService");
        } catch (Exception e) {
            Logutil.e("FloatService  Exception");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Re-reads every view field from FloatManager and attaches fresh listeners. It runs on each
     * showFloatView call, so the fields follow whatever views FloatManager currently returns.
     */
    private void getFloatView() {
        ll_unselect = FloatManager.getInstance(FloatService.this).getLl_unselect();
        ll_answer_unstart = FloatManager.getInstance(FloatService.this).getLl_answer_unstart();
        ll_answering = FloatManager.getInstance(FloatService.this).getLl_answering();

        tv_title_unstart = FloatManager.getInstance(FloatService.this).getTv_title_unstart();
        tv_unstart_time = FloatManager.getInstance(FloatService.this).getTv_unstart_time();
        tv_answering_title = FloatManager.getInstance(FloatService.this).getTv_answering_title();

        tv_answer_01_progress = FloatManager.getInstance(FloatService.this).getTv_answer_01_progress();
        tv_answer_01_progress_percent = FloatManager.getInstance(FloatService.this).getTv_answer_01_progress_percent();
        tv_answer_02_progress = FloatManager.getInstance(FloatService.this).getTv_answer_02_progress();
        tv_answer_02_progress_percent = FloatManager.getInstance(FloatService.this).getTv_answer_02_progress_percent();
        tv_answer_03_progress = FloatManager.getInstance(FloatService.this).getTv_answer_03_progress();
        tv_answer_03_progress_percent = FloatManager.getInstance(FloatService.this).getTv_answer_03_progress_percent();

        fl_answer1 = FloatManager.getInstance(FloatService.this).getFl_answer1();
        fl_answer2 = FloatManager.getInstance(FloatService.this).getFl_answer2();
        fl_answer3 = FloatManager.getInstance(FloatService.this).getFl_answer3();
        iv_answer_01 = FloatManager.getInstance(FloatService.this).getIv_answer_01();
        iv_answer_02 = FloatManager.getInstance(FloatService.this).getIv_answer_02();
        iv_answer_03 = FloatManager.getInstance(FloatService.this).getIv_answer_03();
        tv_down_click = FloatManager.getInstance(FloatService.this).getTv_down_click();
        tv_up_click= FloatManager.getInstance(FloatService.this).getTv_up_click();
        windowView = FloatManager.getInstance(FloatService.this).getWindowView();
        iv_close = FloatManager.getInstance(FloatService.this).getIv_close();


        // This service is itself subscribed to NextPositionEvent, so each tap also triggers a
        // setCurInfo redraw here.
        tv_down_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new NextPositionEvent(true));
            }
        });

        tv_up_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new NextPositionEvent(false));
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFloatView(false);
            }
        });
        fl_answer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A clickRecord value of 0 means no choice yet for this question. Storing 1, 2 or
                // 3 blocks all three handlers, so only the first tap per question is sent.
                if (MyApplication.clickRecord[MyApplication.curPostion] == 0) {
                    MyApplication.clickRecord[MyApplication.curPostion] = 1;
                    WebSocketService.sendAnswerMsg("1");
                }
            }
        });
        fl_answer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyApplication.clickRecord[MyApplication.curPostion] == 0) {
                    MyApplication.clickRecord[MyApplication.curPostion] = 2;
                    WebSocketService.sendAnswerMsg("2");
                }
            }
        });
        fl_answer3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyApplication.clickRecord[MyApplication.curPostion] == 0) {
                    MyApplication.clickRecord[MyApplication.curPostion] = 3;
                    WebSocketService.sendAnswerMsg("3");
                }
            }
        });

        // Swallow clicks on the window background
        windowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * EventBus calls onEventMainThread on the UI thread, so the view updates below run there.
     */
    public void onEventMainThread( ShowFloatEvent event ) {
        showFloatView(event.isShowFloat());
    }

    /**
     * Neither handler reads the event's contents; both redraw the current question from
     * MyApplication state.
     */
    public void onEventMainThread( NewAnswerEvent event ) {
        setCurInfo();
    }

    public void onEventMainThread( NextPositionEvent event ) {
        setCurInfo();
    }

    /**
     * The view fields are refreshed first, so both the visibility change and setCurInfo act on the
     * current window. Hiding uses GONE and skips the redraw.
     */
    public void showFloatView(boolean isShowFloat){
        getFloatView();
        if (isShowFloat) {
            Logutil.e("显示");

            windowView.setVisibility(View.VISIBLE);
            setCurInfo();
        } else {
            windowView.setVisibility(View.GONE);
        }
    }



    /**
     * Redraws the answering panel for MyApplication.curPostion. It hides the other two panels,
     * sets the title, ticks the user's choice and sizes each bar by its share of the votes.
     */
    public void setCurInfo() {
        ArrayList<AnswerBean> answerBeen = MyApplication.getAnswerBeen();
        // An empty list or an out-of-range position leaves the window unchanged.
        if (answerBeen.size() != 0 && MyApplication.curPostion < answerBeen.size() && MyApplication.curPostion >= 0) {
            // Full bar width in pixels is the screen width minus 110 scaled units, e.g. 1080 - 110
            // * 3 = 750.
            int floatLength = (int) (MyApplication.sWidthPix - 110 *  MyApplication.sScale);

            // Any exception is swallowed and the redraw stops partway, for example the
            // NullPointerException raised when getFloatView has not yet run.
            try {
                ll_unselect.setVisibility(View.GONE);
                ll_answer_unstart.setVisibility(View.GONE);
                ll_answering.setVisibility(View.VISIBLE);
                // The title shows a 1-based number, so position 0 is titled as question 1.
                tv_answering_title.setText("第" + (MyApplication.curPostion + 1) + "题");
                AnswerBean answerBean = answerBeen.get(MyApplication.curPostion);
                int count_01 = answerBean.getCount_01();
                int count_02 = answerBean.getCount_02();
                int count_03 = answerBean.getCount_03();
                int allCount = count_01 + count_02 + count_03;
                // 0 means no choice and no tick is shown; 1 to 3 select which tick becomes
                // visible.
                int position = MyApplication.clickRecord[MyApplication.curPostion];

                //重置勾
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

                // With no votes each ratio would be 0.0/0, which is NaN, so widths and labels are
                // set directly here. The bar backgrounds keep their previous drawables.
                if (allCount == 0) {
                    FrameLayout.LayoutParams lp01 = (FrameLayout.LayoutParams) tv_answer_01_progress.getLayoutParams();
                    lp01.width = 0;
                    tv_answer_01_progress.setLayoutParams(lp01);

                    FrameLayout.LayoutParams lp02 = (FrameLayout.LayoutParams) tv_answer_02_progress.getLayoutParams();
                    lp02.width = 0;
                    tv_answer_02_progress.setLayoutParams(lp02);

                    FrameLayout.LayoutParams lp03 = (FrameLayout.LayoutParams) tv_answer_03_progress.getLayoutParams();
                    lp03.width = 0;
                    tv_answer_03_progress.setLayoutParams(lp03);

                    tv_answer_01_progress_percent.setText("0/0");
                    tv_answer_02_progress_percent.setText("0/0");
                    tv_answer_03_progress_percent.setText("0/0");

                } else {
                    // All three ratios share one denominator, so they order exactly as the raw
                    // counts, and equal counts give equal doubles.
                    double count_01_db = count_01 * 1.0 / allCount;
                    double count_02_db = count_02 * 1.0 / allCount;
                    double count_03_db = count_03 * 1.0 / allCount;

                    // A shared top, by all three or by two options such as 2, 2, 1, means no
                    // highlight. A strict single maximum is highlighted.
                    if (count_01_db == count_02_db && count_01_db >= count_03_db || count_01_db == count_03_db && count_01_db >= count_02_db
                            || count_02_db == count_03_db && count_02_db >= count_01_db) {
                        tv_answer_01_progress.setBackgroundResource(R.drawable.shape_progress_left_unmain__button);
                        tv_answer_02_progress.setBackgroundResource(R.drawable.shape_progress_left_unmain__button);
                        tv_answer_03_progress.setBackgroundResource(R.drawable.shape_progress_left_unmain__button);
                    }

                    // At most one of these strict checks can pass, and none passes when the top
                    // count is shared.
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


                    FrameLayout.LayoutParams lp01 = (FrameLayout.LayoutParams) tv_answer_01_progress.getLayoutParams();
                    // Example: counts 2, 5 and 3 give 10 votes and ratios 0.2, 0.5 and 0.3. With
                    // floatLength 750 the widths are 150, 375 and 225, truncated by the int cast,
                    // and option 2 gets the main background.
                    lp01.width = (int) (floatLength * count_01_db);
                    tv_answer_01_progress.setLayoutParams(lp01);
                    Logutil.e("wid01=" + lp01.width);

                    FrameLayout.LayoutParams lp02 = (FrameLayout.LayoutParams) tv_answer_02_progress.getLayoutParams();
                    lp02.width = (int) (floatLength * count_02_db);
                    tv_answer_02_progress.setLayoutParams(lp02);
                    Logutil.e("wid02=" + lp02.width);

                    FrameLayout.LayoutParams lp03 = (FrameLayout.LayoutParams) tv_answer_03_progress.getLayoutParams();
                    lp03.width = (int) (floatLength * count_03_db);
                    tv_answer_03_progress.setLayoutParams(lp03);
                    Logutil.e("wid03=" + lp03.width);


                    // Labels show the raw count over the total, e.g. 5/10, not a percentage.
                    tv_answer_01_progress_percent.setText(count_01 + "/" + allCount);
                    tv_answer_02_progress_percent.setText(count_02 + "/" + allCount);
                    tv_answer_03_progress_percent.setText(count_03 + "/" + allCount);
                }

            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from keeping and calling into the destroyed service.
        EventBus.getDefault().unregister(this);
    }
}
