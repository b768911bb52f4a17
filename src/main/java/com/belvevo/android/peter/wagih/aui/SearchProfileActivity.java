/*
 * Shows another user's profile: a header with avatar, name, friendship button and a horizontal
 * list of that user's dogs, above a paged list of posts on their wall, which loads only when the
 * viewer and the owner are friends. onCreate reads the owner's id, name, image path, category and
 * friendship code from the launching intent, wires the header, and starts GetDogsData; its
 * completion chains the first GetPostsDataSunchronized page, and scrolling to the list end then
 * fetches further pages keyed by LastPostId. Each network task sends an Apache HttpClient request
 * with a Basic Authorization header built from the e-mail and password in default shared
 * preferences, and hands its parsed result to views or lists in onPostExecute on the UI thread.
 * Friendship changes and a back press report the current friendship code and owner id to the
 * caller through setResult, and an OK result for FRIEND_SHIP_STATUE refreshes the posts through
 * updateProfile.
 */
package com.belvevo.android.peter.wagih.aui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.devsmart.android.ui.HorizontalListView;
import com.belvevo.android.peter.wagih.adapters.DoglistbaseAdapterProfile;
import com.belvevo.android.peter.wagih.adapters.StatusOtherProfileListBaseAdapter;
import com.belvevo.android.peter.wagih.classes.Dogdetails;
import com.belvevo.android.peter.wagih.classes.ListView;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the write-post fragment's EndingPostProcess callbacks, so a post written on this wall
 * is inserted at the top of the list without a reload. Most state lives in fields shared between
 * onCreate's listeners and the inner AsyncTasks. No doInBackground here touches
 * status_profile_details or dogsitemlist; those lists and their adapters are changed only in
 * onPreExecute, onPostExecute and UI callbacks.
 */
public class SearchProfileActivity extends SherlockFragmentActivity implements WritePostOnOtherPageFragment.EndingPostProcess{
	/**
	 * Profile owner's id, read from the "OtherUserId" extra with -1 when the extra is absent; it
	 * goes into the dog, post-page, profile-data and friendship request URLs.
	 */
	int otherUserId;
	private String otherUserName;
	/**
	 * Owner's category from the intent, 0 when absent; 0 and 1 pick two avatar border colours and
	 * any other value picks the third.
	 */
	int Category;
	private String imagePath;
	/**
	 * Login e-mail and password are read from default shared preferences and are empty when unset;
	 * each request joins them as "email:password" for its Basic Authorization header.
	 */
	private SharedPreferences spref;
	private String userEmail;
	private String userPassword;
	private ProgressBar pb1;
	private View ff; // footer View
	View ll; // header View
	private LinearLayout buttonsView;
	/**
	 * Values outside 1, 2 and 4, such as the 0 returned when the extra is missing, match no branch
	 * in onCreate and leave the header button as the layout defines it; posts load only for 1.
	 */
	private int friendShiP; // 1: friends, 2: request sent, 4: not friends
	private TextView textName;
	TextView userName;
	private Button addFriendButton;
	private Button messageMe;
	// when a friend add request sent 
	private TextView friendRequestSent; 
	private int oldVisiblity;
	private Animation animUp;
	private Animation animDown;
	private Bitmap bitmap;
	private ArrayList<Dogdetails> dogsitemlist;
	private TextView writeNewPostButton;
	/**
	 * Cursor for the first page request that GetDogsData chains; nothing here changes it from 0.
	 */
	int fisrtPostId = 0;
	/**
	 * Id of the last post appended by GetPostsDataSunchronized; the scroll listener sends it as
	 * the cursor for the next page of 10.
	 */
	int LastPostId = 0;
	private GetDogsData getDogsData;
	private WritePostOnOtherPageFragment writePostPageFragment;
	/**
	 * Request code for the chooser started by selectImageFromGallery; onActivityResult matches it
	 * to hand the picked file path to the write-post fragment.
	 */
	private static final int Pick_Image_New_Post = 8;
	/**
	 * Request code whose OK result with data makes onActivityResult call updateProfile to refresh
	 * the posts.
	 */
	private static final int FRIEND_SHIP_STATUE = 68;
	/**
	 * Holds the task started by updateProfile's full reload; the scroll listener and GetDogsData
	 * start their page tasks without keeping them.
	 */
	private AsyncTask<String, Void, String> getPostsData ;
	public int getLastPostId() {
		return LastPostId;
	}
	public void setLastPostId(int lastPostId) {
		LastPostId = lastPostId;
	}
	public boolean isLoadingMore() {
		return loadingMore;
	}
	public void setLoadingMore(boolean loadingMore) {
		this.loadingMore = loadingMore;
	}

