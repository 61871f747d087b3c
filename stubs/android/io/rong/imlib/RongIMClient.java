// Stand-in for RongCloud IMLib's RongIMClient: the connection callback and status types.
package io.rong.imlib;

public class RongIMClient {

    public interface ConnectionStatusListener {

        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            CONNECTED,
            UNCONNECTED,
            SIGN_OUT
        }
    }

    public abstract static class ConnectCallback {

        public abstract void onSuccess(String userId);

        public abstract void onDatabaseOpened(DatabaseOpenStatus status);

        public abstract void onError(ConnectionErrorCode code);
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS
    }

    /**
     * There is one code here, while RongCloud's enum has many.
     */
    public enum ConnectionErrorCode {
        RC_CONN_TOKEN_INCORRECT
    }
}
