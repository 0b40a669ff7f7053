/*
 * Reads network state from Android's connectivity, telephony and Wi-Fi services and converts IPv4
 * addresses between int, byte[] and dotted text. Most methods are static and take a Context;
 * getNetworkName instead uses the Context given to the constructor. That method and isAvailable
 * share one lazily cached static ConnectivityManager. The address helpers store the lowest byte
 * first, so int2byte, byte2int and ipbyte2ipstr round-trip with each other.
 */
package com.torbetra.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

/**
 * 基本网络功能 包含ip的解析、网络监控、网络状态监控等功能
 * 
 */
public class NetworkHelper {
	/**
	 * TYPE_NONE is what getNetworkType returns with no usable network; TYPE_MOBILE and TYPE_WIFI
	 * equal ConnectivityManager's own type values.
	 */
	public static final int TYPE_NONE = -1;
	public static final int TYPE_MOBILE = 0;
	public static final int TYPE_WIFI = 1;
	
	// 运营商定义
	public static final int SIM_OPERATOR_UNICOM_CN = 0;
	public static final int SIM_OPERATOR_MOBILE_CN = 1;
	public static final int SIM_OPERATOR_TELECOM_CN = 2;
	// 通过WiFi接入
	public static final int OPERATOR_AP = 3;
	public static final int SIM_OPERATOR_UNKNOWN = 255;
	
	/**
	 * Static, so the first Context that sets it serves every later call of isAvailable and
	 * getNetworkName.
	 */
	private static ConnectivityManager mConnectManager;
	private Context mContext;

	public NetworkHelper(Context context) {
		mContext = context;
	}
	
	
	public static final String NET_WORK_TYPE_WIFI = "WIFI";
	public static final String NET_WORK_TYPE_4G = "4G";
	public static final String NET_WORK_TYPE_3G = "3G";
	public static final String NET_WORK_TYPE_2G = "2G";

