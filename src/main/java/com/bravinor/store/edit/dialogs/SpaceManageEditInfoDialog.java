/*
 * Shows a form for a plot's name, address and remark, sized to half the screen width. The form is
 * used to upload a new plot, to upload one that overwrites a plot by id, or to edit a stored
 * plot's info, and one of the three setters picks the mode before the dialog is shown. On OK, an
 * optional plot image is found and uploaded first, then the fields are gathered into a form body
 * and posted to the create or update endpoint. Each network call runs on Entity.executorService
 * and reports back through numbered messages to a main-looper handler, which updates views, hides
 * the loading dialog and chains the next step. On success the caller's handler gets code 204 and a
 * route-regain event is posted on EventBus before the dialog closes.
 */
package com.bravinor.store.edit.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bravinor.store.R;
import com.bravinor.store.edit.Beans.FileBean;
import com.bravinor.store.lib.com.GetFileUtils;
import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.coordinate.CoordinateUtil;
import com.bravinor.store.lib.ui.dialog.CustomDialog;
import com.bravinor.store.lib.ui.dialog.LoadingProgressDialog;
import com.bravinor.store.lib.util.DialogUtils;
import com.bravinor.store.lib.util.Utils;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.file.DirectoryPath;

import okhttp3.FormBody;
import okhttp3.MultipartBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers must use one of the setters before the dialog is shown, because onCreateDialog reads
 * cloudName and, in create mode, la and lo.
 */
public class SpaceManageEditInfoDialog extends DialogFragment implements View.OnClickListener {

    /**
     * True for both create setters and false for edit mode; it decides hints, the address lookup
     * and which request addSpace builds.
     */
    private boolean isCreate;
    private boolean cover;
    private Activity activity;
    private EditText etName;
    private EditText etAddress;
    private EditText etRemark;
    /**
     * Coordinates kept as text; getAddress parses them with Double.valueOf.
     */
    private String la, lo;
    private String type;
    private String cloudName, cloudAddress, cloudRemark, cloudPhotoUrl,cloudContacts;
    private LoadingProgressDialog loadingProgressDialog;
    private String title;

    private ImageView ivEditImg;
    private FileBean bean;
    private SharedPreferences sp;
    private String newImageUlr = "";
    /**
     * Plot data sent as the data field on create and on overwrite.
     */
    private String spaceData;
    private TextView tvAreaTitle;
    private String imgUrl;//sevlet返回的对应请求图片的url
    private ViewGroup parent;
    private String id;
    /**
     * Set by onClick when an id is present, then passed to addSpace, where it becomes the cover
     * field of update requests.
     */
    boolean isCorver;
    /**
     * Set only by setCreateSpaceParam2, where it sends a create through the update endpoint
     * instead of the create endpoint.
     */
    private boolean isEdit;

    /**
     * Caller's handler, told with code 204 once a create or edit succeeds.
     */
    private Handler activityHandler;

    /**
     * Runs on the main looper so worker threads can hand results to views and toasts. Codes: 0
     * address lookup failed, 1 address text, 2 update failed, 3 edit done, 4 server error text, 5
     * create failed, 6 create or overwrite done, 7 photo URL ready, 8 local image found, 500 reply
     * not parsable.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d("ida", "SpaceEditDialog--handler" + msg.what);
            switch (msg.what) {
                case 0:
                    Toast.makeText(activity, activity.getString(R.string.get_address_fail), Toast.LENGTH_SHORT).show();
                    if (isCreate)
                        etAddress.setHint(R.string.space_address);
                    break;
                case 1:
                    // The address arrives from getAddress with its commas already removed.
                    String address = (String) msg.obj;
                    etAddress.setText(address);
                    break;
                case 2:
                    showDialog(false, "");
                    Toast.makeText(activity, activity.getString(R.string.edit_detail_fail), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    showDialog(false, "");
                    success(activity.getString(R.string.edit_detail_success));
                    break;
                case 4:
                    showDialog(false, "");
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    showDialog(false, "");
                    Toast.makeText(activity, activity.getString(R.string.create_space_fail), Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    showDialog(false, "");
                    success(activity.getString(R.string.create_space_success));
                    break;
                case 7:
                    // obj is null when code 7 comes from the cloud branch of checkEditInput, so
                    // the form is then sent without a photo.
                    imgUrl = (String) msg.obj;
                    addSpace(isCorver);
                    break;
                case 8:
                    String imgPath = (String) msg.obj;
                    // The list entry is a file name; prefixing the saved-points directory gives
                    // the full path to upload.
                    sendSpaceImg(DirectoryPath.getSavepointsPath() + imgPath,isCorver);
                    break;
                case 500:
                    Toast.makeText(activity, activity.getString(R.string.parse_parameter_error), Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };


    /**
     * Creates the loading dialog lazily and drops it on hide, so the next show builds a new one;
     * the title only takes effect when a dialog is created. Hiding when none is shown does
     * nothing.
     */
    private void showDialog(boolean isShow, String title) {
        if (isShow) {
            if (loadingProgressDialog == null) {
                loadingProgressDialog = LoadingProgressDialog.newInstance(null, title, null);
            }
            loadingProgressDialog.show(getActivity().getSupportFragmentManager(), loadingProgressDialog.TAG);
        } else {
            if (loadingProgressDialog != null) {
                loadingProgressDialog.dismiss();
                loadingProgressDialog = null;
            }
        }
    }

