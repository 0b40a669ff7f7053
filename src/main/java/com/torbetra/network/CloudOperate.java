/*
 * Gives the app one shared entry point for cloud work: each request method packs its arguments
 * into a byte payload with PacketBuilder and passes it to TorbetraService.packetProtocol with a
 * protocol code, the service's mDelegateYun and the current mConnid. File transfers go to
 * TransferService instead, and listeners are registered on TorbetraService and CloudClient.
 * connectServer stores the connection id that every later request sends, so it has to run before
 * them. logout shuts CloudClient down, clears its loggedIn flag and then removes the client.
 */
package com.torbetra.network;

import com.torbetra.cloud.CloudClient;
import com.torbetra.cloud.PacketBuilder;
import com.torbetra.cloud.data.CloudUser;
import com.torbetra.cloud.data.ProtocolType;
import com.torbetra.util.L;
import com.torbetra.util.U;

public class CloudOperate {
	/**
	 * Created on the first getCloudOperate call and returned unchanged on every later call.
	 */
	private static CloudOperate mCloudOperate;
	private OnCloudImp mOnCloudImp;
	private OnCloudListener mOnCloudListener;

	/**
	 * Holds the last address given to connectServer with a non-empty ip; it stays "" and port 0
	 * until then.
	 */
	public String mIp = "";
	public int mPort = 0;

	private int getConnectionState() {
		return 0;
	}

	public static CloudOperate getCloudOperate() {
		if (mCloudOperate == null) {
			CloudOperate InnerCloudOperate = new CloudOperate();
			mCloudOperate = InnerCloudOperate;
			return InnerCloudOperate;
		}

		return mCloudOperate;
	}

	/**
	 * Touching the TorbetraService singleton here makes sure it exists before any method reads its
	 * mDelegateYun or mConnid.
	 */
	private CloudOperate() {
		TorbetraService.getTorbetraService();
	}

	/**
	 * Only regEnd is packed, so the two time strings never reach the server; the request uses the
	 * same SEARCH_FARM_PROJ_FILE_INFO code as searchFarmProjFileInfo.
	 */
	public void searchFile(int regEnd, String regBeginTime, String regEndTime) {
		byte[] bFarmType = PacketBuilder.getInstance().packInt(regEnd);
		TorbetraService.getTorbetraService().packetProtocol(TorbetraService.getTorbetraService().mDelegateYun, TorbetraService.getTorbetraService().mConnid,
				TorbetraService.getTorbetraService().mConnid, ProtocolType.SEARCH_FARM_PROJ_FILE_INFO.toInt(), bFarmType, bFarmType.length);
	}

	public void setCallback(TransferCallback mTransferCallback) {
		TransferService.getTransferService().setCallback(mTransferCallback);
	}

	public int startTransfer(String filePath, int type, String farmProj, String param, int start, int end) {
		// the start offset is always sent as 0
		return TransferService.getTransferService().startTransfer(TransferService.getTransferService().mDelegate, filePath, type, farmProj, param, 0, end);
	}

	/**
	 * Returns TransferService's result unchanged, using the same mDelegate as startTransfer.
	 */
	public int stopTransfer(String fileName, int farmProj) {
		return TransferService.getTransferService().stopTransfer(TransferService.getTransferService().mDelegate, fileName, farmProj);
	}

	public void setOnCloudImp(OnCloudImp onCloudImp) {
		this.mOnCloudImp = onCloudImp;
		CloudClient.getInstance().setCloudImp(onCloudImp);
	}

	/**
	 * The listener goes to both TorbetraService and CloudClient so events from either layer reach
	 * the same object.
	 */
	public void setOnCloudListener(OnCloudListener onCloudListener) {
		this.mOnCloudListener = onCloudListener;
		TorbetraService.getTorbetraService().setOnCloudListener(onCloudListener);
		CloudClient.getInstance().setCloudListener(onCloudListener);
	}

	/**
	 * Packs the filter fields into one upload header and sends them as a FILES request; the
	 * packetProtocol result is dropped here, unlike in login and heartbeat.
	 */
	public void searchFile(int farmId, int type, int start, int end, int status, int limit, String contents) {
		byte[] ucFile = PacketBuilder.getInstance().packUploadHeader(farmId, type, start, end, status, limit, contents);
		TorbetraService.getTorbetraService().packetProtocol(TorbetraService.getTorbetraService().mDelegateYun, TorbetraService.getTorbetraService().mConnid,
				TorbetraService.getTorbetraService().mConnid, ProtocolType.FILES.toInt(), ucFile, ucFile.length);
	}

	/**
	 * Sends the query type with the x/y position and dValue as one SEARCH_FARM_PROJ_INFO request.
	 */
	public void searchFarmProjInfo(int type, double x, double y, double dValue) {
		byte[] bLocation = PacketBuilder.getInstance().packLocation(type, x, y, dValue);
		TorbetraService.getTorbetraService().packetProtocol(TorbetraService.getTorbetraService().mDelegateYun, TorbetraService.getTorbetraService().mConnid,
				TorbetraService.getTorbetraService().mConnid, ProtocolType.SEARCH_FARM_PROJ_INFO.toInt(), bLocation, bLocation.length);
	}

