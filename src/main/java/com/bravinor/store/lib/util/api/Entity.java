/*
 * Holds process-wide state as mutable public statics with no synchronization, together with the
 * table of cloud endpoint URLs. The static initializer fills every URL from DEFAULT_CLOUD_ROOT on
 * first use; loadCloudRoot replaces them with the saved root, and updateCloudUrl may switch hosts
 * again at any time. The URLs are plain strings, so code that copied one before a switch keeps the
 * old address.
 */
package com.bravinor.store.lib.util.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravinor.store.lib.cloud.CloudEntity;
import com.google.android.gms.maps.model.LatLng;

import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Static state shared across the app: the login (token "0" means logged out), the account, flags between pages,
 * the background executor and the cloud endpoint URLs, all built from one cloud root.
 */
public class Entity {

    /** Root used until a setting gives another; a local server, never an outside host. */
    public static final String DEFAULT_CLOUD_ROOT = "http://127.0.0.1:8080/";
    /** SharedPreferences key (in ParamEntity's file) holding the cloud root. */
    public static final String PREF_CLOUD_ROOT = "cloud_root";

    /**
     * Starts at "0", the same default ParamEntity.getToken returns, so both sources agree before
     * anything is stored.
     */
    public static String token = "0";
    public static String name = "";
    public static String pw = "";
    public static String GroupName = "";
    public static int type = 0;
    public static boolean isLogin = false;
    public static String bindCompanyName = "";
    public static String bindFactoryName = "";
    /**
     * Has no initializer, so jobID is null until assigned, unlike the empty-string defaults above.
     */
    public static String jobID;

    /**
     * A cached pool creates threads on demand with no upper bound and reuses idle ones, so
     * submitted tasks never wait in a queue; nothing in this class shuts it down.
     */
    public static ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * broadcast and myTimer start as null; this class never assigns them.
     */
    public static LocalBroadcastManager broadcast;
    public static Timer myTimer;
    /**
     * Unbounded, thread-safe deque of byte arrays; being one final shared instance, it lets one
     * thread put frames while another takes them, and put never blocks for lack of space.
     */
    public static final LinkedBlockingDeque<byte[]> MavLinkDeque = new LinkedBlockingDeque<>();

    public static int UPDATE_MISSION_METHOD = 0;
    public static long HEARTBEAT_NORMAL_TIMEOUT = 5000;
    public static int cloudNoflyZoneVersion = 0;
    public static int obSpace_index = 0;
    public static long GPS_TIME = 0;
    public static int fixType = 0;
    public static double dep = 0;
    public static int timeoutNum = 0;
    /**
     * Starts at -1 rather than 0, so the unset state differs from a stored 0.
     */
    public static int selectNum = -1;
    public static float voltageValue = 0;
    public static LatLng lastCircleLatLng;

    public static String img1 = "";
    public static String img2 = "";
    public static String img3 = "";
    public static String imgHead = "";
    public static Bitmap bitmap1;
    public static Bitmap bitmap2;
    public static Bitmap bitmap3;

    /**
     * These two flags are the strings "no" rather than booleans, so compare them with equals, not
     * ==.
     */
    public static String isPhonePoint = "no";
    public static String isBDCH = "no";
    public static boolean isPoint = false;
    public static boolean isDownloadMission = false;
    public static boolean isSetShow = false;
    public static boolean isBreakPointShowing = false;
    public static boolean isParmetersReadly = false;
    public static boolean isFlyed = false;
    public static boolean isLost = false;
    public static boolean clickable = true;
    public static boolean entityFlag = false;
    public static boolean notification = true;
    public static boolean service = false;

    /**
     * updateCloudUrl always stores it ending in '/', so paths are appended without adding a
     * separator.
     */
    public static String urlCloudRoot;
    // account
    public static String urlEntry;
    public static String urlHeartBeat;
    public static String url_check_field;
    public static String url_regist;
    public static String url_register_child;
    public static String URLUpdatePW;
    public static String URLUpdateInfo;
    public static String URLQueryInfo;
    public static String urlUploadHead;
    public static String urlUploadCard;
    public static String urlCompanyAll;
    public static String urlFlyerAll;
    public static String urlDeviceAll;
    public static String urlApplyList;
    public static String urlApplyListGcs;
    public static String urlProces;
    public static String url_driver_status;
    public static String url_driver_leave;
    // devices
    public static String URLRegisterDevice;
    public static String URLDeviceApply;
    public static String URLDeviceProcess;
    // jobs and tracks
    public static String urlFinish;
    public static String urlFlight;
    public static String URLJobUpload;
    public static String URLInfoWork;
    public static String URL_JOB_TRACK;
    public static String urlTrackRealTime;
    public static String urlExportJobs;
    // plots (work spaces)
    public static String urlSpaceList;
    public static String urlSpaceCreate;
    public static String urlSpaceUpdate;
    public static String urlSpaceDelete;
    public static String urlSpaceImg;
    public static String urlSpaceData;
    public static String urlSpaceShare;
    public static String urlSpaceShareStatus;
    // payment
    public static String urlCreateOrder;
    public static String urlOrderPay;

