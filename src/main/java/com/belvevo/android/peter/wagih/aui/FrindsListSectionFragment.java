/*
 * Shows friend requests followed by friends in one list inside a fragment that hides the
 * activity's button bar while visible. When the fragment becomes visible with an empty list,
 * GetFriendsRequest loads the requests and then chains GetAllMyFriends, which appends the friends
 * and sets the footer. The footer serves as progress spinner, empty-state message and retry
 * button. safeToStart is cleared when a requests load begins and set again at the end of
 * GetAllMyFriends.onPostExecute, and both setMenuVisibility and updateFriendsTab check it. The
 * host activity must implement FriendRequestsAndListListner; it receives this fragment on each
 * onStart and can call updateFriendsTab to reload.
 */
package com.belvevo.android.peter.wagih.aui;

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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.belvevo.android.peter.wagih.adapters.FriendListAndRequestsBaseAdapter;
import com.belvevo.android.peter.wagih.classes.FriendRequest;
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

public class FrindsListSectionFragment extends SherlockFragment{
	private LinearLayout buttonsView;
	/**
	 * Holds FriendRequest objects first and User objects after them, in the order the two tasks
	 * append them.
	 */
	ArrayList<Object> frinds_details_array;
	ListView list;
	private View fragmentView;
	private Animation animUp;
	private Animation animDown;
	private int userId;
	private String userPassword;
	private String userEmail;
	private SharedPreferences spref;
	private FriendListAndRequestsBaseAdapter frindsAdapter;
	/**
	 * False from the start of GetFriendsRequest until GetAllMyFriends finishes its onPostExecute.
	 */
	private boolean safeToStart = true;
	private View footerView;
	private FriendRequestsAndListListner dataLoader;
	public interface FriendRequestsAndListListner {
		public void friendsListFragmentSender(FrindsListSectionFragment o);
	}
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // This makes sure that the container activity has implemented
	    // the callback interface. If not, it throws an exception
	    try {
	        dataLoader = (FriendRequestsAndListListner) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implement OnArticleSelectedListener");
	    }
	}
	public void onActivityCreated (Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceSate){
		View rootView = inflater.inflate(R.layout.friendslist, container, false);
		rootView.setBackgroundColor(getResources().getColor(R.color.slide));
		// Looked up in the activity's layout, not this fragment's, so it can be null;
		// setMenuVisibility checks for that before animating it.
		buttonsView = (LinearLayout) getActivity().findViewById(R.id.layout_buttons);
		
		animUp = AnimationUtils.loadAnimation(getSherlockActivity(), R.anim.bottom_up);
	    animDown = AnimationUtils.loadAnimation(getSherlockActivity(), R.anim.bottom_down);
	    
	    spref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		userId = spref.getInt("UserId",-1);
		userEmail = spref.getString("UserMail","");
		userPassword = spref.getString("UserPassword","");
	    
		list = (ListView) rootView.findViewById(R.id.lv_request_list);
		frinds_details_array = new ArrayList<>();
		LayoutInflater inflaterView = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflaterView.inflate(R.layout.progresfooter, null, false);
		((Button)footerView.findViewById(R.id.btn_retry)).setVisibility(View.GONE);
		// The footer is added before setAdapter because older ListView versions reject
		// addFooterView once an adapter is set.
		list.addFooterView(footerView);
		// The footer starts hidden; GetFriendsRequest.onPreExecute makes it and its spinner
		// visible.
		footerView.setVisibility(View.INVISIBLE);
		footerView.findViewById(R.id.progress_footer).setVisibility(View.INVISIBLE);
		footerView.findViewById(R.id.tv_title).setVisibility(View.INVISIBLE);
		frindsAdapter = new FriendListAndRequestsBaseAdapter(getActivity(),frinds_details_array);
		list.setAdapter(frindsAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
			}});
		return rootView;
	}
	@Override
	public void onStart(){
		super.onStart();
		// Runs on every start, so after recreation the activity holds the current fragment
		// instance.
		dataLoader.friendsListFragmentSender(this);
	}
	public void updateFriendsTab(){
		// Does nothing until the first load from setMenuVisibility has set getFriendsTask, and
		// nothing while that task or its friends chain is running.
		if(getFriendsTask!=null && getFriendsTask.getStatus()==AsyncTask.Status.FINISHED && safeToStart){
			// Clearing first keeps requests and friends from being appended a second time on
			// reload.
			frinds_details_array.clear();
			frindsAdapter.notifyDataSetChanged();
			getFriendsTask = new GetFriendsRequest().execute("https://api.petsocial.example/PetSocialService.svc/GetAllFriendRequests/"+spref.getInt("UserId", 0));
		}
	}
	AsyncTask<String , Void , String> getFriendsTask;
	@Override
	public void setMenuVisibility(final boolean visible) {
		if (visible) {
			if (buttonsView!=null){
				// Visible means this page is shown, so the activity's button bar slides down and
				// is removed from layout; leaving the page brings it back.
				buttonsView.startAnimation(animDown);
				buttonsView.setVisibility(View.GONE);
			}
			// Fetches only while the list is empty and no load is running, so returning to the
			// page with data does not refetch. A result with no requests and no friends keeps the
			// list empty, so the fetch runs again on the next visit.
			if(frindsAdapter.getCount()==0 && frinds_details_array.isEmpty() && safeToStart){
				frinds_details_array.clear();
				frindsAdapter.notifyDataSetChanged();
				getFriendsTask = new GetFriendsRequest().execute("https://api.petsocial.example/PetSocialService.svc/GetAllFriendRequests/"+spref.getInt("UserId", 0));
			}
		}else{
			if (buttonsView!=null){
				buttonsView.setVisibility(View.VISIBLE);
				buttonsView.startAnimation(animUp);
			}
		}
	};
	private class GetFriendsRequest extends AsyncTask<String, Void, String>{
		/**
		 * Kept so the retry button repeats the exact URL; it is written in doInBackground and read
		 * only after onPostExecute.
		 */
		private String requestString;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			footerView.setVisibility(View.VISIBLE);
			footerView.findViewById(R.id.progress_footer).setVisibility(View.VISIBLE);
			footerView.findViewById(R.id.tv_title).setVisibility(View.INVISIBLE);
			((Button)footerView.findViewById(R.id.btn_retry)).setVisibility(View.GONE);
			safeToStart = false;
		}
		@Override
		protected String doInBackground(String ... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				requestString = uri[0];
				HttpGet request = new HttpGet(uri[0]);
				String authString = userEmail + ":" + userPassword;
				request.addHeader("Authorization", "Basic " + 
						Base64.encodeToString(authString.getBytes(),Base64.NO_WRAP).toString());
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
					
				}
			} catch (Exception e) {
			}
			return responseString;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null){
				try {
					JSONArray jsonarray = new JSONArray(result);
					// An empty requests array adds nothing, but the friends fetch below still
					// runs.
					if(jsonarray.length()==0){
					}else{
						FriendRequest friendRequest;
						for(int i=0;i<jsonarray.length();i++){
							JSONObject jsonobject = jsonarray.getJSONObject(i);
							friendRequest = new FriendRequest(spref.getInt("UserId", 0), jsonobject);
							frinds_details_array.add(friendRequest);
						}
					}
					// Friends are fetched only after the requests are appended, so they follow the
					// requests in the list; GetAllMyFriends refreshes the adapter for both.
					new GetAllMyFriends().execute("https://api.petsocial.example/PetSocialService.svc/GetAllMyFriends/"+spref.getInt("UserId", 0));
				} catch (JSONException e) {
					// On a parse error the friends fetch is not started.
					Log.e("Friendrequest",e.getMessage());
				}
			}
			else{
				// The retry button set below starts GetFriendsRequest again directly rather than
				// through updateFriendsTab, so it is not gated by safeToStart.
				footerView.setVisibility(View.VISIBLE);
				footerView.findViewById(R.id.progress_footer).setVisibility(View.GONE);
				((TextView)footerView.findViewById(R.id.tv_title)).setText("Check your Internet Connection and Try again");
				Button retry = ((Button)footerView.findViewById(R.id.btn_retry));
				retry.setVisibility(View.VISIBLE);
				retry.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						new GetFriendsRequest().execute(requestString);
					}});
			}
		}
		
	}
	private class GetAllMyFriends extends AsyncTask<String, Void, String>{
		private boolean haveNoRequest=false;
		private boolean hasNoFriend=false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Evaluated on the UI thread before any friends are appended, so it records whether
			// GetFriendsRequest added any requests.
			if (frinds_details_array.size()==0){
				haveNoRequest=true;
			}
		}
		@Override
		protected String doInBackground(String ... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				HttpGet request = new HttpGet(uri[0]);
				String authString = userEmail + ":" + userPassword;
				request.addHeader("Authorization", "Basic " + 
						Base64.encodeToString(authString.getBytes(),Base64.NO_WRAP).toString());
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
					
				}
			} catch (Exception e) {
				
			}
			return responseString;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(result!=null){
				try {
					ArrayList<Object> users;
					JSONArray jsonarray = new JSONArray(result);
					// Friends are collected in a local list and added in one addAll, so a parse
					// error partway through appends none of this response.
					users = new ArrayList<>();
					for(int i=0;i<jsonarray.length();i++){
						JSONObject jsonobject = jsonarray.getJSONObject(i);
						User user = new User(jsonobject);
						// Every loaded friend is marked with friend state 1.
						user.setIsFriend(1);
						users.add(user);
					}
					frinds_details_array.addAll(users);
					if(users.size()==0)
						hasNoFriend = true;
					// Example: 0 requests and 0 friends gives size 0, which shows the empty-state
					// message; 2 requests and 0 friends gives size 2, which hides the footer.
					if(frinds_details_array.size()!=0){
						frindsAdapter.notifyDataSetChanged();
						footerView.setVisibility(View.GONE);
						footerView.findViewById(R.id.progress_footer).setVisibility(View.GONE);
						footerView.findViewById(R.id.tv_title).setVisibility(View.GONE);
					}else{
						footerView.setVisibility(View.VISIBLE);
						footerView.findViewById(R.id.progress_footer).setVisibility(View.INVISIBLE);
						((TextView)footerView.findViewById(R.id.tv_title)).setText("You have no friend requests or friends.");
						footerView.findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					Log.e("ErrorSearchResult",e.getMessage());
				}
			}else{
				// The requests already read are shown; retry reloads requests and friends.
				frindsAdapter.notifyDataSetChanged();
				footerView.findViewById(R.id.progress_footer).setVisibility(View.GONE);
				((TextView)footerView.findViewById(R.id.tv_title)).setText("Check your Internet Connection and Try again");
				footerView.findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
				Button retry = ((Button)footerView.findViewById(R.id.btn_retry));
				retry.setVisibility(View.VISIBLE);
				retry.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						// By the time the button is clicked safeToStart is true and getFriendsTask
						// has finished, so updateFriendsTab clears the list and reloads both
						// requests and friends.
						updateFriendsTab();
					}});
			}
			// Restored on every path of this method, including a parse error, which lets
			// updateFriendsTab and setMenuVisibility start a new load.
			safeToStart = true;
		}
		
	}
}
