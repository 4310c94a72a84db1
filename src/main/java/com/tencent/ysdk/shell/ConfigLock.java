/*
 * The private constructor allows no instance, so ConfigLock.class is the lock.
 */
package com.tencent.ysdk.shell;

/**
 * The monitor the settings singletons are built under.
 */
final class ConfigLock {
    private ConfigLock() {
    }
}
