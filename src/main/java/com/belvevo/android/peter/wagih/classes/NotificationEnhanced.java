/*
 * Turns server JSON arrays into notification model objects and keeps them in per-kind lists plus
 * one mixed list. The constructor walks a mixed array and dispatches on each element's
 * NotificationType. Each parsed like, post, accepted friend request or comment goes into both
 * allNotification and its typed list. The Set methods parse single-kind arrays and append only to
 * the matching typed list, and the Get methods return those same lists. Messages and incoming
 * friend requests reach this object only through their Set methods.
 */
package com.belvevo.android.peter.wagih.classes;

import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationEnhanced {

    /**
     * Mixed list in the order the constructor met the elements; it holds the same instances as the
     * typed lists, so callers have to check each element's class before casting it.
     */
    private ArrayList<Object> allNotification = new ArrayList<Object>();
    private ArrayList<StatusProfileDetails> NewPosts = new ArrayList<StatusProfileDetails>();
    private ArrayList<LikeDetails> Newlikes = new ArrayList<LikeDetails>();
    private ArrayList<FriendRequest> AcceptedFriendRequests = new ArrayList<FriendRequest>();
    private ArrayList<CommentDetails> NewComments = new ArrayList<CommentDetails>();
    private ArrayList<MessageDetail> NewMessages = new ArrayList<MessageDetail>();
    private ArrayList<FriendRequest> NewFriendRequests = new ArrayList<FriendRequest>();

    /**
     * Scratch holders for the constructor's loop; each is overwritten by every matching element,
     * so after construction each one refers only to the last parsed element of its kind.
     */
    private LikeDetails Li;
    private StatusProfileDetails Post;
    private FriendRequest FR;
    private CommentDetails Comm;

    public NotificationEnhanced(JSONArray NN) throws JSONException {

        // Any missing key or wrong value type throws JSONException out of the constructor, so one
        // malformed element discards the whole batch rather than just that entry.
        for (int i = 0; i < NN.length(); i++) {
            // The element is cast rather than fetched with getJSONObject, so a non-object element
            // fails with ClassCastException instead of JSONException.
            JSONObject temp = (JSONObject) NN.get(i);
            // Matching is case-insensitive with a fixed locale, so "Like" and "LIKE" both reach
            // the "like" branch whatever the device language. Types not listed, including
            // messages, have no default branch and are dropped silently.
            switch (temp.getString("NotificationType").toLowerCase(Locale.US)) {
                case "like":
                    Li = new LikeDetails();
                    Li.setLikeId(temp.getInt("Id"));
                    Li.setPostId(temp.getInt("PostId"));
                    Li.setUserId(temp.getInt("UserId"));
                    Li.setUserName(temp.getString("UserName"));
                    Li.setProfileImagePath(temp.getString("UserPicPath"));
                    Li.setUserType(temp.getInt("UserType"));
                    // For a like, the seen flag comes from IsReadUserPostOwner rather than IsSeen.
                    Li.setSeen(temp.getBoolean("IsReadUserPostOwner"));
                    Li.setCreateDate(UtilityClass.createdDate(temp.getString("CreateDate")));
                    allNotification.add(Li);
                    Newlikes.add(Li);
                    break;

                case "post":
                    Post = new StatusProfileDetails();
                    Post.setStatusId(temp.getInt("Id"));
                    Post.setCommentsNo(temp.getInt("NoOfComment"));
                    Post.setLikesNo(temp.getInt("NoOfLikes"));
                    Post.setImageStatusPath(temp
                            .getString("PostImagePath"));
                    Post.setStatusText(temp.getString("PostText"));
                    Post.setUserId(temp.getInt("UserId"));
                    Post.setUserName(temp.getString("UserName"));
                    Post.setUserType(temp.getInt("UserType"));
                    Post.setImageProfilePath(temp
                            .getString("UserProfilePicPath"));
                    Post.setSeen(temp.getBoolean("IsSeen"));
                    Post.setCreateDate(UtilityClass.createdDate(temp
                            .getString("CreateDate")));
                    allNotification.add(Post);
                    NewPosts.add(Post);
                    break;

                case "acceptedfriendrequests":
                    FR = new FriendRequest();
                    // Logs the raw element at info level before any key is read, so each accepted
                    // request shows up in the log even if a later lookup throws.
                    Log.i("acceptedfriendrequests_TestActivity", temp.toString());

                    FR.setFriendName(temp.getString("FullName"));
                    FR.setFriendRequestId(temp.getInt("Id"));
                    FR.setProfileimagepath(temp.getString("ProfileImagPath"));
                    FR.setUserId(temp.getInt("UserId"));
                    // Here the friend type is read from FriendType, while
                    // SetNewAcceptedFriendrequet reads UserType for the same setter, so the two
                    // paths expect different keys in their input.
                    FR.setFriendType(temp.getInt("FriendType"));
                    FR.setSeen(temp.getBoolean("IsSeen"));
                    FR.setCreateDate(UtilityClass.createdDate(temp
                            .getString("CreateDate")));

                    allNotification.add(FR);
                    AcceptedFriendRequests.add(FR);
                    break;

                case "comment":
                    Comm = new CommentDetails();

                    Comm.setCommentId(temp.getInt("Id"));
                    Comm.setCommentText(temp.getString("CommentText"));
                    Comm.setUserId(temp.getInt("UserId"));
                    Comm.setUserName(temp.getString("UserName"));
                    Comm.setProfileImagePath(temp.getString("UserPicPath"));
                    Comm.setUserType(temp.getInt("UserType"));
                    Comm.setPostId(temp.getInt("PostId"));
                    // For a comment, the seen flag comes from IsReadByUser.
                    Comm.setSeen(temp.getBoolean("IsReadByUser"));
                    Comm.setcreateDate(UtilityClass.createdDate(temp
                            .getString("CreateDate")));
                    allNotification.add(Comm);
                    NewComments.add(Comm);
                    break;
            }
        }

    }

    /**
     * Appends every post to NewPosts without clearing it first, so calling twice with the same
     * data duplicates entries. allNotification is left untouched. If an element lacks a key, the
     * exception leaves the posts before it already appended; the other Set methods behave the same
     * way.
     */
    public void SetNewPosts(JSONArray Posts) throws JSONException {
        for (int i = 0; i < Posts.length(); i++) {
            JSONObject temp = Posts.getJSONObject(i);
            StatusProfileDetails Post = new StatusProfileDetails();
            Post.setStatusId(temp.getInt("Id"));
            Post.setCommentsNo(temp.getInt("NoOfComment"));
            Post.setLikesNo(temp.getInt("NoOfLikes"));
            Post.setImageStatusPath(temp
                    .getString("PostImagePath"));
            Post.setStatusText(temp.getString("PostText"));
            Post.setUserId(temp.getInt("UserId"));
            Post.setUserName(temp.getString("UserName"));
            Post.setUserType(temp.getInt("UserType"));
            Post.setImageProfilePath(temp
                    .getString("UserProfilePicPath"));
            Post.setSeen(temp.getBoolean("IsSeen"));
            Post.setCreateDate(UtilityClass.createdDate(temp
                    .getString("CreateDate")));
            NewPosts.add(Post);
        }
    }

    /**
     * Returns the field itself, so edits by the caller are seen by later calls, and later Set
     * calls grow the list the caller holds.
     */
    public ArrayList<StatusProfileDetails> GetNewPosts() {
        return NewPosts;
    }

    /**
     * Uses the same keys and seen source as the constructor's like branch, but the results go only
     * to Newlikes.
     */
    public void SetNewLikes(JSONArray Likes) throws JSONException {
        for (int i = 0; i < Likes.length(); i++) {
            JSONObject temp = Likes.getJSONObject(i);
            LikeDetails Li = new LikeDetails();

            Li.setLikeId(temp.getInt("Id"));
            Li.setPostId(temp.getInt("PostId"));
            Li.setUserId(temp.getInt("UserId"));
            Li.setUserName(temp.getString("UserName"));
            Li.setProfileImagePath(temp.getString("UserPicPath"));
            Li.setUserType(temp.getInt("UserType"));
            Li.setSeen(temp.getBoolean("IsReadUserPostOwner"));
            Li.setCreateDate(UtilityClass.createdDate(temp
                    .getString("CreateDate")));

            Newlikes.add(Li);
        }
    }

    public ArrayList<LikeDetails> GetNewLike() {
        return Newlikes;

    }

    /**
     * Uses the same keys as the constructor's comment branch and appends only to NewComments.
     */
    public void SetNewComments(JSONArray Comments) throws JSONException {
        for (int i = 0; i < Comments.length(); i++) {
            JSONObject temp = Comments.getJSONObject(i);
            CommentDetails Comm = new CommentDetails();
            Comm.setCommentId(temp.getInt("Id"));
            Comm.setCommentText(temp.getString("CommentText"));
            Comm.setUserId(temp.getInt("UserId"));
            Comm.setUserName(temp.getString("UserName"));
            Comm.setProfileImagePath(temp.getString("UserPicPath"));
            Comm.setUserType(temp.getInt("UserType"));
            Comm.setPostId(temp.getInt("PostId"));
            Comm.setSeen(temp.getBoolean("IsReadByUser"));
            Comm.setcreateDate(UtilityClass.createdDate(temp
                    .getString("CreateDate")));

            NewComments.add(Comm);
        }
    }

    public ArrayList<CommentDetails> GetNewComments() {
        return NewComments;
    }

    /**
     * Appends only to AcceptedFriendRequests; the key spellings such as ProfileImagPath must match
     * the input exactly, or getString throws.
     */
    public void SetNewAcceptedFriendrequet(JSONArray AcceptedFR) throws JSONException {
        for (int i = 0; i < AcceptedFR.length(); i++) {
            JSONObject temp = AcceptedFR.getJSONObject(i);
            FriendRequest FR = new FriendRequest();
            FR.setFriendName(temp.getString("FullName"));
            FR.setFriendRequestId(temp.getInt("Id"));
            FR.setProfileimagepath(temp.getString("ProfileImagPath"));
            FR.setUserId(temp.getInt("UserId"));
            FR.setFriendType(temp.getInt("UserType"));
            FR.setSeen(temp.getBoolean("IsSeen"));
            FR.setCreateDate(UtilityClass.createdDate(temp
                    .getString("CreateDate")));

            AcceptedFriendRequests.add(FR);
        }
    }

    public ArrayList<FriendRequest> GetAcceptedFriendRequest() {
        return AcceptedFriendRequests;
    }

    /**
     * Messages have no branch in the constructor, so this is the only way NewMessages gets filled.
     * Each element must carry both the receiver and the sender fields.
     */
    public void SetNewMessages(JSONArray Message) throws JSONException {
        for (int i = 0; i < Message.length(); i++) {
            JSONObject temp = Message.getJSONObject(i);
            MessageDetail Mess = new MessageDetail();

            Mess.setId(temp.getInt("Id"));
            Mess.setReciverid(temp.getInt("ReceiverUserId"));
            Mess.setReciverName(temp.getString("ReceiverUserName"));
            Mess.setProfilePicPathReciver(temp
                    .getString("ReceiverUserPicPath"));
            Mess.setReciverType(temp.getInt("ReceiverUserType"));
            Mess.setSenderid(temp.getInt("SenderUserId"));
            Mess.setSenderName(temp.getString("SenderUserName"));
            Mess.setProfilePicPathSender(temp.getString("SenderUserPicPath"));
            Mess.setSenderType(temp.getInt("SenderUserType"));
            Mess.setTextmessage(temp.getString("TextMessage"));
            Mess.setCreateDate(UtilityClass.createdDate(temp
                    .getString("CreateDate")));

            NewMessages.add(Mess);
        }
    }

    public ArrayList<MessageDetail> GetNewMessage() {
        return NewMessages;
    }

    /**
     * Unlike the accepted-request parser, this one reads no IsSeen key, so elements need not carry
     * one.
     */
    public void SetNewFriendsRequest(JSONArray NewFR) throws JSONException {

        for (int i = 0; i < NewFR.length(); i++) {
            JSONObject temp = NewFR.getJSONObject(i);
            FriendRequest FR = new FriendRequest();
            FR.setFriendName(temp.getString("FullName"));
            FR.setFriendRequestId(temp.getInt("Id"));
            FR.setUserId(temp.getInt("UserId"));
            FR.setFriendType(temp.getInt("UserType"));
            FR.setProfileimagepath(temp.getString("ProfileImagPath"));
            FR.setCreateDate(UtilityClass.createdDate(temp
                    .getString("CreateDate")));

            NewFriendRequests.add(FR);

        }
    }

    public ArrayList<FriendRequest> GetNewFriendsRequest() {

        return NewFriendRequests;
    }

    /**
     * Holds only what the constructor parsed; Set calls never add to it.
     */
    public ArrayList<Object> getAllNotification() {
        return allNotification;
    }

    /**
     * Replaces only the mixed list reference; the typed lists keep their contents, so the two
     * views can diverge.
     */
    public void setAllNotification(ArrayList<Object> allNotification) {
        this.allNotification = allNotification;
    }
}
