/*
 * Shows the signed-in user's profile: a header with picture, name and a horizontal dog list, above
 * a status list with a progress footer. Most status data comes from the host activity through
 * NeedMoreDataForProfileListener: onAttach casts the activity, onStart hands it this fragment
 * while both lists are empty, and scrolling to the end asks it for more, which it pushes back
 * through updateStatuslist, InsertNewStatue and updatedoglist. updateProfile runs two chained
 * tasks: GetNewPostsDataSunchronized fetches newer posts, then UpdateOldPostsDataSunchronized
 * re-reads the posts already shown and rebuilds the list. A picked picture goes through
 * decodeImageFile, a confirm dialog and SubmitPicDataForNewPost, which stores the returned path in
 * SharedPreferences. onCreateView swaps in its own action bar view and shows the activity's button
 * bar; onDestroy and clean put them back.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.devsmart.android.ui.HorizontalListView;
import com.belvevo.android.peter.wagih.adapters.DoglistbaseAdapterProfile;
import com.belvevo.android.peter.wagih.adapters.StatusProfileListBaseAdapter;
import com.belvevo.android.peter.wagih.classes.Dogdetails;
import com.belvevo.android.peter.wagih.classes.ListView;
import com.belvevo.android.peter.wagih.classes.StatusProfileDetails;
import com.belvevo.android.peter.wagih.classes.User;
import com.belvevo.android.peter.wagih.classes.UtilityClass;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePageSectionFargement extends SherlockFragment {
	
	public static HashMap<String, Object> ownerData;
	private LinearLayout buttonsView;
	/**
	 * Visibility of the activity's button bar as it was when onCreateView ran, so onDestroy can
	 * return the bar to that state.
	 */
	private int oldVisiblity;
	private Animation animUp;
	private Animation animDown;

	/**
	 * Holds the picture that was on the profile image before a gallery pick started; the picture's
	 * click handler fills it.
	 */
	public Bitmap getOldBitmap() {
		return oldBitmap;
	}

	public void setOldBitmap(Bitmap oldBitmap) {
		this.oldBitmap = oldBitmap;
	}

	ImageButton donePosting;
	View ll;
	ImageButton selectImageForPost;
	EditText writeAPost;
	private Button myInfo;
	private CircularImageView imgv;
	String postedImagePath;
	CircularImageView img_ProfilePic;
	private CircularImageView meueSlideProfilePic;
	private TextView menuslideName;
	 String tempText;
	 int Pick_Image = 0;
	 int New_Dog = 16;
	 String selecetedImagePath = "";
	 DoglistbaseAdapterProfile dog_adapter;
	 StatusProfileListBaseAdapter profile_status_list;
	 ListView lv_status;
	 RelativeLayout doglist;
	 HorizontalListView hlv_dog_list;
	 String userpic;
	 TextView userName;
	 SharedPreferences spref;
	 int userId;
	 User userData;
	 private ActionBar overridenActionBar;
	 private View oldView;
	 private TextView textName;
	 private String userNameString;
	 private Menu optionMenu;
	 private CustomViewPager pager;
	 private Drawable menues;
	 StatusProfileDetails tempStatus;
	 ArrayList<StatusProfileDetails> status_profile_details;
	 Dogdetails dogsdata ;
	 private ArrayList<Dogdetails> dogsitemlist;
	 private GetDogsData getDogsData;
	 int Category;
	 String urlPost = "https://service.example/DogsTalkService.svc/InsertNewPost/";
	     /**
	      * Set by decodeImageFile; SubmitPicDataForNewPost later compresses this same bitmap for
	      * upload and, on success, caches it Base64-encoded in preferences.
	      */
	     private Bitmap bitmap ;
	     String uploadedImagePath="";
	 /**
	  * UpdateOldPostsDataSunchronized sets this to false while it runs and when the server returns
	  * nothing, and to true after it has merged a non-empty result.
	  */
	 private boolean loadingMore = false;
		private AsyncTask<String, Void, String> getPostsData;
		private String userEmail;
		private String userPassword;
		int start = 0;
		int limit = 8;
		int fisrtPostId =0;
		int LastPostId=0;
		 /**
		  * Footer holding the progress indicator and a title text; the host activity gets it
		  * through profileProgessFooter, and the refresh tasks and InsertNewStatue show, hide or
		  * retitle it.
		  */
		 private View ff;
		 NeedMoreDataForProfileListener profilePageListener;
		 private Bitmap oldBitmap = null;
		 /**
		  * First server-backed status found by updateProfile. It is a field and is only assigned
		  * when a match is found, so it keeps its value from an earlier call.
		  */
		 StatusProfileDetails theOne = null;
		String id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Both lists are created in onCreateView, which runs before onStart. They are only empty
		// on a first start or when nothing has loaded yet; only then is the activity given this
		// fragment and asked to enable posting, so it can start loading. Returning to a filled
		// profile skips this.
		if (dogsitemlist.isEmpty() && status_profile_details.isEmpty()) {
			profilePageListener.profileFragmentSender(this);
			profilePageListener.writepostInProfileIsEnabled(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Cleared while this fragment is on screen; onDestroy and clean set it back to true, but
		// only when the restored action bar view is the host's original one.
		HostActivity.FREE_TO_OPEN=false;
		overridenActionBar = getSherlockActivity().getSupportActionBar();
		// The current custom view is saved before it is replaced so onDestroy and clean can put it
		// back.
		oldView = overridenActionBar.getCustomView();
		overridenActionBar.setCustomView(R.layout.default_top_bar);

		textName = (TextView) overridenActionBar.getCustomView().findViewById(
				R.id.tv_title);
		menues = getResources().getDrawable(R.drawable.defaulticon);
		overridenActionBar.setLogo(menues);
		overridenActionBar.setDisplayHomeAsUpEnabled(true);
		overridenActionBar.setDisplayShowTitleEnabled(true);
		overridenActionBar.setDisplayUseLogoEnabled(true);
		overridenActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		
		View rootView = inflater.inflate(R.layout.profilepage, container,
				false);
		   // INITILIAZE ANIMATION
        animUp = AnimationUtils.loadAnimation(getSherlockActivity(), R.anim.bottom_up);
        animDown = AnimationUtils.loadAnimation(getSherlockActivity(), R.anim.bottom_down);
		// The button bar belongs to the activity's layout, not to this fragment. If it is hidden,
		// it is forced visible with the slide-up animation.
		buttonsView = (LinearLayout) getActivity().findViewById(
				R.id.layout_buttons);

		oldVisiblity = buttonsView.getVisibility();
		
		if(buttonsView.getVisibility() == View.GONE){
			buttonsView.setVisibility(View.VISIBLE);
        	buttonsView.startAnimation(animUp);
        	

		}

		lv_status = (ListView) rootView.findViewById(R.id.lv_status_profile);
		LayoutInflater l = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Header and footer are added here, before setAdapter further down; older Android
		// ListViews accept header and footer views only before an adapter is set. The footer
		// starts visible with its retry button hidden.
		ll = l.inflate(R.layout.profile_header_with_nopost, null, false);
		ff = l.inflate(R.layout.progresfooter, null, false);
		ff.setVisibility(View.VISIBLE);
		Button retry = (Button) ff.findViewById(R.id.btn_retry);
		retry.setVisibility(View.GONE);
		lv_status.addHeaderView(ll);
		lv_status.addFooterView(ff);
		// The project's ListView reports scroll direction: scrolling up shows the button bar, and
		// scrolling down starts the slide-down animation and then hides it.
		lv_status.setOnDetectScrollListener(new ListView.OnDetectScrollListener() {
  	    	public void onUpScrolling() {
				buttonsView.setVisibility(View.VISIBLE);
	        	buttonsView.startAnimation(animUp);
	        	
			}

			public void onDownScrolling() {
				buttonsView.startAnimation(animDown);
				buttonsView.setVisibility(View.GONE);
				
			}
  	    });
		// The activity receives the footer so it can show loading or empty-list state while it
		// fetches profile posts.
		profilePageListener.profileProgessFooter(ff);
		
		
		spref =PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
	 	userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");

		img_ProfilePic = (CircularImageView) ll
				.findViewById(R.id.img_profilepic);
		// A tap asks the host to pick a gallery image for this view and records the current bitmap
		// so it can be brought back. The cast needs the view's current drawable to be a
		// BitmapDrawable.
		img_ProfilePic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((HostActivity) getActivity()).selectImageFromGallery(img_ProfilePic);
				ProfilePageSectionFargement.this.setOldBitmap(((BitmapDrawable)img_ProfilePic.getDrawable()).getBitmap());
				
			}

			
		});
		// imgv looks up the same view id as img_ProfilePic, so both name the same header picture;
		// decodeImageFile draws the preview through imgv.
		imgv = (CircularImageView) ll.findViewById(R.id.img_profilepic);
		userName = (TextView) ll.findViewById(R.id.tv_profileName);
		ownerData = new HashMap<String, Object>();
		// -1 is the fallback when no user id has been stored; later calls in this file fall back
		// to 0 instead.
		userId = spref.getInt("UserId", -1);
		userpic = spref.getString("ProfileImagePath", "");
		userNameString = spref.getString("UserName", "");
		textName.setText(userNameString);
		Category = spref.getInt("Category", 0);
		Log.e("UserDataProfile", userId+" "+userName+" "+Category);
		
		String imagePath = spref.getString("ProfileImagePath", "");
		Log.e("ProfileImagePath", imagePath);
		// Loads the stored path's thumbnail from the service's resized-image folder, fitted to the
		// view, with a broken-image drawable on failure. An empty stored path still produces a
		// request to the bare folder.
		Picasso.with(getSherlockActivity())
				.load("http://service.example/UploadFiles/resized/Thumb/"+imagePath)
				.fit().error(R.drawable.image_break_load).into(img_ProfilePic);
		// Category picks the border colour: 0 gets the owner colour, 1 the vet colour, and any
		// other value, for example 2 or -1, the kennel colour. The Cancel path and the upload
		// failure path repeat the same choice.
		if (Category == 0) {
			
			img_ProfilePic.setBorderColor(getResources().getColor(
					R.color.owner_color));
		} else if (Category == 1) {
			
			img_ProfilePic.setBorderColor(getResources().getColor(
					R.color.vet_color));
		} else {
			
			img_ProfilePic.setBorderColor(getResources().getColor(
					R.color.kennel_color));
		}

		Button addNewDog = (Button) ll.findViewById(R.id.add_new_dog);
		// Started for a result with New_Dog, so onActivityResult can append the dog that
		// InsertNewDog returns.
		addNewDog.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent n = new Intent((HostActivity)getActivity(),InsertNewDog.class);
				startActivityForResult(n, New_Dog);
			}
		});
		
		Log.v("MyName", userNameString);
		userName.setText(userNameString);
		hlv_dog_list = (HorizontalListView) ll.findViewById(R.id.lvItems);
		dogsitemlist = new ArrayList<Dogdetails>();
		dog_adapter = new DoglistbaseAdapterProfile(getActivity(),
				dogsitemlist);
		dog_adapter.setOwnerId(userId);
		hlv_dog_list.setAdapter(dog_adapter);
		// Opens the tapped dog's profile, passing the dog's JSON as a string and Mine=true so the
		// profile is treated as belonging to this user.
		hlv_dog_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				switch (l.getId()) {
				case R.id.lvItems:

					Object o = hlv_dog_list.getItemAtPosition(position);
					Dogdetails obj_itemDetails = (Dogdetails) o;
					Intent n = new Intent(getActivity(), DogProfile.class);
					n.putExtra("DogObject", obj_itemDetails.getDogObject().toString());
					n.putExtra("Mine", true);
					startActivity(n);
					break;
				}
			}
		});
		
		pager = ((HostActivity) getActivity()).getViewPager();
		
		// The adapter and item listener are set in finally, so the list gets its adapter even if
		// setting the scroll listener throws; that exception is discarded.
		try {
			
			status_profile_details = new ArrayList<StatusProfileDetails>();
			lv_status.setOnScrollListener(new AbsListView.OnScrollListener() {
			
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
	
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					
					
					
					// Fires once the last row is on screen. Example: firstVisibleItem 10 plus
					// visibleItemCount 5 gives 15, which reaches a totalItemCount of 15. The
					// activity must also agree and more than one status must be loaded; then it is
					// asked for 5 more after the id of the last status in the list.
					int l = visibleItemCount + firstVisibleItem;
					if (l >= totalItemCount && profilePageListener.fromProfileShouldIaskForMore() && status_profile_details.size()>1 ) {

						profilePageListener.loadMoreProfileData(status_profile_details.get(status_profile_details.size()-1).getStatusId(), 5);
						// It is time to add new data. We call the listener
					}
					
				}
			});
			

			
		} catch (Exception e) {

		} finally {
			// The adapter wraps status_profile_details directly, so every add, remove or clear on
			// that list needs notifyDataSetChanged afterwards, as each update method here does.
			profile_status_list = new StatusProfileListBaseAdapter(
					getActivity(), status_profile_details,this);
			
			lv_status.setAdapter(profile_status_list);
			lv_status.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> l, View v,
						int position, long id) {
					switch (l.getId()) {
					case R.id.lvItems:

						Object o = lv_status.getItemAtPosition(position);
						StatusProfileDetails obj_itemDetails = (StatusProfileDetails) o;
						
						Toast.makeText(getActivity(),
								"" + obj_itemDetails.getStatusId(),
								Toast.LENGTH_LONG).show();
						break;
					}
				}
			});
			
		}

		myInfo = (Button) ll.findViewById(R.id.my_info);
		
		
		myInfo.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				Intent n = new Intent(getActivity(),UserInfo.class);
				startActivity(n);
			}
		});

		// Without this, the options menu callbacks below are not delivered to the fragment.
		setHasOptionsMenu(true);
		
		return rootView;
			
	}
		

	/**
	 * Contract the host activity must implement: it receives the fragment and the progress footer,
	 * decides whether more posts may be requested, loads pages given a status id and a count, and
	 * toggles posting from the profile.
	 */
	public interface NeedMoreDataForProfileListener{
		public void profileFragmentSender(ProfilePageSectionFargement profilefragment);
		public boolean fromProfileShouldIaskForMore();
		public void writepostInProfileIsEnabled(boolean isEnabled);
		public void loadMoreProfileData(int fisrtPostId, int limit);
		public void profileProgessFooter(View progressFooter);
		public void scrollingDogs(boolean dogScrolling);
	}

	/**
	 * Fails fast with a ClassCastException when the activity does not implement the listener,
	 * because every data request goes through it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			profilePageListener = (NeedMoreDataForProfileListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ProfilePageListener");
		}
	}
	
	/**
	 * Appends a page to the end of the status list; used for paging, where the newest posts are
	 * already at the top.
	 */
	public void updateStatuslist(ArrayList<StatusProfileDetails> thenewlist) {
		status_profile_details.addAll(thenewlist);
		profile_status_list.notifyDataSetChanged();
	}
	/**
	 * Replaces the status with the same id at its current position. Example: ids [9,7,4] and an
	 * update for 7 leave the list [9,new 7,4]. If no id matches, nothing changes.
	 */
	public void updateStatuslist(StatusProfileDetails thenewsatue){
		int requireId = thenewsatue.getStatusId();
		for (Iterator<StatusProfileDetails> status_profile_details_it  = status_profile_details.iterator(); status_profile_details_it.hasNext();) {
			StatusProfileDetails tempStatu = status_profile_details_it.next();
			if (tempStatu.getStatusId()!=requireId) {
				continue;
			}
			// We are here. so we need to update the statue
			int currentPosition = status_profile_details.indexOf(tempStatu);
			// The loop breaks right after this change to the list, so the iterator is never
			// advanced after it and no ConcurrentModificationException can occur.
			status_profile_details.remove(currentPosition);
			status_profile_details.add(currentPosition, thenewsatue);
			profile_status_list.notifyDataSetChanged();
			break;
		}
	}
	/**
	 * A status the user just posted goes to the top of the list.
	 */
	public void InsertNewStatue(StatusProfileDetails temp){
		status_profile_details.add(0, temp);
		profile_status_list.notifyDataSetChanged();
		// If the footer is showing the empty-profile message, it is changed to the
		// no-earlier-posts text, since the list now has a post.
		if (ff.getVisibility()==View.VISIBLE) {
			TextView tv = (TextView) ff.findViewById(R.id.tv_title);
			if (tv.getVisibility()==View.VISIBLE && tv.getText().toString().contains("There are no posts yet.")) {
				tv.setText("There are no earlier posts...");
			}
		}
	}

	/**
	 * Appends dogs to the horizontal list; onActivityResult calls it with a single new dog.
	 */
	public void updatedoglist(ArrayList<Dogdetails> thenewlist) {
		dogsitemlist.addAll(thenewlist);
		dog_adapter.notifyDataSetChanged();
	}
	
	/**
	 * Fetches a JSON array of dogs with Basic authentication and adds each one to dogsitemlist;
	 * onPostExecute then refreshes the dog adapter. Network, protocol and JSON errors are
	 * swallowed, leaving whatever was added before the failure.
	 */
	private class GetDogsData extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... uri) {

			// Create HTTP Client
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpGet request = new HttpGet(uri[0]);

				// Basic authentication is the stored email and password joined by a colon and
				// Base64-encoded with NO_WRAP, because a line break inside the header value would
				// break it; all requests with Authorization in this file build it this way.
				String loginStr = userEmail + ":"
						+ userPassword;

				request.addHeader("Authorization",
						"Basic "
								+ Base64.encodeToString(loginStr.getBytes(),
										Base64.NO_WRAP).toString());

				HttpResponse response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				// Any status other than 200 closes the response stream and throws, so that call
				// ends in the IOException handler without touching the list.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					String responseString = out.toString();
					out.close();
					if (responseString != null) {
						JSONArray jsonarray = new JSONArray(responseString);
						for (int i = 0; i < jsonarray.length(); i++) {

							Log.v("Dog", jsonarray.getJSONObject(i)
									.toString());
							dogsdata = new Dogdetails(
									jsonarray.getJSONObject(i));
							dogsitemlist.add(dogsdata);
						}
					}
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} catch (JSONException e) {

				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the background additions, which is where the adapter
			// must be told about them.
			dog_adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Undoes what onCreateView changed: the button bar is returned to the visibility it had then,
	 * with the matching animation, and the saved action bar view is put back.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
        if(oldVisiblity == View.GONE
        		&& buttonsView.getVisibility() == View.VISIBLE ){
        	if(buttonsView !=null){
        		buttonsView.startAnimation(animDown);
        		buttonsView.setVisibility(View.GONE);	
        	}
        }
        else if(oldVisiblity == View.VISIBLE 
        		&& buttonsView.getVisibility() == View.GONE ){
        	buttonsView.setVisibility(View.VISIBLE);
    		buttonsView.startAnimation(animUp);

        }
		
			
		overridenActionBar.setCustomView(oldView);
		// Only when the restored view is the host's original one does the bar get back its default
		// look, menu logo and background, and FREE_TO_OPEN is set back to true.
		if (oldView == ((HostActivity)getActivity()).getOriginalView()) {
			overridenActionBar.setDisplayShowCustomEnabled(true);
			overridenActionBar.setHomeButtonEnabled(true);
			overridenActionBar.setDisplayShowTitleEnabled(false);
			overridenActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));
			menues = getResources().getDrawable(R.drawable.menu);
			overridenActionBar.setLogo(menues);
			overridenActionBar.setDisplayUseLogoEnabled(true);
			overridenActionBar.setDisplayHomeAsUpEnabled(true);
			HostActivity.FREE_TO_OPEN=true;
		}
		setHasOptionsMenu(false);
	}


	/**
	 * The menu is kept so onDestroyOptionsMenu can close it; the search action is removed while
	 * the profile is showing.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu,
			com.actionbarsherlock.view.MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		optionMenu = menu;
		menu.removeItem(R.id.search_action);
	}

	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
		optionMenu.close();
	}
	
	/**
	 * Home removes the fragment and then calls onDestroy directly. Because commit is asynchronous,
	 * this restores the action bar and button bar at once instead of when the removal runs.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			
			getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
			onDestroy();	
			return true;
			

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * For callers outside the fragment: removes it and restores the action bar the same way
	 * onDestroy does, but leaves the button bar as it is.
	 */
	public void clean(){

		getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
		overridenActionBar.setCustomView(oldView);
		if (oldView == ((HostActivity)getActivity()).getOriginalView()) {
			overridenActionBar.setDisplayShowCustomEnabled(true);
			overridenActionBar.setHomeButtonEnabled(true);
			overridenActionBar.setDisplayShowTitleEnabled(false);
			overridenActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));
			menues = getResources().getDrawable(R.drawable.menu);
			overridenActionBar.setLogo(menues);
			overridenActionBar.setDisplayUseLogoEnabled(true);
			overridenActionBar.setDisplayHomeAsUpEnabled(true);
			HostActivity.FREE_TO_OPEN=true;
		}
		setHasOptionsMenu(false);
	}
	


	/**
	 * The first decode reads only the image bounds, to pick a power-of-two sample size before the
	 * full decode. Example: 3000x2000 becomes 1500x1000 at scale 2, then 750x500 at scale 4, both
	 * under 1024, so the image is decoded at about 750x500.
	 */
	public void decodeImageFile(String ImagePath) {
	    BitmapFactory.Options o = new BitmapFactory.Options();
	    o.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(ImagePath, o);

	    int REQUIRED_SIZE = 1024;

	    int width_tmp = o.outWidth;
	    int height_tmp = o.outHeight;
	    int scale = 1;

	    // Halve the size until both sides are below the limit
	    while (true) {
	        if (width_tmp < REQUIRED_SIZE && height_tmp < REQUIRED_SIZE)
	            break;

	        width_tmp /= 2;
	        height_tmp /= 2;
	        scale *= 2;
	    }

	    BitmapFactory.Options o2 = new BitmapFactory.Options();
	    o2.inSampleSize = scale;
	    bitmap = BitmapFactory.decodeFile(ImagePath, o2);

	    
	    // The decoded image is previewed in the header before the user confirms. OK starts the
	    // upload of this bitmap; Cancel reloads the stored picture and border, discarding the
	    // preview.
	    imgv.setVisibility(View.VISIBLE);
	    imgv.setImageBitmap(bitmap);
	    
	    AlertDialog.Builder adb=new AlertDialog.Builder(getActivity());
		adb.setTitle("Submit this Image?");
		adb.setIcon(android.R.drawable.ic_dialog_alert);
		adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new SubmitPicDataForNewPost().execute();
				
			}});
		adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				String imagePath = spref.getString("ProfileImagePath", "");
				Category = spref.getInt("Category", 0);
				Picasso.with(getSherlockActivity())
				.load("http://service.example/UploadFiles/resized/Thumb/"+imagePath)
				.fit().error(R.drawable.image_break_load).into(img_ProfilePic);
				if (Category == 0) {
					
					img_ProfilePic.setBorderColor(getResources().getColor(
							R.color.owner_color));
				} else if (Category == 1) {
					
					img_ProfilePic.setBorderColor(getResources().getColor(
							R.color.vet_color));
				} else {
					
					img_ProfilePic.setBorderColor(getResources().getColor(
							R.color.kennel_color));
				}
				
			}});
		adb.show();
		

	}

