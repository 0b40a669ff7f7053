package com.meldara.communication;

import java.util.ArrayList;
import java.util.HashMap;

final class MessageCodec {

	public static interface Encodable {
		byte[] toBytes();
	}

	// Number of 245-byte pages needed for the data
	public static byte packetCount(byte[] data) {
		if (data.length < 245)
			return 1;
		// Rounds up without Math.ceil, e.g. 500 bytes gives 2.04 + 0.999999, which truncates to 3;
		// the byte cast limits the count to 127 pages.
		return (byte) (int) (data.length / 245.0 + 0.999999);
	}

	// Frame: STX(2), status, type, length, data, checksum, ETX(3)
	public static byte[] buildPacket(byte type, byte[] data) {
		ArrayList<Byte> packet = new ArrayList<Byte>();
		packet.add(Byte.valueOf((byte) 2));
		Byte zero = (byte) 0;
		packet.add(zero);
		packet.add(Byte.valueOf(type));
		// The length field is one byte, so data of 256 bytes or more wraps; null data encodes as
		// length 0 with no payload.
		packet.add(Byte.valueOf((byte) (data != null ? data.length : 0)));
		if (data != null)
			ByteArrays.append(packet, data);
		// Placeholder for the checksum, filled in below once every byte before it is in the list.
		packet.add(zero);
		packet.add(Byte.valueOf((byte) 3));
		// Must run after ETX is added, because checksum() skips the last two entries by position.
		packet.set(packet.size() - 2, checksum(packet));
		return ByteArrays.toArray(packet);
	}

	/**
	 * Concatenates each command's bytes in list order with no separators; a command returning
	 * null, such as a bare HealthCommand, is passed straight to append.
	 */
	public static byte[] encodeAll(ArrayList<Encodable> commands) {
		ArrayList<Byte> result = new ArrayList<Byte>();
		for (Encodable command : commands)
			ByteArrays.append(result, command.toBytes());
		return ByteArrays.toArray(result);
	}

	// Builds one page of the paged data; the first page carries the 3,0,1,0 header
	public static byte[] buildPage(byte[] data, byte pageIndex) {
		byte[] page;
		// Short data gets a seven-byte prefix: three zeroed page bytes, then the 3,0,1,0 header.
		if (data.length < 245) {
			page = new byte[data.length + 7];
			page[0] = 0;
			page[1] = 0;
			page[2] = 0;
			page[3] = 3;
			page[4] = 0;
			page[5] = 1;
			page[6] = 0;
			System.arraycopy(data, 0, page, 7, data.length);
		} else {
			byte pageCount = packetCount(data);
			// Checked before pageIndex == 0, so when the data needs only one page, that page takes
			// this branch and carries no 3,0,1,0 header.
			if (pageIndex == pageCount - 1) {
				// Bytes left after the earlier pages, which after the first start four bytes early
				// because of the header, e.g. 500 bytes at index 2 leaves 500 - 486 = 14.
				int offset = pageIndex == 0 ? 0 : pageIndex * 245 - 4;
				int remaining = data.length - offset;
				page = new byte[remaining + 3];
				page[0] = (byte) remaining;
				page[1] = pageIndex;
				page[2] = pageCount;
				System.arraycopy(data, offset, page, 3, remaining);
			} else if (pageIndex == 0) {
				page = new byte[248];
				// -8 is 248 as an unsigned byte, the length of a full page buffer.
				page[0] = -8;
				page[1] = pageIndex;
				page[2] = pageCount;
				page[3] = 3;
				page[4] = 0;
				page[5] = 1;
				page[6] = 0;
				// The first page gives four of its 245 data bytes to the header, so it carries
				// only 241 data bytes.
				System.arraycopy(data, 0, page, 7, 241);
			} else {
				page = new byte[248];
				page[0] = -8;
				page[1] = pageIndex;
				page[2] = pageCount;
				System.arraycopy(data, pageIndex * 245 - 4, page, 3, 245);
			}
		}
		return page;
	}