	/**
	 * 获取当前网络的类型,返回当前wifi/2g/3g的类型
	 * @param context
	 * @return
	 */
	public static String GetType(Context context) {
		// Returns "" when nothing is connected or the active network is neither Wi-Fi nor mobile.
		// For mobile, known subtypes map to 2G/3G/4G; an unknown subtype is "3G" only if its name
		// matches one of four listed names, and otherwise its raw subtype name is returned.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return NET_WORK_TYPE_WIFI;
			} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				String subtypeName = activeNetInfo.getSubtypeName();
				switch (activeNetInfo.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					return NET_WORK_TYPE_2G;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
					return NET_WORK_TYPE_3G;
				case TelephonyManager.NETWORK_TYPE_LTE:
					return NET_WORK_TYPE_4G;
				default:
					if (subtypeName.equalsIgnoreCase("TD-SCDMA")
							|| subtypeName.equalsIgnoreCase("WCDMA")
							|| subtypeName.equalsIgnoreCase("CDMA2000")
							|| subtypeName.equalsIgnoreCase("HSPA+")) {
						return NET_WORK_TYPE_3G;

					}
					return subtypeName;
				}
			}
		}
		return "";
	}

	/**
	 * int数值转换程byte数值
	 * 
	 * @param s
	 * @return
	 */
	public static byte[] int2byte(int s) {
		byte[] targets = new byte[4];

		targets[0] = (byte) (s & 0xFF);
		targets[1] = (byte) ((s & 0xFF00) >> 8);
		targets[2] = (byte) ((s & 0xFF0000) >> 16);
		targets[3] = (byte) ((s & 0xFF000000) >> 24);

		return targets;
	}

	/**
	 * 将int类型的IP值转换得到xx.xx.xx.xx格式的字符串
	 * 
	 * @param ip
	 * @return
	 */
	public static String int2ipstr(int ip) {
		return ipbyte2ipstr(int2byte(ip));
	}

	/**
	 * 将byte数组转换成int数值
	 * 
	 * @param res
	 * @return
	 */
	public static int byte2int(byte[] res) {
		// 一个byte数据左移24位变成0xaa000000，再右移8位变成0x00aa0000
		return (res[0] & 0xff) | ((res[1] << 8) & 0xff00) // |表示按位或
				| ((res[2] << 16) & 0xff0000) | (res[3] << 24) & 0xff000000;
	}

	/**
	 * Maps a byte to 0–255, so (byte)0xC0, stored as -64, becomes 192.
	 */
	public static int byte2int(byte b) {
		if (b < 0) {
			return b + 256;
		} else {
			return b;
		}
	}

	/**
	 * 将xx.xx.xx.xx形式的IP地址转换成Byte[]数组
	 * 
	 * @param ipstr
	 * @return
	 */
	public static byte[] ipstr2ipbyte(String ipstr) {
		byte[] tobytes = new byte[4];
		// The regex matches a literal dot. Parts above 127 wrap into negative bytes, e.g. "192"
		// becomes -64, which byte2int(byte) undoes. Fewer than four parts leave trailing zeros,
		// and more than four throw ArrayIndexOutOfBoundsException.
		String[] strtmp = ipstr.split("[.]");

		int n = 0;
		for (String s : strtmp) {
			tobytes[n++] = (byte) (Integer.parseInt(s));
		}

		return tobytes;
	}

	/**
	 * 将ip的数组转换成xx.xx.xx.xx形式的字符串
	 * 
	 * @param ipbyte
	 * @return
	 */
	public static String ipbyte2ipstr(byte[] ipbyte) {
		String ip = "";

		for (int i = 0; i < ipbyte.length; i++) {
			ip += Integer.toString(byte2int(ipbyte[i]));
			if (i < (ipbyte.length - 1)) {
				ip += ".";
			}
		}
		return ip;
	}
	
	/**
	 * 获取网络状态
	 * @param context Context
	 * @return
	 */
	public static int getNetworkType(Context context) {
		// Tests isAvailable rather than isConnected, so a network that is available but not yet
		// connected still reports its type.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isAvailable()) {
			return activeNetInfo.getType();//MOBILE和WIFI 
		}else
			return TYPE_NONE;
	}
	

	/**
	 * Any failure, including an unresolvable host or the 10-second connect timeout, makes the
	 * result false.
	 */
	public static boolean pingSocket(String ip, int port) {
		boolean res = true;
		InetSocketAddress addr = new InetSocketAddress(ip, port);
		Socket s = new Socket();
		try {
			s.connect(addr, 10000);
			s.close();
		} catch (Exception e) {
			res = false;
		}

		return res;
	}

	/**
	 * Waits up to 10 seconds; a host name that cannot be resolved throws instead of returning
	 * false.
	 */
	public static boolean pingHost(String ip) throws IOException {
		return InetAddress.getByName(ip).isReachable(10000);
	}
	
	/**
	 * 获取运营商:联通,移动,电信,WiFi接入
	 * 
	 * 
	 * @param context Context
	 * @return
	 */
	public static int getOperator(Context context) {
		// 联通: 46001; 移动: 46000, 46002, 46007; 电信: 46003

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active Wi-Fi connection wins over the SIM, so a phone on Wi-Fi reports OPERATOR_AP
		// whatever its SIM is.
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return OPERATOR_AP;
			}
		}

		//sim卡
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing or unlisted operator code falls through to SIM_OPERATOR_UNKNOWN.
		String operator = manager.getSimOperator();
		if (operator != null) {
			if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007"))
				return SIM_OPERATOR_MOBILE_CN;

			if (operator.equals("46001"))
				return SIM_OPERATOR_UNICOM_CN;

			if (operator.equals("46003"))
				return SIM_OPERATOR_TELECOM_CN;
		}
		return SIM_OPERATOR_UNKNOWN;
	}

	
	/**
	 *	 获取网络状态
	 * @param context Context
	 * @return
	 */
	public static boolean isAvailable(Context context) {
		if (mConnectManager==null ) {
			mConnectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}

		ConnectivityManager cm = mConnectManager;
		if (cm==null) {
			return false;
		}

		// Checks every network, not just the active one, and returns true as soon as any is
		// CONNECTED.
		NetworkInfo[] netinfo = cm.getAllNetworkInfo();
		if (netinfo!=null ) {
			for (NetworkInfo net : netinfo) {
				if (net.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 获取当前连接网络的名称
	 * 
	 * @return
	 */
	public String getNetworkName() {
		// Needs the Context passed to the constructor.
		if (mConnectManager==null ) {
			mConnectManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		ConnectivityManager cm = mConnectManager;
		if (cm==null) {
			return null;
		}

		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		String ret = null;
		// With no active network there is no name.
		if (activeNetworkInfo == null) {
			return null;
		}
		switch (activeNetworkInfo.getType()) {
		// Mobile networks report their extra info in lower case, or null if there is none; Wi-Fi
		// reports its type name in lower case, such as "wifi"; other types give null.
		case ConnectivityManager.TYPE_MOBILE:
			String extraInfo = activeNetworkInfo.getExtraInfo();
			ret = extraInfo != null ? extraInfo.toLowerCase() : null;
			break;
		case ConnectivityManager.TYPE_WIFI:
			ret = activeNetworkInfo.getTypeName().toLowerCase();
			break;
		default:
			break;
		}

		return ret;
	}

	/**
	 * 得到当前wifi的信息
	 */
	public static WifiInfo getCurWifiInfo(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();

		return wi;
	}

	/**
	 * 获取当前连接的网络配置
	 * 
	 * @return
	 */
	public static WifiConfiguration getCurWifiCfg(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		WifiInfo wi = wm.getConnectionInfo();
		// 获取当前连接网络
		List<WifiConfiguration> cfg = wm.getConfiguredNetworks();
		// getConfiguredNetworks can return null, for example while Wi-Fi is off, and then no
		// configuration is returned.
		if (cfg == null) {
			return null;
		}
		for (WifiConfiguration wc : cfg) {
			// Matches the configured network whose id equals the connected one's; with no match
			// the result is null.
			if (wc.networkId == wi.getNetworkId()) {
				return wc;
			}
		}

		return null;
	}

	/**
	 * 得到当前lan ip
	 * 
	 * @return
	 */
	public static String getLanIp(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wm.getDhcpInfo();

		// DhcpInfo holds the address as an int, which getIpByInt turns into dotted text; null
		// DhcpInfo gives null.
		return dhcp != null ? getIpByInt(dhcp.ipAddress) : null;
	}

	/**
	 * 得到当前的netmask
	 * 
	 * @return
	 */
	public static String getNetMask(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wm.getDhcpInfo();

		return dhcp != null ? getIpByInt(dhcp.netmask) : null;
	}

	/**
	 * 得到当前的gateway
	 * 
	 * @return
	 */
	public static String getGateWay(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wm.getDhcpInfo();

		return dhcp != null ? getIpByInt(dhcp.gateway) : null;
	}

	/**
	 * 从整数得到ip地址
	 * 
	 * @param ipInt
	 * @return
	 */
	public static String getIpByInt(int ipInt) {
		byte[] ip = BitConverter.intTobyteArray(ipInt);
		String reStr = null;

		// Prints the array from its last element to its first; any result other than exactly four
		// bytes gives null.
		if (ip != null && ip.length == 4) {
			StringBuffer strB = new StringBuffer();
			strB.append((ip[3] & 0xFF) + ".").append((ip[2] & 0xFF) + ".").append((ip[1] & 0xFF) + ".").append(ip[0] & 0xFF);
			reStr = strB.toString();
		}

		return reStr;
	}

	/**
	 * 获取手机端ip
	 * 
	 * @return
	 */

	public static String getLocalIpAddress() {

		try {
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = (InetAddress) enumIpAddr
							.nextElement();
					// Returns the first non-loopback address in enumeration order, which may be an
					// IPv6 address; null if there is none or a SocketException occurs.
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			L.e(ex);
		}
		return null;
	}


	/**
	 * 默认代理信息
	 * 
	 * @return
	 */
	public static String getDefaultHost() {
		String proxyStr = Proxy.getDefaultHost();
		// An empty or null proxy host is reported as null.
		return TextUtils.isEmpty(proxyStr) ? null : proxyStr;
	}

}
