package com.belvevo.android.peter.wagih.aui;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

//edits the text of one of the user's posts, given by "PostId" and "PostText"; the lists show it after their next refresh
public class EditPostPageFragment extends DialogFragment {
	private EditText editPost;
	private Button savePost;
	private int postId;
	private String userEmail, userPassword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.edit_text_page, container, false);
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");
		postId = getArguments().getInt("PostId");
		((TextView) rootView.findViewById(R.id.tv_title_page)).setText("Edit Post");
		editPost = (EditText) rootView.findViewById(R.id.edt_edit_text);
		editPost.setText(getArguments().getString("PostText"));
		savePost = (Button) rootView.findViewById(R.id.btn_save_edit);
		savePost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editPost.getText().toString();
				if (text.isEmpty()) {
					Toast.makeText(getActivity(), "There are nothing to save.", Toast.LENGTH_LONG).show();
				} else {
					new EditPostData(text).execute("http://service.example/DogsTalkService.svc/EditPost");
				}
			}
		});
		return rootView;
	}

	//sends the new text of the post
	private class EditPostData extends AsyncTask<String, Void, String> {
		private final JSONObject ob = new JSONObject();

		public EditPostData(String text) {
			try {
				ob.put("postId", postId);
				ob.put("textPost", text);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			savePost.setEnabled(false);
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			String responseString = null;
			try {
				HttpPost request = new HttpPost(uri[0]);
				String auth = userEmail + ":" + userPassword;
				request.addHeader("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP));
				request.addHeader("Content-type", "application/json; charset=utf-8");
				request.setEntity(new StringEntity(ob.toString(), HTTP.UTF_8));
				HttpResponse response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					out.close();
				} else {
					//Closes the connection.
					response.getEntity().getContent().close();
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			savePost.setEnabled(true);
			if (result == null) {
				Toast.makeText(getActivity(), "Failed to edit, Check Internet Connection and try again.", Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(getActivity(), "Post Updated", Toast.LENGTH_LONG).show();
			dismiss();
		}
	}
}
