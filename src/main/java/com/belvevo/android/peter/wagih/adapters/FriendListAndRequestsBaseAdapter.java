/*
 * Binds a mixed list of User and FriendRequest objects into one row layout, showing either a
 * friend section or a request section for each item. getView inflates or reuses a row, caches its
 * views in a ViewHolder tag, then rebinds visibility, images, text and click listeners from the
 * current item. Button clicks start AsyncTasks that send HTTP GETs with Basic credentials on a
 * background thread. Their onPostExecute runs on the UI thread, updates the item or edits the
 * shared users list, and calls notifyDataSetChanged so rows redraw from the model. Profile taps on
 * friends start an activity for a result, while taps on requests replace the host's fragment.
 */
package com.belvevo.android.peter.wagih.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.belvevo.android.peter.wagih.aui.HostActivity;
import com.belvevo.android.peter.wagih.aui.MessagePageDialogActivity;
import com.belvevo.android.peter.wagih.aui.R;
import com.belvevo.android.peter.wagih.aui.SearchProfileActivity;
import com.belvevo.android.peter.wagih.aui.SearchProfileFragment;
import com.belvevo.android.peter.wagih.classes.FriendRequest;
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

/**
 * The context must be a FragmentActivity for friend rows and a HostActivity for popup menus and
 * request rows, because the click handlers cast mcontext to those types.
 */
public class FriendListAndRequestsBaseAdapter extends BaseAdapter {

    /**
     * The constructor stores the caller's list reference rather than a copy, so the removals and
     * inserts done by the tasks change the caller's list as well.
     */
    ArrayList<Object> users;
    private LayoutInflater inflater;
    SharedPreferences sperf;
    /**
     * Credentials are read once in the constructor and reused for every request, so a later change
     * in preferences is not seen by an adapter that already exists.
     */
    private String userEmail;
    private String userPassword;
    private ProgressDialog dialog;
    /**
     * Holds the friendship state of the item being bound; it is overwritten on every bind and is
     * only read inside the same getView call.
     */
    private int tempState;
    /**
     * The embedded quotes are part of the value, so AddFriendRequest succeeds only when the
     * response body, quotes included, equals this exactly.
     */
    final String success = "\"Request has been added\"";
    final String Processing = "You sent request already.";
    Context mcontext;

