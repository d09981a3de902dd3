// Stand-in for the Umeng share SDK, which no registry serves. share() reports onError when WeChat
// (com.tencent.mm) is not installed, else hands the content to it with ACTION_SEND and reports onResult.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private static final String WEIXIN_PACKAGE = "com.tencent.mm";

    private final Activity activity;
    private String text;
    private String subject;
    private String follow;
    private UMWeb web;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public ShareAction withFollow(String follow) {
        this.follow = follow;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        listener.onStart(platform);
        try {
            activity.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(platform, new Exception("没有安装微信"));
            return;
        }
        // The UMWeb thumbnail is never read, so only text goes to WeChat; the Umeng SDK shares the
        // page as a card with its thumbnail.
        String body = web != null ? web.title + "\n" + web.description + "\n" + web.url : text;
        if (follow != null) {
            body = body + "\n" + follow;
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(WEIXIN_PACKAGE)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, body)
                .putExtra(Intent.EXTRA_SUBJECT, web != null ? web.title : subject)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            listener.onError(platform, e);
            return;
        }
        listener.onResult(platform);
    }
}
