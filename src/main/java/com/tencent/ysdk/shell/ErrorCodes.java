/*
 * Holds the SDK's own error codes as an enum whose constants carry an int value, which getCode
 * returns, for example -1 for an empty message box reply.
 */
package com.tencent.ysdk.shell;

/**
 * The codes the SDK reports for its own faults.
 */
public class ErrorCodes {
    public enum Code {
        /** The message box request came back with no answer. */
        MSGBOX_RESPONSE_NULL(-1);

        private final int code;

        Code(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
