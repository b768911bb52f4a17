/*
 * Shows a dialog where the signed-in user writes a post, optionally with a gallery image, and
 * sends it to a web service for another user's wall. Credentials and profile data come from
 * default shared preferences. The chosen image path is kept on the hosting SearchProfileActivity,
 * which must also implement EndingPostProcess. With an image, SubmitPicDataForNewPost uploads the
 * decoded bitmap first, then starts UploadPostData with the server's reply as the image path; text
 * alone goes straight to UploadPostData. UploadPostData sends JSON with Basic auth, passes the
 * parsed post to the host and removes the fragment.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.belvevo.android.peter.wagih.classes.StatusProfileDetails;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class WritePostOnOtherPageFragment extends DialogFragment {
	private View rootView;
	private Drawable menues;
	private Menu optionMenu;
	private View oldView;
	private SharedPreferences spref;
	private EditText writeAPost;
	private ImageView postImage;
	/**
	 * otherId stays 0 unless arguments supply it, and it is sent as friendId in every post body.
	 */
	private int userId, Category, otherId;
	private String userEmail, userPassword, userpic, otherName;
	private Bitmap bitmap;
	private ImageButton selectImageForPost, closeButton;
	private TextView pageName;
	private Button donePosting;

	public int getOtherId() {
		return otherId;
	}

	public void setOtherId(int otherId) {
		this.otherId = otherId;
	}

	/**
	 * Set in onAttach from the hosting activity; every callback to the host goes through it.
	 */
	private EndingPostProcess processEnd;

	/**
	 * The host gets putImage before the gallery opens, updateHomeAndProfile with each post the
	 * server accepts, and processComplete both after a successful post and whenever the fragment
	 * is destroyed.
	 */
	public interface EndingPostProcess {
		void processComplete(boolean result);

		void updateHomeAndProfile(StatusProfileDetails post);

		void putImage(ImageView postImage);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// inflating the layout
		rootView = inflater.inflate(R.layout.write_new_post_layout,
				container, false);
		// getDialog() is null when the fragment is added as an ordinary fragment instead of shown
		// as a dialog, so the title feature is only requested when a dialog window exists.
		if (getDialog() != null) {
			// removing the title bar of this fragmentDialog
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		// The host's selected image path is cleared first so that an image chosen in an earlier
		// session is not posted with this one.
		spref = PreferenceManager.getDefaultSharedPreferences(getActivity()
				.getApplicationContext());
		((SearchProfileActivity) getActivity()).setSelecetedImagePath("");

		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");
		// This field is read here, but the JSON body re-reads UserId itself with a default of 0.
		userId = spref.getInt("UserId", -1);
		userpic = spref.getString("ProfileImagePath", "");
		// Category picks the avatar border colour below: 0 gives owner, 1 gives vet, and any other
		// value gives kennel.
		Category = spref.getInt("Category", 0);
		pageName = (TextView) rootView.findViewById(R.id.tv_title_page);
		writeAPost = (EditText) rootView.findViewById(R.id.edt_status_profile);
		// setting the scrolling movement
		this.writeAPost.setMovementMethod(new ScrollingMovementMethod());
		postImage = (ImageView) rootView.findViewById(R.id.imv_postImage);
		postImage.setVisibility(View.INVISIBLE);
		selectImageForPost = (ImageButton) rootView
				.findViewById(R.id.imgbtn_SelectImage);
		// imgv and postImage look up the same view id; decodeImageFile draws the picked picture
		// through imgv.
		imgv = (ImageView) rootView.findViewById(R.id.imv_postImage);
		dialog = new ProgressDialog(getActivity());
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// Arguments decide the heading only; Bundle.getInt returns 0 when OtherId is absent,
		// matching the default of otherId.
		if (this.getArguments() != null) {
			// in case of friend wall write post
			otherId = this.getArguments().getInt("OtherId");
			setOtherId(otherId);
			otherName = this.getArguments().getString("OtherName");
			pageName.setText("Write Post On Friend's Wall");
		} else {
			// in case of own wall write post
			pageName.setText("Write Post");
		}
		selectImageForPost.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The host receives the preview view before the picker starts, and the pick result
				// comes back through onActivityResult.
				processEnd.putImage(postImage);
				selectImageFromGallery(postImage);
			}
		});
		closeButton = (ImageButton) rootView.findViewById(R.id.imgbtn_close);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing removes the fragment with a transaction, which leads to onDestroy and
				// therefore to processComplete on the host.
				getActivity().getSupportFragmentManager().beginTransaction()
						.remove(WritePostOnOtherPageFragment.this).commit();
			}
		});
		// getting the profile picture
		CircularImageView myImage = (CircularImageView) rootView
				.findViewById(R.id.img_profilepic);
		if (Category == 0) {
			// Owner
			myImage.setBorderColor(getResources().getColor(R.color.owner_color));
		} else if (Category == 1) {
			// Vet
			myImage.setBorderColor(getResources().getColor(R.color.vet_color));
		} else {
			// Kennel
			myImage.setBorderColor(getResources().getColor(R.color.kennel_color));
		}
		// The thumbnail URL is the stored profile image path appended to the server's thumbnail
		// folder; a failed load shows image_break_load.
		Picasso.with(getActivity())
				.load("http://api.example/UploadFiles/resized/Thumb/"
						+ spref.getString("ProfileImagePath", ""))
				.error(R.drawable.image_break_load).into(myImage);
		// getting the post button
		donePosting = (Button) rootView
				.findViewById(R.id.btn_post_status_profile);
		// posting new post
		donePosting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is kept in a field because, when an image is attached, it is only sent
				// later from SubmitPicDataForNewPost.onPostExecute.
				tempText = writeAPost.getText().toString();
				dialog.setMessage("Uploading Your Post Please Wait....");
				// A selected image takes priority: it is uploaded first and the text follows in a
				// second request. Without one, non-empty text is posted with an empty image path,
				// and otherwise a toast reports that there is nothing to post.
				if (((SearchProfileActivity) getActivity())
						.getSelecetedImagePath() != ""
						&& ((SearchProfileActivity) getActivity())
								.getSelecetedImagePath() != null) {
					dialog.show();
					new SubmitPicDataForNewPost().execute();
				}

				else if (tempText != null && !tempText.isEmpty()) {
					dialog.show();
					new UploadPostData(tempText, "").execute(urlPostOnFriendWall);
				} else {
					Toast.makeText(getActivity(), "There are nothing to post.",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement EndingPostProcess fails here, with the cast error
			// rethrown carrying a message.
			processEnd = (EndingPostProcess) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnArticleSelectedListener");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs on every destruction, including the close button, so the host is told even when
		// nothing was posted.
		processEnd.processComplete(true);
	}

	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
		optionMenu.close();
	}

	/**
	 * Shows the last bitmap decoded by decodeImageFile, not the argument, and makes the preview
	 * visible.
	 */
	public void putImage(Bitmap temp) {
		postImage = (ImageView) rootView.findViewById(R.id.imv_postImage);
		postImage.setImageBitmap(bitmap);
		postImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Request code matched in onActivityResult to recognise the gallery result.
	 */
	private static final int Pick_Image_New_Post = 128;
	int Pick_Image = 0;
	private String tempText;
	private ProgressDialog dialog;
	String selecetedImagePath = "",
			urlPost = "https://api.example/PetService.svc/InsertNewPost",
			urlPostOnFriendWall = "https://api.example/PetService.svc/PostInFriendWall",
			uploadedImagePath = "";

	/**
	 * Decodes in two passes: the first reads only the bounds, then the scale doubles until both
	 * sides are under 1024. For example, 3000x2000 becomes 1500x1000 at scale 2 and then 750x500
	 * at scale 4, so the image is decoded at a quarter size. The result is stored in the bitmap
	 * field that SubmitPicDataForNewPost compresses and uploads.
	 */
	public void decodeImageFile(String ImagePath) {
		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(ImagePath, o);

		int width_tmp = o.outWidth, height_tmp = o.outHeight, scale = 1;
		while (true) {
			// If the bounds decode fails, outWidth and outHeight are -1, so the loop stops at once
			// with scale 1.
			if (width_tmp < 1024 && height_tmp < 1024) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;

		}
		// decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		bitmap = BitmapFactory.decodeFile(ImagePath, o2);
		imgv.setVisibility(View.VISIBLE);

		imgv.setImageBitmap(bitmap);

	}

	private ImageView imgv;

	@Override
	public void onResume() {
		super.onResume();
		// Looks up imgv again from the layout each time the fragment resumes.
		imgv = (ImageView) rootView.findViewById(R.id.imv_postImage);
	}

	/**
	 * Any app that handles ACTION_GET_CONTENT for images may answer, and the chooser result
	 * returns with Pick_Image_New_Post.
	 */
	public void selectImageFromGallery(ImageView myImageView) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "SelectPicture"),
				Pick_Image_New_Post);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Pick_Image_New_Post && resultCode == Activity.RESULT_OK
				&& null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// The content URI is turned into a file path through the MediaStore DATA column; if
			// the query returns no cursor, the earlier selection is left unchanged.
			Cursor cursor = getActivity().getContentResolver().query(
					selectedImage, filePathColumn, null, null, null);
			if (cursor == null) {
				return;
			}

			int columnIndex = cursor.moveToFirst() ? cursor.getColumnIndex(filePathColumn[0]) : -1;
			String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
			cursor.close();
			// A missing or empty path clears the host's selection, so a later post falls back to
			// text only.
			if (picturePath == null || picturePath.isEmpty())
				((SearchProfileActivity) getActivity())
						.setSelecetedImagePath("");
			else {
				((SearchProfileActivity) getActivity())
						.setSelecetedImagePath(picturePath);
				decodeImageFile(picturePath);
			}
		}
	}

	/**
	 * Builds the JSON body in the constructor, on the calling thread, from the current
	 * preferences, text, image path and otherId, then posts it to the URL given to execute.
	 */
	private class UploadPostData extends AsyncTask<String, String, String> {
		private final JSONObject ob = new JSONObject();
		private StatusProfileDetails temp;

		public UploadPostData(String tempText, String imagePath) {
			try {

				ob.put("userId", spref.getInt("UserId", 0));
				ob.put("textPost", tempText);
				ob.put("postImagePath", imagePath);
				ob.put("friendId", getOtherId());

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabling both buttons and clearing the selection and tempText stops a second tap
			// from sending the same post again while this request runs.
			donePosting.setEnabled(false);
			selectImageForPost.setEnabled(false);
			((SearchProfileActivity) getActivity()).setSelecetedImagePath("");
			tempText = "";
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost request;
			String responseString = null;
			try {
				request = new HttpPost(uri[0]);
				// Basic authentication from the stored email and password; NO_WRAP keeps the
				// Base64 value free of line breaks inside the header.
				String credentials = userEmail + ":" + userPassword;
				request.addHeader(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(credentials.getBytes(),
										Base64.NO_WRAP).toString());

				request.addHeader("Content-type",
						"application/json; charset=utf-8");

				request.setEntity(new StringEntity(ob.toString(), "UTF-8"));
				HttpResponse response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				// Only a 200 response body is read. For any other status the content stream is
				// closed to release the connection, and null is returned as the failure signal.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);

					responseString = out.toString();
					out.close();
				} else {
					response.getEntity().getContent().close();
				}
			} catch (ClientProtocolException e) {
				// a null response reports the failure
			} catch (IOException e) {
				// a null response reports the failure
			}

			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A non-null reply is parsed into a StatusProfileDetails marked as not from the server
			// and handed to the host, and the fragment is then removed.
			if (result != null) {
				writeAPost.setText("");
				try {
					temp = new StatusProfileDetails(new JSONObject(result));
					temp.setFromServer(false);
					processEnd.updateHomeAndProfile(temp);
				} catch (Exception e) {
					Log.e("ResposeUploadError",
							e.getMessage() == null ? "JasonError" : e
									.getMessage());
					Toast.makeText(getActivity(), "FailedToPost",
							Toast.LENGTH_LONG).show();
				}
				Toast.makeText(getActivity(), "Post Uploaded",
						Toast.LENGTH_LONG).show();
				getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.remove(WritePostOnOtherPageFragment.this).commit();
				processEnd.processComplete(true);
			} else {
				Toast.makeText(getActivity(), "FailedToPost",
						Toast.LENGTH_LONG).show();
			}

			// Runs for both outcomes, so the controls come back and the progress dialog always
			// closes when this task finishes.
			donePosting.setEnabled(true);
			selectImageForPost.setEnabled(true);
			postImage.setVisibility(View.GONE);
			dialog.dismiss();
		}
	}

	/**
	 * Holds the server's reply from the image upload, which is reused as postImagePath.
	 */
	String postedImagePath;

	/**
	 * Uploads the decoded bitmap as a multipart form and returns the server's response text, or
	 * null on any failure.
	 */
	private class SubmitPicDataForNewPost extends
			AsyncTask<Void, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			donePosting.setEnabled(false);
			selectImageForPost.setEnabled(false);
		}

		@Override
		protected String doInBackground(Void... uri) {
			String url = "http://api.example/api/Upload/PostFile/";
			String sResponse = null;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpContext localContext = new BasicHttpContext();
				HttpPost httpPost = new HttpPost(url);

				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);

				// the decoded bitmap is written to a cache file for upload
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// The bitmap is compressed to JPEG at quality 100 and written to a file named
				// ImageFile in the cache directory, so each upload overwrites the previous file.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				File f = new File(getActivity().getApplicationContext()
						.getCacheDir(), "ImageFile");

				f.createNewFile();
				byte[] data = bos.toByteArray();
				FileOutputStream fos = new FileOutputStream(f);
				fos.write(data);
				entity.addPart("FileContents", new FileBody(f));

				// Extra form fields sent with the file; userId is sent as an empty string.
				entity.addPart("FileExtention", new StringBody(".JPEG"));
				entity.addPart("OldFileName", new StringBody(" "));
				entity.addPart("IsImage", new StringBody("true"));
				entity.addPart("IsResize", new StringBody("true"));
				entity.addPart("userId", new StringBody(""));

				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost,
						localContext);
				StatusLine statusLine = response.getStatusLine();
				// As in UploadPostData, only a 200 response yields a body, and every other
				// outcome, including exceptions, returns null.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);

					sResponse = out.toString();
					out.close();
				} else {
					response.getEntity().getContent().close();
				}
				f.deleteOnExit();
			} catch (Exception e) {
				// a null response reports the failure
			}
			return sResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {

				if (result != null) {
					// On success the progress dialog stays open, because the chained
					// UploadPostData dismisses it once the post itself is done.
					if (tempText != null) {
						if (tempText.isEmpty())
							tempText = "";
						((SearchProfileActivity) getActivity())
								.setSelecetedImagePath("");
						postedImagePath = result;
						// The upload reply becomes the post's image path, and the text captured at
						// click time goes with it.
						new UploadPostData(tempText, result)
								.execute(urlPostOnFriendWall);
					} else
						tempText = "";
				} else {
					// A failed image upload dismisses both the fragment and the progress dialog
					// without sending any text.
					Toast.makeText(getActivity(), "Failed To Upload the Image.",
							Toast.LENGTH_LONG).show();
					WritePostOnOtherPageFragment.this.dismissAllowingStateLoss();
					dialog.dismiss();
				}

				selectImageForPost.setEnabled(true);
				donePosting.setEnabled(true);
			} catch (Exception e) {
				Log.e("ProblemInUploadingPost+Image", e.getMessage());
			}
		}
	}
}