/**
 * Looks the header picture up again each time the fragment resumes.
 */
@Override
	public void onResume() {
	super.onResume();
	imgv =(CircularImageView) ll.findViewById(R.id.img_profilepic);
	
	
}

/**
 * Encodes a bitmap as PNG and then Base64 with default flags, which add line breaks. PNG is
 * lossless, so the quality of 100 has no effect. Used to cache the uploaded picture in
 * preferences.
 */
public String BitMapToString(Bitmap bitmap){
	ByteArrayOutputStream baos = new  ByteArrayOutputStream();       
	bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
	String temp = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	return temp;
 }

	/**
	 * Handles only the New_Dog request with RESULT_OK and non-null data. The dog JSON returned
	 * under "result" is appended to the Dogs array of the stored UserData JSON, written back, and
	 * then shown.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A new dog came back from InsertNewDog
		if (requestCode == New_Dog && resultCode == Activity.RESULT_OK && data != null) {
			Log.e("maybeHere", data.getExtras().getString("result"));
			String newDogString = data.getExtras().getString("result");
			Log.e("NewDogRecived", newDogString);
			try {
				// If UserData is missing, the empty string is not valid JSON and throws a
				// JSONException. Because the list update is inside the same try, the dog is then
				// neither stored nor shown.
				String tempJsonString = spref.getString("UserData", "");
				JSONObject tempUserJsonObject = new JSONObject(tempJsonString);
				JSONArray tempJaonArray = tempUserJsonObject.getJSONArray("Dogs");
				JSONObject dogjason = new JSONObject(newDogString);
				tempJaonArray.put(dogjason);
				tempUserJsonObject.put("Dogs", tempJaonArray);
				// apply writes asynchronously, but the in-memory preferences change at once, so
				// the following read already sees the new JSON.
				spref.edit().putString("UserData", tempUserJsonObject.toString()).apply();
				Log.e("LookToNewUserJson", spref.getString("UserData", ""));
				Dogdetails temp = new Dogdetails(dogjason);
				ArrayList<Dogdetails> tempArray = new ArrayList<Dogdetails>();
				tempArray.add(temp);
				updatedoglist(tempArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Refreshes the status list. With posts present, it looks for the first one that came from the
	 * server, because locally inserted posts are not anchors the server knows. With an empty list,
	 * it asks the activity for the first page instead.
	 */
	public void updateProfile() {
		if (!status_profile_details.isEmpty()) {
			Iterator<StatusProfileDetails> statusIt = status_profile_details.iterator();
			while (statusIt.hasNext()) {
				StatusProfileDetails statusTemp = statusIt.next();
				Log.v("PostHome", statusTemp.isFromServer() + " " + statusTemp.getStatusId() + " ");
				if (statusTemp.isFromServer()) {
					theOne = statusTemp;
					break;
				}
			}
			// Ask for the posts after the first one that came from the server
			if (theOne != null) {
				// Requests posts newer than the anchor status for the stored user id; the result
				// goes through GetNewPostsDataSunchronized, which then chains the update of the
				// older posts.
				new GetNewPostsDataSunchronized().execute("https://service.example/DogsTalkService.svc/GetNewPostsByUserId/"
						+ spref.getInt("UserId", 0) + "/" + theOne.getStatusId());
				return;
			}
			// Reached only when there are posts but no server-backed one has ever been found, so
			// there is nothing to ask newer posts after.
			Toast.makeText(getActivity(), "No new Updates", Toast.LENGTH_LONG).show();
			return;
		}
		// The list is already empty here; clearing and notifying resets the adapter before the
		// activity loads the first 5 posts with 0 as the starting id.
		status_profile_details.clear();
		profile_status_list.notifyDataSetChanged();
		profilePageListener.loadMoreProfileData(0, 5);
	}

