/*
 * One unit of work for FloatingWindowManager, which orders tasks by getPriority and calls execute
 * on the main thread.
 */
package com.tencent.ysdk.shell.framework.floatingwindow;

/**
 * A popup waiting its turn over the game; the higher priority goes first.
 */
public abstract class FloatingWindowTask {
    public abstract int getPriority();

    public abstract void execute();
}
