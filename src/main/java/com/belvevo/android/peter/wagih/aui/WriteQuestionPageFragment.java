/*
 * Shows a question-writing screen and posts the typed question as JSON to a remote service.
 * onCreateView reads the stored user email, password, id, category and picture path from the
 * default shared preferences, then wires the post and close buttons. A post tap starts the inner
 * AsyncTask, which blocks the UI with a progress dialog, sends an HTTP POST with Basic
 * authentication in the background, then reports the outcome and dismisses the fragment on the
 * main thread. The host activity must implement EndingPostProcess; a successful post calls
 * processComplete(true), and the dismissal that follows reaches onDestroy, which calls it again.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteQuestionPageFragment extends DialogFragment {
	private int Category;
	private Drawable menues;
	private View rootView;
	private View oldView;
	private TextView textName,questionText;
	private Menu optionMenu;
	private String userEmail,  userPassword;
	private Button postQuestion;
	private int userId;
	private SharedPreferences spref;
	private String userpic;
	private ImageButton closeButton;
	/**
	 * Assigned in onAttach and used by onDestroy and by the upload task, so it is only usable once
	 * the fragment is attached.
	 */
	private EndingPostProcess processEnd;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.write_new_question_fragment_layout, container, false);
		
		// getDialog() is null when the fragment is added through a plain transaction rather than
		// shown as a dialog; the title feature has to be requested before the dialog content is
		// set, which is why it happens here.
		if (getDialog() != null)
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		spref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");
		// Stays -1 when no id was stored, and that value is sent unchanged in the request body.
		userId = spref.getInt("UserId", -1);
		userpic = spref.getString("ProfileImagePath", "");
		// With no stored category the default 0 selects the owner border colour below.
		Category = spref.getInt("Category", 0);

		questionText = (TextView)rootView.findViewById(R.id.edt_questions);	
		postQuestion = (Button)rootView.findViewById(R.id.btn_postquestion);
		postQuestion.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Only an exactly empty field is skipped; text made only of spaces is still
				// posted.
				if(!questionText.getText().toString().equals(""))
				{
					// A new task is built on each tap because an AsyncTask instance can be
					// executed only once; onPreExecute disables the button so a second tap cannot
					// start a parallel upload.
					postQuestion pq = new postQuestion(questionText.getText().toString());
						
					pq.execute("https://app.example/Service.svc/InsertNewQuestion");
				}
			}
		});
		closeButton = (ImageButton)rootView.findViewById(R.id.imgbtn_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Removing the fragment leads to onDestroy, which notifies the host through
				// processComplete(true) even though nothing was posted.
				getActivity().getSupportFragmentManager()
				.beginTransaction().remove(WriteQuestionPageFragment.this)
				.commit();
			}
		});
		
		
		CircularImageView myImage=(CircularImageView)rootView.findViewById(R.id.img_profilepic);
		// Border color by user category: 0 owner, 1 vet, otherwise kennel
		if(Category == 0)
			myImage.setBorderColor(getResources().getColor(R.color.owner_color));
		else if(Category == 1)
			myImage.setBorderColor(getResources().getColor(R.color.vet_color));
		else
			myImage.setBorderColor(getResources().getColor(R.color.kennel_color));
	
		// If the image fails to load, Picasso shows image_break_load in the circular view instead.
		Picasso.with(getActivity()).load("http://app.example/UploadFiles/resized/Thumb/" + spref.getString("ProfileImagePath", "")).error(R.drawable.image_break_load).into(myImage);
			
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	    	// A host that does not implement EndingPostProcess fails here at attach time rather
	    	// than later at the first callback.
	    	processEnd = (EndingPostProcess) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implement OnArticleSelectedListener");
	    }
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Runs on every destruction, whether the user posted, closed the screen or the upload
		// failed.
		processEnd.processComplete(true);
	}
	public interface EndingPostProcess
	{;
		public void processComplete(boolean completed);
	}
	

	/**
	 * Takes the service URL as its only parameter and yields the response body, or null for any
	 * non-200 status or network error.
	 */
	private class postQuestion extends AsyncTask<String, Void, String> 
	{
		/**
		 * The request body is built once in the constructor; a JSONException there is only
		 * printed, so the body can lack a field.
		 */
		final private JSONObject ob = new JSONObject();
		ProgressDialog dialog;
			public postQuestion(String question)
			{
				// The progress dialog needs the activity, so it is created on the main thread when
				// the button is tapped.
				dialog = new ProgressDialog(getActivity());
				try {
					ob.put("textQuestion", question);
					ob.put("userId", userId);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				postQuestion.setEnabled(false);
				// Clearing the field is harmless for the request because the text was already
				// copied into ob in the constructor.
				questionText.setText("");
				dialog.setMessage("Uploading your question,please wait...");
				dialog.show();
				// Making the dialog non-cancellable keeps the screen blocked until onPostExecute
				// dismisses it.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
			}
			
			@Override
			protected String doInBackground(String... uri) {
				
				
				HttpClient httpclient = new DefaultHttpClient();
				String responseString = null;
				try {
					HttpPost request = new HttpPost(uri[0]);
					// NO_WRAP keeps Base64 from adding a line break, which would otherwise end up
					// inside the Authorization header value.
					String credentials = userEmail+":"+userPassword;
					request.addHeader("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP).toString());
					request.addHeader("Content-type", "application/json; charset=utf-8");
					try{
						Log.v("RequestObject",ob.toString());
						Log.v("textInObject",ob.getString("textQuestion"));
					}catch(JSONException ex){ Log.v("Error in jason question",ex.getMessage());ex.printStackTrace();}
					
					StringEntity se = null;
					
					// The body is encoded as UTF-8 to match the charset declared in the
					// Content-type header.
					se = new StringEntity(ob.toString(),HTTP.UTF_8);
					request.setEntity(se);
					
					HttpResponse response = httpclient.execute(request);
					StatusLine statusLine = response.getStatusLine();
					// Only status 200 produces a non-null result; for any other status the
					// response stream is closed and null is returned.
					if(statusLine.getStatusCode() == HttpStatus.SC_OK){
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						response.getEntity().writeTo(out);
						// ByteArrayOutputStream.toString() decodes the bytes with the platform
						// default charset.
						responseString = out.toString();
						Log.v("ResultOK\u2714",responseString+" ");
						out.close();
					} else{
						Log.v("ResultError",statusLine.getStatusCode()+" ");
						//Closes the connection.
						response.getEntity().getContent().close();
					}
				} catch (ClientProtocolException e) {	} 
				catch (IOException e) {		}
				return responseString;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				// Any exception while reporting is logged so that the button, field and dialog
				// cleanup below still runs.
				try{
					if(result!=null)
					{
						Log.v("ResultQuestion",result);
						processEnd.processComplete(true);
						Toast.makeText(getActivity(), "Question uploaded, refresh to view.", Toast.LENGTH_LONG).show();
					}
					else
						Toast.makeText(getActivity(), "Something went wrong, Check your internet connection and try again.", Toast.LENGTH_LONG).show();
					
				}catch(Exception ex) {Log.e("ExceptionInQuestionPage", ex.getMessage());}
				postQuestion.setEnabled(true);
				questionText.setText("");
				dialog.dismiss();
				// Dismisses the fragment on success and failure alike, which triggers onDestroy
				// and its processComplete(true) callback.
				dismiss();
				
			}
		}
}
