/*
 * Fills a list view with one row per conversation, each row held as a Messanger whose last message
 * decides which side is the other party. The row shows that party's picture, name and border
 * colour, a preview of the last message, and the total message count. Tapping a row sends a
 * background request that marks the friend's messages as seen. It also opens NewMessageDialog with
 * the whole conversation encoded as JSON. The reply button opens the same dialog with only the
 * last message and the other party's details. Both actions then close the host's messages dialog
 * when the context is a HostActivity.
 */
package com.belvevo.android.peter.wagih.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvevo.android.peter.wagih.aui.HostActivity;
import com.belvevo.android.peter.wagih.aui.NewMessageDialog;
import com.belvevo.android.peter.wagih.aui.R;
import com.belvevo.android.peter.wagih.classes.MessageDetail;
import com.belvevo.android.peter.wagih.classes.Messanger;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter keeps the caller's list by reference, so changes made to it show up after
 * notifyDataSetChanged.
 */
public class
        OriginalMessageListBaseAdapter extends BaseAdapter {
    Context mcontext;
    ArrayList<Messanger> messangers;
    /**
     * This is -1 when no UserId is stored, so the sender is then treated as the other party for
     * every row.
     */
    int myId;
    private String userEmail;
    private String userPassword;

    SharedPreferences spref;
    private OnHeadlineSelectedListener mCallback;
    private String profilePicPath;
    private String uniName;
    private String breifText;
    private int uniId;
    private int uniType;

    /**
     * The credentials are read once here and reused by every MakeItSeen request this adapter
     * starts.
     */
    public OriginalMessageListBaseAdapter(Context context, ArrayList<Messanger> messangers) {
        super();

        this.mcontext = context;
        this.messangers = messangers;
        spref = PreferenceManager.getDefaultSharedPreferences(mcontext);
        myId = spref.getInt("UserId", -1);
        userEmail = spref.getString("UserMail", "");
        userPassword = spref.getString("UserPassword","");
    }

    @Override
    public int getCount() {
        return messangers.size();
    }

    @Override
    public Messanger getItem(int position) {
        return messangers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the conversation
        // itself.
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        ViewHolder viewHolder;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.message_item_first, null);
            viewHolder = new ViewHolder();
            v.setTag(viewHolder);
            viewHolder.profileImage = (CircularImageView) v.findViewById(R.id.img_profilepicmessage);
            viewHolder.replayToMessage = (ImageButton) v.findViewById(R.id.replay_to_sender);
            viewHolder.userName =  (TextView) v.findViewById(R.id.tv_message_user_name);
            viewHolder.messageContent = (TextView) v.findViewById(R.id.message_content);
            viewHolder.messageButton = (Button) v.findViewById(R.id.btn_no_of_messages);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }


        messangers.get(position).getAllOurMessages();

        Messanger temp = messangers.get(position);

        temp.getLastMessageBetweenUs();

        int idSender = messangers.get(position).getLastMessageBetweenUs().getSenderid();
        int idReciiver = messangers.get(position).getLastMessageBetweenUs().getReciverid();

        // Show the other party of the conversation, whichever side sent the last message
        if (idSender == myId){
            // If myId is 7 and the last message went from 7 to 12, the row shows user 12 with the
            // receiver's picture, name and type.
            uniId = idReciiver;
            profilePicPath = messangers.get(position).getLastMessageBetweenUs().getProfilePicPathReciver();
            uniName = messangers.get(position).getLastMessageBetweenUs().getReciverName();
            uniType = messangers.get(position).getLastMessageBetweenUs().getReciverType();
        }else {
            uniId = idSender;
            profilePicPath = messangers.get(position).getLastMessageBetweenUs().getProfilePicPathSender();
            uniName = messangers.get(position).getLastMessageBetweenUs().getSenderName();
            uniType = messangers.get(position).getLastMessageBetweenUs().getSenderType();
        }
        // The listeners below need final copies because the uniId, uniType, uniName and
        // profilePicPath fields are overwritten each time another row is bound.
        final int otherPartyId = uniId, otherPartyType = uniType;
        final String otherPartyName = uniName, otherPartyPicPath = profilePicPath;
        breifText = messangers.get(position).getLastMessageBetweenUs().getTextmessage();
        // Text longer than 15 characters is cut to its first 15 plus " ...", so 20 characters
        // become 19. Text of 15 or fewer stays as is; the text must be non-null for length() to
        // work.
        if (breifText.length() > 15) {
            breifText = breifText.subSequence(0, 15).toString() + " ...";
        }

        // fit() scales the thumbnail to the view's size, and image_break_load is shown if loading
        // fails.
        Picasso.with(mcontext).load("http://service.example/UploadFiles/resized/Thumb/" + profilePicPath).fit().error(R.drawable.image_break_load).into(viewHolder.profileImage);
        // Type 0 gets the owner colour, 1 the vet colour, and any other value the default border
        // colour.
        if (uniType == 0) {
            viewHolder.profileImage.setBorderColor(mcontext.getResources().getColor(R.color.owner_color));
        } else if (uniType == 1) {
            viewHolder.profileImage.setBorderColor(mcontext.getResources().getColor(R.color.vet_color));
        } else {
            viewHolder.profileImage.setBorderColor(mcontext.getResources().getColor(R.color.bordercolor));
        }

        viewHolder.userName.setText(uniName);
        viewHolder.messageContent.setText(breifText);
        // The count is concatenated to a String because setText(int) would read the number as a
        // resource id.
        viewHolder.messageButton.setText(messangers.get(position).getAllOurMessages().size() + "");

        // The listener is set again on every bind, so a recycled row acts on its current position
        // and not the one it first showed.
        v.setOnClickListener(new View.OnClickListener() {
            private String otherName;
            private int otherId;

            @Override
            public void onClick(View v) {

                // The request runs on its own, and the dialog opens without waiting for its
                // result.
                new MakeItSeen().execute("https://service.example/DogsTalkService.svc/MakeAllMessagesSeenByFriendId/" + otherPartyId);

                Intent n = new Intent(mcontext, NewMessageDialog.class);
                n.putExtra("OtherId", otherPartyId);

                try {
                    // If encoding throws a JSONException, the dialog still opens but without the
                    // AllMessages extra.
                    JSONArray allToSend = makeAllMessages(messangers.get(position).getAllOurMessages());
                    String srtringer = allToSend.toString();
                    n.putExtra("AllMessages", srtringer);


                } catch (JSONException e) {
                    e.printStackTrace();
                }


                mcontext.startActivity(n);
                // The host's dialog is closed only after the new activity has been started.
                if (mcontext instanceof HostActivity) {
                    ((HostActivity) mcontext).closeMessagesDialog();
                }


            }
        });

        viewHolder.replayToMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent n = new Intent(mcontext, NewMessageDialog.class);
                // The reply path passes the last message text and the other party's details
                // instead of the full conversation.
                n.putExtra("MessageContent",messangers.get(position).getLastMessageBetweenUs().getTextmessage());
                n.putExtra("OtherName",otherPartyName);
                n.putExtra("OtherId",otherPartyId);
                n.putExtra("OtherType",otherPartyType);
                n.putExtra("OtherProfileImagePath",otherPartyPicPath);
                mcontext.startActivity(n);
                if (mcontext instanceof HostActivity) {
                    ((HostActivity) mcontext).closeMessagesDialog();
                }
            }
        });


        return v;
    }

    /**
     * Each MessageDetail becomes one JSONObject under fixed keys, and list order is kept. An empty
     * list gives an empty array.
     */
    public JSONArray makeAllMessages(ArrayList<MessageDetail> parmAllMessages) throws JSONException {
        JSONArray jarr = new JSONArray();
        JSONObject temp = null;
        for (int i = 0; i < parmAllMessages.size(); i++) {
            temp = new JSONObject();
            MessageDetail messageObj = parmAllMessages.get(i);
            temp.put("Id", messageObj.getId());
            temp.put("TextMessage", messageObj.getTextmessage());
            temp.put("IsRead", messageObj.isViewed());
            temp.put("SenderUserId", messageObj.getSenderid());
            temp.put("SenderUserName", messageObj.getSenderName());
            temp.put("SenderUserType", messageObj.getSenderType());
            temp.put("SenderUserPicPath", messageObj.getProfilePicPathSender());
            temp.put("ReceiverUserId", messageObj.getReciverid());
            temp.put("ReceiverUserName", messageObj.getReciverName());
            temp.put("ReceiverUserType", messageObj.getReciverType());
            temp.put("ReceiverUserPicPath", messageObj.getProfilePicPathReciver());
            jarr.put(temp);
        }

        return jarr;
    }




    /**
     * The callback contract receives a list of message details.
     */
    public interface OnHeadlineSelectedListener {
        void onOwnerSearchSelected(ArrayList<MessageDetail> allVetsInList);
    }

    /**
     * The holder caches the row's child views so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        public CircularImageView profileImage;
        public TextView userName;
        public TextView messageContent;
        public Button messageButton;
        public ImageButton replayToMessage;
    }

    /**
     * Sends one authenticated GET to the URL passed as the first argument and returns the response
     * body or null.
     */
    private class MakeItSeen extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... uri) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            try {

                HttpGet request = new HttpGet(uri[0]);
                // Basic authentication encodes "email:password" in Base64. NO_WRAP keeps line
                // breaks out of the header value.
                String emailAndPass = userEmail + ":" + userPassword;
                request.addHeader("Authorization", "Basic " + Base64.encodeToString(emailAndPass.getBytes(), Base64.NO_WRAP).toString());
                response = httpclient.execute(request);


                StatusLine statusLine = response.getStatusLine();
                // The body is read only on HTTP 200. Any other status closes the entity stream so
                // the connection is released, and returns null.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    responseString = out.toString();
                    out.close();
                } else {
                    // Closes the connection.
                    response.getEntity().getContent().close();
                }
            } catch (Exception e) {
            }
            // Any exception during the request also leaves the result null.
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
