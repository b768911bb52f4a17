/*
 * Holds one question for display, built either empty for use with the setters or from a server
 * JSON object. The JSON constructor reads each key in its own try block, so a missing or mistyped
 * key affects only its own field. That field then falls back to a default or a log line instead of
 * failing the whole object.
 */
package com.belvevo.android.peter.wagih.classes;

import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDetails {


    private int questionId;
    private String questionText;
    private int userId;
    private String userName;
    private String createdDate;
    private String ImageProfilePath;
    private int userType;
    private int numberOfAnswer;
    private int isFriend;

    public QuestionDetails() {

    }

    /**
     * Although it is declared to throw JSONException, every lookup in here is caught. A missing Id
     * is only logged and leaves questionId at 0.
     */
    public QuestionDetails(JSONObject Qusetion) throws JSONException {

        try {
            setQuestionId(Qusetion.getInt("Id"));
        } catch (Exception E) {
            Log.e("Question constructor", "Question Id is not set");
        }

        try {
            setQuestionText(Qusetion.getString("QuestionText"));
        } catch (Exception e) {
            setQuestionText("");
        }
        try {
            setUserId(Qusetion.getInt("UserId"));
            // A user id of 0 skips the type, name and picture, leaving them at 0 or null. If one
            // of those three keys is missing, the ones before it stay set and the rest do not, and
            // the log message is the same as for a missing UserId.
            if (userId != 0) {
                setUserType(Qusetion.getInt("UserType"));
                setUserName(Qusetion.getString("UserName"));
                setImageProfilePath(Qusetion.getString("UserProfilePath"));
            }
        } catch (Exception E) {
            Log.e("Question constructor", "user Id is not set");
        }


        try {
            String date = Qusetion.getString("CreateDate");
            setCreatedDate(UtilityClass.createdDate(date));
        } catch (Exception E) {
            // The fallback is the current time as a string built by Date.toString rather than by
            // UtilityClass.createdDate.
            Date current = new Date();
            setCreatedDate(current.toString());
        }
        try {
            setNumberOfAnswer(Qusetion.getInt("NoOfAnswers"));
        } catch (Exception E) {

            setNumberOfAnswer(0);
        }
        try {
            setIsFriend(Qusetion.getInt("IsFriend"));
        } catch (JSONException e) {

            // A missing IsFriend becomes 4, the same default StatusProfileDetails uses.
            setIsFriend(4);
        }

    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;

    }

    public int getQuestionId() {

        return questionId;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;

    }

    public String getQuestionText() {

        return questionText;
    }

    public void setUserId(int userId) {
        this.userId = userId;

    }

    public int getUserId() {

        return userId;
    }


    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;

    }

    public String getCreatedDate() {

        return createdDate;
    }



    public void setUserName(String userName) {
        this.userName = userName;

    }

    public String getUserName() {


        return userName;
    }

    public String getImageProfilePath() {
        return ImageProfilePath;
    }

    public void setImageProfilePath(String imageProfilePath) {
        ImageProfilePath = imageProfilePath;
    }


    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getNumberOfAnswer() {
        return numberOfAnswer;
    }

    public void setNumberOfAnswer(int numberOfAnswer) {
        this.numberOfAnswer = numberOfAnswer;
    }

    public int getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }
}
