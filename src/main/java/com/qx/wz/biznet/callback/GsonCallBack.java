/*
 * The target class is found by reflection on the subclass's generic superclass, so T must be fixed
 * by a subclass such as an anonymous class. Otherwise the JSON is parsed as Object.
 */
package com.qx.wz.biznet.callback;

import com.qx.wz.gson.Gson;
import com.qx.wz.net.okhttp3.Response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Parses the JSON reply into the type argument of the subclass, e.g. new GsonCallBack&lt;Feed&gt;(){}.
 */
public abstract class GsonCallBack<T> extends Callback<T> {

    @Override
    @SuppressWarnings("unchecked")
    public T parseResponse(Response response) throws Exception {
        String text = response.body() == null ? null : response.body().string();
        return (T) new Gson().fromJson(text, resultClass());
    }

    private Class<?> resultClass() {
        Type type = getClass().getGenericSuperclass();
        // Walks up through plain subclasses, e.g. B extends A extends GsonCallBack<Feed> reaches
        // GsonCallBack<Feed>. Past Object the superclass is null and the loop ends.
        while (!(type instanceof ParameterizedType) && type instanceof Class) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
            if (arg instanceof ParameterizedType) {
                // For GsonCallBack<Feed<User>> only Feed.class is kept, so the inner type argument
                // plays no part in parsing.
                return (Class<?>) ((ParameterizedType) arg).getRawType();
            }
        }
        return Object.class;
    }
}
