/*
 * Declares one Retrofit endpoint that posts a NetRequestBean to the geolocation service path and
 * hands back a QxCall wrapping the NetResultBean reply.
 */
package com.qx.wz.nlp.api;

import com.qx.wz.nettime.network.adapter.QxCall;
import com.qx.wz.nlp.bean.NetRequestBean;
import com.qx.wz.nlp.bean.NetResultBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface NlpApi {

    /**
     * The bean goes into the form body as the single field "params", and the fixed header is
     * attached to every call.
     */
    @POST("rest/nlp.service.geolocation")
    @FormUrlEncoded
    @Headers("encrypt:0")
    QxCall<NetResultBean> sendData(@Field("params") NetRequestBean params);
}
