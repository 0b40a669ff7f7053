/*
 * Checks whether a named file exists in the download or TTS directory, and starts a download
 * service for a list of file names only after confirming that the system download provider package
 * is enabled. The activity is held weakly and read again on every call to supply Toasts, the
 * PackageManager and service or activity launches. When the provider is disabled, the user gets a
 * message and is sent to that package's app details screen, but only if some activity can handle
 * that request.
 */
package com.bravinor.store.lib.com.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.bravinor.store.lib.com.R;
import com.bravinor.store.lib.com.services.DownloadService;
import com.bravinor.store.lib.util.file.DirectoryPath;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DownloadHelper {

    /**
     * Held weakly so that this helper alone does not keep the activity reachable; every method
     * calls get() on it.
     */
    private WeakReference<Activity> weakReference;

    public DownloadHelper(Activity activity) {
        this.weakReference = new WeakReference<>(activity);
    }


    /**
     * @param type 0 表示下载目录,其他表示 TTS 目录
     * @param name 文件名
     */
    public boolean checkFileName(int type, String name) {
        // A type of 0 picks the download directory, and any other value, such as 1 or -1, picks
        // the TTS directory.
        String path = type == 0 ? DirectoryPath.getDownloadPath() : DirectoryPath.getTTsPath();
        File file = new File(path, name);
        // Only existence is tested, so a directory with that name also yields true.
        return file.exists();
    }

    /**
     * @param type      传给下载服务的类型
     * @param fileNames 要下载的文件名
     */
    private void startDownloadService(final int type, ArrayList<String> fileNames) {
        if (canDownloadState()) {
            Toast.makeText(weakReference.get(), R.string.download_started_downloading_top_progress, Toast.LENGTH_LONG).show();
            // The names are packed into one JSON array string, for example ["a.bin","b.bin"],
            // because the intent carries them as a single String extra under "fileNames", next to
            // the integer "type".
            JSONArray jsonArray = new JSONArray();
            for (String fileName : fileNames) {
                jsonArray.put(fileName);
            }
            weakReference.get().startService(new Intent(weakReference.get(), DownloadService.class)
                    .putExtra("type", type)
                    .putExtra("fileNames", jsonArray.toString()));
        } else {
            Toast.makeText(weakReference.get(), R.string.download_service_is_closed, Toast.LENGTH_LONG).show();
            // After the disabled notice, the user is led to the provider's settings so it can be
            // enabled again.
            showDownloadSetting();
        }
    }

    private void showDownloadSetting() {
        String packageName = "com.android.providers.downloads";
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI selects the download provider's own app details page.
        intent.setData(Uri.parse("package:" + packageName));
        // Checked first because startActivity throws ActivityNotFoundException when nothing
        // resolves the intent; with no match, nothing opens.
        if (intentAvailable(intent)) {
            weakReference.get().startActivity(intent);
        }
    }

    private boolean intentAvailable(Intent intent) {
        PackageManager packageManager = weakReference.get().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which is what
        // startActivity can launch.
        return list.size() > 0;
    }

    private boolean canDownloadState() {
        try {
            int state = weakReference.get().getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            // Only the three disabled states block a download; DEFAULT and ENABLED count as
            // usable.
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            // An exception, such as IllegalArgumentException when the package is not installed,
            // falls through to false, so downloading is treated as unavailable.
            e.printStackTrace();
        }
        return false;
    }

}
