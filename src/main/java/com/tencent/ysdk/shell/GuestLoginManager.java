/*
 * Logs in as a guest using a per-device id kept in KeyValueStore. login sends that id to the guest
 * login path, builds a Guest UserLoginRet from the answer and passes it to CheckedLogin.finish
 * with this manager's record key and listener. getLocalLoginRet reads that saved record and logout
 * clears it.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserToken;

import java.util.UUID;

/**
 * The guest login: this device's guest id, checked by the backend, which answers the guest's open
 * id, key and pay facts.
 */
public class GuestLoginManager {
    private static final String RECORD_KEY = "ysdk_guest_login_record";
    private static final String GUEST_ID_KEY = "ysdk_guest_id";
    private static final GuestLoginManager instance = new GuestLoginManager();
    /**
     * Read when the response arrives, not when login is called, so CheckedLogin.finish gets
     * whatever setUserListener last set.
     */
    private UserListener listener;

    public static GuestLoginManager getInstance() {
        return instance;
    }

    public void setUserListener(UserListener listener) {
        this.listener = listener;
    }

    public UserLoginRet getLocalLoginRet() {
        return LocalLoginRecord.load(RECORD_KEY);
    }

    private static String guestId() {
        String id = String.valueOf(KeyValueStore.get(GUEST_ID_KEY, ""));
        if (id.isEmpty()) {
            // A random UUID without dashes, 32 hex characters, written back so every later login
            // reuses the same guest.
            id = UUID.randomUUID().toString().replace("-", "");
            KeyValueStore.put(GUEST_ID_KEY, id);
        }
        return id;
    }

    public void login() {
        final String guestId = guestId();
        RequestDispatcher.getInstance().dispatch(new QueryRequest<>("/auth/guest_login", "guest_id=" + UrlEncoder.encode(guestId),
                ePlatform.Guest, "", new QQUserCheckResponse(), new ResponseCallback<QQUserCheckResponse>() {
                    @Override
                    public void onResponse(QQUserCheckResponse response) {
                        UserLoginRet ret = new UserLoginRet();
                        ret.platform = ePlatform.Guest.val();
                        // Types 5 and 6 both carry the returned openkey.
                        for (int type = 5; type <= 6; type++) {
                            UserToken token = new UserToken();
                            token.type = type;
                            token.value = response.openkey;
                            ret.token.add(token);
                        }
                        CheckedLogin.finish(response, ret, RECORD_KEY, true, listener);
                    }
                }));
    }

    public void logout() {
        // Only the saved record is removed; the guest id stays, so the next login is the same
        // guest.
        LocalLoginRecord.clear(RECORD_KEY);
    }
}
