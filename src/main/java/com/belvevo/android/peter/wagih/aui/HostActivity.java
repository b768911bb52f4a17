/*
 * Hosts the main signed-in screen: a five-page ViewPager kept in step with ActionBarSherlock tabs,
 * a left SlidingMenu, and a bottom bar whose one compose button opens a post, question, tag or
 * friend-wall dialog according to the current requested code. Child fragments register themselves
 * through the listener callbacks, and the activity then fetches their data with AsyncTask
 * subclasses. These call the backend over Apache HttpClient with a Basic header built from the
 * stored email and password, parse the JSON with org.json and push the results back into those
 * fragments. Badge counts load as a chain: unread messages, then notifications, then friend
 * requests, then the cached profile thumbnails. Posts loaded for home and profile are also kept in
 * two lists, so later like and comment changes can be routed to the fragment that shows them.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.devsmart.android.ui.HorizontalListView;
import com.belvevo.android.peter.wagih.adapters.SectionPageAdapter;
import com.belvevo.android.peter.wagih.classes.ClickableTextView;
import com.belvevo.android.peter.wagih.classes.Dogdetails;
import com.belvevo.android.peter.wagih.classes.FriendRequest;
import com.belvevo.android.peter.wagih.classes.MessageDetail;
import com.belvevo.android.peter.wagih.classes.QuestionDetails;
import com.belvevo.android.peter.wagih.classes.StatusProfileDetails;
import com.belvevo.android.peter.wagih.classes.UtilityClass;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.slidingmenu.lib.SlidingMenu;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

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

/**
 * Implements the callback interfaces of its child fragments, so the state they share lives in the
 * fields below. Most fragment references stay null until the matching sender callback has run,
 * which is why many methods check them before use.
 */
