/*
 * Holds the device id, app key and SDK type that together identify one config entry, with
 * value-based equals and hashCode so it can serve as a map key. All three fields are mutable
 * through setters.
 */
package com.qx.wz.pop.rpc.dto;

public class ServerConfigKey {
    private String deviceId;
    private String appKey;
    private String sdkType;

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
     * equals is overridden together with hashCode, so two equal keys land in the same bucket of a
     * HashMap or HashSet.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // An exact class match rather than instanceof, so an instance of a subclass never equals a
        // plain ServerConfigKey.
        if (getClass() != o.getClass()) {
            return false;
        }
        ServerConfigKey other = (ServerConfigKey) o;
        // A null field equals only a null field on the other key; each of the three fields is
        // checked this way in turn.
        if (deviceId == null) {
            if (other.getDeviceId() != null) {
                return false;
            }
        } else if (!deviceId.equals(other.getDeviceId())) {
            return false;
        }
        if (appKey == null) {
            if (other.getAppKey() != null) {
                return false;
            }
        } else if (!appKey.equals(other.getAppKey())) {
            return false;
        }

        if (sdkType == null) {
            if (other.getSdkType() != null) {
                return false;
            }
        } else if (!sdkType.equals(other.getSdkType())) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields with the factor 31, null counting as 0; with all three null: 1 -> 31
        // -> 961 -> 29791. Changing a field after the key is put into a hash map changes this
        // value, so the entry can no longer be found.
        int result = 1;
        result = 31 * result + (deviceId == null ? 0 : deviceId.hashCode());
        result = 31 * result + (appKey == null ? 0 : appKey.hashCode());
        result = 31 * result + (sdkType == null ? 0 : sdkType.hashCode());
        return result;
    }
}
