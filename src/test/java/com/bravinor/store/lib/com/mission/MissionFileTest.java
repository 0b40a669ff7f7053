/*
 * Saves a mission file through MissionProxy and MissionWriter, then reads it back with
 * MissionReader and checks what comes out. The first test puts three planned points in
 * EntityState's shared mapPoint, turns them into mission items at one altitude, adds a
 * three-corner work area, writes both into one writer, and reloads the file into a new
 * MissionProxy. The second test writes only rally points. Both tests report external storage as
 * mounted before writing, and both locate the file as the savepoints path, then the name, then
 * FileManager.TAG_WP.
 */
package com.bravinor.store.lib.com.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.Mission;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.util.RallyPoint;
import com.bravinor.store.lib.util.file.DirectoryPath;
import com.bravinor.store.lib.util.file.FileManager;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A planned route and its work area saved to a waypoint file come back from the file as the
 * route being edited.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionFileTest {

    @Test
    public void savedRouteIsReadBackIntoTheMissionProxy() {
        Context context = RuntimeEnvironment.getApplication();
        // The save path lies on external storage, so its state is set to mounted before anything
        // is written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Map<Integer, LatLng> planned = new HashMap<>();
        planned.put(0, new LatLng(30.1234567, 114.7654321));
        planned.put(1, new LatLng(30.1235567, 114.7655321));
        planned.put(2, new LatLng(30.1236567, 114.7654321));
        // addMissionItems is given only an altitude, so the route must already be in this shared
        // singleton field when it is called; the second point, at key 1, is the one checked after
        // the read.
        EntityState.getInstance().mapPoint = planned;
        MissionProxy saved = new MissionProxy(context);
        // Every item gets the altitude 2.5, which the read-back checks on the second point.
        saved.addMissionItems(2.5f);

        // The work area is a separate Mission of three corner waypoints at altitude 1; after the
        // read, only its corner count is checked.
        Mission workArea = new Mission();
        for (LatLng corner : new LatLng[]{new LatLng(30.1, 114.7), new LatLng(30.2, 114.7), new LatLng(30.2, 114.8)}) {
            Waypoint waypoint = new Waypoint();
            waypoint.setCoordinate(new LatLongAlt(corner.latitude, corner.longitude, 1));
            workArea.addMissionItem(waypoint);
        }
        MissionWriter writer = new MissionWriter();
        // The work area and the route go into the same writer, and writeDataToFile then saves
        // everything that writer holds under the name field1.
        saved.writeSpaceToFile(writer, workArea, 0);
        saved.writeRoutePlainToFile(writer, saved);
        // The returned message must match the success text exactly, including its trailing space.
        assertEquals("保存文件成功 ", saved.writeDataToFile("field1", writer, false));

        // getInstance hands out a shared reader, so its mission, workSpaceItems and rallyPointList
        // carry whatever the last openFile put there.
        MissionReader reader = MissionReader.getInstance();
        String path = DirectoryPath.getSavepointsPath() + "field1" + FileManager.TAG_WP;
        assertTrue(reader.openFile(path, 1, context));
        MissionProxy loaded = new MissionProxy(context);
        // The route is read from reader.mission, which openFile filled just before.
        loaded.readMissionFromFile(reader, reader.mission);

        // Three planned points go in and three items come out; the second keeps its latitude and
        // longitude to 1e-9 degrees and takes the altitude 2.5 given when the items were made.
        assertEquals(3, loaded.getItemSize());
        LatLongAlt second = ((Waypoint) loaded.getItems().get(1).getMissionItem()).getCoordinate();
        assertEquals(30.1235567, second.getLatitude(), 1e-9);
        assertEquals(114.7655321, second.getLongitude(), 1e-9);
        assertEquals(2.5, second.getAltitude(), 1e-9);
        assertEquals(3, reader.workSpaceItems.size());
    }

    @Test
    public void rallyPointsBeyondTheReadDepthsAreSavedToo() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Map<String, String> depth = new HashMap<>();
        depth.put("rtkType", "1");
        depth.put("dep", "2.0");
        // rullDep is shared singleton state; it is cleared so that exactly one depth entry is
        // present when the file is written.
        EntityState.getInstance().rullDep.clear();
        EntityState.getInstance().rullDep.add(depth);
        MissionWriter writer = new MissionWriter();
        // There is one depth entry but two rally points, so the second point, with index 1, has no
        // entry of its own and must still be written.
        writer.writeRallyPoint(Arrays.asList(new RallyPoint(301234567, 1147654321, 0),
                new RallyPoint(301244567, 1147654321, 1)));
        assertEquals("保存文件成功 ", new MissionProxy(context).writeDataToFile("field2", writer, false));

        MissionReader reader = MissionReader.getInstance();
        assertTrue(reader.openFile(DirectoryPath.getSavepointsPath() + "field2" + FileManager.TAG_WP, 1, context));
        assertEquals(2, reader.rallyPointList.size());
        // With a delta of 1 the values are compared as doubles, so the read latitude may differ
        // from 301244567 by at most 1.
        assertEquals(301244567, reader.rallyPointList.get(1).lat, 1);
    }
}
