/*
 * Opens a serial device through a native call and wraps the returned file descriptor in one input
 * and one output stream. The constructor first tries to make the device node readable and writable
 * through a root shell, then calls open. Success sets isConnected, which every read and write
 * method checks before touching the streams. When not connected, or a stream is null, reads return
 * 0 (readExisting returns null) and writes do nothing. Character reads decode the raw bytes with
 * the platform default charset.
 */
package com.meldara.code.dev;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 控制台串口，支持读写参数
 * @note
注意：读取后要立即关闭串口
 */
public class SerialPort {

	static {
		// The native libraries must be loaded before the native open and close methods below can
		// run.
		ZHDCodeBase.initLibrary();
	}
	
	public SerialPort(File device, int baudrate, int flag) throws SecurityException, IOException
	{
		if (device == null)
		{
			Log.e("SerialPort", "device not null");
			throw new IOException();
		}
		// If the node lacks read or write permission, a root shell sets it to 666. A non-zero exit
		// code, or permissions still missing afterwards, becomes a SecurityException.
		if (!device.canRead() || !device.canWrite())
		{
			try
			{
				Process su;
				su = Runtime.getRuntime().exec("/system/bin/su");
				String cmd = "chmod 666 " + device.getAbsolutePath() + "\n"
						+ "exit\n";
				su.getOutputStream().write(cmd.getBytes());
				if ((su.waitFor() != 0) || !device.canRead()
						|| !device.canWrite())
				{
					throw new SecurityException();
				}
			}
			catch (Exception e)
			{
				// Any failure in this block, including su not being found, is rethrown as
				// SecurityException, so callers see one exception type for permission problems.
				e.printStackTrace();
				throw new SecurityException();
			}
		}
		// The streams are built only after native open returns a descriptor. A null descriptor
		// leaves isConnected false and throws IOException.
		mFileDescripor = open(device.getAbsolutePath(), baudrate, flag);

		if (mFileDescripor == null)
		{
			Log.e("SerialPort", "native open returns null");
			throw new IOException();
		}
		isConnected = true;

		mFileInputStream = new FileInputStream(mFileDescripor);
		mFileOutputStream = new FileOutputStream(mFileDescripor);
	}
	
	/**
	 * 获取串口的文件描述符
	 * @param strPath  用于串口通信名称,一般是"/dev/ttyS0"
	 * @param baudrate 波特窜,用于描述串口的通信速度,不能为负数或0
     * @param flag     数据位与停止位有效组合
     */
	public native FileDescriptor open(String strPath, int baudrate, int flag);

   /**
	* 关闭串口
	*/
	public native void close();
	
	public void write(byte[] buffer, int offset, int count) throws IOException{
		if (isConnected) {
			 if (mFileOutputStream != null) {
				 mFileOutputStream.write(buffer, offset, count);
			 }
		}

	}
	
	public boolean isConnected(){
		return isConnected;
	}
	
	public int read(byte[] buffer, int offset, int count) throws IOException{
		if (isConnected) {
			if (mFileInputStream != null) {
				 return mFileInputStream.read(buffer, offset, count);
			 }
		}
		return 0;
	}
	
	public void writeLine(String data) throws IOException, IllegalAccessException
	{
		write(new StringBuilder(String.valueOf(data)).append("\r\n").toString());
	}
	
	public void write(String data) throws IOException, IllegalAccessException
	{
		if (isConnected) {
			 if (mFileOutputStream != null) {
				 mFileOutputStream.write(data.getBytes());
			 }
		}
	}
	
	public int getAvailableByte() throws IOException{
		if (isConnected) {
			if (mFileInputStream != null) {
				 return mFileInputStream.available();
			}
		}
		
		return 0;
	}
	
	public String readExisting() throws IOException, IllegalAccessException
	{
		if (isConnected) {
			if (mFileInputStream != null) {
				// Reads only what is already buffered, so the call does not block. With nothing
				// available, the result is an empty string.
				int availableSize = mFileInputStream.available();				
				char[] recvData = new char[availableSize];    
				// This guard is needed because read(char[]) on an empty array would throw
				// IndexOutOfBoundsException, since index 0 is not below length 0.
				if (availableSize > 0)
					read(recvData,0,recvData.length);
			    String response = new String(recvData,0,recvData.length);
			    return response;
			}
		}

		return null;
	}
	
	public int read(char[] buffer, int index, int count) throws IOException, IllegalAccessException
	{
		if (isConnected) {
			if (mFileInputStream != null) {		
				char[] b = buffer;
				int ind = index;
				int cnt = count;

				// check parameter
				if (ind < 0)
					throw new IndexOutOfBoundsException();
				if (cnt < 0)
					throw new IndexOutOfBoundsException();
				if (ind >= b.length)
					throw new IndexOutOfBoundsException();
				if (ind > b.length - cnt)
					throw new IndexOutOfBoundsException();

	            // At most cnt bytes are read straight from the stream and decoded with the
	            // platform default charset.
	            byte[] raw = new byte[cnt];
				int n = mFileInputStream.read(raw, 0, cnt);
				if (n <= 0)
					return n;
				// Returns the decoded character count, which can be smaller than the n bytes read
				// when several bytes form one character. An n of 0 or -1 is returned unchanged.
				String s = new String(raw, 0, n);
				s.getChars(0, s.length(), b, ind);
				return s.length();
			}
		}

		return 0;
	}
	
	/**
	 * Assigned only by the constructor.
	 */
	private  FileDescriptor mFileDescripor = null;
	private  FileInputStream mFileInputStream = null;
	private  FileOutputStream mFileOutputStream = null;
	
	private boolean isConnected = false;
}
