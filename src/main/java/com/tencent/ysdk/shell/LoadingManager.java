package com.tencent.ysdk.shell;

import android.app.Dialog;

/**
 * The login's loading spinner over the game.
 */
public class LoadingManager {
    private static final LoadingManager instance = new LoadingManager();
    private Dialog loading;

    public static LoadingManager getInstance() {
        return instance;
    }

    public void hideLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }
}
