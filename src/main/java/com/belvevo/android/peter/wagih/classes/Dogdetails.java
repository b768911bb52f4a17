/*
 * Describes one dog, parsed from a JSON object that is also kept whole for getDogObject. Each key
 * is read in its own try block, so a bad key affects only its own field. Missing age becomes 0, a
 * missing name becomes "Unknown Dog Name", a missing gender becomes an empty string and a missing
 * or unparsable date becomes the current time. Breed and owner names are read only when their ids
 * are non-zero. Pedigree, kennel, clinic, location and the Bitmap are never read from JSON and are
 * filled only through their setters.
 */
package com.belvevo.android.peter.wagih.classes;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Dogdetails {
	/**
	 * The raw JSON is kept so callers can read keys that this class does not map to fields.
	 */
	private JSONObject dogObject;
	private int id;
	String name;
	String gender;
	String dogProfilePicPath;
	int age;
	Bitmap dogImage;
	int breedTypeId;
	int userId;
	String breedTypeName;
	String userOwnerName;
	int pedigreeId;
	int kennelId;
	String kennelName;
	String clinicName;
	int clinicId;
	String createDate;
	String currentLocation; 
	
	public Dogdetails() {
		
	}
	
	public Dogdetails(JSONObject dogObject) throws JSONException
	{
		// Stored before any parsing, so getDogObject returns the source object even when every
		// other field falls back.
		setDogObject(dogObject);
		try {
			setId(dogObject.getInt("Id"));
		}catch(Exception ex)
		{
			Log.e("DogDetails Constructor", "dog Id not set");
		}
		
		try {
			setAge(dogObject.getInt("Age"));
		}catch(Exception ex)
		{
			setAge(0);
		}
		
		try {
			setUserId(dogObject.getInt("UserId"));
		}catch(Exception ex)
		{
			Log.e("DogDetails Constructor", "user Id not set");
		}
		try {
			setName(dogObject.getString("Name"));
		}catch(Exception ex)
		{
			setName("Unknown Dog Name");
		}
		try {
			setGender(dogObject.getString("Gender"));
		}catch(Exception ex)
		{
			setGender("");
		}
		try {
			setDogProfilePicPath(dogObject.getString("ProfilePicPath"));
		}catch(Exception ex)
		{
			// A missing profile picture path leaves the field null.
			Log.e("DogDetails Constructor", "dog Id not set");
		}
		try {
			setBreedTypeId(dogObject.getInt("BreedTypeId"));
			// The name lookup depends on the id: BreedTypeId 3 with no BreedTypeName keeps id 3
			// and leaves the name null, while BreedTypeId 0 skips the name entirely.
			if(breedTypeId!=0)
				setBreedTypeName(dogObject.getString("BreedTypeName"));
		}catch(Exception ex)
		{
			Log.e("DogDetails Constructor", "Breedtype Id not set");
		}
		try {
			// UserId is read a second time here only to decide whether to load UserOwnerName; if
			// the key is missing, the owner name is not read and stays null.
			setUserId(dogObject.getInt("UserId"));
			if(userId!=0)
				setUserOwnerName(dogObject.getString("UserOwnerName"));
		}catch(Exception ex)
		{
			Log.e("DogDetails Constructor", "user Id not set");
		}
		try{
			String date = dogObject.getString("CreateDate");
			// Any failure while reading or formatting the date falls back to Date.toString() of
			// the current time.
			setCreateDate(UtilityClass.createdDate(date));
		}catch(Exception ex)
		{
			setCreateDate(new Date().toString());
		}
		
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public int getBreedTypeId() {
		return breedTypeId;
	}
	public void setBreedTypeId(int breedTypeId) {
		this.breedTypeId = breedTypeId;
	}
	public int getPedigreeId() {
		return pedigreeId;
	}
	public void setPedigreeId(int pedigreeId) {
		this.pedigreeId = pedigreeId;
	}
	public int getClinicId() {
		return clinicId;
	}
	public void setClinicId(int clinicId) {
		this.clinicId = clinicId;
	}
	public int getKennelId() {
		return kennelId;
	}
	public void setKennelId(int kennelId) {
		this.kennelId = kennelId;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getProfilePicPath() {
		return dogProfilePicPath;
	}
	public void setDogProfilePicPath(String profilePicPath) {
		this.dogProfilePicPath = profilePicPath;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	
	public String getUserOwnerName() {
		return userOwnerName;
	}

	public void setUserOwnerName(String userOwnerName) {
		this.userOwnerName = userOwnerName;
	}
	
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	
	public String getBreedTypeName() {
		return breedTypeName;
	}
	public void setBreedTypeName(String breedTypeName) {
		this.breedTypeName = breedTypeName;
	}
	public String getCurrentLocation() {
		return currentLocation;
	}
	public void setCurrentLocation(String currentLocation) {
		this.currentLocation = currentLocation;
	}
	
	public String getClinicName() {
		return clinicName;
	}
	
	public void setClinicName(String clinicName) {
		this.clinicName = clinicName;
	}
	
	public String getKennelName() {
		return kennelName;
	}
	
	public void setKennelName(String kennelName) {
		this.kennelName = kennelName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	public void setDogImg( Bitmap img)
	{
		this.dogImage=img;
	}
	public Bitmap getDogImg(){ return dogImage;}
	public JSONObject getDogObject() {
		return dogObject;
	}
	public void setDogObject(JSONObject dogObject) {
		this.dogObject = dogObject;
	}
	
}
