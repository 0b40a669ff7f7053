/*
 * Abstract base for a byte-stream link. Subclasses supply open, close, the streams and a settings
 * string, and this class adds the shared read and write helpers on top of them. Reads hold one
 * lock and writes hold another, so one reader and one writer can run at the same time. Read
 * returns -2 when there is no input stream or the stream throws. Each write overload returns false
 * when there is no stream or the write throws, and the ranged overload also refuses when isOpen()
 * is false.
 */
package com.torbetra.bluetooth;

import com.torbetra.util.L;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public abstract class ICommunication
{
	/**
	 * Only subclasses change this flag, when they open or close the link, and isOpen() reports it.
	 */
	protected boolean mIsOpen = false;

	/**
	 * Reads and writes use separate monitors, so a read that blocks on the stream does not stop a
	 * write from going out.
	 */
	protected Object mReadLock = new Object();
	protected Object mWriteLock = new Object();

	public abstract void close();

	public abstract String getDeviceSetting();

	public abstract InputStream getInputStream();

	public abstract OutputStream getOutputStream();

	public boolean isOpen()
	{
		return mIsOpen;
	}

	public abstract boolean open();

	public int read(byte[] buffer)
	{
		return read(buffer, 0, buffer.length);
	}

	public int read(byte[] buffer, int offset, int length)
	{
		synchronized (mReadLock)
		{
			InputStream inputStream = getInputStream();
			if (inputStream != null)
			{
				try
				{
					// Returns the count of bytes read, or -1 at end of stream as InputStream
					// defines.
					return inputStream.read(buffer, offset, length);
				} catch (Exception e)
				{
				    L.ii("ICommunication read error:e"+e);
					L.i("ICommunication read error:e"+e);
					// The value -2 differs from the stream's -1 end-of-stream result, so callers
					// can tell a failure from a closed stream.
					return -2;
				}
			}
			return -2;
		}
	}

	public abstract boolean reconnect();

	public abstract boolean setDeviceSetting(String setting);

	public final boolean write(String data)
	{
		try
		{
			// Characters outside ASCII cannot be encoded and are replaced with '?' bytes.
			byte[] buffer = data.getBytes("US-ASCII");
			return write(buffer, 0, buffer.length);
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public final boolean write(byte[] buffer)
	{
		synchronized (mWriteLock)
		{
			OutputStream outputStream = getOutputStream();

			if (outputStream != null)
			{
				try
				{
					outputStream.write(buffer);
					// The stream is flushed so that the bytes leave at once instead of waiting in
					// a buffer.
					outputStream.flush();
					return true;
				} catch (Exception e)
				{
					L.e("ICommunication write error:"+e);
					L.ii("ICommunication write error");
					return false;
				}
			}
			return false;
		}
	}

	public final boolean write(byte[] buffer, int offset, int length)
	{
		synchronized (mWriteLock)
		{
			// Unlike write(byte[]), this overload also needs the open flag, not just a non-null
			// stream.
			if (!isOpen())
			{
				return false;
			}

			OutputStream outputStream = getOutputStream();
			if (outputStream != null)
			{
				try
				{
					outputStream.write(buffer, offset, length);
					outputStream.flush();
					return true;
				} catch (Exception e)
				{
					L.e("ICommunication write error:"+e);
					L.ii("ICommunication write error");
					return false;
				}
			}
			return false;
		}

	}
}
