/*
 * Registers an account on CloudServer over HTTP, logs in with it through LoginActivity's form, and
 * waits for the next activity to start. Entity.updateCloudUrl points the app at the server before
 * any request, and tearDown stops the server after each test. The asserts check that MainActivity
 * is started, that the token is kept in Entity.token and in ParamEntity, and that the login flag
 * is set in the isLogin preferences.
 */
package com.bravinor.store.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.bravinor.store.R;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Logging in on the stand-in cloud keeps the token and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void tearDown() {
        CloudServer.stop();
    }

    @Test
    public void loginOnTheCloudOpensMainActivity() throws Exception {
        // The account must exist before the login, so it is registered first with a blocking call;
        // close releases the response.
        Entity.updateCloudUrl(CloudServer.start(0));
        FormBody form = new FormBody.Builder().add("username", "pilot").add("password", "secret")
                .add("type", "6").add("contacts", "Pilot").build();
        new OkHttpClient().newCall(new Request.Builder().url(Entity.url_regist).post(form).build()).execute().close();

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_user_name)).setText("pilot");
        ((EditText) activity.findViewById(R.id.et_password)).setText("secret");
        activity.findViewById(R.id.bt_login).performClick();
        Intent next = null;
        // Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each time, so
        // that the login reply's handling can run and start the next activity.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = shadowOf(activity).getNextStartedActivity();
        }

        assertEquals("com.bravinor.store.main.MainActivity", next.getComponent().getClassName());
        // A token longer than one character rules out "0", which the main screen sets when it logs
        // the user out.
        assertTrue(Entity.token.length() > 1);
        assertEquals(Entity.token, ParamEntity.getInstance(activity).getToken());
        assertTrue(activity.getSharedPreferences("isLogin", Context.MODE_PRIVATE).getBoolean("login", false));
    }
}
