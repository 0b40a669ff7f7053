/*
 * Appends text to files beneath a base folder. The folder is created when the class loads, and a
 * missing target file is created before writing. An IOException, including FileNotFoundException,
 * is logged through CommLogger and becomes a false result instead of being thrown.
 */
package com.meldara.communication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

final class FileHelper2 {
	public static String basePath = "/mnt/sdcard/Acme/Comm/";

	static {
		File dir = new File(basePath);

		// Runs once per class load; mkdirs also creates any missing parent folders.
		if (dir.exists() == false || dir.isDirectory() == false) {
			dir.mkdirs();
		}
	}

	/**
	 *返回基准路径
	 */
	public static String getBasePath() {
		return basePath;
	}

	/**
	 * 将字符串添加到文件后面
	 */
	public static boolean appendToFile(String filePath, String content) {
		return appendToFileOptionalNewline(filePath, content, false);
	}

	/**
	 *将字符串添加到文件后面，可选是否添加一个新行；写入失败时记录日志并返回false
	 */
	public static boolean appendToFileOptionalNewline(String filePath, String content, boolean addNewLine) {
		File file = new File(filePath);
		if (file.exists() == false) {
			try {
				file.createNewFile();
			}
			catch (IOException ex) {
				CommLogger.logToFile(ex, "Acme_IO -> AppendStringToFile");
			}
		}

		try {
			// The true flag opens the file in append mode, keeping its existing content.
			FileOutputStream fOut = new FileOutputStream(file, true);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			if (addNewLine) {
				// Adds a CR LF pair, so "abc" is written as "abc\r\n".
				myOutWriter.write(content + "\r\n");
			}
			else {
				myOutWriter.write(content);
			}
			myOutWriter.close();
			return true;
		}
		catch (FileNotFoundException ex) {
			CommLogger.logToFile(ex, "Acme_IO -> AppendStringToFile");
		}
		catch (IOException ex) {
			CommLogger.logToFile(ex, "Acme_IO -> AppendStringToFile");
		}

		return false;
	}
}
