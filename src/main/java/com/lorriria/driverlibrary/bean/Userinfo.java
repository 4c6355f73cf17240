/*
 * Login result the host fills through its setters; loginSuccess turns its public fields into reply
 * data by name.
 */
package com.lorriria.driverlibrary.bean;

public class Userinfo {

    public String userName;

    public String uid;

    public String authToken;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
