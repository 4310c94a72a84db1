package com.tencent.ysdk.module.user;

/**
 * The result of a user info query.
 */
public class UserRelationRet {
}
