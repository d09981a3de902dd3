/*
 * Handles app upgrades. checkUpdata posts the current version name to the server and, when the
 * reply says an update is needed, shows a dialog that cannot be cancelled and whose only button
 * opens the download URL in a browser and finishes the activity. A separate path,
 * showDownUpdataApp, shows a progress dialog, downloads the package to new.apk through Okhttp,
 * moves the bar as data arrives, and passes the finished file to installApk, which opens the
 * system installer. Each download error callback finishes the calling activity.
 */
package com.obnezo.cdhelp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obnezo.cdhelp.MyApplication;
import com.obnezo.cdhelp.R;
import com.zj.public_lib.ui.BaseActivity;
import com.zj.public_lib.utils.Logutil;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 
 * 类说明<br> 此类用于app升级
 *
 *
 */
public class UpdataUtil {


	/**
	 * app升级相关
	 */
	public static void checkUpdata(final BaseActivity context) {
		final String version = PublicUtls.getVerName(context);
		final HashMap<String, String> map = new HashMap<>();
		map.put("version",version);
		// The request body carries version set to the version name; if data is absent, the null
		// data_json throws inside the try and the exception is only printed.
		Okhttp.postString(false, UrlConstant.APP_UPDATA_URL, map, new Okhttp.CallBac() {
			@Override
			public void onResponse(String response, int id) {
				Logutil.e("升级信息=" + response);
				try {
					JSONObject response_json = new JSONObject(response);
					boolean successed = response_json.optBoolean("successed");
					if(successed){
						JSONObject data_json = response_json.optJSONObject("data");
						boolean need = data_json.optBoolean("need");
						String url = data_json.optString("url");
						// caption falls back to a built-in upgrade message when the server omits
						// it.
						String caption = data_json.optString("caption","你的新的版本,需要更新才能使用app");//版本描述
						//有新版本弹出提示是否版本
						if(need){
							showUpdataAppDialog(context,caption,url);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(Call call, Exception e, String state,int id) {
				Logutil.e("checkVersion onError");
			}
			
			@Override
			public void onNoNetwork(String state) {
			}
		});
	}


	/**
	 * Finishes the activity right after handing the URL to ACTION_VIEW, so the user leaves the app
	 * to fetch the update.
	 */
	public static void startBrowser(Activity context , String url){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		context.startActivity(intent);
		context.finish();
	}
	


	/**
	 * 更新APP弹出框
	 */
	public static void showUpdataAppDialog(final Activity context ,  String message , final String url) {
		if (context == null || context.isFinishing()) {
			return;
		}
		final LayoutInflater inflater = LayoutInflater.from(context);
		final Dialog showdialog = new Dialog(context, R.style.DefaultDialog);
		final View layout = inflater.inflate(R.layout.dialog_newversion, null);
		TextView tv_message = layout.findViewById(R.id.tv_message);
		TextView tv_install = layout.findViewById(R.id.tv_install);
		tv_message.setText(""+message);
		tv_install.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showdialog.dismiss();
				startBrowser(context,url);
			}
		});
		showdialog.setContentView(layout);
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = showdialog.getWindow().getAttributes();
		lp.height = (int) (MyApplication.sScale * 670);
		lp.width = (int) (MyApplication.sWidthPix - 60 * MyApplication.sScale);
		// The size that takes effect is 600/720 of the display width and 670/1024 of its height,
		// multiplied before dividing, e.g. 1080x1920 gives 900 wide and 1256 tall.
		lp.width = 600*display.getWidth()/720;
		lp.height = 670*display.getHeight()/1024;
		showdialog.getWindow().setAttributes(lp);
		showdialog.getWindow().setGravity(Gravity.CENTER);
		showdialog.setCanceledOnTouchOutside(false);
		// Consuming the back press, together with setCancelable(false) and no cancelling on
		// outside touches, leaves the install button as the only way out.
		showdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
			}
		});
		showdialog.setCancelable(false);
		showdialog.show();
	}


	/**
	 * 弹出下载APP 进度框
	 */
	public static void showDownUpdataApp(final Activity context , String downLoadUrl) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View layout = inflater.inflate(R.layout.dialog_download_app, null);
		final ProgressBar progress = layout.findViewById(R.id.progress);
		final TextView tv_progress = layout.findViewById(R.id.tv_progress);

		// The dialog is shown before the download starts, so progress callbacks have a visible bar
		// to update.
		final Dialog showdialog = new Dialog(context, R.style.DefaultDialog);
		showdialog.setContentView(layout);
		showdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
			}
		});
		showdialog.setCancelable(false);
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); // 获取屏幕的分辨率
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = showdialog.getWindow().getAttributes();
		// Uses the same sizing as the public dialog, 36/128 of the height and 5/6 of the width.
		lp.height = (display.getHeight() / 128) * 36; // 宽高可设置具体大小
		lp.width = (display.getWidth() / 6) * 5;
		showdialog.getWindow().setAttributes(lp);
		showdialog.setCanceledOnTouchOutside(false);
		showdialog.show();

		downloadApk(context,showdialog,downLoadUrl,progress,tv_progress);
	}

	public static void downloadApk(final Activity context , final Dialog showdialog,String url, final ProgressBar progressBar, final TextView tv_progress) {
		try {
			// The callbacks hold the activity, the dialog and both views, so all of them must stay
			// usable until the download ends.
			Okhttp.downloadFile(url, "new.apk", new Okhttp.FileCallBac() {

				@Override
				public void onNoNetwork(String state) {
					Toast.makeText(context, "没有网络", Toast.LENGTH_SHORT).show();
					showdialog.dismiss();
					context.finish();
				}

				@Override
				public void onError(Call call, Exception e, int id) {
					Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
					showdialog.dismiss();
					context.finish();
				}

				@Override
				public void onResponse(File response, int id) {
					// The dialog is dismissed before installApk finishes the activity it belongs
					// to.
					showdialog.dismiss();
					installApk(context , response);
				}

				@Override
				public void inProgress(float progress, long total, int id) {
					Logutil.e("total=" + total + "<><progress>" + progress);
					// progress is a fraction from 0 to 1, e.g. 0.437 shows 43% because the cast
					// truncates.
					tv_progress.setText(((int) (progress * 100)) + "%");
					progressBar.setMax(100);
					progressBar.setProgress((int) (progress * 100));
				}
			});
		} catch (Exception e1) {
			// A synchronous failure to start the download gets the same toast and finish as
			// onError.
			Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			context.finish();
		}
	}

	public static void installApk(Activity activity, File apkfile) {
		// A missing file makes this return silently, without starting anything or finishing the
		// activity.
		if (!apkfile.exists())
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri apkUri = FileProvider.getUriForFile(activity,
					"com.obnezo.cdhelp.fileprovider", apkfile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		}
		activity.startActivity(intent);
		activity.finish();
	}
}
