/*
 * Searches users by name inside the current tab and lists the matches. onCreateView reads the
 * saved credentials and replaces the action bar's custom title with "Search", keeping the old text
 * for getOldText. It then wires the search button to start a SearchResult task with the trimmed,
 * URL-encoded query. The task performs an authenticated GET, returning the body or null.
 * onPostExecute replaces the users list with the parsed users, shows a toast on no match or
 * failure, and refreshes the adapter. updateItemInSearch lets the host write a changed friendship
 * status back into one listed user.
 */
package com.belvevo.android.peter.wagih.aui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.belvevo.android.peter.wagih.adapters.SearchResultBaseAdapter;
import com.belvevo.android.peter.wagih.classes.User;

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
 * Finds people by name. It covers the page of the current tab, shows "Search" as the title while
 * it is open and keeps the title it replaced for getOldText.
 */
public class SearchPageSectionFragment extends SherlockFragment {
	/**
	 * Stays "" until onCreateView has run.
	 */
	private String oldText = "";
	private EditText searchText;
	private ArrayList<User> users;
	private SearchResultBaseAdapter adapter;
	private SharedPreferences spref;
	private String userEmail;
	private String userPassword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.search_page, container, false);
		spref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");
		TextView title = (TextView) getSherlockActivity().getSupportActionBar().getCustomView().findViewById(R.id.tv_title);
		// Saved before the title is overwritten, so the host can restore the previous title.
		oldText = title.getText().toString();
		title.setText("Search");
		searchText = (EditText) rootView.findViewById(R.id.edt_search);
		users = new ArrayList<User>();
		adapter = new SearchResultBaseAdapter(getActivity(), users);
		((ListView) rootView.findViewById(R.id.lv_search_result)).setAdapter(adapter);
		((Button) rootView.findViewById(R.id.btn_search)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes a query of only spaces count as empty, so no request is sent;
				// Uri.encode turns "Max Doe" into "Max%20Doe" for the path.
				String text = searchText.getText().toString().trim();
				if (!text.isEmpty()) {
					new SearchResult().execute("https://service.example/ApiService.svc/SearchUsersByName/" + Uri.encode(text));
				}
			}
		});
		return rootView;
	}

	public String getOldText() {
		return oldText;
	}

	/** Applies the relation a profile opened from the results came back with (request 68). */
	public void updateItemInSearch(Intent data) {
		// -1 when the extra is missing, which matches only a user whose id is -1.
		int otherId = data.getIntExtra("OtherUserId", -1);
		for (User user : users) {
			if (user.getUserId() == otherId) {
				// When the status extra is missing, the user's current value is kept.
				user.setIsFriend(data.getIntExtra("FriendshipStatue", user.getIsFriend()));
				adapter.notifyDataSetChanged();
				// Stops at the first user with that id.
				return;
			}
		}
	}

	private class SearchResult extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				HttpGet request = new HttpGet(uri[0]);
				String authString = userEmail + ":" + userPassword;
				request.addHeader("Authorization", "Basic " +
						Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP).toString());
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				// Only status 200 yields a body; any other status or any exception returns null.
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
			super.onPostExecute(result);
			// A null result keeps the previous results and shows the retry toast.
			if (result != null) {
				// Cleared first so a new search replaces the old results; if parsing fails
				// partway, only the users read so far remain.
				users.clear();
				try {
					JSONArray jsonarray = new JSONArray(result);
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jSONObject = jsonarray.getJSONObject(i);
						User user = new User();
						// Each element needs Id, Name, ProfilePicPath, UserType and IsFriend; a
						// missing key throws JSONException and ends the loop.
						user.setUserId(jSONObject.getInt("Id"));
						user.setName(jSONObject.getString("Name"));
						user.setProfilePicPath(jSONObject.getString("ProfilePicPath"));
						user.setUserType(jSONObject.getInt("UserType"));
						user.setIsFriend(jSONObject.getInt("IsFriend"));
						users.add(user);
					}
					// An empty array "[]" from the server reaches here with no users.
					if (users.isEmpty()) {
						Toast.makeText(getActivity(), "No Match Found.", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					Log.e("ErrorSearchResult", e.getMessage());
				}
			} else {
				Toast.makeText(getActivity(), "Something went wrong, try search again.", Toast.LENGTH_LONG).show();
			}
			// Runs on every path, so the view matches the cleared or refilled list.
			adapter.notifyDataSetChanged();
		}
	}
}
