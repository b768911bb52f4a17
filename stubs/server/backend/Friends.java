package backend;

import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;

/** Backend stand-in, friends area: friend requests, friend lists and the people search. */
final class Friends {
    private Friends() {
    }

    static void register(Map<String, Handler> routes) {
        routes.put("addfriendrequest", r -> {
            int me = r.intParam(0), other = r.intParam(1);
            if (Store.relation(me, other) != 4) return "\"Request already exists\"";
            Store.FriendRequest f = new Store.FriendRequest();
            f.senderId = me;
            f.receiverId = other;
            Store.requests.add(f);
            return "\"Request has been added\"";
        });
        routes.put("acceptfriendrequest", r -> {
            for (Store.FriendRequest f : Store.requests)
                if (f.id == r.intParam(0) && f.accepted == 0) {
                    f.accepted = 1;
                    f.created = System.currentTimeMillis();
                    return "\"Accepted\"";
                }
            throw new Status(404, "Not Found");
        });
        routes.put("declinefriendrequest", r -> {
            for (Store.FriendRequest f : Store.requests)
                if (f.id == r.intParam(0) && f.accepted == 0) {
                    Store.requests.remove(f);
                    return "\"Done\"";
                }
            throw new Status(404, "Not Found");
        });
        routes.put("removefriend", r -> {
            int me = r.intParam(0), other = r.intParam(1);
            if (Store.relation(me, other) != 1) throw new Status(404, "Not Found");
            Store.requests.removeIf(f -> f.senderId == me && f.receiverId == other
                    || f.senderId == other && f.receiverId == me);
            return "\"Done\"";
        });
        routes.put("getnooffriendrequests", r -> {
            int me = r.intParam(0), n = 0;
            for (Store.FriendRequest f : Store.requests)
                if (f.receiverId == me && f.accepted == 0) n++;
            return String.valueOf(n);
        });
        routes.put("getallfriendrequests", r -> {
            int me = r.intParam(0);
            JSONArray a = new JSONArray();
            for (int i = Store.requests.size() - 1; i >= 0; i--) {
                Store.FriendRequest f = Store.requests.get(i);
                if (f.receiverId == me && f.accepted == 0) a.put(f.json(Store.user(f.senderId)));
            }
            return a;
        });
        // The friends of any user; IsFriend is what each of them is to the caller.
        routes.put("getallmyfriends", r -> {
            int of = r.intParam(0), viewer = r.caller == null ? of : r.caller.id;
            JSONArray a = new JSONArray();
            for (Store.FriendRequest f : Store.requests)
                if (f.accepted == 1 && (f.senderId == of || f.receiverId == of)) {
                    Store.User u = Store.user(f.senderId == of ? f.receiverId : f.senderId);
                    a.put(u.json().put("IsFriend", Store.relation(viewer, u.id)));
                }
            return a;
        });
        // The users whose names hold the text, other than the caller, with the caller's relation.
        routes.put("searchusersbyname", r -> {
            int me = r.me().id;
            String text = r.param(0).toLowerCase(Locale.ROOT);
            JSONArray a = new JSONArray();
            for (Store.User u : Store.users)
                if (u.id != me && u.name.toLowerCase(Locale.ROOT).contains(text))
                    a.put(u.json().put("IsFriend", Store.relation(me, u.id)));
            return a;
        });
    }
}
