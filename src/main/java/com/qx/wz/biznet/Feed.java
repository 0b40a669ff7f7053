/*
 * Plain generic bean with setters for the JSON parser. Nothing here ties data to code 0, so
 * callers check the code before trusting data.
 */
package com.qx.wz.biznet;

/**
 * Reply of the REST API: code 0 is success, message tells why not, data is the payload.
 */
public class Feed<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public T getData() { return data; }
    public void setData(T data) { this.data = data; }
}
