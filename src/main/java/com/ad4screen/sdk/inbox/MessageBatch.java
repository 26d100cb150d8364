/*
 * Pairs an array of messages with an array of ids; the static lastMessage is shared across every
 * instance.
 */
package com.ad4screen.sdk.inbox;

public class MessageBatch {
    public Message[] messages;
    public String[] ids;
    public static Message lastMessage = null;

    public MessageBatch(Message[] messages, String[] ids) {
        this.messages = messages;
        this.ids = ids;
    }
}
