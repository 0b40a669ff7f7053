/*
 * Reassembles frames from bytes read off a USB serial port, splitting frames that arrive stuck
 * together and joining frames that arrive in pieces before each complete frame reaches the parser.
 * parseRawData trims each read to its real size and passes it to the inherited
 * putFullCommandForProcess. processCommand prepends any cached leftover and runs packagingData.
 * packagingData checks the start frame, reads the payload length from the head, and then does one
 * of three things: it caches a short buffer, parses an exact frame, or parses the leading frame
 * and recurses on the rest. mParseRawData is the only state carried between calls, and subclasses
 * supply the frame layout through the abstract hooks.
 */
package com.selrevio.imagetransmission.contract.wrapper;

import android.os.Environment;

import com.selrevio.imagetransmission.contract.parser.BaseParser;
import com.selrevio.imagetransmission.contract.protocol.BaseProtocol;
import com.selrevio.imagetransmission.driver.UsbSerialPort;
import com.selrevio.imagetransmission.log.Logcat;
import com.selrevio.imagetransmission.utils.ByteUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * RC包装者：
 * 该包装者内，做了数据粘包、拆包的校验，基本可以保证不出现异常的数据包直接流入解析层.
 */
public abstract class BaseRCWrapper extends BaseWrapper {
    private static final String TAG = "BaseRCWrapper";

    /**
     * The same parser passed to the superclass; the constructor links it back to this wrapper, and
     * parseOneFullPackage calls parse on it for each complete frame.
     */
    private BaseParser mParser;
    /**
     * Holds a leftover shorter than the minimum length or than its declared frame length;
     * processCommand prepends it to the next buffer and clears it, and packagingData sets it again
     * only if the joined data is still short.
     */
    private byte[] mParseRawData = null;        // 不足，需要与后面的数据拼接
    /**
     * Opened only by test(); saveToFile writes to it when it is non-null.
     */
    private FileOutputStream mTestOutputStream;

    public BaseRCWrapper(BaseParser parser, UsbSerialPort serialPort) {
        super(parser, serialPort);
        mParser = parser;
        mParser.setWrapper(this);
    }

