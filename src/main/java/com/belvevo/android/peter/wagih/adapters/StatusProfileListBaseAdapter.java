/*
 * Shows a list of status posts as rows of a list view and runs the network calls behind each row's
 * like and delete actions. getView inflates or reuses a row and keeps its child views in a
 * ViewHolder. It fills the row from the shared post list and wires click handlers that open
 * profiles, the image viewer, comments, the likes dialog and an edit/delete menu. The two inner
 * AsyncTasks change that same list the adapter reads from, then call notifyDataSetChanged so the
 * rows redraw. Both tasks send HTTP GET requests with a Basic Authorization header built from the
 * email and password the constructor reads from default shared preferences.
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
import android.util.Log;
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
import com.belvevo.android.peter.wagih.aui.HomeSectionFragment;
import com.belvevo.android.peter.wagih.aui.HostActivity;
import com.belvevo.android.peter.wagih.aui.ImageViewer;
import com.belvevo.android.peter.wagih.aui.LikesPage;
import com.belvevo.android.peter.wagih.aui.R;
import com.belvevo.android.peter.wagih.aui.SearchProfileActivity;
import com.belvevo.android.peter.wagih.classes.ClickableTextView;
import com.belvevo.android.peter.wagih.classes.ClickableTextView.ClickableWord;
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
 * Holds the caller's list by reference, so when the tasks below remove, reinsert or update posts,
 * the caller's list changes too.
 */
public class StatusProfileListBaseAdapter extends BaseAdapter {

	// Variables
	private ArrayList<StatusProfileDetails> status_profile_details;
	/**
	 * Click handlers cast this to HostActivity and, for comments, to SherlockFragmentActivity, so
	 * the context passed in must be an instance of both for those clicks to work.
	 */
	private Context mContext;
	/**
	 * Request code used when a name click opens SearchProfileActivity for result.
	 */
	protected final static int FRIEND_SHIP_STATUE = 68;
	protected final static int Other_Profile_Ope = 0;
	/**
	 * Default shared preferences; "UserId" is read on each bind and click with -1 as the fallback
	 * and compared with post owner ids.
	 */
	SharedPreferences spref;
	static final int PICK_CONTACT_REQUEST = 1;  // The request code
	/**
	 * Read once in the constructor with "" as the default, and reused for every request's Basic
	 * header.
	 */
	private String userEmail, userPassword;
	/**
	 * A row shows the friend part of its name only when this is a HomeSectionFragment.
	 */
	private Fragment source;

	/**
	 * Deletes a post optimistically: the row disappears in onPreExecute and is put back at its old
	 * index unless the server reply contains " Successfully Deleted".
	 */
	private class DeletPost extends AsyncTask<String, Void, String> {

		/**
		 * The row view is held weakly so a pending request does not keep it from being collected.
		 */
		private final WeakReference<View> itemview;
		private ArrayList<StatusProfileDetails> statusArray;
		private int position;
		private StatusProfileDetails theRemovedPost;

		public DeletPost(View item, ArrayList<StatusProfileDetails> status,
				int position) {
			super();
			itemview = new WeakReference<View>(item);
			this.statusArray = status;
			this.position = position;
			// Saved before removal so onPostExecute can reinsert the same object if the delete
			// fails.
			theRemovedPost = statusArray.get(position);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			itemview.get().setEnabled(false);
			// Removed right away; put back if the server call fails
			statusArray.remove(position);

			// Redraws at once so the row vanishes before the network call returns.
			notifyDataSetChanged();
		}

