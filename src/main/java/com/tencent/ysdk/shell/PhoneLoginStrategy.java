/*
 * Starts a phone login with one of three OAuth strategies and wraps the caller's
 * PhoneLoginListener in ForwardingCallback. The wrapper relays every callback and, on status 0,
 * starts the fallback strategy.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

public class PhoneLoginStrategy implements LoginStrategy {

    private final OauthStrategy gatewayStrategy = new GatewayOauthStrategy();
    private final OauthStrategy fallbackStrategy = new FallbackOauthStrategy();

    private final OauthStrategy phoneStrategy = new PhoneOauthStrategy();

    /**
     * The state from QuickPickManager selects the strategy: new state uses the phone strategy with
     * code "11", legacy state the gateway with "9", and anything else the fallback with "10". The
     * code is set before login, so it is returned even if login throws.
     */
    @Override
    public Result pickAndLogin(PhoneLoginListener loginListener) {
        Result result = new Result();

        int quickPickPhoneState = QuickPickManager.getInstance().getPhoneState();
        Logger.info("YSDK.PhoneLoginStrategyImpl", "quickPickPhoneState " + quickPickPhoneState);
        try {
            if (QuickPickManager.getInstance().isNewPhoneState(quickPickPhoneState)) {
                result.setCode("11");
                phoneStrategy.login(new ForwardingCallback(loginListener));
            } else if (QuickPickManager.getInstance().isLegacyPhoneState(quickPickPhoneState)) {
                result.setCode("9");
                gatewayStrategy.login(new ForwardingCallback(loginListener));
            } else {
                result.setCode("10");
                fallbackStrategy.login(new ForwardingCallback(loginListener));
            }
        } catch (Exception e) {
            Logger.error("YSDK.PhoneLoginStrategyImpl", "phone login fail " + e.getMessage());
        }
        return result;
    }

    @Override
    public void login(LoginRequest request, PhoneLoginListener listener) {
        // A null request is ignored. Type 0 uses the gateway strategy, type 1 the fallback, and
        // any other type does nothing.
        if (request == null) {
            return;
        }
        switch (request.getType()) {
            case 0:
                gatewayStrategy.login(request, new ForwardingCallback(listener));
                break;
            case 1:
                fallbackStrategy.login(request, new ForwardingCallback(listener));
                break;
            default:
                break;
        }
    }

    /**
     * A null listener is allowed; every relay checks for it.
     */
    private class ForwardingCallback implements OauthStrategy.OauthCallback {

        private PhoneLoginListener listener;

        public ForwardingCallback(PhoneLoginListener listener) {
            this.listener = listener;
        }

        @Override
        public void onStatusChanged(int status) {
            // Non-zero statuses are ignored. On status 0 the fallback login reuses this same
            // callback, then onFinish is sent, so onFinish can reach the listener before the
            // fallback's own callbacks.
            if (status != 0) {
                return;
            }
            // status 0: continue with the fallback strategy
            fallbackStrategy.login(this);
            if (listener != null) {
                listener.onFinish();
            }
        }

        @Override
        public void onShowLoading() {
            if (listener != null) {
                listener.onShowLoading();
            }
        }

        @Override
        public void onCancel() {
            if (listener != null) {
                listener.onCancel();
            }
        }

        @Override
        public void onFinish() {
            if (listener != null) {
                listener.onFinish();
            }
        }

        @Override
        public void onHideLoading() {
            if (listener != null) {
                listener.onHideLoading();
            }
        }

        @Override
        public void onError(int ret, int flag, String msg) {
            if (listener != null) {
                listener.onError(ret, flag, msg);
            }
        }

        @Override
        public void onAuthResult(AuthResult authResult) {
            if (listener != null) {
                listener.onAuthResult(authResult);
            }
        }
    }
}
