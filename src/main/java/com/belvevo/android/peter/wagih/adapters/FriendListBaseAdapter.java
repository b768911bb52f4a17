/*
 * Binds a list of User records to list rows that show a name, a thumbnail, a border colour chosen
 * by user type, and the friend control that matches each user's friendship state. Tapping the
 * picture, the name or the row opens SearchProfileActivity with that user's details, unless the
 * row is the signed-in user, whose id is read from default SharedPreferences. The add and remove
 * buttons start AsyncTasks that send a GET with a Basic Authorization header built from the email
 * and password cached by the constructor. On the UI thread the tasks then change the User held in
 * the list and call notifyDataSetChanged, so getView redraws every row from the new state. The
 * adapter keeps the caller's list itself, so a removal made here also changes that list.
 */
package com.belvevo.android.peter.wagih.adapters;

import android.app.Activity;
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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

public class FriendListBaseAdapter extends BaseAdapter {

    Context mcontext;
    ArrayList<User> users;
    SharedPreferences sperf;
    /**
     * Kept with its quote marks because AddFriendRequest compares it to the whole raw response
     * body using equals, so only a body that is exactly this text, quotes included, counts as
     * success.
     */
    final String success = "\"Request has been added\"";
    final String Processing = "You sent request already.";


    //Shared Pref
    private String userEmail;
    private String userPassword;

    public FriendListBaseAdapter(Context context, ArrayList<User> users) {
        this.mcontext = context;
        this.users = users;
        // The credentials are read once, here, so values saved later in preferences do not reach
        // an adapter that already exists; both tasks that send credentials use these cached
        // copies.
        sperf = PreferenceManager.getDefaultSharedPreferences(mcontext);
        userEmail = sperf.getString("UserMail", "");
        userPassword = sperf.getString("UserPassword", "");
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
        // Returns the user's id rather than the position, so an item's id does not change when
        // RemoveFriendRequest removes earlier entries and the positions shift.
        return users.get(position).getUserId();
    }

