/*
 * Dialog fragment that fetches the current user's new messages and shows one row for each
 * conversation partner. onCreate reads the user id and credentials from the default shared
 * preferences and creates the empty collections. onCreateView builds the list with a header, binds
 * the adapter to the messangers list, places the window, then starts GetAllMyMessages. On return,
 * the JSON array is parsed into MessageDetail objects and grouped by the other party in a
 * LinkedHashMap. Each group, with its last message, becomes a Messanger added to the list the
 * adapter already holds, and notifyDataSetChanged then shows the rows.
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

import com.belvevo.android.peter.wagih.adapters.OriginalMessageListBaseAdapter;
import com.belvevo.android.peter.wagih.classes.MessageDetail;
import com.belvevo.android.peter.wagih.classes.Messanger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotfificationMessagesListFragment extends DialogFragment
{
	private ListView list;
	private OriginalMessageListBaseAdapter adpter;
	private ArrayList<Messanger> messangers;
	private ArrayList<MessageDetail> allMessages;
	private ArrayList<MessageDetail> messageArray;
	private ArrayList<MessageDetail> messagePackage;
	/**
	 * Keyed by the other user's id. LinkedHashMap keeps keys in the order each partner first
	 * appears in the response, and that order becomes the row order.
	 */
	private LinkedHashMap<Integer, ArrayList<MessageDetail>> messagesByUsers;
	private int myId;
	/**
	 * Scratch values reused on each pass of the grouping loop.
	 */
	private int sender, reciver;
	private String userEmail;
	private String userPassword;
	private Set<Integer> myKey;
	private Iterator<Integer> it;
	private SharedPreferences.Editor editor;

	private MessageDetail ourLastMessage;

	private SharedPreferences spref;
	private View headerView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		spref = PreferenceManager
				.getDefaultSharedPreferences(getActivity()
						.getApplicationContext());

		// With no stored id this is -1, and that value goes into the request URL.
		myId = spref.getInt("UserId", -1);
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");

		messagesByUsers = new LinkedHashMap<Integer, ArrayList<MessageDetail>>();

		allMessages = new ArrayList<MessageDetail>();
		messangers = new ArrayList<Messanger>();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.activity_messaging,
				container, false);
		list = (ListView) rootView.findViewById(R.id.listView1);
		headerView = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.messages_list_headrer, null, false);
		list.addHeaderView(headerView);

		// The adapter holds the messangers list itself, so rows appear only after onPostExecute
		// fills it and notifies.
		adpter = new OriginalMessageListBaseAdapter(getActivity(), messangers);
		list.setAdapter(adpter);

		// Remove dialog title bar
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		Window window = getDialog().getWindow();
		// Top-left gravity makes params.x and params.y pixel offsets from the top-left corner, so
		// the dialog sits 300 px right and 60 px down.
		window.setGravity(Gravity.TOP | Gravity.LEFT);

		WindowManager.LayoutParams params = window.getAttributes();

		params.x = 300;
		params.y = 60;

		window.setAttributes(params);

		// The fetch starts each time the view is created. Its result lands in onPostExecute on the
		// UI thread.
		GetAllMyMessages started = new GetAllMyMessages();
		started.execute("https://service.example/MessagingService.svc/GetAllNewMessage/"
				+ myId);

		return rootView;
	}

	private class GetAllMyMessages extends AsyncTask<String, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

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
				// Basic credentials built the same way as in NewMessageDialog: "email:password"
				// encoded with NO_WRAP.
				request.addHeader(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(
										(webserviceUsernameAndPassword)
												.getBytes(), Base64.NO_WRAP).toString());
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				// A status other than 200 gives a null result, and the list then shows only its
				// header.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK)
				{
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					out.close();
				}
				else
				{
					response.getEntity().getContent().close();
				}
			}
			catch (Exception e)
			{
			}
			// Exceptions also return null, with nothing logged.
			return responseString;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			try
			{
				// A null result skips all parsing, with no error shown to the user.
				if (result != null)
				{
					// A JSONException from parsing or a missing key jumps to the catch. This skips
					// grouping and notifyDataSetChanged, so the messages parsed so far stay in
					// allMessages but are not shown.
					JSONArray jsonarray = new JSONArray(result);

					for (int i = 0; i < jsonarray.length(); i++)
					{
						JSONObject jSONObject = jsonarray.getJSONObject(i);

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

						temp.setReciverid(jSONObject.getInt("ReceiverUserId"));
						temp.setReciverName(jSONObject
								.getString("ReceiverUserName"));
						temp.setReciverType(jSONObject
								.getInt("ReceiverUserType"));
						temp.setProfilePicPathReciver(jSONObject
								.getString("ReceiverUserPicPath"));

						allMessages.add(temp);
					}

					// Group messages by the other party of each conversation
					for (int i = 0; i < allMessages.size(); i++)
					{
						MessageDetail message = allMessages.get(i);

						sender = message.getSenderid();
						reciver = message.getReciverid();

						// Each message is filed under whichever party is not me. With myId 5, a
						// message 5→9 and a message 9→5 both go under key 9. A message 7→9, where
						// neither party is me, goes under its sender 7.
						if (sender == myId)
						{
							if (messagesByUsers.containsKey(reciver))
							{
								messagesByUsers.get(reciver).add(message);
							}
							else
							{
								messageArray = new ArrayList<MessageDetail>();
								messageArray.add(message);
								messagesByUsers.put(reciver, messageArray);
							}

						}
						else
						{
							if (messagesByUsers.containsKey(sender))
							{
								messagesByUsers.get(sender).add(message);
							}
							else
							{
								messageArray = new ArrayList<MessageDetail>();
								messageArray.add(message);
								messagesByUsers.put(sender, messageArray);
							}
						}
					}

					myKey = messagesByUsers.keySet();
					it = myKey.iterator();

					while (it.hasNext())
					{
						messagePackage = messagesByUsers.get(it.next());
						// Every group is created holding one message, so each key yields a row.
						if (!messagePackage.isEmpty())
						{
							// The group's last element is the one that appeared latest in the
							// response for that partner.
							ourLastMessage = messagePackage.get(messagePackage
									.size() - 1);
							messangers
									.add(new Messanger(ourLastMessage, messagePackage));
						}
					}
					// Needed because the adapter's list was changed in place. Without this call
					// the ListView would keep showing its old, empty state.
					adpter.notifyDataSetChanged();
				}

			}
			catch (JSONException e)
			{
				// The error is only logged. The dialog stays open with whatever rows existed
				// before.
				Log.e("ErrorSearchResult", e.getMessage());
			}

		}
	}
}
