/*
 * Pairs a dog's id, name and profile picture path with its image list, all taken from a single
 * JSON object. The constructor keeps the source object and converts each element of its "Images"
 * array into an ImageDetails. All reads share one try block, so the first missing key stops
 * parsing and leaves the later fields null or 0.
 */
package com.belvevo.android.peter.wagih.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DogwithImages {
	private JSONObject jsonDog;
	private JSONArray arrayJasonOfImages;
	private int  dogId;
	private String dogProfileImagePath;
	private ArrayList<ImageDetails> dogImages;
	private String dogName;
	
	public DogwithImages(JSONObject jsondog) {
		super();
		try {
			this.jsonDog=jsondog;
			// The read order matters: for example, a missing "Images" key leaves the id, name,
			// path and image list all unset, because parsing stops at the first failure.
			this.arrayJasonOfImages = jsondog.getJSONArray("Images");
			this.dogId =jsondog.getInt("Id") ;
			this.dogName = jsondog.getString("Name");
			this.dogProfileImagePath = jsondog.getString("ProfilePicPath");
			
			// The list is created only after the four scalar reads succeed, so getDogImages
			// returns null for any object that failed earlier.
			this.dogImages = new ArrayList<ImageDetails>();
			for(int i=0; i<arrayJasonOfImages.length();i++)
			{
				// A non-object element throws here; the images parsed before it stay in the list
				// and the rest are skipped.
				JSONObject temp =  arrayJasonOfImages.getJSONObject(i);
				ImageDetails tempImage = new ImageDetails(temp);
				this.dogImages.add(tempImage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public JSONArray getArrayJasonOfImages() {
		return arrayJasonOfImages;
	}
	public void setArrayJasonOfImages(JSONArray arrayJasonOfImages) {
		this.arrayJasonOfImages = arrayJasonOfImages;
	}
	public int getDogId() {
		return dogId;
	}
	public void setDogId(int dogId) {
		this.dogId = dogId;
	}
	public String getDogProfileImagePath() {
		return dogProfileImagePath;
	}
	public void setDogProfileImagePath(String dogProfileImagePath) {
		this.dogProfileImagePath = dogProfileImagePath;
	}

	public String getDogName() {
		return dogName;
	}

	public void setDogName(String dogName) {
		this.dogName = dogName;
	}

	public ArrayList<ImageDetails> getDogImages() {
		return dogImages;
	}

	public void setDogImages(ArrayList<ImageDetails> dogImages) {
		this.dogImages = dogImages;
	}
	public JSONObject getJsonDog() {
		return jsonDog;
	}
	public void setJsonDog(JSONObject jsonDog) {
		this.jsonDog = jsonDog;
	}
	
	

}
