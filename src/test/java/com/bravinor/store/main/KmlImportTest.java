/*
 * Tests two file dialogs end to end on external storage. KmlFileDialog lists KML files and writes
 * one plot file per polygon; CheckFileDialog groups job files by their folder. Each test first
 * creates its files on disk and then opens the dialog in a plain FragmentActivity. It then polls
 * with short sleeps and main-looper idles until the dialog's list is filled, because the listing
 * does not appear synchronously. The asserts read the plot files written or the adapter's groups
 * and children.
 */
package com.bravinor.store.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.mission.MissionProxy;
import com.bravinor.store.lib.util.file.DirectoryPath;
import com.bravinor.store.main.check.JobFile;
import com.bravinor.store.main.kml.KmlFileDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

/** Importing a KML file writes one plot file per polygon, with the polygon's corners. */
@RunWith(RobolectricTestRunner.class)
public class KmlImportTest {

    @Test
    public void importedPolygonsBecomePlotFiles() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The KML file must be in the folder the dialog lists; mkdirs creates that folder if it
        // does not exist yet.
        File kmlDir = new File(DirectoryPath.getKmlPath());
        kmlDir.mkdirs();
        try (FileWriter w = new FileWriter(new File(kmlDir, "fields.kml"))) {
            // North is a closed ring of five coordinates whose last repeats the first; South has
            // four, its last also repeating the first. Each coordinate is
            // longitude,latitude,altitude, as KML orders them.
            w.write("<?xml version=\"1.0\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                    + placemark("North", "113.0,23.0,0 113.001,23.0,0 113.001,23.001,0 113.0,23.001,0 113.0,23.0,0")
                    + placemark("South", "113.0,22.99,0 113.002,22.99,0 113.002,22.991,0 113.0,22.99,0")
                    + "</Document></kml>");
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        KmlFileDialog dialog = KmlFileDialog.newInstance(activity.getSupportFragmentManager(), new MissionProxy(activity));
        dialog.show(activity.getSupportFragmentManager(), "kml");
        // Tries up to 40 times, 50 ms apart (about 2 s), until the list shows at least one file.
        // The loop does not fail itself on timeout; the clicks and asserts after it do.
        for (int i = 0; i < 40 && listed(dialog) == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Selects every listed file, then imports the selection.
        dialog.getView().findViewById(R.id.bt_all_kml).performClick();
        dialog.getView().findViewById(R.id.bt_kml).performClick();
        ShadowLooper.idleMainLooper();

        // Plot files end in .bywp, so any other file in the savepoints folder is ignored.
        File[] plots = new File(DirectoryPath.getSavepointsPath()).listFiles((d, n) -> n.endsWith(".bywp"));
        assertEquals(2, plots.length);
        for (File plot : plots) {
            boolean north = plot.getName().endsWith("North.bywp");
            assertTrue(plot.getName(), north || plot.getName().endsWith("South.bywp"));
            // the closing corner that repeats the first is not stored
            long rows = Files.readAllLines(plot.toPath()).stream().filter(l -> l.contains("PP")).count();
            // Each stored corner is one line containing PP: North has 5 − 1 = 4 and South has 4 −
            // 1 = 3.
            assertEquals(north ? 4 : 3, rows);
        }
    }

    /** The job file check lists each job folder with its own files, whatever the case of the folders' names. */
    @Test
    public void jobFileCheckListsEachFolderWithItsOwnFiles() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // One folder name is lower case and one is capitalised, each holding a single file named
        // after its folder, so a child placed in the wrong group would show.
        for (String folder : new String[]{"apple", "Banana"}) {
            File dir = new File(DirectoryPath.getSaveJobData(), folder);
            dir.mkdirs();
            new File(dir, folder + "-job").createNewFile();
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CheckFileDialog dialog = CheckFileDialog.newInstance(activity.getSupportFragmentManager());
        dialog.show(activity.getSupportFragmentManager(), "check");
        ShadowLooper.idleMainLooper();
        ExpandableListAdapter jobs = ((ExpandableListView) dialog.getDialog().findViewById(R.id.el_job)).getExpandableListAdapter();
        // Polls for up to about 2 s until both folders are listed as groups.
        for (int i = 0; i < 40 && jobs.getGroupCount() < 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, jobs.getGroupCount());
        for (int g = 0; g < 2; g++) {
            // The first child of each group must be a file whose parent folder has the group's
            // name.
            assertEquals(jobs.getGroup(g), ((JobFile) jobs.getChild(g, 0)).getFile().getParentFile().getName());
        }
    }

    /**
     * Returns 0 while the dialog's view or the list's adapter does not exist yet, so the polling
     * loop keeps waiting instead of failing.
     */
    private static int listed(KmlFileDialog dialog) {
        if (dialog.getView() == null) {
            return 0;
        }
        RecyclerView.Adapter<?> adapter = ((RecyclerView) dialog.getView().findViewById(R.id.rv_kml)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * Wraps the coordinates in a Placemark with a single outer boundary; the name ends up in the
     * plot file's name, as in the North.bywp check.
     */
    private static String placemark(String name, String coordinates) {
        return "<Placemark><name>" + name + "</name><Polygon><outerBoundaryIs><LinearRing><coordinates>"
                + coordinates + "</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark>";
    }
}
