/*
 * Shows a user's image gallery as a list in which each row is a round profile thumbnail and a name
 * above a non-scrolling grid of images. onCreateView swaps in its own action bar view, hides the
 * bottom button bar and starts a background request. The request's JSON reply is turned into dog
 * entries, plus one user entry when post images exist, and these are appended to the shared
 * galleryArray that the outer adapter reads. Each outer row builds its own inner adapter for its
 * images, and tapping an image opens ImageViewer. onDestroy and clean put back the saved action
 * bar view, and onDestroy also restores the button bar's earlier visibility.
 */
package com.belvevo.android.peter.wagih.aui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belvevo.android.peter.wagih.classes.DogwithImages;
import com.belvevo.android.peter.wagih.classes.GalleryDetails;
import com.belvevo.android.peter.wagih.classes.ImageDetails;
import com.belvevo.android.peter.wagih.classes.NonScrollableGridView;
import com.belvevo.android.peter.wagih.classes.User;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class GelleryEnacncedFragmentNew extends SherlockFragment {

	private ListView lv_galler;
	private int userId;
	private SharedPreferences spref;
	private String userEmail;
	private Bundle bunndle;
	private String userPassword;
	public JSONObject myJObject;
	private Menu optionMenu;
	/**
	 * Holds DogwithImages and User objects mixed together; the outer adapter reads this same list,
	 * so it is filled in place and then followed by notifyDataSetChanged.
	 */
	private ArrayList<Object> galleryArray;
	private OuterAdapter outerAdapter;

	private OuterAdapter imgAdapt;
	private ActionBar overridenActionBar;
	private Drawable menues;
	/**
	 * Visibility of the button bar when the view was created, compared in onDestroy to decide
	 * whether to slide it back in or out.
	 */
	private int oldVisiblity;
	private Animation animDown;
	private Animation animUp;
	private LinearLayout buttonsView;
	public GalleryDetails mygallerObject;
	private TextView textName;
	/**
	 * Action bar custom view in place before this fragment replaced it; restored in onDestroy and
	 * clean, and compared by reference with the host's original view.
	 */
	private View oldView;

	public GelleryEnacncedFragmentNew() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Cleared while this fragment is showing; it is set back to true only when the saved view
		// turns out to be the host's original view.
		HostActivity.FREE_TO_OPEN = false;
		overridenActionBar = this.getSherlockActivity().getSupportActionBar();
		oldView = overridenActionBar.getCustomView();

		// The title TextView is looked up inside this newly set custom view, so this call must
		// come before the findViewById below.
		overridenActionBar.setCustomView(R.layout.default_top_bar);
		textName = (TextView) overridenActionBar.getCustomView().findViewById(
				R.id.tv_title);
		textName.setText("My Gallery");

		menues = getResources().getDrawable(R.drawable.defaulticon);
		overridenActionBar.setLogo(menues);
		overridenActionBar.setDisplayHomeAsUpEnabled(true);
		overridenActionBar.setDisplayShowTitleEnabled(true);
		overridenActionBar.setDisplayUseLogoEnabled(true);
		overridenActionBar.setDisplayShowTitleEnabled(true);
		overridenActionBar
				.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		buttonsView = (LinearLayout) getActivity().findViewById(
				R.id.layout_buttons);
		// Recorded before the bar is hidden below, so that onDestroy knows which state to return
		// to.
		oldVisiblity = buttonsView.getVisibility();
		animUp = AnimationUtils.loadAnimation(this.getSherlockActivity(),
				R.anim.bottom_up);
		animDown = AnimationUtils.loadAnimation(this.getSherlockActivity(),
				R.anim.bottom_down);
		// hide buttons
		if (buttonsView.getVisibility() == View.VISIBLE) {
			buttonsView.startAnimation(animDown);
			buttonsView.setVisibility(View.GONE);
		}

		// get stored preferences
		spref = PreferenceManager.getDefaultSharedPreferences(getActivity()
				.getApplicationContext());
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");
		bunndle = this.getArguments();
		// With arguments, "OtherId" selects another user's gallery, and a Bundle without that key
		// yields 0; with no arguments the stored "UserId" is used, or -1 if none was saved.
		if (bunndle != null) {
			userId = bunndle.getInt("OtherId");
		} else {
			userId = this.spref.getInt("UserId", -1);
		}

		View rootView = inflater.inflate(
				R.layout.gallery_layout_section,
				container,
				false);

		galleryArray = new ArrayList<Object>();
		ProgressBar bar = (ProgressBar) rootView
				.findViewById(R.id.progressBar1);
		lv_galler = (ListView) rootView.findViewById(R.id.lv_gallery);
		FrameLayout fr1 = (FrameLayout) rootView
				.findViewById(R.id.frame_progress);

		// The adapter is attached while the list is still empty; GetGalleryPhotos fills
		// galleryArray later and notifies it.
		outerAdapter = new OuterAdapter(this.getSherlockActivity(),
				galleryArray);
		lv_galler.setAdapter(outerAdapter);
		// The user id becomes the last path segment, e.g. id 42 ends the URL with "/42"; fr1 is
		// shown while loading and hidden once the reply is handled.
		new GetGalleryPhotos(fr1)
				.execute("https://service.example/ChatService.svc/GetUserGallery/"
						+ userId);
		// Makes onCreateOptionsMenu run, which removes the search item while this fragment is
		// shown.
		setHasOptionsMenu(true);

		return rootView;
	}

	/**
	 * Undoes onCreateView: a bar that was hidden but is now visible slides down and hides, a bar
	 * that was visible but is now hidden is shown and slides up, and any other pair is left alone.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (oldVisiblity == View.GONE && buttonsView.getVisibility() == View.VISIBLE) {
			if (buttonsView != null) {
				buttonsView.startAnimation(animDown);
				buttonsView.setVisibility(View.GONE);
			}
		} else if (oldVisiblity == View.VISIBLE
				&& buttonsView.getVisibility() == View.GONE) {
			if (buttonsView != null) {
				buttonsView.setVisibility(View.VISIBLE);
				buttonsView.startAnimation(animUp);
			}
		}

		overridenActionBar.setCustomView(oldView);

		// Reference comparison, so the styling restore and FREE_TO_OPEN reset happen only when the
		// saved view is the very object the host keeps as its original.
		if (oldView == ((HostActivity) this.getActivity()).getOriginalView()) {
			overridenActionBar.setDisplayShowCustomEnabled(true);
			overridenActionBar.setHomeButtonEnabled(true);
			overridenActionBar.setDisplayShowTitleEnabled(false);
			overridenActionBar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.background));
			menues = getResources().getDrawable(R.drawable.menu);
			overridenActionBar.setLogo(menues);
			overridenActionBar.setDisplayUseLogoEnabled(true);
			overridenActionBar.setDisplayHomeAsUpEnabled(true);
			HostActivity.FREE_TO_OPEN = true;
		}

		this.setHasOptionsMenu(false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		this.optionMenu = menu;

		menu.removeItem(R.id.search_action);

	}

	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
		// Closes the menu saved in onCreateOptionsMenu.
		this.optionMenu.close();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home removes this fragment in a transaction and then runs onDestroy directly so the
		// button bar and action bar are restored at once.
		switch (item.getItemId()) {
		case android.R.id.home:
			this.getActivity().getSupportFragmentManager().beginTransaction()
					.remove(this).commit();
			onDestroy();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Removes this fragment and applies the same action bar restore as onDestroy, but leaves the
	 * button bar as it is.
	 */
	public void clean() {

		this.getActivity().getSupportFragmentManager().beginTransaction()
				.remove(this).commit();
		overridenActionBar.setCustomView(oldView);

		if (oldView == ((HostActivity) this.getActivity()).getOriginalView()) {
			overridenActionBar.setDisplayShowCustomEnabled(true);
			overridenActionBar.setHomeButtonEnabled(true);
			overridenActionBar.setDisplayShowTitleEnabled(false);
			overridenActionBar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.background));
			menues = getResources().getDrawable(R.drawable.menu);
			overridenActionBar.setLogo(menues);
			overridenActionBar.setDisplayUseLogoEnabled(true);
			overridenActionBar.setDisplayHomeAsUpEnabled(true);
			HostActivity.FREE_TO_OPEN = true;
		}

		this.setHasOptionsMenu(false);

	}

	/**
	 * Fetches the gallery JSON off the UI thread; onPostExecute then builds the outer list's rows
	 * on the UI thread.
	 */
	private class GetGalleryPhotos extends
			AsyncTask<String, String, String> {

		/**
		 * The UI callbacks reach the progress frame through this weak reference, while pb1 also
		 * keeps a direct reference to the same frame.
		 */
		private WeakReference<FrameLayout> wrPb;
		private FrameLayout pb1;

		public GetGalleryPhotos(FrameLayout pb1) {
			this.pb1 = pb1;
			this.wrPb = new WeakReference<FrameLayout>(pb1);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.wrPb.get().setVisibility(ProgressBar.VISIBLE);
		}

		@Override
		protected String doInBackground(String... uri) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				HttpGet request = new HttpGet(uri[0]);
				String auth = userEmail + ":" + userPassword;
				request.addHeader("Authorization",
						"Basic "
								+ Base64.encodeToString(auth.getBytes(),
										Base64.NO_WRAP).toString());
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				// Only status 200 yields a body; any other status or any exception leaves
				// responseString null, which onPostExecute treats as a failure.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					out.close();
					Log.v("MyResponse", responseString);
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
					Log.v("MyResponse", "somthingIsWrong");
				}
			} catch (Exception e) {
				// Falls back to a fixed text when the exception carries no message.
				Log.e("ResposeUploadError",
						e.getMessage() == null ? "SD Card failed" : e
								.getMessage());
			}
			return responseString;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result shows a toast only if the fragment is still attached to an activity.
			if (result != null) {
				try {
					myJObject = new JSONObject(result);
					mygallerObject = new GalleryDetails(myJObject);
					ArrayList<DogwithImages> dogsImages = mygallerObject
							.getDogsWithImagesArray();
					// removing dogs without images
					Iterator<DogwithImages> dogIt = dogsImages.iterator();
					while (dogIt.hasNext()) {
						DogwithImages tempDog = dogIt.next();
						if (tempDog.getDogImages().size() == 0)
							dogIt.remove();
					}
					ArrayList<ImageDetails> postsImages = mygallerObject
							.getPostImagesArray();
					// Dog rows go first, and at most one User row holding the post images is
					// appended after them.
					galleryArray.addAll(dogsImages);
					if (postsImages.size() > 0) {
						// An empty or invalid stored "UserData" string makes the JSONObject
						// constructor throw, jumping to the catch below after the dog rows were
						// already added but before notifyDataSetChanged runs.
						User tempUser = new User(new JSONObject(spref
								.getString("UserData", "")));
						tempUser.setImagePosts(postsImages);
						galleryArray.add(tempUser);
					}
					outerAdapter.notifyDataSetChanged();
					Log.v("ReultGallery", result.toString());
				} catch (Exception e) {
					Log.e("PostResponsError", e.toString());
				}
			} else if (getActivity() != null) {
				Toast.makeText(getActivity(), "FailedToGetImages",
						Toast.LENGTH_LONG).show();
			}
			// Runs on every path, including parse failures, so the loading frame is always hidden
			// at the end.
			wrPb.get().setVisibility(ProgressBar.INVISIBLE);
		}
	}

	/**
	 * Produces one list row per galleryArray element, choosing the row content by the element's
	 * runtime type.
	 */
	public class OuterAdapter extends BaseAdapter {

		private Context mContext;
		ArrayList<Object> arrayOfGallery;
		private LayoutInflater inflater;

		@Override
		public int getCount() {
			return arrayOfGallery.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayOfGallery.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolderOuter holder;
			final Object myObject = arrayOfGallery.get(position);
			View v = convertView;
			// Row views are inflated and their children looked up only once, then reused through
			// the tag on recycled views.
			if (v == null) {
				v = inflater.inflate(R.layout.list_item_gallery, null);
				holder = new ViewHolderOuter();
				v.setTag(holder);
				holder.headerImage = (CircularImageView) v
						.findViewById(R.id.imb_dog_profile_image);
				holder.text = (TextView) v.findViewById(R.id.tv_dog_name);
				holder.grid = (NonScrollableGridView) v
						.findViewById(R.id.gridview);
			} else {
				holder = (ViewHolderOuter) v.getTag();
			}

			final CircularImageView headerImage = holder.headerImage;
			final TextView tv_name = holder.text;
			NonScrollableGridView imagesGrid = holder.grid;
			// A dog row shows the dog's thumbnail, name and images; a User row shows the profile
			// picture, a fixed label and the post images.
			if (myObject instanceof DogwithImages) {

				DogwithImages dogObject = (DogwithImages) myObject;
				Picasso.with(getSherlockActivity())
						.load("http://service.example/UploadFiles/resized/Thumb/"
								+ dogObject.getDogProfileImagePath()).fit()
						.error(R.drawable.image_break_load).into(headerImage);
				tv_name.setText(dogObject.getDogName());

				Log.v("DogImages", ((DogwithImages) myObject).getDogImages()
						.toString());
				// A new inner adapter is created on every getView call, so a recycled row's grid
				// is always rebound to the current element's images.
				InnerBaseAdapter innerOne = new InnerBaseAdapter(mContext,
						((DogwithImages) myObject).getDogImages());
				imagesGrid.setAdapter(innerOne);

			} else if (myObject instanceof User
					&& !(myObject instanceof DogwithImages)) {
				User tempUser = (User) myObject;
				Picasso.with(getSherlockActivity())
						.load("http://service.example/UploadFiles/resized/Thumb/"
								+ tempUser.getProfilePicPath()).fit()
						.error(R.drawable.image_break_load).into(headerImage);
				tv_name.setText("My others pictures");
				InnerBaseAdapter innerOne = new InnerBaseAdapter(mContext,
						((User) myObject).getImagePosts());
				imagesGrid.setAdapter(innerOne);

			}

			return v;
		}

		public OuterAdapter(Context c, ArrayList<Object> gallerArray) {
			mContext = c;
			arrayOfGallery = gallerArray;
			inflater = LayoutInflater.from(mContext);
		}

	}

	static class ViewHolderOuter {
		CircularImageView headerImage;
		TextView text;
		NonScrollableGridView grid;
		int position;
	}

	/**
	 * Feeds one row's grid with the images of a single dog or of the user's posts.
	 */
	public class InnerBaseAdapter extends BaseAdapter {

		private ArrayList<ImageDetails> imageSet;
		private Context mContext;
		private LayoutInflater inflater;

		public InnerBaseAdapter(Context c, ArrayList<ImageDetails> imageSet) {

			this.imageSet = imageSet;
			mContext = c;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return imageSet.size();
		}

		@Override
		public Object getItem(int position) {
			return imageSet.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ImageDetails imageObJect = imageSet.get(position);
			View v = convertView;
			ViewHolderInner holder;
			if (v == null) {
				v = inflater.inflate(R.layout.gridview_item_2, parent, false);
				holder = new ViewHolderInner();
				v.setTag(holder);
				holder.image = (SquareImageView) v.findViewById(R.id.picture);
				holder.progressBar = (ProgressBar) v
						.findViewById(R.id.progressBarGridImage);
			} else {
				holder = (ViewHolderInner) v.getTag();
			}
			final ViewHolderInner inner = holder;
			// Tapping a cell's progress bar only toasts that bar's view id.
			inner.progressBar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(mContext,
							inner.progressBar.getId() + " here",
							Toast.LENGTH_SHORT).show();
				}
			});

			// Hiding progress bar
			inner.progressBar.setVisibility(View.GONE);

			// An empty path skips both the image load and the click listener, so a recycled cell
			// keeps whatever image and listener it had before.
			if (!imageObJect.getImagePath().isEmpty()) {

				Picasso.with(getSherlockActivity())
						.load("http://service.example/UploadFiles/resized/BigImage/"
								+ imageObJect.getImagePath()).fit()
						.error(R.drawable.image_break_load).into(holder.image);
				holder.image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The viewer receives the relative image path under "PicturePath", not the
						// full URL.
						Intent intent = new Intent(mContext, ImageViewer.class);
						intent.putExtra("PicturePath",
								imageObJect.getImagePath());
						mContext.startActivity(intent);
					}
				});

			}

			return v;
		}
	}

	private static class ViewHolderInner {
		SquareImageView image;
		ProgressBar progressBar;

	}

	/**
	 * Sends an authenticated GET and reports an empty or failed reply with a toast.
	 */
	private class RemoveImageTag extends AsyncTask<String, Void, String> {

		private ImageDetails iMage;

		public RemoveImageTag(int position, ImageDetails temp) {
			this.iMage = temp;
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
				String auth = userEmail + ":" + userPassword;
				request.addHeader("Authorization",
						"Basic "
								+ Base64.encodeToString(auth.getBytes(),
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
					// Thrown on any non-200 status and caught just below, so responseString stays
					// null and onPostExecute shows the toast.
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Null or empty replies, from network errors or non-200 statuses, go to the toast
			// branch.
			if (result != null && !result.isEmpty()) {
				result.contains(" Successfully deleted");

				Log.v("RemovingImageresult", result);
			} else {
				Toast.makeText(getActivity(),
						"Something went wrong, Check your internet connection and try agian later.",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

}