	// Sum of all bytes between STX and the checksum byte
	public static byte checksum(ArrayList<Byte> packet) {
		// Bytes are summed as signed values, so sum can be negative and sum % 256 keeps that sign;
		// the byte cast gives the same low eight bits either way.
		int sum = 0;
		// Starts after STX and stops before the checksum and ETX slots.
		for (int i = 1; i < packet.size() - 2; i++)
			sum += packet.get(i).byteValue();
		return (byte) (sum % 256);
	}

	public static byte[] buildPagedPackets(byte[] data) {
		// Each page is framed with packet type 100 and the frames are concatenated in page order.
		byte pageCount = packetCount(data);
		ArrayList<Byte> result = new ArrayList<Byte>();
		for (int i = 0; i < pageCount; i++)
			ByteArrays.append(result, buildPacket((byte) 100, buildPage(data, (byte) i)));
		return ByteArrays.toArray(result);
	}

	/**
	 * Same sum as checksum() but over a finished array, so it can check a received frame.
	 */
	public static byte arrayChecksum(byte[] packet) {
		int sum = 0;
		for (int i = 1; i < packet.length - 2; i++)
			sum += packet[i];
		return (byte) (sum % 256);
	}

	public static class DoubleValueCommand implements Encodable {
		public double value = 0.0;

		@Override
		public byte[] toBytes() {
			// Command id 8 and length 12 come first, then the double in reversed byte order and
			// four zero bytes.
			byte[] cmd = new byte[14];
			cmd[0] = 8;
			cmd[1] = 12;
			byte[] valueBytes = ByteConverter.fromDouble(value);
			// Reversed in place before copying, so the bytes land in the opposite order to what
			// ByteConverter returns.
			ByteArrays.reverse(valueBytes, 0, valueBytes.length);
			System.arraycopy(valueBytes, 0, cmd, 2, 8);
			cmd[10] = 0;
			cmd[11] = 0;
			cmd[12] = 0;
			cmd[13] = 0;
			return cmd;
		}
	}

	public static enum MessageType {
		/**
		 * 0
		 */
		ALLMSG_ALLPORTS(0),

		/**
		 * 2
		 */
		CMR(2),

		/**
		 * 3	此类型命令：只能接受来自串口的RTCM数据校正间隔
		 */
		RTCM2(3),
		/**
		 * 4
		 */
		RT17(4),
		/**
		 * 6	此类型命令：输出GGA格式输出间隔
		 */
		NMEA_GGA(6),
		/**
		 * 7	此类型命令：输出GGK格式输出间隔
		 */
		NMEA_GGK(7),
		/**
		 * 8	此类型命令：输出ZDA格式输出间隔
		 */
		NMEA_ZDA(8),
		/**
		 * 10	此类型命令：GSOF数据校正间隔
		 */
		GSOF(10),
		/**
		 * 11	此类型命令：OnePPS数据校正间隔
		 */
		OnePPS(11),
		/**
		 * 12	此类型命令：VTG数据校正间隔
		 */
		NMEA_VTG(12),
		/**
		 * 13	此类型命令：GST数据校正间隔
		 */
		NMEA_GST(13),
		/**
		 * 14	此类型命令：PJK数据校正间隔
		 */
		NMEA_PJK(14),
		/**
		 * 15	此类型命令：PJT数据校正间隔
		 */
		NMEA_PJT(15),
		/**
		 * 16	此类型命令：VGK数据校正间隔
		 */
		NMEA_VGK(16),
		/**
		 * 17	此类型命令：VHD数据校正间隔
		 */
		NMEA_VHD(17),
		/**
		 * 18	此类型命令：GSV数据校正间隔
		 */
		NMEA_GSV(18),
		/**
		 * 23	此类型命令：GGK数据校正间隔
		 */
		NMEA_GGK_SNC(23),
		/**
		 * 29	此类型命令：GGK数据校正间隔
		 */
		NMEA_GGK_AVR(29),
		/**
		 * 31	此类型命令：HDT数据校正间隔
		 */
		NMEA_GGK_HDT(31),
		/**
		 * 32	此类型命令：ROT数据校正间隔
		 */
		NMEA_GGK_ROT(32),
		/**
		 * 44	此类型命令：GLL数据校正间隔
		 */
		NMEA_GLL(44),
		/**
		 * 38	此类型命令：GSA数据校正间隔
		 */
		NMEA_GSA(38),
		/**
		 * 40	此类型命令：RMC数据校正间隔
		 */
		NMEA_RMC(40),
		/**
		 * 33	此类型命令：ADV数据校正间隔
		 */
		NMEA_ADV(33),
		/**
		 * 255	此类型命令：所有的数据输出消息都被设置到相同的输出间隔
		 */
		ALLMSG(0xFF);

