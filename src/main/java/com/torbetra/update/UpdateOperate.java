/*
 * Singleton that turns firmware-upgrade steps into byte commands and writes them to the receiver
 * connection. Each step method stores its operation code and payload in the shared fields, builds
 * the bytes with TorbetraCommand.setUpdataFm and passes them to sendCommand, which writes only
 * while ConnectPerformer reports an open link. The fields are overwritten by every step, so they
 * always hold the values of the last call. Reboot commands and the command callback registration
 * go through the same shared objects.
 */
package com.torbetra.update;

import android.content.Context;

import com.torbetra.bluetooth.ConnectPerformer;
import com.torbetra.bluetooth.TorbetraCommand;
import com.torbetra.bluetooth.OnGpsConnectedListener;
import com.torbetra.command.UpdateCmdCallback;
import com.torbetra.network.TorbetraService;
import com.torbetra.util.L;
import com.torbetra.util.Logger;
import com.torbetra.util.U;

public class UpdateOperate {
	/**
	 * 声明该类的唯一实例：使用单例模式
	 */
	private static UpdateOperate mUpdateOperate = null;

	private Context mContext;

	/**
	 * 记录升级操作类型
	 */
	private int updataType;
	/**
	 * 记录固件信息字段－文件名
	 */
	private String fmFilename;
	/**
	 * 记录固件信息字段－文件名长度
	 */
	private int filenameLen;
	/**
	 * 记录固件信息字段－文件大小
	 */
	private String fileSize;
	/**
	 * 记录固件信息字段－文件大小长度
	 */
	private int fileSizeLen;
	/**
	 * 记录固件信息字段－包的索引
	 */
	private int nextIndex;
	/**
	 * 记录固件信息字段－包的数据
	 */
	private byte[] filedata;
	/**
	 * 记录固件信息字段－包的数据长度
	 */
	private int filedataLen;
	/**
	 * 记录固件监听反馈
	 */
	private OnGpsConnectedListener mGpsConnectedListener;

	private ConnectPerformer mConnectPerformer;

	private TorbetraCommand mCommand = null;

	private TorbetraService mTorbetraService = null;

	/**
	 * Fields start null, so every check takes the shared instance; the performer and Logger both
	 * receive this context.
	 */
	private UpdateOperate(Context context) {
		mContext = context;
		if (mConnectPerformer == null)
			mConnectPerformer = ConnectPerformer.getConnectPerformer();
		mConnectPerformer.setContext(mContext);

		if (mCommand == null)
			mCommand = TorbetraCommand.getTorbetraCommand();

		if (mTorbetraService == null)
			mTorbetraService = TorbetraService.getTorbetraService();

		Logger.setContext(mContext);
	}

	/**
	 * Built once; later calls return the same instance and ignore their Context.
	 */
	public static UpdateOperate getUpdateOperate(Context context) {
		if (mUpdateOperate == null) {
			mUpdateOperate = new UpdateOperate(context);
		}
		return mUpdateOperate;
	}

	/**
	 * 发送固件包
	 * 
	 * @param firmware
	 *            包的数据
	 * @param index
	 *            包的索引
	 * @return
	 */
	public boolean sendFM(byte[] firmware, int index) {
		// Packet step: name and size fields are blanked and the caller's index and bytes go out as
		// given; firmware must not be null, since its length is read.
		setUpdataType(2);
		fmFilename = "";
		filenameLen = 0;
		fileSize = "0";
		fileSizeLen = 0;
		nextIndex = index;
		filedata = firmware;
		filedataLen = firmware.length;

		// False without sending when no command builder exists; otherwise the result of
		// sendCommand.
		return mCommand != null ? sendCommand(mCommand.setUpdataFm(updataType, fmFilename, filenameLen, fileSize,
				fileSizeLen, nextIndex, filedata, filedataLen)) : false;
	}

	/**
	 * 获取升级操作类型
	 * 
	 * @return
	 */
	public int getUpdataType() {
		return updataType;
	}

	/**
	 * 设置升级操作类型
	 */
	public void setUpdataType(int type) {
		updataType = type;
	}

	/**
	 * 设备接收机电源
	 * 
	 * @return
	 */
	public boolean setToReboot() {
		if (mCommand != null) {
			byte[] temp = mCommand.setToReboot();
			L.i("-TorbetraCommand-setToReboot-tempLen:" + temp.length + "==temp:" + new String(temp));
			L.i("-TorbetraCommand-setToReboot==temp:" + U.Bytes2HexString(temp));
			// True only when the write succeeded; a failed write or a missing builder gives false.
			if (sendCommand(temp)) {
				L.i("-UpdateOperate-setToReboot-result:" + true);
				return true;
			}
		}
		return false;
	}

