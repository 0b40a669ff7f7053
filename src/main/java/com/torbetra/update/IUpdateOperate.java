package com.torbetra.update;

import java.io.Reader;

/**
 * One updater per update kind: holds its info, checks local and remote state, runs the update and
 * notifies listeners.
 */
public interface IUpdateOperate {

	/// <summary>
	/// 获取IUpdateInfo
	/// </summary>
	/// <returns></returns>
	public UpdateInfo getUpdateInfo();

	/// <summary>
	/// 设置IUpdateInfo
	/// </summary>
	/// <returns></returns>
	public void setUpdateInfo(UpdateInfo info);

	/// <summary>
	/// 获取SoftwareUpdateInfo
	/// </summary>
	/// <returns></returns>
	public SoftwareUpdateInfo getSoftUpdateInfo();
	
	/// <summary>
	/// 设置SoftwareUpdateInfo
	/// </summary>
	/// <returns></returns>
	public void setSoftUpdateInfo(SoftwareUpdateInfo info);

	/// <summary>
	/// 获取远端更新文件路径
	/// </summary>
	/// <returns></returns>
	public String getRemoteFullPath();

	/// <summary>
	/// 获取记录更新路径的配置文件
	/// </summary>
	/// <returns></returns>
	public String getUpdateInfoURL();

	/// <summary>
	/// 解析更新信息
	/// </summary>
	/// <returns></returns>
	UpdateInfo analyzeUpdateInfo(Reader reader);

	/// <summary>
	/// 检测本地更新配置文件
	/// </summary>
	public void checkLocalUpdateInfo();

	/// <summary>
	/// 检测远端配置对应的文件是否有更新
	/// </summary>
	public boolean checkRemoteUpdate();

	/// <summary>
	/// 启动更新进程检测是否有更新，并在更新时自动进入更新，检测更新出错时不回调
	/// </summary>
	public void checkUpdate();

	/// <summary>
	/// 停止更新进程
	/// </summary>
	public void stopUpdate();

	/// <summary>
	/// 开始更新
	/// </summary>
	public void startUpdate(String fileLocalPath);

	/// <summary>
	/// 重新启动设备
	/// </summary>
	public void rebootDevice();

	/// <summary>
	/// 添加更新检查状态监听
	/// </summary>
	/// <param name="listener"></param>
	public void addUpdateCheckListener(UpdateCheckListener listener);

	/// <summary>
	/// 移除更新检查状态监听
	/// </summary>
	/// <param name="listener"></param>
	public void removeUpdateCheckListener(UpdateCheckListener listener);

	/// <summary>
	/// 添加更新进程监听
	/// </summary>
	public void addOnUploadListener(OnUploadProcessListener listener);

	/// <summary>
	/// 移除更新进程监听
	/// </summary>
	/// <param name="listener"></param>
	public void removeUploadListener(OnUploadProcessListener listener);

}