		private int code;

		/**
		 * Enum constants are built before static fields are initialised, so the constructor must
		 * create the map lazily; a plain field initialiser would still be null at that point.
		 */
		private static synchronized HashMap<Integer, MessageType> lookupMap() {
			if (lookupMap == null)
				lookupMap = new HashMap<Integer, MessageType>();
			return lookupMap;
		}

		private MessageType(int code) {
			this.code = code;
			lookupMap().put(code, this);
		}

		public int getCode() {
			return code;
		}

		/**
		 * Deliberately left without an initialiser; assigning a value here would run after the
		 * constructors and wipe out the entries they stored.
		 */
		private static HashMap<Integer, MessageType> lookupMap;
	}

	/**
	 * Codes are not in rate order: 11 (500 ms), 12 (15 s) and 13 (50 ms) were added after 10.
	 */
	public static enum OutputInterval {
		/**
		 * 0 禁用输出消息
		 */
		MS_OFF(0),
		/**
		 * 1 100ms(10Hz)
		 */
		MS____100(1),
		/**
		 * 2 200ms(5Hz)
		 */
		MS____200(2),
		/**
		 * 3 1000ms(1Hz)
		 */
		MS___1000(3),
		/**
		 * 4 2秒
		 */
		MS___2000(4),
		/**
		 * 5 5秒
		 */
		MS___5000(5),
		/**
		 * 6 10秒
		 */
		MS__10000(6),
		/**
		 * 7 30秒
		 */
		MS__30000(7),
		/**
		 * 8 60秒
		 */
		MS__60000(8),
		/**
		 * 9 300秒(5分钟)
		 */
		MS_300000(9),
		/**
		 * 10 600秒(10分钟)
		 */
		MS_600000(10),
		/**
		 * 11 500ms(2Hz)
		 */
		MS____500(11),
		/**
		 * 12 15秒
		 */
		MS__15000(12),
		/**
		 * 13 50ms(20Hz)
		 */
		MS_____50(13),
		/**
		 * 255 single point output
		 */
		MS_ONCE(255);

		private static synchronized HashMap<Integer, OutputInterval> lookupMap() {
			if (lookupMap == null)
				lookupMap = new HashMap<Integer, OutputInterval>();
			return lookupMap;
		}

		private OutputInterval(int code) {
			this.code = code;
			lookupMap().put(code, this);
		}

		public int getCode() {
			return code;
		}

		private static HashMap<Integer, OutputInterval> lookupMap;
		private int code;
	}

