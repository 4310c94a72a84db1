/*
 * pickAndLogin chooses the way itself and answers it as a Result, while login runs the way the
 * caller names in a LoginRequest; both report to the PhoneLoginListener.
 */
package com.tencent.ysdk.shell;

/**
 * The phone login: picks its way (one-click on the cloud host, one-click through the operator
 * gateway, or the SMS code) and runs it for the listener.
 */
public interface LoginStrategy {
    Result pickAndLogin(PhoneLoginListener listener);

    void login(LoginRequest request, PhoneLoginListener listener);

    /** A phone login of a given way: 0 one-click through the gateway, 1 the SMS code. */
    class LoginRequest {
        private final int type;

        public LoginRequest(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /** The way picked, as the login type reported: "11" cloud one-click, "9" gateway, "10" SMS code. */
    class Result {
        /**
         * Empty until setCode is called.
         */
        private String code = "";

        public void setCode(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