		@Override
		protected String doInBackground(String... uri) {
			// Runs off the UI thread. Returns the body only for a 200 response; any other status
			// or any exception yields null, which onPostExecute treats as failure.
			HttpClient httpclient = new DefaultHttpClient();

			String responseString = null;
			try {
				HttpGet request = new HttpGet(uri[0]);
				// Basic auth value is "email:password" in Base64; NO_WRAP keeps line breaks out of
				// the header value.
				String credentials = userEmail + ":" + userPassword;
				request.addHeader("Authorization",
						"Basic "
								+ Base64.encodeToString(credentials.getBytes(),
										Base64.NO_WRAP)
										.toString());
				HttpResponse response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// The whole body is buffered in memory and turned into a String with the
					// platform default charset.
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
			// Success needs a non-null reply containing the phrase, leading space included; the
			// server's own text is then shown as the toast.
			if (result != null && result.contains(" Successfully Deleted")) {
				Toast.makeText(mContext, "" + result, Toast.LENGTH_SHORT)
						.show();

			} else {
				Toast.makeText(mContext, "Can't be deleted right now!",
						Toast.LENGTH_SHORT).show();

				// Puts the saved post back at the index it was removed from, then redraws so the
				// row reappears.
				statusArray.add(position, theRemovedPost);

				notifyDataSetChanged();

			}
		}

	}

	/**
	 * Toggles a like through one endpoint; the reply text picks the direction instead of the
	 * current isLiked flag.
	 */
	private class InserNewLikeOrRemoveit extends
			AsyncTask<String, Void, String> {

		private final WeakReference<ImageButton> likeImage;
		private Drawable like, unlike;
		private ArrayList<StatusProfileDetails> statusArray;
		private int position;
		private final ProgressBar pb1;
		private final WeakReference<ProgressBar> pb1wf;

		public InserNewLikeOrRemoveit(ImageButton like,
				ArrayList<StatusProfileDetails> status, int position,
				ProgressBar pb1) {
			super();
			this.likeImage = new WeakReference<ImageButton>(like);

			this.statusArray = status;
			this.position = position;
			this.pb1 = pb1;
			pb1wf = new WeakReference<ProgressBar>(pb1);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shows the like spinner and stops further taps on the button until the reply arrives.
			pb1wf.get().setVisibility(View.VISIBLE);
			likeImage.get().setClickable(false);
		}

		@Override
		protected String doInBackground(String... uri) {
			// Same request flow as the delete task: body on 200, null on any other status or on an
			// exception.
			HttpClient httpclient = new DefaultHttpClient();

			String responseString = null;
			try {
				HttpGet request = new HttpGet(uri[0]);
				String credentials = userEmail + ":" + userPassword;
				request.addHeader("Authorization",
						"Basic "
								+ Base64.encodeToString(credentials.getBytes(),
										Base64.NO_WRAP)
										.toString());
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

			}

			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null reply leaves the post untouched; the spinner and clickability are still
			// restored at the end.
			if (result != null) {

				like = mContext.getResources().getDrawable(R.drawable.ic_like);
				unlike = mContext.getResources()
						.getDrawable(R.drawable.ic_unlike);

				if (result.contains("Like Removed")) {

					statusArray.get(position).setLiked(false);

					// A reply containing "Like Removed" marks the post unliked and takes one off
					// the count, e.g. 4 becomes 3; any other non-null reply marks it liked and
					// adds one, so 4 becomes 5.
					statusArray
							.get(position)
							.setLikesNo(
									statusArray.get(position).getLikesNo() - 1);

				} else {

					statusArray.get(position).setLiked(true);

					statusArray
							.get(position)
							.setLikesNo(
									statusArray.get(position).getLikesNo() + 1);

				}
				((HostActivity) mContext).updateIsRequired(statusArray
						.get(position));

				// HostActivity.updateIsRequired gets the changed post first; the redraw then lets
				// getView pick the like icon from the new isLiked value.
				notifyDataSetChanged();
			}

			// Reached on success and on failure, so the button never stays blocked after a reply.
			pb1wf.get().setVisibility(View.INVISIBLE);
			likeImage.get().setClickable(true);
		}

	}

	@Override
	public int getCount() {
		// Size of the shared list, which the delete task shrinks and regrows.
		return status_profile_details.size();
	}

	@Override
	public Object getItem(int position) {
		return status_profile_details.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when an earlier post is removed.
		return position;
	}

