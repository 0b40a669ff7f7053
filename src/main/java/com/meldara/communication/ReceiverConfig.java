/*
 * Stores the settings a receiver needs for its network correction link: server IP or host name,
 * port, Base64 login, device ID, channel code, MAC, labels, APN and password. Text lives in
 * fixed-size char arrays. Setters overwrite these arrays and cut longer input, and most getters
 * return only the text before the first NUL. clone and equals largely go through these getters and
 * setters, so a value is copied or compared in the form its getter returns.
 */
package com.meldara.communication;

import android.util.Base64;

import com.meldara.communication.object.EnumDiffServerType;

import java.net.InetAddress;
import java.util.Arrays;

class ReceiverConfig implements Cloneable {
	public ReceiverConfig() {

	}

	/**
	 * 差分服务器的类型
	 */
	private EnumDiffServerType deviceType= EnumDiffServerType.ZHD; 

	public EnumDiffServerType getDeviceType() {
		return deviceType;
	}

	/**
	 * 设置差分网络链接服务器的IP地址
	 */

	public byte[] ipBytes= new byte[4]; // Address

	/**
	 * IP地址解析失败时为true，此时使用主机名
	 */

	public boolean ipResolveFailed= false;

	/**
	 * 设置差分服务器的端口号
	 */

	private int port = 9000;

	/**
	 * 设置差分网络链接登陆的用户名和密码（Base64编码）
	 */

	public char[] loginBuffer = new char[29];

	/**
	 * 设备ID
	 */
	public char[] deviceId = new char[30];

	/**
	 * channelParts[0] holds the four-character half and channelParts[1] the three-character half
	 * of the seven-character code handled by setChannelCode and getChannelCode.
	 */
	public int[] channelParts = new int[2];

	/**
	 * 差分网络链接的序号
	 */
	private int sequence = 0;

	/**
	 * 设置网络链接的MAC地址
	 */

	public char[] macAddress = new char[16];

	/**
	 * 网络链接是否可用
	 */
	public boolean enabled = true;

	/**
	 * 第一个标签
	 */

	public char[] label = new char[50];

	/**
	 * 第二个标签
	 */

	public char[] altLabel = new char[50];

	/**
	 * 网络链接的方式（GPRS,CDMA）
	 */
	public NetworkType networkType = NetworkType.GPRS;

	/**
	 * 网络链接的服务器名称
	 */

	public char[] serverName = new char[30];

	/**
	 * 差分服务器主机名
	 */

	public char[] hostName = new char[40];

	/**
	 * 网络连接的安全类型
	 */
	public ReceiverConfig.SecurityType securityType = ReceiverConfig.SecurityType.NONE;

	/**
	 * 用户密码缓冲区
	 */

	public char[] passwordBuffer = new char[30];

	/**
	 * APN缓冲区
	 */
	public char[] apnBuffer = new char[30];

	/**
	 * 编码登陆用户名和密码
	 */
	private final void encodeLoginCode(String loginCode) {
		try {
			// Example: "user:pass" is 9 bytes and encodes to 12 Base64 characters, fewer than 30.
			// A fresh 29-slot buffer is chosen below, and its unused tail stays zero.
			String base64String = Base64.encodeToString(loginCode.getBytes("US-ASCII"), Base64.DEFAULT);
			//Clear the login buffer and populate it
			char[] characters = base64String.toCharArray();

			Arrays.fill(loginBuffer,0, loginBuffer.length, (char)0);
			// Encodings of 30 or more characters get a 58-slot buffer; anything longer than 58 is
			// cut off by the copy below.
			if (characters.length >= 30) {
				loginBuffer = new char[58];
			}
			else {
				loginBuffer = new char[29];
			}

			System.arraycopy(characters,0, loginBuffer,0, Math.min(loginBuffer.length, characters.length));
		}
		catch (Exception ex) {
			// On failure the buffer is zeroed, so getLogin then returns an empty string.
			Arrays.fill(loginBuffer,0, loginBuffer.length, (char)0);
		}
	}

	/**
	 * 解析数字字符串，空串或解析失败时返回0
	 */
	private double parseDouble(String value) {
		double result = 0.0;
		if (value != null && !value.equals("")) {
			try {
				result = ArrayUtils.toDouble(value);
			}
			catch (Exception ex) {
				// 解析失败时保持0
			}
		}
		return result;
	}

	/**
	 * 设置差分服务器的端口号
	 */
	public final void setPort(int value) {
		port = value;
	}

	/**
	 * 设置网络链接的安全类型
	 */
	public void setSecurityType(ReceiverConfig.SecurityType value){
		securityType = value;
	}

