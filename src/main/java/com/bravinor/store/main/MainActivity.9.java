package com.bravinor.store.main;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.ui.verticaltablayout.VerticalTabLayout;
import com.bravinor.store.lib.util.api.ApiListener;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.loginutils.DroidPlannerPrefs;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.main.main.MainContract;
import com.bravinor.store.main.pageradapter.SettingPagerAdapter;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

public class MainActivity extends DroidPlannerActivity implements MainContract.View, ApiListener, View.OnClickListener, Serializable {

    private SettingPagerAdapter adapter;
    private ViewPager viewPager;


    private VerticalTabLayout verticalTabLayout;

    private static final int REQUEST_PERMISSION = 1;

    private float wm;
    private float b;

    private float fMax;
    private float fMin;

    private Bitmap bitmap;
    private Bitmap bitmap2;
    private Bitmap bitmap3;

    FragmentManager fragmentManager;

    Fragment areaFileFragment;

    MainContract.Presenter mPressenter;


    private static final int RESET_TIME = 15;


    private Handler switchHandler;
    private int MAXSpeed;
    private int MINSpeed;
    private float speed_min;
    private float speed_max;

    @Override
    public void setTvSpeed(String flowMastSpeed) {

    }

    @Override
    public void setTvAltitude(String altitude) {

    }


    @Override
    public void showAreaFragment() {
        // The fragment is created once and reused. After it has been added, later calls only show
        // it again instead of replacing it.
        if (areaFileFragment == null) {
            areaFileFragment = mPressenter.createAreaFragment();

        }
        if (!areaFileFragment.isAdded()) {
            // The tag lets the fragment be found by FragmentManager later.
            fragmentManager.beginTransaction().replace(R.id.fragment_start, areaFileFragment, "SYSTEMFLIGHTTAG").commit();
        } else {
            fragmentManager.beginTransaction().show(areaFileFragment).commit();
        }
    }


    @Override
    public void hideAreaFragment() {
        // Hiding is skipped when the fragment was never created, was never added, or is already
        // hidden.
        if (areaFileFragment != null && areaFileFragment.isAdded() && !areaFileFragment.isHidden()) {
            fragmentManager.beginTransaction().hide(areaFileFragment).commit();
        }
    }


    @Override
    public void updateSetAdapter(List<Fragment> fragments) {
        // A new adapter is built only when one already exists. Before the first adapter is set,
        // this call does nothing.
        if (adapter != null) {
            adapter = new SettingPagerAdapter(this, fragmentManager, 1, fragments);
            viewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            verticalTabLayout.setupWithViewPager(viewPager);
        }
    }

    private void initMapAndCloud() {
        setupMapFragment();
        initVoiceAndCloud();
    }

