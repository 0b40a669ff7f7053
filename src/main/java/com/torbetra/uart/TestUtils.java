/*
 * Reads and writes small system node files: one reports whether a node's first character is a
 * non-zero digit, the other overwrites a node with a string. Both return false instead of throwing
 * on null or empty paths and on I/O failure.
 */
package com.torbetra.uart;

import android.text.TextUtils;

import com.torbetra.util.L;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class TestUtils {

	public static boolean ReadNodeFileOpened(String nodeFile) {
		// 如果没有该系统节点文件，则返回false
		if(null == nodeFile || TextUtils.isEmpty(nodeFile)) {
			return false;
		}
		boolean result = false;
		int nodeVal = 0;

		File file = new File(nodeFile);
		FileReader fileReader;
		try {
			fileReader = new FileReader(file);
			try {
				// Only the first character is parsed, as one digit: '0' gives false, '1' to '9'
				// give true. An empty file reads -1, which cast to char is not a digit, so the
				// NumberFormatException path returns false, as for any other non-digit.
				nodeVal = Integer.parseInt(Character
						.valueOf((char) fileReader.read()).toString());
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (NumberFormatException e) {
				return false;
			} finally {
				// Runs on the return paths from the catches too, so the reader is closed before
				// false is returned.
				try {
					fileReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (nodeVal > 0) {
				// 节点文件值不为零时，表示打开了此节点
				result = true;
			}
		} catch (FileNotFoundException e) {
			// A missing node leaves result false.
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * 向相应的节点文件写入String类型数据
	 */
	public static boolean WriteNodeFile(String nodeFile, String nodeValue) {
		L.e("WriteNodeFile---nodeFile:"+nodeFile+"--nodeValue:"+nodeValue);
		if(null == nodeFile || null == nodeValue || TextUtils.isEmpty(nodeFile) || TextUtils.isEmpty(nodeValue)) {
			return false;
		}
			
		File file = new File(nodeFile);
		FileWriter fileWriter;
		try {
			// FileWriter without append truncates, so the node afterwards holds exactly nodeValue,
			// with no newline added.
			fileWriter = new FileWriter(file);
			fileWriter.write(nodeValue);
			fileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
