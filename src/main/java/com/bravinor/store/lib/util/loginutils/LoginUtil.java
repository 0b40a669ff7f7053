/*
 * A Runnable that logs in through CloudUtil when no usable token is held, then posts the resulting
 * status code to a Handler as an empty message. It uses the credentials passed to the constructor.
 * If either one is null, it uses the pair stored in ParamEntity instead.
 */
package com.bravinor.store.lib.util.loginutils;

import android.content.Context;
import android.os.Handler;

import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.prefs.ParamEntity;

public class LoginUtil implements Runnable {

    private final Handler handler;

    private Context context;

    private ParamEntity entity;
    private String userName;
    private String passWord;
    private CloudUtil util;

    public LoginUtil(Context context,Handler handler,String userName,String passWord){
        this.handler = handler;
        this.userName = userName;
        this.passWord = passWord;
        this.context = context;
        entity = ParamEntity.getInstance(context);
    }

    @Override
    public void run() {
        util = new CloudUtil();
        // Login runs only for a null token or "0". Otherwise run does nothing and no message is
        // sent.
        if (Entity.token == null || Entity.token.equals("0")){
            getToken();
        }
    }

    private int getToken() {
        if (userName==null||passWord==null) {
            String[] loginInfo = entity.getLoginInfo();
            // These overwrite the fields, so any later call reuses the stored pair.
            userName = loginInfo[0];
            passWord = loginInfo[1];
        }

        int result = util.getToken(context,userName,passWord);

        // The status becomes Message.what, for example 21 on success or 400 when the login is
        // rejected.
        handler.sendEmptyMessage(result);
        return result;

    }

}
