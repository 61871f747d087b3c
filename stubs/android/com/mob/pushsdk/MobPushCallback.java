// Stand-in for MobPush's MobPushCallback: receives an asynchronous MobPush result.
package com.mob.pushsdk;

public interface MobPushCallback<T> {
    void onCallback(T t);
}
