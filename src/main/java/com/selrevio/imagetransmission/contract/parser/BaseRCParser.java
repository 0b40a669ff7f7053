/*
 * Turns incoming remote-control protocol frames into H.264 decoding, pacing settings and
 * link-statistics events. parse() reads a command id and payload through subclass hooks and routes
 * by id. RTP video is rebuilt into frames by an RtpParser, whose listener queues them, and serial
 * video is queued directly with its timestamp delta. A worker thread started in the constructor
 * takes frames off that shared queue, decodes them, and waits between frames for a time scaled by
 * how many frames are still queued. The queue-size thresholds and scale factors are either loaded
 * per video command or overwritten once by a DECODE_CONFIG command, and 2.4G/5.8G link data is
 * posted as EventBus events.
 */
package com.selrevio.imagetransmission.contract.parser;

import android.os.Environment;

import com.selrevio.imagetransmission.contract.protocol.BaseProtocol;
import com.selrevio.imagetransmission.contract.protocol.BaseRCProtocol;
import com.selrevio.imagetransmission.contract.protocol.Param24G;
import com.selrevio.imagetransmission.contract.protocol.Param58G;
import com.selrevio.imagetransmission.contract.protocol.RCProtocol;
import com.selrevio.imagetransmission.event.Param24GEvent;
import com.selrevio.imagetransmission.event.Param58GEvent;
import com.selrevio.imagetransmission.log.Logcat;
import com.selrevio.imagetransmission.utils.ByteUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Subclasses supply the framing through the three abstract hooks, and this class handles routing,
 * frame queueing, loss counting and pacing.
 */
public abstract class BaseRCParser extends BaseParser {
    private static final String TAG = "BaseRCParser";
    private static final int MAX_CACHE_PACKAGE_SIZE = 20;
    private static final int TRANSFER_TYPE_RTP = 0;
    private static final int TRANSFER_TYPE_SERIAL = 1;
    /**
     * Shared by the parse path, which adds frames, and the H264Processor worker, which removes
     * them. Its monitor also serves as the object the worker waits on while pacing.
     */
    private final BlockingQueue<H264Package> mH264PackageBlockingQueue = new LinkedBlockingDeque<>();
    /**
     * The four values from here to mNoSleepCount are read only by test(), where they go into a
     * SpeedEvent. The pacing loop does not use them.
     */
    private int mSpeedThreshold = 4;
    private float mSpeedRatio = 0.9f;
    private float mDelayRatio = 1.6f;
    private int mNoSleepCount = 8;
    private RtpParser mRtpParser;
    private FileOutputStream mTestOutputStream;
    /**
     * Switched to serial by the first SERIAL_H264_DATA command, and no branch here sets it back to
     * RTP. While it is serial, parseImage passes frames to the decoder without removing a trailing
     * sequence number.
     */
    private int mTransferType = TRANSFER_TYPE_RTP;
    /**
     * Little-endian timestamp from the last four bytes of the previous serial frame, used to get
     * the delta between frames. It starts at 0, so the first delta equals the first stamp itself.
     */
    private int mSerialStamp;
    /**
     * Queue-size thresholds for pacing, checked in ascending order by the worker, with mCacheL5 as
     * the level above which non-I frames are dropped. For example, with 2/4/6/8/20 a queue of 3
     * uses mDecodeRate2.
     */
    private int mCacheL1 = 2;
    private int mCacheL2 = 4;
    private int mCacheL3 = 6;
    private int mCacheL4 = 8;
    private int mCacheL5 = 20;
    /**
     * Scale factors for the computed wait, one for each of the first four queue-size tiers. The
     * worker applies them as whole percentages, (int)(rate*100)/100.
     */
    private float mDecodeRate1 = 1.3f;
    private float mDecodeRate2 = 1.5f;
    private float mDecodeRate3 = 1.1f;
    private float mDecodeRate4 = 0.8f;
    /**
     * Once set by parseDecodeConfig it stays true, so later video commands stop overwriting the
     * received tiers with their built-in defaults.
     */
    private boolean mGotConfig = false;