	/**
	 * Picks the slowest supported interval no longer than the request, so 750 ms gives 1000 ms
	 * only because nothing sits between 500 and 1000; negative values fall into the 50 ms case and
	 * anything over 600000 gives MS_ONCE.
	 */
	public static OutputInterval intervalFor(int millis) {
		if (millis == 0)
			return OutputInterval.MS_OFF;
		if (millis <= 50)
			return OutputInterval.MS_____50;
		if (millis <= 100)
			return OutputInterval.MS____100;
		if (millis <= 200)
			return OutputInterval.MS____200;
		if (millis <= 500)
			return OutputInterval.MS____500;
		if (millis <= 1000)
			return OutputInterval.MS___1000;
		if (millis <= 2000)
			return OutputInterval.MS___2000;
		if (millis <= 5000)
			return OutputInterval.MS___5000;
		if (millis <= 10000)
			return OutputInterval.MS__10000;
		if (millis <= 15000)
			return OutputInterval.MS__15000;
		if (millis <= 30000)
			return OutputInterval.MS__30000;
		if (millis <= 60000)
			return OutputInterval.MS__60000;
		if (millis <= 300000)
			return OutputInterval.MS_300000;
		if (millis <= 600000)
			return OutputInterval.MS_600000;

		return OutputInterval.MS_ONCE;
	}

	public static enum Parity {
		None(0),
		Odd(1),
		Even(2);

		private static synchronized HashMap<Integer, Parity> lookupMap() {
			if (lookupMap == null)
				lookupMap = new HashMap<Integer, Parity>();
			return lookupMap;
		}

		private Parity(int code) {
			this.code = code;
			lookupMap().put(code, this);
		}

		public int getCode() {
			return code;
		}

		private static HashMap<Integer, Parity> lookupMap;
		private int code;
	}

	public static enum BaudRate {
		/**
		 * 你所选择的端口的默认波特率是9600。
		 */
		BR_default9600(0x00),
		/**
		 * 2400	波特率为2400bps
		 */
		BR_2400(0x01),
		/**
		 * 4800	波特率为 4800bps
		 */
		BR_4800(0x02),
		/**
		 * 9600	波特率为9600bps
		 */
		BR_9600(0x03),
		/**
		 * 19200	波特率为19200bps
		 */
		BR_19200(0x04),
		/**
		 * 38400	波特率为38400bps
		 */
		BR_38400(0x05),
		/**
		 * 57600	波特率为 57600bps
		 */
		BR_57600(0x06),
		/**
		 * 115200	波特率为 115200bps
		 */
		BR_115200(0x07),
		/**
		 * 300	波特率为 300bps
		 */
		BR_300(0x08),
		/**
		 * 600	波特率为 600bps
		 */
		BR_600(0x09),
		/**
		 * 1200	波特率为 1200bps
		 */
		BR_1200(0x0A);

		private static synchronized HashMap<Integer, BaudRate> lookupMap() {
			if (lookupMap == null)
				lookupMap = new HashMap<Integer, BaudRate>();
			return lookupMap;
		}

		private BaudRate(int code) {
			this.code = code;
			lookupMap().put(code, this);
		}

		public int getCode() {
			return code;
		}

		private static HashMap<Integer, BaudRate> lookupMap;
		private int code;
	}

	public static class SerialPortCommand implements Encodable {
		public BaudRate baudRate;
		public Parity parity;
		public byte port;

		public SerialPortCommand() {
			baudRate = BaudRate.BR_19200;
			parity = Parity.None;
			port = 1;
		}

		@Override
		public final byte[] toBytes() {
			byte[] cmd = new byte[8];
			cmd[0] = 2;
			cmd[1] = 6;
			// Ports are one-based in this object and zero-based on the wire, so port 1 is sent as
			// 0.
			cmd[2] = (byte) (this.port - 1);
			cmd[3] = (byte) this.baudRate.getCode();
			cmd[4] = (byte) this.parity.getCode();
			cmd[5] = 0;
			// Bytes 6 and 7 stay zero from array creation.
			return cmd;
		}

	}

	public static class OutputRateCommand implements Encodable {
		public MessageType messageId;
		public OutputInterval interval;
		public byte portIndex;

		public OutputRateCommand() {
			messageId = MessageType.ALLMSG;
			interval = OutputInterval.MS_OFF;
			portIndex = 1;
		}

