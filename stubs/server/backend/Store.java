/*
 * Keeps every row in static lists shared by all callers, and finds rows by scanning a list for a
 * matching id or a case-insensitive email. Each Row subclass draws its id from nextId and stamps
 * its creation time when it is constructed, so making a row uses up an id even if the row is never
 * added to a list. reset empties all lists and the file map and restarts ids at 1. The json
 * methods join across lists as they build each object: a post counts its comments and likes, and
 * it looks up its author and wall owner. Posts and questions also call relation, which scans the
 * friend requests to fill IsFriend for the viewing user.
 */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-memory data of the backend stand-in: accounts with their dogs, clinics and kennels, the
 * social data, uploaded files, and the shipped reference data (countries, cities, breed types).
 * Rows take ids from one increasing sequence, so a later row has a higher id. Each row builds
 * the JSON object the app reads for it.
 */
final class Store {
    record Place(int id, String name, int countryId) {
    }

    static final List<Place> COUNTRIES = List.of(new Place(1, "Egypt", 0),
            new Place(2, "United Kingdom", 0), new Place(3, "United States", 0));
    static final List<Place> CITIES = List.of(new Place(1, "Cairo", 1), new Place(2, "Alexandria", 1),
            new Place(3, "Giza", 1), new Place(4, "London", 2), new Place(5, "Manchester", 2),
            new Place(6, "Edinburgh", 2), new Place(7, "New York", 3), new Place(8, "Chicago", 3),
            new Place(9, "Los Angeles", 3));
    /** Breed types; the Id of each is its position plus one. */
    static final List<String> BREEDS = List.of("Beagle", "Boxer", "Bulldog", "Chihuahua", "Dachshund",
            "German Shepherd", "Golden Retriever", "Labrador Retriever", "Poodle", "Rottweiler",
            "Siberian Husky", "Yorkshire Terrier");

    static final List<User> users = new ArrayList<>();
    static final List<Dog> dogs = new ArrayList<>();
    static final List<Post> posts = new ArrayList<>();
    static final List<Like> likes = new ArrayList<>();
    static final List<Comment> comments = new ArrayList<>();
    static final List<Question> questions = new ArrayList<>();
    static final List<Answer> answers = new ArrayList<>();
    static final List<Message> messages = new ArrayList<>();
    static final List<FriendRequest> requests = new ArrayList<>();
    static final List<Picture> pictures = new ArrayList<>();
    static final Map<String, byte[]> files = new HashMap<>();
    private static int lastId;

    private Store() {
    }

    static void reset() {
        for (List<?> l : List.of(users, dogs, posts, likes, comments, questions, answers, messages, requests, pictures))
            l.clear();
        files.clear();
        lastId = 0;
    }

    static int nextId() {
        return ++lastId;
    }

    static String date(long ms) {
        return "/Date(" + ms + "-0000)/";
    }

    /** The number in a text, or 0 when it holds none. */
    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String name(List<Place> places, int id) {
        for (Place p : places)
            if (p.id() == id) return p.name();
        return "";
    }

    static String breed(int id) {
        return id >= 1 && id <= BREEDS.size() ? BREEDS.get(id - 1) : "";
    }

    static User user(int id) {
        for (User u : users)
            if (u.id == id) return u;
        return null;
    }

