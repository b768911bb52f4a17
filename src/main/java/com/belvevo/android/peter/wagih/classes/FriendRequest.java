/*
 * Describes a friend request between the current user and another user, parsed from a JSON object.
 * The caller supplies the current user's id, while the JSON "UserId" is stored as the other user's
 * friendId. Each key is read in its own try block, so a bad key only affects its own field. A
 * missing name becomes "Unknown friend Name" and a missing IsAccepted becomes -1. createDate and
 * seen are never set by the constructor and are filled only through their setters.
 */
package com.belvevo.android.peter.wagih.classes;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequest {

	int userId;
	int friendId;
	int friendRequestId;
	int friendType = 0;
	String friendName = "";
	/**
	 * The 4 survives only with the no-argument constructor; the JSON constructor always overwrites
	 * it with IsAccepted or -1.
	 */
	int requestState = 4;
	String createDate;
	String profileimagepath = "";
	boolean seen;

	
	public FriendRequest() {
		
	}
	
	public FriendRequest(int currentUserId,JSONObject obj ) throws JSONException
	{
		this.userId = currentUserId;
		try {
			setFriendRequestId(obj.getInt("Id"));
		}catch(Exception ex)
		{
			Log.e("friendrequest constructor", "Friend frquest Id is not set");
		}
		try {
			// In this JSON, "UserId" belongs to the other party, so it is stored as friendId and
			// not as userId.
			setFriendId(obj.getInt("UserId"));
		}catch(Exception ex)
		{
			Log.e("friendrequest constructor", "Friend Id is not set");
		}
		try {
			setFriendType(obj.getInt("UserType"));
		}catch(Exception ex)
		{Log.e("friendrequest constructor", "Friend type is not set");}
		try {
			setFriendName(obj.getString("FullName"));			
		}catch (Exception e){ setFriendName("Unknown friend Name");}
		
		try {
			// The value is read from the key spelled exactly "ProfileImagPath"; if it is absent,
			// the field keeps its empty-string initial value.
			setProfileimagepath(obj.getString("ProfileImagPath"));
		}catch(Exception ex)
		{Log.e("friendrequest constructor", "Friend Image is not set");}	
		try{
			setRequestState(obj.getInt("IsAccepted"));
		}catch(Exception ex)
		{setRequestState(-1);}
	}
	


	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}


	public boolean isSeen() {
		return seen;
	}

	public void setSeen(boolean seen) {
		this.seen = seen;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getFriendId() {
		return friendId;
	}

	public void setFriendId(int friendId) {
		this.friendId = friendId;
	}

	public int getFriendRequestId() {
		return friendRequestId;
	}

	public void setFriendRequestId(int friendRequestId) {
		this.friendRequestId = friendRequestId;
	}

	public int getFriendType() {
		return friendType;
	}

	public void setFriendType(int friendType) {
		this.friendType = friendType;
	}

	/**
	 * Despite the is-prefix, this returns the int state: the IsAccepted value, -1 when that key
	 * was missing, or 4 when the no-argument constructor was used.
	 */
	public int isRequestState() {
		return requestState;
	}

	public void setRequestState(int requestState) {
		this.requestState = requestState;
	}

	public String getProfileimagepath() {
		return profileimagepath;
	}

	public void setProfileimagepath(String profileimagepath) {
		this.profileimagepath = profileimagepath;
	}
	
	@Override
	public String toString() {
		return friendName+" "+friendType+" "+profileimagepath;
	}
	
	
}
