package com.bravinor.store.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinor.store.R;
import com.bravinor.store.edit.Beans.FileBean;
import com.bravinor.store.edit.util.BreakListDataSave;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.mission.MissionProxy;
import com.bravinor.store.lib.com.mission.MissionWriter;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.Mission;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.file.DirectoryPath;
import com.bravinor.store.lib.util.file.FileManager;
import com.bravinor.store.lib.util.file.FileStream;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The plot-list panel as the app opens it: a saved plot file shows in the local list, the search
 * finds it and keeps the query in its history, and deleting it from the list removes the file.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPlotsTest {

    @Test
    public void savedPlotIsListedFoundAndDeleted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DroidPlannerActivity activity = Robolectric.buildActivity(DroidPlannerActivity.class).setup().get();
        String name = savePlot(activity);
        File saved = new File(DirectoryPath.getSavepointsPath() + name + FileManager.TAG_WP);
        assertTrue(saved.exists());

        AreaFileFragment panel = new AreaFileFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        ShadowLooper.idleMainLooper();

        ListView list = panel.getView().findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("north field" + FileManager.TAG_WP, ((TextView) row.findViewById(R.id.tv_listview_name)).getText().toString());

        // search by name: the plot is found, and the query joins the search history
        panel.getView().findViewById(R.id.tv_search).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        EditText query = search.findViewById(R.id.et_search);
        query.setText("north");
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, ((GridView) search.findViewById(R.id.rv_search)).getAdapter().getCount());
        search.dismiss();
        panel.getView().findViewById(R.id.tv_search).performClick();
        ListView history = ShadowDialog.getLatestDialog().findViewById(R.id.lv_search_record);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals("north", history.getAdapter().getItem(0));
        ShadowDialog.getLatestDialog().dismiss();

        // the row's swipe action "delete", then the confirm dialog's OK
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.FILE_LIST_REMOVE)
                .putExtra(MessageEventBusType.EXTRA_FILE_LIST_POSITION, 0).putExtra("removeName", name + FileManager.TAG_WP));
        ShadowLooper.idleMainLooper();
        Dialog confirm = ShadowDialog.getLatestDialog();
        findByText(confirm.getWindow().getDecorView(), activity.getString(R.string.button_setup_determine)).performClick();
        for (int i = 0; i < 50 && saved.exists(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100); // the presenter deletes on its own thread, in real time
        }
        assertFalse(saved.exists());
    }

    /** Rename's OK with the name field left empty (the old name is only its hint) keeps the plot under its name. */
    @Test
    public void emptyRenameKeepsThePlotsName() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DroidPlannerActivity activity = Robolectric.buildActivity(DroidPlannerActivity.class).setup().get();
        String name = savePlot(activity);
        AreaFileFragment panel = new AreaFileFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        ShadowLooper.idleMainLooper();

        // the row's swipe action "rename", then OK with nothing typed
        ListView list = panel.getView().findViewById(R.id.listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_rename).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_space_share_ok).performClick();
        assertTrue(new File(DirectoryPath.getSavepointsPath() + name + FileManager.TAG_WP).exists());
    }

    /** Renaming "north field" to "south field" takes its map preview along, and leaves "north field 2"'s preview as it is. */
    @Test
    public void renamedPlotTakesItsPreviewAndLeavesTheOtherPlotsPreview() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DroidPlannerActivity activity = Robolectric.buildActivity(DroidPlannerActivity.class).setup().get();
        // each plot with its preview, as the map's screenshot names it: time#name.png
        for (String plot : new String[]{"north field", "north field 2"}) {
            savePlot(activity, plot);
            File preview = new File(DirectoryPath.getSavepointsPath() + FileStream.getTime() + plot + ".png");
            assertTrue(preview.createNewFile());
        }
        AreaFileFragment panel = new AreaFileFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        ShadowLooper.idleMainLooper();

        // the "north field" row's swipe action "rename", the new name typed, OK
        ListView list = panel.getView().findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tv_listview_name)).getText().toString().equals("north field" + FileManager.TAG_WP)) {
                row.findViewById(R.id.iv_rename).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_space_share_user)).setText("south field");
        rename.findViewById(R.id.bt_space_share_ok).performClick();
        ShadowLooper.idleMainLooper();

        List<String> previews = List.of(new File(DirectoryPath.getSavepointsPath()).list((d, n) -> n.endsWith(".png")));
        assertEquals(2, previews.size());
        assertTrue(previews.toString(), previews.stream().anyMatch(n -> n.endsWith("#south field.png")));
        assertTrue(previews.toString(), previews.stream().anyMatch(n -> n.endsWith("#north field 2.png")));
    }

    /** A list of plot rows kept with BreakListDataSave comes back as plot rows. */
    @Test
    public void keptPlotRowsAreReadBackAsPlotRows() {
        BreakListDataSave kept = new BreakListDataSave(RuntimeEnvironment.getApplication(), "plots");
        kept.setDataList("rows", List.of(new FileBean("2024-05-01 10:00", "1.50", "north field", 0, 0L, "north field")));
        List<FileBean> rows = kept.getDataList("rows", FileBean.class);
        assertEquals("north field", rows.get(0).name);
    }

    /** Saves a three-corner work area as the save dialog names it (time#area#name) and gives that name. */
    private static String savePlot(DroidPlannerActivity activity) {
        return savePlot(activity, "north field");
    }

    /** The same, under the plot name given. */
    private static String savePlot(DroidPlannerActivity activity, String plotName) {
        Mission workArea = new Mission();
        for (double[] c : new double[][]{{30.1, 114.7}, {30.101, 114.7}, {30.101, 114.701}}) {
            Waypoint waypoint = new Waypoint();
            waypoint.setCoordinate(new LatLongAlt(c[0], c[1], 1));
            workArea.addMissionItem(waypoint);
        }
        MissionProxy proxy = new MissionProxy(activity);
        MissionWriter writer = new MissionWriter();
        proxy.writeSpaceToFile(writer, workArea, 0);
        String name = FileStream.getTime() + "1.50#" + plotName;
        proxy.writeDataToFile(name, writer, false);
        return name;
    }

    private static View findByText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findByText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