	/**
	 * Paging gate. GetPostsDataSunchronized and UpdateOldPostsDataSunchronized clear it before
	 * they run, so repeated onScroll calls at the list end start only one request, and set it
	 * again only after a non-empty page. An empty page, a failed request or a parse error leaves
	 * it false and stops further paging.
	 */
	public boolean loadingMore=false;
	/**
	 * Exact body the add-friend service returns on success, JSON quotes included; AddFriendRequest
	 * compares with equals, so any other text counts as failure.
	 */
	final String success="\"Request has been added\"";
	final String Processing="You sent request already.";
	/**
	 * Marker the unfriend response must contain, quotes included, for UnfriendFriendRequest to
	 * treat the removal as done.
	 */
	final String unFriend="\"Done\"";
	/**
	 * First server-loaded post found by updateProfile; its id is the point after which newer posts
	 * are requested. The field keeps its value between calls.
	 */
	StatusProfileDetails theOne = null;
	/**
	 * Builds the screen in one pass. The header and list come first, then the intent extras, which
	 * must be read before the branches below use friendShiP and the owner's id and name.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_profilepage);
		ActionBar ABS=getSupportActionBar();
		ABS.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ABS.setCustomView(R.layout.welcome_bar);
		textName = (TextView)findViewById(R.id.mytext);
		// Preferences are read once here; a login change while this screen is open is not picked
		// up by its requests.
		spref=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
		userEmail=spref.getString("UserMail", "");	
		userPassword=spref.getString("UserPassword", "");		
		lv_status = (ListView) findViewById(R.id.lv_status_profile);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ll = inflater.inflate(R.layout.other_profile_header_with_nopost, null,false);
		ff = inflater.inflate(R.layout.progresfooter_enhanced, null, false);
		ff.setVisibility(View.VISIBLE);


		// Header and footer are added before setAdapter further down, as ListView on older
		// platform versions requires for addHeaderView and addFooterView.
		lv_status.addHeaderView(ll);
		lv_status.addFooterView(ff);
		animUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
		animDown = AnimationUtils.loadAnimation(this,
				R.anim.bottom_down);
		buttonsView = (LinearLayout) findViewById(R.id.layout_buttons);
		oldVisiblity = buttonsView.getVisibility();
		buttonsView.setVisibility(View.GONE);
		// The custom ListView reports the scroll direction. The bottom button bar slides in on
		// upward scrolling and out on downward scrolling, and only while friendShiP is 1, so
		// non-friends never see it this way.
		lv_status.setOnDetectScrollListener(new ListView.OnDetectScrollListener() {

			@Override
			public void onUpScrolling() {
				if(buttonsView.getVisibility()==View.GONE && friendShiP==1){
					buttonsView.setVisibility(View.VISIBLE);
					buttonsView.startAnimation(animUp);
				}

			}

			@Override
			public void onDownScrolling() {
				if (buttonsView.getVisibility() == View.VISIBLE && friendShiP==1) {
					buttonsView.startAnimation(animDown);
					buttonsView.setVisibility(View.GONE);

				}

			}

		});
		img_ProfilePic= (CircularImageView) ll.findViewById(R.id.img_profilepic);
		userName=(TextView) ll.findViewById(R.id.tv_profileName);
		// Getting the object from the last intent Start
		
		Bundle b=getIntent().getExtras();
		if(b!=null)
		{
			// A missing int extra falls back to the given default (-1 id, 0 category, 0
			// friendship), and a missing string becomes null.
			setOtherUserId(b.getInt("OtherUserId",-1));
			setImagePath(b.getString("OtherImagePath"));
			setCategory(b.getInt("OtherCategory", 0));
			setOtherUserName(b.getString("OtherUserName"));
			friendShiP = b.getInt("FriendshipStatue");
			Log.v("DataReciver", b.getInt("OtherUserId",-1)+" "+b.getString("OtherImagePath")+" "+b.getInt("OtherCategory", 0)+" "+b.getString("OtherUserName"));
		}else{
			Log.e("DataReciver", "No dataaaaaaaa");
		}
		// Getting the object from the last intent End
		if(friendShiP==1)
		{
			buttonsView.setVisibility(View.VISIBLE);
			buttonsView.startAnimation(animUp);
		}
		 img_ProfilePic= (CircularImageView) ll.findViewById(R.id.img_profilepic);
		 userName= (TextView) ll.findViewById(R.id.tv_profileName);
		 userName.setText(getOtherUserName());
		 textName.setText(getOtherUserName());
		// The border colour marks the category: 0, 1, and anything else map to the three colour
		// resources.
		if(getCategory()==0)img_ProfilePic.setBorderColor(getResources().getColor(R.color.owner_color));
		else if (getCategory() == 1) 	img_ProfilePic.setBorderColor(getResources().getColor(R.color.vet_color));
		else img_ProfilePic.setBorderColor(getResources().getColor(R.color.kennel_color));
		// Picasso loads the thumbnail asynchronously into the circular view and shows the
		// broken-image drawable if the load fails.
		Picasso.with(this).load("http://dogstalk.dogstalk.mobi/UploadFiles/resized/Thumb/"+getImagePath())
		.error(R.drawable.image_break_load).into(img_ProfilePic);
		addFriendButton = (Button) ll.findViewById(R.id.imgbtn_addfriend_profile);
		addFriendButton.setTextColor(getResources().getColor(R.color.white));
		friendRequestSent = (TextView) ll.findViewById(R.id.friend_request_already_sent);
		// The header button reflects friendShiP: 4 offers a white-text "Add Friend", 1 shows a
		// black-text "Friend" button that opens the friend menu, and 2 hides the button behind the
		// request-sent label.
		if(friendShiP==4)
		{
			addFriendButton.setVisibility(View.VISIBLE);
			addFriendButton.setBackgroundResource(R.drawable.btn_follow_me_shape);
	    	addFriendButton.setText("Add Friend");
	    	addFriendButton.setTextColor(getResources().getColor(R.color.white));
	    	friendRequestSent.setVisibility(View.INVISIBLE);
		}
		else if(friendShiP==1)
		{
			addFriendButton.setVisibility(View.VISIBLE);
			addFriendButton.setBackgroundResource(R.drawable.btn_friend_shape);
			addFriendButton.setText("Friend");
			addFriendButton.setTextColor(getResources().getColor(R.color.black));
			friendRequestSent.setVisibility(View.INVISIBLE);
		}
		else if(friendShiP==2)
		{
			friendRequestSent.setVisibility(View.VISIBLE);
			addFriendButton.setVisibility(View.INVISIBLE);	
		}
		pb1 = (ProgressBar) ll.findViewById(R.id.progressBar1);
		addFriendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The branch is chosen by the code at click time, so after AddFriendRequest sets 2
				// or UnfriendFriendRequest sets 4 the same listener acts on the new state; a code
				// of 2 does nothing.
				if (friendShiP==4) {
					AddFriendRequest task = new AddFriendRequest(addFriendButton, friendRequestSent);
					// The URL carries the signed-in user's id from preferences, -1 when missing,
					// followed by the owner's id.
					task.execute(new String[] { "https://dogstalk.dogstalk.mobi/DogsTalkService.svc/AddFriendRequest/"
						   + spref.getInt("UserId", -1) +"/"+ getOtherUserId()});
				}else if(friendShiP==1) {
					PopupMenu popup = new PopupMenu(SearchProfileActivity.this, addFriendButton);
					MenuInflater inflater = popup.getMenuInflater();
					inflater.inflate(R.menu.other_profile_menue, popup.getMenu());

					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							// "Message" opens the message screen with the owner's id and displayed
							// name; "unfriend" runs UnfriendFriendRequest with the same two ids as
							// the add request. Returning true marks the click as handled.
							switch (item.getItemId()) {
								case R.id.message_me:{
									Intent messageActivity = new Intent(
							                SearchProfileActivity.this,
							                MessagePageDialogActivity.class);
									messageActivity.putExtra("OtherId", getOtherUserId());
									messageActivity.putExtra("OtherName", getUserName().getText().toString());
									startActivity(messageActivity);
									break;
								}
								case R.id.unfriend: {
									UnfriendFriendRequest task = new UnfriendFriendRequest(addFriendButton, friendRequestSent);
									task.execute(new String[] { "https://dogstalk.dogstalk.mobi/DogsTalkService.svc/RemoveFriend/"
											+ spref.getInt("UserId", -1) +"/"+getOtherUserId()});
									break;
								}
							}
							return true;
						}
					});
					popup.show();
				}
			}
		});
		// Take Items list and pass it to the adapter
		try {
			// Getting the data of the dog
			hlv_dog_list = (HorizontalListView) ll.findViewById(R.id.lvItems);
			// The adapter is bound to this list object, so GetDogsData and updatedoglist only
			// change the list and call notifyDataSetChanged; assigning a new list to the field
			// would leave the adapter on the old one.
			dogsitemlist = new ArrayList<Dogdetails>();
			dog_adapter = new DoglistbaseAdapterProfile(this,
					dogsitemlist);
			dog_adapter.setOwnerId(getOtherUserId());
			hlv_dog_list.setAdapter(dog_adapter);
			// create a new Asynchronous data and put live data here and pass it to the adapter
			getDogsData =new GetDogsData();
			// The guard holds on a fresh create, since the list was just made empty. The task's
			// completion also starts the first page of posts, so for a friend the posts load only
			// after the dog request ends.
			if(dogsitemlist.isEmpty() && dog_adapter.getCount()==0) getDogsData.execute(new String[]{"https://dogstalk.dogstalk.mobi/DogsTalkService.svc/GetAllDogsByUserId/"+otherUserId});
		} catch (Exception e) {
		}finally{
			// Set a listener when get a user click event in one of the listView's items
			hlv_dog_list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> a, View v, int pos, long id) 
				{
				    switch (a.getId()) {
						case R.id.lvItems:{
							Object o = hlv_dog_list.getItemAtPosition(pos);
							Dogdetails obj_itemDetails = (Dogdetails)o;
							Intent n=new Intent(SearchProfileActivity.this,DogProfile.class);
							n.putExtra("DogObject", obj_itemDetails.getDogObject().toString());
							n.putExtra("Mine", false);
						   	startActivity(n);
							break;
						}
					}
				}  
			});
		}
		// get data of status from server and pass it to the adapter
		status_profile_details = new ArrayList<StatusProfileDetails>();
		try {
			// Non-friends get a toast and a footer message in place of the spinner. No post
			// request starts for them, because GetDogsData and the scroll listener both check
			// friendShiP.
			if(friendShiP!=1)
			{
				Toast.makeText(this, "You must be Friend to view other's posts", Toast.LENGTH_LONG).show();
				ff.setVisibility(View.VISIBLE);
				ff.findViewById(R.id.progress_footer).setVisibility(View.INVISIBLE);
		        TextView hintName = (TextView) ff.findViewById(R.id.tv_title);
				hintName.setText("You are not friend with "+otherUserName);
				hintName.setVisibility(View.VISIBLE);
			}
			
			lv_status.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view,
						int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					// l is one past the last visible position, and totalItemCount counts the
					// header and footer too, so the test holds once the footer is on screen.
					// Example: first 5, 6 visible, 11 total gives 11 >= 11 and, if loadingMore is
					// true, a request for 10 posts after LastPostId.
					int l = firstVisibleItem + visibleItemCount;
					if ((l >= totalItemCount))
						if (isLoadingMore()&& friendShiP==1) {
							new GetPostsDataSunchronized()
									.execute(new String[] { "https://dogstalk.dogstalk.mobi/DogsTalkService.svc/GetMoreOfMyPostsByUserId/"
														+ otherUserId + "/" + LastPostId + "/" + 10 });
						}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

			});

			} catch (Exception e) {

		} finally {

			// Created in finally so the post list always gets an adapter; the tasks change this
			// same list object and notify this adapter.
			profile_status_list = new StatusOtherProfileListBaseAdapter(this,
					status_profile_details, null);
			lv_status.setAdapter(profile_status_list);
			// Set a listener when get a user click event in one of the listView's items
			lv_status.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> a, View v, int pos, long id)
				{
				    switch (a.getId())
				    {
						case R.id.lvItems:{
							Object o = lv_status.getItemAtPosition(pos);
							StatusProfileDetails obj_itemDetails = (StatusProfileDetails)o;
							Toast.makeText(SearchProfileActivity.this, ""+obj_itemDetails.getStatusId(), Toast.LENGTH_LONG).show();
							break;
						}
					}  
				}
			});
		}
		messageMe = (Button) ll.findViewById(R.id.imgbtn_messageme_profile);
		messageMe.setVisibility(View.VISIBLE);
		messageMe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent messageActivity = new Intent(
		                SearchProfileActivity.this,
		                MessagePageDialogActivity.class);
				messageActivity.putExtra("OtherId", getOtherUserId());
				messageActivity.putExtra("OtherName", getUserName().getText().toString());
				startActivity(messageActivity);
			}
		});
		if(getOtherUserId()!=spref.getInt("UserId", -1)) messageMe.setVisibility(View.VISIBLE);
		Button infoButton = (Button) findViewById(R.id.btn_info_userprofile);
		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// GetData opens UserInfo with the raw response, or shows a toast when the request
				// fails.
				new GetData().execute(new String[]{"https://dogstalk.dogstalk.mobi/DogsTalkService.svc/GetProfileData/"+otherUserId});
			}
		});
		Button galleryButton = (Button) findViewById(R.id.btn_photos_userprofile);
		galleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes on the owner's id, image path, name and category, and the friendship code
				// as changed by any request made on this screen.
				Intent n =new Intent(SearchProfileActivity.this,GelleryEnacncedActivityNew.class);
				n.putExtra("OtherId", getOtherUserId());
				n.putExtra("OtherImagePath", getImagePath());
				n.putExtra("OtherUserName", getOtherUserName());
				n.putExtra("OtherCategory", getCategory());
				n.putExtra("FriendshipStatue", friendShiP);
				startActivity(n);
			}
		});
		Button friendsButton = (Button) findViewById(R.id.btn_friends_userprofile);
		friendsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The owner's friends list opens as a dialog fragment tagged "friend_fragment".
				MenuSliderFrindsListFragment likepage =new MenuSliderFrindsListFragment();
				 Bundle b =new Bundle();
				 b.putInt("OtherId", getOtherUserId());
				 b.putString("OtherName", getOtherUserName());
				 likepage.setArguments(b);
				 FragmentManager fragmentManager =getSupportFragmentManager();
				 likepage.show(fragmentManager, "friend_fragment");
			}
		});
		// Adding a new Post to other user wall
		writeNewPostButton = (TextView) findViewById(R.id.textPost);
		writeNewPostButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Creating a new object of type fragment that holds writing post view
				writePostPageFragment = new WritePostOnOtherPageFragment(); // the writing post fragment
				FragmentManager fragmentManager = getSupportFragmentManager();
				Bundle hint= new Bundle();
				hint.putString("OtherName", otherUserName);
				hint.putInt("OtherId", otherUserId);
				writePostPageFragment.setArguments(hint);
				// Start the fragment
				writePostPageFragment.show(fragmentManager, "Write_on_friend_wall_fragment");
			}
		});
		// Adding an a listener for the back button
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onBackPressed sets the result before finishing, so the back arrow returns the
				// same data as the back key.
				onBackPressed();
				finish();
			}
		});
	}	
	/**
	 * Backing list of the post adapter. Page loads append at the end, while written posts and
	 * newer posts go in at index 0; GetNewPostsDataSunchronized drops entries whose isFromServer
	 * is false before it merges.
	 */
	ArrayList<StatusProfileDetails> status_profile_details;
	StatusOtherProfileListBaseAdapter profile_status_list;
	ListView lv_status;
	CircularImageView img_ProfilePic;
	EditText writeAPost;

