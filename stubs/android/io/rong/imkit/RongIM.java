// Stand-in for RongCloud IMKit's RongIM: connects with a token and tracks the connection state.
package io.rong.imkit;

import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    private static final RongIM INSTANCE = new RongIM();

    private static RongIMClient.ConnectionStatusListener statusListener;
    private static volatile boolean connected;

    private RongIM() {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        statusListener = listener;
    }

    /** A non-empty token connects as the user named before its first ':' (or the whole token). */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (token == null || token.isEmpty()) {
            if (callback != null) {
                callback.onError(RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
            }
            return;
        }
        int colon = token.indexOf(':');
        String userId = colon >= 0 ? token.substring(0, colon) : token;
        connected = true;
        if (callback != null) {
            callback.onDatabaseOpened(RongIMClient.DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
            callback.onSuccess(userId);
        }
        RongIMClient.ConnectionStatusListener listener = statusListener;
        if (listener != null) {
            listener.onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        }
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().refreshUserInfo(userInfo);
    }

    /** Marks the connection closed without telling the status listener. */
    public void disconnect() {
        connected = false;
    }

    /** Marks the connection closed without telling the status listener. */
    public void logout() {
        connected = false;
    }
}
