/*
 * Holds one comment built from a JSON object returned by the service. Every key is read inside its
 * own try block that catches Exception, so a bad field only falls back to its own default. Missing
 * text becomes an empty string, a missing user name becomes "Unknown user Name" and a missing read
 * flag becomes false. An unreadable date becomes the current time. The ids, user type and picture
 * path stay at 0 or null. The profile Bitmap is never filled by the constructor and is set later
 * through setProfileImage.
 */
package com.belvevo.android.peter.wagih.classes;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentDetails {
	
	int commentId;
	int userId;
	private int postId;
	private String commentText;
	private String userName;
	private String createDate;
	boolean seen;
	/**
	 * Not part of the JSON; stays null until a caller decodes and assigns an image.
	 */
	Bitmap profileImage;
	String profileImagePath;
	private int userType;

	public boolean isSeen() {
		return seen;
	}

	public void setSeen(boolean seen) {
		this.seen = seen;
	}

	public Bitmap getProfileImage() {
		return profileImage;
	}

	public void setProfileImage(Bitmap profileImage) {
		this.profileImage = profileImage;
	}

	public CommentDetails()
	{
		
	}
	public CommentDetails(JSONObject Comment) throws JSONException
	{
		
		try {
			setCommentId(Comment.getInt("Id"));
		}catch(Exception ex)
		{
			Log.e("Comment Constructor", "Comment Id not set");
		}
		try	{
			setCommentText(Comment.getString("CommentText"));
		}catch(Exception ex)
		{
			setCommentText("");
		}
		try	{
			setUserId(Comment.getInt("UserId"));
		}catch(Exception ex)
		{
			Log.e("Comment Constructor", "user Id not set");
		}
		try	{
			setPostId(Comment.getInt("PostId"));
		}catch(Exception ex)
		{
			Log.e("Comment Constructor","Post Id not set");
		}
		try	{
			// Accepts the date under either "createDate" or "CreateDate"; has() checks the exact
			// lower-case key first. If neither key exists, getString throws and the current time
			// is stored instead.
			String date = Comment.has("createDate") ? Comment.getString("createDate") : Comment.getString("CreateDate");
			setcreateDate(UtilityClass.createdDate(date));
		}catch(Exception ex)
		{
			setcreateDate(new Date().toString());
		}
		try {
			setUserName(Comment.getString("UserName"));			
		}catch (Exception e){
			setUserName("Unknown user Name");
		}
		
		try	{
			setProfileImagePath(Comment.getString("UserPicPath"));
		}catch(Exception ex){Log.e("Comment Constructor", "user Picture not set");}
		
		try {
			setUserType(Comment.getInt("UserType"));
			
		}catch(Exception ex){Log.e("Comment Constructor", "user type not set");}
		
		try{
			// The seen flag comes from the "IsReadByUser" key and defaults to false when that key
			// is absent or not a boolean.
			setSeen(Comment.getBoolean("IsReadByUser"));
			
		} catch(Exception ex){setSeen(false);}
	
	}
	public String 	getProfileImagePath() {
		return profileImagePath;
	}

	public void setProfileImagePath(String profileImagePath) {
		this.profileImagePath = profileImagePath;
	}

	public int getCommentId() {
		return commentId;
	}


	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}


	public int getUserId() {
		return userId;
	}


	public void setUserId(int userId) {
		this.userId = userId;
	}


	public String getCommentText() {
		return commentText;
	}


	public void setCommentText(String commentText) {
		this.commentText = commentText;
	}


	public String getUserName() {
		return userName;
	}


	public void setUserName(String userName) {
		this.userName = userName;
	}


	public int getUserType() {
		return userType;
	}


	public void setUserType(int userType) {
		this.userType = userType;
	}
	
	public int getPostId() {
		return postId;
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}
	
	public void setcreateDate(String date)
	{
		createDate = date;
	}
	
	public String getcreateDate()
	{
		return createDate;
	}
	
	/**
	 * Produces the literal prefix, then the id and the text, e.g. id 7 with text "hi" gives
	 * "CommentDetai7 hi".
	 */
	@Override
	public String toString() {
		return "CommentDetai"+commentId+" "+commentText; 
	}
	
}
