/*
 * Fills the routes map with the accounts handlers, keyed by lower-case method name. Each handler
 * reads its path segments or JSON body through Request, works on the in-memory Store, and returns
 * JSON or a plain message, or throws Status to send an error answer. Registration builds a user of
 * type 0, 1 or 2 from the body's fields and adds a first dog when dogName is not empty. The upload
 * handler splits the multipart body at its boundary and keeps the FileContents part in Store.files
 * under a fresh name.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

/** Backend stand-in, accounts area: sign-in, registration, profiles, reference data and uploads. */
final class Accounts {
    private static final Pattern PART_NAME = Pattern.compile("; name=\"([^\"]*)\"");

    private Accounts() {
    }

    static void register(Map<String, Handler> routes) {
        routes.put("login", r -> {
            Store.User u = Store.login(r.param(0), r.param(1));
            if (u == null) throw new Status(401, "Unauthorized");
            return u.json();
        });
        routes.put("getprofiledata", r -> {
            r.me();
            Store.User u = Store.user(r.intParam(0));
            if (u == null) throw new Status(404, "Not Found");
            return u.json();
        });
        routes.put("signout", r -> r.me().name + " signed out");
        routes.put("isemailexist", r -> Store.byEmail(r.body.optString("mail")) == null
                ? "true" : "Error: This email already exists");
        routes.put("submitregistrationforowner", r -> submit(r.body, 0));
        routes.put("submitregistrationforvet", r -> submit(r.body, 1));
        routes.put("submitregistrationforkennel", r -> submit(r.body, 2));
        routes.put("getallcountries", r -> places(Store.COUNTRIES, 0));
        routes.put("getallcitiesbycountryid", r -> places(Store.CITIES, r.intParam(0)));
        routes.put("getallbreedtypes", r -> {
            JSONArray a = new JSONArray();
            for (int i = 0; i < Store.BREEDS.size(); i++)
                a.put(new JSONObject().put("Id", i + 1).put("Name", Store.BREEDS.get(i)));
            return a;
        });
        routes.put("api/upload/postfile", Accounts::postFile);
        routes.put("insertnewdog", r -> addDog(r.body.getInt("userId"), r.body));
        // Up to three random users the caller has no relation with yet, each with its dogs.
        routes.put("getthreerandomuserswithdogs", r -> {
            Store.User me = r.me();
            List<Store.User> others = new ArrayList<>();
            for (Store.User u : Store.users)
                if (Store.relation(me.id, u.id) == 4) others.add(u);
            Collections.shuffle(others);
            JSONArray a = new JSONArray();
            for (Store.User u : others.subList(0, Math.min(3, others.size())))
                a.put(u.json());
            return a;
        });
        routes.put("getalldogsbyuserid", r -> {
            JSONArray a = new JSONArray();
            for (Store.Dog d : Store.dogs)
                if (d.userId == r.intParam(0)) a.put(d.json());
            return a;
        });
    }

    private static JSONArray places(List<Store.Place> places, int countryId) throws Exception {
        JSONArray a = new JSONArray();
        for (Store.Place p : places)
            if (p.countryId() == countryId) a.put(new JSONObject().put("Id", p.id()).put("Name", p.name()));
        return a;
    }

    /** Registers an owner (0), vet (1) or kennel (2) with an optional first dog. */
    private static Object submit(JSONObject b, int type) throws Exception {
        if (Store.byEmail(b.optString("userEmail")) != null) return "Error: This email is already registered.";
        Store.User u = new Store.User();
        u.type = type;
        u.email = b.optString("userEmail");
        u.password = b.optString("userPassword");
        u.name = b.optString("userOwnerName");
        u.countryId = Store.num(b.optString("userCountryId"));
        u.cityId = Store.num(b.optString("userCityId"));
        u.pic = b.optString("userProfilePicPath");
        if (type == 1) {
            Store.Vet v = u.vet = new Store.Vet();
            v.name = b.optString("clinicName");
            v.address = b.optString("clinicAddress");
            v.countryId = Store.num(b.optString("clinicCountryId"));
            v.cityId = Store.num(b.optString("clinicCityId"));
            v.pic = b.optString("clinicProfilePicPath");
            u.degree = b.optString("doctorDegree");
            u.experience = b.optString("doctorExperience");
        } else if (type == 2) {
            Store.Kennel k = u.kennel = new Store.Kennel();
            k.name = b.optString("kennelName");
            k.types = b.optString("kennelTypes");
            k.since = b.optString("kennelBreedingSince");
            k.website = b.optString("kennelWebSite");
            k.address = b.optString("kennelAddress");
            k.countryId = Store.num(b.optString("kennelCountryId"));
            k.cityId = Store.num(b.optString("kennelCityId"));
            k.champions = b.optString("kennelChampions");
            k.pic = b.optString("kennelProfilePicPath");
        }
        Store.users.add(u);
        if (!b.optString("dogName").isEmpty()) addDog(u.id, b);
        return u.json();
    }

    private static JSONObject addDog(int userId, JSONObject b) throws Exception {
        Store.Dog d = new Store.Dog();
        d.userId = userId;
        d.name = b.optString("dogName");
        d.age = Store.num(b.optString("dogAge"));
        d.gender = b.optString("dogGender");
        d.breedId = Store.num(b.optString("dogBreedTypeId"));
        d.pic = b.optString("dogProfilePicPath");
        Store.dogs.add(d);
        return d.json();
    }

    /**
     * Stores the FileContents part under a new name with the sent FileExtention and answers the
     * bare name. With a userId part it is that user's new profile picture.
     */
    private static Object postFile(Request r) throws Exception {
        Map<String, byte[]> parts = multipart(r);
        byte[] file = parts.get("FileContents");
        if (file == null) throw new Status(400, "Bad Request");
        String ext = text(parts.get("FileExtention"));
        String name = Store.nextId() + (ext.isEmpty() || ext.startsWith(".") ? ext : "." + ext);
        Store.files.put(name, file);
        Store.User u = Store.user(Store.num(text(parts.get("userId"))));
        if (u != null) u.pic = name;
        return name;
    }

    private static String text(byte[] part) {
        return part == null ? "" : new String(part, StandardCharsets.UTF_8).trim();
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(Request r) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = r.contentType.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = r.contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        byte[] body = r.bytes, delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2, next = indexOf(body, delim, start);
            int head = indexOf(body, blank, start);
            if (next < 0 || head < 0 || head > next) break;
            Matcher m = PART_NAME.matcher(new String(body, start, head - start, StandardCharsets.ISO_8859_1));
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, head + 4, next - 2));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++)
                if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
