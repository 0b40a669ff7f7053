/*
 * Lists bonded Bluetooth devices sorted by name, lets the user scan for nearby unbonded ones, and
 * hands the tapped device on through EventBus. onCreateView registers the receiver, builds the
 * list and fills it with bonded devices; if Bluetooth is off it opens system settings instead.
 * Bonded and discovered devices share one list of "name  address" rows, with a set of addresses to
 * keep discovered devices from repeating. The screen never closes itself: finish posts a
 * FINISH_BLUETOOTH_ACTIVITY event for its host to act on.
 */
package com.bravinor.store.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.util.BluetoothMsg;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;

/**
 * 蓝牙页面
 */
public class BluetoothFragment extends Fragment implements OnClickListener, OnItemClickListener {

	/**
	 * Tags the discoverable request so onActivityResult can tell its answer apart.
	 */
	private static final int REQUEST_CODE_BLUETOOTH_ON = 1313;
	/**
	 * Discoverable time in seconds, passed as EXTRA_DISCOVERABLE_DURATION.
	 */
	private static final int BLUETOOTH_DISCOVERABLE_DURATION = 250;
	private BluetoothAdapter blueAdapter = null;
	/**
	 * The adapter holds this same list, so rows added here appear after notifyDataSetChanged.
	 */
	private List<String> pairedList = new ArrayList<>();
	/**
	 * Addresses already listed; Set.add returns false for one already present.
	 */
	private Set<String> pairdSet = new HashSet<>();
	private BluetoothDeviceAdapter adapterList;

