/*
 * Groups one conversation: the full message list, plus the latest message as a separate reference
 * that is not derived from the list. It can travel through a Parcel or through Java serialization.
 * The Parcel path writes the list first and the last message second, and reading uses
 * MessageDetail's class loader so that MessageDetail's CREATOR can be found.
 */
package com.belvevo.android.peter.wagih.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Messanger implements Parcelable, Serializable {

private static final long serialVersionUID = 12828L;

    ArrayList<MessageDetail> allOurMessages;
    MessageDetail lastMessageBetweenUs;

    public Messanger(MessageDetail lastMessage, ArrayList<MessageDetail> allmessages){
        lastMessageBetweenUs = lastMessage;
        allOurMessages = allmessages;

    }

    public MessageDetail getLastMessageBetweenUs() {
        return lastMessageBetweenUs;
    }

    public void setLastMessageBetweenUs(MessageDetail lastMessageBetweenUs) {
        this.lastMessageBetweenUs = lastMessageBetweenUs;
    }

    public ArrayList<MessageDetail> getAllOurMessages() {
        return allOurMessages;
    }

    public void setAllOurMessages(ArrayList<MessageDetail> allOurMessages) {
        this.allOurMessages = allOurMessages;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public Messanger createFromParcel(Parcel source) {
            return new Messanger(source);
        }

        @Override
        public Messanger[] newArray(int size){
            return new Messanger[size];
        }
    };
    public Messanger(Parcel in){
        // readList appends into an existing list, so the list must be created before it is filled.
        this.allOurMessages = new ArrayList<>();

        in.readList(allOurMessages, MessageDetail.class.getClassLoader());
        // A null last message, written as null by writeParcelable, reads back as null here.
        this.lastMessageBetweenUs = in.readParcelable(MessageDetail.class.getClassLoader());

    }
    // Write order must match the order read in Messanger(Parcel)
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeList(this.getAllOurMessages());
        dest.writeParcelable(this.getLastMessageBetweenUs(), flags);
    }
    public String toString(){
    // Both fields must be non-null here, and each MessageDetail contributes its own toString text.
    return "LastMessage "+lastMessageBetweenUs.toString()+"/nallMessages "+ allOurMessages.toString();
    }
}
