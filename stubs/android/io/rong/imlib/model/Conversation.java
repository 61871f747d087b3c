// Stand-in for RongCloud IMLib's Conversation: only the conversation types.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE
    }
}