	/**
	 * Cached child lookups stored as the row's tag; pb1 spins for the profile image, pb2 for the
	 * status image and pb3 for the like request.
	 */
	static class ViewHolder {
		public TextView date;
		ClickableTextView tv_name;
		CircularImageView profile_Image;
		TextView tv_statustext;
		ImageButton imagestatus;
		TextView tv_statuslike;
		TextView tv_statuscomment;
		ImageButton option;
		ProgressBar pb1;
		ProgressBar pb2;
		ProgressBar pb3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View thisView;
		final ViewHolder holder;

		// A new row is inflated and its views looked up once; a recycled row gets its holder back
		// from the tag.
		if (convertView == null) {

			LayoutInflater inflater = LayoutInflater.from(parent.getContext());

			convertView = inflater.inflate(R.layout.status_profile_view, null);

			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.tv_name = (ClickableTextView) convertView
					.findViewById(R.id.tv_Status_user_name2);
			holder.tv_statustext = (TextView) convertView
					.findViewById(R.id.tv_Status_profile2);
			holder.profile_Image = (CircularImageView) convertView
					.findViewById(R.id.img_profilepicpost);
			holder.pb1 = (ProgressBar) convertView
					.findViewById(R.id.profileimageprogressBar);
			holder.pb2 = (ProgressBar) convertView
					.findViewById(R.id.progressBar1);
			holder.imagestatus = (ImageButton) convertView
					.findViewById(R.id.imgv_Status_profile);
			holder.tv_statuslike = (TextView) convertView
					.findViewById(R.id.tv_status_like);
			holder.tv_statuscomment = (TextView) convertView
					.findViewById(R.id.tv_status_comment);
			holder.option = (ImageButton) convertView
					.findViewById(R.id.statu_option);
			holder.pb3 = (ProgressBar) convertView
					.findViewById(R.id.progressBar2);
			holder.date = (TextView) convertView.findViewById(R.id.date);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		holder.date.setText(status_profile_details.get(position)
				.getCreateDate());

		// Reset on every bind because a recycled row may still carry the previous post's spinner
		// states; the Picasso callbacks hide pb1 again.
		holder.pb1.setVisibility(View.VISIBLE);
		holder.pb2.setVisibility(View.GONE);

		String userName = status_profile_details.get(position).getUserName();
		// Stays empty unless the friend branch below runs, so by default the name line is only the
		// user name.
		String friendName = "";
		final ArrayList<ClickableWord> wordsArray = new ArrayList<ClickableTextView.ClickableWord>();
		ClickableWord userWord = new ClickableWord(status_profile_details.get(position)
				.getUserName(),
				new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);

						TextPaint textpaint = ds;
						textpaint.setColor(ds.linkColor);
						// setARGB overrides the link colour set just before, so the name draws
						// opaque black on a white background without underline.
						textpaint.bgColor = Color.WHITE;
						textpaint.setARGB(255, 0, 0, 0);
						ds.setUnderlineText(false);
					}

					@Override
					public void onClick(View arg0) {
						// Tapping one's own name does nothing; any other user opens
						// SearchProfileActivity with id, image, type, name and FriendshipStatue 1.
						if (status_profile_details
								.get(position).getUserId() != spref
								.getInt("UserId", -1)) {

							Intent intent = new Intent(
									(HostActivity) mContext,
									SearchProfileActivity.class);
							intent.putExtra(
									"OtherUserId",
									status_profile_details.get(
											position)
											.getUserId());
							intent.putExtra(
									"OtherImagePath",
									status_profile_details.get(
											position)
											.getImageProfilePath());
							intent.putExtra(
									"OtherCategory",
									status_profile_details.get(
											position)
											.getUserType());
							intent.putExtra(
									"OtherUserName",
									status_profile_details.get(
											position)
											.getUserName());
							intent.putExtra("FriendshipStatue",
									1);

							((HostActivity) mContext)
									.startActivityForResult(
											intent, FRIEND_SHIP_STATUE);

						}

					}

				});
		ClickableWord friendWord = null;