	public String getOtherUserName() {
		return otherUserName;
	}
	public void setOtherUserName(String otherUserName) {
		this.otherUserName = otherUserName;
	}
	@Override
	public void onStart() {
		super.onStart();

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
	 * Compresses the bitmap as PNG and returns it as Base64 with the DEFAULT flag, which inserts
	 * line breaks, so StringToBitMap decodes with the same flag. A null bitmap throws on compress.
	 */
	public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos=new  ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
        byte [] b=baos.toByteArray();
        String temp= Base64.encodeToString(b, Base64.DEFAULT);
        return temp;
    }
    /**
     * Reverses BitMapToString. Text that is not valid Base64 throws and yields null, and bytes
     * that are not an image make decodeByteArray return null.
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
     * Appends a page at the end of the post list and redraws. The given objects are added as
     * references, so later changes to them show in the list.
     */
    public void updateStatuslist(ArrayList<StatusProfileDetails> thenewlist) {
		status_profile_details.addAll(thenewlist);
		profile_status_list.notifyDataSetChanged();
	}
    /**
     * Appends dogs to the adapter's own list and redraws the horizontal list.
     */
    public void updatedoglist(ArrayList<Dogdetails> thenewlist) {
    	dogsitemlist.addAll(thenewlist);
    	dog_adapter.notifyDataSetChanged();
	}
    public void RemoveAtounce() {
    	onDestroy();
    }
    
