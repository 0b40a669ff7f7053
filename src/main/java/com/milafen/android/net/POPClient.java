/*
 * Turns annotated interfaces into HTTP API clients: getProxy makes a dynamic proxy whose handler
 * parses the @API, @APIParameter and @Cache annotations once, then converts every call into a
 * POPMessage. Each message runs in an HttpConnectRequestCallable, which is given the
 * FeedbackCallback, wrapped in a FutureTask on its own new thread. Synchronous calls reuse that
 * path and block on a latch until a callback fires or the policy timeout passes. The client works
 * on its own policy copy, completed from package info, and init creates the one shared instance.
 */
package com.milafen.android.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.milafen.android.cache.Cache;
import com.milafen.android.common.util.GenericsUtil;
import com.milafen.android.common.util.Ulog;
import com.milafen.android.net.annotation.API;
import com.milafen.android.net.annotation.APIParameter;
import com.milafen.android.net.connector.HttpConnectRequestCallable;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * POPClient
 * {@link com.milafen.android.net.POPClientPolicy} pop client policy
 */
public class POPClient {
    public static final String LOG_TAG = "POPClient";
    private String packageName;
    private String versionName;
    private String ua;
    public Context context;
    public POPClientPolicy policy;
    /**
     * Set once by init and never reset; later init calls with other arguments leave it unchanged.
     */
    public static POPClient INSTANCE;

    public static synchronized void init(Context context, POPClientPolicy policy) {
        if (INSTANCE == null) {
            INSTANCE = new POPClient(context, policy);
        }
    }

    public POPClient(Context context, POPClientPolicy policy) {
        // Keeps the application context rather than the passed one, so an Activity given here is
        // not held by the long-lived client.
        this.context = context.getApplicationContext();
        // Works on a clone, so later changes to the caller's policy do not reach this client;
        // clone takes serverHost from WzSdkSwitcher rather than from the given policy.
        this.policy = policy.clone();
        this.init();
    }

