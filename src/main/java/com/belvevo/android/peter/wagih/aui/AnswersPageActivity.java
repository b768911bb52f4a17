/*
 * Shows one question with its answers and lets the signed-in user post a new answer. onCreate puts
 * the question and its author from the intent extras into a list header, binds an adapter over
 * arrayOfAnswers and starts GetAnswersData. That task fetches the answers with HTTP basic auth
 * built from the stored email and password, then appends the parsed items to the shared list.
 * PostAnswers sends a JSON answer; on success it clears the list and starts a fresh
 * GetAnswersData, so the list is rebuilt rather than duplicated. Both tasks change widgets only in
 * their pre and post steps, which run on the UI thread.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.belvevo.android.peter.wagih.adapters.AnswerListBaseAdapter;
import com.belvevo.android.peter.wagih.classes.AnswerDetails;
import com.belvevo.android.peter.wagih.classes.UtilityClass;
import com.mikhaellopez.circularimageview.CircularImageView;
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

public class AnswersPageActivity extends SherlockFragmentActivity{
	// Answer List
	ArrayList<AnswerDetails> arrayOfAnswers;
	/**
	 * Scratch reference reused while parsing; each loop pass assigns a new object, so the list
	 * entries stay distinct.
	 */
	AnswerDetails tempAnswer;
	private View ll;
	AnswerListBaseAdapter adapter;
	// Widgets.
	private ListView lv_answer;
	private FrameLayout progressFrame;
	EditText answerField;
	private Button postAnswer;
	
	/**
	 * Question whose answers are shown; it is -1 when the extra is absent, and it goes into both
	 * the fetch path and the posted JSON.
	 */
	private int questionId;
	// Shred prefs
	private SharedPreferences spref;
	
	/**
	 * Basic auth credentials are read from preferences once at creation; both default to an empty
	 * string, in which case the header encodes only a colon.
	 */
	private String userEmail;
	private String userPassword;
	
	private int otherId;
	private String otherName;
	/**
	 * Value 0 selects the owner border color and 1 the vet color; any other value, including the
	 * -1 default, selects the kennel color.
	 */
	private int otherUserType;
	private String otherProfileImagPath;
	private boolean startLoading;
	

	private String questionContent;
	private String questionCreateDate;
	
	private TextView textContent;
	private TextView username;
	private CircularImageView profileImage;
	private TextView question_CreateDate ;
	/**
	 * Latest posting task, kept so onDestroy can dismiss its progress dialog; each send replaces
	 * it.
	 */
	private PostAnswers postAnswers;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answers);
		
		ActionBar ABS = getSupportActionBar();
		ABS.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ABS.setCustomView(R.layout.welcome_bar);
		TextView text = (TextView) findViewById(R.id.mytext);
		text.setText("Question");
		
		// Shared Preference
		spref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");

		// Widgets
		lv_answer = (ListView) findViewById(R.id.lv_answers);
		answerField = (EditText) findViewById(R.id.edt_Answer);
		postAnswer = (Button) findViewById(R.id.btn_postAnswer);
		progressFrame = (FrameLayout) findViewById(R.id.frame_progress);

		// Initialize array
		arrayOfAnswers = new ArrayList<AnswerDetails>();
		
		// Get Data from last page.
		Bundle extras = getIntent().getExtras();
		// Without extras the header, adapter, answer fetch and post listener are all skipped, and
		// only the back button is wired.
		if (extras != null) 
		{
			questionId = extras.getInt("QuestionId", -1);
			otherId = extras.getInt("OtherId",-1);
			otherName = extras.getString("OtherName"); 
			otherUserType = extras.getInt("OtherUserType", -1); 
			otherProfileImagPath = extras.getString("OtherUserProfileImagePath"); 
			startLoading = extras.getBoolean("startLoading");
			questionContent = extras.getString("QuestionContent");
			// set the header in lv
			LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			ll = inflater.inflate(R.layout.answer_header, null, false);
			// The header is added before setAdapter below; on older platform versions ListView
			// refuses a header added after an adapter is set.
			lv_answer.addHeaderView(ll);
			// init widget inside ll
			profileImage = (CircularImageView) ll.findViewById(R.id.img_user_profile);
			username = (TextView) ll.findViewById(R.id.tv_question_userName);
			textContent = (TextView) ll.findViewById(R.id.tv_question_text);
			textContent.setText(questionContent);
			username.setText(otherName);
			questionCreateDate = extras.getString("QuestionCreateDate"); 
			question_CreateDate = (TextView) ll.findViewById(R.id.date);
			question_CreateDate.setText(questionCreateDate);
			
			// Set Image into place
			Picasso.with(this) 
							.load("http://api.pet-forum.example/UploadFiles/resized/Thumb/" + otherProfileImagPath)
							.fit()
							.error(R.drawable.image_break_load)
							.into(profileImage);
						
			// If states
					if(otherUserType == 0)
					{
						profileImage.setBorderColor(getResources().getColor(R.color.owner_color));
					}
					else if (otherUserType == 1) 
					{
						profileImage.setBorderColor(getResources().getColor(R.color.vet_color));
					}
					else 
					{
						profileImage.setBorderColor(getResources().getColor(R.color.kennel_color));
					}
					// The adapter holds the same list object that GetAnswersData fills and
					// PostAnswers clears, so notifyDataSetChanged is enough to show each change.
					adapter = new AnswerListBaseAdapter(this,arrayOfAnswers);
					lv_answer.setAdapter(adapter);
					Log.v("QuestionId", String.valueOf(questionId));
				// The question id is appended as the last path segment, e.g. id 42 ends the path
				// with /42.
				new GetAnswersData().execute("https://api.pet-forum.example/DogsTalkService.svc/GetAllAnswersByQuestionId/"+questionId);
				// Post Answer to back end.
				postAnswer.setOnClickListener(new View.OnClickListener() 
				{
					private String text;
	
					@Override
					public void onClick(View v) 
					{
						text = answerField.getText().toString();
						// Only an exactly empty field is skipped; text of spaces alone is still
						// sent as an answer.
						if (!text.equals("")) 
						{
							// The logged path is only diagnostic; the request itself sends user
							// id, question id and text in a JSON body.
							Log.v("AnswerRequest", "https://api.pet-forum.example/DogsTalkService.svc/InsertNewAnswer/" + spref.getInt("UserId", -1)
									+ "/" + questionId
									+ "/" + text);
							postAnswers = new PostAnswers(questionId,text);
							postAnswers.execute("https://api.pet-forum.example/DogsTalkService.svc/InsertNewAnswer");
						}
	
					}
				});
		}

		// Reference back button.
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog of the most recent posting task so it is not left attached to the
		// closing window; earlier tasks are no longer referenced here.
		if (postAnswers != null)
			postAnswers.dialog.dismiss();
		super.onDestroy();
	}

	private class GetAnswersData extends AsyncTask<String, Void, String> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// The progress frame stays visible for the whole fetch and is hidden at the end of
			// onPostExecute on every path.
			progressFrame.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... uri) 
		{
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try 
			{
				// REQUESTING THE ANSWERS FROM SERVER.
				HttpGet request = new HttpGet(uri[0]);
				// The header value is Base64 of email:password with NO_WRAP, because a line break
				// would split the header; getBytes uses the platform default charset.
				String credential = userEmail + ":" + userPassword;
				request.addHeader(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(credential.getBytes(),
										Base64.NO_WRAP)
										.toString());
				response = httpclient.execute(request);
				// Only status 200 yields a body; any other status, or a protocol or IO exception
				// swallowed below, returns null, which onPostExecute reports as a connection
				// problem.
				StatusLine statusLine = response.getStatusLine();
				// CONNECTION OK
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) 
				{
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					out.close();
				}
				// IF FAILED CLOSE CONTENT
				else 
				{
					// The unread response stream is closed so the connection is released.
					response.getEntity().getContent().close();
				}
			} 
			catch (ClientProtocolException e) { } 
			catch (IOException e) {}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			if (result != null) 
			{
				try 
				{
					Log.v("All", result);
					// The body must be a JSON array whose elements each hold Id, UserId, UserName,
					// UserProfilePath, AnswerText, QuestionId, UserType and CreateDate; a missing
					// key throws into the catch below. Parsed answers are appended, never
					// replaced, so any refetch must clear the list first.
					JSONArray jsonarray = new JSONArray(result);
					if (jsonarray.length() != 0) 
					{
						for (int i = 0; i < jsonarray.length(); i++) 
						{
							JSONObject jsonobject = jsonarray.getJSONObject(i);
							Log.v("Answers",jsonobject.toString());
							// Extract data from a JSONObject
							tempAnswer = new AnswerDetails();
							// Image
							String tempPath = jsonobject.getString("UserProfilePath"); 
							tempAnswer.setAnswerId(jsonobject.getInt("Id"));
							tempAnswer.setUserId(jsonobject.getInt("UserId"));
							tempAnswer.setUserName(jsonobject.getString("UserName"));
							tempAnswer.setImageProfilePath(tempPath);
							tempAnswer.setAnswerText(jsonobject.getString("AnswerText"));
							tempAnswer.setQuestionId(jsonobject.getInt("QuestionId"));
							tempAnswer.setUserType(jsonobject.getInt("UserType"));
							tempAnswer.setCreateDate(UtilityClass.createdDate(jsonobject.getString("CreateDate")));
							
							// Add the new answer to the array
							arrayOfAnswers.add(tempAnswer);
						}
					}
					else 
					{
						if(AnswersPageActivity.this != null)
						{
							Toast.makeText(AnswersPageActivity.this, "No Answers to this Question yet.", Toast.LENGTH_LONG).show();
						}
					}
					// An empty array leaves the list unchanged apart from the toast; the list view
					// is re-enabled here after a post disabled it.
					adapter.notifyDataSetChanged();
					lv_answer.setEnabled(true);
				} 
				catch (Exception e) 
				{
					// A parse failure skips notifyDataSetChanged and the re-enabling of the list,
					// while answers parsed before the failing element stay in arrayOfAnswers.
					Log.e("ExceptionInQuestionPage", e.getMessage());
				}
			} 
			else 
			{
				if(AnswersPageActivity.this != null)
				{
					Toast.makeText(AnswersPageActivity.this, "Something went wrong, Check Internet Connection.", Toast.LENGTH_LONG).show();
				}
			}
			progressFrame.setVisibility(View.INVISIBLE);
		}
	}
	private class PostAnswers extends AsyncTask<String, Void, String> 
	{
		/**
		 * Each task creates its own dialog with the activity as context; it is dismissed in
		 * onPostExecute or onDestroy.
		 */
		private ProgressDialog dialog = new ProgressDialog(AnswersPageActivity.this);
		private final JSONObject ob = new JSONObject();
		/**
		 * Builds the request body once. userId comes from preferences and is -1 when none is
		 * stored. Example: user 7 answering question 42 with Yes gives an object with userId 7,
		 * questionId 42 and textAnswer Yes.
		 */
		public PostAnswers(int questionId, String answerText)
		{
			try 
			{
				ob.put("userId", spref.getInt("UserId", -1));
				ob.put("questionId", questionId);
				ob.put("textAnswer", answerText);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			dialog.setMessage("Processing your request... Please wait...");
			dialog.show();
			// The send button and the list stay disabled until onPostExecute, which stops repeat
			// sends while a post is running.
			postAnswer.setEnabled(false);
			lv_answer.setEnabled(false);
		}

		@Override
		protected String doInBackground(String... uri) 
		{
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try 
			{
				// POSTING THE ANSWER TO SERVER.
				HttpPost request = new HttpPost(uri[0]);
				String credential = userEmail + ":" + userPassword;
				request.addHeader(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(credential.getBytes(),
										Base64.NO_WRAP)
										.toString());
				// The body is sent as UTF-8 JSON, so the answer text may contain non-ASCII
				// characters.
				request.addHeader("Content-type","application/json; charset=utf-8");
				Log.v("Object", ob.toString());
				// Generate the new string in JSON
				request.setEntity(new StringEntity(ob.toString(), "UTF-8"));
				// get response.
				response = httpclient.execute(request);
				// Status 200 counts as success even with an empty body, because an empty string is
				// still non-null.
				StatusLine statusLine = response.getStatusLine();

				// CONNECTION OK
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) 
				{
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					Log.v("ResultOK", responseString + " ");
					out.close();
				}
				// IF FAILED CLOSE CONTENT
				else 
				{
					Log.v("ResultError", statusLine.getStatusCode() + " ");
					response.getEntity().getContent().close();
				}
			} 
			catch (ClientProtocolException e) { } 
			catch (IOException e) {}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			// On success the field and the list are cleared before refetching, since
			// GetAnswersData appends; the list view stays disabled until that fetch re-enables it.
			if(result != null)
			{
				answerField.setText("");
				arrayOfAnswers.clear();
				adapter.notifyDataSetChanged();
				new GetAnswersData().execute("https://api.pet-forum.example/DogsTalkService.svc/GetAllAnswersByQuestionId/"+questionId);
			}
			else 
			{
				// On failure the typed answer stays in the field so it can be sent again.
				Toast.makeText(AnswersPageActivity.this, "No Network Connection", Toast.LENGTH_LONG).show();
				lv_answer.setEnabled(true);
			}
			postAnswer.setEnabled(true);
			dialog.dismiss();
		}
	}
}
