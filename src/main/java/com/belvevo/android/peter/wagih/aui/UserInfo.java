package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.belvevo.android.peter.wagih.classes.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//"My Info" page: the signed in user's data from the saved UserData, or another user's from the
//extras OtherData and OtherName. Its nested vetData and KennelData are the country, city and
//breed type parts of the clinic (VetRegister) and kennel (KennelRegister) forms.
public class UserInfo extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);

		ActionBar ABS = getSupportActionBar();
		ABS.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ABS.setCustomView(R.layout.welcome_bar);
		TextView header = (TextView) findViewById(R.id.mytext);
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Bundle extras = getIntent().getExtras();
		String data;
		if (extras != null && extras.getString("OtherData") != null) {
			data = extras.getString("OtherData");
			header.setText(extras.getString("OtherName"));
		} else {
			data = PreferenceManager.getDefaultSharedPreferences(this).getString("UserData", "");
			header.setText(R.string.My_Info);
		}
		User user;
		try {
			user = new User(new JSONObject(data));
		} catch (JSONException e) {
			Toast.makeText(this, "Unable to show the user's info.", Toast.LENGTH_LONG).show();
			return;
		}

		((TextView) findViewById(R.id.tv_info_name)).setText(user.getName());
		TextView type = (TextView) findViewById(R.id.tv_info_type);
		TextView extra = (TextView) findViewById(R.id.tv_info_extra);
		((TextView) findViewById(R.id.tv_info_place)).setText(user.getCityName() + ", " + user.getCountryName());
		if (user.getUserType() == 1) {
			type.setText("Vet");
			type.setTextColor(getResources().getColor(R.color.vet_color));
			User.Vet vet = user.getVetObject();
			if (vet != null)
				extra.setText("Clinic: " + vet.getName() + "\nAddress: " + vet.getAddress() + "\nPlace: "
						+ vet.getCityName() + ", " + vet.getCountryName() + "\nDegree: " + user.getDoctorDegree()
						+ "\nExperience: " + user.getExperiance() + " years");
		} else if (user.getUserType() == 2) {
			type.setText("Kennel");
			type.setTextColor(getResources().getColor(R.color.kennel_color));
			User.Kennel kennel = user.getKennelObject();
			if (kennel != null)
				extra.setText("Kennel: " + kennel.getName() + "\nBreed types: " + kennel.getBreedName()
						+ "\nBreeding since: " + kennel.getStartDate() + "\nWebsite: " + kennel.getWebsite()
						+ "\nAddress: " + kennel.getAddress() + "\nPlace: " + kennel.getCityName() + ", "
						+ kennel.getCountryName() + "\nChampions: " + kennel.getChampions());
		} else {
			type.setText("Dog owner");
			type.setTextColor(getResources().getColor(R.color.owner_color));
		}
	}

	// the user's data OwnerRegister hands the clinic and kennel forms, handed on to DogRegister
	static final String[] USER_EXTRAS = { "UserEmail", "UserPassword", "UserName", "UserCountryId",
			"UserCityId", "UserPicPath" };

	// The picture picked in the gallery, scaled down to below 1024 pixels a side; null when the provider gives no file path.
	static Bitmap pickedPicture(Activity activity, Intent data) {
		String[] filePath = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(data.getData(), filePath, null, null, null);
		if (cursor == null)
			return null;
		int columnIndex = cursor.moveToFirst() ? cursor.getColumnIndex(filePath[0]) : -1;
		String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
		cursor.close();
		if (picturePath == null)
			return null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picturePath, o);
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = 1;
		while (o.outWidth / o2.inSampleSize >= 1024 || o.outHeight / o2.inSampleSize >= 1024)
			o2.inSampleSize *= 2;
		return BitmapFactory.decodeFile(picturePath, o2);
	}

	// Uploads a clinic or kennel picture to api/Upload/PostFile; returns the stored file's name,
	// or null when the upload failed.
	static String uploadPicture(Context context, Bitmap bitmap) {
		String sResponse = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost("http://service.example/api/Upload/PostFile/");
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			File f = new File(context.getCacheDir(), "aa");
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(bos.toByteArray());
			fos.close();
			entity.addPart("FileContents", new FileBody(f));
			entity.addPart("FileExtention", new StringBody(".JPEG"));
			entity.addPart("OldFileName", new StringBody(""));
			entity.addPart("IsImage", new StringBody("true"));
			entity.addPart("IsResize", new StringBody("true"));
			entity.addPart("userId", new StringBody(""));
			httpPost.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				sResponse = out.toString();
				out.close();
			} else {
				// Closes the connection.
				response.getEntity().getContent().close();
			}
		} catch (IOException e) {
		}
		return sResponse;
	}

	// Reads a GetAllCountries, GetAllCitiesByCountryId or GetAllBreedTypes answer (Id and Name of
	// each) into names and ids; returns the answer, or null when the server could not be read.
	static String readPlaces(String uri, List<String> names, List<Integer> ids) {
		HttpClient httpclient = new DefaultHttpClient();
		String responseString = null;
		try {
			HttpResponse response = httpclient.execute(new HttpGet(uri));
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				responseString = out.toString();
				out.close();
				JSONArray jsonarray = new JSONArray(responseString);
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonobject = jsonarray.getJSONObject(i);
					names.add(jsonobject.getString("Name"));
					ids.add(jsonobject.getInt("Id"));
				}
			} else {
				// Closes the connection.
				response.getEntity().getContent().close();
			}
		} catch (IOException e) {
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseString;
	}

	// Fills a country or city spinner with its names, "Select ..." first.
	static void showPlaces(Activity activity, Spinner spinner, List<String> names) {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, names);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		spinner.setAdapter(dataAdapter);
	}

	// Country and city of the clinic form, driven by VetCountrySelectedListener and
	// VetCitySelectedListener.
	static class vetData {
		final Activity activity;
		final Spinner spinCity;
		List<Integer> cityId = new ArrayList<Integer>();
		List<Integer> countryId = new ArrayList<Integer>();
		int chosencityId;
		int chosencountryId;
		// number of countries loaded; a chosen country loads its cities once there are some
		int count;

		vetData(Activity activity, Spinner spinCity) {
			this.activity = activity;
			this.spinCity = spinCity;
			countryId.add(0);
			cityId.add(0);
		}

		// No clinic form preselects a saved country, so every chosen country loads its cities.
		static boolean isFisrtTimeforCountryVet() {
			return false;
		}

		class CityDataForVet extends AsyncTask<String, Void, String> {
			final List<String> city = new ArrayList<String>();
			final List<Integer> ids = new ArrayList<Integer>();

			@Override
			protected String doInBackground(String... uri) {
				city.add("Select City");
				ids.add(0);
				return readPlaces(uri[0], city, ids);
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					cityId = ids;
					showPlaces(activity, spinCity, city);
				} else {
					Toast.makeText(activity,
							"Unable to retrive Cities data, check your nerwork and try again later.",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	// Country, city and breed type rows of the kennel form, driven by the Kennel*Listeners and
	// SpinnerPositionListener.
	static class KennelData {
		final Activity activity;
		final Spinner spinCity;
		CustomAdapter myadapter;
		ListView lv_breedTypes;
		List<Integer> cityId = new ArrayList<Integer>();
		List<Integer> countryId = new ArrayList<Integer>();
		int chosencityId;
		int chosencountryId;
		// number of countries loaded; a chosen country loads its cities once there are some
		int count;

		KennelData(Activity activity, Spinner spinCity, ListView lv_breedTypes) {
			this.activity = activity;
			this.spinCity = spinCity;
			this.lv_breedTypes = lv_breedTypes;
			countryId.add(0);
			cityId.add(0);
			myadapter = new CustomAdapter();
			lv_breedTypes.setAdapter(myadapter);
		}

		// The list sits in a scroll view, so it is made as tall as all its rows.
		void setListViewHeightBasedOnChildren(ListView listView) {
			int height = 0;
			for (int i = 0; i < myadapter.getCount(); i++) {
				View row = myadapter.getView(i, null, listView);
				row.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				height += row.getMeasuredHeight() + listView.getDividerHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = height;
			listView.setLayoutParams(params);
		}

		class CityDataForKennel extends AsyncTask<String, Void, String> {
			final List<String> city = new ArrayList<String>();
			final List<Integer> ids = new ArrayList<Integer>();

			@Override
			protected String doInBackground(String... uri) {
				city.add("Select City");
				ids.add(0);
				return readPlaces(uri[0], city, ids);
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					cityId = ids;
					showPlaces(activity, spinCity, city);
				} else {
					Toast.makeText(activity,
							"Unable to retrive Cities data, check your nerwork and try again later.",
							Toast.LENGTH_LONG).show();
				}
			}
		}

		// One breed type spinner a row; a spinner's position is the breed type id.
		class CustomAdapter extends BaseAdapter {
			// breed type names, "Breed type" first
			final List<String> breedTypes = new ArrayList<String>();
			// chosen spinner position by row
			Map<Integer, Integer> myHashType = new HashMap<Integer, Integer>();
			// spinner position each row started at
			List<Integer> rowStartPositions = new ArrayList<Integer>();

			CustomAdapter() {
				breedTypes.add("Breed type");
				addRow();
			}

			void addRow() {
				myHashType.put(rowStartPositions.size(), 0);
				rowStartPositions.add(0);
				notifyDataSetChanged();
			}

			// removes the last row, keeping one
			void RemoveRow() {
				if (rowStartPositions.size() > 1) {
					rowStartPositions.remove(rowStartPositions.size() - 1);
					myHashType.remove(rowStartPositions.size());
					notifyDataSetChanged();
				}
			}

			@Override
			public int getCount() {
				return rowStartPositions.size();
			}

			@Override
			public Object getItem(int position) {
				return myHashType.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				if (v == null)
					v = LayoutInflater.from(activity).inflate(R.layout.breed_row, parent, false);
				Spinner sp = (Spinner) v.findViewById(R.id.spinner_breed_type);
				sp.setOnItemSelectedListener(null);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
						android.R.layout.simple_spinner_item, breedTypes);
				adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
				sp.setAdapter(adapter);
				sp.setSelection(myHashType.get(position));
				sp.setOnItemSelectedListener(new SpinnerPositionListener(this, position, sp, position));
				return v;
			}
		}
	}
}
