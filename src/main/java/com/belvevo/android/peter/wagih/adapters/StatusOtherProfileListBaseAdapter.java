/*
 * Turns a list of status posts shown on another user's profile into list rows, and runs two
 * background requests that change those posts on the server. getView reuses row views through a
 * ViewHolder kept in the view tag. It fills in text, a border color by user type and images loaded
 * by Picasso, then wires clicks that open the profile, image viewer, comments, likes dialog, or
 * the post owner's edit and delete menu. The caller's list is shared by the adapter and both
 * tasks: DeletPost removes an entry before its request and puts it back on failure, and
 * InserNewLikeOrRemoveit updates the liked flag and count after the reply, each then calling
 * notifyDataSetChanged. Several handlers cast the context to SearchProfileActivity or
 * SherlockFragmentActivity, so the adapter must be built with such an activity.
 */
package com.belvevo.android.peter.wagih.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.belvevo.android.peter.wagih.aui.CommentsPagActivity;
import com.belvevo.android.peter.wagih.aui.EditPostPageFragment;
import com.belvevo.android.peter.wagih.aui.ImageViewer;
import com.belvevo.android.peter.wagih.aui.LikesPage;
import com.belvevo.android.peter.wagih.aui.R;
import com.belvevo.android.peter.wagih.aui.SearchProfileActivity;
import com.belvevo.android.peter.wagih.classes.ClickableTextView;
import com.belvevo.android.peter.wagih.classes.StatusProfileDetails;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Adapter over a list it does not own: the constructor keeps the caller's list reference, so
 * removals and like updates made here are visible to the caller and the reverse.
 */
public class StatusOtherProfileListBaseAdapter extends BaseAdapter {

	/**
	 * Backing list for every row; positions captured in listeners index into it at click time, not
	 * at bind time.
	 */
	private ArrayList<StatusProfileDetails> status_profile_details;

	private Context mContext;

	/**
	 * Request code used when another user's profile is opened for a result, from either the name
	 * link or the profile picture.
	 */
	private static final int FRIEND_SHIP_STATUE = 68;

	protected static final int Other_Profile_Ope = 0;

	/**
	 * Default preferences; "UserId" is read on each bind and click to tell the viewer's own posts
	 * apart, with -1 when the key is missing.
	 */
	SharedPreferences spref;

	/**
	 * Read once in the constructor and sent as Basic auth by both tasks, so later changes to the
	 * stored values are not picked up by this adapter.
	 */
	private String userEmail, userPassword;

	static final int PICK_CONTACT_REQUEST = 1;

	@Override
	public int getCount() {
		return status_profile_details.size();
	}

	@Override
	public Object getItem(int position) {
		return status_profile_details.get(position);
	}

