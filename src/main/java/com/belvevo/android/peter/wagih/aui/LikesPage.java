/*
 * A dialog that lists the users who liked one post. onCreate loads the saved sign-in email and
 * password from the default shared preferences. onCreateView runs after it, so the credentials are
 * ready before the request starts. It reads the post id and a screen position from the arguments,
 * binds an adapter to an empty list, places the window and starts GetLikesData. That task fetches
 * the likes with Basic auth off the UI thread, then fills the same list on the UI thread and
 * refreshes the adapter.
 */
package com.belvevo.android.peter.wagih.aui;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.belvevo.android.peter.wagih.adapters.LikeListBaseAdapter;
import com.belvevo.android.peter.wagih.classes.LikeDetails;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class LikesPage extends DialogFragment {
	ListView lv_likes;
	/**
	 * The adapter holds this exact list instance, so results must be appended to it rather than
	 * replaced for the view to update.
	 */
	ArrayList<LikeDetails> likeDetailsArray;
	private int postId;
	private View rootView;
	private String userEmail, userPassword;
	LikeListBaseAdapter adapter;
	SharedPreferences spref;
	/**
	 * Holds the entry being built in onPostExecute; each loop pass creates a new instance, so
	 * entries already added are not overwritten.
	 */
	LikeDetails temp;
	EditText insetedNewComments;
	Button postAcomment;
	/**
	 * Screen x and y from the "Location" argument, applied as window offsets in onCreateView.
	 */
	private int[] location;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.likes, container, false);
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			postId = bundle.getInt("StatusId");
			location = bundle.getIntArray("Location");
		}
		
		likeDetailsArray = new ArrayList<LikeDetails>();
		lv_likes = (ListView) rootView.findViewById(R.id.lv_like);
		adapter = new LikeListBaseAdapter(getActivity(), likeDetailsArray);
		lv_likes.setAdapter(adapter);
        
        // requestFeature has to run before the dialog's content is set, and DialogFragment sets
        // that content only after onCreateView returns, so this position works.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        // Position the dialog at the given screen location
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        WindowManager.LayoutParams wlp = window.getAttributes();
        
        // With TOP|LEFT gravity these are offsets from the top-left corner, e.g. {120, 300} puts
        // the dialog's corner 120 px right and 300 px down.
        wlp.x = location[0];
        wlp.y = location[1];
        window.setAttributes(wlp);
		
		// The post id is the last path segment, e.g. post 42 gives ".../GetAllLikesByPostId/42";
		// rows appear only when the task finishes.
		new GetLikesData().execute("https://api.petsocial.example/SocialService.svc/GetAllLikesByPostId/" + postId);
		return rootView;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spref = PreferenceManager.getDefaultSharedPreferences(getActivity()
				.getApplicationContext());
		// Falls back to empty strings when sign-in never stored them, giving the credentials ":"
		// in the header.
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");
	}
	private class GetLikesData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			HttpGet request = new HttpGet(uri[0]);
			// Joined as "email:password" and Base64-encoded with NO_WRAP so the header value has
			// no line break.
			String credentials = userEmail + ":" + userPassword;
			request.addHeader("Authorization",
					"Basic "
							+ Base64.encodeToString(credentials.getBytes(),
									Base64.NO_WRAP).toString());
			try {
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				// Only a 200 response yields a body; any other status or an exception returns
				// null, and onPostExecute then changes nothing.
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
				Log.e("LikeError", e.getMessage());
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A null result means the request failed, so the list stays as it was.
				if (result != null) {
					JSONArray jsonarray = new JSONArray(result);
					for (int i = 0; i < jsonarray.length(); i++) {
						temp = new LikeDetails();
						JSONObject jsonobject = jsonarray.getJSONObject(i);
						String temppath = null;
						try
						{
							// A missing UserPicPath is ignored here so the entry can still be
							// built without a picture.
							temppath = jsonobject.getString("UserPicPath");
						}
						catch(Exception e)
						{
							
						}
						// The match is case-sensitive, so a path with ".JPEG" or ".PNG" is kept
						// and one ending ".jpg" is not.
						if (temppath != null && temppath != "" && (temppath.contains(".JPEG") || temppath.contains(".PNG")))
							temp.setProfileImagePath(temppath);
						// Id, UserName and UserType are required: a missing key throws, and the
						// outer catch ends the loop.
						temp.setLikeId(jsonobject.getInt("Id"));
						temp.setUserName(jsonobject.getString("UserName"));
						temp.setUserType(jsonobject.getInt("UserType"));
						likeDetailsArray.add(temp);
					}
					// Notifies once after the whole array so the list redraws a single time.
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				Log.e("LikeError2", e.getMessage());
			}
		}
	}
}
