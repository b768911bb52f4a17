/*
 * Collects the clinic name, address, doctor degree, experience, picture, country and city.
 * onCreate connects both spinners to listeners that share vetData and vetProfileData, then starts
 * CountryData, which loads countries through UserInfo.readPlaces. Next checks the name and the two
 * chosen ids. submitPicData then uploads the picture; on a non-empty answer it starts DogRegister
 * with the incoming user extras, the clinic fields and the stored file name.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//registration step 2 for a vet: the clinic form, handed on to DogRegister with Category 1
public class VetRegister extends SherlockActivity {

	/**
	 * Disabled while an upload runs and enabled again when it ends.
	 */
	private Button next_vet;
	EditText clinicNameEdt;
	EditText clinicAddressEdt;
	EditText degreeEdt;
	EditText expEdt;
	CircularImageView imgviewC;
	Spinner spinCountry;
	List<String> country;
	UserInfo.vetData vetData;
	// ClinicCountryId and ClinicCityId, filled by the country and city listeners
	HashMap<String, Object> vetProfileData = new HashMap<String, Object>();
	/**
	 * Request code passed to the chooser and matched in onActivityResult.
	 */
	int Pick_Image = 0;
	/**
	 * Starts as a bundled drawable, so an upload has a bitmap even if no picture was picked.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vet_register);

		ActionBar ABS = getSupportActionBar();
		ABS.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ABS.setCustomView(R.layout.welcome_bar);

		// Set the Header of the Page
		TextView header = (TextView) findViewById(R.id.mytext);
		header.setText(R.string.Vet_Reg);

		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
				finish();
			}
		});

		clinicNameEdt = (EditText) findViewById(R.id.edt_clinic_name);
		clinicAddressEdt = (EditText) findViewById(R.id.edt_clinic_address);
		degreeEdt = (EditText) findViewById(R.id.edt_doctor_degree);
		expEdt = (EditText) findViewById(R.id.edt_doctor_exp);

		imgviewC = (CircularImageView) findViewById(R.id.img_clinic);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.man);
		imgviewC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select photo from other applications
				selectImageFromGallery();
			}
		});

		spinCountry = (Spinner) findViewById(R.id.spinner_clinic_country);
		Spinner spinCity = (Spinner) findViewById(R.id.spinner_clinic_city);
		// Holds the city spinner and the id lists that both listeners and CountryData read and
		// replace.
		vetData = new UserInfo.vetData(this, spinCity);
		spinCountry.setOnItemSelectedListener(new VetCountrySelectedListener(vetData, vetProfileData));
		spinCity.setOnItemSelectedListener(new VetCitySelectedListener(vetData, vetProfileData));
		new CountryData().execute("https://service.example/DataService.svc/GetAllCountries");

		next_vet = (Button) findViewById(R.id.btn_next_vet);
		next_vet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: name first, then both ids; the upload starts only when all
				// of them pass.
				if (clinicNameEdt.getText().toString().isEmpty()) {
					Toast.makeText(getApplicationContext(), "Clinic name is empty",
							Toast.LENGTH_SHORT).show();
				} else if (!chosen("ClinicCountryId") || !chosen("ClinicCityId")) {
					Toast.makeText(getApplicationContext(),
							"Please select the clinic country and city.", Toast.LENGTH_SHORT).show();
				} else {
					new submitPicData().execute();
				}
			}
		});
	}

	/**
	 * False when the key was never set or its value prints as "0", the id of the "Select ..." row;
	 * an Integer 12 gives true.
	 */
	private boolean chosen(String key) {
		Object id = vetProfileData.get(key);
		return id != null && !id.toString().equals("0");
	}

	public void selectImageFromGallery() {
		Intent i = new Intent();
		i.setType("image/*");
		i.setAction(Intent.ACTION_GET_CONTENT);
		// The chosen picture comes back through onActivityResult with Pick_Image.
		startActivityForResult(Intent.createChooser(i, "Select Picture"), Pick_Image);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or an unreadable path keeps the previous bitmap.
		if (requestCode == Pick_Image && resultCode == RESULT_OK && data != null) {
			Bitmap picked = UserInfo.pickedPicture(this, data);
			if (picked != null) {
				bitmap = picked;
				imgviewC.setImageBitmap(bitmap);
			}
		}
	}

	private class CountryData extends AsyncTask<String, Void, String> {
		final List<String> names = new ArrayList<String>();
		final List<Integer> ids = new ArrayList<Integer>();

		@Override
		protected String doInBackground(String... uri) {
			// The placeholder takes position 0 with id 0, so spinner position p maps to
			// ids.get(p).
			names.add("Select Country");
			ids.add(0);
			return UserInfo.readPlaces(uri[0], names, ids);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				// The lists are swapped only on success; on failure the spinner keeps whatever it
				// had.
				country = names;
				vetData.countryId = ids;
				// The count excludes the placeholder: 5 ids means 4 countries.
				vetData.count = ids.size() - 1;
				UserInfo.showPlaces(VetRegister.this, spinCountry, country);
			} else {
				Toast.makeText(getApplicationContext(),
						"Unable to retrive Countries data, check your nerwork and try again later.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	// uploads the clinic picture, then opens DogRegister with the user's and the clinic's data
	private class submitPicData extends AsyncTask<Void, String, String> {
		ProgressDialog dialog = new ProgressDialog(VetRegister.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Uploading required information for next registration page, please wait...");
			dialog.show();
			next_vet.setEnabled(false);
		}

		@Override
		protected String doInBackground(Void... uri) {
			// Runs off the main thread; a null or empty name means the upload failed.
			return UserInfo.uploadPicture(getApplicationContext(), bitmap);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !result.isEmpty()) {
				Intent i = new Intent(VetRegister.this, DogRegister.class);
				// Copies each USER_EXTRAS key from the incoming intent; a missing key is passed on
				// as null.
				for (String key : UserInfo.USER_EXTRAS)
					i.putExtra(key, getIntent().getStringExtra(key));
				// 1 marks the vet category for DogRegister.
				i.putExtra("Category", 1);
				i.putExtra("ClinicName", clinicNameEdt.getText().toString());
				i.putExtra("ClinicAddress", clinicAddressEdt.getText().toString());
				// chosen() has already checked both keys, so these gets are not null here.
				i.putExtra("ClinicCountryId", vetProfileData.get("ClinicCountryId").toString());
				i.putExtra("ClinicCityId", vetProfileData.get("ClinicCityId").toString());
				i.putExtra("ClinicPicPath", result);
				i.putExtra("ClinicDoctorDegree", degreeEdt.getText().toString());
				i.putExtra("ClinicDoctorExp", expEdt.getText().toString());
				startActivity(i);
			} else {
				Toast.makeText(getApplicationContext(),
						"Unable to upload Image, check your nerwork and try again later.",
						Toast.LENGTH_LONG).show();
			}
			// Runs on both paths, so the form can be used again after a failure.
			dialog.dismiss();
			next_vet.setEnabled(true);
		}
	}
}
