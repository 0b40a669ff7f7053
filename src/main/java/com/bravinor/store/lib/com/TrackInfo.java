/*
 * Only a constructor that passes the JSON to the parent along with a fixed second argument of 0;
 * all fields and parsing are in the parent.
 */
package com.bravinor.store.lib.com;

import org.json.JSONException;
import org.json.JSONObject;

/** One point of a job's track as the cloud sends it; the same record as the job page's TrackInfo. */
public class TrackInfo extends com.bravinor.store.set.job.TrackInfo {

    public TrackInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject, 0);
    }
}