public class HostActivity extends SherlockFragmentActivity implements
		ActionBar.TabListener, TagImagePageFragment.UpdateListener, TagImagePageFragment.ForTAGImageListener,
		PhotoGalleryPageFragment.callTagImageFragment, WritePostPageFragment.EndingPostProcess,
		MenuSliderFragment.MenuClickInterFace, HomeSectionFragment.NeedMoreDataForHomeListener,
		ProfilePageSectionFargement.NeedMoreDataForProfileListener,
		QuestionPageSectionFragment.NeedMoreDataForQuestionsListener, WriteQuestionPageFragment.EndingPostProcess,
		SearchProfileFragment.OtherProfileListener, MessagingTabFragment.MessagingListner,
		GeneralNotifiactionsListTabFragment.GeneralNotificationListner, ViewPostFragment.ViewPostListener,
		FrindsListSectionFragment.FriendRequestsAndListListner, Animation.AnimationListener {

	/**
	 * Static badge views found in the custom views of the friends and messaging tabs in onCreate.
	 * The count tasks show them only when the fetched count is above zero, and tapping a badge or
	 * selecting its tab hides it again.
	 */
	private static TextView numberOfFriendesRequestsNotification;
	private static TextView numberOfMessagesNotification;

	private View tabView;

	public static Animation animBounce;
	
	private static boolean mayRun = false;

	private ActionBar actionBar;
	/**
	 * Search overlay. It is non-null, with isLoaded true, while the search page sits over the
	 * current tab's container, and every path that removes it also nulls it.
	 */
	private static SearchPageSectionFragment fragment3;

	/**
	 * Bar that holds the compose and upload buttons. Each composer hides it when it opens, and
	 * processComplete or updateimage shows it again.
	 */
	private View buttonslayout;
	// how the page under the in-screen profile keeps the buttons bar
	private int buttonsUnderProfile;
	/**
	 * The single compose button. Its label and its click action both follow requestedFunction,
	 * which tab selection and the fragment callbacks set.
	 */
	private TextView writeNewPostButton;
	/**
	 * Downsampled bitmaps from gallery picks. decodeFile(String) fills bitmap; the two-argument
	 * decodeFile fills bitmap2 and, through setBitmap, bitmap as well.
	 */
	private Bitmap bitmap;
	private Bitmap bitmap2;
	private Drawable menues;
	
	/**
	 * Loaded once in onCreate. Every network task builds its Authorization header from these two
	 * fields, so clearing the preferences later does not change what the tasks send.
	 */
	private SharedPreferences spref;
	private String userEmail;
	private String userPassword;
	private Animation animDown;
	private Animation animUp;
	
	/**
	 * Parsed copy of the UserData preference. getUserImages reads picture paths from it, and it
	 * stays null when that preference is missing or not valid JSON.
	 */
	private JSONObject jsonUserObject;

	/**
	 * Request codes for the three gallery pickers. onActivityResult branches on them and also on
	 * the literal codes 68 and 5828.
	 */
	private static final int Pick_Image = 0;
	private static final int Pick_Image_New_Post = 8;
	private static final int Pick_Image_For_Profile = 11;
	private static final int Other_Profile_Opened = 15;
	/**
	 * Last friend-request count parsed by GetFriendsRequestNumber; updateUI copies it into the
	 * badge.
	 */
	private static int notificationFriendsNumbers;
	
	private float startY;
	/**
	 * Set by the view-post fragment through setViewPostFragmentAvilability. updateNoOfComments
	 * rewrites that fragment's comment label only while this is true.
	 */
	private boolean viewpostAvilable;
	private boolean scrollinghorizintal;
	
	public WritePostPageFragment writePostPageFragment;
	private WriteQuestionPageFragment writeQuestionFragemnt;

	/**
	 * Possible values of requestedFunction. The compose button's click handler compares the
	 * current code with them to choose which dialog to open.
	 */
	public final String TAG = "TagNewImage";
	public final String WRITE_QUESTION = "WriteNewQuestion";
	public final String WRITE_POST = "WriteNewPost";
	public final String WRITE_POST_ON_FRIEND_WALL = "WriteNewPostOnFriendWall";
	/**
	 * Current compose mode. It is null until a tab is selected or a fragment callback sets it, and
	 * the click handler treats null as a plain post.
	 */
	private String requestedFunction;

	int New_Dog = 16;
	SlidingMenu menu;
	private SlidingMenu menu3;
	/**
	 * Static gate read by the home menu item: the sliding menu toggles from that button only while
	 * this is true.
	 */
	public static boolean FREE_TO_OPEN = true;
	
	private TextView textPageName;
	private ImageView myImageView;
	private ImageView imgv;
	/**
	 * Path of the last picked image. A picker result with no readable path sets it to the empty
	 * string.
	 */
	public String selecetedImagePath;
	private GelleryEnacncedFragmentNew galleryFragment1;
	/**
	 * Set by loadTagImage. Once it is true, decodeFile also shows the picked image in the tag view
	 * and opens DogTagList.
	 */
	private boolean runTagCode = false;

	/**
	 * True while the search overlay is added. Every path that removes fragment3 resets it, so the
	 * next search action adds a fresh fragment.
	 */
	private boolean isLoaded = false;
	private long startTime;
	private long endTime;

	private View originalView;
	private long startTimeSpecial;
	private long endTimeSpecial;
	private ActionBar.Tab homeTab;
	private ActionBar.Tab messagingTab;
	private ActionBar.Tab galleryTab;
	private ActionBar.Tab profileTab;
	private ActionBar.Tab questionTab;
	private ActionBar.Tab notifTab;
	private ActionBar.Tab friendsTab;
	private Fragment home;
	/**
	 * Pager that holds the five tab pages; setViewPager also stores it in myViewPager, which the
	 * dog-list touch listener uses.
	 */
	private CustomViewPager mViewPager;

	private Class<Fragment> myClazz;

	private SectionPageAdapter myAdapter;
	private CircularImageView meueSlideProfilePic;
	private TextView menuslideName;
	private ProfilePageSectionFargement profilefragment;
	private PhotoGalleryPageFragment galleryFragment;

	private boolean otherProfileVisible;
	private ImageView selectedImageView;
	private CircularImageView selectedImageViewProfile;
	private NotfificationMessagesListFragment notfificationMessagesListFragmentDialog;
	private NotificationFrindsRequestListFragment notificationFrindsRequestListFragmentDialog;
	private boolean postImage = false;
	private TextView numberOfNotification;
	/**
	 * Iterators over the two post caches. They are recreated at the start of each lookup in
	 * updateIsRequired and updateNoOfComments.
	 */
	private Iterator<StatusProfileDetails> homeIt;
	private Iterator<StatusProfileDetails> profileIt;

	/**
	 * Id of the other user whose profile is open, set by otherProfileFragmentSender.
	 */
	private int otherId = 0;

	private SearchProfileFragment otherprofileFragment;

	private boolean loadMoreForProfile = false;

	/**
	 * Compose code saved when another user's profile opens, and restored when it closes. The empty
	 * string means nothing is saved.
	 */
	String previousCode = "";

	private int postId;

	/**
	 * True until the first non-empty page arrives. When a page comes back empty, it decides
	 * between the no-posts-yet text and the no-earlier-posts text.
	 */
	private boolean firstTimeHome = true;
	private boolean firstTimeProfile = true;
	private ImageView imgViewForPost;
	private QuestionPageSectionFragment questionFragment;
	private boolean loadMoreDataQuestions = false;
	/**
	 * Footer views registered by the list fragments. The page tasks toggle the progress bar, title
	 * and retry button inside them.
	 */
	private View homeFooter;
	private View profileFooter;
	private View questionFooter;

	/**
	 * Serves as a ready flag. It is false while a home page request runs and after the last page,
	 * and true after a page with items. The value is returned to the home fragment when it asks
	 * whether to load more.
	 */
	private boolean loadingMoreForHome = false;
	boolean isOtherProfileOpen = false;
	private MessagingTabFragment messagingFragment;
	private GeneralNotifiactionsListTabFragment generalNotifcationFragment;
	private FrindsListSectionFragment FriendListFragment;
	private HomeSectionFragment HomeFragemnt;
	Timer myTimer;
	private View viewPostFragemntFooter;

	private ViewPostFragment viewPostFragemnt;

	/**
	 * True until a non-empty question page arrives. It chooses the text shown when a page comes
	 * back empty.
	 */
	public boolean firstTimeQuestion = true;

	private FriendRequest friendRequest = null;
	private MessageDetail message = null;
	private int notificationMessagesNumbers = 0;
	private int notificationNumbers = 0;
	/**
	 * Every post delivered to the home and profile lists, in arrival order. updateIsRequired and
	 * updateNoOfComments search these lists by status id to find which fragment shows a post.
	 */
	private final ArrayList<StatusProfileDetails> homeStatus = new ArrayList<StatusProfileDetails>();
	private final ArrayList<StatusProfileDetails> profileStatus = new ArrayList<StatusProfileDetails>();
	/**
	 * User category from the Category preference. A value of 1 or 2 makes getUserImages also cache
	 * the vet or kennel picture.
	 */
	private int myType;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The action bar's custom view holds the page title, and it is kept as originalView.
		setContentView(R.layout.home_test);
		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.top_bar);
		originalView = actionBar.getCustomView();
		setOriginalView(originalView);

		textPageName = (TextView) actionBar.getCustomView().findViewById(
				R.id.tv_title);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		textPageName.setText("Home");
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.background));
		menues = getResources().getDrawable(R.drawable.menu);
		actionBar.setLogo(menues);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The credentials are read once here and reused by every request below.
		spref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");
		
		// A missing or malformed UserData value only logs the exception, which leaves
		// jsonUserObject null.
		try {
			JSONObject jsonobject = new JSONObject(spref.getString("UserData", ""));
			this.setJsonObject(jsonobject);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    mViewPager = (CustomViewPager) findViewById(R.id.pager);
    myAdapter = new SectionPageAdapter(getSupportFragmentManager());
    mViewPager.setAdapter(myAdapter);
    // Swiping the pager selects the matching tab. That runs onTabSelected, so the title and
    // compose mode change just as they would after a tap.
    mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            actionBar.setSelectedNavigationItem(position);
           }
    });
    // With five pages, a limit of 4 keeps every other page retained beside the current one, so the
    // fragments that registered with this activity keep their views while the user moves between
    // tabs.
    mViewPager.setOffscreenPageLimit(4);
    setScrollingHorizinta(false);
    setViewPager(mViewPager);

    // Tabs are added in the adapter's page order. onTabSelected uses the tab position both as the
    // pager index and to pick the title and compose mode, so both orders must agree.
    homeTab = actionBar.newTab().setText(myAdapter.getPageTitle(0))
            .setTabListener(this).setCustomView(R.layout.home_tab_layout);

    actionBar.addTab(homeTab);

    messagingTab = actionBar.newTab().setText(myAdapter.getPageTitle(1))
            .setTabListener(this).setCustomView(R.layout.messaging_tab_layout);
    actionBar.addTab(messagingTab);

    questionTab = actionBar.newTab().setText(myAdapter.getPageTitle(2))
            .setTabListener(this)
            .setCustomView(R.layout.questions_tab_layout);
    actionBar.addTab(questionTab);

    notifTab = actionBar.newTab().setText(myAdapter.getPageTitle(3))
            .setTabListener(this)
            .setCustomView(R.layout.general_notification_tab_layout);
    actionBar.addTab(notifTab);

    friendsTab = actionBar.newTab().setText(myAdapter.getPageTitle(4))
            .setTabListener(this)
            .setCustomView(R.layout.friends_notification_tab_layout);
    actionBar.addTab(friendsTab);

    // Tab navigation mode is switched on only after all five tabs exist.
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    // Swiping is disabled below, so the menu opens only through the home button in
    // onMenuItemSelected. Tab changes and item clicks toggle it closed.
    menu = new SlidingMenu(this);
    menu.setMode(SlidingMenu.LEFT);
    menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    menu.setShadowWidthRes(R.dimen.shadow_width);
    menu.setShadowDrawable(R.drawable.shadow);
    menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
    menu.setFadeDegree(0.35f);
    menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
    menu.setMenu(R.layout.menu_slider);
    menu.setSlidingEnabled(false);

    meueSlideProfilePic = (CircularImageView) menu
            .findViewById(R.id.img_profile_menu);

    myType = spref.getInt("Category",0);
   
    // Tapping the menu's profile picture opens the profile fragment in the current tab's
    // container, found through getView(). It goes on the back stack, so Back returns to that tab's
    // page.
    meueSlideProfilePic.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            profilefragment = new ProfilePageSectionFargement();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction
                    .replace(getView(), profilefragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.addToBackStack(null);

            fragmentTransaction.commit();
        }
    });
    menuslideName = (TextView) menu.findViewById(R.id.tv_name);
    menuslideName.setText(spref.getString("UserName", ""));

    writeNewPostButton = (TextView) findViewById(R.id.textPost);
    buttonslayout = findViewById(R.id.layout_buttons);
    buttonslayout.setVisibility(View.VISIBLE);
    tagImage = (TextView)findViewById(R.id.text_tag);   
    tagImage.setText("Upload Photo");
    shake = AnimationUtils.loadAnimation(HostActivity.this, R.anim.shake);
    animBounce = AnimationUtils.loadAnimation(HostActivity.this, R.anim.bounce);
    animBounce.setAnimationListener(HostActivity.this);
    setAnimBounce(animBounce);

    // Dispatches on requestedFunction. WRITE_POST and null open a post dialog, WRITE_QUESTION
    // opens the question dialog, TAG shows the shared tag fragment, and WRITE_POST_ON_FRIEND_WALL
    // opens a post dialog addressed to the open profile. Each path hides the button bar. A
    // friend-wall code without an open and registered profile fragment does nothing.
    writeNewPostButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        	if(getRequestedCode()!=null){
            if (getRequestedCode().equals(WRITE_POST)) {
                writePostPageFragment = new WritePostPageFragment();
                setWritePostPageFragment(writePostPageFragment);
                FragmentManager fragmentManager = getSupportFragmentManager();
                writePostPageFragment.show(fragmentManager, "WritePostOnUrProfile");
                writeNewPostButton.setVisibility(View.GONE);
                buttonslayout.setVisibility(View.GONE);
            } else if (getRequestedCode().equals(WRITE_QUESTION)) {
                writeQuestionFragemnt = new WriteQuestionPageFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                writeQuestionFragemnt.show(fragmentManager, "Question_fragment");

                buttonslayout.setVisibility(View.GONE);
            } else if (getRequestedCode().equals(TAG)) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                tagfragment.show(fragmentManager,"TagImage");

                buttonslayout.setVisibility(View.GONE);
            }else if(getRequestedCode().equals(WRITE_POST_ON_FRIEND_WALL) && isOtherProfileOpen() && otherprofileFragment!=null){
            	writePostPageFragment = new WritePostPageFragment();
                setWritePostPageFragment(writePostPageFragment);
                FragmentManager fragmentManager = getSupportFragmentManager();
                Bundle hint = new Bundle();
                hint.putString("OtherName", otherprofileFragment.getOtherUserName());
                hint.putInt("OtherId", otherprofileFragment.getOtherUserId());
                writePostPageFragment.setArguments(hint);
                writePostPageFragment.show(fragmentManager, "Write_on_friend_wall_fragment");
                buttonslayout.setVisibility(View.GONE);            	
            }
        	}else{
        		// No tab or fragment callback has set a code yet, so a plain post dialog on the
        		// user's own profile is used.
        		writePostPageFragment = new WritePostPageFragment();
                setWritePostPageFragment(writePostPageFragment);
                FragmentManager fragmentManager = getSupportFragmentManager();
                writePostPageFragment.show(fragmentManager, "WritePostOnUrProfile");
                buttonslayout.setVisibility(View.GONE);            		
        	}
        }
    });

    // The upload button always shows the tag fragment, whatever the current compose code.
    tagImage.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

        	FragmentManager fragmentManager = getSupportFragmentManager();
            tagfragment.show(fragmentManager,"TagImage");

            buttonslayout.setVisibility(View.GONE);
        }
    });
    
    // Badge taps switch to the matching tab and hide the badge at once; the next count request
    // decides whether it appears again.
    friendsRequest = new ArrayList<FriendRequest>();
    numberOfFriendesRequestsNotification = (TextView) friendsTab.getCustomView().findViewById(R.id.tv_no_friend_requests_notif);
    numberOfFriendesRequestsNotification.setVisibility(View.INVISIBLE);
    numberOfFriendesRequestsNotification.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			HostActivity.this.actionBar.selectTab(HostActivity.this.friendsTab);
			numberOfFriendesRequestsNotification.setVisibility(View.INVISIBLE);
		}
	});
    
    messages = new ArrayList<MessageDetail>();
    numberOfMessagesNotification = (TextView) messagingTab.getCustomView().findViewById(R.id.tv_no_message);
    numberOfMessagesNotification.setVisibility(View.INVISIBLE);
    numberOfMessagesNotification.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			actionBar.selectTab(messagingTab);
			numberOfMessagesNotification.setVisibility(View.INVISIBLE);
		}
	});
    
    
    numberOfNotification = (TextView)notifTab.getCustomView().findViewById(R.id.tv_no_notif);
    numberOfNotification.setVisibility(View.INVISIBLE);
    numberOfNotification.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			actionBar.selectTab(notifTab);
			numberOfNotification.setVisibility(View.INVISIBLE);
		}
	});
    
    // Starts the count chain. On a non-null response the unread-message task starts the
    // notification task, which on a non-null response starts the friend-request task. That one
    // starts LoadUserImages whatever its own response was.
    new GetMessagestNumber().execute("https://backend.example/DogsTalkService.svc/GetCountOfMessagesUnread/" + spref.getInt("UserId", -1));
    
    // Slide animations for the bottom bar, loaded once here.
    animUp = AnimationUtils.loadAnimation(HostActivity.this, R.anim.bottom_up);
    animDown = AnimationUtils.loadAnimation(HostActivity.this, R.anim.bottom_down);   
	}
	
	public WritePostPageFragment getWritePostPageFragment() {
		return writePostPageFragment;
	}

	public void setWritePostPageFragment(
			WritePostPageFragment writePostPageFragment) {
		this.writePostPageFragment = writePostPageFragment;
	}

	private void setJsonObject(JSONObject jsonobject){
		jsonUserObject = jsonobject;
	}
	
	private JSONObject getJsonObject(){
		return jsonUserObject;
	}

    public View getOriginalView() {
		return originalView;
	}

	public void setOriginalView(View originalView) {
		this.originalView = originalView;
	}

	public CircularImageView getMeueSlideProfilePic() {
		return meueSlideProfilePic;
	}

	public void setMeueSlideProfilePic(CircularImageView meueSlideProfilePic) {
		this.meueSlideProfilePic = meueSlideProfilePic;
	}

	public Animation getAnimBounce() {
		return animBounce;
	}

	public void setAnimBounce(Animation animBounce2) {
		animBounce = animBounce2;
	}

	/**
	 * Moves the pager, records the static position that getView() reads, and closes the sliding
	 * menu. It then sets the title, compose label and requestedFunction for the tab. Only tab 2
	 * switches to question mode, and tabs 1, 3 and 4 also hide their own badge. A position outside
	 * 0 to 4 changes only the pager and the position.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		mViewPager.setCurrentItem(tab.getPosition());
		setCurrentPosition(tab.getPosition());
		   if (menu != null && menu.isMenuShowing()) {
	            menu.toggle();
	        }
		  if (position == 0) {
              setRequestedCode(WRITE_POST);
              if (writeNewPostButton != null) {
                  writeNewPostButton.setVisibility(View.VISIBLE);
                  writeNewPostButton.setText("Write Post");
              }
              textPageName.setText("Home");
              textPageName.setVisibility(View.VISIBLE);
             
          }else if (position == 1) {
              setRequestedCode(WRITE_POST);
              if (writeNewPostButton != null) {
                  writeNewPostButton.setVisibility(View.VISIBLE);
                  writeNewPostButton.setText("Write Post");
              }
              textPageName.setText("Inbox");
              textPageName.setVisibility(View.VISIBLE);
              numberOfMessagesNotification.setVisibility(View.INVISIBLE);
          } else if (position == 2) {
              setRequestedCode(WRITE_QUESTION);
              if (writeNewPostButton != null) {
                  writeNewPostButton.setVisibility(View.VISIBLE);
                  writeNewPostButton
                          .setText("Ask a questiuon ...??");
              }
              textPageName.setText("Q&A");
              textPageName.setVisibility(View.VISIBLE);
          }else if (position == 3) {
              setRequestedCode(WRITE_POST);
              if (writeNewPostButton != null) {
                  writeNewPostButton.setVisibility(View.VISIBLE);
                  writeNewPostButton.setText("Write Post");
              }
              numberOfNotification.setVisibility(View.INVISIBLE);
              textPageName.setText("Notifications");
              textPageName.setVisibility(View.VISIBLE);
              
          } else if (position == 4) {
              setRequestedCode(WRITE_POST);
              if (writeNewPostButton != null) {
                  writeNewPostButton.setVisibility(View.VISIBLE);
                  writeNewPostButton.setText("Write Post");
              }
              numberOfFriendesRequestsNotification.setVisibility(View.INVISIBLE);
              textPageName.setText("Friends");
              textPageName.setVisibility(View.VISIBLE);
          }
	}

	/**
	 * position is static, so getView() and every other reader see the last selected tab.
	 */
	private void setCurrentPosition(int tabposition) {
		position = tabposition;
	}

	private int getCurrentPosition() {
		return position;
	}

	/**
	 * Index of the selected tab, shared statically; getView() maps it to a container id.
	 */
	public static int position = 0;
	private TextView tagImage;
	private Animation shake;
	ArrayList<FriendRequest> friendsRequest;
	ArrayList<MessageDetail> messages;

	/**
	 * Leaving a tab tears down each overlay shown on it: the search fragment, the profile and
	 * gallery fragments through their clean methods, and another user's profile. Each check needs
	 * isVisible, so an overlay that is already hidden keeps its reference.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (menu != null && menu.isMenuShowing()) {
            menu.toggle();
        }
		  if (isLoaded && fragment3 != null && fragment3.isVisible()) {
              getSupportFragmentManager().beginTransaction().remove(fragment3).commit();
              fragment3 = null;
              isLoaded = false;
          }
          if(profilefragment != null && profilefragment.isVisible()) {
              profilefragment.clean();
              profilefragment = null;
          }
             
          if(galleryFragment1 != null && galleryFragment1.isVisible()) {
              galleryFragment1.clean();
              galleryFragment1 = null;
          }
          
          if(otherprofileFragment != null && otherprofileFragment.isVisible()) {
              // The other-profile fragment's onDestroy is called directly, and the visibility flag
              // is cleared before the reference is dropped.
              otherprofileFragment.onDestroy();
              setIsOtherProfileVisible(false);            	 
              otherprofileFragment = null;
          }
	}

	/**
	 * Tapping the current tab again closes at most one overlay. The else-if chain tries search
	 * first, then profile, gallery and the other user's profile. While isLoaded is true, the other
	 * overlays are not checked even if the search fragment is not visible.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (menu != null && menu.isMenuShowing()) {
            menu.toggle();
        }
		 if(isLoaded){ 
	         if(fragment3 != null && fragment3.isVisible()) {
	             // Restores the page title that the search fragment replaced.
	             textPageName.setText(fragment3.getOldText());
	             getSupportFragmentManager().beginTransaction().remove(fragment3).commit();
	             fragment3 = null;
	             isLoaded = false;
	         }
	            
	      } else if(profilefragment != null && profilefragment.isVisible()) {
	               profilefragment.clean();
	               profilefragment = null;
	      } else if(galleryFragment1 != null && galleryFragment1.isVisible()) {
	               galleryFragment1.clean();
	               galleryFragment1 = null;
	      } else if(otherprofileFragment != null && otherprofileFragment.isVisible()) {
	               otherprofileFragment.onDestroy();
	               otherprofileFragment = null;
	               setIsOtherProfileVisible(false);
	      }
		}

	/**
	 * Each picker overload uses its own request code, so onActivityResult knows where the image
	 * goes. The overloads that take a view store it after starting the chooser; the pick result
	 * comes back later through onActivityResult.
	 */
	public void selectImageFromGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "SelectPicture"),
				Pick_Image);
	}

	public void selectImageFromGallery(ImageView view) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "SelectPicture"),
				Pick_Image_New_Post);
		selectedImageView = view;
	}

	public void selectImageFromGallery(CircularImageView view) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "SelectPicture"),
				Pick_Image_For_Profile);
		selectedImageViewProfile = view;
	}

	/**
	 * Each branch needs its request code, RESULT_OK and non-null data. The picker branches query
	 * the MediaStore DATA column of the returned URI to get a file path. A null cursor returns
	 * from the whole method.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Pick_Image && resultCode == Activity.RESULT_OK && data != null) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			if (cursor == null) {
				return;
			}

			// When moveToFirst finds no row or the column is missing, columnIndex is -1 and the
			// path becomes null instead of being read.
			int columnIndex = cursor.moveToFirst() ? cursor.getColumnIndex(filePathColumn[0]) : -1;
			String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
			cursor.close();
			// A null or empty path is stored as empty, so getSelecetedImagePath shows that nothing
			// was picked. Only a real path is decoded.
			if (picturePath == null || picturePath.equals("")) {
				setSelecetedImagePath("");
			} else {
				setSelecetedImagePath(picturePath);
				decodeFile(picturePath);
			}
		}
		
		if (requestCode == Pick_Image_New_Post && resultCode == Activity.RESULT_OK && data != null) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
			if (cursor == null) {
				return;
			}

			int columnIndex = cursor.moveToFirst() ? cursor.getColumnIndex(filePathColumn[0]) : -1;
			String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
			cursor.close();
			if (picturePath == null || picturePath.equals("")) {
				setSelecetedImagePath("");
			} else {
				setSelecetedImagePath(picturePath);
				// Decodes into the post dialog only while that dialog is visible; otherwise only
				// the path is kept.
				WritePostPageFragment tgempFrag = this.getWritePostPageFragment();
				if (tgempFrag != null && tgempFrag.isVisible()) {
					tgempFrag.decodeImageFile(picturePath);
				}
			}
		}

		if (requestCode == Pick_Image_For_Profile && resultCode == Activity.RESULT_OK && data != null) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			if (cursor == null) {
				return;
			}

			int columnIndex = cursor.moveToFirst() ? cursor.getColumnIndex(filePathColumn[0]) : -1;
			String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
			cursor.close();
			// The profile picker passes the path straight to the profile fragment, which does its
			// own decoding.
			if (picturePath != null && !picturePath.equals("")) {
				profilefragment.decodeImageFile(picturePath);
			}

		}
		
		// For request code 68 the visible search fragment gets the whole result intent. An
		// OtherStatue extra, when present, is then parsed as a JSON array of posts with the same
		// fields the page tasks read.
		if(requestCode == 68 && resultCode == Activity.RESULT_OK && data!=null){
			if(fragment3!=null && fragment3.isVisible()){
				fragment3.updateItemInSearch(data);				
				if(data.getExtras()!=null){
					data.getExtras().containsKey("OtherStatue");
				}
			}
			if(data.getExtras() != null && data.getExtras().containsKey("OtherStatue")){

				try {
					ArrayList<StatusProfileDetails> newPackage = new ArrayList<StatusProfileDetails>();
					JSONArray tempJArray = new JSONArray(data.getExtras().getString("OtherStatue"));
					for (int i = 0; i < tempJArray.length(); i++) {
						JSONObject jsonobject = tempJArray.getJSONObject(i);

						StatusProfileDetails tempStatus = new StatusProfileDetails();
						tempStatus.setStatusId(jsonobject.getInt("Id"));
						tempStatus.setUserName(jsonobject.getString("UserName"));
						tempStatus.setFromServer(true);
						String tempStatusText = jsonobject.getString("PostText");
						if(tempStatusText!=null){
							tempStatus.setStatusText(tempStatusText);
						}else{
							tempStatus.setStatusText("");
						}

						String profilePath = jsonobject.getString("UserProfilePicPath");		
						String postPath = jsonobject.getString("PostImagePath");
						if(profilePath!=null  && profilePath!= ""){
							tempStatus.setImageProfilePath(profilePath);
						}	
						if(postPath!=null  && postPath!= ""){
							tempStatus.setImageStatusPath(postPath);					
						}
						tempStatus.setUserType(jsonobject.getInt("UserType"));
						tempStatus.setCommentsNo(jsonobject.getInt("NoOfComment"));
						tempStatus.setLikesNo(jsonobject.getInt("NoOfLikes"));
						tempStatus.setLiked(jsonobject.getBoolean("IsLikedByUser"));
						int hisId = jsonobject.getInt("UserId");
						tempStatus.setUserId(hisId);
						// When OnFriendProfile differs from UserId the friend name, type and
						// picture are read as well; when the two match, those fields are left
						// unset.
						int id = jsonobject.getInt("OnFriendProfile");
						if(hisId!=id){
							tempStatus.setFriendId(id);
							tempStatus.setFriendName(jsonobject.getString("FriendName"));
							tempStatus.setFriendType(jsonobject.getInt("FriendType"));
							tempStatus.setFriendImageProfilePath(jsonobject.getString("FriendProfilePicPath"));
						}
						tempStatus.setIsFriend(jsonobject.getInt("IsFriend"));
						newPackage.add(tempStatus);
					}
					// Parsed posts go to the home fragment whenever one is registered. The profile
					// gets them only while it is visible, and it reloads through updateProfile
					// instead of receiving the list.
					if(HomeFragemnt!=null){
						HomeFragemnt.updatelistFromResult(newPackage);
					}
					if(profilefragment!=null && profilefragment.isVisible()){
						profilefragment.updateProfile();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// 5828 is the code GetPostData uses to open CommentsPagActivity. The result carries the
		// new comment count under adapterCount and the post id under postid, and each defaults to
		// 0 when absent.
		if(requestCode == 5828 && resultCode == Activity.RESULT_OK && data!=null){
			updateNoOfComments(data.getIntExtra("adapterCount", 0), data.getIntExtra("postid", 0));
		}

	}

	/**
	 * Same downsampling as decodeFile(String). The result goes to bitmap2 and to bitmap through
	 * setBitmap, and then to writePostPageFragment, which must already be set.
	 */
	private void decodeFile(String picturePath, ImageView imgViewForPost2) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass decodes only the bounds, filling outWidth and outHeight without
		// allocating pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picturePath, o);

		// Halves both sides until each is below 1024, doubling scale each time. A 3000 x 2000
		// image goes to 1500 x 1000 at scale 2, then to 750 x 500 at scale 4, and stops there. An
		// image already below 1024 on both sides keeps scale 1.
		int REQUIRED_SIZE = 1024;
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		while (true) {
			if (width_tmp < REQUIRED_SIZE && height_tmp < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		// inSampleSize 4 makes the decoder return an image a quarter as wide and a quarter as tall
		// as the file.
		o2.inSampleSize = scale;
		bitmap2 = BitmapFactory.decodeFile(picturePath, o2);

		setBitmap(bitmap2);
		
		writePostPageFragment.putImage(bitmap2);
	}

	public void decodeFile(String filePath) {
		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, o);

		// The new size we want to scale to
		int REQUIRED_SIZE = 1024;

		// Find the correct scale value. It should be the power of 2.
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		// The test needs each side strictly below 1024, so a 1024 x 768 image still halves once:
		// scale 2 and a 512 x 384 decode.
		int scale = 1;
		while (true) {
			if (width_tmp < REQUIRED_SIZE && height_tmp < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		bitmap = BitmapFactory.decodeFile(filePath, o2);

		setBitmap(bitmap);
		
		// The pick feeds the tag view only after loadTagImage has set runTagCode. myImageView
		// comes from imagView and must be set by then. Its background is cleared so only the
		// bitmap shows, and then DogTagList opens.
		if (runTagCode && tagfragment != null) {
			myImageView.setImageBitmap(bitmap);
			myImageView.setBackgroundResource(0);
			Intent tagActivity = new Intent(HostActivity.this, DogTagList.class);
			startActivity(tagActivity);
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

	@Override
	public void loadTagImage(boolean runTagging) {

		// Sets the flag to true whatever runTagging holds.
		runTagCode = true;
	}

	/**
	 * One tag fragment for the activity's lifetime. Both buttons show it as a dialog, and
	 * loadTagFragment places the same instance over the whole content view.
	 */
	private final TagImagePageFragment tagfragment = new TagImagePageFragment();

	/**
	 * Remembers the gallery fragment that asked, then replaces android.R.id.content, the root of
	 * the activity's content, with the tag fragment, without adding to the back stack.
	 */
	@Override
	public void loadTagFragment(PhotoGalleryPageFragment fr) {
		this.galleryFragment = fr;
		mayRun = true;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(android.R.id.content, tagfragment);
		fragmentTransaction.commit();

	}

	/**
	 * Called when tagging finishes: removes the tag fragment and brings the button bar back.
	 */
	@Override
	public void updateimage(TagImagePageFragment fr) {
		getSupportFragmentManager().beginTransaction().remove(fr).commit();

		buttonslayout.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getSupportMenuInflater().inflate(R.menu.search_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Home toggles the sliding menu while FREE_TO_OPEN is true. Search toggles the search overlay,
	 * and refresh reloads counts and every registered tab fragment. Every item still falls through
	 * to the superclass.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		int itemId = item.getItemId();
		switch (itemId) {

		case android.R.id.home:
			if(FREE_TO_OPEN){
				menu.toggle();
			}		
			break;			


	case R.id.search_action:

		// A second tap on search removes the overlay and restores the title instead of adding
		// another one.
		if(isLoaded){ 
			if(fragment3 != null && fragment3.isVisible()) {
				textPageName.setText(fragment3.getOldText());
				getSupportFragmentManager().beginTransaction().remove(fragment3).commit();
				fragment3 = null;
				isLoaded = false;
			}
			
		} else {
			fragment3 = new SearchPageSectionFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// The search page replaces the current tab's container, found through
			// getView(position), and goes on the back stack. isLoaded is set right after the
			// commit is queued.
			fragmentTransaction.replace(getView(getCurrentPosition()), fragment3);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			isLoaded = true;
		}

		break;
	
	case R.id.refresh_action:
		refreshMethod();
		break;

	default:
		break;
		}

		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Closes the sliding menu first, then acts on the label the menu fragment sends. Profile and
	 * Photos open in the current tab's container with a back-stack entry, My Info and About start
	 * activities, Friends shows a dialog, and Find_Friends toggles search as the search menu item
	 * does. Any other label only closes the menu.
	 */
	@Override
	public void onListitemClick(String item) {
		menu.toggle();

		if (item == "Sign_out") {
			// Clears the stored email and password before the server call. The task still
			// authenticates with the fields loaded in onCreate.
			spref.edit().putString("UserMail", "").putString("UserPassword", "").apply();
			new SignOut().execute("https://backend.example/DogsTalkService.svc/signOut");

		} else if (item == "Profile") {
			profilefragment = new ProfilePageSectionFargement();
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(getView(), profilefragment);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();

		} else if (item == "Photos") {
			galleryFragment1 = new GelleryEnacncedFragmentNew();
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(getView(), galleryFragment1);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}  else if (item == "My Info") {
			Intent n = new Intent(HostActivity.this, UserInfo.class);
			startActivity(n);
		} else if (item == "Friends") {		
			MenuSliderFrindsListFragment likepage = new MenuSliderFrindsListFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();
			likepage.show(fragmentManager, "like_fragment");
		} else if (item == "Find_Friends") {

			if(isLoaded){ 
				if(fragment3 != null && fragment3.isVisible()) {
					textPageName.setText(fragment3.getOldText());
					getSupportFragmentManager().beginTransaction().remove(fragment3).commit();
					fragment3 = null;
					isLoaded = false;
				}
				
			} else {
				fragment3 = new SearchPageSectionFragment();
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(getView(getCurrentPosition()), fragment3);
				fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				isLoaded = true;
			}
		} else if (item == "About"){
			Intent about = new Intent(this, AboutActivity.class);
				startActivity(about);
		}
	}

	/**
	 * Composer dialogs call this when they finish. It shows the button bar and compose button
	 * again and forgets any image view chosen for the post.
	 */
	@Override
	public void processComplete(boolean call) {
		writeNewPostButton.setVisibility(View.VISIBLE);
		buttonslayout.setVisibility(View.VISIBLE);

		setPostImage(false);
		imgViewForPost = null;

	}

	@Override
	public void imagView(ImageView myImage) {
		this.myImageView = myImage;

	}
	
	/**
	 * Answers the home list's question whether to load more. It is true only after a page with
	 * items has arrived and no request is running.
	 */
	@Override
	public boolean fromHomeshouldIaskForMore(){
		return isLoadingMoreForHome();
	}
	
	@Override
	public boolean fromProfileShouldIaskForMore() {
		return isLoadMoreForProfile();
	}
	
	@Override
	public boolean fromQuistionsShouldIaskForMore() {
		return isLoadMoreDataQuestions();
	}

	/**
	 * The home fragment supplies the offset and count, for example startFrom 5 and required 5
	 * after the first page. A UserId missing from preferences is sent as 0.
	 */
	@Override
	public void loadMoreDataForHome(int startFrom, int required) {
		new GetPostsDataSunchronizedForHome(isLoadingMoreForHome()).execute("https://backend.example/DogsTalkService.svc/GetMorePostsByUserId/"+ spref.getInt("UserId", 0) + "/" + startFrom +"/" + required );		
	}
	
	@Override
	public void loadMoreProfileData(int startFrom,int required) {
			// The count sent is always 10, whatever required holds; the user id falls back to -1.
			new GetPostsDataSunchronizedForProfile().execute("https://backend.example/DogsTalkService.svc/GetMoreOfMyPostsByUserId/" + spref.getInt("UserId", -1) + "/" + startFrom +"/" + 10);
	}

	@Override
	public void loadMoreQuestionsData(int startFrom, int required) {
		new GetQuestionsData().execute("https://backend.example/DogsTalkService.svc/GetMoreQuestions/" + startFrom + "/" + required);		
	}

	/**
	 * Runs when the home fragment registers. It marks the next result as the first page and asks
	 * for five posts from offset 0. homeFooter must already be set through progessHomeFooter,
	 * because the task's onPreExecute uses it without a check.
	 */
	@Override
	public void HomeFragmentSender(HomeSectionFragment myObject) {
		HomeFragemnt = myObject;
		setFirstTimeHome(true);
		new GetPostsDataSunchronizedForHome(loadingMoreForHome).execute("https://backend.example/DogsTalkService.svc/GetMorePostsByUserId/"+ spref.getInt("UserId", 0) + "/0/5");
	}
	// get profile fragment
	@Override
	public void profileFragmentSender(ProfilePageSectionFargement myObject) {
		profilefragment = myObject;
		setFirstTimeProfile(true);
		new GetDogsData().execute("https://backend.example/DogsTalkService.svc/GetAllDogsByUserId/" + spref.getInt("UserId",-1));
		HorizontalListView hlv_dog_list = (HorizontalListView) profilefragment.getView().findViewById(R.id.lvItems);
		// Returning false leaves drag events to the default handling.
		hlv_dog_list.setOnDragListener(new View.OnDragListener() {			
			@Override
			public boolean onDrag(View v, DragEvent event) {
				return false;
			}
		});	
		// stop the pager from paging while the dog list is being touched
		hlv_dog_list.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN ||event.getAction() == MotionEvent.ACTION_MOVE ) {
					myViewPager.setPagingEnabled(false);
					} else if (event.getAction() == MotionEvent.ACTION_UP ||event.getAction() == MotionEvent.ACTION_CANCEL ) {
													
						myViewPager.setPagingEnabled(true);
						}
				// Returning false lets the list handle the touch itself; only the pager's paging
				// state changes.
				return false;
			}
		});
	}
	
		/**
		 * First page of questions: offset 0 and ten items, the page size GetQuestionsData treats
		 * as full.
		 */
		@Override
		public void questionsFragmentSender(QuestionPageSectionFragment myObject) {
			questionFragment = myObject;
			new GetQuestionsData().execute("https://backend.example/DogsTalkService.svc/GetMoreQuestions/0/10");
		}

	/**
	 * Each footer holds a progress bar, a title and a retry button that the page tasks toggle.
	 */
	@Override
	public void profileProgessFooter(View view) {
		profileFooter = view;
	}

	@Override
	public void progessHomeFooter(View view) {
		homeFooter = view;
	}
	
	@Override
	public void questionsProgessFooter(View view) {
		questionFooter = view;
	}

	public boolean isLoadingMoreForHome() {
		return loadingMoreForHome;
	}

	public void setLoadingMoreForHome(boolean loadingMoreForHome) {
		this.loadingMoreForHome = loadingMoreForHome;
	}

	public boolean isLoadMoreForProfile() {
		return loadMoreForProfile;
	}

	public void setLoadMoreForProfile(boolean loadMoreForProfile) {
		this.loadMoreForProfile = loadMoreForProfile;
	}

	public boolean isLoadMoreDataQuestions() {
		return loadMoreDataQuestions;
	}

	public void setLoadMoreDataQuestions(boolean loadMoreDataQuestions) {
		this.loadMoreDataQuestions = loadMoreDataQuestions;
	}

	/**
	 *Overrides For the tag image function
	 */
	@Override
	public void tagFunctionalityIsEnabled(boolean lunch) {
		// Switches the compose mode to tagging whatever lunch holds.
		writeNewPostButton.setText("Upload Photo");
		setRequestedCode(TAG);
	}

	@Override
	public void writepostInHomeIsEnabled(boolean lunch) {
		// Only a true argument switches back to post mode; false leaves the current mode.
		if (lunch) {
		writeNewPostButton.setText("Write Post");
		setRequestedCode(WRITE_POST);	
		}
	}

	@Override
	public void writepostInProfileIsEnabled(boolean lunch) {
		if (lunch) {
			writeNewPostButton.setText("Write Post");
			setRequestedCode(WRITE_POST);
			}
	}

	@Override
	public void writeNewQuestion(boolean lunch) {
		if (lunch) {
			writeNewPostButton.setText("Ask a questiuon ...??");
			setRequestedCode(WRITE_QUESTION);	
			}
		
	}

	public void setRequestedCode(String current) {
		requestedFunction = current;
	}

	public String getRequestedCode() {
		return requestedFunction;
	}

	@Override
	public void photoFragmentsender(PhotoGalleryPageFragment fr) {
		galleryFragment =  fr;
		
	}

	@Override
	public void putImage(ImageView view) {
		// Marks that the post has an image and keeps its view until processComplete clears both.
		setPostImage(true);
		setImgViewForPost(view);
	}
	/**
	 * Loads one page of home posts. onPreExecute clears the ready flag and shows the spinner.
	 * doInBackground returns the body on HTTP 200, and null for other codes or any exception.
	 * onPostExecute appends the items, marks the end of the list, or offers a retry with the same
	 * URL.
	 */
	private class GetPostsDataSunchronizedForHome extends AsyncTask<String, Void, String> {

		private StatusProfileDetails tempStatus;
		private ArrayList<StatusProfileDetails> allmessages = new ArrayList<StatusProfileDetails>();

		private String stringRequest;
		private boolean loadmoreData;

		public GetPostsDataSunchronizedForHome(boolean loadMoreData) {
			this.loadmoreData = loadMoreData;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared before the request, so the home list cannot ask for another page while this
			// one runs.
			setLoadingMoreForHome(false);
			homeFooter.setVisibility(View.VISIBLE);
			ProgressBar pb = (ProgressBar) homeFooter.findViewById(R.id.progress_footer);
			pb.setVisibility(View.VISIBLE);
			TextView tv = (TextView) homeFooter.findViewById(R.id.tv_title);
			tv.setVisibility(View.INVISIBLE);
			Button retry = (Button) homeFooter.findViewById(R.id.btn_retry);
			retry.setVisibility(View.GONE);
			startTimeSpecial = System.currentTimeMillis();
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				HttpGet request = new HttpGet(uri[0]);
				// Kept for the retry button, which sends the same URL again.
				stringRequest = uri[0];
				// Basic authentication: email and password joined by a colon and Base64-encoded.
				// NO_WRAP keeps the encoded value on one line, as a header value needs.
				String s = userEmail + ":" + userPassword;
				request.addHeader("Authorization", "Basic "
						+ Base64.encodeToString(s.getBytes(), Base64.NO_WRAP)
								.toString());
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				// Only a 200 response yields a body. Other codes close the stream and return null,
				// which onPostExecute handles like a connection failure.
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
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {

				try {
					JSONArray jsonarray = new JSONArray(result);
					// A non-empty array is a new page. An empty array means the end of the list,
					// or no posts at all when no page has arrived yet.
					if (jsonarray.length() != 0) {
						for (int i = 0; i < jsonarray.length(); i++) {
							tempStatus = new StatusProfileDetails();
							JSONObject jsonobject = jsonarray.getJSONObject(i);
							tempStatus.setStatusId(jsonobject.getInt("Id"));
							tempStatus.setUserName(jsonobject.getString("UserName"));
							tempStatus.setFromServer(true);
							String tempStatusText = jsonobject.getString("PostText");
							if(tempStatusText!=null){
								tempStatus.setStatusText(tempStatusText);
							}else{
								tempStatus.setStatusText("");
							}

							String profilePath = jsonobject.getString("UserProfilePicPath");
							String postPath = jsonobject.getString("PostImagePath");
							
							if(profilePath!=null && profilePath!=""){
								tempStatus.setImageProfilePath(profilePath);
							}	
							if(postPath!=null && postPath!=""){
								tempStatus.setImageStatusPath(postPath);
							}
							tempStatus.setUserType(jsonobject.getInt("UserType"));
							tempStatus.setCommentsNo(jsonobject.getInt("NoOfComment"));
							tempStatus.setLikesNo(jsonobject.getInt("NoOfLikes"));
							tempStatus.setLiked(jsonobject.getBoolean("IsLikedByUser"));
							
							int hisId = jsonobject.getInt("UserId");
							tempStatus.setUserId(hisId);
							
							int id = jsonobject.getInt("OnFriendProfile");
							if(hisId!=id){
								tempStatus.setFriendId(id);
								tempStatus.setFriendName(jsonobject.getString("FriendName"));
								tempStatus.setFriendType(jsonobject.getInt("FriendType"));
								tempStatus.setFriendImageProfilePath(jsonobject.getString("FriendProfilePicPath"));
							}
							
							tempStatus.setIsFriend(jsonobject.getInt("IsFriend"));
							
							// CreateDate is reformatted by UtilityClass before it is stored for
							// display.
							String dateStr = jsonobject.getString("CreateDate");
							dateStr = UtilityClass.createdDate(dateStr);
							tempStatus.setCreateDate(dateStr);
							allmessages.add(tempStatus);
						}
						// The page goes to the home list, the footer hides and loading more is
						// allowed again. The posts are cached in homeStatus for later like and
						// comment updates.
						HomeFragemnt.updatelist(allmessages);
						homeFooter.setVisibility(View.INVISIBLE);
						ProgressBar pb = (ProgressBar) homeFooter.findViewById(R.id.progress_footer);
						pb.setVisibility(View.GONE);
						TextView tv = (TextView) homeFooter.findViewById(R.id.tv_title);
						tv.setVisibility(View.GONE);
						setLoadingMoreForHome(true);
						setFirstTimeHome(false);
						homeStatus.addAll(allmessages);
					} else if (!isFirstTimeHome()) {
						setLoadingMoreForHome(false);
						homeFooter.setVisibility(View.VISIBLE);
						ProgressBar pb = (ProgressBar) homeFooter.findViewById(R.id.progress_footer);
						pb.setVisibility(View.GONE);
						TextView tv = (TextView) homeFooter.findViewById(R.id.tv_title);
						tv.setVisibility(View.VISIBLE);
						tv.setText("There are no earlier posts...");
					}else if(jsonarray.length()==0 && isFirstTimeHome()){
						setLoadingMoreForHome(false);
						homeFooter.setVisibility(View.VISIBLE);
						ProgressBar pb = (ProgressBar) homeFooter.findViewById(R.id.progress_footer);
						pb.setVisibility(View.GONE);
						TextView tv = (TextView) homeFooter.findViewById(R.id.tv_title);
						tv.setVisibility(View.VISIBLE);
						tv.setText("There are no posts yet.");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// A null result covers both a non-200 status and an exception. The footer shows
				// the connection message and a retry button.
				setLoadingMoreForHome(false);
				homeFooter.setVisibility(View.VISIBLE);
				ProgressBar pb = (ProgressBar) homeFooter.findViewById(R.id.progress_footer);
				pb.setVisibility(View.GONE);
				TextView tv = (TextView) homeFooter.findViewById(R.id.tv_title);
				tv.setVisibility(View.VISIBLE);
				tv.setText("Check your Internet Connection and Try again");
				Button retry = (Button) homeFooter.findViewById(R.id.btn_retry);
				retry.setVisibility(View.VISIBLE);
				retry.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Retry builds a new task, because an AsyncTask instance can run only
						// once.
						new GetPostsDataSunchronizedForHome(false).execute(stringRequest);		
					}
				});
			}
			endTimeSpecial = System.currentTimeMillis();
		}
	}

	public boolean isPostImage() {
		return postImage;
	}

	public void setPostImage(boolean postImage) {
		this.postImage = postImage;
	}
	
	public ImageView getImgViewForPost() {
		return imgViewForPost;
	}

	public void setImgViewForPost(ImageView imgViewForPost) {
		this.imgViewForPost = imgViewForPost;
	}

	/**
	 * Copies the stored friend-request count into its badge; updateRunnable runs it.
	 */
	private void updateUI() {
		numberOfFriendesRequestsNotification.setText(String.valueOf(notificationFriendsNumbers));
		}

	// attach runnable to Handler
	private void UpdateGUI() {
		myHandler.post(myRunnable);
	}

	// Handler
	private final Handler myHandler = new Handler();
	/**
	 * Runs updateUI so the badge text can be changed on the handler's thread.
	 */
	final Runnable updateRunnable = new Runnable() {

		@Override
		public void run() {
			updateUI(); 		
		}
	};

	// Runnable
	final Runnable myRunnable = new Runnable() {

		@Override
		public void run() {
			// Starts all three count tasks at once. Each of them also starts the next task of the
			// chain when its response is not null.
			new GetFriendsRequestNumber().execute("https://backend.example/DogsTalkService.svc/GetNoOfFriendRequests/" + spref.getInt("UserId", -1));
			new GetMessagestNumber().execute("https://backend.example/DogsTalkService.svc/GetCountOfMessagesUnread/" + spref.getInt("UserId", -1));
            new GetNotificationNumber()
            .execute("https://backend.example/DogsTalkService.svc/NoOfNotification/" + spref.getInt("UserId", -1));
		}
	};
	
	/**
	 * A new dialog instance each time, kept so closeFriendsRequestDialog can find it.
	 */
	private void showFriendsRequestDialog(){
		FragmentManager fm = getSupportFragmentManager();
		notificationFrindsRequestListFragmentDialog = new NotificationFrindsRequestListFragment();
		notificationFrindsRequestListFragmentDialog.show(fm,"fragment_frind_requests");
	}
	
	/**
	 * Dismisses while allowing state loss, so it also works after the activity has saved its
	 * state. It does nothing when the dialog was never shown or is not visible.
	 */
	public void closeFriendsRequestDialog(){
		if(notificationFrindsRequestListFragmentDialog !=null && notificationFrindsRequestListFragmentDialog.isVisible()){
			notificationFrindsRequestListFragmentDialog.dismissAllowingStateLoss();		
		}
	}
	
	private void showMessagesDialog(){
		FragmentManager fm = getSupportFragmentManager();
		notfificationMessagesListFragmentDialog= new NotfificationMessagesListFragment();
		notfificationMessagesListFragmentDialog.show(fm,"fragment_new_messages");
	}
	
	public void closeMessagesDialog(){
		if(notfificationMessagesListFragmentDialog !=null && notfificationMessagesListFragmentDialog.isVisible()){
			notfificationMessagesListFragmentDialog.dismissAllowingStateLoss();		
		}
	}

	/**
	 * Finds the changed post by status id in each cache and, on the first match, passes the
	 * changed object to that fragment. A cache is skipped when it is empty or its fragment is not
	 * registered. The cached entry itself is left as it was.
	 */
	public void updateIsRequired(StatusProfileDetails object){
		homeIt = homeStatus.iterator();
		profileIt = profileStatus.iterator();
		if(!homeStatus.isEmpty() && HomeFragemnt!=null){
			while(homeIt.hasNext()){
				StatusProfileDetails tempstatu = homeIt.next();
				if(tempstatu.getStatusId() == object.getStatusId()){
					HomeFragemnt.updateStatuslist(object);
					break;
				}
			}
		}
		if(!profileStatus.isEmpty() && profilefragment!=null){
			while(profileIt.hasNext()){
				StatusProfileDetails tempstatu = profileIt.next();
				if(tempstatu.getStatusId() == object.getStatusId()){
					profilefragment.updateStatuslist(object);
					break;
				}
			}
		}
	}
	
	/**
	 * Unlike updateIsRequired, writes the new count into the cached entry before passing it on,
	 * then rewrites the open view-post fragment's label. For example, noOfComments 3 for post 42
	 * sets that cached post's count to 3 and the label to 3 comments.
	 */
	public void updateNoOfComments(int noOfComments , int postId){
		homeIt = homeStatus.iterator();
		profileIt = profileStatus.iterator();
		if(!homeStatus.isEmpty() && HomeFragemnt!=null){
			while(homeIt.hasNext()){
				StatusProfileDetails tempstatu = homeIt.next();
				if(tempstatu.getStatusId() == postId){
					tempstatu.setCommentsNo(noOfComments);
					HomeFragemnt.updateStatuslist(tempstatu);
					break;
				}
			}
		}
		if(!profileStatus.isEmpty() && profilefragment!=null){
			while(profileIt.hasNext()){
				StatusProfileDetails tempstatu = profileIt.next();
				if(tempstatu.getStatusId() == postId){
					tempstatu.setCommentsNo(noOfComments);
					profilefragment.updateStatuslist(tempstatu);
					break;
				}
			}
		}
		if(viewPostFragemnt!=null && viewPostFragemnt.isVisible() && getViewPostAvilability()){
			TextView tv_statuscomment = (TextView)viewPostFragemnt.getView().findViewById(R.id.tv_status_comment);
			tv_statuscomment.setText(noOfComments + " comments");		
		}
	}

	/**
	 * Toggles a like on the server and shows the answer on the given button, count label and post
	 * object. The views are held through weak references, so the task does not keep them from
	 * being collected.
	 */
	private class InserNewLikeOrRemoveit extends
			AsyncTask<String, Void, String> {
		private Drawable like;
		private Drawable unlike;
		private final WeakReference<ImageButton> likeImage;
		private final WeakReference<TextView> likeText;
		private StatusProfileDetails status;

		public InserNewLikeOrRemoveit(ImageButton imgbtn_status_like,TextView tv_statuslike, StatusProfileDetails tempStatus) {
			this.likeImage = new WeakReference<ImageButton>(imgbtn_status_like);
			this.likeText = new WeakReference<TextView>(tv_statuslike);
			this.status = tempStatus;
		}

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
				String s = userEmail + ":" + userPassword;
				request.addHeader(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(s.getBytes(),
										Base64.NO_WRAP).toString());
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
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				like = getResources().getDrawable(R.drawable.ic_like);
				unlike = getResources().getDrawable(R.drawable.ic_unlike);
				// A body containing Like Removed counts as an unlike, and any other non-null body
				// counts as a like. For example, 4 likes on an unliked post become 5 and the
				// button shows ic_like.
				if(result.contains("Like Removed")){
					likeImage.get().setImageDrawable(unlike);
					status.setLiked(false);
					status.setLikesNo(status.getLikesNo()-1);
				}else{
					likeImage.get().setImageDrawable(like);
					status.setLiked(true);
					status.setLikesNo(status.getLikesNo()+1);
				}
				// The changed post then goes through updateIsRequired, so the home and profile
				// lists show the same count.
				likeText.get().setText(""+status.getLikesNo());
				updateIsRequired(status);
			}
		}
	}

	/**
	 * Fetches the user's dogs and parses them on the background thread, each element becoming a
	 * Dogdetails. Network errors leave the list empty, and a JSON error keeps the dogs parsed
	 * before it.
	 */
	private class GetDogsData extends AsyncTask<String, Void, Void> {
		private ArrayList<Dogdetails> dogsitemlist = new ArrayList<Dogdetails>();
		private Dogdetails dogsdata;

		@Override
		protected Void doInBackground(String... uri) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			HttpGet request;
			try {
				request = new HttpGet(uri[0]);
				// connecting using basic authentication
				String s = userEmail + ":" + userPassword;
				request.addHeader(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(s.getBytes(),
										Base64.NO_WRAP).toString());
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
				if (responseString != null) {
					JSONArray jsonarray = new JSONArray(responseString);

					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobject = jsonarray.getJSONObject(i);
						dogsdata = new Dogdetails(jsonobject);
						dogsitemlist.add(dogsdata);
					}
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
			// The first profile page is requested only after the dogs are delivered, so profile
			// loading runs in order: dogs, then posts from offset 0, five of them.
			if (profilefragment != null) {
				profilefragment.updatedoglist(dogsitemlist);
				new GetPostsDataSunchronizedForProfile().execute("https://backend.example/DogsTalkService.svc/GetMoreOfMyPostsByUserId/" + spref.getInt("UserId", -1) + "/0/5");
			}

		}

	}
	
	/**
	 * Same flow as the home page task, but every footer access is null-checked, and results go to
	 * the profile fragment and profileStatus.
	 */
	private class GetPostsDataSunchronizedForProfile extends AsyncTask<String, Void, String> {
		
		private String stringRequest;
		private ArrayList<StatusProfileDetails> allmessages2 = new ArrayList<StatusProfileDetails>();
		private StatusProfileDetails tempStatus;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setLoadMoreForProfile(false);
			if(profileFooter!=null){
				profileFooter.setVisibility(View.VISIBLE);
				ProgressBar pb = (ProgressBar) profileFooter.findViewById(R.id.progress_footer);
				pb.setVisibility(View.VISIBLE);
				TextView tv = (TextView) profileFooter.findViewById(R.id.tv_title);
				tv.setVisibility(View.INVISIBLE);
				Button retry = (Button) profileFooter.findViewById(R.id.btn_retry);
				retry.setVisibility(View.GONE);				
			}	
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();		
			HttpResponse response;
			String responseString = null;
			try {
				HttpGet request = new HttpGet(uri[0]);
				// connecting using basic authentication
				String s = userEmail + ":" + userPassword;
				request.addHeader("Authorization", "Basic " + Base64.encodeToString(s.getBytes(), Base64.NO_WRAP).toString());
				stringRequest = uri[0];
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

			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// When the profile fragment is null at delivery time, control goes to the same branch
			// as a failed request and shows the retry footer.
			if (result != null && profilefragment!=null) {
				try {
					JSONArray jsonarray = new JSONArray(result);
					if(jsonarray.length()!=0){
						for (int i = 0; i < jsonarray.length(); i++) {
							tempStatus = new StatusProfileDetails();
							JSONObject jsonobject = jsonarray.getJSONObject(i);
							tempStatus.setStatusId(jsonobject.getInt("Id"));
							tempStatus.setUserName(jsonobject.getString("UserName"));
							tempStatus.setFromServer(true);
							
							String tempStatusText = jsonobject.getString("PostText");
							if(tempStatusText!=null){
								tempStatus.setStatusText(tempStatusText);
							}else{
								tempStatus.setStatusText("");
							}

							String profilePath = jsonobject.getString("UserProfilePicPath");		
							String postPath = jsonobject.getString("PostImagePath");
							if(profilePath!=null  && profilePath!= ""){
								tempStatus.setImageProfilePath(profilePath);
							}
							if(postPath!=null  && postPath!= ""){
								tempStatus.setImageStatusPath(postPath);					
							}
							
							tempStatus.setIsFriend(jsonobject.getInt("IsFriend"));
							tempStatus.setUserType(jsonobject.getInt("UserType"));
							tempStatus.setCommentsNo(jsonobject.getInt("NoOfComment"));
							tempStatus.setLikesNo(jsonobject.getInt("NoOfLikes"));
							int hisId = jsonobject.getInt("UserId");
							tempStatus.setUserId(hisId);
							int id = jsonobject.getInt("OnFriendProfile");
							if(hisId!=id){
								tempStatus.setFriendId(id);
								tempStatus.setFriendName(jsonobject.getString("FriendName"));
								tempStatus.setFriendType(jsonobject.getInt("FriendType"));
								tempStatus.setFriendImageProfilePath(jsonobject.getString("FriendProfilePicPath"));
							}
							
							
							tempStatus.setLiked(jsonobject.getBoolean("IsLikedByUser"));
							String dateStr = jsonobject.getString("CreateDate");
							dateStr = UtilityClass.createdDate(dateStr);
							tempStatus.setCreateDate(dateStr);
							if(allmessages2!=null){
								allmessages2.add(tempStatus);					
							}
						}
						if(profilefragment != null){
							profilefragment.updateStatuslist(allmessages2);
							profileStatus.addAll(allmessages2);
							if(profileFooter!=null){
								profileFooter.setVisibility(View.INVISIBLE);
								ProgressBar pb = (ProgressBar) profileFooter.findViewById(R.id.progress_footer);
								pb.setVisibility(View.GONE);
								TextView tv = (TextView) profileFooter.findViewById(R.id.tv_title);
								tv.setVisibility(View.GONE);
							}				
						}
						// Loading more is allowed again only after a page with items.
						setLoadMoreForProfile(true);
						setFirstTimeProfile(false);
					}else if(!isFirstTimeProfile()){
						setLoadMoreForProfile(false);
						if(profileFooter!=null){
							profileFooter.setVisibility(View.VISIBLE);
							ProgressBar pb = (ProgressBar) profileFooter.findViewById(R.id.progress_footer);
							pb.setVisibility(View.GONE);	
							TextView tv = (TextView) profileFooter.findViewById(R.id.tv_title);
							tv.setVisibility(View.VISIBLE);
							tv.setText("There are no earlier posts...");
						}		
					}else if(jsonarray.length()==0 && isFirstTimeProfile()){
						setLoadMoreForProfile(false);
						if(profileFooter!=null){
							profileFooter.setVisibility(View.VISIBLE);
							ProgressBar pb = (ProgressBar) profileFooter.findViewById(R.id.progress_footer);
							pb.setVisibility(View.GONE);						
							TextView tv = (TextView) profileFooter.findViewById(R.id.tv_title);
							tv.setVisibility(View.VISIBLE);
							tv.setText("There are no posts yet.");
						}	
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				setLoadMoreForProfile(false);
				if(profileFooter!=null){
					profileFooter.setVisibility(View.VISIBLE);
					ProgressBar pb = (ProgressBar) profileFooter.findViewById(R.id.progress_footer);
					pb.setVisibility(View.GONE);				
					TextView tv = (TextView) profileFooter.findViewById(R.id.tv_title);
					tv.setVisibility(View.VISIBLE);
					tv.setText("Check your Internet Connection and Try again");
					Button retry = (Button) profileFooter.findViewById(R.id.btn_retry);
					retry.setVisibility(View.VISIBLE);
					retry.setOnClickListener(new View.OnClickListener() {				
						@Override
						public void onClick(View v) {
							// Retry sends the URL kept in doInBackground through a fresh task.
							new GetPostsDataSunchronizedForProfile().execute(stringRequest);		
						}
					});
				}
			}
		}	
	}
	
	
	/**
	 * Last link of the count chain. It shows the friend-request badge when the count is above
	 * zero, then starts LoadUserImages with the category read again from preferences, even when
	 * the request failed.
	 */
	private class GetFriendsRequestNumber extends AsyncTask<String, Void, String> {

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
				// connecting using basic authentication
				String s = userEmail + ":" + userPassword;
				request.addHeader("Authorization", "Basic " + Base64.encodeToString(s.getBytes(), Base64.NO_WRAP).toString());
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

			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// The body is parsed as a plain integer, and that same text becomes the badge
				// label.
				notificationFriendsNumbers = Integer.valueOf(result);	
				if (notificationFriendsNumbers > 0) {
					numberOfFriendesRequestsNotification.setVisibility(View.VISIBLE);
					numberOfFriendesRequestsNotification.setText(result);
				} else {
					numberOfFriendesRequestsNotification.setVisibility(View.INVISIBLE);
				}
			}else{
				numberOfFriendesRequestsNotification.setVisibility(View.INVISIBLE);
			}
			endTime =System.currentTimeMillis();
			myType = spref.getInt("Category", 0);
			new LoadUserImages().execute(myType);               
           
		}
	}
	
	/**
	 * Runs getUserImages off the main thread, because Picasso's get() loads the bitmap
	 * synchronously.
	 */
	private class LoadUserImages extends AsyncTask<Integer, Void, Void>{

		@Override
		protected Void doInBackground(Integer... params) {
			getUserImages(params[0]);
			return null;
		}	
	}
	
	
	
	/**
	 * First link of the count chain. A non-null response updates the messages badge and starts
	 * GetNotificationNumber; a null response hides the badge and ends the chain.
	 */
	private class GetMessagestNumber extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startTime = System.currentTimeMillis();
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				HttpGet request = new HttpGet(uri[0]);
				// connecting using basic authentication
				String s = userEmail + ":" + userPassword;
				request.addHeader("Authorization", "Basic " + Base64.encodeToString(s.getBytes(), Base64.NO_WRAP).toString());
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

			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null){
				notificationMessagesNumbers = Integer.valueOf(result);	
				if (notificationMessagesNumbers > 0) {
					numberOfMessagesNotification.setVisibility(View.VISIBLE);
					numberOfMessagesNotification.setText(result);
				} else {
					numberOfMessagesNotification.setVisibility(View.INVISIBLE);
				}
				
				new GetNotificationNumber().execute("https://backend.example/DogsTalkService.svc/NoOfNotification/" + spref.getInt("UserId", -1));
								
			}else{
				numberOfMessagesNotification.setVisibility(View.INVISIBLE);
			}
	
		}
	}
	
	/**
	 * Second link: updates the notifications badge and, on a non-null response, starts
	 * GetFriendsRequestNumber.
	 */
	private class GetNotificationNumber extends AsyncTask<String, Void, String> {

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
				// connecting using basic authentication
				String s = userEmail + ":" + userPassword;
				request.addHeader("Authorization", "Basic " + Base64.encodeToString(s.getBytes(), Base64.NO_WRAP).toString());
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

			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!= null){
				notificationNumbers = Integer.valueOf(result);	
				if (notificationNumbers > 0) {
					numberOfNotification.setVisibility(View.VISIBLE);
					numberOfNotification.setText(result);
				} else {
					numberOfNotification.setVisibility(View.INVISIBLE);
				}
				new GetFriendsRequestNumber().execute("https://backend.example/DogsTalkService.svc/GetNoOfFriendRequests/" + spref.getInt("UserId", -1));
			}else{
				numberOfNotification.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Loads a page of questions, and a page with fewer than 10 items marks the end. With 7
	 * questions, all 7 are shown and the footer says there are no earlier questions; exactly 10
	 * allow another request.
	 */
	private class GetQuestionsData extends AsyncTask<String, Void, String> {

		ArrayList<QuestionDetails> questionDetailsArray = new ArrayList<QuestionDetails>();
		private QuestionDetails tempQuestionDetails;
		String requestString;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared while the request runs, so the question list does not ask again.
			setLoadMoreDataQuestions(false);
			if(questionFooter!=null){
				questionFooter.setVisibility(View.VISIBLE);
				ProgressBar pb = (ProgressBar) questionFooter.findViewById(R.id.progress_footer);
				pb.setVisibility(View.VISIBLE);
				Button retry = (Button) questionFooter.findViewById(R.id.btn_retry);
				retry.setVisibility(View.GONE);	
			}
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				// Kept for the retry button, which sends the same URL again.
				requestString = uri[0];
				HttpGet request = new HttpGet(uri[0]);			
				String s = userEmail + ":" + userPassword;
				request.addHeader("Authorization", "Basic " + Base64.encodeToString(s.getBytes(), Base64.NO_WRAP).toString());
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
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}

			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONArray jsonarray = new JSONArray(result);
					if(jsonarray.length()!=0){
						firstTimeQuestion = false;
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsonobject = jsonarray.getJSONObject(i);
							tempQuestionDetails = new QuestionDetails();
							
							String tempPath = jsonobject.getString("UserProfilePath");
							tempQuestionDetails.setQuestionId(jsonobject.getInt("Id"));
							tempQuestionDetails.setUserId(jsonobject.getInt("UserId"));
							tempQuestionDetails.setUserName(jsonobject.getString("UserName"));
							tempQuestionDetails.setQuestionText(jsonobject.getString("QuestionText"));
							tempQuestionDetails.setImageProfilePath(tempPath);
							tempQuestionDetails.setUserType(jsonobject.getInt("UserType"));
							tempQuestionDetails.setNumberOfAnswer(jsonobject.getInt("NoOfAnswers"));
							tempQuestionDetails.setIsFriend(jsonobject.getInt("IsFriend"));
							String date = jsonobject.getString("CreateDate");
							tempQuestionDetails.setCreatedDate(UtilityClass.createdDate(date));
							
							questionDetailsArray.add(tempQuestionDetails);
						}
						// The page goes to the question fragment before the footer is updated;
						// questionFragment must be registered by now.
						questionFragment.updateStatuslist(questionDetailsArray);
						if(questionFooter!=null){
							questionFooter.setVisibility(View.GONE);
						}			
						if(jsonarray.length()<10){
							firstTimeQuestion = false;
							setLoadMoreDataQuestions(false);
							if(questionFooter!=null){
								questionFooter.setVisibility(View.VISIBLE);
								ProgressBar pb = (ProgressBar) questionFooter.findViewById(R.id.progress_footer);
								pb.setVisibility(View.GONE);	
								TextView tv = (TextView) questionFooter.findViewById(R.id.tv_title);
								tv.setText("There are no earlier questions...");
							}
						}else{
							setLoadMoreDataQuestions(true);
						}
					}else{
						// An empty page: while no page has arrived, no questions exist at all;
						// otherwise it is the end of the list.
						if(jsonarray.length()==0 && firstTimeQuestion){
							setLoadMoreDataQuestions(false);
							if(questionFooter!=null){
								questionFooter.setVisibility(View.VISIBLE);
								ProgressBar pb = (ProgressBar) questionFooter.findViewById(R.id.progress_footer);
								pb.setVisibility(View.GONE);	
								TextView tv = (TextView) questionFooter.findViewById(R.id.tv_title);
								tv.setText("There are no questions posted yet.");
							}
						}else{
							firstTimeQuestion = false;
							setLoadMoreDataQuestions(false);
							if(questionFooter!=null){
								questionFooter.setVisibility(View.VISIBLE);
								ProgressBar pb = (ProgressBar) questionFooter.findViewById(R.id.progress_footer);
								pb.setVisibility(View.GONE);	
								TextView tv = (TextView) questionFooter.findViewById(R.id.tv_title);
								tv.setText("There are no earlier questions...");
							}
						}
					}
				} catch (Exception e){	
				}
			} else {
				setLoadMoreDataQuestions(false);
				if(questionFooter!=null){
					questionFooter.setVisibility(View.VISIBLE);
					ProgressBar pb = (ProgressBar) questionFooter.findViewById(R.id.progress_footer);
					pb.setVisibility(View.GONE);
					TextView tv = (TextView) questionFooter.findViewById(R.id.tv_title);
					tv.setText("Check your Internet Connection and Try again");
					Button retry = (Button) questionFooter.findViewById(R.id.btn_retry);
					retry.setVisibility(View.VISIBLE);
					retry.setOnClickListener(new View.OnClickListener() {			
						@Override
						public void onClick(View v) {
							new GetQuestionsData().execute(requestString);
						}
					});
				}
			}
		}
	}

	/**
	 * Sends one authenticated GET and ignores the response.
	 */
	private class MakeItSeen extends AsyncTask<String, Void, String> {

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
				// connecting using basic authentication
				String s = userEmail + ":" + userPassword;
				request.addHeader("Authorization", "Basic " + Base64.encodeToString(s.getBytes(), Base64.NO_WRAP).toString());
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
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Shows a progress dialog and calls the sign-out URL. Then, whatever the outcome, it opens
	 * LoginPage in a new, cleared task and finishes this activity.
	 */
	private class SignOut extends AsyncTask<String, Void, String> {
		ProgressDialog dialog = new ProgressDialog(HostActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Signing Out, Please wait...");
			dialog.show();
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				HttpGet request = new HttpGet(uri[0]);
				// connecting using basic authentication
				String s = userEmail + ":" + userPassword;
				request.addHeader("Authorization", "Basic " + Base64.encodeToString(s.getBytes(), Base64.NO_WRAP).toString());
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
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			Intent i = new Intent(HostActivity.this, LoginPage.class);
			// CLEAR_TASK together with NEW_TASK removes every activity in the task, so Back from
			// the login page cannot return here.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			try{HostActivity.this.finish();}catch(Exception e){}
		}
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	
	/**
	 * A newly written post goes to the home list whenever it is registered. The own and
	 * other-profile lists get it only while they are visible and attached.
	 */
	@Override
	public void updateHomeAndProfile(StatusProfileDetails temp) {
	  if(HomeFragemnt!=null){
          HomeFragemnt.updatelist(temp);
      }

      if(profilefragment != null && profilefragment.isVisible() && !profilefragment.isDetached()) {              	
          profilefragment.InsertNewStatue(temp);
      }
      
      if(otherprofileFragment!=null && otherprofileFragment.isVisible() && !otherprofileFragment.isDetached()){
    	  otherprofileFragment.InsertNewStatue(temp);
      }
	  
	}

	/**
	 * Maps a tab index to its page container id, 0 to 4 in tab order; any other index returns 0.
	 */
	public int getView(int position){
		return position == 0?R.id.home_page:position==1?R.id.messagingpage:position==2?R.id.questionpage:position==3?R.id.notiflist2:position==4?R.id.friends_list:0;
	}

	/**
	 * Same mapping, using the tab recorded by onTabSelected.
	 */
	public int getView() {
		int position2 = getCurrentPosition();
		return position2 == 0?R.id.home_page:position2==1?R.id.messagingpage:position2==2?R.id.questionpage:position2==3?R.id.notiflist2:position2==4?R.id.friends_list:0;
	}
	
	@Override
	public void isVisible(boolean visible) {
		// Called by the other-profile fragment to report whether it is shown.
		setIsOtherProfileVisible(visible);
	}
	
	private void setIsOtherProfileVisible(boolean visible) {
		otherProfileVisible = visible;
	}
	
	private boolean getIsOtherProfileVisible() {
		return otherProfileVisible;
	}
	

	public int getOtherId() {
		return otherId;
	}

	public void setOtherId(int otherId) {
		this.otherId = otherId;
	}

	@Override
	public void otherProfileFragmentSender(SearchProfileFragment myObject,int otheri1d) {
		otherprofileFragment = myObject;
		setOtherId(otheri1d);
	}
	
	/**
	 * Registers the view-post fragment and fetches the post by id. GetPostData fills the
	 * fragment's view, which must exist by the time the result arrives.
	 */
	@Override
	public void ViewPostFragmentFragmentSender(ViewPostFragment myObject, int postId) {
		viewPostFragemnt = myObject;
		new GetPostData().execute("https://backend.example/DogsTalkService.svc/GetPostByPostId/" + postId);

	}
	
	private int getPostId() {
		return postId;
	}

	private void setPostId(int id) {
		postId = id;
	}
	
	@Override
	public void progessViewPostFooter(View view) {
		this.viewPostFragemntFooter = view;
	}
	
	@Override
	public void setViewPostFragmentAvilability(boolean isAvilable) {
		setViewPostAvilability(isAvilable);
	}

	private void setViewPostAvilability(boolean isAvilable) {
		this.viewpostAvilable = isAvilable;
	}
	
	public boolean getViewPostAvilability(){
		return viewpostAvilable;
	}
	
	/**
	 * Fetches one post and fills the view-post fragment's views directly: name, text, pictures,
	 * like and comment counts, and their click handlers. A null response shows a toast and removes
	 * the fragment.
	 */
	private class GetPostData extends AsyncTask<String, Void, String> {
		
		private StatusProfileDetails tempStatus;
		private ArrayList<StatusProfileDetails> allmessages = new ArrayList<StatusProfileDetails>();
		ProgressDialog dialog = new ProgressDialog(HostActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the user waits for the post or the failure toast.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("Retriving Post Data Please wait...");
			dialog.show();
			
			if(viewPostFragemntFooter != null) {
				 viewPostFragemntFooter.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				HttpGet request = new HttpGet(uri[0]);
				// connecting using basic authentication
				String s = userEmail + ":" + userPassword;
				request.addHeader(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(s.getBytes(),
										Base64.NO_WRAP).toString());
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
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
			
			if(result != null){
				try {
					tempStatus = new StatusProfileDetails();
					JSONObject jsonobject = new JSONObject(result);
					
					tempStatus.setStatusId(jsonobject.getInt("Id"));
					tempStatus.setUserName(jsonobject.getString("UserName"));
					tempStatus.setFromServer(true);
					
					String dateStr = jsonobject.getString("CreateDate");
					dateStr = UtilityClass.createdDate(dateStr);
					tempStatus.setCreateDate(dateStr);
					
					String tempStatusText = jsonobject.getString("PostText");
					if(tempStatusText!=null){
						tempStatus.setStatusText(tempStatusText);
					}else{
						tempStatus.setStatusText("");
					}
					
					String profilePath = jsonobject.getString("UserProfilePicPath");
					String postPath = jsonobject.getString("PostImagePath");
					if(profilePath!=null && profilePath!=""){
						tempStatus.setImageProfilePath(profilePath);									
					}	
					if(postPath!=null && postPath!=""){
						tempStatus.setImageStatusPath(postPath);
					}
					
					tempStatus.setUserType(jsonobject.getInt("UserType"));
					tempStatus.setCommentsNo(jsonobject.getInt("NoOfComment"));
					tempStatus.setLikesNo(jsonobject.getInt("NoOfLikes"));
					tempStatus.setLiked(jsonobject.getBoolean("IsLikedByUser"));
					
					int hisId = jsonobject.getInt("UserId");
					tempStatus.setUserId(hisId);
					// The post object goes to the fragment before its view is filled.
					viewPostFragemnt.setPost(tempStatus);
					View rootView = viewPostFragemnt.getView();
					
					String user1 = tempStatus.getUserName();
					ArrayList<ClickableTextView.ClickableWord> mylist = new ArrayList<ClickableTextView.ClickableWord>();
		    		ClickableTextView tv_name = (ClickableTextView)rootView.findViewById(R.id.tv_Status_user_name2);
		    		ClickableTextView.ClickableWord t1;
					// The user name is drawn as a clickable word, black on white and not
					// underlined. Tapping it opens the other user's profile with FriendshipStatue
					// 1; for the signed-in user's own name the tap does nothing.
					t1 = new ClickableTextView.ClickableWord(tempStatus.getUserName(),new ClickableSpan() {
						@Override
		                public void updateDrawState(TextPaint ds) {
		                    super.updateDrawState(ds);
		                    ds.setColor(ds.linkColor);
		                    ds.bgColor = Color.WHITE;
		                    ds.setARGB(255,0,0,0);
		                    ds.setUnderlineText(false);
		                }
		    		
		                @Override
		                public void onClick(View widget) {
			    			if(tempStatus.getUserId()!=spref.getInt("UserId",-1)){
				    			Intent i = new Intent(HostActivity.this,SearchProfileActivity.class);
				    			i.putExtra("OtherUserId",tempStatus.getUserId());
				    			i.putExtra("OtherImagePath",tempStatus.getImageProfilePath());
				    			i.putExtra("OtherCategory",tempStatus.getUserType());
				    			i.putExtra("OtherUserName", tempStatus.getUserName());
				    			i.putExtra("FriendshipStatue", 1);
				    			startActivity(i);	
			    	     	}
		    			}
		    		});
					mylist.add(t1);
					tv_name.setTextWithClickableWords(user1 , mylist);
					TextView tv_statustext = (TextView)rootView.findViewById(R.id.tv_Status_profile2);
					tv_statustext.setText(tempStatus.getStatusText());
					
					final CircularImageView profilepicpost = (CircularImageView)rootView.findViewById(R.id.img_profilepicpost);
					final ProgressBar pb1 = (ProgressBar) rootView.findViewById(R.id.profileimageprogressBar);
					final ProgressBar pb2 = (ProgressBar) rootView.findViewById(R.id.progressBar1);
					pb2.setVisibility(View.GONE);
					pb1.setVisibility(View.VISIBLE);
					// The profile thumbnail loads asynchronously. Both callbacks hide its spinner,
					// and a failed load shows image_break_load.
					Picasso.with(HostActivity.this).load("http://backend.example/UploadFiles/resized/Thumb/"+ tempStatus.getImageProfilePath()).error(R.drawable.image_break_load).into(profilepicpost,new com.squareup.picasso.Callback(){
						@Override
						public void onSuccess() {
							pb1.setVisibility(View.GONE);
						}

						@Override
						public void onError() {
							pb1.setVisibility(View.GONE);
						}
					});
					
					// Border color by user type: owner_color for 0, vet_color for 1, kennel_color
					// for any other value.
					if(tempStatus.getUserType()==0){
					    	profilepicpost.setBorderColor(rootView.getResources().getColor(R.color.owner_color));
					}else if(tempStatus.getUserType()==1){
					    	profilepicpost.setBorderColor(rootView.getResources().getColor(R.color.vet_color));
					}else{
						profilepicpost.setBorderColor(rootView.getResources().getColor(R.color.kennel_color));
					}
					
					final ImageButton imagestatus = (ImageButton) rootView.findViewById(R.id.imgv_Status_profile);
					imagestatus.setVisibility(View.GONE);
					
					// The post image is shown only when its path contains .JPEG or .PNG in upper
					// case; otherwise the button stays hidden and its spinner off.
					if (tempStatus.getImageStatusPath() != "") {
				    		if(tempStatus.getImageStatusPath().contains(".JPEG") || tempStatus.getImageStatusPath().contains(".PNG")){
				    			imagestatus.setVisibility(View.VISIBLE);
				    			pb2.setVisibility(View.VISIBLE);
						    	Picasso.with(HostActivity.this).load("http://backend.example/UploadFiles/resized/BigImage/" + tempStatus.getImageStatusPath()).error(R.drawable.image_break_load).into(imagestatus,new com.squareup.picasso.Callback() {
						    		@Override
									public void onSuccess() {
										pb2.setVisibility(View.GONE);
									}
						    		@Override
									public void onError() {
										pb2.setVisibility(View.GONE);
									}	
						    	});
				    		}
				    }
					final TextView tv_statuslike = (TextView)rootView.findViewById(R.id.tv_status_like);
					tv_statuslike.setText(tempStatus.getLikesNo() + "");
					final TextView tv_statuscomment = (TextView)rootView.findViewById(R.id.tv_status_comment);
					tv_statuscomment.setText(tempStatus.getCommentsNo() + " comments");
					final ImageButton addOrRemoveLike = (ImageButton)rootView.findViewById(R.id.imgbtn_status_like2);
				
				        // The like button's first image follows the server's IsLikedByUser flag.
				        if(tempStatus.isLiked()){
				        	addOrRemoveLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_like));
				        	}else{
					    	addOrRemoveLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_unlike));
			            }
		                addOrRemoveLike.setOnClickListener(new View.OnClickListener() {
			                @Override
			                public void onClick(View v) {
				                	// Each tap starts a new like task with the post id and the
				                	// signed-in user id.
				                	new InserNewLikeOrRemoveit(addOrRemoveLike,tv_statuslike,tempStatus).execute("https://backend.example/DogsTalkService.svc/InsertNewLike/" + tempStatus.getStatusId() + "/" + spref.getInt("UserId", -1));
				                }			
		                });	
			                
					     	tv_statuscomment.setOnClickListener(new View.OnClickListener() {
					     		@Override
					     		public void onClick(View v) {
					     			// The screen position of the comment label is passed so the
					     			// comments page can place itself. The result returns to
					     			// onActivityResult with code 5828.
					     			int[] location = new int[2];
					     			tv_statuscomment.getLocationOnScreen(location);
					     			
					     			Intent commentIntent = new Intent(HostActivity.this,CommentsPagActivity.class);
						     		
						     		Bundle commentsBundle = new Bundle();
						     		commentsBundle.putInt("StatusId", tempStatus.getStatusId());
						     		commentsBundle.putString("StatusCreateDate", tempStatus.getCreateDate());
						     		commentsBundle.putString("OtherUserName", tempStatus.getUserName());
						     		commentsBundle.putInt("OtherId", tempStatus.getUserId());
						     		commentsBundle.putInt("OtherType", tempStatus.getUserType());
						     		commentsBundle.putString("OtherProfileImagePath", tempStatus.getImageProfilePath());
						     		commentsBundle.putString("StatusImagePath", tempStatus.getImageStatusPath());
						     		commentsBundle.putString("StatusContent",tempStatus.getStatusText());
					     			commentsBundle.putBoolean("HaveFriend",false);
					     			// HaveImage follows whether the post image is shown, so a
					     			// hidden image is not passed to the comments page.
					     			if(imagestatus.getVisibility()==View.VISIBLE){
					     				commentsBundle.putBoolean("HaveImage", true);
					     				commentsBundle.putString("StatuImage",tempStatus.getImageStatusPath());
					     			}else{
					     				commentsBundle.putBoolean("HaveImage", false);
					     			}				     			
					     			commentsBundle.putIntArray("CommentsLocation", location);
					     			commentsBundle.putInt("NoOfComments", tempStatus.getCommentsNo());
					     			commentIntent.putExtras(commentsBundle);
					                
					                startActivityForResult(commentIntent,5828);					     			
					     		}
				     		});			     		
				     		
				     		final TextView likeWord = (TextView)rootView.findViewById(R.id.tv_status_like_word);
				     		likeWord.setOnClickListener(new View.OnClickListener() {			
				     			@Override
				     			public void onClick(View v) {
								    // The likes dialog gets the post id and the screen position of
								    // the like count.
								    int[] location = new int[2];
								    tv_statuslike.getLocationOnScreen(location);
							        LikesPage likepage = new LikesPage();
							        Bundle likesBundle = new Bundle();
							        likesBundle.putInt("StatusId", tempStatus.getStatusId());
							        likesBundle.putIntArray("Location", location);
							        FragmentManager fragmentManager = getSupportFragmentManager();
							        likepage.setArguments(likesBundle);
									likepage.show(fragmentManager, "like_fragment");
				     			}
				     		});
					}catch (Exception e) {
					}
					
				} else {
					Toast.makeText(HostActivity.this, "Failed to get post data check your connection and try agin later", Toast.LENGTH_LONG).show();
					// Removal allows state loss, because the result can arrive after the activity
					// has saved its state.
					getSupportFragmentManager().beginTransaction().remove(viewPostFragemnt).commitAllowingStateLoss();
				}
				dialog.dismiss();
		}	
	}
	
	@Override
	public void scrollingDogs(boolean scroll) {
	}
	
	private void setScrollingHorizinta(boolean scroll) {
		scrollinghorizintal = scroll;
		
	}

	private boolean getScrollingHorizinta() {
		return scrollinghorizintal;
	}
	
	/**
	 * The pager is stored in myViewPager as well as mViewPager; the dog-list touch listener
	 * reaches it through this field.
	 */
	public void setViewPager(CustomViewPager viewpager) {
		this.myViewPager = viewpager;
	}

	public CustomViewPager getViewPager() {
		return myViewPager;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
	    return super.onPrepareOptionsMenu(menu);
	}

	private void selectMenu(final Menu menu) {
	    getSupportMenuInflater().inflate(R.menu.search_menu, menu);
	 }
	
	
	private CustomViewPager myViewPager;

	@Override
	public void messagingFragmentSender(MessagingTabFragment myMessageFrag) {
		messagingFragment = myMessageFrag;
	}
	
	@Override
	public void GeneralNotificationFragmentSender(GeneralNotifiactionsListTabFragment myNotifFrag) {
		generalNotifcationFragment = myNotifFrag;
	}
	
	@Override
	public void friendsListFragmentSender(FrindsListSectionFragment friendsFrag) {
		FriendListFragment = friendsFrag;
	}
	
	/**
	 * Restarts the count chain and asks each registered tab fragment to reload; fragments that
	 * have not registered are skipped.
	 */
	public void refreshMethod(){
		new GetMessagestNumber().execute("https://backend.example/DogsTalkService.svc/GetCountOfMessagesUnread/" + spref.getInt("UserId", -1));
				if(HomeFragemnt!=null){
					HomeFragemnt.updateHome();
				}
				if(messagingFragment!=null){
					messagingFragment.updateMessagesTab();
				}
				if(FriendListFragment!=null){
					FriendListFragment.updateFriendsTab();
				}
				if(questionFragment!=null){
					questionFragment.updateQuestionList();
				}
				if(generalNotifcationFragment!=null){
					generalNotifcationFragment.updateNotifTab();
				}	
	}

	public boolean isOtherProfileOpen() {
		return isOtherProfileOpen;
	}

	public void setOtherProfileOpen(boolean isOtherProfileOpen) {
		this.isOtherProfileOpen = isOtherProfileOpen;
	}
	
	public String getPreviousCode() {
		return previousCode;
	}

	public void setPreviousCode(String previousCode) {
		this.previousCode = previousCode;
	}

	/**
	 * Called as another user's profile opens or closes. The bar's visibility is saved only on the
	 * first open, so repeated opens do not overwrite it, and closing restores it. Opening saves
	 * the current compose code and switches to friend-wall mode. For example, opened from the
	 * questions tab, WRITE_QUESTION is saved, and closing restores it and clears the saved value.
	 */
	@Override
	public void isOpen(boolean open) {
		if (open && !isOtherProfileOpen()) {
			buttonsUnderProfile = buttonslayout.getVisibility();
		}
		buttonslayout.setVisibility(open ? View.VISIBLE : buttonsUnderProfile);
		setOtherProfileOpen(open);
		if(open){
			setPreviousCode(getRequestedCode());
			setRequestedCode(WRITE_POST_ON_FRIEND_WALL);	
			writeNewPostButton.setText("Write on friend's wall");
		}else{
			if(getPreviousCode() != ""){
				setRequestedCode(getPreviousCode());
				setPreviousCode("");
				writeNewPostButton.setText("Write Post");
			}
		}
	}
	
	public boolean isFirstTimeHome() {
		return firstTimeHome;
	}

	public void setFirstTimeHome(boolean firstTimeHome) {
		this.firstTimeHome = firstTimeHome;
	}
	
	public boolean isFirstTimeProfile() {
		return firstTimeProfile;
	}

	public void setFirstTimeProfile(boolean firstTimeProfile) {
		this.firstTimeProfile = firstTimeProfile;
	}
	
	/**
	 * The search overlay is removed and its title restored first. The default back handling still
	 * runs afterwards.
	 */
	@Override
	public void onBackPressed() {
		if (isLoaded && fragment3 != null && fragment3.isVisible()) {
            textPageName.setText(fragment3.getOldText());
            getSupportFragmentManager().beginTransaction()
                    .remove(fragment3).commit();
            fragment3 = null;
            isLoaded = false;
        }
		super.onBackPressed();
	}
	
	// getUserImages runs on LoadUserImages' background thread
	private void toastOnUiThread(final String text) {
		// Toasts must be shown from the main thread, so the message is posted there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Loads the user's thumbnail from the ProfilePicPath in the stored user JSON, turns it into a
	 * string with UtilityClass and stores it as UserPic. Type 1 adds VetPic from VetData, and type
	 * 2 adds KennelPic from KennelData. A missing vet or kennel entry only toasts and keeps
	 * UserPic. An IOException at any load skips the final apply, so nothing from that run is
	 * stored.
	 */
	private void getUserImages(int type) {
		try {
			// get() blocks until the bitmap arrives, and getJsonObject() must be non-null here.
			Bitmap tempBitMap = Picasso.with(HostActivity.this).load("http://backend.example/UploadFiles/resized/Thumb/"+ getJsonObject().getString("ProfilePicPath")).get();
			
			SharedPreferences.Editor editor = spref.edit();
			String pic = UtilityClass.BitMapToString(tempBitMap);
			editor.putString("UserPic",pic);
			if(type==1 ){
			try {
				String vetPicPath = getJsonObject().getJSONObject("VetData").getString("ProfilePicPath");
				tempBitMap = Picasso.with(HostActivity.this).load("http://backend.example/UploadFiles/resized/Thumb/"+ vetPicPath).get();
				pic = UtilityClass.BitMapToString(tempBitMap);
				editor.putString("VetPic",pic);
				editor.apply();
			}catch(JSONException e){
			 	toastOnUiThread("Vet Image Not Avilable");
			 	
			}
			}else if(type==2){	
			
			try {
				String kennelPicPath = getJsonObject().getJSONObject("KennelData").getString("ProfilePicPath");
				tempBitMap = Picasso.with(HostActivity.this).load("http://backend.example/UploadFiles/resized/Thumb/"+ kennelPicPath).get();
				pic = UtilityClass.BitMapToString(tempBitMap);
				editor.putString("KennelPic",pic);
				editor.apply();
			 }catch(JSONException e){
				 	toastOnUiThread("Kennel Image Not Avilable");
				 	
			 }
			}
			editor.apply();
		
		} catch (IOException e) {
			e.printStackTrace();
			toastOnUiThread("User Image Not Avilable");
		} catch (JSONException e) {
			e.printStackTrace();
			toastOnUiThread("User Image Not Avilable");
		}
	}

}