    /**
     * Scratch value that getView overwrites on every call; it holds only the state of the row
     * bound most recently.
     */
    private int tempState;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ViewHolder viewHolder;
        // A new row is inflated only when there is no recycled view; its child views are looked up
        // once and kept in a ViewHolder stored as the tag, and recycled rows reuse that holder.
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.friend_item, null);
            viewHolder = new ViewHolder();
            v.setTag(viewHolder);

            viewHolder.alreadySent = (TextView) v.findViewById(R.id.requestState);
            viewHolder.addFriendButton = (ImageButton) v.findViewById(R.id.imgbtn_addfriend_profile);
            viewHolder.removeFriendButton = (ImageButton) v.findViewById(R.id.imgbtn_unfriend_profile);
            viewHolder.name = (TextView) v.findViewById(R.id.tv_profileNameheader);
            viewHolder.userImage = (CircularImageView) v.findViewById(R.id.img_profilepicheaders);

        } else {
            viewHolder = (ViewHolder) v.getTag();
        }


        //Set if the user is friend or not
        tempState = users.get(position).getIsFriend();
        //4 means there is no relation between the two, 1 means there is a friendship, 2 means there is a request
        if (tempState == 4) {
            // Every branch sets all three views because a recycled row keeps the visibility of the
            // item it showed before; for example, a row that last showed a friend (1) and is then
            // bound to state 4 would still show the remove button if only the add button were set.
            // Any state other than 4, 1 or 2 hides all three.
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

        viewHolder.name.setText(users.get(position).getName());
        // The thumbnail address is a fixed base followed by the user's picture path; fit() scales
        // the image to the view's size and image_break_load is shown if the load fails.
        Picasso.with(mcontext)
                .load("http://api.example/UploadFiles/resized/Thumb/" + users.get(position).getProfilePicPath())
                .fit()
                .error(R.drawable.image_break_load)
                .into(viewHolder.userImage);

        // User type 0 gets the owner colour, 1 the vet colour, and any other value falls through
        // to the kennel colour.
        if (users.get(position).getUserType() == 0) {
            viewHolder.userImage.setBorderColor(v.getResources().getColor(R.color.owner_color));
        } else if (users.get(position).getUserType() == 1) {
            viewHolder.userImage.setBorderColor(v.getResources().getColor(R.color.vet_color));
        } else {
            viewHolder.userImage.setBorderColor(v.getResources().getColor(R.color.kennel_color));
        }

        // The picture and the name both use startActivityForResult with request code 68, so the
        // hosting Activity receives the result in onActivityResult; the cast means mcontext has to
        // be an Activity.
        viewHolder.userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored UserId (-1 when none is saved) is compared with the row's id so that
                // tapping your own entry does nothing.
                if (users.get(position).getUserId() != sperf.getInt("UserId", -1)) {
                    Intent i = new Intent(mcontext,
                            SearchProfileActivity.class);
                    i.putExtra("OtherUserId", users.get(position).getUserId());
                    i.putExtra("OtherImagePath", users.get(position).getProfilePicPath());
                    i.putExtra("OtherCategory", users.get(position).getUserType());
                    i.putExtra("OtherUserName", users.get(position).getName());
                    i.putExtra("FriendshipStatue", users.get(position).getIsFriend());
                    ((Activity) mcontext).startActivityForResult(i, 68);
                }

            }
        });

        viewHolder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (users.get(position).getUserId() != sperf.getInt("UserId", -1)) {
                    Intent i = new Intent(mcontext,
                            SearchProfileActivity.class);
                    i.putExtra("OtherUserId", users.get(position).getUserId());
                    i.putExtra("OtherImagePath", users.get(position).getProfilePicPath());
                    i.putExtra("OtherCategory", users.get(position).getUserType());
                    i.putExtra("OtherUserName", users.get(position).getName());
                    i.putExtra("FriendshipStatue", users.get(position).getIsFriend());
                    ((Activity) mcontext).startActivityForResult(i, 68);
                }

            }
        });

        // A tap anywhere else on the row opens the same profile with the same extras but through
        // startActivity, so no result comes back for it.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (users.get(position).getUserId() != sperf.getInt("UserId", -1)) {
                    Intent i = new Intent(mcontext, SearchProfileActivity.class);
                    i.putExtra("OtherUserId", users.get(position).getUserId());
                    i.putExtra("OtherImagePath", users.get(position).getProfilePicPath());
                    i.putExtra("OtherCategory", users.get(position).getUserType());
                    i.putExtra("OtherUserName", users.get(position).getName());
                    i.putExtra("FriendshipStatue", users.get(position).getIsFriend());
                    mcontext.startActivity(i);
                }
            }
        });

        // The anonymous listeners below can capture only final locals, so the holder of the row
        // being bound is copied into one.
        final ViewHolder holder = viewHolder;


        viewHolder.addFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AddFriendRequest task = new AddFriendRequest(holder.addFriendButton, holder.removeFriendButton, holder.alreadySent, users.get(position));
                // The path holds the sender id and then the target id; for example, signed-in user
                // 12 adding user 34 requests .../AddFriendRequest/12/34. The task is created again
                // on every click because an AsyncTask can run only once.
                task.execute("https://api.example/PetService.svc/AddFriendRequest/" + sperf.getInt("UserId", -1) + "/" + users.get(position).getUserId());
            }
        });

        viewHolder.removeFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RemoveFriendRequest removeFriendRequest = new RemoveFriendRequest(holder.addFriendButton, holder.removeFriendButton, holder.alreadySent, users.get(position));
                // Uses the same sender/target layout as the add request, and like it creates a
                // fresh task on each click.
                removeFriendRequest.execute("https://api.example/PetService.svc/RemoveFriend/" + sperf.getInt("UserId", -1) + "/" + users.get(position).getUserId());

            }
        });

        return v;
    }


    /**
     * Sends a friend request off the UI thread; on the exact success body it marks the user as
     * pending and refreshes the list, and otherwise shows the response as a toast.
     */
    class AddFriendRequest extends AsyncTask<String, Void, String> {

        private final WeakReference<ImageButton> addButtonWeakRefrence;
        private final WeakReference<TextView> tvWeakRefrence;
        /**
         * Points to the same User object that is kept in the adapter's list, so changing it here
         * changes what getView reads.
         */
        private final WeakReference<User> tempUser;
        private ImageButton addButton;
        private TextView textView;

        /**
         * The remove parameter is not kept by this task; only the add button, the text view and
         * the user are stored.
         */
        public AddFriendRequest(ImageButton add, ImageButton remove, TextView tv, User loser) {
            this.addButton = add;
            this.textView = tv;
            addButtonWeakRefrence = new WeakReference<ImageButton>(add);
            tvWeakRefrence = new WeakReference<TextView>(tv);
            tempUser = new WeakReference<User>(loser);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri) {

            // Returns the response body only for HTTP 200; any other status closes the content
            // stream and returns null, and any exception is caught silently, so null stands for
            // every kind of failure.
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            try {
                HttpGet request = new HttpGet(uri[0]);
                String credentials = userEmail + ":" + userPassword;
                // NO_WRAP stops the encoder from inserting line breaks, which would otherwise
                // split the header value once the encoded credentials grow long.
                request.addHeader("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP).toString());
                response = httpclient.execute(request);
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    // Turns the bytes into text using the platform's default charset.
                    responseString = out.toString();
                    out.close();
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                }
            } catch (Exception ex) {
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            //Depending on the result
            if (success.equals(result)) {
                // The views are changed right away for instant feedback, while setting state 2 on
                // the User below makes later binds of this row show the pending text as well.
                addButtonWeakRefrence.get().setVisibility(View.INVISIBLE);
                tvWeakRefrence.get().setVisibility(View.VISIBLE);
                tempUser.get().setIsFriend(2);
                // Rebinds all visible rows, so recycled views that now show this user take on
                // state 2.
                notifyDataSetChanged();
            } else {
                //HERE WE CAN CHECK FOR ERROR
                Toast.makeText(mcontext, result, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends an unfriend request; on a body containing the quoted word Done it removes the user
     * from the list and refreshes, and in both outcomes it shows the response as a toast.
     */
    class RemoveFriendRequest extends AsyncTask<String, Void, String> {

        private final WeakReference<ImageButton> removeButtonWeakRefrence;
        private final WeakReference<TextView> tvWeakRefrence;
        private final WeakReference<User> tempUser;
        private ImageButton addButton;
        private TextView textView;

        public RemoveFriendRequest(ImageButton add, ImageButton remove, TextView tv, User loser) {
            this.addButton = add;
            this.textView = tv;
            // Unlike AddFriendRequest, this task keeps the remove button instead of the add
            // button, since that is the control it hides.
            removeButtonWeakRefrence = new WeakReference<ImageButton>(remove);
            tvWeakRefrence = new WeakReference<TextView>(tv);
            tempUser = new WeakReference<User>(loser);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri) {

            // Uses the same request and failure handling as AddFriendRequest: a body only for 200,
            // and null for any other status or any exception.
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            try {
                HttpGet request = new HttpGet(uri[0]);
                String credentials = userEmail + ":" + userPassword;
                request.addHeader("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP).toString());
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
            } catch (Exception ex) {
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            //Depending on the result
            if (result != null && result.contains("\"Done\"")) {
                // Success is a substring match on the quoted Done, so extra text around it is
                // still accepted; the null check is needed because a failed request returns null.
                removeButtonWeakRefrence.get().setVisibility(View.INVISIBLE);
                tvWeakRefrence.get().setVisibility(View.INVISIBLE);
                // State 4 is set before the User is removed, so any other holder of the same
                // object sees no relation; ArrayList.remove(Object) drops the first element that
                // equals this user.
                tempUser.get().setIsFriend(4);
                users.remove(tempUser.get());
                // After the removal the positions shift, and rebinding gives every visible row's
                // listeners the position of its new item.
                notifyDataSetChanged();
                Toast.makeText(mcontext, result, Toast.LENGTH_LONG).show();
            } else {
                //HERE WE CAN CHECK FOR ERROR
                Toast.makeText(mcontext, result, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reads a status response and sets the three friend views directly: a body containing 0 shows
     * add, one containing 1 shows remove, and anything else shows the pending text. The 0 test
     * runs first, so a body such as 10 takes the add branch. This request carries no Authorization
     * header.
     */
    class IsFriends extends AsyncTask<String, Void, String> {

        private final WeakReference<ImageButton> removeButton;
        private final WeakReference<TextView> alreadySent;
        private final WeakReference<ImageButton> addButton;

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

            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            try {
                // Same fetch pattern as the other tasks but without credentials; the body is kept
                // only for status 200.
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
            } catch (Exception ex) {
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            //Depending on the result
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
                // Each branch ends by asking the list to rebind, and getView then sets the views
                // again from each User's stored state.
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

    /**
     * Holds the views looked up for one inflated row; because it is static it keeps no reference
     * to the adapter.
     */
    private static class ViewHolder {

        public ImageButton addFriendButton;
        public ImageButton removeFriendButton;
        public TextView alreadySent;
        public TextView name;
        public CircularImageView userImage;
    }

}
