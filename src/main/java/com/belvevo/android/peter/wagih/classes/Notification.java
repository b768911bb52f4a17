/*
 * Turns the server's notification arrays into typed lists for six kinds of event: new posts,
 * likes, accepted friend requests, comments, messages and incoming friend requests. The six-array
 * constructor passes each array to its Set method in a fixed order. Each Set method walks its
 * array, copies named JSON keys into a new detail object through setters and appends that object
 * to its list. A missing or mistyped key throws JSONException out of the Set method, so one
 * malformed entry stops the rest of the build.
 */
package com.belvevo.android.peter.wagih.classes;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification {
    /**
     * The lists are created at declaration, so the Get methods return an empty list, never null,
     * even before any Set call or after the no-argument constructor.
     */
    private ArrayList<StatusProfileDetails> NewPosts =new ArrayList<StatusProfileDetails>();
    private ArrayList<LikeDetails> Newlikes=new ArrayList<LikeDetails>();
    private ArrayList<FriendRequest> AcceptedFriendRequests=new ArrayList<FriendRequest>();
    private  ArrayList<CommentDetails> NewComments=new ArrayList<CommentDetails>();
    private ArrayList<MessageDetail> NewMessages=new ArrayList<MessageDetail>();
    private ArrayList<FriendRequest> NewFriendRequests = new ArrayList<FriendRequest>();

    public Notification(){

    }
    /**
     * Arguments are processed in the order given: accepted friend requests (NAFR) come third,
     * before comments. If one array throws, the lists filled earlier keep their items and the
     * later lists stay empty.
     */
    public Notification(JSONArray NP, JSONArray NL, JSONArray NAFR, JSONArray NC, JSONArray NM, JSONArray NFR) throws JSONException {
       this.SetNewPosts(NP);
       this.SetNewLikes(NL);
       this.SetNewAcceptedFriendrequet(NAFR);
       this.SetNewComments(NC);
       this.SetNewMessages(NM);
       this.SetNewFriendsRequest(NFR);
    }
    /**
     * Set methods append rather than replace: calling SetNewPosts twice with the same two-post
     * array leaves four posts. A null array throws NullPointerException at length().
     */
    public void SetNewPosts (JSONArray Posts) throws JSONException {
        for(int i=0;i<Posts.length();i++){
            JSONObject temp = Posts.getJSONObject(i);
            StatusProfileDetails Post = new StatusProfileDetails();
            Post.setStatusId(temp.getInt("Id"));
            Post.setCommentsNo(temp.getInt("NoOfComment"));
            Post.setLikesNo(temp.getInt("NoOfLikes"));
            Post.setImageStatusPath(temp.getString("PostImagePath"));
            Post.setStatusText(temp.getString("PostText"));
            Post.setUserId(temp.getInt("UserId"));
            Post.setUserName(temp.getString("UserName"));
            Post.setUserType(temp.getInt("UserType"));
            Post.setImageProfilePath(temp.getString("UserProfilePicPath"));
            Post.setSeen(temp.getBoolean("IsSeen"));
            this.NewPosts.add(Post);
        }
    }
    public ArrayList<StatusProfileDetails> GetNewPosts( ) {
        return NewPosts;
    }


    public void SetNewLikes (JSONArray Likes) throws JSONException {
        for (int i=0;i<Likes.length();i++){
            JSONObject temp= Likes.getJSONObject(i);
            LikeDetails Li= new LikeDetails();
            Li.setLikeId(temp.getInt("Id"));
            Li.setPostId(temp.getInt("PostId"));
            Li.setUserId(temp.getInt("UserId"));
            Li.setUserName(temp.getString("UserName"));
            Li.setProfileImagePath(temp.getString("UserPicPath"));
            Li.setUserType(temp.getInt("UserType"));
            // For likes, the seen flag comes from "IsReadUserPostOwner", not the "IsSeen" key that
            // posts use.
            Li.setSeen(temp.getBoolean("IsReadUserPostOwner"));
            this.Newlikes.add(Li);
        }
    }
    public ArrayList<LikeDetails> GetNewLike( ) {
        return this.Newlikes;
    }

    /**
     * Comments take their seen flag from "IsReadByUser" and the author picture from "UserPicPath",
     * the same picture key that likes use.
     */
    public void SetNewComments (JSONArray Comments) throws JSONException {

        for(int i =0;i<Comments.length();i++){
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
            this.NewComments.add(Comm);

        }
    }
    public ArrayList<CommentDetails> GetNewComments( ) {
        return this.NewComments;
    }

    public void SetNewAcceptedFriendrequet (JSONArray AcceptedFR) throws JSONException {
        for (int i=0;i<AcceptedFR.length();i++){
            JSONObject temp= AcceptedFR.getJSONObject(i);
            // Each accepted request's raw JSON is logged at info level before it is parsed.
            Log.i("acceptedfriendrequests_DogsTalk", temp.toString());
            FriendRequest FR= new FriendRequest();
            FR.setFriendName(temp.getString("FullName"));
            FR.setFriendRequestId(temp.getInt("Id"));
            // The key is spelled "ProfileImagPath" both here and in SetNewFriendsRequest, and it
            // must match the server JSON exactly.
            FR.setProfileimagepath(temp.getString("ProfileImagPath"));
            FR.setUserId(temp.getInt("UserId"));
            FR.setFriendType(temp.getInt("UserType"));
            FR.setSeen(temp.getBoolean("IsSeen"));
            this.AcceptedFriendRequests.add(FR);
        }
    }
    public ArrayList<FriendRequest> GetAcceptedFriendRequest( ) {
        return this.AcceptedFriendRequests;
    }

    /**
     * Builds each MessageDetail through setters rather than its JSON constructor, so a missing key
     * throws here instead of falling back to a default. IsRead, CreateDate and NoOfUnSeen are not
     * read, which leaves isViewed false, createDate null and numberOfUnSeen 0.
     */
    public void SetNewMessages(JSONArray Message) throws JSONException {

        for (int i= 0;i<Message.length();i++){
            JSONObject temp = Message.getJSONObject(i);
            MessageDetail Mess = new MessageDetail();
            Mess.setId(temp.getInt("Id"));
            Mess.setReciverid(temp.getInt("ReceiverUserId"));
            Mess.setReciverName(temp.getString("ReceiverUserName"));
            Mess.setProfilePicPathReciver(temp.getString("ReceiverUserPicPath"));
            Mess.setReciverType(temp.getInt("ReceiverUserType"));
            Mess.setSenderid(temp.getInt("SenderUserId"));
            Mess.setSenderName(temp.getString("SenderUserName"));
            Mess.setProfilePicPathSender(temp.getString("SenderUserPicPath"));
            Mess.setSenderType(temp.getInt("SenderUserType"));
            Mess.setTextmessage(temp.getString("TextMessage"));
            this.NewMessages.add(Mess);
        }
    }
    public ArrayList<MessageDetail> GetNewMessage( ) {
        return this.NewMessages;
    }

    /**
     * Incoming requests read the same keys as accepted ones except IsSeen, so setSeen is never
     * called for them.
     */
    public void SetNewFriendsRequest(JSONArray NewFR) throws JSONException {

        for (int i=0;i<NewFR.length();i++){
            JSONObject temp = NewFR.getJSONObject(i);
            FriendRequest FR= new FriendRequest();
            FR.setFriendName(temp.getString("FullName"));
            FR.setFriendRequestId(temp.getInt("Id"));
            FR.setUserId(temp.getInt("UserId"));
            FR.setFriendType(temp.getInt("UserType"));
            FR.setProfileimagepath(temp.getString("ProfileImagPath"));
            this.NewFriendRequests.add(FR);

        }
    }
    public ArrayList<FriendRequest> GetNewFriendsRequest( ) {
        return this.NewFriendRequests;
    }
}
