/*
 * Shows the user's notifications in a dialog placed near the top-left corner of the screen.
 * onCreate reads the stored user id and credentials and creates an empty list. onCreateView places
 * the window, adds a header and attaches a NotificationBaseAdapter over that list, then starts a
 * background request. When the reply arrives, the JSON array is parsed by NotificationEnhanced,
 * appended to the list, and the adapter is notified.
 */
package com.belvevo.android.peter.wagih.aui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.belvevo.android.peter.wagih.adapters.NotificationBaseAdapter;
import com.belvevo.android.peter.wagih.classes.Notification;
import com.belvevo.android.peter.wagih.classes.NotificationEnhanced;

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

public class GeneralNotifiactionsListFragment extends DialogFragment {

	private int userId;
	private String userEmail;
	private String userPassword;
	private Notification notification;
	private ListView list;
	private View v;

	/**
	 * Shared with the adapter, so new notifications are appended in place rather than replacing
	 * the list.
	 */
	ArrayList<Object> allNotifications;
	private NotificationBaseAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 SharedPreferences
		 spref =PreferenceManager.getDefaultSharedPreferences(getActivity()
		 .getApplicationContext());
		 // Defaults to -1 when no id was stored, and that value is still appended to the request
		 // URL.
		 userId = spref.getInt("UserId", -1);
		 userEmail = spref.getString("UserMail", "");
		 userPassword = spref.getString("UserPassword", "");
		allNotifications = new ArrayList<Object>();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.headleslist, container);

		// The title is removed and the window anchored at its top-left corner; x and y are then
		// offsets from that corner in pixels, here 300 across and 60 down.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		Window window = getDialog().getWindow();
		window.setGravity(Gravity.LEFT | Gravity.TOP);
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 300;
		params.y = 60;
		window.setAttributes(params);

		list = (ListView) rootView.findViewById(R.id.lv_request_list);
		v = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.notifications_list_headrer, null, false);
		// The header is added before setAdapter because older ListView versions accept header
		// views only before an adapter is set.
		list.addHeaderView(v);
		adapter = new NotificationBaseAdapter(getActivity(), allNotifications);
		list.setAdapter(adapter);

		new GetAllMyNotifiactions()
				.execute("https://service.example/ChatService.svc/GetAllNotificationList/"
						+ userId);

		return rootView;

	}

	private class GetAllMyNotifiactions extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... uri) {

			// Uses the stored email and password as Basic auth; a non-200 status or any exception
			// returns null, and onPostExecute then leaves the list unchanged.
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				HttpGet request = new HttpGet(uri[0]);
				String auth = userEmail + ":" + userPassword;
				request.addHeader("Authorization",
						"Basic "
								+ Base64.encodeToString(auth.getBytes(),
										Base64.NO_WRAP).toString());
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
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

			if (result != null) {
				try {
					// Malformed JSON only prints a stack trace, so the dialog keeps showing just
					// the header.
					NotificationEnhanced notificationsSet = new NotificationEnhanced(
							new JSONArray(result));
					allNotifications.addAll(notificationsSet.getAllNotification());

					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}

}
