/*
 * Keeps the single client-side view of a cloud session: whether it is connected and logged in,
 * plus the daemon threads that send heartbeats and retry login. Server packets enter through
 * dispatchPacket, which picks a parser by message number and decodes the fixed-layout or delimited
 * payload. It then updates the login flags, forwards results to the OnCloudImp callback, and sends
 * status text with a code to the OnCloudListener. HeartbeatTask drives checkHeartbeat, and
 * ReconnectTask calls relogin with the credentials held in CloudUser until a successful login
 * reply sets loggedIn. The callback must be set before packets arrive, because cloudImp is called
 * without a null check.
 */
package com.torbetra.cloud;

import com.torbetra.cloud.data.CloudUser;
import com.torbetra.cloud.data.FTParams;
import com.torbetra.cloud.data.FarmProjInfo;
import com.torbetra.cloud.data.FileInfo;
import com.torbetra.cloud.data.Files;
import com.torbetra.cloud.data.UserRole;
import com.torbetra.network.CloudOperate;
import com.torbetra.network.OnCloudImp;
import com.torbetra.network.OnCloudListener;
import com.torbetra.util.BitConverter;
import com.torbetra.util.L;
import com.torbetra.util.U;

import java.util.ArrayList;
import java.util.List;

/**
 * 云客户端连接管理器
 * 
 * **/
public class CloudClient {

	public final static int SHORT_TIMEOUT = 5 * 1000;
	public final static int MEDIUM_TIMEOUT = 3 * 1000;
	public final static int LONG_TIMEOUT = 15 * 1000;
	/**
	 * Upper bound on the relogin attempts ReconnectTask makes, one per second.
	 */
	public final static int MAX_RECONNECT_ATTEMPTS = 100;
	/**
	 * Number of consecutive failed heartbeats after which each further failure is reported to the
	 * listener with code 1010.
	 */
	public final static int MAX_MISSED_HEARTBEATS = 5;
	public final static int RETRY_LIMIT = 100;

	private static final int MAX_LOGIN_RETRIES = 3;

	private static final int BUFFER_SIZE = 1024;

	/**
	 * Created lazily by getInstance on its first call and reused afterwards.
	 */
	private static CloudClient instance;

	private Thread reconnectThread;
	private Thread heartbeatThread;
	private OnCloudImp cloudImp;
	private OnCloudListener cloudListener;

	protected boolean connected = false;
	public boolean loggedIn = false;

	/**
	 * Counted up by HeartbeatTask once per 100 ms pass. Starting at 150 means the first pass
	 * already reaches the 100 threshold, so the first heartbeat goes out almost at once rather
	 * than after about 10 s.
	 */
	int heartbeatTicks = 150;
	private int missedHeartbeats = 0;

	public boolean heartbeatRunning = false;

	public static CloudClient getInstance() {
		if (instance == null) {
			instance = new CloudClient();
		}
		return instance;
	}

	public void shutdown() {
		// Sends the exit request while connected is still true, then clears the flags and stops
		// both threads; in the reverse order logout would return without sending.
		logout();
		resetState();
	}

	/**
	 * 重新连接到服务器
	 */
	public void startReconnect() {
		// Clears the old thread reference after waiting at most 10 ms, so the null check below
		// normally passes and a fresh task starts. The flags are cleared first so the new task
		// does not stop at once on a stale loggedIn.
		stopReconnectThread();
		loggedIn = false;
		connected = false;
		if (reconnectThread == null) {
			reconnectThread = new Thread(new ReconnectTask(this));
			reconnectThread.setDaemon(true);
			reconnectThread.start();
		}
	}

	final void relogin() {
		// Resends the login with the user name and password that PacketBuilder.packLogin stored in
		// CloudUser; the reply arrives later as message 515.
		CloudOperate.getCloudOperate().login(
				CloudUser.getCloudUser().getUserName(),
				CloudUser.getCloudUser().getPassWord());
		L.i("cloud reconnect");
	}

