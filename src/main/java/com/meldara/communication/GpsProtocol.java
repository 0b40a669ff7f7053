/*
 * Turns a GNSS receiver's byte stream into the shared ReceiverData. onReceive cuts NMEA sentences,
 * "<OK" acknowledgements and $$-framed binary messages out of the receive buffer and keeps only
 * the newest raw sentence of each kind in fields. extractFrames does the same for standalone RTCM
 * 1021 and 1023 frames. onStart then drains those fields in a fixed order: the parse methods write
 * position, time, DOP, RMS and satellite data into getMessage() and post numbered events through
 * the Android Handler. When PPP is enabled and a PPP solution is present, it sets hasFix, which
 * makes the GGA, GST, RMC and ZDA steps stand aside so they do not overwrite that solution.
 */
package com.meldara.communication;

import android.os.Handler;
import android.text.TextUtils;

import com.meldara.code.dev.DeviceType;
import com.meldara.communication.object.EnumDeviceType;
import com.meldara.communication.object.EnumGpsQuality;
import com.meldara.communication.object.Satellite;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Abstract base for receiver protocols. ReceiverData is the object that getMessage() returns and
 * that every parse method fills; subclasses supply the receiver-specific settings and output-rate
 * methods.
 */
abstract class GpsProtocol extends Protocol2<ReceiverData> {
	/**
	 * Station ID codes that resolveStatus checks. When the GGA quality is 2, HpcDiffManager
	 * reports no connection and the station ID is in this list, the status becomes 9 instead of 2.
	 */
	protected static String[] deviceCodes = new String[]{"0129", "0137", "0120", "0134", "0122", "0135", "0138", "0126"};
	/**
	 * Newest undecoded sentence or frame of each kind. Each newer arrival in onReceive overwrites
	 * the field, so only the latest one is seen by the next onStart pass, which nulls the ones it
	 * consumes. extractFrames also sets the two RTCM frame fields.
	 */
	protected byte[] ggaSentence = null, gsaSentence = null, zdaSentence = null, gstSentence = null, vtgSentence = null, rmcSentence = null, hdtSentence = null, xyzSentence = null, rtcm1021Frame = null, rtcm1023Frame = null, vgkSentence = null, ptnlGgkSentence = null, pppSentence = null;
	/**
	 * When true, onStart decodes pppSentence first and lets a PPP solution take priority over GGA,
	 * GST, RMC and ZDA.
	 */
	public boolean pppEnabled = false;
	/**
	 * True while the last decoded PPP sentence had a non-zero status. It blocks GGA and GST
	 * parsing in onStart and makes parseRmc and parseZda return early. It keeps its value through
	 * passes in which PPP is enabled but no PPP sentence arrived.
	 */
	protected boolean hasFix = false;
	public boolean posUpdated = false;
	/**
	 * GSV and $GBDGSV sentences of the current group, in arrival order, held until onStart sees
	 * that the group is complete.
	 */
	protected final ArrayList<byte[]> pendingSentences = new ArrayList<>();
	/**
	 * Set by onReceive when the GSV sentence just stored is the last of its group; cleared by
	 * onStart when it handles the group.
	 */
	private boolean gsvComplete = false;
	/**
	 * Payload of the latest $$GI frame whose first payload byte is 2, without that type byte and
	 * without the trailing checksum byte.
	 */
	public byte[] rawPayload = null;
	/**
	 * Monitor held by onReceive while it replaces rawPayload; a reader must take the same lock to
	 * be sure it sees a completely filled array.
	 */
	public Object lock = new Object();
	/**
	 * Set when an "<OK" reply is cut from the stream; nothing in this class clears it.
	 */
	public boolean ackReceived;
	/**
	 * Target of every event; when it is null, sendMessage and sendEvent drop the event.
	 */
	protected Handler handler;

	/**
	 * Maps the GGA fix-quality field to the internal status code. Most values pass through
	 * unchanged, 6 becomes 2, and any value other than 0, 1, 2, 4, 5, 6, 7 or 9 gives -1. Quality
	 * 2 becomes 9 in two cases. The first is no HpcDiffManager connection with a station ID listed
	 * in deviceCodes. The second is a SYSTEM receiver of one of the listed device types with
	 * station ID "0000" and an empty soloGga (parseGga passes the differential-age field here).
	 * Example: quality "2", station "0137" and no connection give 9.
	 */
	public static int resolveStatus(String qualityCode, String deviceCode, String soloGga) {
		int quality = ArrayUtils.parseInt(qualityCode);
		switch (quality) {
			case 0:
				return 0;
			case 9:
				return 9;
			case 1:
				return 1;
			case 4:
				return 4;
			case 5:
				return 5;
			case 6:
				return 2;
			case 7:
				return 7;
			case 2:
				if (!HpcDiffManager.getInstance().isConnected() && !TextUtils.isEmpty(deviceCode)) {
					for (String code : deviceCodes) {
						if (code.equals(deviceCode)) {
							return 9;
						}
					}
				}
				if (CommHub.getGps().deviceType == EnumDeviceType.SYSTEM && CommHub.device != null) {
					DeviceType deviceType = CommHub.device.getDeviceType();
					if (deviceType == DeviceType.QminiA5 ||
							deviceType == DeviceType.QminiA5T ||
							deviceType == DeviceType.QminiA7 ||
							deviceType == DeviceType.QminiA7T ||
							deviceType == DeviceType.QpadX8DM ||
							deviceType == DeviceType.QpadX8T) {
						if (deviceCode.equals("0000") && TextUtils.isEmpty(soloGga))
							return 9;
					}
				}
				return 2;
			default:
				return -1;
		}
	}

	/**
	 * Reads bitLength bits starting at bitOffset, most significant bit first, as a
	 * two's-complement value. The spanned bytes are packed into a long and shifted left so the
	 * first wanted bit lands in bit 63, then shifted right unsigned so only bitLength bits remain.
	 * This holds while bitOffset % 8 + bitLength is at most 64. A read past the end of the array
	 * throws, and parseRtcm catches that.
	 */
	private long readSignedBits(byte[] data, int bitOffset, int bitLength) {
		int byteIndex = bitOffset / 8, bitShift = bitOffset % 8;
		int byteCount = (bitShift + bitLength + 7) / 8;
		long raw = 0;
		for (int i = 0; i < byteCount; i++) {
			raw = raw << 8 | data[byteIndex + i] & 255;
		}
		int totalBits = byteCount * 8;
		int leftShift = 64 - totalBits + bitShift;
		long leftShifted = raw << leftShift, result = leftShifted >>> 64 - bitLength;
		// If the field's top bit is set, every bit above it is filled with ones so the long
		// carries the negative value. For an 8-bit field, 0xFF becomes -1 and 0x80 becomes -128.
		long signBit = 1L << bitLength - 1L;
		if ((result & signBit) >= 1)
			result |= Long.MAX_VALUE << bitLength;
		return result;
	}

	/**
	 * Same extraction without sign extension. Example: bitOffset 36 and bitLength 5 give byteIndex
	 * 4, bitShift 4 and byteCount 2, so 16 bits are packed. leftShift 52 drops the 48 empty high
	 * bits plus the 4 bits before offset 36, and >>> 59 leaves the 5-bit field.
	 */
	private long readUnsignedBits(byte[] data, int bitOffset, int bitLength) {
		int byteIndex = bitOffset / 8, bitShift = bitOffset % 8;
		int byteCount = (bitShift + bitLength + 7) / 8;
		long raw = 0;
		for (int i = 0; i < byteCount; i++) {
			raw = raw << 8 | data[byteIndex + i] & 255;
		}
		int totalBits = byteCount * 8;
		int leftShift = 64 - totalBits + bitShift;
		long leftShifted = raw << leftShift, result = leftShifted >>> 64 - bitLength;
		return result;
	}

	/**
	 * NMEA checksum: the XOR of every character after the leading '$' up to, but not including,
	 * '*', formatted as two upper-case hex digits. The loop needs a '*' in the string; without one
	 * it runs past the array and throws. Example: "$A*" gives "41".
	 */
	public static String checksum(String sentence) {
		char[] chars = sentence.toCharArray();
		int xor = 0;
		for (int i = 1; chars[i] != '*'; i++) {
			xor ^= chars[i];
		}
		return String.format("%02X", xor);
	}