	/**
	 * The id is just the row index, so it shifts when a post is removed from the list.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View itemView = convertView;
		final ViewHolder holder;
		// Only a newly inflated row looks up its child views; recycled rows reuse the holder
		// stored in the tag.
		if (itemView == null) {
			itemView = (LayoutInflater.from(parent.getContext())).inflate(
					R.layout.status_profile_view, null);
			holder = new ViewHolder();
			itemView.setTag(holder);
			holder.tv_name = (ClickableTextView) itemView
					.findViewById(R.id.tv_Status_user_name2);
			holder.tv_statustext = (TextView) itemView
					.findViewById(R.id.tv_Status_profile2);
			holder.profilepicpost = (CircularImageView) itemView
					.findViewById(R.id.img_profilepicpost);
			holder.pb1 = (ProgressBar) itemView
					.findViewById(R.id.profileimageprogressBar);
			holder.pb2 = (ProgressBar) itemView
					.findViewById(R.id.progressBar1);
			holder.tv_statuslike = (TextView) itemView
					.findViewById(R.id.tv_status_like);
			holder.tv_statuscomment = (TextView) itemView
					.findViewById(R.id.tv_status_comment);
			holder.addOrRemoveLike = (ImageButton) itemView
					.findViewById(R.id.imgbtn_status_like2);
			holder.pb3 = (ProgressBar) itemView.findViewById(R.id.progressBar2);
			holder.likeWord = (TextView) itemView
					.findViewById(R.id.tv_status_like_word);
			holder.option = (ImageButton) itemView.findViewById(R.id.statu_option);
			holder.imagestatus = (ImageButton) itemView
					.findViewById(R.id.imgv_Status_profile);
			holder.date = (TextView) itemView
					.findViewById(R.id.date);
		} else {
			holder = (ViewHolder) itemView.getTag();
		}

		// The whole user name is both the displayed text and the single clickable word, so tapping
		// anywhere on the name follows the link.
		String user1 = status_profile_details.get(position).getUserName() ;
		
		final ArrayList<ClickableTextView.ClickableWord> mylist = new ArrayList<ClickableTextView.ClickableWord>();
		ClickableTextView.ClickableWord t1 = new ClickableTextView.ClickableWord(
				status_profile_details.get(position).getUserName(),
				new ClickableSpan() {

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(ds.linkColor);
						ds.bgColor = Color.WHITE;
						ds.setARGB(255, 0, 0, 0);
						ds.setUnderlineText(false);
					}

					@Override
					public void onClick(View v) {
						// Tapping your own name does nothing; only other users open a profile
						// screen.
						if (status_profile_details.get(position).getUserId()!=spref.getInt("UserId", -1))
						{
						Intent i = new Intent((SearchProfileActivity) mContext,
								SearchProfileActivity.class);
						i.putExtra("OtherUserId",
								status_profile_details.get(position).getUserId());
						i.putExtra("OtherImagePath",
								status_profile_details.get(position).getImageProfilePath());
						i.putExtra("OtherCategory",
								status_profile_details.get(position).getUserType());
						i.putExtra("OtherUserName", status_profile_details
								.get(position).getUserName());
						i.putExtra("FriendshipStatue",
								status_profile_details.get(position).getIsFriend());

						((SearchProfileActivity) mContext).startActivityForResult(i,
								FRIEND_SHIP_STATUE);
						}
					}
				});

		
		holder.tv_statustext.setText(status_profile_details.get(position).getStatusText());
		// Both spinners are reset because a recycled row may still show them; pb1 is shown again
		// below while the thumbnail loads.
		holder.pb1.setVisibility(View.GONE);
		holder.pb2.setVisibility(View.GONE);
		holder.date.setText( status_profile_details.get(position).getCreateDate());
		// User type 0 gets the owner color, 1 the vet color, and any other value the kennel color.
		if ( status_profile_details.get(position).getUserType() == 0)
			holder.profilepicpost.setBorderColor(itemView.getResources().getColor(R.color.owner_color));
		else if ( status_profile_details.get(position).getUserType() == 1)
			holder.profilepicpost.setBorderColor(itemView.getResources().getColor(R.color.vet_color));
		else
			holder.profilepicpost.setBorderColor(itemView.getResources().getColor(R.color.kennel_color));
		
		holder.pb1.setVisibility(View.VISIBLE);
		
		// Loads the profile thumbnail by its stored path; both callbacks hide pb1, and a failed
		// load shows the broken-image drawable.
		Picasso
		.with(mContext)
		.load("http://social.example/UploadFiles/resized/Thumb/" + status_profile_details.get(position).getImageProfilePath())
		.error(R.drawable.image_break_load)
		.into(
				holder.profilepicpost, new Callback() {

					@Override
					public void onError() {
						holder.pb1.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess() {
						holder.pb1.setVisibility(View.GONE);
					}
					
				});

		// The post image is hidden by default and shown only when its path is non-empty and
		// contains ".JPEG" or ".PNG"; the test is case-sensitive, so "a.PNG" shows and "a.png"
		// stays hidden.
		holder.imagestatus.setVisibility(View.GONE) ;

		if (!status_profile_details.get(position).getImageStatusPath().equals("")
				&& ((status_profile_details.get(position).getImageStatusPath().contains(".JPEG") )
						||(status_profile_details
								.get(position)
								.getImageStatusPath()
								.contains(".PNG")))) 
		{
			holder.imagestatus.setVisibility(View.VISIBLE) ;
			holder.imagestatus.setBackgroundResource(android.R.color.transparent) ;
			holder.imagestatus.setClickable(false) ;
			// pb2 spins over the post image until Picasso reports success or error.
			holder.pb2.setVisibility(View.VISIBLE) ;
		Picasso
		.with(mContext)
		.load("http://social.example/UploadFiles/resized/BigImage/" + status_profile_details.get(position).getImageStatusPath())
		.error(R.drawable.image_break_load)
		.into(
				holder.imagestatus, new Callback() {

					@Override
					public void onError() {
						holder.pb2.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess() {
						holder.pb2.setVisibility(View.GONE);
					}
					
				});

		}
		else
			holder.imagestatus.setVisibility(View.GONE) ;

		// The viewer receives the stored image path, not the full download URL built above.
		holder.imagestatus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ImageViewer.class);
				intent.putExtra("PicturePath", status_profile_details.get(position).getImageStatusPath());
				mContext.startActivity(intent);
			}
		});
		// Concatenating an empty string makes the count a CharSequence; passing the bare int would
		// select setText(int) and treat the count as a resource id.
		holder.tv_statuslike.setText(status_profile_details.get(position)
				.getLikesNo() + "");
		holder.tv_statuscomment.setText(status_profile_details.get(position)
				.getCommentsNo() + " comments");
		
		// The like icon mirrors the model's liked flag, so it changes only after the like task
		// updates the model and the list redraws.
		if (status_profile_details.get(position).isLiked() == true) {
			holder.addOrRemoveLike.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.ic_like));
		} else {
			holder.addOrRemoveLike.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.ic_unlike));
		}
		
		// INVISIBLE keeps the spinner's space in the layout, so the button does not shift when the
		// task swaps them.
		holder.pb3.setVisibility(View.INVISIBLE);
		holder.addOrRemoveLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new task runs on each click, and the same InsertNewLike URL serves both liking
				// and unliking; the server's reply tells the task which happened.
				InserNewLikeOrRemoveit atask = new InserNewLikeOrRemoveit(
						holder.addOrRemoveLike, status_profile_details, position,
						holder.pb3);
				atask.execute("https://social.example/AppService.svc/InsertNewLike/"
						+ status_profile_details.get(position).getStatusId()
						+ "/" + spref.getInt("UserId", -1));
			}
		});

		mylist.add(t1);
		
		holder.tv_name.setTextWithClickableWords(user1, mylist);

		// Same behavior as the name link: opens another user's profile for a result, and ignores
		// taps on your own picture.
		holder.profilepicpost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (status_profile_details.get(position).getUserId()!=spref.getInt("UserId", -1))
				{
				Intent i = new Intent((SearchProfileActivity) mContext,
						SearchProfileActivity.class);
				i.putExtra("OtherUserId", status_profile_details.get(position)
						.getUserId());
				i.putExtra("OtherImagePath", status_profile_details.get(position)
						.getImageProfilePath());
				i.putExtra("OtherCategory", status_profile_details.get(position)
						.getUserType());
				i.putExtra("OtherUserName", status_profile_details
						.get(position).getUserName());
				i.putExtra("FriendshipStatue", status_profile_details.get(position)
						.getIsFriend());

				((SearchProfileActivity) mContext).startActivityForResult(i,
						FRIEND_SHIP_STATUE);
				}
			}
		});
		
		
		holder.tv_statuscomment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View cv) {
				// The comment counter's screen position is handed to the comments screen along
				// with the post fields, so that screen need not fetch the post again.
				int[] location = new int[2];
				holder.tv_statuscomment.getLocationOnScreen(location);
				Intent commentIntent = new Intent(mContext,
						CommentsPagActivity.class);
				Bundle commentsBundle = new Bundle();
				commentsBundle.putInt("StatusId", status_profile_details.get(position)
						.getStatusId());
				commentsBundle.putString("OtherUserName",
						status_profile_details.get(position).getUserName());
				commentsBundle.putInt("OtherId",
						status_profile_details.get(position).getUserId());
				commentsBundle.putString("StatusCreateDate", status_profile_details
						.get(position).getCreateDate());
				commentsBundle.putInt("OtherType", status_profile_details.get(position)
						.getUserType());
				commentsBundle.putString("OtherProfileImagePath",
						status_profile_details.get(position).getImageProfilePath());
				commentsBundle.putString("StatusImagePath", status_profile_details
						.get(position).getImageStatusPath());
				commentsBundle.putString("StatusContent", status_profile_details
						.get(position).getStatusText());
				if (mylist.size() > 1) {
					commentsBundle.putBoolean("HaveFriend", true);
					commentsBundle.putString("FriendName", status_profile_details
							.get(position).getFriendName());
				} else {
					commentsBundle.putBoolean("HaveFriend", false);
				}

				// HaveImage follows the image button's visibility, which this bind set from the
				// path test above, so it matches whether the post image is shown.
				if (holder.imagestatus.getVisibility() == View.VISIBLE) {
					commentsBundle.putBoolean("HaveImage", true);
					commentsBundle.putString("StatuImage", status_profile_details
							.get(position).getImageStatusPath());
				} else {
					commentsBundle.putBoolean("HaveImage", false);
				}

				commentsBundle.putIntArray("CommentsLocation", location);
				commentsBundle.putInt("NoOfComments", status_profile_details.get(position).getCommentsNo());
				commentIntent.putExtras(commentsBundle);
				((SherlockFragmentActivity) mContext).startActivityForResult(
						commentIntent, 5828);
			}
		});
		
		holder.likeWord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The likes dialog opens only when the stored count is above zero; with zero likes
				// a toast is shown instead.
				if (status_profile_details.get(position).getLikesNo() > 0) {
					int[] location = new int[2];
					holder.tv_statuslike.getLocationOnScreen(location);

					LikesPage likepage = new LikesPage();
					Bundle likesBundle = new Bundle();
					likesBundle.putInt("StatusId", status_profile_details.get(position)
							.getStatusId());
					likesBundle.putIntArray("Location", location);

					FragmentManager fragmentManager = ((SherlockFragmentActivity) mContext)
							.getSupportFragmentManager();
					likepage.setArguments(likesBundle);
					likepage.show(fragmentManager, "like_fragment");
				} else {
					Toast.makeText(mContext, "No likes to this post yet.",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		// The options button shows only on the viewer's own posts, so edit and delete are offered
		// only to the author.
		holder.option.setVisibility(View.GONE);

		if (status_profile_details.get(position).getUserId() != spref.getInt(
				"UserId", -1)) {
			holder.option.setVisibility(View.GONE);
		} else {
			holder.option.setVisibility(View.VISIBLE);
		}		
		// A final copy of the row lets the menu listener hand it to DeletPost, which disables it
		// during the request.
		final View selectedView = itemView;
		holder.option.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(mContext, holder.option);
				MenuInflater inflater = popup.getMenuInflater();

				inflater.inflate(R.menu.statue_option, popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Edit opens a dialog fragment with the post id and text; delete starts
						// DeletPost on this row's post.
						switch (item.getItemId()) {
						case R.id.edit_post:
							EditPostPageFragment d = new EditPostPageFragment() ;
							FragmentManager fragmentManager = ((SherlockFragmentActivity) mContext)
									.getSupportFragmentManager() ;
							
							Bundle b = new Bundle(); 
												
							b.putInt("PostId", status_profile_details.get(position).getStatusId()) ;
							b.putString("PostText", status_profile_details.get(position).getStatusText()) ;
							d.setArguments(b);
							d.show(fragmentManager, "Edit_Post_fragment");
							
							break;
							
							
						case R.id.delete_post:
							DeletPost dpta = new DeletPost(selectedView, status_profile_details,
									position);
							dpta.execute("https://social.example/AppService.svc/DeletePostByPostId/"
									+ status_profile_details.get(position).getStatusId());
							break;
						}
						// Returning true marks any chosen item as handled.
						return true;
					}
				});
				popup.show();
			}
		});

		return itemView;
	}

	/**
	 * Child views of one row, cached so rebinding avoids repeated findViewById lookups.
	 */
	private static class ViewHolder {
		ClickableTextView tv_name;
		TextView tv_statustext;
		CircularImageView profilepicpost;
		ProgressBar pb1;
		ProgressBar pb2;
		TextView tv_statuslike;
		TextView tv_statuscomment;
		ImageButton addOrRemoveLike;
		TextView likeWord;
		ProgressBar pb3;
		ImageButton option;
		ImageButton imagestatus;
		public TextView date ;
	}

