package com.bravinor.store.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravinor.store.R;
import com.bravinor.store.flight.FlightScreenTest;
import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.main.MyTimerTast;
import com.bravinor.store.main.pageradapter.SettingPagerAdapter;
import com.bravinor.store.stubs.cloud.CloudServer;
import com.bravinor.store.stubs.vehicle.StandInVehicle;

import okhttp3.FormBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The account, 4G RTK and SIM card tabs as MainActivity shows them (MainPresenter's user-mode page order in a
 * SettingPagerAdapter on a ViewPager of a DroidPlannerActivity), linked to the stand-in vehicle and cloud server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingPagesTest {

    /**
     * Started in setUp and stopped in tearDown. Tests read from it the values the app wrote to the
     * 4G module.
     */
    private StandInVehicle vehicle;
    private DroidPlannerActivity activity;
    private org.robolectric.android.controller.ActivityController<DroidPlannerActivity> controller;

    /**
     * Checks the condition first, so a condition that already holds returns at once. Otherwise it
     * idles the main looper and sleeps 10 ms between checks, so posted replies reach the views. It
     * fails with the given description after 15 s of wall-clock time.
     */
    private void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Before
    public void setUp() throws Exception {
        newApp();
        // Cleared before connecting, so the wait below can only be satisfied by parameters from
        // this connection.
        EntityState.getInstance().isFirstLoad = false;
        EntityState.getInstance().parametersNameSet.clear();
        Context context = RuntimeEnvironment.getApplication();
        // The cloud URL comes from the server just started, and every Entity request in the tests
        // goes to it.
        Entity.updateCloudUrl(CloudServer.start(0));
        vehicle = FlightScreenTest.vehicleOnFreePort(context);
        ParamEntity.getInstance(context).set_CONNECTTYPE("2");
        vehicle.start();
        controller = Robolectric.buildActivity(DroidPlannerActivity.class).setup();
        activity = controller.get();
        activity.toggleDroneConnection();
        // Being connected is not enough, because the pages read module values. Setup therefore
        // also waits for WP_YAW_BEHAVIOR to show up among the received parameter names.
        waitFor("connection", () -> activity.getDrone().isConnected());
        waitFor("parameters", () -> EntityState.getInstance().parametersNameSet.contains("WP_YAW_BEHAVIOR"));
    }

    /** The drone screen keeps one drone and context for the app; a new app gets new ones. */
    private static void newApp() throws Exception {
        // The static drone is cleared by reflection, and the app context is set to null, so the
        // next activity builds new ones.
        java.lang.reflect.Field drone = DroidPlannerActivity.class.getDeclaredField("drone");
        drone.setAccessible(true);
        drone.set(null, null);
        com.bravinor.store.lib.com.api.DroidPlannerApp.context = null;
    }

    @After
    public void tearDown() throws Exception {
        // Disconnects before the vehicle is stopped.
        if (activity != null && activity.getDrone().isConnected()) {
            activity.getDrone().disconnect();
        }
        if (vehicle != null) {
            vehicle.stop();
        }
        // A case may have left the screen already.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Resets the statics changed by setup and by tests: the bound company name, the first-load
        // flag and both parameter collections.
        newApp();
        CloudServer.stop();
        Entity.bindCompanyName = "";
        EntityState.getInstance().isFirstLoad = false;
        EntityState.getInstance().parametersNameSet.clear();
        EntityState.getInstance().list_parameter.clear();
    }

    /** MainPresenter's user-mode tabs; the tabs of the other settings part stand in as empty pages. */
    private void showSettings(int page) {
        // Nine pages in the user-mode order. Index 4 is RTK, 5 is job data, 6 is account info and
        // 7 is SIM card, and the rest are empty fragments. Each call builds a new pager over new
        // fragments and replaces the content view, which is how tests reopen a page.
        List<Fragment> pages = new ArrayList<>(Arrays.asList(new Fragment(), new Fragment(), new Fragment(),
                new Fragment(), new SetRTKFragment(), new JobDataFragment(), new AccountInfoFragment(),
                new SimCardInfoFragment(), new Fragment()));
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        // Only the current page is resumed, so only the requested page runs its resume-time
        // loading.
        pager.setAdapter(new SettingPagerAdapter(activity, activity.getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, pages));
        // Jumps to the page without animation, then idles so the fragment attaches and builds its
        // view.
        pager.setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The card query's worker logs the cloud's reply just before it posts the page's message. */
    private void waitForTheCardQueryReply() throws Exception {
        // Waits for the worker's log line under tag zjh with the given prefix. The 300 ms sleep
        // lets the worker post its message, and the idle that follows delivers it.
        waitFor("the card query's reply", () -> ShadowLog.getLogsForTag("zjh").stream().anyMatch(log -> log.msg.startsWith("接口信息数据")));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rtkAccountIsWrittenToTheFourGModuleAndReadBack() throws Exception {
        showSettings(4);
        // Opens the tab that holds the five account fields. The write button then sends all five
        // to the module.
        activity.findViewById(R.id.ll_six).performClick();
        type(R.id.et_six_user, "pilot01");
        type(R.id.et_six_pwd, "secret");
        type(R.id.et_six_gzd, "RTCM32");
        type(R.id.et_six_port, "8002");
        type(R.id.et_six_ip, "127.0.0.1");
        activity.findViewById(R.id.tv_write_six).performClick();
        // The account is complete only when the vehicle holds five entries. Fewer would mean some
        // writes had not arrived yet.
        waitFor("the whole account on the 4G module", () -> vehicle.getRtkAccount().size() == 5);
        Map<Integer, String> account = vehicle.getRtkAccount();
        assertEquals(Arrays.asList("pilot01", "secret", "RTCM32", "8002", "127.0.0.1"), new ArrayList<>(account.values()));

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(0, false);
        waitFor("the account read back", () -> "127.0.0.1".equals(text(R.id.tv_six_ip)));
        assertEquals("pilot01", text(R.id.tv_six_user));
        assertEquals("RTCM32", text(R.id.tv_six_gzd));
        assertEquals("8002", text(R.id.tv_six_port));
    }

    /** The settings pages rebuilt, as MainPresenter.updateSetData rebuilds them: the RTK page shows its tabs again. */
    @Test
    public void rtkPageRebuiltShowsItsTabsAgain() throws Exception {
        // Building the pages twice mimics a rebuild over the same fragment manager. The RTK tab
        // layout must still be found afterwards.
        showSettings(4);
        showSettings(4);
        assertNotNull(activity.findViewById(R.id.ll_six));
    }

    @Test
    public void accountQueryLeftUnansweredAsksToConnectFirstOnceTheDroneIsGone() throws Exception {
        // The 4G module holds no account, so the query goes unanswered; the resend after 3 s finds the drone gone.
        Entity.timeoutNum = 0;
        // The read is sent and the looper idled before disconnecting. The resend about 3 s later
        // then finds no drone, which fits inside waitFor's 15 s.
        showSettings(4);
        activity.findViewById(R.id.tv_readData).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getDrone().disconnect();
        waitFor("the connect-first toast", () -> activity.getString(R.string.msg_connect_first).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void accountPageShowsTheLoggedInPilotsProfile() throws Exception {
        // Registers a type 5 account, where a code of 0 in the reply means success. The token from
        // login is then put in Entity's statics along with the type and name, which the pages read
        // as the logged-in user.
        FormBody.Builder register = new FormBody.Builder().add("username", "pilot01").add("password", "pw123456")
                .add("type", "5").add("contacts", "Li Lei").add("mobile", "13800000001");
        assertEquals(0, new JSONObject(new HttpUtil().sendPost(Entity.url_regist, register)).getInt("code"));
        JSONObject login = new JSONObject(new com.bravinor.store.lib.util.unit.HttpUtil().getToken("pilot01", "pw123456"));
        Entity.token = login.getString("value");
        Entity.type = 5;
        Entity.name = "pilot01";

        showSettings(6);
        // The phone number is awaited because the profile arrives asynchronously. The contact name
        // is checked only after it has arrived.
        waitFor("the profile from the cloud", () -> "13800000001".equals(text(R.id.tv_phone)));
        assertEquals("Li Lei", text(R.id.tv_username));

        // The pilot applies to a company; the company binds the connected drone, reopens the page and sees both.
        new HttpUtil().sendPost(Entity.url_regist, new FormBody.Builder().add("username", "coop01").add("password", "pw123456").add("type", "6"));
        // The pilot's application names coop01's username as the company code. The test then
        // switches Entity's statics to the type 6 company account.
        new HttpUtil().sendPost(Entity.urlEntry, new FormBody.Builder().add("token", Entity.token).add("code", "coop01").add("applyType", "company"));
        Entity.token = new JSONObject(new com.bravinor.store.lib.util.unit.HttpUtil().getToken("coop01", "pw123456")).getString("value");
        Entity.type = 6;
        Entity.name = "coop01";
        // Runs the timer task once, and the wait then watches the stored serial. The pattern
        // "|N/A" matches an empty string or "N/A", so the wait ends once any other value is
        // stored.
        new MyTimerTast().run();
        waitFor("the drone's serial", () -> !ParamEntity.getInstance(activity).getSerialNumber().matches("|N/A"));
        showSettings(6);
        activity.findViewById(R.id.ll_apply_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the bind dialog binds the connected drone to the company. The later reopen
        // checks that the bound label survives a fresh page.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_bind_ok).performClick();
        waitFor("the binding", () -> activity.findViewById(R.id.tv_bind).getVisibility() == View.VISIBLE);
        showSettings(6);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_bind).getVisibility());

        activity.findViewById(R.id.ll_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The application list is taken from the latest dialog and waited on until it holds
        // exactly one entry.
        RecyclerView applies = ShadowDialog.getLatestDialog().findViewById(R.id.rv_apply_account);
        waitFor("the pilot's application", () -> applies.getAdapter() != null && applies.getAdapter().getItemCount() == 1);
        // Robolectric runs no layout pass here, so the list is measured and laid out by hand to
        // create its first row view.
        applies.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        applies.layout(0, 0, applies.getMeasuredWidth(), applies.getMeasuredHeight());
        assertEquals(activity.getString(R.string.apply_type_flyer), ((TextView) applies.getChildAt(0).findViewById(R.id.tv_apply_type)).getText().toString());
    }

    @Test
    public void editedAccountDetailsReachTheCloudWithoutHoldingTheScreen() throws Exception {
        new HttpUtil().sendPost(Entity.url_regist, new FormBody.Builder().add("username", "pilot02").add("password", "pw123456")
                .add("type", "5").add("contacts", "Han Meimei").add("mobile", "13800000002"));
        Entity.token = new JSONObject(new com.bravinor.store.lib.util.unit.HttpUtil().getToken("pilot02", "pw123456")).getString("value");
        Entity.type = 5;
        Entity.name = "pilot02";
        showSettings(6);
        waitFor("the profile from the cloud", () -> "13800000002".equals(text(R.id.tv_phone)));

        activity.findViewById(R.id.ll_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_info_phone)).setText("13900000009");
        // The cloud is busy with another request meanwhile: the tap does not wait for it.
        synchronized (CloudServer.class) {
            // Times the tap itself. Finishing in under 2 s while the cloud is held busy shows the
            // request did not run on the main thread.
            long start = System.currentTimeMillis();
            dialog.findViewById(R.id.bt_edit_ok).performClick();
            long took = System.currentTimeMillis() - start;
            assertTrue("the tap held the screen for " + took + " ms", took < 2000);
        }
        // The toast can only appear after the synchronized block ends and the cloud answers.
        waitFor("the saved toast", () -> activity.getString(R.string.update_info_success).equals(ShadowToast.getTextOfLatestToast()));
        showSettings(6);
        waitFor("the new phone number from the cloud", () -> "13900000009".equals(text(R.id.tv_phone)));
    }

    // The company cancels the bind dialog while the cloud is still registering the drone; the late reply still binds it.
    @Test
    public void droneBindingRepliedAfterTheDialogWasCancelledStillShowsTheDroneAsBound() throws Exception {
        new HttpUtil().sendPost(Entity.url_regist, new FormBody.Builder().add("username", "coop01").add("password", "pw123456").add("type", "6"));
        Entity.token = new JSONObject(new com.bravinor.store.lib.util.unit.HttpUtil().getToken("coop01", "pw123456")).getString("value");
        Entity.type = 6;
        Entity.name = "coop01";
        new MyTimerTast().run();
        waitFor("the drone's serial", () -> !ParamEntity.getInstance(activity).getSerialNumber().matches("|N/A"));
        showSettings(6);
        activity.findViewById(R.id.ll_apply_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        synchronized (CloudServer.class) {
            // Confirms and then cancels the dialog before the cloud can answer. The late reply
            // must still show the success toast and leave the drone shown as bound.
            dialog.findViewById(R.id.bt_bind_ok).performClick();
            dialog.findViewById(R.id.bt_bind_cancel).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor("the bound toast", () -> activity.getString(R.string.bind_device_success).equals(ShadowToast.getTextOfLatestToast()));
        showSettings(6);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_bind).getVisibility());
    }

    // The pilot leaves the screen while the cloud is still changing the password; the late reply only says it is changed.
    @Test
    public void passwordChangeRepliedAfterLeavingTheScreenIsStillConfirmed() throws Exception {
        new HttpUtil().sendPost(Entity.url_regist, new FormBody.Builder().add("username", "pilot03").add("password", "pw123456")
                .add("type", "5").add("contacts", "Lin Tao").add("mobile", "13800000003"));
        Entity.token = new JSONObject(new com.bravinor.store.lib.util.unit.HttpUtil().getToken("pilot03", "pw123456")).getString("value");
        Entity.type = 5;
        Entity.name = "pilot03";
        showSettings(6);
        activity.findViewById(R.id.ll_pw).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_old_pw)).setText("pw123456");
        ((EditText) dialog.findViewById(R.id.et_new_pw)).setText("pw654321");
        ((EditText) dialog.findViewById(R.id.et_new_again)).setText("pw654321");
        synchronized (CloudServer.class) {
            dialog.findViewById(R.id.bt_pw_ok).performClick();
            // The activity is destroyed while the request waits on the cloud. After the lock is
            // released the toast must still appear, and logging in with the new password must give
            // code 0.
            controller.pause().stop().destroy();
        }
        waitFor("the changed toast", () -> activity.getString(R.string.update_pw_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new JSONObject(new com.bravinor.store.lib.util.unit.HttpUtil().getToken("pilot03", "pw654321")).getInt("code"));
    }

    @Test
    public void simCardOfTheDroneIsQueriedAndItsTopUpOrderStaysUnpaid() throws Exception {
        Entity.name = "pilot01";
        ParamEntity params = ParamEntity.getInstance(activity);
        // The card number is the three ICCID parts held in ParamEntity, joined high, middle, low.
        // The assertion message prints the number if its prefix differs.
        String cardNo = params.getGPRS_ICCIDH() + params.getGPRS_ICCIDM() + params.getGPRS_ICCIDL();
        assertTrue(cardNo, cardNo.startsWith("898604"));
        CloudServer.addSimCard(cardNo, "中国移动", "2027-12-31", "12", 1024, 256, 3600);

        showSettings(7);
        activity.findViewById(R.id.ll_query_info).performClick();
        waitFor("the card", () -> cardNo.equals(text(R.id.tv_sim_card_number)));
        assertEquals("中国移动", text(R.id.tv_operator));

        Thread.sleep(1600);
        activity.findViewById(R.id.ll_Recharge).performClick();
        // Waits until an order number is shown and the cloud knows that order, then checks the
        // renewal amount shown for it.
        waitFor("the order", () -> !text(R.id.tv_info_order).isEmpty() && CloudServer.order(text(R.id.tv_info_order)) != null);
        String orderNo = text(R.id.tv_info_order);
        assertEquals("36", text(R.id.tv_renew_money));

        Thread.sleep(1600);
        activity.findViewById(R.id.btn_pay).performClick();
        // After pay, the cloud records a prepay id, but the order's status stays 0 and no success
        // toast is shown.
        waitFor("the prepay record", () -> CloudServer.order(orderNo).has("prepayid"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, CloudServer.order(orderNo).getInt("status"));
        assertTrue(!"充值成功!!!".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    // The pilot leaves the screen while the cloud is still looking up the card; the late reply has no page to show on.
    @Test
    public void simCardQueryRepliedAfterLeavingTheScreenIsDropped() throws Exception {
        ParamEntity params = ParamEntity.getInstance(activity);
        String cardNo = params.getGPRS_ICCIDH() + params.getGPRS_ICCIDM() + params.getGPRS_ICCIDL();
        CloudServer.addSimCard(cardNo, "中国移动", "2027-12-31", "12", 1024, 256, 3600);
        showSettings(7);
        synchronized (CloudServer.class) {
            // The query is sent and the activity destroyed while the cloud is held. The helper
            // then delivers the late message, and the test passes if no exception surfaces.
            activity.findViewById(R.id.ll_query_info).performClick();
            controller.pause().stop().destroy();
        }
        waitForTheCardQueryReply();
    }

    // The operator has no balance figure for the card yet and the cloud passes on its "--".
    @Test
    public void simCardWhoseBalanceIsNotANumberIsNotShownAndDoesNotEndTheApp() throws Exception {
        ParamEntity params = ParamEntity.getInstance(activity);
        String cardNo = params.getGPRS_ICCIDH() + params.getGPRS_ICCIDM() + params.getGPRS_ICCIDL();
        // The card's balance is set to "--" rather than a number.
        CloudServer.addSimCard(cardNo, "中国移动", "2027-12-31", "--", 1024, 256, 3600);
        // As on Android, where an exception left uncaught on any thread ends the app.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Every uncaught exception from any thread is collected in the list, and the earlier
        // handler is restored in finally for later tests.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            showSettings(7);
            activity.findViewById(R.id.ll_query_info).performClick();
            waitForTheCardQueryReply();
            // Compared as a string, so a failure prints the exceptions caught.
            assertEquals("[]", crashes.toString());
            // The card details section stays hidden when the balance cannot be shown.
            assertEquals(View.GONE, activity.findViewById(R.id.ll_parent).getVisibility());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    // The pilot leaves the app while the job records are still loading; the empty day's reply comes after the screen is gone.
    @Test
    public void jobRecordsRepliedAfterLeavingTheScreenAreDropped() throws Exception {
        new HttpUtil().sendPost(Entity.url_regist, new FormBody.Builder().add("username", "pilot04").add("password", "pw123456")
                .add("type", "5").add("contacts", "Wang Fang").add("mobile", "13800000004"));
        Entity.token = new JSONObject(new com.bravinor.store.lib.util.unit.HttpUtil().getToken("pilot04", "pw123456")).getString("value");
        Entity.type = 5;
        Entity.name = "pilot04";
        showSettings(5);
        synchronized (CloudServer.class) {
            // The records are requested and the activity destroyed while the cloud is held. The
            // wait then watches the JobInfo log for the success callback.
            activity.findViewById(R.id.bt_job_records).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().stop().destroy();
        }
        waitFor("the job list's reply", () -> ShadowLog.getLogsForTag("JobInfo").stream().anyMatch(log -> log.msg.startsWith("onMySuccess")));
        // its message to the closed screen
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void taskPageOpensInHectaresUnderACommaDecimalLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale uses a comma as its decimal mark. The previous locale is restored in
        // finally.
        Locale.setDefault(Locale.GERMANY);
        try {
            // The task page is shown alone in a one-page pager with data unit 1 stored.
            ParamEntity.getInstance(activity).set_DATA_UNIT(1);
            ViewPager pager = new ViewPager(activity);
            pager.setId(View.generateViewId());
            activity.setContentView(pager);
            pager.setAdapter(new SettingPagerAdapter(activity, activity.getSupportFragmentManager(),
                    FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, Arrays.asList(new SomeParamsFragment())));
            shadowOf(Looper.getMainLooper()).idle();
            ExpandableListView groups = activity.findViewById(R.id.expandable_some);
            // Expanding the first group and then measuring at a fixed 1000 px width with
            // unspecified height forces its child rows to bind under this locale. The test passes
            // if that raises nothing and the group stays expanded.
            groups.expandGroup(0);
            groups.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            groups.layout(0, 0, 1000, groups.getMeasuredHeight());
            assertTrue(groups.isGroupExpanded(0));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
