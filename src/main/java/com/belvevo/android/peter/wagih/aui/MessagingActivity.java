/*
 * Shows the signed-in user's new messages as one list row per conversation partner, under a header
 * view. onCreate reads the user id, e-mail and password from the default shared preferences and
 * starts GetAllMyMessages, which fetches a JSON array with HTTP Basic authentication on a worker
 * thread. Back on the UI thread, the task parses each element into a MessageDetail and groups the
 * messages by the other party's id. It then appends one Messanger per group to the list the
 * adapter already holds, and refreshes the adapter. onPostExecute is posted to the main thread, so
 * it runs only after onCreate has returned and the adapter has been set.
 */
package com.belvevo.android.peter.wagih.aui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * Suppresses the lint hint to replace the Integer-keyed map with a SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class MessagingActivity extends Activity {

	/**
	 * Id of the signed-in user, or -1 when none is stored. It is sent in the request path and
	 * decides which side of each message is the partner.
	 */
	private int myId;
	private ListView list;
	private OriginalMessageListBaseAdapter adpter;
	private View v;
	private ArrayList<Messanger> messangers;
	/**
	 * Scratch references reused by the grouping loops; only allMessages keeps data between steps.
	 */
	private ArrayList<MessageDetail> allMessages,messageArray,messagePackage;
	private MessageDetail ourLastMessage;
	/**
	 * Keyed by the partner's user id. Insertion order is kept, so rows follow the order in which
	 * each partner first appears in the response.
	 */
	private LinkedHashMap<Integer, ArrayList<MessageDetail>> messagesByUsers;
	private Set<Integer> myKey;
	private Iterator<Integer> it;
	private int sender, reciver;
	private SharedPreferences spref;
	private SharedPreferences.Editor editor;
	private String userEmail,userPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messaging);
		spref= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		myId=spref.getInt("UserId", -1);
		userEmail=spref.getString("UserMail", "");
		userPassword=spref.getString("UserPassword", "");
		messagesByUsers=new LinkedHashMap<Integer, ArrayList<MessageDetail>>();
		allMessages=new ArrayList<MessageDetail>();
		messangers=new ArrayList<Messanger>();
		try {
			// execute returns at once; parsing and display happen later in onPostExecute.
			new GetAllMyMessages().execute("https://api.petchat.example/ChatService.svc/GetAllNewMessage/"+myId);

		} catch (Exception e) {


		}finally{
			// The list, its header and the adapter are set up whether or not starting the task
			// threw.
			list= (ListView) findViewById(R.id.listView1);
			LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v=inflater.inflate(R.layout.messages_list_headrer , null,false);
			list.addHeaderView(v);
			// The adapter wraps the same messangers instance that onPostExecute appends to, so a
			// notify is enough to show new rows.
			adpter=new OriginalMessageListBaseAdapter(this,messangers);
			list.setAdapter(adpter);
		}
	}

	private class GetAllMyMessages extends AsyncTask<String, Void, String>{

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
				// Credentials are sent as Base64 of "email:password". NO_WRAP keeps a line break
				// out of the header value.
				String userAndPass=userEmail+":"+userPassword;
				request.addHeader("Authorization",
						"Basic " + Base64.encodeToString(userAndPass.getBytes(),Base64.NO_WRAP).toString());
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					// Decodes the body with the platform default charset.
					responseString = out.toString();
					out.close();
				} else{
					//Closes the connection.
					response.getEntity().getContent().close();
				}
			} catch (Exception e) {
			}
			return responseString;

		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A null result means the request failed or was not 200, and nothing is added to
				// the list.
				if (null != result) {
					JSONArray jsonarray= new JSONArray(result);
					JSONObject jSONObject;
					for (int i = 0; i < jsonarray.length(); i++) {
						jSONObject=jsonarray.getJSONObject(i);
						MessageDetail temp=new MessageDetail();
						// Each getX call throws JSONException on a missing or mistyped key. That
						// stops the parse, so already-read messages stay in allMessages without
						// being grouped.
						temp.setId(jSONObject.getInt("Id"));
						temp.setTextmessage(jSONObject.getString("TextMessage"));
						temp.setViewed(jSONObject.getBoolean("IsRead"));

						temp.setSenderid(jSONObject.getInt("SenderUserId"));
						temp.setSenderName(jSONObject.getString("SenderUserName"));
						temp.setSenderType(jSONObject.getInt("SenderUserType"));
						temp.setProfilePicPathSender(jSONObject.getString("SenderUserPicPath"));
						
						temp.setReciverid(jSONObject.getInt("ReceiverUserId"));
						temp.setReciverName(jSONObject.getString("ReceiverUserName"));
						temp.setReciverType(jSONObject.getInt("ReceiverUserType"));
						temp.setProfilePicPathReciver(jSONObject.getString("ReceiverUserPicPath"));
   
						allMessages.add(temp);
			}
					// Both directions of a conversation share one key. With myId 5, a message 5→9
					// and a message 9→5 both go under key 9.
					for (int i = 0; i < allMessages.size(); i++) {
						MessageDetail message=allMessages.get(i);
						sender = message.getSenderid();
						reciver = message.getReciverid();
						if(sender==myId){
							if (messagesByUsers.containsKey(reciver)) {
								messagesByUsers.get(reciver).add(message);
							} else {
								messageArray = new ArrayList<MessageDetail>();
								messageArray.add(message);
								messagesByUsers.put(reciver, messageArray);
							}
						}	   
						else{
							if (messagesByUsers.containsKey(sender)) {
								messagesByUsers.get(sender).add(message);
							} else {
								messageArray = new ArrayList<MessageDetail>();
								messageArray.add(message);
								messagesByUsers.put(sender, messageArray);
							}
						}

					}
					// Each group's last element is its latest message in response order, and it
					// becomes the row's preview.
					myKey=messagesByUsers.keySet();
					it=myKey.iterator();
					while(it.hasNext()){
						messagePackage=messagesByUsers.get(it.next());
						if(!messagePackage.isEmpty()){
							ourLastMessage=messagePackage.get(messagePackage.size() - 1);
							messangers.add(new Messanger( ourLastMessage,messagePackage));
						}
					}

					// The adapter must be notified after the shared list changes, or the ListView
					// keeps its old count.
					adpter.notifyDataSetChanged();
				}
				
			} catch (JSONException e) {
				Log.e("ErrorSearchResult",e.getMessage());
			}
		}
	}	
}
