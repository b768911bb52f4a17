/*
 * Binds a list of question records to list rows, reusing each inflated row through a holder, and
 * sends taps either to the answers screen or to the author's profile screen. The signed-in user's
 * id, email and password come from default shared preferences. The options button shows only on
 * rows whose author id matches the stored id. Deleting is optimistic: the record is removed from
 * the shared list and the view refreshed before a background request with basic authentication is
 * sent, and the record is put back at its old index unless the reply contains "Done".
 */
package com.belvevo.android.peter.wagih.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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

import com.belvevo.android.peter.wagih.aui.AnswersPageActivity;
import com.belvevo.android.peter.wagih.aui.R;
import com.belvevo.android.peter.wagih.aui.SearchProfileActivity;
import com.belvevo.android.peter.wagih.classes.QuestionDetails;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class QuestionListBaseAdapter extends BaseAdapter{
	/**
	 * Kept by reference, so the caller and this adapter see the same list; getCount and getItem
	 * read it directly and DeletPost removes and reinserts records in it.
	 */
	public ArrayList<QuestionDetails> questionDetailsArray;
	Context mContext;
	static final int PICK_CONTACT_REQUEST = 1;
	SharedPreferences spref;
	/**
	 * Read once in the constructor, so credentials changed in preferences later are not seen by
	 * this adapter.
	 */
	private String userEmail, userPassword;
	//Timer Counter
	private WeakHashMap<TextView, Integer> counterMap = new WeakHashMap<TextView, Integer>();
	private Handler counterHandler = new Handler();
	// Walks the counter entries and reschedules itself every second
	private final Runnable counterTimeTask = new Runnable() {
		public void run() {
			for (Map.Entry<TextView, Integer> entry : counterMap.entrySet()) {
				entry.getKey();
				entry.getValue();
			}
			counterHandler.postDelayed(this, 1000);
		}
	};
	/**
	 * Missing preference keys leave both credentials as empty strings.
	 */
	public QuestionListBaseAdapter(Context cx, ArrayList<QuestionDetails> questionDetailsArray) {
		super();
		mContext = cx;
		this.questionDetailsArray = questionDetailsArray;
		spref = PreferenceManager.getDefaultSharedPreferences(mContext);
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");
	}
	@Override
	public int getCount() {
		return questionDetailsArray.size();
	}

	@Override
	public Object getItem(int position) {
		return questionDetailsArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the index, so after a removal every later row reports a different id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView,final ViewGroup parent) {
		
		View v = convertView;
		final ViewHolder viewHolder;
		// A null convertView means no recycled row exists yet; otherwise the holder stored in the
		// tag is reused and no view lookups are repeated.
		if ( v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.question_item, null);

			viewHolder = new ViewHolder();
			v.setTag(viewHolder);

			viewHolder.tv_name = (TextView) v
					.findViewById(R.id.tv_question_userName);
			viewHolder.tv_statustext = (TextView) v
					.findViewById(R.id.tv_question_text);
			viewHolder.tv_answers = (TextView) v
					.findViewById(R.id.tv_question_answers);
			viewHolder.option = (ImageButton) v
					.findViewById(R.id.question_option);
			viewHolder.tv_NumberOfAnswers = (TextView) v.findViewById(R.id.tv_answers_numbers);
			viewHolder.userImage = (CircularImageView) v.findViewById(R.id.img_user_profile);
			viewHolder.createDate = (TextView) v.findViewById(R.id.date);
			

		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		// The profile listeners use this record captured at bind time, while the question
		// listeners below look up the list by position when the tap happens.
		final QuestionDetails tempQuest = questionDetailsArray.get(position);
		viewHolder.tv_name.setText(questionDetailsArray.get(position)
				.getUserName());
		
		viewHolder.createDate.setText(questionDetailsArray.get(position)
				.getCreatedDate());
		
		// Reset first because a recycled row may still show the button from a row owned by the
		// user.
		viewHolder.option.setVisibility(View.INVISIBLE);
		
		// With no stored UserId the default -1 is compared, so the button stays hidden unless an
		// author id is also -1.
		if(questionDetailsArray.get(position).getUserId() == spref.getInt("UserId", -1)){
			viewHolder.option.setVisibility(View.VISIBLE);
		}
		
		viewHolder.tv_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(mContext, SearchProfileActivity.class);
				i.putExtra("OtherUserId", tempQuest.getUserId());
				i.putExtra("OtherImagePath", tempQuest.getImageProfilePath());
				i.putExtra("OtherCategory", tempQuest.getUserType());
				i.putExtra("OtherUserName", tempQuest.getUserName());
				i.putExtra("FriendshipStatue", tempQuest.getIsFriend());
				mContext.startActivity(i);
			}
		});
		
		String briefText = questionDetailsArray.get(position)
				.getQuestionText();

		// Longer texts keep their first 29 characters plus " ...", so a 40-character question
		// shows as 33 characters; a text of exactly 30 characters is shown whole.
		if (briefText.length() > 30) {
			briefText = briefText.substring(0, 29) + " ...";
		}

		viewHolder.tv_statustext.setText(briefText);

		viewHolder.tv_NumberOfAnswers.setText(String.valueOf(questionDetailsArray.get(position).getNumberOfAnswer()));

		// The question text, the whole row and the answers label each open the same answers screen
		// with the same extras.
		viewHolder.tv_statustext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int QuestionId = questionDetailsArray.get(position)
						.getQuestionId();
				String QuestionContent = questionDetailsArray.get(position)
						.getQuestionText();
				int OtherId = questionDetailsArray.get(position)
						.getUserId();
				String OtherName = questionDetailsArray
						.get(position).getUserName();
				int UserType = questionDetailsArray.get(position)
						.getUserType();
				String QuestionCreateDate = questionDetailsArray.get(position).getCreatedDate();
				String OtherUserProfileImagePath = questionDetailsArray
						.get(position).getImageProfilePath();
				Bundle answer = new Bundle();
				answer.putInt("QuestionId", QuestionId);
				answer.putString("QuestionContent", QuestionContent);
				answer.putInt("OtherId", OtherId);
				answer.putString("OtherName", OtherName);
				answer.putInt("OtherUserType", UserType);
				answer.putString("OtherUserProfileImagePath",
						OtherUserProfileImagePath);
				answer.putString("QuestionCreateDate", QuestionCreateDate);
				// startLoading tells the answers screen whether there are answers to fetch; a
				// count of 0 gives false.
				if (questionDetailsArray.get(position)
						.getNumberOfAnswer() > 0) {
					answer.putBoolean("startLoading", true);
				} else {
					answer.putBoolean("startLoading", false);
				}
				Intent n = new Intent(mContext,
						AnswersPageActivity.class);
				n.putExtras(answer);
				mContext.startActivity(n);

			}
		});
		
		// Re-enabled on every bind because DeletPost disables the row view, and that view can be
		// recycled for another record.
		v.setEnabled(true);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int QuestionId = questionDetailsArray.get(position)
						.getQuestionId();
				String QuestionContent = questionDetailsArray.get(position)
						.getQuestionText();
				int OtherId = questionDetailsArray.get(position)
						.getUserId();
				String OtherName = questionDetailsArray
						.get(position).getUserName();
				int UserType = questionDetailsArray.get(position)
						.getUserType();
				String QuestionCreateDate = questionDetailsArray.get(position).getCreatedDate();
				String OtherUserProfileImagePath = questionDetailsArray
						.get(position).getImageProfilePath();
				Bundle answer = new Bundle();
				answer.putInt("QuestionId", QuestionId);
				answer.putString("QuestionContent", QuestionContent);
				answer.putInt("OtherId", OtherId);
				answer.putString("OtherName", OtherName);
				answer.putInt("OtherUserType", UserType);
				answer.putString("OtherUserProfileImagePath",
						OtherUserProfileImagePath);
				answer.putString("QuestionCreateDate", QuestionCreateDate);
				if (questionDetailsArray.get(position)
						.getNumberOfAnswer() > 0) {
					answer.putBoolean("startLoading", true);
				} else {
					answer.putBoolean("startLoading", false);
				}
				Intent n = new Intent(mContext,
						AnswersPageActivity.class);
				n.putExtras(answer);
				mContext.startActivity(n);
		
			}
		});
		viewHolder.tv_answers.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int QuestionId = questionDetailsArray.get(position)
						.getQuestionId();
				String QuestionContent = questionDetailsArray.get(position)
						.getQuestionText();
				int OtherId = questionDetailsArray.get(position)
						.getUserId();
				String OtherName = questionDetailsArray
						.get(position).getUserName();
				int UserType = questionDetailsArray.get(position)
						.getUserType();
				String QuestionCreateDate = questionDetailsArray.get(position).getCreatedDate();
				String OtherUserProfileImagePath = questionDetailsArray
						.get(position).getImageProfilePath();
				Bundle answer = new Bundle();
				answer.putInt("QuestionId", QuestionId);
				answer.putString("QuestionContent", QuestionContent);
				answer.putInt("OtherId", OtherId);
				answer.putString("OtherName", OtherName);
				answer.putInt("OtherUserType", UserType);
				answer.putString("OtherUserProfileImagePath",
						OtherUserProfileImagePath);
				answer.putString("QuestionCreateDate", QuestionCreateDate);
				if (questionDetailsArray.get(position)
						.getNumberOfAnswer() > 0) {
					answer.putBoolean("startLoading", true);
				} else {
					answer.putBoolean("startLoading", false);
				}
				Intent n = new Intent(mContext,
						AnswersPageActivity.class);
				n.putExtras(answer);
				mContext.startActivity(n);
				
			}
		});

		// The thumbnail URL is the fixed base plus the record's image path; fit() sizes the image
		// to the view and the error drawable is shown if loading fails.
		Picasso.with(mContext).load("http://forum-service.example/UploadFiles/resized/Thumb/" + questionDetailsArray.get(position).getImageProfilePath())
		.fit()
		.error(R.drawable.image_break_load)
		.into(viewHolder.userImage);

		viewHolder.userImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(mContext, SearchProfileActivity.class);
				i.putExtra("OtherUserId", tempQuest.getUserId());
				i.putExtra("OtherImagePath", tempQuest.getImageProfilePath());
				i.putExtra("OtherCategory", tempQuest.getUserType());
				i.putExtra("OtherUserName", tempQuest.getUserName());
				i.putExtra("FriendshipStatue", tempQuest.getIsFriend());
				mContext.startActivity(i);
			}
		});

		// Author type 0 and 1 get their own border colours; any other value, negative ones
		// included, gets the kennel colour.
		if (questionDetailsArray.get(position).getUserType() == 0) {
			viewHolder.userImage.setBorderColor(mContext.getResources().getColor(R.color.owner_color));
		} else if (questionDetailsArray.get(position).getUserType() == 1) {
			viewHolder.userImage.setBorderColor(mContext.getResources().getColor(R.color.vet_color));
		} else {
			viewHolder.userImage.setBorderColor(mContext.getResources().getColor(R.color.kennel_color));
		}
		
		// Final copies let the anonymous listener below reach the row view and its holder.
		final View selectedView = v;
		final ViewHolder holder = viewHolder;
		viewHolder.option.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Creating the instance of PopupMenu
            	
                PopupMenu popup = new PopupMenu(mContext, holder.option);
                //Inflating the Popup using xml file
                popup.getMenuInflater()
                        .inflate(R.menu.question_option, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                        case R.id.delete_question:
                        	// The delete request needs the row view to disable, the shared list to
                        	// edit and the position to restore, so all three go to the task along
                        	// with the question id in the URL.
                        	new DeletPost(selectedView,questionDetailsArray,position).execute("https://forum-service.example/Service.svc/DeleteQuestion/" + questionDetailsArray.get(position).getQuestionId());
                        	break;
                        }
                        // Returning true marks every menu click as handled, including items other
                        // than delete.
                        return true;
                    }
                });

                popup.show();//showing popup menu
            }

        });
		return v;
	}
	
	/**
	 * Caches the child views of one row so getView does not search the layout again on reuse.
	 */
	private static class ViewHolder {
		public TextView tv_name;
		public TextView tv_statustext;
		public TextView tv_answers;
		public ImageButton option;
		public TextView tv_NumberOfAnswers;
		public CircularImageView userImage;
		public TextView createDate;
	}
	
	/**
	 * Fetches a text body from a URL off the main thread and puts it into a TextView if that view
	 * still exists.
	 */
	class WorkerTask extends AsyncTask<String, Void, String> {
		private final WeakReference<TextView> commentsViewReference;

		public WorkerTask(TextView commentsView) {
			// Use a WeakReference to ensure the TextView can be garbage
			// collected
			commentsViewReference = new WeakReference<TextView>(commentsView);
		}

		// Download text in background
		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			String responsestring = null;
			try {
				// Only the first URI argument is used.
				HttpResponse response = httpclient.execute(new HttpGet(uri[0]));
				StatusLine statusLine = response.getStatusLine();
				// Any status other than 200 leaves the result null, and any exception is swallowed
				// with the same null result.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responsestring = out.toString();
					out.close();
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
				}

			} catch (Exception e) {
			}
			return responsestring;
		}

		@SuppressWarnings("deprecation")
		// Once the text is downloaded, shows it in the TextView
		@Override
		protected void onPostExecute(String number) {
			// A cancelled task still reaches here; setting the result to null keeps the view
			// unchanged.
			if (isCancelled()) {
				number = null;
			}

			if (commentsViewReference != null && number != null) {
				final TextView tv_number = commentsViewReference.get();
				if (tv_number != null) {
					tv_number.setText(number);
				}
			}
		}
	}
	/**
	 * Deletes one question on the server after removing it from the list at once, and reinserts it
	 * if the server does not confirm.
	 */
	private class DeletPost extends AsyncTask<String, Void, String> {
		private final WeakReference<View> itemview;
		private ArrayList<QuestionDetails> statusArray;
		private int position;
		private QuestionDetails theRemovedPost;
		
		public DeletPost(View item,ArrayList<QuestionDetails> questionDetailsArray,int position) {
			// Use a WeakReference to ensure the View can be garbage
			// collected
			itemview = new WeakReference<View>(item);
			statusArray = questionDetailsArray;
			this.position = position;
			// Taken before onPreExecute removes it, so the same object can be reinserted on
			// failure.
			theRemovedPost = statusArray.get(position);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the main thread before doInBackground, so the list edit and
			// refresh happen before any network work starts.
			itemview.get().setEnabled(false);
			statusArray.remove(position);
			notifyDataSetChanged();
		}

		// Send the delete request in background
		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			String responseString = null;
			try {
				HttpGet request = new HttpGet(uri[0]);
				// Credentials are sent as "email:password" in Base64; NO_WRAP keeps the encoded
				// value on one line, as a header value needs.
				String credentials = userEmail + ":" + userPassword;
				request.addHeader(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(credentials.getBytes(),
										Base64.NO_WRAP).toString());
				// Same status handling as WorkerTask: a non-200 status or any exception returns
				// null, which onPostExecute treats as failure.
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

		// Puts the question back into the list when the delete failed
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Success needs a non-null reply containing "Done", and the toast then shows the
			// server's reply text as is.
			if (result != null && result.contains("Done")) {
				Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext,
						"Can't be deleted right now!", Toast.LENGTH_SHORT)
						.show();
				// Reinserts at the original index and refreshes the view, so the question appears
				// again where it was.
				statusArray.add(position, theRemovedPost);
				notifyDataSetChanged();
			}
		}
	}
}