		@Override
		public byte[] toBytes() {
			byte[] cmd = new byte[10];
			cmd[0] = 7;
			cmd[1] = 8;
			cmd[2] = (byte) this.messageId.getCode();
			// Same one-based to zero-based conversion as SerialPortCommand.
			cmd[3] = (byte) (this.portIndex - 1);
			cmd[4] = (byte) this.interval.getCode();
			cmd[5] = 0;
			// Bytes 6 to 9 stay zero; GsofOutputCommand relies on byte 6 being free.
			return cmd;

		}

	}

	public static enum LatencyMode {
		SYNCHRONOUS, // 0 Synchronous
		LOW_LATENCY;// 1 Low Latency

		public int getCode() {
			// The wire code is the ordinal, so reordering the constants changes what is sent.
			return ordinal();
		}
	}

	public static enum UpdateRate {
		/**
		 * UR_1Hz output 1 position fix per second
		 */
		Hz1(0),
		/**
		 * UR_5Hz	output	5 position fix per second
		 */
		Hz5(1),
		/**
		 * UR_10Hz	output	10 position fix per second
		 */
		Hz10(2);

		private static synchronized HashMap<Integer, UpdateRate> lookupMap() {
			if (lookupMap == null)
				lookupMap = new HashMap<Integer, UpdateRate>();
			return lookupMap;
		}

		private UpdateRate(int code) {
			this.code = code;
			lookupMap().put(code, this);
		}

		public int getCode() {
			return code;
		}

		private static HashMap<Integer, UpdateRate> lookupMap;
		private int code;
	}

	public static enum SolutionFilter {
		/**
		 * 0	ALL_TYPE	All results between DGPS to RTK fixed types are output
		 */
		ALL_TYPE(0),
		/**
		 * 1	DGPS_ONLY	Only results that are DGPS type or Better(DGPS, Float and RTK Fixed ) are output
		 */
		DGPS_ONLY(1),
		/**
		 * 2	FLOAT_ONLY	Only results of Float RTK type or Better(Float and RTK Fixed) are output
		 */
		FLOAT_ONLY(2),
		/**
		 * 3	RTK_FIX_ONLY	Only RTK fixed result are output
		 */
		RTK_FIX_ONLY(3);

		private static synchronized HashMap<Integer, SolutionFilter> lookupMap() {
			if (lookupMap == null)
				lookupMap = new HashMap<Integer, SolutionFilter>();
			return lookupMap;
		}

		private SolutionFilter(int code) {
			this.code = code;
			lookupMap().put(code, this);
		}

		public int getCode() {
			return code;
		}

		private static HashMap<Integer, SolutionFilter> lookupMap;
		private int code;
	}

	public static class ReceiverSettingsCommand implements Encodable {
		public UpdateRate rate;
		public byte elevationDegrees;
		public byte pulseWidth;
		public LatencyMode latencyMode;
		public SolutionFilter solutionFilter;

		public ReceiverSettingsCommand() {
			rate = UpdateRate.Hz5;
			// Elevation Mask, The current elevation mask angle in degrees for the location manager
			elevationDegrees = 13;
			// Pulse Width, measured in microseconds, A time of 99 uSec is equivalent to approximately 300 feet
			pulseWidth = 99;
			// Latency Mode, Synchronous or Low Latency
			latencyMode = LatencyMode.SYNCHRONOUS;
			solutionFilter = SolutionFilter.ALL_TYPE;
		}

		@Override
		public final byte[] toBytes() {
			byte[] cmd = new byte[10];
			cmd[0] = 1;
			cmd[1] = 8;
			// Elevation and pulse width go out as raw bytes, so values above 127 become negative
			// Java bytes but keep the same bit pattern.
			cmd[2] = elevationDegrees;
			cmd[3] = (byte) this.rate.getCode();
			cmd[4] = pulseWidth;
			cmd[5] = 0;
			cmd[6] = 0;
			cmd[7] = (byte) this.latencyMode.getCode();
			cmd[8] = (byte) this.solutionFilter.getCode();
			cmd[9] = 0;
			return cmd;
		}

	}

