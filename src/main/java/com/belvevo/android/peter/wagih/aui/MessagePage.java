/*
 * Shows the conversation between the signed-in user and another user named in the launching
 * intent, and sends new messages. onCreate reads the stored credentials and id and shows the other
 * user's name in the list header. It then starts GetAllMyMessages, which appends the parsed
 * messages to the list shared with the adapter. The send button builds an InsertNewMessage URL and
 * runs SendNewMessage. When that returns a body, the list is cleared and the whole conversation is
 * fetched again. Both tasks make the same Basic-authenticated GET, and message JSON is converted
 * by getMessages and singleMessage.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;
import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvevo.android.peter.wagih.adapters.MessageListBaseAdapter;
import com.belvevo.android.peter.wagih.classes.MessageDetail;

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

public class MessagePage extends Activity {

	public static final String MY_MESSAGES = "MyMessages";
	private String userEmail;
	private String userPassword;
	private int userId;

	private Button replybutton;
	private ListView messagesList;
	private Intent intent;
	private View headerView;
	private TextView headerName;
	/**
	 * Defaults to -1 when the intent carries no "OtherId" extra; it is used in both the fetch URL
	 * and the send URL.
	 */
	private int otherId;
	private String otherName;
	private EditText textmesssage;

	private MessageListBaseAdapter adapter;
	private ArrayList<MessageDetail> messages;

	SharedPreferences spref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.headleslist_with_input_text);

		messagesList = (ListView) findViewById(R.id.lv_request_list);

		spref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");
		// Defaults to -1 when no id has been stored; it fills the first id segment of every URL
		// this activity builds.
		userId = spref.getInt("UserId", -1);

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = layoutInflater.inflate(R.layout.messages_list_headrer,
				null, false);

		headerName = (TextView) headerView.findViewById(R.id.tv_friendrequest);

		messages = new ArrayList<MessageDetail>();
		intent = getIntent();
		if (intent != null) {
			try {
				otherId = intent.getIntExtra("OtherId", -1);
				otherName = intent.getStringExtra("OtherName");
				headerName.setText(otherName);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Added before setAdapter, because older ListView versions reject headers added after an
		// adapter is set.
		messagesList.addHeaderView(headerView);
		adapter = new MessageListBaseAdapter(MessagePage.this, messages);
		messagesList.setAdapter(adapter);

		// For userId 7 and otherId 12 this ends in "/7/12/0/100"; the same URL is rebuilt in
		// SendNewMessage for the reload.
		String urlStr = "https://api.example/ChatService.svc/GetAllMessageBetweenUserAndFriend/"
				+ userId + "/" + otherId + "/0/100";

		new GetAllMyMessages().execute(urlStr);
		Log.v("MyRequest", urlStr);

		textmesssage = (EditText) findViewById(R.id.edt_new_message);
		replybutton = (Button) findViewById(R.id.btn_send_message);

		replybutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Empty input sends nothing, but text made only of spaces passes this check.
				if (!textmesssage.getText().toString().equals("")) {

					// the message text is sent as a path segment, so it is encoded
					String url = "https://api.example/ChatService.svc/InsertNewMessage/"
							+ userId + "/" + otherId + "/"+ Uri.encode(textmesssage.getText().toString());
					// Uri.encode turns "hi there/now" into "hi%20there%2Fnow", so a slash in the
					// text cannot add extra path segments.
					new SendNewMessage().execute(url);
				}
			}
		});
	}


	/**
	 * Adds results to the existing list without clearing it, so callers that want a fresh view
	 * must clear messages first, as SendNewMessage does.
	 */
	private class GetAllMyMessages extends AsyncTask<String, Void, String> {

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

				HttpGet request = new HttpGet(uri[0]);
				String up = userEmail + ":" + userPassword;
				request.addHeader("Authorization",
						"Basic "
								+ Base64.encodeToString(up.getBytes(),
										Base64.NO_WRAP).toString());
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				// Only status 200 returns the body; other statuses and exceptions return null.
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

			try {
				// A null result leaves the list as it was and shows no error to the user.
				if (result != null) {

					// Any element that fails to parse jumps to the catch, so notifyDataSetChanged
					// runs only if every element parsed.
					JSONArray jsonarray = new JSONArray(result);
					for (int i = 0; i < jsonarray.length(); i++) {
						MessageDetail temp = getMessages(jsonarray, i);
						messages.add(temp);
					}

					adapter.notifyDataSetChanged();
				}

			} catch (JSONException e) {
				Log.e("ErrorSearchResult", e.getMessage());

			}
		}
	}

	/**
	 * Success means only a 200 response with a body; the content of that body is never read.
	 */
	private class SendNewMessage extends AsyncTask<String, Void, String> {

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

				HttpGet request = new HttpGet(uri[0]);
				String up = userEmail + ":" + userPassword;
				request.addHeader("Authorization",
						"Basic "
								+ Base64.encodeToString(up.getBytes(),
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
				Log.v("ProfileStatusListException2", e.toString());
			}

			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);


				if (result != null) {
					
					// reload the whole conversation after a successful send
					messages.clear();
					// Notifying right after clear empties the visible list before the reload
					// arrives.
					adapter.notifyDataSetChanged();
					
					String urlStr = "https://api.example/ChatService.svc/GetAllMessageBetweenUserAndFriend/"
							+ userId + "/" + otherId + "/0/100";

					new GetAllMyMessages().execute(urlStr);

				}

		}
	}
	
	/**
	 * Picks element i from the array, logs its raw JSON and hands it to singleMessage.
	 */
	private MessageDetail getMessages(JSONArray jsonarray, int i)
			throws JSONException {
		JSONObject jSONObject = jsonarray.getJSONObject(i);
		Log.v("Message", jSONObject.toString());
		MessageDetail temp = singleMessage(jSONObject);
		return temp;
	}

	/**
	 * Reads eleven keys into a new MessageDetail. getInt and getBoolean throw JSONException when a
	 * key is missing or cannot be converted, for example if "IsRead" is neither a boolean nor
	 * "true"/"false".
	 */
	private MessageDetail singleMessage(JSONObject jSONObject)
			throws JSONException {
		MessageDetail temp = new MessageDetail();
		temp.setId(jSONObject.getInt("Id"));
		temp.setTextmessage(jSONObject.getString("TextMessage"));
		temp.setViewed(jSONObject.getBoolean("IsRead"));
		temp.setSenderid(jSONObject.getInt("SenderUserId"));
		temp.setSenderName(jSONObject.getString("SenderUserName"));
		temp.setSenderType(jSONObject.getInt("SenderUserType"));
		temp.setProfilePicPathSender(jSONObject
				.getString("SenderUserPicPath"));
		temp.setReciverid(jSONObject.getInt("ReceiverUserId"));
		temp.setReciverName(jSONObject.getString("ReceiverUserName"));
		temp.setReciverType(jSONObject.getInt("ReceiverUserType"));
		temp.setProfilePicPathReciver(jSONObject
				.getString("ReceiverUserPicPath"));

		return temp;
	}

}
