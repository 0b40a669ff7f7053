/*
 * getData asks the TelephonyManager held by ManagerModel for all cell infos. It copies each GSM,
 * CDMA, WCDMA or LTE entry into the matching Cell subclass, stamps its age and files it under its
 * TYPE_* key. Each call builds a new map and keeps no state. A null manager, a SecurityException
 * or a null list all yield an empty map, and other cell kinds are skipped.
 */
package com.qx.wz.collect.dal;

import android.content.Context;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import com.qx.wz.collect.data.Cdma;
import com.qx.wz.collect.data.Cell;
import com.qx.wz.collect.data.Gsm;
import com.qx.wz.collect.data.Lte;
import com.qx.wz.collect.data.Umts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Cells the phone sees, grouped by radio kind (TYPE_*); empty without location permission.
 */
public class CellModel extends ManagerModel<TelephonyManager, HashMap<String, List<Cell>>> {

    public static final String TYPE_GSM = "gsm";
    public static final String TYPE_CDMA = "cdma";
    public static final String TYPE_UMTS = "umts";
    public static final String TYPE_LTE = "lte";

    protected CellModel(Context context) {
        super(context, Context.TELEPHONY_SERVICE);
    }

    /**
     * A null code or one that is not a number becomes 0, and leading zeros are lost, e.g. "01"
     * gives 1 and "460" gives 460.
     */
    private static int parseCode(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public HashMap<String, List<Cell>> getData() {
        HashMap<String, List<Cell>> map = new HashMap<>();
        List<CellInfo> infos;
        try {
            infos = manager == null ? null : manager.getAllCellInfo();
        } catch (SecurityException e) {
            infos = null;
        }
        if (infos == null) {
            return map;
        }
        // elapsedRealtimeNanos uses the same since-boot clock as CellInfo.getTimeStamp, so the
        // difference is the age of the reading.
        long now = android.os.SystemClock.elapsedRealtimeNanos();
        for (CellInfo info : infos) {
            Cell cell = null;
            String type = null;
            if (info instanceof CellInfoGsm) {
                CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
                Gsm g = new Gsm();
                g.mcc = parseCode(id.getMccString());
                g.mnc = parseCode(id.getMncString());
                g.lac = id.getLac();
                g.cid = id.getCid();
                g.rssi = ((CellInfoGsm) info).getCellSignalStrength().getDbm();
                g.ta = ((CellInfoGsm) info).getCellSignalStrength().getTimingAdvance();
                cell = g;
                type = TYPE_GSM;
            } else if (info instanceof CellInfoCdma) {
                CellIdentityCdma id = ((CellInfoCdma) info).getCellIdentity();
                Cdma c = new Cdma();
                // CDMA cells carry no MCC or MNC here; they are identified by system, network and
                // base station ids.
                c.sid = id.getSystemId();
                c.nid = id.getNetworkId();
                c.bid = id.getBasestationId();
                c.rssi = ((CellInfoCdma) info).getCellSignalStrength().getDbm();
                cell = c;
                type = TYPE_CDMA;
            } else if (info instanceof CellInfoWcdma) {
                // WCDMA cells are filed as UMTS.
                CellIdentityWcdma id = ((CellInfoWcdma) info).getCellIdentity();
                Umts u = new Umts();
                u.mcc = parseCode(id.getMccString());
                u.mnc = parseCode(id.getMncString());
                u.lac = id.getLac();
                u.cid = id.getCid();
                u.rssi = ((CellInfoWcdma) info).getCellSignalStrength().getDbm();
                cell = u;
                type = TYPE_UMTS;
            } else if (info instanceof CellInfoLte) {
                CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
                Lte l = new Lte();
                l.mcc = parseCode(id.getMccString());
                l.mnc = parseCode(id.getMncString());
                // LTE uses TAC and CI where GSM and UMTS use LAC and CID.
                l.tac = id.getTac();
                l.cid = id.getCi();
                l.rssi = ((CellInfoLte) info).getCellSignalStrength().getDbm();
                l.ta = ((CellInfoLte) info).getCellSignalStrength().getTimingAdvance();
                cell = l;
                type = TYPE_LTE;
            }
            // cell stays null for other kinds of CellInfo, which are dropped.
            if (cell != null) {
                // Nanoseconds to milliseconds, e.g. now 5,000,000,000 and timestamp 3,500,000,000
                // give age 1500.
                cell.age = (now - info.getTimeStamp()) / 1000000L;
                // Lists are created on first use, so the map only has keys for kinds actually
                // seen.
                List<Cell> list = map.get(type);
                if (list == null) {
                    list = new ArrayList<>();
                    map.put(type, list);
                }
                list.add(cell);
            }
        }
        return map;
    }
}
