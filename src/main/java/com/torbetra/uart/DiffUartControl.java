/*
 * Shared wrapper around the differential SerialPort. openSerialPort opens a fixed device at
 * mBaudrate, the write methods send to it, and the read methods poll it. The byte read forwards
 * each non-empty chunk to the OnUartListener. While no port is open, writes do nothing and reads
 * return 0. I/O errors are printed and swallowed.
 */
package com.torbetra.uart;

import com.torbetra.util.L;
import com.torbetra.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DiffUartControl {

	/**
	 * Volatile so the double-checked locking in getDiffUartControl publishes a fully built
	 * instance.
	 */
	private static volatile DiffUartControl mDiffUartControl;
	private static final String TAG = "=DiffUartControl=";
	private SerialPort mSerialPort;
	private int mBaudrate = 115200;
	private List<Byte> mDataBuffer;
	private OnUartListener mOnUartListener;
	private OnSetRadioListener mOnSetRadioListener;
	/**
	 * Gates both read methods; no method in this class changes it.
	 */
	private boolean isRead = true;

	private DiffUartControl() {
		mDataBuffer = new ArrayList<Byte>();
	}

	public static DiffUartControl getDiffUartControl() {
		if (mDiffUartControl == null) {
			synchronized (DiffUartControl.class) {
				if (mDiffUartControl == null)
					mDiffUartControl = new DiffUartControl();
			}
		}
		return mDiffUartControl;
	}

	/**
	 * Takes effect only at the next openSerialPort call.
	 */
	public void setBaudrate(int baudrate) {
		mBaudrate = baudrate;

	}

	/**
	 * Dropping the reference makes isConnected return false and makes write and read do nothing
	 * until the port is reopened.
	 */
	public void closeSerialPort() {
		if (mSerialPort != null) {
			mSerialPort.close();
			mSerialPort.setConnected(false);
			mSerialPort = null;
		}

	}

	public boolean isConnected() {
		if (mSerialPort != null) {
			return mSerialPort.isConnected();
		}
		return false;
	}

	public SerialPort getSerialPort() {
		if (mSerialPort != null) {
			return mSerialPort;
		}
		return null;
	}

	public void setOnUartListener(OnUartListener onUartListener) {
		this.mOnUartListener = onUartListener;
	}

	public void setOnSetRadioListener(OnSetRadioListener onSetRadioListener) {
		this.mOnSetRadioListener = onSetRadioListener;
	}

	/**
	 * If opening throws, mSerialPort keeps its previous value, so callers check isConnected
	 * afterwards.
	 */
	public void openSerialPort() {
		try {
			mSerialPort = new SerialPort(new File("/dev/ttyXeel0"),
					mBaudrate, 0);
			L.e(TAG + "open Serial Port ,Baudrate is " + mBaudrate);
		} catch (IOException e) {
			Logger.append(e, true);
			e.printStackTrace();
		}
	}

	public void write(byte[] writeBuf, int count) {
		try {
			if (mSerialPort != null) {
				mSerialPort.write(writeBuf, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void writeLine(String string) {
		try {
			if (mSerialPort != null) {
				mSerialPort.writeLine(string);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the count actually read, at most the available byte count capped at length; 0 when
	 * nothing is available or the port is null.
	 */
	public int read(byte[] readBuf, int start, int length) {
		// Example: 50 bytes available and length 32, so at most 32 are read; the count returned is
		// what the port's read reports.
		int len = 0;
		if (isRead) {
			try {
				if (mSerialPort != null) {
					len = mSerialPort.getAvailableByte();
					if (len <= 0) {
						return 0;
					}
					len = Math.min(len, length);
					L.i("UartControl read2::len==" + len);
					len = mSerialPort.read(readBuf, start, len);
				} else {
					L.i("UartControl mSerialPort is null::" + len);
					return 0;
				}
			} catch (IOException e) {
				e.printStackTrace();
				Logger.append(e, true);
				L.i("UartControl read3::e==" + e);
				len = 0;
			}
			// The listener and the log get readBuf from index 0, so they match the new bytes only
			// when start is 0.
			if (mOnUartListener != null) {
				L.i("UartControl read4::len==" + len);
				if (len > 0) {
					L.i("UartControl serial_port.read5::"
							+ new String(readBuf, 0, len));
					mOnUartListener.onReceive(readBuf, len);

				}
			}
			return len;
		} else {
			return len;
		}
	}

	/**
	 * Returns the chars read; 0 when the port is null or the read fails.
	 */
	public int read(char[] buffer, int off, int len) {
		// Unlike the byte read, this read skips the availability check and does not notify the
		// listener.
		if (isRead) {
			int count = 0;
			try {
				if (mSerialPort != null) {
					L.i("serial_port.read1::");
					count = mSerialPort.read(buffer, off, len);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			return count;
		} else {
			return 0;
		}
	}

}