	public void searchFarmProjFileInfo(int dwType) {
		byte[] bFarmType = PacketBuilder.getInstance().packInt(dwType);
		TorbetraService.getTorbetraService().packetProtocol(TorbetraService.getTorbetraService().mDelegateYun, TorbetraService.getTorbetraService().mConnid,
				TorbetraService.getTorbetraService().mConnid, ProtocolType.SEARCH_FARM_PROJ_FILE_INFO.toInt(), bFarmType, bFarmType.length);
	}

	/**
	 * An empty fileName sends nothing and gives no failure signal to the caller.
	 */
	public void addFarmProj(int type, String fileName, double x, double y) {
		if (U.isNull(fileName)) {
			return;
		}
		byte[] data = PacketBuilder.getInstance().packFarmProj(type, fileName, x, y);

		TorbetraService.getTorbetraService().packetProtocol(TorbetraService.getTorbetraService().mDelegateYun, TorbetraService.getTorbetraService().mConnid,
				TorbetraService.getTorbetraService().mConnid, ProtocolType.ADD_FARM_PROJ.toInt(), data, data.length);
	}

	/**
	 * CloudClient is shut down before removeClient runs, and removeClient still uses the mConnid
	 * stored by connectServer.
	 */
	public void logout() {
		CloudClient.getInstance().shutdown();
		CloudClient.getInstance().loggedIn = false;
		disconnectServer();
	}

	public boolean connectServer(String ip, int port) {
		if (U.isNull(ip)) {
			return false;
		}

		this.mIp = ip;
		this.mPort = port;

		// The credentials below are read from CloudUser at call time, so they are whatever an
		// earlier login call or another setter left there.
		int state = 0;

		state = TorbetraService.getTorbetraService().appendClient(TorbetraService.getTorbetraService().mDelegateYun, ip, port,
				CloudUser.getCloudUser().getUserName(), CloudUser.getCloudUser().getPassWord(), "22222222",
				CloudUser.getCloudUser().getLoginMedia(), CloudUser.getCloudUser().getLoginType());

		// The id is stored even when it is negative. For example, a return of 3 sets mConnid to 3
		// and returns true, while -1 sets mConnid to -1 and returns false, and later requests then
		// carry -1.
		TorbetraService.getTorbetraService().mConnid = state;

		L.i("==连接服务器==appendClient==connId: " + state);
		return state >= 0 ? true : false;
	}

	public boolean disconnectServer() {
		int state = 0;
		// Any non-negative result from removeClient counts as success.
		state = TorbetraService.getTorbetraService().removeClient(TorbetraService.getTorbetraService().mDelegateYun, TorbetraService.getTorbetraService().mConnid);
		return state >= 0 ? true : false;
	}

	public boolean login(String userName, String password) {
		if (U.isNull(userName)) {
			return false;
		}

		if (U.isNull(password)) {
			return false;
		}
		// Media 2 and type 1 are saved in CloudUser so that a later connectServer sends the same
		// values that packLogin sends below.
		CloudUser.getCloudUser().setLoginMedia(2);
		CloudUser.getCloudUser().setLoginType(1);

		CloudUser.getCloudUser().setUserName(userName);
		CloudUser.getCloudUser().setPassWord(password);

		byte data[] = PacketBuilder.getInstance().packLogin(2, 1, userName, password);
		int result = TorbetraService.getTorbetraService().packetProtocol(TorbetraService.getTorbetraService().mDelegateYun, TorbetraService.getTorbetraService().mConnid,
				TorbetraService.getTorbetraService().mConnid, ProtocolType.LOG_IN.toInt(), data, data.length);

		L.i("登錄appendPacket commid" + ProtocolType.LOG_IN.toInt());
		// Login counts as sent only when packetProtocol returns exactly 0, which is stricter than
		// the >= 0 test in connectServer.
		return result == 0 ? true : false;
	}

	public int heartbeat() {
		// Heartbeat sends emptyRequest while exit sends emptyPacket, and it returns
		// packetProtocol's code unchanged to the caller.
		byte bEmpty[] = PacketBuilder.getInstance().emptyRequest();
		return TorbetraService.getTorbetraService().packetProtocol(TorbetraService.getTorbetraService().mDelegateYun, TorbetraService.getTorbetraService().mConnid,
				TorbetraService.getTorbetraService().mConnid, ProtocolType.HEART_BEAT.toInt(), bEmpty, bEmpty.length);
	}

	public void exit() {
		byte[] bEmpty = PacketBuilder.getInstance().emptyPacket();
		TorbetraService.getTorbetraService().packetProtocol(TorbetraService.getTorbetraService().mDelegateYun, TorbetraService.getTorbetraService().mConnid,
				TorbetraService.getTorbetraService().mConnid, ProtocolType.EXIT.toInt(), bEmpty, bEmpty.length);
	}

	/**
	 * Timing and repetition of heartbeats are left to CloudClient, which has its own instance.
	 */
	public void startHeartbeat() {
		CloudClient.getInstance().startHeartbeat();
	}

	public void startReconnect() {
		CloudClient.getInstance().startReconnect();
	}

}
