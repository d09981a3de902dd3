/*
 * Entry activity adding nothing beyond what it inherits from Umeng's WXCallbackActivity.
 */
package com.obnezo.cdhelp.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
