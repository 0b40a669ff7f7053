/*
 * Runs a firmware upload to the 4G module or the flight controller over two MAVLink message types,
 * and also writes and queries RTK account fields on the 4G module. An upgrade begins with
 * sendVersion, and processMessage reads each reply according to state. An accepted version ack
 * loads the file, sendData sends one block per successful ack, and after the last block
 * sendCompleteUpdate sends the file's CRC. Retries run on java.util.Timer tasks that resend the
 * cached block, the CRC or an account field, and stopCheckTimeOut or stopSharedCheckTimeOut cancel
 * them when a reply arrives. Results and progress go out as EventBus messages.
 */
package com.bravinor.store.lib.com.droidplanner.core.MAVLink;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.com.util.CRC32;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.common.msg_id_firmware_update_cmd;
import com.bravinor.store.lib.mavlink.common.msg_id_firmware_update_data;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The instance fields hold the progress of a single upload and account sequence, while the static
 * fields (version, selectType and the codes) are shared by every instance.
 */
public class FirmwareManager extends DroneVariable {

    /**
     * Upload phase that decides how an incoming id-189 reply is read. It starts in VERSION_ACK and
     * returns to it after the CRC result or after giving up on a data block. CANCELLED drops the
     * vehicle's ack to what was sent before Cancel, then returns to VERSION_ACK. Any other reply
     * also returns it to VERSION_ACK and is read there.
     */
    enum FirmwareStates
    {
        VERSION_ACK,
        WRITEDATA_ACK,
        CRC_ACK,
        CANCELLED
    }

    /**
     * Target module codes written into byte 1 of every payload: GPRS for the 4G module, NONE for
     * the flight controller itself (its firmware upgrade).
     */
    public static byte GPRS = 0x01;
    public static byte RADAR = 0x02;
    public static byte NONE = 0x00;

    public static byte FIRMWARE_UPDATE_MSGID_SET_VERISON = 0x01;//设置升级固件及版本命令 ACK
    public static byte FIRMWARE_UPDATE_MSGID_DATA = 0x02; //发送数据 ACK
    public static byte FIRMWARE_UPDATE_MSGID_GET_CHECK = 0x03;// 获取校验码
    public static byte FIRMWARE_UPDATE_MSGID_4G_UPDATE = 0x04;// 进度

    /**
     * Byte 0 of an ack reply. Byte 2 of the same reply is 0 on success, and any other value counts
     * as a failure everywhere it is read.
     */
    public static byte FIRMWARE_UPDATE_MSGID_ACK = 0x00;


    /**
     * Parsed with Float.parseFloat in sendVersion, so any non-empty value must be numeric or that
     * call throws NumberFormatException.
     */
    public static String version = "";
    /**
     * Read by processMessage on every command reply and written by sendVersion, onEvent, the reply
     * handlers and the sendCareData timer task.
     */
    FirmwareStates state = FirmwareStates.VERSION_ACK;
    /**
     * The 4G module's upload reads this fixed file (the flight controller's reads PALADIN.bravinor),
     * both as a whole (fileAllData, used for chunk contents and the CRC) and as a stream (used only to measure each chunk's length).
     */
    String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/BravinorGPRS.bravinor";
    StringBuffer stringBuffer = new StringBuffer();

    //RTK-----------------------------------------------------
    public static byte RTK_ACCOUNT = 0x01;
    public static byte RTK_PASSWORD = 0x02;
    public static byte RTK_MOUNTPOINT = 0x03;
    public static byte RTK_PORT = 0x04;
    public static byte RTK_IP = 0x05;
    public static byte RTK_APPKEY = 0x06;
    public static byte RTK_APPSECRET = 0x07;
    public static byte RTK_DEVICE_ID = 0x08;
    public static byte RTK_DEVICE_TYPE = 0x09;
    /**
     * Codes for byte 0 of the account messages: 0x10 carries one field out, 0x11 asks for a stored
     * field (and marks a data message that returns one), and 0x12 acknowledges one. Field ids 0x01
     * to 0x09 above go in byte 2 of the outgoing field message.
     */
    public static byte RTK_ACCOUNT_MSGID = 0x10;
    public static byte RTK_ACCOUNT_MSGID_REQ = 0x11;
    public static  byte RTK_ACCOUNT_MSGID_ACK = 0x12;
    public static byte RTK_ACCOUNT_MSGID_CRC = 0x13;
    /**
     * 0 means the last account action was a write and 1 means a query. The ack handling and
     * reSetSend branch on it.
     */
    public static int selectType = 0;
    /**
     * Receives the 98 value bytes of a queried field. They are copied in from offset 3 of the data
     * message.
     */
    byte[] accountData = new byte[98];
    //--------------------------------------------------------

