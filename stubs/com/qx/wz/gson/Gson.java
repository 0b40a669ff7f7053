// Stands in for the SDK's shaded Gson: hands on to com.google.gson.Gson.
package com.qx.wz.gson;

public class Gson {

    private final com.google.gson.Gson mGson = new com.google.gson.Gson();

    public String toJson(Object src) {
        return mGson.toJson(src);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return mGson.fromJson(json, classOfT);
    }
}
