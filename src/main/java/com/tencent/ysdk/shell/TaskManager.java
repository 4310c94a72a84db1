/*
 * Keeps at most one AutoLoginTask per id; every method holds the instance lock, so adding,
 * replacing and removing never interleave.
 */
package com.tencent.ysdk.shell;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's recurring tasks by id; adding a task replaces one with the same id.
 */
public class TaskManager {
    private static final TaskManager instance = new TaskManager();
    private final Map<String, AutoLoginTask> tasks = new HashMap<>();

    public static TaskManager getInstance() {
        return instance;
    }

    public synchronized void addTask(AutoLoginTask task) {
        // The old task is cancelled before the new one starts, so two tasks with one id never run
        // together.
        removeTask(task.getId());
        tasks.put(task.getId(), task);
        // start runs under the lock, right after the task is stored, so getTask already finds it.
        task.start();
    }

    /**
     * An unknown id does nothing.
     */
    public synchronized void removeTask(String id) {
        AutoLoginTask old = tasks.remove(id);
        if (old != null) {
            old.cancel();
        }
    }

    public synchronized AutoLoginTask getTask(String id) {
        return tasks.get(id);
    }
}
