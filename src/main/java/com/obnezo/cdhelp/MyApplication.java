/*
 * Keeps app-wide state for every screen: preferences, screen width and density, the device ID, the
 * logged-in user, the chosen room, its answer counts and the option picked for each question.
 * onCreate fills the statics and the instance, so nothing may read them before the system creates
 * the application. clickRecord is kept at least as long as the answer list, so an index valid for
 * the answers is valid for the picks.
 */
package com.obnezo.cdhelp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.obnezo.cdhelp.bean.ActityBean;
import com.obnezo.cdhelp.bean.AnswerBean;
import com.obnezo.cdhelp.bean.UserBean;
import com.obnezo.cdhelp.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds the logged-in user, the chosen room and its live answer counts for every screen and service.
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate; until then getInstance returns null.
     */
    private static MyApplication instance;
    public static SharedPreferences sp;
    public static String deviceID;
    public static int sWidthPix;
    public static float sScale;
    /** The question shown, from 0. */
    public static int curPostion;
    /** The option picked for each question, 0 while unanswered. */
    public static int[] clickRecord = new int[0];

    private static ActityBean choosedActityBean;
    private static ArrayList<AnswerBean> answerBeans = new ArrayList<>();
    private UserBean userInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sp = getSharedPreferences("cdhelp", Context.MODE_PRIVATE);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        sWidthPix = metrics.widthPixels;
        sScale = metrics.density;
        deviceID = DeviceUtil.getDeviceId(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public UserBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserBean userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * The user counts as logged in only while a non-null bean is set.
     */
    public boolean isLogin() {
        return userInfo != null;
    }

    public static ActityBean getChoosedActityBean() {
        return choosedActityBean;
    }

    public static void setChoosedActityBean(ActityBean bean) {
        // Picks reset only when a non-null room with a different id is chosen; null or the same
        // room keeps them, and bean.getId() must be non-null. The new array is all zeros and as
        // long as the answers now held, e.g. 12 answers give 12 zeros.
        if (bean != null && (choosedActityBean == null || !bean.getId().equals(choosedActityBean.getId()))) {
            clickRecord = new int[answerBeans.size()];
        }
        choosedActityBean = bean;
    }

    public static ArrayList<AnswerBean> getAnswerBeen() {
        return answerBeans;
    }

    public static void setAnswerBeans(ArrayList<AnswerBean> beans) {
        // A null list becomes an empty one, so getAnswerBeen never returns null.
        answerBeans = beans == null ? new ArrayList<AnswerBean>() : beans;
        // Grows but never shrinks: 3 picks and 5 answers give 5 entries, the first 3 kept and two
        // zeros added; 5 picks and 3 answers leave the array at 5.
        if (clickRecord.length < answerBeans.size()) {
            clickRecord = Arrays.copyOf(clickRecord, answerBeans.size());
        }
    }
}
