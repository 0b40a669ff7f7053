/*
 * Process-wide holder of the current cloud user, created on the first request and then shared. Its
 * fields are plain setters and getters, filled in around login.
 */
package com.torbetra.cloud.data;

/**
 * The logged-in cloud user: credentials sent at login and what the login reply gives back.
 */
public class CloudUser {
    private static CloudUser mCloudUser;
    private String userName;
    private String passWord;
    private int loginType;
    private int loginMedia;
    private UserRole role;
    private int userId;

    /**
     * Synchronized so that two threads asking at once still get one instance. Reads and writes of
     * the fields themselves take no lock.
     */
    public static synchronized CloudUser getCloudUser() {
        if (mCloudUser == null) {
            mCloudUser = new CloudUser();
        }
        return mCloudUser;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getLoginMedia() {
        return loginMedia;
    }

    public void setLoginMedia(int loginMedia) {
        this.loginMedia = loginMedia;
    }

    public UserRole getRole() {
        return role;
    }

    public void setRole(UserRole role) {
        this.role = role;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Leaves out the password and the login type and medium, so logging this object does not
        // print the credentials.
        return "CloudUser{userName=" + userName + ", role=" + role + ", userId=" + userId + "}";
    }
}
