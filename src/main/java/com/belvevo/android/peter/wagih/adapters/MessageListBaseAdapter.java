/*
 * Lists message previews, one row per message, showing the sender's thumbnail, name and text. The
 * thumbnail border color depends on the sender's type. Rows are recycled with a holder stored as
 * the view tag, and the list is shared with the caller by reference.
 */
package com.belvevo.android.peter.wagih.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belvevo.android.peter.wagih.aui.R;
import com.belvevo.android.peter.wagih.classes.MessageDetail;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MessageListBaseAdapter extends BaseAdapter {
    Context mcontext;
    ArrayList<MessageDetail> messages;


    public MessageListBaseAdapter(Context context, ArrayList<MessageDetail> messages)
    {
        mcontext = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The message's own id is used as the row id, so ids stay the same when rows shift.
        return messages.get(position).getId();
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById; getView fills in the image
     * and the two text views.
     */
    private static class ViewHolder{

        TextView userName;
        TextView messageContent;
        CircularImageView profileImage;
        Button acceptFriend;
        Button ignoreFriend;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder=null;
        View v= convertView;
        if (v == null){
            LayoutInflater li=LayoutInflater.from(parent.getContext());
            // Inflating against the parent without attaching keeps message_item_second's root
            // layout params.
            v = li.inflate(R.layout.message_item_second,parent,false);
            viewHolder = new ViewHolder();
            v.setTag(viewHolder);
            viewHolder.profileImage = (CircularImageView) v.findViewById(R.id.img_profilepicmessage2);
            viewHolder.messageContent = (TextView) v.findViewById(R.id.message_content2);
            viewHolder.userName=(TextView) v.findViewById(R.id.tv_message_user_name2);

        }
        else
        {
            // Views created by this adapter always carry a holder as their tag, so the cast holds
            // for recycled rows.
            viewHolder=(ViewHolder) convertView.getTag();
        }

        // The sender's picture path is appended to the thumbnail base path, scaled with fit(), and
        // replaced by the error drawable if loading fails.
        Picasso.with(mcontext).load("http://app.example/UploadFiles/resized/Thumb/" + messages.get(position).getProfilePicPathSender()).fit().error(R.drawable.image_break_load).into(viewHolder.profileImage);
        // Sender type 0 gets the owner color and 1 the vet color; every other value gets the
        // kennel color.
        if(messages.get(position).getSenderType() ==0 )
        {
            viewHolder.profileImage.setBorderColor(mcontext.getResources().getColor(R.color.owner_color));
        }else  if(messages.get(position).getSenderType()==1)
        {
            viewHolder.profileImage.setBorderColor(mcontext.getResources().getColor(R.color.vet_color));
        }else{
            viewHolder.profileImage.setBorderColor(mcontext.getResources().getColor(R.color.kennel_color));
        }
        // Name and text are set on every bind so that a recycled row never shows the previous
        // message.
        viewHolder.userName.setText(messages.get(position).getSenderName());
        viewHolder.messageContent.setText(messages.get(position).getTextmessage());
        return v;
    }
}
