/*
 * Immutable Bluetooth device options built only through the nested Builder, adding baud rates,
 * module, IC and serial path to the base DeviceOption. The private constructor copies each builder
 * field once.
 */
package com.qx.wz.deviceadapter.bluetooth;

import com.qx.wz.deviceadapter.option.DeviceOption;
import com.qx.wz.utils.ObjectUtil;

public class BtDeviceOption extends DeviceOption {

    /**
     * 蓝牙模块初始波特率
     */
    private int defaultBaudRate;
    /**
     * 蓝牙连接时切换后波特率
     */
    private int realBaudRate;
    private String module;
    private String ic;
    private String serialPath;

    private BtDeviceOption(Builder builder) {
        super(builder);
        defaultBaudRate = builder.defaultBaudRate;
        realBaudRate = builder.realBaudRate;
        module = builder.module;
        ic = builder.ic;
        serialPath = builder.serialPath;
    }

    public int getDefaultBaudRate() {
        return defaultBaudRate;
    }

    public int getRealBaudRate() {
        return realBaudRate;
    }

    public String getModule() {
        return module;
    }

    public String getIC() {
        return ic;
    }

    public String getSerialPath() {
        return serialPath;
    }

    @Override
    public String toString() {
        return "BtDeviceOption{" +
                " defaultbaudRate=" + defaultBaudRate +
                " realBaudRate=" + realBaudRate +
                " module=" + module +
                " IC=" + ic +
                " serialPath=" + serialPath +
                "} " + super.toString();
    }

    public static final class Builder extends DeviceOption.Builder<Builder> {

        /**
         * -1 marks a baud rate as unset; the setters reject any negative value, so -1 can only
         * come from this default.
         */
        private int defaultBaudRate = -1;
        private int realBaudRate = -1;
        private String module = "";
        private String ic = "";
        private String serialPath = "";

        public Builder defaultBaudRate(int baudRate) {
            if (baudRate < 0) {
                throw new IllegalArgumentException("baudRate < 0");
            }
            this.defaultBaudRate = baudRate;
            return this;
        }

        public Builder realBaudRate(int baudRate) {
            if (baudRate < 0) {
                throw new IllegalArgumentException("baudRate < 0");
            }
            this.realBaudRate = baudRate;
            return this;
        }

        /**
         * Unlike the baud-rate setters, the string setters accept null and overwrite the empty
         * default.
         */
        public Builder module(String module) {
            this.module = module;
            return this;
        }

        public Builder ic(String ic) {
            this.ic = ic;
            return this;
        }

        public Builder serialPath(String serialPath) {
            this.serialPath = serialPath;
            return this;
        }

        @Override
        public BtDeviceOption build() {
            ObjectUtil.checkNonNull(context, "context == null");
            if (disconnectTime < 0 && tryConnectCount < 0) {
                disconnectTime = NORMAL_TIME;
            }
            return new BtDeviceOption(this);
        }
    }
}