	/**
	 * 设置差分服务器的类型
	 */
	public void setDeviceType(EnumDiffServerType value) {
		deviceType = value;
	}

	public final void setIpAddress(String value) {
		try {
			// getByName takes dotted text without a lookup, or a host name, which it resolves.
			byte[] arr = InetAddress.getByName(value).getAddress();
			ipBytes[0] = arr[0];
			ipBytes[1] = arr[1];
			ipBytes[2] = arr[2];
			ipBytes[3] = arr[3];
			ipResolveFailed = false;
		}
		catch (Exception ex) {
			// When resolution fails, the text is kept as the host name, and getIpString returns
			// that instead of the dotted bytes.
			ipResolveFailed = true;
			setHostName(value);


		}
	}

	public final void setCredentials(String user, String password) {
		// The pair is joined as user:password before encoding, e.g. "bob" and "x1" become
		// "bob:x1".
		encodeLoginCode(user + ":" + password);
	}

	public final String getIpString() {
		// Masking with 0xFF turns signed bytes back into 0 to 255, e.g. byte -64 prints as 192.
		return (ipResolveFailed) ? getHostName() : String.format("%1$s.%2$s.%3$s.%4$s", ipBytes[0] & 0xFF, ipBytes[1] & 0xFF, ipBytes[2] & 0xFF, ipBytes[3] & 0xFF);
	}




	/**
	 * 设置差分网络链接的序号
	 */

	public void setSequence(int value){
		sequence = value;
	}

	/**
	 *保存设备的ID
	 * @param value
	 */
	public final void setDeviceId(String value){
		char[] characters = value.toCharArray();
		Arrays.fill(deviceId, 0,deviceId.length, (char)0);
		// Text longer than 30 characters is cut to 30; shorter text leaves NUL padding, where
		// getDeviceId stops.
		System.arraycopy(characters, 0,deviceId, 0,Math.min(deviceId.length, characters.length));
	}

	/**
	 * 获取端口号
	 */
	public final int getPort() {
		return port;
	}

	/**
	 *保存解码后的通道
	 */
	public final void setChannelCode(String value) {
		// Any length other than exactly seven is ignored and leaves the old parts in place;
		// "1234567" splits into 1234 and 567.
		if (value.length() != 7) {
			return;
		}

		String firstPart = value.substring(0, 0 + 4);
		String secondPart = value.substring(4, 4 + 3);

		try {
			// The (int) cast drops any fraction; parseDouble already maps bad text to 0.
			channelParts[0] = (int)parseDouble(firstPart);
		}
		catch (Exception ex) {
			channelParts[0] = 0;
		}
		try {
			channelParts[1] = (int)parseDouble(secondPart);
		}
		catch (Exception ex) {
			channelParts[1] = 0;
		}
	}

	@Override
	public final Object clone() {
		// The copy is rebuilt through getters and setters, so each text field goes through the
		// same truncation as normal input.
		ReceiverConfig config = new ReceiverConfig();
		config.setMacAddress(getMacAddress());
		config.setChannelCode(getChannelCode());
		config.setDeviceId(getDeviceId());
		// Re-parses the dotted address. If the source held a host name, this resolves it again and
		// may end with IP bytes instead.
		config.setIpAddress(getIpString());
		config.setServerName(getServerName());
		config.port = port;
		config.deviceType = getDeviceType();

		config.enabled = enabled;
		// Encoding the decoded login first sizes the copy's buffer to 29 or 58 slots;
		// setLoginBuffer then fills it with the source's raw buffer text.
		config.encodeLoginCode(getLogin());
		// getLoginBuffer returns the whole buffer; setLoginBuffer trims the padding spaces and
		// NULs before writing it back.
		config.setLoginBuffer(getLoginBuffer());
		// label and altLabel are copied as whole arrays, keeping every slot, NULs included.
		config.label= label.clone();
		config.altLabel = altLabel.clone();
		config.networkType = networkType;
		config.sequence = sequence;
		config.securityType = securityType;
		config.setPasswordBuffer(getPasswordBuffer());
		config.setApnBuffer(getApnBuffer());
		return config;
	}

	/**
	 *获取登陆口令
	 * @return
	 */
	public final String getLogin(){
		// Reads the buffer up to its first NUL, then Base64-decodes that text as US-ASCII; an
		// empty prefix or a decode error gives "".
		String str = new String(loginBuffer);
		int index = str.indexOf((char)0);
		if (index != -1) {
			if (index == 0) {
				str = "";
			}
			else {
				str = str.substring(0, 0 + index);
			}
		}
		if (str.equals("")) {
			return "";
		}

		try {
			byte[] decoded = Base64.decode(str, Base64.DEFAULT);
			return new String(decoded, 0, decoded.length, "US-ASCII");
		}
		catch (Exception ex) {
			return "";
		}
	}

