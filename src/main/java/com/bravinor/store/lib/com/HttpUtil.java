/*
 * Blocking HTTP helpers over one OkHttpClient per instance, with an 8-second connect timeout and
 * no retry on connection failure. Every method calls execute(), so it holds the calling thread
 * until the reply arrives and has to run off the main thread. The String-returning methods give
 * the body on a 2xx reply and null on an I/O error or any other status.
 */
package com.bravinor.store.lib.com;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtil {
    OkHttpClient okHttpClient;

    public HttpUtil() {
        //初始化okHttpClient
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();
    }

    public String sendPost(String url,String requestBody){
       try {
           FormBody.Builder builder = new FormBody.Builder();
           // Turns "a=1&b=2" into the form fields a=1 and b=2. Every pair needs an "=": "flag"
           // alone throws ArrayIndexOutOfBoundsException, which escapes because only IOException
           // is caught. In "a=b=c" only "b" is kept as the value, and values are not URL-decoded.
           String body[] = requestBody.split("\\&");
           for (String parmater : body){
               String parms[] = parmater.split("=");
               builder.add(parms[0], parms[1]);
           }
           Request request = new Request.Builder()
                   .post(builder.build())
                   .url(url)
                   .build();
           Response response = okHttpClient.newCall(request).execute();
           if(response.isSuccessful()){
               return response.body().string();
           }
       }catch (IOException e){

       }
        return null;
    }
    public String sendGet(String url) {
        String strResult = null;
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful() && response.body()!=null) {
                strResult = response.body().string();
            }
        } catch (IOException e) {

        }
        return strResult;
    }

    public String sendPost(String url,FormBody.Builder formBodyBuild) {
        String strResult = null;
        try{
            Response response = okHttpClient.newCall(new Request.Builder()
                    .post(formBodyBuild.build())
                    .url(url)
                    .build()).execute();
            // The body is read before the status is checked, so a non-2xx reply is consumed and
            // then returned as null.
            String responeStr = response.body().string();
            if (response.isSuccessful() && response.body()!= null) {
                strResult = responeStr;
            }
        }catch (IOException e){

        }
        return strResult;
    }
    public Response sendPost1(String url,FormBody.Builder formBodyBuild) {
        try{
            Response response = okHttpClient.newCall(new Request.Builder()
                    .post(formBodyBuild.build())
                    .url(url)
                    .build()).execute();

            Log.e("ida","resettt" + response.isSuccessful());
            // The caller receives the open Response and is responsible for reading and closing its
            // body; null means the request failed with an IOException.
            return response;
        }catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes any prebuilt RequestBody; I/O errors are logged under "ida" and give null.
     */
    public String sendImgPost(String url, RequestBody body) {
        String strResult = null;
        try {
            Response response = okHttpClient.newCall(new Request.Builder().post(body).url(url).build()).execute();
            if (response.isSuccessful() && response.body() != null) {
                strResult =  response.body().string();
            }
        } catch (IOException e) {
            Log.e("ida","SendImgPost" + e.toString());
        }
        return strResult;
    }

}
