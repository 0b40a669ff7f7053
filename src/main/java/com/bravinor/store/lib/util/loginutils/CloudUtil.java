/*
 * Logs in through HttpUtil.getToken and turns the JSON reply into an int status. The status is 1
 * for an empty reply and 400 for a literal "400" reply or a code other than "0". It is 2 when type
 * or value is empty, 21 on success and 3 on a JSON error. It is 30 for a type "5" account whose
 * auth is not "0". On code "0" it stores the token in Entity.token, saves the credentials through
 * ParamEntity, and sets Entity.type and Entity.GroupName from the account type.
 */
package com.bravinor.store.lib.util.loginutils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bravinor.store.lib.util.R;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.lib.util.unit.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudUtil {
    private HttpUtil util;

    public CloudUtil(){
        // The field is always null at construction, so every CloudUtil makes its own HttpUtil.
        if (util == null){
            util = new HttpUtil();
        }
    }


    public int getToken(Context context,String username, String pass) {
        try {
            String result = util.getToken(username, pass);
            // Only logs whether a reply arrived, not what it contains.
            Log.e("ida", "result---login---" + (TextUtils.isEmpty(result) ? "empty" : "received"));
            if (TextUtils.isEmpty(result)){
                return 1;
            }else if("400".equals(result)){
                return 400;
            }
            // code, value and type must be present. getString throws JSONException when one is
            // missing, which ends in the catch and a return of 3.
            JSONObject object = new JSONObject(result);
            String code = object.getString("code");
            String token = object.getString("value");
            String type = object.getString("type");
            // read so that a response without these fields fails as a JSON error
            object.getString("face_photo");
            // id_status is optional. When it is present, it must parse as an integer or the whole
            // call returns 3.
            if (object.has("id_status")){
                object.getInt("id_status");
            }
            String auth = "";
            if (object.has("auth")){
                auth = object.getString("auth");
            }
            if (code!=null){
                if (code.equals("0")){
                    // The token and credentials are stored before the type is checked. They stay
                    // stored even if a later step returns 2, 30 or 3.
                    Entity.token = token;
                    ParamEntity.getInstance(context).setLoginInfo(username,pass);
                    if (!TextUtils.isEmpty(type)){

                        // type must be numeric here; for example, "5" sets Entity.type to 5.
                        Entity.type = Integer.parseInt(type);
                        switch (type){
                            case "1":
                                Entity.GroupName = Entity.getString(context,R.string.type_government);
                                break;
                            case "2":
                                // factory_type is required for type "2". A value of 0 picks
                                // R.string.type_fly_control_factory, and any other value picks
                                // R.string.type_all_flight_factory.
                                int factory_type = object.getInt("factory_type");
                                if (factory_type==0){
                                    Entity.GroupName = Entity.getString(context,R.string.type_fly_control_factory);
                                }else {
                                    Entity.GroupName = Entity.getString(context,R.string.type_all_flight_factory);
                                }
                                break;
                            case "4":
                                Entity.GroupName = Entity.getString(context,R.string.type_plant_pro_team);
                                break;
                            case "5":
                                Entity.GroupName = Entity.getString(context,R.string.type_fly_hande);
                                // For type "5", a non-empty auth returns at once: "0" gives 21 and
                                // anything else gives 30, skipping the check below. An empty auth
                                // falls through to that check. For example, code "0" with type "5"
                                // and auth "1" stores the token and returns 30.
                                if (!TextUtils.isEmpty(auth)){
                                    switch (auth){
                                        case "0":
                                            Log.e("ida","都传了");
                                            return 21;
                                        default:
                                            Log.e("ida","认证信息不全");
                                            return 30;
                                    }
                                }
                                break;
                            case "6":
                                Entity.GroupName = Entity.getString(context,R.string.type_plant_pro_company);
                                break;
                            default:
                                Entity.GroupName = Entity.getString(context,R.string.type_unknown);
                                break;
                        }
                    }else {
                        return 2;
                    }
                    // Reached for every type except a type "5" reply that carries auth. A result
                    // of 21 means the login succeeded.
                    if (TextUtils.isEmpty(token)||TextUtils.isEmpty(type)){
                        return 2;
                    }else {
                        Entity.token = token;
                        ParamEntity.getInstance(context).setLoginInfo(username,pass);
                        return 21;
                    }
                }else {
                    // Any code other than "0" is reported the same way as a literal "400" reply.
                    return 400;
                }
            }else {
                //code is null
                Log.e("ida","code==null");
                return 3;
            }
        } catch (JSONException e) {
            Log.e("ida","json"+e.toString());
        }
        return 3;
    }
}
