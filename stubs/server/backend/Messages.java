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
    }
}
