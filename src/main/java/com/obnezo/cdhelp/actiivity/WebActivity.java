/*
 * Shows one web page in a WebView. startActivity puts the URL and title into the "loadurl" and
 * "title" extras, initView reads them with defaults for empty values, and initData configures the
 * view and loads the URL. Links load in the same view, while tel: links go to the system through
 * ACTION_VIEW. JavaScript is on, an object is exposed to pages as "Obnezo", and page confirm()
 * calls become native dialogs. The back key and back() walk the page history before leaving the
 * activity.
 */
package com.obnezo.cdhelp.actiivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.InjectView;

import com.obnezo.cdhelp.R;
import com.zj.public_lib.ui.BaseActivity;

public class WebActivity extends BaseActivity {

    @InjectView(R.id.web_wv)
    WebView web_wv;

    private String title_name;
    /**
     * Null until initView runs, which falls back to a fixed default page when the extra is missing
     * or empty.
     */
    private String load_url = null;
    private AlertDialog.Builder ad;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView() {
        load_url = getIntent().getStringExtra("loadurl");
        title_name = getIntent().getStringExtra("title");
        // A missing or empty title becomes 标题.
        if (TextUtils.isEmpty(title_name)) {
            title_name = "标题";
        }
        initTitleLeft(title_name);
        if (TextUtils.isEmpty(load_url)) {
            load_url = "https://www.baidu.com/";
        }
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initData(Bundle bundle) {
        WebSettings webSettings = web_wv.getSettings();

        // 如果访问的页面中有JavaScript，则webview必须设置支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);// 支持缩放
        webSettings.setUseWideViewPort(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Page scripts reach this object as "Obnezo". Only methods marked @JavascriptInterface
        // are callable.
        web_wv.addJavascriptInterface(new MyJavaScriptinterface(this), "Obnezo");
        web_wv.loadUrl(load_url);

        web_wv.setWebViewClient(new myWebViewClient());
        web_wv.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsConfirm(WebView view, String url,
                                       String message, final JsResult result) {
                // The dialog is non-cancelable, so the page's confirm() is always settled by one
                // of its two buttons. Returning true tells the WebView that this dialog replaces
                // its own.
                ad = new AlertDialog.Builder(WebActivity.this);
                ad.setCancelable(false);
                ad.setTitle("温馨提示")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(message)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }

                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                }).show();
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,

                                     final JsResult result) {

                // Alerts keep the default handling.
                return super.onJsAlert(view, url, message, result);
            }

        });
    }

    /**
     * 把JavaScriptInterface暴露给Javascript，添加提供给js 调用的原生方法
     */
    public class MyJavaScriptinterface {

        private final Context mContext;

        public MyJavaScriptinterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void phoneRecharge() {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history while there is any, and otherwise gets the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && web_wv.canGoBack()) {
            web_wv.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Works like the back key, but stops any load first and finishes the activity once the history
     * is empty.
     */
    public void back() {
        web_wv.stopLoading();
        if (web_wv.canGoBack()) {
            web_wv.goBack();
        } else {
            finish();
        }
    }

    class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: links go to the system and any other URL loads in this view. Returning true in
            // both cases means the WebView never handles the navigation itself.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else {
                // 加载页面前先同步cookie
                CookieSyncManager.createInstance(WebActivity.this);
                CookieSyncManager.getInstance().sync();
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CookieManager.getInstance();

            super.onPageFinished(view, url);
        }

    }

    public static void startActivity(Context context, String loadurl, String title) {
        // The extra keys here must match the ones initView reads.
        context.startActivity(new Intent(context, WebActivity.class).putExtra("loadurl", loadurl).putExtra("title", title));
    }
}