	public static class OutputMaskCommand implements Encodable {
		public static enum MessageSetMode {
			None,
			CL,
			CMandCL
		};

		public static enum PortSetMode {
			None,
			I,
			IandQ
		};

		public static enum AntennaSetMode {
			None,
			CAorP, // C/A code or P code
			CAandP
		};

		/**
		 * Enable flag
		 */
		public boolean enableFlag = true;
		/**
		 * Message Set : 'L2' or 'L1+L2' To disable message use 'None'
		 */
		public MessageSetMode messageSet = MessageSetMode.CMandCL;
		/**
		 * Port Set : 'I' or 'I+Q'  To disable port use 'None'
		 */
		public PortSetMode portSet = PortSetMode.IandQ;
		/**
		 * Antenna Set : 'C/A code or P code' 'C/A code and P code' To disable antenna use 'None'
		 */
		public AntennaSetMode antennaSet = AntennaSetMode.CAorP;
		/**
		 * Enable Code 0( Ephemeris )
		 */
		public boolean enableEphemeris = true;
		/**
		 * Enable Code 6( Observation Data )
		 */
		public boolean enableObservation = true;
		/**
		 * Enable Code 7( Almanac Data )
		 */
		public boolean enableAlmanac = true;
		/**
		 * Enable Code 14( Health Data )
		 */
		public boolean enableHealth = true;
		/**
		 * Enable Code 15( Status Data )
		 */
		public boolean enableStatus = true;
		/**
		 * Enable Code 30( Track Data )
		 */
		public boolean enableTrack = true;
		/**
		 * Enable Code 86( Position Data )
		 */
		public boolean enablePosition = true;
		/**
		 * Enable Code 88( Velocity Data )
		 */
		public boolean enableVelocity = true;
		/**
		 * Enable Code 87( Time Data )
		 */
		public boolean enableTime = true;
		/**
		 * Enable Code 89( Attitude Data )
		 */
		public boolean enableAttitude = true;
		/**
		 * Enable Code 90( Raw Data )
		 */
		public boolean enableRaw = true;
		/**
		 * Enable Code 91( Diagnostic Data )
		 */
		public boolean enableDiagnostic = true;
		/**
		 * Enable Code 92(Extra Diagnostic Data)
		 */
		public boolean enableExtra = true;

		@Override
		public final byte[] toBytes() {
			// Every mode and enable field except the flags tested below leaves this table
			// unchanged.
			byte[] cmd = {
			0x4C, 0x32, // Bytes 0-1	'L2' or 'L1+L2'
					0, 1, // Bytes 2-3	'I' or 'I+Q
					0, 6, // Bytes 4-5	'C/A code or P code' or 'C/A code and P code'
					0, 0, 0, 0x21, // Bytes 6-9
					0, 7, 0, 6, 0, 1, 0, 1, 0, 1, 0, 1, 0, 15, 0, 7, // Bytes 10-25
					0, 7, 0, 7, 0, 1, 0, 1, 0, 0, 0, 1, 0, 1, 0, 6, // Bytes 26-41
					0, 7, 0, 7, 0, 0, 0, 6, 0, 6 // Bytes 42-51
			};

			if (!enableEphemeris) {
				// The literal indexes are one-based byte numbers, hence the minus one.
				cmd[22 - 1] = 0; // 0 电离层
				cmd[20 - 1] = 0; // 0 日保温度
				cmd[18 - 1] = 0; // 0 日保电子密度
				cmd[16 - 1] = 0; // 0 主导C\P伪速
			}

			if (!enableTrack) {
				cmd[24 - 1] = 14; // 失锁指示
				cmd[26 - 1] = 6; // L2 CNR
				cmd[28 - 1] = 6; // L1 CNR
			}

			if (!enableHealth) {
				cmd[32 - 1] = 0; // 警报
			}

			if (!enableStatus) {
				cmd[34 - 1] = 0; // 历元质量
			}

			if (!enableAttitude) {
				cmd[38 - 1] = 0; // L2 通道编码
				cmd[40 - 1] = 0; // L1 通道编码

				cmd[44 - 1] = 6; // BaseLine/Tilt 尺寸
				cmd[46 - 1] = 6; // 设置数据标记
			}

			return cmd;
		}
	}

