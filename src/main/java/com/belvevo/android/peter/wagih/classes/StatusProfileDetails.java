/*
 * Models one status post: its text, author, counts, optional image, the friend wall it targets and
 * cached bitmaps. The JSON constructor fills the fields one key at a time, each guarded by its own
 * try, so absent keys fall back to defaults or a log line. setLikes and setComments then append
 * parsed child arrays to the lists. The bitmaps and fromServer are not read from JSON and change
 * only through their setters.
 */
package com.belvevo.android.peter.wagih.classes;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusProfileDetails {

	/**
	 * The string fields start as empty strings, so their getters return non-null for posts built
	 * with the no-argument constructor. createDate has no such default and stays null until it is
	 * set.
	 */
	private int status_id = 0;
	private String statustext = "";
	private int likesNo, commentsNo;
	private Bitmap btmimageprofile = null;
	private Bitmap btmimagestatus = null;
	private String username = "";
	private String imageStatusPath = "";
	private String imageProfilePath = "";
	private String FriendImageProfilePath = "";
	private String FriendName = "";
	private String createDate;
    private boolean onFriendWall;

	private int userId;
	private int userType;
	private int FriendId;
	private int FriendType;
    private boolean seen;
	private boolean fromServer = false;
    /**
     * This is 0 for the empty constructor; the JSON constructor uses 4 when IsFriend is absent.
     */
    private int isFriend = 0;

	/**
	 * Filled only by setLikes and setComments, which append. likesNo and commentsNo are separate
	 * server counts and are not kept in step with these lists.
	 */
	private ArrayList<LikeDetails> likes = new ArrayList<LikeDetails>();
	private ArrayList<CommentDetails> comments = new ArrayList<CommentDetails>();

    private boolean liked;

	public StatusProfileDetails() {

	}
	/**
	 * Never throws, because every lookup is caught. A missing Id or UserId is logged and leaves
	 * the value at 0.
	 */
	public StatusProfileDetails(JSONObject Post) {

		try {
			setStatusId(Post.getInt("Id"));

		} catch (Exception E) {
			Log.e("Status Constructor", "Status Id Not set");
		}

		try {
			setStatusText(Post.getString("PostText"));
		} catch (Exception e) {
			setStatusText("");
		}

		try {
			setUserId(Post.getInt("UserId"));

		} catch (Exception E) {
			Log.e("Status Constructor", "Status UserId Not set");
		}

		try {
			setUserName(Post.getString("UserName"));
		} catch (Exception e) {
			setUserName("Unknown User Name");
		}

		try {
			setImageProfilePath(Post.getString("UserProfilePicPath"));

		} catch (Exception E) {
			Log.e("Status Constructor", "Status Profile Pic  Not set");
		}

		try {
			// PostImagePath is read only when ContainImg is true. A false or missing flag, or a
			// missing path, leaves the image path empty.
			Boolean isContainImag = Post.getBoolean("ContainImg");
			if (isContainImag) {
				setImageStatusPath(Post.getString("PostImagePath"));
			}
			else {
				setImageStatusPath("");
			}
		} catch (Exception e) {
            setImageStatusPath("");
		}

		try {
			String date = Post.getString("CreateDate");
			setCreateDate(UtilityClass.createdDate(date));
		} catch (Exception E) {
			Date current = new Date();
			setCreateDate(current.toString());
		}
		try {
			setUserType(Post.getInt("UserType"));
		}
		catch (Exception E) {
			Log.e("Status Constructor", "Status User Type  Not set");
		}
		try {
			setCommentsNo(Post.getInt("NoOfComment"));
		} catch (Exception E) {

			setCommentsNo(0);
		}
		try {
			setLikesNo(Post.getInt("NoOfLikes"));
		} catch (Exception E) {
			setLikesNo(0);
		}

		// Must run after UserId is parsed, since both the comparison and the fallback use userId.
		// Example: UserId 5 with OnFriendProfile 9 gives FriendId 9 and onFriendWall true;
		// OnFriendProfile 5 gives false; no OnFriendProfile gives FriendId 5 and false.
		try {
			setFriendId(Post.getInt("OnFriendProfile"));
			if (getFriendId() != getUserId()) {
				setOnFriendWall(true);
			}
			else
				setOnFriendWall(false);
		} catch (Exception E) {
			setFriendId(userId);
			setOnFriendWall(false);
		}

		try {
			setLiked(Post.getBoolean("IsLikedByUser"));
		}catch (Exception E){
			setLiked(false);
		}
        // A missing friend name becomes placeholder text, but a missing friend picture or type is
        // only logged, keeping the empty string and 0.
        try {
            setFriendName(Post.getString("FriendName"));
        } catch (Exception e) {
            setFriendName("Unknown Friend Name");
        }

        try {
            setFriendImageProfilePath(Post.getString("FriendProfilePicPath"));

        } catch (Exception E) {
            Log.e("Status Constructor", "Status friend Profile Pic  Not set");
        }
        try {
            setFriendType(Post.getInt("FriendType"));
        }
        catch (Exception E) {
            Log.e("Status Constructor", "Status Friend Type  Not set");
        }

        try {
            setSeen(Post.getBoolean("IsSeen"));
        } catch (Exception e) {
            setSeen(false);
        }
        try {
           // Only JSONException is caught here; a missing IsFriend becomes 4.
           setIsFriend(Post.getInt("IsFriend"));
        } catch (JSONException e) {

            setIsFriend(4);
        }
	}

    public int getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    public boolean isFromServer() {
		return fromServer;
	}

	public void setFromServer(boolean fromServer) {
		this.fromServer = fromServer;
	}

	public boolean isSeen() {
		return seen;
	}

	public void setSeen(boolean seen) {
		this.seen = seen;
	}

	/**
	 * Space-separated id, text, likes and comments; for example, id 12, text hi, 3 likes and 1
	 * comment give "12 hi 3 1".
	 */
	@Override
	public String toString() {
		return "" + getStatusId() + " " + getStatusText() + " "
				+ getLikesNo() + " " + getCommentsNo();
	}

	public int getLikesNo() {
		return likesNo;
	}

	public void setLikesNo(int likesNo) {
		this.likesNo = likesNo;
	}

	public int getCommentsNo() {
		return commentsNo;
	}

	public void setCommentsNo(int commentsNo) {
		this.commentsNo = commentsNo;
	}

	public Bitmap getImageProfile() {
		return btmimageprofile;
	}

	public void setImageProfile(Bitmap btmimage) {
		this.btmimageprofile = btmimage;
	}

	public ArrayList<LikeDetails> getLikes() {
		return likes;
	}

	/**
	 * Appends one LikeDetails per element carrying only the like id and the user id. Calling it
	 * again adds duplicates, and a bad element throws after the earlier ones were already added.
	 */
	public void setLikes(JSONArray likes) throws JSONException{
		for (int i = 0; i < likes.length(); i++) {
			JSONObject jsonObject= likes.getJSONObject(i);
			LikeDetails tempLike = new LikeDetails();
			tempLike.setLikeId(jsonObject.getInt("Id"));
			tempLike.setUserId(jsonObject.getInt("UserId"));

			this.likes.add(tempLike);
		}
	}

	public ArrayList<CommentDetails> getComments() {
		return comments;
	}

	/**
	 * Appends the same way as setLikes, and also copies the comment text.
	 */
	public void setComments(JSONArray comments) throws JSONException{

		for (int i = 0; i < comments.length(); i++) {
			JSONObject jsonObject= comments.getJSONObject(i);
			CommentDetails tempComment= new CommentDetails();
			tempComment.setCommentId(jsonObject.getInt("Id"));
			tempComment.setUserId(jsonObject.getInt("UserId"));
			tempComment.setCommentText(jsonObject.getString("CommentText"));
			this.comments.add(tempComment);
		}
	}

	public int getStatusId() {
		return status_id;
	}

    public String getCreateDate() {
        return createDate;
    }

	public void setStatusId(int status_id) {
		this.status_id = status_id;
	}

	/**
	 * Turns a null text into an empty string and stores it, so after this call the field is no
	 * longer null.
	 */
	public String getStatusText() {
		if (statustext == null)
			statustext = "";
		return statustext;
	}

	public void setStatusText(String statustext) {
		this.statustext = statustext;
	}

	public Bitmap getImageStatus() {
		return btmimagestatus;
	}

	public void setImageStatus(Bitmap btmimage) {
		this.btmimagestatus = btmimage;
	}

	public String getUserName() {
		return username;
	}

	public void setUserName(String username) {
		this.username = username;
	}

	public String getImageStatusPath() {
		return imageStatusPath;
	}

	public void setImageStatusPath(String imageStatusPath) {
		this.imageStatusPath = imageStatusPath;
	}

	public String getImageProfilePath() {
		return imageProfilePath;
	}

	public void setImageProfilePath(String imageProfilePath) {
		this.imageProfilePath = imageProfilePath;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

    public int getFriendId() {
        return FriendId;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setFriendId(int friendId) {
        FriendId = friendId;
    }

    public String getFriendImageProfilePath() {
        return FriendImageProfilePath;
    }

    public void setFriendImageProfilePath(String friendImageProfilePath) {
        FriendImageProfilePath = friendImageProfilePath;
    }

    public String getFriendName() {
        return FriendName;
    }

    public void setFriendName(String friendName) {
        FriendName = friendName;
    }

    public int getFriendType() {
        return FriendType;
    }

    public void setFriendType(int friendType) {
        FriendType = friendType;
    }

    public void setCreateDate(String Date) {

        createDate = Date;
    }

    public void setOnFriendWall(boolean onfriendwall) {

        onFriendWall = onfriendwall;
    }

    public boolean getOnFriendWall() {
        return onFriendWall;
    }

}
