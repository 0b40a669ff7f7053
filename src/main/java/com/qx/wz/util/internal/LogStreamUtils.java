package com.qx.wz.util.internal;

import android.os.Environment;
import android.text.TextUtils;

import com.qx.wz.util.WzUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogStreamUtils {
	private static final String TAG = "LogStreamUtils";
	// 是否创建保存日志文件
	public static boolean isLogSave;

	/**
	 * 创建输出日志文件.
	 * @param logType 日志类型，作为文件名后缀
	 * @return 追加写入的输出流，未开启或失败时为 null
	 */

	public static OutputStream createLogStream(String logType) {
		// Logging to files is off unless isLogSave is set, and every create method returns null
		// then.
		if (!isLogSave) {
			return null;
		}
		if (TextUtils.isEmpty(logType)) {
			return null;
		}
		try {
			File dir = Environment
					.getExternalStorageDirectory();
			// Logs live under BDJL/location on external storage, which needs storage permission.
			File dirPath = new File(dir.getAbsolutePath()
					+ "/BDJL/location/");
			if (!dirPath.exists()) {
				dirPath.mkdirs();
			}
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			String date = df.format(new Date());
			// No separator between date and type, e.g. "20240101nmea"; a new file starts each day
			// and later calls append to it.
			File file = new File(dirPath.getAbsolutePath() + "/" + date
					+ logType);

			if (!file.exists()) {
				file.createNewFile();
			}
			return new FileOutputStream(file, true);
		} catch (Exception e) {
			// Reported through Ulog, so the failure is silent unless Ulog.isDebug is set.
			Ulog.d(TAG, " Failed to create log file "+ WzUtils.getExceptionMsg(e));
		}
		return null;
	}

	/**
	 * 创建 观察数据 日志文件.
	 * @return  OutputStream
	 */
	public static OutputStream createObserveLogStream() {
		return createLogStream("observe");
	}

	/**
	 * 创建 观察数据 日志文件大小.
	 * @return  OutputStream
	 */
	public static OutputStream createObserveSizeLogStream() {
		return createLogStream("observe_size");
	}

	/**
	 * 创建 Ntrip数据 日志文件.
	 * @return  OutputStream
	 */
	public static OutputStream createNtripLogStream() {
		return createLogStream("ntrip");
	}

	/**
	 * 创建 Ntrip数据 日志文件大小.
	 * @return  OutputStream
	 */
	public static OutputStream createNtripSizeLogStream() {
		return createLogStream("ntrip_size");
	}

	/**
	 * 创建 NMEA数据 日志文件.
	 * @return  OutputStream
	 */
	public static OutputStream createNmeaLogStream() {
		return createLogStream("nmea");
	}

	/**
	 * 创建 NMEA精度 数据 日志文件.
	 * @return  OutputStream
	 */
	public static OutputStream createNmeaAccuracyLogStream() {
		return createLogStream("NmeaAccuracy");
	}

	/**
	 * Ntrip 心跳数据 日志文件.
	 * @return  OutputStream
	 */
	public static OutputStream createNtripHeartBeatLogStream() {
		return createLogStream("ntrip_heart_beat");
	}

	/**
	 * 创建 SDK 日志文件.
	 * @return  OutputStream
	 */
	public static OutputStream createSdkLogStream() {
		return createLogStream("sdk_debug");
	}
}
