/*
 * Binds a list of suggested users to rows showing an avatar, a name, a horizontal strip of their
 * dogs and a friend-request control, and sends friend requests from those rows. getView reads each
 * User's friendship state to choose which of the add button, remove button, "already sent" label
 * or progress bar is visible. Tapping add starts an AddFriendRequest task that calls the web
 * service with Basic credentials read from default shared preferences. The task writes the outcome
 * back into the users list and calls notifyDataSetChanged, so the next getView pass redraws the
 * row from that state. A single ProgressDialog made in the constructor is shown and dismissed by
 * each request task.
 */
package com.belvevo.android.peter.wagih.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.devsmart.android.ui.HorizontalListView;
import com.belvevo.android.peter.wagih.aui.DogProfile;
import com.belvevo.android.peter.wagih.aui.R;
import com.belvevo.android.peter.wagih.aui.SearchProfileActivity;
import com.belvevo.android.peter.wagih.classes.Dogdetails;
import com.belvevo.android.peter.wagih.classes.User;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Callback;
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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SuggestListBaseAdapterBaseAdapter extends BaseAdapter {

	/**
	 * Positions in getView and in the request task index into this list, and the task changes its
	 * elements' friendship state in place.
	 */
	ArrayList<User> users;
	Context mcontext;
	SharedPreferences sperf;
	
	/**
	 * Scratch slot that each getView call reuses for the current row's friendship state; it
	 * carries no meaning between rows.
	 */
	private int tempState;
	/**
	 * Read once in the constructor, so a later change to the stored email or password is not seen
	 * by requests from this adapter.
	 */
	private String userEmail,userPassword;
	
	/**
	 * Missing preferences load as empty strings. The context is later cast to Activity for
	 * startActivityForResult, so it must be an Activity.
	 */
	public SuggestListBaseAdapterBaseAdapter(Context context,ArrayList<User> users){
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

	/**
	 * The user's id serves as the row id instead of the position.
	 */
	@Override
	public long getItemId(int position) {
		return users.get(position).getUserId();
	}

	/**
	 * Cached in the row's tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder{
		 CircularImageView userImage;
		HorizontalListView hlv_dog_list;
		TextView name;
		Button addFriendButton;
		TextView alreadySent;
		Button removeFriendButton;
		ProgressBar pb1;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		View v = convertView;
		
		// A fresh row is inflated without attaching it to the parent; a recycled row brings its
		// holder back through getTag.
		if (v == null) {

			LayoutInflater inflator = LayoutInflater.from(parent.getContext());
			v = inflator.inflate(R.layout.suggest_result_item, parent, false);
			viewHolder = new ViewHolder();
			v.setTag(viewHolder);

			viewHolder.pb1 = (ProgressBar)v.findViewById(R.id.progressBar1);
			viewHolder.hlv_dog_list = (HorizontalListView) v
					.findViewById(R.id.lvItems);
			viewHolder.alreadySent = (TextView) v.findViewById(R.id.requestState);
			viewHolder.addFriendButton=(Button) v.findViewById(R.id.imgbtn_addfriend_profile);
			viewHolder.removeFriendButton=(Button) v.findViewById(R.id.imgbtn_unfriend_profile);
			viewHolder.name=(TextView) v.findViewById(R.id.tv_profileNameheader);
			viewHolder.userImage=(CircularImageView) v.findViewById(R.id.img_profilepicheaders);
			
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		
		viewHolder.pb1.setVisibility(View.INVISIBLE);
		final User user = users.get(position);
		ArrayList<Dogdetails> userDogs = user.getDogs();
		// A new dog adapter is built on every bind, so the strip always matches the user now at
		// this position, and the owner id is passed along with the dogs.
		DoglistbaseAdapterProfile dog_adapter = new DoglistbaseAdapterProfile(
				mcontext, userDogs);
		dog_adapter.setOwnerId(user.getUserId());
		viewHolder.hlv_dog_list.setAdapter(dog_adapter);
		// This final copy lets the listeners and the Picasso callback below reach this row's
		// views.
		final ViewHolder holder=viewHolder;
		viewHolder.hlv_dog_list
		.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Only clicks from the lvItems strip act: they open DogProfile with the tapped
				// dog's object in string form and Mine set to false.
				switch (arg0.getId()) {
				case R.id.lvItems:
					Object o = holder.hlv_dog_list.getItemAtPosition(position);
					Dogdetails obj_itemDetails = (Dogdetails) o;
					Intent n = new Intent(mcontext, DogProfile.class);
					n.putExtra("DogObject", obj_itemDetails.getDogObject()
							.toString());
					n.putExtra("Mine", false);
					mcontext.startActivity(n);
					break;
				default:
					break;
				}
			}				

		 
	    	});


		// All three controls are reset first because a recycled row may still show the previous
		// user's state.
		viewHolder.addFriendButton.setVisibility(View.INVISIBLE);
		viewHolder.removeFriendButton.setVisibility(View.INVISIBLE);
	    viewHolder.alreadySent.setVisibility(View.INVISIBLE);
		tempState = users.get(position).getIsFriend();
		
		// The state selects the control: 4 shows add, 1 shows remove, 2 shows the sent label, 5
		// shows only the progress bar, and any other value shows none. For example, after a
		// successful request the task stores 2, so the rebind shows the label.
		if(tempState == 4)
		{
			viewHolder.addFriendButton.setVisibility(View.VISIBLE);
			viewHolder.removeFriendButton.setVisibility(View.INVISIBLE);
			viewHolder.alreadySent.setVisibility(View.INVISIBLE);
		}
		else if(tempState == 1)
		{
			viewHolder.removeFriendButton.setVisibility(View.VISIBLE);
			viewHolder.addFriendButton.setVisibility(View.INVISIBLE);
			viewHolder.alreadySent.setVisibility(View.INVISIBLE);
		}
		else if(tempState == 2)
		{
			viewHolder.removeFriendButton.setVisibility(View.INVISIBLE);
			viewHolder.addFriendButton.setVisibility(View.INVISIBLE);
			viewHolder.alreadySent.setVisibility(View.VISIBLE);
		}
		else if(tempState == 5)
		{
			viewHolder.removeFriendButton.setVisibility(View.INVISIBLE);
			viewHolder.addFriendButton.setVisibility(View.INVISIBLE);
			viewHolder.alreadySent.setVisibility(View.INVISIBLE);
			viewHolder.pb1.setVisibility(View.VISIBLE);
		}
		else{
			viewHolder.removeFriendButton.setVisibility(View.INVISIBLE);
			viewHolder.addFriendButton.setVisibility(View.INVISIBLE);
			viewHolder.alreadySent.setVisibility(View.INVISIBLE);
		}
		
		
		viewHolder.name.setText(users.get(position).getName());
		// The bitmap already held by the User shows at once; Picasso then replaces it with the
		// server thumbnail, or with the broken-image drawable on error.
		viewHolder.userImage.setImageBitmap(users.get(position).getProfileImage());
		// This overrides the progress visibility chosen above for every state until the Picasso
		// load reports success or error, either of which sets it to GONE.
		viewHolder.pb1.setVisibility(View.VISIBLE);
		Picasso.with(mcontext)
		.load("http://app.example/UploadFiles/resized/Thumb/"+users.get(position).getProfilePicPath())
		.error(R.drawable.image_break_load)
		.into(viewHolder.userImage,new Callback() {
			
			@Override
			public void onSuccess() {
				holder.pb1.setVisibility(View.GONE);
				
			}
			
			@Override
			public void onError() {
				holder.pb1.setVisibility(View.GONE);
				
			}
		});
		// User types 0 and 1 get their own border colors; every other value falls to the kennel
		// color.
		if(users.get(position).getUserType() == 0){

			viewHolder.userImage.setBorderColor(v.getResources().getColor(R.color.owner_color));
		}
		else if(users.get(position).getUserType() == 1){

			viewHolder.userImage.setBorderColor(v.getResources().getColor(R.color.vet_color));
		}
		else{
			viewHolder.userImage.setBorderColor(v.getResources().getColor(R.color.kennel_color));
		}
		// Tapping the image or the name opens the same profile screen, passing the user's id,
		// picture path, type, name and friendship state. Request code 68 lets the hosting Activity
		// identify the result.
		viewHolder.userImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mcontext, SearchProfileActivity.class);
				i.putExtra("OtherUserId", user.getUserId());
				i.putExtra("OtherImagePath", user.getProfilePicPath());
				i.putExtra("OtherCategory", user.getUserType());
				i.putExtra("OtherUserName", user.getName());
				i.putExtra("FriendshipStatue", user.getIsFriend());
				((Activity) mcontext).startActivityForResult(i, 68);
			}
		});
		viewHolder.name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mcontext, SearchProfileActivity.class);
				i.putExtra("OtherUserId", user.getUserId());
				i.putExtra("OtherImagePath", user.getProfilePicPath());
				i.putExtra("OtherCategory", user.getUserType());
				i.putExtra("OtherUserName", user.getName());
				i.putExtra("FriendshipStatue", user.getIsFriend());
				((Activity) mcontext).startActivityForResult(i, 68);
			}
		});
		// The row's views and position go to the task so that its callbacks update this row. The
		// path carries the stored UserId (−1 if missing) followed by the target user's id.
		viewHolder.addFriendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				
				AddFriendRequest task = new AddFriendRequest(holder.addFriendButton, holder.removeFriendButton, holder.alreadySent, users.get(position), position,holder.pb1); // we create object of AsyncTask
				task.execute("https://app.example/DogsTalkService.svc/AddFriendRequest/"+sperf.getInt("UserId", -1) + "/" + users.get(position).getUserId());
				
			}


		});
		
		viewHolder.removeFriendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
			


		});
		return v;
	}
	
	/**
	 * The expected body includes the surrounding double quotes, because onPostExecute compares the
	 * raw response body with equals.
	 */
	final String success ="\"Request has been added\"";
	final String Processing ="You sent request already.";

	
	/**
	 * Holds three row views through weak references and, after a GET, shows add, remove or the
	 * sent label depending on which digits appear in the reply.
	 */
	class IsFriends extends AsyncTask<String, Void, String> {

		private final WeakReference<ImageButton> addButton;
		private final WeakReference<ImageButton> removeButton;
		private final WeakReference<TextView> alreadySent;

		public IsFriends(
				ImageButton addFriend,
				ImageButton removeFriend,
				TextView tv) {
			addButton = new WeakReference<ImageButton>(addFriend);
			removeButton = new WeakReference<ImageButton>(removeFriend);
			this.alreadySent = new WeakReference<TextView>(tv);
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
				response = httpclient.execute(new HttpGet(uri[0]));
				StatusLine statusLine = response.getStatusLine(); // To check if
																	// data
																	// returend
																	// from
																	// backend
																	// without
																	// errors or
																	// exceptions
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) { // if no
																		// error
					// rerturned
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out); // write into stream to
														// be processed
					responseString = out.toString();
					out.close();
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();

				}
			} catch (Exception e) {
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {

			// "0" is tested before "1", so a reply containing both, such as "10", takes this
			// branch. A reply with neither digit shows the sent label.
			if (result.contains("0")) {
				if (addButton != null) {
					final ImageButton add = addButton.get();
					add.setVisibility(View.VISIBLE);
				}

				if (removeButton != null) {
					final ImageButton remove = removeButton.get();
					remove.setVisibility(View.INVISIBLE);
				}
				if (alreadySent != null) {
					final TextView tv = alreadySent.get();
					tv.setVisibility(View.INVISIBLE);
				}
				notifyDataSetChanged();
			}else if(result.contains("1")) {


				if (addButton != null) {
					final ImageButton add = addButton.get();
					add.setVisibility(View.INVISIBLE);
				}
				if (removeButton != null) {
					final ImageButton remove = removeButton.get();
					remove.setVisibility(View.VISIBLE);
				}
				if (alreadySent != null) {
					final TextView tv = alreadySent.get();
					tv.setVisibility(View.INVISIBLE);
				}
				notifyDataSetChanged();
			}
			else {


				if (addButton != null) {
					final ImageButton add = addButton.get();
					add.setVisibility(View.INVISIBLE);
				}
				if (removeButton != null) {
					final ImageButton remove = removeButton.get();
					remove.setVisibility(View.INVISIBLE);
				}
				if (alreadySent != null) {
					final TextView tv = alreadySent.get();
					tv.setVisibility(View.VISIBLE);
				}
				notifyDataSetChanged();

			}

		}
	}

	/**
	 * Sends one friend request for the user at position, holding the row views weakly so the task
	 * does not keep them alive, and records the outcome in that user's friendship state.
	 */
	class AddFriendRequest extends AsyncTask<String, Void, String> {

		private final WeakReference<Button> addButtonWeakRefrence;
		private final WeakReference<TextView> tvWeakRefrence;
		private final WeakReference<ProgressBar> pbWeakRefrence;
		private final int position;

		public AddFriendRequest(
				Button add,
				Button remove,
				TextView tv, User loser, int index,
				ProgressBar pb1) {
			addButtonWeakRefrence = new WeakReference<Button>(add);
			tvWeakRefrence = new WeakReference<TextView>(tv);
			pbWeakRefrence = new WeakReference<ProgressBar>(pb1);
			this.position = index;

		}

		/**
		 * Runs on the UI thread before the request. It hides add, shows the row spinner and shows
		 * the modal dialog, which back and outside touches cannot cancel, so the user waits for
		 * this request.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			final Button add = addButtonWeakRefrence.get();

			add.setVisibility(View.INVISIBLE);
			pbWeakRefrence.get().setVisibility(View.VISIBLE);
			dialog.setMessage("Processing you request, please wait...");
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			

		}

		@Override
		protected String doInBackground(String... uri) {
			// The connection waits at most 5000 ms and each read at most 18000 ms, so a stalled
			// server ends in an exception and a null result rather than a hang.
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 18000);
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			HttpResponse response;
			String responseString = null;
			try {

				HttpGet request = new HttpGet(uri[0]);
            	// Basic authentication sends the Base64 of "email:password"; NO_WRAP keeps the
            	// encoded value on one header line.
            	String credentials = userEmail + ":" + userPassword;
            	request.addHeader("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP).toString());
            	response = httpclient.execute(request);
            	
				StatusLine statusLine = response.getStatusLine(); // To check if
																	// data
																	// returend
																	// from
																	// backend
																	// without
																	// errors or
																	// exceptions
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) { // if no
																		// error
					// rerturned
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out); // write into stream to
														// be processed
					responseString = out.toString();
					out.close();
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();

				}
			} catch (Exception e) {
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			
			// Only an exact match of the success string counts as sent. Any other body, or null
			// from a failed call, resets the state to 4 so the next bind shows the add button
			// again.
			if (result!=null) {
				if (result.equals(success)) {
					
					pbWeakRefrence.get().setVisibility(View.INVISIBLE);
					tvWeakRefrence.get().setVisibility(View.VISIBLE);

					// The state stored in the model is what survives the rebind triggered by
					// notifyDataSetChanged; the visibility changes above cover only the moment
					// before it.
					users.get(position).setIsFriend(2);
					
					Toast.makeText(mcontext, "Request sent.", Toast.LENGTH_LONG)
							.show();
					notifyDataSetChanged();
				}else{
					Toast.makeText(mcontext, "Request was not sent, try agian.", Toast.LENGTH_LONG)
							.show();
					users.get(position).setIsFriend(4);
					pbWeakRefrence.get().setVisibility(View.INVISIBLE);
					addButtonWeakRefrence.get().setVisibility(View.VISIBLE);
					notifyDataSetChanged();
				}
			} else {
				Toast.makeText(mcontext, "Request was not sent, try agian.", Toast.LENGTH_LONG)
						.show();
				users.get(position).setIsFriend(4);
				addButtonWeakRefrence.get().setVisibility(View.VISIBLE);
				pbWeakRefrence.get().setVisibility(View.INVISIBLE);
				notifyDataSetChanged();
			}
			// Dismissed after either branch of the result check.
			dialog.dismiss();

		}
	}
	
	
	/**
	 * Shared by every AddFriendRequest. It is created in the constructor, so declaring it below
	 * the methods does not affect its use.
	 */
	public ProgressDialog dialog;

}