	/**
	 * 设置接收机重启
	 * 
	 * @param tiemrsleep
	 * @param count
	 * @return
	 */
	public boolean setToReboot(int tiemrsleep, int count) {

		if (mCommand != null) {
			// Sends the same reboot bytes as setToReboot() without the extra L.i calls.
			return sendCommand(mCommand.setToReboot());
		}
		return false;
	}

	/**
	 * 启动升级固件
	 * 
	 * @return
	 */
	public boolean startUpdateFM(String filename, long fileSizeLong, Integer filedatalength) {
		setUpdataType(1);
		fmFilename = filename;
		// Lengths are byte counts in the platform default charset, e.g. "fw.bin" gives 6.
		filenameLen = filename.getBytes().length;
		fileSize = U.toString(fileSizeLong);
		fileSizeLen = fileSize.getBytes().length;
		// One-byte placeholder array, paired with a declared data length of 0.
		filedata = new byte[1];
		filedataLen = 0;

		// The index goes out as a literal 0; the nextIndex field keeps whatever the last packet
		// set.
		return mCommand != null ? sendCommand(mCommand.setUpdataFm(updataType, fmFilename, filenameLen, fileSize,
				fileSizeLen, 0, filedata, filedataLen)) : false;
	}

	/**
	 * 结束升级固件
	 * 
	 * @return
	 */
	public boolean endUpdateFM() {
		setUpdataType(3);
		fmFilename = "";
		filenameLen = 0;
		fileSize = "0";
		fileSizeLen = 0;
		nextIndex = 0;
		filedata = new byte[1];
		filedataLen = 0;
		return mCommand != null ? sendCommand(mCommand.setUpdataFm(updataType, fmFilename, filenameLen, fileSize,
				fileSizeLen, nextIndex, filedata, filedataLen)) : false;
	}

	/**
	 * 查询固件升级状态
	 * 
	 * @return
	 */
	public boolean checkEndUpdateFM() {
		// Same empty fields as the end step, differing only in code 4.
		setUpdataType(4);
		fmFilename = "";
		filenameLen = 0;
		fileSize = "0";
		fileSizeLen = 0;
		nextIndex = 0;
		filedata = new byte[1];
		filedataLen = 0;
		return mCommand != null ? sendCommand(mCommand.setUpdataFm(updataType, fmFilename, filenameLen, fileSize,
				fileSizeLen, nextIndex, filedata, filedataLen)) : false;
	}

	/**
	 * 发送升级命令
	 * 
	 * @return
	 */
	public boolean setToUpdate(String filename, UpdatePackageSource updatePackageSource) {
		// The U.padRight result must yield at least 30 bytes or arraycopy throws; bytes past the
		// 30th are dropped.
		byte[] filename_byte = U.padRight(filename, 30, '\0').getBytes();

		// Layout: bytes 0 to 29 hold the name, byte 30 the source value (RTK_NETWORK gives 3),
		// byte 31 stays 0; all 32 bytes are the payload.
		byte[] nameAndSource = new byte[32];
		System.arraycopy(filename_byte, 0, nameAndSource, 0, 30);
		nameAndSource[30] = (byte) updatePackageSource.getValue();
		setUpdataType(5);
		fmFilename = "";
		filenameLen = 0;
		fileSize = "0";
		fileSizeLen = 0;
		nextIndex = 0;
		filedata = nameAndSource;
		filedataLen = nameAndSource.length;
		return mCommand != null ? sendCommand(mCommand.setUpdataFm(updataType, fmFilename, filenameLen, fileSize,
				fileSizeLen, nextIndex, filedata, filedataLen)) : false;
	}

	/**
	 * 下发数据流
	 * 
	 * @return
	 */
	public boolean sendCommand(byte[] data) {
		// Returns false without writing while the connection is closed; otherwise the write
		// result.
		if (mConnectPerformer.isOpened()) {
			return mConnectPerformer.getReceive().write(data);
		}
		return false;
	}

	public void setUpdateCmdCallback(UpdateCmdCallback updateCmdCallback) {
		// The callback goes straight to TorbetraService and is ignored when that is null.
		if (mTorbetraService != null) {
			mTorbetraService.setUpdateCmdCallback(updateCmdCallback);
		}
	}

}