    private Context context;
    /**
     * Timer for block, CRC and query retries. stopCheckTimeOut cancels it and sets it to null, and
     * each task checks for that null on entry and returns without acting.
     */
    private Timer timeout;
    byte[] fileAllData = null;
    FileInputStream fileInputStream = null;
    /**
     * Sequence number of the next block. As a short it turns negative after 32767, but shortToByte
     * still sends its low 16 bits.
     */
    short number = 0;
    int versionAckFailures = 0;
    int dataAckFailures = 0;
    /**
     * accountNum and accountId are the index into the comma-separated field list and the field id
     * last sent for write type 0. They start at 0 and 6. accountNum2 and accountId2 do the same
     * for type 1, starting at 0 and 1.
     */
    int accountNum = 0;
    int accountId = 0x06;
    int accountNum2 = 0;
    int accountId2 = 0x01;
    int retryNum = 0;
    Drone myDrone;
    byte [] writeByte = null;
    /**
     * Length of the block last read. It is added to sum only when that block's ack arrives.
     */
    int len = 0;
    long size;
    /**
     * Bytes acknowledged so far. It is also the offset in fileAllData where the next block starts.
     */
    int sum = 0;
    /**
     * Counter shared by the retry tasks of sendCareData, sendCompleteUpdate and sendRTKAccount.
     * stopCheckTimeOut resets it.
     */
    int timeoutNum = 0;
    /**
     * Payload array of the last block sent, kept for resends after a failed ack or a timeout.
     */
    byte[] cacheData = null;
    /** The module being upgraded, as the version command names it and its ack answers. */
    byte module = GPRS;

    /**
     * Registers on the default EventBus here, so onEvent receives the upgrade and cancel messages
     * from construction on.
     */
    public FirmwareManager(Drone myDrone,Context context) {
        super(myDrone);
        this.context = context;
        this.myDrone = myDrone;
        EventBus.getDefault().register(this);
    }

    /**
     * The System page asks for the flight controller's upgrade once its firmware is downloaded,
     * and Cancel in its dialog stops it: no further block or resend goes out. Cancel waits for the
     * vehicle's message in hand (processMessage, on the link's thread), so it never lands between
     * an ack and the block that ack sends, where it would leave the next upload a stale offset.
     */
    @Subscribe
    public void onEvent(MessageEventBus event) {
        if (MessageEventBusType.UPGRADE_THE_FIRMWARE.equals(event.getMessage())) {
            // With NONE, sendVersion names the flight controller. The ack then sets module again
            // from its own byte 1.
            module = NONE;
            sendVersion(myDrone);
        } else if (event.getMessage().equals("cancle_update")) {
            synchronized (this) {
                stopCheckTimeOut();
                clearData();
                // clearData has already set sum and number to 0, so a later upload starts again at
                // offset 0 with block 0.
                state = FirmwareStates.CANCELLED;
            }
        }
    }