    /**
     * 检查权限
     */
    public void checkPermission() {
        String[] permissions = {Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_ADMIN};
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // On Android 6.0 and later with targetSdkVersion below M, neither initialization nor a
        // permission request happens here. If the package lookup fails, targetSdkVersion stays 0
        // and follows that path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //android 6.0以上
            if (targetSdkVersion >= Build.VERSION_CODES.M) {

                //查看是否授予了权限
                //如果缺少任何一个权限,就去请求授权
                if (checkPermissionAllGranted(permissions)) {
                    //说明权限都已获取到
                    initMapAndCloud();
                } else {
                    //获取动态权限
                    ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION);
                }

            }
        } else {
            //android 6.0以下
            initMapAndCloud();
        }

    }

    /**
     * 检查是否所有权限都已授予
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Initialization runs only when every requested permission is granted. Otherwise toast 2
        // is shown and the map and cloud stay uninitialized.
        if (requestCode == REQUEST_PERMISSION) {
            boolean grant = true;
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    grant = false;
                    break;
                }
            }
            if (grant) {
                initMapAndCloud();
            } else {
                showToast(2);
            }
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

        // Request codes 0, 1 and 2 fill image slots 1 to 3 in Entity. Code 4 only records the path
        // and decodes nothing.
        if (requestCode == 0 && data != null) {
            String imagePath = Entity.img1 = getPath(data);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The last assignment leaves inJustDecodeBounds false, so decodeFile returns real
            // pixels. BitmapFactory rounds an inSampleSize of 6 down to 4, so each side is a
            // quarter of the source.
            opts.inJustDecodeBounds = true;
            opts.inSampleSize = 6;
            opts.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(imagePath, opts);
            Entity.bitmap1 = bitmap;
            // getByteCount() / 1024 / 1024 uses integer division, so an image under 1 MiB logs as
            // 0M.
            int server_log_level = bitmap.getByteCount() / 1024 / 1024;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Log.i("wechat", "压缩后图片的大小" + server_log_level + "M" + "宽度为" + width + "高度为" + height);
        }

        if (requestCode == 1 && data != null) {
            String imagePath = Entity.img2 = getPath(data);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inSampleSize = 6;
            opts.inJustDecodeBounds = false;
            bitmap2 = BitmapFactory.decodeFile(imagePath, opts);
            Entity.bitmap2 = bitmap2;
            int server_log_level = bitmap2.getByteCount() / 1024 / 1024;
            int width = bitmap2.getWidth();
            int height = bitmap2.getHeight();
            Log.i("wechat", "压缩后图片的大小" + server_log_level + "M" + "宽度为" + width + "高度为" + height);
        }

        if (requestCode == 2 && data != null) {
            String imagePath = Entity.img3 = getPath(data);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inSampleSize = 6;
            opts.inJustDecodeBounds = false;
            bitmap3 = BitmapFactory.decodeFile(imagePath, opts);
            Entity.bitmap3 = bitmap3;
            int server_log_level = bitmap3.getByteCount() / 1024 / 1024;
            int width = bitmap3.getWidth();
            int height = bitmap3.getHeight();
            Log.i("wechat", "压缩后图片的大小" + server_log_level + "M" + "宽度为" + width + "高度为" + height);
        }
        if (requestCode == 4 && data != null) {

            Entity.imgHead = getPath(data);

        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * This reads the file path from the MediaStore DATA column of the first row for the returned
     * Uri.
     */
    private String getPath(Intent data) {
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        cursor.close();
        return picturePath;
    }

    public void linkageControl() {

        ParamEntity paramEntity = ParamEntity.getInstance(this);
        DroidPlannerPrefs dpPrefs = new DroidPlannerPrefs(this);
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        wm = Float.parseFloat(paramEntity.get_SPRAY_FLOW_MU());//农药流速
        b = Float.parseFloat(paramEntity.get_AB_LINE_FD_DIST()); //作业宽幅
        fMax = Float.parseFloat(ParamEntity.getInstance(MainActivity.this).get_FLOW_SPE_MAX());
        fMin = Float.parseFloat(ParamEntity.getInstance(MainActivity.this).get_FLOW_SPE_MIN());
        int AB_LINE_SPEED = Integer.parseInt(ParamEntity.getInstance(MainActivity.this).get_AB_LINE_SPEED());

        // Because of the else-if, the stored FLOW_SPE_MIN default is read only when fMax is
        // non-zero. When both are 0, only fMax is replaced.
        if (fMax == 0) {
            fMax = Float.parseFloat(dpPrefs.getString("FLOW_SPE_MAX", "1.5"));
        } else if (fMin == 0) {
            fMin = Float.parseFloat(dpPrefs.getString("FLOW_SPE_MIN", "0.7"));
        }
        int speed = 0;
        // A zero spray flow would leave recommendSpeed with a zero divisor. In that case the
        // limits are zeroed and EntityState is not updated.
        if (wm != 0) {
            speed_max = (float) recommendSpeed(fMax, b, wm);
            speed_min = (float) recommendSpeed(fMin, b, wm);

            // Speeds are kept as tenths: the recommended value is rounded to one decimal and
            // scaled by 10. With fMax 1.5, b 5 and wm 1, recommendSpeed gives 1.5 / (5 * 0.072 *
            // 1) ≈ 4.1667, which formats as "4.2" and becomes 42.
            MAXSpeed = (int) (Float.valueOf(decimalFormat.format(speed_max)) * 10);
            MINSpeed = (int) (Float.valueOf(decimalFormat.format(speed_min)) * 10);
            // These branches hold the pair to 10..100 tenths, that is 1.0 to 10.0. Only the
            // combinations listed here are adjusted, and any other mix is left as computed.
            if (MAXSpeed > 100 && MINSpeed > 100) {
                MAXSpeed = 100;
                MINSpeed = 100;
            } else if (MAXSpeed < 10 && MINSpeed < 10) {
                MINSpeed = 10;
                MAXSpeed = 10;
            } else if (MINSpeed < 10 && (MAXSpeed < 100 && MAXSpeed > 10)) {
                MINSpeed = 10;
            } else if (MINSpeed < 10 && MAXSpeed > 100) {
                MINSpeed = 10;
                MAXSpeed = 100;
            } else if (MINSpeed > 10 && MINSpeed < 100 && MAXSpeed > 100) {
                MAXSpeed = 100;
            }

            // 将当前速度限制在推荐的最小与最大速度之间
            if (MINSpeed * 10 > AB_LINE_SPEED) {
                speed = MINSpeed;
            } else if (MAXSpeed * 10 < AB_LINE_SPEED) {
                speed = MAXSpeed;
            } else {
                speed = AB_LINE_SPEED / 10;
            }
            EntityState.getInstance().MAXSpeed = MAXSpeed;
            EntityState.getInstance().MINSpeed = MINSpeed;
        } else {
            MINSpeed = 0;
            MAXSpeed = 0;
        }

        float speed_receive = speed / 10.0F;
        Log.e("lzw", "wwwwwwwwwww:" + speed_receive);
        // The value is written back on the AB_LINE_SPEED scale, so 45 is stored as "450". When wm
        // is 0, speed stays 0 and both the stored line speed and the planned speed become 0.
        ParamEntity.getInstance(MainActivity.this).set_AB_LINE_SPEED(String.valueOf(speed * 10));

        ParamEntity.getInstance(MainActivity.this).set_SPEED_PLANNING(speed_receive);
    }

    private double recommendMu(float fMin, float distance, float sprayMu) {
        // The width is raised to at least 1 before dividing. The non-zero check uses the field b,
        // not distance.
        if (distance < 1) distance = 1;
        if (fMin != 0 && b != 0 && sprayMu != 0) {
            return fMin / (distance * 0.072 * sprayMu);
        } else {
            return 0;
        }
    }


    public void resetTime() {
        // Any pending RESET_TIME message is dropped first, so repeated calls within 500 ms produce
        // a single delayed message.
        switchHandler.removeMessages(RESET_TIME);
        Message msg = switchHandler.obtainMessage(RESET_TIME);
        switchHandler.sendMessageDelayed(msg, 500);
    }

    private double recommendSpeed(float fMin, float lineDistance, float sprayMu) {
        if (fMin != 0 && lineDistance != 0 && sprayMu != 0) {
            // The result is flow divided by (width * 0.072 * per-mu dosage). It returns 0 when any
            // input is 0, so there is never a division by zero.
            return fMin / (lineDistance * 0.072 * sprayMu);

        } else {
            return 0;
        }
    }


}