	/**
	 * 保存网络服务器的名称
	 */

	public final void setServerName(String value) {

		char[] characters = value.toCharArray();

		Arrays.fill(serverName,0, serverName.length, (char)0);
		System.arraycopy(characters,0, serverName,0, Math.min(serverName.length, characters.length));
	}

	/**
	 * 获取设备ID
	 */
	public final String getDeviceId() {
		String str = new String(deviceId);
		int index = str.indexOf((char) 0);
		if (index != -1) {
			if (index == 0) {
				str = "";
			}
			else {
				str = str.substring(0, 0 + index);
			}
		}
		return str;
	}

	/**
	 * 设置差分服务器主机名
	 */

	public final void setHostName(String value) {

		char[] characters = value.toCharArray();

		Arrays.fill(hostName,0, hostName.length, (char)0);
		System.arraycopy(characters, 0,hostName, 0, Math.min(hostName.length, characters.length));
	}

	@Override
	public boolean equals(Object obj) {

		// Any object that is not a ReceiverConfig, null included, becomes null here and compares
		// unequal.
		ReceiverConfig config = (obj instanceof ReceiverConfig) ? (ReceiverConfig)obj : null;
		if (config == null) {
			return false;
		}

		// Compares MAC, channel code, device ID, IP text, server name, port, device type, enabled
		// flag, decoded login, network type and sequence. Labels, security type, password and APN
		// take no part.
		if (config.getMacAddress().equals(getMacAddress()) == false || config.getChannelCode().equals(getChannelCode()) == false || config.getDeviceId().equals(getDeviceId()) == false || config.getIpString().equals(getIpString()) == false || config.getServerName().equals(getServerName()) == false || config.port != port || config.getDeviceType() != deviceType || config.enabled != enabled || config.getLogin().equals(getLogin()) == false || config.networkType != networkType || config.sequence != sequence) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Built only from values that equals compares, so equal configs hash alike.
		return Arrays.hashCode(new Object[] { getDeviceId(), getServerName(), port, sequence, deviceType, networkType, enabled });
	}

	/**
	 *通道输入
	 * @return
	 */
	public final String getChannelCode() {
		// Concatenates ArrayUtils.getNumberText with 4 for the first part and 3 for the second,
		// matching the 4 plus 3 split that setChannelCode reads.
		return ArrayUtils.getNumberText(4, channelParts[0])+(ArrayUtils.getNumberText(3, channelParts[1]));

	}

	/**
	 *保存登陆的用户名和密码
	 * @param value
	 */
	public final void setLoginBuffer(String value) {
		// The added NUL marks the end for getLogin. For example, "abc" fills slots 0 to 3 with
		// "abc" and a NUL, slot 4 gets another NUL, and all later slots get spaces.
		value = value.trim() + (char)0;

		// Text longer than the buffer is cut off without any NUL, and getLogin then reads the
		// whole buffer.
		for (int i = 0; i < loginBuffer.length; i++) {
			if (i < value.length()) {
				loginBuffer[i] = value.charAt(i);
			}
			else {
				if (i == value.length()) {
					loginBuffer[i] = (char)0;
				}
				else {
					loginBuffer[i] = ' ';
				}

			}
		}
	}

	/**
	 * 获取网络链接序号
	 */
	public int getSequence() {
		return sequence;
	}

	/**
	 *输入网络链接的MAC地址
	 * @param value
	 */
	public final void setMacAddress(String value) {

		char[] characters = value.toCharArray();
		Arrays.fill(macAddress, 0,macAddress.length, (char)0);
		System.arraycopy(characters, 0,macAddress, 0, Math.min(macAddress.length, characters.length));
	}

	/**
	 * 获取服务器名称
	 */
	public final String getServerName() {
		String str = new String(serverName);
		int index = str.indexOf((char)0);
		if (index != -1) {
			if (index == 0) {
				str = "";
			}
			else {
				str = str.substring(0, 0 + index);
			}
		}
		return str;
	}

	/**
	 *存储密码
	 * @param value
	 */
	public void setPasswordBuffer(String value) {

		// The limit of 30 matches the default buffer length; longer passwords are cut to 30
		// characters.
		int power = 30;
		Arrays.fill(passwordBuffer, (char)0);

		char[] valArray = value.toCharArray();
		int len = 0;
		len = (valArray.length <= power) ? valArray.length : power;
		System.arraycopy(valArray, 0, passwordBuffer, 0, len);
	}

