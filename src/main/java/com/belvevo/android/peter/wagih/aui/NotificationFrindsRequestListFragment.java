/*
 * Shows, in a dialog, the friend requests the signed-in user has received. onCreate reads the user
 * id, email and password from the default shared preferences and creates the request list.
 * onCreateView builds the list view around that list, places the dialog window, and starts
 * GetAllFriendRequests with the id in the URL. The task fetches the requests in the background
 * with Basic authentication. It then parses the JSON array into FriendRequest objects, appends
 * them to the same list the adapter holds, and refreshes the adapter.
 */
package com.belvevo.android.peter.wagih.aui;

import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;

import com.belvevo.android.peter.wagih.adapters.FriendRequestBaseAdapter;
import com.belvevo.android.peter.wagih.classes.FriendRequest;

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

/** The popup of the friend requests the user has received, each with Accept and Ignore. */
public class NotificationFrindsRequestListFragment extends DialogFragment
{
	private ListView list;
	private FriendRequestBaseAdapter adpter;
	private ArrayList<FriendRequest> friendRequests;
	private int myId;
	private String userEmail;
	private String userPassword;
	private SharedPreferences spref;
	private View headerView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		spref = PreferenceManager
				.getDefaultSharedPreferences(getActivity()
						.getApplicationContext());

		// -1 when no id is saved, and the request URL then ends in -1.
		myId = spref.getInt("UserId", -1);
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");

		// Created once here; the adapter in onCreateView wraps this same list, so the task's
		// additions show after notifyDataSetChanged.
		friendRequests = new ArrayList<FriendRequest>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.headleslist, container, false);
		list = (ListView) rootView.findViewById(R.id.lv_request_list);
		headerView = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.friends_list_headrer, null, false);
		((TextView) headerView.findViewById(R.id.tv_friendrequest)).setText("Friend Requests");
		// Added before setAdapter, which older Android releases require for list headers.
		list.addHeaderView(headerView);

		adpter = new FriendRequestBaseAdapter(getActivity(), friendRequests);
		list.setAdapter(adpter);

		// Remove dialog title bar
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		Window window = getDialog().getWindow();
		// With TOP|LEFT gravity, params.x and params.y below are pixel offsets from the left and
		// top edges of the screen.
		window.setGravity(Gravity.TOP | Gravity.LEFT);

		WindowManager.LayoutParams params = window.getAttributes();

		params.x = 300;
		params.y = 60;

		window.setAttributes(params);

		// doInBackground runs off the main thread, and onPostExecute runs back on it, so the list
		// is only touched on the main thread.
		new GetAllFriendRequests().execute("https://service.example/DogsTalkService.svc/GetAllFriendRequests/"
				+ myId);

		return rootView;
	}

	private class GetAllFriendRequests extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... uri)
		{
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try
			{
				HttpGet request = new HttpGet(uri[0]);
				// Basic authentication sends "email:password" in Base64; NO_WRAP keeps the encoded
				// value free of line breaks, so the header stays on one line.
				String webserviceUsernameAndPassword = userEmail + ":"
						+ userPassword;
				request.addHeader(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(
										(webserviceUsernameAndPassword)
												.getBytes(), Base64.NO_WRAP).toString());
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				// Only status 200 yields a body; any other status or any exception returns null.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK)
				{
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					out.close();
				}
				else
				{
					// Closing the unread content releases the connection.
					response.getEntity().getContent().close();
				}
			}
			catch (Exception e)
			{
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			try
			{
				// A null result leaves the list unchanged and shows nothing to the user.
				if (result != null)
				{
					JSONArray jsonarray = new JSONArray(result);
					for (int i = 0; i < jsonarray.length(); i++)
					{
						// Each array element becomes one FriendRequest tied to myId; items are
						// appended, so running the task again adds to the earlier ones.
						friendRequests.add(new FriendRequest(myId, jsonarray.getJSONObject(i)));
					}
					adpter.notifyDataSetChanged();
				}
			}
			catch (JSONException e)
			{
				// Elements parsed before the failing one stay in the list, but the adapter is not
				// notified on this path.
				Log.e("Friendrequest", e.getMessage());
			}
		}
	}
}
