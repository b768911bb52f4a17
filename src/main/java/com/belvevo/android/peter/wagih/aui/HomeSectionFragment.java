/*
 * Shows the signed-in user's home feed in a list and keeps it current, sharing one list,
 * status_home_details, between the adapter and every update path. The host activity must implement
 * NeedMoreDataForHomeListener; onAttach stores it, and onCreateView calls it at once, so onAttach
 * has to run first. Paging is driven by scrolling to the end of the list, which asks the host for
 * older posts; the host pushes results back through updatelist. updateHome runs two chained
 * background tasks: a GET for posts newer than the first server-confirmed post, then a POST that
 * re-fetches the remaining older posts by id. The list is then rebuilt from the new and refreshed
 * posts, and every change to the shared list is followed by notifyDataSetChanged so the adapter
 * redraws.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.belvevo.android.peter.wagih.adapters.StatusProfileListBaseAdapter;
import com.belvevo.android.peter.wagih.classes.ListView;
import com.belvevo.android.peter.wagih.classes.StatusProfileDetails;
import com.belvevo.android.peter.wagih.classes.UtilityClass;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSectionFragment extends SherlockFragment {

	private ListView lv_status_home;
	private StatusProfileListBaseAdapter home_status_list;
	private ArrayList<StatusProfileDetails> status_home_details;

	/**
	 * Footer row under the list, inflated from the progress footer layout. The host gets a
	 * reference to it, and the fragment shows or hides it around network work.
	 */
	private View ll ;

	private LinearLayout buttonsView;
	private Animation animDown, animUp;

	private SharedPreferences spref;

	private int userId;
	private String userEmail, userPassword;

	/**
	 * Set to false before each old-posts refresh starts, and to true only when that refresh
	 * returns a non-empty array.
	 */
	private boolean loadingMore = false;

	int start = 0;
	int limit = 8;
	int fisrtPostId = 0, LastPostId = 0;
	
	String urlPost = "https://feed.example/FeedService.svc/InsertNewPost/";
	private String tempText;
	EditText writeAPost;
	private Bitmap bitmap;
	/**
	 * The first post marked as coming from the server that updateHome found. Its status id goes
	 * into the new-posts request path, and it keeps its value between updateHome calls.
	 */
	StatusProfileDetails theOne = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.home_page, container, false);

		spref = PreferenceManager.getDefaultSharedPreferences(this
				.getActivity());
		// Credentials are read once per view creation. The email and password become the Basic
		// auth header of both network tasks.
		userId = spref.getInt("UserId", -1);
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");

		lv_status_home = (ListView) rootView.findViewById(R.id.lv_status_home);

		status_home_details = new ArrayList<StatusProfileDetails>();

		LayoutInflater inflate=	(LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		ll=inflate.inflate(R.layout.progresfooter, null, false);
		((Button)ll.findViewById(R.id.btn_retry)).setVisibility(Button.GONE);
		// Hands the footer to the host so it can change the footer's progress and text while it
		// loads pages.
		dataLoader.progessHomeFooter(ll);
		lv_status_home.addFooterView(ll);

		animUp = AnimationUtils.loadAnimation(getSherlockActivity(),
				R.anim.bottom_up);
		animDown = AnimationUtils.loadAnimation(getSherlockActivity(),
				R.anim.bottom_down);

		buttonsView = (LinearLayout) getActivity().findViewById(
		R.id.layout_buttons);
		// The adapter is attached in the finally block, so the list gets an adapter even if
		// listener setup throws. That exception is only shown as a toast.
		try {
			
			lv_status_home.setOnDetectScrollListener(new ListView.OnDetectScrollListener() {
			    @Override
			    public void onUpScrolling() {
			    	// Scrolling up brings the shared bottom button bar back with the slide-up
			    	// animation. Scrolling down plays the slide-down animation and then removes
			    	// the bar from layout.
			    	buttonsView.setVisibility(LinearLayout.VISIBLE);
					buttonsView.startAnimation(animUp);
			    }

			    @Override
			    public void onDownScrolling() {
			    	buttonsView.startAnimation(animDown);
					buttonsView.setVisibility(LinearLayout.GONE);
			    }
			});
			
			lv_status_home.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(final AbsListView view,
						final int firstVisibleItem, final int visibleItemCount,
						final int totalItemCount) {
					// totalItemCount includes the footer row. This means l reaches it only when
					// the footer is on screen, e.g. first 3 + visible 6 = 9 >= 9 items.
					int l= firstVisibleItem + visibleItemCount;
					// end of the list reached: ask for older posts than the last one shown
					 if (l >= totalItemCount && dataLoader.fromHomeshouldIaskForMore() && status_home_details.size()>0) 
				      {
				    	  // The size check means the first page never comes from this listener; it
				    	  // comes from the host or from updateHome's empty-list branch. The host's
				    	  // fromHomeshouldIaskForMore gates repeated requests while one is in
				    	  // flight.
				    	  dataLoader.loadMoreDataForHome(status_home_details.get(status_home_details.size()-1).getStatusId(),5);
				      }
				}
			});
			
		} catch (Exception e) {
			Toast.makeText(this.getActivity(),
					e.toString(), Toast.LENGTH_LONG).show();
		} finally {
			home_status_list = new StatusProfileListBaseAdapter(this.getActivity(),
					status_home_details,this);
			lv_status_home.setAdapter(home_status_list);
		}

		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Item taps only show a toast with the row view, id and position.
				Toast.makeText(getActivity(),
						view + " " + id + " " + position, Toast.LENGTH_LONG)
						.show();
			}
		};
		lv_status_home.setOnItemClickListener(listener);
		// Registers this fragment with the host so the host can call updatelist and the other
		// update methods.
		dataLoader.HomeFragmentSender(this);

		return rootView;
	}

	NeedMoreDataForHomeListener dataLoader;

	/**
	 * Contract the host activity implements: it loads pages starting after a given status id,
	 * decides whether another page may be requested, and receives the fragment and its footer.
	 * setMenuVisibility also tells it when writing a post is enabled.
	 */
	public interface NeedMoreDataForHomeListener
	{
		public void loadMoreDataForHome(int statusId,int number);
		public boolean fromHomeshouldIaskForMore();
		public void HomeFragmentSender(HomeSectionFragment fragment);
		public void progessHomeFooter(View footerView);
		public void writepostInHomeIsEnabled(boolean enabled);
	}
	
	/**
	 * Appends a page of older posts at the bottom, in the order the host supplies them.
	 */
	public void updatelist(final ArrayList<StatusProfileDetails> thenewlist)
	{
		status_home_details.addAll(thenewlist);
		home_status_list.notifyDataSetChanged();
	
	}
	
	/**
	 * Puts a single newly written post at the top and makes the footer invisible. INVISIBLE still
	 * keeps the footer's space in the list.
	 */
	public void updatelist(final StatusProfileDetails thenewone)
	{
		status_home_details.add(0,thenewone);
		home_status_list.notifyDataSetChanged();
		ll.setVisibility(View.INVISIBLE);
		if (ll.getVisibility() == View.VISIBLE) {
			TextView tv = (TextView) ll.findViewById(R.id.tv_title);
			if (tv.getVisibility() == View.VISIBLE)
				if (tv.getText().toString().contains("There are no posts yet."))
					tv.setText("There are no earlier posts...");
		}
		
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The cast fails if the host does not implement the callback. The exception is
			// rethrown with the activity's description so the cause is visible.
			dataLoader = (NeedMoreDataForHomeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnArticleSelectedListener");
		}

	}

	

	/**
	 * Refreshes the feed. With posts present, it scans from the top past local unconfirmed posts
	 * to the first server-confirmed one and starts the new-posts task from it. If no such post
	 * exists in this or an earlier call, it shows "No new Updates". With an empty list, it asks
	 * the host for the first 5 posts starting from id 0.
	 */
	public void updateHome()
	{
		if (!status_home_details.isEmpty())
		{
			StatusProfileDetails statusTemp;
			Iterator<StatusProfileDetails> statusIt= status_home_details.iterator();
			while(statusIt.hasNext())
			{
				statusTemp = statusIt.next();
				Log.v("PostHome", statusTemp.isFromServer() + " "+statusTemp.getStatusId()+" ");
				if (statusTemp.isFromServer())
				{
					theOne = statusTemp;
					break;
				}
			}
			if (theOne != null)
			{
				// The user id is re-read from preferences here, with 0 as the default instead of
				// the -1 used in onCreateView.
				new GetNewPostsDataSunchronized().execute("https://feed.example/FeedService.svc/GetNewPostsByUserId/"+spref.getInt("UserId", 0)+"/"+theOne.getStatusId());
			}
			else
				Toast.makeText(getActivity(), "No new Updates", Toast.LENGTH_LONG).show();
		}
		else
		{
			status_home_details.clear();
			home_status_list.notifyDataSetChanged();
			dataLoader.loadMoreDataForHome(0, 5);
		}
	}
	
	/**
	 * Fetches posts newer than theOne, puts them on top, then starts
	 * UpdateOldPostsDataSunchronized to re-fetch the older posts. Its progress dialog is built in
	 * a field initializer, so the task must be created while the fragment is attached and
	 * getActivity is non-null.
	 */
	private class GetNewPostsDataSunchronized extends
	AsyncTask<String, Void, String> {

		ArrayList<StatusProfileDetails> newPosts = new ArrayList<StatusProfileDetails>();
		private StatusProfileDetails tempStatus;
		ProgressDialog dialog = new ProgressDialog(getActivity());
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The footer is shown and a non-cancellable dialog blocks input until onPostExecute
			// dismisses it.
			ll.setVisibility(View.VISIBLE);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("Getting news feeds... Please wait...");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = null;
			HttpGet request = null;
			String responseString = null;

			try {
				request = new HttpGet(uri[0]);
				String s = userEmail+":"+userPassword;
				// Basic auth is the Base64 of "email:password". NO_WRAP keeps the value on one
				// line with no trailing newline, which a header value needs.
				request.addHeader("Authorization", "Basic "	+ Base64.encodeToString(s.getBytes(), Base64.NO_WRAP).toString());
				response = httpclient.execute(request);

				StatusLine statusLine = response.getStatusLine();
				// Only a 200 response yields a body. Any other status closes the stream and
				// returns null, and any exception is logged and also returns null, which
				// onPostExecute reports with a toast.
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

				Log.v("ProfileStatusListException2", e.toString());

			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			if (result != null) {
				try {
					Log.v("Response", result);
					// A missing key makes a get call throw JSONException, which abandons the whole
					// response. The dialog is still dismissed because dismiss runs after the
					// catch.
					JSONArray jsonarray =new JSONArray(result);
					if(jsonarray.length()!=0){
						
						for (int i = 0; i < jsonarray.length(); i++) {
							tempStatus = new StatusProfileDetails();
							JSONObject jsonobject = jsonarray.getJSONObject(i);

							tempStatus.setStatusId(jsonobject.getInt("Id"));
							tempStatus.setUserName(jsonobject.getString("UserName"));
							// Parsed posts are flagged as coming from the server. updateHome
							// relies on this flag to pick its next anchor, and this task relies on
							// it to keep a post during cleanup.
							tempStatus.setFromServer(true);
							String tempStatusText = jsonobject.getString("PostText");
							if(tempStatusText!=null)
								tempStatus.setStatusText(tempStatusText);
							else
								tempStatus.setStatusText("");
							String profilePath = jsonobject.getString("UserProfilePicPath");
							String postPath = jsonobject.getString("PostImagePath");
							if (profilePath != null && profilePath != "")
								tempStatus.setImageProfilePath(profilePath);

							if (postPath != null && postPath != "")
								tempStatus.setImageStatusPath(postPath);
							
							tempStatus.setIsFriend(jsonobject.getInt("IsFriend"));
							tempStatus.setUserType(jsonobject.getInt("UserType"));
							tempStatus.setCommentsNo(jsonobject.getInt("NoOfComment"));
							tempStatus.setLikesNo(jsonobject.getInt("NoOfLikes"));
							tempStatus.setLiked(jsonobject.getBoolean("IsLikedByUser"));
							int hisId = jsonobject.getInt("UserId");
							tempStatus.setUserId(hisId);
							int id = jsonobject.getInt("OnFriendProfile");
							// Friend fields are read only when OnFriendProfile differs from the
							// post's UserId. When the two are equal, those keys are not read at
							// all.
							if (hisId != id) {
								tempStatus.setFriendId(id);
								tempStatus.setFriendName(jsonobject.getString("FriendName"));
								tempStatus.setFriendType(jsonobject.getInt("FriendType"));
								tempStatus.setFriendImageProfilePath(jsonobject.getString("FriendProfilePicPath"));
							}

							String dateStr = jsonobject.getString("CreateDate");

							// The raw CreateDate string is turned into its display form by
							// UtilityClass before being stored.
							dateStr = UtilityClass.createdDate(dateStr);
							tempStatus.setCreateDate(dateStr);

							newPosts.add(tempStatus);
						}
					
						// drop local posts that were never confirmed by the server
						StatusProfileDetails statusTemp;
						Iterator<StatusProfileDetails> statusIt= status_home_details.iterator();
						while(statusIt.hasNext())
						{
							statusTemp = statusIt.next();
							if (!statusTemp.isFromServer())
								statusIt.remove();
						}
						
						// The snapshot is taken after local posts are dropped and before new posts
						// are inserted, so only the older, server-confirmed posts are sent for
						// refresh.
						ArrayList<StatusProfileDetails> needUpdatePosts = new ArrayList<StatusProfileDetails>();
						needUpdatePosts.addAll(status_home_details);
						
						statusIt= newPosts.iterator();
						while(statusIt.hasNext())
						{
							statusTemp = statusIt.next();
							// Inserting each post at index 0 reverses the received order on
							// screen. For received A, B, C the list shows C, B, A, then the older
							// posts, until the refresh task rebuilds it.
							status_home_details.add(0,statusTemp);
						}
						home_status_list.notifyDataSetChanged();
						ll.setVisibility(View.GONE);
						
						// ids of the older posts, joined by '+'
						Iterator<StatusProfileDetails> idsIt= needUpdatePosts.iterator();
						// Ids are joined with '+', and the trailing '+' is cut. For ids 12 and 9
						// this builds "12+9+" and then "12+9".
						String requestedIds="";
						while(idsIt.hasNext())
						{
							requestedIds = requestedIds + idsIt.next().getStatusId() +"+";
						}
						requestedIds = requestedIds.substring(0, requestedIds.length()-1);
						Log.v("RequestedCodes", requestedIds);
						// newPosts is passed in the order it was received. It becomes the head of
						// the list that the refresh task rebuilds.
						new UpdateOldPostsDataSunchronized(newPosts,requestedIds).execute("https://feed.example/FeedService.svc/UpdatePostList");

					}else{
						// No new posts: every current post is sent for refresh. The size check
						// keeps substring from seeing an empty string.
						if (status_home_details.size() > 0)
						{
							Iterator<StatusProfileDetails> idsIt= status_home_details.iterator();
							String requestedIds="";
							while(idsIt.hasNext())
							{
								requestedIds = requestedIds + idsIt.next().getStatusId() +"+";
							}
							requestedIds = requestedIds.substring(0, requestedIds.length()-1);
							Log.v("RequestedCode", requestedIds);
							// A fresh empty list is passed, so after a successful refresh the feed
							// holds only the refreshed posts.
							newPosts = new ArrayList<StatusProfileDetails>();
							new UpdateOldPostsDataSunchronized(newPosts,requestedIds).execute("https://feed.example/FeedService.svc/UpdatePostList");
						}
						ll.setVisibility(View.GONE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity().getApplicationContext(),"Something went wrong press refresh to try agian.", Toast.LENGTH_LONG).show();
			}
			
			dialog.dismiss();
		}
	}
	
	
	/**
	 * Re-fetches a set of posts by id and replaces the whole feed with the given head list
	 * followed by the refreshed posts. Its dialog is created the same way, so it too must be
	 * created while attached.
	 */
	private class UpdateOldPostsDataSunchronized extends
	AsyncTask<String, Void, String> {

		ArrayList<StatusProfileDetails> UpdatedPosts = new ArrayList<StatusProfileDetails>();
		private StatusProfileDetails tempStatus;
		private ArrayList<StatusProfileDetails> theBigList;
		ProgressDialog dialog = new ProgressDialog(getActivity());
		private final JSONObject ob=new JSONObject();
		
		public UpdateOldPostsDataSunchronized(ArrayList<StatusProfileDetails> newPosts, String rq) {		
			
			super();
			try {
				theBigList=newPosts;
				// The request body is a JSON object with the '+'-joined ids under IdList, e.g.
				// {"IdList":"12+9"}. If put fails, the trace is printed and an empty object is
				// sent.
				ob.put("IdList",rq);					
			} catch (JSONException e) {				
				e.printStackTrace();
			}	
			
		}
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingMore = false;
			ll.setVisibility(View.VISIBLE);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("Updating Pervious Posts... Please wait...");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = null;
			HttpPost requestb = null;
			String responseString = null;

			try {
				
				requestb = new HttpPost(uri[0]);

				String s = userEmail+":"+userPassword;				
				requestb.addHeader("Authorization", "Basic "+ Base64.encodeToString(s.getBytes(),Base64.NO_WRAP).toString());
				// The body is sent as UTF-8 JSON, matching the declared content type.
				requestb.addHeader("Content-type", "application/json; charset=utf-8");
				requestb.setEntity(new StringEntity(ob.toString(), "UTF-8"));
				response = httpclient.execute(requestb);
				StatusLine statusLine = response.getStatusLine();
				
				if (statusLine.getStatusCode() == HttpStatus.SC_OK)
				{
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();

					Log.v("ResultOK", responseString + " " );
					out.close();
				}
				else
				{
					// A non-200 status is only logged. The method then returns null, so
					// onPostExecute leaves the feed unchanged.
					Log.v("ResultError", statusLine.getStatusCode() + " " );
					// Closes the connection.
					response.getEntity().getContent().close();
				}
				
			} 
			catch(ClientProtocolException e) {

			}catch (IOException e) {

			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			if (result != null) {
				try {
					Log.v("Response", result);
					JSONArray jsonarray =new JSONArray(result);
					if(jsonarray.length()!=0){
						
						for (int i = 0; i < jsonarray.length(); i++) {
							
							tempStatus = new StatusProfileDetails();
							JSONObject jsonobject = jsonarray.getJSONObject(i);
							
							tempStatus.setStatusId(jsonobject.getInt("Id"));
							tempStatus.setUserName(jsonobject.getString("UserName"));
							tempStatus.setFromServer(true);
							String tempStatusText = jsonobject.getString("PostText");
							if(tempStatusText!=null)
								tempStatus.setStatusText(tempStatusText);
							else
								tempStatus.setStatusText("");
							String profilePath = jsonobject.getString("UserProfilePicPath");
							String postPath = jsonobject.getString("PostImagePath");
							if (profilePath != null && profilePath != "")
								tempStatus.setImageProfilePath(profilePath);

							if (postPath != null && postPath != "")
								tempStatus.setImageStatusPath(postPath);
							
							tempStatus.setIsFriend(jsonobject.getInt("IsFriend"));
							tempStatus.setUserType(jsonobject.getInt("UserType"));
							tempStatus.setCommentsNo(jsonobject.getInt("NoOfComment"));
							tempStatus.setLikesNo(jsonobject.getInt("NoOfLikes"));
							int hisId = jsonobject.getInt("UserId");
							tempStatus.setUserId(hisId);
							tempStatus.setLiked(jsonobject.getBoolean("IsLikedByUser"));
							int id = jsonobject.getInt("OnFriendProfile");
							if (hisId != id) {
								tempStatus.setFriendId(id);
								tempStatus.setFriendName(jsonobject.getString("FriendName"));
								tempStatus.setFriendType(jsonobject.getInt("FriendType"));
								tempStatus.setFriendImageProfilePath(jsonobject.getString("FriendProfilePicPath"));
							}

							String dateStr = jsonobject.getString("CreateDate");

							dateStr = UtilityClass.createdDate(dateStr);
							tempStatus.setCreateDate(dateStr);

							UpdatedPosts.add(tempStatus);
						}
						
						// The refreshed posts follow the head list in the server's response order.
						// Any requested id the server does not return disappears from the feed
						// once the list is replaced.
						theBigList.addAll(UpdatedPosts);
						
						// Clearing and refilling the same list object keeps the adapter bound to
						// it, and no new adapter is needed.
						status_home_details.clear();
						status_home_details.addAll(theBigList);
						home_status_list.notifyDataSetChanged();
						ll.setVisibility(View.GONE);
						loadingMore = true;
					}else{
						// An empty array leaves the feed as the new-posts task left it, including
						// its reversed top section.
						loadingMore = false;
						ll.setVisibility(View.GONE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.v("ErrorUpdatePost", String.valueOf(result));
			}
			dialog.dismiss();
		}
	}


	
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		
		Log.v("HomeVisability", menuVisible+"");
		
		if (menuVisible) {
			if (buttonsView != null) {
				buttonsView.setVisibility(LinearLayout.GONE);
				buttonsView.setVisibility(LinearLayout.VISIBLE);
				buttonsView.startAnimation(animUp);
			}
			if (dataLoader != null)
				dataLoader.writepostInHomeIsEnabled(true);
		} else {
			if (buttonsView != null) {
				buttonsView.startAnimation(animDown);
				buttonsView.setVisibility(LinearLayout.GONE);
			}
		}
		
	}


	/**
	 * Swaps in an updated post at the position of the first post with the same status id, keeping
	 * its place in the feed. If no id matches, nothing changes and the adapter is not notified.
	 */
	public void updateStatuslist(StatusProfileDetails thenewsatue)
	{
		int requireId = thenewsatue.getStatusId();
		StatusProfileDetails tempStatu;
		Iterator<StatusProfileDetails> status_profile_details_it = status_home_details.iterator();
		while(status_profile_details_it.hasNext()){

			tempStatu = status_profile_details_it.next();
			if(tempStatu.getStatusId()==requireId)
			{
				int position = status_home_details.indexOf(tempStatu);
				status_home_details.remove(position);
				status_home_details.add(position, thenewsatue);
				home_status_list.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * For each incoming post whose relation value is 1, every feed entry with the same status id
	 * is replaced by it. The incoming post takes over the create date already shown for that
	 * entry. Incoming posts with any other relation value are skipped. The adapter is notified
	 * once after all replacements.
	 */
	public void updatelistFromResult(ArrayList<StatusProfileDetails> thenewlist)
	{
		StatusProfileDetails tempStaue = null;
		StatusProfileDetails originalStatue = null;
		
		thenewlist.iterator();

		int requireId = 0;
		
		for (int j = 0; j < thenewlist.size(); j++ ) {

			tempStaue = thenewlist.get(j);
			int tempRelation = tempStaue.getIsFriend();
			requireId = tempStaue.getStatusId();
			if(tempRelation==1)
			{
				for(int i=0;i<status_home_details.size();i++){
					originalStatue = status_home_details.get(i);
					if(originalStatue.getStatusId()==requireId)
					{
						int position = status_home_details.indexOf(originalStatue);
						status_home_details.remove(position);
						status_home_details.add(position, tempStaue);
						tempStaue.setCreateDate(originalStatue.getCreateDate());
					}
				}
			}
		}
		home_status_list.notifyDataSetChanged();
	}
	
}
