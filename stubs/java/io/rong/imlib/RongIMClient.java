// Stand-in for the RongCloud IM client library (not served in a form that runs on this host): only the
// types and members the app calls.
package io.rong.imlib;

import org.json.JSONException;
import org.json.JSONObject;

public class RongIMClient {

    /** The outcome of RongIM.connect. */
    public interface ConnectCallback {
        enum ErrorCode {
            TOKEN_INCORRECT
        }

        void onSuccess(String userId);

        void onError(ErrorCode errorCode);
    }

    /** A text message from targetId; encode() gives its JSON form, {"content": ...}. */
    public static class Message {
        private final String targetId;
        private final String content;

        public Message(String targetId, String content) {
            this.targetId = targetId;
            this.content = content;
        }

        public String getTargetId() {
            return targetId;
        }

        public byte[] encode() {
            try {
                return new JSONObject().put("content", content).toString().getBytes();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A private conversation with targetId: its unread count and latest message. */
    public static class Conversation {
        private final String targetId;
        private int unreadMessageCount;
        private Message latestMessage;

        public Conversation(String targetId) {
            this.targetId = targetId;
            // A conversation that was only opened has no message yet: its latest text is empty.
            this.latestMessage = new Message(targetId, "");
        }

        public String getTargetId() {
            return targetId;
        }

        public int getUnreadMessageCount() {
            return unreadMessageCount;
        }

        public Message getLatestMessage() {
            return latestMessage;
        }

        public void receive(Message message) {
            latestMessage = message;
            unreadMessageCount++;
        }

        public void clearUnread() {
            unreadMessageCount = 0;
        }
    }

    /** A user's name and portrait, as the chat screens show them. */
    public static class UserInfo {
        private final String userId;
        private final String name;
        private final String portraitUri;

        public UserInfo(String userId, String name, String portraitUri) {
            this.userId = userId;
            this.name = name;
            this.portraitUri = portraitUri;
        }

        public String getUserId() {
            return userId;
        }
    }
}
