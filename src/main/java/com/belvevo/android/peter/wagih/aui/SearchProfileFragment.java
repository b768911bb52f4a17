/*
 * Shows another user's profile page inside the host activity: it swaps the action bar to a custom
 * top bar, then builds a list whose header holds the picture, name, friendship button and dog
 * strip, and whose footer is a progress row. The list is filled by AsyncTask inner classes, each
 * sending an HTTP GET with a Basic Authorization header made from the stored email and password.
 * Their results go, on the UI thread, into the shared lists behind the dog and post adapters. Post
 * pages are gated by loadingMore: a request clears it, and a non-empty page records LastPostId and
 * sets it again. onAttach requires the activity to implement OtherProfileListener, and onDestroy
 * puts the saved action bar view back.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.devsmart.android.ui.HorizontalListView;
import com.belvevo.android.peter.wagih.adapters.DoglistbaseAdapterProfile;
import com.belvevo.android.peter.wagih.adapters.StatusProfileListBaseAdapter;
import com.belvevo.android.peter.wagih.classes.Dogdetails;
import com.belvevo.android.peter.wagih.classes.StatusProfileDetails;
import com.belvevo.android.peter.wagih.classes.User;
import com.belvevo.android.peter.wagih.classes.UtilityClass;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.slidingmenu.lib.SlidingMenu;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProfileFragment extends SherlockFragment{
	
	// main elements to get layout objects.
	TextView userName;
	CircularImageView img_ProfilePic;
	/**
	 * Backing list of the posts adapter; the paging task, updateStatuslist and InsertNewStatue all
	 * change it, then notify profile_status_list.
	 */
	ArrayList<StatusProfileDetails> status_profile_details;
	StatusProfileListBaseAdapter profile_status_list;
	DoglistbaseAdapterProfile dog_adapter;
	UtilityClass uc;
	ListView lv_status;
	RelativeLayout doglist;
	EditText writeAPost;
	String id;
	// instances from classes to use them in the fragment
	User userData;
	StatusProfileDetails tempStatus;
	Dogdetails dogsdata;
	SlidingMenu menu;
	/**
	 * Category picks the picture border colour in onCreateView: 0 for owner, 1 for vet, anything
	 * else for kennel.
	 */
	int myId,otherUserId, Category;
	/**
	 * File name appended to the thumbnail folder URL when the header picture is loaded.
	 */
	private String imagePath;
	private Menu optionMenu;
	/**
	 * The host's action bar, which this fragment reconfigures; oldView keeps the custom view it
	 * showed before, so onDestroy can restore it.
	 */
	private ActionBar overridenActionBar;
	private Drawable menues;
	/**
	 * Set in onAttach; onStart and onDestroy call it without a null check, so the fragment must be
	 * attached to an implementing activity first.
	 */
	private OtherProfileListener otherProfilePageListener;
	private View rootView;
	// layout objects.
	private Button addFriendButton,messageMe;
	private TextView textName,friendRequestSent;
	private View oldView;
	/**
	 * Credentials read from default preferences; every task joins them as "email:password" for its
	 * Authorization header, with "" when a key is missing.
	 */
	private SharedPreferences spref;
	private String userEmail;
	private String userPassword;
	 HorizontalListView hlv_dog_list;
	 private ArrayList<Dogdetails> dogsitemlist;
	 /**
	  * Friendship state from the arguments; it decides the header button and whether posts load,
	  * and the friend tasks set it to 2 or 4 after a successful call.
	  */
	 private int friendShiP;
	 private GetDogsData getDogsData;
	 private String otherUserName;
	 /**
	  * ff is the list footer (spinner plus text) and ll the header; both are inflated in
	  * onCreateView and reused by the paging task.
	  */
	 private View ff;
	 View ll;
	
	
	/**
	 * LastPostId is the id of the last post in status_profile_details, used as the cursor in the
	 * next page URL.
	 */
	public int getLastPostId() {
		return LastPostId;
	}

	public void setLastPostId(int lastPostId) {
		LastPostId = lastPostId;
	}

	/**
	 * True only after a non-empty page has arrived and before the next request starts; the scroll
	 * listener asks for more only while it is true.
	 */
	public boolean isLoadingMore() {
		return loadingMore;
	}

	public void setLoadingMore(boolean loadingMore) {
		this.loadingMore = loadingMore;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {	
		// Cleared while this page shows and set back only in onDestroy, when the host's original
		// bar view is restored.
		HostActivity.FREE_TO_OPEN=false;
		overridenActionBar = getSherlockActivity().getSupportActionBar();
		// Must be saved before setCustomView replaces it, or onDestroy would have nothing to put
		// back.
		oldView = overridenActionBar.getCustomView();
		
		overridenActionBar.setCustomView(R.layout.default_top_bar);
		textName = (TextView) overridenActionBar.getCustomView().findViewById(R.id.tv_title);
		// Keeps the scroll listener from requesting a page before the first one has arrived.
		setLoadingMore(false);
		menues = this.getResources().getDrawable(R.drawable.defaulticon);
		overridenActionBar.setLogo(menues);
		overridenActionBar.setDisplayHomeAsUpEnabled(true);
		overridenActionBar.setDisplayShowTitleEnabled(true);
		overridenActionBar.setDisplayUseLogoEnabled(true);
		overridenActionBar.setDisplayShowTitleEnabled(true);
		overridenActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		final View rootView = inflater.inflate(R.layout.profilepage, container, false);
		
		spref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");
		
		lv_status=(ListView)rootView.findViewById(R.id.lv_status_profile);
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		// Header and footer are added before setAdapter runs in the finally block below, because
		// older platform versions of ListView reject headers added after an adapter is set.
		ll = layoutInflater.inflate(R.layout.other_profile_header_with_nopost, null, false);
		ff = layoutInflater.inflate(R.layout.progresfooter, null, false);
		// The footer spinner shows until the first posts result, which hides it or replaces it
		// with a message.
		ff.setVisibility(View.VISIBLE); 
		lv_status.addHeaderView(ll);
		lv_status.addFooterView(ff);
		
		img_ProfilePic=(CircularImageView) ll.findViewById(R.id.img_profilepic);
		userName=(TextView) ll.findViewById(R.id.tv_profileName);
		// Expected keys are OtherUserId, OtherImagePath, OtherCategory, OtherUserName and
		// FriendshipStatue; missing ints fall back to -1, 0 and 0.
		Bundle b = getArguments();
		// for filling data of the friend page
		if(b!=null){
			setOtherUserId(b.getInt("OtherUserId",-1));
			setImagePath(b.getString("OtherImagePath"));
			setCategory(b.getInt("OtherCategory",0));
			otherUserName=b.getString("OtherUserName");
			// Missing FriendshipStatue gives 0, which matches no header branch below and skips
			// loading posts.
			friendShiP=b.getInt("FriendshipStatue");
			Log.v("DataReciver",""+b.getInt("OtherUserId",-1)+" "+b.getString("OtherImagePath")+" "+
					b.getInt("OtherCategory",0)+" "+
					b.getString("OtherUserName"));
		}else{
			Log.e("DataReciver","No dataaaaaaaa");
		}
		//////// configs of authnantication 
		
		spref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");
		
		img_ProfilePic=(CircularImageView) ll.findViewById(R.id.img_profilepic);
		userName=(TextView) ll.findViewById(R.id.tv_profileName);
		
		userName.setText(otherUserName);
		textName.setText(otherUserName);
		// Example: OtherCategory 1 gives the vet border colour; 5 falls to the else branch and
		// gives the kennel colour.
		if(getCategory()==0){// if for owner
			img_ProfilePic.setBorderColor(getResources().getColor(R.color.owner_color));
		}else if(getCategory()==1){// if for vet
			img_ProfilePic.setBorderColor(getResources().getColor(R.color.vet_color));
		}else{ // else for kennel
			img_ProfilePic.setBorderColor(getResources().getColor(R.color.kennel_color));
		}
		
		// Picasso loads the thumbnail asynchronously and shows image_break_load if the request
		// fails.
		Picasso.with(getSherlockActivity())
		  .load("http://dogstalk.dogstalk.mobi/UploadFiles/resized/Thumb/"+getImagePath())
		  .error(R.drawable.image_break_load)
		  .into(img_ProfilePic);
		
		addFriendButton = (Button) ll.findViewById(R.id.imgbtn_addfriend_profile);
		addFriendButton.setTextColor(getResources().getColor(R.color.white));
		friendRequestSent = (TextView) ll.findViewById(R.id.friend_request_already_sent);
		// 4 shows a white Follow Me button, 1 a Friend button with black text, 2 the request-sent
		// label with the button hidden; any other value leaves both as the layout defines them.
		if(	friendShiP  == 4){
			addFriendButton.setVisibility(View.VISIBLE);
			addFriendButton.setBackgroundResource(R.drawable.btn_follow_me_shape);
			addFriendButton.setText("Follow Me");
			addFriendButton.setTextColor(getResources().getColor(R.color.white));
			friendRequestSent.setVisibility(View.INVISIBLE);
		}else if(friendShiP==1){
			addFriendButton.setVisibility(View.VISIBLE);
			addFriendButton.setBackgroundResource(R.drawable.btn_friend_shape);
			addFriendButton.setText("Friend");
			addFriendButton.setTextColor(getResources().getColor(R.color.black));
			friendRequestSent.setVisibility(View.INVISIBLE);
		}else if(friendShiP == 2){
			friendRequestSent.setVisibility(View.VISIBLE);
			addFriendButton.setVisibility(View.INVISIBLE);
		}
		// In state 4 a click sends a friend request; in any other state it opens a popup with
		// message and unfriend choices.
		addFriendButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				//add a friend request
				if(friendShiP == 4){
					AddFriendRequest task = new AddFriendRequest(addFriendButton,friendRequestSent);
					// Path segments are this user's id from preferences (-1 if absent) and the
					// other user's id.
					task.execute(new String[]{"https://dogstalk.dogstalk.mobi/DogsTalkService.svc/AddFriendRequest/"+
					spref.getInt("UserId", -1)+"/"+
							getOtherUserId()});
				}else{
					// show some options on click
					//on menue item click 
						PopupMenu popup = new PopupMenu(((HostActivity) getActivity()), addFriendButton);
						android.view.MenuInflater inflater = popup.getMenuInflater();
						inflater.inflate(R.menu.other_profile_menue, popup.getMenu());
						//registering popup with OnMenuItemClickListener
						popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {
							switch(item.getItemId()){
							case  R.id.message_me:
								Intent messageActivity = new Intent(getActivity(),MessagePageDialogActivity.class);
								messageActivity.putExtra("OtherId", getOtherUserId());
								messageActivity.putExtra("OtherName", getUserName().getText().toString());
								startActivity(messageActivity);
								break;
							case  R.id.unfriend:
								UnfriendFriendRequest task = new UnfriendFriendRequest(addFriendButton,friendRequestSent);
								task.execute(new String[]{"https://dogstalk.dogstalk.mobi/DogsTalkService.svc/RemoveFriend/"+
											spref.getInt("UserId", -1)+"/"+
													getOtherUserId()});
								break;
							default:
								break;
							}
								// Returning true marks each popup item, handled or not, as
								// consumed.
								return true;
							}
						});

						popup.show();
				}
			}
		});
		// Any exception while setting up the dog strip is swallowed; the finally block still
		// attaches the click listener.
		try {
			hlv_dog_list=(HorizontalListView) ll.findViewById(R.id.lvItems);
			
			dogsitemlist = new ArrayList<Dogdetails>();
			dog_adapter= new DoglistbaseAdapterProfile(getActivity(),dogsitemlist);
			// The adapter receives the profile owner's id, which here is the other user.
			dog_adapter.setOwnerId(getOtherUserId());
			hlv_dog_list.setAdapter(dog_adapter);
			getDogsData = new GetDogsData();
			 // Both lists are new at this point, so the check passes on each onCreateView and one
			 // dog request is sent per view creation.
			 if(dogsitemlist.isEmpty() && dog_adapter.getCount()==0){
					// fill the data here from the service.	
						getDogsData.execute(new String[]{"https://dogstalk.dogstalk.mobi/DogsTalkService.svc/GetAllDogsByUserId/"+otherUserId});
					
				}
			 
			
		} catch (Exception e) {
			
		}
		finally{
			// Tapping a dog opens DogProfile with that dog's JSON text and Mine set to false.
			hlv_dog_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			        switch (a.getId()) {
			        case R.id.lvItems:
			            Object o = hlv_dog_list.getItemAtPosition(position);
			            Dogdetails obj_itemDetails = (Dogdetails)o;
			            Intent n = new Intent(getActivity(), DogProfile.class);
			    		n.putExtra("DogObject",obj_itemDetails.getDogObject().toString());
						n.putExtra("Mine", false);
			    		startActivity(n);
			            
			        break;
			        }
			    }
			});
		}
		
		
		
		// Created before the first posts task starts and before the adapter, so the task's
		// onPostExecute, which runs after onCreateView returns, finds both in place.
		status_profile_details=new ArrayList<StatusProfileDetails>();
		try{
			// Posts load only in state 1; the first page uses fisrtPostId 0 and limit 8, while
			// later pages use LastPostId and a size of 10.
			if(friendShiP	==1){
				new  GetPostsDataSunchronized().execute(new String[]{"https://dogstalk.dogstalk.mobi/DogsTalkService.svc/GetMoreOfMyPostsByUserId/"+
						otherUserId+"/"+fisrtPostId+"/"+limit});
			}else{
				Toast.makeText(getActivity(), "You must be Friend to view other's posts", Toast.LENGTH_LONG).show();
			}
			
			// onScroll fires many times while the list moves; because onPreExecute clears
			// loadingMore at once, only one page request is open at a time.
			lv_status.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Counts include the header and footer rows. Example: 8 posts give
					// totalItemCount 10; with firstVisibleItem 3 and visibleItemCount 7, l is 10,
					// so a page is requested if loadingMore is set.
					int l = visibleItemCount + firstVisibleItem;
					if (l >= totalItemCount && isLoadingMore()) {
						if(friendShiP==1){
							new  GetPostsDataSunchronized().execute(new String[]{"https://dogstalk.dogstalk.mobi/DogsTalkService.svc/GetMoreOfMyPostsByUserId/"+
									otherUserId+"/"+LastPostId+"/"+"10"});
						}

					}
				};
			});
			
		}
		catch (Exception e) {
			
		}
		finally {
			// Done in finally so the adapter is set even if registering the scroll listener
			// throws.
			profile_status_list = new StatusProfileListBaseAdapter(getActivity(),
					status_profile_details,this);
			lv_status.setAdapter(profile_status_list);
			lv_status.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			        switch (a.getId()) {
			        case R.id.lvItems:
			            Object o = lv_status.getItemAtPosition(position);
			            StatusProfileDetails obj_itemDetails = (StatusProfileDetails)o;
			            Toast.makeText(getActivity(), ""+obj_itemDetails.getStatusId(), Toast.LENGTH_LONG).show();
			        break;
			        }
			    }
			});
		}
		
		// The message screen gets the other user's id and the name shown in the header.
		messageMe=(Button) ll.findViewById(R.id.imgbtn_messageme_profile);
		messageMe.setVisibility(View.VISIBLE);
		messageMe.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {

				Intent messageActivity = new Intent(getActivity(),MessagePageDialogActivity.class);
				messageActivity.putExtra("OtherId", getOtherUserId());
				messageActivity.putExtra("OtherName", getUserName().getText().toString());
				startActivity(messageActivity);
			}
			
		});
		if(getOtherUserId()!=(spref.getInt("UserId", -1))){
			messageMe.setVisibility(View.VISIBLE);
		}
		// Makes onCreateOptionsMenu run, which clears the host's items while this page shows.
		setHasOptionsMenu(true);
		Button infoButton = (Button)rootView.findViewById(R.id.btn_info_userprofile);
		infoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Fetches the profile JSON and, on success, GetData opens UserInfo with it.
				new GetData().execute(new String[]{"https://dogstalk.dogstalk.mobi/DogsTalkService.svc/GetProfileData/"
						+otherUserId});
				
			}
		});
		
		Button galleryButton = (Button)rootView.findViewById(R.id.btn_photos_userprofile);
		galleryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Gallery and friends dialogs both receive the other user's id; the friends dialog
				// also gets the name.
				GalleryDialogFragment likepage  = new GalleryDialogFragment();
				Bundle b = new Bundle();
				b.putInt("OtherId", getOtherUserId());
				likepage.setArguments(b);
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				likepage.show(fragmentManager, "gallery_fragment");
			}
		});
		
		Button friendsButton = (Button)rootView.findViewById(R.id.btn_friends_userprofile);
		friendsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MenuSliderFrindsListFragment likepage  = new MenuSliderFrindsListFragment();
				Bundle b = new Bundle();
				b.putInt("OtherId", getOtherUserId());
				b.putString("OtherName", getOtherUserName());
				likepage.setArguments(b);
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				likepage.show(fragmentManager, "friend_fragment");
			}
		});
		
		
		return rootView;
	}

	public String getOtherUserName() {
		return otherUserName;
	}

	public void setOtherUserName(String otherUserName) {
		this.otherUserName = otherUserName;
	}

	@Override
	public void onStart() {
		super.onStart();
		// onAttach runs before onStart, so the listener is already set here.
		otherProfilePageListener.isOpen(true);
	}
	
	
	
	/**
	 * Shows a modal progress dialog while the profile JSON loads, then starts UserInfo with the
	 * raw body. The dialog is built when the task is constructed, so the task must be created
	 * while the fragment is attached.
	 */
	private class GetData extends AsyncTask<String,Void,String>{


		private String myProplem;
		
		private int  myType;
		ProgressDialog dialog = new ProgressDialog(getSherlockActivity());
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			dialog.setMessage("Gathering "+otherUserName+"'s info, please wait...");
			dialog.setCancelable(false);
			dialog.show();
		}
		
		@Override
		protected String doInBackground(String... uri) {
			// this instace provides a simple way to deal with the iteraction with the data
			HttpClient httpclient = new DefaultHttpClient();
			// object for setting the responce
			HttpResponse response;
			// this strin will carry the value of the entity.
			String responseString = null;
			try {
				  HttpGet request = new HttpGet(uri[0]);
				  // NO_WRAP keeps the encoded credentials on one line; the DEFAULT flag adds line
				  // breaks, which would split the header value.
				  String ax = userEmail + ":" + userPassword;
				  request.addHeader("Authorization", "Basic " + Base64.encodeToString(ax.getBytes(),Base64.NO_WRAP).toString());
				  response = httpclient.execute(request);
				  StatusLine statusLine = response.getStatusLine();
				  // Only a 200 response keeps a body; any other status closes the content stream
				  // and leaves the result null.
				  if(statusLine.getStatusCode() == HttpStatus.SC_OK){
				      ByteArrayOutputStream out = new ByteArrayOutputStream();
				      response.getEntity().writeTo(out);
				      responseString = out.toString();
				      out.close();
				   
				   // checks that the response is valid JSON
				      if(responseString != null){
				    	  // The parse only checks the body; a JSONException is logged after
				    	  // responseString is already set, so a non-object body still reaches
				    	  // onPostExecute and is passed on.
				    	  JSONObject jobject = new JSONObject(responseString);
				      } 
				  } else{
				      //Closes the connection.
				      response.getEntity().getContent().close();
				      myProplem = "Check your Internet Connection and try again.";
				  }
			} catch (ClientProtocolException e) {
				myProplem = "Check your Registeration Info and try again.";

			    Log.v("ClientProtocolException", e.getMessage());

	        } catch (IOException e) {
	        	myProplem = "Check your Internet Connection and try again.";
	        	Log.v("IOException", e.getMessage());
	        } catch (JSONException e) {
				Log.v("hvdjhvjh",e.getMessage());
			}
			
			return responseString;
		}
		
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			// A null result covers every failure above except the JSON one, and gives a toast
			// instead of opening UserInfo.
			if(result != null){
				Intent n = new Intent(getActivity(),UserInfo.class);
				n.putExtra("OtherData", result);
				n.putExtra("OtherName", otherUserName);
				startActivity(n);
				
			}else{
				Toast.makeText(getActivity(), "Something went wrong, check your internet connection and try again.", Toast.LENGTH_LONG).show();

			}
			
			// Dismissed on both branches, so the non-cancelable dialog never stays up after the
			// task ends.
			dialog.dismiss();
		}
		
	}
	

	public int getOtherUserId() {
		return otherUserId;
	}

	public void setOtherUserId(int otherUserId) {
		this.otherUserId = otherUserId;
	}

	public TextView getUserName() {
		return userName;
	}

	public void setUserName(TextView userName) {
		this.userName = userName;
	}

	public int getCategory() {
		return Category;
	}

	public void setCategory(int category) {
		Category = category;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * onAttach runs before onCreate, so getActivity is available to read the preferences here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		spref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");
	}

	/**
	 * PNG is lossless, so the 100 quality value is ignored; DEFAULT Base64 output contains line
	 * breaks.
	 */
	public String BitMapToString(Bitmap bitmap){
		ByteArrayOutputStream baos=new  ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte [] b=baos.toByteArray();
		String temp=Base64.encodeToString(b, Base64.DEFAULT);
		return temp;
	}
	
	/**
	 * Returns null when the text isn't valid Base64 (decode throws) or the bytes aren't an image
	 * (decodeByteArray returns null).
	 */
	public Bitmap StringToBitMap(String encodedString){
        try{
            byte [] encodeByte=Base64.decode(encodedString,Base64.DEFAULT);
            Bitmap bitmap=BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        }catch(Exception e){
            e.getMessage();
            return null;
        }
    }
	
	/**
	 * Appends at the end of the list; InsertNewStatue adds at the top instead. Neither changes
	 * LastPostId.
	 */
	public void updateStatuslist(ArrayList<StatusProfileDetails>  thenewlist){
		status_profile_details.addAll(thenewlist); 
		profile_status_list.notifyDataSetChanged();
}
    
    public void updatedoglist(ArrayList<Dogdetails>  thenewlist){
    	dogsitemlist.addAll(thenewlist); 
    	dog_adapter.notifyDataSetChanged();
}
	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);
	}
	
	/**
	 * Up calls onDestroy directly; because the view still exists, that call commits a transaction
	 * that removes the fragment.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
			switch (item.getItemId()) {
			case android.R.id.home: 
				onDestroy() ; 
				break;
			default:
				return super.onOptionsItemSelected(item);
			}
			return true;
		}
	
	/**
	 * Lets other classes close the page through the same onDestroy path as the Up button.
	 */
	public void RemoveAtounce(){
		onDestroy() ;
	}

	public static HashMap<String, Object> ownerData;
	/**
	 * otherUserId is filled from the arguments only in onCreateView, which runs later, so the id
	 * sent here is whatever setOtherUserId set beforehand, or 0.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
            otherProfilePageListener = (OtherProfileListener) activity;
            otherProfilePageListener .otherProfileFragmentSender(this,otherUserId);
            otherProfilePageListener.isVisible(true);
        } catch (ClassCastException e) {
            // The original exception is replaced by a new one with this message, so a
            // non-implementing host fails right at attach.
            throw new ClassCastException(activity.toString()
                    + " must implement OnArticleSelectedListener");
        }
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Called by hand (Up, a tab) while shown, it takes itself out; the manager calls it after the
		// view is gone, when it is leaving already and a destroyed activity takes no transaction
		if (getView() != null) getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
		
		// When onDestroy is called by hand, the manager calls it again after removal, so these
		// restore and listener steps run twice with the same saved view.
		overridenActionBar.setCustomView(oldView);
		// Only when the saved view is the host's original bar is the main bar look restored and
		// FREE_TO_OPEN set; otherwise only the previous custom view comes back.
		if(oldView == ((HostActivity) getActivity()).getOriginalView()){
			overridenActionBar.setDisplayShowCustomEnabled(true);
			overridenActionBar.setHomeButtonEnabled(true);
			overridenActionBar.setDisplayShowTitleEnabled(false);
			overridenActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));
			menues = this.getResources().getDrawable(R.drawable.menu);
			overridenActionBar.setLogo(menues);
			overridenActionBar.setDisplayUseLogoEnabled(true);
			overridenActionBar.setDisplayHomeAsUpEnabled(true);
			HostActivity.FREE_TO_OPEN=true;

		}
		otherProfilePageListener.isVisible(false);
	    setHasOptionsMenu(false);
		otherProfilePageListener.isOpen(false);
	}
	

	/**
	 * Clearing the menu hides every action item while this page shows; the reference is kept so
	 * onDestroyOptionsMenu can close it.
	 */
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		optionMenu = menu;
		menu.clear();

	}
	@Override
	public void onDestroyOptionsMenu(){
		super.onDestroyOptionsMenu();
		optionMenu.close();
	}

	/**
	 * otherProfileFragmentSender is called once in onAttach; isVisible(true) in onAttach and
	 * isVisible(false) in onDestroy; isOpen(true) in onStart and isOpen(false) in onDestroy.
	 */
	public interface OtherProfileListener{
		void otherProfileFragmentSender(SearchProfileFragment fragment, int id);
		void isVisible(boolean visible);
		public  void isOpen(                boolean open);
	}
	
	String tempText ="";
	int Pick_Image=0;
	String selecetedImagePath ="";
	String urlPost = "https://dogstalk.dogstalk.mobi/DogsTalkService.svc/PostInFriendWall/";
	String uploadedImagePath ="";
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Puts a new post at index 0 so it shows first, above the paged posts.
	 */
	public void InsertNewStatue(StatusProfileDetails temp){
		
		status_profile_details.add(0, temp);
		profile_status_list.notifyDataSetChanged();
	}
	int start=0;
	/**
	 * limit and fisrtPostId shape only the first page request; later pages use LastPostId and 10.
	 */
	int limit=8;
	int fisrtPostId=0;
	int LastPostId = 0;
	public boolean loadingMore=false;
	 /**
	  * Fetches the user's dogs as a JSON array; one Dogdetails is built per element, and the whole
	  * batch is added to the adapter's list in onPostExecute.
	  */
	 public class GetDogsData  extends AsyncTask<String, Void, Void>{
			// read in the background, handed to the adapter's list on the UI thread
			private ArrayList<Dogdetails> dogs = new ArrayList<Dogdetails>();

			@Override
			protected Void doInBackground(String... uri) {
				// this instace provides a simple way to deal with the iteraction with the data
				HttpClient httpclient = new DefaultHttpClient();
				// object for setting the responce
				HttpResponse response;
				// this strin will carry the value of the entity.
				String responseString = null;
				try {
					  HttpGet request = new HttpGet(uri[0]);
					  String ax = userEmail + ":" + userPassword;
					  request.addHeader("Authorization", "Basic " + Base64.encodeToString(ax.getBytes(),Base64.NO_WRAP).toString());
					  response = httpclient.execute(request);
					  StatusLine statusLine = response.getStatusLine();
					  if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					      ByteArrayOutputStream out = new ByteArrayOutputStream();
					      response.getEntity().writeTo(out);
					      responseString = out.toString();
					      out.close();
					   
					   // Store the dogs of the user.
					      
					      if(responseString != null){
					    	  // If an element fails to parse, the loop stops there; dogs built
					    	  // before it stay in the batch and are still shown. Example: a bad
					    	  // third element leaves two dogs.
					    	  JSONArray jsonarray = new JSONArray(responseString);
					    	  for (int i = 0; i < jsonarray.length(); i++) {
					    	        Log.v("Dog",jsonarray.getJSONObject(i).toString());
					    	    dogsdata=new Dogdetails(jsonarray.getJSONObject(i));
					    	    dogs.add(dogsdata);
					    	   }
		 					   
					      } 
					  } else{
					      //Closes the connection.
					      response.getEntity().getContent().close();
					  }
				} catch (ClientProtocolException e) {

		        } catch (IOException e) {

		        } catch (JSONException e) {
					e.printStackTrace();
				}
				// Every failure is swallowed here, so a failed request just adds nothing to the
				// strip.
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result){
		        super.onPostExecute(result);
		        dogsitemlist.addAll(dogs);
		        dog_adapter.notifyDataSetChanged();
			}
		}
	 

	 
	 /**
	  * Loads one page of the other user's posts and appends it; onPreExecute closes the paging
	  * gate and shows the footer spinner before the request starts.
	  */
	 private class GetPostsDataSunchronized  extends AsyncTask<String, Void, String>{

			@Override
			protected void onPreExecute(){
				super.onPreExecute();
				setLoadingMore(false);
				ff.setVisibility(View.VISIBLE);
			}
			
			@Override
			protected String doInBackground(String... uri) {
				// this instace provides a simple way to deal with the iteraction with the data
				HttpClient httpclient = new DefaultHttpClient();
				// object for setting the responce
				HttpResponse response;
				// this strin will carry the value of the entity.
				String responseString = null;
				try {
					  HttpGet request = new HttpGet(uri[0]);
					  String ax = userEmail + ":" + userPassword;
					  request.addHeader("Authorization", "Basic " + Base64.encodeToString(ax.getBytes(),Base64.NO_WRAP).toString());
					  response = httpclient.execute(request);
					  StatusLine statusLine = response.getStatusLine();
					  if(statusLine.getStatusCode() == HttpStatus.SC_OK){
						  
					      ByteArrayOutputStream out = new ByteArrayOutputStream();
					      response.getEntity().writeTo(out);
					      responseString = out.toString();
					      Log.v("ResultInBack", responseString);
					      out.close();
					   
					  } else{
					      //Closes the connection.
					      response.getEntity().getContent().close();
					  }
				} catch (Exception e) {
					Log.v("ProfileStatusListException2", e.toString());
				}
				
				return responseString;
			}
			
			@Override
			protected void onPostExecute(String result){
				super.onPostExecute(result);
				if(result != null){
					try {
						// Storing posts in Object
						Log.v("Response", result);
						// Each element becomes a StatusProfileDetails added at the end of
						// status_profile_details, in the order the server sends them.
						JSONArray jsonarray = new JSONArray(result);
						if(jsonarray.length()!=0){
							
							for (int i = 0; i < jsonarray.length(); i++) {
								tempStatus=new StatusProfileDetails();
		    				    JSONObject jsonobject = jsonarray.getJSONObject(i);
		    				    tempStatus.setStatusId(jsonobject.getInt("Id"));
		    				    tempStatus.setUserName(jsonobject.getString("UserName"));
		    				    String tempStatusText=jsonobject.getString("PostText");
		    				    if(tempStatusText!=null){
		    				    	tempStatus.setStatusText(tempStatusText);
		    				    }
		    				    else{
		    				    	tempStatus.setStatusText("");

		    				    }
							    String profilePath = jsonobject.getString("UserProfilePicPath");
							    String postPath = jsonobject.getString("PostImagePath");
							    if(profilePath!=null && profilePath!="" ){
							    	tempStatus.setImageProfilePath(profilePath);
							    }
							    if(postPath!=null && postPath!="" ){
							    	tempStatus.setImageStatusPath(postPath);
							    }
							    tempStatus.setUserType(jsonobject.getInt("UserType")); // userType
							    tempStatus.setCommentsNo(jsonobject.getInt("NoOfComment"));
							    tempStatus.setLikesNo(jsonobject.getInt("NoOfLikes"));
							    int hisId = jsonobject.getInt("UserId");
							    tempStatus.setUserId(hisId); // user Id
							    int id=jsonobject.getInt("OnFriendProfile");
							    // the post was written on another user's profile
							    if(hisId !=id){
								    tempStatus.setFriendId(id);
								    tempStatus.setFriendName(jsonobject.getString("FriendName"));
								    tempStatus.setFriendType(jsonobject.getInt("FriendType"));
								    tempStatus.setFriendImageProfilePath(jsonobject.getString("FriendProfilePicPath"));
							    }
							    tempStatus.setLiked(jsonobject.getBoolean("IsLikedByUser"));
							    tempStatus.setCreateDate(UtilityClass.createdDate(jsonobject.getString("CreateDate")));
							    status_profile_details.add(tempStatus);
							}
							// The cursor becomes the id of the last post in the whole list.
							// Example: a page with ids 50 down to 43 sets LastPostId to 43, so the
							// next URL ends in /43/10.
							setLastPostId(status_profile_details.get(status_profile_details.size()-1).getStatusId()); // the last id 
							
							profile_status_list.notifyDataSetChanged();
							if (ff!=null)
								ff.setVisibility(View.GONE);
							// The gate reopens only after a non-empty page, so an empty or failed
							// page stops further scroll requests.
							setLoadingMore(true);
					}else{
						// An empty array always has fewer than 10 items; loadingMore stays false
						// and the footer swaps its spinner for an end-of-posts text.
						if(jsonarray.length()<10){
							setLoadingMore(false);
							if(ff!=null){
								ff.setVisibility(View.VISIBLE);
								ProgressBar  pb = (ProgressBar) ff.findViewById(R.id.progress_footer);
								pb.setVisibility(View.GONE);
							    TextView txv =(TextView) ff.findViewById(R.id.tv_title);
							    txv.setText("There are no earlier posts...");
							}
							
						}
					}
				}
					catch (JSONException e) {

						// A parse error mid-page keeps the posts already added but skips notify
						// and leaves loadingMore false, so paging stops.
						e.printStackTrace();
					}
				
			}else{
				// A null result leaves the gate closed and turns the footer into a retry message
				// without a spinner.
				setLoadingMore(false);
				
				if (ff!=null){
					ff.setVisibility(View.VISIBLE);
					ProgressBar  pb = (ProgressBar) ff.findViewById(R.id.progress_footer);
					pb.setVisibility(View.GONE);
				    TextView txv =(TextView) ff.findViewById(R.id.tv_title);
				    txv.setText("Check your Internet Connection and Try again");
				}
				
	    	}

		}
			
		}
	 
	 /**
	  * Sends a friend request with the header button disabled for the duration; the button is
	  * enabled again whatever the outcome.
	  */
	 class AddFriendRequest extends AsyncTask<String, Void, String>{
		 
		 private WeakReference<Button> addButtonWeakRefrence;
		 private WeakReference<TextView> tvWeakRefrence;
		private TextView textView;
		private Button addButton;
		
		public AddFriendRequest(Button add,TextView tv){
			addButton=add;
			textView=tv;
			addButtonWeakRefrence = new WeakReference<Button>(add);
			tvWeakRefrence = new WeakReference<TextView>(tv);
		}
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			 addButtonWeakRefrence.get().setEnabled(false);
		}
		@Override
		protected String doInBackground(String... uri) {
			// this instace provides a simple way to deal with the iteraction with the data
			HttpClient httpclient = new DefaultHttpClient();
			// object for setting the responce
			HttpResponse response;
			// this strin will carry the value of the entity.
			String responseString = null;
			try {
				  HttpGet request = new HttpGet(uri[0]);
				  String ax = userEmail + ":" + userPassword;
				  request.addHeader("Authorization", "Basic " + Base64.encodeToString(ax.getBytes(),Base64.NO_WRAP).toString());						  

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
				Log.v("TheImageProfileUWantHave a problem",e.toString());
			}
			
			return responseString;
		}
		
		@Override
		protected void onPostExecute(String result){
			Log.v("ExcutedFriendRequest", "BeforeIfCondition "+result);
			// Success only when the body exactly equals the success text, quotes included; the
			// button is then hidden, the sent label shown, and friendShiP becomes 2.
			if(result != null && result.equals(success)){
				addButtonWeakRefrence.get().setVisibility(View.INVISIBLE);
				tvWeakRefrence.get().setVisibility(View.VISIBLE);
				friendShiP=2;
				Log.v("TestAddFriends","Excuted");
			

			}
			addButtonWeakRefrence.get().setEnabled(true);
			
		}
		
	}
	 
		/**
		 * The quotes are part of the match because the body is compared as raw text, including the
		 * quotes around the string.
		 */
		final String success="\"Request has been added\"";
		final String Processing="You sent request already.";
	 
	 /**
	  * Removes the friendship; on success the button returns to Follow Me, friendShiP becomes 4
	  * and the shown posts are cleared.
	  */
	 class UnfriendFriendRequest extends AsyncTask<String, Void, String>{
		 

	    @SuppressWarnings("unused")
		private final WeakReference<Button> removeButtonWeakRefrence;
		@SuppressWarnings("unused")
		private final WeakReference<TextView> tvWeakRefrence;
		private final TextView textView;
		private final Button removeButton;
		
		public UnfriendFriendRequest(Button remove,TextView tv){
			removeButton=remove;
			textView=tv;
			removeButtonWeakRefrence = new WeakReference<Button>(removeButton);
			tvWeakRefrence = new WeakReference<TextView>(textView);
		}
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			removeButtonWeakRefrence.get().setEnabled(false);
		}
		@Override
		protected String doInBackground(String... uri) {
			// this instace provides a simple way to deal with the iteraction with the data
			HttpClient httpclient = new DefaultHttpClient();
			// object for setting the responce
			HttpResponse response;
			// this strin will carry the value of the entity.
			String responseString = null;
			try {
				  HttpGet request = new HttpGet(uri[0]);
				  String ax = userEmail + ":" + userPassword;
				  request.addHeader("Authorization", "Basic " + Base64.encodeToString(ax.getBytes(),Base64.NO_WRAP).toString());						  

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
				Log.v("TheImageProfileUWantHave a problem",e.toString());
			}
			
			return responseString;
		}
		
		@Override
		protected void onPostExecute(String result){
			Log.v("ExcutedFriendRequest", "BeforeIfCondition "+result);
			// Here a contains check is used, so any body holding the quoted Done text counts as
			// success.
			if(result != null && result.contains(unFriend)){
				Log.v("ExcutedFriendRequest", "InIfCondition "+result);

				Button imageButton=	removeButtonWeakRefrence.get();	
				imageButton.setVisibility(View.INVISIBLE);
				imageButton.setBackgroundResource(R.drawable.btn_follow_me_shape);
				imageButton.setText("Follow Me");
				imageButton.setVisibility(View.VISIBLE);
				tvWeakRefrence.get().setVisibility(View.INVISIBLE);
				// With friendShiP at 4 the scroll listener stops requesting pages, even if
				// loadingMore is still true.
				friendShiP=4;
				status_profile_details.clear();
				profile_status_list.notifyDataSetChanged();
				Log.v("TestAddFriends","Excuted");
			}
			removeButtonWeakRefrence.get().setEnabled(true);
		}
		
	}
		final String unFriend="\"Done\"";
}
