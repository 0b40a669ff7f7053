/*
 * Downloads the no-fly zones of a given type, writes them to a local file as text lines and hands
 * the same lines to DroidPlannerActivity.parseNoflyZoneData. The Volley listener parses the reply
 * and keeps the zones whose status is 0. It converts each zone's points to scaled integer
 * coordinates, overwrites the file, and then passes the list on. A non-zero reply code sends 404
 * to the handler; network and parse errors are only printed.
 */
package com.bravinor.store.lib.com;

import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.http.VolleyListenerInterface;
import com.bravinor.store.lib.http.VolleyRequestUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoFlyZone {
    public void updataNoflyFile(final DroidPlannerActivity dpApp, final Handler handler, final int type, final File file) throws JSONException, IOException {
        Map<String, String> map = new HashMap<>();
        map.put("type", String.valueOf(type));
        // type is sent as the request's only form field.
        VolleyRequestUtil.RequestPost(dpApp, UrlConstants.upLoadForbiddenZoneUrl, null, map, null, new VolleyListenerInterface() {
            @Override
            public void onMySuccess(String result) {

                // An empty reply is ignored without notifying the handler.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 0) {


                            // The whole reply is parsed before the file is opened, so a JSON
                            // error leaves the saved zones as they were.
                            JSONArray jsonArray = jsonObject.getJSONArray("value");
                            int length = jsonArray.length();
                            List<String> list = new ArrayList<>(length);
                            StringBuilder stringBuilder = new StringBuilder();

                            for (int i = 0; i < length; i++) {
                                // The builder is reused, and clearing it first keeps each line to
                                // its own zone's points.
                                stringBuilder.setLength(0);
                                JSONObject zoneJson = jsonArray.getJSONObject(i);
                                // Zones with any other status are skipped, but the index i still
                                // advances.
                                if (zoneJson.getInt("status") == 0) {
                                    // coords is itself a JSON array encoded as a string, so it is
                                    // parsed a second time.
                                    JSONArray coords = new JSONArray(zoneJson.getString("coords"));
                                    int coordCount = coords.length();
                                    for (int j = 0; j < coordCount; j++) {
                                        JSONObject coord = coords.getJSONObject(j);
                                        // Degrees are multiplied by 1E7 and truncated to int. For
                                        // example, lat 22.5 gives 225000000 and lng 113.9 gives
                                        // 1139000000; ±180 degrees gives ±1,800,000,000, which is
                                        // still inside the int range.
                                        stringBuilder.append((int) (1E7 * coord.getDouble("lat")));
                                        stringBuilder.append(",");
                                        stringBuilder.append((int) (1E7 * coord.getDouble("lng")));
                                        stringBuilder.append(",");
                                    }
                                    // Each line ends with the zone's position in the reply, not a
                                    // running count, so if zone 1 is skipped the lines end with 0
                                    // and 2. A one-point zone at index 0 gives
                                    // "225000000,1139000000,0\r\n".
                                    stringBuilder.append(i);
                                    stringBuilder.append("\r\n");
                                    String zone = stringBuilder.toString();
                                    list.add(zone);

                                }

                            }
                            // FileWriter replaces the file's previous contents.
                            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
                            for (String zone : list) {
                                bufferedWriter.write(zone);
                            }
                            bufferedWriter.flush();
                            bufferedWriter.close();
                            // The list is passed on only after the file has been written and
                            // closed, so the saved file matches what is handed over.
                            dpApp.parseNoflyZoneData(true,list,null,handler);
                        } else {
                            // A non-zero code leaves the file untouched and sends 404.
                            handler.sendEmptyMessage(404);


                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
            }
        });
    }


}
