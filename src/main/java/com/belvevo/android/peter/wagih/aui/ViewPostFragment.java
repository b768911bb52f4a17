/*
 * Shows a single post in its own fragment while it takes over the host screen: it swaps in a
 * custom action bar titled "Post", hides the activity's bottom button bar and locks view pager
 * paging. The host activity must implement ViewPostListener. onAttach stores it as dataLoader so
 * that onStart can report availability and pass this fragment plus the "PostId" argument back.
 * onCreateView saves the prior custom view and the bar's visibility, and onDestroy uses them to
 * put the action bar, tabs and button bar back. The static HostActivity.FREE_TO_OPEN flag is
 * cleared on start and set again on destroy.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belvevo.android.peter.wagih.adapters.StatusProfileListBaseAdapter;
import com.belvevo.android.peter.wagih.classes.StatusProfileDetails;

import java.util.ArrayList;

public class ViewPostFragment extends SherlockFragment {

	/**
	 * Set by the host through setPost; the fragment only stores and returns it.
	 */
	private StatusProfileDetails post;
	private SharedPreferences spref;
	private int userId;
	private String userEmail;
	private String userPassword;
	private Bitmap bitmap;
	private View ll;
	private TextView textName;
	private ActionBar overridenActionBar;
	/**
	 * Custom action bar view captured before this fragment replaces it, restored in onDestroy.
	 */
	private View oldView;
	/**
	 * Bar visibility at view creation; e.g. VISIBLE here means the bar is hidden now and slid back
	 * up in onDestroy.
	 */
	private int oldVisiblity;
	private LinearLayout buttonsView;
	private Animation animUp;
	private Animation animDown;
	private ArrayList<StatusProfileDetails> status_home_details;
	/**
	 * Host activity cast to the listener in onAttach, used from onStart through onDestroy.
	 */
	ViewPostListener dataLoader;
	private boolean loadingMore = false;
	private StatusProfileListBaseAdapter home_status_list;
	private ListView lv_status_home;
	private Menu optionMenu;
	private Drawable menues;
	private String tempText;
	EditText writeAPost;

	int start = 0;
	int limit = 8;
	int fisrtPostId = 0;
	int LastPostId = 0;
	String urlPost = "https://api.example/PostService.svc/InsertNewPost/";

	/**
	 * Callbacks the host activity must provide; onAttach throws ClassCastException otherwise.
	 */
	public interface ViewPostListener {
		/**
		 * Receives this fragment and the post id read from the arguments.
		 */
		public void ViewPostFragmentFragmentSender(
				final ViewPostFragment viewPostFragment, final int postId);

		/**
		 * Called with true while the fragment is shown (onStart, onResume) and false from
		 * onDestroy.
		 */
		public void setViewPostFragmentAvilability(
				final boolean isFragmentDetached);

		public void progessViewPostFooter(final View loadMoreView);

	}

	@Override
	public void onStart() {
		HostActivity.FREE_TO_OPEN = false;
		dataLoader.setViewPostFragmentAvilability(true);
		// Without arguments the host is still marked as showing the fragment but gets no post id.
		if (this.getArguments() != null) {
			dataLoader.ViewPostFragmentFragmentSender(this,
					this.getArguments().getInt("PostId"));
		}
		// lock paging of the viewpager while the post is shown
		((HostActivity) getActivity()).getViewPager().setPagingEnabled(false);
		super.onStart();
	}

	@Override
	public void onResume() {
		// Repeated here so a fragment coming back to the foreground is marked as shown again.
		dataLoader.setViewPostFragmentAvilability(true);
		super.onResume();
	}

	@Override
	public void onDetach() {

		// Paging is re-enabled here as well as in onDestroy.
		super.onDetach();
		((HostActivity) getActivity()).getViewPager().setPagingEnabled(true);
	}

	@Override
	public void onDestroy() {

		// The bar is animated back to the state it had when
		// the view was created, and left alone if it already matches.
		if ((oldVisiblity == View.GONE) && (buttonsView.getVisibility() == View.VISIBLE)) {
			if (buttonsView != null) {
				buttonsView.startAnimation(animDown);
				buttonsView.setVisibility(View.GONE);
			}
		} else if ((oldVisiblity == View.VISIBLE) && (buttonsView.getVisibility() == View.GONE)) {
			buttonsView.setVisibility(View.VISIBLE);
			buttonsView.startAnimation(animUp);
		}
		((HostActivity) getActivity()).getViewPager().setPagingEnabled(true);
		// Hides the title this fragment put into the custom bar before the saved view is swapped
		// back.
		textName.setVisibility(View.INVISIBLE);
		overridenActionBar.setCustomView(oldView);
		overridenActionBar.setDisplayShowCustomEnabled(true);
		overridenActionBar.setHomeButtonEnabled(true);
		overridenActionBar.setDisplayShowTitleEnabled(false);
		overridenActionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.background));
		// The menu logo, up arrow and tab navigation are set back for the host's tabbed screen.
		menues = getResources().getDrawable(R.drawable.menu);
		overridenActionBar.setLogo(menues);
		overridenActionBar.setDisplayUseLogoEnabled(true);
		overridenActionBar.setDisplayHomeAsUpEnabled(true);
		overridenActionBar
				.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Lets the host open another view again now that this one is going away.
		HostActivity.FREE_TO_OPEN = true;
		dataLoader.setViewPostFragmentAvilability(false);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		overridenActionBar = getSherlockActivity().getSupportActionBar();
		// Saved before setCustomView below replaces it, so onDestroy can restore it.
		oldView = overridenActionBar.getCustomView();
		overridenActionBar.setCustomView(R.layout.default_top_bar);
		textName = (TextView) overridenActionBar.getCustomView().findViewById(
				R.id.tv_title);
		textName.setText("Post");
		menues = getResources().getDrawable(R.drawable.defaulticon);
		overridenActionBar.setLogo(menues);
		overridenActionBar.setDisplayHomeAsUpEnabled(true);
		overridenActionBar.setDisplayShowTitleEnabled(true);
		overridenActionBar.setDisplayUseLogoEnabled(true);
		overridenActionBar.setDisplayShowTitleEnabled(true);
		overridenActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		View rootView = inflater.inflate(
				R.layout.status_profile_view_notification, container, false);
		// user credentials
		spref = PreferenceManager
				.getDefaultSharedPreferences(this.getActivity());
		// Credentials fall back to -1 and empty strings when nothing is stored under these keys.
		userId = spref.getInt("UserId", -1);
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");

		// Both progress bars and the status image button of the shared layout are hidden for this
		// view.
		ProgressBar pb1 = (ProgressBar) rootView
				.findViewById(R.id.profileimageprogressBar);
		ProgressBar pb2 = (ProgressBar) rootView
				.findViewById(R.id.progressBar1);
		pb1.setVisibility(View.GONE);
		pb2.setVisibility(View.GONE);
		ImageButton imagestatus = (ImageButton) rootView
				.findViewById(R.id.imgv_Status_profile);
		imagestatus.setVisibility(View.GONE);
		// Looked up in the activity, not rootView, because the button bar belongs to the host
		// layout.
		buttonsView = (LinearLayout) getActivity().findViewById(
				R.id.layout_buttons);
		// Captured before the bar is hidden below, so it reflects the host's own state.
		oldVisiblity = buttonsView.getVisibility();
		animUp = AnimationUtils.loadAnimation(getSherlockActivity(),
				R.anim.bottom_up);
		animDown = AnimationUtils.loadAnimation(getSherlockActivity(),
				R.anim.bottom_down);
		if (buttonsView.getVisibility() == View.VISIBLE) {
			buttonsView.startAnimation(animDown);
			buttonsView.setVisibility(View.GONE);

		}

		// Makes onCreateOptionsMenu run, which clears the menu for this screen.
		setHasOptionsMenu(true);
		return rootView;
	}

	public void updatelist(ArrayList<StatusProfileDetails> thenewlist) {
		// Appends the new items to the end of the list and redraws; duplicates are not filtered.
		status_home_details.addAll(thenewlist);
		home_status_list.notifyDataSetChanged();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			dataLoader = (ViewPostListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnArticleSelectedListener");
		}

	}

	public void setPost(StatusProfileDetails post) {
		this.post = post;
	}

	public StatusProfileDetails getPost() {
		return post;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		this.optionMenu = menu;
		// Clearing removes the items already placed in the menu, so the post screen shows none.
		menu.clear();

	}

	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
		optionMenu.close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// The home/up button removes this fragment and runs the restore steps of onDestroy
		// directly.
		case android.R.id.home:
			getActivity().getSupportFragmentManager().beginTransaction()
					.remove(this).commit();
			onDestroy();
			result = true;
			break;
		}
		// Items not handled above fall through to the default handling.
		if (!result) {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Lets the host dismiss the fragment the same way the home button does.
	 */
	public void clean() {

		getActivity().getSupportFragmentManager().beginTransaction()
				.remove(this).commit();
		onDestroy();
	}

}