	/**
	 * Reads the preferences from the application context and copies out the stored email and
	 * password; the list passed in is stored as-is.
	 */
	public StatusOtherProfileListBaseAdapter(Context context, ArrayList<StatusProfileDetails> results, Fragment fragment) {
		mContext = context;
		spref = PreferenceManager.getDefaultSharedPreferences(mContext
				.getApplicationContext());
		status_profile_details = results;
		
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");
	}

	/**
	 * Deletes a post optimistically: the row vanishes at once, and the post is reinserted at its
	 * old index if the server reply is not a success.
	 */
	private class DeletPost extends AsyncTask<String, Void, String> {

		private final WeakReference<View> itemview;

		private ArrayList<StatusProfileDetails> statusArray;
		private int position;

		private StatusProfileDetails theRemovedPost;

		public DeletPost(View itemview, ArrayList<StatusProfileDetails> statusArray,
				int position) {
			this.itemview = new WeakReference<View>(itemview);
			this.statusArray = statusArray;
			this.position = position;
			// The removed entry is kept here, because onPreExecute drops it from the list before
			// the request runs.
			this.theRemovedPost = statusArray.get(position);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disables the row during the request; the weak reference does not keep the row alive
			// by itself.
			itemview.get().setEnabled(false);

			// The post is removed right away and put back if the server refuses.
			statusArray.remove(position);

			// Redraws right away so the removal is seen before the server answers.
			StatusOtherProfileListBaseAdapter.this.notifyDataSetChanged();
		}

