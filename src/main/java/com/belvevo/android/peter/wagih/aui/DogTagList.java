/*
 * Lets the user pick one of the dogs stored in the "UserData" JSON of the default shared
 * preferences. The pick goes into a static field and the screen closes. The caller reads it back
 * with getfromTagList and resets it with clearTagDog, so the value outlives this activity until it
 * is cleared.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvevo.android.peter.wagih.adapters.DogTagListBaseAdapter;
import com.belvevo.android.peter.wagih.classes.Dogdetails;
import com.belvevo.android.peter.wagih.classes.User;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

//lists the user's dogs so he picks the one in the picture being tagged
public class DogTagList extends Activity {
	/**
	 * Static, so the choice survives finish() and can be read after this screen is gone; null
	 * means no dog has been picked.
	 */
	private static Dogdetails tagDog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dog_tag_list);
		SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		ArrayList<Dogdetails> dogs;
		try {
			// Any parse failure of the stored user data leaves the list empty instead of closing
			// the screen.
			dogs = new User(new JSONObject(sharedpreferences.getString("UserData", ""))).getDogs();
		} catch (JSONException e) {
			dogs = new ArrayList<Dogdetails>();
		}
		ListView lv_dogs = (ListView) findViewById(R.id.lv_dog_tag);
		lv_dogs.setAdapter(new DogTagListBaseAdapter(this, dogs));
		lv_dogs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tagDog = (Dogdetails) parent.getItemAtPosition(position);
				// Closing right after storing the pick returns control to the screen that opened
				// this list, which then reads getfromTagList.
				finish();
			}
		});
	}

	/**
	 * Resets the pick, so getfromTagList returns null until another dog is chosen.
	 */
	public static void clearTagDog() {
		tagDog = null;
	}

	public static Dogdetails getfromTagList() {
		return tagDog;
	}
}
