/*
 * Mutable static strings, each made of the cloud root plus a fixed path. The static block fills
 * them the first time the class is used, falling back to the default root when none is set.
 * updateUrl can be called again later to point them all at a new root, and readers must not cache
 * the old values.
 */
package com.bravinor.store.lib.com;

/**
 * Cloud endpoints of the settings pages (firmware, SIM card, RTK account, plots); built from the cloud root by
 * Entity.updateCloudUrl.
 */
public class UrlConstants {
    public static String URL_JOB_LIST;
    public static String URL_JOB_TRACK;
    public static String allParamsPassUrl;
    public static String downloadFirmware;
    public static String downloadGprsFirmware;
    public static String firmwareVersion;
    public static String gprsFirmwareVersion;
    public static String gcsApp;
    public static String gprsGcsApp;
    public static String query_differential_data;
    public static String querycard;
    public static String upLoadForbiddenZoneUrl;

    /**
     * The root is joined with no separator, so it must end with "/": a root ending in "/api/"
     * gives ".../api/job/list".
     */
    public static void updateUrl(String root) {
        URL_JOB_LIST = root + "job/list";
        URL_JOB_TRACK = root + "job/track";
        allParamsPassUrl = root + "param/password";
        downloadFirmware = root + "firmware/download";
        downloadGprsFirmware = root + "firmware/gprsDownload";
        firmwareVersion = root + "firmware/version";
        gprsFirmwareVersion = root + "firmware/gprsVersion";
        gcsApp = root + "firmware/gcsApp";
        gprsGcsApp = root + "firmware/gprsGcsApp";
        query_differential_data = root + "rtk/account";
        querycard = root + "sim/query";
        upLoadForbiddenZoneUrl = root + "nofly/upload";
    }

    static {
        // Reads Entity's value as it stands when this class is initialised; a later change needs
        // an explicit updateUrl call.
        String root = com.bravinor.store.lib.util.api.Entity.urlCloudRoot;
        updateUrl(root != null ? root : com.bravinor.store.lib.util.api.Entity.DEFAULT_CLOUD_ROOT);
    }
}
