/*
 * Shows, in a dialog, the friend list of either the user passed in the arguments or the signed-in
 * user. onCreateView reads the stored email and password, sets up the list with a header and a
 * progress footer, and binds the adapter to an empty array. It then starts GetAllMyFriends, which
 * runs an authenticated GET off the main thread. Back on the main thread, the task parses the JSON
 * array into User objects, appends them to that same array and refreshes the adapter. A null
 * result turns the footer into a retry prompt that repeats the same request.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvevo.android.peter.wagih.adapters.FriendListBaseAdapter;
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

public class MenuSliderFrindsListFragment extends DialogFragment {

	ListView list;

	/**
	 * Taken from the "OtherId" argument or the stored "UserId", falling back to -1 when neither is
	 * present; it becomes the last segment of the request URL.
	 */
	private int userId;
	private String userName;
	private TextView headerName;
	private String userEmail;
	private String userPassword;
	private SharedPreferences spref;
	private FriendListBaseAdapter frindsAdapter;
	/**
	 * Shared by the adapter and the task, and filled only in onPostExecute; the adapter shows
	 * whatever this list holds after notifyDataSetChanged.
	 */
	ArrayList<User> frinds_details_array;

	private View headerView;
	/**
	 * The footer serves as both the loading indicator and the error area with a retry button.
	 */
	private View footerView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.headleslist, container, false);
		rootView.setBackgroundColor(getResources().getColor(R.color.slide));

		// Must run before the dialog's content is added, which is why it happens here in
		// onCreateView; getDialog() returns null if the fragment is not shown as a dialog.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		spref = PreferenceManager
				.getDefaultSharedPreferences(getActivity()
						.getApplicationContext());
		// Both default to an empty string when nothing is stored; they are used only to build the
		// Basic auth header in doInBackground.
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");

		list = (ListView) rootView.findViewById(R.id.lv_request_list);

		frinds_details_array = new ArrayList<User>();

		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		headerView = layoutInflater.inflate(R.layout.friends_list_headrer,
				null, false);

		footerView = layoutInflater.inflate(R.layout.progresfooter, null,
				false);

		Button btn_retry = (Button) footerView.findViewById(R.id.btn_retry);
		// Hidden from the start; only the failure branch of onPostExecute shows it.
		btn_retry.setVisibility(View.GONE);

		// Header and footer are added before setAdapter, because older Android versions reject
		// addHeaderView calls made after an adapter is set.
		list.addHeaderView(headerView);
		list.addFooterView(footerView);

		headerName = (TextView) headerView.findViewById(R.id.tv_friendrequest);

		// With arguments, the header reads the given name followed by " Friends". Without them,
		// the header keeps its layout text and the signed-in user's id is used.
		if (getArguments() != null) {
			userId = getArguments().getInt("OtherId");
			userName = getArguments().getString("OtherName");
			headerName.setText(userName + " Friends");

		} else {
			userId = spref.getInt("UserId", -1);
		}


		frindsAdapter = new FriendListBaseAdapter(getActivity(),
				frinds_details_array);

		// For an id of 42 the path ends in "/GetAllMyFriends/42"; with no stored id it ends in
		// "/-1".
		String urlStr = "https://api.example/ChatService.svc/GetAllMyFriends/"
				+ (userId);

		// Starting the task before setAdapter works because onPostExecute runs on the main thread,
		// after this method has returned.
		new GetAllMyFriends().execute(urlStr);

		list.setAdapter(frindsAdapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		return rootView;
	}

	private class GetAllMyFriends extends AsyncTask<String, Void, String> {

		// kept so the retry button can repeat the same request
		private String requestString;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each run, including a retry, shows the footer again and hides the retry button.
			footerView.setVisibility(View.VISIBLE);
			Button btn_retry = (Button) footerView.findViewById(R.id.btn_retry);
			btn_retry.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(String... uri) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			// Stored before any network call so that the retry listener can reuse the exact URL.
			requestString = uri[0];
			try {

				HttpGet request = new HttpGet(uri[0]);
				// The credentials are joined as "email:password" and Base64-encoded with NO_WRAP,
				// so no line break ends up inside the header value.
				String up = userEmail + ":" + userPassword;
				request.addHeader("Authorization",
						"Basic "
								+ Base64.encodeToString(up.getBytes(),
										Base64.NO_WRAP).toString());
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				// Only status 200 yields a body. Any other status, or any exception, leaves
				// responseString null, and onPostExecute treats every null as a connection
				// failure.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					out.close();
				} else {
					response.getEntity().getContent().close();
				}
			} catch (Exception e) {
				Log.v("ProfileStatusListException2", e.toString());
			}

			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Each element must have Id, Name, ProfilePicPath, UserType and IsFriend. If a key is
			// missing, the JSONException exits the loop with the earlier users already added, and
			// the adapter is not notified.
			if (result != null) {
				try {
					JSONArray jsonarray = new JSONArray(result);
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jSONObject = jsonarray.getJSONObject(i);
						Log.v("Friend", jSONObject.toString());

						User temp = new User();
						temp.setUserId(jSONObject.getInt("Id"));
						temp.setName(jSONObject.getString("Name"));
						temp.setProfilePicPath(jSONObject
								.getString("ProfilePicPath"));
						temp.setUserType(jSONObject.getInt("UserType"));
						temp.setIsFriend(jSONObject.getInt("IsFriend"));

						Log.v("DtatOfOtherFriend", jSONObject.getString("Name")
								+ " " + jSONObject.getInt("IsFriend"));
						frinds_details_array.add(temp);
					}

					// Called once after the whole array is added, so the list redraws a single
					// time.
					frindsAdapter.notifyDataSetChanged();
					footerView.setVisibility(View.GONE);

				} catch (JSONException e) {
					Log.e("ErrorSearchResult", e.getMessage());
				}

			} else {
				footerView.setVisibility(View.VISIBLE);
				// The progress bar and title inside the footer are reused to show the failure
				// message.
				ProgressBar pb = (ProgressBar) footerView
						.findViewById(R.id.progress_footer);
				pb.setVisibility(View.GONE);
				TextView tv = (TextView) footerView.findViewById(R.id.tv_title);
				tv.setText("Check your Internet Connection and Try again");
				Button btn_retry = (Button) footerView
						.findViewById(R.id.btn_retry);
				btn_retry.setVisibility(View.VISIBLE);

				// Each click creates a new task, since an AsyncTask instance can execute only
				// once; requestString holds the URL of the request that failed.
				btn_retry.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new GetAllMyFriends().execute(requestString);
					}
				});

			}
		}
	}
}
