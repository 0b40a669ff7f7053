/*
 * Runs static data collection on the connected receiver: reading its file list, reading and
 * caching recording status, starting and stopping recording, and deleting files. Each device
 * operation first checks that DeviceManager reports the device as connected, online and able to
 * collect. It then suspends CommHub's GPS reader, talks to its session and resumes the reader in a
 * finally block. Status lives in CommHub.statusStatic and is published as a clone in
 * CommHub.statusStaticBackup, which getStatus returns. Cancel methods only raise flags, which the
 * running operation checks between device steps.
 */
package com.meldara.communication;

import com.meldara.communication.object.EnumCommResult;
import com.meldara.communication.object.EnumDeviceType;
import com.meldara.communication.object.EnumWorkMode;
import com.meldara.communication.object.FileInfo;
import com.meldara.communication.object.StatusStaticCollection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Singleton that drives static data collection on the connected receiver; every device call is
 * made while the receiver's reader is suspended via CommHub.getGps().suspend().
 */
public class StaticCollectionManager {
	
	
	/**
	 * Created on the first getInstance call and then reused.
	 */
	private static StaticCollectionManager instance; 
	/**
	 * 中止获取静态状态
	 */
	private boolean statusCancelled = false;
	/**
	 * 中止开始静态数据采集
	 */
	private boolean startCancelled = false;
	
	/**
	 * Cleared at the start of requestStaticFileList and checked before suspending, after
	 * suspending and after each page read.
	 */
	private boolean fileListCancelled = false;
	/**
	 * 中止了请求静态文件列表
	 */
	public void cancelRequestStaticFileList()
	{
		fileListCancelled = true;		 
	}
	/**
	 * 中止获取静态状态
	 */
	public void cancelRequestStatus()
	{
		statusCancelled = true;
	}
	
	/**
	 * 中止开始静态数据采集
	 */
	public void cancelStartStaticCollection()
	{
		// statusCancelled is also raised because startStaticCollection runs requestStatus, which
		// then stops at its next cancel check.
		startCancelled = true;
		statusCancelled = true;
	}
	public static StaticCollectionManager getInstance()
	{
		if(instance == null)
		{
			instance = new StaticCollectionManager();
		}
		return instance;
	}
	
	private StaticCollectionManager()
	{
	
	}
	/**
	 * 获取静态采集状态
	 * @return 错误：null 成功：对象
	 */
	public StatusStaticCollection getStatus()
	{
		// This is the published clone, not the live statusStatic; requestStatus sets it to null
		// first, so it stays null after a failed or cancelled request.
		return CommHub.statusStaticBackup;
	}
	
