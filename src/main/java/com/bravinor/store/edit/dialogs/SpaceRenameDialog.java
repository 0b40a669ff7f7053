/*
 * Renames a local plot file and its preview images: the user types a new base name, which is
 * checked against the existing local plots, then the matching PNGs and the plot file itself are
 * renamed. The caller passes the full current name (createName) and the file's own name (subName)
 * through setEditSpaceInfoParam, and subName must occur within createName for anything to happen.
 * onSaveInstanceState keeps both names so onCreateDialog can restore them after recreation. A
 * successful rename posts UPDATE_FILE_LIST with the refreshed file list on the default EventBus
 * and closes the dialog.
 */
package com.bravinor.store.edit.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.GetFileUtils;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.ui.dialog.CustomDialog;
import com.bravinor.store.lib.util.DialogUtils;
import com.bravinor.store.lib.util.Utils;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import org.greenrobot.eventbus.EventBus;

public class SpaceRenameDialog extends DialogFragment implements View.OnClickListener {
    private ViewGroup parent;
    private Handler activityHandler;
    private TextView etName;
    private EditText etAddress;
    private Activity activity;
    private Context context;
    private String createName;
    private String subName;

    public void setEditSpaceInfoParam(ViewGroup parent , String createName,Context context,String subName) {

        this.parent = parent;
        this.createName = createName;
        this.context = context;
        this.subName = subName;

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("createName", createName);
        outState.putString("subName", subName);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        // Restores only when createName is null, i.e. the fragment was recreated without
        // setEditSpaceInfoParam being called again; values set by the caller win over saved ones.
        if (savedInstanceState != null && createName == null) {
            createName = savedInstanceState.getString("createName");
            subName = savedInstanceState.getString("subName");
        }
        // Falls back to the hosting activity when no context was passed, which is also the case
        // after recreation, since context is not saved.
        if (context == null) {
            context = activity;
        }
        // ADJUST_PAN makes the soft keyboard pan the activity's content instead of resizing it
        // while the name field is focused.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ParamEntity.getInstance(context);
        Log.e("ida", "当前登录的用户名"+createName);

        View v = LayoutInflater.from(activity)
                .inflate(R.layout.item_space_manage_rename, parent, false);
        CustomDialog dialog = new CustomDialog.Builder(activity)
                .setContentView(v)
                .create();


        etAddress = v.findViewById(R.id.et_space_share_user);
        // The current name appears only as a hint, so the field starts empty and pressing OK
        // without typing does nothing.
        etAddress.setHint(subName);


        v.findViewById(R.id.bt_space_share_ok).setOnClickListener(this);
        v.findViewById(R.id.bt_space_share_dismiss).setOnClickListener(this);
        Window window = dialog.getWindow();
        if (window!=null){
            Display display = DialogUtils.getDisplay(getActivity());

            DisplayMetrics outMetrics = new DisplayMetrics();

            display.getRealMetrics(outMetrics);

            int screenWidth = outMetrics.widthPixels;

            DisplayMetrics resources = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(resources);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (screenWidth * 0.5);
            window.setAttributes(params);

        }
        return dialog;
    }


    private void success(String msg){
        Toast.makeText(activity, msg,Toast.LENGTH_SHORT).show();
        dismiss();
    }

    /**
     * A null view is ignored; otherwise the input method hides the keyboard for the view's window,
     * and HIDE_NOT_ALWAYS leaves it showing if it was forced open.
     */
    public static void hideSoftKeyboard(Context context, View view) {
        if (view == null) {
            return;
        }
        //隐藏软键盘
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.bt_space_share_ok:
            {
                String name = etAddress.getText().toString();
                if (name.isEmpty()) {
                    return;
                }
                // Each local space entry containing '#' is split by Utils.getValueStrings, and its
                // third part, minus its last five characters, is compared with the typed name:
                // 'field1.bywp' becomes 'field1', so typing 'field1' shows the already-exists
                // toast and stops. The match is exact and case-sensitive.
                for (int i = 0; i < EntityState.localSpace.size(); i++) {
                    Log.e("oda", "ddd" + EntityState.localSpace.get(i));
                    if (EntityState.localSpace.get(i).contains("#")) {
                        String fileName = Utils.getValueStrings(EntityState.localSpace.get(i))[2];
                        if (fileName.substring(0, fileName.length() - 5).equals(name)) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.parcel_already_exists), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                // When subName does not occur in createName, nothing is renamed and the dialog
                // stays open without a message.
                if(createName.contains(subName)){
                    GetFileUtils.getPngList();
                    // For subName 'field1.bywp' the tail is '#field1.png', 11 characters.
                    String pngTail = "#" + subName.substring(0, subName.length() - 5) + ".png";
                    for (int i=0;i<EntityState.localSpacePng.size();i++){
                        // Every PNG of this plot ("time#" + old base name + ".png", the base name
                        // being subName without its last five characters) is renamed by swapping
                        // in the new name after its time; "#cloud#" previews belong to cloud
                        // plots. Its result is only logged and does not stop the file rename.
                        if(EntityState.localSpacePng.get(i).endsWith(pngTail) && !EntityState.localSpacePng.get(i).startsWith("#cloud#")){
                            // Keeping length minus pngTail.length() plus one characters preserves
                            // the prefix through '#': '123#field1.png' (14 chars) keeps 4, giving
                            // '123#', so the new name 'north' yields '123#north.png'.
                            Log.e("ida","重命名图片是否成功"+  GetFileUtils.reNameFile(EntityState.localSpacePng.get(i).substring(0,EntityState.localSpacePng.get(i).length()-pngTail.length()+1)+name+".png",1,EntityState.localSpacePng.get(i)) );

                        }
                    }
                    // replace swaps every occurrence of subName: '/plots/field1.bywp' with subName
                    // 'field1.bywp' and new name 'north' becomes '/plots/north.bywp'. The new name
                    // is passed first and the old one last.
                    boolean isReNameSuccess = GetFileUtils.reNameFile(createName.replace(subName,name + ".bywp"), 1, createName);
                    Log.e("ida", "重命名是否成功" + isReNameSuccess);
                    if (isReNameSuccess) {
                        // The keyboard is hidden before dismiss, while etAddress is still attached
                        // and has a window token.
                        hideSoftKeyboard(context, etAddress);

                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_FILE_LIST).putStringArrayListExtra(MessageEventBusType.EXTERN_FILE_LIST, GetFileUtils.getFilesList()));

                        dismiss();
                    } else {
                        // On failure the dialog stays open so another name can be tried.
                        Toast.makeText(context, "重命名文件名出错", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            }
            case R.id.bt_space_share_dismiss:
                hideSoftKeyboard(context, etAddress);
                dismiss();
                break;
        }
    }

}
