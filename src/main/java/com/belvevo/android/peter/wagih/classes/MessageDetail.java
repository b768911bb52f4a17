/*
 * Holds one chat message between two users and moves it between server JSON, Android Parcels and
 * Java serialization. The JSON constructor reads each key group in its own try block, so a missing
 * or mistyped key resets only that part to a default instead of failing the whole message. The
 * no-argument constructor lets callers such as Notification fill fields through setters instead.
 * writeToParcel and the Parcel constructor mirror each other field for field, and CREATOR connects
 * the Parcel constructor to Android's unparceling.
 */
package com.belvevo.android.peter.wagih.classes;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetail implements Parcelable, Serializable {
    /**
     * Id
     * SenderUserId
     * SenderUserName
     * SenderUserPicPath
     * SenderUserType
     * ReceiverUserId
     * ReceiverUserName
     * ReceiverUserPicPath
     * ReceiverUserType
     * TextMessage
     * IsRead
     * CreateDate
     */

    private static final long serialVersionUID = 1L;
    /**
     * createDate holds text already formatted by UtilityClass.createdDate, not a Date object.
     */
    String textmessage, senderName, reciverName, profilePicPathSender, profilePicPathReciver,createDate;
     /**
      * A senderid or reciverid of 0 makes the JSON constructor skip that side's name, picture path
      * and type.
      */
     int id, senderid, reciverid, reciverType, senderType, numberOfUnSeen = 0;
     boolean isViewed;

    public MessageDetail(JSONObject Message) throws JSONException {
        try {
            // A missing Id is only logged, and id stays 0.
            setId(Message.getInt("Id"));
        }catch (Exception e){Log.e("Message constructor","Message Id is not set");}

        try {
            setTextmessage(Message.getString("TextMessage"));
        }catch (Exception e){setTextmessage("");}

        // If IsRead is absent or not a boolean, the message counts as unread.
        try {setViewed(Message.getBoolean("IsRead"));
        }catch (Exception e){setViewed(false);}

        // If CreateDate is missing or UtilityClass.createdDate throws, the current time's
        // Date.toString() text is stored instead, so the message shows when it was parsed.
        try{String date = Message.getString("CreateDate");
            setCreateDate(UtilityClass.createdDate(date));
        }catch (Exception e) {setCreateDate(new Date().toString());}

        try {
            setSenderid(Message.getInt("SenderUserId"));
            // The sender's name, picture path and type share one try block. If SenderUserName is
            // missing, the picture path and type are skipped too and stay null and 0, while
            // senderid keeps the value already set.
            if(senderid!=0) {
                setSenderName(Message.getString("SenderUserName"));
                setProfilePicPathSender(Message.getString("SenderUserPicPath"));
                setSenderType(Message.getInt("SenderUserType"));
            }
        }catch (Exception e){Log.e("Message constructor","sender Id is not set");}

        try {
            // The receiver side follows the same rule: details are read only for a nonzero id, and
            // one missing key skips the receiver keys after it.
            setReciverid(Message.getInt("ReceiverUserId"));
            if(reciverid!=0) {
                setReciverName(Message.getString("ReceiverUserName"));
                setProfilePicPathReciver(Message.getString("ReceiverUserPicPath"));
                setReciverType(Message.getInt("ReceiverUserType"));
            }
        }catch (Exception e){Log.e("Message constructor", "Receiver Id is not set");}
        // If NoOfUnSeen is absent, the count is 0.
        try{setNumberOfUnSeen(Message.getInt("NoOfUnSeen"));
        }catch (Exception e){setNumberOfUnSeen(0);}

    }

    public MessageDetail(){}

    public int getNumberOfUnSeen() {
        return numberOfUnSeen;
    }

    public void setNumberOfUnSeen(int numberOfUnSeen) {
        this.numberOfUnSeen = numberOfUnSeen;
    }

    public int getSenderType() {
        return senderType;
    }

    public void setSenderType(int senderType) {
        this.senderType = senderType;
    }

    public int getReciverType() {
        return reciverType;
    }

    public void setReciverType(int reciverType) {
        this.reciverType = reciverType;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReciverName() {
        return reciverName;
    }

    public void setReciverName(String reciverName) {
        this.reciverName = reciverName;
    }

    public String getProfilePicPathSender() {
        return profilePicPathSender;
    }

    public void setProfilePicPathSender(String profilePicPathSender) {
        this.profilePicPathSender = profilePicPathSender;
    }

    public String getProfilePicPathReciver() {
        return profilePicPathReciver;
    }

    public void setProfilePicPathReciver(String profilePicPathReciver) {
        this.profilePicPathReciver = profilePicPathReciver;
    }

    public String getTextmessage() {
        return textmessage;
    }

    public void setTextmessage(String textmessage) {
        this.textmessage = textmessage;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSenderid() {
        return senderid;
    }

    public void setSenderid(int senderid) {
        this.senderid = senderid;
    }

    public int getReciverid() {
        return reciverid;
    }

    public void setReciverid(int reciverid) {
        this.reciverid = reciverid;
    }

    public boolean isViewed() {
        return isViewed;
    }

    public void setViewed(boolean viewed) {
        isViewed = viewed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setCreateDate(String CreateDate){
    this.createDate=CreateDate;
    }

    public String getCreateDate(){
        return this.createDate;
    }
    
/**
 * CREATOR is how readParcelable and readList, including the calls in Messanger(Parcel), rebuild a
 * MessageDetail through the Parcel constructor.
 */
public static final Parcelable.Creator<MessageDetail> CREATOR = new Parcelable.Creator<MessageDetail>(){

    @Override
    public MessageDetail createFromParcel(Parcel source) {
        return new MessageDetail(source);
    }

    @Override
    public MessageDetail[] newArray(int size){
        return new MessageDetail[size];
    }
};
    /**
     * Fields must be read in the same order writeToParcel writes them.
     */
    public MessageDetail(Parcel in){
        this.id =  in.readInt();
        this.senderid =  in.readInt();
         this.reciverid =  in.readInt();
         this.reciverType =  in.readInt();
         this.senderType =  in.readInt();
        this.senderName = in.readString();
        this.reciverName =  in.readString();
        this.textmessage =  in.readString();
         this.profilePicPathSender =  in.readString();
         this.profilePicPathReciver =  in.readString();
        // The flag is stored as one byte: any nonzero value reads back as true, matching the 1 or
        // 0 written in writeToParcel.
        this.isViewed =  in.readByte() != 0;
        this.createDate = in.readString();
        this.numberOfUnSeen = in.readInt();
    }
    // Write order must match the order read in MessageDetail(Parcel)
    @Override
    public void writeToParcel( Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.senderid);
        dest.writeInt(this.reciverid);
        dest.writeInt(this.reciverType);
        dest.writeInt(this.senderType);
        dest.writeString(this.senderName);
        dest.writeString(this.reciverName);
        dest.writeString(this.textmessage);
        dest.writeString(this.profilePicPathSender);
        dest.writeString(this.profilePicPathReciver);
        dest.writeByte((byte) (this.isViewed ? 1 : 0));
        dest.writeString(this.createDate);
        dest.writeInt(this.numberOfUnSeen);
    }
    /**
     * Joins id, sender, receiver and unseen count into one string. Messanger.toString gets this
     * text for its last message and for each message in its list.
     */
    public String toString(){
        return "MessageId "+this.id+"/nMessageSenderId "+getSenderid()+" MessageSenderName "+getSenderName()+"/nMessageReciverId "
                +reciverid+" MessageReciverName "+getReciverName()+" "+numberOfUnSeen;
    }
}
