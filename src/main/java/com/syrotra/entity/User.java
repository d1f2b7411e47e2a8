/*
 * Holds the columns of the signed-in user's row. Every field has a setter, but only name has a
 * getter, so the name is the one value other code can read back from it. Because it is
 * Serializable, it can travel in a Bundle or an Intent extra.
 */
package com.syrotra.entity;

import java.io.Serializable;

/**
 * The signed-in user, read from the single-row user table.
 */
public class User implements Serializable {

    private int id;
    private String sid;
    private String network;
    private String name;
    private String email;
    private String password;
    private String picture;
    /**
     * token, like password and imei, is an ordinary field of a Serializable object, so it goes
     * along with any serialized copy.
     */
    private String token;
    private String imei;
    private String phone;
    private String date;

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
