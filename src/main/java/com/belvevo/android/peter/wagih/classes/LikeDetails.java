/*
 * Mutable holder for the fields of a like, built empty and filled through its setters; values are
 * stored as given, with no checks, and the getters return them unchanged.
 */
package com.belvevo.android.peter.wagih.classes;

public class LikeDetails {

	/**
	 * likeId, userId, seen and profileImagePath have package access, so classes in this package
	 * can read or change them without going through the setters.
	 */
	int likeId;
	int userId;
	private int postId;
	private String userName;
	/**
	 * The creation date stays the string it was given; nothing here parses it.
	 */
	private String createDate;
	boolean seen;
	String profileImagePath;
	private int userType;

	public LikeDetails()
	{
		
	}

	public int getLikeId() {
		return likeId;
	}

	public void setLikeId(int likeId) {
		this.likeId = likeId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getPostId() {
		return postId;
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getProfileImagePath() {
		return profileImagePath;
	}

	public void setProfileImagePath(String profileImagePath) {
		this.profileImagePath = profileImagePath;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public boolean isSeen() {
		return seen;
	}

	public void setSeen(boolean seen) {
		this.seen = seen;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
