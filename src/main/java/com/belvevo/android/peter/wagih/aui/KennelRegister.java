/*
 * Collects kennel details together with country, city and breed rows backed by
 * UserInfo.KennelData, plus an optional picture. Countries and breed names load in the background
 * when the screen starts. Next checks the name, country and city, then uploads the picture through
 * UserInfo.uploadPicture. A non-empty reply opens DogRegister with the incoming user extras and
 * every kennel field, including that reply as the picture path. The selected country and city ids
 * reach kenelProfileData only through the listener classes, and both chosen() and the outgoing
 * intent read them from there.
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//registration step 2 for a kennel: the kennel form, handed on to DogRegister with Category 2
public class KennelRegister extends SherlockActivity {

	private Button next_kennel;
	EditText nameEdt;
	EditText sinceEdt;
	EditText websiteEdt;
	EditText addressEdt;
	EditText champEdt;
	CircularImageView imgviewC;
	int Pick_Image = 0;
	/**
	 * Starts as the bundled man drawable, so Next works without a picked picture.
	 */
	private Bitmap bitmap;
	Spinner spinCountry;
	List<String> country;
	/**
	 * State shared by the country spinner, the city spinner and the breed rows; the listeners and
	 * both loading tasks read or fill it.
	 */
	UserInfo.KennelData kennelData;
	// KennelCountryId and KennelCityId, filled by the country and city listeners
	HashMap<String, Object> kenelProfileData = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kennel_register);

		ActionBar ABS = getSupportActionBar();
		ABS.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ABS.setCustomView(R.layout.welcome_bar);

		// Set the Header of the Page
		TextView header = (TextView) findViewById(R.id.mytext);
		header.setText(R.string.Kennel_Reg);

		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
				finish();
			}
		});

		nameEdt = (EditText) findViewById(R.id.edt_kennel_name);
		sinceEdt = (EditText) findViewById(R.id.edt_kennel_since);
		websiteEdt = (EditText) findViewById(R.id.edt_kennel_website);
		addressEdt = (EditText) findViewById(R.id.edt_kennel_address);
		champEdt = (EditText) findViewById(R.id.edt_kennel_champ);

		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.man);
		imgviewC = (CircularImageView) findViewById(R.id.img_kennel);
		imgviewC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select photo from other applications
				selectImageFromGallery();
			}
		});

		spinCountry = (Spinner) findViewById(R.id.spinner_kennel_country);
		Spinner spinCity = (Spinner) findViewById(R.id.spinner_kennel_city);
		// Built before the listeners that receive it and before the tasks that store their results
		// in it.
		kennelData = new UserInfo.KennelData(this, spinCity, (ListView) findViewById(R.id.lv_breedTypes));
		spinCountry.setOnItemSelectedListener(new KennelCountrySelectedListener(kennelData, kenelProfileData));
		spinCity.setOnItemSelectedListener(new KennelCitySelectedListener(kennelData, kenelProfileData));
		findViewById(R.id.btn_add_breed).setOnClickListener(new KennelAddRowListener(kennelData));
		findViewById(R.id.btn_remove_breed).setOnClickListener(new KennelRemoveRowListener(kennelData));
		// Both loads start before Next can be pressed but may finish later; until the countries
		// arrive no country can be picked, so chosen() blocks Next.
		new CountryData().execute("https://service.example/DataService.svc/GetAllCountries");
		new BreedTypeData().execute("https://service.example/DogsTalkService.svc/GetAllBreedTypes");

		next_kennel = (Button) findViewById(R.id.btn_next_kennel);
		next_kennel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nameEdt.getText().toString().isEmpty()) {
					Toast.makeText(getApplicationContext(), "Kennel name is empty",
							Toast.LENGTH_SHORT).show();
				} else if (!chosen("KennelCountryId") || !chosen("KennelCityId")) {
					Toast.makeText(getApplicationContext(),
							"Please select the kennel country and city.", Toast.LENGTH_SHORT).show();
				} else {
					new submitPicData().execute();
				}
			}
		});
	}

	/**
	 * A key counts as chosen when it holds a value whose text is not "0". For example, the 0 of
	 * the "Select Country" entry is refused and 12 is accepted.
	 */
	private boolean chosen(String key) {
		Object id = kenelProfileData.get(key);
		return id != null && !id.toString().equals("0");
	}

	// the breed type ids chosen in the rows, joined by commas
	private String breedTypes() {
		// Walks every breed row and keeps ids above 0, e.g. rows holding 3, 0 and 7 give "3,7";
		// with no rows the result is an empty string.
		StringBuilder types = new StringBuilder();
		for (int row = 0; row < kennelData.myadapter.getCount(); row++) {
			int id = kennelData.myadapter.myHashType.get(row);
			if (id > 0)
				types.append(types.length() > 0 ? "," : "").append(id);
		}
		return types.toString();
	}

	public void selectImageFromGallery() {
		Intent i = new Intent();
		i.setType("image/*");
		i.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(i, "Select Picture"), Pick_Image);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Pick_Image && resultCode == RESULT_OK && data != null) {
			// UserInfo.pickedPicture does the decoding; a null result leaves the previous picture
			// showing.
			Bitmap picked = UserInfo.pickedPicture(this, data);
			if (picked != null) {
				bitmap = picked;
				imgviewC.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Loads the countries with a placeholder name and id 0 first, so each spinner position matches
	 * the same index in the id list.
	 */
	private class CountryData extends AsyncTask<String, Void, String> {
		final List<String> names = new ArrayList<String>();
		final List<Integer> ids = new ArrayList<Integer>();

		@Override
		protected String doInBackground(String... uri) {
			// Added before readPlaces appends anything, so the placeholder always sits at index 0.
			names.add("Select Country");
			ids.add(0);
			return UserInfo.readPlaces(uri[0], names, ids);
		}

		@Override
		protected void onPostExecute(String result) {
			// readPlaces returns null when the load fails, and the spinner is then not filled.
			if (result != null) {
				country = names;
				kennelData.countryId = ids;
				// count leaves out the placeholder, e.g. 41 ids give 40 countries.
				kennelData.count = ids.size() - 1;
				UserInfo.showPlaces(KennelRegister.this, spinCountry, country);
			} else {
				Toast.makeText(getApplicationContext(),
						"Unable to retrive Countries data, check your nerwork and try again later.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	// fills the breed type rows with the breed types, in id order
	private class BreedTypeData extends AsyncTask<String, Void, String> {
		final List<String> names = new ArrayList<String>();

		@Override
		protected String doInBackground(String... uri) {
			// The id list is discarded, so the breed rows keep only names, in reply order.
			return UserInfo.readPlaces(uri[0], names, new ArrayList<Integer>());
		}

		@Override
		protected void onPostExecute(String result) {
			// The result is not checked, so a failed load simply adds no names; the names are
			// appended to the row adapter's list rather than replacing it.
			kennelData.myadapter.breedTypes.addAll(names);
			kennelData.myadapter.notifyDataSetChanged();
			kennelData.setListViewHeightBasedOnChildren(kennelData.lv_breedTypes);
		}
	}

	// uploads the kennel picture, then opens DogRegister with the user's and the kennel's data
	private class submitPicData extends AsyncTask<Void, String, String> {
		/**
		 * Created together with the task, so each press of Next gets its own dialog.
		 */
		ProgressDialog dialog = new ProgressDialog(KennelRegister.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Uploading required information for next registration page, please wait...");
			dialog.show();
			// Disabled so Next cannot start a second upload while this one runs.
			next_kennel.setEnabled(false);
		}

		@Override
		protected String doInBackground(Void... uri) {
			// Runs off the UI thread; both null and an empty string count as failure below.
			return UserInfo.uploadPicture(getApplicationContext(), bitmap);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !result.isEmpty()) {
				Intent i = new Intent(KennelRegister.this, DogRegister.class);
				// Copies each user extra of the earlier step from this screen's intent, so
				// DogRegister receives them unchanged.
				for (String key : UserInfo.USER_EXTRAS)
					i.putExtra(key, getIntent().getStringExtra(key));
				// Category is passed as an int, while all the kennel fields are passed as strings.
				i.putExtra("Category", 2);
				i.putExtra("KennelName", nameEdt.getText().toString());
				i.putExtra("KennelBreedType", breedTypes());
				i.putExtra("KennelBreedSince", sinceEdt.getText().toString());
				i.putExtra("KennelWebsite", websiteEdt.getText().toString());
				i.putExtra("KennelAddress", addressEdt.getText().toString());
				// Both ids are present here because chosen() checked them before the upload
				// started.
				i.putExtra("KennelCountryId", kenelProfileData.get("KennelCountryId").toString());
				i.putExtra("KennelCityId", kenelProfileData.get("KennelCityId").toString());
				i.putExtra("KennelChamp", champEdt.getText().toString());
				i.putExtra("KennelPicPath", result);
				startActivity(i);
			} else {
				Toast.makeText(getApplicationContext(),
						"Unable to upload Image, check your nerwork and try again later.",
						Toast.LENGTH_LONG).show();
			}
			// The dialog closes and Next is re-enabled on both outcomes, so Next can be pressed
			// again after a failure or after coming back from DogRegister.
			dialog.dismiss();
			next_kennel.setEnabled(true);
		}
	}
}
