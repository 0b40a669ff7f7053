/*
 * A popup for choosing how to connect, with two tabs sharing one RecyclerView: four connection
 * types and a device list, each in its own ConnectDeviceAdapter. A pick stores a select_device
 * code and a CONNECTTYPE string in ParamEntity and mirrors the type in EntityState.connectType,
 * except for one device entry. It then posts VIDEO_VIEW_SWITCH (except that entry) and
 * CONNECT_DEVICE on EventBus and dismisses. The static isShowConnect flag rises when a window is
 * built and falls in dismiss, which also calls an optional OnClickImp.
 */
package com.bravinor.store.flight.connect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ConnectPopupWindow extends PopupWindow {

    private ArrayList<String> list = new ArrayList<>();
    private ArrayList<String> connectTypes = new ArrayList<>();
    public OnClickImp mOnClickImp;
    /**
     * Static, so it is shared by all instances. It is true from construction, not from showing,
     * until any instance's dismiss.
     */
    public static boolean isShowConnect = false;
    private View view;
    private ParamEntity paramEntity;
    private LinearLayout llDevice;
    private TextView tvPlane;
    private TextView tvDevice;
    private RecyclerView rvListDetail;
    private ConnectDeviceAdapter deviceAdapter;
    private ConnectDeviceAdapter adapter;
    private Context context;
    private ListView listView;

    public ConnectPopupWindow(Context context) {
        this(context, FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    private ConnectPopupWindow(Context context,
                               int width, int height) {
        this.context = context;
        // The width is fixed at 300 dp, converted by dip2px, and the height wraps content.
        this.setWidth(dip2px(context, 300));
        this.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        paramEntity = ParamEntity.getInstance(context);
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        // With setOutsideTouchable, a background drawable, even an empty one, is what lets an
        // outside touch dismiss a PopupWindow on older platform versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_connect_device, null, false);
        // initData calls view.findViewById, so the inflate above must come first.
        initData(list);
        this.setContentView(view);
    }

    private void initData(List<String> list) {
        isShowConnect = true;
        // Row order matters: the position switch in deviceAdapter maps each index to a select_device
        // code. Inserting or reordering entries changes which code is stored.
        this.list.add("云卓双频");
        this.list.add("SIYI双频");
        this.list.add("SIYI单频");
        this.list.add("RTK机载端");
        this.list.add("RTK测绘");
        this.list.add("MX450");
        this.list.add("北斗伴侣");
        this.list.add("双频打点");
        this.list.add("普通手持");
        this.list.add(context.getString(R.string.connect_RTK_base_station));
        this.list.add("SIYI手持");
        // This order also matters. The adapter listener treats index 0 as Bluetooth, 1 and 2 as
        // CONNECTTYPE "4" and "2", and 3 as USB.
        connectTypes.add("蓝牙");
        connectTypes.add("H12");
        connectTypes.add("H16");
        connectTypes.add("OTG");
        llDevice = view.findViewById(R.id.ll_device);
        tvPlane = view.findViewById(R.id.tv_plane);
        tvDevice = view.findViewById(R.id.tv_device2);
        rvListDetail = view.findViewById(R.id.rv_list_detail);
        // Opens on the connection-type tab in one column; the device tab switches to two columns.
        rvListDetail.setLayoutManager(new GridLayoutManager(context, 1));
        adapter = new ConnectDeviceAdapter(context, connectTypes);
        rvListDetail.setAdapter(adapter);
        llDevice.setBackgroundResource(R.drawable.imag_plane);
        deviceAdapter = new ConnectDeviceAdapter(context, this.list);
        tvPlane.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the plane tab stores device code 0 at once, before any row is picked.
                // The device tab stores nothing until an entry is chosen.
                paramEntity.set_select_device(0);
                tvDevice.setTextColor(Color.parseColor("#666666"));
                tvPlane.setTextColor(Color.parseColor("#ffffff"));
                llDevice.setBackgroundResource(R.drawable.imag_plane);
                // A new layout manager on each tab switch lets the column count follow the tab.
                rvListDetail.setLayoutManager(new GridLayoutManager(context, 1));
                rvListDetail.setAdapter(adapter);
            }
        });
        tvDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvPlane.setTextColor(Color.parseColor("#666666"));
                tvDevice.setTextColor(Color.parseColor("#ffffff"));
                llDevice.setBackgroundResource(R.drawable.imag_cehui);
                rvListDetail.setLayoutManager(new GridLayoutManager(context, 2));
                rvListDetail.setAdapter(deviceAdapter);
            }
        });

        adapter.setOnItemClickListener(new ConnectDeviceAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Every connection-type pick first resets select_device to 0, the code
                // PointSelectionFragment's aircraft option accepts.
                paramEntity.set_select_device(0);
                switch (position) {
                    case 0:
                        connectTypeBlueTooth();
                        break;
                    case 1://H12
                        // Position 1 stores the string "4" and the int 4, and position 2 stores
                        // "2" and 2. Positions 0 and 3 go through the helpers, which do the same
                        // for 0 and 1.
                        paramEntity.set_CONNECTTYPE("4");
                        EntityState.getInstance().connectType = 4;
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.VIDEO_VIEW_SWITCH));
                        break;
                    case 2://H16
                        paramEntity.set_CONNECTTYPE("2");
                        EntityState.getInstance().connectType = 2;
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.VIDEO_VIEW_SWITCH));
                        break;
                    case 3://OTG
                        connectByUsb();
                        break;
                    default:
                        break;
                }
                // Posted for every position, including unmatched ones, after the type is stored.
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CONNECT_DEVICE));
                dismiss();
            }

            @Override
            public void onlongClick(int position) {

            }
        });

        deviceAdapter.setOnItemClickListener(new ConnectDeviceAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Positions 1 and 2 both store code 3 and differ only in transport: Bluetooth for
                // 1, USB for 2.
                switch (position) {
                    case 0:
                        paramEntity.set_select_device(4);
                        connectTypeBlueTooth();
                        break;
                    case 1:
                        paramEntity.set_select_device(3);
                        connectTypeBlueTooth();
                        break;
                    case 2:
                        paramEntity.set_select_device(3);
                        connectByUsb();
                        break;
                    case 3:
                        paramEntity.set_select_device(5);
                        connectTypeBlueTooth();
                        break;
                    case 4:
                        paramEntity.set_select_device(2);
                        connectTypeBlueTooth();
                        break;
                    case 5:
                        // This entry sets CONNECTTYPE "4" but leaves EntityState.connectType as it
                        // was and posts no VIDEO_VIEW_SWITCH.
                        paramEntity.set_select_device(9);
                        paramEntity.set_CONNECTTYPE("4");
                        break;
                    case 6:
                        paramEntity.set_select_device(7);
                        connectTypeBlueTooth();
                        break;
                    case 7:
                        paramEntity.set_select_device(8);
                        connectTypeBlueTooth();
                        break;
                    case 8:
                        paramEntity.set_select_device(1);
                        // Only this entry resets EntityState.isSiYiPoint; every other entry leaves
                        // it as it was.
                        EntityState.getInstance().isSiYiPoint = false;
                        connectTypeBlueTooth();
                        break;
                    case 9:
                        paramEntity.set_select_device(10);
                        connectTypeBlueTooth();
                        break;
                    case 10:
                        paramEntity.set_select_device(6);
                        connectTypeBlueTooth();
                        break;

                    default:
                        break;
                }
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CONNECT_DEVICE));
                dismiss();
            }

            @Override
            public void onlongClick(int position) {

            }
        });

    }

    private void connectByUsb() {
        // Keeps the stored CONNECTTYPE and EntityState.connectType in step (both 1), then asks
        // subscribers to switch the video view.
        paramEntity.set_CONNECTTYPE("1");
        EntityState.getInstance().connectType = 1;
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.VIDEO_VIEW_SWITCH));
    }

    private void connectTypeBlueTooth() {
        // Same as connectByUsb, but with the value 0 for both the stored string and the int.
        EntityState.getInstance().connectType = 0;
        paramEntity.set_CONNECTTYPE("0");
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.VIDEO_VIEW_SWITCH));
    }


    @Override
    public void dismiss() {
        // Every item handler ends here, as does a touch outside the popup. The flag is cleared
        // after super.dismiss, and then the listener is told.
        super.dismiss();
        isShowConnect = false;
        if (mOnClickImp != null) {
            mOnClickImp.onDismiss();
        }
    }

    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel. At density 2.75, 300 dp gives
        // 825.5, which becomes 825; at 1.5 it gives 450.5, which becomes 450.
        return (int) (dpValue * scale + 0.5f);
    }

    public interface OnClickImp {
        void onClickItem(int type);

        void onDismiss();
    }

    /**
     * Optional; when it is set, dismiss calls its onDismiss.
     */
    public void setClick(OnClickImp onClickImp) {
        this.mOnClickImp = onClickImp;
    }

}
