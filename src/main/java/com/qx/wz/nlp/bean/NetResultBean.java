/*
 * Holds a parsed location reply: an int code, a message, and a DataBean with the position, address
 * and fix details. Setters let a JSON parser fill it, and anything missing from the reply stays at
 * its default: 0 for numbers, null for text and data.
 */
package com.qx.wz.nlp.bean;

/**
 * Reply of a network location request: code 0 with the position in data.
 */
public class NetResultBean {
    /**
     * Also 0 when the reply has no code key, so a missing code reads the same as success.
     */
    private int code;
    private String message;
    /**
     * Null unless the reply carries data, so check it before reading the position.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private double lat;
        private double lon;
        /**
         * Null when the reply has no address.
         */
        private String address;
        /**
         * accuracy and speed are floats, while lat, lon and alt are doubles.
         */
        private float accuracy;
        private double alt;
        private long timestamp;
        private float speed;

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLon() {
            return lon;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public float getAccuracy() {
            return accuracy;
        }

        public void setAccuracy(float accuracy) {
            this.accuracy = accuracy;
        }

        public double getAlt() {
            return alt;
        }

        public void setAlt(double alt) {
            this.alt = alt;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }
    }
}