	/**
	 * 读取电台静态文件列表
	 * @return 错误：null 成功：对象
	 */
	public List<FileInfo> requestStaticFileList()
	{
		// Clearing the flag here means a cancel made before this call is ignored; only cancels
		// made during the call take effect.
		fileListCancelled = false;
		
		if(!DeviceManager.getInstance().isConnected())
		{
			return null;
		}
		
		if(!DeviceManager.getInstance().isOnline())
		{
			return null;
		}
		
		if(!DeviceManager.getInstance().isSupportStaticCollection())
		{
			return null;
		}
		if(fileListCancelled)
		{
			return null;
		}
		
		ArrayList<FileInfo> listReturn = new ArrayList<FileInfo>();
		// Devices for which CommHub.isQbox5Or6 is true get null before the reader is suspended, so
		// no resume runs for them.
		if(CommHub.isQbox5Or6(CommHub.getGps().deviceType))
		{
			return null;
		}
		// Pages of at most perCount entries are requested from startIndex, which is reset to the
		// list size after each page; readFileList appends to listReturn and puts a state value in
		// holder.
		int startIndex = 0;
		int perCount = 8;
		try
		{
			CommHub.getGps().suspend();
			if(fileListCancelled)
			{
				return null;
			}
			
			ValueHolder<Integer> holder = new ValueHolder<Integer>(0);
			while(CommHub.getGps().getSession().readFileList(startIndex,perCount, listReturn,holder))
			{
				int state_NEW = holder.value;
				startIndex = listReturn.size();
				// Another page is read only when the list holds a non-zero multiple of 8 and the
				// state is non-zero. For example, 8 entries with state 1 fetch again from index 8,
				// and if that page brings 3 more, the 11 entries are returned.
				if(startIndex % perCount == 0 && startIndex != 0 && state_NEW != 0 && !fileListCancelled) //还有
				{
					continue;
				}
				if(fileListCancelled)
				{
					return null;
				}
				return listReturn;
			}
			// A false return from readFileList drops any pages already read and yields null.
			return null;
		}
		catch(Exception ex)
		{
			CommLogger.logThrowable(ex);
		}
		finally
		{		
			// Runs on every exit after the try begins, including the early returns inside it.
			CommHub.getGps().resume();	
		}
		return null;
	}
	/**
	 * 获取静态采集状态
	 */
	public EnumCommResult requestStatus()
	{
		statusCancelled = false;
		
		// Cleared up front so getStatus never returns an earlier result while this request runs or
		// after it fails.
		CommHub.statusStaticBackup = null;
		EnumCommResult result;
		if(!DeviceManager.getInstance().isConnected())
		{
			result = EnumCommResult.DEVICE_NO_CONNECT;
			return result;
		}
		
		if(!DeviceManager.getInstance().isOnline())
		{
			result = EnumCommResult.DEVICE_RECONNECTING;
			return result;
		}
		
		if(!DeviceManager.getInstance().isSupportStaticCollection())
		{
			result = EnumCommResult.DEVICE_NOT_SUPPORT;
			return result;
		}
		try
		{
			CommHub.getGps().suspend();
			if(!statusCancelled)
			{
				// Interval and cutoff are read from the device only while no status is cached;
				// later calls reuse the cached values, which startStaticCollection also
				// overwrites.
				if(CommHub.statusStatic == null)
				{
					ValueHolder<Integer> intervalHolder = new ValueHolder<Integer>(0);
					ValueHolder<Integer> ecutoffHolder = new ValueHolder<Integer>(0);
					if(!CommHub.getGps().getSession().readFileInfo(intervalHolder,ecutoffHolder))
					{
						result =	 EnumCommResult.DEVICE_NOT_ANSWER;
						return result;
					}
					
					CommHub.statusStatic = new StatusStaticCollection();
					CommHub.statusStatic.setInterval(intervalHolder.value);
					CommHub.statusStatic.setEcutoff(ecutoffHolder.value);
					if(statusCancelled)
					{
						result = EnumCommResult.CANCEL_OPERATOR;
						return result;
					}
				}
				
				
				ValueHolder<String> nameHolder = new ValueHolder<String>("");
				ValueHolder<Date> dateHolder = new ValueHolder<Date>(new Date(System.currentTimeMillis()));
				ValueHolder<Integer> sampleHolder = new ValueHolder<Integer>(0);
				ValueHolder<Integer> sizeHolder = new ValueHolder<Integer>(0);
				ValueHolder<Boolean> recordHolder = new ValueHolder<Boolean>(false);
				if(!CommHub.getGps().getSession().readFileSystemInfo(nameHolder,dateHolder,sampleHolder,sizeHolder,recordHolder))
				{
					result =	 EnumCommResult.DEVICE_NOT_ANSWER;
					return result;
				}
				if(statusCancelled)
				{
					result = EnumCommResult.CANCEL_OPERATOR;
					return result;
				}
				// File name and size are updated only while recording; otherwise the values from
				// the last recording stay in the cache.
				CommHub.statusStatic.setRecording(recordHolder.value);
				if(CommHub.statusStatic.isRecording())
				{
					CommHub.statusStatic.setFileName(nameHolder.value);
					CommHub.statusStatic.setFileSize(sizeHolder.value);
				}
				CommHub.statusStatic.setPureStatic(DeviceManager.getInstance().getWorkMode()==EnumWorkMode.StaticStation);
				// Only a fully successful read publishes the clone that getStatus returns.
				CommHub.statusStaticBackup = CommHub.statusStatic.clone();
				result = EnumCommResult.OK;
				return result;
			}
			// Reached when a cancel arrived before any device call.
			result = EnumCommResult.CANCEL_OPERATOR;
			return result;
		}
		catch(Exception ex)
		{
			CommLogger.logThrowable(ex);
			// Exceptions are logged and mapped to OTHER_ERROR; the finally block still resumes the
			// reader.
			result = EnumCommResult.OTHER_ERROR;
		}
		finally
		{			
			CommHub.getGps().resume();	
		}
		return result;
	}
	/**
	 * 重置为音叉模式
	 */
	private EnumCommResult enterStaticMode()
	{
		// Called only from startStaticCollection while the reader is already suspended, and it
		// checks the start cancel flag between its steps.
		if(startCancelled)
		{
			return EnumCommResult.CANCEL_OPERATOR;
		}
		//If differential data requested, stop that output
		HpcDiffManager.getInstance().stop();
		if(startCancelled)
		{
			return EnumCommResult.CANCEL_OPERATOR;
		}
		
		// The work mode is set on CommHub's GPS info before the device call, so it stays
		// StaticStation even when the call fails. QBOX8_U checks the device work mode; other types
		// reset the receiver to its defaults.
		if(CommHub.getGps().deviceType == EnumDeviceType.QBOX8_U)
		{
			CommHub.getGpsInfo().setWorkMode(EnumWorkMode.StaticStation);
			if(!CommHub.getGps().getSession().checkWorkMode(new ValueHolder<Byte>((byte)0x01),3))
			{
				return EnumCommResult.DEVICE_NOT_ANSWER;
			}
		}
		else
		{
			CommHub.getGpsInfo().setWorkMode(EnumWorkMode.StaticStation);
		
			//Set receiver as default
			if(!CommHub.getGps().getSession().setReceiverDefault())
			{
				return EnumCommResult.DEVICE_NOT_ANSWER;
			}
		}
		
		if(startCancelled)
		{
			return EnumCommResult.CANCEL_OPERATOR;
		}
		//Trimble receivers: clear the paused flag of the point buffer
		if(CommHub.getGps().getSession().isResetBeforeParams() 
				|| CommHub.getGps().getSession().isResetBeforeRecord() 
				|| CommHub.getGps().deviceType == EnumDeviceType.QBOX8_U)
		{
			// The point buffer is unpaused only for Trimble-brand sessions, and only when the
			// session resets before params or before recording, or the device is QBOX8_U.
			if(CommHub.getGps().getSession().getSettings().getDeviceBrand().equals(ReceiverBrand2.Trimble))
			{
				GpsProtocol gpsProtocol = CommHub.getGps().getProtocol();
				if(gpsProtocol.getMessage() instanceof GpsPointBuffer)
				{
					GpsPointBuffer buffer = (GpsPointBuffer) gpsProtocol.getMessage();
					buffer.paused = false;
				}
			}
		}
		if(startCancelled)
		{
			return EnumCommResult.CANCEL_OPERATOR;
		}
		
		return EnumCommResult.OK;
	}
	
