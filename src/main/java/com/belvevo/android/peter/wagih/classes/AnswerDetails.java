/*
 * Holds one answer built from a JSON object returned by the service. The JSON constructor reads
 * each key in its own try block, so a missing or mistyped key affects only that field. Missing
 * text becomes an empty string, a missing or unparsable date becomes the current time as
 * Date.toString(), a missing user name becomes "Unknown user name", IsSeen becomes false and
 * IsFriend becomes 4. The ids, user type and profile path are left at 0 or null. The remaining
 * methods are plain accessors.
 */
package com.belvevo.android.peter.wagih.classes;

import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerDetails {

	int answerId;
	int userId;
	int questionId;
	String answerText;
	String userName;
	String createDate;
	String userProfileImagePath;
	int userType;
	/**
	 * Boxed Boolean, so it is null after the no-argument constructor until setIsSeen is called;
	 * the JSON constructor always sets it to true or false.
	 */
	Boolean IsSeen;
	private int isFriend;
	
	public AnswerDetails() {}
	
	public AnswerDetails(JSONObject Answer) {
		
		try {
			setAnswerId(Answer.getInt("Id"));
		}catch(Exception ex)
		{
			Log.e("Answer Constructor", "Answer Id not set");
		}
		try {
			setUserId(Answer.getInt("UserId"));
		}catch(Exception ex)
		{
			Log.e("Answer Constructor", "user Id not set");
		}
		try{
			setAnswerText(Answer.getString("AnswerText"));
		}catch(Exception ex)
		{
			setAnswerText("");
		}
		try{
			setQuestionId(Answer.getInt("QuestionId"));
		}catch(Exception ex)
		{
			Log.e("Answer Constructor","Question Id not set");
		}
		try{
			String date = Answer.getString("CreateDate");
			// Any exception, from a missing key or from UtilityClass.createdDate, lands in the
			// fallback below, which stores the current time instead of the server date.
			setCreateDate(UtilityClass.createdDate(date));
		}catch(Exception ex)
		{
			setCreateDate(new Date().toString());
		}
		try {
			setUserName(Answer.getString("UserName"));	
			
		} catch (Exception e) {
			setUserName("Unknown user name");
		}
		
		try{
			setImageProfilePath(Answer.getString("UserProfilePath"));
			
		}catch(Exception ex){Log.e("Answer Constructor", "user profile not set");}
		
		try{
			setUserType(Answer.getInt("UserType"));
			
		}catch(Exception ex){Log.e("Answer Constructor", "user type not set");}
		try{
			setIsSeen(Answer.getBoolean("IsSeen"));
		}catch(Exception ex){setIsSeen(false);}
		
		try{
			// Only JSONException is caught here; org.json's getInt throws it both for a missing
			// key and for a non-numeric value, so either case gives 4.
			setIsFriend(Answer.getInt("IsFriend"));
		}catch(JSONException ex){setIsFriend(4);}
	}
	

	public int getUserType() {
		return userType;
	}
	
		
	public int getAnswerId() {
		return answerId;
	}

	public void setAnswerId(int answerId) {
		this.answerId = answerId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public String getAnswerText() {
		return answerText;
	}

	public void setAnswerText(String answerText) {
		this.answerText = answerText;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}


	public String getCreateDate() {
		return createDate;
	}


	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}


	public String getImageProfilePath() {
		return userProfileImagePath;
	}


	public void setImageProfilePath(String imageProfilePath) {
		this.userProfileImagePath = imageProfilePath;
	}
	
	public void setUserType(int type) {
		this.userType = type;
	}
	
	public void setIsSeen(Boolean seen) {
		IsSeen = seen;
	}
	
	public Boolean getIsSeen() {
		return IsSeen;
	}
	
	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}
	
}
