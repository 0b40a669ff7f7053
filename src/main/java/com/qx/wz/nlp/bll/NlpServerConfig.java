/*
 * Ties the NLP module to the server configuration service and applies the values it delivers to
 * collection and NLP settings. When Config.isConfigSelf is set, the constructor prepares a local
 * LitePal database for three config result types and init starts Configs; otherwise both steps are
 * skipped and init only registers this instance. Each annotated method handles one config
 * attribute.
 */
package com.qx.wz.nlp.bll;

import android.content.Context;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.collect.CollectConfig;
import com.qx.wz.litepal.QLitePal;
import com.qx.wz.litepal.QLitePalDB;
import com.qx.wz.nlp.Config;
import com.qx.wz.nlp.utils.NlpConfig;
import com.qx.wz.serverconfig.Configs;
import com.qx.wz.serverconfig.Option;
import com.qx.wz.serverconfig.annotion.AttrName;
import com.qx.wz.serverconfig.emergency.config.ConfigResultEmergency;
import com.qx.wz.serverconfig.emergency.number.ConfigResultNumber;
import com.qx.wz.serverconfig.serverconfig.ConfigResultServer;

public class NlpServerConfig {
  private final String TAG = " [NlpServerConfig] ";
  private final String DB_NAME = "nlp_config";
  private final int DB_VERSION = 3;
  public NlpServerConfig(Context context) {
    BLog.d(TAG, "create");
    if (Config.isConfigSelf) {
      // 咱初始化一下数据库
      QLitePal.initialize(context);
      QLitePalDB qLitePalDB = new QLitePalDB(DB_NAME, DB_VERSION);
      qLitePalDB.addClassName(ConfigResultNumber.class.getName());
      qLitePalDB.addClassName(ConfigResultEmergency.class.getName());
      qLitePalDB.addClassName(ConfigResultServer.class.getName());
      QLitePal.use(qLitePalDB);
    }
  }

  public void init(Option option) {
    if (Config.isConfigSelf) {
      Configs.init(option);
    }
    // Registration happens whether or not this instance called Configs.init.
    Configs.getInstance().register(this);
  }

  public void init(Context context, String ak, String as, String di, String dt){
    init(new Option.Buidler()
        .setAk(ak)
        .setAs(as)
        .setDi(di)
        .setDt(dt)
        .setContext(context)
        .build());
  }

  public void release() {
    Configs.getInstance().unregister(this);
  }

  @com.qx.wz.serverconfig.annotion.Config(attrName = AttrName.NLP_MODEL_BT_SCAN_INTERVAL_TIME)
  public void getBtScanIntervalTime(long time) {
    BLog.d(TAG, "bt  time:" + time);
    // Non-positive values are ignored, as is any value while FutureSwitch.isBtTimeBundle is set,
    // leaving the current interval in force.
    if(time >0
        && !FutureSwitch.isBtTimeBundle){
      CollectConfig.MODEL_BT_SCAN_INTERVAL_TIME.setValue(time);
    }
  }

  @com.qx.wz.serverconfig.annotion.Config(attrName = AttrName.NLP_MODEL_WIFI_SCAN_INTERVAL_TIME)
  public void getWifiScanIntervalTime(long time) {
    BLog.d(TAG, "wifi time:" + time);
    if(time >0
        && !FutureSwitch.isWifiTimeBundle){
      CollectConfig.MODEL_WIFI_SCAN_INTERVAL_TIME.setValue(time);
    }
  }

  @com.qx.wz.serverconfig.annotion.Config(attrName = AttrName.NLP_MODEL_GPS_INTERVAL_TIME)
  public void getGpsIntervalTime(long time) {
    BLog.d(TAG, " gps time:" + time);
    // The GPS interval has no switch; only the positive check applies.
    if(time >0){
      CollectConfig.MODEL_GPS_INTERVAL_TIME.setValue(time);
    }
  }

  @com.qx.wz.serverconfig.annotion.Config(attrName = AttrName.NLP_MODEL_NLP_SWICH)
  public void getNlpSwitch(boolean sw) {
    BLog.d(TAG, "nlp switch :" + sw);
    // Applied unconditionally, whatever value arrives.
    NlpConfig.MODEL_NLP_SWICH.setValue(sw);
  }
}
