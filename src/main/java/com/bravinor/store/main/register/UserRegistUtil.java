/*
 * Sends field checks and registration requests as form POSTs on the shared Entity.executorService
 * and reports each outcome to the caller through a Handler. Every method returns at once, while
 * the blocking HTTP call and the JSON parsing run on a pool thread. The Handler tells results
 * apart by Message.what: 10 for a field check, 11 for a successful registration, 12 for a rejected
 * one and 13 for a reply that cannot be parsed. A successful registration also stores the
 * submitted username and password in Entity.name and Entity.pw.
 */
package com.bravinor.store.main.register;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;

import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.util.api.Entity;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegistUtil {
    //验证输入的注册信息
    public void checkInfo(final Handler handler, final String field, final int promptUsername, final TextInputEditText et, final String input) {
        // The request runs off the calling thread because HttpUtil.sendPost waits for the server
        // reply, and the Handler carries the result back to the thread that owns it.
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("field", field);
                builder.add("value", input);
                // The field name and its value go to the same check endpoint, so the caller
                // chooses which field is being checked.
                String response = new HttpUtil().sendPost(Entity.url_check_field, builder);
                try {
                    JSONObject json = new JSONObject(response);
                    Message msg = Message.obtain();
                    // what 10 marks a field-check result: arg1 holds the server's code, arg2
                    // returns the caller's prompt id unchanged and obj the input box, so the
                    // Handler can show the prompt against the right field.
                    msg.what = 10;
                    msg.arg1 = json.getInt("code");
                    msg.arg2 = promptUsername;
                    msg.obj = et;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    // A reply that is not JSON or has no int code sends no message, so the Handler
                    // hears nothing for that check.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same request and same what 10 message as checkInfo, but it accepts any EditText and logs the
     * raw reply before parsing.
     */
    public void checkInfoByCloud(final Handler handler, final String field, final int promptUsername, final EditText et, final String input) {
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("field", field);
                builder.add("value", input);
                String response = new HttpUtil().sendPost(Entity.url_check_field, builder);
                try {
                    JSONObject json = new JSONObject(response);
                    Log.e("ida","checkByCloud"+response);
                    Message msg = Message.obtain();
                    msg.what = 10;
                    msg.arg1 = json.getInt("code");
                    msg.arg2 = promptUsername;
                    msg.obj = et;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Posts every entry of infoMap as a form field, then picks the endpoint from userType.
     */
    public void doRegist(final Map<String, String> infoMap, final Handler handler, final int userType) {
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder();
                for (Map.Entry<String, String> entry : infoMap.entrySet()) {
                    Log.e("ida", "key" + entry.getKey().toString() + "\n");
                    builder.add(entry.getKey().toString(), entry.getValue().toString());
                }
                String response;
                // userType 8 adds the current Entity.token and posts to url_register_child; any
                // other value posts to url_regist without a token, so userType 3, for example,
                // goes to url_regist.
                if (userType != 8) {
                    response = new HttpUtil().sendPost(Entity.url_regist, builder);
                } else {
                    builder.add("token", Entity.token);
                    response = new HttpUtil().sendPost(Entity.url_register_child, builder);
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // code = 0		注册成功
                    // 其他		注册失败
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        Message msg = Message.obtain();
                        // arg1 returns userType so the Handler can tell a userType 8 registration
                        // from the others.
                        msg.what = 11;
                        msg.arg1 = userType;

                        Log.e("ida", "send---msg---code");
                        // Credentials are read back from infoMap under the keys username and
                        // password, and become null if those keys are absent.
                        Entity.name = infoMap.get("username");
                        Entity.pw = infoMap.get("password");
                        handler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = 12;
                        // what 12 passes the server's value field as obj; a failure reply without
                        // value throws and ends in message 13 instead.
                        msg.obj = jsonObject.get("value");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    // what 13 covers any reply that is not JSON or has no int code.
                    handler.sendEmptyMessage(13);
                }
            }
        });
    }

}
