/*
 * A single shared instance remembers the listener of the last started login, so a back step can be
 * routed to it.
 */
package com.tencent.ysdk.shell;

/**
 * The phone login by SMS code: opens the number dialog for the listener; the player's step back
 * out of it ends the login as cancelled, back at the login page.
 */
public class PhoneBindManager {
    private static final PhoneBindManager instance = new PhoneBindManager();
    private PhoneLoginListener listener;

    public static PhoneBindManager getInstance() {
        return instance;
    }

    public void start(PhoneLoginListener listener) {
        // Stored before the dialog shows, so a back press from the dialog already finds this
        // listener.
        this.listener = listener;
        DialogManager.show(new SendPhoneSmsDialog(listener));
    }

    public void onBack() {
        // start must have run first; a later start replaces the listener that this reaches.
        listener.onCancel();
    }
}
