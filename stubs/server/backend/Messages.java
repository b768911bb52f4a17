package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;

/** Backend stand-in, messages area: private messages between users. */
final class Messages {
    private Messages() {
    }

    static void register(Map<String, Handler> routes) {
        routes.put("getcountofmessagesunread", r -> {
            int me = r.intParam(0), n = 0;
            for (Store.Message m : Store.messages)
                if (m.receiverId == me && !m.read) n++;
            return String.valueOf(n);
        });
        // One item per conversation of the caller, newest first: its latest message and the
        // number of messages from the other side the caller has not read.
        routes.put("getmessagesofuser", r -> {
            int me = r.me().id;
            Map<Integer, Store.Message> last = new LinkedHashMap<>();
            Map<Integer, Integer> unread = new HashMap<>();
            for (Store.Message m : Store.messages) {
                if (m.senderId != me && m.receiverId != me) continue;
                int other = m.senderId == me ? m.receiverId : m.senderId;
                last.remove(other);
                last.put(other, m);
                if (m.receiverId == me && !m.read) unread.merge(other, 1, Integer::sum);
            }
            List<Integer> others = new ArrayList<>(last.keySet());
            JSONArray a = new JSONArray();
            for (int i = others.size() - 1; i >= 0; i--)
                a.put(last.get(others.get(i)).json().put("NoOfUnSeen", unread.getOrDefault(others.get(i), 0)));
            return a;
        });
        // The caller has seen every message the friend sent them.
        routes.put("makeallmessagesseenbyfriendid", r -> {
            int me = r.me().id, friend = r.intParam(0);
            for (Store.Message m : Store.messages)
                if (m.senderId == friend && m.receiverId == me) m.read = true;
            return "\"Done\"";
        });
        // A page of a conversation, oldest first: the count messages just before the message
        // before (the latest ones when before is 0).
        routes.put("getallmessagebetweenuserandfriend", r -> {
            int me = r.intParam(0), other = r.intParam(1), before = r.intParam(2), count = r.intParam(3);
            List<Store.Message> page = new ArrayList<>();
            for (Store.Message m : Store.messages)
                if ((m.senderId == me && m.receiverId == other || m.senderId == other && m.receiverId == me)
                        && (before <= 0 || m.id < before)) page.add(m);
            JSONArray a = new JSONArray();
            for (Store.Message m : page.subList(Math.max(0, page.size() - count), page.size()))
                a.put(m.json());
            return a;
        });
        // POST {userSenderId, userReceiverId, TextMessage} or GET /{sender}/{receiver}/{text};
        // answers the new message's id.
        routes.put("insertnewmessage", r -> {
            Store.Message m = new Store.Message();
            m.senderId = r.body != null ? r.body.getInt("userSenderId") : r.intParam(0);
            m.receiverId = r.body != null ? r.body.getInt("userReceiverId") : r.intParam(1);
            m.text = r.body != null ? r.body.getString("TextMessage") : r.param(2);
            if (Store.user(m.senderId) == null || Store.user(m.receiverId) == null)
                return "\"Error: no such user\"";
            Store.messages.add(m);
            return String.valueOf(m.id);
        });
        // The messages to the user not seen yet, oldest first.
        routes.put("getallnewmessage", r -> {
            int me = r.intParam(0);
            JSONArray a = new JSONArray();
            for (Store.Message m : Store.messages)
                if (m.receiverId == me && !m.read) a.put(m.json());
            return a;
        });
    }
}
