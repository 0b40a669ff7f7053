/*
 * Dialog fragment that lets the user pick up to three images and upload them one after another as
 * multipart forms. Tapping an image view clears the matching Entity.img field and launches the
 * gallery picker on the host activity. It also starts a 500 ms poll that waits for that field to
 * hold a path, then decodes the file and shows it in that slot. Confirming uploads the first
 * bitmap, and each success message carries the current num code, which moves the chain on to the
 * second and third bitmaps and ends with a toast. editStringJoinDialog must be called before the
 * dialog is shown, because the context it stores backs the permission check and every toast.
 */
package com.bravinor.store.set.account;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.util.DialogUtils;
import com.bravinor.store.lib.util.Utils;
import com.bravinor.store.lib.util.api.Entity;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPictureDialog extends DialogFragment implements View.OnClickListener {
    private ViewGroup parent;
    private Context context;
    private Activity activity;
    private ImageView ivUpload1;
    private ImageView ivUpload2;
    /**
     * Decoded previews of the picked images. Only non-null ones are uploaded, and while bitmap1 is
     * null the confirm button does nothing.
     */
    private Bitmap bitmap1;
    private Bitmap bitmap2;
    private Bitmap bitmap3;

    private ImageView ivUpload3;
    private String imgPath1;
    private String imgPath2;
    private String imgPath3;
    /**
     * Message code sent on each successful upload. It is 107 for the first upload and is raised to
     * 108 and then 109 by the handler as the chain moves on.
     */
    private int num = 107;

    public void editStringJoinDialog(ViewGroup parent, Context context) {
        this.parent = parent;
        this.context = context;
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates
     * this fragment; background upload results and poll hits reach the views through it. Codes 0
     * to 2 load a picked image into its slot, 10 reports an empty server reply, and 107 to 109
     * drive the upload chain.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("ida","msg"+msg.what);
            switch (msg.what){
                case 0:
                    imgPath1  = Entity.img1;
                    bitmap1 = getBitmap(imgPath1);
                    ivUpload1.setImageBitmap(bitmap1);
                    break;
                case 1:
                    imgPath2=Entity.img2;
                    bitmap2 = getBitmap(imgPath2);
                    ivUpload2.setImageBitmap(bitmap2);
                    break;
                case 2:
                    imgPath3=Entity.img3;
                    bitmap3 = getBitmap(imgPath3);
                    ivUpload3.setImageBitmap(bitmap3);
                    break;
                case 10:
                    Toast.makeText(context,R.string.error_connecting_to_server,Toast.LENGTH_SHORT).show();
                    break;
                case 107:
                    // num is raised before uploading, so the next success sends 108. For example,
                    // after the front image succeeds num goes from 107 to 108, and the reverse
                    // upload's success lands in case 108. If bitmap2 is null the chain stops here
                    // and no toast is shown.
                    num++;
                    if (bitmap2 != null){
                        upload(bitmap2,1);
                    }
                    break;
                case 108:
                    // num becomes 109, so a successful credential upload lands in case 109 and
                    // shows the finished toast.
                    num++;
                    if (bitmap3 != null){
                        upload(bitmap3,2);
                    }
                    break;
                case 109:
                    Toast.makeText(context,R.string.upload_image,Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    /**
     * Decodes the file with sample size 6, so the image is subsampled in each dimension and the
     * bitmap uses far less memory than a full decode. The bounds-only flag is cleared before
     * decoding, so a real bitmap is returned rather than just its size.
     */
    private Bitmap getBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true ;
        options.inSampleSize = 6;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Polls every 500 ms until Entity.img1 is non-empty. It reposts itself before checking, so the
     * removeCallbacks right after sending message 0 cancels that fresh repost and ends the loop.
     * task1 and task2 do the same for img2 and img3 with messages 1 and 2.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 500);
            if (!Entity.img1.equals("")) {
                handler.sendEmptyMessage(0);
                handler.removeCallbacks(task);
            }
        }
    };


    private Runnable task1 = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 500);
            if (!Entity.img2.equals("")) {
                handler.sendEmptyMessage(1);
                handler.removeCallbacks(task1);
            }
        }
    };

    private Runnable task2 = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 500);
            if (!Entity.img3.equals("")) {
                handler.sendEmptyMessage(2);
                handler.removeCallbacks(task2);
            }
        }
    };



    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Display display = DialogUtils.getDisplay(getActivity());
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getRealMetrics(displayMetrics);
            // The width comes from the real display size, so a display 1080 px wide gives a dialog
            // 648 px wide (60%).
            int width = displayMetrics.widthPixels;

            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);


            // A transparent window background means only the inflated layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            //宽度设置给视图
            params.width = (int) (width * 0.6);
            window.setAttributes(params);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cached for the permission request in selectPicture.
        activity = getActivity();
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_upload_layout, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        ivUpload1 = view.findViewById(R.id.iv_upload1);
        ivUpload2 = view.findViewById(R.id.iv_upload2);
        ivUpload3 = view.findViewById(R.id.iv_upload3);
        ivUpload1.setOnClickListener(this);
        ivUpload2.setOnClickListener(this);
        ivUpload3.setOnClickListener(this);
        view.findViewById(R.id.upload_ok).setOnClickListener(this);
        view.findViewById(R.id.upload_cancel).setOnClickListener(this);
    }

    private void selectPicture(int type) {
        // requestPermissions only asks and does not wait, so the picker below launches at once
        // whether or not permission is granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }

        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Clearing the slot's path first stops the poll started in onClick from firing on an older
        // value.
        if (type == 0) {
            Entity.img1="";
        } else if (type == 1) {
            Entity.img2="";
        } else if (type == 2) {
            Entity.img3="";
        }
        // Launched from the host activity with a request code equal to the slot (0, 1 or 2), so
        // the result goes to that activity and not to this fragment.
        getActivity().startActivityForResult(pickIntent, type);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any poll still pending so it cannot touch the views after the fragment is
        // destroyed.
        handler.removeCallbacks(task);
        handler.removeCallbacks(task1);
        handler.removeCallbacks(task2);

    }

    /**
     * Builds the form on the calling thread and sends it on Entity.executorService. The response
     * is reported only through handler messages.
     */
    private void upload(Bitmap data,int type) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        builder.addFormDataPart("avatar",Utils.Bitmap2StrByBase64(data));

        builder.addFormDataPart("token", Entity.token);
        // Types 0, 1 and 2 map to front, reverse and credential.
        if (type == 0) {
            builder.addFormDataPart("type", "front");

        }
        if (type == 1) {
            builder.addFormDataPart("type", "reverse");

        }
        if (type == 2){
            builder.addFormDataPart("type", "credential");
        }
        RequestBody body = builder.build();
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtil httpUtil = new HttpUtil();
                String  rescontext = httpUtil.sendImgPost(Entity.urlUploadCard,body);
                Log.e("ida","上传身份证正面"+rescontext);
                // An empty or null reply shows the connection-error toast through code 10.
                if (TextUtils.isEmpty(rescontext)){
                    handler.sendEmptyMessage(10);
                    return;
                }
                try {
                    JSONObject  jsonObject = new JSONObject(rescontext);
                    Log.e("ida","上传图片的结果"+jsonObject);
                    // Only code 0 moves the chain on. num is read here, after the main thread has
                    // already raised it for this step. Any other code, or JSON that fails to
                    // parse, ends the chain with no message.
                    if (jsonObject.getInt("code") == 0){
                        handler.sendEmptyMessage(num);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_cancel:
                dismiss();
                break;
            case R.id.upload_ok:
                if (bitmap1 != null){
                    // Resets the chain so that a repeated confirm starts again from the front
                    // image.
                    num = 107;
                    upload(bitmap1,0);
                }
                break;
            case R.id.iv_upload1:
                selectPicture(0);
                // The poll starts after the picker is launched, and its first check runs 500 ms
                // later.
                handler.postDelayed(task, 500);
                break;
            case R.id.iv_upload2:
                selectPicture(1);
                handler.postDelayed(task1, 500);
                break;
            case R.id.iv_upload3:
                selectPicture(2);
                handler.postDelayed(task2, 500);
                break;
        }
    }
}
