/*
 * Collects a dog's name, age, gender, breed and picture on one screen, then completes the user's
 * registration on a remote service together with the owner, clinic or kennel data passed in the
 * launching intent's extras. onCreate reads those extras into three string lists, fills the age
 * list locally and starts BreedTypeData to fill the breed spinner from the server. Pressing done
 * runs submitPicData, which uploads the current bitmap and, on a non-null reply, starts
 * SubmitRegisterData with that reply as the dog picture path. Skipping goes straight to
 * SubmitRegisterData with empty dog fields. The field category (0, 1 or 2) picks the endpoint and
 * JSON fields at each step, and on success the returned user record is saved to shared preferences
 * before FriendSuggest opens.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.util.Log;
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
import java.util.HashMap;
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

/**
 * Screen state is shared by the listeners and the AsyncTask inner classes below. All of it is
 * touched on the main thread, except that doInBackground methods read bitmap and category, append
 * to breedtype and append to my_error.
 */
public class DogRegister extends SherlockActivity {
	private Button btn_done;
	/**
	 * Holds the age spinner position, which is sent as is: 0 is the "less than 1 year" entry, 1 to
	 * 14 are that many years, and 15 is the "+14" entry. For example, picking "3" stores 3 and
	 * sends "3".
	 */
	private int choosenAge=0;
	/**
	 * 0 selects the owner endpoint, 1 the vet endpoint and 2 the kennel endpoint. The value comes
	 * from the "Category" extra and defaults to 0. It decides which data list is filled, which
	 * JSON keys are sent and which preference keys are written.
	 */
	int category=0;
	/**
	 * Filled only when extras exist, always in the order email, password, name, country id, city
	 * id, picture path. The SubmitRegisterData calls read these entries by index 0 to 5, so the
	 * order must not change.
	 */
	ArrayList<String> userdata;
	/**
	 * Seven clinic entries in extras order. Index 4 is the clinic picture path, which is reused
	 * for VetImagePath and for the clinic picture download.
	 */
	ArrayList<String> vetdata;
	/**
	 * Nine kennel entries in extras order. Index 8 is the kennel picture path, which is reused for
	 * KennelImagePath and for the kennel picture download.
	 */
	ArrayList<String> breederdata;
	private Spinner spindogage;
	private ArrayList<String> dogAge;
	/**
	 * 0 for the male radio button and 1 for the female one. It starts at 0 to match the button
	 * that onCreate pre-checks.
	 */
	int choosegender=0;
	/**
	 * Spinner position of the chosen breed, not a value read from the server reply. 0 means no
	 * breed chosen, because position 0 is the placeholder, and the done button rejects 0.
	 */
	int breedtypeId;
	EditText edt_dogname;
	/**
	 * Starts as the bundled dog drawable and is replaced by decodeFile when the user picks a
	 * picture. submitPicData uploads whichever bitmap is current, so an upload always has an
	 * image.
	 */
	private Bitmap bitmap;
	/**
	 * Request code for the gallery chooser. Its value 0 is what the case 0 branch in
	 * onActivityResult matches.
	 */
	int Pick_Image = 0;
	String profileImagePath;
	CircularImageView imgviewC;
	List<String> breedtype;
	Spinner spinbreedtype;
	SharedPreferences sharedpreferences;
	/**
	 * One progress dialog shared by submitPicData and SubmitRegisterData. Each task's onPreExecute
	 * only changes its message and shows it.
	 */
	private ProgressDialog mydialog;
	/**
	 * Collects exception text from SubmitRegisterData for the failure toast. It is only appended
	 * to, so a second failed attempt shows both messages.
	 */
	public String my_error = "";

