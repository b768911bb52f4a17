package backend;

import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/** Backend stand-in, photos area: tagging uploaded pictures with a dog and the galleries. */
final class Photos {
    private Photos() {
    }

    static void register(Map<String, Handler> routes) {
        // The uploaded file of the caller, under one of the caller's dogs, or untagged for "".
        routes.put("adddogimagetag", r -> {
            Store.Picture p = new Store.Picture();
            p.userId = r.me().id;
            p.image = r.param(1);
            if (!r.param(0).equals("\"\"")) {
                Store.Dog d = dog(Store.num(r.param(0)));
                if (d == null || d.userId != p.userId) throw new Status(404, "Not Found");
                p.dogId = d.id;
            }
            if (!Store.files.containsKey(p.image)) throw new Status(404, "Not Found");
            Store.pictures.add(p);
            return image(p.id, p.image);
        });
        // Each dog of the user with its pictures; the untagged pictures and post pictures of the user.
        routes.put("getusergallery", r -> {
            r.me();
            Store.User u = Store.user(r.intParam(0));
            if (u == null) throw new Status(404, "Not Found");
            JSONArray dogs = new JSONArray(), others = new JSONArray();
            for (Store.Dog d : Store.dogs)
                if (d.userId == u.id)
                    dogs.put(new JSONObject().put("Id", d.id).put("Name", d.name).put("ProfilePicPath", d.pic)
                            .put("Images", pictures(d.id)));
            for (Store.Picture p : Store.pictures)
                if (p.userId == u.id && p.dogId == 0) others.put(image(p.id, p.image));
            for (Store.Post p : Store.posts)
                if (p.userId == u.id && !p.image.isEmpty()) others.put(image(p.id, p.image));
            return new JSONObject().put("DogsImages", dogs).put("PostsImages", others);
        });
        // The pictures tagged with any of the user's dogs.
        routes.put("getallpicturesofdogsbyuserid", r -> {
            r.me();
            JSONArray a = new JSONArray();
            for (Store.Picture p : Store.pictures) {
                Store.Dog d = dog(p.dogId);
                if (d != null && d.userId == r.intParam(0)) a.put(image(p.id, p.image));
            }
            return a;
        });
    }

    private static Store.Dog dog(int id) {
        for (Store.Dog d : Store.dogs)
            if (d.id == id) return d;
        return null;
    }

    private static JSONArray pictures(int dogId) throws Exception {
        JSONArray a = new JSONArray();
        for (Store.Picture p : Store.pictures)
            if (p.dogId == dogId) a.put(image(p.id, p.image));
        return a;
    }

    private static JSONObject image(int id, String path) throws Exception {
        return new JSONObject().put("Id", id).put("ImagePath", path);
    }
}