	private void stopReconnectThread() {
		try {
			if (reconnectThread != null) {
				// Waits at most 10 ms and then drops the reference whether or not the thread has
				// ended; an interrupt is swallowed and leaves the field set.
				reconnectThread.join(10);
				reconnectThread = null;
			}
		} catch (Exception ex) {
		}

	}

	public void logout() {
		// Nothing is sent unless a login reply has marked the session connected.
		if (!connected) {
			return;
		}
		CloudOperate.getCloudOperate().exit();
		L.i("EXIT...");
	}

	/**
	 * 定时向服务器发送心跳包
	 */
	public void checkHeartbeat() {
		if (!connected) {
			return;
		}
		// A return value of 0 counts as an answered heartbeat and clears the miss counter; any
		// other value counts as a miss.
		int ret = CloudOperate.getCloudOperate().heartbeat();
		if (ret == 0) {
			L.i("heart beat --- ");
			missedHeartbeats = 0;
		} else {
			missedHeartbeats++;
			// The counter is not reset here, so after the fifth consecutive miss every further
			// miss notifies the listener again; this method itself starts no reconnect.
			if (missedHeartbeats >= MAX_MISSED_HEARTBEATS) {
				if (cloudListener != null) {
					cloudListener.onStatusChanaged("心跳包应答检测失败，请启动自动重连",
							1010);
				}
				L.i("heart beat is time out, auto reconnecting --- ");
			}

		}
	}

	public void startHeartbeat() {
		// Only one heartbeat thread is ever created. Calling this again while it exists just
		// resets the miss count and the running flag, and heartbeatTicks keeps its current value.
		missedHeartbeats = 0;
		heartbeatRunning = true;
		if (heartbeatThread == null) {
			heartbeatThread = new Thread(new HeartbeatTask(this));
			heartbeatThread.setDaemon(true);
			heartbeatThread.start();
		}
	}

	private void stopHeartbeatThread() {
		try {
			if (heartbeatThread != null) {
				// Clearing the flag ends HeartbeatTask's loop after its current 100 ms sleep; the
				// join waits at most 10 ms of that time.
				heartbeatRunning = false;
				heartbeatThread.join(10);
				heartbeatThread = null;
			}
		} catch (Exception ex) {
		}
	}

	final void resetState() {
		loggedIn = false;
		connected = false;
		stopReconnectThread();
		stopHeartbeatThread();
	}

	// 解析登录响应
	public CloudUser parseLoginResponse(byte[] body) {
		// The reply starts with a status tag, where 200 means success. The role is at byte 4 and
		// the user id is an int at bytes 5 to 8, so a 10-byte body, the only size dispatchPacket
		// accepts, leaves bytes 2, 3 and 9 unread.
		short tag = BitConverter.byteArrayToShort(body, 0, false);
		if (tag == 200) {
			UserRole role = UserRole.valueOf(body[4]);
			CloudUser.getCloudUser().setRole(role);
			int uid = BitConverter.byteArrayToInt(body, 5, false);
			CloudUser.getCloudUser().setUserId(uid);
			L.i("登录返回：" + CloudUser.getCloudUser().toString());
			return CloudUser.getCloudUser();
		} else {
			L.i("登录返回：tag" + tag);
			// Failure tags 533, 534 and 410 go to the listener with their own code; any other
			// failure tag is only logged, and null is returned for every failure.
			if (cloudListener != null) {
				if (tag == 533) {
					cloudListener.onStatusChanaged("用户名不存在",
							533);
				} else if (tag == 534) {
					cloudListener.onStatusChanaged("用户名密码错误",
							534);
				}
				if (tag == 410) {
					cloudListener.onStatusChanaged("用户名重复登陆，被踢下线",
							410);
				}
			}
		}
		return null;
	}