/**
 * Second stage of a refresh. It posts the ids of the posts already shown and rebuilds the list as
 * the new posts given to the constructor followed by the updated posts the server returns.
 * Example: new [12,11] and returned [9,7] give [12,11,9,7].
 */
private class UpdateOldPostsDataSunchronized extends AsyncTask<String, Void, String> {
	
	 ArrayList<StatusProfileDetails> UpdatedPosts = new ArrayList<StatusProfileDetails>();
		private StatusProfileDetails tempStatus;
		
		 /**
		  * The dialog is built when the task is constructed, so the task must be created while the
		  * fragment is attached to an activity.
		  */
		 ProgressDialog dialog = new ProgressDialog(getActivity());
		
		
		private final JSONObject ob = new JSONObject();
		private ArrayList<StatusProfileDetails> theBigList;
		/**
		 * requestedToUpdate is the ids joined with "+", for example "9+7+4", sent in the JSON body
		 * under IdList. theBigList is the same list object the caller passes in, and returned
		 * posts are appended to it.
		 */
		public UpdateOldPostsDataSunchronized(ArrayList<StatusProfileDetails> newPosts, String requestedToUpdate){
		try {
			
			theBigList = newPosts;
			ob.put("IdList", requestedToUpdate);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		loadingMore = false;
		ff.setVisibility(View.VISIBLE);
		
		dialog.setCanceledOnTouchOutside(false);
		// Cancelling the dialog, for example with Back, cancels the task while it is pending or
		// running. AsyncTask then skips onPostExecute, so the list is left unchanged.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (getStatus() == AsyncTask.Status.PENDING
						|| getStatus() == AsyncTask.Status.RUNNING) {
					UpdateOldPostsDataSunchronized.this.cancel(true);
				} 
			}

			
		});
		dialog.setMessage("Updating... Please wait...");
		dialog.show();



	}
	
	
	@Override
	protected String doInBackground(String... uri) {

		// Create HTTP Client
		HttpClient httpclient = new DefaultHttpClient();
		String responseString = null;
		try {
			
			HttpPost request = new HttpPost(uri[0]);

			String loginStr = userEmail
					+ ":" + userPassword;

			request.addHeader("Authorization",
					"Basic "
							+ Base64.encodeToString(loginStr.getBytes(),
									Base64.NO_WRAP).toString());
			
			// The JSON body is sent as UTF-8 with a matching content type. A non-200 reply leaves
			// the result null, and so do swallowed network errors.
			request.addHeader("Content-type", "application/json; charset=utf-8");
			request.setEntity(new StringEntity(ob.toString(),HTTP.UTF_8));
			HttpResponse response = httpclient.execute(request);
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				responseString = out.toString();
				Log.v("ResultOK", responseString+" ");
				out.close();
				
				
			} else {
				Log.v("ResultError", statusLine.getStatusCode()+" ");
				// Closes the connection.
				response.getEntity().getContent().close();
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} 

		return responseString;
	}
	
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

	    	// A null result, meaning an error status or a failed request, only dismisses the
	    	// dialog; the list keeps what GetNewPostsDataSunchronized left in it.
	    	if (!isCancelled()) {
				if (result != null) {

					try {

						Log.v("Response", result);
						JSONArray jsonarray = new JSONArray(result);
						
						// An empty array leaves the list as it is and hides the footer. Otherwise
						// each object becomes a server-backed StatusProfileDetails, and a missing
						// key throws a JSONException that abandons the whole merge.
						if (jsonarray.length()!=0) {
							
						
						for (int i = 0; i < jsonarray.length(); i++) {
							
							tempStatus = new StatusProfileDetails();

							JSONObject jsonobject = jsonarray.getJSONObject(i);
							
						
							// Putting basic things.
						    tempStatus.setStatusId(jsonobject.getInt("Id"));
							tempStatus.setUserName(jsonobject.getString("UserName"));
							tempStatus.setFromServer(true);
							
						
							// Putting Status Text
							String tempStatusText = jsonobject.getString("PostText");  
							if (tempStatusText!=null) {
								tempStatus.setStatusText(tempStatusText);
							}else
								tempStatus.setStatusText("");
							
						String profilePath = jsonobject.getString("UserProfilePicPath");
						String postPath = jsonobject.getString("PostImagePath");
						if (profilePath != null && profilePath != "") {
							tempStatus.setImageProfilePath(profilePath);	
						} 
						
						if (postPath != null && postPath != "") {
							tempStatus.setImageStatusPath(postPath);	
							
						}
						tempStatus.setIsFriend(jsonobject.getInt("IsFriend"));
						tempStatus.setUserType(jsonobject.getInt("UserType"));
						
						// Setting the likes and comments
						tempStatus.setCommentsNo(jsonobject.getInt("NoOfComment"));
						tempStatus.setLikesNo(jsonobject.getInt("NoOfLikes"));
						
						int hisId = jsonobject.getInt("UserId");
						tempStatus.setUserId(hisId);
						tempStatus.setLiked(jsonobject.getBoolean("IsLikedByUser"));
						int id = jsonobject.getInt("OnFriendProfile");
						
						//This post is made on some other profile  
						if (hisId!=id) {
							// OnFriendProfile differing from UserId means the post was written on
							// another user's profile, so the friend's id, name, type and picture
							// are read too; otherwise those fields keep their defaults.
							tempStatus.setFriendId(id);
							tempStatus.setFriendName(jsonobject.getString("FriendName"));
							tempStatus.setFriendType(jsonobject.getInt("FriendType"));
							tempStatus.setFriendImageProfilePath( jsonobject.getString("FriendProfilePicPath"));
						}
						tempStatus.setCreateDate(UtilityClass.createdDate(jsonobject.getString("CreateDate")));
							
							
							
							UpdatedPosts.add(tempStatus);
							
							
						}
						// The visible list is cleared and refilled from theBigList, so its final
						// order is the new posts in server order followed by the refreshed older
						// posts in the order the server returned them.
						theBigList.addAll(UpdatedPosts);
						status_profile_details.clear();
						status_profile_details.addAll(theBigList);
						profile_status_list.notifyDataSetChanged();
						ff.setVisibility(View.GONE);
						
						loadingMore = true;
						
						}
						else {
							loadingMore = false; 
							ff.setVisibility(View.GONE);
						}

					} catch (JSONException e) {

						e.printStackTrace();
						
					}
					dialog.dismiss();
				}
				else {
					// on server error remove dialog
					Log.v("ErrorUpdatePost", result+"");
					dialog.dismiss();
				}
			}
			dialog.dismiss();
			
}
}