    /**
     * Setup needs a Context that can reach the default SharedPreferences and build a
     * LayoutInflater; both are resolved here once.
     */
    public FriendListAndRequestsBaseAdapter(Context context, ArrayList<Object> users)
    {

        this.mcontext = context;
        this.users = users;
        sperf = PreferenceManager.getDefaultSharedPreferences(mcontext);
        userEmail = sperf.getString("UserMail", "");
        userPassword = sperf.getString("UserPassword", "");
        inflater = LayoutInflater.from(mcontext);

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
        // Ids are positions, so an item's id shifts whenever the accept or remove tasks insert or
        // delete entries.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Standard row recycling: a null convertView means a new row is inflated and its views are
        // looked up once; otherwise the cached ViewHolder is read from the tag.
        View v = convertView;
        ViewHolder viewHolder;
        if (v == null) {
            v = inflater.inflate(R.layout.friend_lis_item, parent,
                    false);
            viewHolder = new ViewHolder();
            v.setTag(viewHolder);

            //friend and request part
            viewHolder.friendRequestpart = v.findViewById(R.id.friend_request_part);
            viewHolder.friendPart = v.findViewById(R.id.friend_part);

            //friend part
            viewHolder.alreadySent = (TextView) v.findViewById(R.id.requestState);
            viewHolder.addFriendButton = (Button) v.findViewById(R.id.imgbtn_addfriend_profile);
            viewHolder.removeFriendButton = (Button) v.findViewById(R.id.imgbtn_unfriend_profile);
            viewHolder.name = (TextView) v.findViewById(R.id.tv_profilefriendName);
            viewHolder.profileImage = (CircularImageView) v.findViewById(R.id.img_profilepicheaders);

            //friend request part
            viewHolder.friendName = (TextView) v.findViewById(R.id.tv_profilefriendName);
            // The accept and ignore buttons are looked up inside the request section rather than
            // the whole row.
            viewHolder.acceptFriend = (Button) viewHolder.friendRequestpart.findViewById(R.id.acceptFriendRequest_friend_requestPart);
            viewHolder.ignoreFriend = (Button) viewHolder.friendRequestpart.findViewById(R.id.ignoreFriendRequest_friend_requestPart);

        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        //===============================================================
        // Check who to set the object type whether a friend or friendRequest

        Object myObject = users.get(position);
        // The getClass check matches only exact User instances, so subclasses of User are not
        // bound by this branch.
        if (myObject instanceof User && myObject.getClass().equals(User.class)) {


            final User friend = (User) myObject;
            //if it is a user set the user ui
            viewHolder.friendPart.setVisibility(View.VISIBLE);
            viewHolder.friendRequestpart.setVisibility(View.INVISIBLE);

            //supplying <friend> data
            //friend part handling
            tempState = friend.getIsFriend();
            if (tempState == 4) {
                viewHolder.addFriendButton.setVisibility(View.VISIBLE);
                viewHolder.removeFriendButton.setVisibility(View.INVISIBLE);
                viewHolder.alreadySent.setVisibility(View.INVISIBLE);
            } else if (tempState == 1) {

                viewHolder.removeFriendButton.setVisibility(View.VISIBLE);
                viewHolder.addFriendButton.setVisibility(View.INVISIBLE);
                viewHolder.alreadySent.setVisibility(View.INVISIBLE);
            } else if (tempState == 2) {
                viewHolder.removeFriendButton.setVisibility(View.INVISIBLE);
                viewHolder.addFriendButton.setVisibility(View.INVISIBLE);
                viewHolder.alreadySent.setVisibility(View.VISIBLE);
            } else {
                viewHolder.removeFriendButton.setVisibility(View.INVISIBLE);
                viewHolder.addFriendButton.setVisibility(View.INVISIBLE);
                viewHolder.alreadySent.setVisibility(View.INVISIBLE);
            }

            viewHolder.name.setText(friend.getName());
            // Picasso loads the thumbnail from the stored path, fits it to the view and shows
            // image_break_load if loading fails.
            Picasso.with(mcontext).load("http://app.example/UploadFiles/resized/Thumb/" + friend.getProfilePicPath()).fit().error(R.drawable.image_break_load).into(viewHolder.profileImage);

            // The border color reflects the user type: 0 uses owner_color, 1 uses vet_color, and
            // every other value uses kennel_color.
            if (friend.getUserType() == 0) {

                viewHolder.profileImage.setBorderColor(v.getResources().getColor(R.color.owner_color));
            } else if (friend.getUserType() == 1) {

                viewHolder.profileImage.setBorderColor(v.getResources().getColor(R.color.vet_color));
            } else {

                viewHolder.profileImage.setBorderColor(v.getResources().getColor(R.color.kennel_color));
            }

            // Listeners are attached again on every bind so a recycled row never keeps a handler
            // that captured an earlier item's friend.
            viewHolder.profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(mcontext, SearchProfileActivity.class);
                    i.putExtra("OtherUserId", friend.getUserId());
                    i.putExtra("OtherImagePath", friend.getProfilePicPath());
                    i.putExtra("OtherCategory", friend.getUserType());
                    i.putExtra("OtherUserName", friend.getName());
                    // The picture, the name and the whole row each launch the same intent with
                    // FriendshipStatue 1; request code 68 routes the result to the
                    // FragmentActivity's onActivityResult.
                    i.putExtra("FriendshipStatue", 1);
                    ((FragmentActivity) mcontext).startActivityForResult(i, 68);
                }
            });

