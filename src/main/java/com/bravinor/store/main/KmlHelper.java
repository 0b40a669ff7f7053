/*
 * Streams the file once with an XmlPullParser, tracking whether it is inside a Placemark (coords
 * not null) and inside an inner boundary, and collects the elements it then hands to the listener
 * on the caller's thread. Any read or number error is thrown and the listener is not called.
 */
package com.bravinor.store.main;

import android.content.Context;
import android.util.Xml;

import com.bravinor.store.lib.util.file.DirectoryPath;
import com.bravinor.store.main.kml.KMLFileElementBean;
import com.bravinor.store.main.kml.PolygonCoord;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the polygons of a KML file in the KML folder: one element per Placemark with its name and the
 * coordinates ("lon,lat[,alt]" tuples) of its outer boundary.
 */
public class KmlHelper {

    public interface KmlHelperListener {
        void onSuccessPoint(List<KMLFileElementBean> list);
    }

    private final Context context;

    public KmlHelper(Context context) {
        this.context = context;
    }

    public void parseKmlFile(String fileName, KmlHelperListener listener) throws Exception {
        File file = new File(fileName);
        // A relative name is looked up under DirectoryPath.getKmlPath(); an absolute path is used
        // as is.
        if (!file.isAbsolute()) {
            file = new File(DirectoryPath.getKmlPath(), fileName);
        }
        List<KMLFileElementBean> list = new ArrayList<>();
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            String name = null;
            List<PolygonCoord> coords = null;
            boolean inner = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // getName() matters only for START_TAG and END_TAG; for text events it gives null
                // and no branch matches.
                String tag = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("Placemark".equals(tag)) {
                        // coords turning non-null marks the start of a Placemark; names and
                        // coordinates outside one, such as the document's own name, fail the
                        // coords checks and are skipped.
                        name = null;
                        coords = new ArrayList<>();
                    } else if ("innerBoundaryIs".equals(tag)) {
                        inner = true;
                    } else if ("name".equals(tag) && coords != null && name == null) {
                        name = parser.nextText().trim();
                    } else if ("coordinates".equals(tag) && coords != null && !inner) {
                        // Every coordinates block of a Placemark outside an inner boundary is
                        // appended to the same list, so several outer rings end up in one element.
                        for (String tuple : parser.nextText().trim().split("\\s+")) {
                            // KML lists longitude first: "116.4,39.9,0" gives lat 39.9 and lon
                            // 116.4; the altitude is dropped and a tuple with fewer than two
                            // values is skipped.
                            String[] v = tuple.split(",");
                            if (v.length >= 2) {
                                coords.add(new PolygonCoord(Double.parseDouble(v[1]), Double.parseDouble(v[0])));
                            }
                        }
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("innerBoundaryIs".equals(tag)) {
                        inner = false;
                    } else if ("Placemark".equals(tag) && coords != null) {
                        // A Placemark that produced no coordinates is not added; a missing name
                        // becomes an empty string.
                        if (!coords.isEmpty()) {
                            list.add(new KMLFileElementBean(name == null ? "" : name, coords));
                        }
                        coords = null;
                    }
                }
            }
        }
        listener.onSuccessPoint(list);
    }
}
