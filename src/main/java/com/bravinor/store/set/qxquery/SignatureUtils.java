/*
 * Signs a form request with HMAC-SHA256 and posts it to a fixed host, handing the raw JSON reply
 * to a listener when its code is 0. The constructor signs the path /rest/<method>/sik/<appKey>,
 * the sorted parameters and a millisecond timestamp, then sends that same timestamp in a header.
 * Errors become toasts through a main-looper handler.
 */
package com.bravinor.store.set.qxquery;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.milafen.android.net.security.StringUtil;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The work happens in the constructor: it signs the request, posts it at once, and passes a
 * successful reply to the listener. The post blocks, so callers build the object off the main
 * thread.
 */
public class SignatureUtils   {
    /**
     * Used only to show toasts from the handler.
     */
    Context context;
    /**
     * Called on the constructing thread, with the whole response body, only when the reply's code
     * is 0.
     */
    public interface SignInfoListener{
        void signInfo(String accessInfo);
    }
    SignInfoListener signInfoListener;
    public SignatureUtils(Context context,String appKey, String appSecret,String httpMethod, Map<String, String> params,SignInfoListener listener) {
        this.context = context;
        String url = "/rest/" + httpMethod + "/sik/" + appKey;
        // Taken once so the signed time and the wz-acs-timestamp header are identical.
        String time = String.valueOf(System.currentTimeMillis());
        // The signature covers only the path, not the host, and travels as the _sign query
        // parameter.
        String signForm = "http://openapi.qxwz.com" + url + "?_sign=" + doHmacSHA2(url, params, appSecret, time);
        signInfoListener = listener;
        try {
            String accessInfo = doHttpPost(signForm,params,time);
            // Null means either a non-zero code, whose toast is already queued, or a reply with no
            // body; in both cases the listener is not called.
            if (accessInfo != null){
                signInfoListener.signInfo(accessInfo);
            }
        } catch (Exception e) {
            // Any failure in the post, such as network, JSON parsing or a missing "code" or
            // "message" field, ends here. The handler is a field initializer, so it is already set
            // even though it is declared below the constructor.
            handler.sendEmptyMessage(2);
        }
    }

    public String doHttpPost(String url,Map<String, String> params,String timestamp) throws Exception{
        HttpClient httpClient = HttpClients.createDefault();
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Accept-Encoding", "gzip, deflate");
        httpPost.setHeader("wz-acs-timestamp", timestamp);
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries with a null value are left out of the form body.
            if (entry.getValue() == null) {
                continue;
            }
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        HttpEntity entityRequest = new UrlEncodedFormEntity(pairs, "UTF-8");
        httpPost.setEntity(entityRequest);

        HttpResponse response = httpClient.execute(httpPost);
        HttpEntity entity = response.getEntity();

        if (entity != null) {
            String result = EntityUtils.toString(entity);
            JSONObject jsonObject = new JSONObject(result);
            // getInt and getString throw JSONException when the field is missing, which the
            // constructor's catch turns into message 2.
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            // On success the whole raw body is returned, not a single field.
            if (code == 0) {
                return result;
            }else {
                // A non-zero code posts message 1 and then falls through to return null.
                Message message1 = new Message();
                message1.what = 1;
                Bundle bundle = new Bundle();
                bundle.putInt("code",code);
                bundle.putString("message",message);
                message1.setData(bundle);
                handler.sendMessage(message1);
            }
        }
        return null;
    }

    /**
     * Toasts are shown through this handler on the main thread; message 1 carries the code and
     * message from the reply, message 2 marks an exception.
     */
    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Any other message number is ignored.
            switch (msg.what){
                case 1:
                    Bundle bundle = msg.getData();
                    int code = bundle.getInt("code");
                    String message = bundle.getString("message");
                    // The toast reads code and message joined by a comma, for example code 5 with
                    // message "x" shows "5,x".
                    Toast.makeText(context,code+","+message,Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(context,"接口异常!!!",Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    String sik = "sik";
    String sis = "sis";
    public  static String BIND = "findcm.dsk.bind"; // 绑定账号 apiMethod
    public  static String QUERYBYDEVICE = "findcm.dsk.queryByDevice"; // 查询绑定情况
    public  static String UNBIND = "findcm.dsk.unbind"; // 解除绑定

    /**
     * 生成HmacSHA2摘要加密后的摘要字符串。
     *
     * @param request
     *            按照签名要求设置的请求参数和参数值映射
     * @param appSecret
     *            共秘钥
     * @return 摘要字符串
     */
    public static <T> String doHmacSHA2(String url, Map<String, T> request, String appSecret, String time) {
        // The entries are copied into a list so sorting does not touch the caller's map.
        List<Map.Entry<String, T>> paramList = new ArrayList<Map.Entry<String, T>>(request.entrySet());
        // getBytes() with no argument uses the platform default charset, which is UTF-8 on
        // Android.
        SecretKeySpec signingKey = new SecretKeySpec(appSecret.getBytes(), "HmacSHA256");
        Charset charset = Charset.forName("UTF-8");
        Mac mac;
        try {
            mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
        } catch (NoSuchAlgorithmException e) {
            // Both failures are rethrown unchecked. The constructor calls this method outside its
            // try, so they propagate to whoever builds a SignatureUtils.
            throw new IllegalStateException(e.getMessage(), e);
        } catch (InvalidKeyException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        // The MAC input is the path, then each key followed by its value with no separator, then
        // the time. For path "/p" and params {b=2, a=1} the bytes fed are "/p", "a", "1", "b", "2"
        // and then the timestamp.
        if (null != url && url.length() > 0) {
            mac.update(url.getBytes(charset));
        }
        // Sorting by key makes the digest independent of the map's iteration order.
        Collections.sort(paramList, new MapEntryComparator<String, T>());
        for (Map.Entry<String, T> param : paramList) {
            byte[] key = param.getKey().getBytes(charset);
            T value = param.getValue();
            // For a collection value the key is repeated before every element: key "t" with [x, y]
            // feeds "tx" and then "ty". A null element contributes only the key.
            if (value instanceof Collection) {
                for (Object temp : (Collection) value) {
                    mac.update(key);
                    if (temp != null)
                        mac.update(temp.toString().getBytes(charset));
                }
            } else {
                // A null value still contributes its key.
                mac.update(key);
                if (value != null)
                    mac.update(value.toString().getBytes(charset));
            }

        }
        // A null or empty time adds nothing to the digest.
        if (null != time && time.length() > 0) {
            mac.update(time.toString().getBytes(charset));
        }
        // The raw digest bytes are returned as a hex string built by StringUtil.encodeHexStr.
        return StringUtil.encodeHexStr(mac.doFinal());
    }
}
