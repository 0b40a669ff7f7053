/*
 * Builds account-write frames for a connected device and parses account text read back from it.
 * Each send method joins the given fields with "==" or "&&" separators, zero-pads the bytes into a
 * fixed-size payload, and frames it with a fixed header and a checksum. Frames with a 200-byte
 * payload end in a one-byte XOR check, and frames with a 150-byte payload end in a two-byte CRC.
 * Frames go to an OutputStream or a SerialPortConnection, and each completed send posts message 3
 * to a main-looper Handler, which shows a toast. The read method collects incoming text until it
 * holds enough separated fields, then shows two of them in a dialog.
 */
package com.bravinor.store.lib.com.rtk;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.galbedex.fpvlibrary.serial.SerialPortConnection;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class WriteAccountUtils {
    /**
     * Holds the split fields of the last account text recognised by the read method; the dialog
     * runnable reads it when it runs on the UI thread.
     */
    String[] finalA = null;
    private Context context;
    boolean isRead=false;

    public WriteAccountUtils(Context context) {
        this.context = context;
    }

    byte[] mOrder2 = {(byte) 0x66, (byte) 0x65, (byte) 0x6e, (byte) 0x67, (byte) 0x79, (byte) 0x69, (byte) 0x6e, (byte) 0x67, (byte) 0x64, (byte) 0x69, (byte) 0x61, (byte) 0x6e, (byte) 0x7a, (byte) 0x69, (byte) 0x3a, (byte) 0xaf, (byte) 0x02, (byte) 0x52, (byte) 0x01, (byte) 0xc6};

    byte[] mOrder3 = {(byte) 0x66, (byte) 0x65, (byte) 0x6e, (byte) 0x67, (byte) 0x79, (byte) 0x69, (byte) 0x6e, (byte) 0x67, (byte) 0x64, (byte) 0x69, (byte) 0x61, (byte) 0x6e, (byte) 0x7a, (byte) 0x69, (byte) 0x3a, (byte) 0xaf, (byte) 0xc8};

    byte[] mOrder4 = {(byte) 0x55, (byte) 0x66, (byte) 0x01, (byte) 0x96, (byte) 0x00, (byte) 0x01, (byte) 0x00, (byte) 0x36};

    byte[] mOrder5 = {(byte) 0x55, (byte) 0x66, (byte) 0x01, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x00, (byte) 0x34, (byte) 0xa2, (byte) 0x95};
    /**
     * Scratch payload shared by every send method; each call replaces it with a fresh 200- or
     * 150-byte array before use.
     */
    byte[] endByte = null;
    /**
     * One-byte checksum slot reused by the BCC-framed sends; its array is appended directly as the
     * frame's last byte.
     */
    byte[] bccVerify = new byte[1];
    /**
     * Two-byte CRC slot, filled low byte first, then high byte, and appended as the frame's last
     * two bytes.
     */
    byte[] crc16 = new byte[2];

    Handler handlerConnect;

    /**
     * Creates the Handler lazily, bound to the main looper, so toasts show on the UI thread
     * whatever thread sends the message.
     */
    public Handler getHandler() {

        if (handlerConnect == null) {
            handlerConnect = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {

                        case 3:
                            Toast.makeText(context, "账号写入成功", Toast.LENGTH_SHORT).show();
                            break;

                        case 4:
                            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                            break;

                    }
                }
            };
        }
        return handlerConnect;
    }


    //发送写账号的指令
    public void sendWriteOrder(OutputStream outputStream, String EquipmentType, String DeviceId, String ProductId, String Mode) {

        //账号字段以==分隔: ==字段1==字段2==字段3==字段4==
        String str = "==" + EquipmentType + "==" + DeviceId + "==" + ProductId + "==" + Mode + "==";

        Log.e("zjh", "字符串:" + str);
        // The payload is the string's bytes in the default charset, so its byte length, not its
        // character count, must fit in the 200-byte buffer or arraycopy throws.
        byte[] bytes = str.getBytes();


        endByte = new byte[200];
        System.arraycopy(bytes, 0, endByte, 0, bytes.length);
        // Zero-fills from the end of the text to byte 200, so a 30-byte string leaves 170 trailing
        // zeros.
        Arrays.fill(endByte, bytes.length, 200, (byte) 0);


        // The XOR check covers the header and payload together, 17 + 200 = 217 bytes; getBCC
        // returns hex text, which the next line parses back to a single byte.
        String bcc = getBCC(byteMergerAll(mOrder3, endByte));
        Log.e("zjh", "校验值:" + bcc);
        bccVerify[0] = (byte) Integer.parseInt(bcc, 16);
        // Final frame is header, payload, check byte: 17 + 200 + 1 = 218 bytes.
        byte[] writeByte = byteMergerAll(mOrder3, endByte, bccVerify);
        Log.e("zjh", "writeByte值:" + writeByte.length);

        if (outputStream != null) {
            try {

                outputStream.write(writeByte);


                // Message 3 is posted only when write returns normally; an IOException skips it
                // and is only printed.
                getHandler().sendEmptyMessage(3);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same framing as the four-field version, but with a fifth name field and "&&" separators,
     * which the read method also recognises.
     */
    public void sendWriteOrder(OutputStream outputStream, String EquipmentType, String DeviceId, String ProductId, String Mode, String name) {

        //账号字段以&&分隔: &&字段1&&字段2&&字段3&&字段4&&字段5&&
        String str = "&&" + EquipmentType + "&&" + DeviceId + "&&" + ProductId + "&&" + Mode + "&&" + name + "&&";

        Log.e("zjh", "字符串:" + str);
        byte[] bytes = str.getBytes();


        endByte = new byte[200];
        System.arraycopy(bytes, 0, endByte, 0, bytes.length);
        Arrays.fill(endByte, bytes.length, 200, (byte) 0);


        String bcc = getBCC(byteMergerAll(mOrder3, endByte));
        Log.e("zjh", "校验值:" + bcc);
        bccVerify[0] = (byte) Integer.parseInt(bcc, 16);
        byte[] writeByte = byteMergerAll(mOrder3, endByte, bccVerify);
        Log.e("zjh", "writeByte值:" + writeByte.length);

        if (outputStream != null) {
            try {

                outputStream.write(writeByte);


                getHandler().sendEmptyMessage(3);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * byte数组转16进制字符串
     */
    public static String byte2HexStr(byte[] b) {
        // Turns each byte into two uppercase hex digits separated by spaces, so {0x0A, 0xFF} gives
        // "0A FF"; trim drops the final space.
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < b.length; n++) {
            stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
            sb.append(" ");
        }
        return sb.toString().toUpperCase().trim();
    }

    //使用CRC校验的写账号指令
    public void sendWriteOrder2(OutputStream outputStream, String EquipmentType, String DeviceId, String ProductId, String Mode, String name) {

        // Uses the 8-byte mOrder4 header and a 150-byte payload instead of the 17-byte header and
        // 200-byte payload of the BCC variants.
        String str = "&&" + EquipmentType + "&&" + DeviceId + "&&" + ProductId + "&&" + Mode + "&&" + name + "&&";//拼接字符串
        Log.e("zjh", "字符串:" + str);
        byte[] bytes = str.getBytes();
        Log.e("zjh", "长度:" + bytes.length);

        endByte = new byte[150];//给要写入帐号的byte数组分配150个字节

        System.arraycopy(bytes, 0, endByte, 0, bytes.length);
        Arrays.fill(endByte, bytes.length, 150, (byte) 0);//剩余的部分填0

        // The CRC covers header plus payload, 158 bytes, and is computed before the CRC bytes are
        // appended.
        int crc16 = CRC_XModem(byteMergerAll(mOrder4, endByte));//CRC校验
        Log.e("zjh", "校验值:" + crc16);

        String crc16zhuan = Integer.toHexString(crc16);
        Log.e("zjh", "asd:" + crc16zhuan);
        // Pads toHexString output to four digits, so 0xAB becomes "00ab" and 0xA becomes "000a".
        if (crc16zhuan.length() == 3) {
            crc16zhuan = "0" + crc16zhuan;
        } else {
            if (crc16zhuan.length() == 2) {
                crc16zhuan = "00" + crc16zhuan;
            } else if (crc16zhuan.length() == 1) {
                crc16zhuan = "000" + crc16zhuan;
            }
        }
        // CRC_XModem masks its result to 16 bits, so after the padding above the hex string always
        // has four digits. For 0x1A2B, crc16[1] = 0x1A and crc16[0] = 0x2B, so the frame ends 2B
        // 1A, low byte first.
        if (crc16zhuan.length() == 4) {
            this.crc16[1] = (byte) Integer.parseInt(crc16zhuan.substring(0, 2), 16);
            this.crc16[0] = (byte) Integer.parseInt(crc16zhuan.substring(2, crc16zhuan.length()), 16);
        }
        Log.e("zjh", "1111值:" + this.crc16[0]);
        Log.e("zjh", "2222值:" + this.crc16[1]);

        byte[] writeByte = byteMergerAll(mOrder4, endByte, this.crc16);  //最终要向串口写入的字节  8 + 150 + 2 = 160
        Log.e("zjh", "writeByte值:" + writeByte.length);

        if (outputStream != null) {
            try {
                outputStream.write(writeByte);
                getHandler().sendEmptyMessage(3);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Four-field "==" form of the CRC-framed write; apart from the separator and the missing name,
     * it matches the five-field version.
     */
    public void sendWriteOrder2(OutputStream outputStream, String EquipmentType, String DeviceId, String ProductId, String Mode) {

        String str = "==" + EquipmentType + "==" + DeviceId + "==" + ProductId + "==" + Mode + "==";//拼接字符串
        Log.e("zjh", "字符串:" + str);
        byte[] bytes = str.getBytes();
        Log.e("zjh", "长度:" + bytes.length);

        endByte = new byte[150];//给要写入帐号的byte数组分配150个字节

        System.arraycopy(bytes, 0, endByte, 0, bytes.length);
        Arrays.fill(endByte, bytes.length, 150, (byte) 0);//剩余的部分填0

        int crc16 = CRC_XModem(byteMergerAll(mOrder4, endByte));//CRC校验
        Log.e("zjh", "校验值:" + crc16);

        String crc16zhuan = Integer.toHexString(crc16);
        Log.e("zjh", "asd:" + crc16zhuan);
        if (crc16zhuan.length() == 3) {
            crc16zhuan = "0" + crc16zhuan;
        } else {
            if (crc16zhuan.length() == 2) {
                crc16zhuan = "00" + crc16zhuan;
            } else if (crc16zhuan.length() == 1) {
                crc16zhuan = "000" + crc16zhuan;
            }
        }
        if (crc16zhuan.length() == 4) {
            this.crc16[1] = (byte) Integer.parseInt(crc16zhuan.substring(0, 2), 16);
            this.crc16[0] = (byte) Integer.parseInt(crc16zhuan.substring(2, crc16zhuan.length()), 16);
        }
        Log.e("zjh", "1111值:" + this.crc16[0]);
        Log.e("zjh", "2222值:" + this.crc16[1]);

        byte[] writeByte = byteMergerAll(mOrder4, endByte, this.crc16);  //最终要向串口写入的字节  8 + 150 + 2 = 160
        Log.e("zjh", "writeByte值:" + writeByte.length);

        if (outputStream != null) {
            try {
                outputStream.write(writeByte);
                getHandler().sendEmptyMessage(3);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends the new chunk to the caller's buffer and tests the whole accumulated text. Parsing
     * depends on the caller passing the same StringBuffer each time, so text split across reads is
     * joined before the test.
     */
    public void FengYingorSiYIReadAccount(StringBuffer stringBuffer, String string) {
        try {
            stringBuffer.append(string);
            Log.e("zjh", "读取的值是" + stringBuffer.toString());
            String[] arr = stringBuffer.toString().split("==");
            String[] test = stringBuffer.toString().split("&&");
            // A split needs more than five parts to count as complete. Text starting with a
            // separator gives an empty element 0, so indices 3 and 4 are the third and fourth
            // fields.
            if (arr.length > 5) {
                finalA = arr;
                // The dialog has to be built on the UI thread, so it is posted through the static
                // activity held by DroidPlannerActivity; context is used for the builder.
                DroidPlannerActivity.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 通过AlertDialog.Builder这个类来实例化我们的一个AlertDialog的对象
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // 设置Content来显示一个信息
                        builder.setMessage("DeviceId:" + finalA[4] + "\n\nDeviceType:" + finalA[3]);
                        // 显示出该对话框
                        builder.show();
                    }
                });

                // Clearing the buffer after a match means the next read starts a fresh record
                // instead of matching the old one again.
                stringBuffer.setLength(0);
            } else if (test.length > 5) {
                finalA = test;
                DroidPlannerActivity.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 通过AlertDialog.Builder这个类来实例化我们的一个AlertDialog的对象
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // 设置Content来显示一个信息
                        builder.setMessage("DeviceId:" + finalA[4] + "\n\nDeviceType:" + finalA[3]);
                        // 显示出该对话框
                        builder.show();
                    }
                });
                stringBuffer.setLength(0);
            } else if (stringBuffer.toString().length() > 10000) {
                getHandler().sendEmptyMessage(4);
                stringBuffer.setLength(0);
            }
        } catch (Exception e) {

            // Any exception, such as a null activity, is printed and swallowed, so the caller's
            // read loop keeps going.
            e.printStackTrace();
        }

    }


    //通过串口连接写账号
    public void sendWriteOrder3(SerialPortConnection outputStream, String EquipmentType, String DeviceId, String ProductId, String Mode, String name) {

        String str = "&&" + EquipmentType + "&&" + DeviceId + "&&" + ProductId + "&&" + Mode + "&&" + name + "&&";
        Log.e("zjh", "字符串:" + str);
        byte[] bytes = str.getBytes();

        endByte = new byte[200];
        System.arraycopy(bytes, 0, endByte, 0, bytes.length);
        Arrays.fill(endByte, bytes.length, 200, (byte) 0);


        String bcc = getBCC(byteMergerAll(mOrder3, endByte));
        Log.e("zjh", "校验值:" + bcc);
        bccVerify[0] = (byte) Integer.parseInt(bcc, 16);
        byte[] writeByte = byteMergerAll(mOrder3, endByte, bccVerify);
        Log.e("zjh", "writeByte值:" + writeByte.length);

        if (outputStream != null) {
            outputStream.sendData(writeByte);

            getHandler().sendEmptyMessage(3);

        }
    }

    /**
     * Four-field "==" counterpart of the serial-connection write.
     */
    public void sendWriteOrder3(SerialPortConnection outputStream, String EquipmentType, String DeviceId, String ProductId, String Mode) {

        String str = "==" + EquipmentType + "==" + DeviceId + "==" + ProductId + "==" + Mode + "==";
        Log.e("zjh", "字符串:" + str);
        byte[] bytes = str.getBytes();;


        endByte = new byte[200];
        System.arraycopy(bytes, 0, endByte, 0, bytes.length);
        Arrays.fill(endByte, bytes.length, 200, (byte) 0);


        String bcc = getBCC(byteMergerAll(mOrder3, endByte));
        Log.e("zjh", "校验值:" + bcc);
        bccVerify[0] = (byte) Integer.parseInt(bcc, 16);
        byte[] writeByte = byteMergerAll(mOrder3, endByte, bccVerify);
        Log.e("zjh", "writeByte值:" + writeByte.length);

        if (outputStream != null) {
            outputStream.sendData(writeByte);

            getHandler().sendEmptyMessage(3);

        }
    }


    //合并多个byte数组为一个byte数组
    private static byte[] byteMergerAll(byte[]... values) {

        int length_byte = 0;
        for (int i = 0; i < values.length; i++) {
            length_byte += values[i].length;
        }
        byte[] all_byte = new byte[length_byte];
        int countLength = 0;
        for (int i = 0; i < values.length; i++) {
            byte[] b = values[i];
            System.arraycopy(b, 0, all_byte, countLength, b.length);
            countLength += b.length;

        }
        return all_byte;
    }

    //校验值计算 BCC校验
    public static String getBCC(byte[] bytes) {
        // XORs every byte into a one-byte accumulator starting at zero, so {0x12, 0x34} gives
        // 0x26. An empty array gives "00", because single hex digits are padded to two.
        byte BCC[] = new byte[1];
        for (int i = 0; i < bytes.length; i++) {  //BCC校验代码示例
            BCC[0] = (byte) (BCC[0] ^ bytes[i]);
        }
        String hexStr = Integer.toHexString(BCC[0] & 0xFF);
        if (hexStr.length() == 1) {
            hexStr = '0' + hexStr;
        }
        String result = "";
        return result + hexStr.toUpperCase();
    }

    //CRC-16/XModem校验
    public static int CRC_XModem(byte[] bytes) {
        // MSB-first CRC with initial value 0 and polynomial 0x1021. For each bit, the register
        // shifts left and takes the polynomial when its old bit 15 differs from the data bit.
        int crc = 0x00;           // initial value
        int polynomial = 0x1021;
        for (int index = 0; index < bytes.length; index++) {
            byte b = bytes[index];
            for (int j = 0; j < 8; j++) {
                boolean bit = ((b >> (7 - j) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                // Bits shifted above bit 15 are never read back and cannot change the lower bits,
                // so letting them pile up in the int does not alter the masked result.
                crc <<= 1;
                if (c15 ^ bit) crc ^= polynomial;
            }
        }
        crc &= 0xffff;
        return crc;
    }

}
