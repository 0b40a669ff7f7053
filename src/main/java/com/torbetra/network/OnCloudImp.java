/*
 * Callback contract for cloud replies, with one method per request kind. Each method receives the
 * parsed result: a user, a project with the caller's tag, or a result list.
 */
package com.torbetra.network;

import com.torbetra.cloud.data.CloudUser;
import com.torbetra.cloud.data.FarmProjInfo;
import com.torbetra.cloud.data.FileInfo;
import com.torbetra.cloud.data.Files;

import java.util.List;

/**
 * Receives the parsed replies of the cloud requests.
 */
public interface OnCloudImp {
    void onConnectServer();

    void onLogin(CloudUser user);

    void onAddFarmProj(int tag, FarmProjInfo info);

    void onSearchFarmProjInfo(List<FarmProjInfo> list);

    void onSearchFarmProjFileInfo(List<FileInfo> list);

    void onSearchFiles(Files files);
}
