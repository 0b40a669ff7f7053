/*
 * Declares a source for the current track, the user's info and the server configuration.
 */
package com.qx.wz.dataservice.dataProvider;

import com.milafen.android.common.vo.UserInfo;
import com.qx.wz.pop.rpc.dto.ServerConfig;
import com.qx.wz.pop.rpc.dto.Track;

public interface WzSdkDataProvider {
  Track getTrack();
  UserInfo getUserInfo();
  ServerConfig getServerConfig();
}
