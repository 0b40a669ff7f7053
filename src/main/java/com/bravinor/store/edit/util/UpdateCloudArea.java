/*
 * Sends map data to a server from Entity.executorService and reports back through a caller's
 * Handler with numeric message codes. sendSpaceImg posts an image as a multipart form, editArea
 * posts an area's fields plus an optional JSON of current settings, and getInfo requests stored
 * area data; every request carries Entity.token. Each worker parses the reply as JSON and treats
 * "code" 0 as success; a different code sends the server's text with what = 4, and an empty reply
 * gets its own code. The Handler is called from the worker thread, and Android delivers the
 * message on the Handler's own looper.
 */
package com.bravinor.store.edit.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.util.Utils;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云端数据上传的管理类
 */

public class UpdateCloudArea {

    /**
     * The builders are static and shared; a second getInfo call before the worker
     * thread reads the field replaces the body the earlier task will post.
     */
    private static FormBody.Builder editBody;
    private static FormBody.Builder infoBody;

    /**
     * 上传地图图片，使用单独的sendImgPost方法
     */
    public static void sendSpaceImg(final String imgPath, final Handler handler) {
        Log.e("ida", "sendSpace" + imgPath);
        // The string returned for the image path is sent unchanged as the avatar form part; this
        // runs on the caller's thread before the task is queued.
        String base64 = Utils.bitmapToString(imgPath);
        final RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("avatar", base64)
                .addFormDataPart("token", Entity.token)
                .build();
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                String result = new HttpUtil().sendImgPost(Entity.urlSpaceImg, requestBody);
                // An empty or null reply posts what = 2 with no object. A parsed reply posts what
                // = 7 with "value" on code 0 and what = 4 with "value" on any other code. It posts
                // what = 500 when the text is not JSON or lacks "code" or "value", because getInt
                // and getString throw JSONException on a missing key.
                if (TextUtils.isEmpty(result)) {
                    handler.sendEmptyMessage(2);
                } else {
                    try {
                        Log.e("ida", "sendSpaceImg" + result);
                        JSONObject jsonObj = new JSONObject(result);
                        if (jsonObj.getInt("code") == 0) {//上传成功
                            Message msg = Message.obtain();
                            msg.what = 7;
                            msg.obj = jsonObj.getString("value");
                            handler.sendMessage(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 4;
                            msg.obj = jsonObj.getString("value");
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(500);
                    }
                }
            }
        });
    }

    /**
     * 地图编辑的异步请求
     */
    public static void editArea(String key, String type, final String data, String img, final Handler handler, String area, String speed, final boolean isSettPassin, Context context) {
        // A new builder is assigned on every call; the task posts the body built here.
        editBody = new FormBody.Builder();
        // The fields map positionally: img goes in photo, area in cover and speed in name, with
        // data sent as given.
        editBody.add("id", key);
        editBody.add("token", Entity.token);
        editBody.add("type", type);
        editBody.add("photo", img);
        editBody.add("data", data);
        editBody.add("cover", area);
        editBody.add("name", speed);
        // When isSettPassin is false, setts is the literal empty JSON object, so the field is
        // present either way.
        if (isSettPassin) {//关联设置数据
            JSONObject jo = new JSONObject();
            try {
                // Each value is read at call time from the ParamEntity and EntityState singletons
                // and stored as a string through the "" + concatenation; a JSONException is only
                // printed, and jo keeps whatever keys were put before it.
                jo.put("SW", "" + ParamEntity.getInstance(context).get_SPRAY_PAINTING());
                jo.put("SP", "" + ParamEntity.getInstance(context).get_SPEED_PLANNING());
                jo.put("HP", "" + EntityState.getInstance().yaw);//指向
                jo.put("IR", "" + ParamEntity.getInstance(context).getIsReverse());
                jo.put("OM", "" + ParamEntity.getInstance(context).getObstacleMethod());
                jo.put("WR", "" + ParamEntity.getInstance(context).getWorkSpaceZoom());
                jo.put("OE", "" + ParamEntity.getInstance(context).getObstacleZoom());
                jo.put("PN", "" + ParamEntity.getInstance(context).getStartPoint());
                jo.put("IS", "" + EntityState.getInstance().isSweep);//是否扫地
            } catch (JSONException e) {
                e.printStackTrace();
            }
            editBody.add("setts", jo.toString());
        } else {
            editBody.add("setts", "{}");
        }
        Log.e("ida", "edit" + speed);
        // The task captures this local reference instead of reading editBody when it runs, so a
        // second editArea call that reassigns the field before this task starts does not change
        // what this request posts.
        final FormBody.Builder body = editBody;
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                String result = new HttpUtil().sendPost(Entity.urlSpaceUpdate, body);
                // An empty reply posts 5, code 0 posts 6 with no object, and any other code posts
                // 4 with the reply's "value" text.
                if (TextUtils.isEmpty(result)) {
                    handler.sendEmptyMessage(5);
                } else {
                    try {
                        Log.e("ida", "editArea" + result);
                        JSONObject jsonObj = new JSONObject(result);
                        if (jsonObj.getInt("code") == 0) {//提交成功
                            handler.sendEmptyMessage(6);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 4;
                            msg.obj = jsonObj.getString("value");
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //获取作业区存储信息
    public static void getInfo(String id, String type, final Handler handler) {
        // Shared-field rule: overlapping calls share the latest builder.
        infoBody = new FormBody.Builder();
        infoBody.add("type", type);
        infoBody.add("id", id);
        infoBody.add("token", Entity.token);

        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                String result = new HttpUtil().sendPost(Entity.urlSpaceData, infoBody);
                // The codes match editArea except that success carries "value" as the object, the
                // failure text comes from "msg" instead of "value", and a JSON error posts 500.
                if (TextUtils.isEmpty(result)) {
                    handler.sendEmptyMessage(5);
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        if (jsonObj.getInt("code") == 0) {//获取成功
                            Message msg = Message.obtain();
                            msg.what = 6;
                            msg.obj = jsonObj.getString("value");
                            handler.sendMessage(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 4;
                            msg.obj = jsonObj.getString("msg");
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(500);
                    }
                }
            }
        });
    }

}
