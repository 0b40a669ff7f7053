/*
 * Blocking HTTP helpers that read a response body into one String: a GET with a 5-second connect
 * timeout, a GET with fixed headers, a form POST through a caller-supplied OkHttpClient, and a
 * POST of raw text to a fixed endpoint. Each reader joins lines with readLine, so line breaks are
 * dropped from the returned text. Failures show up in two ways: getResult and the OkHttp sendPost
 * return null, while sendGet and the one-argument sendPost return whatever was read before the
 * error, often an empty string. Every request runs on the calling thread until the exchange ends.
 */
package com.bravinor.store.lib.http;

import android.util.Log;

import com.android.volley.VolleyLog;
import com.bravinor.store.lib.cloud.CloudEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtil {
    /**
     * Returns null on any exception, including a connect timeout or an error status, because
     * HttpURLConnection.getInputStream throws IOException for those.
     */
    public String getResult(URL url) {
        InputStream inputStream = null;
        try {
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set; the read timeout stays at the connection default.
            urlConn.setConnectTimeout(5000);
            inputStream = urlConn.getInputStream();
            return getUpdataInfo(inputStream);
        } catch (Exception e) {
        }
        return null;
    }

    public String getUpdataInfo(InputStream is) throws IOException {
        StringBuilder builder = new StringBuilder();
        // InputStreamReader without a charset uses the platform default, which is UTF-8 on
        // Android.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        String line = "";
        // readLine strips line terminators, so a body of "a\nb" comes back as "ab".
        while ((line = bufferedReader.readLine()) != null)
            builder.append(line);
        // Closing the reader also closes the stream passed in.
        bufferedReader.close();
        return builder.toString();
    }


    /**
     * 向指定URL发送GET方法的请求
     *
     * @param url 发送请求的URL
     * @return URL 所代表远程资源的响应结果
     */
    public String sendGet(String url) {
        StringBuilder builder = new StringBuilder();
        String result = "";
        BufferedReader bufferedReader = null;
        URLConnection connection = null;
        try {
            // A malformed url throws here and is caught below, so the method returns "".
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            connection = realUrl.openConnection();
            // 设置通用的请求属性
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("content-type", "application/json");
            connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // 建立实际的连接
            connection.connect();
            // 定义 BufferedReader输入流来读取URL的响应
            bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
            result = builder.toString();
        } catch (Exception e) {
            // On failure the partial body, possibly empty, is returned instead of null, so callers
            // cannot tell an error apart from an empty response.
            showError(connection, url, null);
            e.printStackTrace();
            result = builder.toString();
        } finally {// 使用finally块来关闭输入流
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                // A failure while closing also resolves to the text read so far.
                result = builder.toString();
            }
        }
        return result;
    }

    public String sendPost(String url, String params, OkHttpClient okHttpClient) {
        try {
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            // params is expected as "k1=v1&k2=v2", and each pair is split on "=", so "id=7&name=a"
            // sends the fields id=7 and name=a. A value containing "=" keeps only the text before
            // its second "=", so "t=a=b" sends t=a. A pair with no "=" makes keyAndValue[1] throw
            // ArrayIndexOutOfBoundsException, which is not an IOException and reaches the caller.
            String[] strings = params.split("\\&");
            for (String str : strings) {
                String[] keyAndValue = str.split("=");
                for (int i = 0; i < keyAndValue.length; i++) {
                    // Every key and value is logged at error level under Volley's log tag.
                    Log.e(VolleyLog.TAG, "sendPost: " + keyAndValue[i]);
                }
                bodyBuilder.add(keyAndValue[0], keyAndValue[1]);
            }
            Request request = new Request.Builder()
                    .post(bodyBuilder.build())
                    .url(url)
                    .build();
            Response response = okHttpClient.newCall(request).execute();
            // A non-2xx response returns null; string() reads the whole body and closes it.
            if (response.isSuccessful()) {
                return response.body().string();
            }
        } catch (IOException e) {
        }
        return null;
    }

    private void showError(URLConnection connection, String url, String params) {
        if (connection != null) {
            Map<String, List<String>> stringListMap = connection.getHeaderFields();
            if (stringListMap.isEmpty()) {
                return;
            }
            Set<String> strings = stringListMap.keySet();
            for (String string : strings) {
                StringBuilder builder = new StringBuilder();
                List<String> headerString = stringListMap.get(string);
                for (String header : headerString) {
                    builder.append(header);
                }
            }
        }
    }

    /**
     * 向指定 URL 发送POST方法的请求
     *
     * @param params 发送请求的参数
     * @return 所代表远程资源的响应结果
     */
    public String sendPost(String params) {
        StringBuilder builder = new StringBuilder();
        String result = "";
        PrintWriter out = null;
        BufferedReader in = null;
        try {
            // This overload always posts to the track-upload endpoint under the cloud root and
            // ignores any caller URL.
            URL realUrl = new URL(CloudEntity.urlCloudRoot + "data/api/track/upload");
            // 打开和URL之间的连接
            URLConnection connection = realUrl.openConnection();
            // 设置通用的请求属性
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            connection.setRequestProperty("content-type", " application/json;charset=UTF-8");
            // 发送POST请求必须设置如下两行
            connection.setDoOutput(true);
            // Enabling output on the line above is what makes HttpURLConnection send a POST
            // instead of a GET.
            connection.setDoInput(true);
            // 获取URLConnection对象对应的输出流
            out = new PrintWriter(connection.getOutputStream());
            // 发送请求参数
            out.print(params);
            // flush输出流的缓冲
            out.flush();
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                builder.append(line);
            }
            result = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // As in sendGet, an error yields the partial body rather than null.
            result = builder.toString();
        } finally { // 使用finally块来关闭输出流、输入流
            try {
                // Each null check covers a failure that happened before that stream was opened;
                // out is closed before in.
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }
}