	// 按消息编号分发服务器返回的数据包
	public void dispatchPacket(int infoId, byte[] byteSRC) {
		// Packets of an unexpected length for their message number are dropped without any
		// callback, except 1044 and 1045, which report short bodies as null. Unknown message
		// numbers are ignored.
		switch (infoId) {
		case 515: // 登录
			if (byteSRC.length == 10) {
				// Success sets both flags, which also ends ReconnectTask's loop; on failure
				// onLogin still fires, with null.
				CloudUser u = parseLoginResponse(byteSRC);
				if (u != null) {
					connected = true;
					loggedIn = true;
					cloudImp.onLogin(u);
					if (cloudListener != null)
						cloudListener.onStatusChanaged("用户登录成功",
								1002);
				} else {
					cloudImp.onLogin(u);
					if (cloudListener != null)
						cloudListener.onStatusChanaged("用户登录失败",
								1003);
				}
			}
			break;
		case 1043: // 添加/修改农田项目
			if (byteSRC.length == 8) {
				FarmProjInfo info = parseAddFarmProj(byteSRC);
				// A 200 reply is reported here, and any other tag is already reported inside
				// parseAddFarmProj, so each reply reaches onAddFarmProj once.
				short tag = BitConverter.byteArrayToShort(byteSRC, 0, false);
				if (tag == 200)
					cloudImp.onAddFarmProj(200, info);
			}
			break;
		case 1044: // 检索农田项目
			// A body of exactly 4 bytes holds only the tag, so null is passed at once;
			// parseFarmProjList also returns null for a non-200 tag, so the callback must accept
			// null.
			if (byteSRC.length > 4) {
				List<FarmProjInfo> list = parseFarmProjList(byteSRC);
				cloudImp.onSearchFarmProjInfo(list);
			} else {
				cloudImp.onSearchFarmProjInfo(null);
			}
			break;
		case 1045: // 检索农田项目里的文件
			// Unlike 1044, a 4-byte body still goes to the parser, which returns an empty list for
			// it.
			if (byteSRC.length >= 4) {
				List<FileInfo> list = parseFileList(byteSRC);
				cloudImp.onSearchFarmProjFileInfo(list);
			} else {
				cloudImp.onSearchFarmProjFileInfo(null);
			}

			break;
		case 1047: // 检索文件
			// 296 bytes is the fixed layout parseFiles reads: a 4-byte header, a 32-byte name, a
			// 4-byte length and a 256-byte path.
			if (byteSRC.length == 296) {
				Files f = parseFiles(byteSRC);
				cloudImp.onSearchFiles(f);
			}
			break;
		case 28: // 通知客户端重新登录
			L.i("receive log in command ... ");
			if (cloudListener != null) {
				cloudListener.onStatusChanaged("通知客户端重新登录",
						28);
			}
			break;
		}
	}

	public void setCloudImp(OnCloudImp cloudImp) {
		this.cloudImp = cloudImp;
	}

	public void setCloudListener(OnCloudListener l) {
		cloudListener = l;
	}

	/**
	 * 解析添加/修改农田项目的响应
	 */
	public FarmProjInfo parseAddFarmProj(byte[] body) {
		FarmProjInfo r = null;
		short tag = BitConverter.byteArrayToShort(body, 0, false);
		if (tag == 200) {
			r = new FarmProjInfo();
			r.setId(BitConverter.byteArrayToInt(body, 4, false));
		} else {
			// A failed reply still gets an id from bytes 4 to 7 and is reported to the callback
			// here together with its tag.
			r = new FarmProjInfo();
			r.setId(BitConverter.byteArrayToInt(body, 4, false));
			cloudImp.onAddFarmProj(tag, r);
		}
		L.i("添加/修改农田项目返回：tag" + tag + "==" + r.toString());
		return r;
	}

	public OnCloudImp getCloudImp() {
		if (cloudImp == null)
			return null;
		else
			return cloudImp;
	}

