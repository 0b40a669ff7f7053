package com.bravinor.store.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameter;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameters;
import com.bravinor.store.lib.util.api.ApiListener;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.main.exportfile.ExcelUtil;
import com.bravinor.store.main.importfile.ExtraVoiceInfo;
import com.bravinor.store.main.main.MainContract;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends DroidPlannerActivity implements MainContract.View, ApiListener, View.OnClickListener, Serializable {
    private String filePath;
    private Map<String, Double> changedParameMapAll;
    private SlidingUpPanelLayout mLayout;
    private LinearLayout info_panel, linearLayout_vi;
    private MyProgressDialog custom1;
    int num;

    private void languageChoose(){
        // Language values 0 to 4 map straight to num; any other value leaves num at its previous
        // value, which defaults to 0.
        if (ParamEntity.getInstance(getApplication()).get_languageValue() == 0){
            num = 0;
        }else if (ParamEntity.getInstance(getApplication()).get_languageValue() == 1){
            num = 1;
        }else if (ParamEntity.getInstance(getApplication()).get_languageValue() == 2){
            num = 2;
        }else if (ParamEntity.getInstance(getApplication()).get_languageValue() == 3){

            num = 3;
        }else if (ParamEntity.getInstance(getApplication()).get_languageValue() == 4){

            num = 4;
        }
        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                .setTitle(getString(R.string.is_restart))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LocaleUtil.changeAppLanguage(MainActivity.this, num);
                        // Below Android N the activity is not recreated, so the new language only
                        // appears once the screen is rebuilt some other way.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            recreate();
                        }

                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        dialog.show();
    }
    private Locale getLocal(Context context) {
        Locale locale = null;
        // Values outside 0 to 4 match no case and return null.
        switch (ParamEntity.getInstance(context).get_languageValue()) {
            case 0:
                locale = Locale.SIMPLIFIED_CHINESE;
                Log.e("lzw","语言类似11:"+Locale.SIMPLIFIED_CHINESE.getCountry());
                break;
            case 1:
                locale = Locale.TAIWAN;
                Log.e("lzw","语言类似:"+Locale.TRADITIONAL_CHINESE.getCountry());
                break;
            case 2:
                locale = Locale.ENGLISH;
                break;
            case 3:
                locale = Locale.KOREA;
                break;
            case 4:
                locale = Locale.JAPANESE;
                break;
        }
        return locale;
    }

    public void exportExcel(Context context){
        // filePath must be set before this is called, or new File throws on null.
        File file = new File(filePath);
        if(file.exists()){
            deleteFile(file);
        }

        String[] title = { "name", "data"};
        ParameterExportUtil parmaterUtil = new ParameterExportUtil(context);
        ExcelUtil.initExcel("/sdcard/BoyingGCS/Data/parameters.xls", "AllParameters",
                title);
        parmaterUtil.loadingParameters("/sdcard/BoyingGCS/Data/parameters.xls");
        custom1 = new MyProgressDialog(MainActivity.this, R.style.CustomTheme1);
        // The progress dialog is created after export has started and is kept in custom1.
        custom1.show();
    }

    /**
     * 删除文件
     */
    private void deleteFile(File file) {
        // Directories are emptied recursively, but only plain files are deleted, so the
        // directories themselves remain.
        if (file.isDirectory()) {
            File files[] = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
        } else {
            if (file.exists()) {
                file.delete();
            }
        }
    }
    private List<ExtraVoiceInfo> importExcel(Context context){
        Workbook rwb;
        Cell cell;
        List<ExtraVoiceInfo> zidingyiBeans = new ArrayList<ExtraVoiceInfo>();
        try {
            if (fileIsExists("/sdcard/BoyingGCS/Data/parameters.xls"))
            {
                //获取该文件的输入流
                InputStream stream = new FileInputStream("/sdcard/BoyingGCS/Data/parameters.xls");
                rwb = Workbook.getWorkbook(stream);
                // 获取Excel文件的Sheet数量
                rwb.getNumberOfSheets();
                //获取工作表，可以通过索引和名称获取
                Sheet sheet = rwb.getSheet(0);
                int rowNum = sheet.getRows();
                // Row 0 is the header row ("name", "data" as written by exportExcel), so reading
                // starts at row 1; column 0 holds the name and column 1 the value.
                for (int j = 1; j < rowNum; j++) {
                    //获取单元格，可以通过行列索引（注意，两者索引都是从0开始），也可以通过坐标（例如“A5”、“C10”）
                    cell = sheet.getCell(0,j);
                    String name = cell.getContents();
                    Cell cell1 = sheet.getCell(1, j);
                    String data = cell1.getContents();
                    ExtraVoiceInfo zidingyiBean = new ExtraVoiceInfo( name,  data);
                    Log.e("lzw", "name:"+name+"---"+data);
                    zidingyiBeans.add(zidingyiBean);
                }
                ParameterExportUtil parameterExportUtil = new ParameterExportUtil(context);
                // The parameters are written only after every row has been read; an exception on
                // any row skips the write entirely and returns the rows read so far.
                writeParameters(new Parameters(parameterExportUtil.importData(zidingyiBeans)));
                //关闭文件
                rwb.close();
            }
        } catch (Exception e) {
        }
        return zidingyiBeans;
    }
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                // The toast is shown on the current thread, so this must be called from the UI
                // thread.
                Toast.makeText(this, "导入文件不存在！",Toast.LENGTH_SHORT).show();
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }
    private void writeParameters(final Parameters parameters) {
        final com.bravinor.store.lib.com.o3dr.android.client.Drone drone = getDrone();
        // Parameter writing runs off the UI thread; results go back through the login handler as
        // message 6 on success, 5 on a failed write and 0 when the drone is not connected.
        new Thread(new Runnable() {
            public void run() {
                // The connection state is read inside the worker thread, at write time, not when
                // the write was requested.
                if (drone.isConnected()) {
                    if (drone.writeParameters(parameters)) {
                        getHandlerLogin().sendEmptyMessage(6);
                        speak(2);
                        for (Parameter parameter : parameters.getParameters()){
                            // Only a write that succeeded is recorded in the changed-parameter
                            // map, keyed by parameter name, so a later write of the same name
                            // overwrites the earlier value.
                            changedParameMapAll.put(parameter.getName(),parameter.getValue());
                        }
                    }else {
                        speak(3);
                        getHandlerLogin().sendEmptyMessage(5);
                    }

                } else {
                    getHandlerLogin().sendEmptyMessage(0);

                }
            }
        }).start();
    }
    /**
     * 开启语音播报时发送参数播报事件
     */
    public void speak(int num) {
        // Announcements are sent only when the speech setting is exactly the string "1.0".
        if (ParamEntity.getInstance(getApplication()).get_SPEECH_BROAD().equals("1.0")) {
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.PARAMETER_EXPORT_SUCCESSFULLY).putExtra("num", num));
        }
    }
    /**
     * 根据手机分辨率从dp转成px
     */
    private int getDensity(float px) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which becomes 28.
        return (int) (px * dm.density + 0.5f);
    }


    @Override
    public void slideHidden() {
        if (mLayout != null){
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }

    @Override
    public void slideshow() {
        if (mLayout != null){
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Override
    public void slideHideshow() {
        if (mLayout != null){
            // Toggles between hidden and collapsed; any other state, such as expanded, goes to
            // hidden.
            if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN){
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }else {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }

        }
    }

    private void initPlaneViews() {
        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        info_panel = (LinearLayout) findViewById(R.id.info_panel);
        info_panel.setClickable(false);
        info_panel.setEnabled(false);
        mLayout.setClipPanel(false);//多余隐藏部分显示

        /** 拦截点击事件 */
        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        linearLayout_vi = (LinearLayout) findViewById(R.id.linear_view_visible_gone);
        linearLayout_vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                        // The info panel is hidden while the sliding panel is fully expanded and
                        // shown again once it starts being dragged down from expanded.
                        if (newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)){
                            info_panel.setVisibility(View.GONE);

                        } else if (previousState.equals(SlidingUpPanelLayout.PanelState.EXPANDED) && newState.equals(SlidingUpPanelLayout.PanelState.DRAGGING)){
                            info_panel.setVisibility(View.VISIBLE);
                            //从展开状态拖动时，刷新显示的数据项
                            if (EntityState.getInstance().list.size() <= 6) {
                                    for (int i = 0; i < EntityState.getInstance().list.size(); i++) {
                                        // Each list entry must be an integer string, or
                                        // Integer.valueOf throws.
                                        switchDisplayData(i, Integer.valueOf(EntityState.getInstance().list.get(i)));
                                    }
                                    for (int i = EntityState.getInstance().list.size(); i < 6; i++) {
                                        switchHiddenData(i);
                                    }
                            }
                        }
            }
        });

    }
}
