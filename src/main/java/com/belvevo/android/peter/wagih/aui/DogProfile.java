/*
 * Shows one dog's profile from the JSON string passed as "DogObject". onCreate parses it into
 * Dogdetails, loads the thumbnail for its picture path into the round image, and builds one info
 * text from age, gender, breed and owner. If parsing fails, a toast appears and the screen closes
 * before any view is filled.
 */
package com.belvevo.android.peter.wagih.aui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.belvevo.android.peter.wagih.classes.Dogdetails;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

//profile of one dog, given as its json object in "DogObject"
public class DogProfile extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dog_profile);
		ActionBar ABS = getSupportActionBar();
		ABS.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ABS.setCustomView(R.layout.welcome_bar);
		((TextView) findViewById(R.id.mytext)).setText("Dog Profile");
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
				finish();
			}
		});
		Dogdetails dog;
		try {
			dog = new Dogdetails(new JSONObject(getIntent().getStringExtra("DogObject")));
		} catch (JSONException e) {
			Toast.makeText(this, "An Error happened try again later.", Toast.LENGTH_LONG).show();
			finish();
			// finish() only schedules the closing, so returning here keeps the rest of onCreate
			// from running without a dog.
			return;
		}
		CircularImageView dogPic = (CircularImageView) findViewById(R.id.img_dog_profile);
		Picasso.with(this)
		.load("http://api.example/UploadFiles/resized/Thumb/" + dog.getProfilePicPath())
		.error(R.drawable.image_break_load)
		.into(dogPic);
		((TextView) findViewById(R.id.tv_dog_profile_name)).setText(dog.getName());
		StringBuilder info = new StringBuilder("Age: ");
		// Age values follow the spinner indexes used by InsertNewDog: 0 means under a year, 15
		// means over 14, and anything else is a count of years. For example, 1 gives "Age: 1 year"
		// and 3 gives "Age: 3 years".
		if (dog.getAge() == 0) {
			info.append("less than 1 year");
		} else if (dog.getAge() == 15) {
			info.append("+14 years");
		} else {
			info.append(dog.getAge()).append(dog.getAge() == 1 ? " year" : " years");
		}
		// Gender is compared as a string, "0" for male and "1" for female, as InsertNewDog sends
		// them; any other value leaves the gender line out.
		if ("0".equals(dog.getGender())) {
			info.append("\nGender: Male");
		} else if ("1".equals(dog.getGender())) {
			info.append("\nGender: Female");
		}
		// The breed and owner lines are added only when the value is present, so the text never
		// shows an empty label.
		if (dog.getBreedTypeName() != null) {
			info.append("\nBreed: ").append(dog.getBreedTypeName());
		}
		if (dog.getUserOwnerName() != null) {
			info.append("\nOwner: ").append(dog.getUserOwnerName());
		}
		((TextView) findViewById(R.id.tv_dog_profile_info)).setText(info.toString());
	}
}
