/*
 * Fetches the job list and the job track data from the server and reports results to a
 * caller-supplied Handler as Messages. Each method queues a Volley POST on Entity.executorService.
 * Its listener parses the JSON reply by its "code" field into JobInfoBean or TrackInfo objects.
 * The what values carry the outcome: 200 with a job list, 202 with a server message, 201, 300 with
 * a track list, 303 for a parse failure or track code 6, and 3 after a network error on the job
 * list.
 */
package com.bravinor.store.lib.com;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.VolleyError;
import com.bravinor.store.lib.http.VolleyListenerInterface;
import com.bravinor.store.lib.http.VolleyRequestUtil;
import com.bravinor.store.lib.util.api.Entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobInfo {

    private static final String TAG = "JobInfo";

    /**
     * currentIndex is handed back in arg2 of the success message, so the receiver can tell which
     * request the list answers.
     */
    public void requestJonInfo(final Context context, final Map<String, String> paraMap, final Handler handler, final int currentIndex) {

        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                VolleyRequestUtil.RequestPost(context, UrlConstants.URL_JOB_LIST, null, paraMap, null, new VolleyListenerInterface() {
                    @Override
                    public void onMySuccess(String result) {
                        Log.e(TAG, "onMySuccess: "+result );
                        try {
                            JSONObject json = new JSONObject(result);
                            int code = json.getInt("code");
                            if (code == 0) {
                                List<JobInfoBean> list = null;
                                // The totals and count are read once and copied into every
                                // JobInfoBean of this reply.
                                int total = json.getInt("count");
                                double tools_wa = json.getDouble("total_wa");
                                double tools_wd = json.getDouble("total_wd");
                                double tools_pv = json.getDouble("total_pv");
                                double tools_time = json.getDouble("total_ti");

                                JSONArray jsonArray = json.getJSONArray("value");
                                int length = jsonArray.length();
                                list = new ArrayList<JobInfoBean>(length);
                                // A JSONException from any element drops the whole list, and the
                                // catch below sends 303 instead.
                                for (int s = 0; s < length; s++) {
                                    JobInfoBean jobInfo = new JobInfoBean(jsonArray.getJSONObject(s), tools_wa, tools_wd, tools_pv, tools_time ,total);
                                    list.add(jobInfo);
                                }

                                // Success message: what 200, arg1 fixed at 6, arg2 the caller's
                                // index, obj a List<JobInfoBean>.
                                Message message = Message.obtain();
                                message.what = 200;
                                message.arg1 = 6;
                                message.arg2 = currentIndex;
                                message.obj = list;
                                handler.sendMessage(message);

                            }
                            // Codes 4 and 7 are checked separately from code 0; any code not
                            // covered sends no message at all.
                            if (code == 4) {
                                // The cast expects "value" to be a string here; any other type
                                // throws ClassCastException, which the generic catch turns into
                                // 303.
                                String code4 = (String) json.get("value");
                                Message message = Message.obtain();
                                message.what = 202;
                                message.obj = code4;
                                Log.e("ida", "code--4" + code4);
                                handler.sendMessage(message);
                            }
                            if (code == 7) {
                                Message message = Message.obtain();
                                message.what = 201;
                                handler.sendMessage(message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Message message = Message.obtain();
                            message.what = 303;
                            handler.sendMessage(message);
                        }catch (Exception e){
                            Message message = Message.obtain();
                            message.what = 303;
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // A network error sends empty message 3 after 2000 ms, which leaves any
                        // retry to the receiver.
                        handler.sendEmptyMessageDelayed(3, 2000);
                    }
                });
            }
        });
    }


    /**
     * Static, unlike requestJonInfo, and it replies under different what codes: 300 with the track
     * list, and 303 when the server returns code 6.
     */
    public static void requestJobTrackInfo(final Context context, final Map<String, String> paraMap, final Handler handler) {

        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                VolleyRequestUtil.RequestPost(context, UrlConstants.URL_JOB_TRACK, null, paraMap, null, new VolleyListenerInterface() {
                    @Override
                    public void onMySuccess(String result) {
                        Log.e(TAG, "requestJobTrackInfo---onMySuccess: "+result );
                        try {
                            JSONObject json = new JSONObject(result);
                            int code = json.getInt("code");
                            List<TrackInfo> list = null;
                            if (code == 0) {
                                JSONArray jsonArray = json.getJSONArray("value");
                                int length = jsonArray.length();
                                list = new ArrayList<TrackInfo>(length);
                                for (int s = 0; s < length; s++) {
                                    TrackInfo jobInfo = new TrackInfo(jsonArray.getJSONObject(s));
                                    list.add(jobInfo);
                                }

                                Message message = Message.obtain();
                                message.what = 300;
                                message.obj = list;
                                handler.sendMessage(message);

                            }
                            if (code == 6) {
                                Message message = Message.obtain();
                                message.what = 303;
                                handler.sendMessage(message);
                            }

                        } catch (JSONException e) {
                            // A malformed reply is only printed; the handler gets no message.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onMyError(final VolleyError error) {
                        // Network errors are only logged, and no message reaches the handler.
                        Log.e(TAG, "VolleyError: "+error );
                    }
                });
            }
        });
    }
}
