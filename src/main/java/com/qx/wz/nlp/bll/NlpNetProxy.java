/*
 * Turns scanned radio and satellite readings into a network location request, sends it to the
 * location server and passes the answer on to a wrapped listener. The constructor sets up the
 * shared NetBizCenter singleton and builds the NlpApi from it, and initAssit stores device details
 * that every later request reuses. The array overload of requestLocation converts cells, Wi-Fi,
 * Bluetooth and a GNSS fix into one NetRequestBean, trims each list and hands it to the bean
 * overload. That overload calls the server and reports status and any location through this
 * class's own listener methods.
 */
package com.qx.wz.nlp.bll;

import com.milafen.android.net.WzSdkSwitcher;
import android.content.Context;
import android.os.Bundle;

import com.qx.wz.biznet.exception.QxException;
import com.qx.wz.bizutils.BLog;
import com.qx.wz.collect.data.Bt;
import com.qx.wz.collect.data.Cdma;
import com.qx.wz.collect.data.Cell;
import com.qx.wz.collect.data.Gsm;
import com.qx.wz.collect.data.Location;
import com.qx.wz.collect.data.Lte;
import com.qx.wz.collect.data.Umts;
import com.qx.wz.collect.data.Wifi;
import com.qx.wz.collect.utils.PhoneInfoUtil;
import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.nettime.biz.NetBizCenter;
import com.qx.wz.nlp.api.NlpApi;
import com.qx.wz.nlp.bean.ConfigBean;
import com.qx.wz.nlp.bean.NetRequestBean;
import com.qx.wz.nlp.bean.NetResultBean;
import com.qx.wz.nlp.location.NlpLocationListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NlpNetProxy implements NlpLocationListener {
  private final String TAG = " [NlpNetProxy] ";
  /**
   * Caps on how many entries of each kind go into one request; longer lists keep only their
   * leading entries.
   */
  private final int wifi_max = 15;
  private final int bt_max = 15;
  private final int cell_max = 7;
  /**
   * Downstream receiver, set to null by release, after which callbacks are only logged or dropped.
   */
  private NlpLocationListener mNlpLocationListener;
  private NlpApi nlpApi;
  /**
   * Kept as passed in and used to read the device IMEI when a request is built; the network
   * options get its application context instead.
   */
  private Context context;
  /**
   * Stays null until initAssit runs, so earlier requests carry no assist data.
   */
  private NetRequestBean.AssistBean assistBean;

  public NlpNetProxy(NlpLocationListener listener, Context context, String ak, String appSecret,
      String deviceId, String deviceType) {
    mNlpLocationListener = listener;
    NetBizCenter.Options options = new NetBizCenter.Options();
    options.setAppKey(ak).setAppSecret(appSecret).setContext(context.getApplicationContext()).setDeviceId(deviceId)
        .setDeviceType(deviceType).setBaseUrl("http://" + WzSdkSwitcher.getInstance().getServerHost() + "/");
    NetBizCenter.getInstance().init(options);
    nlpApi = (NlpApi) NetBizCenter.getInstance().createApi(NlpApi.class);
    this.context = context;
  }

  /**
   * Replaces the assist block with values from the map; a missing key leaves that field null, and
   * a null map throws NullPointerException.
   */
  public void initAssit(Map<String, String> data) {
    assistBean = new NetRequestBean.AssistBean();
    assistBean.setAcc(data.get("acc"));
    assistBean.setCpu(data.get("cpu"));
    assistBean.setGyro(data.get("gyro"));
    assistBean.setImei(data.get("imei"));
    assistBean.setModel(data.get("model"));
    assistBean.setOs(data.get("os"));
    assistBean.setTel(data.get("tel"));
    assistBean.setVendor(data.get("vendor"));
  }

  @Override
  public void onLocationChanged(QxLocation loc) {
    if (null != mNlpLocationListener) {
      BLog.d(TAG, "onLocationChanged:" + loc.getLatitude() + "," + loc.getLongitude());
      mNlpLocationListener.onLocationChanged(loc);
    } else {
      BLog.d(TAG, "mNlpLocationListener: null");
    }
  }

  @Override
  public void onStatusChanged(int code, Bundle bundle) {
    if (null != mNlpLocationListener) {
      mNlpLocationListener.onStatusChanged(code, bundle);
    }
  }

  /**
   * Only detaches the listener; nlpApi and the NetBizCenter setup stay in place, so a later
   * request still goes out but its result is only logged.
   */
  public void release() {
    BLog.d(TAG, "release");
    mNlpLocationListener = null;
  }

  public void requestLocation(NetRequestBean netRequestBean) {
    try {
      BLog.d(TAG, "net requestLocation:" + netRequestBean);
      // execute() hands back the parsed result directly, so this call waits on the calling thread
      // until the server answers or an exception is thrown.
      final NetResultBean netResultBean = nlpApi.sendData(netRequestBean).execute();
      if (netResultBean != null) {
        // Each non-null reply first reports its code as a status with no bundle; a nonzero code
        // stops there, and only code 0 with data yields a location.
        onStatusChanged(netResultBean.getCode(), null);
        if (netResultBean.getCode() == 0) {
          if (netResultBean.getData() != null) {
            // Result is tagged with the provider name network; the server timestamp is copied
            // unchanged.
            QxLocation location = new QxLocation("network");
            NetResultBean.DataBean dataBean = netResultBean.getData();
            location.setLatitude(dataBean.getLat());
            location.setLongitude(dataBean.getLon());
            location.setAddress(dataBean.getAddress());
            location.setAccuracy(dataBean.getAccuracy());
            location.setAltitude(dataBean.getAlt());
            location.setTime(dataBean.getTimestamp());
            location.setSpeed(dataBean.getSpeed());
            onLocationChanged(location);
            BLog.d(TAG, "requestLocation result:" + location.toString());
          } else {
            BLog.d(TAG,
                "code = 0  and Data = null and address = " + netRequestBean.getAddress());
          }
        } else {
          BLog.e(TAG, "netResultBean error：" + netResultBean.getCode());
        }
      } else {
        BLog.e(TAG, "netResultBean null");
      }
    } catch (QxException e) {
      // Server-side failures reach the listener as a status carrying the exception's code and its
      // message under the key message; other exceptions below are only logged.
      BLog.e(TAG, "sendData:" + e.toString());
      Bundle bundle = new Bundle();
      bundle.putString("message", e.getMsg());
      onStatusChanged(e.getCode(), bundle);
    } catch (Exception e) {
      BLog.e(TAG, "unknow error:" + e.toString());
    }
  }

  /**
   * The order of the addCell calls decides which cells survive the cap: with 5 GSM and 4 LTE
   * cells, the first 7 are all 5 GSM plus the first 2 LTE. Null arrays and null elements are
   * skipped, so each list may be empty but is never null.
   */
  public void requestLocation(Gsm[] gsm, Cdma[] cdma, Umts[] umts, Lte[] lte,
      Wifi[] wifis, Bt[] bts, Location location, ConfigBean configBean) {
    NetRequestBean netRequestBean = new NetRequestBean();
    List<NetRequestBean.CellsBean>
        cells = new ArrayList<>();
    addCell(gsm, cells);
    addCell(cdma, cells);
    addCell(umts, cells);
    addCell(lte, cells);
    List<NetRequestBean.CellsBean> cellsBeanArray = cells;
    if (cells.size() > cell_max) {
      cellsBeanArray = cells.subList(0, cell_max);
    }
    BLog.d(TAG, "cells size:" + cellsBeanArray.size());
    netRequestBean.setCells(cellsBeanArray);

    List<NetRequestBean.WifiBean> wifiBeanList = new ArrayList<>();
    if (wifis != null) {
      // wifi
      for (Wifi wifi : wifis) {
        if (wifi == null) {
          continue;
        }
        NetRequestBean.WifiBean wifiBean = new NetRequestBean.WifiBean();
        wifiBean.setMac(wifi.MAC);
        wifiBean.setFrequency(wifi.freq);
        wifiBean.setRssi(wifi.rssi);
        wifiBean.setSnr(wifi.snr);
        wifiBean.setSsid(wifi.ssid);
        wifiBeanList.add(wifiBean);
      }
    }
    if (wifiBeanList.size() > wifi_max) {
      wifiBeanList = wifiBeanList.subList(0, wifi_max);
    }
    BLog.d(TAG, "wifis size:" + wifiBeanList.size());
    netRequestBean.setWifi(wifiBeanList);

    List<NetRequestBean.BtBean> btBeanList = new ArrayList<>();
    if (bts != null) {
      // Bt
      for (Bt bt : bts) {
        if (bt == null) {
          continue;
        }
        NetRequestBean.BtBean btBean = new NetRequestBean.BtBean();
        btBean.setMac(bt.MAC);
        btBean.setRssi(bt.rssi);
        btBeanList.add(btBean);
      }
    }
    if (btBeanList.size() > bt_max) {
      btBeanList = btBeanList.subList(0, bt_max);
    }
    netRequestBean.setBt(btBeanList);

    // location 的gnss
    if (location != null) {
      NetRequestBean.GnssBean gnssBean = new NetRequestBean.GnssBean();
      gnssBean.setAcc(location.acc);
      gnssBean.setAlt(location.alt);
      gnssBean.setAvg_cn0(location.avg_cn0);
      gnssBean.setFixtype(location.fix_type);
      gnssBean.setSpeed(location.speed);
      gnssBean.setHeading(location.heading);
      gnssBean.setLat(location.lat);
      gnssBean.setLon(location.lon);
      gnssBean.setNsat(location.nsat);
      gnssBean.setTimestamp(location.timestamp);
      gnssBean.setValid(location.vaild);
      netRequestBean.setGnss(gnssBean);
    }

    if (null != configBean) {
      netRequestBean.setAddress(configBean.address_flag);
    }
    netRequestBean.setVersion("1.0");
    // Device id comes from the phone IMEI through the stored context, not from the deviceId given
    // to the constructor.
    netRequestBean.setDeviceid(PhoneInfoUtil.getImei(context));
    netRequestBean.setDevicetype("android");
    netRequestBean.setAssist(assistBean);
    requestLocation(netRequestBean);
  }

  /**
   * Appends one CellsBean per non-null cell to list and returns the same list, whose return value
   * the caller ignores. A cell of any other Cell type is still appended, with none of its fields
   * set.
   */
  private List<NetRequestBean.CellsBean> addCell(Cell[] cells,
      List<NetRequestBean.CellsBean> list) {
    if (null == cells || null == list) {
      return list;
    }

    for (Cell cell : cells) {
      if (cell == null) {
        continue;
      }
      NetRequestBean.CellsBean cellsBean = new NetRequestBean.CellsBean();
      if (cell instanceof Gsm) {
        cellsBean.setRadio("gsm");
        cellsBean.setMcc(((Gsm) cell).mcc);
        cellsBean.setMnc(((Gsm) cell).mnc);
        cellsBean.setLac(((Gsm) cell).lac);
        cellsBean.setCid(((Gsm) cell).cid);
        cellsBean.setRssi(((Gsm) cell).rssi);
        cellsBean.setTa(((Gsm) cell).ta);
        cellsBean.setAge(((Gsm) cell).age);
      } else if (cell instanceof Cdma) {
        cellsBean.setRadio("cdma");
        cellsBean.setMcc(((Cdma) cell).mcc);
        // CDMA has no MNC, LAC or cell id, so sid, nid and bid fill those slots; CDMA and UMTS
        // send no timing advance.
        cellsBean.setMnc(((Cdma) cell).sid);
        cellsBean.setLac(((Cdma) cell).nid);
        cellsBean.setCid(((Cdma) cell).bid);
        cellsBean.setRssi(((Cdma) cell).rssi);
        cellsBean.setAge(((Cdma) cell).age);
      } else if (cell instanceof Umts) {
        cellsBean.setRadio("umts");
        Umts umts = (Umts) cell;
        cellsBean.setMcc(umts.mcc);
        cellsBean.setMnc(umts.mnc);
        cellsBean.setLac(umts.lac);
        cellsBean.setCid(umts.cid);
        cellsBean.setRssi(umts.rssi);
        cellsBean.setAge(umts.age);
      } else if (cell instanceof Lte) {
        cellsBean.setRadio("lte");
        cellsBean.setMcc(((Lte) cell).mcc);
        cellsBean.setMnc(((Lte) cell).mnc);
        // The LTE tracking area code goes into the LAC slot.
        cellsBean.setLac(((Lte) cell).tac);
        cellsBean.setCid(((Lte) cell).cid);
        cellsBean.setRssi(((Lte) cell).rssi);
        cellsBean.setTa(((Lte) cell).ta);
        cellsBean.setAge(((Lte) cell).age);
      }
      list.add(cellsBean);
    }
    return list;
  }
}