    static {
        // Runs once on first use of Entity, so every URL, those in CloudEntity and UrlConstants
        // included, is set before loadCloudRoot reads the saved root.
        updateCloudUrl(DEFAULT_CLOUD_ROOT);
    }

    /** Reads the cloud root from the settings and rebuilds every URL from it. */
    public static void loadCloudRoot(Context context) {
        // Reads the file named ParamEntity.PREFS_NAME directly, so no ParamEntity instance is
        // needed; an absent key gives DEFAULT_CLOUD_ROOT, and the URLs are rebuilt on every call
        // even when the root is unchanged.
        String root = context.getSharedPreferences(com.bravinor.store.lib.util.prefs.ParamEntity.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(PREF_CLOUD_ROOT, DEFAULT_CLOUD_ROOT);
        updateCloudUrl(root);
    }

    /** Builds every endpoint (here, in CloudEntity and in UrlConstants) from one root ending in '/'. */
    public static void updateCloudUrl(String root) {
        // A root without a final '/' gets one, so root + "account/login" never runs two path parts
        // together; a root already ending in '/' is kept as is, and a null root throws
        // NullPointerException before any field changes.
        if (!root.endsWith("/")) {
            root = root + "/";
        }
        // CloudEntity is updated before urlFinish and urlFlight are copied from it below, so the
        // copies reflect what that call set for the new root.
        CloudEntity.updataCloudUrl(root);
        com.bravinor.store.lib.com.UrlConstants.updateUrl(root);
        // Assigned only after both calls above, so if either throws, urlCloudRoot and the fields
        // below keep the previous root.
        urlCloudRoot = root;

        urlEntry = root + "account/login";
        urlHeartBeat = root + "account/heartbeat";
        url_check_field = root + "account/checkField";
        url_regist = root + "account/register";
        url_register_child = root + "account/registerChild";
        URLUpdatePW = root + "account/updatePassword";
        URLUpdateInfo = root + "account/updateInfo";
        URLQueryInfo = root + "account/queryInfo";
        urlUploadHead = root + "account/uploadHead";
        urlUploadCard = root + "account/uploadCard";
        urlCompanyAll = root + "account/companyAll";
        urlFlyerAll = root + "account/flyerAll";
        urlDeviceAll = root + "account/deviceAll";
        urlApplyList = root + "account/applyList";
        urlApplyListGcs = root + "account/applyListGcs";
        urlProces = root + "account/applyProcess";
        url_driver_status = root + "account/driverStatus";
        url_driver_leave = root + "account/driverLeave";

        URLRegisterDevice = root + "device/register";
        URLDeviceApply = root + "device/apply";
        URLDeviceProcess = root + "device/process";

        // Copies of the strings, not links: a later change made in CloudEntity alone reaches these
        // two fields only when updateCloudUrl runs again.
        urlFinish = CloudEntity.urlFinish;
        urlFlight = CloudEntity.urlFlight;
        URLJobUpload = root + "job/upload";
        URLInfoWork = root + "job/info";
        URL_JOB_TRACK = root + "job/track";
        urlTrackRealTime = root + "job/trackRealTime";
        urlExportJobs = root + "job/export";

        urlSpaceList = root + "space/list";
        urlSpaceCreate = root + "space/create";
        urlSpaceUpdate = root + "space/update";
        urlSpaceDelete = root + "space/delete";
        urlSpaceImg = root + "space/img";
        urlSpaceData = root + "space/data";
        urlSpaceShare = root + "space/share";
        urlSpaceShareStatus = root + "space/shareStatus";

        urlCreateOrder = root + "pay/createOrder";
        urlOrderPay = root + "pay/orderPay";
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The service lookup may return null, in which case nothing happens; flags 0 hides the
        // keyboard however it was shown, and the view supplies the window token, so it must be
        // attached to a window.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Called when the SIM card page opens. No caller reads a result and the code holds nothing it should fetch,
     * so there is nothing to do here.
     */
    public static void getRecharge() {
    }
}
