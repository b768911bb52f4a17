/*
 * Shows a user's gallery as a list of rows: one row for each dog that has images, plus one row for
 * the owner's other post images, each row holding a grid of pictures. onCreate works out whose
 * gallery to show from the launching Intent extras, or from the stored own id when there are none,
 * and starts GetGalleryPhotos. That task fetches JSON with Basic authentication built from the
 * saved email and password. Its onPostExecute parses the JSON into GalleryDetails, appends
 * DogwithImages and User entries to galleryArray, and notifies OuterAdapter, which reads that same
 * list. OuterAdapter draws a header for each row and hands the row's image list to an
 * InnerBaseAdapter, whose cells open ImageViewer when tapped.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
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

public class GelleryEnacncedActivityNew extends SherlockFragmentActivity {

	private ActionBar overridenActionBar;
	/**
	 * Backing list shared with OuterAdapter, holding DogwithImages entries followed by at most one
	 * User. It is filled only in GetGalleryPhotos.onPostExecute, so the list stays empty until the
	 * request returns.
	 */
	private ArrayList<Object> galleryArray;
	private Bundle bunndle;
	/**
	 * Category is the other user's type and is copied onto the User built for the posts row;
	 * friendShiP is read from the extras.
	 */
	private int Category, friendShiP, oldVisiblity;
	/**
	 * Email and password come from the default shared preferences and are joined as email:password
	 * for the Authorization header of both tasks' requests.
	 */
	private String ImagePath, userEmail, userPassword, otherUserName;
	private ListView lv_galler;
	/**
	 * Selects whose gallery is requested. With no extras and no stored UserId it is -1, and the
	 * request URL then ends in -1.
	 */
	private int userId;
	private Drawable menues;
	public JSONObject myJObject;
	public GalleryDetails mygallerObject;
	private OuterAdapter outerAdapter;
	private SharedPreferences spref;
	private TextView textName;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		ActionBar ABS = getSupportActionBar();

		// Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the bar shows just
		// the welcome_bar view.
		ABS.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		ABS.setCustomView(R.layout.welcome_bar);

		TextView textName = (TextView) findViewById(R.id.mytext);

		spref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");
		bunndle = this.getIntent().getExtras();
		// With extras, another user's gallery is shown and titled with their name. Without extras,
		// the logged-in user's stored id is used and the title text is not set here.
		if (bunndle != null) {
			userId = bunndle.getInt("OtherId");
			ImagePath = bunndle.getString("OtherImagePath");
			Category = bunndle.getInt("OtherCategory", 0);
			otherUserName = bunndle.getString("OtherUserName");
			textName.setText(otherUserName + "'s Gallery");

			friendShiP = bunndle.getInt("FriendshipStatue");
		} else {
			userId = spref.getInt("UserId", -1);
		}
		
		// The list, the progress frame and the back button below are looked up only after this
		// call.
		setContentView(R.layout.gallery_layout_section);

		galleryArray = new ArrayList<Object>();

		findViewById(R.id.progressBar1);
		lv_galler = (ListView) findViewById(R.id.lv_gallery);
		FrameLayout fr1 = (FrameLayout) findViewById(R.id.frame_progress);

		// The adapter keeps a reference to galleryArray itself, so items added later appear after
		// notifyDataSetChanged without setting a new adapter.
		outerAdapter = new OuterAdapter(this, galleryArray);
		lv_galler.setAdapter(outerAdapter);
		// For example, userId 42 produces a URL ending in /GetUserGallery/42.
		String url = "https://petapp.example/PetService.svc/GetUserGallery/"
				+ userId;

		// fr1 is the progress overlay; the task shows it before the request and hides it once the
		// result is handled.
		new GetGalleryPhotos(fr1).execute(url.toString());

		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
				finish();
			}
		});

	}

	private void setCategory(int numberCategory) {

	}

	private void setImagePath(String Path) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Loads the user's gallery from the service and fills the list with it.
	 */
	private class GetGalleryPhotos extends AsyncTask<String, String, String> {
		/**
		 * Held through a WeakReference so the pending task does not keep the layout alive on its
		 * own.
		 */
		private final WeakReference<FrameLayout> wrPb;

		public GetGalleryPhotos(FrameLayout pb1) {
			wrPb = new WeakReference<FrameLayout>(pb1);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			wrPb.get().setVisibility(View.VISIBLE);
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
										Base64.NO_WRAP)
										.toString());
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				// Only a 200 response produces a body. Any other status, or any exception thrown
				// here, leaves responseString null, and onPostExecute then shows the
				// FailedToGetImages toast.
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
				// Log.e does not accept a null message, so this fixed text is logged when
				// getMessage() returns null.
				Log.e("ResposeUploadError", e.getMessage() == null ? "SD Card failed"
						: e.getMessage());
			}

			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null) {
				try {
					// A parse failure here, including inside GalleryDetails or User, is caught
					// below and only logged; the progress overlay is still hidden afterwards.
					myJObject = new JSONObject(result);

					mygallerObject = new GalleryDetails(myJObject);

					ArrayList<DogwithImages> dogsImages = mygallerObject
							.getDogsWithImagesArray();

					// Dogs without any images are not shown
					Iterator<DogwithImages> dogIt = dogsImages.iterator();
					// Iterator.remove is used because removing from the list inside a for-each
					// loop would throw ConcurrentModificationException.
					while (dogIt.hasNext()) {
						DogwithImages tempDog = dogIt.next();
						if (tempDog.getDogImages().size() == 0) {
							dogIt.remove();
						}
					}
					ArrayList<ImageDetails> postsImages = mygallerObject
							.getPostImagesArray();
					// Dog rows are added before the posts row, so they appear above it. For
					// example, dogs A (3 images) and B (0 images) plus 2 posts leave [A, User],
					// which is two rows.
					galleryArray.addAll(dogsImages);
					// The toast appears only when both lists are empty after filtering.
					if (dogsImages.isEmpty() && postsImages.isEmpty()) {
						if (GelleryEnacncedActivityNew.this != null)
							Toast.makeText(
									GelleryEnacncedActivityNew.this,
									"Sorry "
											+ otherUserName
											+ " has no Images in his gallery yet",
									Toast.LENGTH_SHORT).show();
					}
					if (postsImages.size() > 0) {
						User tempUser;
						// Viewing one's own gallery (stored UserId equal to userId, for example 7
						// and 7) reuses the full stored profile JSON. For another user, a User is
						// built from the values passed in the extras.
						if (userId == spref.getInt("UserId", -1))
							tempUser = new User(new JSONObject(spref.getString(
									"UserData", "")));
						else {
							tempUser = new User();
							tempUser.setName(otherUserName);
							tempUser.setUserType(Category);
							tempUser.setUserId(userId);
							tempUser.setProfilePicPath(ImagePath);
						}
						// This User carries the post images and becomes the last row of the list.
						tempUser.setImagePosts(postsImages);
						galleryArray.add(tempUser);
					}
					outerAdapter.notifyDataSetChanged();
					Log.v("ReultGallery", result.toString());

				} catch (Exception ex) {
					Log.e("PostResponsError", ex.toString());
				}
			} else {
				Toast.makeText(GelleryEnacncedActivityNew.this,
						"FailedToGetImages", Toast.LENGTH_LONG).show();
			}
			// Runs on every path, including failures, so the overlay is hidden whatever the
			// outcome.
			wrPb.get().setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Adapter for one row's grid. imageSet is the list taken from a DogwithImages or a User and is
	 * read as given.
	 */
	public class InnerBaseAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<ImageDetails> imageSet;
		private LayoutInflater inflater;

		public InnerBaseAdapter(Context c, ArrayList<ImageDetails> imageSet) {

			this.imageSet = imageSet;
			mContext = c;
			inflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return imageSet.size();
		}

		public Object getItem(int position) {
			return imageSet.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView and its ViewHolderInner. Listeners are attached again on every call,
		 * so a recycled cell acts on its current image.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final ImageDetails imageObJect = imageSet.get(position);
			ViewHolderInner holder;
			View v = convertView;
			if (v == null) {
				v = inflater
						.inflate(R.layout.gridview_item_2, parent, false);
				holder = new ViewHolderInner();
				v.setTag(holder);
				holder.image = (SquareImageView) v
						.findViewById(R.id.picture);
				holder.progressBar = (ProgressBar) v
						.findViewById(R.id.progressBarGridImage);
			} else {
				holder = (ViewHolderInner) v.getTag();
			}
			final ViewHolderInner inner = holder;
			holder.progressBar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(mContext,
							inner.progressBar.getId() + " here",
							Toast.LENGTH_SHORT).show();
				}
			});
			// The progress bar is hidden in every cell; Picasso's error drawable is shown in place
			// of an image that fails to load.
			holder.progressBar.setVisibility(View.GONE);
			// When the path is empty, no image request or click handler is set for this cell.
			if (!imageObJect.getImagePath().isEmpty()) {
				// fit() sizes the decoded image to the view, so the request waits until the view
				// has been measured.
				Picasso.with(GelleryEnacncedActivityNew.this)
						.load("http://petapp.example/UploadFiles/resized/BigImage/"
								+ imageObJect.getImagePath())
						.fit()

						.error(R.drawable.image_break_load)

						.into(holder.image);
				holder.image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent imageViewer = new Intent(mContext,
								ImageViewer.class);
						// ImageViewer receives only the relative path, under the PicturePath key.
						imageViewer.putExtra("PicturePath",
								imageObJect.getImagePath());
						mContext.startActivity(imageViewer);
					}
				});
			}
			return v;
		}

	}

	/**
	 * Adapter for the outer list. Each item is a DogwithImages or a User, and its runtime type
	 * decides the header and the image list used for the grid.
	 */
	public class OuterAdapter extends BaseAdapter {
		private Context mContext;
		ArrayList<Object> arrayOfGallery;
		private LayoutInflater inflater;
		
		public int getCount() {
			return arrayOfGallery.size();

		}

		public Object getItem(int position) {
			return arrayOfGallery.get(position);

		}

		public long getItemId(int position) {

			return position;

		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			final Object myObject = arrayOfGallery.get(position);
			ViewHolderOuter holder;
			if (v == null) {
				// Inflated with a null parent, so layout parameters on the item's root are not
				// resolved against the list.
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
			CircularImageView headerImage = holder.headerImage;
			TextView tv_name = holder.text;
			NonScrollableGridView imagesGrid = holder.grid;

			// A dog row shows the dog's thumbnail and name and puts its images into the grid, with
			// a new InnerBaseAdapter created on every bind.
			if (myObject instanceof DogwithImages) {
				DogwithImages dogObject = (DogwithImages) myObject;
				Picasso.with(GelleryEnacncedActivityNew.this)
						.load("http://petapp.example/UploadFiles/resized/Thumb/"
								+ dogObject.getDogProfileImagePath())
						.fit().error(R.drawable.image_break_load)
						.into(headerImage);

				tv_name.setText(dogObject.getDogName());

				Log.v("DogImages", ((DogwithImages) myObject).getDogImages()
						.toString());
				InnerBaseAdapter innerOne = new InnerBaseAdapter(mContext,
						((DogwithImages) myObject).getDogImages());
				imagesGrid.setAdapter(innerOne);

			} else if (myObject instanceof User) {
				if (!(myObject instanceof DogwithImages)) {
					User tempUser = (User) myObject;
					Picasso.with(GelleryEnacncedActivityNew.this)
							.load("http://petapp.example/UploadFiles/resized/Thumb/"
									+ tempUser.getProfilePicPath()).fit()
							.error(R.drawable.image_break_load)
							.into(headerImage);
					// A name X gives the title "X other pictures".
					tv_name.setText(tempUser.getName() + " other pictures");
					InnerBaseAdapter innerOne = new InnerBaseAdapter(mContext,
							((User) myObject).getImagePosts());
					imagesGrid.setAdapter(innerOne);
				}
			}

			return v;

		}

		public OuterAdapter(Context c, ArrayList<Object> gallerArray) {
			mContext = c;
			arrayOfGallery = gallerArray;
			inflater = LayoutInflater.from(mContext);
		}

	}

	/**
	 * Stores a row's views in the row's tag so a reused row skips findViewById.
	 */
	static class ViewHolderOuter {

		CircularImageView headerImage;
		TextView text;
		NonScrollableGridView grid;
		int position;

		private ViewHolderOuter() {

		}
	}

	private static class ViewHolderInner {

		SquareImageView image;
		ProgressBar progressBar;

		private ViewHolderInner() {

		}
	}

	/**
	 * Sends an authenticated GET and passes the response body to onPostExecute.
	 */
	private class RemoveImageTag extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		public RemoveImageTag(int dogPosition, ImageDetails temp) {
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
										Base64.NO_WRAP)
										.toString());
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
					// A non-200 status is turned into an IOException so it reaches the same catch
					// as network errors, and null is returned.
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
			// A null or empty body shows the connection toast and stops; any other body is logged.
			if (result == null || result.isEmpty()) {

				Toast.makeText(
						GelleryEnacncedActivityNew.this,
						"Something went wrong, Check your internet connection and try agian later.",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (result.contains(" Successfully deleted")) {
			}
			Log.v("RemovingImageresult", result);
		}
	}
}