	public static class ReceiverModeCommand implements Encodable {
		public static enum ReceiverMode {
			Rover(0), // This command sets the receiver into Rover mode. NOTE: default 
			Base(1), // This command sets the receiver into Static/Base mode
			MovingBase(2), // This command sets the receiver into Moving Base mode
			Heading(3);//This command sets the receiver into Base/Heading mode

			private static synchronized HashMap<Integer, ReceiverMode> lookupMap() {
				if (lookupMap == null)
					lookupMap = new HashMap<Integer, ReceiverMode>();
				return lookupMap;
			}

			private ReceiverMode(int code) {
				this.code = code;
				lookupMap().put(code, this);
			}

			public int getCode() {
				return code;
			}

			private static HashMap<Integer, ReceiverMode> lookupMap;
			private int code;
		}

		public ReceiverMode mode;

		public ReceiverModeCommand() {
			mode = ReceiverMode.Rover;
		}

		@Override
		public final byte[] toBytes() {
			// Only byte 5 varies; it is overwritten with the mode code.
			byte[] cmd = {
			0x17, 4, 0, 0, 0, 2
			};
			cmd[5] = (byte) this.mode.getCode();
			return cmd;
		}
	}

	public static class TrackingCommand implements Encodable {

		// Track Mode–0 = Off; 2 = Track NO Use; 3 = Track Use; default

		public static enum TrackMode {
			OFF(0), // OFF
			TRACK_NOUSE(2), // Track NO Use
			TRACK_USE(3);// Track Use

			private static synchronized HashMap<Integer, TrackMode> lookupMap() {
				if (lookupMap == null)
					lookupMap = new HashMap<Integer, TrackMode>();
				return lookupMap;
			}

			private TrackMode(int code) {
				this.code = code;
				lookupMap().put(code, this);
			}

			public int getCode() {
				return code;
			}

			private static HashMap<Integer, TrackMode> lookupMap;
			private int code;
		}

		public TrackMode trackMode;

		public TrackingCommand() {
			trackMode = TrackMode.TRACK_USE;
		}

		@Override
		public byte[] toBytes() {
			// Byte 2 is replaced by the track mode code.
			byte[] cmd = {
			0x16, 44, 3, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
					1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
			};
			cmd[2] = (byte) this.trackMode.getCode();
			return cmd;
		}
	}

	public static class HealthCommand implements Encodable {

		//Bytes 2-50N	Health masks related to the particular output message  ;明确健康掩码输出的特定信息
		public static enum HealthMode {
			HeedHealth(0), // Degrade measurements based on whatever the emphemeris bits say.;根据白天的效果来测试测量数据
			Disable(1), // Disable health flag in eph; 消除健康旗子
			Enable(2);// Use measurement regardless of health;不考虑其它因素确定测试

			private static synchronized HashMap<Integer, HealthMode> lookupMap() {
				if (lookupMap == null)
					lookupMap = new HashMap<Integer, HealthMode>();
				return lookupMap;
			}

			private HealthMode(int code) {
				this.code = code;
				lookupMap().put(code, this);
			}

			public int getCode() {
				return code;
			}

			private static HashMap<Integer, HealthMode> lookupMap;
			private int code;
		}

		public HealthMode healthMode;