		@Override
		protected String doInBackground(String... uri) {

			// Runs off the main thread; any exception is caught below and leaves the result null.
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				HttpGet httpGet = new HttpGet(uri[0]);
				// add header
				String authorizationString = userEmail + ":" + userPassword;

				// Basic auth sends "email:password" in Base64, with NO_WRAP so no line break lands
				// inside the header; for "a:b" the header is "Basic YTpi". getBytes uses the
				// platform default charset.
				httpGet.addHeader(
						"Authorization",
						"Basic "
								+ Base64
										.encodeToString(
												authorizationString.getBytes(),
												Base64.NO_WRAP).toString());
				response = httpclient.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();

				// Only a 200 reply's body is read; any other status closes the content stream and
				// returns null.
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
			// Null means no usable reply, either a non-200 status or a thrown exception, and
			// onPostExecute treats it as failure.
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Success needs the reply to contain " Successfully Deleted" with its leading space;
			// anything else, null included, restores the post.
			if (result == null
					|| !result.contains(" Successfully Deleted")) {
				Toast.makeText(mContext, "Can't be deleted right now!",
						Toast.LENGTH_SHORT).show();

				// Reinserts at the index the post had when the task was created, then redraws.
				statusArray.add(position, theRemovedPost);
				StatusOtherProfileListBaseAdapter.this.notifyDataSetChanged();

			} else {
				// On success the server's own reply text is shown as the toast.
				Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
			}

			
		}
	}

