/*
 * UserInfo is a serializable pair of username and password strings. The constructor and setters
 * store values without any checks, and both fields can change after construction.
 */
package com.meldara.communication.object;

import java.io.Serializable;

public class UserInfo implements Serializable {

    private String username;
    private String password;

    public UserInfo(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
