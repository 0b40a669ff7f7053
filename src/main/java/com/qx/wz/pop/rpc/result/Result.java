/*
 * Carries one API reply as an int code, a message and a typed payload. Callers build it with
 * whichever constructor fits and read it through plain getters and setters.
 */
package com.qx.wz.pop.rpc.result;

/**
 * Reply of a POP API: code 0 is success, message tells why not, data is the payload.
 */
public class Result<T> {
    private int code;
    private String message;
    private T data;

    public Result() {
    }

    public Result(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The payload-only constructor leaves code at 0, which the class comment names success, and
     * leaves message null.
     */
    public Result(T data) {
        this.data = data;
    }

    public Result(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public T getData() { return data; }
    public void setData(T data) { this.data = data; }

    @Override
    public String toString() {
        return "Result{code=" + code + ", message='" + message + "', data=" + data + '}';
    }
}