	/**
	 * 解析按经纬度检索农田项目信息的响应
	 */
	public List<FarmProjInfo> parseFarmProjList(byte[] body) {
		List<FarmProjInfo> list = new ArrayList<FarmProjInfo>();
		try {
			short tag = BitConverter.byteArrayToShort(body, 0, false);
			// Both a failure tag and an empty payload return null rather than an empty list,
			// unlike parseFileList.
			if (tag != 200) {
				L.i("检索农田项目信息返回：检索失败");
				return null;
			}
			if (body.length <= 4) {
				L.i("检索农田项目信息返回：该用户附近无农田信息");
				return null;
			}
			byte[] b = new byte[body.length - 4];
			System.arraycopy(body, 4, b, 0, b.length);
			String data = new String(b, "GB2312");
			// The payload after the 4-byte header is GB2312 text, with records split by ';' and
			// fields by ',' in the order id, name, update time, uploader, distance. For example,
			// "7,A,t,u,1.5;8,B,t,u,2" yields two records of five fields each. A record with fewer
			// fields throws, and the catch returns the projects parsed before it.
			String[] strArray = data.split(";");
			for (int i = 0; i < strArray.length; i++) {
				String[] item = strArray[i].split(",");
				FarmProjInfo fpi = new FarmProjInfo();
				fpi.setId(U.toInt(item[0]));
				fpi.setName(item[1]);
				fpi.setUpdateTime(item[2]);
				fpi.setUploaderName(item[3]);
				fpi.setDistance(U.toDouble(item[4]));
				list.add(fpi);
			}
		} catch (Exception ex) {
			L.ii(ex.getMessage());
		}
		return list;
	}

	/**
	 * 解析检索农田项目文件信息的响应
	 */
	public List<FileInfo> parseFileList(byte[] body) {
		List<FileInfo> list = new ArrayList<FileInfo>();
		try {
			short tag = BitConverter.byteArrayToShort(body, 0, false);
			if (tag != 200) {
				L.i("检索农田项目里的文件信息返回：检索失败");
				return list;
			}
			if (body.length <= 4) {
				L.i("检索农田项目里的文件信息返回：该项目无项目文件");
				return list;
			}
			byte[] b = new byte[body.length - 4];
			System.arraycopy(body, 4, b, 0, b.length);
			String data = new String(b, "GB2312");
			// Same text format as the project list, but with three fields per record: file id,
			// name and length. A trailing ';' adds no record because String.split drops trailing
			// empty strings.
			String[] strArray = data.split(";");
			for (int i = 0; i < strArray.length; i++) {
				String[] item = strArray[i].split(",");
				FileInfo fi = new FileInfo();
				fi.setFileId(U.toInt(item[0]));
				fi.setFileName(item[1]);
				fi.setFileLength(U.toLong(item[2]));
				list.add(fi);
			}
		} catch (Exception ex) {
			L.ii(ex.getMessage());
		}
		return list;
	}

	/**
	 * 解析检索文件的响应：文件名(32)、文件长度(4)、路径(256)
	 */
	public Files parseFiles(byte[] body) {
		Files fs = new Files();
		try {
			short tag = BitConverter.byteArrayToShort(body, 0, false);
			if (tag == 200) {
				// Offsets follow the 296-byte layout: the name at 4 to 35, the length at 36 to 39
				// and the path at 40 to 295, with NUL padding stripped from both strings. On a
				// non-200 tag or a parse error, the Files comes back without params.
				byte[] byteFileName = new byte[32];
				System.arraycopy(body, 4, byteFileName, 0, 32);
				String fileName = new String(byteFileName, "GB2312");
				fileName = fileName.replaceAll("\0", "");
				int fileLength = BitConverter.byteArrayToInt(body, 36, false);
				byte[] byteNowPath = new byte[256];
				System.arraycopy(body, 40, byteNowPath, 0, 256);
				String nowPath = new String(byteNowPath, "GB2312");
				nowPath = nowPath.replaceAll("\0", "");
				FTParams ftps = new FTParams(fileName, fileLength, nowPath);
				fs.setParams(ftps);
			}
		} catch (Exception ex) {
			L.ii(ex.getMessage());
		}
		return fs;
	}

}
