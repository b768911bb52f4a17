/*
 * Shows pending friend requests as rows with the sender's thumbnail, name, and accept and ignore
 * buttons, and runs the network calls those buttons trigger. The constructor reads the stored
 * email and password once, and each background task sends them as an HTTP Basic header. Accept and
 * ignore both run AcceptFriendRequest, each against its own endpoint. When the reply body contains
 * "Accepted" or "Done", the task removes that request from the list it shares with the caller and
 * refreshes the adapter. Tapping the image, the name or the row itself opens SearchProfileActivity
 * with the same four details of the requester.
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
import android.widget.TextView;
import android.widget.Toast;

import com.belvevo.android.peter.wagih.aui.R;
import com.belvevo.android.peter.wagih.aui.SearchProfileActivity;
import com.belvevo.android.peter.wagih.classes.FriendRequest;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FriendRequestBaseAdapter extends BaseAdapter {

    /**
     * Used to load images with Picasso, resolve colors, start the profile activity and show
     * toasts.
     */
    Context mcontext;
    /**
     * Held by reference, not copied, so a removal after a successful accept or decline also
     * changes the caller's list.
     */
    ArrayList<FriendRequest> friendsRequest ;
    private String userEmail;
    private String userPassword;
    private SharedPreferences spref;


    public FriendRequestBaseAdapter(Context c,ArrayList<FriendRequest> results  ) {
        mcontext=c;
        friendsRequest = results;

        // The application context is used so the preference lookup does not depend on the activity
        // passed in. Missing keys yield empty strings, which the tasks still send in the Basic
        // header. Values saved after construction are not seen by this adapter.
        spref = PreferenceManager.getDefaultSharedPreferences(mcontext.getApplicationContext());
        userEmail= spref.getString("UserMail", "");
        userPassword = spref.getString("UserPassword", "");
    }

    @Override
    public int getCount() {
        return friendsRequest.size();
    }

    @Override
    public Object getItem(int position) {
        return friendsRequest.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the server-side request id rather than the position, so it stays stable
        // when earlier rows are removed.
        return friendsRequest.get(position).getFriendRequestId();
    }



    /**
     * Caches the four child views of a row so recycled rows skip findViewById; it is stored as the
     * row view's tag.
     */
    private static class ViewHolder{
        public CircularImageView profileImage;
        public Button acceptFriend;
        public Button ignoreFriend;
        public TextView friendName;

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder=null;
        View v= convertView;
        if (v == null){
            LayoutInflater li=LayoutInflater.from(parent.getContext());
            // Inflating with a null parent means the layout's own root layout_* attributes are not
            // applied to the row.
            v = li.inflate(R.layout.friend_request_item,null);
            viewHolder = new ViewHolder();
            v.setTag(viewHolder);
            viewHolder.profileImage = (CircularImageView) v.findViewById(R.id.img_profilefriendpic);
            viewHolder.friendName = (TextView) v.findViewById(R.id.tv_profilefriendName);
            viewHolder.acceptFriend = (Button) v.findViewById(R.id.acceptFriendRequest);
            viewHolder.ignoreFriend = (Button) v.findViewById(R.id.ignoreFriendRequest);

        }
        else
        {
            // A recycled row already carries the holder set when it was first inflated.
            viewHolder=(ViewHolder) convertView.getTag();
        }
        // Type 0, 1 and 2 select the owner, vet and kennel border colors respectively.
        int type =friendsRequest.get(position).getFriendType();

        // The stored image path is appended to the thumbnail base path; fit() scales it to the
        // view's size, and the error drawable is shown if loading fails.
        Picasso.with(mcontext).load("http://app.example/UploadFiles/resized/Thumb/" + friendsRequest.get(position).getProfileimagepath()).fit().error(R.drawable.image_break_load).into(viewHolder.profileImage);
        if(type==0)
        {
            viewHolder.profileImage.setBorderColor(mcontext.getResources().getColor(R.color.owner_color));
        }else if(type==1)
        {
            viewHolder.profileImage.setBorderColor(mcontext.getResources().getColor(R.color.vet_color));

        }else if(type==2) {
            viewHolder.profileImage.setBorderColor(mcontext.getResources().getColor(R.color.kennel_color));

        }

        viewHolder.friendName.setText(friendsRequest.get(position).getFriendName());
        // Listeners are reattached on every bind, so a recycled row acts on the position it now
        // shows, which is captured as a final variable.
        viewHolder.acceptFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request id is appended to the accept endpoint. The item itself is handed to
                // the task so that it can be removed from the list once the server confirms.
                new AcceptFriendRequest(friendsRequest.get(position)).execute("https://app.example/DogsTalkService.svc/AcceptFriendRequest/"+friendsRequest.get(position).getFriendRequestId());

            }
        });
        viewHolder.ignoreFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decline reuses the accept task with a different endpoint; its success check also
                // matches "Done", so a declined request is removed the same way.
                new AcceptFriendRequest(friendsRequest.get(position)).execute("https://app.example/DogsTalkService.svc/DeclineFriendRequest/"+friendsRequest.get(position).getFriendRequestId());

            }
        });
        viewHolder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each extra is read from the item at the captured position when the tap happens,
                // not when the row is bound.
                Intent i = new Intent(mcontext,SearchProfileActivity.class);
                i.putExtra("OtherUserId", friendsRequest.get(position).getFriendId());
                i.putExtra("OtherImagePath", friendsRequest.get(position).getProfileimagepath());
                i.putExtra("OtherCategory", friendsRequest.get(position).getFriendType());
                i.putExtra("OtherUserName", friendsRequest.get(position).getFriendName());

                // FriendshipStatue is passed as the constant 4 for every request row.
                i.putExtra("FriendshipStatue", 4);
                mcontext.startActivity(i);
            }
        });

        // Tapping the name opens the same profile screen with the same extras as tapping the
        // image.
        viewHolder.friendName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mcontext,SearchProfileActivity.class);
                i.putExtra("OtherUserId", friendsRequest.get(position).getFriendId());
                i.putExtra("OtherImagePath", friendsRequest.get(position).getProfileimagepath());
                i.putExtra("OtherCategory", friendsRequest.get(position).getFriendType());
                i.putExtra("OtherUserName", friendsRequest.get(position).getFriendName());

                i.putExtra("FriendshipStatue", 4);
                mcontext.startActivity(i);
            }
        });

        // The whole row is clickable too and leads to the same profile screen.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mcontext,SearchProfileActivity.class);
                i.putExtra("OtherUserId", friendsRequest.get(position).getFriendId());
                i.putExtra("OtherImagePath", friendsRequest.get(position).getProfileimagepath());
                i.putExtra("OtherCategory", friendsRequest.get(position).getFriendType());
                i.putExtra("OtherUserName", friendsRequest.get(position).getFriendName());

                i.putExtra("FriendshipStatue", 4);
                mcontext.startActivity(i);
            }
        });

        return v;

    }


    /**
     * Performs one authenticated GET on a worker thread. It returns the response body for status
     * 200 and null for any other status or error.
     */
    private class MakeItSeen extends AsyncTask<String,Void,String> {

        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String doInBackground(String...  uri) {


            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = null;

            String responseString = null;
            try {
                HttpGet request = new HttpGet(uri[0])  ;
                // Email and password are joined with a colon and Base64-encoded without line
                // breaks, which is the HTTP Basic credential format.
                String upUData =userEmail+":"+userPassword;
                request.addHeader("Authorization", "Basic "+Base64.encodeToString(upUData.getBytes(), Base64.NO_WRAP).toString());
                response = httpclient.execute(request);
                StatusLine statusLine = response.getStatusLine();
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The whole entity is buffered in memory and turned into a string using the
                    // platform default charset.
                    response.getEntity().writeTo(out);
                    responseString = out.toString();
                    out.close();

                } else{
                    // For non-200 replies, the body stream is closed without being read so the
                    // connection's resources are released.
                    response.getEntity().getContent().close();
                }
            } catch (Exception e) {

            }
            return responseString;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }

    }

    /**
     * Sends an accept or decline request for one FriendRequest and, if it succeeds, removes that
     * request from the adapter's list on the UI thread.
     */
    public class AcceptFriendRequest extends AsyncTask<String,Void,String> {

        private FriendRequest f ;
        /**
         * Because f also holds the item strongly, fr.get() returns the same object for as long as
         * the task exists.
         */
        private WeakReference<FriendRequest> fr = null;


        public AcceptFriendRequest(FriendRequest friendRequest)
        {
            f=friendRequest;
            fr = new WeakReference<FriendRequest>(friendRequest);

        }

        protected void onPreExecute() {
            super.onPreExecute();

        }
        /**
         * The Basic header and response handling are the same as in MakeItSeen: the body is
         * returned for 200, and null otherwise.
         */
        protected String doInBackground(String...  uri) {


            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = null;

            String responseString = null;
            try {
                HttpGet request = new HttpGet(uri[0]);
                String upUData =userEmail+":"+userPassword;
                request.addHeader("Authorization", "Basic "+Base64.encodeToString(upUData.getBytes(), Base64.NO_WRAP).toString());
                response = httpclient.execute(request);
                StatusLine statusLine = response.getStatusLine();
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    responseString = out.toString();
                    out.close();
                } else{
                    response.getEntity().getContent().close();
                }
            } catch (Exception e) {

            }
            return responseString;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Success is detected only by substring: for example, a body of "Request Accepted"
            // passes, while null, an error page or any text lacking both words leaves the list
            // unchanged.
            if (result != null && (result.contains("Accepted") || result.contains("Done")))
            {
                // ArrayList.remove(Object) removes the first element equal to the item;
                // notifyDataSetChanged then redraws the list without it.
                friendsRequest.remove(fr.get());
                FriendRequestBaseAdapter.this.notifyDataSetChanged();
                // The raw response text is shown to the user as the confirmation message.
                Toast.makeText(mcontext, result, Toast.LENGTH_LONG).show();

            }


        }

    }
}