/**
 * Uploads the decoded bitmap as the new profile picture. It writes the bitmap as a full-quality
 * JPEG to a fixed cache file and posts it as multipart form data along with the extension, the
 * currently stored picture path, resize flags and the user id. The response body is taken as the
 * new stored picture path.
 */
private class SubmitPicDataForNewPost extends AsyncTask < Void, String, String> {
	
	ProgressDialog dialog = new ProgressDialog(getActivity());
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog.setMessage("Uploading...");
		 dialog.show();


	}

	
	@Override
	protected String doInBackground(Void... uri) {
    	String url = "http://service.example/api/Upload/PostFile/";
    	String sResponse = null;
    	try {
    		HttpClient httpClient = new DefaultHttpClient();
    		HttpContext localContext = new BasicHttpContext();
    		HttpPost httpPost = new HttpPost(url);

    		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
    		ByteArrayOutputStream bos = new ByteArrayOutputStream();
    		// The cache file keeps the same name on every upload, so each upload overwrites the
    		// previous one.
    		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
    		File f = new File(getActivity().getApplicationContext().getCacheDir(), "ImageFile");
    		f.createNewFile();
    		byte[] data = bos.toByteArray();
    		FileOutputStream fos = new FileOutputStream(f);
    		fos.write(data);
    		entity.addPart("FileContents", new FileBody(f));
    		entity.addPart("FileExtention",new StringBody(".JPEG"));
    		entity.addPart("OldFileName",new StringBody(spref.getString("ProfileImagePath", "")));
    		entity.addPart("IsImage", new StringBody("true")	);
    		entity.addPart("IsResize", new StringBody("true")	);
    		entity.addPart("userId", new StringBody(spref.getInt("UserId", 0)+""));
    		httpPost.setEntity(entity);
    		// Any exception, including a failed file write, leaves the response null, which
    		// onPostExecute reports as a failed update.
    		HttpResponse response = httpClient.execute(httpPost, localContext);

    		StatusLine statusLine = response.getStatusLine();
    		if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
    			ByteArrayOutputStream out = new ByteArrayOutputStream();
    			response.getEntity().writeTo(out);
    			sResponse = out.toString();
    			out.close();
    		} else{
    			//Closes the connection.
    			response.getEntity().getContent().close();

    		}
    		// The temporary file is only marked for deletion when the process exits, not deleted
    		// here.
    		f.deleteOnExit();
    	} catch(Exception e) {
    	}

		return sResponse;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			if (result != null ) {
				
				Log.v("input", result);
				// On success the returned path becomes the stored picture path and the bitmap is
				// cached as Base64 PNG, so later readers of ProfileImagePath and UserPic see the
				// new picture.
				spref.edit().putString("ProfileImagePath",result).apply();
				postedImagePath= result;
				spref.edit().putString("UserPic",BitMapToString(bitmap)).apply();
				spref.getString("ProfileImagePath", "");
				Category = spref.getInt("Category", 0);
				String imageKey = result;
				if (imageKey!="") {
					
					if (imageKey.contains(".JPEG")) 
						imageKey=imageKey.replace(".JPEG", "");
					else if (imageKey.contains(".PNG")) 
						imageKey=imageKey.replace(".PNG", "");
					else if (imageKey.contains(".JPG")) 
						imageKey=imageKey.replace(".JPG", "");
				}
			}
				
			
			 else {
				// On failure the stored picture and its border are loaded again, replacing the
				// unconfirmed preview that decodeImageFile showed.
				Toast.makeText(getActivity(), "Failed to update profile image.", Toast.LENGTH_LONG).show();
					String imagePath = spref.getString("ProfileImagePath", "");
					Category = spref.getInt("Category", 0);
					Picasso.with(getSherlockActivity())
					.load("http://service.example/UploadFiles/resized/Thumb/"+imagePath)
					.fit().error(R.drawable.image_break_load).into(img_ProfilePic);
					if (Category == 0) {
						
						img_ProfilePic.setBorderColor(getResources().getColor(
								R.color.owner_color));
					} else if (Category == 1) {
						
						img_ProfilePic.setBorderColor(getResources().getColor(
								R.color.vet_color));
					} else {
						
						img_ProfilePic.setBorderColor(getResources().getColor(
								R.color.kennel_color));
					}
			}
		} catch (Exception e) {
			Log.e("ProblemInUploadingPost+Image", e.getMessage());
		}
		
		dialog.dismiss();
	}


}
/**
 * First stage of a refresh: fetches the posts newer than the anchor status, puts them at the top
 * and then starts UpdateOldPostsDataSunchronized for the posts that were already shown. As in the
 * update task, cancelling the dialog cancels the fetch.
 */
