/*
 * Extends the update record with integer version codes, so software updates compare and decide by
 * whole-number codes instead of the parent's decimal versions. Both constructors start the codes
 * at zero, and the copying one takes the remaining fields through the parent's copy constructor.
 */
package com.torbetra.update;

import android.text.TextUtils;

public class SoftwareUpdateInfo extends UpdateInfo {

	/// <summary>
	/// 当前版本号
	/// </summary>
	public int currentVersionCode;

	/// <summary>
	/// 最新版本号
	/// </summary>
	public int newVersionCode;

	public SoftwareUpdateInfo() {
		super();
		currentVersionCode = 0;
		newVersionCode = 0;
	}

	/// <summary>
	/// 拷贝UpdateInfo
	/// </summary>
	/// <param name="info">IUpdateInfo</param>
	public SoftwareUpdateInfo(UpdateInfo info) {
		// Codes are reset even when copying, because a plain UpdateInfo carries none; unless they
		// are set afterwards, haveUpdate sees 0 > 0 and returns false.
		super(info);
		currentVersionCode = 0;
		newVersionCode = 0;
	}

	/// <summary>
	/// 升级信息比较
	/// </summary>
	/// <param name="other">IUpdateInfo</param>
	/// <returns></returns>
	public int compareTo(UpdateInfo other) {
		// Difference of the new codes, e.g. 12 against 10 gives 2; any record that is not a
		// SoftwareUpdateInfo counts as smaller and gives 1.
		if (other instanceof SoftwareUpdateInfo)
			return this.newVersionCode - ((SoftwareUpdateInfo) other).newVersionCode;
		else
			return 1;
	}

	/// <summary>
	/// 是否需要更新
	/// </summary>
	/// <returns></returns>
	@Override
	public boolean haveUpdate() {
		// Decided by the integer codes only; the inherited decimal versions play no part here.
		return (newVersionCode > currentVersionCode);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("name:" + name + "\r\n");
		builder.append("newVersionCode:" + newVersionCode + "\r\n");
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
}
