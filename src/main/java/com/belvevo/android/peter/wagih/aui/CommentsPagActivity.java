/*
 * Shows one status post and its comments. The post's author, text, date and optional image come
 * from the launching intent's extras and fill a list header. The comments come from a background
 * GET that sends Basic credentials from default preferences and parses a JSON array into
 * CommentDetails rows. A background POST sends new comment text and then clears and reloads the
 * list. When the shown comment count differs from the count the caller passed in, the intent is
 * returned as RESULT_OK with the new count and the post id.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.belvevo.android.peter.wagih.adapters.CommentListBaseAdapter;
import com.belvevo.android.peter.wagih.classes.CommentDetails;
import com.belvevo.android.peter.wagih.classes.UtilityClass;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsPagActivity extends SherlockFragmentActivity {

	ListView lv_comments;
	Button postAcomment ;
	SharedPreferences spref ;
	/**
	 * Read from preferences with -1 as the default when no user is stored.
	 */
	private int userId ; 
	private String userEmail ; 
	private String userPassword ;
	CommentDetails temp ;
	ArrayList <CommentDetails> commentDetailsArray ;
	EditText insetedNewComments ;
	CommentListBaseAdapter adapter ;
	private ImageButton postImage ;
	/**
	 * Count supplied by the caller as "NoOfComments" (0 if missing). Comparing it with the adapter
	 * count decides whether a result is sent back.
	 */
	private int originalCommentsNo ;
	/**
	 * String form of the integer extra "StatusId". It is turned back into an Integer for the
	 * result extras. It stays null when the activity starts without extras.
	 */
	private String postId ;
	private CircularImageView userImage ;
	private TextView userName ;
	private TextView textPost ;
	private int otherId ; 
	private int otherType ; 
	private String otherUserName ; 
	private String otherProfileImagePath ;
	private String statusImagePath ;
	private String statusCoantent ;
	private TextView tv_create_date ;
	private String statusCreateDate ;
	private FrameLayout frameProgress ;
	private View ll ; 
	/**
	 * Holds only the first load task. The reload after a post is not stored here, so the FINISHED
	 * checks only look at the first load.
	 */
	private AsyncTask<String, Void, String> getComments;
	/**
	 * Latest post task, kept so onDestroy can dismiss its progress dialog.
	 */
	private UploadCommentData uploadComment;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments);
		ActionBar ABS = getSupportActionBar();
		ABS.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ABS.setCustomView(R.layout.welcome_bar);	
		((TextView) findViewById(R.id.mytext)).setText("Comments");
		// Both background tasks build their Basic Authorization header from these credentials. If
		// nothing is stored, the encoded value is just ":".
		spref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
		userId = spref.getInt("UserId", -1);
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword","");
		
		Bundle extras = getIntent().getExtras() ;
		commentDetailsArray = new ArrayList<CommentDetails>();
		lv_comments = (ListView) findViewById(R.id.lv_comments);
		frameProgress = (FrameLayout) findViewById(R.id.frame_progress);
		
		// The overlay stays hidden until GetCommentssData.onPreExecute shows it.
		frameProgress.setVisibility(FrameLayout.INVISIBLE);
		if (extras != null) {
			
			postId = String.valueOf(extras.getInt("StatusId"));;
			
			LayoutInflater li = (LayoutInflater)   
					getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			// Inflated with no parent and added as a header before setAdapter below, which older
			// ListView versions require.
			ll = li.inflate(R.layout.comment_header, null, false); 
			lv_comments.addHeaderView(ll);
			 
			otherId  = extras.getInt("OtherId") ;
			otherType = extras.getInt("OtherType");
			otherUserName = extras.getString("OtherUserName");
			otherProfileImagePath = extras.getString("OtherProfileImagePath");
			statusImagePath = extras.getString("StatusImagePath");
			statusCoantent = extras.getString("StatusContent");
			statusCreateDate = extras.getString("StatusCreateDate");
			tv_create_date = (TextView) ll.findViewById(R.id.date);
			tv_create_date.setText(statusCreateDate);
			originalCommentsNo = extras.getInt("NoOfComments");
			
			final ProgressBar pb1 = (ProgressBar) ll.findViewById(R.id.profileimageprogressBar);
			final ProgressBar pb2 = (ProgressBar) ll.findViewById(R.id.progressBar1);
			// The spinners and the status image start hidden and become visible only when
			// "HaveImage" is true.
			pb1.setVisibility(View.GONE);
			pb2.setVisibility(View.GONE);
			final ImageButton imagestatus = (ImageButton)ll.findViewById(R.id.imgv_Status_profile);
			imagestatus.setVisibility(View.GONE);
			if(extras.getBoolean("HaveImage")){
				// The image URL uses the extra "StatuImage", not the "StatusImagePath" value read
				// above.
				String statuImagePath = extras.getString("StatuImage") ; 
				imagestatus.setVisibility(View.VISIBLE);
				pb2.setVisibility(View.VISIBLE);
				// Both callbacks hide pb2, so the spinner stops whether the load succeeds or falls
				// back to the error drawable.
				Picasso.with(this).load("http://service.example/UploadFiles/resized/BigImage/"+statuImagePath).error(R.drawable.image_break_load).into(imagestatus, new Callback() {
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

			
			userImage = (CircularImageView) ll.findViewById(R.id.img_profilepicpost); 
			// Same view id as imagestatus, so both fields point at the same button.
			postImage = (ImageButton) ll.findViewById(R.id.imgv_Status_profile); 
			userName = (TextView) ll.findViewById(R.id.tv_Status_user_name2);
			textPost = (TextView) ll.findViewById(R.id.tv_Status_profile2);
	
			userName.setText(otherUserName) ;
			if (extras.getBoolean("HaveFriend")) {
				String friendname = extras.getString("FriendName") ;
				// Adds a right-pointing triangle and the friend's name after the author, for
				// example "A ► B".
				userName.append(" \u25BA "+friendname);
			}
			textPost.setText(statusCoantent);
			// fit() scales the thumbnail to the view's size. The border colour is chosen by
			// otherType: 0 for owner, 1 for vet, any other value for kennel.
			Picasso.with(this).load("http://service.example/UploadFiles/resized/Thumb/"+otherProfileImagePath).fit().error(R.drawable.image_break_load).into(userImage);


			if (otherType == 0) {
				userImage.setBorderColor(getResources().getColor(
						R.color.owner_color));
			} else if (otherType == 1) {
				userImage.setBorderColor(getResources().getColor(
						R.color.vet_color));
			} else {
				userImage.setBorderColor(getResources().getColor(
						R.color.kennel_color));
			}
			
			
		}
		
		insetedNewComments = (EditText) findViewById(R.id.edt_newcomment);
		postAcomment = (Button) findViewById(R.id.btn_postcomment); // posts the text entered in insetedNewComments to the server
		 
		postAcomment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only empty text is skipped, so whitespace-only text is still posted.
				if (!insetedNewComments.getText().toString().isEmpty()) {
					// A new task is made on each click because an AsyncTask can run only once. Its
					// onPreExecute disables the button so posts do not overlap.
					uploadComment = new UploadCommentData(insetedNewComments.getText().toString(),postId);
					uploadComment.execute("https://service.example/DogsTalkService.svc/InsertNewComment");
				}

			}
		});

		 adapter = new CommentListBaseAdapter(this, commentDetailsArray);
 
        
        lv_comments.setAdapter(adapter);
        // Starts only after the adapter is attached, so notifyDataSetChanged in onPostExecute
        // updates this list.
        getComments = new GetCommentssData().execute("https://service.example/DogsTalkService.svc/GetAllCommentsByPostId/"+postId);
       
	ImageButton btn_back = (ImageButton)this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {


			public void onClick(View v) {
				// Goes through onBackPressed so the result intent is prepared before closing.
				onBackPressed();
				finish();

			}
		});

	}
	@Override
	public void onBackPressed() {
 // A result is set only after the first load has finished and the count has changed. For example,
 // opened with 3 comments, then one posted and reloaded: the adapter count is 4, so RESULT_OK
 // carries adapterCount 4 and the post id.
 if(getComments!=null && getComments.getStatus()==AsyncTask.Status.FINISHED&&adapter.getCount()!=originalCommentsNo){
		 Intent b = getIntent() ;
		 b.putExtra("adapterCount", adapter.getCount());
		 b.putExtra("postid", Integer.valueOf(postId));
		 setResult(Activity.RESULT_OK, b);
		 Log.e("CommentActivity", "Closing");

	}
		 super.onBackPressed();
		 finish();

	}
