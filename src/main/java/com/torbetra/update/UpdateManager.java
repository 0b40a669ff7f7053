/*
 * Singleton registry of update handlers (IUpdateOperate) keyed by update type. addFWUpdater builds
 * RTK and board firmware records from CommandStructure readings, registers them through
 * addUpdateInfo, then starts a 10-second timer that hands a data-link check to mHandler.
 * clearFMUpdater stops that timer and drops every non-software handler. checkSoftwareUpdate reuses
 * or creates the software handler and starts its check. The manager subscribes to each handler it
 * adds and unsubscribes once a handler has left the list.
 */
package com.torbetra.update;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torbetra.command.CommandStructure;
import com.torbetra.util.L;
import com.torbetra.util.U;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateManager implements OnUploadProcessListener, UpdateCheckListener {
	private static String TAG = "UpdateManager";
	/**
	 * Created once by getInstance; later calls ignore their Context argument.
	 */
	private static UpdateManager instance = null;
	/**
	 * When false, addFWUpdater does nothing and checkSoftwareUpdate reports no update straight to
	 * its listener.
	 */
	public boolean IsCheckUpdate = true;
	/**
	 * Handlers this manager listens on; getUpdater and addUpdateInfo scan it from the end, so the
	 * last matching entry is the one found.
	 */
	final List<IUpdateOperate> updateList = new ArrayList<IUpdateOperate>();
	/**
	 * Non-null only while the data-link poll runs; clearFMUpdater sets it back to null so a later
	 * addFWUpdater can start a new one.
	 */
	private Timer mTimer;
	private Context mContext;

	public UpdateManager(Context context) {
		mContext = context;
	}

	public static UpdateManager getInstance(Context context) {
		if (instance == null)
			instance = new UpdateManager(context);
		return instance;
	}

	public void addFWUpdater() {
		if (IsCheckUpdate) {
			addFWUpdate();
			addBFWUpdate();

			// 开启定时器定期检测数据链模式
			if (mTimer == null) {
				mTimer = new Timer();
				// First run at once, then every 10000 ms on the Timer's own thread, so the result
				// goes to mHandler as a Boolean in message.obj.
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						try {
							Message message = Message.obtain();
							message.obj = (CommandStructure.getCommandStructure().getDataLinkMode() == 4);
							mHandler.sendMessage(message);
						} catch (Exception e) {
							L.e(e);
						}
					}
				}, 0, 10000);
			}
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			for (int i = updateList.size() - 1; i >= 0; i--) {

			}
		}
	};

	private void addBFWUpdate() {

		// A reading of 0 skips the board firmware record entirely.
		double ver = U.toDouble(CommandStructure.getCommandStructure().getGpsFirmWare());
		// 非RTK接收机主板需升级
		if (ver != 0) {
			UpdateInfo updateInfo = new UpdateInfo();
			// Board style picks the storage subfolder and board type the tag; the record starts
			// with newVersion 0.
			updateInfo.subDir = getBoardStyle();
			updateInfo.currentTag = getBoardType();
			updateInfo.updateType = UpdateType.BoardFirmware;
			updateInfo.currentVersion = ver;
			addUpdateInfo(updateInfo);
		}
	}

	/***
	 * RTK接收机固件升级
	 */
	private void addFWUpdate() {
		UpdateInfo updateInfo = new UpdateInfo();
		// Device type is both the subfolder and, through getMachineCode, the source of the tag.
		updateInfo.subDir = getSubDir();
		updateInfo.updateType = UpdateType.RTKFirmware;
		updateInfo.currentTag = getMachineCode();
		updateInfo.currentVersion = CommandStructure.getCommandStructure().getFirmwareVersion();
		addUpdateInfo(updateInfo);
	}

	/// <summary>
	/// 添加更新处理对象
	/// </summary>
	/// <param name="operate">IUpdateOperate</param>
	private void addUpdater(IUpdateOperate operate) {
		// Skips null and handlers already present; the manager subscribes as check listener before
		// the handler joins the list.
		if (!updateList.contains(operate) && operate != null) {
			operate.addUpdateCheckListener(this);
			updateList.add(operate);
		}
	}

	private String getBoardStyle() {
		return CommandStructure.getCommandStructure().getBoardStyle();
	}

	public String getBoardType() {
		return "" + CommandStructure.getCommandStructure().getBoardType();
	}

	public String getMachineCode() {
		String subDir = getSubDir();
		// Case-insensitive: a device type of "ubase" gives "108", "SKY2" gives "113", anything
		// else "0".
		if (subDir.equalsIgnoreCase("UBase")) {
			return "108";
		} else if (subDir.equalsIgnoreCase("sky2")) {
			return "113";
		} else {
			return "0";
		}
	}

	public String getSubDir() {
		return CommandStructure.getCommandStructure().getDeviceType();
	}

	public IUpdateOperate getUpdater(UpdateType type) {
		for (int i = updateList.size() - 1; i >= 0; i--) {
			// Software handlers are matched on getSoftUpdateInfo, all others on getUpdateInfo;
			// null when no handler has the type.
			if (type == UpdateType.Software) {
				if (updateList.get(i).getSoftUpdateInfo().updateType == type) {
					return updateList.get(i);
				}
			} else {
				if (updateList.get(i).getUpdateInfo().updateType == type) {
					return updateList.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * 清理固件升级器
	 */
	public void clearFMUpdater() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		// Walks backwards so removing an entry does not shift the ones still to visit; software
		// handlers stay.
		for (int i = updateList.size() - 1; i >= 0; i--) {
			if (updateList.get(i).getUpdateInfo().updateType != UpdateType.Software)
				updateList.remove(i);
		}
	}

	/// <summary>
	/// 检测软件升级
	/// </summary>
	/// <param name="listener">UpdateCheckListener</param>
	public void checkSoftwareUpdate(UpdateCheckListener listener) {
		// With checks disabled the listener gets onNoUpdate(null) at once and no handler is
		// touched; a null listener is then skipped.
		if (IsCheckUpdate) {
			IUpdateOperate operate = getUpdater(UpdateType.Software);
			if (operate == null)
				operate = new IUpdateOperateImp(mContext, UpdateType.Software);
			addUpdater(operate);
			// The caller's listener is added next to the manager's own subscription from
			// addUpdater.
			operate.addUpdateCheckListener(listener);
			operate.checkUpdate();
		} else if (listener != null) {
			listener.onNoUpdate(null);
		}
	}

	/// <summary>
	/// 有更新时的操作
	/// </summary>
	/// <param name="update">IUpdateOperate</param>
	/// <returns></returns>
	public boolean onHaveUpdate(IUpdateOperate update) {
		// Returns true and unsubscribes only when the handler is no longer in updateList; a
		// handler still listed keeps the manager and gets false.
		if (!updateList.contains(update)) {
			update.removeUpdateCheckListener(this);
			return true;
		} else
			return false;
	}

	/// <summary>
	/// 无更新时的操作
	/// </summary>
	/// <param name="update">IUpdateOperate</param>
	/// <returns></returns>
	public boolean onNoUpdate(IUpdateOperate update) {
		// Same rule as onHaveUpdate.
		if (!updateList.contains(update)) {
			update.removeUpdateCheckListener(this);
			return true;
		} else
			return false;
	}

	/**
	 * 添加更新处理对象。
	 * 
	 * @param info
	 */
	public synchronized IUpdateOperate addUpdateInfo(UpdateInfo info) {
		int i;
		// Same-type handlers are checked from the end: one with a lower newVersion is dropped and
		// the scan goes on, one with a pending update blocks the new record (null), any other is
		// returned in place of it.
		for (i = updateList.size() - 1; i >= 0; i--) {
			if (updateList.get(i).getUpdateInfo().updateType == info.updateType) {
				// compareTo scales the difference by 100 and truncates: 2.1 against 2.0 gives 10
				// and keeps the existing handler, while 2.004 against 2.0 gives 0 and counts as
				// equal. Records from addFWUpdate carry newVersion 0, so a handler whose
				// newVersion is positive is kept rather than replaced.
				if (updateList.get(i).getUpdateInfo().compareTo(info) < 0) {
					updateList.remove(i);
				} else if (updateList.get(i).getUpdateInfo().haveUpdate()) {
					// 新版本已有更新！
					return null;
				} else {
					return updateList.get(i);
				}
			}
		}

		IUpdateOperate operate = null;
		// Only RTKFirmware, Software and BoardFirmware get a handler; any other type returns null
		// without touching updateList.
		switch (info.updateType) {

		case RTKFirmware:
			operate = new IUpdateOperateImp(mContext, UpdateType.RTKFirmware);
			L.i(TAG + " addUpdateInfo:" + info.toString());
			operate.setUpdateInfo(info);
			break;
		case Software:
			operate = new IUpdateOperateImp(mContext, UpdateType.Software);
			// Software handlers always receive a SoftwareUpdateInfo; a plain record is copied with
			// its version codes reset to 0.
			if (info instanceof SoftwareUpdateInfo)
				operate.setUpdateInfo(info);
			else
				operate.setUpdateInfo(new SoftwareUpdateInfo(info));
			break;
		case BoardFirmware:
			operate = new IUpdateOperateImp(mContext, UpdateType.BoardFirmware);
			operate.setUpdateInfo(info);
			break;
		default:
			break;
		}
		if (operate != null)
			addUpdater(operate);
		return operate;
	}

	@Override
	public void onUploadProcess(int uploadCode, int uploadProgress, long time) {
		// Progress and time go to L.i and nothing else happens; onUploadResult below does the same
		// with code and message.
		L.i(TAG + " onUploadProcess-uploadProgress:" + uploadProgress + ";time:" + time);
	}

	@Override
	public void onUploadResult(int uploadCode, String uploadMsg) {
		L.i(TAG + " onUploadResult-uploadCode:" + uploadCode + ";uploadMsg:" + uploadMsg);
	}

}
