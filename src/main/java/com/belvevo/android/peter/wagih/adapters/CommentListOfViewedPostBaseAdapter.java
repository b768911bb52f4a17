/*
 * Binds a list of CommentDetails to comment rows. Each row shows the author name, the comment
 * text, the creation date and a circular avatar loaded by Picasso, with a border colour chosen by
 * user type. The options button appears only on rows whose user id matches the "UserId" stored in
 * default shared preferences. Its popup either opens EditCommentPageFragment with the comment's id
 * and text, or starts a DeletPost task. DeletPost removes the row at once, sends an authenticated
 * GET to the delete endpoint, and puts the comment back at its old index if the reply does not
 * contain "Done".
 */
package com.belvevo.android.peter.wagih.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.belvevo.android.peter.wagih.aui.EditCommentPageFragment;
import com.belvevo.android.peter.wagih.aui.R;
import com.belvevo.android.peter.wagih.classes.CommentDetails;
import com.mikhaellopez.circularimageview.CircularImageView;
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

public class CommentListOfViewedPostBaseAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * The caller's own list is stored, not a copy, so the removals and reinsertions DeletPost
	 * makes also show in the caller's list.
	 */
	ArrayList<CommentDetails> commentDetailsArray;
	
	/**
	 * Read in the constructor for the credentials and again on every getView call for the "UserId"
	 * comparison.
	 */
	private SharedPreferences spref;
	/**
	 * Both credentials are read once at construction and used by DeletPost to build the
	 * Authorization header, so later preference changes need a new adapter.
	 */
	private String userEmail;
	private String userPassword;

	@Override
	public int getCount() {
		return commentDetailsArray.size();
	}

	@Override
	public Object getItem(int position) {

		return commentDetailsArray.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The row index doubles as the id, so ids shift after DeletPost removes an item.
		return position;
	}

	/**
	 * Caches a row's child views on the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView tv_name;
		TextView tv_statustext;
		TextView createdDate;
		CircularImageView profileImage;
		ImageButton option;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final View v;
		// Only a missing convertView leads to inflation, with a null parent. A recycled row
		// already carries the ViewHolder set in this branch as its tag.
		if (convertView == null) {
			v = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_comment, null);

			viewHolder = new ViewHolder();
			v.setTag(viewHolder);
			viewHolder.tv_name = (TextView) v
					.findViewById(R.id.tv_Comment_userName);
			viewHolder.tv_statustext = (TextView) v
					.findViewById(R.id.tv_Comment_text);
			viewHolder.profileImage = (CircularImageView) v
					.findViewById(R.id.img_userprofile);
			viewHolder.option = (ImageButton) v.findViewById(R.id.btn_comment_option);
			viewHolder.createdDate = (TextView) v.findViewById(R.id.date);
		} else {
			v = convertView;
			viewHolder = (ViewHolder) v.getTag();
		}

		// Every field is rebound on each call because a recycled row still shows its previous
		// item's data.
		viewHolder.tv_name.setText(commentDetailsArray.get(position)
				.getUserName());
		viewHolder.tv_statustext.setText(commentDetailsArray.get(position)
				.getCommentText());
		viewHolder.createdDate.setText(commentDetailsArray.get(position)
				.getcreateDate());

		// The avatar URL is the fixed thumbnail base plus the item's image path. If loading fails,
		// Picasso shows image_break_load instead.
		Picasso.with(mContext)
		.load("http://api.example/UploadFiles/resized/Thumb/"
				+ commentDetailsArray.get(position).getProfileImagePath())
		.fit()
		.error(R.drawable.image_break_load)
		.into(viewHolder.profileImage);

		// border colour by user type: 0 owner, 1 vet, otherwise kennel
		 if (commentDetailsArray.get(position).getUserType() == 0) {
			   viewHolder.profileImage.setBorderColor(v.getResources().getColor(R.color.owner_color));
		   } else if(commentDetailsArray.get(position).getUserType() == 1) {
			   viewHolder.profileImage.setBorderColor(v.getResources().getColor(R.color.vet_color));
		   }
		   else {
			   viewHolder.profileImage.setBorderColor(v.getResources().getColor(R.color.kennel_color));
		   }
		 
		 // Final copy of the row so the delete task can disable it.
		 final View selectedView = v;
		 // Visibility is set in both branches because a recycled row may keep the state left by
		 // another comment. Example: with a stored UserId of 7, a comment by user 7 shows the
		 // button, while a comment by user 3 hides it, and so does any comment when no id is
		 // stored and -1 is read.
		 if(commentDetailsArray.get(position).getUserId() != spref.getInt("UserId", -1)) {
			 viewHolder.option.setVisibility(View.GONE);
		 } else {
			 viewHolder.option.setVisibility(View.VISIBLE);
		 }
		 final ViewHolder holder = viewHolder;
		 // Each bind sets a new listener that replaces the previous one, so the menu acts on the
		 // position given to this call.
		 viewHolder.option.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {                       
		            PopupMenu popup = new PopupMenu(mContext, holder.option);
		            //Inflating the Popup using xml file
		            popup.getMenuInflater().inflate(R.menu.comment_option, popup.getMenu());
		            //registering popup with OnMenuItemClickListener
		            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
		                 public boolean onMenuItemClick(MenuItem item) {
		                    switch(item.getItemId()) {
							case R.id.edit_comment:
								EditCommentPageFragment d = new EditCommentPageFragment();
		        				// The context is cast to SherlockFragmentActivity, so editing
		        				// requires the adapter to be built with such an activity.
		        				FragmentManager fragmentManager = ((SherlockFragmentActivity) mContext).getSupportFragmentManager();
		        				Bundle b = new Bundle();
		        				// The edit dialog receives the comment id and its current text
		        				// through the arguments bundle.
		        				b.putInt("CommentId",commentDetailsArray.get(position).getCommentId());
		        				b.putString("CommentText",commentDetailsArray.get(position).getCommentText());
		        				d.setArguments(b);
		        				d.show(fragmentManager, "EditCommentFragment");
								break;
							case R.id.delete_comment:
								// The task gets the shared list and this position. The delete URL
								// ends with the comment id.
								DeletPost delete= new DeletPost(selectedView,commentDetailsArray,position) ;
								delete.execute("https://api.example/Service.svc/DeleteComment/" + commentDetailsArray.get(position).getCommentId());
								break;

							default:
								break;
							}
		                    // Returns true for every menu item, marking the click as handled.
		                    return true;
		                }
		            });

		            popup.show(); //showing popup menu
		        }
		    });
		return v;
	}

	/**
	 * Keeps the context for inflation, Picasso and toasts, and loads the default shared
	 * preferences once.
	 */
	public CommentListOfViewedPostBaseAdapter(Context cx,
			ArrayList<CommentDetails> commentDetailsArray) {
		mContext = cx;
		this.commentDetailsArray = commentDetailsArray;
		spref = PreferenceManager.getDefaultSharedPreferences(mContext);
		userEmail = spref.getString("UserMail","");
		userPassword = spref.getString("UserPassword","");	}
	
	/**
	 * Deletes one comment optimistically. onPreExecute runs on the UI thread and removes the item
	 * before the request. doInBackground performs the request off the UI thread. onPostExecute
	 * reports the result and restores the item on failure.
	 */
	private class DeletPost extends AsyncTask<String, Void, String> {

		private CommentDetails theRemovedPost;
		private final WeakReference<View> itemview;
		private ArrayList<CommentDetails> statusArray;
		private int position;

		public DeletPost(View item, ArrayList<CommentDetails> commentDetailsArray,
				int position) {
			this.itemview = new WeakReference<View>(item);
			this.statusArray = commentDetailsArray;
			this.position = position;
			// The item is saved here, before onPreExecute removes it, so it can be reinserted at
			// the same index.
			this.theRemovedPost = statusArray.get(position);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disables the row view, then removes the entry and calls the enclosing adapter's
			// notifyDataSetChanged so the list redraws without it.
			this.itemview.get().setEnabled(false);
			statusArray.remove(position);
			notifyDataSetChanged();
		}

		@Override
		protected String doInBackground(String... uri) {
			// Any exception, or any status other than 200, leaves responseString null, and
			// onPostExecute treats that as failure.
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
			    HttpGet request = new HttpGet(uri[0]);
			    // Builds an HTTP Basic credential from "email:password", Base64-encoded with
			    // NO_WRAP so no line break ends up in the header.
			    String userdata = userEmail + ":" + userPassword;
			    request.addHeader("Authorization",	"Basic " + Base64.encodeToString(userdata.getBytes(), Base64.NO_WRAP).toString());
			    response = httpclient.execute(request);
			    StatusLine statusLine = response.getStatusLine();
			    
			    
			    // On a 200 status the whole body is copied into a string using the default
			    // charset. Otherwise the content stream is closed to release the connection.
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
			    
			    }
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Success needs a non-null body containing "Done", and that body is shown as the
			// toast. For example, a 200 reply without "Done" counts as failure, and the comment
			// returns at its former index.
			if (result != null && result.contains("Done")) {
				Toast.makeText(mContext, result,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "Can't be deleted right now!",
						Toast.LENGTH_SHORT).show();
				statusArray.add(position, theRemovedPost);
				notifyDataSetChanged();
			}

		}
	}

}
