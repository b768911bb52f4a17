/*
 * Lets the user write a post, optionally with one gallery image, and uploads it either to their
 * own feed or, when the fragment has arguments, to a friend's wall. onCreateView reads the user's
 * credentials and profile data from the default SharedPreferences and wires the buttons. Picking
 * an image goes through selectImageFromGallery and onActivityResult, which store the file path in
 * HostActivity and downsample it into the bitmap field. Tapping post either runs
 * SubmitPicDataForNewPost, whose response then feeds UploadPostData, or runs UploadPostData alone
 * for text. The host activity must implement EndingPostProcess, which receives the created post
 * and the completion signal.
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
import com.belvevo.android.peter.wagih.uploadimageandvideo.SelectionActivity;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class WritePostPageFragment extends DialogFragment{
	private View rootView;
	private TextView pageName,textName;
	private EditText writeAPost;
	private Button donePosting;
	private String tempText;
	private View oldView;
    private ImageButton closeButton;
    private ImageButton selectImageForPost;
    private ImageView imgv;
	private ProgressDialog dialog;
	/**
	 * Set in onAttach by casting the host activity, so every callback to the host goes through
	 * this reference.
	 */
	private EndingPostProcess processEnd;
	private ImageView postImage;
	private SharedPreferences spref;
	private Menu optionMenu;
	/**
	 * True only when getArguments() is non-null; it selects the friend-wall URL and adds friendId
	 * to the JSON body.
	 */
	private boolean onfreind;
	private int otherId;
	private String otherName,userEmail, userPassword,userpic;
	private Drawable menues;
	private int Category,userId;
	/**
	 * Holds the image downsampled by decodeImageFile; both multipart tasks compress this bitmap to
	 * JPEG for upload.
	 */
	private Bitmap bitmap;

	private ImageView selectedImageView;
	int Pick_Image=0;
	String selecetedImagePath="";
	/**
	 * Endpoint for a post on the user's own feed; UploadPostData receives it as its first execute
	 * argument.
	 */
	String urlPost = "https://posts.example/DogsTalkService.svc/InsertNewPost";
	/**
	 * Endpoint for a post on another user's wall, used when onfreind is true.
	 */
	String urlPostOnFriendWall = "https://posts.example/DogsTalkService.svc/PostInFriendWall";
	String uploadedImagePath="";
	/**
	 * Receives the image-upload response string in SubmitPicDataForNewPost.onPostExecute.
	 */
	String postedImagePath;
	/**
	 * Sends the bitmap and the post text together in one multipart request to the URL passed as
	 * the first execute argument.
	 */
	private class UploadPostDataTest extends AsyncTask<String,String, String>
	{
		private  String textPost;
		private final JSONObject ob=new JSONObject();
		private StatusProfileDetails temp;
		/**
		 * Keeps the text for the multipart TextPost field and also stores it under "textPost" in
		 * the JSON object.
		 */
		public UploadPostDataTest(String tempText) {
			try {
				textPost=tempText;
				ob.put("textPost", tempText);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Both buttons stay disabled until onPostExecute, so a second tap cannot start another
			// upload while this one runs.
			donePosting.setEnabled(false);
			selectImageForPost.setEnabled(false);
			((HostActivity)getActivity()).setSelecetedImagePath("");
			tempText="";
		}
		@Override
		protected String doInBackground(String... uri) {

			HttpClient httpclient = new DefaultHttpClient();
			String responseString=null;
			HttpResponse response=null;

			try {
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

			    ByteArrayOutputStream bos = new ByteArrayOutputStream();
			    // Quality 100 keeps the JPEG as close to the bitmap as possible; the bytes go to
			    // the fixed cache file "ImageFile", which each upload overwrites, and FileBody
			    // streams that file.
			    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			    File f=new File(getActivity().getApplicationContext().getCacheDir(), "ImageFile");
				f. createNewFile();
				byte[] data = bos.toByteArray();
				FileOutputStream fos = new FileOutputStream(f);
				fos.write(data);
			    entity.addPart("FileContents", new FileBody(f));
			    // The server reads these form fields alongside the file; userId is sent as an
			    // empty string here.
			    entity.addPart("FileExtention", new StringBody(".JPEG"));
			    entity.addPart("OldFileName", new StringBody(" "));
			    entity.addPart("IsImage", new StringBody("true"));
			    entity.addPart("IsResize", new StringBody("true"));
			    entity.addPart("userId", new StringBody(""));
			    entity.addPart("TextPost", new StringBody(textPost));
			    try{
					ob.put("PostImage",entity);}
				catch(JSONException e){
					e.printStackTrace();}
				HttpPost request = new HttpPost(uri[0]);
				String auth=userEmail+":"+userPassword;
				// Basic authentication: "email:password" is Base64-encoded with NO_WRAP so that no
				// line break ends up inside the header value.
				request.addHeader("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP).toString() );
				request.addHeader("Content-type","application/json; charset=utf-8");
				StringEntity s =new StringEntity(ob.toString(),HTTP.UTF_8 );
				request.setEntity(s);
				// setEntity replaces the entity set just before, so the multipart entity is the
				// body that is sent.
				request.setEntity(entity);
			    response=httpclient.execute(request);
			    StatusLine statusLine = response.getStatusLine();
				// Only a 200 response is read into responseString. Other codes are logged and the
				// content stream is closed to free the connection, leaving the result null.
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
			        ByteArrayOutputStream out = new ByteArrayOutputStream();
			        response.getEntity().writeTo(out);
			        responseString = out.toString();
			        Log.v("ResultOK", responseString+" ");
			        out.close(); }
			    else{
			        //Closes the connection.
			    	Log.v("ResultError", statusLine.getStatusCode()+" "+statusLine.getReasonPhrase());
			        response.getEntity().getContent().close();  }}
			catch (ClientProtocolException e){}
			catch (IOException e){}
			return responseString;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A non-null result clears the editor and parses the response into a
			// StatusProfileDetails for the host. If parsing fails, the failure toast is shown, but
			// the fragment is still removed and completion is still reported.
			if(result!=null){
				writeAPost.setText("");
				try{
					Log.v("writePostResult",result);
					temp=new StatusProfileDetails(new JSONObject(result));
					temp.setFromServer(false);
					processEnd.updateHomeAndProfile(temp);}
				catch(Exception e){
					Log.e("ResposeUploadError", (e.getMessage()==null)?"JasonError":e.getMessage());
					Toast.makeText(getActivity(), "FailedToPost", Toast.LENGTH_LONG).show();}
				Toast.makeText(getActivity(), "Post Uploaded", Toast.LENGTH_LONG).show();
				Log.v("result of post", result);
				getActivity().getSupportFragmentManager().beginTransaction()
				.remove(WritePostPageFragment.this).commit();
				processEnd.processComplete(true);}
			else{
				Toast.makeText(getActivity(), "FailedToPost", Toast.LENGTH_LONG).show();}
			// Runs on both success and failure: the buttons come back, the preview hides and the
			// progress dialog closes.
			donePosting.setEnabled(true);
			selectImageForPost.setEnabled(true);
			postImage.setVisibility(View.GONE);
			dialog.dismiss();}}

	/**
	 * Sends a JSON body with userId, textPost and postImagePath, plus friendId on a friend's wall,
	 * to the URL given to execute.
	 */
	private class UploadPostData extends AsyncTask<String,String, String>
	{
		private final JSONObject ob=new JSONObject();
		private StatusProfileDetails temp;

		public UploadPostData(String tempText,String imagePath) {
			try {
				// The user id comes straight from preferences and falls back to 0 if the key is
				// missing.
				ob.put("userId", spref.getInt("UserId", 0));
				ob.put("textPost", tempText);
				// Empty for a text-only post; otherwise it is the string the image-upload endpoint
				// returned.
				ob.put("postImagePath", imagePath);
				if(onfreind)
					ob.put("friendId",otherId);
				Log.v("MyObject", ob.toString());}
			catch (JSONException e){
				e.printStackTrace();}}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Same guard as the multipart task: the buttons are locked and the selected image is
			// forgotten before the request starts.
			donePosting.setEnabled(false);
			selectImageForPost.setEnabled(false);
			((HostActivity)getActivity()).setSelecetedImagePath("");
			tempText="";}
		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			String responseString=null;
			HttpResponse response=null;
			try {
				HttpPost request = new HttpPost(uri[0]);
				String auth=userEmail+":"+userPassword;
				request.addHeader("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP).toString() );
				request.addHeader("Content-type","application/json; charset=utf-8");
				// The JSON is encoded as UTF-8 to match the charset declared in the Content-type
				// header.
				StringEntity s =new StringEntity(ob.toString(),HTTP.UTF_8 );
				request.setEntity(s);

			    response=httpclient.execute(request);
			    StatusLine statusLine = response.getStatusLine();
				// A 200 response gives the body text, and anything else gives null. Exceptions
				// below also end in null.
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
			        ByteArrayOutputStream out = new ByteArrayOutputStream();
			        response.getEntity().writeTo(out);
			        responseString = out.toString();
			        Log.v("ResultOK", responseString+" ");
			        out.close(); }
				else{
			        Log.v("ResultError", statusLine.getStatusCode()+" ");
			        response.getEntity().getContent().close();
			    }}
			catch (ClientProtocolException e){}
			catch (IOException e){}
			return responseString;}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Success path: clear the text, hand the parsed post to the host, remove this fragment
			// and signal completion.
			if(result!=null){
				writeAPost.setText("");
				try{
					Log.v("writePostResult",result);
					temp=new StatusProfileDetails(new JSONObject(result));
					temp.setFromServer(false);
					processEnd.updateHomeAndProfile(temp);}
				catch(Exception e){
					Log.e("ResposeUploadError", (e.getMessage()==null)?"JasonError":e.getMessage());
					Toast.makeText(getActivity(), "FailedToPost", Toast.LENGTH_LONG).show();}
				Toast.makeText(getActivity(), "Post Uploaded", Toast.LENGTH_LONG).show();
				Log.v("result of post", result);
				getActivity().getSupportFragmentManager().beginTransaction().remove(WritePostPageFragment.this).commit();
				processEnd.processComplete(true);}
			else{
				Toast.makeText(getActivity(), "FailedToPost", Toast.LENGTH_LONG).show();}
			// These resets run whether or not the post succeeded.
			donePosting.setEnabled(true);
			selectImageForPost.setEnabled(true);
			postImage.setVisibility(View.GONE);
			dialog.dismiss();}}

	/**
	 * First step of an image post: uploads the bitmap as a multipart file without an Authorization
	 * header. The response body is then used as the image path for UploadPostData.
	 */
	private class SubmitPicDataForNewPost extends AsyncTask<Void,String, String>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The host's selected path is cleared only in onPostExecute, on success, so after a
			// failure the image remains selected for a retry.
			donePosting.setEnabled(false);
			selectImageForPost.setEnabled(false);
		}

		@Override
		protected String doInBackground(Void... uri) {

			HttpClient httpClient=null;
			String url="http://posts.example/api/Upload/PostFile/";
			HttpContext localContext=null;
			MultipartEntity entity=null;
			HttpPost httpPost=null;
			HttpResponse myresponse=null;
			StatusLine statusLine=null;
			String sResponse=null;
			try {
				httpClient=new DefaultHttpClient();
				localContext = new BasicHttpContext();
				httpPost=new HttpPost(url);
				entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
			    // Same JPEG-to-cache-file step as in UploadPostDataTest, reusing the "ImageFile"
			    // name.
			    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			    File f=new File(getActivity().getApplicationContext().getCacheDir(), "ImageFile");
				f.createNewFile();
			    byte[] data = bos.toByteArray();
			    FileOutputStream fos;
				fos = new FileOutputStream(f);
			    fos.write(data);
			    entity.addPart("FileContents", new FileBody(f));
			    entity.addPart("FileExtention", new StringBody(".JPEG"));
			    entity.addPart("OldFileName", new StringBody(" "));
			    entity.addPart("IsImage", new StringBody("true"));
			    entity.addPart("IsResize", new StringBody("true"));
			    entity.addPart("userId", new StringBody(""));
			    httpPost.setEntity(entity);
			    myresponse = httpClient.execute(httpPost, localContext);
			    statusLine=myresponse.getStatusLine();
			    // A 200 response body becomes sResponse. For other statuses the stream is closed
			    // and sResponse stays null.
			    if(statusLine.getStatusCode()==HttpStatus.SC_OK)
			    {
			    	  ByteArrayOutputStream out = new ByteArrayOutputStream();
				       myresponse.getEntity().writeTo(out);
				       sResponse = out.toString();
				       out.close();
			    }
			    else
	    	        //Closes the connection.
	    	        myresponse.getEntity().getContent().close();
			    			 // deleteOnExit only schedules removal for when the VM exits, so the
			    			 // file stays in the cache until the next upload overwrites it.
			    			 f.deleteOnExit();

	    	 }catch(Exception e){}

			// Null here means the image upload failed for any reason, because every exception is
			// caught above.
			return sResponse;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try{
			// With a response, the text (possibly empty) and the returned path start
			// UploadPostData, so an image post may carry no text. If tempText is null, it is only
			// reset and no post request starts.
			if(result!=null)
			{
				Log.v("input",result);
				if(tempText!=null){
				if(tempText.isEmpty())
					tempText="";
				((HostActivity)getActivity()).setSelecetedImagePath("");
				postedImagePath=result;
				// Chooses the endpoint the same way the post button does: the friend's wall when
				// arguments were given, the user's own feed otherwise.
				if(onfreind)
					new UploadPostData(tempText,result).execute(urlPostOnFriendWall);
				else
					new UploadPostData(tempText,result).execute(urlPost);}
				else{
					Log.v("ItWasNull", "WeFixed");
					tempText="";}	}

			else{
			// A failed image upload closes this dialog fragment; dismissAllowingStateLoss avoids a
			// state-loss exception if the activity has already saved its state.
			Toast.makeText(getActivity(), "Failed To Upload the Image.", Toast.LENGTH_LONG).show();
			dismissAllowingStateLoss();
			dialog.dismiss(); }
			// Re-enabled in every non-exception branch, including right after UploadPostData has
			// been started.
			selectImageForPost.setEnabled(true);
			donePosting.setEnabled(true);
            }
			catch(Exception e){
				Log.e("ProblemInUploadingPost+Image", e.getMessage());
			}
		}
		}
	/**
	 * Inflates the layout, loads the user's data from preferences, decides between own-feed and
	 * friend-wall mode, and wires the three buttons.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.write_new_post_layout, container,false);
		// getDialog() is non-null only when the fragment is shown as a dialog; the title feature
		// must be requested before the content is attached.
		if(getDialog()!=null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
		spref= PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		((HostActivity)getActivity()).setSelecetedImagePath("");
		// The stored email and password become the Basic auth credentials in UploadPostData.
		userEmail=spref.getString("UserMail", "");
		userPassword=spref.getString("UserPassword", "");
		userId=spref.getInt("UserId", -1);
		userpic=spref.getString("ProfileImagePath", "");
		Category=spref.getInt("Category", 0);
		pageName=(TextView) rootView.findViewById(R.id.tv_title_page);
		writeAPost=(EditText) rootView.findViewById(R.id.edt_status_profile);
		writeAPost.setMovementMethod(new ScrollingMovementMethod());
		postImage=(ImageView) rootView.findViewById(R.id.imv_postImage);
		// The preview stays hidden until decodeImageFile shows a picked image.
		postImage.setVisibility(View.INVISIBLE);
		selectImageForPost=(ImageButton) rootView.findViewById(R.id.imgbtn_SelectImage);
		imgv=(ImageView) rootView.findViewById(R.id.imv_postImage);
		onfreind=false;
		dialog=new ProgressDialog(getActivity());
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// Any arguments bundle switches to friend-wall mode and supplies the friend's id and name.
		if(getArguments()!=null){
			otherId=getArguments().getInt("OtherId");
			otherName=getArguments().getString("OtherName");
			onfreind=true;
			pageName.setText("Write Post On Friend's Wall");}
		else
		pageName.setText("Write Post");
		selectImageForPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host is told which view will show the image before the gallery chooser
				// opens.
				processEnd.putImage(postImage);
				selectImageFromGallery(postImage);
			}
		});
		closeButton=(ImageButton) rootView.findViewById(R.id.imgbtn_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the fragment triggers onDestroy, which reports completion to the host.
				getActivity().getSupportFragmentManager().beginTransaction().remove(WritePostPageFragment.this).commit();
			}
		});
		CircularImageView myImage=(CircularImageView) rootView.findViewById(R.id.img_profilepic);
		// Border colour by category: 0 gives the owner colour, 1 the vet colour, and any other
		// value the kennel colour.
		if (Category==0)
			myImage.setBorderColor(getResources().getColor(R.color.owner_color));
		else if (Category==1)
			myImage.setBorderColor(getResources().getColor(R.color.vet_color));
		else
			myImage.setBorderColor(getResources().getColor(R.color.kennel_color));
		// Picasso loads the profile thumbnail asynchronously and shows image_break_load if the
		// load fails.
		Picasso.with(getActivity()).load("http://posts.example/UploadFiles/resized/Thumb/"+spref.getString("ProfileImagePath", "")).error(R.drawable.image_break_load).into(myImage);
		donePosting=(Button) rootView.findViewById(R.id.btn_post_status_profile);
		donePosting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A selected image path takes priority and uploads the image first. Otherwise
				// non-empty text is posted with an empty image path, and with neither a toast
				// explains there is nothing to post.
				tempText=writeAPost.getText().toString();
				dialog.setMessage("Uploading Your Post Please Wait....");
				if(((HostActivity)getActivity()).getSelecetedImagePath()!=""
						&&((HostActivity)getActivity()).getSelecetedImagePath()!=null){
					dialog.show();
					new SubmitPicDataForNewPost().execute();
				}
				else if(tempText!=null&&!tempText.isEmpty()){
					dialog.show();
					if(onfreind)
						new UploadPostData(tempText,"").execute(urlPostOnFriendWall);
					else
						new UploadPostData(tempText,"").execute(urlPost);
				}
				else{
					Toast.makeText(WritePostPageFragment.this.getActivity(), "There are nothing to post.", Toast.LENGTH_LONG).show();}
			}
		});
		return rootView;
	}
	/**
	 * Callbacks the host activity must provide: putImage before an image is chosen,
	 * updateHomeAndProfile with the created post, and processComplete when posting ends or the
	 * fragment is destroyed.
	 */
	public interface EndingPostProcess {
		public void putImage(ImageView Post);
		public void processComplete(boolean b);
		public void updateHomeAndProfile(StatusProfileDetails temp);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails for a host that does not implement EndingPostProcess, which is turned
			// into a ClassCastException at attach time.
			processEnd=(EndingPostProcess) activity;}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnArticleSelectedListener");
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("kjdishviosdhvi", "I will destroy my self");
		// Completion is reported on every destroy, so the host also receives processComplete(true)
		// after the close button and after a successful post.
		processEnd.processComplete(true);
	}

	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
		optionMenu.close();
	}
	/**
	 * Displays the bitmap field rather than the argument; that field is filled by decodeImageFile.
	 */
	public void putImage(Bitmap temp) {
		postImage=(ImageView) rootView.findViewById(R.id.imv_postImage);
		postImage.setImageBitmap(bitmap);
		postImage.setVisibility(View.VISIBLE);
	}
	/**
	 * Decodes the image in two passes, first reading only its size and then loading it downsampled
	 * to below 1024 pixels on each side, and shows the result in the preview.
	 */
	public void decodeImageFile(String ImagePath) {


        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixel memory.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(ImagePath, o);

        // The new size we want to scale to
        final int REQUIRED_SIZE=1024;

        // Find the correct scale value. It should be the power of 2.
        int width_tmp=o.outWidth, height_tmp=o.outHeight;
        int scale=1;
        // Halves both sides until each is below 1024. For example, 3000x2000 becomes 1500x1000
        // with scale 2 and then 750x500 with scale 4, where it stops. An unreadable file reports
        // -1 for both sides, so the scale stays 1.
        while(true){
            if(width_tmp<REQUIRED_SIZE && height_tmp<REQUIRED_SIZE)
                break;
            width_tmp/=2;
            height_tmp/=2;
            scale*=2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // inSampleSize 4 makes the decoder keep every fourth pixel in each direction, which is why
        // the scale is kept a power of two.
        o2.inSampleSize=(scale);
        bitmap= BitmapFactory.decodeFile(ImagePath, o2);

        imgv.setVisibility(View.VISIBLE);
        imgv.setImageBitmap(bitmap);
    }
	@Override
	public void onResume() {
		super.onResume();
		// The preview view is looked up again so imgv points at the current layout's view.
		imgv=(ImageView) rootView.findViewById(R.id.imv_postImage);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1888 is the request code used by selectImageFromGallery. A cancelled pick or a missing
		// intent is ignored.
		if (requestCode == 1888 && resultCode == Activity.RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            // The MediaStore DATA column gives a file-system path for the chosen content URI,
            // which BitmapFactory.decodeFile needs.
            Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor == null) {
                return;
            }

            // An empty cursor or a missing column gives -1 and so a null path, and nothing is
            // selected.
            int columnIndex = cursor.moveToFirst() ? cursor.getColumnIndex(filePathColumn[0]) : -1;
            String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
            cursor.close();
            if (picturePath != null && !picturePath.equals("")) {
            	if(this!=null)
            	{
                    ((HostActivity)getActivity()).setSelecetedImagePath(picturePath);
                    Log.v("WritepostisNOTnull", "will excute");
                    decodeImageFile(picturePath);
            	}
            	else
            	{
                    Log.v("Writepostisnull", "Null");
                    ((HostActivity)getActivity()).setSelecetedImagePath("");
            	}
            }
        }
	}
	/**
	 * Opens a chooser for any image type; the pick is returned to onActivityResult with request
	 * code 1888.
	 */
	public void selectImageFromGallery(ImageView myImageView)
	{
		Intent n = new Intent();
		n.setType("image/*");
		n.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(n,"SelectPicture"), 1888);
		selectedImageView=myImageView;
	}
	/**
	 * Starts SelectionActivity from the host activity without waiting for a result.
	 */
	public void callSelectionActivity()
	{
		Intent n = new Intent(getActivity(),SelectionActivity.class);
		getActivity().startActivity(n);
	}}