    private void test() {
        // Creates original.txt in the external storage root if absent, then opens it for writing,
        // which truncates existing content; errors are only printed, leaving the stream null if
        // opening fails.
        File sdRoot = Environment.getExternalStorageDirectory();
        String fileName = sdRoot.getAbsolutePath() + "/original.txt";
        File file = new File(fileName);

        if (!file.exists()){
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
     * 处理由PacketProcessor下发的命令
     *
     * @param buff
     */
    @Override
    protected void processCommand(byte[] buff) {
        if (buff == null) {
            Logcat.d(TAG, "buff = null !!! ");
            return;
        }

        // Example: a 6-byte leftover plus a 10-byte read gives a 16-byte buffer; clearing the
        // cache first means only a remainder that is again too short gets cached.
        byte[] data = mParseRawData != null ? ByteUtil.splice(mParseRawData, buff) : buff;
        mParseRawData = null;
        packagingData(data);
    }

    /**
     * 该方法，包装数据，切片，粘包
     *
     * @param buff
     * @return
     */
    private void packagingData(byte[] buff) {

        // A buffer below the protocol minimum is kept whole and joined with the next read.
        if (buff.length < getProtocolMinLen()) {
            mParseRawData = buff;
            return;
        }

        byte[] headArray = getHeadArray(buff);

        int head = getHeadStx(headArray);
        // When the buffer does not start with the start frame, the bytes before the first start
        // frame found by findProtocol are skipped and the whole check restarts there.
        if (head != getHeadConstant()) {
            // 数据开头包头部不对
            byte[] protocolTemp = findProtocol(buff);
            if (protocolTemp != null) {
                packagingData(protocolTemp);
            } else {
                // With no start frame anywhere, the whole buffer is dropped rather than cached.
                mParseRawData = null;
            }
            return;
        }

        // 是否需要应答帧（结果在此未使用）
        isNeedAck(headArray);

        int dataLen = getDataLen(headArray);

        // The declared payload length plus the subclass's fixed overhead; in RCWrapper a payload
        // length of 4 gives a 14-byte frame.
        int definePackageLen = getFullDataLen(dataLen);

        if (buff.length == definePackageLen) {

            // 长度一致， 数据全等
            if (checkProtocolValid(buff)) {
                // 解析与应答
                parseOneFullPackage(buff);
            } else {
                // 扔掉数据开头的帧头字节(防死循环)，再次找起始帧
                byte[] nextProtocol = abandonHeadFindProtocol(buff);
                // A frame that fails validation is resynchronised by dropping its start-frame
                // bytes and searching what follows, so each retry works on a shorter array.
                if (nextProtocol != null) {
                    packagingData(nextProtocol);
                }
            }
            mParseRawData = null;

        } else if (buff.length < definePackageLen) {
            // 小于 继续缓存
            Logcat.e(TAG, "data not enough, cache them....");
            // The frame is incomplete, for example 8 bytes received of a 14-byte frame, so the
            // whole buffer waits for more bytes.
            mParseRawData = buff;

        } else {
            // 大于，取出刚好等于的，再剩余递归

            byte[] protocol = ByteUtil.subBytes(buff, 0, definePackageLen);
            // Example: 20 bytes with a 14-byte frame at the front parse bytes 0 to 13, then
            // recurse on the last 6, which are cached if under the minimum length.
            if (checkProtocolValid(protocol)) {
                // 解析与应答
                parseOneFullPackage(protocol);

                // 剩余递归
                byte[] remainData = ByteUtil.subBytes(buff, definePackageLen, buff.length - definePackageLen);
                packagingData(remainData);
            } else {
                // 扔掉数据开头的帧头字节(防死循环)，再次找起始帧
                byte[] nextProtocol = abandonHeadFindProtocol(buff);
                // Resynchronisation here searches the whole buffer, not just the leading frame, so
                // bytes after the bad frame are searched too.
                if (nextProtocol != null) {
                    packagingData(nextProtocol);
                }
            }
        }
    }

    /**
     * 解析一包完整的数据
     * @param buff
     */
    private void parseOneFullPackage(byte[] buff) {

        // An incoming ack frame sets mAcked and wakes one thread waiting on mAckSignal before the
        // frame is parsed like any other.
        if (isAckProtocol(buff)) {
            // 该协议是应答包
            Logcat.d(TAG, "parseOneFullPackage, this is ack package: " + ByteUtil.byteArray2Str(buff));
            synchronized (mAckSignal) {
                mAcked = true;
                mAckSignal.notify();
            }
        }

        // needAck is read from the full frame; when set, the object the parser returns is sent
        // back through the inherited write as the reply, and a null result only logs an error.
        boolean needAck = isNeedAck(buff);

        // 解析
        BaseProtocol parsedProtocol = mParser.parse(buff);

        // 应答
        if (needAck) {
            if (parsedProtocol != null) {
                Logcat.d(TAG, "parseOneFullPackage, write a ack protocol: " + ByteUtil.byteArray2Str(parsedProtocol.getFullData()));
                write(parsedProtocol);
            } else {
                Logcat.e(TAG, "parseOneFullPackage, wrong akc protocol!!!");
            }
        }

    }

    @Override
    protected void parseRawData(final byte[] data, final int size) {

        // Null data or a zero size is ignored; otherwise only the first size bytes are copied,
        // since bytes past size are not part of this read.
        if (data == null || size == 0) return;

        // cutter:将数据切出来
        byte[] realData = ByteUtil.subBytes(data, 0, size);
        putFullCommandForProcess(realData);

    }

    /*==============================================================================================================
    ======================================================协议差异化======================================================
    ===============================================================================================================*/

    /**
     * 获取头部数据
     *
     * @param buff
     * @return
     */
    protected abstract byte[] getHeadArray(byte[] buff);

    /**
     * 根据头部数据，或者其他标准，获取头部的起始帧。
     *
     * @param headArray
     * @return
     */
    protected abstract int getHeadStx(byte[] headArray);

    /**
     * 获取起始帧常量
     *
     * @return
     */
    protected abstract int getHeadConstant();

    /**
     * 获取协议要求的最小长度
     *
     * @return
     */
    protected abstract int getProtocolMinLen();

    protected abstract boolean isNeedAck(byte[] head);

    /**
     * Returns the payload length encoded in the head; packagingData turns it into a full frame
     * length through getFullDataLen.
     */
    protected abstract int getDataLen(byte[] head);

    protected abstract int getFullDataLen(int dataLen);

    /**
     * 校验数据的合法性：
     * （1）start stx 位 byte[0]~byte[1]
     * （2）sum check
     * （3）end stx
     * （4）数据长度是否与标示相符合
     *
     * @param dataArray
     * @return
     */
    protected abstract boolean checkProtocolValid(byte[] dataArray);

    /**
     * 扔掉数据开头的帧头字节（防死循环），再次到剩下的数据内寻找协议。
     *
     * @param protocol
     * @return
     */
    protected abstract byte[] abandonHeadFindProtocol(byte[] protocol);

    /**
     * 从数据（仅数据有效区）内，寻找出可能存在的协议数据（负载了真实的有效数据）。
     *
     * @param array
     * @return
     */
    protected abstract byte[] findProtocol(byte[] array);

    /**
     * 该协议是否是应答协议
     *
     * @param dataArray
     * @return
     */
    protected abstract boolean isAckProtocol(byte[] dataArray);

    /**
     * Writes the text form produced by ByteUtil.byteArray2Str, encoded with the platform default
     * charset; it does nothing when the stream was never opened, and write errors are only
     * printed.
     */
    private void saveToFile(byte[] buff) {
        if (mTestOutputStream != null) {
            try {
                String str = ByteUtil.byteArray2Str(buff);
                mTestOutputStream.write(str.getBytes());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
