/*
 * Holds one process-wide Retrofit that init builds from options, and makes API proxies from it.
 * Methods returning QxCall<T> are adapted so each request runs synchronously through QxCall.
 * Response bodies are parsed by fastjson into the declared type, and parameters other than String
 * are sent as JSON text. init must run before createApi, since retrofit is null until then.
 */
package com.qx.wz.nettime.biz;

import android.content.Context;

import com.qx.wz.external.fastjson.JSON;
import com.qx.wz.nettime.network.adapter.QxCall;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Builds the Retrofit APIs of the network location module: QxCall return types, form fields and
 * replies as JSON.
 */
public class NetBizCenter {

    /**
     * Created eagerly; it holds no state until init is called.
     */
    private static final NetBizCenter sInstance = new NetBizCenter();

    private volatile Retrofit retrofit;
    private volatile Options options;

    public static NetBizCenter getInstance() {
        return sInstance;
    }

    /**
     * Rebuilds Retrofit on every call, and proxies made earlier keep the old instance. Retrofit's
     * builder rejects a null baseUrl or one that does not end in a slash.
     */
    public synchronized void init(Options options) {
        this.options = options;
        retrofit = new Retrofit.Builder()
                .baseUrl(options.baseUrl)
                .addCallAdapterFactory(new QxCallAdapterFactory())
                .addConverterFactory(new JsonConverterFactory())
                .build();
    }

    public Object createApi(Class<?> api) {
        // Returns Retrofit's proxy for the interface, which the caller casts to its API type.
        return retrofit.create(api);
    }

    /**
     * Builder-style settings stored by init; only baseUrl is read in this class.
     */
    public static class Options {
        private String appKey;
        private String appSecret;
        private Context context;
        private String deviceId;
        private String deviceType;
        private String baseUrl;

        public Options setAppKey(String appKey) { this.appKey = appKey; return this; }
        public Options setAppSecret(String appSecret) { this.appSecret = appSecret; return this; }
        public Options setContext(Context context) { this.context = context; return this; }
        public Options setDeviceId(String deviceId) { this.deviceId = deviceId; return this; }
        public Options setDeviceType(String deviceType) { this.deviceType = deviceType; return this; }
        public Options setBaseUrl(String baseUrl) { this.baseUrl = baseUrl; return this; }
    }

    private static final class QxCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Returns null for any return type that is not a parameterized QxCall, so Retrofit
            // falls back to its other adapters. QxCall<Foo> is taken; a raw QxCall or Call<Foo> is
            // not.
            if (getRawType(returnType) != QxCall.class || !(returnType instanceof ParameterizedType)) {
                return null;
            }
            // The type argument becomes the body type: Foo for QxCall<Foo>, and also Foo for
            // QxCall<? extends Foo>.
            final Type bodyType = getParameterUpperBound(0, (ParameterizedType) returnType);
            return new CallAdapter<Object, QxCall<Object>>() {
                @Override
                public Type responseType() {
                    return bodyType;
                }

                @Override
                public QxCall<Object> adapt(Call<Object> call) {
                    // Wraps the call without starting it; the request runs only when
                    // QxCall.execute is called.
                    return new QxCall<>(call);
                }
            };
        }
    }

    private static final class JsonConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody value) throws java.io.IOException {
                    try {
                        // Parses the whole body text into the declared type, such as a Foo for
                        // QxCall<Foo>; the finally block closes the body even when parsing throws.
                        return JSON.parseObject(value.string(), type);
                    } finally {
                        value.close();
                    }
                }
            };
        }

        @Override
        public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Declining String leaves Retrofit's built-in toString conversion in charge, so the
            // string abc goes out as abc and not as JSON with quotes.
            if (type == String.class) {
                return null;
            }
            return new Converter<Object, String>() {
                @Override
                public String convert(Object value) {
                    // Serves field, query, path and similar values of other types: an Integer 5 is
                    // sent as 5, and a List of 1 and 2 as [1,2].
                    return JSON.toJSONString(value);
                }
            };
        }
    }
}
