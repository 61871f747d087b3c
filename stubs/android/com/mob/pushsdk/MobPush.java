// Stand-in for MobPush's MobPush entry point: one random registration id per process.
package com.mob.pushsdk;

import java.util.UUID;

public final class MobPush {

    private static final String REGISTRATION_ID = UUID.randomUUID().toString();

    private MobPush() {
    }

    public static void getRegistrationId(MobPushCallback<String> callback) {
        if (callback != null) {
            callback.onCallback(REGISTRATION_ID);
        }
    }
}