	private List<String> unPairedList = new ArrayList<>();
	private ImageButton imageButton;
	private TextView textView;
	private ProgressBar bar;
	/**
	 * Static, so the filter is built once and shared by every instance.
	 */
	private static final IntentFilter btFlilter = new IntentFilter();
	static {
		btFlilter.addAction(BluetoothDevice.ACTION_FOUND);
		btFlilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.activity_bluetooth, container, false);
		blueAdapter = BluetoothAdapter.getDefaultAdapter();
		// Paired with unregisterReceiver in onDestroy; removing either breaks the other.
		getActivity().registerReceiver(receiver, btFlilter);
		initView(view);
		initBluetooth();
		return view;
	}

	public void initView(View view) {
		ListView list = (ListView) view.findViewById(R.id.paired_devices);
		imageButton = (ImageButton) view.findViewById(R.id.button_scan);
		bar = (ProgressBar) view.findViewById(R.id.bt_scan_progress);
		textView = (TextView) view.findViewById(R.id.blue_device_list_title);
		adapterList = new BluetoothDeviceAdapter(getActivity(), pairedList);
		list.setAdapter(adapterList);
		list.setOnItemClickListener(this);
		imageButton.setOnClickListener(this);
		view.findViewById(R.id.all_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BluetoothFragment.this. finish();
			}
		});
	}

	public void initBluetooth() {
		Set<BluetoothDevice> pairedDevices = blueAdapter.getBondedDevices();
		if (blueAdapter.isEnabled()) {
			disPlayParis(pairedDevices);
		} else {
			Toast.makeText(getActivity(), "正在打开手机蓝牙", Toast.LENGTH_SHORT).show();
			// Opens the system settings page, and the finish event that follows asks the host to
			// close this screen.
			startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
			finish();
		}
	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device.getBondState() == BluetoothDevice.BOND_BONDED|| device == null)
					return;// 已配对的不添加到列表
				String deviceName = device.getName();
				if (pairedList.indexOf(deviceName) == -1) {// 防止重复添加
					// A device that discovery reports twice passes this only the first time, so it
					// gets one row.
					if (pairdSet.add(device.getAddress())) {
						pairedList.add(deviceName + "  " + device.getAddress());
						adapterList.notifyDataSetChanged();
					}
				}

			} else
			if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// Discovery has ended, so the progress bar goes and the scan button returns.
				textView.setText(R.string.select_device);
				bar.setVisibility(View.GONE);
				imageButton.setVisibility(View.VISIBLE);
				// The count includes bonded rows, so the toast shows only when nothing at all is
				// listed.
				if (pairedList.size() == 0) {
					Toast.makeText(getActivity(), R.string.none_found, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	public void disPlayParis(Set<BluetoothDevice> pairedDevices) {
		if (pairedDevices.size() > 0) {
			// Orders by name, and by address when names match, so two bonded devices with the same
			// name both stay in the set.
			Set<BluetoothDevice> sortedSet = new TreeSet<BluetoothDevice>(new Comparator<BluetoothDevice>() {
				@Override
				public int compare(BluetoothDevice o1, BluetoothDevice o2) {
					if (o1 == null || o2 == null)
						return -1;
					if (o1.getName() != null && o2.getName() != null) {
						int c = o1.getName().compareTo(o2.getName());
						return c != 0 ? c : o1.getAddress().compareTo(o2.getAddress());
					}
					return -1;
				}
			});
			sortedSet.addAll(pairedDevices);
			for (BluetoothDevice device : sortedSet) {
				pairdSet.add(device.getAddress());
				pairedList.add(device.getName() + "  " + device.getAddress());
				adapterList.notifyDataSetChanged();
			}
		}
	}

	@SuppressWarnings("unused")
	public static boolean turnOnBluetoothForce() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			return adapter.enable();
		}
		return false;
	}


	private void turnOnBluetooth() {
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// This replaces the enable action, so the request sent asks to make the device
		// discoverable for 250 seconds.
		intent.setAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION,BLUETOOTH_DISCOVERABLE_DURATION);
		startActivityForResult(intent, REQUEST_CODE_BLUETOOTH_ON);
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_BLUETOOTH_ON) {
			// A refused request closes the screen through the finish event.
			if (resultCode == Activity.RESULT_CANCELED) {
				finish();
			}
		}
	}

	public void onClick(View v) {
		// The progress bar and title stay in scanning mode until ACTION_DISCOVERY_FINISHED
		// restores them.
		bar.setVisibility(View.VISIBLE);
		textView.setText(getString(R.string.scanning));
		imageButton.setVisibility(View.GONE);
		// A running scan is cancelled first so startDiscovery begins a fresh one.
		if (blueAdapter.isDiscovering()) {
			blueAdapter.cancelDiscovery();
		}
		blueAdapter.startDiscovery();
	}


	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Discovery is stopped once a device is chosen.
		if (blueAdapter.isDiscovering()) {
			blueAdapter.cancelDiscovery();
		}
		String info = pairedList.get(position);
		// Every row ends with the 17-character address, e.g. "Printer  AA:BB:CC:DD:EE:FF" yields
		// "AA:BB:CC:DD:EE:FF".
		String address = info.substring(info.length() - 17);
		BluetoothDataControl.device = blueAdapter
				.getRemoteDevice(address);
		int type = BluetoothDataControl.device.getType();
		ParamEntity param = ParamEntity.getInstance(getActivity());
		Entity.entityFlag = false;
		// Saved as "address;name" in the preferences.
		param.setBluetoothDeviceAddress(BluetoothDataControl.device.getAddress()+";"+BluetoothDataControl.device.getName());
		EntityState state = EntityState.getInstance();
		// Mode 1 posts a connect request, first marking BLE when the device is LE; mode 2 posts
		// the address and full row text; any other mode does nothing and leaves the screen open.
		switch (state.connect_Mode) {
		case 1:
			if (type == BluetoothDevice.DEVICE_TYPE_LE) {
				BluetoothMsg.BLE_Service = true;
				connectToDrone();
			} else {
				connectToDrone();
			}
			finish();
			break;
		case 2:
			EventBus.getDefault().post(
					new MessageEventBus(MessageEventBusType.BLUETOOTH_RESULT)
							.putExtra(MessageEventBusType.BLUETOOTH_RESULT_ADDRESS,address)
							.putExtra(MessageEventBusType.ALL_BLUETOOTH_RESULT_ADDRESS,info));
			finish();
			break;
		default:
			break;
		}

	}

	private void finish(){
		EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.FINISH_BLUETOOTH_ACTIVITY));
	}

	public void connectToDrone() {
		// The extra set to true makes the toggle event ask to establish a connection.
		MessageEventBus messageEventBus = new MessageEventBus(MessageEventBusType.ACTION_TOGGLE_DRONE_CONNECTION);
		messageEventBus.putExtra(MessageEventBusType.EXTRA_ESTABLISH_CONNECTION, true);
		EventBus.getDefault().post(messageEventBus);
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
		if (blueAdapter != null) {
			blueAdapter.cancelDiscovery();
		}
		// The shared socket is closed only while connected, and is set to null only when close
		// succeeds.
		if (BluetoothDataControl.socket != null&& BluetoothDataControl.socket.isConnected()) {
			try {
				BluetoothDataControl.socket.close();
				BluetoothDataControl.socket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
		if (blueAdapter != null) {
			blueAdapter.cancelDiscovery();
		}
		// Matches the registration in onCreateView.
		getActivity().unregisterReceiver(receiver);
	}
}
