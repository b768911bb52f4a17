/*
 * Dialog that edits the text of one comment or, through the fields a subclass overrides, of a
 * post. onCreateView reads the stored email and password along with the id and text arguments.
 * Save posts the id and the new text under idKey and textKey to the "Edit" + kind endpoint through
 * EditTextData, with Basic auth. The Save button stays disabled while the request runs. On a 200
 * reply, saved() updates the host's list and the dialog closes; any other outcome keeps it open
 * and shows a toast. A subclass sets the fields in its constructor, before onCreateView reads
 * them.
 */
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

import com.belvevo.android.peter.wagih.classes.CommentDetails;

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

//edits the text of one of the user's comments, given by "CommentId" and "CommentText"; EditPostPageFragment does the same for a post
public class EditCommentPageFragment extends DialogFragment {
	//what is edited: its name, its arguments and the keys the backend method takes
	String kind = "Comment", idArgument = "CommentId", textArgument = "CommentText", idKey = "commentId", textKey = "textComment";
	private EditText editText;
	private Button saveButton;
	/**
	 * Set from the idArgument argument in onCreateView; both EditTextData and saved() read it, so
	 * it is in place before Save can be pressed.
	 */
	private int itemId;
	/**
	 * Read from the default shared preferences when the view is built, and joined as
	 * "email:password" for the Basic Authorization header.
	 */
	private String userEmail, userPassword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.edit_text_page, container, false);
		if (getDialog() != null) {
			// Runs only when the fragment is shown as a dialog; requestFeature removes the title
			// bar and has to run before the window content is set.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");
		// A missing argument gives 0, and that 0 is then sent as the id.
		itemId = getArguments().getInt(idArgument);
		((TextView) rootView.findViewById(R.id.tv_title_page)).setText("Edit " + kind);
		editText = (EditText) rootView.findViewById(R.id.edt_edit_text);
		editText.setText(getArguments().getString(textArgument));
		saveButton = (Button) rootView.findViewById(R.id.btn_save_edit);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editText.getText().toString();
				// Empty text is refused locally, so an edit cannot clear the text; text made only
				// of spaces still goes through.
				if (text.isEmpty()) {
					Toast.makeText(getActivity(), "There are nothing to save.", Toast.LENGTH_LONG).show();
				} else {
					// The endpoint name ends in kind, e.g. EditComment here and EditPost in the
					// post subclass.
					new EditTextData(text).execute("https://service.example/DogsTalkService.svc/Edit" + kind);
				}
			}
		});
		return rootView;
	}

	//sends the new text
	private class EditTextData extends AsyncTask<String, Void, String> {
		private final JSONObject ob = new JSONObject();
		private final String text;

		/**
		 * The JSON body is built once, on the UI thread, from the id and the text at the moment of
		 * the click.
		 */
		public EditTextData(String text) {
			this.text = text;
			try {
				ob.put(idKey, itemId);
				ob.put(textKey, text);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabled for the length of the request, so a second tap cannot send the same edit
			// twice.
			saveButton.setEnabled(false);
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			// Stays null unless the server answers 200; onPostExecute treats null as failure.
			String responseString = null;
			try {
				HttpPost request = new HttpPost(uri[0]);
				String auth = userEmail + ":" + userPassword;
				// NO_WRAP keeps the Base64 value on one line, because a line break would end the
				// header early.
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
			// Network and protocol errors are swallowed and also end as null.
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Re-enabled on both outcomes, so the user can retry after a failure.
			saveButton.setEnabled(true);
			if (result == null) {
				Toast.makeText(getActivity(), "Failed to edit, Check Internet Connection and try again.", Toast.LENGTH_LONG).show();
				return;
			}
			// Any 200 reply counts as success; the reply body itself is not read.
			saved(text);
			Toast.makeText(getActivity(), kind + " Updated", Toast.LENGTH_LONG).show();
			dismiss();
		}
	}

	//the open comments list shows the new text
	void saved(String text) {
		// Acts only when the host is CommentsPagActivity: every comment with the edited id gets
		// the new text in place, then the adapter redraws. With any other host, nothing on screen
		// changes.
		if (getActivity() instanceof CommentsPagActivity) {
			CommentsPagActivity comments = (CommentsPagActivity) getActivity();
			for (CommentDetails comment : comments.commentDetailsArray) {
				if (comment.getCommentId() == itemId) {
					comment.setCommentText(text);
				}
			}
			// Called even when no id matched, in which case the list just redraws unchanged.
			comments.adapter.notifyDataSetChanged();
		}
	}
}
