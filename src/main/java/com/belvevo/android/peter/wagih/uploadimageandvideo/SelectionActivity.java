/*
 * Runs a pick-then-upload flow with no layout: onCreate opens the system chooser, and
 * onActivityResult turns the picked content URI into a file path and a media kind. The UploadFile
 * task then posts the file off the main thread to the URL passed to execute, and onPostExecute
 * shows a toast and closes the activity.
 */
package com.belvevo.android.peter.wagih.uploadimageandvideo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

//lets the user pick an image or a video on the device and uploads it to the address of the
//"FileUploadUrl" setting (Config.FILE_UPLOAD_URL unless set), then shows the server's answer
public class SelectionActivity extends Activity {
	private static final int Pick_Media = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The chooser opens only on first creation; after a recreation its result still arrives in
		// onActivityResult, so a second chooser is not opened.
		if (savedInstanceState == null) {
			Intent intent = new Intent();
			intent.setType("*/*");
			intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "image/*", "video/*" });
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, "Select Picture or Video"), Pick_Media);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome, such as a cancelled pick, missing data or another request code, ends
		// the activity at once in the else branch.
		if (requestCode == Pick_Media && resultCode == RESULT_OK && data != null) {
			Uri selected = data.getData();
			Cursor cursor = getContentResolver().query(selected,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			cursor.moveToFirst();
			String path = cursor.getString(0);
			cursor.close();
			String type = getContentResolver().getType(selected);
			// The flag is true only for an image/ MIME type; a video or an unknown type sends
			// false.
			new UploadFile(path, type != null && type.startsWith("image/")).execute(
					PreferenceManager.getDefaultSharedPreferences(this).getString("FileUploadUrl", Config.FILE_UPLOAD_URL));
		} else {
			finish();
		}
	}

	private class UploadFile extends AsyncTask<String, Void, String> {
		private final String path;
		private final boolean isImage;

		UploadFile(String path, boolean isImage) {
			this.path = path;
			this.isImage = isImage;
		}

		@Override
		protected String doInBackground(String... url) {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url[0]);
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				entity.addPart("FileContents", new FileBody(new File(path)));
				// The extension is the text after the last dot, so clip.mp4 gives mp4; with no
				// dot, lastIndexOf gives -1 and the whole path is sent.
				entity.addPart("FileExtention", new StringBody(path.substring(path.lastIndexOf('.') + 1)));
				entity.addPart("IsImage", new StringBody(String.valueOf(isImage)));
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				// Only an HTTP 200 answer returns its body, read fully into memory and decoded
				// with the platform charset, to be shown as the toast.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					return out.toString();
				}
				// On any other status the body stream is closed to release the connection, and the
				// method falls through to null, which onPostExecute reads as failure, as it does
				// after any swallowed exception.
				response.getEntity().getContent().close();
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			Toast.makeText(SelectionActivity.this,
					result == null ? "Uploading failed, check your internet connection and try again." : result,
					Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
