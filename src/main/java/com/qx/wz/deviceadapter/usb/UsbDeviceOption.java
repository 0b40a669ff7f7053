/*
 * Immutable USB settings built through Builder on top of the base device options. The adapter uses
 * defaultBaudRate for first port setup and command sending, and realBaudRate afterwards when the
 * two differ. Module, chip and serial path names are carried alongside.
 */
package com.qx.wz.deviceadapter.usb;

import com.qx.wz.deviceadapter.option.DeviceOption;
import com.qx.wz.utils.ObjectUtil;

/**
 * USB 设备配置项
 *
 */
public class UsbDeviceOption extends DeviceOption {

    /**
     * 0 when the builder never set it.
     */
    private int defaultBaudRate = 0;

    private int realBaudRate = 0;

    private String module;

    private String ic;

    private String serialPath;

    private UsbDeviceOption(Builder builder) {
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
        return "UsbDeviceOption{" +
                " defaultbaudRate=" + defaultBaudRate +
                " realBaudRate=" + realBaudRate +
                " module=" + module +
                " IC=" + ic +
                " serialPath=" + serialPath +
                "} " +
                super.toString();
    }

    /**
     * Starts with 0 baud rates and empty strings; the string setters accept any value, including
     * null.
     */
    public static final class Builder extends DeviceOption.Builder<Builder> {

        private int defaultBaudRate = 0;

        private int realBaudRate = 0;

        private String module = "";

        private String ic = "";

        private String serialPath = "";

        public Builder() {
            super();
        }

        public Builder defaultBaudRate(int defaultBaudRate) {
            // Only negatives are rejected; 0 is allowed.
            if (defaultBaudRate < 0) {
                throw new IllegalArgumentException("baudRate < 0");
            }
            this.defaultBaudRate = defaultBaudRate;
            return this;
        }

        public Builder realBaudRate(int realBaudRate) {
            if (realBaudRate < 0) {
                throw new IllegalArgumentException("baudRate < 0");
            }
            this.realBaudRate = realBaudRate;
            return this;
        }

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
        public UsbDeviceOption build() {
            // A context is required. disconnectTime falls back to NORMAL_TIME only when both it
            // and tryConnectCount are negative: -1 and -1 gives NORMAL_TIME, while -1 and 3 keeps
            // -1.
            ObjectUtil.checkNonNull(context, "context == null");
            if (disconnectTime < 0 && tryConnectCount < 0) {
                disconnectTime = NORMAL_TIME;
            }

            return new UsbDeviceOption(this);
        }
    }
}
