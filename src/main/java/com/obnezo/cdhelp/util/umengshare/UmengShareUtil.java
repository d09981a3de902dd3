/*
 * Shows a bottom share dialog with two targets and passes the chosen one to the Umeng ShareAction
 * API. showSharePop first calls initConfig, which registers the Weixin app id and secret from
 * string resources and refills the static platforms list. Tapping either icon calls openShareBoard
 * with "1" or "2" and closes the dialog. openShareBoard picks the platform by its index in that
 * list, builds web, text or text-with-follow content depending on tag, and reports the result as a
 * Toast. The static share_media and platforms fields are shared by every call.
 */
package com.obnezo.cdhelp.util.umengshare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.obnezo.cdhelp.R;

import java.util.ArrayList;

public class UmengShareUtil {

    /**
     * The platform used by the next share. initConfig resets it to WEIXIN and openShareBoard
     * overwrites it.
     */
    public static SHARE_MEDIA share_media;
    /**
     * initConfig fills this with exactly two entries: index 0 is WEIXIN and index 1 is
     * WEIXIN_CIRCLE. openShareBoard reads them by position.
     */
    public static ArrayList<SnsPlatform> platforms = new ArrayList<>();

    /**
     * context must be an Activity because ShareAction and the result Toasts use it; a new dialog
     * is built on every call.
     */
    public static void showSharePop(Activity context, String tag, String title, String content, String head_Url, String showUrl) {


        // This must run before any icon can be tapped, because openShareBoard reads platforms at
        // index 0 and index 1, and initConfig is what fills them.
        initConfig(context);

        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_share, null);
        final Dialog show = new Dialog(context, R.style.DefaultDialog);
        show.setContentView(contentView);


        ImageView close_iv = contentView.findViewById(R.id.close_iv);

        ImageView share_weixin_iv = contentView.findViewById(R.id.share_weixin_iv);
        ImageView share_pengyouquan_iv = contentView.findViewById(R.id.share_pengyouquan_iv);

        share_weixin_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShareBoard("1", tag, title, content, head_Url, showUrl, context);
                show.dismiss();
            }
        });
        share_pengyouquan_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShareBoard("2", tag, title, content, head_Url, showUrl, context);
                show.dismiss();
            }
        });
        close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show.dismiss();
            }
        });
        // The dialog width is the default display width minus 30 pixels, e.g. 1050 on a 1080-pixel
        // screen. It sits at the bottom with a slide animation and closes when touched outside.
        WindowManager wManger = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wManger.getDefaultDisplay();
        WindowManager.LayoutParams lp = show.getWindow().getAttributes();
        lp.width = d.getWidth() - 30;
        Window dialogwindow = show.getWindow();
        dialogwindow.setAttributes(lp);

        dialogwindow.setWindowAnimations(R.style.ButtomInOutAnim);
        dialogwindow.setGravity(Gravity.BOTTOM);
        show.setCanceledOnTouchOutside(true);
        show.show();

    }

    private static void initConfig(Context context) {
        UMShareAPI.get(context);
        PlatformConfig.setWeixin(context.getResources().getString(R.string.wei_xin_share_appid),
                context.getResources().getString(R.string.wei_xin_share_appscert));
        share_media = SHARE_MEDIA.WEIXIN;
        // The list is cleared first so repeated calls keep it at two entries instead of adding
        // duplicates.
        platforms.clear();
        platforms.add(SHARE_MEDIA.WEIXIN.toSnsPlatform());
        platforms.add(SHARE_MEDIA.WEIXIN_CIRCLE.toSnsPlatform());
    }

    private static void openShareBoard(String to, String tag, String title, String content, String headUlr, String showUrl, final Activity context) {
        // Any to value other than "1" or "2" keeps the platform set by initConfig, WEIXIN.
        if (to.equals("1")) {
            share_media = platforms.get(0).mPlatform;
        } else if (to.equals("2")) {
            share_media = platforms.get(1).mPlatform;
        }
        // An empty or null showUrl is replaced with a fixed default address; both branches do the
        // same thing, so tag makes no difference here.
        if (tag.equals("3")) {
            if (TextUtils.isEmpty(showUrl)) {
                showUrl = "https://baidu.com/";
            }
        } else {
            if (TextUtils.isEmpty(showUrl)) {
                showUrl = "https://baidu.com/";
            }
        }
        // The callbacks report the result as a Toast on the given Activity; onError adds the
        // throwable's message.
        UMShareListener shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onResult(SHARE_MEDIA platform) {

                Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(context, "分享失败:" + t.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(context, "取消分享", Toast.LENGTH_LONG).show();
            }
        };
        // tag selects the content. "3" shares showUrl as a web link with a fixed title, thumbnail
        // and description. "2" shares content as text with a subject. "1" shares content as text
        // with a follow value. Any other tag shares nothing.
        if (tag.equals("3")) {
            //表示web页面分享
            UMWeb web = new UMWeb(showUrl);
            web.setTitle("人人答题助手");//标题
            web.setThumb(new UMImage(context, R.drawable.ic_launcher));//缩略图
            web.setDescription("人人答题,我为人人,人人为我");//描述
            new ShareAction(context).withMedia(web)
                    .setPlatform(share_media)
                    .setCallback(shareListener)
                    .share();
        } else if (tag.equals("2")) {
            new ShareAction(context).withText(content)
                    .withSubject("subject")
                    .withText(content)
                    .setPlatform(share_media)
                    .setCallback(shareListener)
                    .share();
        } else if (tag.equals("1")) {
            new ShareAction(context).withText(content)
                    .withFollow("Follow")
                    .setPlatform(share_media)
                    .setCallback(shareListener)
                    .share();
        }
    }

}