	@Override
	public void finish() {
		super.finish();
	}
	/**
	 * Puts a post written on this wall at the top. If the footer is showing the no-posts text, it
	 * becomes the no-earlier-posts text, since the list now has an entry.
	 */
	public void InsertNewStatue(StatusProfileDetails temp) {
		status_profile_details.add(0, temp);
		profile_status_list.notifyDataSetChanged();
		if (ff.getVisibility() == View.VISIBLE) {
			TextView tv = (TextView) ff.findViewById(R.id.tv_title);
			if (tv.getVisibility() == View.VISIBLE&& tv.getText().toString().contains("There are no posts yet.")) {
				tv.setText("There are no earlier posts...");
			}
		}

	}
	/**
	 * Three request codes are handled independently; each also needs RESULT_OK and a non-null
	 * intent, so a cancelled pick or refresh changes nothing.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    if (requestCode == Pick_Image_New_Post && resultCode == RESULT_OK && null != data) {
	        Uri selectedImage = data.getData();
	        String[] filePathColumn = { MediaStore.Images.Media.DATA };
	        // Get the cursor
	        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
	        // A provider may give no cursor, no row or no file path column: then there is no path
	        String picturePath = null;
	        if (cursor != null) {
	        	int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	        	if (cursor.moveToFirst() && columnIndex >= 0) picturePath = cursor.getString(columnIndex);
	        	cursor.close();
	        }
	        // An empty path clears the stored one, so a failed lookup never leaves an earlier pick
	        // in place. A found path is stored, and the write-post fragment decodes it only while
	        // it is visible.
	        if(picturePath==null || picturePath.equals(""))setSelecetedImagePath("");
	        else{
	        	setSelecetedImagePath(picturePath);
	        	if(writePostPageFragment.isVisible()) writePostPageFragment.decodeImageFile(picturePath);
	        }
		}
	    if (requestCode == FRIEND_SHIP_STATUE && resultCode == RESULT_OK && null != data) {
	    	updateProfile();
		}
	    // Request 5828 returns a comment count as "adapterCount" and the post id as "postid"; both
	    // default to 0, and an id that matches no shown post changes nothing.
	    if (requestCode == 5828 && resultCode == RESULT_OK && null != data) {
			updateNoOfComments(data.getIntExtra("adapterCount", 0),data.getIntExtra("postid", 0));
		}
		
	}
	public String getSelecetedImagePath() {
		return selecetedImagePath;
	}
	public void setSelecetedImagePath(String selecetedImagePath) {
		this.selecetedImagePath = selecetedImagePath;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	// For selecting image From the gallery and put it in the imagePreview
	public void selectImageFromGallery(ImageView myImageView) {
		// The chooser lists apps that return any image type; the pick arrives in onActivityResult
		// under Pick_Image_New_Post.
		Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"SelectPicture"), Pick_Image_New_Post);
	}
	/**
	 * Loads the owner's dogs. The shown list is cleared on the UI thread, the JSON array is parsed
	 * in the background into a private list, and the UI thread appends it and then starts the
	 * first post page for a friend.
	 */
	public class GetDogsData extends AsyncTask<String, Void, Void> {
		// read in the background, handed to the adapter's list on the UI thread
		private ArrayList<Dogdetails> dogs = new ArrayList<Dogdetails>();
		@Override
		protected void onPreExecute() {
			// Clearing all data regarding to the user to avoid any duplication or
			// some weird things
			dogsitemlist.clear();
			dog_adapter.notifyDataSetChanged();
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				HttpGet request = new HttpGet(uri[0]);
				String up =userEmail+":"+userPassword;
				// Basic authorization is Base64 of "email:password" with NO_WRAP, because a line
				// break inside a header value would break the request. The other tasks build the
				// same header.
				request.addHeader("Authorization", "Basic "+Base64.encodeToString(up.getBytes(),Base64.NO_WRAP).toString());
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				// Only a 200 body is read. Any other status closes the body stream to release the
				// connection and leaves dogs empty.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					out.close();
					if (responseString != null) {
						// Each element becomes a Dogdetails; a parse error ends the loop and keeps
						// the dogs read before it.
						JSONArray jsonarray = new JSONArray(responseString);

						for (int i = 0; i < jsonarray.length(); i++) {
							Log.v("Dog", jsonarray.getJSONObject(i).toString());
							Dogdetails dogsdata = new Dogdetails(jsonarray.getJSONObject(i));
							dogs.add(dogsdata);
						}
					}
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
				}
			} catch (ClientProtocolException e) {

			} catch (IOException e) {
			} catch (JSONException e) {

				e.printStackTrace();
			}
			// Network and parse failures are swallowed, so onPostExecute still runs with whatever
			// was read, possibly nothing, and still starts the posts load.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			   super.onPostExecute(result);
			   // The list was cleared in onPreExecute, so adding here does not repeat dogs from an
			   // earlier run.
			   dogsitemlist.addAll(dogs);
			   if(dogsitemlist.size()>0){
				   dog_adapter.notifyDataSetChanged();
			   }
			   // The first page uses fisrtPostId (0) and limit (8), while pages from the scroll
			   // listener ask for 10. Starting it here puts the dog request before the posts
			   // request.
			   if(friendShiP==1)  new GetPostsDataSunchronized().execute(new String[] { "https://dogstalk.dogstalk.mobi/DogsTalkService.svc/GetMoreOfMyPostsByUserId/"+otherUserId+"/"+fisrtPostId+"/"+limit });
		}
	}
	@Override
	public void putImage(ImageView view) {
		
	}
	/**
	 * Fetches posts newer than a given one and merges them. The new posts go to the top, and the
	 * ids of the posts already shown go to UpdateOldPostsDataSunchronized, which rebuilds the list
	 * from the new posts plus the refreshed old ones.
	 */
	private class GetNewPostsDataSunchronized extends AsyncTask<String, Void, String> 
	{
		 private StatusProfileDetails tempStatus;
		 ArrayList<StatusProfileDetails> newPosts = new ArrayList<StatusProfileDetails> ();
		 ProgressDialog dialog = new ProgressDialog(SearchProfileActivity.this);
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ff.setVisibility(View.VISIBLE);
            dialog.setCanceledOnTouchOutside(false);
            // Touching outside the dialog does not cancel it, but the back key does, and that
            // cancels the task while it is pending or running. A cancelled AsyncTask reports to
            // onCancelled instead of onPostExecute, so no merge happens.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                      @Override
                      public void onCancel(DialogInterface dialog) {
                            if (GetNewPostsDataSunchronized.this.getStatus() == GetNewPostsDataSunchronized.Status.PENDING
                            || GetNewPostsDataSunchronized.this.getStatus() == GetNewPostsDataSunchronized.Status.RUNNING) {
                              // If the Background job still running Cancel it.
                              GetNewPostsDataSunchronized.this.cancel(true);
                              }
                      }
            });
            dialog.setMessage("Getting new feads... Please wait...");
            dialog.show();
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				HttpGet request = new HttpGet(uri[0]);
				String up =userEmail+":"+userPassword;
				request.addHeader("Authorization", "Basic "+Base64.encodeToString(up.getBytes(),Base64.NO_WRAP).toString());
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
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
				// Any failure, including a non-200 status, returns null, and onPostExecute reports
				// it with a toast.
				Log.v("ProfileStatusListException2", e.toString());
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isCancelled()){
			if (result != null) {
				try {
					Log.v("Response", result);
					JSONArray jsonarray = new JSONArray(result);
					if (jsonarray.length() != 0) {
						for (int i = 0; i < jsonarray.length(); i++) {
							// Each element is parsed field by field. The friend fields are set
							// only when UserId differs from OnFriendProfile; a post whose author
							// and wall ids match keeps the defaults of StatusProfileDetails for
							// them.
							tempStatus = new StatusProfileDetails();
							JSONObject jsonobject = jsonarray.getJSONObject(i);
							// setting Create Date of statue
							String dateStr = jsonobject.getString("CreateDate");
							dateStr=UtilityClass.createdDate(dateStr);
							tempStatus.setCreateDate(dateStr);
							tempStatus.setStatusId(jsonobject.getInt("Id"));
							tempStatus.setUserName(jsonobject.getString("UserName"));
							tempStatus.setFromServer(true);
							String tempStatusText=jsonobject.getString("PostText");
							if(tempStatusText!=null)tempStatus.setStatusText(tempStatusText);
							else tempStatus.setStatusText("");
		 					String profilePath=jsonobject.getString("UserProfilePicPath");
		 					String postPath=jsonobject.getString("PostImagePath");
		 					if(profilePath!=null && profilePath!="") {
		 						tempStatus.setImageProfilePath(profilePath);
		 					}
		 					if(postPath!=null && postPath!="") {
		 						tempStatus.setImageStatusPath(postPath);
		 					}
		 					tempStatus.setIsFriend(jsonobject.getInt("IsFriend"));
		 					tempStatus.setUserType(jsonobject.getInt("UserType"));
		 					tempStatus.setCommentsNo(jsonobject.getInt("NoOfComment"));
	 						tempStatus.setLikesNo(jsonobject.getInt("NoOfLikes"));
	 						int hisId=jsonobject.getInt("UserId");
	 						tempStatus.setUserId(hisId);
	 						int id =jsonobject.getInt("OnFriendProfile");
	 						
	 						if(hisId!=id){
	 							tempStatus.setFriendId(id);
	 		 					tempStatus.setFriendName(jsonobject.getString("FriendName"));
	 		 					tempStatus.setFriendType(jsonobject.getInt("FriendType"));
	 		 					tempStatus.setFriendImageProfilePath(jsonobject.getString("FriendProfilePicPath"));
	 						      }
	 						tempStatus.setLiked(jsonobject.getBoolean("IsLikedByUser"));
	 						newPosts.add(tempStatus);
	 					}
						// drop posts that did not come from the server
						Iterator<StatusProfileDetails> statusIt = status_profile_details.iterator();
						// Locally inserted posts are removed first, so they are neither listed for
						// refresh nor kept beside the refreshed copies.
						while (statusIt.hasNext()) {
							StatusProfileDetails statusTemp = statusIt.next();
							if (!statusTemp.isFromServer()) {
								statusIt.remove();
							}
						}
						// two lists to store data temporarily until it is get updated
						ArrayList<StatusProfileDetails> needUpdatePosts = new ArrayList<StatusProfileDetails>();
						needUpdatePosts.addAll(status_profile_details);
						Iterator<StatusProfileDetails> statusIt2 = newPosts.iterator();
						while (statusIt2.hasNext()) {
							StatusProfileDetails statusTemp = statusIt2.next();
							status_profile_details.add(0, statusTemp);

						}
						profile_status_list.notifyDataSetChanged();
						ff.setVisibility(View.GONE);
						Iterator<StatusProfileDetails> oldPostsIt = needUpdatePosts.iterator();
						// The old ids are joined with "+" and the trailing "+" is cut off: ids 12
						// and 9 give "12+9+" and then "12+9".
						String requestedIds = "";
						while (oldPostsIt.hasNext()) {
							StatusProfileDetails statusTemp = oldPostsIt.next();
							requestedIds += statusTemp.getStatusId()+ "+";
						}
						requestedIds = requestedIds.substring(0,requestedIds.length() - 1);
						Log.v("RequestedCodes",requestedIds);
						// newPosts itself is passed on; the update task later appends the
						// refreshed posts to it and makes it the new list contents.
						new UpdateOldPostsDataSunchronized(newPosts, requestedIds).execute(new String[] { "https://dogstalk.dogstalk.mobi/DogsTalkService.svc/UpdatePostList" });
						
					} else {
						// There is no data to add to it
						if (status_profile_details.size() > 0) {
							// With nothing new, every shown post, local ones included, is listed
							// for refresh, and an empty list is passed, so the rebuilt list holds
							// only the refreshed posts. An empty post list requests nothing.
							Iterator<StatusProfileDetails> oldPostsIt = status_profile_details.iterator();
							String requestedIds = "";
							while (oldPostsIt.hasNext()) {
								StatusProfileDetails statusTemp = oldPostsIt.next();
								requestedIds += statusTemp.getStatusId()+ "+";
							}
							requestedIds = requestedIds.substring(0,requestedIds.length() - 1);
							Log.v("RequestedCode",requestedIds);
							newPosts = new ArrayList<StatusProfileDetails> ();
							new UpdateOldPostsDataSunchronized(newPosts, requestedIds).execute(new String[] { "https://dogstalk.dogstalk.mobi/DogsTalkService.svc/UpdatePostList" });
						}
						
						ff.setVisibility(View.GONE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(SearchProfileActivity.this,"Something went wrong press refresh to try agian.",Toast.LENGTH_LONG).show();
			}
		}
		 // The dialog is dismissed whether or not the response parsed.
		 dialog.dismiss();
		 }
		 
	}
	
	/**
	 * Replaces a shown post that has the same id as object; a post with any other id is ignored.
	 */
	public void updateIsRequired(StatusProfileDetails object) {
		Iterator<StatusProfileDetails> profileIt = status_profile_details.iterator();
		if (!status_profile_details.isEmpty() && this!=null)
			while (profileIt.hasNext()) {
				StatusProfileDetails tempstatu = profileIt.next();
				if (tempstatu.getStatusId() == object.getStatusId()) {
					updateStatuslist(object);
					break;
				}
			}
	}
	/**
	 * Swaps the new object in at the index of the first post with the same id, keeping its place.
	 * The loop breaks right after the change, before the iterator advances again, so the
	 * structural change cannot raise a ConcurrentModificationException.
	 */
	public void updateStatuslist(StatusProfileDetails thenewsatue) {
        int requireId=thenewsatue.getStatusId();
		Iterator<StatusProfileDetails> status_profile_details_it = status_profile_details.iterator();
		while (status_profile_details_it.hasNext()) {
			StatusProfileDetails tempStatu = status_profile_details_it.next();
	    	if(tempStatu.getStatusId()!=requireId)continue;
			int currentPosition = status_profile_details.indexOf(tempStatu);
			status_profile_details.remove(currentPosition);
			status_profile_details.add(currentPosition, thenewsatue);
			profile_status_list.notifyDataSetChanged();
			break;
		}
	}
	/**
	 * Sets the count on the matching post object, then passes that same object to
	 * updateStatuslist, which puts it back at its index and redraws.
	 */
	public void updateNoOfComments(int noOfComments,int postId) {
		Iterator<StatusProfileDetails> profileIt = status_profile_details.iterator();
		if (!status_profile_details.isEmpty() && this!=null)
			while (profileIt.hasNext()) {
				StatusProfileDetails tempstatu = profileIt.next();
				if (tempstatu.getStatusId() == postId) {
					tempstatu.setCommentsNo(noOfComments);
					updateStatuslist(tempstatu);
					break;
				}
			}
	}
	/**
	 * Refreshes the posts. With posts shown, it asks for those newer than the first server post,
	 * so locally inserted posts at the top are skipped when picking that post; with none, it
	 * reloads the first page of 10 from cursor 0.
	 */
	public void updateProfile() {
		// If there are old data in status_profile_details
		if (!status_profile_details.isEmpty()) {
			Iterator<StatusProfileDetails> statusIt = status_profile_details
					.iterator();
			while (statusIt.hasNext()) {
				StatusProfileDetails statusTemp = statusIt.next();
				Log.v("PostHome", statusTemp.isFromServer() + " "
						+ statusTemp.getStatusId() + " " );
				if (statusTemp.isFromServer()) {
					theOne = statusTemp;
					break;
				}
			}
			// Ask the server for posts newer than the first post from the server
			if (theOne != null) {
				// This URL carries the signed-in user's id from preferences, 0 when missing, and
				// the chosen post id.
				new GetNewPostsDataSunchronized()
						.execute(new String[] { "https://dogstalk.dogstalk.mobi/DogsTalkService.svc/GetNewPostsByUserId/"
				+ spref.getInt("UserId", 0)+ "/" + theOne.getStatusId() });
			} else {	
				// Reached only when no call so far has found a server post, because theOne keeps
				// its value.
				Toast.makeText(this,"No new Updates", Toast.LENGTH_LONG).show();
			}
		}
		// If there are no any old data in status_profile_details
		else {
			status_profile_details.clear();
			profile_status_list.notifyDataSetChanged();
			getPostsData = new GetPostsDataSunchronized()
					.execute(new String[] { "https://dogstalk.dogstalk.mobi/DogsTalkService.svc/GetMoreOfMyPostsByUserId/"
							+ otherUserId + "/" + 0 + "/" + 10 });
		}
	}
	/**
	 * Loads one page of the owner's posts and appends it. LastPostId becomes the next cursor and
	 * paging reopens; an empty page or a failure shows a footer message instead.
	 */
	private class GetPostsDataSunchronized extends AsyncTask<String, Void, String> 
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared before the request, because the scroll listener fires on every scroll event
			// at the list end and would otherwise ask for the same page again.
			setLoadingMore(false);
			ff.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				HttpGet request = new HttpGet(uri[0]);
				String up =userEmail+":"+userPassword;
				request.addHeader("Authorization", "Basic "+Base64.encodeToString(up.getBytes(),Base64.NO_WRAP).toString());
				
			    response = httpclient.execute(request);
			    StatusLine statusLine = response.getStatusLine();
			    if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
			        ByteArrayOutputStream out = new ByteArrayOutputStream();
			        response.getEntity().writeTo(out);
			        responseString = out.toString();
			        Log.v("ResultInBack",responseString);
			        out.close();
			    } else{
			        //Closes the connection.
			        response.getEntity().getContent().close();
			    }
			} 
			catch(Exception e) {
			  Log.v("ProfileStatusListException2",e.toString()); 
			  }
			// Null on any failure or non-200 status; onPostExecute shows the connection message
			// for it.
			return responseString;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					Log.v("ResponseOtherPostsFrom"+getOtherUserName()+" "+getOtherUserId(), result);
					JSONArray jsonarray = new JSONArray(result);
					if (jsonarray.length() != 0) {
						for (int i = 0; i < jsonarray.length(); i++) {
							// Unlike the other two parsers, this one copies the friend fields for
							// every post, including posts whose UserId equals OnFriendProfile.
							tempStatus = new StatusProfileDetails();
							JSONObject jsonobject = jsonarray.getJSONObject(i);
							tempStatus = new StatusProfileDetails(jsonobject);
							tempStatus.setStatusId(jsonobject.getInt("Id"));
							String dateStr = jsonobject.getString("CreateDate");
		 					dateStr=UtilityClass.createdDate(dateStr);
							tempStatus.setCreateDate(dateStr);
							tempStatus.setUserName(jsonobject.getString("UserName"));
		 					tempStatus.setFromServer(true);
		 					String tempStatusText=jsonobject.getString("PostText");
		 					if(tempStatusText!=null) tempStatus.setStatusText(tempStatusText);
		 					else tempStatus.setStatusText("");
		 					String profilePath=jsonobject.getString("UserProfilePicPath");
		 					String postPath=jsonobject.getString("PostImagePath");
		 					if(profilePath!=null && profilePath!="") tempStatus.setImageProfilePath(profilePath);
		 					if(postPath!=null && postPath!="") tempStatus.setImageStatusPath(postPath);
		 					tempStatus.setIsFriend(jsonobject.getInt("IsFriend"));
		 					tempStatus.setUserType(jsonobject.getInt("UserType"));
		 					tempStatus.setCommentsNo(jsonobject.getInt("NoOfComment"));
		 					tempStatus.setLikesNo(jsonobject.getInt("NoOfLikes"));
		 					int hisId=jsonobject.getInt("UserId");
		 					tempStatus.setUserId(hisId);
		 					int id =jsonobject.getInt("OnFriendProfile");
		 					tempStatus.setFriendId(id);
		 					tempStatus.setFriendName(jsonobject.getString("FriendName"));
		 					tempStatus.setFriendType(jsonobject.getInt("FriendType"));
		 					tempStatus.setFriendImageProfilePath(jsonobject.getString("FriendProfilePicPath"));
		 					tempStatus.setLiked(jsonobject.getBoolean("IsLikedByUser"));
	 						status_profile_details.add(tempStatus);
	 					}
						// The last element is the last one appended, so its id is the next cursor.
						// Example: 14 posts whose last id is 230 make the next scroll request ask
						// for 10 posts after 230.
						LastPostId = status_profile_details.get(status_profile_details.size() - 1).getStatusId();
						profile_status_list.notifyDataSetChanged();
						// The footer is hidden and paging reopens only after a non-empty page.
						if(ff!=null){
							ff.setVisibility(View.INVISIBLE);
							ff.findViewById(R.id.progress_footer).setVisibility(View.INVISIBLE);
							ff.findViewById(R.id.tv_title).setVisibility(View.INVISIBLE);
						}
						setLoadingMore(true);
					} else {
						// Reached with an empty array, so the length test holds; paging stays
						// closed and the footer shows the no-earlier-posts text.
						if (jsonarray.length() < 10) {
							setLoadingMore(false);
							if(ff!=null){
								ff.setVisibility(View.VISIBLE);
								ProgressBar progressBar = (ProgressBar) ff.findViewById(R.id.progress_footer);
								progressBar.setVisibility(View.GONE);
								TextView hintName = (TextView) ff.findViewById(R.id.tv_title);
								hintName.setText("There are no earlier posts...");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A null result means the request failed or was not 200; paging stays closed until
				// a later load succeeds.
				setLoadingMore(false);
				if(ff!=null){
					ff.setVisibility(View.VISIBLE);
					ProgressBar progressBar = (ProgressBar) ff.findViewById(R.id.progress_footer);
					progressBar.setVisibility(View.GONE);
					TextView hintName = (TextView) ff.findViewById(R.id.tv_title);
					hintName.setText("Check your Internet Connection and Try again");
				}
			}
		}
	}
	/**
	 * Returns the friendship code, the owner id and the current posts, as a JSON array string
	 * under "OtherStatue", to the activity that started this one.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		i.putExtra("FriendshipStatue", friendShiP);
		i.putExtra("OtherUserId", getOtherUserId());
		if(status_profile_details!=null){
			// transform ArrayList<StatusProfileDetails> to jsonArray
		JSONArray tempSatueArray =new JSONArray();
		// Each post is written under the keys the parsers read from the server, with CreateDate
		// left out. A put that throws keeps the keys written before it, and the object is still
		// added.
		for(int j = 0;j<status_profile_details.size();j++){
			 StatusProfileDetails statue = status_profile_details.get(j);
			 JSONObject tempStatue = new JSONObject();
			 try {
				tempStatue.put("Id", statue.getStatusId());
				tempStatue.put("PostText", statue.getStatusText());
				tempStatue.put("UserId", statue.getUserId());
				tempStatue.put("UserProfilePicPath", statue.getImageProfilePath());
				tempStatue.put("PostImagePath", statue.getImageStatusPath());
				tempStatue.put("UserType", statue.getUserType());
				tempStatue.put("UserName", statue.getUserName());
				tempStatue.put("NoOfComment",statue.getCommentsNo());
				tempStatue.put("NoOfLikes", statue.getLikesNo());
				tempStatue.put("IsFriend", statue.getIsFriend());
				tempStatue.put("OnFriendProfile",statue.getFriendId());
				tempStatue.put("IsLikedByUser", statue.isLiked());
				tempStatue.put("FriendName",statue.getFriendName());
				tempStatue.put("FriendProfilePicPath",statue.getFriendImageProfilePath());
				tempStatue.put("FriendType", statue.getFriendType());
		      } 
			 catch (JSONException e) {e.printStackTrace();}
			  tempSatueArray.put(tempStatue);
		}// end looping
		i.putExtra("OtherStatue", tempSatueArray.toString());
		}else{
			i.putExtra("OtherStatue", "");
		}
		// setResult must come before super.onBackPressed, which finishes the activity; a result
		// set after finishing is not delivered.
		setResult(RESULT_OK,i);
		super.onBackPressed();
	    Log.v("data",""+getOtherUserId()+" "+friendShiP);
	    finish();
	}
	
	@Override
	protected void onDestroy() {
	super.onDestroy();
	}
	/**
	 * Sends the add-friend request. The button is disabled and hidden behind pb1 while it runs;
	 * the exact success body sets friendShiP to 2 and shows the sent label, and any other result
	 * shows the button again.
	 */
	class AddFriendRequest extends AsyncTask<String, Void, String> {
		private WeakReference<Button> addButtonWeakRefrence; 
		private WeakReference<TextView>  tvWeakRefrence; 
		public AddFriendRequest(Button add,TextView tv) {
			addButtonWeakRefrence=new WeakReference<Button>(add); 
			tvWeakRefrence=new WeakReference<TextView>(tv); 
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			addButtonWeakRefrence.get().setEnabled(false);
			addButtonWeakRefrence.get().setVisibility(View.INVISIBLE);
			pb1.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				HttpGet request = new HttpGet(uri[0]);
				// adding header for a Authentications
				String up =userEmail+":"+userPassword;
				request.addHeader("Authorization", "Basic "+Base64.encodeToString(up.getBytes(),Base64.NO_WRAP).toString());
				// start Executing
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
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
				Log.v("TheImageProfileUWantHave a problem", e.toString());
			}
			return responseString;
		}
		@Override
		protected void onPostExecute(String result) {
			Log.v("ExcutedFriendRequest", "BeforeIfCondition "+result);
			// A null result, from a failure or a non-200 status, fails the null check and takes
			// the else branch.
			if(result != null && result.equals(success)){
				addButtonWeakRefrence.get().setVisibility(View.INVISIBLE);
				tvWeakRefrence.get().setVisibility(View.VISIBLE);
				friendShiP=2;
				Log.v("TestAddFriends","Excuted");
			}
			else {
				addButtonWeakRefrence.get().setVisibility(View.VISIBLE);
			}
			addButtonWeakRefrence.get().setEnabled(true);
			// Records the current code as the activity result right away; onBackPressed later
			// replaces it with a fuller result.
			Intent i = new Intent();
			i.putExtra("FriendshipStatue", friendShiP);
			i.putExtra("OtherUserId", getOtherUserId());
			setResult(RESULT_OK,i);
			pb1.setVisibility(View.INVISIBLE);
		}
	}	
	/**
	 * Removes the friendship. When the response contains the marker, the button turns back into
	 * "Add Friend", friendShiP becomes 4 and the shown posts are cleared, in line with posts
	 * loading only for friends.
	 */
	class UnfriendFriendRequest extends AsyncTask<String, Void, String> {
		private final Button removeButton;
		private final TextView textView;
		private final WeakReference<Button> removeButtonWeakRefrence;
		private final WeakReference<TextView> tvWeakRefrence;
		public UnfriendFriendRequest(Button remove,TextView tv) {
			removeButton =remove;
			textView = tv;
			removeButtonWeakRefrence=new WeakReference<Button>(removeButton); 
			tvWeakRefrence=new WeakReference<TextView>(textView); 
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			removeButtonWeakRefrence.get().setEnabled(false);
			removeButtonWeakRefrence.get().setVisibility(View.INVISIBLE);
			pb1.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				HttpGet request = new HttpGet(uri[0]);
				String up =userEmail+":"+userPassword;
				request.addHeader("Authorization", "Basic "+Base64.encodeToString(up.getBytes(),Base64.NO_WRAP).toString());
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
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
				Log.v("TheImageProfileUWantHave a problem", e.toString());
			}
			return responseString;
		}
		@Override
		protected void onPostExecute(String result) {
			Log.v("ExcutedFriendRequest", "BeforeIfCondition "+result);
			// contains is used here, not equals as in AddFriendRequest, so the marker may sit
			// anywhere in the body.
			if (result != null && result.contains(unFriend )) {
				Log.v("ExcutedFriendRequest", "InIfCondition "+result);
				Button imageButton=removeButtonWeakRefrence.get();
                imageButton.setVisibility(View.INVISIBLE);
                imageButton.setBackgroundResource(R.drawable.btn_follow_me_shape);
                imageButton.setText("Add Friend");
                imageButton.setTextColor(getResources().getColor(R.color.white));
                imageButton.setVisibility(View.VISIBLE);
                tvWeakRefrence.get().setVisibility(View.INVISIBLE);
                friendShiP = 4;
                status_profile_details.clear();
                profile_status_list.notifyDataSetChanged();
                Log.v("TestAddFriends", "Excuted");
            }else{
               	removeButtonWeakRefrence.get().setVisibility(View.VISIBLE);
            }
			pb1.setVisibility(View.INVISIBLE);
			removeButtonWeakRefrence.get().setEnabled(true);
			Intent i = new Intent();
			i.putExtra("FriendshipStatue", friendShiP);
			i.putExtra("OtherUserId", getOtherUserId());
			setResult(RESULT_OK,i);
		}
	}
	
	/**
	 * Fetches the owner's profile data behind a dialog that cannot be cancelled, and opens
	 * UserInfo with the response text.
	 */
	private class GetData extends AsyncTask<String, Void, String> 
	{
		ProgressDialog dialog = new ProgressDialog(SearchProfileActivity.this);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Gathering "+otherUserName+"'s info, please wait...");
			dialog.setCancelable(false);
            dialog.show();
		}
		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				HttpGet request = new HttpGet(uri[0]);
				String up =userEmail+":"+userPassword;
				request.addHeader("Authorization", "Basic "+Base64.encodeToString(up.getBytes(),Base64.NO_WRAP).toString());
				// start Executing
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() ==HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					out.close();
					// The parse only checks the body. responseString was assigned before it, so a
					// 200 body that is not a JSON object is still returned after the exception is
					// logged.
					if (responseString != null) {
						// validates the response as a JSON object
			            new  JSONObject(responseString);
					}
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
				}
				
			} catch (ClientProtocolException e) {
				Log.v("ClientProtocolException", e.getMessage()); 
			} catch (IOException e) {
				Log.v("IOException", e.getMessage());
			} catch (JSONException e) {
				Log.v("hvdjhvjh", e.getMessage());
			}
			return responseString;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null){
			   Intent n =new Intent(SearchProfileActivity.this,UserInfo.class);
		 	   n.putExtra("OtherData", result);
		 	   n.putExtra("OtherName", otherUserName);
		       startActivity(n);
			}
			else{
				Toast.makeText(SearchProfileActivity.this,"Something went wrong, check your internet connection and try again.",Toast.LENGTH_LONG).show();
			}
			dialog.dismiss();
		}
	}
	/**
	 * Posts {"IdList": ids} to the update service and rebuilds status_profile_details from
	 * theBigList followed by the returned posts.
	 */
	private class UpdateOldPostsDataSunchronized extends AsyncTask<String, Void, String> 
	{
		 private StatusProfileDetails tempStatus;
		 ArrayList<StatusProfileDetails> UpdatedPosts = new ArrayList<StatusProfileDetails>();
		 ProgressDialog dialog = new ProgressDialog(SearchProfileActivity.this);
		 private final JSONObject ob =new JSONObject();
		 private ArrayList<StatusProfileDetails> theBigList;
		
		 /**
		  * theBigList is the caller's list object, not a copy, so the new posts it already holds
		  * come first in the rebuilt list.
		  */
		 public UpdateOldPostsDataSunchronized(ArrayList<StatusProfileDetails> newPosts,String requestedToUpdate){
			 try {
				 theBigList= newPosts;
				 // The ids travel as one "+"-joined string, such as "12+9", not as a JSON array.
				 ob.put("IdList", requestedToUpdate);
			} catch (JSONException e) {e.printStackTrace();}
		 }
		 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Paging is closed while the refresh runs and reopens only if posts come back.
			loadingMore=false;
			ff.setVisibility(View.VISIBLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                      @Override
                      public void onCancel(DialogInterface dialog) {
                            if (UpdateOldPostsDataSunchronized.this.getStatus() == UpdateOldPostsDataSunchronized.Status.PENDING
                            || UpdateOldPostsDataSunchronized.this.getStatus() == UpdateOldPostsDataSunchronized.Status.RUNNING) {
                              // If the Background job still running Cancel it.
                              UpdateOldPostsDataSunchronized.this.cancel(true);
                              }
                      }
            });
            dialog.setMessage("Updating... Please wait...");
            dialog.show();
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				HttpPost request = new HttpPost(uri[0]);
				// adding headers for Auth
				String up =userEmail+":"+userPassword;
				request.addHeader("Authorization", "Basic "+Base64.encodeToString(up.getBytes(),Base64.NO_WRAP).toString());
				// The body is the JSON object encoded as UTF-8, matching the declared content
				// type.
				request.addHeader("Content-type", "application/json; charset=utf-8");
				request.setEntity(new StringEntity(ob.toString(),HTTP.UTF_8));	
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				// if 200 this is Ok
			    if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
			       ByteArrayOutputStream out = new ByteArrayOutputStream();
			       response.getEntity().writeTo(out);
			       responseString = out.toString();
			       Log.v("ResultOK",responseString+" ");
			       out.close();
			    } else{  
			       Log.v("ResultError",statusLine.getStatusCode()+" ");
			       response.getEntity().getContent().close();
			    }
			} catch (ClientProtocolException e) {
				
			} catch (IOException e) {
			
			}
			// Protocol and I/O failures are swallowed and return null; onPostExecute then only
			// logs and dismisses the dialog, leaving the list as it was and paging closed.
			return responseString;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				
				if (result != null) {
					try {
						Log.v("Response", result);
						JSONArray jsonarray = new JSONArray(result);
						if (jsonarray.length() != 0) {
							for (int i = 0; i < jsonarray.length(); i++) {
								tempStatus = new StatusProfileDetails();
								JSONObject jsonobject = jsonarray.getJSONObject(i);
								tempStatus.setStatusId(jsonobject.getInt("Id"));
								tempStatus.setUserName(jsonobject.getString("UserName"));
								
		 						String dateStr = jsonobject.getString("CreateDate");
			 					dateStr=UtilityClass.createdDate(dateStr);
								tempStatus.setCreateDate(dateStr);
								 
								tempStatus.setFromServer(true);
		 						 
			 					String tempStatusText=jsonobject.getString("PostText");
			 					if(tempStatusText!=null) tempStatus.setStatusText(tempStatusText);
			 					else tempStatus.setStatusText("");
		 						
		 						
			 					String profilePath=jsonobject.getString("UserProfilePicPath");
			 					String postPath=jsonobject.getString("PostImagePath");
			 					if(profilePath!=null && profilePath!="") {
			 						tempStatus.setImageProfilePath(profilePath);
			 					}
			 					if(postPath!=null && postPath!="") {
			 						tempStatus.setImageStatusPath(postPath);
			 					}
			 					tempStatus.setUserType(jsonobject.getInt("UserType"));
			 					tempStatus.setCommentsNo(jsonobject.getInt("NoOfComment"));
		 						tempStatus.setLikesNo(jsonobject.getInt("NoOfLikes"));
		 						int hisId=jsonobject.getInt("UserId");
		 						tempStatus.setUserId(hisId);
		 						tempStatus.setLiked(jsonobject.getBoolean("IsLikedByUser"));
		 						int id =jsonobject.getInt("OnFriendProfile");
		 						if(hisId!=id){
		 							 tempStatus.setFriendId(id);
		 		 					 tempStatus.setFriendName(jsonobject.getString("FriendName"));
		 		 					 tempStatus.setFriendType(jsonobject.getInt("FriendType"));
		 		 					 tempStatus.setFriendImageProfilePath(jsonobject.getString("FriendProfilePicPath"));
		 						}
		 						UpdatedPosts.add(tempStatus);
								 
							}
							// Example: new posts [A, B] and refreshed [C, D] give [A, B, C, D].
							// clear drops the earlier contents, including the reversed top
							// insertions made by GetNewPostsDataSunchronized.
							theBigList.addAll(UpdatedPosts);
							status_profile_details.clear();
							status_profile_details.addAll(theBigList);
							profile_status_list.notifyDataSetChanged();
							ff.setVisibility(View.GONE);
							loadingMore=true;
						} else {
							// An empty answer leaves the list untouched, including any new posts
							// already inserted at the top, and keeps paging closed.
							loadingMore=false;
							ff.setVisibility(View.GONE);
						}
	
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Log.v("ErrorUpdatePost", result+"");
				}
			}
			 dialog.dismiss();
		}
	}

	/**
	 * EndingPostProcess callback: shows the post button and the button bar again; the call flag is
	 * not read.
	 */
	@Override
	public void processComplete(boolean call) {
		writeNewPostButton.setVisibility(View.VISIBLE);
		buttonsView.setVisibility(View.VISIBLE);
		
	}
	/**
	 * Shared scratch object for GetPostsDataSunchronized's parse loop; the other two parsers use
	 * their own field of this name.
	 */
	StatusProfileDetails tempStatus;
	/**
	 * A post finished by the write-post fragment goes straight to the top of this wall through
	 * InsertNewStatue.
	 */
	@Override
	 public void updateHomeAndProfile(StatusProfileDetails temp) {
		InsertNewStatue(temp);
	}
	int Pick_Image=0;
	/**
	 * Path of the image picked through onActivityResult; empty when nothing has been picked or the
	 * lookup failed.
	 */
	String selecetedImagePath="";
	String urlPost="https://dogstalk.dogstalk.mobi/DogsTalkService.svc/PostInFriendWall/";
	String uploadedImagePath="";
	int start=0;
	/**
	 * Page size for the first post request only; scroll paging and full reloads use 10.
	 */
	int limit=8;
	HorizontalListView hlv_dog_list;
	Dogdetails dogsdata;
	DoglistbaseAdapterProfile dog_adapter;
	RelativeLayout doglist;
	UtilityClass uc;
	int myId;
	String id;
	String tempText="";
	SlidingMenu menu;
	public static HashMap<String, Object> ownerData;
	User userData;

}