	/**
	 * 获取服务器主机名称
	 */
	public final String getHostName() {
		String str = new String(hostName);
		int index = str.indexOf((char)0);
		if (index != -1) {
			if (index == 0) {
				str = "";
			}
			else {
				str = str.substring(0, 0 + index);
			}
		}
		return str;
	}

	/**
	 * 保存APN
	 */
	public void setApnBuffer(String value) {
		int power = 30;
		Arrays.fill(apnBuffer, (char)0);
		char[] valArray = value.toCharArray();
		int len = 0;
		len = (valArray.length <= power) ? valArray.length : power;
		System.arraycopy(valArray, 0, apnBuffer, 0, len);

	}

	/**
	 * 获取登陆缓冲字符串
	 */

	public final String getLoginBuffer() {
		// Returns the raw buffer, including its NUL and space padding, with the login still
		// encoded.
		return new String(loginBuffer);
	}

	/**
	 *获取网络链接的序号
	 * @return
	 */
	public String getSequenceText() {
		return ArrayUtils.getNumberText(3, sequence);
	}

	/**
	 * 获取网络链接的MAC地址
	 */
	public final String getMacAddress() {
		// Unlike the other text getters, this keeps the NUL slots. The result has
		// macAddress.length characters, and equals compares the padding too.
		String str = "";
		for (int i = 0; i < macAddress.length; i++) {
			str = str + (new Character(macAddress[i])).toString();
		}
		return str;
	}

	/**
	 * 获取差分网络链接的安全类型
	 */

	public ReceiverConfig.SecurityType getSecurityType() {
		return securityType;
	}

	/**
	 * 获取网络服务器的密码
	 */
	public String getPasswordBuffer() {
		String str = new String(passwordBuffer);
		int index = str.indexOf((char)0);
		if (index != -1) {
			if (index == 0) {
				str = "";
			}
			else {
				str = str.substring(0, 0 + index);
			}
		}
		return str;
	}
	/**
	 * 获取APN缓冲区字符串
	 */
	public String getApnBuffer() {
		String str = new String(apnBuffer);
		int index = str.indexOf((char)0);
		if (index != -1) {
			if (index == 0) {
				str = "";
			}
			else {
				str = str.substring(0, 0 + index);
			}
		}
		return str;
	}

	/**
	 *网络链接的类型（GPRS,GSM,CDMA,WIFI）
	 */
	public enum NetworkType
	{
		/**
		 * GPRS类型的无线网卡
		 */
		GPRS(0),


		/**
		 *GSM类型的无线网卡
		 */
		GSM(1),

		/**
		 *CDMA类型的无线网卡
		 */
		CDMA(2),

		/**
		 *WIFI类型的无线网卡
		 */
		WIFI(3);


		private static java.util.HashMap<Integer, NetworkType> mappings;
		private int intValue;
		/**
		 * The map is created lazily because each constant's constructor registers itself before
		 * any static initializer of the enum would run.
		 */
		private static synchronized java.util.HashMap<Integer, NetworkType> getMappings() {
			if (mappings == null) {
				mappings = new java.util.HashMap<Integer, NetworkType>();
			}
			return mappings;
		}


		private NetworkType(int value) {
			intValue = value;
			NetworkType.getMappings().put(value, this);
		}

		public int getValue() {
			return intValue;
		}

		public static NetworkType forValue(int value) {
			NetworkType result = getMappings().get(value);
			// Unknown codes fall back to GPRS, e.g. forValue(7) returns GPRS.
			return result == null ? GPRS : result;
		}
	}

	/**
	 *网络连接的安全类型（无，WAP，WPA）
	 */
	public enum SecurityType
	{
		/**
		 *无
		 */
		NONE(0),

		/**
		 * WAP/EAP
		 */
		WAP_EAP(1),

		/**
		 * WPA/PSK
		 */
		WPA_PSK(2);

		private static java.util.HashMap<Integer, SecurityType> mappings;
		private int intValue;
		private static synchronized java.util.HashMap<Integer, SecurityType> getMappings() {
			if (mappings == null) {
				mappings = new java.util.HashMap<Integer, SecurityType>();
			}
			return mappings;
		}


		private SecurityType(int value) {
			intValue = value;
			SecurityType.getMappings().put(value, this);
		}

		public int getValue() {
			return intValue;
		}

		public static SecurityType forValue(int value) {
			SecurityType result = getMappings().get(value);
			// Unknown codes fall back to NONE, e.g. forValue(5) returns NONE.
			return result == null ? NONE : result;
		}
	}
}
