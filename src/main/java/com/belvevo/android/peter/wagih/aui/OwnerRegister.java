/*
 * First step of a registration flow, which collects email, password, name, a profile picture,
 * country and city. Countries load from the web service at start, and the cities for a country
 * load each time that country is chosen in the spinner. Tapping Next checks the fields locally,
 * then runs three steps in order: ChechIfMailExist posts the email, submitPicData uploads the
 * picture, and the next activity starts. The category extra chooses that next activity:
 * DogRegister, VetRegister or KennelRegister. The spinner listeners and the background tasks share
 * the id lists, the chosen ids and the bitmap held in fields.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.belvevo.android.peter.wagih.classes.StatusProfileDetails;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnerRegister extends SherlockActivity {

	private Button next_owner;
	EditText emailedt;
	EditText passwordedt;
	EditText nameedt;

	CircularImageView imgviewC;
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult to
	 * recognise the picker's reply.
	 */
	int Pick_Image = 0;
	/**
	 * Set to the bundled default drawable in onCreate, replaced by decodeFile when a picture is
	 * picked, and compressed for upload by submitPicData, so the upload has an image even if none
	 * was picked.
	 */
	private Bitmap bitmap;
	Spinner spinCountry;
	/**
	 * Parallel to countryId: the spinner position indexes both lists, and index 0 is the "Select
	 * Country" placeholder paired with id 0.
	 */
	List<String> country;
	ArrayList<Integer> countryId;
	/**
	 * Zero means no real country is selected, and the Next handler refuses to continue while it
	 * stays zero.
	 */
	int chosencountryId = 0;
	Spinner spinCity;
	List<String> city;
	ArrayList<Integer> cityId;
	int chosencityId = 0;
	/**
	 * Base of a path-style URL that submitPicData.onPostExecute completes as
	 * email/password/name/countryId/cityId/picturePath followed by Urlfinish.
	 */
	String Url = "https://service.example/DataService.svc/SubmitRegistrationForOwner/";
	String Urlfinish = "/dogName/dogAge/dogGender/dogBreedTypeId/dogProfilePicPath";
	String uri;

	String picturePath;
	/**
	 * Intermediate sizes written by decodeFile: the *1 pair after limiting height, the *2 pair
	 * after limiting width.
	 */
	private int modified_w2;
	private int modified_h2;
	private int modified_w1;
	private int modified_h1;
	InputStream inputStream;
	int serverResponseCode = 0;
	// 0 for Owner, 1 for vet, 2 Kennel
	int category;
	ProgressBar pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.owner_register);

		ActionBar ABS = getSupportActionBar();
		ABS.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ABS.setCustomView(R.layout.welcome_bar);

		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.man);
		emailedt = (EditText) findViewById(R.id.edt_email);
		passwordedt = (EditText) findViewById(R.id.edt_password);
		nameedt = (EditText) findViewById(R.id.edt_name);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The caller is expected to pass 0, 1 or 2 under "Category"; with no extras it becomes
			// -1, and then submitPicData starts no next page after the upload.
			category = extras.getInt("Category");
		} else
			category = -1;

		// Set the Header of the Page
		TextView header = (TextView) findViewById(R.id.mytext);
		header.setText(R.string.Owner_Reg);

		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves this page; finish() also closes the activity if onBackPressed did not
				// already do so.
				onBackPressed();
				finish();
			}
		});

		next_owner = (Button) findViewById(R.id.btn_next_owner);
		next_owner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Validate the parameters entered by the registrant
				// before passing them to the next registration page
				if (bitmap != null && emailedt.getText().toString() != null
						&& passwordedt.getText().toString() != null) {
					// The email must contain '@' and no space, so "a b@c" and "abc" are both
					// rejected.
					if (!emailedt.getText().toString().contains("@")
							|| emailedt.getText().toString()
									.contains(" ")) {
						Toast.makeText(
								getApplicationContext(),
								"Invalid Email Address.",
								Toast.LENGTH_SHORT).show();
						Toast.makeText(
								getApplicationContext(),
								"Valid Email Address should be similar to( something@HostName )",
								Toast.LENGTH_LONG).show();

					} else {
						// Passwords shorter than 6 characters are rejected, e.g. "abc12" with
						// length 5.
						if (passwordedt.getText().toString()
								.length() < 6) {
							Toast.makeText(getApplicationContext(),
									"Invalid Password",
									Toast.LENGTH_SHORT).show();
							Toast.makeText(
									getApplicationContext(),
									"Valid Password should containg at least 6 characters.",
									Toast.LENGTH_LONG).show();
						} else {
							if (nameedt.getText().toString() != null
									&& !nameedt.getText().toString()
											.isEmpty()) {

								if (chosencountryId != 0) {
									// A city can only be non-zero after a country is chosen,
									// because city ids arrive only from CityData for the selected
									// country.
									if (chosencityId != 0) {
										// check if email is valid
										ChechIfMailExist exist = new ChechIfMailExist(emailedt.getText().toString());
										// Returns at once; the flow continues in
										// ChechIfMailExist.onPostExecute on the UI thread.
										exist.execute("https://service.example/DataService.svc/IsEmailExist");
										
									} else {
										Toast.makeText(
												getApplicationContext(),
												"Please select your city.",
												Toast.LENGTH_SHORT)
												.show();
									}
								} else {
									Toast.makeText(
											getApplicationContext(),
											"Please select your country and your city.",
											Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								Toast.makeText(
										getApplicationContext(),
										"Name filled is empty",
										Toast.LENGTH_SHORT).show();

							}
						}
					}
				}
			}
		});

		imgviewC = (CircularImageView) findViewById(R.id.imgviewowner);
		imgviewC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select photo from other applications
				selectImageFromGallery();
			}
		});

		spinCountry = (Spinner) findViewById(R.id.spinner_country);
		country = new ArrayList<String>();
		// Placeholder entries exist before any data loads, so position 0 always maps to id 0 in
		// both spinners.
		country.add(0, "Select Country");
		countryId = new ArrayList<Integer>();
		countryId.add(0);
		spinCity = (Spinner) findViewById(R.id.spinner_city);
		city = new ArrayList<String>();
		city.add("Select City");
		cityId = new ArrayList<Integer>();
		cityId.add(0);

		// Fills the country spinner once the response arrives; until then the spinner has no
		// adapter.
		CountryData data = new CountryData();
		data.execute("https://service.example/DataService.svc/GetAllCountries");

		spinCountry
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {

						// Real ids are positive, so the placeholder at position 0 resets both
						// chosen ids. Each real pick starts a new CityData for that country's id.
						if (countryId.get(pos) > 0) {
							chosencountryId = countryId.get(pos);
							CityData data = new CityData();
							data.execute("https://service.example/DataService.svc/GetAllCitiesByCountryId/"
									+ countryId.get(pos).toString());
						} else {
							// no country selected, reset the city list
							chosencountryId = 0;
							chosencityId = 0;
							// The city spinner has no adapter until the first CityData succeeds,
							// so there may be nothing to clear yet.
							if (spinCity.getAdapter() != null) {
								city.clear();
								((ArrayAdapter<String>) spinCity
										.getAdapter()).notifyDataSetChanged();
							}
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		spinCity.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Looks the id up in the cityId list that CityData last installed, which matches
				// the current adapter positions.
				if (cityId.get(pos) > 0) {
					chosencityId = cityId.get(pos);
				} else {
					chosencityId = 0;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	public void selectImageFromGallery() {
		Intent i = new Intent();
		// ACTION_GET_CONTENT with an image MIME type lets the user choose any app that can return
		// a picture.
		i.setType("image/*");
		i.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(i, "Select Picture"),
				Pick_Image);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Here we need to check if the activity that was triggers was the Image
		// Gallery.
		// If it is the requestCode will match the Pick_Image value.
		// If the resultCode is RESULT_OK and there is some data we know that an
		// image was picked.
		if (requestCode == Pick_Image && resultCode == RESULT_OK && data != null) {
			// Let's read picked image data - its URI
			Uri selectedImage = data.getData();

			// Let's read picked image path using content resolver
			String[] filePath = { MediaStore.Images.Media.DATA };
			// Asks the content provider for the file-system path column of the picked image; a
			// null cursor means the provider could not answer, and the current picture is kept.
			Cursor cursor = getContentResolver().query(selectedImage,
					filePath, null, null, null);
			if (cursor == null) {
				return;
			}
			// An empty cursor or a missing column gives -1, which leads to a null path, so the
			// displayed picture stays unchanged.
			int columnIndex = cursor.moveToFirst() ? cursor.getColumnIndex(filePath[0]) : -1;
			picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
			cursor.close();

			// Now we need to set the GUI ImageView data with data read from
			// the picked file, when the provider gives its path.
			if (picturePath != null) {
				decodeFile(picturePath);
			}

		}

	}

	/**
	 * Loads the file and scales it so neither side exceeds 700 pixels, keeping the aspect ratio
	 * with integer division. For example, 2000×1000 (width×height): height 1000 > 700 gives 700
	 * high and 700*2000/1000 = 1400 wide; width 1400 > 700 then gives 700 wide and 700*700/1400 =
	 * 350 high, so the result is 700×350.
	 */
	public void decodeFile(String filePath) {
		// Decode the image and read its size
		BitmapFactory.Options o = new BitmapFactory.Options();
		// With default options the full image is decoded, and o.outWidth/outHeight are filled with
		// its size for the scaling below.
		bitmap = BitmapFactory.decodeFile(filePath, o);

		int width_tmp = o.outWidth;
		int height_tmp = o.outHeight;

		if (height_tmp > 700) {
			modified_h1 = 700;
			modified_w1 = modified_h1 * width_tmp / height_tmp;
		} else {
			modified_h1 = height_tmp;
			modified_w1 = width_tmp;
		}

		int hight, width;

		if (modified_w1 > 700) {
			modified_w2 = 700;
			// Reached only when limiting the height still left the width above 700, as with wide
			// images.
			modified_h2 = modified_h1 * modified_w2 / modified_w1;
			hight = modified_h2;
			width = modified_w2;
		} else {
			hight = modified_h1;
			width = modified_w1;
		}
		// Scale so that neither side exceeds 700 pixels

		bitmap = Bitmap.createScaledBitmap(bitmap, width, hight, true);
		imgviewC.setImageBitmap(bitmap);

	}	


	/**
	 * Fetches the cities of one country. The new lists are built in doInBackground and assigned to
	 * the activity's city/cityId only in onPostExecute, so the city listener never sees lists that
	 * differ from the adapter it is indexing.
	 */
	private class CityData extends AsyncTask<String, Void, String> {
		// the new lists, handed to the city spinner on the UI thread
		private List<String> cities;
		private ArrayList<Integer> citiesId;

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				HttpGet q = new HttpGet(uri[0]);
				response = httpclient.execute(q);
				StatusLine statusLine = response.getStatusLine();
				// Only a 200 reply is parsed. Any other status closes the body and returns null,
				// and onPostExecute then shows the network toast.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					out.close();

					if (responseString != null) {
						// The placeholder goes first so position 0 keeps id 0 and keeps meaning
						// "no city".
						cities = new ArrayList<String>();
						cities.add("Select City");
						citiesId = new ArrayList<Integer>();
						citiesId.add(0);

						// Expects a JSON array of objects with "Name" and "Id". A parse error
						// after the body was read still returns the body, so any entries added
						// before the error are installed.
						JSONArray jsonarray = new JSONArray(responseString);
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsonobject = jsonarray
									.getJSONObject(i);
							cities.add(jsonobject.getString("Name"));
							citiesId.add(jsonobject.getInt("Id"));
						}
					}
				} else {

					// Closes the connection.
					response.getEntity().getContent().close();
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// Replacing the lists, rather than filling the old ones, ties the new adapter and
				// cityId to the same data.
				city = cities;
				cityId = citiesId;
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
						OwnerRegister.this,
						android.R.layout.simple_spinner_item, city);
				dataAdapter
						.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
				spinCity.setAdapter(dataAdapter);
			} else {
				Toast.makeText(
						OwnerRegister.this,
						"Unable to retrive Cities data, check your nerwork and try again later.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Fetches all countries. doInBackground rebuilds the activity's country and countryId lists
	 * itself, and onPostExecute wraps the current country list in the spinner's adapter.
	 */
	private class CountryData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				HttpGet q = new HttpGet(uri[0]);
				response = httpclient.execute(q);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					out.close();
					// fill the country lists from the response
					if (responseString != null) {
						// Parsing happens before the lists are replaced. If the body is not a JSON
						// array, the placeholder-only lists from onCreate stay, and the spinner
						// shows just "Select Country".
						JSONArray jsonarray = new JSONArray(responseString);
						country = new ArrayList<String>();
						country.add(0, "Select Country");
						countryId = new ArrayList<Integer>();
						countryId.add(0);
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsonobject = jsonarray
									.getJSONObject(i);
							country.add(jsonobject.getString("Name"));
							countryId.add(jsonobject.getInt("Id"));
						}
					}
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
					// Logs the failing HTTP status; the null result then triggers the toast in
					// onPostExecute.
					Log.e("OwnerRegCountries",
							statusLine.getStatusCode() + "");
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
						OwnerRegister.this,
						android.R.layout.simple_spinner_item, country);
				dataAdapter
						.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
				spinCountry.setAdapter(dataAdapter);
			} else {
				Toast.makeText(
						getApplicationContext(),
						"Unable to retrive Countries data, check your nerwork and try again later.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Uploads the profile picture and, when the server returns a path for it, opens the next
	 * registration page. Next stays disabled from onPreExecute until onPostExecute, which blocks a
	 * second upload on repeated taps.
	 */
	private class submitPicData extends AsyncTask<Void, String, String> {
		ProgressDialog dialog = new ProgressDialog(OwnerRegister.this);
		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Uploading required information for next registration page, please wait...");
			dialog.show();
			next_owner.setEnabled(false);
			next_owner.setClickable(false);
		}

		@Override
		protected String doInBackground(Void... uri) {
			String url = "http://service.example/api/Upload/PostFile/";
			String sResponse = null;
			try {
				// creating new instances required objects
				HttpClient httpClient = new DefaultHttpClient();
				HttpContext localContext = new BasicHttpContext();

				HttpPost httpPost = new HttpPost(url);
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);

				/*
				 * Converting the Bitmap into byte array.
				 */
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Compresses the current bitmap at JPEG quality 100; it is the default drawable
				// when the user picked nothing.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

				byte[] data = bos.toByteArray();
				// A fixed cache file name, so each upload overwrites the previous temporary copy.
				File f = new File(getApplicationContext().getCacheDir(),
						"aa");
				f.createNewFile();
				// write the bytes in file
				FileOutputStream fos = new FileOutputStream(f);
				fos.write(data);
				// end of convert for file

				entity.addPart("FileContents", new FileBody(f));
				entity.addPart("FileExtention", new StringBody(".JPEG"));
				entity.addPart("OldFileName", new StringBody(""));
				entity.addPart("IsImage", new StringBody("true"));
				entity.addPart("IsResize", new StringBody("true"));
				entity.addPart("userId", new StringBody(""));

				httpPost.setEntity(entity);

				HttpResponse response = httpClient.execute(httpPost,
						localContext);
				StatusLine statusLine = response.getStatusLine();
				// A 200 reply body becomes the result. Other statuses throw an IOException that
				// the catch below swallows, so every failure returns null.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					sResponse = out.toString();
					out.close();
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (Exception e) {

			}

			return sResponse;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			// here we will prepare the url for next page and go
			// navigate to the target
			if (result != null && !result.isEmpty()) {
				Toast.makeText(getApplicationContext(),
						"Profile Image uploaded", Toast.LENGTH_SHORT)
						.show();
				uri = Url + emailedt.getText().toString() + "/"
						+ passwordedt.getText().toString() + "/"
						+ nameedt.getText().toString() + "/"
						+ chosencountryId + "/" + chosencityId + "/"
						+ result + Urlfinish;
				// Each branch passes the same extras to a different activity. A zero id would be
				// sent as an empty string, though validation has already required both ids to be
				// non-zero.
				if (category == 0) {
					Intent i = new Intent(OwnerRegister.this,
							DogRegister.class);
					i.putExtra("UserEmail", emailedt.getText()
							.toString());
					i.putExtra("UserPassword", passwordedt.getText()
							.toString());
					i.putExtra("UserName", nameedt.getText()
							.toString());
					if (chosencountryId == 0)
						i.putExtra("UserCountryId", "");
					else
						i.putExtra("UserCountryId",
								chosencountryId + "");
					if (chosencityId == 0)
						i.putExtra("UserCityId", "");
					else
						i.putExtra("UserCityId", chosencityId + "");
					i.putExtra("UserPicPath", result);
					startActivity(i);

					// Pass data to DogRegisteration
				} else if (category == 1) {
					// Pass data to VetRegister
					Intent i = new Intent(OwnerRegister.this,
							VetRegister.class);
					i.putExtra("UserEmail", emailedt.getText()
							.toString());
					i.putExtra("UserPassword", passwordedt.getText()
							.toString());
					i.putExtra("UserName", nameedt.getText()
							.toString());
					if (chosencountryId == 0)
						i.putExtra("UserCountryId", "");
					else
						i.putExtra("UserCountryId",
								chosencountryId + "");
					if (chosencityId == 0)
						i.putExtra("UserCityId", "");
					else
						i.putExtra("UserCityId", chosencityId + "");
					i.putExtra("UserPicPath", result);
					startActivity(i);
				} else if (category == 2) {
					// Pass data to KennelRegistration
					Intent i = new Intent(OwnerRegister.this,
							KennelRegister.class);
					i.putExtra("UserEmail", emailedt.getText()
							.toString());
					i.putExtra("UserPassword", passwordedt.getText()
							.toString());
					i.putExtra("UserName", nameedt.getText()
							.toString());
					if (chosencountryId == 0)
						i.putExtra("UserCountryId", "");
					else
						i.putExtra("UserCountryId",
								chosencountryId + "");
					if (chosencityId == 0)
						i.putExtra("UserCityId", "");
					else
						i.putExtra("UserCityId", chosencityId + "");
					i.putExtra("UserPicPath", result);
					startActivity(i);
				}
			} else {
				Toast.makeText(
						getApplicationContext(),
						"Unable to upload Image, check your nerwork and try again later.",
						Toast.LENGTH_LONG).show();
			}

			// Runs on both success and failure, so the button is usable again after an error.
			dialog.dismiss();
			next_owner.setEnabled(true);
			next_owner.setClickable(true);

		}
	}
	
	/**
	 * Asks the service about the email before any upload. The request body is the JSON object
	 * {"mail": email}, built once in the constructor.
	 */
	private class ChechIfMailExist extends AsyncTask<String, String, String> {

		private final JSONObject ob;
		private StatusProfileDetails temp;
		ProgressDialog dialog = new ProgressDialog(OwnerRegister.this);
		
		public ChechIfMailExist(String string) {
			ob = new JSONObject();
			try {
				ob.put("mail",string);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Validating, please wait...");
			// The dialog cannot be dismissed by the user, so Next cannot be tapped again until the
			// reply arrives.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				HttpPost request = new HttpPost(uri[0]);
				// The body is sent as UTF-8 JSON, matching the declared content type.
				request.addHeader("Content-type", "application/json; charset=utf-8");
				request.setEntity(new StringEntity(ob.toString(), "UTF-8"));
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				// Only a 200 body is returned; any other status or I/O error yields null, which
				// shows the connection toast.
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
			if(result != null){
				// Any reply containing "true" moves on to the picture upload. Other replies are
				// shown to the user with the "Error:" prefix removed.
				if(result.contains("true")){
					//register
					submitPicData pic = new submitPicData();
					pic.execute();
				} else {
					// error
					Toast.makeText(OwnerRegister.this, result.replace("Error:", ""), Toast.LENGTH_LONG).show();
				}
			} else {
				//error
				Toast.makeText(OwnerRegister.this, "Something went wrong, check your internet connection and try again later", Toast.LENGTH_SHORT).show();
			}
			// Dismissed only after the next step has started or the error toast is shown, so there
			// is no gap before submitPicData shows its own dialog.
			dialog.dismiss();
		}
	}
}