            viewHolder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(mcontext, SearchProfileActivity.class);
                    i.putExtra("OtherUserId", friend.getUserId());
                    i.putExtra("OtherImagePath", friend.getProfilePicPath());
                    i.putExtra("OtherCategory", friend.getUserType());
                    i.putExtra("OtherUserName", friend.getName());
                    i.putExtra("FriendshipStatue", 1);
                    ((FragmentActivity) mcontext).startActivityForResult(i, 68);
                }
            });

            //initilazing the dialog object
            dialog = new ProgressDialog(mcontext);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            //friend listener to view the profile actiity
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mcontext, SearchProfileActivity.class);
                    i.putExtra("OtherUserId", friend.getUserId());
                    i.putExtra("OtherImagePath", friend.getProfilePicPath());
                    i.putExtra("OtherCategory", friend.getUserType());
                    i.putExtra("OtherUserName", friend.getName());
                    i.putExtra("FriendshipStatue", 1);
                    ((FragmentActivity) mcontext).startActivityForResult(i, 68);
                }
            });

            // Final copy of the holder so the anonymous listeners below can capture it.
            final ViewHolder holder = viewHolder;
            // send a friend request
            viewHolder.addFriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The task holds the row's views and the User so it can update both once the
                    // server replies.
                    AddFriendRequest task = new AddFriendRequest(holder.addFriendButton, holder.removeFriendButton, holder.alreadySent, friend);
                    // A missing UserId preference yields -1 in the path, followed by the target's
                    // id.
                    task.execute("https://app.example/Service.svc/AddFriendRequest/" + sperf.getInt("UserId", -1) + "/" + friend.getUserId());

                }
            });

            viewHolder.removeFriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is anchored on the add button's position and offers messaging or
                    // unfriending.
                    PopupMenu popup = new PopupMenu((HostActivity) mcontext, holder.addFriendButton);
                    popup.getMenuInflater().inflate(R.menu.other_profile_menue, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {

                            // message_me opens a chat screen for this friend; unfriend starts
                            // RemoveFriendRequest, which on success drops the friend from the
                            // list.
                            switch (item.getItemId()) {

                                case R.id.message_me:
                                    Intent messageActivity = new Intent(mcontext, MessagePageDialogActivity.class);
                                    messageActivity.putExtra("OtherId", friend.getUserId());
                                    messageActivity.putExtra("OtherName", friend.getName().toString());
                                    mcontext.startActivity(messageActivity);
                                    break;

                                case R.id.unfriend:
                                    RemoveFriendRequest task = new RemoveFriendRequest(holder.addFriendButton, holder.removeFriendButton, holder.alreadySent, friend);
                                    task.execute("https://app.example/Service.svc/RemoveFriend/" + sperf.getInt("UserId", -1) + "/" + friend.getUserId());
                                    break;

                            }
                            // Returning true marks the click as handled for every menu item.
                            return true;
                        }
                    });
                    popup.show();
                }
            });

        }
        //===========================================================================================================================
        //check if it is a FriendRequest
        else if (myObject instanceof FriendRequest && myObject.getClass().equals(FriendRequest.class))
        {

            //now we know that the object is friendrequest
            //casting the object
            final FriendRequest friendRequest = (FriendRequest) myObject;

            //setting visibility (hidding part of the layout)
            viewHolder.friendPart.setVisibility(View.INVISIBLE);
            // The reverse of the friend branch: only the request section is shown, with the same
            // recycling reason.
            viewHolder.friendRequestpart.setVisibility(View.VISIBLE);

            //supplying <friend request> data
            //profileimage from here
            Picasso.with(mcontext).load("http://app.example/UploadFiles/resized/Thumb/" + friendRequest.getProfileimagepath()).fit().error(R.drawable.image_break_load).into(viewHolder.profileImage);
            // Writes to the shared name TextView that the friend branch also uses.
            viewHolder.friendName.setText(friendRequest.getFriendName());

            //listener of accept button
            viewHolder.acceptFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Accept and decline share one task class; onPostExecute tells them apart by
                    // the response text, "Accepted" or "Done".
                    AcceptFriendRequest task = new AcceptFriendRequest(friendRequest);
                    task.execute("https://app.example/Service.svc/AcceptFriendRequest/" + friendRequest.getFriendRequestId());
                }
            });

            //listener of ignore button
            viewHolder.ignoreFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The decline endpoint uses AcceptFriendRequest too, whose "Done" branch
                    // removes the request without adding a friend.
                    AcceptFriendRequest task = new AcceptFriendRequest(friendRequest);
                    task.execute("https://app.example/Service.svc/DeclineFriendRequest/" + friendRequest.getFriendRequestId());
                }
            });

            //listener of the ui to navigate to other profile
            viewHolder.profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Request rows show the profile inside the host instead of a new activity,
                    // passing FriendshipStatue 4 with the sender's id, name, type and picture.
                    SearchProfileFragment otherProfileFragment = new SearchProfileFragment();
                    Bundle otherProfileFragmentBundle = new Bundle();


                    otherProfileFragmentBundle.putInt("OtherUserId", friendRequest.getFriendId());
                    otherProfileFragmentBundle.putString("OtherUserName", friendRequest.getFriendName());
                    otherProfileFragmentBundle.putInt("OtherCategory", friendRequest.getFriendType());
                    otherProfileFragmentBundle.putString("OtherImagePath", friendRequest.getProfileimagepath());
                    otherProfileFragmentBundle.putInt("FriendshipStatue", 4);

                    otherProfileFragment.setArguments(otherProfileFragmentBundle);
                    FragmentManager fragmentManager = ((HostActivity) mcontext).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // HostActivity.getView supplies the container id whose current fragment is
                    // replaced.
                    fragmentTransaction.replace(((HostActivity) mcontext).getView(), otherProfileFragment);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Adding to the back stack lets Back return to this list.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });

            viewHolder.friendName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SearchProfileFragment otherProfileFragment = new SearchProfileFragment();
                    Bundle otherProfileFragmentBundle = new Bundle();


                    otherProfileFragmentBundle.putInt("OtherUserId", friendRequest.getFriendId());
                    otherProfileFragmentBundle.putString("OtherUserName", friendRequest.getFriendName());
                    otherProfileFragmentBundle.putInt("OtherCategory", friendRequest.getFriendType());
                    otherProfileFragmentBundle.putString("OtherImagePath", friendRequest.getProfileimagepath());
                    otherProfileFragmentBundle.putInt("FriendshipStatue", 4);

                    otherProfileFragment.setArguments(otherProfileFragmentBundle);
                    FragmentManager fragmentManager = ((HostActivity) mcontext).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(((HostActivity) mcontext).getView(), otherProfileFragment);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });

            // The picture, the name and the whole row of a request all run the same navigation.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SearchProfileFragment otherProfileFragment = new SearchProfileFragment();
                    Bundle otherProfileFragmentBundle = new Bundle();


                    otherProfileFragmentBundle.putInt("OtherUserId", friendRequest.getFriendId());
                    otherProfileFragmentBundle.putString("OtherUserName", friendRequest.getFriendName());
                    otherProfileFragmentBundle.putInt("OtherCategory", friendRequest.getFriendType());
                    otherProfileFragmentBundle.putString("OtherImagePath", friendRequest.getProfileimagepath());
                    otherProfileFragmentBundle.putInt("FriendshipStatue", 4);

                    otherProfileFragment.setArguments(otherProfileFragmentBundle);
                    FragmentManager fragmentManager = ((HostActivity) mcontext).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(((HostActivity) mcontext).getView(), otherProfileFragment);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });

        }


        // If the item matches neither branch, the row is returned with whatever a recycled view
        // last held.
        return v;
    }

    // Friend object
    class AddFriendRequest extends AsyncTask<String, Void, String> {

        /**
         * Weak references let the task update the row's views and the User after the request,
         * without keeping them alive on their own.
         */
        private WeakReference<Button> addButtonWeakRefrence;
        private WeakReference<TextView> tvWeakRefrence;
        private WeakReference<User> tempUser;
        private Button addButton;
        private TextView textView;
        // the dialog of this row's bind: a later bind replaces the adapter's field
        private ProgressDialog dialog = FriendListAndRequestsBaseAdapter.this.dialog;

        /**
         * Receives the remove button too, but does not store it; the last argument is the User
         * whose state is updated on success.
         */
        public AddFriendRequest(Button add, Button remove, TextView tv, User loser) {
            this.addButton = add;
            this.textView = tv;
            this.addButtonWeakRefrence = new WeakReference<Button>(add);
            this.tvWeakRefrence = new WeakReference<TextView>(tv);
            this.tempUser = new WeakReference<User>(loser);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the dialog captured from the adapter field rather than making its own, so it
            // depends on a friend row having been bound first.
            dialog.setMessage("Sending request please wait...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... uri) {
            // Runs on a background thread; the result string or null is handed to onPostExecute on
            // the UI thread.
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            try {

                // create your HttpGet request
                HttpGet request = new HttpGet(uri[0]);
                // The credential string is user email and password joined by a colon, the form
                // HTTP Basic authentication expects.
                String s = userEmail + ":" + userPassword;

                // NO_WRAP keeps the Base64 text on one line, since a line break would corrupt the
                // header value.
                request.addHeader("Authorization", "Basic " + android.util.Base64.encodeToString(s.getBytes(), android.util.Base64.NO_WRAP).toString());
                response = httpclient.execute(request);
                StatusLine statusLine = response.getStatusLine();
                // Only a 200 response is read into a string; any other status closes the entity
                // stream and leaves the result null.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    responseString = out.toString();
                    out.close();
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();

                }
            } catch (Exception e) {

            }
            // Exceptions are swallowed, so null is the only failure signal seen by onPostExecute.
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            // The null check comes first because a failed request yields null, which goes to the
            // error toast.
            if (result != null && result.equals(success)) {
                addButtonWeakRefrence.get().setVisibility(View.INVISIBLE);
                tvWeakRefrence.get().setVisibility(View.VISIBLE);
                // Setting state 2 on the model makes the rebind show the "already sent" label
                // instead of the add button, matching the direct view changes above.
                tempUser.get().setIsFriend(2);
                Toast.makeText(mcontext, "Request sent.", Toast.LENGTH_LONG).show();
                // Triggers getView for visible rows so the new state is drawn from the model.
                notifyDataSetChanged();

            } else {
                Toast.makeText(mcontext, "Something went wrong try agin later.", Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        }
    }

    //check if the user is a friend
    class IsFriends extends AsyncTask<String, Void, String> {
        /**
         * Reads a status from a URL with no Authorization header and sets the three controls from
         * the reply. The checks use contains, so "0" is tested before "1": a body such as "10"
         * takes the first branch and shows the add button. A body with neither digit shows only
         * the sent label.
         */
        private final WeakReference<ImageButton> addButton;
        private final WeakReference<ImageButton> removeButton;
        private final WeakReference<TextView> alreadySent;

        public IsFriends(ImageButton addFriend, ImageButton removeFriend, TextView tv) {
            addButton = new WeakReference<ImageButton>(addFriend);
            removeButton = new WeakReference<ImageButton>(removeFriend);
            alreadySent = new WeakReference<TextView>(tv);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri) {
            // Same fetch as the other tasks, minus credentials: a 200 body becomes the result,
            // anything else gives null.
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            try {

                // create your HttpGet request
                HttpGet request = new HttpGet(uri[0]);
                response = httpclient.execute(request);
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    responseString = out.toString();
                    out.close();
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();

                }
            } catch (Exception e) {

            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {

            // "0" shows add, "1" shows remove, and anything else shows the alreadySent label; each
            // branch then calls notifyDataSetChanged.
            if (result.contains("0")) {


                if (addButton != null) {
                    ImageButton add = addButton.get();
                    add.setVisibility(View.VISIBLE);
                }
                if (removeButton != null) {
                    ImageButton remove = removeButton.get();
                    remove.setVisibility(View.INVISIBLE);
                }

                if (alreadySent != null) {
                    TextView tv = alreadySent.get();
                    tv.setVisibility(View.INVISIBLE);
                }

                notifyDataSetChanged();



            } else if (result.contains("1")) {


                if (addButton != null) {
                    ImageButton add = addButton.get();
                    add.setVisibility(View.INVISIBLE);
                }
                if (removeButton != null) {
                    ImageButton remove = removeButton.get();
                    remove.setVisibility(View.VISIBLE);
                }

                if (alreadySent != null) {
                    TextView tv = alreadySent.get();
                    tv.setVisibility(View.INVISIBLE);
                }

                notifyDataSetChanged();
            } else {

                if (addButton != null) {
                    ImageButton add = addButton.get();
                    add.setVisibility(View.INVISIBLE);
                }
                if (removeButton != null) {
                    ImageButton remove = removeButton.get();
                    remove.setVisibility(View.INVISIBLE);
                }

                if (alreadySent != null) {
                    TextView tv = alreadySent.get();
                    tv.setVisibility(View.VISIBLE);
                }

                notifyDataSetChanged();

            }
        }
    }

    //Friend Object
    //remove the friend
    class RemoveFriendRequest extends AsyncTask<String, Void, String> {

        /**
         * Unfriends over an authenticated GET; on a reply containing "Done" it marks the User with
         * state 4 and removes them from the shared list.
         */
        private WeakReference<Button> removeButtonWeakRefrence;
        private WeakReference<TextView> tvWeakRefrence;
        private WeakReference<User> tempUser;
        private Button addButton;
        private TextView textView;
        private ProgressDialog dialog;

        /**
         * Like AddFriendRequest, the remove button argument is not stored; the add button and
         * label are the views it changes.
         */
        public RemoveFriendRequest(Button add, Button remove, TextView tv, User loser) {
            this.addButton = add;
            this.textView = tv;
            this.removeButtonWeakRefrence = new WeakReference<Button>(add);
            this.tvWeakRefrence = new WeakReference<TextView>(tv);
            this.tempUser = new WeakReference<User>(loser);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike AddFriendRequest, this task builds its own dialog each run, so it does not
            // depend on the adapter's dialog field.
            dialog = new ProgressDialog(mcontext);
            dialog.setMessage("Decline Friend Request Please wait...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... uri) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            try {

                // create your HttpGet request
                HttpGet request = new HttpGet(uri[0]);
                String s = userEmail + ":" + userPassword;

                request.addHeader("Authorization", "Basic " + android.util.Base64.encodeToString(s.getBytes(), android.util.Base64.NO_WRAP).toString());
                response = httpclient.execute(request);
                StatusLine statusLine = response.getStatusLine();

                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    responseString = out.toString();
                    out.close();
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();

                }
            } catch (Exception e) {

            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            // contains rather than equals, so any body that includes "Done" counts as success.
            if (result != null && result.contains("Done")) {
                //edit the friendList once there is a user being removed
                removeButtonWeakRefrence.get().setVisibility(View.INVISIBLE);
                tvWeakRefrence.get().setVisibility(View.INVISIBLE);
                tempUser.get().setIsFriend(4);
                // List.remove(Object) removes the first element equal to this User, so the row
                // disappears after notifyDataSetChanged.
                users.remove(tempUser.get());
                notifyDataSetChanged();
                Toast.makeText(mcontext, "Friend Removed", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mcontext, "Something went wrong try agin later.", Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        }
    }

    //FriendRequest object
    //accept or decline request
    public class AcceptFriendRequest extends AsyncTask<String, Void, String> {


        /**
         * Handles both accept and decline for one FriendRequest; the URL decides which endpoint is
         * called and the reply text picks the branch.
         */
        private WeakReference<FriendRequest> friendRequestRef = null;
        private FriendRequest friendRequest;
        private ProgressDialog dialog;

        /**
         * Keeps a strong field and a weak reference to the same FriendRequest; onPostExecute reads
         * it through the weak reference.
         */
        public AcceptFriendRequest(FriendRequest friendRequest) {
            this.friendRequest = friendRequest;
            this.friendRequestRef = new WeakReference<>(friendRequest);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(mcontext);
            dialog.setMessage("Processing your request please wait..");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... uri) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;

            try {

                // create your HttpGet request
                HttpGet request = new HttpGet(uri[0]);
                String s = userEmail + ":" + userPassword;

                request.addHeader("Authorization", "Basic " + android.util.Base64.encodeToString(s.getBytes(), android.util.Base64.NO_WRAP).toString());
                response = httpclient.execute(request);
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    responseString = out.toString();
                    out.close();
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();

                }
            } catch (Exception e) {

            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            // "Accepted" is tested before "Done", so a body containing both is treated as an
            // acceptance.
            if (result != null && result.contains("Accepted")) {

                //user initialize
                User tempUser = new User();
                FriendRequest friendRequest = friendRequestRef.get();
                tempUser.setName(friendRequest.getFriendName());
                tempUser.setUserId(friendRequest.getFriendId());
                tempUser.setUserType(friendRequest.getFriendType());
                tempUser.setProfilePicPath(friendRequest.getProfileimagepath());
                tempUser.setIsFriend(1);
                users.remove(friendRequestRef.get());
                // The request entry is replaced by a new User with state 1 at index 0, so the new
                // friend appears at the top with the remove button shown.
                users.add(0, tempUser);

                notifyDataSetChanged();

                Toast.makeText(mcontext, "You are now friend with " + friendRequest.getFriendName(), Toast.LENGTH_LONG).show();

            } else if (result != null && result.contains("Done")) {

                //the request was declined: drop it from the list and notify the UI

                users.remove(friendRequestRef.get());
                // A declined request is just removed; no User is created in its place.
                notifyDataSetChanged();
                Toast.makeText(mcontext, "Done, You are not friends any more.", Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(mcontext, "Something went wrong try again later.", Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        }
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById; it holds views for both
     * sections because one layout serves both item kinds.
     */
    private static class ViewHolder {


        public View friendPart;
        public TextView name;
        private TextView alreadySent;
        public Button addFriendButton;
        public Button removeFriendButton;
        private CircularImageView profileImage;
        public View friendRequestpart;
        private TextView friendName;
        private Button acceptFriend;
        private Button ignoreFriend;


    }
}
