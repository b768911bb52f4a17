/*
 * Renders a chat thread as bubbles, choosing each message's side and color by comparing its
 * receiver id with the logged-in user's id from default preferences. Received messages get a blue
 * bubble on the left with the time on the right; sent ones get a green bubble on the right with
 * the time on the left. The rules from the other side are cleared on every bind, because recycled
 * rows keep whatever layout params they had before.
 */
package com.belvevo.android.peter.wagih.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvevo.android.peter.wagih.aui.R;
import com.belvevo.android.peter.wagih.classes.MessageDetail;

import java.util.ArrayList;

public class MessageListTabBaseAdapter extends BaseAdapter {
    Context mcontext;
    ArrayList<MessageDetail> messages;

    /**
     * These fields are overwritten with the views of the row being bound on each getView call and
     * hold no state between rows.
     */
    private RelativeLayout.LayoutParams params;
    private TextView content;
    private TextView time;
    private LinearLayout wrapper;
    private SharedPreferences spref;


    public MessageListTabBaseAdapter(Context context, ArrayList<MessageDetail> messages)
    {
        mcontext = context;
        this.messages = messages;
        // Preferences are read here and queried for the user id on every bind, so an id saved
        // later is still picked up.
        this.spref = PreferenceManager.getDefaultSharedPreferences(mcontext);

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
        return messages.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v= convertView;
        if (v == null){
            LayoutInflater li=LayoutInflater.from(parent.getContext());
            v = li.inflate(R.layout.listitem_discuss,parent,false);

        }
        wrapper = (LinearLayout) v.findViewById(R.id.wrapper);


        MessageDetail message = messages.get(position);
        int reciverId = message.getReciverid();
        // If no id is stored, 0 is used, and a message counts as received only when its receiver
        // id is also 0.
        int myId = spref.getInt("UserId",0);
        content = (TextView) v.findViewById(R.id.comment);
        time = (TextView) v.findViewById(R.id.date);
        time.setText(message.getCreateDate());
        content.setText(message.getTextmessage());
        // Worked case: with user id 7 and receiver id 7, the message is incoming and gets
        // bubble_blue; with receiver id 9, it gets bubble_green.
        content.setBackgroundResource(myId == reciverId ? R.drawable.bubble_blue : R.drawable.bubble_green);

        // Received messages sit on the left, sent ones on the right; the opposite rule is cleared for recycled rows
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
        params.addRule(myId == reciverId ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT, 0);
        params.addRule(myId == reciverId ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        content.setLayoutParams(params);

        // The timestamp takes the side opposite the bubble. With ids 7 and 7, LEFT is cleared and
        // RIGHT is added, so the time sits right of an incoming bubble.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) time.getLayoutParams();
        lp.addRule(myId != reciverId ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT, 0);
        lp.addRule(myId != reciverId ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        time.setLayoutParams(lp);

        // Gravity.START and END exist from API 14 and follow layout direction; older devices fall
        // back to fixed LEFT and RIGHT.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            wrapper.setGravity(myId == reciverId ? Gravity.START : Gravity.END);

        } else {
            wrapper.setGravity(myId == reciverId ? Gravity.LEFT : Gravity.RIGHT);
        }
        return v;
    }


}
