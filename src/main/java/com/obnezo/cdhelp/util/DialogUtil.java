/*
 * Builds modal dialogs on an Activity. showPublicDialog inflates a message layout, sizes the
 * window relative to the display, and routes the confirm button and the close icon to a DialogBack
 * after dismissing. showCallDialog reuses it so that confirming opens the dialer with a number
 * filled in, while closing does nothing.
 */
package com.obnezo.cdhelp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnezo.cdhelp.R;

public class DialogUtil {


	/**
	 * 普通dialog
	 */
	public static void showPublicDialog(final Activity context, String message, final boolean iscancel , final DialogBack back) {
		// A missing or finishing activity gets no dialog, so neither callback ever fires in that
		// case.
		if (context == null || context.isFinishing()) {
			return;
		}
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View layout = inflater.inflate(
				R.layout.dialog_public_notice, null);
		final Dialog showdialog = new Dialog(context,
				R.style.DefaultDialog);
		showdialog.setContentView(layout);
		Button dialog_yes_bt = layout.findViewById(R.id.dialog_yes_bt);
		ImageView dialog_no_iv = layout.findViewById(R.id.dialog_no_iv);
		final TextView dialog_message_tv = layout
				.findViewById(R.id.dialog_message_tv);
		dialog_message_tv.setText(message);
		dialog_yes_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before the callback means a callback that opens another dialog or
				// activity finds this one already closed.
				showdialog.dismiss();
				back.clickOK();
			}
		});
		dialog_no_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showdialog.dismiss();
				back.clickNO();
			}
		});
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE); // 获取屏幕的分辨率
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = showdialog.getWindow()
				.getAttributes();
		// Height is 36/128 of the display height and width is 5/6 of the width, with the integer
		// division done first, e.g. 1920 tall gives 15*36 = 540 and 1080 wide gives 180*5 = 900.
		lp.height = (display.getHeight() / 128) * 36; // 宽高可设置具体大小
		lp.width = (display.getWidth() / 6) * 5;
		showdialog.getWindow().setAttributes(lp);
		// iscancel only governs touches outside the window; the back key still cancels by default
		// and calls neither callback.
		showdialog.setCanceledOnTouchOutside(iscancel);
		showdialog.show();
	}


	/**
	 * 拨打电话
	 * @param context
	 * @param message
	 * @param phone
	 */
	public static void showCallDialog(final Activity context , String message , final String phone){
		DialogUtil.showPublicDialog(context, message, true, new DialogBack() {
			@Override
			public void clickOK() {
				// ACTION_DIAL only opens the dialer with the number filled in and does not place
				// the call.
				Uri uri = Uri.parse("tel:" + phone);
				context.startActivity(new Intent(Intent.ACTION_DIAL, uri));
			}
			@Override
			public void clickNO() {
			}
		});
	}

	/**
	 * 点击回调
	 */
	public interface DialogBack {
		/**
		 * Each method runs after the dialog is dismissed, and the DialogBack passed in must be
		 * non-null by the time a button is pressed.
		 */
		void clickOK();
		void clickNO();
	}
}
