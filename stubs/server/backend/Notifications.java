package backend;

import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;

/** Backend stand-in, notifications area: the whole list, marking one seen, and the post one names. */
final class Notifications {
    private Notifications() {
    }

    static void register(Map<String, Handler> routes) {
        routes.put("getallnotificationlist", r -> {
            JSONArray a = new JSONArray();
            for (Feeds.Note n : Feeds.notes(r.intParam(0)))
                a.put(n.json());
            return a;
        });
        // The id is that of the like, comment, post or friend request the caller was notified of.
        routes.put("makenotificationseen", r -> {
            int me = r.me().id, id = r.intParam(0);
            switch (r.param(1).toLowerCase(Locale.ROOT)) {
                case "like":
                    for (Store.Like k : Store.likes)
                        if (k.id == id && owner(k.postId) == me) return k.seen = true;
                    break;
                case "comment":
                    for (Store.Comment c : Store.comments)
                        if (c.id == id && owner(c.postId) == me) return c.seen = true;
                    break;
                case "post":
                    Store.Post p = Store.post(id);
                    if (p != null && p.wallId == me) return p.seen = true;
                    break;
                case "friendrequest":
                    for (Store.FriendRequest f : Store.requests)
                        if (f.id == id && f.senderId == me) return f.seen = true;
                    break;
                default:
                    break;
            }
            throw new Status(404, "Not Found");
        });
        routes.put("getpostbypostid", r -> {
            Store.Post p = Store.post(r.intParam(0));
            if (p == null) throw new Status(404, "Not Found");
            return p.json(r.me().id);
        });
    }

    /** The author of a post, or 0 when there is no such post. */
    private static int owner(int postId) {
        Store.Post p = Store.post(postId);
        return p == null ? 0 : p.userId;
    }
}