		public HealthCommand() {
			healthMode = HealthMode.HeedHealth;
		}

		@Override
		public byte[] toBytes() {
			// Only the subclasses below build a payload; this base returns null.
			return null;
		}
	}

	public static class PortStatusCommand extends HealthCommand {

		@Override
		public byte[] toBytes() {
			byte[] cmd = new byte[0x20];
			cmd[0] = 0x50;
			cmd[1] = 0x1E;
			// Bytes 2 to 31 all carry the same health code.
			for (int i = 2; i < cmd.length; i++)
				cmd[i] = (byte) this.healthMode.getCode();
			return cmd;
		}
	}

	public static class ChannelStatusCommand extends HealthCommand {

		@Override
		public byte[] toBytes() {
			byte[] cmd = new byte[26];
			cmd[0] = 0x37;
			cmd[1] = 0x18;
			// Bound comes from the length byte, 24 + 2 = 26, which matches the array size.
			for (int i = 2; i < cmd[1] + 2; i++)
				cmd[i] = (byte) this.healthMode.getCode();
			return cmd;
		}
	}

	public static class SatelliteDetailCommand extends HealthCommand {

		@Override
		public byte[] toBytes() {
			byte[] cmd = new byte[0x26];
			cmd[0] = 0x4F;
			cmd[1] = 0x24;
			for (int i = 2; i < cmd.length; i++)
				cmd[i] = (byte) this.healthMode.getCode();
			return cmd;
		}
	}

	public static class SignalStatusCommand extends HealthCommand {

		@Override
		public byte[] toBytes() {
			byte[] cmd = new byte[7];
			cmd[0] = 0x5F;
			cmd[1] = 5;
			for (int i = 2; i < cmd.length; i++)
				cmd[i] = (byte) this.healthMode.getCode();
			return cmd;
		}
	}

	public static class GsofOutputCommand extends OutputRateCommand {
		public static enum GsofMessageType {
			POSITIONING_TIME(0x01),
			BLH(0x02), // geodetic position (BLH) 
			ECEF(0x03), // earth-centered earth-fixed (ECEF) position coordinates
			LOCAL_DATUM_BLH(0x04),
			LOCAL_ZONE_POSITION(0x05),
			ECEF_DELTA(0x06),
			TANGENT_PLANE_DELTA(0x07),
			VELOCITY(0x08),
			PDOP(0x09),
			CLOCK(0x0A),
			VCV(0x0B),
			SIGMA(0x0C), //  Standard deviations
			SV_BRIEF_INFO(0x21),
			SV_DETAILED_INFO(0x22),
			MULTI_SV_DETAILED_INFO(0x30),
			RECEIVER_SERIAL_NUMBER(0x0F),
			CURRENT_TIME(0x10),
			ATTITUDE_INFO(0x1B),
			BASEINFO(0x23)
			;

			private static synchronized HashMap<Integer, GsofMessageType> lookupMap() {
				if (lookupMap == null)
					lookupMap = new HashMap<Integer, GsofMessageType>();
				return lookupMap;
			}

			private GsofMessageType(int code) {
				// Stored through a byte cast; every code here is below 0x80, so the value is
				// unchanged.
				this.code = (byte) code;
				// The key is autoboxed from the int field, so it goes in as an Integer like in the
				// other maps.
				lookupMap().put(this.code, this);
			}

			public int getCode() {
				return code;
			}

			private static HashMap<Integer, GsofMessageType> lookupMap;
			private int code;
		}

		public GsofMessageType messageType;

		public GsofOutputCommand() {
			// Switches the inherited message id to GSOF; the sub-type goes in byte 6 of the
			// inherited layout.
			messageType = GsofMessageType.BLH;
			messageId = MessageType.GSOF;
		}

		@Override
		public byte[] toBytes() {
			byte[] cmd = super.toBytes();
			cmd[6] = (byte) this.messageType.getCode();
			return cmd;
		}
	}

}
