/*
 * Adds a dog for the signed-in user in three steps chained through AsyncTasks. First, the form
 * collects the name, age index, gender and breed. Next, submitPicData uploads the chosen picture,
 * or the bundled default, as JPEG. Its reply becomes the picture path that SubmitNewDog posts with
 * the dog as JSON. A reply that parses as a JSON object goes back to the caller in "result" with
 * RESULT_OK and the screen closes; any failure leaves the screen open with a toast. Breed names
 * load in the background and go into the spinner after its first entry, which stands for no
 * choice.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//adds a new dog to the signed in user and returns its json object as "result"
public class InsertNewDog extends SherlockActivity {
	private Button btn_done;
	/**
	 * Sent as the dogAge string; it stays 0 until the spinner reports a selection, and its meaning
	 * follows the age list built in onCreate.
	 */
	private int choosenAge=0;
	/**
	 * 0 for male, 1 for female; it starts at 0 to match the male button that onCreate checks.
	 */
	int choosegender=0;
	/**
	 * Stays 0 until a breed after the placeholder is picked, and Done refuses to go on while it is
	 * 0.
	 */
	int breedtypeId;
	EditText edt_dogname;
	/**
	 * Starts as the bundled dog drawable so a dog can be added without picking a picture;
	 * decodeFile replaces it.
	 */
	private Bitmap bitmap;
	/**
	 * Request code of the picture chooser, matched again in onActivityResult.
	 */
	int Pick_Image = 0;
	CircularImageView imgviewC;
	/**
	 * Its first entry is the placeholder shown before a breed is chosen; BreedTypeData appends the
	 * names after it.
	 */
	List<String> breedtype;
	Spinner spinbreedtype;
	SharedPreferences sharedpreferences;
	private ProgressDialog mydialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dog_register_profile);
		ActionBar ABS = getSupportActionBar();
		ABS.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ABS.setCustomView(R.layout.welcome_bar);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dog);
		sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		((TextView) findViewById(R.id.mytext)).setText("Add New Dog");
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InsertNewDog.this.onBackPressed();
				InsertNewDog.this.finish();
			}
		});
		edt_dogname = (EditText) findViewById(R.id.edt_dogname1);
		// age index: 0 less than 1 year, 1-14 years, 15 more than 14
		Spinner spindogage = (Spinner) findViewById(R.id.spinner_dog_age);
		ArrayList<String> dogAge = new ArrayList<String>();
		dogAge.add("less than 1 year");
		for (int i = 1; i <= 14; i++) {
			dogAge.add(String.valueOf(i));
		}
		// This last entry sits at index 15, the value that DogProfile shows as "+14 years".
		dogAge.add("+14");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, dogAge);
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		spindogage.setAdapter(adapter);
		spindogage.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The position is stored directly, so the age sent is the index and not the label
				// text.
				choosenAge=pos;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		RadioGroup radioGroup=(RadioGroup) findViewById(R.id.radioG_mfdogreg);
		// The check happens before the listener is set, so choosegender keeps its default of 0 for
		// male.
		radioGroup.check(R.id.rabtn_dogm_reg);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any button other than the female one counts as male.
				choosegender = (checkedId == R.id.rabtn_dogf_reg) ? 1 : 0;
			}
		});

		imgviewC=(CircularImageView) findViewById(R.id.img_dogprofile);
		imgviewC.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent, "Select Picture"), Pick_Image);
			}
		});

		//set breed type
		breedtype=new ArrayList<String>();
		breedtype.add("Breed type");
		spinbreedtype= (Spinner) findViewById(R.id.spinner_dogbreed);
		// Loaded in the background; until it finishes the spinner has no adapter, so no breed can
		// be chosen.
		new BreedTypeData().execute("https://service.example/DogsTalkService.svc/GetAllBreedTypes");
		spinbreedtype.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Position 0 is the placeholder and is ignored, so picking it after a breed keeps
				// the earlier breed.
				if (pos>0) {
					// The spinner position itself is stored as the breed id, e.g. the third name
					// received sits at position 3 and is sent as 3.
					breedtypeId=pos;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mydialog = new ProgressDialog(this);
		// The layout's skip link is hidden and Done is shown, because on this screen a dog has to
		// be entered.
		findViewById(R.id.tv_skip).setVisibility(View.GONE);
		btn_done = (Button) findViewById(R.id.btn_Done_reg1);
		btn_done.setVisibility(View.VISIBLE);
		btn_done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both a breed and a name are required; age and gender always have a value.
				if (breedtypeId==0||edt_dogname.getText().toString().isEmpty()) {
					Toast.makeText(InsertNewDog.this, "Please fill your dog data.", Toast.LENGTH_LONG).show();
				}else {
					//upload the chosen image or the default one
					new submitPicData().execute();
				}
			}
		});
	}

	/**
	 * Reads the file path of the picked image from the media store DATA column and decodes it. If
	 * any piece is missing (no cursor, no row, no column or a null path), the current picture
	 * stays.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Pick_Image && resultCode == Activity.RESULT_OK && data != null) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			if (cursor == null) {
				return;
			}
			// Becomes -1 when the cursor is empty or lacks the column, so getString is never
			// called with a bad index.
			int columnIndex = cursor.moveToFirst() ? cursor.getColumnIndex(filePathColumn[0]) : -1;
			String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
			// Closed before decoding, so the cursor is released on every path past the null check.
			cursor.close();
			if (picturePath != null) {
				decodeFile(picturePath);
			}
		}
	}

	/**
	 * Decodes the file at a reduced size and shows it. First only its bounds are read, then
	 * inSampleSize is set to the power of two that brings both sides below 1024. Example: a
	 * 3000x2000 picture halves to 1500x1000, then to 750x500, giving a scale of 4.
	 */
	public void decodeFile(String filePath) {
		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, o);
		// The new size we want to scale to
		final int REQUIRED_SIZE = 1024;
		// Find the correct scale value. It should be the power of 2.
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		// Both sides must end up under 1024, so an image exactly 1024 wide is still halved once.
		while (width_tmp >= REQUIRED_SIZE || height_tmp >= REQUIRED_SIZE) {
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}
		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		// This fresh Options object reads pixels rather than only bounds; the result replaces the
		// bitmap that submitPicData uploads.
		bitmap = BitmapFactory.decodeFile(filePath, o2);
		imgviewC.setImageBitmap(bitmap);
	}

	//get all dog breed types from server
	private class BreedTypeData extends AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpResponse response = httpclient.execute(new HttpGet(uri[0]));
				StatusLine statusLine = response.getStatusLine();
				// Only a 200 reply is parsed, and it must be a JSON array of objects that each
				// have a "Name".
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					String responseString = out.toString();
					out.close();
					JSONArray jsonarray = new JSONArray(responseString);
					for(int i=0; i < jsonarray.length(); i++){
						// Names are appended in reply order after the placeholder, so the first
						// name lands at position 1.
						breedtype.add(jsonarray.getJSONObject(i).getString("Name"));
					}
				} else{
					//Closes the connection.
					response.getEntity().getContent().close();
				}
			}catch (ClientProtocolException e) {
			} catch (IOException e) {
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Every failure is swallowed, so the spinner still gets an adapter, which then holds
			// only the placeholder.
			return null;
		}
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A fresh adapter over breedtype, set on the UI thread once the names are in.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(InsertNewDog.this,
					android.R.layout.simple_spinner_item, breedtype);
			adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
			spinbreedtype.setAdapter(adapter);
		}
	}

	//inner class used for uploading image file
	private class submitPicData extends AsyncTask<Void, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Done stays disabled and the dialog stays open across both requests; they are
			// released only by the failure branch here or by SubmitNewDog.
			btn_done.setEnabled(false);
			mydialog.setMessage("Uploading dog image, please wait...");
			mydialog.show();
		}
		@Override
		protected String doInBackground(Void... uri) {
			String url="http://service.example/api/Upload/PostFile/";
			String sResponse = null;
			try{
				HttpClient httpClient = new DefaultHttpClient();
				HttpContext localContext = new BasicHttpContext();
				HttpPost httpPost = new HttpPost(url);
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// The bitmap is written as JPEG at quality 100 into a cache file, and that file is
				// sent as the FileContents part.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				// The same file name is used every time, so each upload overwrites the previous
				// file.
				File f = new File(getApplicationContext().getCacheDir(), "aa");
				f.createNewFile();
				FileOutputStream fos=new FileOutputStream(f);
				fos.write(bos.toByteArray());
				fos.close();
				entity.addPart("FileContents", new FileBody(f));
				// The remaining form parts describe the file to the upload endpoint and are all
				// sent as fixed strings.
				entity.addPart("FileExtention", new StringBody(".JPEG"));
				entity.addPart("OldFileName",new StringBody(""));
				entity.addPart("IsImage", new StringBody("true"));
				entity.addPart("IsResize", new StringBody("true"));
				entity.addPart("userId",new StringBody(""));
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost, localContext);
				StatusLine statusLine = response.getStatusLine();
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					// The whole body of the 200 reply becomes the dog's picture path for
					// SubmitNewDog.
					sResponse = out.toString();
					out.close();
				}else{
					//Closes the connection.
					response.getEntity().getContent().close();
				}
			}catch(Exception ex){
			}
			// Any exception, including one from a null bitmap after a failed decode, ends as null.
			return sResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The chain continues only when there is a reply; the dialog and the disabled button
			// carry over to SubmitNewDog.
			if (result!=null) {
				new SubmitNewDog(edt_dogname.getText().toString(), String.valueOf(choosenAge),
						String.valueOf(choosegender), String.valueOf(breedtypeId), result)
				.execute("https://service.example/DogsTalkService.svc/InsertNewDog");
			}else {
				Toast.makeText(InsertNewDog.this, "Something went wrong during your submition, check internet connection and try again later.", Toast.LENGTH_LONG).show();
				btn_done.setEnabled(true);
				mydialog.dismiss();
			}
		}
	}

	//inner class used to send the new dog to server and return it to the profile
	private class SubmitNewDog extends AsyncTask<String, Void, String>{
		private final JSONObject ob=new JSONObject();
		String userEmail, userPassword;

		/**
		 * The credentials and the JSON body are taken when the task is created, on the UI thread.
		 * Age, gender and breed arrive as strings and are sent as JSON strings, while the user id
		 * is sent as a number.
		 */
		public SubmitNewDog(String dogName, String dogAge, String dogGender, String dogBreedTypeId, String dogProfilePicPath) {
			userEmail = sharedpreferences.getString("UserMail", "");
			userPassword = sharedpreferences.getString("UserPassword", "");
			try {
				// The user id defaults to 0 when none is stored.
				ob.put("userId", sharedpreferences.getInt("UserId", 0));
				ob.put("dogName",dogName);
				ob.put("dogAge",dogAge);
				ob.put("dogGender",dogGender);
				ob.put("dogBreedTypeId",dogBreedTypeId);
				ob.put("dogProfilePicPath",dogProfilePicPath);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			String responseString = null;
			try {
				HttpPost request = new HttpPost(uri[0]);
				String auth=userEmail+":"+userPassword;
				// Basic auth is built from the stored email and password, on one line as in the
				// other requests.
				request.addHeader("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP));
				request.addHeader("Content-type","application/json; charset=utf-8");
				request.setEntity(new StringEntity(ob.toString(), HTTP.UTF_8));
				HttpResponse response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					out.close();
				} else{
					//Closes the connection.
					response.getEntity().getContent().close();
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			// Null on a non-200 status or on any network error.
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Released before the reply is checked, so after a bad reply the user can press Done
			// again.
			btn_done.setEnabled(true);
			mydialog.dismiss();
			try {
				// Parsing here only checks the reply, and the caller receives the raw string in
				// "result". Anything that fails to parse ends in the toast and the screen stays
				// open.
				new JSONObject(result);
				Intent data = new Intent();
				data.putExtra("result", result);
				setResult(RESULT_OK, data);
				finish();
			} catch (Exception e) {
				Toast.makeText(InsertNewDog.this, "An Error happened try again later.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
