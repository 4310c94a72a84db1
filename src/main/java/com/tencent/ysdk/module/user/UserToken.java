/*
 * A plain holder whose toString leaves out value, so a printed token shows only its type and
 * expiry.
 */
package com.tencent.ysdk.module.user;

/**
 * One token of a login: its type (1 QQ access, 2 QQ pay, 3 WX access, 4 WX refresh, 5 guest
 * access, 6 guest pay, 7 phone access, 8 phone refresh), its value and its expiry in seconds.
 */
public class UserToken {
    public int type;
    public String value = "";
    public long expiration;

    @Override
    public String toString() {
        return "UserToken{type=" + type + ", expiration=" + expiration + "}";
    }
}