    /**
     * The worker thread starts here, so frames can be consumed as soon as parse() receives video.
     * No reference to the Runnable is kept.
     */
    public BaseRCParser() {
        Thread thread = new Thread(new H264Processor());
        thread.start();

        mGotConfig = false;
    }

    /**
     * Returns the command id that parse() switches on, taken from the raw frame.
     */
    protected abstract int getCmdId(byte[] data);

    /**
     * Returns the payload length declared in the frame header. parse() rejects the frame when this
     * differs from the length of the array returned by getProtocolData.
     */
    protected abstract int gteProtocolDataLen(byte[] data);

    /**
     * Extracts the payload of the given length from the raw frame. The result is what every
     * command handler receives.
     */
    protected abstract byte[] getProtocolData(byte[] data, int len);

    /**
     * Last video sequence number seen, 16-bit. While it is 0, no loss is counted and the next
     * packet only sets a baseline.
     */
    private long mSeq = 0;
    /**
     * Running count of missing sequence numbers, reported by getLossCount and pushed to the
     * decoder.
     */
    private long mLossCount = 0;

    /**
     * Receives each frame rebuilt by the RtpParser and queues it under the queue's monitor.
     */
    private RtpParser.OnFrameListener mOnFrameListener = new RtpParser.OnFrameListener() {
        @Override
        public void onFrame(byte[] frame, int rtpDiff) {
            synchronized (mH264PackageBlockingQueue) {
                // The RTP delta is cut to 90% with integer division before queueing, for example
                // 33 becomes 297/10 = 29.
                mH264PackageBlockingQueue.add(new H264Package(frame, rtpDiff * 9 / 10));
            }
        }
    };

    /**
     * Synchronized, so payload parsing and the lazily created RtpParser are used by one caller at
     * a time. Only DECODE_CONFIG returns a protocol to send back, and every other path returns
     * null.
     */
    @Override
    public synchronized BaseProtocol parse(byte[] data) {
        int cmdId = getCmdId(data);
        int dataLen = gteProtocolDataLen(data);
        byte[] realData = getProtocolData(data, dataLen);
        // A frame whose declared length disagrees with its payload is dropped before any command
        // runs.
        if (dataLen != realData.length) {
            Logcat.e(TAG, "length from protocol not equals to data real length");
            return null;
        }
        // Command ids not listed fall through to the null return with no effect.
        switch (cmdId) {
            case BaseRCProtocol.Command.ID.RTP_DATA:
                // Each video command loads its own default pacing table, unless a decode config
                // from command DECODE_CONFIG has already arrived. After that, the received values
                // take precedence.
                if (!mGotConfig) {
                    mCacheL1 = 3;
                    mCacheL2 = 4;
                    mCacheL3 = 8;
                    mCacheL4 = 8;
                    mCacheL5 = 20;
                    mDecodeRate1 = 1.0f;
                    mDecodeRate2 = 0.9f;
                    mDecodeRate3 = 0.9f;
                    mDecodeRate4 = 0.9f;
                }
                // One RtpParser is created on first use and then shared by RTP_DATA and
                // RTP_DATA_NEW, so partial frame state carries across both commands.
                if (mRtpParser == null) {
                    mRtpParser = new RtpParser();
                    mRtpParser.setFrameListener(mOnFrameListener);
                }
                mRtpParser.parse(realData);
                break;
            // Same handling as RTP_DATA, but the default pacing table differs (for example
            // 2/4/6/8/20 with rates 1.3/1.5/1.1/0.8).
            case BaseRCProtocol.Command.ID.RTP_DATA_NEW:
                if (!mGotConfig) {
                    mCacheL1 = 2;
                    mCacheL2 = 4;
                    mCacheL3 = 6;
                    mCacheL4 = 8;
                    mCacheL5 = 20;
                    mDecodeRate1 = 1.3f;
                    mDecodeRate2 = 1.5f;
                    mDecodeRate3 = 1.1f;
                    mDecodeRate4 = 0.8f;
                }
                if (mRtpParser == null) {
                    mRtpParser = new RtpParser();
                    mRtpParser.setFrameListener(mOnFrameListener);
                }
                mRtpParser.parse(realData);
                break;
            case BaseRCProtocol.Command.ID.SERIAL_H264_DATA:
                if (!mGotConfig) {
                    mCacheL1 = 2;
                    mCacheL2 = 4;
                    mCacheL3 = 6;
                    mCacheL4 = 8;
                    mCacheL5 = 20;
                    mDecodeRate1 = 1.3f;
                    mDecodeRate2 = 1.5f;
                    mDecodeRate3 = 1.1f;
                    mDecodeRate4 = 0.8f;
                }
                // This serial switch changes how parseImage treats every later frame, including
                // frames from IMAGE_DATA.
                if (mTransferType != TRANSFER_TYPE_SERIAL) {
                    mTransferType = TRANSFER_TYPE_SERIAL;
                }
                // The 16-bit sequence number is read from the raw frame, not the payload: byte 5
                // is the low byte and byte 6 the high byte. For example, 0x34 and 0x12 give
                // 0x1234.
                int seqLow = data[5] & 0xff;
                int seq = (data[6] << 8 & 0xff00) | seqLow;
                parseSerialImage(realData, seq);
                break;
            case BaseRCProtocol.Command.ID.IMAGE_DATA:
                parseImage(realData);
                break;
            case BaseRCProtocol.Command.ID.DECODE_CONFIG:
                // The acknowledgement built by parseDecodeConfig is the only non-null result of
                // parse().
                return parseDecodeConfig(realData);
            case BaseRCProtocol.Command.ID.PARAM_2_4_G:
                parse24GParam(realData);
                break;
            case BaseRCProtocol.Command.ID.PARAM_5_8_G:
                parse58GParam(realData);
                break;
        }

        return null;
    }

