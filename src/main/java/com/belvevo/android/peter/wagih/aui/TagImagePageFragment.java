/*
 * Dialog fragment that lets the user pick a picture through the host activity and then uploads it
 * in two steps. SubmitPicDataForTagging posts the JPEG as a multipart form and receives a
 * reference string. UploadTag then sends that reference with the tagged dog's id, using Basic
 * authentication built from the stored email and password. The host must be a HostActivity
 * implementing both listener interfaces, because the fragment keeps the selected bitmap there and
 * calls back into it. onAttach has to run before onCreateView, since view setup calls tagListener
 * at once.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvevo.android.peter.wagih.classes.Dogdetails;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class TagImagePageFragment extends DialogFragment  {

	private View rootView;
	private ImageView imgviewC;
	private View imgbtn_cancel;
	private Button imgbtn_done;
	private Button openGallery;
	private Bitmap bitmap;
	private ProgressDialog dialog;
	private int userId;
	/**
	 * Dog chosen in DogTagList, captured when Done is pressed. Null means no dog is tagged, and
	 * the tag request then uses an empty quoted id.
	 */
	private Dogdetails tempDogDetials;
	private TextView hintText;
	ForTAGImageListener tagListener;
	UpdateListener updateListener ;
	private SharedPreferences sharedpreferences;
	private String userEmail;
	private String userPassword;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.upload_pictures, container, false);
		sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		// Both credentials default to empty strings when not stored; they are used only for the
		// Basic header in UploadTag.
		userEmail = sharedpreferences.getString("UserMail", "");
		userPassword = sharedpreferences.getString("UserPassword", "");
		// This relies on tagListener having been set in onAttach; without it, this line throws.
		tagListener.loadTagImage(true);
		dialog = new ProgressDialog(getActivity());
		imgviewC = (ImageView) rootView.findViewById(R.id.imgv_uploaded_dog);
		tagListener.imagView(imgviewC);
		hintText = (TextView)rootView.findViewById(R.id.textView1);
		hintText.setVisibility(View.VISIBLE);
		imgviewC.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				((HostActivity) getActivity()).selectImageFromGallery();
				hintText.setVisibility(View.GONE);
			}
		});
		
		openGallery = (Button) rootView.findViewById(R.id.imgbtn_gallery);
		// Choosing another picture first resets the host bitmap, the placeholder image, the tag
		// list and the hint, so nothing from the previous selection remains when the new one
		// arrives.
		openGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HostActivity) getActivity()).setBitmap(null);
				imgviewC.setImageDrawable(getResources().getDrawable(R.drawable.dog));
				DogTagList.clearTagDog();
				hintText.setVisibility(View.VISIBLE);
				imgviewC.setBackgroundResource(R.drawable.border);
				((HostActivity) getActivity()).selectImageFromGallery();
				
			}
		});
		
		imgbtn_cancel = (Button) rootView.findViewById(R.id.btn_Cancel);
		// Cancel does the same reset and then closes; dismissAllowingStateLoss avoids the
		// exception plain dismiss throws when the activity state is already saved.
		imgbtn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HostActivity) getActivity()).setBitmap(null);
				imgviewC.setImageDrawable(getResources().getDrawable(R.drawable.dog));
				DogTagList.clearTagDog();
				hintText.setVisibility(View.VISIBLE);
				dismissAllowingStateLoss();
			}
		});
		
		
		imgbtn_done = (Button) rootView.findViewById(R.id.btn_Donetag);
		imgbtn_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tempDogDetials = DogTagList.getfromTagList();
				// Only the host bitmap is checked here. A missing dog is allowed and is handled by
				// the null tempDogDetials branch later.
				if(((HostActivity) getActivity()).getBitmap()!=null)
				{
					userId=sharedpreferences.getInt("UserId", -1);
					new SubmitPicDataForTagging().execute();
					
				}else{
					Toast.makeText(getActivity(), "Please, Select Tag name first then try again!", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		// getDialog is null when the fragment is embedded rather than shown as a dialog. The title
		// feature must be requested before the dialog's content is set, which is why it happens
		// here.
		if (getDialog() != null) {
		    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		} 
		return rootView;
	}
	 @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
	        // This makes sure that the container activity has implemented
	        // the callback interface. If not, it throws an exception
	        try {
	        	tagListener = (ForTAGImageListener) activity;
	        	updateListener = (UpdateListener) activity;
	        } catch (ClassCastException e) {
	            throw new ClassCastException(activity.toString() + " must implement OnArticleSelectedListener");
	        }
	}
	 
	   @Override
	    public void onDestroy() {
	        super.onDestroy();
	        // The host is notified on destroy, so after a finished upload it can receive
	        // updateimage twice: once from UploadTag and once here.
	        updateListener.updateimage(TagImagePageFragment.this);
	    }
	   
	 public interface ForTAGImageListener {
		    public void loadTagImage(boolean loadTags);
		    public void imagView(ImageView myimgView);
		}
	 public interface UpdateListener {
		    public void updateimage(TagImagePageFragment updatefragment);
		}
	private class SubmitPicDataForTagging extends AsyncTask<Void, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog.setMessage("Processing your request... Please wait...");
			dialog.show();

			// Done and gallery stay disabled until the request ends, which blocks a second
			// submission; the failure branch below or UploadTag re-enables them.
			imgbtn_done.setEnabled(false);
			openGallery.setEnabled(false);
		}

		@Override
		protected String doInBackground(Void... uri) {
			String url = "http://api.petapp.example/api/Upload/PostFile/";

			String sResponse = null;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpContext localContext = new BasicHttpContext();
				HttpPost httpPost = new HttpPost(url);
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// The bitmap is read from the host on the background thread and compressed to JPEG
				// at quality 100 in memory. It is then written to a fixed cache file named
				// ImageFile, which each upload overwrites.
				bitmap = ((HostActivity)getActivity()).getBitmap();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				File f = new File(getActivity().getApplicationContext().getCacheDir(), "ImageFile");
				f.createNewFile();
				byte[] data = bos.toByteArray();
				FileOutputStream fos = new FileOutputStream(f);
				fos.write(data);
				// The form carries the file plus fixed string fields; userId is sent empty and
				// OldFileName as a single space.
				entity.addPart("FileContents", new FileBody(f));
				entity.addPart("FileExtention", new StringBody(".JPEG"));
				entity.addPart("OldFileName", new StringBody(" "));
				entity.addPart("IsImage", new StringBody("true"));
				entity.addPart("IsResize", new StringBody("true"));
				entity.addPart("userId", new StringBody(""));
				httpPost.setEntity(entity);

				HttpResponse response = httpClient.execute(httpPost, localContext);
				
				StatusLine statusLine = response.getStatusLine();
				
				// Only a 200 response yields a body. Any other status, or any exception in the
				// block, returns null and sends onPostExecute to its failure branch.
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					sResponse = out.toString();
					out.close();
				} else{
					//Closes the connection.
					response.getEntity().getContent().close();
					
				}
				f.deleteOnExit();
			} catch (Exception e) {
			}
			return sResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null) {
				
				// The returned string becomes the last path segment. With no dog, %22%22 (two
				// percent-encoded double quotes) fills the id position. The progress dialog stays
				// open until UploadTag finishes.
				if(tempDogDetials == null){
					new UploadTag().execute("https://api.petapp.example/DogsTalkService.svc/AddDogImageTag/%22%22/" + result);	
				}else{
					new UploadTag().execute("https://api.petapp.example/DogsTalkService.svc/AddDogImageTag/" + tempDogDetials.getId() + "/" + result);
				}
				
				// The tag is cleared as soon as the second request starts, so a later Done needs a
				// fresh selection.
				DogTagList.clearTagDog();
				tempDogDetials = null;
				
			} else {
				// On failure the fragment stays open with the same bitmap, so the user can retry.
				Toast.makeText(getActivity(), "Failed To Tag", Toast.LENGTH_LONG).show();
				imgbtn_done.setEnabled(true);
				openGallery.setEnabled(true);
				dialog.dismiss();
			}
		}

	}
	
	private class UploadTag extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				HttpGet request = new HttpGet(uri[0]);
				// NO_WRAP keeps the Base64 credentials on one line, because a header value cannot
				// contain a line break.
				String credentials = (userEmail + ":" + userPassword);
				request.addHeader("Authorization", "Basic "
						+ Base64.encodeToString(credentials.getBytes(),
								Base64.NO_WRAP).toString());
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					out.close();
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
					// A non-200 response is turned into an IOException, which is caught below, so
					// the method returns null.
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {

			} catch (IOException e) {

			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null) {

				Toast.makeText(getActivity(), "Uploading Done, you may view your uploaded picture in gallery now.",
						Toast.LENGTH_LONG).show();

			} else {
				Toast.makeText(getActivity(), "Failed to tag, check your internet connection and try again.",
						Toast.LENGTH_LONG).show();

			}
			// Whether the request succeeded or failed, this ends the flow: controls are
			// re-enabled, the host bitmap is cleared, and both the progress dialog and this
			// fragment close before the host is notified.
			imgbtn_done.setEnabled(true);
			openGallery.setEnabled(true);
			((HostActivity) getActivity()).setBitmap(null);
			dialog.dismiss();
			dismissAllowingStateLoss();
			updateListener.updateimage(TagImagePageFragment.this);
		}
	}
}
