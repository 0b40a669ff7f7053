/*
 * Plain holder for a connected device's label, kind, info and detail, read and written through
 * getters and setters with no checks. The constructor sets the strings to empty and kind to 0, so
 * the getters return non-null values unless a setter stores null.
 */
package com.meldara.communication;

/**
 * 连接设备的信息。
 */
class DeviceEntry {
    /**
     * 连接设备的名称。
     */
    private String label;
    /**
     * 设备类别。
     */
    private int kind;
    /**
     * 连接设备的介绍信息。
     */
    private String info;
    private String detail;

    public DeviceEntry() {
        label = "";
        kind = 0;
        info = "";
        detail = "";
    }

    public String getLabel() {
        return this.label;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getKind() {
        return this.kind;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getInfo() {
        return this.info;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return this.detail;
    }
}
