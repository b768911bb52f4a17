/*
 * Binds a mixed list of notification objects (friend-request acceptances, wall posts, comments and
 * likes) to list rows, choosing each row's text, avatar, avatar border colour and background from
 * the element's runtime type. getView reuses rows through a ViewHolder kept in the view's tag,
 * hides the optional post-image views, then fills the row for the matching type. A tap marks the
 * element seen, repaints the row, starts a MakeItSeen background GET that tells the notification
 * service, and navigates: to SearchProfileActivity for friend requests, or to a ViewPostFragment
 * swapped into the HostActivity container for the other three. Post navigation casts the context
 * to HostActivity, so the adapter must be built with one.
 */
package com.belvevo.android.peter.wagih.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvevo.android.peter.wagih.aui.HostActivity;
import com.belvevo.android.peter.wagih.aui.R;
import com.belvevo.android.peter.wagih.aui.SearchProfileActivity;
import com.belvevo.android.peter.wagih.aui.ViewPostFragment;
import com.belvevo.android.peter.wagih.classes.CommentDetails;
import com.belvevo.android.peter.wagih.classes.FriendRequest;
import com.belvevo.android.peter.wagih.classes.LikeDetails;
import com.belvevo.android.peter.wagih.classes.StatusProfileDetails;
import com.belvevo.android.peter.wagih.classes.UtilityClass;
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

public class NotificationBaseAdapter extends BaseAdapter {
	
	/**
	 * Held by reference, not copied: getCount and getItem read this list directly, so a caller
	 * that changes it must call notifyDataSetChanged afterwards.
	 */
	ArrayList<Object> notification;
	Context mcontext;
	/**
	 * The credentials are read once, in the constructor, so later preference changes are not seen
	 * by MakeItSeen; missing keys fall back to empty strings.
	 */
	private String userEmail;
	private String userPassword;
	/**
	 * Kept beyond the constructor because openOtherProfile reads "UserId" from it at click time.
	 */
	private SharedPreferences spref;

	public NotificationBaseAdapter(Context context,
			ArrayList<Object> Notifiactions) {

		mcontext = context;
		notification = Notifiactions;
		spref = PreferenceManager.getDefaultSharedPreferences(mcontext);
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");

	}

	@Override
	public int getCount() {
		return notification.size();
	}

