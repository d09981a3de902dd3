/*
 * Shows one activity's details: the prize text, a countdown until start, and, for the current
 * question, three answer counts drawn as proportional bars with "n/total" labels. startActivity
 * packs the arguments into the Intent. initView reads them, draws the screen through setCurInfo,
 * checks the overlay permission, and shows the app-launch rows that match type. The question list
 * and current index are read from static members of MyApplication. setCurInfo rereads them each
 * time a NewAnswerEvent, ReflashEvent or NextPositionEvent reaches the onEventMainThread handlers.
 * The up and down clicks only post NextPositionEvent and do not change the index themselves.
 */
package com.obnezo.cdhelp.actiivity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.obnezo.cdhelp.MyApplication;
import com.obnezo.cdhelp.R;
import com.obnezo.cdhelp.bean.ActityBean;
import com.obnezo.cdhelp.bean.AnswerBean;
import com.obnezo.cdhelp.util.PublicUtls;
import com.obnezo.cdhelp.util.event.NewAnswerEvent;
import com.obnezo.cdhelp.util.event.NextPositionEvent;
import com.obnezo.cdhelp.util.event.OpenRoomEvent;
import com.obnezo.cdhelp.util.event.ReflashEvent;
import com.obnezo.cdhelp.util.event.ShowFloatEvent;
import com.obnezo.cdhelp.util.permission.FloatWindowManager;
import com.zj.public_lib.ui.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * The injected fields are package-private because InfoDetairActivity$$ViewInjector assigns them
 * directly; each id must exist in activity_infodetail.
 */
public class InfoDetairActivity extends BaseActivity {
    @InjectView(R.id.tv_monty)
    TextView tv_monty;
    @InjectView(R.id.tv_cur_title)
    TextView tv_cur_title;
    @InjectView(R.id.tv_answer_01_progress)
    TextView tv_answer_01_progress;
    @InjectView(R.id.tv_answer_01_progress_percent)
    TextView tv_answer_01_progress_percent;
    @InjectView(R.id.tv_answer_02_progress)
    TextView tv_answer_02_progress;
    @InjectView(R.id.tv_answer_02_progress_percent)
    TextView tv_answer_02_progress_percent;
    @InjectView(R.id.tv_answer_03_progress)
    TextView tv_answer_03_progress;
    @InjectView(R.id.tv_answer_03_progress_percent)
    TextView tv_answer_03_progress_percent;
    @InjectView(R.id.ll_ac_answering)
    LinearLayout ll_ac_answering;
    @InjectView(R.id.ll_waitinganswer)
    LinearLayout ll_waitinganswer;
    @InjectView(R.id.tv_minite)
    TextView tv_minite;
    @InjectView(R.id.tv_second)
    TextView tv_second;
    /**
     * Eight launch rows follow; setVisibility shows only the subset chosen by type.
     */
    @InjectView(R.id.ll_xiguashipin)
    LinearLayout ll_xiguashipin;
    @InjectView(R.id.ll_douyin)
    LinearLayout ll_douyin;
    @InjectView(R.id.ll_jinritoutiao)
    LinearLayout ll_jinritoutiao;
    @InjectView(R.id.ll_huajiao)
    LinearLayout ll_huajiao;
    @InjectView(R.id.ll_zhishichaoren)
    LinearLayout ll_zhishichaoren;
    @InjectView(R.id.ll_kuaishipin)
    LinearLayout ll_kuaishipin;
    @InjectView(R.id.ll_chongdingdahui)
    LinearLayout ll_chongdingdahui;
    @InjectView(R.id.ll_dabaifenqi)
    LinearLayout ll_dabaifenqi;
    /**
     * These values are copied from the Intent extras in initView and are not changed afterwards.
     */
    private String actityId;
    private String activyName;
    private String bonus;
    private int type;//1西瓜视频，抖音，今日头条 2知识超人 3花椒 快视频 4 ll_dabaifenqi 5冲顶大会

