package com.qx.wz.util.internal;

import android.text.TextUtils;

import java.nio.ByteBuffer;

public class DataUtils {

    public static int toInt(String v) {
        // Empty, null, unparsable or out-of-range input all yield 0, so 0 cannot distinguish
        // failure from a real zero.
        if(TextUtils.isEmpty(v)) return 0;
        int value = 0;
        try {
            value = Integer.valueOf(v);
        }catch (Exception e){

        }
        return value;
    }


    /**
     * Null, empty or unparsable text all give 0.0.
     */
    public static double toDouble(String v) {
        if(TextUtils.isEmpty(v)){
            return 0.0;
        }
        double value = 0;
        try {
            value = Double.valueOf(v);
        }catch (Exception e){

        }
        return value;
    }


    public static float toFloat(String v) {
        if(TextUtils.isEmpty(v)){
            return 0;
        }
        float value = 0;
        try {
            value = Float.valueOf(v);
        }catch (Exception e){

        }
        return value;
    }



    /**
     * Overflowing text such as "9223372036854775808" fails to parse and yields 0.
     */
    public static long toLong(String v) {
        if(TextUtils.isEmpty(v)){
            return 0;
        }
        long value = 0;
        try {
            value = Long.valueOf(v);
        }catch (Exception e){

        }
        return value;
    }

    /**
     * 将 long 转换为 bytes 数组.
     *
     * @param x 数据
     * @return 字节数组
     */
    public static byte[] longToBytes(long x) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        // Absolute put keeps the position at 0; ByteBuffer's default big-endian order puts the
        // high byte first.
        buffer.putLong(0, x);
        return buffer.array();
    }

    /**
     * 将 int 转换为 bytes 数组.
     *
     * @param number 数据
     * @return 字节数组
     */
    public static byte[] intToByteArray(int number) {
        // Big-endian: 0x01020304 becomes {1, 2, 3, 4}, matching byteArrayToInt.
        return new byte[]{
                (byte) ((number >> 24) & 0xFF),
                (byte) ((number >> 16) & 0xFF),
                (byte) ((number >> 8) & 0xFF),
                (byte) (number & 0xFF)
        };
    }


    /**
     * 四位 bytes 数组转 int.
     *
     * @param bytes 数据
     * @return int
     */
    public static int byteArrayToInt(byte[] bytes) {
        return (bytes[0] & 0xFF) << 24 |
                (bytes[1] & 0xFF) << 16 |
                (bytes[2] & 0xFF) << 8 |
                (bytes[3] & 0xFF);
    }

    /**
     * 字节数组转 Long.
     *
     * @param bytes 字节数组
     * @return Long
     */
    public static long bytesToLong(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        // More than eight bytes overflows the buffer; fewer than eight leave getLong without
        // enough bytes and it throws.
        buffer.put(bytes, 0, bytes.length);
        buffer.flip();//need flip
        return buffer.getLong();
    }

    /**
     * 字节数组转十六进制字符串.
     *
     * @param byteArray 字节数组
     * @return 字符串
     */
    public static String bytesToHexadecimal(byte[] byteArray) {
        final StringBuilder hexString = new StringBuilder(2 * byteArray.length);
        for (final byte element : byteArray) {
            // Masking after the shift drops sign bits, so a byte -1 gives "ff".
            hexString.append("0123456789abcdef".charAt((element >> 4) & 0x0f))
                    .append("0123456789abcdef".charAt(element & 0x0f));
        }
        return hexString.toString();
    }


    /**
     * Socket类型，Socket数据的len，一个 long 值 和 Socket数据。 拼接成一个 Socket 数据包。
     *
     * @param type     Socket类型
     * @param dataLen  写在长度之后的 long 值
     * @param socketData 数据
     * @return Socket 数据包
     */

    public static byte[] getSocketData(int type, long dataLen, byte[] socketData) {
        byte[] typeBytes = intToByteArray(type);
        byte[] lenBytes = intToByteArray(socketData.length);
        byte[] dataLenBytes = longToBytes(dataLen);

        byte[] data = new byte[typeBytes.length + lenBytes.length + dataLenBytes.length + socketData.length];
        System.arraycopy(typeBytes, 0, data, 0, typeBytes.length);
        System.arraycopy(lenBytes, 0, data, typeBytes.length, lenBytes.length);
        System.arraycopy(dataLenBytes, 0, data, typeBytes.length + lenBytes.length, dataLenBytes.length);
        System.arraycopy(socketData, 0, data, typeBytes.length + lenBytes.length + dataLenBytes.length, socketData.length);
        return data;
    }
}
