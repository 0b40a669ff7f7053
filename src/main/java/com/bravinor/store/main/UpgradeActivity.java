/*
 * Shows an upgrade prompt filled from Bugly Beta's current upgrade info, with a title, scrollable
 * feature text and two buttons. Confirm starts the download and closes the screen only when the
 * returned task reports status 2; cancel stops the download and closes. On API 26 and up, the
 * activity's resources and theme are swapped by reflection before the layout is set, and onDestroy
 * unregisters the download listener.
 */
package com.bravinor.store.main;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bravinor.store.R;
import com.tencent.bugly.beta.Beta;

import java.lang.reflect.Field;

public class UpgradeActivity extends Activity {

    private Button cancel, start;
    private TextView title, content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Done before setContentView so the layout inflates with the translucent theme.
        if (Build.VERSION.SDK_INT >= 26) {
            resetResourcesAndTheme(this, android.R.style.Theme_Translucent_NoTitleBar);
        }
        setContentView(R.layout.activity_upgrade);
        title = getView(R.id.title);
        content = getView(R.id.upgrade_feature);
        cancel = getView(R.id.cancel_button);
        start = getView(R.id.confirm_button);
        // getUpgradeInfo() is read twice and must be non-null whenever this activity is shown.
        title.setText(Beta.getUpgradeInfo().title);
        content.setText(Beta.getUpgradeInfo().newFeature);
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // status 2: the download is running
                if (Beta.startDownload().getStatus() == 2) {
                    finish();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Beta.cancelDownload();
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Beta.unregisterDownloadListener();
    }

    /**
     * get view by id
     * @param id view id
     * @param <T> view type
     * @return the view, or null if not found
     */
    public <T extends View> T getView(int id) {
        // Unchecked cast; a wrong T throws ClassCastException at the caller's assignment rather
        // than here.
        return (T) findViewById(id);
    }

    private void resetResourcesAndTheme(
            Activity activity, int themeResId) {
        // point the activity's resources at the application's AssetManager
        AssetManager newAssetManager;
        Application app = activity.getApplication();
        newAssetManager = app.getAssets();
        Resources resources = activity.getResources();
        Field resourcesImplField = null;
        try {
            // mResourcesImpl is the private Resources field holding the object whose mAssets is
            // replaced below.
            resourcesImplField = Resources.class.getDeclaredField("mResourcesImpl");
            resourcesImplField.setAccessible(true);
            Object impl = resourcesImplField.get(resources);
            Field assetsField;
            try {
                // mAssets may be declared on the impl's own class or its direct superclass; only
                // those two are tried.
                assetsField = impl.getClass().getDeclaredField("mAssets");
            } catch (Throwable e) {
                assetsField = impl.getClass().getSuperclass().getDeclaredField("mAssets");
            }
            assetsField.setAccessible(true);
            assetsField.set(impl, newAssetManager);
        } catch (Throwable tr) {

          Log.e("resetResourcesAndTheme",
                  "Failed to update resources for activity "
                            + activity, tr);
        }

        // update activity theme
        try {
            Field fieldTheme = ContextThemeWrapper.class.getDeclaredField("mTheme");
            fieldTheme.setAccessible(true);
            // clearing mTheme makes ContextThemeWrapper initialize it again
            fieldTheme.set(activity, null);
        } catch (Throwable ignored) {
            Log.e("resetResourcesAndTheme",
                    "Failed to update existing theme for activity "
                            + activity, ignored);
        }

        // Applies the requested theme after mTheme has been cleared, so the theme is built again
        // from the updated resources.
        activity.setTheme(themeResId);
    }
}
