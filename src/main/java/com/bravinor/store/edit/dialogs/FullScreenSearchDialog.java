/*
 * Full-screen search over land files. It shows saved search history from RecordSQLiteDB, and when
 * the user presses Enter or taps a history entry, searchFile filters the static bean list of the
 * local, cloud or nearby fragment, chosen by isLocalArea, with a substring match. The matches go
 * into the grid. Tapping a match maps it back to its index in the fragment's full list, writes the
 * selection into EntityState (and SharedPreferences for cloud and nearby), posts EventBus
 * messages, and dismisses the dialog. Callers set isLocalArea before the user searches, because
 * each search reads it afresh.
 */
package com.bravinor.store.edit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.bravinor.store.R;
import com.bravinor.store.edit.Beans.CloudSpaceBean;
import com.bravinor.store.edit.Beans.FileBean;
import com.bravinor.store.edit.SpaceCloudFragment;
import com.bravinor.store.edit.SpaceLocalFragment;
import com.bravinor.store.edit.SpaceNearFragment;
import com.bravinor.store.edit.db.RecordSQLiteDB;
import com.bravinor.store.edit.pageradapter.RecordAdapter;
import com.bravinor.store.edit.set.adapter.PreCloudAdapter;
import com.bravinor.store.edit.set.adapter.PreLocalAdapter;
import com.bravinor.store.lib.com.GetFileUtils;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.ui.editview.SearchEditText;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FullScreenSearchDialog extends Dialog {

    private SearchEditText searchEditText;
    private GridView rv;
    private RecordSQLiteDB db;
    private ListView lvSearchRecord;
    /**
     * Values other than 0, 1 or 2 still save the term and hide the history, but leave the grid
     * untouched.
     */
    public int isLocalArea;//0 本地, 1 云端, 2 附近
    private List<String> list = new ArrayList<>();
    private List<String> listLocal = new ArrayList<>();
    /**
     * After a local search this refers to SpaceLocalFragment.beans itself, and listLocalBeans2
     * holds its matches.
     */
    private List<FileBean> listLocalBeans = new ArrayList<>();
    private List<FileBean> listLocalBeans2 = new ArrayList<>();
    private List<File> listLocalFiles = new ArrayList<>();
    private List<CloudSpaceBean> listCloud = new ArrayList<>();
    private List<CloudSpaceBean> cloudMatches = new ArrayList<>();
    private List<CloudSpaceBean> listNear = new ArrayList<>();
    private List<CloudSpaceBean> nearMatches = new ArrayList<>();
    public boolean isLocal;
    private Context context;
    private ArrayList<File> localFiles;
    /**
     * Used by the cloud and nearby click handlers to commit the chosen item's id, type and name to
     * the "cloud" preferences.
     */
    private SharedPreferences.Editor editor;


    public FullScreenSearchDialog(Context context) {
        super(context);
        this.context = context;
    }

    public FullScreenSearchDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public FullScreenSearchDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database must exist before initView, which reads the history list from it.
        db = new RecordSQLiteDB(context);
        SharedPreferences sp = context.getSharedPreferences("cloud", Context.MODE_PRIVATE);
        editor = sp.edit();
        setContentView(R.layout.fragment_search_space);
        initView();
        // The file list is gathered on the shared executor so onCreate returns without waiting for
        // disk access.
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                localFiles = GetFileUtils.getFilesLists();
            }
        });
    }

    /**
     * 搜索地块文件并保存搜索记录
     *
     * @param spaceName
     */
    private void searchFile(String spaceName, int IsLocal) {
        GetFileUtils.getPngList();//获得本地文件夹内文件的名称
        lvSearchRecord.setVisibility(View.GONE);
        // Only non-empty terms not already stored are saved, so searching "A" twice leaves one
        // history row.
        if (!db.isExit(spaceName) && !spaceName.equals("")) {
            db.addRecord(spaceName);
        }
        if (IsLocal == 0) {
            list.clear();
            listLocal.clear();
            listLocalBeans2.clear();
            // String.contains("") is true, so an empty term matches every bean; a term "12"
            // matches "Field12" and "12B".
            listLocalBeans = SpaceLocalFragment.beans;
            for (int j = 0; j < listLocalBeans.size(); j++) {
                if (listLocalBeans.get(j).getName().contains(spaceName)) {
                    listLocalBeans2.add(listLocalBeans.get(j));
                }
            }
            // Preview names are filtered with the same substring test and passed to the adapter
            // beside the matching beans.
            for (int j = 0; j < EntityState.localSpacePng.size(); j++) {
                if (EntityState.localSpacePng.get(j).contains(spaceName)) {
                    listLocal.add(EntityState.localSpacePng.get(j));
                }
            }
            // The "no data" toast depends only on the bean matches, not on the preview-name
            // matches.
            if (listLocalBeans2.size() == 0) {
                Toast.makeText(context, context.getString(R.string.no_search_data), Toast.LENGTH_SHORT).show();
            }
        } else if (IsLocal == 1) {
            cloudMatches.clear();
            // listCloud refers to the fragment's own list, and the click handler later searches it
            // by id.
            listCloud = SpaceCloudFragment.beans;
            if (listCloud.size() > 0) {
                for (int j = 0; j < listCloud.size(); j++) {
                    if (listCloud.get(j).getName().contains(spaceName)) {
                        cloudMatches.add(listCloud.get(j));
                    }
                }
            }
            if (cloudMatches.size() == 0) {
                Toast.makeText(context, context.getString(R.string.no_search_data), Toast.LENGTH_SHORT).show();
            }
        } else if (IsLocal == 2) {
            nearMatches.clear();
            listNear = SpaceNearFragment.beans;
            if (listNear.size() > 0) {
                for (int j = 0; j < listNear.size(); j++) {
                    if (listNear.get(j).getName().contains(spaceName)) {
                        nearMatches.add(listNear.get(j));
                    }
                }
            }
            if (nearMatches.size() == 0) {
                Toast.makeText(context, context.getString(R.string.no_search_data), Toast.LENGTH_SHORT).show();
            }
        }


        // The adapter and click listener are replaced on every search, so the grid and its clicks
        // always use the latest matches.
        if (IsLocal == 0) {
            PreLocalAdapter preLocalAdapter = new PreLocalAdapter(this.context, listLocalBeans2, listLocal);
            rv.setAdapter(preLocalAdapter);
            rv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int k;
                    // position is an index into listLocalBeans2. The loop rewrites it to the index
                    // in EntityState.localSpace whose entry equals the match's old name, for
                    // example grid item 0 whose name is localSpace[5] becomes 5. If there is no
                    // match, the grid index is kept.
                    String name = listLocalBeans2.get(position).getOldName();
                    Log.e("ida", "点击的" + name + "**当前的***" + position);

                    for (k = 0; k < EntityState.localSpace.size(); k++) {
                        if (name.equals(EntityState.localSpace.get(k))) {
                            position = k;
                            break;
                        }
                    }
                    // These shared flags mark that an area was selected and that an existing file
                    // was chosen, with editing off.
                    EntityState.getInstance().selection_area = true;
                    EntityState.getInstance().operation_type = 1;
                    EntityState.getInstance().editArea = false;
                    String savePngName = EntityState.localSpace.get(position);
                    EntityState.getInstance().fileNames = savePngName;
                    Log.e("full", "click: " + savePngName);
                    // A name without "#" is used whole. Otherwise the third "#"-separated field up
                    // to its first dot is used, so "a#b#plot.txt" gives "plot"; that form needs at
                    // least two "#" separators.
                    if (!savePngName.contains("#")) {
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SAVE_LAND_NAME).putExtra("name", savePngName));
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.FILE_LIST_SHOW).putExtra(MessageEventBusType.EXTRA_FILE_LIST_POSITION, position));
                        EntityState.getInstance().fName = savePngName;
                    } else {
                        String[] split = savePngName.split("#");
                        String[] fileName = split[2].split("\\.");
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SAVE_LAND_NAME).putExtra("name", fileName[0]));
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.FILE_LIST_SHOW).putExtra(MessageEventBusType.EXTRA_FILE_LIST_POSITION, position));
                        EntityState.getInstance().fName = fileName[0];
                    }

                    // The full local list is searched by old name so RENEWAL_OF_LAND carries the
                    // index in that list, not the grid index. If nothing matches, no event is
                    // posted.
                    for (int j = 0; j < listLocalBeans.size(); j++) {
                        if (EntityState.getInstance().fileNames.equals(listLocalBeans.get(j).getOldName())) {
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.RENEWAL_OF_LAND).putExtra(MessageEventBusType.SEARCH_SELECT_POSITION, j));
                            break;
                        }
                    }
                    dismiss();
                }
            });
        } else if (IsLocal == 1) {
            PreCloudAdapter preCloudAdapter = new PreCloudAdapter(this.context, cloudMatches);
            rv.setAdapter(preCloudAdapter);
            rv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 点击项在搜索结果中的位置
                    int clickedPosition = position;
                    String name = cloudMatches.get(position).getName();
                    String create_date = cloudMatches.get(position).getCreate_date();
                    int k;
                    // Name and create_date must both match, so two files with the same name but
                    // different dates resolve to their own rows.
                    for (k = 0; k < SpaceCloudFragment.dataList.size(); k++) {
                        if (name.equals(SpaceCloudFragment.dataList.get(k).get("name")) && create_date.equals(SpaceCloudFragment.dataList.get(k).get("create_date"))) {
                            position = k;
                            break;
                        }
                    }
                    Map<String, String> landMap = SpaceCloudFragment.dataList.get(position);
                    // When the row has no url, the click is ignored: nothing is saved, downloaded
                    // or dismissed.
                    if (TextUtils.isEmpty(landMap.get("url"))) {
                        return;
                    }
                    String fileName = landMap.get("name");
                    String createDate = landMap.get("create_date");
                    // commit writes the preferences synchronously before the download starts.
                    editor.putString("cloudId", landMap.get("id"));
                    editor.putString("cloudType", landMap.get("type"));
                    editor.putString("cloudName", fileName);
                    editor.commit();
                    SpaceCloudFragment.downloadData(cloudMatches.get(clickedPosition).getUrl(), name);
                    EntityState.getInstance().fName = name;
                    // create_date is expected to hold the date in brackets in the first
                    // space-separated token and "hour-minute" in the second, so "[d] 09-30" gives
                    // fDate "d  09:30".
                    String[] sptime = createDate.split(" ");

                    String date = sptime[0].substring(sptime[0].indexOf("[") + 1, sptime[0].indexOf("]"));
                    String hour = sptime[1].split("-")[0];
                    String minute = sptime[1].split("-")[1];
                    EntityState.getInstance().fDate = date + "  " + hour + ":" + minute;
                    EntityState.getInstance().cloudFileId = cloudMatches.get(clickedPosition).getId();

                    // The cloud id is looked up in the full cloud list so RENEWAL_OF_LAND carries
                    // that list's index; if the id is not found, no event is posted.
                    for (int j = 0; j < listCloud.size(); j++) {
                        if (EntityState.getInstance().cloudFileId.equals(listCloud.get(j).getId())) {
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.RENEWAL_OF_LAND).putExtra(MessageEventBusType.SEARCH_SELECT_POSITION, j));
                            break;
                        }
                    }
                    dismiss();

                }
            });
        } else if (IsLocal == 2) {
            // This mirrors the cloud branch over SpaceNearFragment's lists, but writes the near*
            // preference keys and nearFileId.
            PreCloudAdapter preCloudAdapter = new PreCloudAdapter(this.context, nearMatches);
            rv.setAdapter(preCloudAdapter);
            rv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 点击项在搜索结果中的位置
                    int clickedPosition = position;
                    String name = nearMatches.get(position).getName();
                    String create_date = nearMatches.get(position).getCreate_date();
                    int k;
                    for (k = 0; k < SpaceNearFragment.dataList.size(); k++) {
                        if (name.equals(SpaceNearFragment.dataList.get(k).get("name")) && create_date.equals(SpaceNearFragment.dataList.get(k).get("create_date"))) {
                            position = k;
                            break;
                        }
                    }
                    Map<String, String> landMap = SpaceNearFragment.dataList.get(position);
                    if (TextUtils.isEmpty(landMap.get("url"))) {
                        return;
                    }
                    String fileName = landMap.get("name");
                    String createDate = landMap.get("create_date");
                    editor.putString("nearId", landMap.get("id"));
                    editor.putString("nearType", landMap.get("type"));
                    editor.putString("nearName", fileName);
                    editor.commit();
                    SpaceNearFragment.downloadData(nearMatches.get(clickedPosition).getUrl(), name);
                    // The nearby path alone sets this shared flag, right after starting the
                    // download.
                    SpaceNearFragment.isClick = true;
                    EntityState.getInstance().fName = name;
                    String[] sptime = createDate.split(" ");

                    String date = sptime[0].substring(sptime[0].indexOf("[") + 1, sptime[0].indexOf("]"));
                    String hour = sptime[1].split("-")[0];
                    String minute = sptime[1].split("-")[1];
                    EntityState.getInstance().fDate = date + "  " + hour + ":" + minute;
                    EntityState.getInstance().nearFileId = nearMatches.get(clickedPosition).getId();

                    for (int j = 0; j < listNear.size(); j++) {
                        if (EntityState.getInstance().nearFileId.equals(listNear.get(j).getId())) {
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.RENEWAL_OF_LAND).putExtra(MessageEventBusType.SEARCH_SELECT_POSITION, j));
                            break;
                        }
                    }
                    dismiss();

                }
            });
        }

    }


    /**
     * 初始化控件
     */
    private void initView() {
        // Views are looked up only after setContentView in onCreate has inflated the layout.
        searchEditText = findViewById(R.id.et_search);

        findViewById(R.id.tv_cancel_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        lvSearchRecord = findViewById(R.id.lv_search_record);
        // History is read once, when the dialog is created. The list is shown, with its delete
        // footer, only when at least one record exists.
        List<String> query = db.query("");
        if (query.size() > 0) {
            lvSearchRecord.setVisibility(View.VISIBLE);
            RecordAdapter recordAdapter = new RecordAdapter(context, query);
            View footView = LayoutInflater.from(context).inflate(R.layout.delete_record_layout, null);
            // The footer is added as not selectable, so item clicks on the list only report
            // positions inside query.
            lvSearchRecord.addFooterView(footView, null, false);
            footView.findViewById(R.id.delete_record).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting clears the whole table and hides the list for the rest of this
                    // dialog.
                    db.delectDb();
                    lvSearchRecord.setVisibility(View.GONE);
                }
            });
            lvSearchRecord.setAdapter(recordAdapter);
        }
        lvSearchRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String key = query.get(position);
                searchEditText.setText(key);
                // A history tap searches the exact stored text, while the Enter key trims the
                // typed text first.
                searchFile(searchEditText.getText().toString(), isLocalArea);
            }
        });
        rv = findViewById(R.id.rv_search);
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checking ACTION_DOWN runs one search per Enter press instead of one on key down
                // and another on key up.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    searchFile(searchEditText.getText().toString().trim(), isLocalArea);
                }
                // Returning false leaves the key event to the edit text's own handling.
                return false;
            }
        });


    }


}