    /**
     * Payload layout: four little-endian 16-bit rates in hundredths at bytes 0 to 7, then five
     * unsigned cache levels at bytes 8 to 12. Fields past the end of a shorter payload keep their
     * current values.
     */
    private BaseProtocol parseDecodeConfig(byte[] realData) {
        if (realData == null) {
            return null;
        }

        int len = realData.length;

        if (len >= 2) {
            // Bytes 0x82, 0x00 give 130, so mDecodeRate1 becomes 1.30.
            int decodeRateV1 = (realData[0] & 0xff) | (realData[1] << 8 & 0xff00);
            mDecodeRate1 = decodeRateV1 / 100.0f;
        }
        if (len >= 4) {
            int decodeRateV2 = (realData[2] & 0xff | (realData[3] << 8 & 0xff00));
            mDecodeRate2 = decodeRateV2 / 100.0f;
        }
        if (len >= 6) {
            int decodeRateV3 = (realData[4] & 0xff | (realData[5] << 8 & 0xff00));
            mDecodeRate3 = decodeRateV3 / 100.0f;
        }
        if (len >= 8) {
            int decodeRateV4 = (realData[6] & 0xff | (realData[7] << 8 & 0xff00));
            mDecodeRate4 = decodeRateV4 / 100.0f;
        }
        // Each cache level is one unsigned byte, so a level can range from 0 to 255.
        if (len >= 9) {
            mCacheL1 = realData[8] & 0xff;
        }
        if (len >= 10) {
            mCacheL2 = realData[9] & 0xff;
        }
        if (len >= 11) {
            mCacheL3 = realData[10] & 0xff;
        }
        if (len >= 12) {
            mCacheL4 = realData[11] & 0xff;
        }
        if (len >= 13) {
            mCacheL5 = realData[12] & 0xff;
        }
        // Set even when the payload was empty and nothing changed, which still stops later video
        // commands from loading their defaults.
        mGotConfig = true;
        Logcat.d(TAG, "parseDecodeConfig, mCacheL1: " + mCacheL1 + ", mDecodeRate1: " + mDecodeRate1 + ", mCacheL2: " +
                mCacheL2 + ", mDecodeRate2: " + mDecodeRate2 + ", mCacheL3: " + mCacheL3 + ", mDecodeRate3: "
                + mDecodeRate3 + ", mCacheL4: " + mCacheL4 + ", mDecodeRate4: " + mDecodeRate4 + ", mCacheL5: " + mCacheL5);

        // noSleepCount and speedThreshold are sent as 0, and only the tier tables carry the
        // received values.
        SpeedEvent event = new SpeedEvent(0, 0);
        event.cacheLevels = new int[]{mCacheL1, mCacheL2, mCacheL3, mCacheL4, mCacheL5};
        event.speedRates = new float[]{mDecodeRate1, mDecodeRate2, mDecodeRate3, mDecodeRate4};
        EventBus.getDefault().post(event);

        // The acknowledgement is built from the protocol last written by the inherited wrapper.
        return RCProtocol.genDecodeConfigAck((BaseRCProtocol) mWrapper.getWroteProtocol());
    }

