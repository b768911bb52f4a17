package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/** Backend stand-in, feeds area: the home feed, questions and notifications. */
final class Feeds {
    /** A notification: when it happened, whether its owner has seen it, and what the app reads. */
    record Note(long at, int id, boolean seen, JSONObject json) {
    }

    private Feeds() {
    }

    static void register(Map<String, Handler> routes) {
        routes.put("getmorepostsbyuserid", r -> {
            int me = r.intParam(0), before = r.intParam(1), count = r.intParam(2);
            JSONArray a = new JSONArray();
            for (int i = Store.posts.size() - 1; i >= 0 && a.length() < count; i--) {
                Store.Post p = Store.posts.get(i);
                if ((before <= 0 || p.id < before) && inFeed(me, p)) a.put(p.json(me));
            }
            return a;
        });
        routes.put("getmorequestions", r -> {
            int me = r.me().id, before = r.intParam(0), count = r.intParam(1);
            JSONArray a = new JSONArray();
            for (int i = Store.questions.size() - 1; i >= 0 && a.length() < count; i--) {
                Store.Question q = Store.questions.get(i);
                if (before <= 0 || q.id < before) a.put(q.json(me));
            }
            return a;
        });
        routes.put("newgetallnotficationbyuseridwithoutseencondition", r -> {
            JSONArray a = new JSONArray();
            for (Note n : notes(r.intParam(0)))
                a.put(n.json());
            return a;
        });
        routes.put("noofnotification", r -> {
            int n = 0;
            for (Note note : notes(r.intParam(0)))
                if (!note.seen()) n++;
            return String.valueOf(n);
        });
    }

    /**
     * The user's notifications, newest first: likes and comments by others on the user's posts,
     * posts by others on the user's wall, and the user's friend requests that were accepted.
     */
    static List<Note> notes(int me) throws Exception {
        List<Note> l = new ArrayList<>();
        for (Store.Like k : Store.likes) {
            Store.Post p = Store.post(k.postId);
            if (p != null && p.userId == me && k.userId != me)
                l.add(new Note(k.created, k.id, k.seen, k.json().put("NotificationType", "like")));
        }
        for (Store.Comment c : Store.comments) {
            Store.Post p = Store.post(c.postId);
            if (p != null && p.userId == me && c.userId != me)
                l.add(new Note(c.created, c.id, c.seen, c.json().put("NotificationType", "comment")));
        }
        for (Store.Post p : Store.posts)
            if (p.wallId == me && p.userId != me)
                l.add(new Note(p.created, p.id, p.seen, p.json(me).put("NotificationType", "post")));
        for (Store.FriendRequest f : Store.requests)
            if (f.senderId == me && f.accepted == 1)
                l.add(new Note(f.created, f.id, f.seen, f.json(Store.user(f.receiverId))
                        .put("NotificationType", "acceptedfriendrequests")));
        l.sort(Comparator.comparingLong(Note::at).thenComparingInt(Note::id).reversed());
        return l;
    }

    /** Whether the post is in the user's home feed: by or on the user, or by or on a friend. */
    static boolean inFeed(int me, Store.Post p) {
        return p.userId == me || p.wallId == me || Store.relation(me, p.userId) == 1
                || Store.relation(me, p.wallId) == 1;
    }
}
