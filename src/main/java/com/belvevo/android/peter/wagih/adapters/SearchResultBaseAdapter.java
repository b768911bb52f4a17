/*
 * Binds a list of User search results to rows that show a name, an avatar whose border colour
 * follows the user type, and friendship controls chosen from each user's friend state. Tapping the
 * avatar or the name opens a profile screen for that user. The add button runs AddFriendRequest,
 * and the remove button opens a popup that either starts messaging or runs RemoveFriendRequest.
 * Both tasks share the adapter's single ProgressDialog and the credentials read at construction,
 * and send an authenticated GET. On the expected reply they change the User's friend state and
 * call notifyDataSetChanged, so getView redraws the row from the model.
 */
package com.belvevo.android.peter.wagih.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvevo.android.peter.wagih.aui.HostActivity;
import com.belvevo.android.peter.wagih.aui.MessagePageDialogActivity;
import com.belvevo.android.peter.wagih.aui.R;
import com.belvevo.android.peter.wagih.aui.SearchProfileActivity;
import com.belvevo.android.peter.wagih.classes.User;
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

public class SearchResultBaseAdapter extends BaseAdapter {

    Context mcontext;
    /**
     * Kept as the list that was passed in. Positions in getView index straight into it, and the
     * tasks change friend state on its User objects.
     */
    ArrayList<User> users;
    /**
     * Read once in the constructor, so a later change to the stored preferences is not seen by an
     * existing adapter.
     */
    private String userEmail;
    private String userPassword;
    /**
     * One dialog shared by both request tasks: each task shows it before the request and dismisses
     * it afterwards.
     */
    public ProgressDialog dialog;
    SharedPreferences sperf;
    /**
     * The exact reply body, including its quote characters, that AddFriendRequest takes as
     * success. The comparison uses equals, so any other body, or null after a failure, takes the
     * error path.
     */
    final String success = "\"Request has been added\"";
    final String Processing = "You sent request already.";
    /**
     * The exact reply body that RemoveFriendRequest takes as success.
     */
    final String unFriend = "\"Done\"";
    /**
     * Overwritten on every getView call, so it holds only the state of the row bound last.
     */
    private int tempState;
    /**
     * Request code passed to startActivityForResult when a profile is opened. The result is
     * delivered back to the host activity under this code.
     */
    private final static int FRIEND_SHIP_STATUE = 68;

    /**
     * The click handlers cast the context to HostActivity, so it must be one or a click throws
     * ClassCastException.
     */
    public SearchResultBaseAdapter(Context context, ArrayList<User> users )
    {
        mcontext = context;
        this.users = users;
        sperf = PreferenceManager.getDefaultSharedPreferences(mcontext);
        userEmail = sperf.getString("UserMail", "");
        userPassword = sperf.getString("UserPassword", "");
        dialog = new ProgressDialog(mcontext);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the server-side user ids, not list positions.
        return users.get(position).getUserId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        View v = convertView;
        // Recycled rows reuse the holder stored in the view tag, which avoids repeating
        // findViewById on every bind.
        if( v == null)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            v = layoutInflater.inflate(R.layout.search_result_item, null);

            holder = new ViewHolder();
            v.setTag(holder);
            holder.alreadySent = (TextView) v.findViewById(R.id.requestState);
            holder.addFriendButton = (Button) v.findViewById(R.id.imgbtn_addfriend_profile);
            holder.removeFriendButton = (Button) v.findViewById(R.id.imgbtn_unfriend_profile);
            holder.pb1 = (ProgressBar) v.findViewById(R.id.progressBar1);
            holder.name = (TextView)v.findViewById(R.id.tv_profileNameheader);
            holder.userImage = (CircularImageView)v.findViewById(R.id.img_profilepicheaders);
        }
        else
        {
            holder = (ViewHolder) v.getTag();
        }

        User u = users.get(position);
        // State 4 shows only the add button, 1 only the remove button, 2 only the sent label, and
        // any other value hides all three. Every branch sets all three views because a recycled
        // row keeps whatever visibility it had before.
        tempState = users.get(position).getIsFriend();


