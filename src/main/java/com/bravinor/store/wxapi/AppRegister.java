/*
 * Registers this app's ID with WeChat through the OpenSDK whenever the broadcast arrives; it keeps
 * no state and builds a fresh API object each time.
 */
package com.bravinor.store.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付需要注册APPid
 * @category 对应微信开放平台上建的移动引用
 *
 */
public class AppRegister extends BroadcastReceiver
{
    public void onReceive(Context context, Intent intent) {
        // The app ID is passed as null here and supplied to registerApp on the next line instead.
        final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        // 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
    }
}
