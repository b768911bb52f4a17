package backend;

import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/** Backend stand-in, posts area: writing, refreshing, editing and deleting posts, walls, likes and comments. */
final class Posts {
    private Posts() {
    }

    static void register(Map<String, Handler> routes) {
        routes.put("insertnewpost", r -> add(r.body, r.body.getInt("userId")));
        routes.put("postinfriendwall", r -> add(r.body, r.body.getInt("friendId")));
        // The posts on a user's wall: the posts they wrote and the posts others wrote there.
        routes.put("getmoreofmypostsbyuserid", r -> {
            int of = r.intParam(0), before = r.intParam(1), count = r.intParam(2);
            int viewer = r.caller == null ? of : r.caller.id;
            JSONArray a = new JSONArray();
            for (int i = Store.posts.size() - 1; i >= 0 && a.length() < count; i--) {
                Store.Post p = Store.posts.get(i);
                if ((before <= 0 || p.id < before) && (p.userId == of || p.wallId == of)) a.put(p.json(viewer));
            }
            return a;
        });
        // The posts of the user's home feed that are newer than the given one, newest first.
        routes.put("getnewpostsbyuserid", r -> {
            int me = r.intParam(0), after = r.intParam(1);
            JSONArray a = new JSONArray();
            for (int i = Store.posts.size() - 1; i >= 0; i--) {
                Store.Post p = Store.posts.get(i);
                if (p.id > after && Feeds.inFeed(me, p)) a.put(p.json(me));
            }
            return a;
        });
        // The posts of "IdList" ("12+9+4") as they are now, in that order; deleted ones are left out.
        routes.put("updatepostlist", r -> {
            int viewer = r.me().id;
            JSONArray a = new JSONArray();
            for (String id : r.body.getString("IdList").split("\\+")) {
                Store.Post p = Store.post(Store.num(id));
                if (p != null) a.put(p.json(viewer));
            }
            return a;
        });
        routes.put("editpost", r -> {
            Store.Post p = Store.post(r.body.getInt("postId"));
            if (p == null) throw new Status(404, "Not Found");
            p.text = r.body.getString("textPost");
            return "\"Post Updated\"";
        });
        routes.put("deletepostbypostid", r -> {
            Store.Post p = Store.post(r.intParam(0));
            if (p == null) throw new Status(404, "Not Found");
            Store.posts.remove(p);
            Store.likes.removeIf(l -> l.postId == p.id);
            Store.comments.removeIf(c -> c.postId == p.id);
            return "\"Post Successfully Deleted\"";
        });
        routes.put("insertnewlike", r -> {
            int postId = r.intParam(0), userId = r.intParam(1);
            for (Store.Like l : Store.likes)
                if (l.postId == postId && l.userId == userId) {
                    Store.likes.remove(l);
                    return "\"Like Removed\"";
                }
            Store.Like l = new Store.Like();
            l.postId = postId;
            l.userId = userId;
            Store.likes.add(l);
            return "\"Like Added\"";
        });
        routes.put("insertnewcomment", r -> {
            Store.Comment c = new Store.Comment();
            c.postId = Store.num(r.body.getString("PostID"));
            c.userId = r.body.getInt("userId");
            c.text = r.body.getString("textComment");
            Store.comments.add(c);
            return "\"Comment Added\"";
        });
        routes.put("getalllikesbypostid", r -> {
            JSONArray a = new JSONArray();
            for (Store.Like l : Store.likes)
                if (l.postId == r.intParam(0)) a.put(l.json());
            return a;
        });
        routes.put("getallcommentsbypostid", r -> {
            JSONArray a = new JSONArray();
            for (Store.Comment c : Store.comments)
                if (c.postId == r.intParam(0)) a.put(c.json());
            return a;
        });
        routes.put("editcomment", r -> {
            for (Store.Comment c : Store.comments)
                if (c.id == r.body.getInt("commentId")) {
                    c.text = r.body.getString("textComment");
                    return "\"Comment Updated\"";
                }
            throw new Status(404, "Not Found");
        });
        routes.put("deletecomment", r -> {
            int id = r.intParam(0);
            if (!Store.comments.removeIf(c -> c.id == id)) throw new Status(404, "Not Found");
            return "\"Done\"";
        });
    }

    private static JSONObject add(JSONObject body, int wallId) throws Exception {
        Store.Post p = new Store.Post();
        p.userId = body.getInt("userId");
        p.wallId = wallId;
        p.text = body.optString("textPost");
        p.image = body.optString("postImagePath");
        Store.posts.add(p);
        return p.json(p.userId);
    }
}
