/*
 * isValid needs all three: logged in, not cleared, and launch params that pass
 * LoginParams.isValid. Both flags can be set either way at any time.
 */
package com.tencent.ysdk.shell;

/**
 * One cloud login session of a set of launch info: valid once its login came back, until logout
 * clears it.
 */
public class LoginState {
    private final LoginParams params;
    private boolean loggedIn;
    private boolean cleared;

    public LoginState(LoginParams params) {
        this.params = params;
    }

    public void markLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isValid() {
        return loggedIn && !cleared && LoginParams.isValid(params);
    }

    public void clear(boolean cleared) {
        this.cleared = cleared;
    }
}
