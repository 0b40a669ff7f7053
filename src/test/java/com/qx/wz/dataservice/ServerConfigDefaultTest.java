/*
 * Checks two setups that run without a server-provided config. Building a WzLocationUploader must
 * leave the shared static BaseDataUploader.mServerConfig holding built-in defaults. A
 * GeneralDataManager must store a leveled cloud log in the WzDBHelper database, where a later
 * query finds it.
 */
package com.qx.wz.dataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.milafen.android.common.beans.WzSdkType;
import com.qx.wz.dataservice.common.CloudLogLevel;
import com.qx.wz.dataservice.dataManager.GeneralDataManager;
import com.qx.wz.dataservice.dataUploader.BaseDataUploader;
import com.qx.wz.dataservice.dataUploader.WzLocationUploader;
import com.qx.wz.dbservice.dbHelper.WzDBHelper;
import com.qx.wz.pop.rpc.dto.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigDefaultTest {

    @Test
    public void uploaderFallsBackToTheBuiltInConfigWhenTheServerCannotBeAsked() {
        WzLocationUploader uploader = new WzLocationUploader(RuntimeEnvironment.getApplication(),
                "key", "secret", 1L, "SN001", WzSdkType.ANDROID_RTCM_SDK);
        // Read from the static field right after construction and kept in a local before quit
        // runs.
        ServerConfig config = BaseDataUploader.mServerConfig;
        uploader.quit();

        // Expected defaults: GGA send time 5, location upload every 60, DEBUG upload log level,
        // and log upload turned on.
        assertEquals(5, config.getSendGGASendTime());
        assertEquals(60, config.getUploadLocationSecond());
        assertEquals(ServerConfig.LogLevel.DEBUG, config.getUploadLogLevel());
        assertTrue(config.isNeedUploadLog());
    }

    @Test
    public void leveledCloudLogIsStoredByTheManagerBuiltWithoutAServerConfig() throws Exception {
        GeneralDataManager manager = GeneralDataManager.getGeneralDataManager(RuntimeEnvironment.getApplication(),
                "key", "secret", "SN001", 1L, WzSdkType.ANDROID_RTCM_SDK);
        try {
            // The last argument is 0L; only the message text is checked later.
            manager.saveCloudLog("tag", CloudLogLevel.ERROR, "leveled-msg", 0L);
        } finally {
            // Closes in finally so the manager is shut down even if saving throws.
            manager.closeDataManager();
        }
        // Reads up to 100 stored logs and passes if any entry's JSON contains the message.
        assertTrue(WzDBHelper.getInstance(RuntimeEnvironment.getApplication()).selectCloudLogs(100)
                .stream().anyMatch(log -> log.getJsonValue().contains("leveled-msg")));
    }
}