	/**
	 *  开始静态数据采集
	 * @param interval 数据间隔
	 * @param ecutoff 截止角：取值范围 5~30
	 * @param antennaHeight 天线高
	 * @param openfileName 保存文件名：最多8个字符，只能是字母、数字、下划线
	 */
	public EnumCommResult startStaticCollection(int interval,int ecutoff,float antennaHeight,String openfileName,boolean isGnssOnly)
	{	 
		startCancelled = false;
		// Parameters are validated before any connection check, so bad input returns
		// PARAM_OUT_RANGE or PARAM_WRONG even with no device connected.
		if(DeviceManager.getInstance().getDeviceType() != EnumDeviceType.QBOX8_U)
		{
			if (interval < 1 || interval > 20)
			{
				return EnumCommResult.PARAM_OUT_RANGE;
			}
		}
		else
		{
			// QBOX8_U accepts 1 to 100 plus exactly 101, 102, 105, 110, 120 and 150, so 103 and 0
			// are rejected; other types allow only 1 to 20.
			if(interval > 100)
			{
				if(interval != 101 
						&& interval != 102
						&& interval != 105
						&& interval != 110
						&& interval != 120
						&& interval != 150)
				{
				 return EnumCommResult.PARAM_OUT_RANGE;
				}
			}
			else
			{
				if(interval < 1)return EnumCommResult.PARAM_OUT_RANGE;
			}
		}
		if(ecutoff < 5 || ecutoff > 30)
		{
			return EnumCommResult.PARAM_OUT_RANGE;
		}
		if(antennaHeight < CommHub.getDeviceFactor() || antennaHeight > 65.535F)
		{
			return EnumCommResult.PARAM_OUT_RANGE;
		}
		

		// A null name skips these checks and is recorded later as empty, and an empty string also
		// passes; 'site_01' passes while 'site-01' fails.
		if( openfileName != null)
		{
			if(openfileName.length() > 8)
			{
				return EnumCommResult.PARAM_WRONG;
			}

			for(int i = 0; i < openfileName.length(); i++)
			{
				char name = openfileName.charAt(i);
				if(!((name >= '0' && name <= '9') || (name >= 'a' && name <= 'z') || (name >= 'A' && name <= 'Z') || name == '_'))
				{
					return EnumCommResult.PARAM_WRONG;
				}
			}
		}
		 
		if(!DeviceManager.getInstance().isConnected())
		{
			return EnumCommResult.DEVICE_NO_CONNECT;
		}
		
		if(!DeviceManager.getInstance().isOnline())
		{
			return EnumCommResult.DEVICE_RECONNECTING;
		}
		
		if(!DeviceManager.getInstance().isSupportStaticCollection())
		{
			return EnumCommResult.DEVICE_NOT_SUPPORT;
		}
		if(startCancelled)
		{
			return EnumCommResult.CANCEL_OPERATOR;
		}
		
		EnumCommResult result;
		boolean isSpecial = DeviceManager.getInstance().isSupportPPK();
		try
		{
			// Without PPK support the GNSS-only flag is forced on, so the static-mode reset below
			// depends only on the session flags.
			if(!isSpecial)
			{
				isGnssOnly = true;
			}
			
				// requestStatus does its own suspend and resume before this method suspends, and
				// starting is refused while the device reports that it is already recording.
				result = requestStatus();
				if(result != EnumCommResult.OK)
				{
					return result;
				}
				if(CommHub.statusStaticBackup.isRecording())
				{
					return EnumCommResult.COLLECTING_STATIC_DATA;
				}
				
				if(startCancelled)
				{
					return EnumCommResult.CANCEL_OPERATOR;
				}
			
			CommHub.getGps().suspend();
			if(startCancelled)
			{
				return EnumCommResult.CANCEL_OPERATOR;
			}
			
			// The session decides whether the static-mode reset comes before setting the file
			// parameters or before starting the record; either applies only when GNSS-only is set.
			if(isGnssOnly && CommHub.getGps().getSession().isResetBeforeParams())
			{
				result = enterStaticMode();	
				if(result != EnumCommResult.OK)
				{
					return result;
				}
			}
			
			if(!CommHub.getGps().getSession().setFileParams(interval,ecutoff))
			{
				 result = EnumCommResult.DEVICE_NOT_ANSWER;
					return result;
			}
			//没得到数据前 提前赋值 didn't got data before assign values
			if(CommHub.statusStatic == null)
			{
				CommHub.statusStatic = new StatusStaticCollection();
			}
			CommHub.statusStatic.setInterval(interval);
			CommHub.statusStatic.setEcutoff(ecutoff);
			if(startCancelled)
			{
				result = EnumCommResult.CANCEL_OPERATOR;
				return result;
			}
			
			if(isGnssOnly && CommHub.getGps().getSession().isResetBeforeRecord())
			{
				result = enterStaticMode();	
				if(result != EnumCommResult.OK)
				{
					return result;
				}
			}
			
			ValueHolder<Integer> fileStatusHolder = new ValueHolder<Integer>(0);//文件验证结果
			// The height is scaled by 1000 and narrowed to short, so 1.5 becomes 1500.
			if(!CommHub.getGps().getSession().startStatic((short)(antennaHeight * 1000),openfileName,fileStatusHolder))
			{
				result = EnumCommResult.DEVICE_NOT_ANSWER;
				return result;
			}
			
			int fileState = fileStatusHolder.value;
			// Codes 0 and 5 continue to the shared tail; 1, 2, 3, 6 and 7 map to specific results,
			// and any other code maps to DEVICE_NOT_ANSWER.
			switch(fileState)
			{
			case 0://file can use
				// For QBOX8_U this branch does the same as the shared tail below: it re-enters
				// static mode, maps a failure to OTHER_ERROR, then refreshes the status.
				if(CommHub.getGps().deviceType == EnumDeviceType.QBOX8_U)
				{
					result = enterStaticMode();	
					if(result != EnumCommResult.OK)
					{
						result = EnumCommResult.OTHER_ERROR;
						return result;
					}
					result = requestStatus();
					if(result != EnumCommResult.OK)
					{
						return result;
					}
					if(!getStatus().isRecording())
					{
						//update the manager's cached status 
						getStatus().setFileName(openfileName == null ? "" : openfileName);
						getStatus().setFileSize(0);;
						getStatus().setRecording(true);
					}
					result = EnumCommResult.OK;
					return result;
				}
				break;
			case 1://Must be in static state
				result = EnumCommResult.DEVICE_NOT_STATIC_MODE;
				return result;
			case 2://File name exists
				result = EnumCommResult.FILE_HAS_SAME_NAME;
				return result;
			case 3://Illegal file name
				result = EnumCommResult.PARAM_WRONG;
				return result;
			case 5:
				break;
			case 6://Insufficient storage space
				result = EnumCommResult.INSUFFICIENT_STORAGE_SPACE;
				return result;
			case 7://USB mode
				result = EnumCommResult.USB_MODEL;
				return result;
			default:
				result = EnumCommResult.DEVICE_NOT_ANSWER;
				return result;
				 
			}
			
			if(CommHub.getGps().deviceType == EnumDeviceType.QBOX8_U)
			{
				result = enterStaticMode();	
				if(result != EnumCommResult.OK)
				{
					result = EnumCommResult.OTHER_ERROR;
					return result;
				}
			}
			result = requestStatus();
			if(result != EnumCommResult.OK)
			{
				return result;
			}
			// getStatus returns the published backup, so when the device does not yet report
			// recording, that copy is patched with the requested name, size 0 and recording on;
			// statusStatic itself is left unchanged.
			if(!getStatus().isRecording())
			{
				//update the manager's cached status 
				getStatus().setFileName(openfileName == null ? "" : openfileName);
				getStatus().setFileSize(0);;
				getStatus().setRecording(true);
			}
			result = EnumCommResult.OK;
			return result;
		}
		catch(Exception ex)
		{
			CommLogger.logThrowable(ex);
			result = EnumCommResult.OTHER_ERROR;
		}
		finally
		{						
			CommHub.getGps().resume();	
		}
		return result;
	}
	