@Override
public void onDestroy() {
	 // Repeats the result check for closes that bypass onBackPressed.
	 if(getComments!=null && getComments.getStatus()==AsyncTask.Status.FINISHED&&adapter.getCount()!=originalCommentsNo){
		 Intent b = getIntent() ;
		 b.putExtra("adapterCount", adapter.getCount());
		 b.putExtra("postid", Integer.valueOf(postId));
		 setResult(Activity.RESULT_OK, b);
	}
	// Dismisses the dialog of the last post task so it does not outlive the activity.
	if (uploadComment != null)
		uploadComment.d.dismiss();
	super.onDestroy();
}
	private class GetCommentssData extends
			AsyncTask<String, Void, String> {
		// filled in the background, handed to the list on the UI thread
		private final ArrayList<CommentDetails> loaded = new ArrayList<CommentDetails>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			frameProgress.setVisibility(FrameLayout.VISIBLE);
		}
		

		@Override
		protected String doInBackground(String... uri) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;

			try {

				HttpGet request = new HttpGet(uri[0]);

				// "email:password" is Base64-encoded with NO_WRAP, so the header value contains no
				// line break.
				String creds = userEmail + ":" + userPassword;
				request.addHeader("Authorization",
						"Basic "
								+ Base64.encodeToString(creds.getBytes(),
										Base64.NO_WRAP).toString());

				response = httpclient.execute(request);
				
				StatusLine statusLine = response.getStatusLine();
				// Any status other than 200 closes the body stream and leaves the result null,
				// which shows the network toast.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {

					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					out.close();

					if (responseString != null) {
						
						// The body must be a JSON array. If parsing fails partway, responseString
						// is already set, so onPostExecute still adds the entries parsed before
						// the failure.
						JSONArray jsonarray = new JSONArray(responseString);
						for(int i =0;i<jsonarray.length();i++){
							temp=new CommentDetails();
							JSONObject jsonobject = jsonarray.getJSONObject(i);

							String path = null;
							String comm = null;
							 // UserPicPath and CommentText are optional; a missing key leaves the
							 // value null.
							 try {
								 path  = jsonobject.getString("UserPicPath");
									} catch (Exception e) {
									}
							
							 try {
								 comm  = jsonobject.getString("CommentText");
									} catch (Exception e) {
									}
							 // The match is case-sensitive, so "x.PNG" is kept but "x.png" is
							 // dropped and the row gets no picture path.
							 if (path!=null && path!="" &&(path.contains(".JPEG")||path.contains(".PNG"))) {
								 temp.setProfileImagePath(path);

							}
							 

							if (comm!=null && comm!="") {
								  temp.setCommentText(comm);

							}
							
							
							  // These keys are required. A missing key throws, which ends the loop
							  // and is caught by the outer handler.
							  temp.setCommentId(jsonobject.getInt("Id"));
							  temp.setUserName(jsonobject.getString("UserName"));
							  temp.setUserType(jsonobject.getInt("UserType"));
							  temp.setPostId(jsonobject.getInt("PostId"));
							  temp.setUserId(jsonobject.getInt("UserId"));
							  
							  String dateStr  = jsonobject.getString("createDate");
							  // The raw "createDate" string is reformatted by
							  // UtilityClass.createdDate before it is stored.
							  dateStr = UtilityClass.createdDate(dateStr);
							  temp.setcreateDate(dateStr);
							  loaded.add(temp);
							
						}
						
						return responseString;
					}
					
					
				} else {
					response.getEntity().getContent().close();
				}
			} catch (Exception e) {
			}
			
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) { // the line after getting responsed from the server
			super.onPostExecute(result);

			if(result!=null){
				// Rows are appended, so a reload relies on the post task clearing the list first.
				commentDetailsArray.addAll(loaded);

				// Reports a result as soon as the server has more comments than the caller knew
				// about.
				if(commentDetailsArray.size()>originalCommentsNo){
				 Intent b = getIntent() ;
				 b.putExtra("adapterCount", adapter.getCount());
				 b.putExtra("postid", Integer.valueOf(postId));
				 setResult(Activity.RESULT_OK, b);
						
				}
				if(adapter!=null)
			adapter.notifyDataSetChanged();
			// An empty result is still a success; it only triggers the "no comments" toast.
			if (commentDetailsArray.size()==0) {
				Toast.makeText(getApplicationContext(),"No Comments to this post yet.",Toast.LENGTH_LONG).show();
			} 
			}
			else
				Toast.makeText(getApplicationContext(),"No Network Avilable.",Toast.LENGTH_LONG).show();
			// The overlay is hidden in both the success and the failure branch.
			frameProgress.setVisibility(FrameLayout.INVISIBLE);
		
		}

	}

	private class UploadCommentData extends
			AsyncTask<String, String, String> {

		/**
		 * Created along with the task on the activity's context and shown in onPreExecute.
		 */
		ProgressDialog d = new ProgressDialog(CommentsPagActivity.this); // to display progress dialog while connecting to server
 		private final JSONObject ob = new JSONObject();

		/**
		 * The JSON body carries the text, the post id as a string and the stored user id (-1 if
		 * absent). A JSONException is only printed, so the body can be missing keys.
		 */
		public UploadCommentData(String string , String postId) {
			try {
				 ob.put("textComment", string);
				 ob.put("PostID", postId);
				 ob.put("userId", spref.getInt("UserId", -1));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		
		@Override
		protected void onPreExecute() {
			// Stays disabled until onPostExecute re-enables it, whatever the outcome.
			postAcomment.setEnabled(false); // disable the button while the comment is being posted
			d.setMessage("Posting your comment please wait ...");
			d.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... uri) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;

			try {
 				HttpPost request = new HttpPost(uri[0]); // want to upload to this URI
 				
				String creds = userEmail + ":" + userPassword;
				request.addHeader("Authorization",
						"Basic "
								+ Base64.encodeToString(creds.getBytes(),
										Base64.NO_WRAP).toString());

				// The declared UTF-8 matches the StringEntity encoding on the next line.
				request.addHeader("Content-type", "application/json; charset=utf-8");
				StringEntity se = new StringEntity(ob.toString(), "UTF-8");
				request.setEntity(se);
				 
				response = httpclient.execute(request); // connecting;
				StatusLine statusLine = response.getStatusLine();
				// Only status 200 counts as success. Any body, even an empty one, is non-null and
				// takes the success path.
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
		protected void onPostExecute(String result) { // the line after getting responsed from the server
			super.onPostExecute(result);

			if(result!=null){
				insetedNewComments.setText("");
				try {
					// Compared before the list is cleared, so the count is still the old list's
					// size.
					if(adapter.getCount()!=originalCommentsNo){
						 Intent b = getIntent() ;
						 b.putExtra("adapterCount", adapter.getCount());
						 b.putExtra("postid", Integer.valueOf(postId));
						 setResult(Activity.RESULT_OK, b);
								
						}
					
				if (getApplicationContext()!= null) {
				Toast.makeText(getApplicationContext(), "Comment Uploaded", Toast.LENGTH_LONG).show();
				}
				// The list is cleared and reloaded from the server instead of adding the new
				// comment locally, so each row shows the server's id and date.
				commentDetailsArray.clear();
				if(adapter!=null)
				adapter.notifyDataSetChanged();
				new GetCommentssData().execute("https://service.example/DogsTalkService.svc/GetAllCommentsByPostId/"+postId);
					
				} catch (Exception e) {
					Log.e("ResposeUploadError",(e.getMessage()==null)?"SD Card failed":e.getMessage());
				}
			}
			else 
				if (getApplicationContext()!= null) 
					Toast.makeText(getApplicationContext(), "Failed to Comment, Check Internet Connection and try again.", Toast.LENGTH_LONG).show();
			// The button is re-enabled and the dialog dismissed on both success and failure.
			postAcomment.setEnabled(true);
			d.dismiss();
		}
	}
	final static int PICK_CONTACT_REQUEST = 1;   // The request code
}
