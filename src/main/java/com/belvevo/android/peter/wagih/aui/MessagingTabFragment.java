/*
 * A tab fragment that loads the user's conversations the first time it becomes visible, and again
 * whenever updateMessagesTab is called. Each load fetches a JSON array with HTTP Basic
 * authentication and shows one row per partner. A footer row shows progress, a "no messages"
 * notice, or an error with a retry button. onCreate creates the collections, and onCreateView
 * creates the adapter and footer that setMenuVisibility and the task use. The host activity must
 * implement MessagingListner; it is passed this fragment each time the tab becomes visible. The
 * fragment also hides the activity's button bar while visible and shows it again when hidden.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.belvevo.android.peter.wagih.adapters.OriginalMessageListTabBaseAdapter;
import com.belvevo.android.peter.wagih.classes.MessageDetail;
import com.belvevo.android.peter.wagih.classes.Messanger;
import com.belvevo.android.peter.wagih.classes.UtilityClass;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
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
 * Parsing and grouping follow the same steps as MessagingActivity, with unseen count and creation
 * date added.
 */
public class MessagingTabFragment extends SherlockFragment {

	private int myId;
	private ListView list;
	private View ff;
	private OriginalMessageListTabBaseAdapter adpter;
	private ArrayList<Messanger> messangers;
	private ArrayList<MessageDetail> allMessages,messageArray,messagePackage;
	private MessageDetail ourLastMessage;
	private LinkedHashMap<Integer, ArrayList<MessageDetail>> messagesByUsers;
	private Set<Integer> myKey;
	private Iterator<Integer> it;
	private int sender, reciver;
	private SharedPreferences spref;
	private SharedPreferences.Editor editor;
	private String userEmail,userPassword;
	private LinearLayout buttonsView;
	private Animation animUp,animDown;
	/**
	 * Limits the automatic load to once per fragment instance; later reloads come only through
	 * updateMessagesTab.
	 */
	private boolean firtsTime=true;
	/**
	 * The host activity, cast in onAttach and told about this fragment on every visible
	 * transition.
	 */
	private MessagingListner dataLoader;

	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them.
	 */
	public MessagingTabFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spref= PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		myId=spref.getInt("UserId", -1);
		userEmail=spref.getString("UserMail", "");
		userPassword=spref.getString("UserPassword", "");
		messagesByUsers=new LinkedHashMap<Integer, ArrayList<MessageDetail>>();
		allMessages=new ArrayList<MessageDetail>();
		messangers=new ArrayList<Messanger>();
	}
    /**
     * Implemented by the host activity, which receives this fragment instance whenever the tab
     * becomes visible.
     */
    public interface MessagingListner{
    	public void messagingFragmentSender(MessagingTabFragment ktf);
    }
	@Override
	public void onAttach(Activity actt) {
		super.onAttach(actt);
		try {
			// A host that does not implement the interface fails here with a ClassCastException
			// carrying a custom message.
			dataLoader=(MessagingListner) actt;
		} catch (ClassCastException e) {
			throw new ClassCastException(actt.toString() + " must implement OnArticleSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_messaging, container, false);
		list= (ListView) rootView.findViewById(R.id.listView1);
		// The footer starts visible with its retry button hidden, so it shows the progress state
		// until a result arrives.
		ff=inflater.inflate(R.layout.progresfooter , null,false);
		ff.setVisibility(View.VISIBLE);
		((Button)ff.findViewById(R.id.btn_retry)).setVisibility(View.GONE);
		list.addFooterView(ff);
		// Looked up in the activity's layout rather than the fragment's, and may be null;
		// setMenuVisibility checks for that.
		buttonsView=(LinearLayout) getActivity().findViewById(R.id.layout_buttons);
		animUp = AnimationUtils.loadAnimation(getSherlockActivity(), R.anim.bottom_up);
		animDown = AnimationUtils.loadAnimation(getSherlockActivity(), R.anim.bottom_down);
		adpter=new OriginalMessageListTabBaseAdapter(getActivity(),messangers);
		list.setAdapter(adpter);
		return rootView;
	}
	@Override
	public void onStart() {

		super.onStart();
	}
	
	/**
	 * All three collections are cleared before refetching because onPostExecute only appends.
	 * Without clearing, old groups would receive the new messages and rows would repeat. Notifying
	 * first empties the list on screen right away.
	 */
	public void updateMessagesTab(){
		 messangers.clear();
		 allMessages.clear();
		 messagesByUsers.clear();
    	 adpter.notifyDataSetChanged();
		// This endpoint takes no user id; the caller is identified only by the Authorization
		// header.
		new GetAllMyMessages().execute("https://api.petchat.example/ChatService.svc/GetMessagesOfUser");

	}

	@Override
	public void setMenuVisibility(boolean visible) {
		 if (visible) {			
			    if (buttonsView != null) {
			        buttonsView.startAnimation (animDown);
			        buttonsView.setVisibility (View.GONE);
			    }

			    // All three checks must hold: no rows in the adapter, an empty backing list, and
			    // no earlier automatic load. The adapter is read here, so onCreateView must
			    // already have run.
			    if (adpter.getCount() == 0 &&
			        messangers.isEmpty() &&
			        firtsTime) {
					firtsTime=false;
			        messangers.clear();
			    	adpter.notifyDataSetChanged();
					new GetAllMyMessages().execute("https://api.petchat.example/ChatService.svc/GetMessagesOfUser");

			    }
				// Runs on every visible transition, not only the first, so the host always has the
				// current instance.
				dataLoader.messagingFragmentSender(MessagingTabFragment.this);
			} else {
				if (buttonsView != null) {
				buttonsView.setVisibility (View.VISIBLE);
				buttonsView.startAnimation (animUp);
				}
			}
	}
	private class GetAllMyMessages extends AsyncTask<String, Void, String>{
		/**
		 * Saved in doInBackground so the retry handler can request the same URL again.
		 */
		private String requestString;

		@Override
		protected void onPreExecute() {
			// Hides the retry button while a request is in flight, which matters when the task was
			// started from retry.
			ff.setVisibility(View.VISIBLE);
			((Button)ff.findViewById(R.id.btn_retry)).setVisibility(View.GONE);
			
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... uri){
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				requestString=uri[0];
				HttpGet request = new HttpGet(uri[0]);
				String userAndPass=userEmail+":"+userPassword;
				request.addHeader("Authorization",
						"Basic " + Base64.encodeToString(userAndPass.getBytes(),Base64.NO_WRAP).toString());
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
					// A non-200 status is turned into an IOException that the catch below absorbs,
					// so the result stays null and the error footer is shown.
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (IOException e) {
			}catch (Exception e) {
			}
			return responseString;

		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// There are three outcomes: null shows the error and retry, an empty array shows the
			// "no messages" notice, and a non-empty array fills the rows and hides the footer.
			if (null != result) {
				Log.e("Resultl,enfkodnfkodsn",result);
				try {
					JSONArray jsonarray= new JSONArray(result);
					if(jsonarray.length() > 0 ){
						JSONObject jSONObject;
						for (int i = 0; i < jsonarray.length(); i++) {
							jSONObject=jsonarray.getJSONObject(i);
							MessageDetail temp=new MessageDetail();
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
							temp.setNumberOfUnSeen(jSONObject.getInt("NoOfUnSeen"));
							// UtilityClass.createdDate converts the server's CreateDate string
							// before it is stored.
							temp.setCreateDate(UtilityClass.createdDate(jSONObject.getString("CreateDate")));
							allMessages.add(temp);						
						} 
						// Grouping is keyed by the partner's id. With myId 5, messages 5→9 and 9→5
						// both land under key 9, and the group's last message becomes the row
						// preview.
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
					myKey=messagesByUsers.keySet();
					it=myKey.iterator();
					while(it.hasNext()){
						messagePackage=messagesByUsers.get(it.next());
						if(!messagePackage.isEmpty()){
							ourLastMessage=messagePackage.get(messagePackage.size() - 1);
							messangers.add(new Messanger( ourLastMessage,messagePackage));
						}
					}
					// INVISIBLE hides the footer but keeps its space in the list.
					ff.setVisibility(View.INVISIBLE);
					((ProgressBar)ff.findViewById(R.id.progress_footer)).setVisibility(View.GONE);
					((TextView)ff.findViewById(R.id.tv_title)).setVisibility(View.GONE);
					adpter.notifyDataSetChanged();
				
				}
					else{
					ff.setVisibility(View.VISIBLE);
					((ProgressBar)ff.findViewById(R.id.progress_footer)).setVisibility(View.GONE);
					((TextView)ff.findViewById(R.id.tv_title)).setText("You don't have any messages");
				}

				} catch (JSONException e) {
					Log.e("ErrorSearchResult",e.getMessage());
				}
			}else{
				ff.setVisibility(View.VISIBLE);
				ProgressBar pb=((ProgressBar)ff.findViewById(R.id.progress_footer));
				pb.setVisibility(View.GONE);
				((TextView)ff.findViewById(R.id.tv_title)).setText("Check your Internet Connection and Try again");
				final Button b=(Button)ff.findViewById(R.id.btn_retry);
				b.setVisibility(View.VISIBLE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Each retry needs a new task because an AsyncTask instance can be
						// executed only once.
						new GetAllMyMessages().execute(requestString);
					}
				});	
			} 
		}
	}
}