    /**
     * The returned layout must contain every id listed above, or view injection fails.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_infodetail;
    }

    @Override
    protected void initView() {
        // The extras are read by the same keys that startActivity writes. A missing type defaults
        // to 0, which matches no case in setVisibility.
        actityId = getIntent().getStringExtra("actityId");
        activyName = getIntent().getStringExtra("activyName");
        bonus = getIntent().getStringExtra("bonus");
        type = getIntent().getIntExtra("type", 0);
        // Without an activity id the screen closes before it touches any view; the return keeps
        // the rest of initView from running.
        if (TextUtils.isEmpty(actityId)) {
            finish();
            return;
        }
        // String concatenation means a missing name is shown as the text "null" rather than
        // passing null on.
        initTitleLeft("" + activyName);
        tv_monty.setText("总奖金: " + bonus + "万");
        // setCurInfo can itself call finish when no activity is chosen, but initView does not
        // return in that case and keeps attaching listeners.
        setCurInfo();
        askForPermission();
        // Each row opens a different installed app, identified by a package-name constant held in
        // PublicUtls.
        ll_xiguashipin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicUtls.openApp(InfoDetairActivity.this, PublicUtls.xiguashipinPackageName);
            }
        });
        ll_jinritoutiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicUtls.openApp(InfoDetairActivity.this, PublicUtls.jinritoutiaoPackageName);
            }
        });
        ll_douyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicUtls.openApp(InfoDetairActivity.this, PublicUtls.douyinPackageName);
            }
        });
        ll_zhishichaoren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicUtls.openApp(InfoDetairActivity.this, PublicUtls.zhishichaorenPackageName);
            }
        });
        ll_huajiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicUtls.openApp(InfoDetairActivity.this, PublicUtls.huajiaoPackageName);
            }
        });
        ll_kuaishipin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicUtls.openApp(InfoDetairActivity.this, PublicUtls.kuaishipingPackageName);
            }
        });
        ll_dabaifenqi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicUtls.openApp(InfoDetairActivity.this, PublicUtls.dabaifenqiPackageName);
            }
        });
        ll_chongdingdahui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicUtls.openApp(InfoDetairActivity.this, PublicUtls.chongdingdahuiPackageName);
            }
        });
        // This runs last, so the listeners are attached to all eight rows even though only some of
        // them end up visible.
        setVisibility();
    }

    /**
     * Every row is hidden first, so repeated calls leave no stale rows. For example, type 3 shows
     * exactly two rows, and type 0 or any value above 5 shows none.
     */
    public void setVisibility() {
        ll_xiguashipin.setVisibility(View.GONE);
        ll_jinritoutiao.setVisibility(View.GONE);
        ll_douyin.setVisibility(View.GONE);
        ll_zhishichaoren.setVisibility(View.GONE);
        ll_huajiao.setVisibility(View.GONE);
        ll_kuaishipin.setVisibility(View.GONE);
        ll_dabaifenqi.setVisibility(View.GONE);
        ll_chongdingdahui.setVisibility(View.GONE);
        if (type == 1) {
            ll_xiguashipin.setVisibility(View.VISIBLE);
            ll_jinritoutiao.setVisibility(View.VISIBLE);
            ll_douyin.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            ll_zhishichaoren.setVisibility(View.VISIBLE);
        } else if (type == 3) {
            ll_huajiao.setVisibility(View.VISIBLE);
            ll_kuaishipin.setVisibility(View.VISIBLE);
        } else if (type == 4) {
            ll_dabaifenqi.setVisibility(View.VISIBLE);
        } else if (type == 5) {
            ll_chongdingdahui.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Repeats the overlay check from initView. The View parameter lets this method serve as a
     * click handler.
     */
    public void showWindowClick(View view) {
        askForPermission();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Opens the app named by the weixinPackageName constant in PublicUtls.
     */
    public void weixinClick(View view) {
        PublicUtls.openApp(this, PublicUtls.weixinPackageName);
    }


    /**
     * Only a false isOpenRoom closes the screen; a true value is ignored.
     */
    public void onEventMainThread(OpenRoomEvent event) {
        if (!event.isOpenRoom())
            finish();
    }

    /**
     * All three event types trigger the same full redraw from the shared state in MyApplication.
     */
    public void onEventMainThread(NewAnswerEvent event) {
        setCurInfo();
    }

    public void onEventMainThread(ReflashEvent event) {
        setCurInfo();
    }

    public void onEventMainThread(NextPositionEvent event) {
        setCurInfo();
    }

    /**
     * getStart_at is compared with currentTimeMillis divided by 1000, so it is in seconds. For
     * example, with start_at 1000 and the clock at 940 s, 60 is left: the waiting panel shows and
     * setMinSecTime gets 60. Once zero or less remains, the answering panel shows with 00:00.
     */
    public void setCurInfo() {
        ActityBean actityBean = MyApplication.getChoosedActityBean();
        if (actityBean == null) {
            finish();
            return;
        }
        if (actityBean.getStart_at() - System.currentTimeMillis() / 1000 > 0) {
            ll_waitinganswer.setVisibility(View.VISIBLE);
            ll_ac_answering.setVisibility(View.GONE);
            PublicUtls.setMinSecTime(actityBean.getStart_at() - System.currentTimeMillis() / 1000, tv_minite, tv_second);
        } else {
            ll_ac_answering.setVisibility(View.VISIBLE);
            ll_waitinganswer.setVisibility(View.GONE);
            tv_minite.setText("00");
            tv_second.setText("00");
        }
        // An empty list or an index outside 0..size-1 returns early, so the title and bars keep
        // whatever was drawn last.
        ArrayList<AnswerBean> answerBeen = MyApplication.getAnswerBeen();
        if (answerBeen.size() == 0)
            return;
        if (MyApplication.curPostion >= answerBeen.size() || MyApplication.curPostion < 0)
            return;
        // curPostion is zero-based, so the title shows it plus one.
        tv_cur_title.setText("第" + (MyApplication.curPostion + 1) + "题");
        AnswerBean answerBean = answerBeen.get(MyApplication.curPostion);
        int count_01 = answerBean.getCount_01();
        int count_02 = answerBean.getCount_02();
        int count_03 = answerBean.getCount_03();
        int allCount = count_01 + count_02 + count_03;
        // The bar track is the screen width minus 40 on each side scaled by sScale. For example, a
        // width of 1080 with sScale 3 gives 1080 - 240 = 840.
        int totleLength = (int) (MyApplication.sWidthPix - 40 * 2 * MyApplication.sScale);
// 1 2 3的大小
        if (allCount == 0) {
            // With no answers every width becomes 0, which avoids dividing by zero below. The
            // backgrounds are not touched here, so they keep their previous drawables.
            FrameLayout.LayoutParams params_01 = (FrameLayout.LayoutParams) tv_answer_01_progress.getLayoutParams();
            params_01.width = 0;
            tv_answer_01_progress.setLayoutParams(params_01);
            FrameLayout.LayoutParams params_02 = (FrameLayout.LayoutParams) tv_answer_02_progress.getLayoutParams();
            params_02.width = 0;
            tv_answer_02_progress.setLayoutParams(params_02);
            FrameLayout.LayoutParams params_03 = (FrameLayout.LayoutParams) tv_answer_03_progress.getLayoutParams();
            params_03.width = 0;
            tv_answer_03_progress.setLayoutParams(params_03);
            tv_answer_01_progress_percent.setText("0/0");
            tv_answer_02_progress_percent.setText("0/0");
            tv_answer_03_progress_percent.setText("0/0");
        } else {
            // Each share is its count over the total. For example, counts 3, 1 and 0 give 0.75,
            // 0.25 and 0, so on an 840 track the widths are 630, 210 and 0.
            double count_01_db = count_01 * 1.0 / allCount;
            double count_02_db = count_02 * 1.0 / allCount;
            double count_03_db = count_03 * 1.0 / allCount;
            FrameLayout.LayoutParams params_01 = (FrameLayout.LayoutParams) tv_answer_01_progress.getLayoutParams();
            // The int cast truncates, so the three widths together can fall a pixel or two short
            // of totleLength.
            params_01.width = (int) (totleLength * count_01_db);
            tv_answer_01_progress.setLayoutParams(params_01);
            FrameLayout.LayoutParams params_02 = (FrameLayout.LayoutParams) tv_answer_02_progress.getLayoutParams();
            params_02.width = (int) (totleLength * count_02_db);
            tv_answer_02_progress.setLayoutParams(params_02);
            FrameLayout.LayoutParams params_03 = (FrameLayout.LayoutParams) tv_answer_03_progress.getLayoutParams();
            params_03.width = (int) (totleLength * count_03_db);
            tv_answer_03_progress.setLayoutParams(params_03);
            tv_answer_01_progress_percent.setText(count_01 + "/" + allCount);
            tv_answer_02_progress_percent.setText(count_02 + "/" + allCount);
            tv_answer_03_progress_percent.setText(count_03 + "/" + allCount);
            // When the lead is shared, by all three or by two of them, every bar gets the grey
            // background.
            if (count_01_db == count_02_db && count_01_db >= count_03_db || count_01_db == count_03_db && count_01_db >= count_02_db
                    || count_02_db == count_03_db && count_02_db >= count_01_db) {
                //全部都置灰
                tv_answer_01_progress.setBackgroundResource(R.drawable.shape_progress_left_unmain__button);
                tv_answer_02_progress.setBackgroundResource(R.drawable.shape_progress_left_unmain__button);
                tv_answer_03_progress.setBackgroundResource(R.drawable.shape_progress_left_unmain__button);
            }
            // Only a single strict leader gets the main background.
            if (count_01_db > count_02_db && count_01_db > count_03_db) {
                tv_answer_01_progress.setBackgroundResource(R.drawable.shape_progress_left_main__button);
                tv_answer_02_progress.setBackgroundResource(R.drawable.shape_progress_left_unmain__button);
                tv_answer_03_progress.setBackgroundResource(R.drawable.shape_progress_left_unmain__button);
            }
            // The three strict-leader checks exclude each other, and any tie for the top fails all
            // of them. For every count mix, exactly one of the grey block or one leader block
            // applies. For example, 2, 2, 1 is grey, and 3, 2, 2 marks bar 1.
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
        }
    }

    /**
     * Before Android M, overlays need no runtime grant, so ShowFloatEvent(true) is posted at once.
     * On M and later it is posted only when canDrawOverlays already holds. Otherwise
     * FloatWindowManager handles the request, and nothing is posted here.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void askForPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            EventBus.getDefault().post(new ShowFloatEvent(true));
            return;
        }
        if (!Settings.canDrawOverlays(this)) {
            FloatWindowManager.getInstance().applyOrShowFloatWindow(this);
        } else {
            EventBus.getDefault().post(new ShowFloatEvent(true));
        }
    }

    /**
     * Posts NextPositionEvent(false). This class's own handler for that event only redraws; it
     * does not move curPostion.
     */
    @OnClick(R.id.tv_up_click)
    public void upClick() {
        EventBus.getDefault().post(new NextPositionEvent(false));
    }

    /**
     * The opposite direction from upClick: it posts true and leaves the index unchanged here.
     */
    @OnClick(R.id.tv_down_click)
    public void downClick() {
        EventBus.getDefault().post(new NextPositionEvent(true));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The extra keys must match the ones initView reads. Omitting actityId makes the new screen
     * close at once, and omitting type hides all launch rows.
     */
    public static void startActivity(Context mContext, String actityId, String activyName, String bonus, int type) {
        Intent intent = new Intent(mContext, InfoDetairActivity.class);
        intent.putExtra("actityId", actityId)//活动的id
                .putExtra("activyName", activyName)//活动名称
                .putExtra("bonus", bonus)//奖金
                .putExtra("type", type);
        mContext.startActivity(intent);
    }
}