	/**
	 * Sends one like toggle and, once the reply arrives, updates the post's liked flag and count
	 * in the shared list.
	 */
	private class InserNewLikeOrRemoveit extends AsyncTask<String, Void, String> {

		private final WeakReference<ImageButton> likeImage;
		private Drawable unlike, like;

		private final ArrayList<StatusProfileDetails> statusArray;
		private final int position;

		private final WeakReference<ProgressBar> pb1wf;

		public InserNewLikeOrRemoveit(ImageButton likeImage,
				ArrayList<StatusProfileDetails> statusArray, int position,
				ProgressBar pb1) {
			this.likeImage = new WeakReference<ImageButton>(likeImage);
			this.statusArray = statusArray;
			this.position = position;
			pb1wf = new WeakReference<ProgressBar>(pb1);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the like button and shows its spinner so the request is not sent twice while
			// one is running.
			pb1wf.get().setVisibility(View.VISIBLE);
			likeImage.get().setVisibility(View.INVISIBLE);
		}

		@Override
		protected String doInBackground(String... uri) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				// Same GET with Basic auth as in DeletPost; a non-200 status or an exception gives
				// a null result.
				HttpGet httpGet = new HttpGet(uri[0]);
				// add header
				String authorizationString = userEmail + ":" + userPassword;

				httpGet.addHeader(
						"Authorization",
						"Basic "
								+ Base64
										.encodeToString(
												authorizationString.getBytes(),
												Base64.NO_WRAP).toString());
				response = httpclient.execute(httpGet);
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

			// A null result leaves the model unchanged; the spinner and button are still restored
			// below.
			if (result != null) {
				like = mContext.getResources().getDrawable(R.drawable.ic_like);
				unlike = mContext.getResources()
						.getDrawable(R.drawable.ic_unlike);
				// A reply containing "Like Removed" clears the flag and subtracts one, and any
				// other non-null reply sets it and adds one; for example 3 likes and "Like
				// Removed" gives 2, not liked.
				if (result.contains("Like Removed")) {
					statusArray.get(position).setLiked(false);
					statusArray.get(position).setLikesNo(
							statusArray.get(position).getLikesNo() - 1);
				} else {
					statusArray.get(position).setLiked(true);
					statusArray.get(position).setLikesNo(
							statusArray.get(position).getLikesNo() + 1);
				}
				
				((SearchProfileActivity) mContext).updateIsRequired(statusArray.get(position));
				StatusOtherProfileListBaseAdapter.this.notifyDataSetChanged();
			}

			// Runs for every result, so the button comes back even when the request failed.
			pb1wf.get().setVisibility(View.INVISIBLE);
			likeImage.get().setVisibility(View.VISIBLE);
		}
	}

}