    /**
     * Plain create mode. str holds la, lo, name and data at indices 0 to 3. bean and sp are
     * supplied only here, and they are needed after a successful create to store the new area id.
     */
    public void setCreateSpaceParam(Handler handler, String[] str, FileBean bean, SharedPreferences sp) {
        this.activity = getActivity();
        this.isCreate = true;
        this.type = "2";
        this.title = "创建地块:";
        this.la = str[0];
        this.lo = str[1];
        this.cloudName = str[2];
        this.spaceData = str[3];
        this.bean = bean;
        this.sp = sp;
        this.activityHandler = handler;
    }

    /**
     * Create mode that posts through the update endpoint with the given id, used to overwrite a
     * plot; str has the same layout as in setCreateSpaceParam.
     */
    public void setCreateSpaceParam2(Handler handler, String[] str, String id,boolean cover) {
        this.isEdit = true;
        this.activity = getActivity();
        this.isCreate = true;
        this.type = "2";

        this.title = "创建地块:";
        this.la = str[0];
        this.lo = str[1];
        this.cloudName = str[2];
        this.spaceData = str[3];
        this.id=id;
        this.cover=cover;
        this.activityHandler = handler;
    }

    /**
     * Edit mode. The existing values become field hints, so addSpace can fall back to them when a
     * field is left empty; isEdit stays false.
     */
    public void setEditSpaceInfoParam(Handler handler, ViewGroup viewGroup, String type, String id, String cloudName, String cloudAddress, String cloudRemark, String cloudPhotoUrl, String la, String lo, boolean cover, String cloudContacts) {
        this.isCreate = false;
        this.title = "修改地块信息:";
        this.activityHandler = handler;
        this.parent = viewGroup;
        this.type = type;
        this.id = id;
        this.cloudName = cloudName;
        this.cloudAddress = cloudAddress;
        this.cloudRemark = cloudRemark;
        this.cloudPhotoUrl = cloudPhotoUrl;
        this.la = la;
        this.lo = lo;
        this.cover=cover;
        this.cloudContacts=cloudContacts;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        activity = getActivity();
        // The activity window pans instead of resizing when the keyboard opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.item_space_manage_edit, parent, false);
        Dialog mDialog = new CustomDialog.Builder(activity).setContentView(contentView).create();

        etName = contentView.findViewById(R.id.et_space_manage_name);
        tvAreaTitle = contentView.findViewById(R.id.tv_area_title);
        // With '#' in the name, the third '#'-separated part plus '.bywp' becomes the hint, e.g.
        // 'a#b#c' gives 'c.bywp'. With fewer than three parts, no hint is set.
        if (cloudName.contains("#")) {
            String[] split = cloudName.split("#");
            if (split.length > 2) {
                String s = split[2];
                Log.e("ida", "上传的作业名称"+s);
                etName.setHint(s+".bywp");
            }
        } else {
            etName.setHint(cloudName);

        }
        etAddress = contentView.findViewById(R.id.et_space_manage_address);
        // Create mode starts the reverse-geocode lookup, and its result later fills the address
        // text through code 1.
        if (isCreate) {
            tvAreaTitle.setText(R.string.lot_upload);
            etAddress.setHint(R.string.space_address);
            getAddress();
        } else {
            tvAreaTitle.setText(R.string.modify_information);
            etAddress.setHint(cloudAddress);
        }
        if (isCreate) {
            etAddress.setHint(R.string.space_address);
            getAddress();

        } else {
            etAddress.setHint(cloudAddress);
        }

        etRemark = contentView.findViewById(R.id.et_space_manage_remark);
        // On edit the old remark is only a hint, so an untouched field stays empty and addSpace
        // leaves the remark out.
        if (!isCreate) {
            etRemark.setHint(cloudRemark);
        }
        contentView.findViewById(R.id.bt_spance_manage_edit_ok).setOnClickListener(this);
        contentView.findViewById(R.id.bt_spance_manage_edit_dismiss).setOnClickListener(this);
        contentView.findViewById(R.id.bt_spance_manage_edit_get_address).setOnClickListener(this);

        Window window = mDialog.getWindow();
        if (window != null) {
            // White, so the builder's empty message row above the fields is not see-through.
            window.setBackgroundDrawableResource(R.color.White);
            Display display = DialogUtils.getDisplay(getActivity());
            DisplayMetrics dm = new DisplayMetrics();
            display.getRealMetrics(dm);
            // Real metrics include the system bars, and the dialog takes half that width, e.g.
            // 1080 px gives 540.
            int widthPixels = dm.widthPixels;

            DisplayMetrics dm1 = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm1);

            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (widthPixels * 0.5);
            window.setAttributes(params);
        }