	/**
	 * Posts a message with what 300, arg1 311, msgId as arg2 and obj attached to the handler's
	 * thread; sendEvent posts the same message without an object.
	 */
	protected void sendMessage(int msgId, Object obj) {
		if (this.handler != null) {
			this.handler.obtainMessage(300, 311, msgId, obj).sendToTarget();
		}
	}

	protected void sendEvent(int msgId) {
		if (this.handler != null) {
			this.handler.obtainMessage(300, 311, msgId).sendToTarget();
		}
	}

	public final ReceiverData getReceiverData() {
		return getMessage();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Keeps the handler that receives every event; setHandler can replace it later.
	 */
	public GpsProtocol(ReceiverData data, AbstractCommunication comm, Handler handler) {
		super(data, comm);
		this.handler = handler;
	}

	public abstract void updateLocationFiltered(OutputMode locationFilter, float quality, boolean begin);

	public abstract void updateVelocity(OutputMode velocityFilter, float quality);

	public abstract void updateHeading(OutputMode velocityFilter, float quality);

	public abstract void updateTime(OutputMode timeFilter, float quality);

	public abstract void updateLocation(OutputMode locationSmoothing, float quality);

	/**
	 * Consumes complete items from the shared receive buffer in place and leaves any incomplete
	 * tail for a later call. The items are "<OK" acknowledgements, NMEA sentences starting "$G",
	 * "$B" or "$P", and binary frames starting "$$". After each removal, i-- makes the loop
	 * examine the byte that slid into position i. Valid NMEA text is also forwarded raw as event
	 * 31131.
	 */
	@Override
	public void onReceive(ValueHolder<ArrayList<Byte>> buffer) {
		outer_loop:
		for (int i = 0; i < buffer.value.size(); i++) {
			int size = buffer.value.size();
			// Every pattern below reads at least three bytes, so the scan stops once fewer remain.
			if (i + 3 > size)
				break;
			// "<OK" acknowledgement from the receiver
			if (buffer.value.get(i) == '<' && buffer.value.get(i + 1) == 'O' && buffer.value.get(i + 2) == 'K') {
				ArrayUtils.removeRange(buffer.value, i, 3);
				i--;
				this.ackReceived = true;
				continue;
			}
			if (buffer.value.get(i) == '$' && (buffer.value.get(i + 1) == 'G' || buffer.value.get(i + 1) == 'B' || buffer.value.get(i + 1) == 'P')) {
				// Searches for the '*' that ends the sentence body, but only while the buffer
				// extends past both checksum characters. If it does not, the partial sentence
				// stays in the buffer and is found again on a later call.
				for (int j = 1; i + j + 3 < size; j++) {
					if (buffer.value.get(i + j) == '*') {
						// The sentence is j+3 bytes long: '$' at index 0, '*' at index j, then two
						// checksum characters. It is removed before validation, so a sentence that
						// fails the checks is discarded rather than scanned again.
						byte[] sentence = new byte[j + 3];
						ArrayUtils.copyToArray(buffer.value, i, sentence, 0, sentence.length);
						ArrayUtils.removeRange(buffer.value, i, sentence.length);
						i--;
						if (!isHexDigit(sentence[sentence.length - 2])) continue outer_loop;
						if (!isHexDigit(sentence[sentence.length - 1])) continue outer_loop;
						try {
							String str = new String(sentence, 0, sentence.length, "US-ASCII");
							// Compares the transmitted hex pair with the one computed over the
							// text; a mismatch drops the sentence.
							if (!new String(new char[]{(char) sentence[sentence.length - 2], (char) sentence[sentence.length - 1]}).equals(checksum(str))) {
								continue outer_loop;
							}
							sendMessage(31131, str);
						} catch (UnsupportedEncodingException ex) {
							continue outer_loop;
						}

						// When CommHub.isQbox5Or6 accepts the device type, the raw sentence bytes
						// are also posted as event 31101.
						if (CommHub.isQbox5Or6(CommHub.getGps().deviceType)) {
							this.handler.obtainMessage(300, 311, 31101, sentence).sendToTarget();
						}

						// Classification uses the three characters after the two-letter talker ID
						// (offsets 3 to 5), so $GPGGA and $GNGGA both land in ggaSentence. GGA is
						// also handed to CommHub.dispatchRawBytes as soon as it arrives.
						if (sentence[3] == 'G' && sentence[4] == 'G' && sentence[5] == 'A') {
							this.ggaSentence = sentence;
							CommHub.dispatchRawBytes(this.ggaSentence);
						} else if (sentence[3] == 'G' && sentence[4] == 'S' && sentence[5] == 'A') {
							this.gsaSentence = sentence;
						} else if (sentence[3] == 'Z' && sentence[4] == 'D'
								&& sentence[5] == 'A') {
							this.zdaSentence = sentence;
						} else if (sentence[3] == 'G' && sentence[4] == 'S' && sentence[5] == 'V') {
							// In "$GPGSV,3,3,..." offset 7 holds the total count and offset 9 the
							// sentence number, so equal values mark the last sentence of the
							// group.
							this.gsvComplete = sentence[7] == sentence[9];
							pendingSentences.add(sentence);
						} else if (sentence[1] == 'G' && sentence[2] == 'B'
								&& sentence[3] == 'D' && sentence[4] == 'G' && sentence[5] == 'S'
								&& sentence[6] == 'V') {
							// The longer "$GBDGSV" header moves the same two digits to offsets 8
							// and 10.
							this.gsvComplete = sentence[8] == sentence[10];
							pendingSentences.add(sentence);
						} else if (sentence[3] == 'G' && sentence[4] == 'S' && sentence[5] == 'T') {
							this.gstSentence = sentence;
						} else if (sentence[3] == 'V' && sentence[4] == 'T'
								&& sentence[5] == 'G') {
							this.vtgSentence = sentence;
						} else if (sentence[3] == 'R' && sentence[4] == 'M' && sentence[5] == 'C') {
							this.rmcSentence = sentence;
						} else if (sentence[3] == 'P' && sentence[4] == 'P'
								&& sentence[5] == 'P') {
							this.pppSentence = sentence;
						} else if (sentence[1] == 'P' && sentence[2] == 'T'
								&& sentence[3] == 'N' && sentence[4] == 'L'
								&& sentence[5] == ',' && sentence[6] == 'V'
								&& sentence[7] == 'G' && sentence[8] == 'K') {
							this.vgkSentence = sentence;
						} else if (sentence[1] == 'P' && sentence[2] == 'T'
								&& sentence[3] == 'N' && sentence[4] == 'L'
								&& sentence[5] == ',' && sentence[6] == 'G'
								&& sentence[7] == 'G' && sentence[8] == 'K') {
							this.ptnlGgkSentence = sentence;
						} else if (sentence[3] == 'H' && sentence[4] == 'D'
								&& sentence[5] == 'T') {
							this.hdtSentence = sentence;
						} else if (sentence[3] == 'X' && sentence[4] == 'Y' && sentence[5] == 'Z') {
							this.xyzSentence = sentence;
						}
						// Only the first '*' ends the sentence; after it is handled, scanning
						// resumes in the outer loop.
						break;
					}
				}
			} else if (buffer.value.get(i) == '$' && buffer.value.get(i + 1) == '$') {
				// The code waits first for the length bytes and then for the full frame before
				// removing anything.
				if (i + 6 > size)
					break;
				int length = 7 + BoxMessageParser.toUnsignedShort(buffer.value.get(i + 4), buffer.value.get(i + 5));
				if (i + length > size)
					break;
				if (buffer.value.get(i + 2) == 'G' && buffer.value.get(i + 3) == 'I') {
					byte[] frame = new byte[length];
					ArrayUtils.copyToArray(buffer.value, i, frame, 0, frame.length);
					ArrayUtils.removeRange(buffer.value, i, frame.length);
					i--;
					ValueHolder<Byte> checksum = new ValueHolder<>((byte) 0);
					// XOR checksum over offsets 2 through length-2, compared with the final byte.
					BoxMessageParser.computeXorChecksum(frame, 2, frame.length - 3, checksum);
					if (checksum.value == frame[frame.length - 1]) {
						// An embedded RTCM message starts at offset 6, so its 12-bit message
						// number is offset 9 plus the high nibble of offset 10. For example, 0x3F
						// and 0xD0 give 0x3FD, which is 1021. Types 1021 and 1023 are copied from
						// offset 6 onward for parseRtcm.
						if (((frame[9] & 255) << 4 | (frame[10] & 255) >> 4) == 1021) {
							this.rtcm1021Frame = new byte[frame.length - 6];
							System.arraycopy(frame, 6, this.rtcm1021Frame, 0, this.rtcm1021Frame.length);
						} else if (((frame[9] & 255) << 4 | (frame[10] & 255) >> 4) == 1023) {
							this.rtcm1023Frame = new byte[frame.length - 6];
							System.arraycopy(frame, 6, this.rtcm1023Frame, 0, this.rtcm1023Frame.length);
						} else if ((frame[6] & 255) == 2) {
							synchronized (this.lock) {
								this.rawPayload = new byte[frame.length - 8];
								System.arraycopy(frame, 7, rawPayload, 0, rawPayload.length);
							}
						}
					}
				} else {
					// Other $$ IDs are skipped without removal. i advances by length-1 here and by
					// one more in the loop, landing on the first byte after the frame. Example: a
					// stated length of 13 means a 20-byte frame, and i moves 20 ahead.
					length -= 1;
					i += length;
				}
			}
		}
	}

	/**
	 * Updates the satellite map in getMessage() from one complete GSV group, prunes satellites
	 * that are no longer reported, and posts event 31109. A null list, passed while the group is
	 * still incomplete, changes nothing.
	 */
	protected void parseSatellites(List<String> sentences) {
		if (sentences == null) return;
		ArrayList<Integer> gpsSatellites = new ArrayList<>();
		ArrayList<Integer> sbasSatellites = new ArrayList<>();
		ArrayList<Integer> glonassSatellites = new ArrayList<>();
		ArrayList<Integer> bdsSatellites = new ArrayList<>();
		ArrayList<Integer> galileoSatellites = new ArrayList<>();
		for (int i = 0; i < sentences.size(); i++) {
			String sentence = sentences.get(i);
			String[] parts = sentence.split(",|\\*");
			// Splitting at commas and '*' gives four header parts and a final checksum part around
			// groups of four fields (PRN, elevation, azimuth, SNR). Example: four satellites give
			// 21 parts, and (21-5)/4 = 4 groups; one extra trailing field still yields 4.
			int count = (parts.length - 5) / 4;
			for (int j = 0; j < count; j++) {
				// A group with an empty PRN field is skipped.
				if (!parts[j * 4 + 4].equals("")) {
					int prn = (int) toDouble(parts[j * 4 + 4]);
					// Moves each constellation's PRN into its own number range before it is used
					// as the map key. Examples: $BDGSV PRN 12 becomes 172 and $GAGSV PRN 5 becomes
					// 205. Any PRN from 33 to 64 after this step becomes 120 to 151, and values of
					// 400 or more drop by 240.
					if (sentence.startsWith("$BDGSV") && prn < 160) {
						prn += 160;
					} else if (sentence.startsWith("$GBDGSV") && prn < 160) {
						prn += 60;
					} else if (sentence.startsWith("$GBGSV")) {
						if (prn < 160) prn += 160;
					} else if (sentence.startsWith("$GAGSV") && prn < 200) {
						prn += 200;
					} else if (sentence.startsWith("$GQGSV")) {
						prn += 5;
					}
					if (prn >= 33 && prn <= 64) prn += 87;
					else if (prn >= 400) prn -= 240;
					// A satellite already in the map is cloned, the copy is updated, and the copy
					// is stored with put, so the object already in the map is never changed field
					// by field.
					Satellite satellite = null;
					if (((ConcurrentHashMap) (getMessage()).getSatellites().value).containsKey(prn)) {
						satellite = (Satellite) (getMessage()).getSatellites().value.get(prn).clone();
					}
					if (satellite == null) {
						satellite = new Satellite();
						satellite.Prn = prn;
					}
					satellite.Elevation = (int) toDouble(parts[j * 4 + 5]);
					satellite.Azimuth = (int) toDouble(parts[j * 4 + 6]);
					satellite.NoiseL1 = (int) toDouble(parts[j * 4 + 7]);
					// CommHub.getSatelliteType picks the constellation from the remapped PRN. The
					// per-constellation lists record which PRNs this group reported, for the
					// pruning step below.
					satellite.Type = CommHub.getSatelliteType(satellite.Prn);
					switch (satellite.Type) {
						case GPS:
							gpsSatellites.add(satellite.Prn);
							break;
						case SBAS:
							sbasSatellites.add(satellite.Prn);
							break;
						case GLONASS:
							glonassSatellites.add(satellite.Prn);
							break;
						case BDS:
							bdsSatellites.add(satellite.Prn);
							break;
						case GALILEO:
							galileoSatellites.add(satellite.Prn);
							break;
					}
					((ConcurrentHashMap) (getMessage()).getSatellites().value).put(satellite.Prn, satellite);
				}
			}
		}
		// drop satellites no longer reported by their constellation
		for (Map.Entry<Integer, Satellite> entry : new ConcurrentHashMap<Integer, Satellite>((Map) ((ConcurrentHashMap) (getMessage()).getSatellites().value)).entrySet()) {
			if (entry.getValue().NoiseL1 == 0) {
				((ConcurrentHashMap)(getMessage()).getSatellites().value).remove(entry.getKey());
			} else switch (entry.getValue().Type) {
				case GPS:
					if (gpsSatellites.size() > 0 && !gpsSatellites.contains(entry.getKey())) {
						((ConcurrentHashMap)(getMessage()).getSatellites().value).remove(entry.getKey());
					}
					break;
				case SBAS:
					if (sbasSatellites.size() > 0 && !sbasSatellites.contains(entry.getKey())) {
						((ConcurrentHashMap)(getMessage()).getSatellites().value).remove(entry.getKey());
					}
					break;
				case GLONASS:
					if (glonassSatellites.size() > 0 && !glonassSatellites.contains(entry.getKey())) {
						((ConcurrentHashMap)(getMessage()).getSatellites().value).remove(entry.getKey());
					}
					break;
				case BDS:
					if (bdsSatellites.size() > 0 && !bdsSatellites.contains(entry.getKey())) {
						((ConcurrentHashMap)(getMessage()).getSatellites().value).remove(entry.getKey());
					}
					break;
				case GALILEO:
					if (galileoSatellites.size() > 0 && !galileoSatellites.contains(entry.getKey())) {
						((ConcurrentHashMap)(getMessage()).getSatellites().value).remove(entry.getKey());
					}
					break;
			}
		}
		sendEvent(31109);
	}

	/**
	 * Resets subclass state with clearState, then passes each record's mode and interval to the
	 * matching abstract update method, in array order. Types without a case are ignored. Ephemeris
	 * requests go to updateVelocity and Dop requests go to updateHeading.
	 */
	public void dispatchRecords(DataRequest[] records) {
		clearState();
		for (DataRequest record : records) {
			switch (record.type) {
				case Time:
					updateTime(record.mode, record.interval);
					break;
				case Location:
					updateLocation(record.mode, record.interval);
					break;
				case BaseLocation:
					updateLocationFiltered(record.mode, record.interval, record.flag);
					break;
				case Ephemeris:
					updateVelocity(record.mode, record.interval);
					break;
				case Dop:
					updateHeading(record.mode, record.interval);
					break;
			}
		}
	}

	public abstract boolean handleMessage(CommSettings settings);

	public abstract boolean handleCommand(ReceiverSettings settings, String command);

	public abstract boolean handleResult(ValueHolder<PortConfig> result);

	public abstract boolean applyFlags(boolean firstFlag, boolean secondFlag, boolean thirdFlag, boolean fourthFlag);

	public int getCode() {
		return -1;
	}

	/**
	 * Scans a raw RTCM 3 byte stream for messages 1021 and 1023. Each complete one is cut out of
	 * buffer into its field and kept only if its CRC-24Q matches; other messages stay in buffer.
	 * Returns true when at least one frame passed its CRC. This method and parseRtcm both lock the
	 * instance, so neither runs while the other does.
	 */
	public synchronized boolean extractFrames(ArrayList<Byte> buffer, ArrayList<Byte> trailing) {
		int size = buffer.size();
		if (size == 0)
			return false;

		boolean gotRg = false, consumed = true;
		int index = 0;
		// The loop stops 4 bytes early because the header check reads up to index+4.
		for (; index < size - 4; index++) {
			// A frame starts with preamble 0xD3 (211) followed by six zero bits at the top of the
			// next byte; anything else is skipped one byte at a time.
			if ((buffer.get(index) & 255) != 211) continue;
			int dataLength = (buffer.get(index + 1) & 255) >> 2;
			if (dataLength != 0) continue;
			// The 12-bit message number is all of byte index+3 plus the high nibble of byte
			// index+4.
			int messageType = (buffer.get(index + 3) & 255) << 4 | (buffer.get(index + 4) & 255) >> 4;
			if (messageType == 1021) {
				// The 10-bit payload length comes from the low 2 bits of byte index+1 and all of
				// byte index+2. The whole frame adds 3 header bytes and 3 CRC bytes. Example: 0x00
				// and 0x64 give 100 payload bytes and a 106-byte frame.
				dataLength = (buffer.get(index + 1) & 3) << 8 | buffer.get(index + 2) & 255;
				if (index + dataLength + 6 > size) {
					consumed = false;
					break;
				}
				rtcm1021Frame = new byte[dataLength + 6];
				if (rtcm1021Frame != null) {
					ArrayUtils.copyToArray(buffer, index, rtcm1021Frame, 0, rtcm1021Frame.length);
					for (int i = 0; i < rtcm1021Frame.length; i++) {
						buffer.remove(index);
					}
					// The CRC is the big-endian 24-bit value in the last three bytes and covers
					// the header plus payload (dataLength+3 bytes). A mismatch discards the frame,
					// which has already left buffer.
					int checksum = (rtcm1021Frame[dataLength + 3] & 255) << 16 | (rtcm1021Frame[dataLength + 3 + 1] & 255) << 8 | rtcm1021Frame[dataLength + 3 + 2] & 255;
					if (crc24q(dataLength + 3, rtcm1021Frame) != checksum) {
						rtcm1021Frame = null;
					} else gotRg = true;
				}
				// Refreshes size and steps back so the byte now sitting at index is checked as
				// well.
				size = buffer.size();
				index--;
			} else if (messageType == 1023) {
				dataLength = (buffer.get(index + 1) & 3) << 8 | buffer.get(index + 2) & 255;
				if (index + dataLength + 6 > size) {
					consumed = false;
					break;
				}
				rtcm1023Frame = new byte[dataLength + 6];
				if (rtcm1023Frame != null) {
					ArrayUtils.copyToArray(buffer, index, rtcm1023Frame, 0, rtcm1023Frame.length);
					for (int i = 0; i < rtcm1023Frame.length; i++) {
						buffer.remove(index);
					}
					int checksum = (rtcm1023Frame[dataLength + 3] & 255) << 16 | (rtcm1023Frame[dataLength + 4] & 255) << 8 | rtcm1023Frame[dataLength + 5] & 255;
					if (crc24q(dataLength + 3, rtcm1023Frame) != checksum) {
						rtcm1023Frame = null;
					} else
						gotRg = true;
				}
				size = buffer.size();
				index--;
			}
		}
		// an incomplete frame is moved to the trailing buffer
		if (!consumed) {
			// index still points at the preamble of the truncated frame, so trailing receives that
			// frame and every byte after it.
			trailing.addAll(buffer.subList(index, buffer.size()));
			ArrayUtils.removeRange(buffer, index, buffer.size());
		}
		return gotRg;
	}

	/**
	 * CRC-24Q over the first numBytes bytes of message, with polynomial 0x1864CFB, initial value
	 * 0, most significant bit first. Each byte is XORed into bits 16 to 23 and shifted out one bit
	 * at a time. Whenever bit 24 becomes set, XOR with the polynomial clears it again, so the
	 * result stays within 24 bits.
	 */
	private int crc24q(long numBytes, byte[] message) {
		int crc = 0;
		for (int i = 0; i < numBytes; i++) {
			crc ^= (0xff & message[i]) << 16;
			for (int j = 0; j < 8; j++) {
				crc <<= 1;
				if ((0x1000000 & crc) > 0) {
					crc ^= 0x1864CFB;
				}
			}
		}
		return crc;
	}

	public abstract void clearState();

	/**
	 * VTG fields 1, 3 and 7 are true course, magnetic course and speed in km/h. The speed is
	 * divided by 3.6 to give metres per second; for example, 36 km/h becomes 10. Posts event
	 * 31122.
	 */
	protected void parseVtg(String sentence) {
		String[] parts = sentence.split(",|\\*");
		(getMessage()).getGpsPoint().value.AziTrueNorth = toDouble(parts[1]);
		(getMessage()).getGpsPoint().value.AziMagneticNorth = toDouble(parts[3]);
		(getMessage()).getGpsPoint().value.Velocity = toDouble(parts[7]) / 3.6D;
		sendEvent(31122);
	}

	/**
	 * GST fields 6, 7 and 8 become XRms, YRms and HRms, and event 31120 is posted. QBOX8 and
	 * QBOX8_U receivers ignore the sentence.
	 */
	protected void parseGst(String sentence) {
		String[] parts = sentence.split(",|\\*");
		if (CommHub.getGps().deviceType != EnumDeviceType.QBOX8
				&& CommHub.getGps().deviceType != EnumDeviceType.QBOX8_U) {
			(getMessage()).getGpsPoint().value.XRms = toDouble(parts[6]);
			(getMessage()).getGpsPoint().value.YRms = toDouble(parts[7]);
			(getMessage()).getGpsPoint().value.HRms = toDouble(parts[8]);
			sendEvent(31120);
		}
	}

	/**
	 * Decodes the $PTNL,VGK sentence held in vgkSentence. Time and date come from fields 2 and 3;
	 * fields 4 to 6 fill B, L and H, field 7 the quality, field 8 a satellite count and field 9
	 * PDop. Each time part is clamped to a range, and only when none needed clamping does the
	 * result update CommHub.zdaDate and post 31110.
	 */
	protected void parseGgk(String sentence) {
		String[] parts = sentence.split(",|\\*");
		String[] timeParts = new String[3];
		String[] dateParts = new String[3];
		if (!parts[2].equals("") && !parts[3].equals("")) {
			timeParts[0] = parts[2].substring(0, 2);
			timeParts[1] = parts[2].substring(2, 4);
			timeParts[2] = parts[2].substring(4);
			dateParts[0] = parts[3].substring(0, 2);
			dateParts[1] = parts[3].substring(2, 4);
			dateParts[2] = parts[3].substring(4);
			int hour = (int) toDouble(timeParts[0]);
			int minute = (int) toDouble(timeParts[1]);
			int second = (int) (toDouble(timeParts[2]) + 0.5D);
			int day = (int) toDouble(dateParts[0]);
			int month = (int) toDouble(dateParts[1]);
			int year = (int) toDouble(dateParts[2]) + 2000;
			boolean validate = true;
			if (year < 1981) {
				year = 1981;
				validate = false;
			}
			if (year > 2100) {
				year = 2100;
				validate = false;
			}
			if (day < 1) {
				day = 1;
				validate = false;
			}
			if (day > 12) {
				day = 12;
				validate = false;
			}
			if (month < 1) {
				month = 1;
				validate = false;
			}
			if (month > 31) {
				month = 20;
				validate = false;
			}
			if (hour < 0) {
				hour = 0;
				validate = false;
			}
			if (hour > 24) {
				hour = 20;
				validate = false;
			}
			if (minute < 0) {
				minute = 0;
				validate = false;
			}
			if (minute > 60) {
				minute = 20;
				validate = false;
			}
			if (second < 0) {
				second = 0;
				validate = false;
			}
			if (second > 60) {
				second = 20;
				validate = false;
			}
			if (second == 60) {
				second = 0;
				minute++;
			}
			if (minute == 60) {
				minute = 0;
				hour++;
			}
			boolean flag = false;
			if (hour == 24) {
				hour = 0;
				flag = true;
			}
			(getMessage()).getGpsPoint().value.Utc = new Date(year - 1900, day - 1, month, hour, minute, second);
			if (flag) {
				int date = (getMessage()).getGpsPoint().value.Utc.getDate();
				(getMessage()).getGpsPoint().value.Utc.setDate(date + 1);
			}
			if (validate) {
				CommHub.zdaDate = (getMessage()).getGpsPoint().value.Utc;
				sendEvent(31110);
			}
		}
		(getMessage()).getGpsPoint().value.B = toDouble(parts[4]);
		(getMessage()).getGpsPoint().value.L = toDouble(parts[5]);
		(getMessage()).getGpsPoint().value.H = toDouble(parts[6]);
		if (parts[7].equals("") || parts[7].equals(" ") || parts[7].equals("0")) {
			(getMessage()).getGpsPoint().value.Quality = EnumGpsQuality.INVALID;
		} else if (parts[7].equals("1")) {
			(getMessage()).getGpsPoint().value.Quality = EnumGpsQuality.SINGLE;
		} else if (parts[7].equals("2")) {
			(getMessage()).getGpsPoint().value.Quality = EnumGpsQuality.RTK_FLOAT;
		} else if (parts[7].equals("3") || parts[7].equals("7")) {
			(getMessage()).getGpsPoint().value.Quality = EnumGpsQuality.RTK_FIXED;
		} else if (parts[7].equals("4") || parts[7].equals("8") || parts[7].equals("9")) {
			(getMessage()).getGpsPoint().value.Quality = EnumGpsQuality.RTD;
		} else if (parts[7].equals("5")) {
			(getMessage()).getGpsPoint().value.Quality = EnumGpsQuality.SBAS;
		} else {
			(getMessage()).getGpsPoint().value.Quality = EnumGpsQuality.UNKNOWN;
		}
		int satCount = (int) toDouble(parts[8]);
		if ((getMessage()).getGpsPoint().value.Quality != 4 && (getMessage()).getGpsPoint().value.Quality != 5) {
			(getMessage()).getGpsPoint().value.UsedSats = satCount;
		} else {
			(getMessage()).getGpsPoint().value.SolnL1SVs = satCount;
		}
		(getMessage()).getGpsPoint().value.PDop = toDouble(parts[9]);
		// Posts 31106 as parseGga does, and 31121 and 31119 as parseGsa does.
		sendEvent(31106);
		sendEvent(31121);
		sendEvent(31119);
	}

	/**
	 * Takes the UTC time (field 1, hhmmss.ss) and date (field 9, ddmmyy) from RMC. It is skipped
	 * when either field is empty or a PPP solution holds. The two-digit year gets 2000 added.
	 */
	protected void parseRmc(String sentence) {
		String[] parts = sentence.split(",|\\*");
		String[] timeParts = new String[3];
		String[] dateParts = new String[3];
		if (parts[1].equals("") || parts[9].equals("") || this.hasFix)
			return;
		timeParts[0] = parts[1].substring(0, 2);
		timeParts[1] = parts[1].substring(2, 4);
		timeParts[2] = parts[1].substring(4);
		dateParts[0] = parts[9].substring(0, 2);
		dateParts[1] = parts[9].substring(2, 4);
		dateParts[2] = parts[9].substring(4);
		int hour = (int) toDouble(timeParts[0]);
		int minute = (int) toDouble(timeParts[1]);
		// Rounds fractional seconds to the nearest whole second. For example, "59.6" gives 60,
		// which the rollover below turns into the next minute.
		int second = (int) (toDouble(timeParts[2]) + 0.5D);
		int day = (int) toDouble(dateParts[0]);
		int month = (int) toDouble(dateParts[1]);
		int year = (int) toDouble(dateParts[2]) + 2000;
		// A value outside its range is clamped and clears validate. A bad time is still stored in
		// Utc but is never published to CommHub.zdaDate.
		boolean validate = true;
		if (year < 1981) {
			year = 1981;
			validate = false;
		}
		if (year > 2100) {
			year = 2100;
			validate = false;
		}
		if (month < 1) {
			month = 1;
			validate = false;
		}
		if (month > 12) {
			month = 12;
			validate = false;
		}
		if (day < 1) {
			day = 1;
			validate = false;
		}
		if (day > 31) {
			day = 20;
			validate = false;
		}
		if (hour < 0) {
			hour = 0;
			validate = false;
		}
		if (hour > 24) {
			hour = 20;
			validate = false;
		}
		if (minute < 0) {
			minute = 0;
			validate = false;
		}
		if (minute > 60) {
			minute = 20;
			validate = false;
		}
		if (second < 0) {
			second = 0;
			validate = false;
		}
		if (second > 60) {
			second = 20;
			validate = false;
		}
		// Seconds carry into minutes and minutes into hours. For example, 23:59:60 becomes
		// 00:00:00 with flag set, and a day is added after the Date is built.
		if (second == 60) {
			second = 0;
			minute++;
		}
		if (minute == 60) {
			minute = 0;
			hour++;
		}
		boolean flag = false;
		if (hour == 24) {
			hour = 0;
			flag = true;
		}
		(getMessage()).getGpsPoint().value.Utc = new Date(year - 1900, month - 1, day, hour, minute, second);
		// Date normalises setDate(date + 1), so adding a day at the end of a month or year rolls
		// over into the next one.
		if (flag) {
			int date = (getMessage()).getGpsPoint().value.Utc.getDate();
			(getMessage()).getGpsPoint().value.Utc.setDate(date + 1);
		}
		if (validate) {
			CommHub.zdaDate = (getMessage()).getGpsPoint().value.Utc;
			sendEvent(31110);
		}
	}

	/**
	 * Decodes any pending rtcm1021Frame into getBootInfo() and any pending rtcm1023Frame into
	 * getAlarm(), posting 31126 and 31127. Each frame is nulled in finally, so it is decoded at
	 * most once even when parsing throws. Errors are appended to commlibErr.txt.
	 */
	public synchronized void parseRtcm() {
		if (this.rtcm1021Frame != null) {
			try {
				// Fields start at bit 36, after the 24-bit RTCM 3 header and the 12-bit message
				// number. Next comes a 5-bit character count and that many 8-bit characters; for
				// example, a count of 3 moves bitIndex from 41 to 65.
				int part1Length = (int) readUnsignedBits(this.rtcm1021Frame, 36, 5);
				(getMessage()).getBootInfo().value.rawBufferA = new char[part1Length];
				int bitIndex = 36 + 5;
				for (int i = 0; i < part1Length; i++) {
					(getMessage()).getBootInfo().value.rawBufferA[i] = (char) (int) readUnsignedBits(this.rtcm1021Frame,
							bitIndex + i * 8, 8);
				}
				bitIndex += part1Length * 8;
				int part2Length = (int) readUnsignedBits(this.rtcm1021Frame, bitIndex, 5);
				(getMessage()).getBootInfo().value.rawBufferB = new char[part2Length];
				bitIndex += 5;
				for (int i = 0; i < part2Length; i++) {
					(getMessage()).getBootInfo().value.rawBufferB[i] = (char) (int) readUnsignedBits(this.rtcm1021Frame, bitIndex + i * 8, 8);
				}
				// From here on, each call advances bitIndex by the previous field's width and uses
				// the new value as its offset, so reordering these lines shifts every later field.
				bitIndex += part2Length * 8;
				(getMessage()).getBootInfo().value.reportedChannels = (int) readUnsignedBits(this.rtcm1021Frame, bitIndex, 8);
				(getMessage()).getBootInfo().value.trackedSatellites = (int) readUnsignedBits(this.rtcm1021Frame, bitIndex += 8, 10);
				(getMessage()).getBootInfo().value.numSatsInUse = (int) readUnsignedBits(this.rtcm1021Frame, bitIndex += 10, 5);
				(getMessage()).getBootInfo().value.numGpsL1Satellites = (int) readUnsignedBits(this.rtcm1021Frame, bitIndex += 5, 4);
				(getMessage()).getBootInfo().value.errorCode = (int) readUnsignedBits(this.rtcm1021Frame, bitIndex += 4, 2);
				(getMessage()).getBootInfo().value.solutionStatus = ((int) readSignedBits(this.rtcm1021Frame, bitIndex += 2, 19)) * 2;
				(getMessage()).getBootInfo().value.positionType = ((int) readSignedBits(this.rtcm1021Frame, bitIndex += 19, 20)) * 2;
				(getMessage()).getBootInfo().value.fixQuality = ((int) readUnsignedBits(this.rtcm1021Frame, bitIndex += 20, 14)) * 2;
				(getMessage()).getBootInfo().value.differentialAge = ((int) readUnsignedBits(this.rtcm1021Frame, bitIndex += 14, 14)) * 2;
				(getMessage()).getBootInfo().value.latitude = readSignedBits(this.rtcm1021Frame, bitIndex += 14, 23) * 0.001D;
				(getMessage()).getBootInfo().value.longitude = readSignedBits(this.rtcm1021Frame, bitIndex += 23, 23) * 0.001D;
				(getMessage()).getBootInfo().value.height = readSignedBits(this.rtcm1021Frame, bitIndex += 23, 23) * 0.001D;
				(getMessage()).getBootInfo().value.speedX = readSignedBits(this.rtcm1021Frame, bitIndex += 23, 32) * 2.0E-5D;
				(getMessage()).getBootInfo().value.speedY = readSignedBits(this.rtcm1021Frame, bitIndex += 32, 32) * 2.0E-5D;
				(getMessage()).getBootInfo().value.speedZ = readSignedBits(this.rtcm1021Frame, bitIndex += 32, 32) * 2.0E-5D;
				(getMessage()).getBootInfo().value.horizontalDop = readSignedBits(this.rtcm1021Frame, bitIndex += 32, 25) * 0.00001D;
				(getMessage()).getBootInfo().value.verticalDop = readUnsignedBits(this.rtcm1021Frame, bitIndex += 25, 24) * 0.001D;
				(getMessage()).getBootInfo().value.posDop = readUnsignedBits(this.rtcm1021Frame, bitIndex += 24, 25) * 0.001D;
				(getMessage()).getBootInfo().value.sdLatitude = readUnsignedBits(this.rtcm1021Frame, bitIndex += 25, 24) * 0.001D;
				(getMessage()).getBootInfo().value.sdLongitude = readUnsignedBits(this.rtcm1021Frame, bitIndex += 24, 25) * 0.001D;
				(getMessage()).getBootInfo().value.gpsWeek = (int) readUnsignedBits(this.rtcm1021Frame, bitIndex += 25, 3);
				(getMessage()).getBootInfo().value.gpsTimeOfWeek = (int) readUnsignedBits(this.rtcm1021Frame, bitIndex += 3, 3);
				sendEvent(31126);
			} catch (Exception e) {
				FileHelper2.appendToFile(FileHelper2.getBasePath() + "commlibErr.txt",
						ArrayUtils.currentTime("yyMMddHHmmss") + "**********Parse_rtcm1021" + e.getMessage() + "\r\n" + e.getStackTrace() + "\r\n");
			} finally {
				this.rtcm1021Frame = null;
			}
		}
		if (this.rtcm1023Frame != null) {
			try {
				// The 1023 layout after the header is fixed: an 8-bit id, two 1-bit flags, then
				// scaled fields, each read and then stepped past.
				int bitIndex = 36;
				(getMessage()).getAlarm().value.id = (int) readUnsignedBits(this.rtcm1023Frame, bitIndex, 8);
				bitIndex += 8;
				(getMessage()).getAlarm().value.flagOne = readUnsignedBits(this.rtcm1023Frame, bitIndex, 1) == 1;
				bitIndex++;
				(getMessage()).getAlarm().value.flagTwo = readUnsignedBits(this.rtcm1023Frame, bitIndex, 1) == 1;
				bitIndex++;
				(getMessage()).getAlarm().value.scaleA = readSignedBits(this.rtcm1023Frame, bitIndex, 21) * 0.5;
				bitIndex += 21;
				(getMessage()).getAlarm().value.scaleB = readSignedBits(this.rtcm1023Frame, bitIndex, 22) * 0.5;
				bitIndex += 22;
				(getMessage()).getAlarm().value.biasA = readUnsignedBits(this.rtcm1023Frame, bitIndex, 12) * 0.5;
				bitIndex += 12;
				(getMessage()).getAlarm().value.biasB = readUnsignedBits(this.rtcm1023Frame, bitIndex, 12) * 0.5;
				bitIndex += 12;
				(getMessage()).getAlarm().value.ratioA = readSignedBits(this.rtcm1023Frame, bitIndex, 8) * 0.001;
				bitIndex += 8;
				(getMessage()).getAlarm().value.ratioB = readSignedBits(this.rtcm1023Frame, bitIndex, 8) * 0.001;
				bitIndex += 8;
				(getMessage()).getAlarm().value.ratioC = readSignedBits(this.rtcm1023Frame, bitIndex, 15) * 0.01;
				bitIndex += 15;
				// Sixteen entries of three 9-bit signed values take 27 bits each, so the block
				// spans 16 × 27 = 432 bits, which bitIndex then skips.
				for (int i = 0; i < 16; i++) {
					CorrectionEntry entry = new CorrectionEntry();
					entry.bias = readSignedBits(this.rtcm1023Frame, bitIndex + i * 27, 9) * 3.0E-5D;
					entry.drift = readSignedBits(this.rtcm1023Frame, bitIndex + 9 + i * 27, 9) * 3.0E-5D;
					entry.rate = readSignedBits(this.rtcm1023Frame, bitIndex + 18 + i * 27, 9) * 0.001D;
					(getMessage()).getAlarm().value.entries[i] = entry;
				}
				bitIndex += 432;
				(getMessage()).getAlarm().value.bandCount = (int) readUnsignedBits(this.rtcm1023Frame, bitIndex, 2);
				bitIndex += 2;
				(getMessage()).getAlarm().value.cycleCount = (int) readUnsignedBits(this.rtcm1023Frame, bitIndex, 2);
				bitIndex += 2;
				(getMessage()).getAlarm().value.interval = (int) readUnsignedBits(this.rtcm1023Frame, bitIndex, 3);
				bitIndex += 3;
				(getMessage()).getAlarm().value.sequence = (int) readUnsignedBits(this.rtcm1023Frame, bitIndex, 3);
				bitIndex += 3;
				(getMessage()).getAlarm().value.reserved = (int) readUnsignedBits(this.rtcm1023Frame, bitIndex, 16);
				sendEvent(31127);
			} catch (Exception e) {
				FileHelper2.appendToFile(FileHelper2.getBasePath() + "commlibErr.txt",
						ArrayUtils.currentTime("yyMMddHHmmss") + "**********Parse_rtcm1023" + e.getMessage() + "\r\n" + e.getStackTrace() + "\r\n");
			} finally {
				this.rtcm1023Frame = null;
			}
		}
	}

	/**
	 * ZDA carries hhmmss.ss in field 1 and day, month and four-digit year in fields 2 to 4, so no
	 * 2000 offset is added. It needs more than six parts and a non-empty time, and does nothing
	 * while a PPP solution holds.
	 */
	protected void parseZda(String sentence) {
		String[] parts = sentence.split(",|\\*");
		if (parts == null || parts.length <= 6)
			return;
		if (parts[1].equals("") || this.hasFix)
			return;
		String[] timeParts = new String[3];
		String[] dateParts = new String[3];
		timeParts[0] = parts[1].substring(0, 2);
		timeParts[1] = parts[1].substring(2, 4);
		timeParts[2] = parts[1].substring(4);
		dateParts[0] = parts[2];
		dateParts[1] = parts[3];
		dateParts[2] = parts[4];
		int day = (int) toDouble(dateParts[0]);
		int month = (int) toDouble(dateParts[1]);
		int year = (int) toDouble(dateParts[2]);
		int hour = (int) toDouble(timeParts[0]);
		int minute = (int) toDouble(timeParts[1]);
		int second = (int) (toDouble(timeParts[2]) + 0.5D);
		boolean validate = true;
		if (year < 1981) {
			year = 1981;
			validate = false;
		}
		if (year > 2100) {
			year = 2100;
			validate = false;
		}
		if (month < 1) {
			month = 1;
			validate = false;
		}
		if (month > 12) {
			month = 12;
			validate = false;
		}
		if (day < 1) {
			day = 1;
			validate = false;
		}
		if (day > 31) {
			day = 20;
			validate = false;
		}
		if (hour < 0) {
			hour = 0;
			validate = false;
		}
		if (hour > 24) {
			hour = 20;
			validate = false;
		}
		if (minute < 0) {
			minute = 0;
			validate = false;
		}
		if (minute > 60) {
			minute = 20;
			validate = false;
		}
		if (second < 0) {
			second = 0;
			validate = false;
		}
		if (second > 60) {
			second = 20;
			validate = false;
		}
		if (second == 60) {
			second = 0;
			minute++;
		}
		if (minute == 60) {
			minute = 0;
			hour++;
		}
		boolean flag = false;
		if (hour == 24) {
			hour = 0;
			flag = true;
		}
		(getMessage()).getGpsPoint().value.Utc = new Date(year - 1900, month - 1, day, hour, minute, second);
		if (flag) {
			int date = (getMessage()).getGpsPoint().value.Utc.getDate();
			(getMessage()).getGpsPoint().value.Utc.setDate(date + 1);
		}
		if (validate) {
			CommHub.zdaDate = (getMessage()).getGpsPoint().value.Utc;
			sendEvent(31110);
		}
	}

	/**
	 * PDOP, HDOP and VDOP are the three parts just before the checksum part (parts.length-4 to
	 * parts.length-2). A failure is logged, and events 31121 and 31119 are posted either way.
	 */
	protected void parseGsa(String sentence) {
		String[] parts = sentence.split(",|\\*");
		try {
			(getMessage()).getGpsPoint().value.PDop = toDouble(parts[parts.length - 4]);
			(getMessage()).getGpsPoint().value.HDop = toDouble(parts[parts.length - 3]);
			(getMessage()).getGpsPoint().value.VDop = toDouble(parts[parts.length - 2]);
		} catch (Exception ex) {
			FileHelper2.appendToFile(FileHelper2.getBasePath() + "commlibErr.txt",
					ArrayUtils.currentTime("yyMMddHHmmss") + "**********ParseGSA" + ex.getMessage() + "\r\n" + ex.getStackTrace() + "\r\n");
		}
		sendEvent(31121);
		sendEvent(31119);
	}

	/**
	 * Parses GGA. The time comes from field 1 and is combined with the date already in Utc. If Utc
	 * is null, the lower-limit date defaults pass validation, so that date is published with the
	 * time. Clamping and rollover work as in parseRmc.
	 */
	protected void parseGga(String sentence) {
		// Splitting on '*' as well as ',' makes the checksum its own last part. Field 14 then
		// holds only the station ID, and empty trailing fields keep their indexes.
		String[] parts = sentence.split(",|\\*");
		String[] timeParts = new String[3];
		if (!parts[1].equals("")) {
			timeParts[0] = parts[1].substring(0, 2);
			timeParts[1] = parts[1].substring(2, 4);
			timeParts[2] = parts[1].substring(4);
			int hour = (int) toDouble(timeParts[0]);
			int minute = (int) toDouble(timeParts[1]);
			int second = (int) (toDouble(timeParts[2]) + 0.5D);
			int month, day, year;
			if ((getMessage()).getGpsPoint().value.Utc != null) {
				year = (getMessage()).getGpsPoint().value.Utc.getYear() + 1900;
				month = (getMessage()).getGpsPoint().value.Utc.getMonth() + 1;
				day = (getMessage()).getGpsPoint().value.Utc.getDate();
			} else {
				year = 1981;
				month = 1;
				day = 1;
			}
			boolean validate = true;
			if (year < 1981) {
				year = 1981;
				validate = false;
			}
			if (year > 2100) {
				year = 2100;
				validate = false;
			}
			if (month < 1) {
				month = 1;
				validate = false;
			}
			if (month > 12) {
				month = 12;
				validate = false;
			}
			if (day < 1) {
				day = 1;
				validate = false;
			}
			if (day > 31) {
				day = 20;
				validate = false;
			}
			if (hour < 0) {
				hour = 0;
				validate = false;
			}
			if (hour > 24) {
				hour = 20;
				validate = false;
			}
			if (minute < 0) {
				minute = 0;
				validate = false;
			}
			if (minute > 60) {
				minute = 20;
				validate = false;
			}
			if (second < 0) {
				second = 0;
				validate = false;
			}
			if (second > 60) {
				second = 20;
				validate = false;
			}
			if (second == 60) {
				second = 0;
				minute++;
			}
			if (minute == 60) {
				minute = 0;
				hour++;
			}
			boolean flag = false;
			if (hour == 24) {
				hour = 0;
				flag = true;
			}
			(getMessage()).getGpsPoint().value.Utc = new Date(year - 1900, month - 1, day, hour, minute, second);
			if (flag) {
				int date = (getMessage()).getGpsPoint().value.Utc.getDate();
				(getMessage()).getGpsPoint().value.Utc.setDate(date + 1);
			}
			if (validate) {
				CommHub.zdaDate = (getMessage()).getGpsPoint().value.Utc;
				sendEvent(31110);
			}
		}
		// An empty latitude or longitude field stores 0. Otherwise ArrayUtils.parseCoordinate
		// converts the field, and a south or west hemisphere letter negates the result.
		if (parts[2].equals("")) {
			(getMessage()).getGpsPoint().value.B = 0.0D;
		} else {
			(getMessage()).getGpsPoint().value.B = ArrayUtils.parseCoordinate(parts[2], true);
			if (parts[3].equals("s") || parts[3].equals("S")) {
				(getMessage()).getGpsPoint().value.B *= -1.0D;
			}
		}
		if (parts[4].equals("")) {
			(getMessage()).getGpsPoint().value.L = 0.0D;
		} else {
			(getMessage()).getGpsPoint().value.L = ArrayUtils.parseCoordinate(parts[4], false);
			if (parts[5].equals("w") || parts[5].equals("W")) {
				(getMessage()).getGpsPoint().value.L *= -1.0D;
			}
		}
		(getMessage()).getGpsPoint().value.H = parts[9].equals("") ? 0.0D : ArrayUtils.parseDouble(parts[9]);
		(getMessage()).getGpsPoint().value.Quality = resolveStatus(parts[6], parts[14], parts[13]);
		(getMessage()).getGpsPoint().value.UsedSats = (int) toDouble(parts[7]);
		(getMessage()).getGpsPoint().value.SolnL1SVs = 0;
		(getMessage()).getGpsPoint().value.Undulation = toDouble(parts[11]);
		(getMessage()).getGpsPoint().value.DiffAge = (float) toDouble(parts[13]);
		(getMessage()).getGpsPoint().value.H = ArrayUtils.adjustHeight((getMessage()).getGpsPoint().value.H, (getMessage()).getGpsPoint().value.Undulation);
		(getMessage()).getGpsPoint().value.DiffStationID = parts[14];
		// Only Qbox 5/6 and SYSTEM receivers take HDOP from GGA field 8; for other receivers, HDop
		// is set only by parseGsa.
		if (CommHub.isQbox5Or6(CommHub.getGps().deviceType)) {
			(getMessage()).getGpsPoint().value.HDop = toDouble(parts[8]);
			sendEvent(31119);
		} else if (CommHub.getGps().deviceType == EnumDeviceType.SYSTEM) {
			(getMessage()).getGpsPoint().value.HDop = toDouble(parts[8]);
			sendEvent(31119);
		}
		sendEvent(31106);
	}

	/**
	 * Runs one decoding pass over the stored sentences in this order: PPP, GGA, GSA, GSV, ZDA,
	 * GST, VTG, RMC, HDT, VGK, then the RTCM frames. Buffers are nulled once consumed, so a stored
	 * sentence is parsed at most once.
	 */
	@Override
	public void onStart() {
		String sentence = null;
		int year, month, day, hour, minute, second;
		// With PPP disabled, hasFix is forced false. With PPP enabled but no new PPP sentence, it
		// keeps the previous pass's value.
		if (this.pppEnabled) {
			if (this.pppSentence != null) {
				try {
					// fields: status, latitude, longitude, height, year, month, day, hour, minute, second,
					// solution satellites, used satellites, x/y/height RMS
					sentence = new String(this.pppSentence, 0, this.pppSentence.length, "US-ASCII");
					String[] parts = sentence.split(",|\\*");
					// Status "0" means no PPP solution. Any other value sets hasFix, and values 1
					// and 2 select PPP_FIXED and PPP_FLOAT.
					if (parts[1].equals("0")) {
						this.hasFix = false;
					} else {
						this.hasFix = true;
						if (parts[2].equals("")) {
							(getMessage()).getGpsPoint().value.B = 0.0D;
						} else {
							// Coordinates are decimal degrees converted to radians; a leading '-'
							// is stripped before parsing and applied afterwards.
							if (parts[2].charAt(0) == '-') {
								(getMessage()).getGpsPoint().value.B = Math.toRadians(ArrayUtils.parseDouble(parts[2].substring(1)));
								(getMessage()).getGpsPoint().value.B *= -1.0D;
							} else {
								(getMessage()).getGpsPoint().value.B = Math.toRadians(ArrayUtils.parseDouble(parts[2]));
							}
						}
						if (parts[3].equals("")) {
							(getMessage()).getGpsPoint().value.L = 0.0D;
						} else {
							if (parts[3].charAt(0) == '-') {
								(getMessage()).getGpsPoint().value.L = Math.toRadians(ArrayUtils.parseDouble(parts[3].substring(1)));
								(getMessage()).getGpsPoint().value.L *= -1.0D;
							} else {
								(getMessage()).getGpsPoint().value.L = Math.toRadians(ArrayUtils.parseDouble(parts[3]));
							}
						}
						(getMessage()).getGpsPoint().value.H = parts[4].equals("") ? 0.0D : ArrayUtils.parseDouble(parts[4]);
						if (parts[1].equals("1")) {
							(getMessage()).getGpsPoint().value.Quality = EnumGpsQuality.PPP_FIXED;
							(getMessage()).getGpsPoint().value.DiffAge = 0.0F;
						} else if (parts[1].equals("2")) {
							(getMessage()).getGpsPoint().value.Quality = EnumGpsQuality.PPP_FLOAT;
							(getMessage()).getGpsPoint().value.DiffAge = 0.0F;
						} else {
							(getMessage()).getGpsPoint().value.Quality = EnumGpsQuality.INVALID;
						}
						year = ArrayUtils.parseInt(parts[5]);
						month = ArrayUtils.parseInt(parts[6]);
						day = ArrayUtils.parseInt(parts[7]);
						hour = ArrayUtils.parseInt(parts[8]);
						minute = ArrayUtils.parseInt(parts[9]);
						second = ArrayUtils.parseInt(parts[10]);
						(getMessage()).getGpsPoint().value.Utc = new Date(year - 1900, month - 1, day, hour, minute, second);
						// The assembled time is moved back 16 seconds before it is published. Date
						// carries a negative seconds value into the minute, so 10:00:05 becomes
						// 09:59:49.
						int seconds = (getMessage()).getGpsPoint().value.Utc.getSeconds();
						(getMessage()).getGpsPoint().value.Utc.setSeconds(seconds - 16);
						CommHub.zdaDate = (getMessage()).getGpsPoint().value.Utc;
						sendEvent(31110);
						(getMessage()).getGpsPoint().value.SolnL1SVs = ArrayUtils.parseInt(parts[11]);
						(getMessage()).getGpsPoint().value.UsedSats = ArrayUtils.parseInt(parts[12]);
						(getMessage()).getGpsPoint().value.XRms = ArrayUtils.parseDouble(parts[13]);
						(getMessage()).getGpsPoint().value.YRms = ArrayUtils.parseDouble(parts[14]);
						(getMessage()).getGpsPoint().value.HRms = ArrayUtils.parseDouble(parts[15]);
						sendEvent(31120);
						sendEvent(31106);
						// Dropping this pass's GGA and GST keeps them from replacing the PPP
						// position and RMS values.
						this.ggaSentence = null;
						this.gstSentence = null;
					}
				} catch (Exception ex) {
					FileHelper2.appendToFile(FileHelper2.getBasePath() + "commlibErr.txt",
							ArrayUtils.currentTime("yyMMddHHmmss") + "**********Parse_PPP" + ex.getMessage() + "\r\n" + ex.getStackTrace() + "\r\n");
				} finally {
					this.pppSentence = null;
				}
			}
		} else {
			this.hasFix = false;
		}
		// GGA is parsed only without a PPP solution; otherwise the stored sentence stays until a
		// later pass.
		if (this.ggaSentence != null && !this.hasFix) {
			try {
				sentence = new String(this.ggaSentence, 0, this.ggaSentence.length, "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				CommLogger.logToFile(e, "ProtocolGps -> analyze");
			}
			parseGga(sentence);
			this.ggaSentence = null;
		}
		// GSA is parsed on every pass, even with a PPP solution, so DOP values keep updating.
		if (this.gsaSentence != null) {
			try {
				sentence = new String(this.gsaSentence, 0, this.gsaSentence.length, "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				CommLogger.logToFile(e, "ProtocolGps -> analyze");
			}
			parseGsa(sentence);
			this.gsaSentence = null;
		}
		// Satellite work waits until onReceive has flagged the last sentence of a group.
		if (this.pendingSentences.size() > 0 && this.gsvComplete) {
			this.gsvComplete = false;
			List<String> msgList = null;
			// total number of sentences in the GSV group
			int totalEpochs = this.pendingSentences.get(0)[7] - 48;
			// If fewer sentences than the group's total have been collected, msgList stays null,
			// parseSatellites does nothing, and the pending list is kept. Example: a first
			// sentence of "$GPGSV,3,..." needs 3 pending entries.
			if (this.pendingSentences.size() >= totalEpochs) {
				msgList = new ArrayList<>(this.pendingSentences.size());
				for (int i = 0; i < this.pendingSentences.size(); i++) {
					try {
						sentence = new String(this.pendingSentences.get(i), 0, this.pendingSentences.get(i).length, "US-ASCII");
						msgList.add(sentence);
					} catch (UnsupportedEncodingException e) {
						CommLogger.logToFile(e, "ProtocolGps -> analyze");
					}
				}
				this.pendingSentences.clear();
			}
			parseSatellites(msgList);
		}
		// ZDA is consumed on every pass; parseZda skips the work itself while hasFix is set.
		if (this.zdaSentence != null) {
			try {
				sentence = new String(this.zdaSentence, 0, this.zdaSentence.length, "US-ASCII");
				parseZda(sentence);
			} catch (Exception ex) {
				FileHelper2.appendToFile(FileHelper2.getBasePath() + "commlibErr.txt",
						ArrayUtils.currentTime("yyMMddHHmmss") + "**********Parse_ZDA" + ex.getMessage() + "\r\n" + ex.getStackTrace() + "\r\n");
			} finally {
				this.zdaSentence = null;
			}
		}
		// GST is skipped with a PPP solution because the PPP branch has already set XRms, YRms and
		// HRms.
		if (this.gstSentence != null && !this.hasFix) {
			try {
				sentence = new String(this.gstSentence, 0, this.gstSentence.length, "US-ASCII");
				parseGst(sentence);
			} catch (Exception ex) {
				FileHelper2.appendToFile(FileHelper2.getBasePath() + "commlibErr.txt",
						ArrayUtils.currentTime("yyMMddHHmmss") + "**********Parse_GST" + ex.getMessage() + "\r\n" + ex.getStackTrace() + "\r\n");
			} finally {
				this.gstSentence = null;
			}
		}
		// In this class, course and speed come only from VTG.
		if (this.vtgSentence != null) {
			try {
				sentence = new String(this.vtgSentence, 0, this.vtgSentence.length, "US-ASCII");
				parseVtg(sentence);
			} catch (Exception ex) {
				FileHelper2.appendToFile(FileHelper2.getBasePath() + "commlibErr.txt",
						ArrayUtils.currentTime("yyMMddHHmmss") + "**********Parse_VTG" + ex.getMessage() + "\r\n" + ex.getStackTrace() + "\r\n");
			} finally {
				this.vtgSentence = null;
			}
		}
		// parseRmc returns early on its own with a PPP solution, and finally nulls the stored
		// sentence either way.
		if (this.rmcSentence != null) {
			try {
				sentence = new String(this.rmcSentence, 0, this.rmcSentence.length, "US-ASCII");
				parseRmc(sentence);
			} catch (Exception ex) {
				FileHelper2.appendToFile(FileHelper2.getBasePath() + "commlibErr.txt",
						ArrayUtils.currentTime("yyMMddHHmmss") + "**********Parse_RMC" + ex.getMessage() + "\r\n" + ex.getStackTrace() + "\r\n");
			} finally {
				this.rmcSentence = null;
			}
		}
		// HDT sentences are stored by onReceive but discarded here without being parsed.
		if (this.hdtSentence != null) {
			this.hdtSentence = null;
		}
		// VGK is not gated by hasFix; parseGgk writes B, L, H and Quality in every case.
		if (this.vgkSentence != null) {
			try {
				sentence = new String(this.vgkSentence, 0, this.vgkSentence.length, "US-ASCII");
				parseGgk(sentence);
			} catch (Exception ex) {
				FileHelper2.appendToFile(FileHelper2.getBasePath() + "commlibErr.txt",
						ArrayUtils.currentTime("yyMMddHHmmss") + "**********Parse_VGK" + ex.getMessage() + "\r\n" + ex.getStackTrace() + "\r\n");
			} finally {
				this.vgkSentence = null;
			}
		}
		// RTCM frames stored by onReceive or extractFrames are decoded last in each pass.
		parseRtcm();
	}
}