	public EnumCommResult stopStaticCollection()
	{
		EnumCommResult result;
		if(!DeviceManager.getInstance().isConnected())
		{
			result = EnumCommResult.DEVICE_NO_CONNECT;
			return result;
		}
		
		if(!DeviceManager.getInstance().isOnline())
		{
			result = EnumCommResult.DEVICE_RECONNECTING;
			return result;
		}
		
		if(!DeviceManager.getInstance().isSupportStaticCollection())
		{
			result = EnumCommResult.DEVICE_NOT_SUPPORT;
			return result;
		}
		
		try
		{
			 
			CommHub.getGps().suspend();
			// Stopping goes through the session's formatStorage call; on success the cached status
			// is marked as not recording and republished.
			if(!CommHub.getGps().getSession().formatStorage())
			{
				result =	 EnumCommResult.DEVICE_NOT_ANSWER;
				return result;
			}
			if(CommHub.statusStatic != null)
			{
				CommHub.statusStatic.setRecording(false);
				CommHub.statusStaticBackup = CommHub.statusStatic.clone();
			}
			result =	 EnumCommResult.OK;			 
			return result;
		}
		catch(Exception ex)
		{
			// Unlike the other operations, exceptions here are mapped to OTHER_ERROR without being
			// logged.
			result =	 EnumCommResult.OTHER_ERROR;
		}
		finally
		{
			CommHub.getGps().resume();	
		}
		return result;
	}