        if (tempState == 4) {
            holder.addFriendButton.setVisibility(View.VISIBLE);
            holder.removeFriendButton.setVisibility(View.INVISIBLE);
            holder.alreadySent.setVisibility(View.INVISIBLE);
        } else if (tempState == 1) {
            holder.removeFriendButton.setVisibility(View.VISIBLE);
            holder.addFriendButton.setVisibility(View.INVISIBLE);
            holder.alreadySent.setVisibility(View.INVISIBLE);
        } else if (tempState == 2) {
            holder.removeFriendButton.setVisibility(View.INVISIBLE);
            holder.addFriendButton.setVisibility(View.INVISIBLE);
            holder.alreadySent.setVisibility(View.VISIBLE);
        }
        else {
            holder.removeFriendButton.setVisibility(View.INVISIBLE);
            holder.addFriendButton.setVisibility(View.INVISIBLE);
            holder.alreadySent.setVisibility(View.INVISIBLE);
        }



        holder.name.setText(users.get(position).getName());

        // The User's bitmap is shown first. Picasso then loads the thumbnail by the user's picture
        // path into the same view and shows image_break_load if loading fails. Picasso also
        // replaces any earlier request on a recycled view.
        holder.userImage.setImageBitmap(users.get(position).getProfileImage());
        Picasso.with(mcontext)
                .load("http://service.example/UploadFiles/resized/Thumb/" + users.get(position).getProfilePicPath())
                .error(R.drawable.image_break_load)
                .into(holder.userImage);
        // Type 0 takes the owner colour, 1 the vet colour, and any other value the kennel colour.
        if(users.get(position).getUserType() == 0)
        {
            holder.userImage.setBorderColor(v.getResources().getColor(R.color.owner_color));
        }
        else if(users.get(position).getUserType() == 1)
        {
            holder.userImage.setBorderColor(v.getResources().getColor(R.color.vet_color));
        }
        else
        {
            holder.userImage.setBorderColor(v.getResources().getColor(R.color.kennel_color));
        }
        // Listeners are set again on every bind so they capture this call's position rather than
        // the one from a recycled row. The intent carries the user's id, picture path, type, name
        // and current friend state.
        holder.userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent((HostActivity) mcontext, SearchProfileActivity.class);
                i.putExtra("OtherUserId", users.get(position).getUserId());
                i.putExtra("OtherImagePath", users.get(position).getProfilePicPath());
                i.putExtra("OtherCategory", users.get(position).getUserType());
                i.putExtra("OtherUserName", users.get(position).getName());
                i.putExtra("FriendshipStatue", users.get(position).getIsFriend());
                ((HostActivity) (mcontext)).startActivityForResult(i, FRIEND_SHIP_STATUE);
            }
        });
        // Same profile launch as the avatar click.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent((HostActivity) mcontext, SearchProfileActivity.class);
                i.putExtra("OtherUserId", users.get(position).getUserId());
                i.putExtra("OtherImagePath", users.get(position).getProfilePicPath());
                i.putExtra("OtherCategory", users.get(position).getUserType());
                i.putExtra("OtherUserName", users.get(position).getName());
                i.putExtra("FriendshipStatue", users.get(position).getIsFriend());
                ((HostActivity) (mcontext)).startActivityForResult(i, FRIEND_SHIP_STATUE);
            }
        });

        holder.addFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddFriendRequest f = new AddFriendRequest(holder.addFriendButton, holder.removeFriendButton, holder.alreadySent,users.get(position));
                // The path is built from the stored UserId, which falls back to -1 if absent,
                // followed by the target user's id.
                f.execute("https://service.example/ApiService.svc/AddFriendRequest/" + sperf.getInt("UserId", -1) + "/" + users.get(position).getUserId());
            }
        });
        holder.removeFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the row's add button view and offers the message_me and
                // unfriend items.
                PopupMenu popup = new PopupMenu(((HostActivity) mcontext), holder.addFriendButton);

                //Inflate the Menu using xml
                popup.getMenuInflater().inflate(R.menu.other_profile_menue, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.message_me:
                                    // Opens the message screen with the other user's id and name.
                                    Intent messageActivity = new Intent(mcontext, MessagePageDialogActivity.class);
                                    messageActivity.putExtra("OtherId", users.get(position).getUserId());
                                    messageActivity.putExtra("OtherName", users.get(position).getName().toString());
                                    mcontext.startActivity(messageActivity);
                                break;
                            case R.id.unfriend:
                                RemoveFriendRequest f = new RemoveFriendRequest(holder.addFriendButton, holder.removeFriendButton, holder.alreadySent, users.get(position));
                                // Same path scheme as adding, built from the stored UserId and the
                                // target id.
                                f.execute("https://service.example/ApiService.svc/RemoveFriend/" + sperf.getInt("UserId", -1) + "/" + users.get(position).getUserId());
                                break;
                        }
                        // Returns true for every item, so each click is reported as handled.
                        return true;
                    }
                });

                popup.show();//showing popup menu

            }
        });

        return v;
    }

    /**
     * Caches the child views of one inflated row and lives in that row's tag.
     */
    private static class ViewHolder {
        CircularImageView userImage;
        TextView name;
        Button addFriendButton;
        Button removeFriendButton;
        TextView alreadySent;
        ProgressBar pb1;
    }

    /**
     * Holds the row views and the User through weak references, so a pending request does not keep
     * them from being collected.
     */
    class RemoveFriendRequest extends AsyncTask<String, Void, String> {

        private WeakReference<TextView> tvWeakRefrence;
        private WeakReference<Button> addButtonWeakRefrence;
        private WeakReference<Button> removeButtonWeakRefrence;
        private WeakReference<User> tempUser;

        public RemoveFriendRequest(Button add, Button remove, TextView tv,User loser) {
            addButtonWeakRefrence = new WeakReference<Button>(add);
            removeButtonWeakRefrence = new WeakReference<Button>(remove);
            tvWeakRefrence = new WeakReference<TextView>(tv);
            tempUser = new WeakReference<User>(loser);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Processing you request, please wait...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... uri) {
            // A new client is created for each request.
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            // Stays null when the status is not 200 or anything throws, since the exception is
            // swallowed, and null then fails the success comparison.
            String responseString = null;
            try {
                HttpGet request = new HttpGet(uri[0]);
                // Basic authentication: "email:password" is Base64-encoded with NO_WRAP so the
                // header stays on one line. For example, "a:b" becomes "YTpi".
                String credentials = userEmail + ":" + userPassword;
                request.addHeader("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP).toString());

                response = httpclient.execute(request);
                StatusLine statusLine = response.getStatusLine();
                // The body is read only on status 200. Other statuses only close the content
                // stream.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    // The bytes are turned into text with the platform default charset.
                    responseString = out.toString();
                    out.close();
                } else {
                    response.getEntity().getContent().close();
                }
            } catch (Exception e) {
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {

            // On a match the User's state becomes 4. notifyDataSetChanged then makes getView
            // redraw the row, which shows only the add button.
            if (unFriend.equals(result)) {//friendship has been removed

                addButtonWeakRefrence.get().setVisibility(View.INVISIBLE);
                removeButtonWeakRefrence.get().setVisibility(View.VISIBLE);
                tvWeakRefrence.get().setVisibility(View.INVISIBLE);
                tempUser.get().setIsFriend(4);
                Toast.makeText(mcontext, "Done.", Toast.LENGTH_LONG).show();
                notifyDataSetChanged();
            } else {
                Toast.makeText(mcontext, "Something went wrong try agian later.", Toast.LENGTH_LONG).show();
            }
            // The dialog is dismissed on both the success and the error path.
            dialog.dismiss();
        }
    }

    /**
     * Same request flow as RemoveFriendRequest, but success sets state 2 so the redrawn row shows
     * only the sent label.
     */
    class AddFriendRequest extends AsyncTask<String, Void, String> {

        private WeakReference<TextView> tvWeakRefrence;
        private WeakReference<Button> addButtonWeakRefrence;
        private WeakReference<User> tempUser;

        public AddFriendRequest(Button add, Button remove, TextView tv,User loser) {
            addButtonWeakRefrence = new WeakReference<Button>(add);
            tvWeakRefrence = new WeakReference<TextView>(tv);
            tempUser = new WeakReference<User>(loser);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Processing you request, please wait...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... uri) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            try {
                HttpGet request = new HttpGet(uri[0]);
                String credentials = userEmail + ":" + userPassword;
                // Same Basic header as the remove request, built from the stored email and
                // password.
                request.addHeader("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP).toString());
                response = httpclient.execute(request);
                StatusLine statusLine = response.getStatusLine();
                // As in the remove request, only a 200 body becomes the result, and anything else
                // leaves it null.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    responseString = out.toString();
                    out.close();
                } else {
                    response.getEntity().getContent().close();
                }
            } catch (Exception e) {
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {

            // Success requires the reply body to equal the quoted success text exactly.
            if (success.equals(result)) {//friendship request has been sent
                addButtonWeakRefrence.get().setVisibility(View.INVISIBLE);
                tvWeakRefrence.get().setVisibility(View.VISIBLE);
                // State 2 makes getView show only the sent label for this user on the next redraw.
                tempUser.get().setIsFriend(2);
                Toast.makeText(mcontext, "Request sent.", Toast.LENGTH_LONG).show();
                notifyDataSetChanged();
            }
            else
                {
                Toast.makeText(mcontext, "Something went wrong try agian later.", Toast.LENGTH_LONG).show();
                }
            // The dialog is dismissed whatever the outcome.
            dialog.dismiss();
        }
    }

    //is Friends
    class IsFriends extends AsyncTask<String, Void, String>{
        /**
         * References to ImageButton rows rather than the Button views that ViewHolder holds.
         */
        private final WeakReference<ImageButton> addButton;
        private final WeakReference<ImageButton> removeButton;


        private final WeakReference<TextView> alreadySent;

        public IsFriends(ImageButton addFriend, ImageButton removeFriend, TextView tv)
        {
            addButton = new WeakReference<ImageButton>(addFriend);
            removeButton = new WeakReference<ImageButton>(removeFriend);
            alreadySent = new WeakReference<TextView>(tv);
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            try {
                response = httpclient.execute(new HttpGet(uri[0]));
                StatusLine statusLine = response.getStatusLine();
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    responseString = out.toString();
                    out.close();
                } else{
                    //Closes the connection.
                    response.getEntity().getContent().close();
                }
            } catch (Exception e) {
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            // The reply is checked for "0" before "1", so a reply containing both, such as "10",
            // takes the first branch. A reply with neither digit takes the last branch.
            if (result.contains("0")) {//stranger
                if (addButton != null){
                    ImageButton add = addButton.get();
                    add.setVisibility(View.VISIBLE);
                }
                if (removeButton != null){
                    ImageButton remove = removeButton.get();
                    remove.setVisibility(View.INVISIBLE);
                }
                if (alreadySent != null){
                    TextView tv = alreadySent.get();
                    tv.setVisibility(View.INVISIBLE);
                }
                notifyDataSetChanged();
            } else if (result.contains("1")) {//friend
                if (addButton != null){
                    ImageButton add = addButton.get();
                    add.setVisibility(View.INVISIBLE);
                }
                if (removeButton != null){
                    ImageButton remove = removeButton.get();
                    remove.setVisibility(View.VISIBLE);
                }
                if (alreadySent != null){
                    TextView tv = alreadySent.get();
                    tv.setVisibility(View.INVISIBLE);
                }
                notifyDataSetChanged();

            }else {//request sent
                if (addButton != null){
                    ImageButton add = addButton.get();
                    add.setVisibility(View.INVISIBLE);
                }
                if (removeButton != null){
                    ImageButton remove = removeButton.get();
                    remove.setVisibility(View.INVISIBLE);
                }
                if (alreadySent != null){
                    TextView tv = alreadySent.get();
                    tv.setVisibility(View.VISIBLE);
                }
                notifyDataSetChanged();
            }
        }
    }
}
