/*
 * Receives WeChat Pay results: the OpenSDK parses the launching or a later intent in handleIntent
 * and calls back onResp on this activity. For pay responses, onResp shows a toast chosen by error
 * code, posts an EventBus message on cancel or success so other screens can react, and finishes
 * the activity. The api field is set in onCreate and reused by onNewIntent, so onCreate must run
 * first.
 */
package com.bravinor.store.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bravinor.store.R;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付回调处理@WXPayEntryActivity
 *
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{

	public static final String ACTION = "xyh.net.rrbus.weixin.wxapi.intent.action.WXPayEntryActivity";
    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// setIntent keeps getIntent in step with the newest intent before handleIntent reads the
		// pay result from it.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	/**
	 * -2： 取消操作
	 * -1： 错误操作
	 *  0： 成功操作
	 */
	@Override
	public void onResp(BaseResp resp) {
        // Responses of any other type are ignored and leave the activity open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
        	int wxCode = resp.errCode;
            Log.e("ida", "onResp"+wxCode+ "errStr" + resp.errStr);
	        // A code other than -2, -1 or 0 matches no case, so no toast, no event and no finish.
	        switch (wxCode) {
	        	case -2:
	        		Toast.makeText(getApplicationContext(), "已取消支付", Toast.LENGTH_SHORT).show();
	        		EventBus.getDefault().post(new MessageEventBus("pay_cancel"));
		            finish();
		        break;
		        // Nothing is posted to EventBus on error, so subscribers hear only cancel and
		        // success.
		        case -1:
		    	     /**
		    	     * 签名错误
		    	     * 未注册APPID
		    	     * 注册的APPID与设置的不匹配
		    	     * 您的微信账号异常
		    	     */
	        		Toast.makeText(getApplicationContext(), "签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、您的微信账号异常等。", Toast.LENGTH_SHORT).show();
		            finish();
		        break;
		        case 0:
		        	//支付成功
		        	EventBus.getDefault().post(new MessageEventBus("pay_success"));
		            Toast.makeText(getApplicationContext(), "充值成功！预计2小时内到账", Toast.LENGTH_SHORT).show();
		            finish();
		        break;
	       }
        }
	}
}
