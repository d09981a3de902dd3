/*
 * Static helpers for formatting countdowns and clock times, launching another installed app by
 * package name, checking whether a package is in the foreground, reading the app version and
 * system build properties, and throttling repeated clicks. The countdown formatters take durations
 * in seconds and remove whole days and hours, so they show only minutes and seconds. The only
 * mutable shared state is the last click timestamp that isFastClick reads and updates.
 */
package com.obnezo.cdhelp.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * 
 * 类说明<br>
 * 此类主要用于倒计时时间的转换
 * 
 *
 */
@SuppressWarnings({ "unused", "deprecation" })
public class PublicUtls {

	// 防止快速点击
	private static long lastClickTime;
	// Minimum gap in milliseconds between two calls for isFastClick to accept the second.
	private final static int MIN_CLICK_DELAY_TIME = 1000;

	// Package names meant for openApp and getAppSatus; they are public and non-final.
	public static String huajiaoPackageName = "com.huajiao";
	public static String kuaishipingPackageName = "com.lightsky.video";
	public static String xiguashipinPackageName = "com.ss.android.article.video";
	public static String jinritoutiaoPackageName = "com.ss.android.article.news";
	public static String douyinPackageName = "com.ss.android.ugc.aweme";
	public static String dabaifenqiPackageName = "com.qudian.android.dabaicar";
	public static String chongdingdahuiPackageName = "com.chongdingdahui.app";
	public static String zhishichaorenPackageName = "com.inke.trivia";
	public static String weixinPackageName= "com.tencent.mm";


	/**
	 * 获取倒计时时间
	 * @param alltime
	 * @return
	 */
	public static String getDaojishiTime(long alltime) {
		if (alltime <= 0) {
			return "00:00";
		} else {
			// Days and hours are subtracted but never shown, so only the remainder under one hour
			// is formatted; e.g. 3725 s loses 1 hour, leaving 125 s, which becomes "02:05".
			long things = alltime / (60 * 60 * 24);
			int daytime = (int) things;
			alltime = alltime - daytime * 24 * 60 * 60;

			things = alltime / 3600;
			int hourtime = (int) things;
			alltime = alltime - hourtime * 60 * 60;

			things = alltime / 60;
			int mintime = (int) things;
			alltime = alltime - mintime * 60;
			// After the minutes are subtracted alltime is already below 60, so % 60 leaves it
			// unchanged.
			int secondtime = (int) alltime % 60;
			return (mintime < 10 ? "0" + mintime : mintime) + ":"
					+ (secondtime < 10 ? "0" + secondtime : secondtime);
		}
	}

	/**
	 * 获取到达时间
	 * @param millisecond
	 * @return
	 */
	public static String getMinSecTime(long millisecond){
		// The input is epoch milliseconds, and HH:mm is rendered in the device's default time zone
		// with a new formatter on each call.
		Date date = new Date(millisecond);
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(date);
	}


	// Uses the same split as getDaojishiTime, but writes two-digit minutes and seconds into
	// separate views, and writes "00" to both for non-positive input.
	public static void setMinSecTime(long alltime, TextView tv_min, TextView tv_sec) {
		if (alltime <= 0) {
			tv_min.setText("00");
			tv_sec.setText("00");
		} else {
			long things = alltime / (60 * 60 * 24);
			int daytime = (int) things;
			alltime = alltime - daytime * 24 * 60 * 60;

			things = alltime / 3600;
			int hourtime = (int) things;
			alltime = alltime - hourtime * 60 * 60;

			things = alltime / 60;
			int mintime = (int) things;
			alltime = alltime - mintime * 60;
			int secondtime = (int) alltime % 60;
			tv_min.setText(mintime < 10 ? "0" + mintime : mintime + "");
			tv_sec.setText(secondtime < 10 ? "0" + secondtime : secondtime + "");
		}
	}

	/**
	 * 打开app
	 */
	public static void openApp(Context context,String packageName) {
		// Lists every launcher activity and starts the first one whose package matches; NEW_TASK
		// lets a non-Activity context start it. When nothing matches, a toast is shown instead.
		final Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager mPackageManager = context.getPackageManager();
		List<ResolveInfo> mAllApps = mPackageManager.queryIntentActivities(
				intent, 0);
		// Sorting by display name only decides which activity is chosen when a package has several
		// launcher entries.
		Collections.sort(mAllApps, new ResolveInfo.DisplayNameComparator(
				mPackageManager));
		for (ResolveInfo res : mAllApps) {
			// 该应用的包名
			String pkg = res.activityInfo.packageName;
			// 该应用的主activity
			String cls = res.activityInfo.name;
			if (!pkg.equals(packageName)) {
				continue;
			}

			ComponentName componet = new ComponentName(pkg, cls);

			Intent i = new Intent();
			i.setComponent(componet);
			i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			return;
		}
		Toast.makeText(context, "没有安装此app", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 判断app现在运行的状态
	 */
	public static int getAppSatus(Context context, String pageName) {
		// Returns 1 when the package owns the top activity of the most recent task, 2 when it tops
		// another of the first 20 tasks, and 3 otherwise; the task list is assumed non-empty.
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(20);
		if (list.get(0).topActivity.getPackageName().equals(pageName)) {
			return 1;
		} else {
			boolean isAppRunning = false;
			for (ActivityManager.RunningTaskInfo info : list) {
				if (info.topActivity.getPackageName().equals(pageName)) {
					isAppRunning = true;
					break;
				}
			}
			if (isAppRunning) {
				return 2;
			} else {
				return 3;
			}
		}
	}

	/**
	 * 获取版本名
	 *
	 */
	public static String getVerName(Context context) {
		// Returned when the package lookup fails.
		String verName = "1.0.0";
		try {
			verName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}


	/**
	 * 获取build.prop标签的值
	 * @param key
	 *            标签
	 * @param defaultValue
	 *            默认值
	 * @return
	 * @throws IOException
	 */
	public static String getProperty(String key, String defaultValue)
			throws IOException {
		// Reads build.prop from the system root directory as a Properties file and returns the
		// key's value or defaultValue; IO errors propagate to the caller.
		Properties properties = new Properties();
		// 读取/system/build.prop文件
		FileInputStream fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
		properties.load(fis);
		fis.close();
		return properties.getProperty(key, defaultValue);
	}


	// 防止快速点击
	public static boolean isFastClick() {
		// Returns true, meaning the click is accepted, when at least 1000 ms have passed since the
		// previous call. Calls at 0 and 400 ms reject the second one, and a third at 1500 ms is
		// accepted. The timestamp updates on every call, so a run of rapid taps keeps being
		// rejected.
		boolean flag = false;
		long curClickTime = System.currentTimeMillis();
		if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
			flag = true;
		}
		lastClickTime = curClickTime;
		return flag;
	}

}
