/*
 * The private constructor allows no instance, so DbHelperLock.class is the lock.
 */
package com.tencent.ysdk.shell;

/**
 * The monitor the database helpers are built under.
 */
final class DbHelperLock {
    private DbHelperLock() {
    }
}
