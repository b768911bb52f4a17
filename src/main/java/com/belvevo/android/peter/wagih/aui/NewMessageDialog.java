/*
 * Shows one conversation's earlier messages, which arrive as a JSON array in the launching Intent,
 * in a list whose footer holds a text box and a send button. A click builds a GET request carrying
 * the stored user id, the other party's id from the Intent and the encoded text, then runs it on a
 * new SendNewMessage task. The task signs the request with Basic credentials that onCreate reads
 * from the default shared preferences. A non-null response closes the activity; otherwise a toast
 * reports the failure and the button is enabled again.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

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

public class NewMessageDialog extends Activity
{
	private ListView list;
	private Intent intent;
	private String allMessagesJson;
	private ArrayList<MessageDetail> allMessages;
	private EditText newMessageContent;
	private Button sendMessage;
	private int senderId;
	private String userEmail;
	private String userPassword;
	private int userId;
	SharedPreferences spref;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.headleslist);
		
		spref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// When nothing is stored, the id is -1 and the credentials are empty strings, and these
		// values are still sent as they are.
		userId = spref.getInt("UserId", -1);
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");

		list = (ListView) findViewById(R.id.lv_request_list);

		View footerView = ((LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.messages_footer, null, false);
		// The footer is added before setAdapter below, which older ListView versions require.
		list.addFooterView(footerView);

		allMessages = new ArrayList<MessageDetail>();
		intent = getIntent();

		if (intent != null)
		{
			// With no "OtherId" extra, the recipient id in the send request is 0.
			senderId = intent.getIntExtra("OtherId", 0);
			allMessagesJson = intent.getStringExtra("AllMessages");
			if (allMessagesJson != null)
			{
				if (allMessagesJson != "")
				{
					try
					{
						// Every element must hold all the keys read below with matching types. A
						// missing key throws JSONException, which ends the loop and keeps only the
						// messages parsed before it.
						JSONArray myMessagesJason = new JSONArray(
								allMessagesJson);

						for (int i = 0; i < myMessagesJason.length(); i++)
						{
							JSONObject jSONObject = myMessagesJason
									.getJSONObject(i);

							MessageDetail temp = new MessageDetail();

							temp.setId(jSONObject.getInt("Id"));
							temp.setTextmessage(jSONObject
									.getString("TextMessage"));
							temp.setViewed(jSONObject.getBoolean("IsRead"));

							temp.setSenderid(jSONObject.getInt("SenderUserId"));
							temp.setSenderName(jSONObject
									.getString("SenderUserName"));
							temp.setSenderType(jSONObject
									.getInt("SenderUserType"));
							temp.setProfilePicPathSender(jSONObject
									.getString("SenderUserPicPath"));

							temp.setReciverid(jSONObject
									.getInt("ReceiverUserId"));
							temp.setReciverName(jSONObject
									.getString("ReceiverUserName"));
							temp.setReciverType(jSONObject
									.getInt("ReceiverUserType"));
							temp.setProfilePicPathReciver(jSONObject
									.getString("ReceiverUserPicPath"));

							allMessages.add(temp);

						}

					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		// The adapter is built once over the parsed list and is not refreshed later, since a
		// successful send finishes the activity.
		MessageListBaseAdapter adapter = new MessageListBaseAdapter(this,
				allMessages);
		list.setAdapter(adapter);

		newMessageContent = (EditText) footerView
				.findViewById(R.id.edt_new_message);

		sendMessage = (Button) footerView.findViewById(R.id.btn_send_message);

		sendMessage.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Empty text sends nothing, but text of only spaces is not empty and is sent.
				if (!newMessageContent.getText().toString().isEmpty())
				{
					SendNewMessage send = new SendNewMessage();

					// The message text is sent as a path segment, so it is encoded
					String uri = "https://service.example/MessagingService.svc/InsertNewMessage/"
							+ userId
							+ "/"
							+ senderId
							+ "/"
							+ Uri.encode(newMessageContent.getText().toString());
					// A new task is made on each click because an AsyncTask instance can run only
					// once. onPreExecute disables the button, which blocks a second send while one
					// is pending.
					send.execute(uri);
				}

			}
		});

	}

	private class SendNewMessage extends AsyncTask<String, Void, String>
	{
		/**
		 * Created when the task object is built on the UI thread, tied to this activity's window.
		 */
		ProgressDialog p = new ProgressDialog(NewMessageDialog.this);

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			p.setMessage("Sending ...");
			p.show();
			sendMessage.setEnabled(false);

		}

		@Override
		protected String doInBackground(String... uri)
		{
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try
			{
				HttpGet request = new HttpGet(uri[0]);
				String webserviceUsernameAndPassword = userEmail + ":"
						+ userPassword;
				// The credentials are joined as "email:password" and Base64-encoded with NO_WRAP
				// so the header value has no line break. getBytes uses the platform default
				// charset.
				request.addHeader(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(
										(webserviceUsernameAndPassword)
												.getBytes(), Base64.NO_WRAP).toString());
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				// Only status 200 counts as success, and the whole body is read into memory. Any
				// other status leaves the result null.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK)
				{
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					out.close();

				}
				else
				{
					// Closes the connection.
					response.getEntity().getContent().close();
				}
			}
			catch (Exception e)
			{
			}
			// Any exception, such as a network error, also returns null, which onPostExecute
			// reports as a failed send.
			return responseString;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Any non-null body counts as success, even an empty one.
			if (result != null)
			{
				newMessageContent.setText("");
				// finish does not stop this method, so the dialog is still dismissed and the
				// button re-enabled below.
				NewMessageDialog.this.finish();
			}
			else
			{
				Toast.makeText(NewMessageDialog.this, "Failed to send the Message.", Toast.LENGTH_LONG).show();
			}
			// Runs on both paths, so the progress dialog never outlives the task's result
			// handling.
			p.dismiss();
			sendMessage.setEnabled(true);
		}
	}

}
