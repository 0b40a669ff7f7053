package com.torbetra.update;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Version and file description for one update kind; ordering and haveUpdate use the double version
 * fields.
 */
public class UpdateInfo implements Cloneable, Comparable<UpdateInfo> {

	/// <summary>
	/// 是否来自设备
	/// </summary>
	public boolean isFromDevice;

	/// <summary>
	/// 升级文件类型
	/// </summary>
	public UpdateType updateType = UpdateType.Unknown;

	/// <summary>
	/// 是否本地升级
	/// </summary>
	public boolean localUpdate = false;

	/// <summary>
	/// 升级文件存储子路径
	/// </summary>
	public String subDir = "";

	/// <summary>
	/// 当前版本标识
	/// </summary>
	public String currentTag = "";

	/// <summary>
	/// 当前版本号
	/// </summary>
	public double currentVersion;

	/// <summary>
	/// 当前版本名称
	/// </summary>
	public String currentVersionName = "";

	/// <summary>
	/// 更新文件版本标识
	/// </summary>
	public String remoteTag = "";

	/// <summary>
	/// 最新版本号
	/// </summary>
	public double newVersion;

	/// <summary>
	/// 最新版本名称
	/// </summary>
	public String newVersionName = "";

	/// <summary>
	/// 远程升级文件名称
	/// </summary>
	public String name = "";

	/// <summary>
	/// 记录是否强制下载
	/// </summary>
	public boolean forceDownload = false;

	/// <summary>
	/// 记录是否强制升级
	/// </summary>
	public boolean forceUpdate = false;

	/// <summary>
	/// 记录更新文件MD5编码
	/// </summary>
	public String md5;

	/// <summary>
	/// 更新信息列表
	/// </summary>
	public List<String> updateInfo = new ArrayList<String>();

	/// <summary>
	/// 记录是否已进行过初始化
	/// </summary>
	public boolean isDetail;

	public UpdateInfo() {
		localUpdate = false;
		updateType = UpdateType.Unknown;
		currentVersion = 0;
		currentVersionName = "";
		newVersionName = "";
		newVersion = 0;
		subDir = "";
		currentTag = "";
		name = "";
		remoteTag = "";
		forceDownload = false;
		forceUpdate = false;
		updateInfo = new ArrayList<String>();
	}

	/**
	 * Copies every field except isFromDevice and isDetail; updateInfo gets a new list with the
	 * same strings.
	 */
	public UpdateInfo(UpdateInfo info) {
		updateType = info.updateType;
		currentVersion = info.currentVersion;
		currentVersionName = info.currentVersionName;
		subDir = info.subDir;
		localUpdate = info.localUpdate;
		currentTag = info.currentTag;
		remoteTag = info.remoteTag;
		newVersion = info.newVersion;
		newVersionName = info.newVersionName;
		name = info.name;
		forceDownload = info.forceDownload;
		forceUpdate = info.forceUpdate;
		md5 = info.md5;
		updateInfo.clear();
		updateInfo.addAll(info.updateInfo);
	}

	/// <summary>
	/// 拷贝
	/// </summary>
	/// <returns></returns>
	public Object clone() {
		return new UpdateInfo(this);
	}

	/// <summary>
	/// 升级信息比较
	/// </summary>
	/// <param name="other">IUpdateInfo</param>
	/// <returns></returns>
	public int compareTo(UpdateInfo other) {
		// Scaled by 100 and truncated, so versions closer than 0.01 compare equal, e.g. 1.005
		// against 1.0 gives 0.
		return (int) ((this.newVersion - other.newVersion) * 100);
	}

	/// <summary>
	/// 是否需要更新
	/// </summary>
	/// <returns></returns>
	public boolean haveUpdate() {
		return newVersion > currentVersion;
	}

	/// <summary>
	/// 获取更新信息对应的字符串（便于打印日志）
	/// </summary>
	/// <returns></returns>
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("name:" + name + "\r\n");
		builder.append("version:" + newVersion + "\r\n");
		for (String info : updateInfo)
			builder.append("updateInfo:" + info + "\r\n");
		builder.append("forceUpdate:" + (forceUpdate ? "1" : "0") + "\r\n");
		builder.append("forceDownload:" + (forceDownload ? "1" : "0") + "\r\n");
		builder.append("md5:" + md5 + "\r\n");
		if (!TextUtils.isEmpty(remoteTag)) {
			builder.append("type:" + TextUtils.isEmpty(remoteTag));
		}
		return builder.toString();
	}

	/// <summary>
	/// 更新升级信息
	/// </summary>
	/// <param name="info"></param>
	public void updateInfoFromDevice(UpdateInfo info) {
		// Shares the source's updateInfo list instead of copying it, and marks the info as device
		// sourced and detailed.
		this.name = info.name;
		this.updateType = info.updateType;
		this.forceUpdate = info.forceUpdate;
		this.updateInfo = info.updateInfo;
		this.forceDownload = info.forceDownload;
		this.newVersion = info.newVersion;
		this.isFromDevice = true;
		this.isDetail = true;
	}

}
