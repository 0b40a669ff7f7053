/*
 * Checks a remote server for newer firmware or app versions and uploads a firmware file to the
 * connected device over Bluetooth OBEX. checkUpdate starts an AsyncTask that fetches a key:value
 * text descriptor over HTTP and parses it into an UpdateInfo or SoftwareUpdateInfo, depending on
 * the update type. The task stores the result and then, on the UI thread, tells the check
 * listeners whether an update exists. startUpdate announces the file through UpdateOperate and
 * sends it on a background thread, and the Handler turns the sender's messages into
 * upload-listener callbacks. The update type set in the constructor selects the URLs, the parser
 * and which info object is read.
 */
package com.torbetra.update;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.torbetra.bluetooth.BluetoothComm;
import com.torbetra.bluetooth.ConnectPerformer;
import com.torbetra.command.CommandStructure;
import com.torbetra.util.FileHelper;
import com.torbetra.util.L;
import com.torbetra.util.Logger;
import com.torbetra.util.SimpleTask;
import com.torbetra.util.TaskManager;
import com.torbetra.util.U;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class IUpdateOperateImp implements IUpdateOperate {
	Context mContext;
	/**
	 * updateInfo serves the RTK and Board firmware types and softUpdateInfo serves Software; after
	 * a successful remote check each is replaced by a new object, so callers must re-read them
	 * through the getters.
	 */
	UpdateInfo updateInfo = new UpdateInfo();
	SoftwareUpdateInfo softUpdateInfo = new SoftwareUpdateInfo();
	/**
	 * Listeners are notified in registration order, and notification stops at the first one that
	 * returns true.
	 */
	private List<UpdateCheckListener> updateCheckListeners = new ArrayList<UpdateCheckListener>();
	/**
	 * Set by checkUpdate and cleared only by handleHaveUpdate or handleNoUpdate, one of which
	 * onPostExecute always calls.
	 */
	protected boolean mIsChecking;
	private IUpdateOperateImp.CheckUpdateTask checkUpdateThread;
	private UpdateType mUpdateType;
	private boolean mCancelUpload=false;
	private static IUpdateOperateImp instance;
	/**
	 * For the Software type, the installed versionCode and versionName are read from
	 * PackageManager; if the package lookup fails they keep their defaults.
	 */
	public IUpdateOperateImp(Context context,UpdateType updateType){
		this.mContext=context;
		setUpdateType(updateType);
		if(updateType==UpdateType.Software){
			getSoftUpdateInfo().updateType=UpdateType.Software;
			getSoftUpdateInfo().subDir="Hi-UAV";
			try {
				PackageManager manager=mContext.getPackageManager();
				getSoftUpdateInfo().currentVersionCode=manager.getPackageInfo(mContext.getPackageName(), 0).versionCode;
				getSoftUpdateInfo().currentVersionName=manager.getPackageInfo(mContext.getPackageName(), 0).versionName;
				L.i("IUpdateOperateImp currentVersionCode:"+getSoftUpdateInfo().currentVersionCode+"-currentVersionName:"+getSoftUpdateInfo().currentVersionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	 OnUploadProcessListener mUploadListener;
	 /**
	  * Assigned in startUpdate from the current connection and used by the handler and stopUpdate
	  * to close the OBEX session.
	  */
	 BluetoothComm  mComm;
	 /**
	  * A Handler built with the no-argument constructor is bound to the Looper of the constructing
	  * thread, so mComm.sendFile can post to it from the sender thread and callbacks run on that
	  * Looper.
	  */
	 Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String tempString="";
			switch (msg.what) {
			// arg1 carries the bytes sent and arg2 the progress value; elapsed seconds are
			// measured from time, which is set just before sendFile.
			case 6: // upload progress
				int sendBytes=msg.arg1;
				int process=msg.arg2;
				tempString="上传文件总大小:" + sendFmFileLength + "\r\n;上传文件大小:"
						+ sendBytes + "\r\n;上传时间:"
						+ (System.currentTimeMillis() - time)/1000+"s";
				L.i("IUpdateOperateImp Sending file:"+tempString);
				if(mUploadListener!=null)
					mUploadListener.onUploadProcess(process, sendBytes, (System.currentTimeMillis() - time)/1000);
				break;
				// All four terminal codes first close OBEX and end the firmware update through
				// UpdateOperate, so this cleanup runs even when no listener is registered.
				case 0: // upload finished
				case 2: // send error
				case 3: // interrupted while waiting for the remote side
				case 4: // upload timeout
					mComm.closeObex();
					UpdateOperate.getUpdateOperate(mContext).endUpdateFM();
					switch (msg.what) {
					case 0:
						if(mUploadListener==null)
							return;
						mUploadListener.onUploadResult(UpdateUtil.UPLOAD_CODE_SUCCESS, "upload success");
						break;
					case 2:
						if(mUploadListener==null)
							return;
						mUploadListener.onUploadResult(UpdateUtil.UPLOAD_CODE_FAIL, "send file error");
						break;
					case 3:
						if(mUploadListener==null)
							return;
						mUploadListener.onUploadResult(UpdateUtil.UPLOAD_CODE_FAIL,"Interrupted when waitingForRemote");
						break;
					case 4:
						if(mUploadListener==null)
							return;
						mUploadListener.onUploadResult(UpdateUtil.UPLOAD_CODE_FAIL, "upload timeout");
						break;
					}
					break;
			default:
				break;
			}
		}
	};
	 /**
	  * time is the send start in milliseconds; sendFmFileLength is the file length plus one
	  * percent, set in startUpdate.
	  */
	 long time,sendFmFileLength;
	final void handleNoUpdate(){
		// The flag is cleared before notifying, so a listener may start a new check from its
		// callback.
		mIsChecking=false;
		for(UpdateCheckListener updateCheckListener:updateCheckListeners){
			if(updateCheckListener!=null){
				if(updateCheckListener.onNoUpdate(this))
					break;
			}
		}
	}
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public class CheckUpdateTask extends AsyncTask<Void,Void,Boolean>{
		protected CheckUpdateTask(){
		}
		@Override
		protected void onPostExecute(Boolean result){
			// A false result, meaning a network error, a non-200 response or a failed parse, is
			// reported as no update.
			if(result){
				if(getUpdateType()==UpdateType.Software){
					// localUpdate=false marks the info as coming from the remote check.
					softUpdateInfo.localUpdate=false;
					if(getSoftUpdateInfo().haveUpdate())
						handleHaveUpdate();
					else
						handleNoUpdate();
				}
				else {
					updateInfo.localUpdate=false;
					if(getUpdateInfo().haveUpdate())
						handleHaveUpdate();
					else
						handleNoUpdate();
				}
			}
			else
				handleNoUpdate();
		}
		@Override
		protected Boolean doInBackground(Void... arg0) {
			return checkRemoteUpdate();
		}
	}
	  /**
	   * Maps the firmware type to a reboot target (RTK 0, Board 1, Radio 2, Net 3, else -1) and
	   * passes 0x01 when isFromDevice, otherwise 0x02. For example, Board firmware from the device
	   * gives setToReboot(0x01, 1).
	   */
	  final class RebootTask extends SimpleTask{

		@Override
		public Object onBGThread(Object... params) {
			int target;
			switch (getUpdateInfo().updateType) {
			case RTKFirmware:
				target=0;
				break;
			case BoardFirmware:
				target=1;
				break;
			case RadioFirmware:
				target=2;
				break;
			case NetFirmware:
				target=3;
				break;
			default:
				target=-1;
				break;
			}
			return UpdateOperate.getUpdateOperate(mContext)
                    .setToReboot(
                        getUpdateInfo().isFromDevice ? 0x01 : 0x02,
                                target);
		}

		@Override
		public void onUIThread(Object result, Object... params) {
			((Boolean) result).booleanValue();
		}

		@Override
		public void onException(Exception exception, Object... params) {
		}
		
	}

	@Override
	public UpdateInfo analyzeUpdateInfo(Reader reader) {
		if(getUpdateType()!=UpdateType.BoardFirmware
										&&getUpdateType()!=UpdateType.RTKFirmware)
			return null;
		UpdateInfo updateInfo;
		BufferedReader bufferedReader=null;
		try {
			updateInfo=new UpdateInfo();
			String line;
			 bufferedReader=new BufferedReader(reader);
			while((line=bufferedReader.readLine())!=null){
				if(line.contains("name:")){
					updateInfo.name=line.split(":")[1];
					continue;
				}
				if(line.contains("version:")){
					updateInfo.newVersion=U.toDouble(line.split(":")[1].trim());
					continue;
				}
				if(line.contains("updateInfo:")){
					updateInfo.updateInfo.add(line.split(":")[1]);
					continue;
				}
				if(line.contains("forceDownload:")){
					// Only the integer 1 means true; any other integer means false.
					updateInfo.forceDownload=Integer.parseInt(line.split(":")[1].trim())==1;
					continue;
				}
				if(line.contains("forceUpdate:")){
					updateInfo.forceUpdate=Integer.parseInt(line.split(":")[1].trim())==1;
					continue;
				}
				if(line.contains("type:")){
					// The descriptor's "type" value is stored as remoteTag.
					updateInfo.remoteTag=line.split(":")[1].trim();
					continue;
				}
				if(line.contains("md5:")){
					updateInfo.md5=line.split(":")[1].trim();
					continue;
				}
			}
			return updateInfo;
		} catch (Exception e) {
			L.e(e);
		}
		finally{
			if(bufferedReader!=null)
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return null;
	}

	@Override
	public String getUpdateInfoURL() {
		String url="";
		switch (getUpdateType()) {
		case RTKFirmware:
			url="http://updates.example:8888/UAV_Update/Firmware/"+CommandStructure.getCommandStructure().getDeviceType()+"/";
			break;
		case BoardFirmware:
			url="http://updates.example:8888/UAV_Update/GNSS-Board-FW/"+CommandStructure.getCommandStructure().getBoardStyle()+"/";
			break;
			case Software:
				url="http://updates.example:8888/UAV_Update/Software/" + "Hi-UAV" + "/";
				break;
		}
		url+="versionInfo_cn.txt";
		L.i(mContext+"IUpdateOperateImp getUpdateInfoURL path:"+url);
		return url;
	}

	@Override
	public boolean checkRemoteUpdate() {
		HttpURLConnection connection=null;
		InputStream stream=null;
		boolean result=false;
		if(getUpdateType()==UpdateType.BoardFirmware||getUpdateType()==UpdateType.RTKFirmware)
		{
			UpdateInfo remoteUpdate=null;
			try {
				URL url=new URL(U.getURLString(getUpdateInfoURL()));
				connection=(HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(4000);
				connection.setReadTimeout(4000);
				connection.setRequestMethod("GET");
				connection.connect();
				if(connection.getResponseCode()==HttpURLConnection.HTTP_OK){
					stream=connection.getInputStream();
					remoteUpdate=analyzeUpdateInfo(new InputStreamReader(stream,"GB2312"));
					// These local fields are copied from the current info into the parsed one so
					// they survive setUpdateInfo. A null parse result throws here, the exception
					// is caught below, and result stays false.
					remoteUpdate.subDir=getUpdateInfo().subDir;
					remoteUpdate.updateType=getUpdateInfo().updateType;
					remoteUpdate.currentTag=getUpdateInfo().currentTag;
					remoteUpdate.currentVersion=getUpdateInfo().currentVersion;
					remoteUpdate.isDetail=true;
					setUpdateInfo(remoteUpdate);
					checkLocalUpdateInfo();
					L.i("IUpdateOperateImp checkRemoteUpdate UpdateInfo:"+remoteUpdate.toString());
					result=true;
				}
			} catch (Exception e) {
				L.e(e);
			}
			finally{
				// The connection and stream are released on every path, including exceptions.
				if(connection!=null)
					connection.disconnect();
				FileHelper.close(stream);
			}
		}
		else if(getUpdateType()==UpdateType.Software){
			SoftwareUpdateInfo remoteUpdate=null;
			try {
				URL url=new URL(U.getURLString(getUpdateInfoURL()));
				connection=(HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(4000);
				connection.setReadTimeout(4000);
				connection.setRequestMethod("GET");
				connection.connect();
				if(connection.getResponseCode()==HttpURLConnection.HTTP_OK){
					stream=connection.getInputStream();
					remoteUpdate=analyzeSoftUpdateInfo(new InputStreamReader(stream,"GB2312"));
				}
			} catch (Exception e) {
				L.e(e);
			}
			finally{
				if(connection!=null)
					connection.disconnect();
				FileHelper.close(stream);
			}
			// Filled in after the connection is closed, so a parse that returned null leaves
			// softUpdateInfo unchanged and result false.
			if(remoteUpdate!=null){
				remoteUpdate.updateType=UpdateType.Software;
				remoteUpdate.subDir="Hi-UAV";
				try {
					PackageManager manager=mContext.getPackageManager();
					remoteUpdate.currentVersionCode=manager.getPackageInfo(mContext.getPackageName(), 0).versionCode;
					remoteUpdate.currentVersionName=manager.getPackageInfo(mContext.getPackageName(), 0).versionName;
					L.i("IUpdateOperateImp checkRemoteUpdate currentVersionCode:"+remoteUpdate.currentVersionCode+"-currentVersionName:"+remoteUpdate.currentVersionName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				remoteUpdate.isDetail=true;
				setSoftUpdateInfo(remoteUpdate);
				checkLocalUpdateInfo();
				result=true;
			}
		}
		return result;
	}
	
	
	@Override
	public void checkLocalUpdateInfo() {
		// No local update check is performed.
	}

	
	/**
	 * Returns null for a non-Software type or on any parsing exception. "apkName:", "apk:" and
	 * "name:" all set name, and the last matching line wins. Key matching is case-sensitive, so
	 * "versionName:" does not trigger the name branch.
	 */
	protected SoftwareUpdateInfo analyzeSoftUpdateInfo(Reader reader) {
		
		if(getUpdateType()!=UpdateType.Software)
			return null;
		SoftwareUpdateInfo softInfo;
		BufferedReader bufferedReader=null;
		try {
			softInfo=new SoftwareUpdateInfo();
			String line;
			 bufferedReader=new BufferedReader(reader);
			while((line=bufferedReader.readLine())!=null){
				if(line.contains("apkName:")||line.contains("apk:")||line.contains("name:")){
					softInfo.name=line.split(":")[1];
					continue;
				}
				if(line.contains("version:")){
					softInfo.newVersion=U.toDouble(line.split(":")[1].trim());
					continue;
				}
				if(line.contains("versionCode:")){
					// A non-integer versionCode throws, and the whole parse returns null.
					softInfo.newVersionCode=Integer.parseInt(line.split(":")[1].trim());
					continue;
				}
				if(line.contains("versionName:")){
					softInfo.newVersionName=line.split(":")[1];
					continue;
				}
				if(line.contains("updateInfo:")){
					softInfo.updateInfo.add(line.split(":")[1]);
					continue;
				}
				if(line.contains("forceUpdate:")){
					softInfo.forceUpdate=Integer.parseInt(line.split(":")[1].trim())==1;
					continue;
				}
				if(line.contains("forceDownload:")){
					softInfo.forceDownload=Integer.parseInt(line.split(":")[1].trim())==1;
					continue;
				}
			}
			softInfo.updateType=UpdateType.Software;
			softInfo.subDir="Hi-UAV";
			try {
				PackageManager manager=mContext.getPackageManager();
				softInfo.currentVersionCode=manager.getPackageInfo(mContext.getPackageName(), 0).versionCode;
				softInfo.currentVersionName=manager.getPackageInfo(mContext.getPackageName(), 0).versionName;
				L.i("IUpdateOperateImp analyzeSoftUpdateInfo name:"+softInfo.name+" currentVersionCode:"+softInfo.currentVersionCode+"-currentVersionName:"+softInfo.currentVersionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			softInfo.isDetail=true;
		} catch (Exception e) {
			L.e("Failed to analyze UpdateInfo.\r\n"+Logger.getString(e, false));
			return null;
		}
		finally{
			if(bufferedReader!=null)
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		L.i("IUpdateOperateImp analyzeSoftUpdateInfo info:"+softInfo.toString());
		return softInfo;
	}

	@Override
	public void checkUpdate() 
	{
		// Calls are ignored while a check is in progress. A fresh task is created each time
		// because an AsyncTask instance can execute only once.
		if(mIsChecking)return;
		mIsChecking=true;
		checkUpdateThread=new CheckUpdateTask();
		checkUpdateThread.execute();
	}
	protected void handleHaveUpdate() {
		// Mirrors handleNoUpdate: the flag is cleared first, and the first listener that returns
		// true stops the loop.
		mIsChecking=false;
		for(UpdateCheckListener updateCheckListener:updateCheckListeners){
			if(updateCheckListener!=null){
				if(updateCheckListener.onHaveUpdate(this))
					break;
			}
		}
	}
	@Override
	public String getRemoteFullPath(){
		String path="";
		switch (getUpdateType()) {
		case BoardFirmware:
			path="http://updates.example:8888/UAV_Update/GNSS-Board-FW/"+getUpdateInfo().subDir+File.separator+getFileName();
			break;
		case RTKFirmware:
			path="http://updates.example:8888/UAV_Update/Firmware/"+CommandStructure.getCommandStructure().getDeviceType()+File.separator+getFileName();
			break;
		case Software:
			path="http://updates.example:8888/UAV_Update/Software/"+getSoftUpdateInfo().subDir+File.separator+getFileName();
			break;
		default:
			break;
		}
		L.i(mContext+"IUpdateOperateImp getRemoteFullPath path:"+path);
		return path;
	}
	/**
	 * Firmware names are used as parsed, so "name: fw.bin" yields " fw.bin" with a leading space.
	 * Software becomes name, a space, newVersionName and ".apk", so name "App" and version "1.2"
	 * give "App 1.2.apk".
	 */
	public String getFileName(){
		String fileName="";
		switch (getUpdateType()) {
		case RTKFirmware:
		case BoardFirmware:
			fileName=getUpdateInfo().name;
			break;
		case Software:
			fileName=getSoftUpdateInfo().name+" "+getSoftUpdateInfo().newVersionName+".apk";
			break;
		default:
			break;
		}
		return fileName;
	}
	@Override
	public UpdateInfo getUpdateInfo() {
		return updateInfo;
	}
	@Override
	public SoftwareUpdateInfo getSoftUpdateInfo(){
		return softUpdateInfo;
	}
	@Override
	public void setUpdateInfo(UpdateInfo updateInfo){
		this.updateInfo=updateInfo;
	}
	@Override
	public void setSoftUpdateInfo(SoftwareUpdateInfo updateInfo) {
		this.softUpdateInfo=updateInfo;
	}

	@Override
	public void rebootDevice() {
		// TaskManager runs the reboot command asynchronously; its result is not shown to the user.
		TaskManager.getInstance().async(new RebootTask());
	}


	@Override
	public final void addUpdateCheckListener(UpdateCheckListener updateCheckListener) {
		// Null and duplicate listeners are ignored.
		if(updateCheckListener==null)return;
		if(!updateCheckListeners.contains(updateCheckListener))
			updateCheckListeners.add(updateCheckListener);
	}

	@Override
	public final void removeUpdateCheckListener(UpdateCheckListener updateCheckListener) {
		updateCheckListeners.remove(updateCheckListener);
	}

	@Override
	public  void addOnUploadListener(OnUploadProcessListener listener) {
		// Holds a single upload listener: adding replaces the previous one, and removing clears it
		// whatever the argument.
		mUploadListener=listener;
	}

	@Override
	public final void removeUploadListener(OnUploadProcessListener listener) {
		mUploadListener=null;
	}

	@Override
	public void startUpdate(String fullname) {
		 File f = new File(fullname);
			L.i("IUpdateOperateImp startUpdate f.exists():" +f.exists());
				if (f.exists()) {
					sendFmFileLength = (int) f.length();
					sendFmFileLength = sendFmFileLength + (sendFmFileLength/100);
					mCancelUpload = false;
					mComm = (BluetoothComm) ConnectPerformer.getConnectPerformer().getReceive().getComm();
						L.i("IUpdateOperateImp startUpdate isSupportObex mComm is:" +mComm );
					if (CommandStructure
							.getCommandStructure().isSupportObex()) {
						
						
						// Announces the file name and real length to the device; the transfer
						// starts only if this succeeds.
						boolean startUpdateFM = UpdateOperate.getUpdateOperate(mContext)
								.startUpdateFM(f.getName(), f.length(), 0);
						L.i("IUpdateOperateImp startUpdate isSupportObex startUpdateFM is:" +startUpdateFM );
						if(mUploadListener!=null)
							mUploadListener.onUploadProcess((int)sendFmFileLength, 0, 0);
						if (startUpdateFM) {

							final Uri uri = Uri.fromFile(f);
							
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Set on the sender thread just before sending, so the
									// handler's elapsed seconds count from the send start.
									time = System.currentTimeMillis();
									mComm
											.sendFile(
													uri,handler,mContext);
								}
							}).start();
						} else {
							if(mUploadListener==null)
								return;
							mUploadListener.onUploadResult(UpdateUtil.UPLOAD_CODE_FAIL, "upload fail");
						}
					}
					else {
						if(mUploadListener==null)
							return;
						mUploadListener.onUploadResult(UpdateUtil.UPLOAD_CODE_FAIL, "not support upload");
					}
				}
	}

	@Override
	public void stopUpdate() {
		// Needs mComm, which only startUpdate assigns; the session is closed and the cancel code
		// is reported to the listener.
		mCancelUpload = true;
		mComm.closeObex();
		if(mUploadListener!=null)
			mUploadListener.onUploadResult(UpdateUtil.UPLOAD_CODE_CANCEL, "upload cancel");
			}

	public UpdateType getUpdateType() {
		return mUpdateType;
	}

	public void setUpdateType(UpdateType mUpdateType) {
		this.mUpdateType = mUpdateType;
	}
	

}