    static User byEmail(String email) {
        for (User u : users)
            if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    static User login(String email, String password) {
        User u = byEmail(email);
        return u != null && u.password.equals(password) ? u : null;
    }

    static Post post(int id) {
        for (Post p : posts)
            if (p.id == id) return p;
        return null;
    }

    /** What a is to b: 0 the same user, 1 friends, 2 a request waits, 4 no relation. */
    static int relation(int a, int b) {
        if (a == b) return 0;
        for (FriendRequest f : requests)
            if (f.senderId == a && f.receiverId == b || f.senderId == b && f.receiverId == a)
                return f.accepted == 1 ? 1 : 2;
        return 4;
    }

    /** Base of every stored row. */
    abstract static class Row {
        final int id = nextId();
        long created = System.currentTimeMillis();
    }

    static class User extends Row {
        int type, countryId, cityId;
        String email, password, name, pic, degree = "", experience = "";
        Vet vet;
        Kennel kennel;

        JSONObject json() throws JSONException {
            JSONArray own = new JSONArray();
            for (Dog d : dogs)
                if (d.userId == id) own.put(d.json());
            JSONObject j = new JSONObject().put("Id", id).put("Name", name).put("UserType", type)
                    .put("IsOwner", type == 0).put("IsVet", type == 1).put("IsKennel", type == 2)
                    .put("ProfilePicPath", pic).put("CountryId", countryId)
                    .put("CountryName", name(COUNTRIES, countryId)).put("CityId", cityId)
                    .put("CityName", name(CITIES, cityId)).put("DoctorDegree", degree)
                    .put("Experince", experience).put("KennelId", kennel == null ? 0 : kennel.id)
                    .put("ClinicOwnedId", vet == null ? 0 : vet.id).put("CreateDate", date(created))
                    .put("Dogs", own);
            if (vet != null) j.put("VetData", vet.json());
            if (kennel != null) j.put("KennelData", kennel.json());
            return j;
        }
    }

    static class Vet extends Row {
        int countryId, cityId;
        String name, address, pic;

        JSONObject json() throws JSONException {
            return new JSONObject().put("Id", id).put("Name", name).put("Address", address)
                    .put("CountryId", countryId).put("CountryName", name(COUNTRIES, countryId))
                    .put("CityId", cityId).put("CityName", name(CITIES, cityId)).put("ProfilePicPath", pic)
                    .put("CreateDate", date(created));
        }
    }

    static class Kennel extends Row {
        int countryId, cityId;
        String name, types, since, website, address, champions, pic;

        JSONObject json() throws JSONException {
            StringBuilder names = new StringBuilder();
            for (String type : types.split(","))
                if (num(type) > 0) names.append(names.length() > 0 ? ", " : "").append(breed(num(type)));
            return new JSONObject().put("Id", id).put("Name", name)
                    .put("BreedName", names.length() > 0 ? names.toString() : types).put("BreedTypes", types)
                    .put("StartDate", since).put("Website", website).put("Address", address)
                    .put("CountryId", countryId).put("CountryName", name(COUNTRIES, countryId))
                    .put("CityId", cityId).put("CityName", name(CITIES, cityId)).put("Champions", champions)
                    .put("ProfilePicPath", pic).put("IsRegistered", true).put("CreateDate", date(created));
        }
    }

    static class Dog extends Row {
        int userId, age, breedId;
        String name, gender, pic;

        JSONObject json() throws JSONException {
            return new JSONObject().put("Id", id).put("Name", name).put("Age", age).put("Gender", gender)
                    .put("ProfilePicPath", pic).put("BreedTypeId", breedId).put("BreedTypeName", breed(breedId))
                    .put("UserId", userId).put("UserOwnerName", user(userId).name)
                    .put("CreateDate", date(created));
        }
    }

    /** A post by userId on the wall of wallId (wallId == userId on the author's own wall). */
    static class Post extends Row {
        int userId, wallId;
        String text = "", image = "";
        boolean seen;

        JSONObject json(int viewer) throws JSONException {
            User a = user(userId), w = user(wallId);
            int nComments = 0, nLikes = 0;
            boolean liked = false;
            for (Comment c : comments)
                if (c.postId == id) nComments++;
            for (Like l : likes)
                if (l.postId == id) {
                    nLikes++;
                    liked |= l.userId == viewer;
                }
            return new JSONObject().put("Id", id).put("UserId", userId).put("UserName", a.name)
                    .put("UserType", a.type).put("UserProfilePicPath", a.pic).put("PostText", text)
                    .put("PostImagePath", image).put("ContainImg", !image.isEmpty())
                    .put("NoOfComment", nComments).put("NoOfLikes", nLikes).put("IsLikedByUser", liked)
                    .put("OnFriendProfile", wallId).put("FriendName", w.name).put("FriendType", w.type)
                    .put("FriendProfilePicPath", w.pic).put("IsFriend", relation(viewer, userId))
                    .put("IsSeen", seen).put("CreateDate", date(created));
        }
    }

    static class Like extends Row {
        int postId, userId;
        /** Seen by the post's owner. */
        boolean seen;

        JSONObject json() throws JSONException {
            User u = user(userId);
            return new JSONObject().put("Id", id).put("PostId", postId).put("UserId", userId)
                    .put("UserName", u.name).put("UserType", u.type).put("UserPicPath", u.pic)
                    .put("IsReadUserPostOwner", seen).put("CreateDate", date(created));
        }
    }

    static class Comment extends Row {
        int postId, userId;
        String text = "";
        /** Seen by the post's owner. */
        boolean seen;

        JSONObject json() throws JSONException {
            User u = user(userId);
            return new JSONObject().put("Id", id).put("PostId", postId).put("UserId", userId)
                    .put("UserName", u.name).put("UserType", u.type).put("UserPicPath", u.pic)
                    .put("CommentText", text).put("IsReadByUser", seen).put("CreateDate", date(created))
                    .put("createDate", date(created));
        }
    }

    static class Question extends Row {
        int userId;
        String text = "";

        JSONObject json(int viewer) throws JSONException {
            User u = user(userId);
            int n = 0;
            for (Answer a : answers)
                if (a.questionId == id) n++;
            return new JSONObject().put("Id", id).put("UserId", userId).put("UserName", u.name)
                    .put("UserType", u.type).put("UserProfilePath", u.pic).put("QuestionText", text)
                    .put("NoOfAnswers", n).put("IsFriend", relation(viewer, userId))
                    .put("CreateDate", date(created));
        }
    }

    static class Answer extends Row {
        int questionId, userId;
        String text = "";

        JSONObject json() throws JSONException {
            User u = user(userId);
            return new JSONObject().put("Id", id).put("QuestionId", questionId).put("UserId", userId)
                    .put("UserName", u.name).put("UserType", u.type).put("UserProfilePath", u.pic)
                    .put("AnswerText", text).put("CreateDate", date(created));
        }
    }

    static class Message extends Row {
        int senderId, receiverId;
        String text = "";
        boolean read;

        JSONObject json() throws JSONException {
            User s = user(senderId), r = user(receiverId);
            return new JSONObject().put("Id", id).put("TextMessage", text).put("IsRead", read)
                    .put("SenderUserId", senderId).put("SenderUserName", s.name).put("SenderUserType", s.type)
                    .put("SenderUserPicPath", s.pic).put("ReceiverUserId", receiverId)
                    .put("ReceiverUserName", r.name).put("ReceiverUserType", r.type)
                    .put("ReceiverUserPicPath", r.pic).put("CreateDate", date(created));
        }
    }

    /** A friend request; an accepted one is a friendship. */
    static class FriendRequest extends Row {
        int senderId, receiverId;
        /** 0 waiting, 1 accepted. */
        int accepted;
        /** The sender has seen that it was accepted. */
        boolean seen;

        /** The request as shown to one side; other is the user on the other side. */
        JSONObject json(User other) throws JSONException {
            return new JSONObject().put("Id", id).put("UserId", other.id).put("FullName", other.name)
                    .put("UserType", other.type).put("FriendType", other.type)
                    .put("ProfileImagPath", other.pic).put("IsAccepted", accepted).put("IsSeen", seen)
                    .put("CreateDate", date(created));
        }
    }

    /** An uploaded picture of userId, tagged with the dog dogId (0 when untagged). */
    static class Picture extends Row {
        int userId, dogId;
        String image;
    }
}
