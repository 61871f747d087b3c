// Stand-in for RongCloud IMKit's RongUserInfoManager: the current user and a cache of known users.
package io.rong.imkit.userinfo;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.model.UserInfo;

public class RongUserInfoManager {

    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();

    private final Map<String, UserInfo> cache = new HashMap<>();
    private UserInfo currentUserInfo;
    private UserDataProvider.UserInfoProvider provider;
    private boolean cacheProvided;

    private RongUserInfoManager() {
    }

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
        if (userInfo != null && userInfo.getUserId() != null) {
            cache.put(userInfo.getUserId(), userInfo);
        }
    }

    public synchronized void setUserInfoProvider(UserDataProvider.UserInfoProvider provider, boolean cache) {
        this.provider = provider;
        this.cacheProvided = cache;
    }

    public UserInfo getUserInfo(String userId) {
        UserDataProvider.UserInfoProvider asked;
        synchronized (this) {
            UserInfo known = cache.get(userId);
            if (known != null || provider == null) {
                return known;
            }
            asked = provider;
        }
        UserInfo answer = asked.getUserInfo(userId);
        if (answer != null && cacheProvided) {
            refreshUserInfo(answer);
        }
        return answer;
    }

    /** Puts the info into the cache, replacing any older entry for the same user. */
    public synchronized void refreshUserInfo(UserInfo userInfo) {
        if (userInfo != null && userInfo.getUserId() != null) {
            cache.put(userInfo.getUserId(), userInfo);
        }
    }
}