    /**
     * Called by the worker after every decoded frame, so the active tiers appear in the log
     * alongside each pacing decision.
     */
    private void printConfig() {
        Logcat.d(TAG, "printConfig, mCacheL1: " + mCacheL1 + ", mDecodeRate1: " + mDecodeRate1 + ", mCacheL2: " +
                mCacheL2 + ", mDecodeRate2: " + mDecodeRate2 + ", mCacheL3: " + mCacheL3 + ", mDecodeRate3: "
                + mDecodeRate3 + ", mCacheL4: " + mCacheL4 + ", mDecodeRate4: " + mDecodeRate4 + ", mCacheL5: " + mCacheL5);
    }

    /**
     * Decodes one frame and returns the time spent in the decoder in milliseconds, which the
     * worker subtracts from the frame delta. It is called both from parse() for IMAGE_DATA and
     * from the worker thread.
     */
    private long parseImage(byte[] data) {
        byte[] realData = data;
        if (mTransferType == TRANSFER_TYPE_RTP) {
            int dataLen = data.length;
            if (dataLen < 2) {
                Logcat.e(TAG, "image data too short: " + dataLen);
                return 0;
            }
            // In RTP mode the last two bytes are a little-endian sequence number, not image data.
            // For example, a 1002-byte payload gives a 1000-byte image.
            byte[] image = ByteUtil.subBytes(data, 0, dataLen - 2);
            Logcat.d(TAG, "data len: " + dataLen + "， image len: " + image.length);
            realData = image;
            int seqLow = data[dataLen - 2] & 0xff;
            int seq = (data[dataLen - 1] << 8 & 0xff00) | seqLow;
            // Loss counting starts only after a first sequence number has been stored.
            if (mSeq != 0) {
                updateLossCount(seq);
            }
            mSeq = seq;
        }

        // The decoder call is timed even when no decoder is set, and then the result is close to
        // 0.
        long start = System.currentTimeMillis();
        if (mDecoder != null) {
            mDecoder.decode(realData);
        }
        // The worker uses this duration to shorten its wait, so slow decoding reduces or cancels
        // the pause.
        return System.currentTimeMillis() - start;
    }

    /**
     * The sequence number is recorded before the length check, so even a rejected short payload
     * updates loss counting.
     */
    private void parseSerialImage(byte[] realData, int seq) {
        if (mSeq != 0) {
            updateLossCount(seq);
        }
        mSeq = seq;

        // At least four bytes are needed for the trailing timestamp, and a payload of exactly 4
        // queues an empty image.
        if (realData == null || realData.length < 4) {
            Logcat.e(TAG, "serial image data too short");
            return;
        }
        // The last four bytes are a little-endian timestamp and the rest is the H.264 data.
        int imageLen = realData.length - 4;
        byte[] image = ByteUtil.subBytes(realData, 0, imageLen);
        byte[] stampData = ByteUtil.subBytes(realData, imageLen, 4);
        int b0 = stampData[0] & 0xff;
        int b1 = (stampData[1] << 8 & 0xff00) | b0;
        int b2 = (stampData[2] << 16 & 0xff0000) | b1;
        int stamp = (stampData[3] << 24 & 0xff000000) | b2;
        // For example, stamps 1000 then 1033 give a delta of 33, which the worker uses as the
        // target gap between the two frames.
        int rtpDiff = stamp - mSerialStamp;
        Logcat.d(TAG, "stamp: " + stamp + ", mSerialStamp: " + mSerialStamp + ", stamp diff: " + rtpDiff);
        mSerialStamp = stamp;
        H264Package pkg = new H264Package(image, rtpDiff);
        // Serial frames keep their full delta, unlike RTP frames, which are cut to 90% in the
        // listener.
        mH264PackageBlockingQueue.add(pkg);
    }

