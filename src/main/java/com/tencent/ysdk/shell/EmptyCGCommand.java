/*
 * A shared no-op command: one instance, built with a null argument, whose execute does nothing, so
 * callers can run it like any other command.
 */
package com.tencent.ysdk.shell;

/**
 * The command of an event the SDK does not act on.
 */
public class EmptyCGCommand extends CGCommand {
    private static final EmptyCGCommand instance = new EmptyCGCommand();

    private EmptyCGCommand() {
        super(null);
    }

    public static EmptyCGCommand getInstance() {
        return instance;
    }

    @Override
    public void execute() {
    }
}