		holder.tv_statustext.setText(status_profile_details.get(position)
				.getStatusText());

		// The profile thumbnail path is appended to the thumbnail folder; on failure an error
		// drawable is shown, and both callbacks hide pb1.
		Picasso.with(mContext)
				.load("http://social.example/UploadFiles/resized/Thumb/"
						+ status_profile_details.get(position)
								.getImageProfilePath())// load picture from path
				.error(R.drawable.image_break_load)
				.into(holder.profile_Image, new Callback() {

					@Override
					public void onSuccess() {
						holder.pb1.setVisibility(View.GONE);
					}

					@Override
					public void onError() {
						holder.pb1.setVisibility(View.GONE);
					}
				});

		// set border for image profile

		if (status_profile_details.get(position).getUserType() == 0) {
			// Border colour by user type: 0 gives owner_color, 1 gives vet_color, any other value
			// gives kennel_color.
			holder.profile_Image.setBorderColor(convertView.getResources()
					.getColor(R.color.owner_color));
		} else if (status_profile_details.get(position).getUserType() == 1) {
			holder.profile_Image.setBorderColor(convertView.getResources()
					.getColor(R.color.vet_color));
		} else {
			holder.profile_Image.setBorderColor(convertView.getResources()
					.getColor(R.color.kennel_color));
		}

		// Hidden first so a recycled row never shows the previous post's image.
		holder.imagestatus.setVisibility(View.GONE);

		// The image shows only when the path contains ".JPEG" or ".PNG"; contains is
		// case-sensitive, so "a.PNG" is shown and "a.png" stays hidden.
		if ((status_profile_details.get(position).getImageStatusPath() == "")
				|| !(status_profile_details.get(position).getImageStatusPath()
						.contains(".JPEG") || status_profile_details.get(
						position).getImageStatusPath().contains(".PNG"))) {

			holder.imagestatus.setVisibility(View.GONE);

		} else {

			holder.imagestatus.setVisibility(View.VISIBLE);
			holder.imagestatus
					.setBackgroundResource(android.R.color.transparent);
			holder.imagestatus.setClickable(false);
			holder.pb2.setVisibility(View.VISIBLE);
			Picasso.with(mContext)
					.load("http://social.example/UploadFiles/resized/BigImage/"
							+ status_profile_details.get(position)
									.getImageStatusPath())// load picture from
															// path
					.error(R.drawable.image_break_load)
					.into(holder.imagestatus, new Callback() {

						@Override
						public void onSuccess() {
							holder.pb2.setVisibility(View.GONE);
						}

						@Override
						public void onError() {
							holder.pb2.setVisibility(View.GONE);
						}
					});
		}

