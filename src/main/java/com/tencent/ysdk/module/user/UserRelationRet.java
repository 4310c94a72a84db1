/*
 * A plain holder whose persons list starts empty and not null, so callers can iterate it without a
 * check; toString prints each person's own toString.
 */
package com.tencent.ysdk.module.user;

import java.util.Vector;

/**
 * The result of a user info query: info_type 1 carries the user's own profile in persons.
 */
public class UserRelationRet {
    public int ret;
    public int flag;
    public String msg = "";
    public int platform;
    public int info_type;
    public Vector<PersonInfo> persons = new Vector<>();

    @Override
    public String toString() {
        return "UserRelationRet{ret=" + ret + ", flag=" + flag + ", msg='" + msg + "', persons=" + persons + "}";
    }
}