    private void init() {
        try {
            Cache.setCacheDir("POPLocation");
            Cache.supportMultiProcess(context);

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA |
                            PackageManager.GET_CONFIGURATIONS);

            packageName = packageInfo.packageName;
            versionName = packageInfo.versionName;
            // For example package com.example.app at version 2.1 gives the user agent
            // "POP_Android_SDK 1.0/com.example.app_2.1", which asyncSend passes to every request.
            ua = "POP_Android_SDK 1.0/" + packageName + "_" + versionName;
            // A signing key given in the policy wins; otherwise the package name's UTF-8 bytes are
            // used.
            if (policy.signingKey == null) {
                policy.signingKey = packageInfo.packageName.getBytes("UTF-8");
            }

            // appKey falls back to the manifest meta-data entry "com.milafen.api.appKey"; toString()
            // lets numeric values work too.
            if (policy.appKey == null) {
                ApplicationInfo ai = packageInfo.applicationInfo;
                if (ai.metaData != null) {
                    Object keyStr = ai.metaData.get("com.milafen.api.appKey");
                    if (keyStr != null) {
                        policy.appKey = keyStr.toString();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, so ua, versionName and the policy defaults may remain
            // null afterwards.
            Ulog.w(LOG_TAG, "POPClient.init Exception: " + e.getMessage());
        }
    }

    /**
     * Each call builds a new handler and so reparses the interface's annotations; returns null
     * instead of throwing when the proxy cannot be made, for example when clsAPI is not an
     * interface.
     */
    public <T> T getProxy(Class<T> clsAPI) {
        Ulog.i(LOG_TAG, "Get Proxy Object for " + clsAPI.getName());
        T result = null;
        try {
            result = (T) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[]{clsAPI},
                    new APIProxy(this, clsAPI));
        } catch (IllegalArgumentException iae) {
            Ulog.w(LOG_TAG, "POPClient.getProxy IllegalArgumentException: " + iae.getMessage());
        } catch (Exception e) {
            Ulog.w(LOG_TAG, "POPClient.getProxy RuntimeException: " + e.getMessage());
        }
        return result;
    }

    public <T> Future<T> asyncSend(POPMessage msg,
                                   Class<T> returnClass,
                                   FeedbackCallback<T> callback) {
        // Fills in the client policy only when the message has none, changing the passed message,
        // so by the time send reads the timeout msg.policy is set.
        if (msg.policy == null) {
            msg.policy = policy;
        }
        Callable<T> calling = new HttpConnectRequestCallable(msg,
                returnClass,
                callback,
                ua);
        // Starts one new thread per request, with no pool; the caller gets the FutureTask to read
        // the callable's result.
        FutureTask<T> future = new FutureTask<T>(calling);
        Thread t = new Thread(future);
        t.start();
        return future;
    }

    public <T> T send(POPMessage msg, Class<T> returnClass)
            throws InterruptedException, ExecutionException, TimeoutException {
        // The latch is released by the first callback that fires; Response carries the outcome
        // across threads, and a successful await makes its fields visible to this thread.
        final CountDownLatch counter = new CountDownLatch(1);
        final Response response = new Response();
        FeedbackCallback<T> callback = new FeedbackCallback<T>() {
            @Override
            public void feedbackHeader(String key, String value) {
            }

            @Override
            public void feedbackBody(T result) {
                response.result = result;
                counter.countDown();
            }

            @Override
            public void failed(Throwable transportError) {
                response.error = transportError;
                counter.countDown();
            }

            @Override
            public void cancelled() {
                // Cancellation sets neither field, so send then returns null rather than throwing.
                counter.countDown();
            }
        };
        long startTime = System.currentTimeMillis();
        this.asyncSend(msg, returnClass, callback);
        // After asyncSend the message always has a policy, so its timeout applies; with the
        // default policy this is 60000 ms.
        int timeOutMills = msg.policy == null ? this.policy.timeout : msg.policy.timeout;
        // On timeout the request thread is not stopped; its later callback just counts down a
        // latch nobody waits on.
        boolean timeout = !counter.await(timeOutMills, TimeUnit.MILLISECONDS);
        if (timeout) {
            Ulog.w(LOG_TAG, "Synchronous API [" + msg.name + "] send request timeout.");
            throw new TimeoutException("send msg timeout with "
                    + (System.currentTimeMillis() - startTime) + "ms");
        }
        // A reported transport error becomes the cause of an ExecutionException whose message
        // carries the elapsed milliseconds.
        if (response.error != null) {
            throw new ExecutionException("cost" + (System.currentTimeMillis() - startTime) + "ms",
                    response.error);
        }
        return (T) response.result;
    }

    private static final class AnnotationAPIParser {
        public static Map<Method, APIMethodDefination> parseDefinations(POPClientPolicy clientPolicy, Class<?> cls) {
            API cAPI = cls.getAnnotation(API.class);
            Map<Method, APIMethodDefination> result
                    = new LinkedHashMap<Method, APIMethodDefination>();

            // getDeclaredMethods sees only methods declared on cls itself, not those inherited
            // from superinterfaces, so those also get no definition.
            for (Method method : cls.getDeclaredMethods()) {
                if (!Modifier.isPublic(method.getModifiers())) continue;
                String api = null;
                String protocol = null;
                // Class-level @API supplies defaults; a non-empty method-level value or protocol
                // overrides each separately, e.g. class @API("user") with protocol "rest" plus a
                // method @API with empty value and protocol "binary" yields api "user", protocol
                // "binary".
                if (cAPI != null) {
                    api = cAPI.value();
                    if (cAPI.protocol() != null && cAPI.protocol().length() > 0) {
                        protocol = cAPI.protocol();
                    }
                }

                API mAPI = method.getAnnotation(API.class);
                if (mAPI == null) continue;
                if (mAPI.value() != null && mAPI.value().length() > 0) {
                    api = mAPI.value();
                }
                if (mAPI.protocol() != null && mAPI.protocol().length() > 0) {
                    protocol = mAPI.protocol();
                }
                APIMethodDefination defination = new APIMethodDefination();
                defination.api = api;
                defination.protocol = protocol;
                defination.method = method;

                Annotation[][] paramAnnotations = method.getParameterAnnotations();
                Class<?>[] paramClazzes = method.getParameterTypes();
                int len = paramClazzes.length;

                com.milafen.android.net.annotation.Cache cAnno = method.getAnnotation(com.milafen.android.net.annotation.Cache.class);
                if (cAnno != null) {
                    defination.cacheType = cAnno.value();
                    defination.cacheKeyParams = new ArrayList<Integer>(len);
                }

                if (paramAnnotations != null
                        && paramClazzes != null
                        && paramClazzes.length > 0) {

                    if (paramAnnotations.length != len) {
                        Ulog.w(LOG_TAG, method.getName()
                                + " paramAnnotations.length and args.length is not equale");
                        continue;
                    }

                    defination.paramNames = new LinkedHashMap<String, Integer>();
                    // Only the first @APIParameter on each parameter counts; parameters without
                    // one are not sent as body values, and a repeated name maps to the last such
                    // index.
                    for (int i = 0; i < len; i++) {
                        Annotation[] annotations = paramAnnotations[i];
                        for (Annotation a : annotations) {
                            if (APIParameter.class.equals(a.annotationType())) {
                                APIParameter p = (APIParameter) a;
                                defination.paramNames.put(p.value(), Integer.valueOf(i));
                                if (cAnno != null && p.cacheKey()) {
                                    defination.cacheKeyParams.add(Integer.valueOf(i));
                                }
                                break;
                            }
                        }
                    }
                    // a trailing FeedbackCallback parameter marks the method as asynchronous
                    if (FeedbackCallback.class.isAssignableFrom(paramClazzes[len - 1])) {
                        defination.ansyInvoke = true;
                    }
                }
                result.put(method, defination);
            }
            return result;
        }
    }

    /**
     * Handles every call on a proxy, including toString, equals and hashCode, which have no
     * definition and so throw InternalError.
     */
    private static class APIProxy implements InvocationHandler {
        private final POPClient client;
        private final Map<Method, APIMethodDefination> methodDefinations;

        public APIProxy(POPClient client, Class<?> cls) {
            this.client = client;
            this.methodDefinations = AnnotationAPIParser.parseDefinations(client.policy, cls);
        }

        private Object doInvoke(APIMethodDefination defination, Object proxy, Method method, Object[] args) throws Exception {
            // The message name is the resolved api string; each @APIParameter argument becomes a
            // body parameter in declaration order, keyed by its name.
            final POPMessage message = new POPMessage(client, defination.api);

            Map<String, Integer> paramDictionary = defination.paramNames;
            if (paramDictionary != null) {
                for (Map.Entry<String, Integer> entry : paramDictionary.entrySet()) {
                    message.bodyParam(entry.getKey(), args[entry.getValue()]);
                }
            }

            // The first argument that is a POPClientPolicy overrides the client policy for this
            // message only; otherwise asyncSend fills in the client's.
            if (args != null && args.length > 0) {
                for (Object arg : args) {
                    if (arg instanceof POPClientPolicy) {
                        message.policy((POPClientPolicy) arg);
                        break;
                    }
                }
            }

            // Only a positive cacheType, which needs @Cache, gives the message a cache type and
            // key.
            if (defination.cacheType > 0) {
                message.cacheType = defination.cacheType;
                message.cacheKey = cacheKey(defination, args);
            }

            // Protocol precedence: the annotation's protocol, then this call's policy, then the
            // client policy, "pb" by default.
            message.protocol = defination.protocol != null ? defination.protocol :
                    ((message.policy != null ? message.policy : client.policy).protocol);

            Class<?> returnClass = method.getReturnType();
            if (defination.ansyInvoke) {
                Ulog.w(LOG_TAG, "Asynchronous invoke " + method.getName());
                // The callback must be the last argument, matching the parser's check.
                FeedbackCallback callback = (FeedbackCallback) args[args.length - 1];
                if (Future.class.isAssignableFrom(returnClass)) {
                    // For a Future<T> return type the body class is T taken from the generic
                    // signature, and the caller gets the Future back.
                    returnClass = GenericsUtil.getMethodGenericReturnType(method, Future.class, 0);
                    return message.asyncSend(returnClass, callback);
                } else if (void.class.equals(returnClass)) {
                    message.asyncSend(returnClass, callback);
                    return null;
                } else {
                    message.asyncSend(returnClass, callback);
                    return null;
                }
            } else {
                Ulog.w(LOG_TAG, "Synchronous invoke " + method.getName());
                // Blocks the calling thread until the response, error or policy timeout, as in
                // POPClient.send.
                return message.send(returnClass);
            }
        }

        /**
         * Joins "api:" and the api name with each cache-key argument in parameter order, null
         * printing as "null"; e.g. api "user", indices [0, 2] and args ("a", 5, 7) give
         * "api:user|a|7".
         */
        private String cacheKey(APIMethodDefination defination, Object[] args) {
            StringBuilder builder = new StringBuilder();
            builder.append("api:").append(defination.api);
            if (defination.cacheKeyParams != null) {
                for (int i : defination.cacheKeyParams) {
                    builder.append('|').append(args[i]);
                }
            }
            return builder.toString();
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
            Ulog.w(LOG_TAG, "Start invoke " + method.getName());
            APIMethodDefination defination = methodDefinations.get(method);
            if (defination == null) {
                Ulog.w(LOG_TAG, method.getName() + " can not be proxy");
                throw new InternalError(method.getName() + " can not be proxy");
            } else {
                return doInvoke(defination, proxy, method, args);
            }
        }
    }

    /**
     * Per-method view of the annotations: api name, protocol, async flag, parameter name to
     * argument index, and cache settings.
     */
    static class APIMethodDefination {
        POPClientPolicy policy;
        Method method;
        String api;
        String protocol;
        boolean ansyInvoke = false;
        Map<String, Integer> paramNames;
        int cacheType;
        List<Integer> cacheKeyParams;

        @Override
        public String toString() {
            return " api [ name=" + api + "; method name=" + (method == null ? null : method.getName()) + " ]";
        }
    }

    /**
     * Mutable holder written by send's callback on the request thread and read by the waiting
     * thread after the latch.
     */
    public static class Response {
        Throwable error;
        Object result;
    }

}