	/**
	 * Builds the whole screen: header, extras, age list, gender radio, picture tap, breed list
	 * fetch, done button and skip dialog. All state used later is set here before any task can
	 * run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.dog_register_profile);
		ActionBar ABS = getSupportActionBar();
		ABS.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ABS.setCustomView(R.layout.welcome_bar);
		// A default picture is loaded before any choice, so done can upload something even if the
		// gallery is never opened.
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dog);
		// Default preferences are the same store that SubmitRegisterData, GetData and
		// GetProfilePicData read and write.
		sharedpreferences =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// set header title
		((TextView) findViewById(R.id.mytext)).setText(R.string.Dog_pReg);
		// set back button in header bar
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		// Back runs the normal back handling and then finishes explicitly.
		btn_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DogRegister.this.onBackPressed();
				DogRegister.this.finish();
			}
		});
		// get users data user is passing user data as string from previous activity
		userdata = new ArrayList<String>();
		breederdata=new ArrayList<String>();
		vetdata=new ArrayList<String>();
		// The extras bundle may be null when the screen is started without data. In that case
		// every list stays empty and category stays 0.
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			userdata.add(extras.getString("UserEmail"));
			userdata.add(extras.getString("UserPassword"));
			userdata.add(extras.getString("UserName"));
			userdata.add(extras.getString("UserCountryId"));
			userdata.add(extras.getString("UserCityId"));
			userdata.add(extras.getString("UserPicPath"));
			// A missing "Category" key falls back to owner (0).
			category=extras.getInt("Category",0);
		}
		// This branch is reached only when category is non-zero, which needs extras to be
		// non-null, so reading extras here cannot hit a null bundle.
		if (category!=0) {
			if (category==1) {
				vetdata.add(extras.getString("ClinicName"));
				vetdata.add(extras.getString("ClinicAddress"));
				vetdata.add(extras.getString("ClinicCountryId"));
				vetdata.add(extras.getString("ClinicCityId"));
				vetdata.add(extras.getString("ClinicPicPath"));
				vetdata.add(extras.getString("ClinicDoctorDegree"));
				vetdata.add(extras.getString("ClinicDoctorExp"));
			}else if (category==2) {
				breederdata.add(extras.getString("KennelName"));
				breederdata.add(extras.getString("KennelBreedType"));
				breederdata.add(extras.getString("KennelBreedSince"));
				breederdata.add(extras.getString("KennelWebsite"));
				breederdata.add(extras.getString("KennelAddress"));
				breederdata.add(extras.getString("KennelCountryId"));
				breederdata.add(extras.getString("KennelCityId"));
				breederdata.add(extras.getString("KennelChamp"));
				breederdata.add(extras.getString("KennelPicPath"));
			}
		}
		// get dog name
		edt_dogname = (EditText) findViewById(R.id.edt_dogname1);
		// get age
		spindogage = (Spinner) findViewById(R.id.spinner_dog_age);
		// Labels are padded with spaces for display only. The code sends the position, not the
		// text, and position equals the age in years for entries 1 to 14.
		dogAge = new ArrayList<String>();
		dogAge.add("less than 1 year");
		dogAge.add("1                ");
		dogAge.add("2                ");
		dogAge.add("3                ");
		dogAge.add("4                ");
		dogAge.add("5                ");
		dogAge.add("6                ");
		dogAge.add("7                ");
		dogAge.add("8                ");
		dogAge.add("9                ");
		dogAge.add("10               ");
		dogAge.add("11               ");
		dogAge.add("12               ");
		dogAge.add("13               ");
		dogAge.add("14               ");
		dogAge.add("+14              ");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, dogAge);
		// The closed spinner uses the simple item layout and the open list uses the one-line
		// dropdown layout.
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		spindogage.setAdapter(adapter);
		
		// Only the position is kept. The label text is never read back.
		spindogage.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				choosenAge=pos;
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		RadioGroup radioGroup=(RadioGroup) findViewById(R.id.radioG_mfdogreg);
		// Pre-checking happens before the listener is attached, so no change callback fires and
		// choosegender keeps its matching default of 0.
		radioGroup.check(R.id.rabtn_dogm_reg);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rabtn_dogm_reg:
					choosegender=0;
					break;
				case R.id.rabtn_dogf_reg:
					choosegender=1;
					break;
				default:
					break;
				}
				
			}
		});	
		
		// Tapping the round picture opens the gallery chooser, and the result comes back through
		// onActivityResult.
		imgviewC=(CircularImageView) findViewById(R.id.img_dogprofile);
		imgviewC.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectImageFromGallery();
			}
		});
		
		//set breed type
		 breedtype=new ArrayList<String>();
		 // The placeholder takes index 0, so server breeds start at position 1. breedtypeId
		 // therefore equals the 1-based order of the server's list.
		 breedtype.add("Breed type");
		 spinbreedtype= (Spinner) findViewById(R.id.spinner_dogbreed);
		 
		 
		 // The fetch is asynchronous. The spinner gets its adapter only in
		 // BreedTypeData.onPostExecute, so it stays empty until then.
		 new BreedTypeData().execute("https://service.example/DogsTalkService.svc/GetAllBreedTypes");		
		
		spinbreedtype.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				// The pos > 0 guard keeps an earlier choice. For example, picking the breed at
				// position 3 and then the placeholder leaves breedtypeId at 3.
				if (pos>0) {
					breedtypeId=pos;
				}
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		mydialog = new ProgressDialog(this);	
		btn_done = (Button) findViewById(R.id.btn_Done_reg1);
		btn_done.setVisibility(View.VISIBLE);
		btn_done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both a breed and a non-empty name are required. A picture is optional because
				// bitmap always holds at least the default.
				if (breedtypeId==0||edt_dogname.getText().toString().isEmpty()) {
					//no breed type or dog name given, ask the user to fill them or skip
					Toast.makeText(DogRegister.this, "Please fill your dog data otherwise press skip.", Toast.LENGTH_LONG).show();
				}else {
					//upload the chosen image or the default one
					 new submitPicData().execute();
				}
			}
		});
		
		TextView skip=(TextView) findViewById(R.id.tv_skip);
		skip.setVisibility(View.VISIBLE);
		
		skip.setOnClickListener(new OnClickListener()
		{
				@Override
			public void onClick(View v) {
					//show alert dialog to enable user decide to skip or not
					AlertDialog.Builder adb=new AlertDialog.Builder(DogRegister.this);
					adb.setTitle("Skipping Dog Registration ");
					adb.setMessage("Are you sure you want to skip dog registration ?");
					adb.setIcon(android.R.drawable.ic_dialog_alert);
					adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							//check the user data if he is owner
							if (category==0) {
								//call submit
								new SubmitRegisterData(userdata.get(0).toString(), userdata.get(1).toString(), userdata.get(2).toString(), userdata.get(3).toString(), userdata.get(4).toString(), userdata.get(5).toString(),
										"",  "",  "",  "",  "",  "",  "",
										"",  "",  "",  "",  "",  "",
										"",  "",  "",
										"",  "",  "",  "",
										"")
								.execute("https://service.example/DogsTalkService.svc/SubmitRegistrationForOwner");
							}
							
							//check the user data clinic
							else if (category==1) {
								// The vet path fills slots 7 to 13 from vetdata entries 0 to 6 and
								// leaves the kennel and dog slots empty.
								new SubmitRegisterData(userdata.get(0).toString(), userdata.get(1).toString(), userdata.get(2).toString(), userdata.get(3).toString(), userdata.get(4).toString(), userdata.get(5).toString(),
										vetdata.get(0).toString(),  vetdata.get(1).toString(),  vetdata.get(2).toString(),  vetdata.get(3).toString(),  vetdata.get(4).toString(),  vetdata.get(5).toString(),
										vetdata.get(6), "",  "",  "",  "",  "",  "",
										"",  "",  "",
										"",  "",  "",  "",
										"")
								.execute("https://service.example/DogsTalkService.svc/SubmitRegistrationForVet");
								
							}
							 //check the user data breeder
							else if (category==2) {
								// The kennel path leaves the 7 clinic slots empty and fills slots
								// 14 to 22 from breederdata entries 0 to 8.
								new SubmitRegisterData(userdata.get(0).toString(), userdata.get(1).toString(), userdata.get(2).toString(), userdata.get(3).toString(), userdata.get(4).toString(), userdata.get(5).toString(),
										"",  "",  "",  "",  "",  "",  "",
										breederdata.get(0).toString(),  breederdata.get(1).toString(),  breederdata.get(2).toString(),  breederdata.get(3).toString(),  breederdata.get(4).toString(),  breederdata.get(5).toString(),
										breederdata.get(6).toString(),  breederdata.get(7).toString(),  breederdata.get(8).toString(),
										"",  "",  "",  "",
										"")
								.execute("https://service.example/DogsTalkService.svc/SubmitRegistrationForKennel");
								
							}
							  
							
						}
					});
					adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//close the dialog 
							
						}
					});
					adb.show();
					
				}
				
				
			});
				
	}

	/**
	 * Asks for any image type with ACTION_GET_CONTENT, wrapped in a chooser. The result arrives in
	 * onActivityResult under request code Pick_Image.
	 */
	public void selectImageFromGallery() {
		
		Intent intent = new Intent();

		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Picture"),
				Pick_Image);

	}
	/**
	 * Turns the returned content URI into a file path through the MediaStore DATA column, then
	 * decodes that file. A null cursor, an empty cursor, a missing column or a null path each
	 * leave the current bitmap unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		
		case 0:
			// Cancelled picks and null intents skip the lookup, so the previous picture stays.
			if (requestCode == Pick_Image
					&& resultCode == Activity.RESULT_OK && data != null) {

				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(
						selectedImage, filePathColumn, null, null, null);
				if (cursor == null) {
					break;
				}

				// moveToFirst returns false on an empty result, which maps to -1, and -1 then
				// yields no path.
				int columnIndex = cursor.moveToFirst() ? cursor.getColumnIndex(filePathColumn[0]) : -1;
				String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
				// The cursor is closed before decoding whether or not a path was found.
				cursor.close();
				if (picturePath != null) {
					decodeFile(picturePath);
				}
				}
			
			break;
			}
		}
	
	/**
	 * Decodes in two passes so large photos are loaded at reduced size. For example, a 3000x2000
	 * image halves to 1500x1000 (scale 2) and then to 750x500 (scale 4). Both sides are then under
	 * 1024, so it is decoded at one quarter, 750x500.
	 */
	public void decodeFile(String filePath) {

        // Decode image size

        BitmapFactory.Options o = new BitmapFactory.Options();

        // The first pass reads only outWidth and outHeight and allocates no pixels.
        o.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePath, o);

 

        // The new size we want to scale to

        final int REQUIRED_SIZE = 1024;

 

        // Find the correct scale value. It should be the power of 2.

        int width_tmp = o.outWidth, height_tmp = o.outHeight;

        int scale = 1;

        while (true) {

            // The test is strict. A 1024-pixel side still halves, so 1024x800 becomes 512x400 with
            // scale 2.
            if (width_tmp < REQUIRED_SIZE && height_tmp < REQUIRED_SIZE) {

                break;

            }

            width_tmp /= 2;

            height_tmp /= 2;

            scale *= 2;

        }

 

        // Decode with inSampleSize

        BitmapFactory.Options o2 = new BitmapFactory.Options();

        // inSampleSize keeps every scale-th pixel in each direction. Scale stays a power of two
        // because it only ever doubles.
        o2.inSampleSize = scale;

        bitmap = BitmapFactory.decodeFile(filePath, o2);
        
        // The same bitmap shown here is what submitPicData compresses and uploads later.
        imgviewC.setImageBitmap(bitmap);

 

    }
    /**
     * Encodes as lossless PNG, where the quality argument has no effect, then as Base64 with the
     * DEFAULT flag, which breaks the text into lines. GetProfilePicData uses this to keep pictures
     * as preference strings.
     */
    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        String temp = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        return temp;
    }
    
    //get all dog breed types from server
    private class BreedTypeData extends AsyncTask<String, Void, Void>{

		/**
		 * GETs the URL in uri[0]. On status 200 it parses the body as a JSON array and appends
		 * each element's Name after the placeholder. Other statuses and network errors return
		 * quietly. A parse error stops at the failing element, keeping the names already added.
		 */
		@Override
		protected Void doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			String responseString = null;
			JSONArray jsonarray;
			try {
				HttpResponse response = httpclient.execute(new HttpGet(uri[0]));
				StatusLine statusLine = response.getStatusLine();
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					// Converts the body with the platform default charset.
					responseString = out.toString();
					out.close();
					if (responseString != null) {

						jsonarray = new JSONArray(responseString);
						for(int i=0; i < jsonarray.length(); i++){
							JSONObject jsonobject = jsonarray.getJSONObject(i);
							// Appending happens off the main thread, but the spinner has no
							// adapter over this list until onPostExecute, so no view reads it
							// meanwhile.
							breedtype.add(jsonobject.getString("Name"));							
						}
						
					}else {
          				return null;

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
			return null;
		}
    	/**
    	 * Runs even after a failed fetch, so the spinner always gets at least the placeholder
    	 * entry.
    	 */
    	protected void onPostExecute(Void result) {  
			super.onPostExecute(result);
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(DogRegister.this,
					android.R.layout.simple_spinner_item, breedtype);
			adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
			spinbreedtype.setAdapter(adapter);
			
		}
    }
  //inner class used for uploading image file
    private class submitPicData extends AsyncTask<Void, String, String>{

    	/**
    	 * The done button is disabled before the upload starts, so it cannot be pressed again
    	 * while the upload runs.
    	 */
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			btn_done.setClickable(false);
			btn_done.setEnabled(false);
			mydialog.setMessage("Uploading dog image, please wait..."); 
    		mydialog.show();
		}
		/**
		 * Compresses the current bitmap to JPEG at quality 100, writes it to a cache file and
		 * posts it as a multipart form with fixed text parts. Returns the response body on status
		 * 200 and null on any other status or any exception.
		 */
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
			    	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			    	// The cache file has a fixed name, so each upload overwrites the previous one.
			    	File f = new File(getApplicationContext().getCacheDir(), "aa");
			    	f.createNewFile();
			    	byte[] data=bos.toByteArray();
			    	FileOutputStream fos=new FileOutputStream(f);
					fos.write(data);
					fos.close();
			    	// FileBody streams the cache file, which is why the JPEG bytes are written to
			    	// disk first.
			    	entity.addPart("FileContents", new FileBody(f));
			    	entity.addPart("FileExtention", new StringBody(".JPEG"));
			    	entity.addPart("OldFileName",new StringBody(""));
			    	entity.addPart("IsImage", new StringBody("true"));
			    	entity.addPart("IsResize", new StringBody("true"));
			    	entity.addPart("userId",new StringBody(""));
			    	
			    				    	
			    	httpPost.setEntity(entity);
			    	HttpResponse response = httpClient.execute(httpPost, localContext);
			    	StatusLine statusLine = response.getStatusLine();
			    	// The body is returned verbatim and later sent as dogProfilePicPath.
			    	if(statusLine.getStatusCode() == HttpStatus.SC_OK){
			    		ByteArrayOutputStream out = new ByteArrayOutputStream();
			    		response.getEntity().writeTo(out);
			    		sResponse = out.toString();
			    		out.close();
			    	}else{
			    	    		//Closes the connection.
			    	    response.getEntity().getContent().close();
				}	    	 
			 }catch(Exception ex){
			 }
			return sResponse;
		}
		
		/**
		 * On a reply, starts SubmitRegisterData for the current category. The dialog and the
		 * disabled button carry over, because the next task reuses them. On null, it shows a toast
		 * and leaves the screen through back handling.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result!=null) {
				if (category==0) {
					// The last five arguments carry the dog values. Age, gender and breed are sent
					// as their integer positions in string form.
					new SubmitRegisterData(userdata.get(0).toString(), userdata.get(1).toString(), userdata.get(2).toString(), userdata.get(3).toString(), userdata.get(4).toString(), userdata.get(5).toString(),
							"",  "",  "",  "",  "",  "",  "",
							"",  "",  "",  "",  "",  "",
							"",  "",  "",
							edt_dogname.getText().toString(),  String.valueOf(choosenAge),  String.valueOf(choosegender),  String.valueOf(breedtypeId),  result)
					.execute("https://service.example/DogsTalkService.svc/SubmitRegistrationForOwner");
				}else if (category==1) {
					new SubmitRegisterData(userdata.get(0).toString(), userdata.get(1).toString(), userdata.get(2).toString(), userdata.get(3).toString(), userdata.get(4).toString(), userdata.get(5).toString(),
							vetdata.get(0).toString(),  vetdata.get(1).toString(),  vetdata.get(2).toString(),  vetdata.get(3).toString(),  vetdata.get(4).toString(),  vetdata.get(5).toString(),
							vetdata.get(6), "",  "",  "",  "",  "",  "",
							"",  "",  "",
							edt_dogname.getText().toString(),  String.valueOf(choosenAge),  String.valueOf(choosegender),  String.valueOf(breedtypeId),  result)
					.execute("https://service.example/DogsTalkService.svc/SubmitRegistrationForVet");
					
				}else if (category==2) {

					new SubmitRegisterData(userdata.get(0).toString(), userdata.get(1).toString(), userdata.get(2).toString(), userdata.get(3).toString(), userdata.get(4).toString(), userdata.get(5).toString(),
							"",  "",  "",  "",  "",  "",  "",
							breederdata.get(0).toString(),  breederdata.get(1).toString(),  breederdata.get(2).toString(),  breederdata.get(3).toString(),  breederdata.get(4).toString(),  breederdata.get(5).toString(),
							breederdata.get(6).toString(),  breederdata.get(7).toString(),  breederdata.get(8).toString(),
							edt_dogname.getText().toString(),  String.valueOf(choosenAge),  String.valueOf(choosegender),  String.valueOf(breedtypeId),  result)
					.execute("https://service.example/DogsTalkService.svc/SubmitRegistrationForKennel");

				}
			}else {
				Toast.makeText(DogRegister.this, "Something went wrong during your submition, check internet connection and try again later.", Toast.LENGTH_LONG).show();
				onBackPressed();
			}
		}	
    }
    
  //inner class used to send registration data to server and store the returned user data
    private class SubmitRegisterData extends AsyncTask<String, String, String>{
		
		private int id;
		/**
		 * User values, always copied by the constructor.
		 */
		String userEmail, userPassword, userOwnerName, userCountryId, userCityId, userProfilePicPath;
		/**
		 * Clinic values, copied only when category is 1 and otherwise left null.
		 */
		String clinicName, clinicAddress, clinicCountryId, clinicCityId, clinicProfilePicPath, doctorDegree, doctorExperience;
		/**
		 * Kennel values, copied only when category is 2 and otherwise left null.
		 */
		String kennelName, kennelTypes, kennelBreedingSince, kennelWebSite, kennelAddress, kennelCountryId, kennelCityId, kennelChampions, kennelProfilePicPath;
		/**
		 * Dog values, always copied. They are empty strings on the skip path.
		 */
		String dogName, dogAge, dogGender, dogBreedTypeId, dogProfilePicPath;
			
		/**
		 * Reuses the dialog already showing from submitPicData, changing only its message.
		 */
		@Override
		protected void onPreExecute() {
		super.onPreExecute();
		btn_done.setClickable(false);
		btn_done.setEnabled(false);
		mydialog.setMessage("Submiting, your request please wait..."); 
		mydialog.show();
		}

		/**
		 * Takes all 27 values but keeps only the group that matches category. doInBackground reads
		 * the same category, so it only uses fields that were set.
		 */
		public SubmitRegisterData(String userEmail, String userPassword, String userOwnerName, String userCountryId,
				String userCityId, String userProfilePicPath, String clinicName, String clinicAddress,
				String clinicCountryId, String clinicCityId, String clinicProfilePicPath, String doctorDegree,
				String doctorExperience, String kennelName, String kennelTypes, String kennelBreedingSince,
				String kennelWebSite, String kennelAddress, String kennelCountryId, String kennelCityId,
				String kennelChampions, String kennelProfilePicPath, String dogName, String dogAge, String dogGender,
				String dogBreedTypeId, String dogProfilePicPath) {
			super();
			this.userEmail = userEmail;
			this.userPassword = userPassword;
			this.userOwnerName = userOwnerName;
			this.userCountryId = userCountryId;
			this.userCityId = userCityId;
			this.userProfilePicPath = userProfilePicPath;
			this.dogName = dogName;
			this.dogAge = dogAge;
			this.dogGender = dogGender;
			this.dogBreedTypeId = dogBreedTypeId;
			this.dogProfilePicPath = dogProfilePicPath;
			if (category==1) {
				this.clinicName = clinicName;
				this.clinicAddress = clinicAddress;
				this.clinicCountryId = clinicCountryId;
				this.clinicCityId = clinicCityId;
				this.clinicProfilePicPath = clinicProfilePicPath;
				this.doctorDegree = doctorDegree;
				this.doctorExperience = doctorExperience;
			}else if (category==2) {
				this.kennelName = kennelName;
				this.kennelTypes = kennelTypes;
				this.kennelBreedingSince = kennelBreedingSince;
				this.kennelWebSite = kennelWebSite;
				this.kennelAddress= kennelAddress;
				this.kennelCountryId = kennelCountryId;
				this.kennelCityId = kennelCityId;
				this.kennelChampions = kennelChampions;
				this.kennelProfilePicPath = kennelProfilePicPath;
			}
			
		}
		
		@Override
		protected String doInBackground(String... uri) {
			
			HttpClient httpclient = new DefaultHttpClient();
			String responseString = null;

			try {
				// The endpoint comes from execute, so the caller picks it to match category.
				HttpPost request = new HttpPost(uri[0]);
				// The service expects a UTF-8 JSON body, which matches the entity encoding set
				// below.
				request.addHeader("Content-type","application/json; charset=utf-8");	
				JSONObject ob=new JSONObject();
				// Each category sends the user keys, its own group and the dog keys. With the
				// org.json library, putting a null value omits the key, so a missing extra simply
				// drops that field.
				if(category==0){
					try {
						ob.put("userEmail", userEmail);
						ob.put("userPassword",userPassword);
						ob.put("userOwnerName",userOwnerName);
						ob.put("userCountryId",userCountryId);
						ob.put("userCityId",userCityId);
						ob.put("userProfilePicPath",userProfilePicPath);
						ob.put("dogName",dogName);
						ob.put("dogAge",dogAge);
						ob.put("dogGender",dogGender);
						ob.put("dogBreedTypeId",dogBreedTypeId);
						ob.put("dogProfilePicPath",dogProfilePicPath);
						
					} catch (JSONException e) {
					}
				}else if(category==1){
					try {
						ob.put("userEmail", userEmail);
						ob.put("userPassword",userPassword);
						ob.put("userOwnerName",userOwnerName);
						ob.put("userCountryId",userCountryId);
						ob.put("userCityId",userCityId);
						ob.put("userProfilePicPath",userProfilePicPath);
						ob.put("clinicName",clinicName);
						ob.put("clinicAddress", clinicAddress);
						ob.put("clinicCountryId", clinicCountryId);
						ob.put("clinicCityId",clinicCityId);
						ob.put("clinicProfilePicPath",clinicProfilePicPath);
						ob.put("doctorDegree",doctorDegree);
						ob.put("doctorExperience",doctorExperience);					
						ob.put("dogName",dogName);
						ob.put("dogAge",dogAge);
						ob.put("dogGender",dogGender);
						ob.put("dogBreedTypeId",dogBreedTypeId);
						ob.put("dogProfilePicPath",dogProfilePicPath);
					} catch (JSONException e) {
						
					}
				}else if(category==2){
					try {
						ob.put("userEmail", userEmail);
						ob.put("userPassword",userPassword);
						ob.put("userOwnerName",userOwnerName);
						ob.put("userCountryId",userCountryId);
						ob.put("userCityId",userCityId);
						ob.put("userProfilePicPath",userProfilePicPath);
						ob.put("kennelName",kennelName);
						ob.put("kennelTypes",kennelTypes);
						ob.put("kennelBreedingSince",kennelBreedingSince);
						ob.put("kennelWebSite",kennelWebSite);
						ob.put("kennelAddress",kennelAddress);
						ob.put("kennelCountryId",kennelCountryId);
						ob.put("kennelCityId",kennelCityId);
						ob.put("kennelChampions",kennelChampions);
						ob.put("kennelProfilePicPath",kennelProfilePicPath);
						ob.put("dogName",dogName);
						ob.put("dogAge",dogAge);
						ob.put("dogGender",dogGender);
						ob.put("dogBreedTypeId",dogBreedTypeId);
						ob.put("dogProfilePicPath",dogProfilePicPath);
						
					} catch (JSONException e) {
						
					}
				}
				// The body is encoded as UTF-8 to match the declared charset.
				request.setEntity(new StringEntity(ob.toString(), HTTP.UTF_8));
		 		HttpResponse response = httpclient.execute(request);
		 		StatusLine statusLine = response.getStatusLine();
		 		// Any non-200 status closes the stream and throws an IOException with the reason
		 		// phrase. The catch below records it in my_error, and null is returned.
		 		if(statusLine.getStatusCode() == HttpStatus.SC_OK){
		 			ByteArrayOutputStream out = new ByteArrayOutputStream();
		 			response.getEntity().writeTo(out);
		 			responseString = out.toString();
		 			out.close();
		 			
		 		} else{
		 			//Closes the connection.
		 			response.getEntity().getContent().close();
		 			throw new IOException(statusLine.getReasonPhrase());
		 		}
			} catch (ClientProtocolException e) {
				// Both catch branches append to my_error, which onPostExecute shows when the
				// result is null.
				my_error+=e.toString();
				Log.e("Error1",e.toString());
			} catch (IOException e) {
				my_error+=e.toString();
				
			}
			return responseString;
		}
		
		/**
		 * There are three outcomes. A null result shows my_error. A body containing "Error" is
		 * shown as is. Any other body is parsed as the new user record, saved, and leads to
		 * FriendSuggest.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null){
				// The check is a case-sensitive substring match on the raw body. Every failure
				// branch re-enables done and dismisses the dialog.
				if (result.contains("Error")) {
					Toast.makeText(DogRegister.this, result, Toast.LENGTH_LONG).show();
					Toast.makeText(DogRegister.this, "Press Back Button and try again.", Toast.LENGTH_LONG).show();
					btn_done.setClickable(true);
					btn_done.setEnabled(true);
					mydialog.dismiss();
				}else{
					try {
						// Reads Name, ProfilePicPath, UserType and Id. If any of the first three
						// is missing, the exception comes before apply, so no preference changes.
						// If Id is missing, the exception comes after apply, so the other values
						// are already saved.
						JSONObject ob = new JSONObject(result);
						SharedPreferences.Editor editor=sharedpreferences.edit();
						// The raw reply is kept whole under UserData. Email and password come from
						// this task's fields, not from the reply.
						editor.putString("UserData", result);
						editor.putString("UserMail", userEmail);
						editor.putString("UserPassword", userPassword);
						editor.putString("UserName", ob.getString("Name"));
						editor.putString("ProfileImagePath",ob.getString("ProfilePicPath"));
						if (category==1) {
							// Picture paths for the clinic and the kennel come from the intent
							// extras, not from the reply.
							editor.putString("VetImagePath",vetdata.get(4));
						}else if (category==2) {
							editor.putString("KennelImagePath",breederdata.get(8));
						}
						// The server's UserType replaces any stored Category value.
						editor.putInt("Category",ob.getInt("UserType"));
						editor.apply();
						
						int idUser=ob.getInt("Id");
						// commit writes synchronously and reports success. If it fails, the key is
						// removed and re-put with asynchronous apply.
						if(!(sharedpreferences.edit().putInt("UserId", idUser).commit()))
			    		{
			    			sharedpreferences.edit().remove("UserId").apply();
				        	sharedpreferences.edit().putInt("UserId", idUser).apply();
			    		}
						Intent intent = new Intent(DogRegister.this, FriendSuggest.class);
				        // These flags clear the task, so back from FriendSuggest does not return
				        // to this screen or earlier ones.
				        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				        startActivity(intent);
				        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				        // The button and dialog are reset after starting the next screen, so this
				        // activity is left in a clean state.
				        btn_done.setClickable(true);
						btn_done.setEnabled(true);
						mydialog.dismiss();
						
					} catch (JSONException e) {
						Toast.makeText(DogRegister.this, "An Error happened try again later.", Toast.LENGTH_LONG).show();
						btn_done.setClickable(true);
						btn_done.setEnabled(true);
						mydialog.dismiss();
					}	
				}
			}else {
				Toast.makeText(DogRegister.this, my_error, Toast.LENGTH_LONG).show();
				Toast.makeText(DogRegister.this, "Press Back Button and try again.", Toast.LENGTH_LONG).show();
				btn_done.setClickable(true);
				btn_done.setEnabled(true);
				mydialog.dismiss();
			}
		}		
	}
    
  //inner class used to fetch the saved user's data from server and open the host screen
    public class GetData extends AsyncTask<String, Void, String>{

    	String userEmail;
	 	String userPassword;
	 	/**
	 	 * Copies the stored UserMail and UserPassword at construction, which are the keys
	 	 * SubmitRegisterData saves. Either one is an empty string when absent.
	 	 */
	 	public GetData(){
	 		 userEmail = sharedpreferences.getString("UserMail", "");
	 		 userPassword = sharedpreferences.getString("UserPassword",
	 				"");
	 	}
    	
        /**
         * GETs uri[0] with a Basic authorization header made from "email:password". NO_WRAP keeps
         * the encoded value on one line, as a header needs. On status 200 the body is also saved
         * as UserData. An IOException calls finish() and returns null.
         */
        protected String doInBackground(String... uri) {
        	HttpClient httpclient = new DefaultHttpClient();
			HttpGet request = null;
			String responseString = null;
			try {
				request = new HttpGet(uri[0]);
			    String credential=userEmail+":"+userPassword;
	       		request.addHeader("Authorization", "Basic " + Base64.encodeToString (credential.getBytes(), Base64.NO_WRAP).toString());
				HttpResponse response = httpclient.execute(request);
	    		StatusLine statusLine = response.getStatusLine();
	    		if(statusLine.getStatusCode() == HttpStatus.SC_OK){
	    			ByteArrayOutputStream out = new ByteArrayOutputStream();
	    			response.getEntity().writeTo(out);
	    			responseString = out.toString();
	    			sharedpreferences.edit().putString("UserData",responseString).apply();
	    			out.close();
	    		}else{
	    			//Closes the connection.
	    			response.getEntity().getContent().close();
	    		}
	    		
			} catch (ClientProtocolException e) {
				
				
			} catch (IOException e) {
				finish();
			}
			
			return responseString;
        }     
        /**
         * Only a non-null body opens HostActivity with the task cleared. A null result leaves the
         * screen as it is.
         */
        protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result!=null) {
				 Intent intent=new Intent(DogRegister.this,HostActivity.class);
				 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				 startActivityForResult(intent, 0);
		         overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		}
        
    }
    /**
     * Downloads one picture and stores it Base64-encoded in preferences. myType says whose picture
     * it is: 0 for the user, 1 for the clinic, 2 for the kennel. For category 1 or 2, the type 0
     * step starts a second download, and only the last step opens FriendSuggest.
     */
    private class GetProfilePicData extends AsyncTask<String, Void, Bitmap>{

	private int myType;
    	public GetProfilePicData(int i) {
    		myType=i;
		}
    	 /**
    	  * Any non-200 status throws and is caught, returning null. decodeByteArray also returns
    	  * null when the bytes are not an image, so onPostExecute treats both cases as failure.
    	  */
    	 protected Bitmap doInBackground(String... uri) {
    		HttpClient httpclient = new DefaultHttpClient();
         	Bitmap bitmap = null;
             HttpGet request = null;
             HttpResponse response=null;
                 try{
                	 	request = new HttpGet(uri[0]);
                	 	response=httpclient.execute(request);
                	 	StatusLine statusLine = response.getStatusLine();
                	 	if (statusLine.getStatusCode()!=HttpStatus.SC_OK) {
                	 		response.getEntity().getContent().close();
                	 		throw new IOException(statusLine.getReasonPhrase());
                	 	}
                		ByteArrayOutputStream out = new ByteArrayOutputStream();
        	 			response.getEntity().writeTo(out);
        	 			byte[] bitmapdata = out.toByteArray();
        	 			bitmap = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
        	 			out.close();
                 }catch (ClientProtocolException e) {
     				
     			} catch (IOException e) {
     				
     			}
			return bitmap;
         }
    	 /**
    	  * Example for category 2: type 0 stores UserPic and starts type 2 with breederdata entry
    	  * 8 appended to the uploads base. Type 2 then stores KennelPic and opens FriendSuggest.
    	  * Pairs not listed here, such as type 1 with category 2, do nothing.
    	  */
    	 protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			
			if (result!=null) {
				String pic=BitMapToString(result);
				SharedPreferences.Editor editor=sharedpreferences.edit();
				if(myType==0&&category==0) {
					editor.putString("UserPic",pic).apply();
					Intent intent = new Intent(DogRegister.this, FriendSuggest.class);
			        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			        startActivity(intent);
			        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			        btn_done.setClickable(true);
					btn_done.setEnabled(true);
					mydialog.dismiss();
					
				}else if (myType==0&&category==1) {
					editor.putString("UserPic",pic).apply();
					// The clinic picture path from the extras is appended to the uploads base URL.
					// The next step is type 1.
					new GetProfilePicData(1).execute("http://service.example/UploadFiles/original/"+vetdata.get(4));
					
				}else if (myType==0&&category==2) {
					editor.putString("UserPic",pic).apply();
					new GetProfilePicData(2).execute("http://service.example/UploadFiles/original/"+breederdata.get(8));
					
				}else if(myType==1&&category==1){
					editor.putString("VetPic",pic).apply();
					Intent intent = new Intent(DogRegister.this, FriendSuggest.class);
			        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			        startActivity(intent);
			        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			        btn_done.setClickable(true);
					btn_done.setEnabled(true);
					mydialog.dismiss();
					
				}else if(myType==2&&category==2){
					editor.putString("KennelPic",pic).apply();
					Intent intent = new Intent(DogRegister.this, FriendSuggest.class);
			        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			        startActivity(intent);
			        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			        btn_done.setClickable(true);
					btn_done.setEnabled(true);
					mydialog.dismiss();
					
				}
			}else {
				// A failed download at any step stops the chain and gives the done button back.
				Toast.makeText(DogRegister.this, "Something went wrong, check your internet connection.", Toast.LENGTH_LONG).show();
				btn_done.setClickable(true);
				btn_done.setEnabled(true);
				mydialog.dismiss();
				
			}
    	 
    	 }
    	 
     }
    /**
     * A single callback contract that receives dog values as a map of string keys to string
     * values.
     */
    public interface Check {
	    public void validateDog(HashMap<String, String> dogData);
	}
}