	public boolean isSupportPPK()
	{
		// True only for a connected V100, V90 or V90_PLUS; every other type and a disconnected
		// device give false.
		if(DeviceManager.getInstance().isConnected())
		{
			EnumDeviceType type = DeviceManager.getInstance().getDeviceType();
			switch(type)
			{
			case V100: 
			case V90:
			case V90_PLUS:
				return true;
			}
		}
		return false;
	}
	
	public EnumCommResult requestDeleteStaticFile(String[] names)
	{
		EnumCommResult result;
		if(!DeviceManager.getInstance().isConnected())
		{
			result =	 EnumCommResult.DEVICE_NO_CONNECT;
			return result;
		}
		
		if(!DeviceManager.getInstance().isOnline())
		{
			result =	 EnumCommResult.DEVICE_RECONNECTING;
			return result;
		}
		
		if(!DeviceManager.getInstance().isSupportStaticCollection())
		{
			result =	 EnumCommResult.DEVICE_NOT_SUPPORT;
			return result;
		}
		
		if(names != null)
		{
			// Each name is cut at its first dot in the caller's own array, so 'base.dat.bak'
			// becomes 'base'. More than 8 names gives PARAM_WRONG, and an empty array is sent as
			// null, like a null argument.
			if(names.length > 8)//不多于8个文件
			{
				result = EnumCommResult.PARAM_WRONG;
				return result;
			}
			for(int i = 0; i < names.length; i++)
			{
				String name = names[i];
				int dotIndex = name.indexOf(".");
				if(dotIndex >= 0)
				{
					name = name.substring(0, dotIndex);
				}
				names[i] = name;
			}
			if(names.length < 1)
			{
				names = null;
			}
		}
		
		if(CommHub.isQbox5Or6(CommHub.getGps().deviceType))
		{
			result = EnumCommResult.OTHER_ERROR;
			return result;
		}
		

		try
		{
			CommHub.getGps().suspend();
			// Starts at -1 so that a status the session never sets falls through to
			// DEVICE_NOT_ANSWER; the return value of the session call is not consulted.
			ValueHolder<Integer> statusHolder = new ValueHolder<Integer>(-1);
			CommHub.getGps().getSession().deleteStaticFiles(names,statusHolder);
			int state = statusHolder.value;
			switch(state)
			{
			case 0:
				result = EnumCommResult.OK;
				break;
			case 1: //在静态方式下
				result = EnumCommResult.DEVICE_NOT_STATIC_MODE;
				break;
			default:
				result = EnumCommResult.DEVICE_NOT_ANSWER;
				break;
			}
			
		}
		catch(Exception ex)
		{
			
			CommLogger.logThrowable(ex);
			result = EnumCommResult.OTHER_ERROR;
		}
		finally
		{
			 
			CommHub.getGps().resume();	
		}
		return result;
	}
	 
	
}
