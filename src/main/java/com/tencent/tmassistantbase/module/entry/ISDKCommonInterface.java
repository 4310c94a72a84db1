/*
 * The teardown call that every SDK module interface extends.
 */
package com.tencent.tmassistantbase.module.entry;

public interface ISDKCommonInterface {

    void destroy();
}