        return mDialog;

    }

    /**
     * Picks how the image step runs before addSpace. For a local area, a worker thread searches
     * the local image list and posts code 8 with the match. Otherwise, cloudEditType 0 posts code
     * 7 with no URL, and any other value only hides the loading dialog.
     */
    private void checkEditInput() {
        EntityState.getInstance();
        if (EntityState.isLocalArea) {
            Entity.executorService.execute(new Runnable() {
                @Override
                public void run() {
                    String imgPath = "";
                    GetFileUtils.getPngList();
                    String[] splitName = Utils.getValueStrings(cloudName);
                    for (int i = 0; i < EntityState.localSpacePng.size(); i++) {
                        String s = EntityState.localSpacePng.get(i);
                        String[] splitV = Utils.getValueStrings(s);
                        // Entries starting with '#cloud#' are skipped.
                        if (s.startsWith("#cloud#")) {
                            continue;
                        }
                        // An entry matches when its first part equals the name's first part, or
                        // when its first part equals the name's first part minus its last 3
                        // characters and its second part minus its last 4 characters equals the
                        // name's third part, e.g. 'plot.png' is cut to 'plot'. The second test
                        // needs the name's first part to have at least 3 characters and the name
                        // to have three parts. With no match, imgPath stays empty.
                        if (splitV[0].equals(splitName[0]) || (splitV[0].equals(splitName[0].substring(0, splitName[0].length() - 3))
                                && splitV[1].substring(0, splitV[1].length() - 4).equals(splitName[2]))) {
                            imgPath = EntityState.localSpacePng.get(i);
                            break;
                        }
                    }

                    Log.d("ida", "checkEditInput--imgPath" + imgPath);
                    if (imgPath != null) {
                        Message msg = Message.obtain();
                        msg.what = 8;
                        msg.obj = imgPath;
                        handler.sendMessage(msg);
                    }

                }
            });
        } else {
            EntityState.getInstance();
            Log.e("ida", "check" + EntityState.cloudEditType);
            EntityState.getInstance();
            if (EntityState.cloudEditType == 0) {
                Message msg = Message.obtain();
                msg.what = 7;
                handler.sendMessage(msg);
            } else {
                showDialog(false, "");
            }

        }
    }

    /**
     * Builds the form from the three fields and picks the endpoint, while empty records whether
     * any field was added. A name of 1 to 3 characters is rejected, e.g. 'abc' hides the loading
     * dialog, shows a toast and stops. A name of 4 or more is sent on create, or on edit when it
     * differs from cloudName. An empty name on create sends the hint instead.
     */
    private void addSpace(boolean isCorver) {
        Log.e("ida", "addSpace" + cloudAddress + cloudRemark);
        boolean empty = true;
        FormBody.Builder addBody = new FormBody.Builder();
        String name = etName.getText().toString();
        int count = name.length();
        if (count > 0) {
            if (count < 4) {
                showDialog(false, "");
                Toast.makeText(activity, "地块名称长度必须大于3", Toast.LENGTH_SHORT).show();
                return;
            } else if (isCreate) {
                addBody.add("name", name);
                empty = false;
            } else if (!name.equals(cloudName)) {
                addBody.add("name", name);
                empty = false;
            }

        } else if (!isCreate) {
            // 编辑时名称留空则保持原名称
        } else {
            addBody.add("name", etName.getHint().toString());
            empty = false;
        }

        String address = etAddress.getText().toString();
        Log.e("ida", "地址" + etAddress.getHint().toString());
        // An empty address is always sent, as the hint on edit and blank on create (its hint is
        // only the word), so the address field is present in every request.
        if (TextUtils.isEmpty(address)) {
            Log.e("ida", "address为空");
            addBody.add("address", isCreate ? "  " : etAddress.getHint().toString());
            empty = false;

        } else {
            Log.e("ida", "不为空的地址" + address);
            if (isCreate) {
                addBody.add("address", address);
                empty = false;
            }
            if (!isCreate) {
                addBody.add("address", address);
                empty = false;
            }
        }

        String remark = etRemark.getText().toString();
        // An empty remark on edit is left out so the server keeps the old remark; on create the
        // hint is sent only if it is not empty and not the field's word.
        if (TextUtils.isEmpty(remark)) {
            if (isCreate) {
                CharSequence hint = etRemark.getHint();
                if (!TextUtils.isEmpty(hint) && !getString(R.string.space_remark).contentEquals(hint)) {
                    addBody.add("remark", hint.toString());
                    empty = false;
                }
            }
        } else if (isCreate || !remark.equals(cloudRemark)) {
            addBody.add("remark", remark);
            empty = false;
        }

        if (empty) {
            dismiss();
        } else {
            // token and type go with every request this method sends.
            addBody.add("token", Entity.token);
            addBody.add("type", type);
            // Plain create: posts to the create endpoint with the plot data and, if one was
            // uploaded, the photo URL.
            if (isCreate && !isEdit) {
                Log.e("ida", "addBody===" + imgUrl);
                if (imgUrl != null)
                    addBody.add("photo", imgUrl);
                addBody.add("data", spaceData);
                sendCreateSpaceToCloud(addBody);
            }
            // Type 0 makes a successful reply post code 6, so the user sees the create message.
            if (isCreate&&isEdit) {
                //覆盖地块信息也使用编辑接口
                if (imgUrl != null)
                    addBody.add("photo", imgUrl);
                addBody.add("id",id);
                addBody.add("data", spaceData);
                addBody.add("cover",isCorver?"true":"false");
                sendEditInfoToCloud(addBody,0);
            }
            // Edit: type 1 makes a successful reply post code 3, the edit message.
            if (!isCreate) {
                Log.e("ida", "编辑地块");
                addBody.add("id", id);
                addBody.add("cover",isCorver?"true":"false");
                sendEditInfoToCloud(addBody,1);
            }
        }
    }

    /**
     * Uploads the file at imgPath, converted by Utils.bitmapToString, as the avatar form part. On
     * code 0 the reply's value is the image URL, posted as code 7 so addSpace runs. Any other code
     * shows the value as text, and an empty reply posts code 2.
     */
    private void sendSpaceImg(String imgPath,boolean isCorver) {

        // A path ending in 'SavedFiles/' names no file, so no image is uploaded and the form is
        // sent right away.
        if(imgPath.endsWith("SavedFiles/")){
            addSpace(isCorver);
            return;
        }
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {

                String bitmapString = Utils.bitmapToString(imgPath);
                MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("avatar", bitmapString)
                        .addFormDataPart("token", Entity.token).build();
                HttpUtil httpUtil = new HttpUtil();
                String result = httpUtil.sendImgPost(Entity.urlSpaceImg, body);

                if (TextUtils.isEmpty(result)) {
                    handler.sendEmptyMessage(2);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        int code = jsonObject.getInt("code");
                        Message msg;
                        if (code == 0) {
                            msg = Message.obtain();
                            msg.what = 7;
                            msg.obj = jsonObject.getString("value");
                            handler.sendMessage(msg);
                        } else {
                            msg = Message.obtain();
                            msg.what = 4;
                            msg.obj = jsonObject.getString("value");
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
     * Posts the create form. On code 0 the reply's value is the new area id, which is stored on
     * bean and committed to sp under the bean's name before code 6 is sent. Only
     * setCreateSpaceParam supplies bean and sp, and it is the one setter that leads here.
     */
    private void sendCreateSpaceToCloud(FormBody.Builder addBody) {
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtil httpUtil = new HttpUtil();

                String result = httpUtil.sendPost(Entity.urlSpaceCreate, addBody);
                Log.e("ida", "result" + result);
                if (TextUtils.isEmpty(result)) {
                    handler.sendEmptyMessage(5);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        int code = jsonObject.getInt("code");

                        Message msg;
                        if (code == 0) {
                            String id = jsonObject.getString("value");
                            bean.setAreaId(id);
                            // commit() writes synchronously, which blocks only this worker thread.
                            sp.edit().putString(bean.getName(), bean.getAreaId()).commit();
                            handler.sendEmptyMessage(6);

                        } else {
                            msg = Message.obtain();
                            msg.what = 4;
                            msg.obj=jsonObject.getString("value");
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
     * Static, so every instance of the dialog shares this time.
     */
    private static long lastClickTime;

    /**
     * Returns true when less than 1500 ms have passed since the last accepted click, and a
     * rejected click does not move the mark. E.g. after a click accepted at 10000 ms, a click at
     * 11000 is rejected (1000 < 1500) and one at 11600 is accepted (1600).
     */
    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * type selects the success code: 0 posts 6 for an overwrite during create, and 1 posts 3 for
     * an edit. An empty reply posts 2, a nonzero code posts the reply's value as text, and bad
     * JSON posts 500.
     */
    private void sendEditInfoToCloud(FormBody.Builder addBody,int type) {
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtil httpUtil = new HttpUtil();
                String result = httpUtil.sendPost(Entity.urlSpaceUpdate, addBody);

                if (TextUtils.isEmpty(result)) {
                    handler.sendEmptyMessage(2);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        int code = jsonObject.getInt("code");

                        Message msg;
                        if (code == 0) {

                            if(type==0){
                                handler.sendEmptyMessage(6);
                            }else{
                                handler.sendEmptyMessage(3);
                            }
                        } else {
                            msg = Message.obtain();
                            msg.what = 4;
                            msg.obj = jsonObject.getString("value");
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
     * Last step for codes 3 and 6; activityHandler must be non-null, and each of the three setters
     * sets it.
     */
    private void success(String tips) {
        Toast.makeText(activity, tips, Toast.LENGTH_SHORT).show();
        activityHandler.sendEmptyMessage(204);
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ROUTE_REGAIN));
        dismiss();
    }

    /**
     * Converts la and lo with CoordinateUtil.WGS84ToGcj02 and asks a reverse-geocoding web service
     * for the formatted address, putting the second converted value before the first in the
     * location parameter. Any exception, such as unparsable la or lo or a reply without regeocode,
     * posts code 0, the same as an empty reply.
     */
    private void getAddress() {
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    CoordinateUtil coordinateUtil = new CoordinateUtil();
                    double[] gcj02Coords = coordinateUtil.WGS84ToGcj02(Double.valueOf(la), Double.valueOf(lo));
                    HttpUtil httpUtil = new HttpUtil();
                    String url = "https://restapi.amap.com/v3/geocode/regeo?location=" + gcj02Coords[1] +
                            "," + gcj02Coords[0] + "&output=JSON&extensions=all&homeorcorp=2&roadlevel=1&key=YOUR_AMAP_KEY";

                    String result = httpUtil.sendGet(url);
                    if (TextUtils.isEmpty(result)) {
                        handler.sendEmptyMessage(0);
                    } else {
                        JSONObject jsonObject = new JSONObject(result);
                        String address = jsonObject.getJSONObject("regeocode").getString("formatted_address");
                        if (TextUtils.isEmpty(address))
                            handler.sendEmptyMessage(0);
                        else {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            // Commas are removed, e.g. 'A,B' becomes 'AB'.
                            msg.obj = address.contains(",") ? address.replace(",", "") : address;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    data.getExtras();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * OK starts the upload chain. Clicks within 1500 ms of the last accepted one are ignored, then
     * the loading dialog shows, and a non-null id sets isCorver so update requests send
     * cover=true.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_spance_manage_edit_dismiss:
                dismiss();
                break;
            case R.id.bt_spance_manage_edit_ok:
                Log.e("ida", "click_ok");
                if (isFastClick()) {
                    Log.e("ida", "isFastClick");
                    break;
                }
                showDialog(true, "上传中");

                if (id!=null){
                   isCorver=true;
                }
                checkEditInput();
                break;

            // Reruns the lookup, and the result replaces the address text through code 1.
            case R.id.bt_spance_manage_edit_get_address:
                getAddress();

            default:
                break;
        }
    }

}