private class GetNewPostsDataSunchronized extends AsyncTask<String, Void, String> {
	
	 ArrayList<StatusProfileDetails> newPosts = new ArrayList<StatusProfileDetails>();
		private StatusProfileDetails tempStatus;
		
		 ProgressDialog dialog = new ProgressDialog(getActivity());
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		ff.setVisibility(View.VISIBLE);

		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (getStatus() == AsyncTask.Status.PENDING
						|| getStatus() == AsyncTask.Status.RUNNING) {
					GetNewPostsDataSunchronized.this.cancel(true);
				} 
			}

			
		});
		dialog.setMessage("Getting new feads... Please wait...");
		 dialog.show();


	}
	
	
	@Override
	protected String doInBackground(String... uri) {

		// Create HTTP Client
		HttpClient httpclient = new DefaultHttpClient();
		String responseString = null;
		try {
			HttpGet request = new HttpGet(uri[0]);

			String loginStr = userEmail
					+ ":" + userPassword;

			request.addHeader("Authorization",
					"Basic "
							+ Base64.encodeToString(loginStr.getBytes(),
									Base64.NO_WRAP).toString());

			HttpResponse response = httpclient.execute(request);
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
			Log.v("ProfileStatusListException2", e+"");
		} 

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
						
						if (jsonarray.length()!=0) {
							
						
						// Each object is parsed into newPosts in the order the server returned
						// them, and marked as server-backed so a later refresh can use it as an
						// anchor.
						for (int i = 0; i < jsonarray.length(); i++) {
							
							tempStatus = new StatusProfileDetails();
							JSONObject jsonobject = jsonarray.getJSONObject(i);
							
						
							// Putting basic things.
						    tempStatus.setStatusId(jsonobject.getInt("Id"));
							tempStatus.setUserName(jsonobject.getString("UserName"));
							tempStatus.setFromServer(true);
							
						
							// Putting Status Text
							String tempStatusText = jsonobject.getString("PostText");  
							if (tempStatusText!=null) {
								tempStatus.setStatusText(tempStatusText);
							}else
								tempStatus.setStatusText("");
							
						String profilePath = jsonobject.getString("UserProfilePicPath");
						String postPath = jsonobject.getString("PostImagePath");
						if (profilePath != null && profilePath != "") {
							tempStatus.setImageProfilePath(profilePath);	
						} 
						
						if (postPath != null && postPath != "") {
							tempStatus.setImageStatusPath(postPath);	
							
						}
						tempStatus.setIsFriend(jsonobject.getInt("IsFriend"));
						tempStatus.setUserType(jsonobject.getInt("UserType"));
						
						// Setting the likes and comments
						tempStatus.setCommentsNo(jsonobject.getInt("NoOfComment"));
						tempStatus.setLikesNo(jsonobject.getInt("NoOfLikes"));
						tempStatus.setLiked(jsonobject.getBoolean("IsLikedByUser"));
						int hisId = jsonobject.getInt("UserId");
						tempStatus.setUserId(hisId);
						int id = jsonobject.getInt("OnFriendProfile");
						
						//This post is made on some other profile  
						if (hisId!=id) {
							tempStatus.setFriendId(id);
							tempStatus.setFriendName(jsonobject.getString("FriendName"));
							tempStatus.setFriendType(jsonobject.getInt("FriendType"));
							tempStatus.setFriendImageProfilePath( jsonobject.getString("FriendProfilePicPath"));
						}
						String dateStr =  jsonobject.getString("CreateDate");
							tempStatus.setCreateDate(UtilityClass.createdDate(dateStr));
							
							
							
							newPosts.add(tempStatus);
							
							
						}
						// Locally inserted posts are dropped through iterator.remove, the only way
						// to delete while iterating. Their server copies arrive with the new
						// posts.
						Iterator<StatusProfileDetails> statusIt = status_profile_details.iterator(); 
						while (statusIt.hasNext()) {
							StatusProfileDetails statusTemp = statusIt.next();
							
							if (!statusTemp.isFromServer()) {
								statusIt.remove();
							}
						}
						// Snapshot of the remaining server-backed posts; their ids decide which
						// old posts the second stage asks the server to refresh.
						ArrayList<StatusProfileDetails> needUpdatePosts = new ArrayList<StatusProfileDetails>();
						needUpdatePosts.addAll(status_profile_details);
						// Inserting each new post at index 0 reverses them: returned [12,11] shows
						// as [11,12] at the top until the second stage rebuilds the list from
						// newPosts in server order.
						Iterator<StatusProfileDetails> statusIt2 = newPosts.iterator(); 
						while (statusIt2.hasNext()) {
							StatusProfileDetails statusTemp = statusIt2.next();
							status_profile_details.add(0, statusTemp);
						}
						profile_status_list.notifyDataSetChanged();
						ff.setVisibility(View.GONE);
						
						// Builds the id string by appending "id+" for each post and then dropping
						// the last character. Example: ids 9, 7 and 4 give "9+7+4+", trimmed to
						// "9+7+4".
						Iterator<StatusProfileDetails> oldPostsIt = needUpdatePosts.iterator();
						String requestedIds = new String();
						
						for (; oldPostsIt.hasNext();) {
							requestedIds = requestedIds + oldPostsIt.next().getStatusId()+"+";
						}
						
						requestedIds = requestedIds.substring(0, requestedIds.length()-1);
						Log.v("RequestedCodes",requestedIds);
						new UpdateOldPostsDataSunchronized(newPosts, requestedIds).execute("https://service.example/DogsTalkService.svc/UpdatePostList");
						}
						else {
							// With no new posts, all shown posts are still refreshed. The fresh
							// empty newPosts means the rebuilt list holds only what the update
							// call returns, so local-only posts, which were not removed in this
							// branch, are dropped.
							if (status_profile_details.size()>0) {
								Iterator<StatusProfileDetails> oldPostsIt = status_profile_details.iterator();
								String requestedIds = new String();
								
								for (; oldPostsIt.hasNext();) {
									requestedIds = requestedIds + oldPostsIt.next().getStatusId()+"+";
								}
								
								requestedIds = requestedIds.substring(0, requestedIds.length()-1);
								Log.v("RequestedCode", requestedIds);
								newPosts = new ArrayList<StatusProfileDetails>();
								new UpdateOldPostsDataSunchronized(newPosts, requestedIds).execute("https://service.example/DogsTalkService.svc/UpdatePostList");
							}
							ff.setVisibility(View.GONE);
						}

					} catch (JSONException e) {

						e.printStackTrace();
						
					}
				}
				else {
					Toast.makeText(getActivity(), "Something went wrong press refresh to try agian.", Toast.LENGTH_LONG).show();
					
				}
			}
					// The dialog is dismissed on every path that reaches onPostExecute, including
					// null results and JSON errors.
					dialog.dismiss();
			
}
}

	
	
}