	@Override
	public Object getItem(int position) {
		return notification.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and change when items are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		// Passing a null root to inflate ignores the layout params of the row's XML root.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			v = inflater.inflate(R.layout.notification_item, null);

			// cache views into objects
			holder = new ViewHolder();
			v.setTag(holder);

			holder.r1 = (RelativeLayout) v.findViewById(R.id.relativeLayout1);
			holder.imagePost = (ImageView) v.findViewById(R.id.imageView1);
			holder.photoProgress = (ProgressBar) v.findViewById(R.id.progressBar1);
			holder.image = (CircularImageView) v
					.findViewById(R.id.img_profilepicnotification);
			holder.notificationtv = (TextView) v
					.findViewById(R.id.notifcation_content);
			holder.createdDate = (TextView) v.findViewById(R.id.date);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// A recycled row may still show a status photo from an earlier position, so the post-image
		// views are hidden first and only the JPEG status branch shows them again.
		holder.r1.setVisibility(View.GONE);
		holder.imagePost.setVisibility(View.GONE);
		holder.photoProgress.setVisibility(View.GONE);
		final Object tempObject = notification.get(position);

		if (tempObject instanceof FriendRequest) {
			String path = ((FriendRequest) tempObject).getProfileimagepath();
			String name = ((FriendRequest) tempObject).getFriendName();

			// Unseen rows are grey and seen rows white; both branches set the colour because a
			// recycled view keeps its previous background.
			if (!((FriendRequest) tempObject).isSeen()) {
				v.setBackgroundColor(mcontext.getResources()
						.getColor(R.color.grey));
			} else {
				v.setBackgroundColor(mcontext.getResources().getColor(
						R.color.white));
			}

			// The thumbnail URL is the fixed base plus the stored path; a failed load shows the
			// broken-image drawable, and fit() makes Picasso wait for the view's measured size.
			Picasso.with(mcontext)
					.load("http://service.example/UploadFiles/resized/Thumb/"
									+ path).error(R.drawable.image_break_load)
					.fit().into(holder.image);

			// Type 0 gets the owner border colour, 1 the vet colour, any other value the default;
			// the status, comment and like branches repeat this mapping using getUserType.
			int type = ((FriendRequest) tempObject).getFriendType();
			if (type == 0) {
				holder.image.setBorderColor(mcontext.getResources().getColor(
						R.color.owner_color));
			} else if (type == 1) {
				holder.image.setBorderColor(mcontext.getResources().getColor(
						R.color.vet_color));
			} else {
				holder.image.setBorderColor(mcontext.getResources().getColor(
						R.color.bordercolor));
			}

			holder.createdDate
					.setText(((FriendRequest) tempObject).getCreateDate());

			holder.notificationtv.setText(Html.fromHtml("<b>"
					+ name
					+ "</b><small> accepted your friend request.</small>"));
			// A single cast kept in a final local so the anonymous listener can pass the typed
			// object to openOtherProfile.
			final FriendRequest tempFriend = (FriendRequest) tempObject;
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((FriendRequest) tempObject).setSeen(true);
					v.setBackgroundColor(mcontext.getResources().getColor(
							R.color.white));

					new MakeItSeen()
							.execute("https://service.example/NotificationService.svc/MakeNotificationseen/"
									+ ((FriendRequest) tempObject)
											.getFriendRequestId()
									+ "/FriendRequest");
					notifyDataSetChanged();
					openOtherProfile(tempFriend);
				}
			});
		} else if (tempObject instanceof StatusProfileDetails) {
			
			holder.createdDate
					.setText(((StatusProfileDetails) tempObject).getCreateDate());
			String path = ((StatusProfileDetails) tempObject)
					.getImageProfilePath();
			String name = ((StatusProfileDetails) tempObject).getUserName();

			// The status photo is shown only for a non-null, non-empty path containing the exact
			// text "JPEG": "a1.JPEG" shows, while "a1.jpeg" stays hidden because contains is
			// case-sensitive.
			if (((StatusProfileDetails) tempObject).getImageStatusPath() != null
					&& !((StatusProfileDetails) tempObject).getImageStatusPath()
					.isEmpty()) {
				if(((StatusProfileDetails) tempObject).getImageStatusPath().contains("JPEG"))
				{
					holder.r1.setVisibility(View.VISIBLE);
					holder.imagePost.setVisibility(View.VISIBLE);
					holder.photoProgress.setVisibility(View.VISIBLE);
					// The callback needs a final reference; the progress bar is hidden on both
					// success and error so it never spins after the load ends.
					final ViewHolder tempholder= holder;
					Picasso.with(mcontext)
					.load("http://service.example/UploadFiles/resized/Thumb/"
							+ ((StatusProfileDetails) tempObject).getImageStatusPath())
					.error(R.drawable.image_break_load).into(holder.imagePost , new Callback() {
			            @Override
			            public void onSuccess() {
			            	tempholder.photoProgress.setVisibility(View.GONE);
			            }

			            @Override
			            public void onError() {
			            	tempholder.photoProgress.setVisibility(View.GONE);
			            }
			        });
				
				}
			}
			
			Picasso.with(mcontext)
					.load("http://service.example/UploadFiles/resized/Thumb/"
							+ path).error(R.drawable.image_break_load).fit()
					.into(holder.image);

			if (!((StatusProfileDetails) tempObject).isSeen()) {
				v.setBackgroundColor(mcontext.getResources().getColor(
						R.color.grey));
			} else {
				v.setBackgroundColor(mcontext.getResources().getColor(
						R.color.white));
			}

			if (((StatusProfileDetails) tempObject).getUserType() == 0) {
				holder.image.setBorderColor(mcontext.getResources().getColor(
						R.color.owner_color));
			} else if (((StatusProfileDetails) tempObject).getUserType() == 1) {
				holder.image.setBorderColor(mcontext.getResources().getColor(
						R.color.vet_color));
			} else {
				holder.image.setBorderColor(mcontext.getResources().getColor(
						R.color.bordercolor));
			}

			String postText = ((StatusProfileDetails) tempObject)
					.getStatusText();

			// Long status text is cut for the one-line summary: a 20-character text keeps its
			// first 15 characters plus " ...", while one of exactly 15 stays whole.
			if (postText.length() > 15) {
				postText = postText.subSequence(0, 15).toString() + " ...";
			}

			holder.notificationtv.setText(Html.fromHtml("<b>"
					+ name
					+ "</b><small> posted on your wall </small><b>"
					+ postText + "</b>"));
			final StatusProfileDetails tempPost = (StatusProfileDetails) tempObject;
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((StatusProfileDetails) tempObject).setSeen(true);
					v.setBackgroundColor(mcontext.getResources().getColor(
							R.color.white));

					new MakeItSeen()
							.execute("https://service.example/NotificationService.svc/MakeNotificationseen/"
									+ ((StatusProfileDetails) tempObject)
											.getStatusId() + "/Post");
					notifyDataSetChanged();
					viewClickedPost(tempPost);
				}
			});
		} else if (tempObject instanceof CommentDetails) {
			String path = ((CommentDetails) tempObject).getProfileImagePath();
			String name = ((CommentDetails) tempObject).getUserName();
			
			 
			holder.createdDate
					.setText(((CommentDetails) tempObject).getcreateDate());

			Picasso.with(mcontext)
					.load("http://service.example/UploadFiles/resized/Thumb/"
							+ path).error(R.drawable.image_break_load).fit()
					.into(holder.image);

			if (!((CommentDetails) tempObject).isSeen()) {
				v.setBackgroundColor(mcontext.getResources().getColor(
						R.color.grey));
			} else {
				v.setBackgroundColor(mcontext.getResources().getColor(
						R.color.white));
			}

			if (((CommentDetails) tempObject).getUserType() == 0) {
				holder.image.setBorderColor(mcontext.getResources().getColor(
						R.color.owner_color));
			} else if (((CommentDetails) tempObject).getUserType() == 1) {
				holder.image.setBorderColor(mcontext.getResources().getColor(
						R.color.vet_color));
			} else {
				holder.image.setBorderColor(mcontext.getResources().getColor(
						R.color.bordercolor));
			}

			final CommentDetails tempPost = (CommentDetails) tempObject;
			holder.notificationtv.setText(Html.fromHtml("<b>" + name
					+ "</b><small> comment on your post</small>"));

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((CommentDetails) tempObject).setSeen(true);
					v.setBackgroundColor(mcontext.getResources().getColor(
							R.color.white));
					// Here notifyDataSetChanged comes before the request, unlike the friend and
					// status branches; execute only queues background work, so the row redraw is
					// the same either way.
					notifyDataSetChanged();
					new MakeItSeen()
							.execute("https://service.example/NotificationService.svc/MakeNotificationseen/"
									+ ((CommentDetails) tempObject)
									.getCommentId() + "/Comment");

					viewClickedPost(tempPost);
				}
			});

		} else if (tempObject instanceof LikeDetails) {
			String path = ((LikeDetails) tempObject).getProfileImagePath();
			String name = ((LikeDetails) tempObject).getUserName();

			holder.createdDate
					.setText(((LikeDetails) tempObject).getCreateDate());

			Picasso.with(mcontext)
					.load("http://service.example/UploadFiles/resized/Thumb/"
							+ path).error(R.drawable.image_break_load).fit()
					.into(holder.image);

			if (!((LikeDetails) tempObject).isSeen()) {
				v.setBackgroundColor(mcontext.getResources().getColor(
						R.color.grey));
			} else {
				v.setBackgroundColor(mcontext.getResources().getColor(
						R.color.white));
			}

			if (((LikeDetails) tempObject).getUserType() == 0) {
				holder.image.setBorderColor(mcontext.getResources().getColor(
						R.color.owner_color));
			} else if (((LikeDetails) tempObject).getUserType() == 1) {
				holder.image.setBorderColor(mcontext.getResources().getColor(
						R.color.vet_color));
			} else {
				holder.image.setBorderColor(mcontext.getResources().getColor(
						R.color.bordercolor));
			}

			final LikeDetails tempPost = (LikeDetails) tempObject;
			holder.notificationtv.setText(Html.fromHtml("<b>" + name
					+ "</b><small> liked your post</small>"));

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((LikeDetails) tempObject).setSeen(true);
					v.setBackgroundColor(mcontext.getResources().getColor(
							R.color.white));
					notifyDataSetChanged();
					new MakeItSeen()
							.execute("https://service.example/NotificationService.svc/MakeNotificationseen/"
									+ ((LikeDetails) tempObject)
											.getLikeId() + "/Like");
					
					viewClickedPost(tempPost);
				}
			});
		}

		return v;
	}

	/**
	 * Sends one authenticated GET on a background thread and reports failure with a toast; the
	 * response body is not parsed, only whether one came back. The constructors taking an item or
	 * view only store it in a field, and the clicks shown use the no-argument one.
	 */
	private class MakeItSeen extends AsyncTask<String, Void, String> {

		private View tempView;
		private Object tempStatue;
		private CommentDetails tempComment;
		private LikeDetails tempLike;
		private FriendRequest tempFriendRequest;
		/**
		 * A weak reference does not stop the row view from being garbage collected while the
		 * request runs.
		 */
		private WeakReference<View> viewCarrier;

		public MakeItSeen() {

		}

		public MakeItSeen(StatusProfileDetails teempStatue) {
			tempStatue = teempStatue;
		}

		public MakeItSeen(FriendRequest teempFriendRequest) {
			tempFriendRequest = teempFriendRequest;
		}

		public MakeItSeen(CommentDetails teempComment) {
			tempComment = teempComment;
		}

		public MakeItSeen(LikeDetails teempLike) {
			tempLike = teempLike;
		}

		public MakeItSeen(View v) {
			tempView = v;
			viewCarrier = new WeakReference<View>(v);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... uri) {

			// A new client is created for each request.
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;

			try {

				HttpGet request = new HttpGet(uri[0]);

				// Basic authentication sends "email:password" in Base64; NO_WRAP keeps line breaks
				// out of the header value, and getBytes uses the platform default charset.
				String temp = userEmail + ":" + userPassword;

				request.addHeader("Authorization", "Basic "
						+ Base64.encodeToString(temp.getBytes(), Base64.NO_WRAP)
								.toString());
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				// Only a 200 status reads the body; any other status closes the content stream and
				// leaves the result null, as does any exception, which is caught and dropped.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					out.close();
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
				}
			} catch (Exception ex) {
			}

			return responseString;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Null covers both a non-200 reply and a thrown exception; a 200 reply with an empty
			// body yields an empty string, so no toast appears.
			if (result == null) {
				Toast.makeText(
						mcontext,
						"Something went wrong, Check your internet connection and try gain later.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Static so it holds no reference to the adapter; getView assigns only photoProgress,
	 * createdDate, r1, imagePost, notificationtv and image.
	 */
	private static class ViewHolder {
		UtilityClass uc;
		private ProgressBar photoProgress;
		TextView messageContent;
		TextView userName;
		public TextView createdDate;
		private RelativeLayout r1;
		private ImageView imagePost;
		CircularImageView profileImage;
		private TextView notificationtv;
		private CircularImageView image;
	}

	/**
	 * The three overloads differ only in which id goes into "PostId": getPostId for likes and
	 * comments, getStatusId for wall posts. Each replaces whatever is in the container
	 * HostActivity.getView() returns and adds the change to the back stack, so Back returns to the
	 * notification list.
	 */
	private void viewClickedPost(LikeDetails tempPost) {
		ViewPostFragment viewpost = new ViewPostFragment();
		Bundle viewpostBundle = new Bundle();
		viewpostBundle.putInt("PostId", tempPost.getPostId());
		viewpost.setArguments(viewpostBundle);
		FragmentManager fragmentManager = ((HostActivity) mcontext)
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(((HostActivity) mcontext).getView(),
				viewpost);
		fragmentTransaction
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.addToBackStack(null);
		// commit schedules the transaction for the main thread instead of running it at once.
		fragmentTransaction.commit();
	}
	
	private void viewClickedPost(StatusProfileDetails tempPost) {
		ViewPostFragment viewpost= new ViewPostFragment();
		Bundle viewpostBundle = new Bundle();
		viewpostBundle.putInt("PostId", tempPost.getStatusId());
		viewpost.setArguments(viewpostBundle);
		FragmentManager fragmentManager = ((HostActivity)mcontext).getSupportFragmentManager();
		 FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		 fragmentTransaction.replace(((HostActivity)mcontext).getView(),viewpost);
		 fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		 fragmentTransaction.addToBackStack( null );
		 fragmentTransaction.commit();
	}
	private void viewClickedPost(CommentDetails tempPost) {
		ViewPostFragment viewpost = new ViewPostFragment();
		Bundle viewpostBundle = new Bundle();
		viewpostBundle.putInt("PostId", tempPost.getPostId());
		viewpost.setArguments(viewpostBundle);
		FragmentManager fragmentManager = ((HostActivity) mcontext)
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(((HostActivity) mcontext).getView(),
				viewpost);
		fragmentTransaction
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	/**
	 * Opens the profile of the other party to the friendship, with "FriendshipStatue" fixed at 1
	 * because these rows are accepted requests.
	 */
	private void openOtherProfile(FriendRequest tempFriend)
	{
		Intent i = new Intent(mcontext, SearchProfileActivity.class);
		// If the request's user id differs from the stored "UserId" (0 when absent), that user is
		// the other party; otherwise the friend id is. Example: stored id 7, request user id 7 and
		// friend id 12 gives OtherUserId 12.
		if(tempFriend.getUserId()!=spref.getInt("UserId", 0))
		{
			i.putExtra("OtherUserId", tempFriend.getUserId());
		}
		else
		{
			i.putExtra("OtherUserId", tempFriend.getFriendId());
		}
		
		i.putExtra("OtherImagePath", tempFriend.getProfileimagepath());
		i.putExtra("OtherCategory", tempFriend.getFriendType());
		i.putExtra("OtherUserName", tempFriend.getFriendName());
		i.putExtra("FriendshipStatue", 1);
		mcontext.startActivity(i);
	}

}