    /**
     * Dispatches by message id and, for command replies, by state. Every path shown returns false,
     * so the return value carries no result.
     */
    public synchronized boolean processMessage(MAVLinkMessage linkMessage) {
        switch (linkMessage.msgid) {
            case msg_id_firmware_update_cmd.MAVLINK_MSG_ID_ID_FIRMWARE_UPDATE_CMD:
                msg_id_firmware_update_cmd msg_id_firmware_update_cmd = (msg_id_firmware_update_cmd) linkMessage;
                //数据读取和处理
                switch (state) {
                    case VERSION_ACK:
                        //版本号指定后反馈
                        if (msg_id_firmware_update_cmd.data[0] == FIRMWARE_UPDATE_MSGID_ACK) {//一级指令
                            // A version ack cancels the shared Entity timer, not the upload timer.
                            stopSharedCheckTimeOut();
                            module = msg_id_firmware_update_cmd.data[1]; // the module that answers
                            if (msg_id_firmware_update_cmd.data[2] == 0) {
                                versionAckFailures = 0;
                                Log.e("zjh", "版本号ack接收成功");
                                try {
                                    // The flight controller (module NONE) reads PALADIN.bravinor
                                    // and any other module reads filePath. If the file is missing,
                                    // FileInputStream throws an IOException, which the catch below
                                    // handles.
                                    String path = module == NONE ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/PALADIN.bravinor" : filePath;
                                    fileAllData = getContent(path);
                                    fileInputStream = new FileInputStream(path);
                                    // available() right after opening gives the bytes left to
                                    // read, which serves as the file length when judging the last
                                    // block.
                                    size = fileInputStream.available();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // On a read failure the state stays VERSION_ACK and no block
                                    // goes out, so the upload stops without posting an event.
                                    break;
                                }
                                // The state is set before the first block goes out, so that
                                // block's ack is read under WRITEDATA_ACK. number++ sends block 0
                                // and leaves number at 1.
                                state = FirmwareStates.WRITEDATA_ACK;
                                sendData(myDrone, number++);
                            } else {
                                Log.e("zjh", "版本号ack接收失败");
                                versionAckFailures++;
                                // Failures 1 and 2 resend the version, and failure 3 posts
                                // SEND_TIMEOUT. The version command therefore goes out at most
                                // three times per failing run.
                                if (versionAckFailures > 2) {
                                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SEND_TIMEOUT));
                                    versionAckFailures = 0;
                                    break;
                                }
                                sendVersion(myDrone);
                            }
                            //更新进度度
                        } else if (msg_id_firmware_update_cmd.data[0] == FIRMWARE_UPDATE_MSGID_4G_UPDATE) {
                            // Byte 2 is signed, so -1 here is 0xFF, the error marker. Other values
                            // are read unsigned, for example byte -56 becomes 200 percent steps
                            // via & 0xFF.
                            if (msg_id_firmware_update_cmd.data[2] != -1) {
                                EventBus.getDefault().post(new MessageEventBus("update_showProgress").putExtra("type", 0));//类型
                                int progress = msg_id_firmware_update_cmd.data[2] & 0xFF;
                                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.WRITE_4G_ITEM2)
                                        .putExtra(MessageEventBusType.WRITE_WAYPOINT_ITEM_POSITION, progress));
                                Log.e("zjh", "进度值:" + progress);
                            } else {
                                Log.e("zjh", "更新错误发送255了");
                            }
                        } else if (msg_id_firmware_update_cmd.data[0] == RTK_ACCOUNT_MSGID_ACK) {
                            // Field sends use the shared Entity timer, so both timers are
                            // cancelled on an account ack.
                            stopCheckTimeOut();
                            stopSharedCheckTimeOut();
                                if (msg_id_firmware_update_cmd.data[2] == 0) {
                                    if (selectType == 0) {
                                        Log.e("zjh", "飞控回复id:" + msg_id_firmware_update_cmd.data[3]);
                                        if (EntityState.getInstance().writeAccountType==0){
                                            // Write type 0 walks the ids 6 to 9 with indices 0 to
                                            // 3. For example, after the ack for index 0 and id 6,
                                            // accountNum becomes 1 and accountId 7, and
                                            // writeString[1] goes out with id 7.
                                            accountNum = accountNum + 1;
                                            accountId = accountId + 1;
                                            // A reply whose byte 3 is 0 ends the write. The
                                            // counters go back to their start and the page
                                            // receives status 1.
                                            if (msg_id_firmware_update_cmd.data[3] == 0) {
                                                retryNum = 0;
                                                accountNum = 0;
                                                accountId = 0x06;
                                                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.RTK_WRITE_TOAST).putExtra("status", 1));
                                            } else if (accountNum == 4) {
                                                return false;
                                            } else {
                                                // writeAccountInfo is split on commas, and the index
                                                // picks the field. Without a comma no field goes
                                                // out, and since both timers were just cancelled no
                                                // retry follows.
                                                String write = EntityState.getInstance().writeAccountInfo;
                                                if (write.contains(",")) {
                                                    String[] writeString = write.split(",");
                                                    sendRTKAccount(myDrone, writeString[accountNum], (byte) accountId);
                                                }
                                            }
                                        }else if ( EntityState.getInstance().writeAccountType==1){

                                            // Write type 1 walks the ids 1 to 5 with indices 0 to
                                            // 4 and stops once accountNum2 reaches 5.
                                            accountNum2 = accountNum2 + 1;
                                            accountId2 = accountId2 + 1;
                                            if (msg_id_firmware_update_cmd.data[3] == 0) {
                                                retryNum = 0;
                                                accountNum2 = 0;
                                                accountId2 = 0x01;
                                                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.RTK_WRITE_TOAST).putExtra("status", 1));
                                            } else if (accountNum2 == 5) {
                                                return false;
                                            } else {
                                                String write = EntityState.getInstance().writeAccountInfo;
                                                if (write.contains(",")) {
                                                    String[] writeString = write.split(",");
                                                    sendRTKAccount(myDrone, writeString[accountNum2], (byte) accountId2);
                                                }
                                            }
                                        }

                                    } else if (selectType == 1) {
                                        // For a query, the ack is only logged, because the field
                                        // itself arrives in a data message.
                                        Log.e("zjh", "查询正常");
                                    }
                                } else {
                                    // A rejected field restarts the whole sequence, or gives up on
                                    // the second rejection (see reSetSend).
                                    reSetSend(myDrone);
                                }

                        }
                        break;
                    case CRC_ACK:
                        if (msg_id_firmware_update_cmd.data[0] == FIRMWARE_UPDATE_MSGID_GET_CHECK) {
                            // This reply carries the vehicle's CRC. It is only logged after
                            // stopping the CRC retry timer.
                            stopCheckTimeOut();
                            Log.e("zjh", "crc校验的值为:" + byte2hex(msg_id_firmware_update_cmd.data));
                        } else if (msg_id_firmware_update_cmd.data[0] == FIRMWARE_UPDATE_MSGID_ACK) {
                            // For the flight controller the end event is posted whatever byte 2
                            // holds. For other modules, byte 2 decides the status of 1 or 0.
                            if (module == NONE) {
                                // the flight controller's upgrade ends here: the System page closes its dialog
                                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPGRADE_THE_FIRMWARE3));
                            } else if (msg_id_firmware_update_cmd.data[2] == 0) {
                                Log.e("zjh", "校验成功");
                                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_STATUS_4G).putExtra("status", 1));
                            } else {
                                Log.e("zjh", "校验失败");
                                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_STATUS_4G).putExtra("status", 0));
                            }
                            // Returns to VERSION_ACK, so the next reply is read as the start of a
                            // new exchange.
                            state = FirmwareStates.VERSION_ACK;
                        }
                        break;
                    case WRITEDATA_ACK:
                        if (msg_id_firmware_update_cmd.data[0] == FIRMWARE_UPDATE_MSGID_ACK) {

                            stopCheckTimeOut();
                            if (msg_id_firmware_update_cmd.data[2] == 0) {
                                Log.e("zjh", "data数据的ack接收成功");
                                dataAckFailures = 0;
                                // Example: a 250-byte file goes out as blocks of 97, 97 and 56
                                // bytes, and sum reaches 97, 194 and then 250, which equals size
                                // and ends the data phase.
                                sum = sum + len;
                                Log.e("zjh", "sum总长度是:" + sum + ",size长度:" + size);
                                // the progress goes to the System page's dialog (in percent) for the flight controller,
                                // to MainActivity's for the 4G module
                                String progressEvent = module == NONE ? MessageEventBusType.UPGRADE_THE_FIRMWARE4 : MessageEventBusType.WRITE_4G_ITEM;
                                if (sum < size) {
                                    // sendData runs before the progress post and reads its next
                                    // block at the sum just updated. The percent is computed in
                                    // long arithmetic because size is a long, for example 485 *
                                    // 100 / 1000 = 48.
                                    sendData(myDrone, number++);
                                    EventBus.getDefault().post(new MessageEventBus(progressEvent).putExtra("progress", (int) (sum * 100 / size))
                                            .putExtra(MessageEventBusType.WRITE_WAYPOINT_ITEM_POSITION, sum)
                                            .putExtra(MessageEventBusType.WRITE_WAYPOINT_ITEM_COUNT, (int) size));
                                } else {
                                    EventBus.getDefault().post(new MessageEventBus(progressEvent).putExtra("progress", 100)
                                            .putExtra(MessageEventBusType.WRITE_WAYPOINT_ITEM_POSITION, (int) size)
                                            .putExtra(MessageEventBusType.WRITE_WAYPOINT_ITEM_COUNT, (int) size));
                                    state = FirmwareStates.CRC_ACK;
                                    // clearData resets the counters and closes the stream but
                                    // keeps fileAllData, which sendCompleteUpdate needs for the
                                    // CRC.
                                    clearData();
                                    sendCompleteUpdate(myDrone);
                                }

                            } else {
                                dataAckFailures++;
                                Log.e("zjh", "data数据的ack接收失败");
                                // A failed ack resends the cached block twice. The third failure
                                // (dataAckFailures == 3) abandons the upload and returns to VERSION_ACK.
                                if (dataAckFailures < 3) {
                                    // number already points past this block. sendCareData resends
                                    // cacheData unchanged, and the number argument is only handed
                                    // on to its own retries.
                                    sendCareData( myDrone, number);
                                } else {
                                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SEND_TIMEOUT));
                                    dataAckFailures = 0;
                                    clearData();
                                    state = FirmwareStates.VERSION_ACK;
                                    return false;
                                }
                            }
                        }
                        break;
                    case CANCELLED:
                        if (msg_id_firmware_update_cmd.data[0] == FIRMWARE_UPDATE_MSGID_ACK) {
                            stopCheckTimeOut(); // a block that was going out as Cancel came
                            state = FirmwareStates.VERSION_ACK;
                        } else {
                            state = FirmwareStates.VERSION_ACK;
                            // Re-entering is allowed because Java monitors are reentrant. The
                            // reply is then read exactly as in VERSION_ACK.
                            return processMessage(linkMessage);
                        }
                        break;
                }
                break;
            case msg_id_firmware_update_data.MAVLINK_MSG_ID_ID_FIRMWARE_UPDATE_DATA:
                // A data message answers a query, so it cancels the shared timer that the account
                // exchange set.
                stopSharedCheckTimeOut();
                msg_id_firmware_update_data msg_id_firmware_update_data = (msg_id_firmware_update_data) linkMessage;
                if (msg_id_firmware_update_data.data[0] == RTK_ACCOUNT_MSGID_REQ) {
                    // This requires the payload to hold at least 3 + 98 bytes, or arraycopy
                    // throws.
                    System.arraycopy(msg_id_firmware_update_data.data, 3, accountData, 0, accountData.length);
                    Log.e("zjh", "查询账号id:" + msg_id_firmware_update_data.data[2] + "," + byte2hex(accountData));
                    // trim() removes chars at or below U+0020, so NUL padding after the value is
                    // dropped. new String uses the platform default charset.
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SET_ACCOUNT_SHOW).putExtra("id", (int) msg_id_firmware_update_data.data[2]).putExtra("value",new String(accountData).trim()));
                    // Acknowledges the field by echoing its id from byte 2.
                    sendReceive(myDrone,msg_id_firmware_update_data.data[2]);
                }
                break;
        }
        return false;
    }

    /**
     * 发送版本指令
     *
     * @param drone
     */
    public void sendVersion(Drone drone) {
        msg_id_firmware_update_cmd msg_id_firmware_update_cmd = new msg_id_firmware_update_cmd();
        msg_id_firmware_update_cmd.sysid = drone.getSysid();
        msg_id_firmware_update_cmd.compid = drone.getCompid();
        msg_id_firmware_update_cmd.data[0] = FIRMWARE_UPDATE_MSGID_SET_VERISON;
        msg_id_firmware_update_cmd.data[1] = module;
        // Only the integer part is sent, little-endian in bytes 2 and 3. For example, "2.7"
        // becomes 2, sent as 02 00. Values of 65536 or more lose their upper bytes.
        if (!version.equals("")) {
            float v = Float.parseFloat(version);
            int version_int = (int) v;
            byte[] bytes = intToByteArray(version_int);
            msg_id_firmware_update_cmd.data[2] = bytes[0];
            msg_id_firmware_update_cmd.data[3] = bytes[1];
        }
        Log.e("zjh", "发送版本指令执行:" + byte2hex(msg_id_firmware_update_cmd.data));
        // Setting VERSION_ACK before the packet leaves makes the reply be read as a version ack
        // whatever state came before.
        state = FirmwareStates.VERSION_ACK;
        drone.getMavClient().sendMavPacket(msg_id_firmware_update_cmd.pack());
    }


    /**
     * 发送发件数据
     *
     * @param drone
     */
    public void sendData(Drone drone, short number) {
        // Layout: byte 0 is the data code, byte 1 the module, bytes 2 and 3 the little-endian
        // sequence, byte 4 the block length, and bytes 5 onward up to 97 file bytes.
        msg_id_firmware_update_data msg_id_firmware_update_data = new msg_id_firmware_update_data();
        msg_id_firmware_update_data.sysid = drone.getSysid();
        msg_id_firmware_update_data.compid = drone.getCompid();
        msg_id_firmware_update_data.data[0] = FIRMWARE_UPDATE_MSGID_DATA;
        msg_id_firmware_update_data.data[1] = module;
        //包序号  short类型2位字节
        byte[] numberByte = shortToByte(number);
        msg_id_firmware_update_data.data[2] = numberByte[0];
        msg_id_firmware_update_data.data[3] = numberByte[1];

        try {
            //每次读取一定数量的字节,如果字节小于97,则赋值给数组
            //声明了一个临时字节数组writeByte[],它的长度是97个字节。
            //当read(data)返回-1的时候,表示文件已经全部读完了
            writeByte = new byte[97];
            // The loop runs at most once because of the break. The stream read only measures len,
            // and each call advances the stream by one block, matching the one block that sum
            // advances per ack.
            while ((len = fileInputStream.read(writeByte)) != -1) {
                if (len < 97) {//到结尾数量变少
                    writeByte = new byte[len];
                    msg_id_firmware_update_data.data[4] = (byte) len;
                } else {
                    msg_id_firmware_update_data.data[4] = (byte) 97;//正常数值,多余不管
                }
                // The block's content comes from fileAllData at offset sum, not from the bytes
                // just read into writeByte.
                System.arraycopy(fileAllData, sum, writeByte, 0, len);//内存复制
                System.arraycopy(writeByte, 0, msg_id_firmware_update_data.data, 5, len); //内存复制
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This stores a reference to the payload array, not a copy, so resends send exactly these
        // bytes.
        cacheData=msg_id_firmware_update_data.data;
        Log.e("zjh", "发送data数据:" + byte2hex(msg_id_firmware_update_data.data));
        drone.getMavClient().sendMavPacket(msg_id_firmware_update_data.pack());
        // A missing ack within 1500 ms hands the cached block to sendCareData, which takes over
        // the retries.
        timeout = new Timer();
        timeout.schedule(new TimerTask() {
            @Override
            public void run() {
                if(timeout == null){
                    return;
                }
                Log.e("zjh", "发送数据超时");
                sendCareData( myDrone,  number);
            }
        }, 1500);
    }

    /**
     * Resends cacheData in a fresh message with the drone's ids. Without any ack, the block goes
     * out four times in all: once from sendData and three times here. The fourth timeout then
     * posts SEND_TIMEOUT and drops the upload.
     */
    public void sendCareData( Drone drone, short number) {
        msg_id_firmware_update_data msg_id_firmware_update_data = new msg_id_firmware_update_data();
        msg_id_firmware_update_data.sysid = drone.getSysid();
        msg_id_firmware_update_data.compid = drone.getCompid();
        msg_id_firmware_update_data.data=cacheData;
        Log.e("zjh", "发送data数据222:" + byte2hex(cacheData));
        drone.getMavClient().sendMavPacket(msg_id_firmware_update_data.pack());
        timeout = new Timer();
        timeout.schedule(new TimerTask() {
            @Override
            public void run() {
                if(timeout == null){
                    return;
                }
                timeoutNum++;
                // timeoutNum is reset by stopCheckTimeOut, so any ack arriving in between restarts
                // this count.
                if(timeoutNum>2){
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SEND_TIMEOUT));
                    timeoutNum=0;
                    clearData();
                    state = FirmwareStates.VERSION_ACK;
                    return;
                }
                Log.e("zjh", "发送数据超时222");
                sendCareData( myDrone,  number);
            }
        }, 1500);
    }

    /**
     * Resets the block counters and closes the stream. fileAllData and the fileInputStream
     * reference are left as they are.
     */
    public void clearData() {
        sum = 0;
        number = 0;
        len = 0;
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * stopCheckTimeOut clears the upload timer. stopSharedCheckTimeOut clears the shared Entity timer
     * used by account messages and by code outside this class.
     */
    public synchronized void stopCheckTimeOut() {
        if (timeout != null) {
            timeout.cancel();
            timeout = null;
            timeoutNum=0;
        }
    }
    public synchronized void stopSharedCheckTimeOut() {
        if (Entity.myTimer != null) {
            Entity.myTimer.cancel();
            Entity.myTimer = null;
            // Only Entity.timeoutNum is reset here. This object's timeoutNum is left as it stands.
            Entity.timeoutNum=0;
        }
    }

    /**
     * Each byte becomes two lowercase hex digits preceded by a space, for example {0x0A, 0xFF}
     * gives " 0a ff".
     */
    private static String byte2hex(byte[] buffer) {
        String hex = "";
        for (int i = 0; i < buffer.length; i++) {
            String temp = Integer.toHexString(buffer[i] & 0xFF);
            if (temp.length() == 1) {
                temp = "0" + temp;
            }
            hex = hex + " " + temp;
        }
        return hex;
    }

    /**
     * 4g完成更新（CRC校验）
     *
     * @param drone
     */
    public void sendCompleteUpdate(Drone drone) {
        msg_id_firmware_update_cmd msg_id_firmware_update_cmd = new msg_id_firmware_update_cmd();
        msg_id_firmware_update_cmd.sysid = drone.getSysid();
        msg_id_firmware_update_cmd.compid = drone.getCompid();
        msg_id_firmware_update_cmd.data[0] = FIRMWARE_UPDATE_MSGID_GET_CHECK;
        msg_id_firmware_update_cmd.data[1] = module;
        // The CRC32 of the whole file goes into bytes 2 to 5, little-endian as intToByteArray lays
        // it out.
        byte [] crcByte = intToByteArray(CRC32.getCRC32(fileAllData));
        System.arraycopy(crcByte, 0, msg_id_firmware_update_cmd.data, 2, crcByte.length);
        Log.e("zjh", "发送crc校验值:" + byte2hex(msg_id_firmware_update_cmd.data));
        drone.getMavClient().sendMavPacket(msg_id_firmware_update_cmd.pack());
        // Retries every 4000 ms, counting on timeoutNum from wherever it stands. From 0, that
        // allows three sends in all, after which it stops without posting an event.
        timeout = new Timer();
        timeout.schedule(new TimerTask() {
            @Override
            public void run() {
                if(timeout == null){
                    return;
                }
                timeoutNum++;
                if(timeoutNum>2){
                    return;
                }
                Log.e("zjh", "发送crc超时");
                sendCompleteUpdate(myDrone);
            }
        },4000);
    }

    /**
     * 发送账号密码等等
     * @param myDrone
     */
    public void sendRTKAccount(Drone myDrone,String data,byte account_id) {
        if (myDrone != null) {
            msg_id_firmware_update_data msg_id_firmware_update_data = new msg_id_firmware_update_data();
            msg_id_firmware_update_data.sysid = myDrone.getSysid();
            msg_id_firmware_update_data.compid = myDrone.getCompid();
            msg_id_firmware_update_data.data[0] = RTK_ACCOUNT_MSGID;
            msg_id_firmware_update_data.data[1] = GPRS;
            msg_id_firmware_update_data.data[2] = account_id;//同，只是区分账号id、密码、端口号等
            //account
            byte [] account_byte = data.getBytes();
            // The field's bytes use the platform default charset and start at offset 3. A field
            // longer than the payload past that offset makes arraycopy throw.
            System.arraycopy(account_byte, 0, msg_id_firmware_update_data.data, 3, account_byte.length);
            //发送数据
            Log.e("zjh", "发送版本指令执行222:" + byte2hex(msg_id_firmware_update_data.data));
            myDrone.getMavClient().sendMavPacket(msg_id_firmware_update_data.pack());
        }

        // Uses the shared Entity timer, which stopSharedCheckTimeOut cancels. The third timeout
        // posts SEND_TIMEOUT and resets both field sequences to their start.
        Entity.myTimer = new Timer();
        Entity.myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(Entity. myTimer == null){
                    return;
                }
                timeoutNum++;
                if(timeoutNum>2){
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SEND_TIMEOUT));
                    timeoutNum=0;
                    accountNum = 0;
                    accountId = 0x06;
                    accountNum2 = 0;
                    accountId2 = 0x01;
                    return;
                }
                Log.e("zjh", "发送账号信息超时");
                sendRTKAccount(myDrone,data,account_id);
            }
        }, 2000);
    }


    /**
     * Confirms a received account field with code 0x12, success 0 in byte 2 and the field id in
     * byte 3.
     */
    public void sendReceive(Drone drone,byte acountid)
    {
        msg_id_firmware_update_cmd msg_id_firmware_update_cmd = new msg_id_firmware_update_cmd();
        msg_id_firmware_update_cmd.sysid = drone.getSysid();
        msg_id_firmware_update_cmd.compid = drone.getCompid();
        msg_id_firmware_update_cmd.data[0] = RTK_ACCOUNT_MSGID_ACK;
        msg_id_firmware_update_cmd.data[1] = GPRS;
        msg_id_firmware_update_cmd.data[2] = 0;//成功
        msg_id_firmware_update_cmd.data[3] = acountid;//账号id
        Log.e("zjh", "发送回应:" + byte2hex(msg_id_firmware_update_cmd.data));
        drone.getMavClient().sendMavPacket(msg_id_firmware_update_cmd.pack());
    }

    /**
     * 查询
     * @param drone
     */
    public void queryAccount(Drone drone) {
        msg_id_firmware_update_cmd msg_id_firmware_update_cmd = new msg_id_firmware_update_cmd();
        msg_id_firmware_update_cmd.sysid = drone.getSysid();
        msg_id_firmware_update_cmd.compid = drone.getCompid();
        msg_id_firmware_update_cmd.data[0] = RTK_ACCOUNT_MSGID_REQ;
        msg_id_firmware_update_cmd.data[1] = GPRS;
        Log.e("zjh", "查询账号发起指令222:" + byte2hex(msg_id_firmware_update_cmd.data));
        // The header takes its ids from the given drone, but the packet goes out through
        // EntityState's drone client.
        EntityState.getInstance().myDrone.getMavClient().sendMavPacket(msg_id_firmware_update_cmd.pack());
    }


    /**
     * Handles a rejected account ack by restarting the sequence from its first field. The first
     * call resends, and the second (retryNum == 2) gives up with status 3 for a write or 4 for a
     * query.
     */
    public void reSetSend(Drone myDrone) {
        accountNum = 0;
        accountId = 0x06;
        accountNum2 = 0;
        accountId2 = 0x01;
        retryNum = retryNum + 1;
        if (retryNum == 2) {
            if (selectType == 0) {

                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.RTK_WRITE_TOAST).putExtra("status", 3));//错误的
                Log.e("zjh", "错误命令");
            } else if (selectType == 1) {
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.RTK_WRITE_TOAST).putExtra("status", 4));//错误的
                Log.e("zjh", "查询错误");

            }
            retryNum = 0;
        } else {
            if (selectType == 0) {
                if (EntityState.getInstance().writeAccountType==0){
                    String write = EntityState.getInstance().writeAccountInfo;
                    if (write.contains(",")) {
                        String[] writeString = write.split(",");
                        // With accountNum just reset to 0 and accountId to 0x06, this always
                        // resends the first field.
                        sendRTKAccount(myDrone, writeString[accountNum], (byte) accountId);
                    }
                }else if ( EntityState.getInstance().writeAccountType==1){
                    String write = EntityState.getInstance().writeAccountInfo;
                    if (write.contains(",")) {
                        String[] writeString = write.split(",");
                        sendRTKAccount(myDrone, writeString[accountNum2], (byte) accountId2);
                    }
                }

            } else if (selectType == 1) {
                // A failed query is retried after 3000 ms on the upload timer, so stopCheckTimeOut
                // also cancels it.
                timeout = new Timer();
                timeout.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if(timeout == null){
                            return;
                        }
                        queryAccount(myDrone);
                    }
                }, 3000);
            }
        }
    }


    /**
     * 字节数组合并方法
     *
     * @param bs
     * @return
     */
    public static byte[] byteMergerAll(byte[]... bs) {
        // Concatenates the arrays in argument order, for example {1, 2} and {3} give {1, 2, 3}. A
        // null element throws NullPointerException.
        int allLength = 0;
        for (int i = 0; i < bs.length; i++) {
            allLength += bs[i].length;
        }

        byte[] bytes = new byte[allLength];

        int sum = 0;
        for (int i = 0; i < bs.length; i++) {
            byte[] a = bs[i];
            System.arraycopy(a, 0, bytes, sum, a.length);
            sum += a.length;
        }

        return bytes;
    }


    /**
     * 把short数转换为占两个字节的byte数组
     *
     * @param value
     * @return
     */
    public static byte[] shortToByte(short value) {
        // Little-endian: 300 (0x012C) gives {0x2C, 0x01}. The sign-extending shift does not matter
        // because only the two low bytes are kept.
        byte[] bytes = new byte[2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = new Integer(value & 0xFF).byteValue();
            value = (short) (value >> 8);
        }
        return bytes;
    }

    /**
     * 把int数转换为占四个字节的byte数组
     *
     * @param value
     * @return
     */
    public static byte[] intToByteArray(int value) {
        // Little-endian: 258 gives {0x02, 0x01, 0x00, 0x00}.
        byte[] bytes = new byte[4];
        bytes[3] = (byte) ((value >> 24) & 0xFF);
        bytes[2] = (byte) ((value >> 16) & 0xFF);
        bytes[1] = (byte) ((value >> 8) & 0xFF);
        bytes[0] = (byte) (value & 0xFF);
        return bytes;
    }


    /**
     * 返回文件内容
     *
     * @param fileName
     * @return
     * @throws IOException
     */
    public byte[] getContent(String fileName) throws IOException {
        //check file length
        File file = new File(fileName);
        // Reads the whole file into one array. It returns null if the size cannot fit an int
        // array, and throws IOException if the stream ends before the array is full.
        long fileSize = file.length();
        if (fileSize > Integer.MAX_VALUE) {
            System.out.println("file too big...");
            return null;
        }

        //create input stream
        FileInputStream fi = new FileInputStream(file);

        //create buffer
        byte[] buffer = new byte[(int) fileSize];
        int offset = 0;
        int numRead = 0;
        while (offset < buffer.length
                && (numRead = fi.read(buffer, offset, buffer.length - offset)) >= 0) {
            offset += numRead;
        }
        if (offset != buffer.length) {
            throw new IOException("Could not completely read file "
                    + file.getName());
        }

        fi.close();
        return buffer;
    }

    /**
     * Sleeps for the given milliseconds. On interrupt it prints the stack trace and returns early
     * without restoring the interrupt flag.
     */
    private void sleep(long TIME) {
        try {
            Thread.sleep(TIME);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