    /**
     * A forward jump adds the gap minus one, so 2 followed by 5 adds 2. A smaller number counts as
     * a wraparound and adds 0xffff minus the previous value, so 65530 followed by 3 adds 5.
     */
    private void updateLossCount(int seq) {
        Logcat.d(TAG, "seq: " + seq + ", mSeq: " + mSeq);
        if (seq < mSeq) {
            mLossCount += (0xffff - mSeq);
        } else {
            // The decoder receives the new total only on this forward branch.
            mLossCount += seq - mSeq - 1;
            if (mDecoder != null) {
                mDecoder.updateLossCount(mLossCount);
            }
        }
        if (mLossCount >= Long.MAX_VALUE) {
            mLossCount = 0;
        }
    }

    @Override
    public long getLossCount() {
        return mLossCount;
    }

    /**
     * Tests the byte after a four-byte start code for NAL header 0x65, an IDR slice in H.264.
     * Frames shorter than five bytes are never treated as I-frames.
     */
    private boolean isIFrame(byte[] data) {
        return data != null && data.length > 4 && data[4] == 0x65;
    }

    /**
     * Writes raw frame bytes to the stream opened by initSaveFile, and does nothing when no stream
     * is open.
     */
    private void saveToFile(byte[] data) {
        if (mTestOutputStream != null) {
            try {
                mTestOutputStream.write(data);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens parsed.h264 in external storage. FileOutputStream truncates any earlier content of the
     * file.
     */
    private void initSaveFile() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/parsed.h264";
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            mTestOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * On a separate thread, reads fpv_config.txt one value per line, alternating cache level and
     * rate in the order L1, rate1, L2 and so on up to L5. Missing lines keep current values.
     */
    private void test() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fpv_config.txt";
                File file = new File(path);
                BufferedReader reader = null;

                try {
                    reader = new BufferedReader(new FileReader(file));
                    String tmp = null;
                    List<String> lines = new ArrayList<>();
                    while ((tmp = reader.readLine()) != null) {
                        lines.add(tmp);
                    }

                    if (lines.size() > 0) {
                        // Integer.valueOf and Float.valueOf throw NumberFormatException on text
                        // that is not a number, and neither catch block handles it.
                        mCacheL1 = Integer.valueOf(lines.get(0));
                    }
                    if (lines.size() > 1) {
                        mDecodeRate1 = Float.valueOf(lines.get(1));
                    }
                    if (lines.size() > 2) {
                        mCacheL2 = Integer.valueOf(lines.get(2));
                    }
                    if (lines.size() > 3) {
                        mDecodeRate2 = Float.valueOf(lines.get(3));
                    }
                    if (lines.size() > 4) {
                        mCacheL3 = Integer.valueOf(lines.get(4));
                    }
                    if (lines.size() > 5) {
                        mDecodeRate3 = Float.valueOf(lines.get(5));
                    }
                    if (lines.size() > 6) {
                        mCacheL4 = Integer.valueOf(lines.get(6));
                    }
                    if (lines.size() > 7) {
                        mDecodeRate4 = Float.valueOf(lines.get(7));
                    }
                    if (lines.size() > 8) {
                        mCacheL5 = Integer.valueOf(lines.get(8));
                    }
                    Logcat.d(TAG, ", mCacheL1: " + mCacheL1 + ", mDecodeRate1: " + mDecodeRate1 + ", mCacheL2: " +
                            mCacheL2 + ", mDecodeRate2: " + mDecodeRate2 + ", mCacheL3: " + mCacheL3 + ", mDecodeRate3: "
                            + mDecodeRate3 + ", mCacheL4: " + mCacheL4 + ", mDecodeRate4: " + mDecodeRate4 + ", mCacheL5: " + mCacheL5);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // This event is posted in finally, so it carries the current values even when
                    // the file is missing or unreadable.
                    SpeedEvent event = new SpeedEvent(mNoSleepCount, mSpeedThreshold);
                    event.speedRatio = mSpeedRatio;
                    event.delayRatio = mDelayRatio;
                    event.cacheLevels = new int[]{mCacheL1, mCacheL2, mCacheL3, mCacheL4, mCacheL5};
                    event.speedRates = new float[]{mDecodeRate1, mDecodeRate2, mDecodeRate3, mDecodeRate4};
                    EventBus.getDefault().post(event);
                }
            }
        }).start();
    }

    /**
     * Payload is a sequence of little-endian 32-bit integers. Only the frequency at bytes 0 to 3
     * is required, and each later field is set only when the payload reaches its end offset.
     */
    private void parse24GParam(byte[] realData) {
        if (realData == null || realData.length < 4) {
            return;
        }

        int dataLen = realData.length;

        // frequency
        int freq = (realData[0] & 0xFF) | ((realData[1] << 8) & 0xFF00) | ((realData[2] << 16) & 0xFF0000)
                | ((realData[3] << 24) & 0xFF000000);

        // Fields that the payload is too short to contain are left unset on Param24G.
        Param24G param24G = new Param24G();
        param24G.setFrequency(freq);

        // frequency + packageLossRate
        if (dataLen >= 8) {
            int lossRate = (realData[4] & 0xFF) | ((realData[5] << 8) & 0xFF00) | ((realData[6] << 16) & 0xFF0000)
                    | ((realData[7] << 24) & 0xFF000000);
            param24G.setLossRate(lossRate);
        }
        // frequency + packageLossRate + validPackagesCount
        if (dataLen >= 12) {
            int validPackagesCount = (realData[8] & 0xFF) | ((realData[9] << 8) & 0xFF00) | ((realData[10] << 16) & 0xFF0000)
                    | ((realData[11] << 24) & 0xFF000000);
            param24G.setValidPkg(validPackagesCount);
        }
        // frequency + packageLossRate + validPackagesCount + validPackagesRate
        if (dataLen >= 16) {
            int validPackagesRate = (realData[12] & 0xFF) | ((realData[13] << 8) & 0xFF00) | ((realData[14] << 16) & 0xFF0000)
                    | ((realData[15] << 24) & 0xFF000000);
            param24G.setValidPkgRate(validPackagesRate);
        }
        // frequency + packageLossRate + validPackagesCount + validPackagesRate + upload
        if (dataLen >= 20) {
            int upload = (realData[16] & 0xFF) | ((realData[17] << 8) & 0xFF00) | ((realData[18] << 16) & 0xFF0000)
                    | ((realData[19] << 24) & 0xFF000000);
            param24G.setUpload(upload);
        }
        // frequency + packageLossRate + validPackagesCount + validPackagesRate + upload + download
        if (dataLen >= 24) {
            int download = (realData[20] & 0xFF) | ((realData[21] << 8) & 0xFF00) | ((realData[22] << 16) & 0xFF0000)
                    | ((realData[23] << 24) & 0xFF000000);
            param24G.setDownload(download);
        }
        // frequency + packageLossRate + validPackagesCount + validPackagesRate + upload + download + video download
        if (dataLen >= 28) {
            int video = (realData[24] & 0xFF) | ((realData[25] << 8) & 0xFF00) | ((realData[26] << 16) & 0xFF0000)
                    | ((realData[27] << 24) & 0xFF000000);
            param24G.setVideoDownload(video);
        }

        // One Param24GEvent is posted for each valid 2.4G command, even when only the frequency
        // was present.
        Param24GEvent event = new Param24GEvent();
        event.setParam24G(param24G);
        EventBus.getDefault().post(event);
    }

    /**
     * Same little-endian 32-bit layout as the 2.4G parser, with signal, delay, upload and download
     * counts, and then upload and download rates.
     */
    private void parse58GParam(byte[] realData) {
        if (realData == null || realData.length < 4) {
            // if byte array's length less than 4, we can't read signal intensity
            return;
        }

        int dataLen = realData.length;

        // signal
        int signa = (realData[0] & 0xFF) | ((realData[1] << 8) & 0xFF00) | ((realData[2] << 16) & 0xFF0000)
                | ((realData[3] << 24) & 0xFF000000);
        // Fields beyond the payload are left unset on Param58G.
        Param58G param58G = new Param58G();
        param58G.setSignal(signa);

        // signal + delay
        if (dataLen >= 8) {
            int delay = (realData[4] & 0xFF) | ((realData[5] << 8) & 0xFF00) | ((realData[6] << 16) & 0xFF0000)
                    | ((realData[7] << 24) & 0xFF000000);
            param58G.setDelayTime(delay);
        }
        // signal + delay + uploadDataCount
        if (dataLen >= 12) {
            int uploadDataCount = (realData[8] & 0xFF) | ((realData[9] << 8) & 0xFF00) | ((realData[10] << 16) & 0xFF0000)
                    | ((realData[11] << 24) & 0xFF000000);
            param58G.setUpstreamAmount(uploadDataCount);
        }
        // signal + delay + uploadDataCount + downDataCount
        if (dataLen >= 16) {
            int downDataCount = (realData[12] & 0xFF) | ((realData[13] << 8) & 0xFF00) | ((realData[14] << 16) & 0xFF0000)
                    | ((realData[15] << 24) & 0xFF000000);
            param58G.setDownStreamAmount(downDataCount);
        }
        // signal + delay + uploadDataCount + downDataCount + uploadDataRate
        if (dataLen >= 20) {
            int upRate = (realData[16] & 0xFF) | ((realData[17] << 8) & 0xFF00) | ((realData[18] << 16) & 0xFF0000)
                    | ((realData[19] << 24) & 0xFF000000);
            param58G.setUpstreamBandWidth(upRate);
        }
        // signal + delay + uploadDataCount + downDataCount + uploadDataRate + downDataRate
        if (dataLen >= 24) {
            int downRate = (realData[20] & 0xFF) | ((realData[21] << 8) & 0xFF00) | ((realData[22] << 16) & 0xFF0000)
                    | ((realData[23] << 24) & 0xFF000000);
            param58G.setDownstreamBandWidth(downRate);
        }

        // One Param58GEvent is posted for each 5.8G payload of four bytes or more.
        Param58GEvent event = new Param58GEvent();
        event.setParam58G(param58G);
        EventBus.getDefault().post(event);
    }

    /**
     * A queued H.264 frame with its delta from the previous frame, which the worker treats as a
     * wait in milliseconds.
     */
    private static class H264Package {
        private byte[] mFrame;
        private int mRtpDiff;

        public H264Package(byte[] frame, int rtpDiff) {
            mFrame = frame;
            mRtpDiff = rtpDiff;
        }

        public byte[] getFrame() {
            return mFrame;
        }

        public int getRtpDiff() {
            return mRtpDiff;
        }
    }

    /**
     * Consumer loop: it decodes one frame, then chooses a wait from the queue backlog, so a
     * growing backlog shortens pauses and a large one discards non-I frames.
     */
    private class H264Processor implements Runnable {
        /**
         * Checked once per loop pass, so a stop request takes effect only after the current poll
         * and wait finish.
         */
        private boolean mStop = false;

        public void setStop(boolean stop) {
            mStop = stop;
        }

        @Override
        public void run() {
            while (!mStop) {
                try {
                    // The bounded poll returns null on timeout, so the loop regains control to
                    // check mStop even when no frames arrive.
                    H264Package hp = mH264PackageBlockingQueue.poll(300, TimeUnit.MICROSECONDS);
                    if (hp != null) {
                        // Decoding happens before the queue lock is taken, so producers are not
                        // blocked while a frame decodes.
                        long spentTime = parseImage(hp.getFrame());

                        synchronized (mH264PackageBlockingQueue) {
                            // The pacing wait releases the queue lock, so the RTP frame listener,
                            // which also locks the queue before adding, can keep adding frames
                            // while the worker paces.
                            int queueSize = mH264PackageBlockingQueue.size();
                            Logcat.d(TAG, "queueSize: " + queueSize);
                            printConfig();
                            if (queueSize > 0) {
                                H264Package nextPackage = mH264PackageBlockingQueue.peek();
                                if (nextPackage != null) {
                                    int rtpDiff = nextPackage.getRtpDiff();
                                    // The target wait is the next frame's delta minus the time
                                    // just spent decoding. For example, a delta of 33 and a decode
                                    // time of 8 give 25.
                                    long sleepTime = rtpDiff - spentTime;
                                    Logcat.d(TAG, "queueSize: " + queueSize + "rtpDiff: " + rtpDiff + ", decodeTime: "
                                            + spentTime + "， sleepTime: " + sleepTime);
                                    long finalSleepTime = 0;
                                    // With the defaults 2/4/6/8/20 and rate1 1.3, a queue of 2
                                    // turns 25 into 25*130/100 = 32.
                                    if (queueSize <= mCacheL1) {
                                        finalSleepTime = sleepTime * ((int) (mDecodeRate1 * 100)) / 100;
                                    } else if (queueSize <= mCacheL2) {
                                        finalSleepTime = sleepTime * ((int) (mDecodeRate2 * 100)) / 100;
                                    } else if (queueSize <= mCacheL3) {
                                        finalSleepTime = sleepTime * ((int) (mDecodeRate3 * 100)) / 100;
                                    } else if (queueSize <= mCacheL4) {
                                        // This tier scales the raw delta without subtracting
                                        // decode time. For example, 33 at 0.8 gives 33*80/100 =
                                        // 26.
                                        finalSleepTime = rtpDiff * ((int) (mDecodeRate4 * 100)) / 100;
                                    } else if (queueSize > mCacheL5) {
                                        // too many cached packages: keep only the I frames
                                        for (H264Package h264Package : mH264PackageBlockingQueue) {
                                            // When more than mCacheL5 frames are queued, every
                                            // non-I frame is removed. A queue between mCacheL4 and
                                            // mCacheL5 matches no tier and leaves the wait at 0.
                                            if (!isIFrame(h264Package.getFrame())) {
                                                mH264PackageBlockingQueue.remove(h264Package);
                                            }
                                        }
                                        // After trimming, the pause equals the delta of the first
                                        // remaining frame.
                                        H264Package h264Package = mH264PackageBlockingQueue.peek();
                                        if (h264Package != null) {
                                            rtpDiff = h264Package.getRtpDiff();
                                            finalSleepTime = rtpDiff;
                                        }
                                    }
                                    Logcat.d(TAG, "final sleep time: " + finalSleepTime);
                                    // Only waits from 1 to 299 are used, so a negative result
                                    // (decoding slower than the delta) or a large stamp jump gives
                                    // no pause.
                                    if (finalSleepTime > 0 && finalSleepTime < 300) {
                                        mH264PackageBlockingQueue.wait(finalSleepTime);
                                    }
                                }
                            } else {
                                // With nothing queued, the current frame's own delta sets the
                                // pause instead of the next frame's.
                                int rtpDiff = hp.getRtpDiff();
                                Logcat.d(TAG, "rtpDiff: " + rtpDiff + ", decodeTime: " + spentTime);
                                // When the delta is outside 1 to 299, spentTime keeps the raw
                                // decode time, and that value is then scaled.
                                if (rtpDiff > 0 && rtpDiff < 300) {
                                    spentTime = rtpDiff - spentTime;
                                }

                                // For example, a delta of 33 with a decode time of 8 gives 25,
                                // which becomes 25*150/100 = 37 at a rate of 1.5.
                                long sleepTime = spentTime * ((int) (mDecodeRate1 * 100)) / 100;

                                Logcat.d(TAG, "sleepTime: " + sleepTime);
                                if (sleepTime > 0 && sleepTime < 300) {
                                    mH264PackageBlockingQueue.wait(sleepTime);
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posted on EventBus to publish the pacing settings: the tier tables from parseDecodeConfig,
     * or the full set from test().
     */
    public static class SpeedEvent {
        public int noSleepCount;
        public int[] cacheLevels;
        public float speedRatio, delayRatio;
        public int speedThreshold;
        public float[] speedRates;

        public SpeedEvent(int noSleepCount, int speedThreshold) {
            this.noSleepCount = noSleepCount;
            this.speedThreshold = speedThreshold;
        }
    }
}
