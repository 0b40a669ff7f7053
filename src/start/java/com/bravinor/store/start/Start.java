/*
 * Boots the app under Robolectric as a runnable launcher, not as a check. start first runs
 * startCloud, which brings up a local CloudServer, stores its root and registers the demo account.
 * It then registers NetChangeService's binder so that binding succeeds, and builds the launcher
 * activity the package manager resolves. Next it fills in the login form, clicks login and polls
 * for the next started activity. print and dump write the visible text of each screen to standard
 * output.
 */
package com.bravinor.store.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravinor.store.R;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.main.services.NetChangeService;
import com.bravinor.store.stubs.cloud.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program under Robolectric, the Android host these machines have: builds the Application and the
 * launcher activity that the manifest names, and prints what its screen shows. It is no test: it only does the
 * host's part. Run it with: mvn -B -q -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** The account that the start command registers on the stand-in cloud server. */
    static final String DEMO_USER = "demo";
    /**
     * Sent both at registration and in the login form; the two uses must match for login to
     * succeed.
     */
    static final String DEMO_PASSWORD = "demo-pass";

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The manifest runs the screens in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        // Runs before any activity is built, so the app's cloud URLs already point at the local
        // server when the first screen reads them.
        startCloud(app);
        // Bugly's reports go to the stand-in server instead of Tencent's hosts; the system binds MainActivity to its service.
        com.tencent.bugly.crashreport.CrashReport.setServerUrl(Entity.url_regist.replace("account/register", "bugly"));
        Intent net = new Intent(app, NetChangeService.class);
        // Robolectric does not bind to services on its own. This maps the intent to the binder of
        // a NetChangeService built here, so a bindService call with this intent connects.
        Shadows.shadowOf((android.app.Application) app).setComponentNameAndServiceForBindServiceForIntent(net,
                net.getComponent(), Robolectric.buildService(NetChangeService.class, net).create().get().onBind(net));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolved through the manifest instead of a fixed class; get(0) throws if no launcher
        // activity is declared.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        // setup drives the activity through create, start, resume and visible before its views are
        // read.
        Activity activity = Robolectric.buildActivity(activityClass(launcher.activityInfo.name)).setup().get();
        print(activity);
        // The launcher is the login screen: log in with the demo account and follow to the screen it opens.
        ((TextView) activity.findViewById(R.id.et_user_name)).setText(DEMO_USER);
        ((TextView) activity.findViewById(R.id.et_password)).setText(DEMO_PASSWORD);
        activity.findViewById(R.id.bt_login).performClick();
        Intent next = null;
        // Polls up to 200 times with a 50 ms sleep, about 10 s, because the login reply arrives in
        // real time. Each round drains the main looper so that posted results run.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        // No activity was started within the wait: the login screen is printed again to show its
        // state, and the run ends.
        if (next == null) {
            print(activity);
            return;
        }
        System.out.println("== logged in as " + DEMO_USER + ", opening " + next.getComponent().getClassName());
        // The started intent is passed in, so the new screen gets its extras.
        Activity screen = Robolectric.buildActivity(activityClass(next.getComponent().getClassName()), next).setup().get();
        // Advances one second of main-looper time, so the new screen's delayed posts have run
        // before printing.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        print(screen);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
        // Loads the class by name; the cast is unchecked, so the name must denote an Activity
        // subclass.
        return (Class<? extends Activity>) Class.forName(name);
    }

    /** Starts the stand-in cloud server, points the app's cloud root at it and registers the demo account there. */
    static void startCloud(android.content.Context app) throws Exception {
        // Port 0 asks for any free port; the returned value serves as the cloud root.
        String root = CloudServer.start(0);
        // commit writes synchronously, so the root is stored before any activity reads it.
        app.getSharedPreferences(ParamEntity.PREFS_NAME, android.content.Context.MODE_PRIVATE).edit()
                .putString(Entity.PREF_CLOUD_ROOT, root).commit();
        // Updates the derived URLs as well, because Entity.url_regist is used right below.
        Entity.updateCloudUrl(root);
        okhttp3.FormBody form = new okhttp3.FormBody.Builder().add("username", DEMO_USER).add("password", DEMO_PASSWORD)
                .add("type", "6").add("contacts", "Demo").build();
        // Synchronous call; close releases the response. The reply is not checked, so a failed
        // registration shows up only as a failed login later.
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(Entity.url_regist).post(form).build()).execute().close();
        System.out.println("== cloud stand-in at " + root + " (account " + DEMO_USER + " / " + DEMO_PASSWORD + ")");
    }

    static void print(Activity activity) {
        System.out.println("== screen of " + activity.getClass().getSimpleName());
        dump(activity.getWindow().getDecorView(), "");
    }

    private static void dump(View view, String indent) {
        // Any view that is not VISIBLE is skipped with its whole subtree, so INVISIBLE and GONE
        // branches print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text takes precedence over hint; a hint is printed in parentheses, so empty input
            // fields still show what they ask for. Buttons are TextViews, so they print too.
            if (text != null && text.length() > 0) {
                System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println(indent + "[" + view.getClass().getSimpleName() + "] (" + hint + ")");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level adds two spaces of indent to show the nesting.
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