		// The viewer gets the bare stored path, not the full download URL used above.
		holder.imagestatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, ImageViewer.class);
				intent.putExtra("PicturePath", status_profile_details.get(
						position).getImageStatusPath());
				mContext.startActivity(intent);
			}
		});

		// The friend part of the name is added only for rows in the home feed.
		if (source instanceof HomeSectionFragment && source != null) {

			final int firstId = status_profile_details.get(position).getUserId();
			final int secondId = status_profile_details.get(position).getFriendId();
			// A friend shows only when both ids are non-zero and different, e.g. user 7 with
			// friend 9 gives "Name ► Friend", while friend 0 or friend 7 gives just "Name".
			if (firstId != secondId && secondId != 0 && firstId != 0) {

				friendName = " \u25BA "
						+ status_profile_details.get(position).getFriendName();

				friendWord = new ClickableWord(status_profile_details.get(
						position).getFriendName(), new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);

						TextPaint textpaint = ds;
						textpaint.setColor(ds.linkColor);
						textpaint.bgColor = Color.WHITE;
						textpaint.setARGB(255, 0, 0, 0);
						ds.setUnderlineText(false);
					}

					@Override
					public void onClick(View arg0) {
						// Compares the friend id captured at bind time with the stored user id, so
						// tapping one's own name as the friend does nothing.
						if (secondId != spref.getInt("UserId", -1)) {

							Intent intent = new Intent(
									(HostActivity) mContext,
									SearchProfileActivity.class);
							intent.putExtra(
									"OtherUserId",
									status_profile_details.get(position)
											.getFriendId());
							intent.putExtra(
									"OtherImagePath",
									status_profile_details.get(position)
											.getFriendImageProfilePath());
							intent.putExtra(
									"OtherCategory",
									status_profile_details.get(position)
											.getFriendType());
							intent.putExtra(
									"OtherUserName",
									status_profile_details.get(position)
											.getFriendName());
							intent.putExtra("FriendshipStatue", 1);
							((HostActivity) mContext).startActivityForResult(
									intent, FRIEND_SHIP_STATUE);

						}

					}

				});

			}

		} // end of if instanceof

		// The user word is always first; the comments handler treats a list longer than one as
		// "has a friend".
		wordsArray.add(userWord);
		if (friendWord != null) {
			wordsArray.add(friendWord);
		}
		holder.tv_name.setTextWithClickableWords(userName + friendName,
				wordsArray);

		holder.tv_statuslike.setText(status_profile_details.get(position)
				.getLikesNo() + "");
		holder.tv_statuscomment.setText(status_profile_details.get(position)
				.getCommentsNo() + " comments");

		// Looked up on every bind rather than kept in the holder.
		final ImageButton addOrRemoveLike = (ImageButton) convertView
				.findViewById(R.id.imgbtn_status_like2);

		// The icon follows isLiked, which the like task flips before it redraws.
		if (status_profile_details.get(position).isLiked()) {
			addOrRemoveLike.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.ic_like));
		} else {
			addOrRemoveLike.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.ic_unlike));
		}

		holder.pb3.setVisibility(View.INVISIBLE);
		// The URL carries the status id and the stored user id (-1 if none); the same endpoint
		// both adds and removes a like.
		addOrRemoveLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new InserNewLikeOrRemoveit(addOrRemoveLike,
						status_profile_details, position, holder.pb3).execute(
						"https://social.example/SocialService.svc/InsertNewLike/"
						+ status_profile_details.get(position).getStatusId()
								+ "/"
								+ spref.getInt("UserId", -1)

						);
			}
		});

		holder.tv_statuscomment.setOnClickListener(new View.OnClickListener() {

			// Holds the status image view so the handler can read its visibility at click time.
			public final View imagestatus1 = holder.imagestatus;

			@Override
			public void onClick(View v) {
				
				int[] location = new int[2];
				
				// The comment count's on-screen position goes to the comments screen as
				// "CommentsLocation".
				holder.tv_statuscomment.getLocationOnScreen(location);
				

				Intent commentIntent = new Intent(mContext,
						CommentsPagActivity.class);
				
				Bundle commentsBundle= new Bundle();
				
				commentsBundle.putInt("StatusId", status_profile_details.get(position).getStatusId());
				
				commentsBundle.putString("StatusCreateDate", status_profile_details.get(position).getCreateDate());
				
				commentsBundle.putString("OtherUserName", status_profile_details.get(position).getUserName());
				
				commentsBundle.putInt("OtherId", status_profile_details.get(position).getUserId());
				
				commentsBundle.putInt("OtherType", status_profile_details.get(position).getUserType());
				
				commentsBundle.putString("OtherProfileImagePath", status_profile_details.get(position).getImageProfilePath());
				
				
				commentsBundle.putString("StatusImagePath", status_profile_details.get(position).getImageStatusPath());
				commentsBundle.putString("StatusContent", status_profile_details.get(position).getStatusText());
				
				if (wordsArray.size() >1){
					
					commentsBundle.putBoolean("HaveFriend", true);
					commentsBundle.putString("FriendName", status_profile_details.get(position).getFriendName());
					
				}else{
					commentsBundle.putBoolean("HaveFriend", false);
				}
				
				// HaveImage follows the visibility set while binding, i.e. the .JPEG/.PNG check
				// above.
				if (imagestatus1.getVisibility() == View.VISIBLE){
					
					commentsBundle.putBoolean("HaveImage", true);
					commentsBundle.putString("StatuImage",  status_profile_details.get(position).getImageStatusPath());
										
				}else {
					commentsBundle.putBoolean("HaveImage", false);
				}
				commentsBundle.putIntArray("CommentsLocation", location);
				
				
				commentsBundle.putInt("NoOfComments", status_profile_details.get(position).getCommentsNo());
				
				
				commentIntent.putExtras(commentsBundle);
				
				// to open new window comments
				((SherlockFragmentActivity) mContext)
						.startActivityForResult(commentIntent, 5828);
				Log.e("CommentActivity", "Should Open");

			}
		});

		final TextView likeWord = (TextView) convertView
				.findViewById(R.id.tv_status_like_word);
		likeWord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The likes dialog opens only for a positive count; zero likes shows a toast
				// instead.
				if (status_profile_details.get(position).getLikesNo() > 0) {

					int[] location = new int[2];
							
					holder.tv_statuslike.getLocationOnScreen(location);
					
					LikesPage likepage=new LikesPage();
					
					Bundle likesBundle= new Bundle();
					
					likesBundle.putInt("StatusId", status_profile_details.get(position).getStatusId());
					
					
					// The like count's on-screen position is passed to the dialog as "Location".
					likesBundle.putIntArray("Location", location);
					
					FragmentManager fragmentManager=((HostActivity)mContext).getSupportFragmentManager();
					
					likepage.setArguments(likesBundle);
				
					likepage.show(fragmentManager, "like_fragment");
				
				}else {
					
					Toast.makeText(mContext, "No likes to this post yet.", Toast.LENGTH_SHORT).show();
				
				}
				
			}
		});

		// The options button appears only on posts whose owner id equals the stored user id.
		if (status_profile_details.get(position).getUserId() != spref.getInt(
				"UserId", -1)) {

			holder.option.setVisibility(View.GONE);

		} else {

			holder.option.setVisibility(View.VISIBLE);

		}

		// convertView is reassigned above, so the menu handler needs this final copy to hand the
		// row to DeletPost.
		thisView = convertView;
		holder.option.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				PopupMenu popup = new PopupMenu(mContext, holder.option);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.statue_option, popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {

						// Edit opens EditPostPageFragment as a dialog with the post id and text;
						// delete starts DeletPost on this row's position.
						switch (item.getItemId()) {
						case R.id.edit_post:

							EditPostPageFragment editPostFragment = new EditPostPageFragment();

							FragmentManager fragmentManager = ((HostActivity) mContext)
									.getSupportFragmentManager();

							Bundle bundle = new Bundle();
							bundle.putInt("PostId", status_profile_details
									.get(position).getStatusId());
							bundle.putString("PostText", status_profile_details
									.get(position).getStatusText());
							editPostFragment.setArguments(bundle);

							editPostFragment.show(fragmentManager,
									"Edit_Post_fragment");

							break;

						case R.id.delete_post:

							new DeletPost(thisView, status_profile_details,
									position)
									.execute("https://social.example/SocialService.svc/DeletePostByPostId/"
											+ status_profile_details.get(
													position).getStatusId()
									);

							break;
						default:
							break;
						}

						// Reports every item as handled, including ids that match no case.
						return true;
					}
				});

				popup.show();
			}
		});
		return convertView;
	}

	/**
	 * Credentials are read here once; "UserId" is read again on each bind, so a later change to it
	 * shows up while email and password do not.
	 */
	public StatusProfileListBaseAdapter(Context context,
			ArrayList<StatusProfileDetails> results, Fragment fragment) {
		mContext = context;

		// Preferences are opened through the application context.
		spref = PreferenceManager.getDefaultSharedPreferences(mContext
				.getApplicationContext());

		status_profile_details = results;
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");
		source = fragment;

	}

}
