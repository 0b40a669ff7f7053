package com.torbetra.update;

/**
 * Upload callbacks; UpdateManager only logs the values it receives.
 */
public interface OnUploadProcessListener {

	/**
	 * 升级进度回调函数
	 * 
	 * @param  uploadCode 升级进程状态编码
	 * @param  uploadProgress 升级进度
	 * @param  time 当前时间
	 */
	void onUploadProcess(int uploadCode, int uploadProgress, long time);
	
	/**
	 * 升级结果回调函数
	 * 
	 * @param  code 升级状态编码
	 * @param  msg 描述信息字符串
	 */
	void onUploadResult(int code, String msg);
}
