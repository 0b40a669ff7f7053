/*
 * Opens a serial device through a native open call and wraps the returned descriptor in an input
 * and an output stream, with reads and writes gated on a connected flag. getSerialPort hands out
 * one shared instance, while the constructor first makes the device readable and writable through
 * su and chmod when needed. The native library is loaded at class initialisation, before any
 * native method can run. setConnected(false) makes reads return 0 or null and writes do nothing,
 * without closing the descriptor.
 */
package com.torbetra.uart;

import android.util.Log;

import com.torbetra.util.L;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class SerialPort {

	private static final String TAG = "SerialPort";

	private FileDescriptor mFileDescripor = null;

	private FileInputStream mFileInputStream = null;
	private FileOutputStream mFileOutputStream = null;
	private boolean isConnected = false;

	private static SerialPort mSerialPort = null;

	/**
	 * Builds the port on the first call only; later device and baudrate arguments are ignored. An
	 * IOException gives null, but a SecurityException from the permission step is unchecked and
	 * reaches the caller.
	 */
	public static SerialPort getSerialPort(File device, int baudrate) {
		try {
			if (mSerialPort == null) {
				mSerialPort = new SerialPort(device, baudrate, 0);
			}
			return mSerialPort;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Throws IOException for a null device or when open returns null; flags goes straight to open.
	 */
	public SerialPort(File device, int baudrate, int flags) throws IOException {
		if (null == device) {
			Log.e(TAG, "device not null");
			throw new IOException();
		}
		// Without read or write access, runs su with chmod 666 on the device and waits; a non-zero
		// exit, access still missing, or any failure in this block becomes a SecurityException.
		if (!device.canRead() || !device.canWrite()) {
			try {
				Process su = Runtime.getRuntime().exec("/system/bin/su");
				String cmd = "chmod 666 " + device.getAbsolutePath() + "\n"
						+ "exit\n";
				su.getOutputStream().write(cmd.getBytes());
				if ((su.waitFor() != 0) || !device.canRead()
						|| !device.canWrite()) {
					throw new SecurityException();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new SecurityException();
			}
		}
		mFileDescripor = open(device.getAbsolutePath(), baudrate, flags);

		if (mFileDescripor == null) {
			L.i("SerialPort==native open returns null");
			throw new IOException();
		}
		isConnected = true;

		// Both streams wrap the one descriptor returned by open.
		mFileInputStream = new FileInputStream(mFileDescripor);
		mFileOutputStream = new FileOutputStream(mFileDescripor);
		
		L.i("SerialPort==open isConnected : " + isConnected);
	}

	public int getAvailableByte() throws IOException {
		int available = 0;
		if (isConnected & (null != mFileInputStream)) {
			available = mFileInputStream.available();
		}
		return available;
	}

	public InputStream getInputStream() {
		return mFileInputStream;
	}

	public OutputStream getOutputStream() {
		return mFileOutputStream;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public native FileDescriptor open(String path, int baudrate, int flags);

	public native void close();

	/**
	 * Returns 0 when not connected; otherwise the stream's own count, including -1 at end of
	 * stream.
	 */
	public int read(byte[] devInByteArray, int offset, int length)
			throws IOException {
		int count = 0;
		if (isConnected & (null != mFileInputStream)) {
			count = mFileInputStream.read(devInByteArray, offset, length);
		}
		return count;
	}

	/**
	 * Reads up to length bytes, decodes them with the platform default charset and copies the
	 * chars into buffer at offset. Returns the char count, which can be below the byte count for
	 * multi-byte text, or the raw read result when it is 0 or -1. Offset equal to buffer.length
	 * throws even when length is 0.
	 */
	public int read(char[] buffer, int offset, int length) throws IOException, IllegalAccessException {
		int count = 0;
		if (isConnected & (null != mFileInputStream)) {
			if (offset < 0 || length < 0 || offset >= buffer.length
					|| offset + length > buffer.length) {
				throw new IndexOutOfBoundsException();
			} else {
				byte[] bytes = new byte[length];
				int n = mFileInputStream.read(bytes, 0, length);
				if (n > 0) {
					char[] chars = new String(bytes, 0, n).toCharArray();
					System.arraycopy(chars, 0, buffer, offset, chars.length);
					count = chars.length;
				} else {
					count = n;
				}
			}
		}
		return count;
	}

	/**
	 * Returns null when not connected and an empty string when nothing is available. The count
	 * from read is not used, so the string always has available() characters, with any unfilled
	 * slots left as the zero char.
	 */
	public String readExisting() throws IOException, IllegalAccessException {
		String result = null;
		if (isConnected & (null != mFileInputStream)) {
			char[] chars = new char[mFileInputStream.available()];
			// 判断是否有可读数据
			if (chars.length > 0) {
				read(chars, 0, chars.length);
			}
			result = new String(chars, 0, chars.length);
		}
		return result;
	}

	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}

	/**
	 * Encodes with the platform default charset and appends a single newline byte.
	 */
	public void write(String chars) throws IOException, IllegalAccessException {
		if (isConnected & (null != mFileOutputStream)) {
			mFileOutputStream.write(chars.getBytes());
			mFileOutputStream.write('\n');
		}
	}

	/**
	 * 
	 * @param buffer
	 *            要发射的数据
	 * @param offset
	 *            发射的第一个字节
	 * @param count
	 *            要发射的Byte个数
	 * @throws IOException
	 */
	public void write(byte[] buffer, int offset, int count) throws IOException {
		if (isConnected & (null != mFileOutputStream)) {
			mFileOutputStream.write(buffer, offset, count);
		}
	}

	/**
	 * write adds its own newline after this CR LF, so writeLine("AT") sends AT followed by CR, LF,
	 * LF.
	 */
	public void writeLine(String chars) throws IOException, IllegalAccessException {
		write(chars + "\r\n");
	}

	static {
		// Runs when the class initialises, so the native methods are bound before any port is
		// opened.
		System.loadLibrary("serial_port");
	}

	public static native boolean SETVCC33HIGH();

	public static native boolean SETVCC33LOW();

	public static native boolean SETGPIO98HIGH();

	public static native boolean SETGPIO98LOW();

	public static native boolean SETGPIO96HIGH();

	public static native boolean SETGPIO96LOW();
}
