/*
 * Loads account credentials from a line-based key=value file under the collect folder and exposes
 * them through getters. getAccoutFromXml must be called first: until it reads the file, every
 * field stays null and isAccountActive returns false. After parsing, formatAccount replaces the
 * placeholder value QXSDKAUTO for the device id and the device type with values produced on the
 * device.
 */
package com.qx.wz.collect.dal;

import android.content.Context;
import android.text.TextUtils;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.collect.CollectConfig;
import com.qx.wz.collect.utils.PhoneInfoUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class AccoutModel {
    private final String TAG = " [AccoutModel] ";

    /**
     * Despite the extension, the file is read as plain text lines of the form key=value, not
     * parsed as XML.
     */
    public static final String ACCOUNT_FILE = CollectConfig.FOLDER + "account.xml";
    private Context mContext;
    private String appKey;
    private String appSecret;
    private String deviceId;
    private String deviceType;

    public AccoutModel(Context context) {
        mContext = context;
    }

    /**
     * 解析文件数据
     */
    public void getAccoutFromXml() {
        BufferedReader bufReader = null;
        try {
            File f = new File(ACCOUNT_FILE);
            // A missing file is not treated as an error: the method returns and leaves all fields
            // as they were.
            if (!f.exists()) {
                return;
            }
            InputStreamReader inputReader = new InputStreamReader(new FileInputStream(ACCOUNT_FILE));
            bufReader = new BufferedReader(inputReader);
            String accountName;
            // 逐行扫描账号列表
            while ((accountName = bufReader.readLine()) != null) {
                // 只记录键名，不输出值
                BLog.d(TAG, "accountName:" + accountName.split("=")[0]);
                // Only the text between the first and second '=' is kept as the value, so a value
                // that itself contains '=' is cut short; a line with no '=' yields one element and
                // is skipped by the length check.
                String[] ss = accountName.split("=");
                if (ss.length >= 2) {
                    // Keys are matched exactly and case-sensitively with no trimming, so ' appkey'
                    // or 'AppKey' is ignored; a repeated key overwrites the earlier value.
                    switch (ss[0]) {
                        case "appkey":
                            appKey = ss[1].trim();
                            break;
                        case "appsecret":
                            appSecret = ss[1].trim();
                            break;
                        case "deviceid":
                            deviceId = ss[1].trim();
                            break;
                        case "devicetype":
                            deviceType = ss[1].trim();
                            break;
                        default:
                            break;
                    }
                }
            }

            // Runs after the whole file is read, so the placeholder check sees the final values of
            // deviceid and devicetype.
            formatAccount();
            BLog.d(TAG, "deviceid:" + deviceId);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 格式化账号
     */
    private void formatAccount() {
        if ("QXSDKAUTO".equals(deviceId)) {
            // When the phone utility returns nothing, the id is rebuilt by appending the current
            // time in milliseconds.
            deviceId = PhoneInfoUtil.getDeviceId(mContext);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = deviceId + System.currentTimeMillis();
            }
        }
        if ("QXSDKAUTO".equals(deviceType)) {
            // The placeholder device type is always replaced with the literal HM5.
            deviceType = "HM5";
            if (deviceType == null || deviceType.equals("")) {
                deviceType = "HM5";
            }
        }
    }

    /**
     * 判断账号是否激活
     *
     * @return true 账号有效
     */
    public boolean isAccountActive() {
        // All four values must be non-empty; a file with appkey, appsecret and deviceid lines but
        // no devicetype line, for example, yields false.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret) ||
                TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(deviceType)) {
            return false;
        }
        return true;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

}
