/*
 * Static holder for cloud endpoints and session values. updataCloudUrl derives every endpoint URL
 * from one root, so it must run before any URL field is read.
 */
package com.bravinor.store.lib.cloud;

/**
 * 云端实体，将变量存储起来
 */
public class CloudEntity {
    public static String urlCloudRoot;

    public static String urlToken;

    public static String urlUpload;

    public static String urlStart;

    public static String urlFinish;

    public static String urlFlight;

    public static String userID;

    public static String token;
    public static String routeID;
    public static String jobID;


    /**
     * 更新云端URL
     */
    public static void updataCloudUrl(String cloud) {
        urlCloudRoot = cloud;

        // The suffixes have no leading slash, so the root must end with one: root R gives R +
        // "account/token". urlStart ends with a query key whose value the caller appends.
        urlToken = urlCloudRoot + "account/token";
        urlUpload = urlCloudRoot + "Flight/addRoute";
        urlStart = urlCloudRoot + "flight/job/startManualJob?pilotid=";
        urlFinish = urlCloudRoot + "track/finish/gcs/v1";
        urlFlight = urlCloudRoot + "Flight/Job/Upload";
    }
}
