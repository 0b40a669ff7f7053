/*
 * TrackManagerInfo bundles track-management settings: a user, a user count and a time interval.
 * The fields have package access, so code in this package can read or set them without the
 * accessors.
 */
package com.meldara.communication.object;

// 设置用户轨迹管理参数
public class TrackManagerInfo {
    UserInfo userInfo;
    int userCount;
    int timeInterval;

    public TrackManagerInfo() {
    }

    /**
     * Stores the userInfo reference as given. The no-argument constructor leaves it null with both
     * counts at 0.
     */
    public TrackManagerInfo(UserInfo userInfo, int userCount, int timeInterval) {
        this.userInfo = userInfo;
        this.userCount = userCount;
        this.timeInterval = timeInterval;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public int getUserCount() {
        return userCount;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

}
