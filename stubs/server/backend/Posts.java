package backend;

import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/** Backend stand-in, posts area: writing posts, walls, likes and comments. */
final class Posts {
    private Posts() {
    }

    static void register(Map<String, Handler> routes) {
        routes.put("insertnewpost", r -> add(r.body, r.body.getInt("userId")));
        routes.put("postinfriendwall", r -> add(r.body, r.body.getInt("friendId")));
        // The posts on a user's wall: their own posts and the posts others wrote there.
        routes.put("getmoreofmypostsbyuserid", r -> {
            int of = r.intParam(0), before = r.intParam(1), count = r.intParam(2);
            int viewer = r.caller == null ? of : r.caller.id;
            JSONArray a = new JSONArray();
            for (int i = Store.posts.size() - 1; i >= 0 && a.length() < count; i--) {
                Store.Post p = Store.posts.get(i);
                if ((before <= 0 || p.id < before) && p.wallId == of) a.put(p.json(viewer));
            }
            return a;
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
