// Stand-in for the RongCloud IM kit (not served in a form that runs on this host): only the members the app
// calls, plus onMessage, the side where the chat service hands in a message that has arrived.
package io.rong.imkit;

import android.content.Context;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

public class RongIM {
    private static RongIM instance;

    private String token;
    private OnReceiveMessageListener receiveMessageListener;
    // The conversations opened or received, the latest first.
    private final List<RongIMClient.Conversation> conversations = new ArrayList<>();

    public interface OnReceiveMessageListener {
        void onReceived(RongIMClient.Message message, int left);
    }

    public static void init(Context context) {
        instance = new RongIM();
    }

    public static RongIM getInstance() {
        return instance;
    }

    /** A non-empty token signs in (onSuccess); a missing or empty one is refused (onError). */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (token == null || token.length() == 0) {
            callback.onError(RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT);
            return;
        }
        instance.token = token;
        callback.onSuccess(token);
    }

    public void setReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    /** Opens the private conversation with targetId: it is read and moves to the top of the list. */
    public void startPrivateChat(Context context, String targetId, String title) {
        RongIMClient.Conversation conversation = take(targetId);
        conversation.clearUnread();
        conversations.add(0, conversation);
    }

    /** The conversations opened or received, the latest first; null when there are none. */
    public List<RongIMClient.Conversation> getConversationList() {
        return conversations.isEmpty() ? null : new ArrayList<>(conversations);
    }

    /** A message has arrived from message.getTargetId(): it is filed in that conversation and reported. */
    public void onMessage(RongIMClient.Message message) {
        if (token == null) {
            return; // not signed in: nothing arrives
        }
        RongIMClient.Conversation conversation = take(message.getTargetId());
        conversation.receive(message);
        conversations.add(0, conversation);
        if (receiveMessageListener != null) {
            receiveMessageListener.onReceived(message, 0);
        }
    }

    private RongIMClient.Conversation take(String targetId) {
        for (int i = 0; i < conversations.size(); i++) {
            if (conversations.get(i).getTargetId().equals(targetId)) {
                return conversations.remove(i);
            }
        }
        return new RongIMClient.Conversation(targetId);
    }
}
