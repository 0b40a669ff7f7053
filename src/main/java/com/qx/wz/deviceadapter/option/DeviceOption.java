/*
 * Holds the connection settings for a device: context, disconnect time, retry count,
 * first-connect-failure action, a data-source code and an extra Bundle. Instances are made only
 * through the nested Builder, which passes itself to the protected constructor. Builder's type
 * parameter lets each setter return the subclass builder type, so subclass setters can be chained.
 * build checks that a context was given and fills in a default disconnect time when no limit was
 * set. Numeric fields left unset keep the value -1.
 */
package com.qx.wz.deviceadapter.option;

import android.content.Context;
import android.os.Bundle;

import com.qx.wz.utils.ObjectUtil;

public class DeviceOption {

    /**
     * 60 * 1000 = 60000. build uses it as the disconnect time when neither a disconnect time nor a
     * retry count was given.
     */
    public static final long NORMAL_TIME = 60 * 1000;
    /**
     * -1 marks a numeric setting as unset; build treats any negative value as unset.
     */
    protected static final int DEFAULT = -1;


    /**
     * The four action codes run from 0 to 3, and the firstConnectFailAction setter accepts only
     * this range.
     */
    public static final int DO_NOTHING = 0;

    public static final int TRY_CONNECT = 1;

    public static final int WAITING_DEVICE_ATTACH = 2;

    public static final int CONNECT_FAIL_DISCONNECT = 3;

    private Context context;
    private long disconnectTime;
    private int tryConnectCount;
    private int firstConnectFailAction;//第一次连接失败的行为
    private int mDatasSource;
    private Bundle mExtra;

    /**
     * The constructor only copies fields from the builder, and being protected lets subclasses
     * pass their own builder type.
     */
    protected DeviceOption(Builder builder) {
        this.context = builder.context;
        this.disconnectTime = builder.disconnectTime;
        this.tryConnectCount = builder.tryConnectCount;
        this.firstConnectFailAction = builder.firstConnectFailAction;
        this.mDatasSource = builder.dataSource;
        this.mExtra = builder.extra;
    }

    public Context getContext() {
        return this.context;
    }

    public long getDisconnectTime() {
        return this.disconnectTime;
    }

    public int getTryConnectCount() {
        return this.tryConnectCount;
    }


    public int getFirstConnectFailAction() {
        return this.firstConnectFailAction;
    }

    public int getDataSource(){
        return this.mDatasSource;
    }

    public Bundle getExtra(){
        return this.mExtra;
    }

    public String toString() {
        return "DeviceOption{context=" + this.context + ", disconnectTime=" + this.disconnectTime + ", tryConnectCount=" + this.tryConnectCount + ", firstConnectFailAction=" + this.firstConnectFailAction + ", mDatasSource=" + this.mDatasSource + ", mExtra=" + this.mExtra + "}";
    }

    /**
     * The setters use an unchecked cast to T, which assumes each subclass declares itself as T.
     */
    public static class Builder<T extends Builder> {
        protected Context context;
        protected long disconnectTime = DEFAULT;
        protected int tryConnectCount = DEFAULT;
        /**
         * If the setter is never called, the action is WAITING_DEVICE_ATTACH (2).
         */
        protected int firstConnectFailAction = WAITING_DEVICE_ATTACH;//第一次连接失败的行为;
        protected int dataSource = DEFAULT;
        private Bundle extra = null;

        public T context(Context context) {
            // The builder keeps the application context of the object passed in, not the object
            // itself.
            this.context = ObjectUtil.requireNonNull(context, "context == null").getApplicationContext();
            return (T) this;
        }

        public T disconnectTime(long disconnectTime) {
            this.disconnectTime = disconnectTime;
            return (T) this;
        }

        public T tryConnectCount(int tryConnectCount) {
            this.tryConnectCount = tryConnectCount;
            return (T) this;
        }
        public T dataSource(int dataSource){
            this.dataSource = dataSource;
            return (T)this;
        }
        public T extra(Bundle extra){
            this.extra = extra;
            return (T)this;
        }

        public T firstConnectFailAction(int firstConnectFailAction) {
            // For example, -1 is rejected with "< 0" and 4 with "> 3", while 0 to 3 are stored.
            if (firstConnectFailAction < 0) {
                throw new IllegalArgumentException("firstConnectFailAction < 0");
            } else if (firstConnectFailAction > CONNECT_FAIL_DISCONNECT) {
                throw new IllegalArgumentException("firstConnectFailAction > 3");
            } else {
                this.firstConnectFailAction = firstConnectFailAction;
                return (T) this;
            }
        }

        public DeviceOption build() {
            ObjectUtil.checkNonNull(this.context, "context == null");
            // Neither a disconnect time nor a retry count was given: fall back to the normal wait time
            if (this.disconnectTime < 0l && this.tryConnectCount < 0) {
                // Example: with both fields left at -1, disconnectTime becomes 60000 and
                // tryConnectCount stays -1. After tryConnectCount(3), disconnectTime stays -1.
                this.disconnectTime = NORMAL_TIME;
            }

            // The default is written into the builder itself, so building again from the same
            // builder keeps disconnectTime at 60000.
            return new DeviceOption(this);
        }
    }
}
