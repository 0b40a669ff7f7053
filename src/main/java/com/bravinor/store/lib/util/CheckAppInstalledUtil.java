/*
 * Static helpers that check for, launch or fetch another app through the Android package manager
 * and intents; each call stands alone and keeps no state.
 */
package com.bravinor.store.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class CheckAppInstalledUtil {

    public static boolean isInstalled(Context context, String packageName) { // 判断是否安装过App
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Flags 0 asks for basic package info only; each package name is then copied into pName,
        // so the final contains() does a linear scan for an exact, case-sensitive match.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }


    /***
     * 打开指定包名的app
     *
     * @param appPackageName
     */
    public static void openApp(Activity activity, String appPackageName) {
        // getLaunchIntentForPackage returns null when the package has no launcher entry, and
        // nothing is started then.
        Intent intent = activity.getPackageManager()
                .getLaunchIntentForPackage(appPackageName);
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    public static void downLoadApk(Context context, String downloadUrl) {
        // The URL goes to the system as a view intent, and whichever installed app is registered
        // for that URI handles it; this method does no downloading itself.
        Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(downloadUrl);
        downloadIntent.setData(uri);
        context.startActivity(downloadIntent);
    }
}
