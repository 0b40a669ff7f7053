/*
 * login() checks the fields, disables the button and hands a LoginUtil runnable to
 * Entity.executorService; LoginUtil answers through handler with a result code. handler runs on
 * the main looper, re-enables the button and either shows a toast or calls loginSuccess, which
 * copies the login state out of the static Entity fields.
 */
package com.bravinor.store.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bravinor.store.R;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.loginutils.LoginUtil;
import com.bravinor.store.lib.util.prefs.ParamEntity;

/**
 * Login screen (launcher): logs in on the cloud through LoginUtil, keeps the token, account type and
 * group name in ParamEntity and the flag "login" in the prefs "isLogin" that MainActivity reads, then
 * opens MainActivity. Logout and the forced re-login come back here.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText etUserName;
    private EditText etPassword;
    private Button btLogin;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Every reply re-enables the button, so the user can retry after any failure.
            btLogin.setEnabled(true);
            switch (msg.what) {
                // 21 is the only success code; 30, 1 and 2 pick specific messages, and every other
                // code shows the wrong-account message.
                case 21:
                    loginSuccess();
                    break;
                case 30:
                    toast(R.string.login_auth_incomplete);
                    break;
                case 1:
                    toast(R.string.error_connecting_to_server);
                    break;
                case 2:
                    toast(R.string.get_user_information_failed);
                    break;
                default:
                    toast(R.string.wrong_user_name_or_password);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etUserName = findViewById(R.id.et_user_name);
        etPassword = findViewById(R.id.et_password);
        btLogin = findViewById(R.id.bt_login);
        // Only the stored user name is prefilled; the password field stays empty.
        String[] loginInfo = ParamEntity.getInstance(this).getLoginInfo();
        etUserName.setText(loginInfo[0]);
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        String userName = etUserName.getText().toString().trim();
        String password = etPassword.getText().toString();
        // Empty fields are refused here with the wrong-account message, before any network call;
        // the user name is trimmed but the password is sent as typed.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            toast(R.string.wrong_user_name_or_password);
            return;
        }
        // Disabled until the handler answers, so a second tap cannot start a parallel login.
        btLogin.setEnabled(false);
        // LoginUtil asks for a token only while none is held ("0").
        Entity.token = "0";
        Entity.executorService.execute(new LoginUtil(this, handler, userName, password));
    }

    private void loginSuccess() {
        ParamEntity entity = ParamEntity.getInstance(this);
        // Reads the values the login run left in Entity.token, Entity.type and Entity.GroupName.
        entity.setToken(Entity.token);
        entity.setType(Entity.type);
        entity.setTypeName(Entity.GroupName);
        Entity.isLogin = true;
        // commit() writes synchronously, so the flag is stored before MainActivity starts.
        getSharedPreferences("isLogin", Context.MODE_PRIVATE).edit().putBoolean("login", true).commit();
        startActivity(new Intent(this, MainActivity.class));
        // finish() takes the login screen off the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    private void toast(int id) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }
}
