/*
 * Fetches suggested users from the web service and lists them, and offers two ways out to
 * HostActivity: the skip button and the Back key. onCreate reads the stored e-mail and password
 * and binds the adapter to the shared users list. It then starts SearchResult, which sends the
 * request with those credentials in a background thread. Back on the UI thread, SearchResult
 * replaces the list contents with the parsed users. The same users list is read by
 * onActivityResult, which updates one user's friendship state when a result with request code 68
 * comes back.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.belvevo.android.peter.wagih.adapters.SuggestListBaseAdapterBaseAdapter;
import com.belvevo.android.peter.wagih.classes.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendSuggest extends SherlockActivity{
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggested_friend_layout);
		ActionBar actionBar = getSupportActionBar();
		// setDisplayOptions replaces every display option at once, so the bar shows only the
		// custom view set next, with no title or home icon.
		actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.welcome_bar);
		spref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Both credentials default to empty strings when nothing is stored under these keys.
		userEmail = spref.getString("UserMail","");
		userPassword = spref.getString("UserPassword","");
		TextView center_head = (TextView) findViewById(R.id.mytext);
		center_head.setText("Suggested Friends");
		ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
		// The custom bar's back button is hidden, so this screen is left only through the skip
		// button or the Back key.
		backButton.setVisibility(View.INVISIBLE);
		users = new ArrayList<>();
		suggestedFriendsList = (ListView) findViewById(R.id.list_sugestedFriends);
		adapter = new SuggestListBaseAdapterBaseAdapter(this, users);
		suggestedFriendsList.setAdapter(adapter);
		// The task starts only after users and adapter are set, because its onPostExecute fills
		// users and calls adapter.notifyDataSetChanged.
		new SearchResult().execute("https://api.petsocial.example/PetSocialService.svc/GetThreeRandomUsersWithDogs");
		btn_skip = (Button)findViewById(R.id.btn_skip_suggest_friend);
		btn_skip.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FriendSuggest.this,HostActivity.class);
				// NEW_TASK with CLEAR_TASK empties the current task, so HostActivity becomes its
				// root and Back from there does not return to this screen.
				intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}}	);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==68 && resultCode == RESULT_OK && data!=null){
			Bundle tempBundle = data.getExtras();
			// Bundle.getInt returns 0 for a missing key, so a result without OtherUserId can only
			// match a user whose id is 0.
			int tempOtherId = tempBundle.getInt("OtherUserId");
			int friendShipStatue = tempBundle.getInt("FriendshipStatue");
			// The loop stops at the first matching user; if no id matches, the list and adapter
			// are left unchanged.
			for(User tempUser:users){
				if(tempUser.getUserId()==tempOtherId){
					tempUser.setIsFriend(friendShipStatue);
					adapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}
	/**
	 * super.onBackPressed is not called, so Back does not just finish this activity; it opens
	 * HostActivity with the same task-clearing flags as the skip button.
	 */
	public void onBackPressed(){
		Intent intent = new Intent(this,HostActivity.class);
		intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	private class SearchResult extends AsyncTask<String, String, String> {
		ProgressDialog dialog = new ProgressDialog(FriendSuggest.this);
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Searching for friends you may know, please wait...");
			dialog.show();
			// The dialog cannot be dismissed by the user; only onPostExecute closes it.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			// responseString stays null when the status is not 200 or when either exception is
			// caught, and onPostExecute treats null as a failed search.
			String responseString = null;
			try {
				HttpGet request = new HttpGet(uri[0]);
				String authString = userEmail + ":" + userPassword;
				// The header value is "Basic " plus the Base64 of email:password; NO_WRAP keeps
				// the encoder from adding a line break inside the header.
				request.addHeader("Authorization", "Basic " + 
						Base64.encodeToString(authString.getBytes(),Base64.NO_WRAP).toString());
				response = httpclient.execute(request);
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
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			return responseString;
		}
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null){
				try {
					JSONArray jsonarray = new JSONArray(result);
					// An empty array leaves the earlier users in place and only shows a toast; the
					// list is cleared only when new users arrived.
					if(jsonarray.length()>0){
						users.clear();
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jSONObject = jsonarray.getJSONObject(i);
							User user = new User();
							user.setUserId(jSONObject.getInt("Id"));
							user.setName(jSONObject.getString("Name"));
							user.setProfilePicPath(jSONObject.getString("ProfilePicPath"));
							user.setUserType(jSONObject.getInt("UserType"));
							user.setDogs(jSONObject.getJSONArray("Dogs"));
							// Every parsed user starts with friend state 4, which onActivityResult
							// may later overwrite with the returned status.
							user.setIsFriend(4);
							users.add(user);
						}
					}else{
						Toast.makeText(FriendSuggest.this, "No Match Found.", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					Log.e("ErrorSearchResult", e.getMessage());
				}
			}else{
				Toast.makeText(FriendSuggest.this, "Something went wrong, try search again.", Toast.LENGTH_LONG).show();
			}
			// This runs on the success, empty and failure paths alike, so the adapter is refreshed
			// and the blocking dialog is always dismissed.
			adapter.notifyDataSetChanged();
			dialog.dismiss();
		}
	}
	private SharedPreferences spref;
	private String userEmail;
	private String userPassword;
	private ListView suggestedFriendsList;
	private Button btn_skip;
	private ArrayList<User> users;
	private SuggestListBaseAdapterBaseAdapter adapter;
}
