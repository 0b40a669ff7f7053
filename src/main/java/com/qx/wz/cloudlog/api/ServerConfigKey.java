/*
 * Identifies a configuration by device id, app key and SDK type, with value equality so that it
 * can serve as a hash-map key. Any of the three strings may be null, and equals and hashCode treat
 * null the same way. The setters can change the fields after construction, which changes the hash,
 * so a key mutated after it is stored in a HashMap can no longer be found there.
 */
package com.qx.wz.cloudlog.api;

public class ServerConfigKey {

    private String deviceId;
    private String appKey;
    private String sdkType;

    /**
     * Leaves all three fields null, and any two keys built this way are equal to each other.
     */
    public ServerConfigKey() {
    }

    public ServerConfigKey(String deviceId, String appKey, String sdkType) {
        this.deviceId = deviceId;
        this.appKey = appKey;
        this.sdkType = sdkType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSdkType() {
        return sdkType;
    }

    public void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }

    /**
     * equals compares all three fields with nulls equal to nulls, and hashCode uses the same fields,
     * so equal keys land in the same hash bucket and lookups in a HashMap or HashSet find them.
     */
    @Override
    public boolean equals(Object object) {

        if (this == object)
            return true;

        if (null == object)
            return false;

        // Comparing exact classes rather than using instanceof means a subclass instance never
        // equals a ServerConfigKey, which keeps equals symmetric.
        if (getClass() != object.getClass())
            return false;

        ServerConfigKey other = (ServerConfigKey) object;

        if (null == this.deviceId) {
            if (null != other.getDeviceId())
                return false;
        } else if (!this.deviceId.equals(other.getDeviceId()))
            return false;

        if (null == this.appKey) {
            if (null != other.getAppKey())
                return false;
        } else if (!this.appKey.equals(other.getAppKey()))
            return false;

        if (null == this.sdkType) {
            if (null != other.getSdkType())
                return false;
        } else if (!this.sdkType.equals(other.getSdkType()))
            return false;

        return true;

    }

    @Override
    public int hashCode() {
        // Combines the fields with multiplier 31 from seed 17 and uses 0 for a null field; when
        // all three are null the result is 31 * (31 * (31 * 17)) = 506447.
        int result = 17;
        result = 31 * result + (null == deviceId ? 0 : deviceId.hashCode());
        result = 31 * result + (null == appKey ? 0 : appKey.hashCode());
        result = 31 * result + (null == sdkType ? 0 : sdkType.hashCode());
        return result;
    }
}
