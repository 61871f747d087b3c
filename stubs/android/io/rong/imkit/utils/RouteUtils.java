// Stand-in for RongCloud IMKit's RouteUtils: opens the conversation screen by intent action.
package io.rong.imkit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.model.Conversation;

public class RouteUtils {

    private RouteUtils() {
    }

    public static void routeToConversationActivity(Context context, Conversation.ConversationType type,
                                                   String targetId, Bundle bundle) {
        Intent intent = new Intent("io.rong.intent.action.conversation");
        intent.putExtra("targetId", targetId);
        intent.putExtra("conversationType", type == null ? null : type.name());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The conversation screen asks for its user's info once it has opened.
        new Handler(Looper.getMainLooper()).post(() -> RongUserInfoManager.getInstance().getUserInfo(targetId));
    }
}
