/*
 * Stores and reads the device's registration record, which holds a flag, a device id, an expiry
 * date and a device type, either through the native read/write pair or in a 64-byte slot of an
 * NVRAM file reached through the "NvRAMAgent" system service. sign checks a 21- or 24-digit code,
 * decodes it against the record that get returns, and writes the result back in the form that the
 * device type's storage kind requires. get reads the native string first and falls back to the
 * NVRAM slot only when that string is empty. The slot position comes from static fields that
 * InitEquipmentType sets from Build.MODEL, so it must run before any NVRAM access.
 */
package com.meldara.code.dev;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.ServiceManager;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class ZHDRegister
{
	public static final String	ACTION					= "com.meldara.code.action.REGISTER";
	private static final boolean	PREMIT	= true;
	/**
	 * Because matches() needs the whole input to match, only strings of exactly 24 digits or
	 * exactly 21 digits pass.
	 */
	private static final Pattern	PATTERN	= Pattern.compile("^\\d{24}$|\\d{21}$");
	public static final String		SYMBOL_COMMA			= ",";
	/**
	 * The NVRAM fields below are static and shared by every caller; mAddrLength (64) sizes every
	 * slot buffer, and InitEquipmentType overwrites mAddrStart and mAddrID.
	 */
	private static NvRAMAgent              mNvramAgent = null;
	private static byte[]                  mNvramBytes = null;
	private static int                     mAddrStart = 200;
	private static int					   mAddrLength = 64;
	private static int					   mAddrID = 35;
	private static int					   mEquipmentType = 0;
	private static boolean				   mIsInit = false;
	
	static
	{
		// Loads the native library behind read, write and changeDeviceType, so it runs before any
		// native call.
		ZHDCodeBase.initLibrary();
	}

	/**
	 * 向零点导航密码管理类注册密码
	 * 
	 * @param code
	 *            待注册的密码
	 * @return 是否注册成功
	 */
	public static boolean sign(String code) throws IllegalArgumentException
	{
		// An empty or badly formed code, or a null record from get, falls through to the
		// IllegalArgumentException at the end; sign24Code also throws on its own failures, whereas
		// sign21Code returns false.
		if (valid(code))
		{
			ZHDCode c = get();
			if (c != null)
			{
				if (code.length() == 24)// 加密狗认证方式
					return sign24Code(c, code);
				else if (code.length() == 21)// MCU认证方式
					return sign21Code(c, code);
			}
		}
		throw new IllegalArgumentException();
	}

	private static boolean sign21Code(ZHDCode c, String code)
	{
		// 设备号不是数字时抛出NumberFormatException
		Long.valueOf(c.device).longValue();
		code = ZHDEncrypt7.decrypt21Code(code, c.device);
		if(!TextUtils.isEmpty(code))
		{
			code = code.trim();
			StringBuffer stringBuffer = new StringBuffer();
			String[] format = code.split(SYMBOL_COMMA);
			if ((format.length == 3) && (format[0] != null))
			{
				// The decoded text must be "0,<id>,<date>", and only chip-stored types are
				// written; the stored string replaces that first field with the device type's own
				// string.
				if (format[0].equals("0") && c.type.GetStorageType() == StorageType.Chip)
				{
					stringBuffer.append(c.type.toString()).append(SYMBOL_COMMA);
					stringBuffer.append(format[1]).append(SYMBOL_COMMA);
					stringBuffer.append(format[2]);
					return write(stringBuffer.toString());
				}
			}
		}
		return false;
	}

	private static boolean sign24Code(ZHDCode c, String code)
	{
		String result = ZHDEncrypt.compute(code);
		if(!TextUtils.isEmpty(result))
		{
			result = result.trim();
			StringBuffer stringBuffer = new StringBuffer();
			String[] format = result.split(SYMBOL_COMMA);
			if (format.length == 3) 
			{
				// The decoded id field is in 3-digit groups, so it is put through translate before
				// being compared with the 2-digit-group id held in the record.
				if (format[1] != null && !TextUtils.isEmpty(c.device)
						&& c.device.equals(translate(format[1])))
				{
					StorageType stype = c.type.GetStorageType();
					if(stype == StorageType.Chip)
					{
					   stringBuffer.append(c.type.toString()).append(SYMBOL_COMMA);
					   stringBuffer.append(format[1]).append(SYMBOL_COMMA);
					   stringBuffer.append(format[2]);
					   return write(stringBuffer.toString());
					}
					else if(stype == StorageType.ROM)
					{
						// For ROM storage, the original 24-digit code, not its decoded form, goes
						// into the slot; GetZhdCode decodes it again on each read.
						return writeNvramAddr(ConstructBytes(c.type.toString(), c.device, code));
					}
				}
				throw new IllegalArgumentException();
			}
		}
		throw new IllegalArgumentException();
	}
	
	/**
	 * Packs the slot layout that GetZhdCode reads back: marker bytes at 0-1, id from 2, key from
	 * 10 and type from 37. For example, an 8-character id fills 2-9, a 24-digit key fills 10-33,
	 * bytes 34-36 stay zero, and the type starts at 37. Only ids of length 7 or 8 produce a
	 * buffer; any other length returns null.
	 */
	public static byte[] ConstructBytes(String DeviceType, String DeviceId, String DeviceKey)
	{
		int DevLen = DeviceId.length();
		
		byte[] byteDeviceType = DeviceType.getBytes();
		byte[] byteDeviceId = DeviceId.getBytes();
		byte[] byteDeviceKey = DeviceKey.getBytes();
			
		byte[] data = null;
		data = new byte[mAddrLength];
		if (DevLen == 7) 
		{
			data[0] = 0x1d;
			data[1] = 0x1d;
		} 
		else if (DevLen == 8) 
		{
			data[0] = 0x1e;
			data[1] = 0x1e;
		} 
		else 
		{
			return null;
		}

		for (int i = 0; i < byteDeviceId.length; i++) 
		{
			data[i + 2] = byteDeviceId[i];
		}
		
		for (int i = 0; i < byteDeviceKey.length; i++) 
		{
			data[i + 10] = byteDeviceKey[i];
		}

		for (int i = 0; i < byteDeviceType.length; i++) 
		{
			data[i + 37] = byteDeviceType[i];
		}

		return data;
	}

	/**
	 * 获取零点导航中的密码
	 * 
	 * @return 密码信息
	 */
	public static ZHDCode get()
	{
		if (!mIsInit) 
		{
			InitEquipmentType();
		}
		
		String code = read();
		if (!TextUtils.isEmpty(code))
		{
			code = code.trim();
			String[] format = code.split(SYMBOL_COMMA);
			if (format.length == 4)
			{
				ZHDCode mCode = new ZHDCode();
				int flag = Integer.parseInt(format[0]);
				if (flag == 1)
					mCode.checked = true;
				// translate turns "012003004005" into "12030405"; dropping the leading zero leaves
				// a 7-character id, which matches the 7-or-8-length rule in ConstructBytes.
				mCode.device = translate(format[2]);
				if (mCode.device != null && mCode.device.startsWith("0"))
					mCode.device = mCode.device.substring(1);
				mCode.deadline = dateformat(translate(format[3]));
				mCode.type = DeviceType.value(format[1]);
				return mCode;
			}
			// A non-empty native string without exactly four fields yields null, and the NVRAM
			// slot is not consulted.
			return null;
		}
		else
		{
		    return readNvramAddr(mAddrID, mAddrStart, mAddrLength);   
		}
	}
	
	private static ZHDCode readNvramAddr(int addrID, int pos, int len)
	{
		NvRAMAgent mNvramAgent = NvRAMAgent.Stub.asInterface(ServiceManager.getService("NvRAMAgent"));
		// Reads the record named by mAddrID and copies mAddrLength bytes starting at mAddrStart; a
		// failed service call or a file too short to hold the slot yields null.
		byte[] buff = new byte[mAddrLength];
		try
		{
			mNvramBytes = mNvramAgent.readFile(mAddrID);
		}
		catch(Exception e)
		{
			return null;
		}
		
		if (mNvramBytes.length >= mAddrStart + mAddrLength)
		{
			for(int i = 0; i < mAddrLength; i++)
			{					
				buff[i] = mNvramBytes[mAddrStart + i];
				System.out.println("-->[" + i + "] = " + buff[i]);
			}		
		}
		else
		{
			return null;
		}
		
		return GetZhdCode(buff);
	}
	
	private static boolean writeNvramAddr(byte[] data) 
	{		
		if(!mIsInit) 
		{
			InitEquipmentType();
		}

		NvRAMAgent mNvramAgent = NvRAMAgent.Stub.asInterface(ServiceManager.getService("NvRAMAgent"));
		try
		{
			// Read-modify-write: the whole file is read, only the slot bytes are replaced, and the
			// whole file is written back, so all other bytes in the record are preserved.
			mNvramBytes = mNvramAgent.readFile(mAddrID);
		}
		catch(Exception e)
		{
			return false;
		}		

		if (mNvramBytes.length >= mAddrStart + data.length)
		{
			for (int i = 0; i < mAddrLength; i++)
			{
				if(i < data.length)
					mNvramBytes[mAddrStart + i] = data[i];
				else
					break;
			}		
		}
		else
		{
			return false;
		}

		try
		{
			int ret = mNvramAgent.writeFile(mAddrID, mNvramBytes);
			// writeFile is taken as successful only when it returns a positive value; zero or a
			// negative value reports failure.
			if(ret > 0)
				return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		return false;
	}
	
	private static boolean GetIsRegistFromKey(String key)
	{
		boolean flag = false;
		key = key.trim();
		String[] format = key.split(SYMBOL_COMMA);
		if ((format.length == 3) && (format[0] != null))
		{
			// The decoded key has the form "<flag>,<id>,<date>", and flag 1 means registered; a
			// non-numeric flag throws NumberFormatException.
			if(Integer.parseInt(format[0]) == 1)
			flag = true;
		}
		return flag;
	}
	
	private static String GetDeviceIdFromKey(String key)
	{
		key = key.trim();
		String[] format = key.split(SYMBOL_COMMA);
		if ((format.length == 3) && (format[1] != null))
		{
			String deviceId = translate(format[1]);
			return deviceId;
		}
		return null;
	}
	
	private static Date GetRegistTimeFromKey(String key)
	{
		key = key.trim();
		String[] format = key.split(SYMBOL_COMMA);
		if ((format.length == 3) && (format[2] != null))
		{
			try 
			{
				String time = translate(format[2]);
				Date time2 = dateformat(time);
				return time2;
			} 
			catch (Exception ex) 
			{
				return null;
			}
		}
		return null;
	}
			    
	public static ZHDCode GetZhdCode(byte[] data) 
	{
		ZHDCode mCode = new ZHDCode();
		byte[] DeviceId = new byte[8];
		
		for (int i = 2; i < 10; i++) 
		{
			DeviceId[i - 2] = data[i];
		}

		mCode.device = new String(DeviceId);
		byte[] DeviceKey = new byte[24];
		for (int i = 10; i < 34; i++) 
		{
			DeviceKey[i - 10] = data[i];
		}

		// trim removes the zero padding that ConstructBytes leaves after a short key, so an
		// unwritten slot gives an empty key.
		String key = new String(DeviceKey).trim();
		String decodedKey = ZHDEncrypt.compute(key);
		mCode.checked = GetIsRegistFromKey(decodedKey);
		// The date is decoded only when a key is present; with no key the deadline stays unset.
		if (!(key.equals("")))
		{
			mCode.deadline = GetRegistTimeFromKey(decodedKey);
		}

		byte[] deviceTypeBytes = new byte[5];
		for (int i = 37; i < 42; i++) 
		{
			deviceTypeBytes[i - 37] = data[i];
		}

		mCode.type = DeviceType.GetDeviceType(new String(deviceTypeBytes).trim());

		return mCode;
	}
	
	private static boolean valid(String code)
	{
		return (TextUtils.isEmpty(code) ? false : PATTERN.matcher(code).matches());
	}

	/**
	 * Reads the first 12 characters as four 3-digit numbers and writes each one with at least two
	 * digits, so "001002003004" becomes "01020304". The English locale keeps the digits ASCII; a
	 * string shorter than 12 characters or a non-digit group throws.
	 */
	public static String translate(String value)
	{
		DecimalFormatSymbols temp = new DecimalFormatSymbols(new Locale("en"));
		DecimalFormat format = new DecimalFormat("00", temp);
		String value1 = null;
		String temp1 = null;
		for (int i = 0; i < 4; i++)
		{
			temp1 = format.format(Integer.parseInt(value.substring(i * 3 + 0, i * 3 + 3)));

			if(TextUtils.isEmpty(value1))
				value1 = temp1;
			else
				value1 = value1 + temp1;
		}
		return value1;
	}

	public static boolean startActivity(Context context)
	{
		try
		{
			// Returns false instead of propagating the exception when no activity handles ACTION
			// or the launch fails.
			Intent intent = new Intent(ACTION);
			context.startActivity(intent);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	private static void InitEquipmentType()
	{
		// The longer model substrings are tested before the shorter ones they contain; otherwise a
		// model name containing both would match the shorter branch first.
		if(Build.MODEL.contains("QPad"))
		{
			mEquipmentType = 1;
		}
		else if(Build.MODEL.contains("QminiA3") || Build.MODEL.contains("iHand19"))
		{
			mEquipmentType = 3;
		}
		else if(Build.MODEL.contains("iHand20") || Build.MODEL.contains("EFT_H2"))
		{
			mEquipmentType = 4;
		}
		else if(Build.MODEL.contains("QminiA6"))
		{
			mEquipmentType = 5;
		}
		else if(Build.MODEL.contains("Qmini"))
		{
			mEquipmentType = 2;
		}
		else
		{
			mEquipmentType = 0;
		}
		
		
		// Types 4 and 5 use NVRAM record 35 at offset 200, type 3 uses record 25 at offset 500,
		// and every other type uses record 25 at offset 200.
		switch(mEquipmentType)
		{
			case 2:
				mAddrStart = 200;
				mAddrID = 25;
				break;
			case 4:
				mAddrStart= 200;
				mAddrID = 35;
				break;
			case 3:
				mAddrStart = 500;
				mAddrID = 25;
				break;
			case 5:		
				mAddrStart = 200;
				mAddrID = 35;
				break;
			default:
				mAddrStart = 200;
				mAddrID = 25;
				break;
		}
	}

	private static Date dateformat(String date) throws IllegalArgumentException
	{
		// Parses an 8-digit date in the default locale and reports a bad date as
		// IllegalArgumentException, which callers such as sign and get let propagate.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		try
		{
			return format.parse(date);
		}
		catch (ParseException e)
		{
			throw new IllegalArgumentException();
		}
	}
	
	private static boolean WriteToSystem() 
	{
		return false;	
	}
	
	public static native boolean changeDeviceType();
	private static native String read();
	private static native boolean write(String code);
}
