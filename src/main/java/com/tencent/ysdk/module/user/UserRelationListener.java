/*
 * Receives the single UserRelationRet for the query it was passed with.
 */
package com.tencent.ysdk.module.user;

/**
 * The caller's listener for one user info query.
 */
public interface UserRelationListener {
    void OnRelationNotify(UserRelationRet ret);
}
